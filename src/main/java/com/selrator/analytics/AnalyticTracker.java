/*
 * Installs AnalyticTracker as the BaseTracker singleton and forwards each tracking callback to the
 * TrackingHelper singleton. sTrackingHelper is assigned only in initialize, so initialize must run
 * before any track call. trackLoginEvent is routed to trackLoggedInState.
 */
package com.selrator.analytics;

import com.selrator.utils.TrackingHelper;
import com.melmeza.Analytics.BaseTracker;

public class AnalyticTracker extends BaseTracker{

    private static TrackingHelper sTrackingHelper;

    public static void initialize(){
        // The exact class is compared, so a missing tracker or one of any other class, subclasses
        // included, is replaced; once an AnalyticTracker is installed, repeated calls do nothing.
        if (BaseTracker.getInstance() == null || BaseTracker.getInstance().getClass() != AnalyticTracker.class) {
            initTrackerInstance(new AnalyticTracker());
            sTrackingHelper = TrackingHelper.getInstance();
        }
    }


    @Override
    public void trackSocialSignup(String network) {
       sTrackingHelper.trackSocialSignup(network);
    }

    @Override
    public void trackPage(String pageName, String userID, String userAccountType, String loginType, String country, String prizmCode, boolean userLoggedIn) {
        sTrackingHelper.trackPage(pageName, userID, userAccountType, loginType, country, prizmCode, userLoggedIn);
    }

    @Override
    public void trackRegistrationInitiated() {
        sTrackingHelper.trackRegistrationInitiated();
    }

    @Override
    public void trackRegistrationCompleted() {
        sTrackingHelper.trackRegistrationCompleted();
    }

    @Override
    public void trackLoginEvent() {
        sTrackingHelper.trackLoggedInState();
    }

    @Override
    public void trackGUSubscriptionInitiated() {
        sTrackingHelper.trackGUSubscriptionInitiated();
    }

    @Override
    public void trackGUSubscriptionEnded() {
        sTrackingHelper.trackGUSubscriptionEnded();
    }

    @Override
    public void trackGUConversion() {
        sTrackingHelper.trackGUConversion();
    }
}
