package com.melmeza.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device classification helpers.
 */
public class DeviceUtils {

    /**
     * True for a large or extra-large screen.
     */
    public static boolean isTablet(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
