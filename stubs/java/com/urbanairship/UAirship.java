// Plain stand-in for the Urban Airship entry point (push service): takeOff hands the one shared instance to the
// ready callback at once; no push service is contacted.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static final UAirship SHARED = new UAirship();
    private final PushManager pushManager = new PushManager();

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        readyCallback.onAirshipReady(SHARED);
    }

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
