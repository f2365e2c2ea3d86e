/*
 * Implements CrashReporter by starting Crittercism with the application context and a fixed app id
 * string.
 */
package com.selrator.analytics;

import com.crittercism.app.Crittercism;
import com.selrator.application.TgamApplication;

public class CrittercismCrashReporter implements CrashReporter {

    @Override
    public void initialize(){
        Crittercism.initialize(TgamApplication.getAppContext(), "YOUR_CRITTERCISM_APP_ID");
    }
}
