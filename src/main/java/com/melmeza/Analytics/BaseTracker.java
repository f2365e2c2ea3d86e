package com.melmeza.Analytics;

import android.util.Log;

/**
 * Base class for Tracking Analytics Events. This base class provides the methods that can be called
 * to track global Analytics Events seen across the app. You need to instantiate a specific
 * instance of this class and register it with initTrackerInstance so that getInstance
 * gives global access to it.
 */
public class BaseTracker {
    public static final String TAG = BaseTracker.class.getSimpleName();

    private static BaseTracker instance; // Specific instance will be platform specific

    /**
     * Returns null, and only logs an error, until initTrackerInstance has registered a tracker.
     */
    public static BaseTracker getInstance() {
        if(instance == null) {
            Log.e(TAG, "ERROR INSTANTIATING BASE TRACKER");
        }
        return instance;
    }

    /**
     * Replaces any previously registered tracker. Passing null makes getInstance() return null
     * again.
     */
    public static void initTrackerInstance(BaseTracker trackerInstance) {
        instance = trackerInstance;
    }

    /**
     * Each track method here only logs an error and records nothing. Subclasses must override
     * every event they want reported.
     */
    public void trackLoginEvent() {
        Log.e(TAG, "WARNING CALLING non-overridden trackLoginEvent in BASE TRACKER");
    }

    public void trackSocialSignup(String socialNetwork) {
        Log.e(TAG, "WARNING CALLING non-overridden trackSocialSignup in BASE TRACKER");
    }

    public void trackPage(String pageName, String userID, String userAccountType,
                          String loginType, String country, String prizmCode, boolean userLoggedIn) {
        Log.e(TAG, "WARNING CALLING non-overridden trackPage in BASE TRACKER");
    }

    public void trackRegistrationInitiated() {
        Log.e(TAG, "WARNING CALLING non-overridden trackRegistrationInitiated in BASE TRACKER");
    }

    public void trackRegistrationCompleted() {
        Log.e(TAG, "WARNING CALLING non-overridden trackRegistrationCompleted in BASE TRACKER");
    }

    public void trackGUSubscriptionInitiated() {
        Log.e(TAG, "WARNING CALLING non-overridden trackGUSubscriptionInitiated in BASE TRACKER");
    }

    public void trackGUSubscriptionEnded() {
        Log.e(TAG, "WARNING CALLING non-overridden trackGUSubscriptionEnded in BASE TRACKER");
    }

    public void trackGUConversion() {
        Log.e(TAG, "WARNING CALLING non-overridden trackGUConversion in BASE TRACKER");
    }
}
