/*
 * Static logging under one tag; until setup is called, enabled is false, so every message is
 * dropped.
 */
package com.selrator.utils;

import android.util.Log;

/**
 * App-wide logging under one tag through android.util.Log; silent until setup enables it.
 */
public class Logger {
    private static boolean enabled;
    /**
     * Stays null until setup runs.
     */
    private static String tag;

    public static void setup(boolean enabled, String tag) {
        Logger.enabled = enabled;
        Logger.tag = tag;
    }

    public static void d(String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void w(String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
