// Plain stand-in for Fabric (not served): with() only logs that the kit was started; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics crashlytics) {
        Log.i("Fabric", "Crashlytics stand-in started.");
    }
}
