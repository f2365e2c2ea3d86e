/*
 * Common body for login requests: a device type plus remember-me and app-access flags, both of
 * which start as true. The constructor asks DeviceUtils whether the context belongs to a tablet
 * and, if so, switches the device type from PHONE to TABLET. Setters can override all three values
 * afterwards.
 */
package com.melmeza.models;

import android.content.Context;

import com.melmeza.utils.DeviceUtils;

import java.io.Serializable;

public class BaseLoginRequest implements Serializable {

    private String deviceType = "PHONE";

    private boolean rememberMe = true;

    private boolean forAccessViaApp = true;

    public BaseLoginRequest(Context context) {
        if (DeviceUtils.isTablet(context)) {
            this.deviceType = "TABLET";
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isForAccessViaApp() {
        return forAccessViaApp;
    }

    public void setForAccessViaApp(boolean forAccessViaApp) {
        this.forAccessViaApp = forAccessViaApp;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
}
