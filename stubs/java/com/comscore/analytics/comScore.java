// Plain stand-in for the comScore analytics entry point com.comscore.analytics.comScore (the served 6.x lacks
// this class): logs the calls; nothing is sent.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
    private static final String TAG = "comScore";

    public static void setAppContext(Context context) {
        Log.i(TAG, "App context set.");
    }

    public static void onEnterForeground() {
        Log.i(TAG, "Entered foreground.");
    }

    public static void onExitForeground() {
        Log.i(TAG, "Exited foreground.");
    }
}
