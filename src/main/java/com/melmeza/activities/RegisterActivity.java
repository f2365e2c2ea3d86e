/*
 * Shows the registration layout and passes every activity result on to the fragment declared in
 * that layout.
 */
package com.melmeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmeza.R;

public class RegisterActivity extends BaseActivity {
    private Fragment mRegistrationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mRegistrationFragment = getSupportFragmentManager().findFragmentById(R.id.registration_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires the layout to hold a fragment with id registration_view; otherwise the lookup
        // above returned null.
        mRegistrationFragment.onActivityResult(requestCode, resultCode, data);
    }
}
