package com.melmeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melmeza.fragments.LoginFragment;

/**
 * Hosts LoginFragment in activity mode (no arguments). A successful email login sets result 3 and
 * finishes this activity from within the fragment.
 */
public class LoginActivity extends BaseActivity {
    private Fragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the fragment manager.
        mLoginFragment = fragmentManager.findFragmentByTag(LoginFragment.TAG);
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, mLoginFragment, LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on for the fragment's Facebook callback manager.
        mLoginFragment.onActivityResult(requestCode, resultCode, data);
    }
}
