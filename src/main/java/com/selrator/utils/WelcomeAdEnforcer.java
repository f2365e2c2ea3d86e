package com.selrator.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.selrator.activities.InterstitialAdActivity;

/**
 * Shows the welcome interstitial when an activity left in the background comes back to the
 * foreground. An activity created on the way in (a start through SplashActivity, which shows the
 * interstitial itself, or a deep link) is left alone, and so, as in SplashActivity, are users who
 * have not finished onboarding.
 */
public class WelcomeAdEnforcer implements Application.ActivityLifecycleCallbacks {
    private int startedActivities = 0;
    private boolean wentToBackground = false;

    public static void activate(Application application) {
        application.registerActivityLifecycleCallbacks(new WelcomeAdEnforcer());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && wentToBackground) {
            wentToBackground = false;
            if (!(activity instanceof InterstitialAdActivity) && PreferencesManager.isOnboardingDone()) {
                // InterstitialAdActivity clears the task into SectionsActivity once the ad is done.
                activity.startActivity(new Intent(activity, InterstitialAdActivity.class));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A rotation stops and restarts the activity without the app leaving the foreground.
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (startedActivities == 0) {
            wentToBackground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
