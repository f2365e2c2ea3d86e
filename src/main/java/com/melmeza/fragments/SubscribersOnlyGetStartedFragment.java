/*
 * Get-started screen whose only behaviour is a sign-in button that swaps the whole activity
 * content for LoginFragment. The layout is inflated in onCreateView, and the button is wired in
 * onViewCreated once the view exists.
 */
package com.melmeza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmeza.R;

public class SubscribersOnlyGetStartedFragment extends Fragment {

    public static final String TAG = SubscribersOnlyGetStartedFragment.class.getSimpleName();

    /**
     * The public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process death.
     */
    public SubscribersOnlyGetStartedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribers_get_started, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoginButton(view);
    }

    private void initLoginButton(View rootView) {
        Button loginButton = (Button) rootView.findViewById(R.id.btn_sign_in);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing android.R.id.content swaps out the fragment that fills the activity's
                // root view, and the tag lets LoginFragment be found later. No back-stack entry is
                // added, so Back does not return here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LoginFragment.newInstance(), LoginFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        });
    }

    public static SubscribersOnlyGetStartedFragment newInstance() {
        return new SubscribersOnlyGetStartedFragment();
    }
}
