/*
 * Paywall screen that sends the user to a sign-up activity and, once that activity returns, asks
 * the user API whether the logged-in user is now a subscriber. A click starts the sign-up activity
 * under request code 1. onActivityResult records the end of the attempt and, for result 4 or 5,
 * runs onSubscriptionComplete, which contacts the server only when LoginManager reports a login. A
 * subscriber is flagged in LoginManager and the screen is closed through the activity's back
 * handling; any other answer leaves the user on the paywall.
 */
package com.melmeza.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melmeza.Analytics.BaseTracker;
import com.melmeza.LoginManager;
import com.melmeza.R;
import com.melmeza.activities.SubscribersOnlyGetStartedActivity;
import com.melmeza.activities.SubscribersSignupActivity;
import com.melmeza.models.UserResponse;
import com.melmeza.network.AuthorizationHeaderBuilder;
import com.melmeza.network.TgamApiService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscribersOnlyFragment extends Fragment {

  public static final String TAG = SubscribersOnlyFragment.class.getSimpleName();

  /**
   * Argument key for whether the screen was opened from a tablet layout: newInstance stores false
   * here and SubscribersOnlyLoginFragment.newInstanceForTablet stores true.
   */
  public static final String KEY_STARTED_FROM_TABLET
    = "com.melmeza.fragments.KEY_STARTED_FROM_TABLET";

  public static SubscribersOnlyFragment newInstance() {
    Bundle args = new Bundle();
    args.putBoolean(KEY_STARTED_FROM_TABLET, false);
    SubscribersOnlyFragment fragment = new SubscribersOnlyFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void initGetSubscriptionButton(View rootView) {
    Button subscriptionButton = (Button) rootView.findViewById(R.id.btn_ua);

    // From Lollipop on, clearing the transformation method keeps the button label from being shown
    // in all caps by the theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      subscriptionButton.setTransformationMethod(null);
    }

    subscriptionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent subscriptionIntent = new Intent(getActivity(), SubscribersSignupActivity.class);
        BaseTracker.getInstance().trackGUSubscriptionInitiated();
        // Request code 1: subscription sign-up
        startActivityForResult(subscriptionIntent, 1);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only request code 1 is handled; subclasses call super first, so their own codes pass through
    // this switch untouched.
    switch (requestCode) {
      case 1:
        BaseTracker.getInstance().trackGUSubscriptionEnded();
        // Result 4: subscription done, result 5: subscription cancelled
        switch (resultCode) {
          case 4:
            onDoneSubscription();
            break;
          case 5:
            onCancelSubscription();
            break;
        }
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_subscribers_only_ua, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initGetSubscriptionButton(view);
  }

  /**
   * Done and cancelled both lead to the same server check, so the subscription state always comes
   * from the API rather than from the result code.
   */
  public void onDoneSubscription() {
    onSubscriptionComplete();
  }

  public void onCancelSubscription() {
    onSubscriptionComplete();
  }

  /**
   * Retrieve data of user from API to verify if the user has subscribed
   */
  private void onSubscriptionComplete() {
    final LoginManager loginManager = LoginManager.getInstance(getActivity());

    // Without a login there are no tokens to send, so nothing is checked and the screen stays as
    // it is.
    if (loginManager.isUserLoggedIn()) {
      // The header is built from a fixed site name and both tokens held by LoginManager.
      String authorizationHeader = new AuthorizationHeaderBuilder()
        .withSite("GNEWS")
        .withAuth(loginManager.getAuthToken())
        .withGamsso(loginManager.getGamssoToken())
        .build();

      TgamApiService.getUserManagementApi().getUser(authorizationHeader,
        new Callback<UserResponse>() {
          @Override
          public void success(UserResponse userResponse, Response response) {
            // A subscriber is cached in LoginManager, counted as a conversion and sent back off
            // the paywall, unless the user has already left it.
            if (userResponse.getResponse().isGuSubscriber()) {
              Log.d(TAG, "success: User that is logged in is subscribed. End subscription process.");
              loginManager.setIsGuSubscriber(true);
              BaseTracker.getInstance().trackGUConversion();
              // The reply arrives asynchronously, and getActivity() is null once the fragment has
              // been detached.
              if (getActivity() != null) {
                getActivity().onBackPressed();
              }
            } else {
              Log.d(TAG, "success: User had not subscribed; remain on paywall and do nothing");
            }
          }

          // A failure is only logged: the subscriber flag is left unchanged and the user stays on
          // the paywall.
          @Override
          public void failure(RetrofitError error) {
            Log.e(TAG, "failure: Cannot verify if the user is subscribed " + error.getMessage());
          }
        });
    }
  }

  /**
   * getActivity() is called again after onBackPressed, so the fragment must still be attached when
   * the get-started activity is started.
   */
  public void startSubscribersOnlyGetStartedPage() {
    getActivity().onBackPressed();
    Intent i = new Intent(getActivity(), SubscribersOnlyGetStartedActivity.class);
    startActivity(i);
  }
}
