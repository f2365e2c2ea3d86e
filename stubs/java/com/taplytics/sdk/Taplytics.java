// Plain stand-in for the Taplytics SDK (not served): startTaplytics only logs; no experiments are fetched.
package com.taplytics.sdk;

import android.content.Context;
import android.util.Log;

public class Taplytics {
    public static void startTaplytics(Context context, String apiKey) {
        Log.i("Taplytics", "Taplytics stand-in started.");
    }
}
