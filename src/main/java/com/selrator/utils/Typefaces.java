package com.selrator.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces read from the assets, each file loaded once.
 */
public class Typefaces {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Returns null, with an error logged, when the asset cannot be read.
     */
    public static synchronized Typeface get(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                Logger.e("Could not load typeface " + assetPath + ": " + e);
            }
        }
        return typeface;
    }
}
