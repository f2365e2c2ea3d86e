package com.melmeza.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melmeza.fragments.SubscribersOnlyFragment;
import com.melmeza.fragments.SubscribersOnlyLoginFragment;

public class SubscribersOnlyActivity extends BaseActivity {
    public static final String TAG = SubscribersOnlyActivity.class.getSimpleName();

    /**
     * Used both as the launch extra and as the saved-state key.
     */
    public static final String EXTRA_KEY_USER_IS_LOGGED_IN = "com.melmeza.activities.EXTRA_KEY_USER_IS_LOGGED_IN";

    // Request codes
    public static final int SUBSCRIPTION_SIGNUP_REQUEST_CODE = 1;
    /**
     * Request codes 1–2 and result codes 3–5 must stay distinct from each other and from
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int LOGIN_FOR_SUBSCRIPTION_REQUEST_CODE = 2;

    // Result codes
    public static final int USER_HAS_LOGGED_IN_RESULT_CODE = 3;
    public static final int SUBSCRIPTION_DONE_RESULT_CODE = 4;
    public static final int SUBSCRIPTION_CANCELLED_RESULT_CODE = 5;

    private boolean mUserIsLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle initArgs = getIntent().getExtras();
        // Intent extras take priority. The saved value is read only when the intent carries no
        // extras. If neither holds the flag, it stays false and the login fragment is shown.
        if (initArgs != null) {
            mUserIsLoggedIn = initArgs.getBoolean(EXTRA_KEY_USER_IS_LOGGED_IN);
        } else if (savedInstanceState != null) {
            mUserIsLoggedIn = savedInstanceState.getBoolean(EXTRA_KEY_USER_IS_LOGGED_IN);
        }

        // A recreated activity gets the fragment it last showed back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        if (mUserIsLoggedIn) {
            initSubscribersOnlyFragment();
        } else {
            initSubscribersOnlyLoginFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads back.
        outState.putBoolean(EXTRA_KEY_USER_IS_LOGGED_IN, mUserIsLoggedIn);
    }

    /**
     * Adds the login fragment that is displayed when the activity starts and the
     * user is not logged in.
     */
    private void initSubscribersOnlyLoginFragment() {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SubscribersOnlyLoginFragment.newInstance(), SubscribersOnlyLoginFragment.TAG).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }

    /**
     * Adds the real fragment that will be displayed when the activity starts and the
     * user is logged in.
     */
    private void initSubscribersOnlyFragment() {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SubscribersOnlyFragment.newInstance(), SubscribersOnlyFragment.TAG).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
