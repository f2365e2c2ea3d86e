package com.melmeza.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.melmeza.fragments.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show as embedded fragment rather than as a dialog. A recreated activity gets its
        // fragment back from the fragment manager.
        if (savedInstanceState == null) {
            embedInActivity();
        }
    }

    /**
     * Called to embed the fragment as part of the backing activity view.
     */
    void embedInActivity() {
        // The DialogFragment is added as an ordinary fragment into android.R.id.content, so it
        // fills the activity instead of opening a dialog window.
        DialogFragment dialogFragment = ForgotPasswordFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, dialogFragment);
        ft.commit();
    }

    /**
     * Called to show the fragment as an overlay on the view. Otherwise works the same as {@link #embedInActivity()}
     */
    void showDialog() {
        // The same fragment is shown in its own dialog window, tagged ForgotPasswordFragment.TAG.
        DialogFragment dialogFragment = ForgotPasswordFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), ForgotPasswordFragment.TAG);
    }
}
