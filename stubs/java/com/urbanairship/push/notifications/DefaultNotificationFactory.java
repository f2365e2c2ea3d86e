// Plain stand-in for the Urban Airship notification factory: accepts the look settings; builds no notifications.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
    public DefaultNotificationFactory(Context context) {
    }

    public void setSmallIconId(int smallIconId) {
    }

    public void setColor(int color) {
    }

    public void setLargeIcon(int largeIcon) {
    }
}
