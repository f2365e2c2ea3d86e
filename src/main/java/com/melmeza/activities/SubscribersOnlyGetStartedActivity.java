/*
 * Hosts the subscribers-only get-started fragment directly in the window's content area, under the
 * transparent action bar set up by BaseActivity.
 */
package com.melmeza.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melmeza.fragments.SubscribersOnlyGetStartedFragment;

public class SubscribersOnlyGetStartedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            initGetStartedFragment();
        }
    }

    /**
     * Adds the Get Started Fragment.
     */
    private void initGetStartedFragment() {
        // The fragment is tagged with its TAG so it can be found with findFragmentByTag, and
        // TRANSIT_NONE adds it without animation.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SubscribersOnlyGetStartedFragment.newInstance(), SubscribersOnlyGetStartedFragment.TAG).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
}
