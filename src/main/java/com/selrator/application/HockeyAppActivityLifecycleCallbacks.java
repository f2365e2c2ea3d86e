package com.selrator.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.selrator.BuildConfig;

import org.joda.time.DateTimeUtils;

/**
 * Applies the HOCKEYAPP_* build settings to every activity. Of these only the expiry date has an
 * effect here (feedback and tracking are off, and no crash/update service is linked): once the
 * clock is past HOCKEYAPP_EXPIRE_DATE (epoch milliseconds, like every time in the app), each
 * activity closes as it is created, so the build no longer runs.
 */
public class HockeyAppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Joda's clock, as UserRegistrationInfo reads it.
        if (DateTimeUtils.currentTimeMillis() > BuildConfig.HOCKEYAPP_EXPIRE_DATE) {
            Toast.makeText(activity.getApplicationContext(), "This version has expired.", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
