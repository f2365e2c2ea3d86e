/*
 * Stand-in for the Crittercism crash-reporting service, not the real SDK. The served agent
 * (com.crittercism:crittercism-android-agent 5.x) has the called API, but it rejects the project's
 * placeholder app id in initialize() with an exception that stops the app at launch, and its reports
 * need a service that cannot be reached here. This one logs what it is handed.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {
    private static final String TAG = "Crittercism";

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }

    public static void logHandledException(Throwable throwable) {
        Log.w(TAG, "handled exception", throwable);
    }
}
