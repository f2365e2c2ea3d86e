/*
 * Application subclass that sets up process-wide services at startup. attachBaseContext
 * initializes the database helper, and then onCreate starts crash reporting, push messaging and
 * Facebook. It publishes the application context through getAppContext, installs the RoboGuice
 * injector with ApplicationModule, and starts analytics and Taplytics. Code that reads the static
 * context or the injector, such as API requests, must run only after onCreate has set them. Stored
 * choices for notifications and analytics count as enabled when no preference exists.
 */
package com.selrator.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.taplytics.sdk.Taplytics;
import com.selrator.ApplicationModule;
import com.selrator.R;
import com.selrator.activities.SettingsActivity;
import com.selrator.analytics.AnalyticTracker;
import com.selrator.api.dao.DatabaseHelper;
import com.selrator.utils.Logger;
import com.selrator.utils.TrackingHelper;
import com.selrator.utils.WelcomeAdEnforcer;
import com.melmeza.network.GlobalEndpointSettings;
import com.melmeza.utils.ScreenUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import io.fabric.sdk.android.Fabric;

import roboguice.RoboGuice;

public class TgamApplication extends MultiDexApplication {
    /**
     * Set once in onCreate, so getAppContext returns null to any caller that runs before then.
     */
    private static Context appContext;
    public static final String TAG = TgamApplication.class.getSimpleName();

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        launchUrbanAirship();
        registerActivityLifecycleCallbacks(new HockeyAppActivityLifecycleCallbacks());
        //Initializes necessary facebook settings
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Assigned before the injector override and the SDK calls below that pass appContext, so
        // none of them receives null.
        appContext = this;
        // Need to override the Injector that RoboGuice has so we can inject context/etc into
        // non-activity classes
        RoboGuice.overrideApplicationInjector(this, RoboGuice.newDefaultRoboModule(this), new ApplicationModule());

        Logger.setup(false, "TGAM");

        WelcomeAdEnforcer.activate(this);

        // initialize analytics sdks
        comScore.setAppContext(appContext);
        Config.setContext(appContext);

        // Setup any services that need an application context
        ScreenUtils.setAppContext(appContext);

        // The build's global endpoint picks the key: only PRODUCTION uses the production key, and
        // every other endpoint uses the dev key.
        if (GlobalEndpointSettings.ENDPOINT == GlobalEndpointSettings.GlobalEndpoint.PRODUCTION) {
            Taplytics.startTaplytics(this, getString(R.string.taplytics_prod_sdk_key));
        } else {
            Taplytics.startTaplytics(this, getString(R.string.taplytics_dev_sdk_key));
        }


        initAnalytics();
    }

    private void launchUrbanAirship() {
        //Sets up Urban Airship and applies the stored notification preference once it is ready
        UAirship.takeOff(TgamApplication.this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                // With no stored preference this defaults to true, so a user who never changed the
                // setting gets notifications.
                boolean isPushNotificationEnabled = prefs.getBoolean(SettingsActivity.getNotificationsKey(getPackageName()), true);
                DefaultNotificationFactory factory = new DefaultNotificationFactory(getApplicationContext());
                // From Lollipop on, the small icon is the white icon with a transparent accent
                // color. Older versions use the full logo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    factory.setSmallIconId(R.drawable.icon_white);
                    factory.setColor(Color.TRANSPARENT);
                } else {
                    factory.setSmallIconId(R.drawable.logo);
                }
                factory.setLargeIcon(R.drawable.logo);
                airship.getPushManager().setNotificationFactory(factory);
                airship.getPushManager().setUserNotificationsEnabled(isPushNotificationEnabled);
            }
        });
    }

    private void initAnalytics() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Analytics stay enabled when the preference is absent. AnalyticTracker is initialized
        // afterwards whether tracking is enabled or disabled.
        boolean allow = prefs.getBoolean(SettingsActivity.getAnalyticsKey(this), true);
        if (allow) {
            TrackingHelper.enableAnalytics();
        } else {
            TrackingHelper.disableAnalytics();
        }

        AnalyticTracker.initialize();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the database helper is initialized before any of the startup
        // work in onCreate.
        DatabaseHelper.init(base);
    }
}
