// Plain stand-in for the Urban Airship push manager: logs the settings it is handed; no notifications are posted.
package com.urbanairship.push;

import android.util.Log;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {
    private static final String TAG = "PushManager";

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        Log.i(TAG, "Notification factory set.");
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        Log.i(TAG, "User notifications enabled: " + enabled);
    }
}
