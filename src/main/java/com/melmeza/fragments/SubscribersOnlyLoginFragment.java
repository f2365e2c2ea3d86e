/*
 * Variant of the paywall screen for users who must log in first. It inflates a layout with a login
 * button that starts LoginActivity under request code 2. When that activity returns result 3,
 * LoginManager's subscriber flag decides the next step: a subscriber leaves through back handling,
 * and anyone else gets the plain SubscribersOnlyFragment in place of this one. Because
 * onActivityResult calls super first, request code 1 still reaches the parent's subscription
 * check.
 */
package com.melmeza.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmeza.Analytics.BaseTracker;
import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.activities.LoginActivity;

public class SubscribersOnlyLoginFragment extends SubscribersOnlyFragment {

    public static final String TAG = SubscribersOnlyLoginFragment.class.getSimpleName();

    public SubscribersOnlyLoginFragment() {
    }

    /**
     * Unlike newInstanceForTablet, this sets no arguments, so getArguments() returns null for this
     * instance.
     */
    public static SubscribersOnlyLoginFragment newInstance() {
        return new SubscribersOnlyLoginFragment();
    }

    public static SubscribersOnlyLoginFragment newInstanceForTablet() {
        Bundle args = new Bundle();
        args.putBoolean(KEY_STARTED_FROM_TABLET, true);
        SubscribersOnlyLoginFragment fragment = new SubscribersOnlyLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The click records the same subscription-initiated event as the parent's button, but it opens
     * LoginActivity instead of the sign-up screen.
     */
    private void initLoginButton(View rootView) {
        Button loginButton = (Button) rootView.findViewById(R.id.btn_login_in);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loginButton.setTransformationMethod(null);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                BaseTracker.getInstance().trackGUSubscriptionInitiated();
                // Request code 2: login
                startActivityForResult(i, 2);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_subscribers_only_ua_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs first and wires its subscription button on this same
        // view; the login button is wired after it.
        super.onViewCreated(view, savedInstanceState);
        initLoginButton(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A login attempt is tracked with the same subscription-ended event as sign-up. Only
        // result 3 moves on; any other result leaves the screen as it is.
        switch (requestCode) {
            case 2:
                BaseTracker.getInstance().trackGUSubscriptionEnded();
                // Result 3: login done
                switch (resultCode) {
                    case 3:
                        onUserHasLoggedIn();
                        break;
                }
                break;
        }
    }

    public void onUserHasLoggedIn() {
        LoginManager loginManager = LoginManager.getInstance(getActivity());
        // For example, a flag of true closes the screen, while false swaps in
        // SubscribersOnlyFragment so the logged-in user can subscribe.
        if (loginManager.isUserGuSubscriber()) {
            getActivity().onBackPressed();
        } else {
            // The replacement adds no back-stack entry, and the new instance carries false for the
            // tablet key.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(android.R.id.content, SubscribersOnlyFragment.newInstance(), SubscribersOnlyFragment.TAG)
                    .commit();
        }
    }
}
