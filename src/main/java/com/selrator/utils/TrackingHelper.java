/*
 * Sends analytics state, action and location events through the Adobe Mobile Analytics library for
 * articles, sections, pages, paywalls, videos, searches and user account events. Each public track
 * method builds a ContextData map, usually with generateArticleContextData,
 * generateSectionContextData or generatePaywallContextDataFromArticle plus recordDateInfo. It then
 * passes the map, with an event name from the State or Action enums, to the private trackState,
 * trackAction or trackLocation wrappers, which send only while the static analyticsEnabled flag is
 * set. Article calls share the static sLastArticleID to drop repeats. Video progress calls depend
 * on initVideoTracking having set the current video id and cleared the list of milestones already
 * sent.
 */
package com.selrator.utils;

import android.location.Location;

import com.adobe.mobile.Analytics;
import com.selrator.api.models.Article;
import com.melmeza.models.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class TrackingHelper {

    /**
     * Id of the last article sent by trackPaywall or trackArticleAndUser. It is static and shared
     * by both, so a paywall event for an article suppresses a later trackArticleAndUser call for
     * the same id, and the reverse. The start value lets the first article through unless its id
     * equals it ignoring case.
     */
    private static String sLastArticleID = "INVALID_ARTICLE";
    public static final int MIN_TIME_BEFORE_TRACKING_ARTICLE = 6000;

    private static TrackingHelper instance;
    private Timer timer;
    private TimerTask articleTrackingTask;
    private String currentVideoArticleId;

    /**
     * Video progress actions already sent for currentVideoArticleId. trackVideoProgress checks it
     * so that each milestone goes out at most once per video, and initVideoTracking clears it.
     */
    private List<Action> trackedVideoActions;

    /**
     * Provider label used by the one-argument trackUserCountry.
     */
    public static final String USER_REGISTRATION_LOCATION_PROVIDER = "user_country";

    private TrackingHelper() {
        timer = new Timer();
        trackedVideoActions = new ArrayList<>();
    }

    /**
     * Lazily creates the single shared instance; synchronized so that two threads calling at once
     * cannot each build one.
     */
    public static synchronized TrackingHelper getInstance() {
        if (instance == null) {
            instance = new TrackingHelper();
        }

        return instance;
    }

    public void trackAnalyticsOptIn() {
        trackAction(Action.ANALYTICS_OPT_IN.value, null);
    }

    public void trackAnalyticsOptOut() {
        trackAction(Action.ANALYTICS_OPT_OUT.value, null);
    }

    public void trackNotificationOptOut() {
        trackAction(Action.NOTIFICATION_OPT_OUT.value, null);
    }

    /**
     * Sends a paywall action, then an article state named after the home section unique name plus
     * ":article" that carries the paywall context data. It is skipped when article.id equals
     * sLastArticleID ignoring case, so reopening the same article does not count a second
     * encounter. articleColor must be non-null because the paywall helpers call equals on it.
     */
    public void trackPaywall(Article article, String articleColor, int paywallEncounteredCount, int meterCount) {
        if (!sLastArticleID.equalsIgnoreCase(article.id)) {
            sLastArticleID = new String(article.id);
            ContextData paywallContextDataFromArticle = generatePaywallContextDataFromArticle(article, paywallEncounteredCount, meterCount, articleColor);

            trackAction(Action.PAYWALL_ENCOUNTERED.value, null);
            trackState(article.getHomeSectionUniqueName() + ":article", paywallContextDataFromArticle);
            Logger.d("trackAction paywall: " + paywallContextDataFromArticle);
        }
    }

    private void trackSection(Section section) {
        ContextData sectionContextData = generateSectionContextData(section);

        // The state name is read back from the map under the first PAGE_NAME key, which
        // generateSectionContextData set to the cleansed section name plus ":section".
        String name = (String) sectionContextData.get(ContextKey.PAGE_NAME.values[0]);
        trackState(name, sectionContextData);
        Logger.d("trackState section: " + sectionContextData);
    }

    public void trackGUSubscriptionInitiated() {
        trackAction(Action.INITIATED_SUBSCRIPTION.value, null);
    }

    public void trackGUSubscriptionEnded() {
        trackAction(Action.SUBSCRIPTION_ENDED.value, null);
    }

    public void trackGUConversion() {
        trackAction(Action.GU_CONVERSION.value, null);
    }

    /**
     * Sends one article state with user attributes added, deduplicated against sLastArticleID as
     * in trackPaywall. The state name comes only from linkInfo through recordArticleTrackingInfo.
     * A linkInfo without pageName gives "unknown_page_name", and a null linkInfo stores no page
     * name, so the lookup below returns null.
     */
    public void trackArticleAndUser(Article article, ArticleTrackingInfo linkInfo, String userId, String userAccountType, String loginType, String userCountry, String prizmCode, boolean signedIn, String meterCount) {
        if (!sLastArticleID.equalsIgnoreCase(article.id)) {
            sLastArticleID = new String(article.id);
            ContextData articleContextData = generateArticleContextData(article);
            recordArticleTrackingInfo(linkInfo, articleContextData);
            articleContextData.putValues(ContextKey.USER_ACCOUNT_TYPE.values, userAccountType);
            articleContextData.putValues(ContextKey.USER_COUNTRY.values, userCountry);
            articleContextData.putValues(ContextKey.USER_ID.values, userId);
            articleContextData.putValues(ContextKey.USER_LOGGED_IN_TYPE.values, loginType);
            articleContextData.putValues(ContextKey.USER_PRIZM_CODE.values, prizmCode);
            // The boolean is sent as one of two fixed text labels, not as true or false.
            articleContextData.putValues(ContextKey.USER_LOGGED_IN_STATE.values, signedIn ? "Logged In" : "Not Logged In");
            articleContextData.putValues(ContextKey.PAYWALL_METER_COUNT.values, meterCount);

            String name = (String) articleContextData.get(ContextKey.PAGE_NAME.values[0]);
            trackState(name, articleContextData);
            Logger.d("trackState article: " + articleContextData);
        }
    }

    /**
     * Adds the same user attributes as trackArticleAndUser but has no deduplication and no meter
     * count, so every call sends a section state.
     */
    public void trackSectionAndUser(Section section, String userId, String userAccountType, String loginType, String userCountry, String prizmCode, boolean signedIn) {
        ContextData sectionContextData = generateSectionContextData(section);
        sectionContextData.putValues(ContextKey.USER_ACCOUNT_TYPE.values, userAccountType);
        sectionContextData.putValues(ContextKey.USER_COUNTRY.values, userCountry);
        sectionContextData.putValues(ContextKey.USER_ID.values, userId);
        sectionContextData.putValues(ContextKey.USER_LOGGED_IN_TYPE.values, loginType);
        sectionContextData.putValues(ContextKey.USER_PRIZM_CODE.values, prizmCode);
        sectionContextData.putValues(ContextKey.USER_LOGGED_IN_STATE.values, signedIn ? "Logged In" : "Not Logged In");

        String name = (String) sectionContextData.get(ContextKey.PAGE_NAME.values[0]);
        trackState(name, sectionContextData);
        Logger.d("trackState section: " + sectionContextData);
    }

    /**
     * Uses the caller's page name as given, with ":section" appended and no cleansing, unlike
     * generateSectionContextData. For example, "Markets" becomes "Markets:section".
     */
    public void trackPage(String pageName, String userID, String userAccountType, String loginType, String country, String prizmCode, boolean signedIn) {
        ContextData pageContextData = new ContextData();

        pageContextData.putValues(ContextKey.PAGE_NAME.values, pageName+":section");

        recordDateInfo(pageContextData);

        pageContextData.putValues(ContextKey.USER_ACCOUNT_TYPE.values, userAccountType);
        pageContextData.putValues(ContextKey.USER_COUNTRY.values, country);
        pageContextData.putValues(ContextKey.USER_ID.values, userID);
        pageContextData.putValues(ContextKey.USER_LOGGED_IN_TYPE.values, loginType);
        pageContextData.putValues(ContextKey.USER_PRIZM_CODE.values, prizmCode);
        pageContextData.putValues(ContextKey.USER_LOGGED_IN_STATE.values, signedIn ? "Logged In" : "Not Logged In");

        String name = (String) pageContextData.get(ContextKey.PAGE_NAME.values[0]);

        trackState(name, pageContextData);
        Logger.d("trackState page: " + pageContextData);
    }

    /**
     * Returns the map it sent so that the caller can reuse the fields. Unlike trackArticleAndUser,
     * it neither reads nor updates sLastArticleID.
     */
    private ContextData trackArticle(Article article, ArticleTrackingInfo linkInfo) {
        ContextData articleContextData = generateArticleContextData(article);
        recordArticleTrackingInfo(linkInfo, articleContextData);
        String name = (String) articleContextData.get(ContextKey.PAGE_NAME.values[0]);
        trackState(name, articleContextData);
        Logger.d("trackState article: " + articleContextData);

        return articleContextData;
    }

    public void trackSearch(String terms) {
        ContextData searchContextData = new ContextData();

        searchContextData.putValues(ContextKey.SEARCH_TERM.values, terms);

        trackState(State.SEARCH.value, searchContextData);
        Logger.d("trackState search: " + searchContextData);
    }

    public void trackShareArticle(Article article) {
        HashMap<String, Object> articleContextData = generateArticleContextData(article);
        trackAction(Action.SHARE.value, articleContextData);

        Logger.d("trackAction share: " + articleContextData);
    }

    /**
     * Must run before trackVideoProgress for each new video. It sets the id that progress calls
     * compare against, and while currentVideoArticleId is still null, trackVideoProgress throws
     * NullPointerException on equals. Clearing the list lets the milestones fire again if the same
     * id is started again.
     */
    public void initVideoTracking(String id) {
        currentVideoArticleId = id;
        trackedVideoActions.clear();
    }

    /**
     * Ad start and ad midpoint events are sent on every call with the full article field set,
     * without the per-video deduplication that trackVideoProgress uses.
     */
    public void trackVideoAdStart(Article article) {
        HashMap<String, Object> articleContextData = generateArticleContextData(article);
        trackAction(Action.VIDEO_AD_PREROLL.value, articleContextData);
        Logger.d("trackAction video ad start "+articleContextData);
    }

    /**
     * A time of zero is skipped. Any other value, negatives included, is sent as a decimal string
     * under VIDEO_AD_TIME.
     */
    public void trackVideoAdTime(Article article, int timeMilliseconds) {
        if(timeMilliseconds != 0) {
            ContextData articleContextData = generateArticleContextData(article);
            articleContextData.putValues(ContextKey.VIDEO_AD_TIME.values, Integer.toString(timeMilliseconds));
            trackAction(Action.VIDEO_AD_TIME_EVENT.value, articleContextData);
            Logger.d("trackAction video ad time "+articleContextData);
        }
    }

    public void trackVideoAdMidPoint(Article article) {
        HashMap<String, Object> articleContextData = generateArticleContextData(article);
        trackAction(Action.VIDEO_AD_PROGRESS_50_PERCENT.value, articleContextData);
        Logger.d("trackAction video ad mid point "+articleContextData);
    }

    /**
     * Ignores progress for any article other than the one set by initVideoTracking; the ids are
     * compared case-sensitively, unlike sLastArticleID. VideoProgress maps the percent to a
     * milestone action, and the list makes each milestone go out once. Reports of 49, 50 and 51
     * all map to the 50 percent action, but only the first is sent.
     */
    public void trackVideoProgress(Article article, int percent) {
        if (currentVideoArticleId.equals(article.id)) {
            Action action = VideoProgress.getAction(percent);
            if (action != null && !trackedVideoActions.contains(action)) {
                trackedVideoActions.add(action);

                HashMap<String, Object> articleContextData = generateArticleContextData(article);
                trackAction(action.value, articleContextData);
                Logger.d("trackAction video state " + action + " data: " + articleContextData);
            }
        }
    }

    /**
     * The Location is built only from the provider name, and no coordinates are set here. The
     * country itself travels in the context data.
     */
    public void trackUserCountry(String country, String provider) {
        ContextData userContextData = new ContextData();
        userContextData.putValues(ContextKey.USER_COUNTRY.values, country);

        Location location = new Location(provider);
        trackLocation(location, userContextData);
        Logger.d("trackLocation location: " + userContextData);
    }

    public void trackUserCountry(String country) {
        trackUserCountry(country, USER_REGISTRATION_LOCATION_PROVIDER);
    }

    public void trackSocialSignup(String loginType) {
        ContextData contextData = new ContextData();
        contextData.putValues(ContextKey.SOCIAL_SIGN_UP_TYPE.values, loginType);

        // Sent as a state under the same event string that Action.REGISTRATION_COMPLETED sends as
        // an action.
        trackState(State.REGISTRATION_VIEW.value, contextData);
        Logger.d("trackState SocialSignup: " + contextData);
    }

    public void trackLoggedInState() {
        trackAction(Action.LOGGED_IN.value, null);
        Logger.d("TrackAction Logged In Event");
    }

    public void trackRegistrationInitiated() {
        String action = Action.REGISTRATION_INITIATED.value;
        trackAction(action, null);
        Logger.d("trackAction " + action);
    }

    public void trackRegistrationCompleted() {
        String action = Action.REGISTRATION_COMPLETED.value;
        trackAction(action, null);
        Logger.d("trackAction " + action);
    }

    public void trackNotification() {
        String action = Action.NOTIFICATION_CLICK.value;
        trackAction(action, null);
        Logger.d("trackAction " + action);
    }

    /**
     * Joda's getDayOfWeek is ISO numbered, from Monday 1 to Sunday 7, so 6 and 7 are Saturday and
     * Sunday. A Friday returns 5 and gives "Weekday".
     */
    private String getDayOfWeek(DateTime dateTime) {
        int dayOfWeek = dateTime.getDayOfWeek();
        boolean isWeekend = dayOfWeek == 6 || dayOfWeek == 7;
        return isWeekend ? "Weekend" : "Weekday";
    }

    /**
     * With a null nav section name, the page name and type stay empty and neither paywall helper
     * runs. Otherwise the top level name is lowercased with all whitespace removed, so "Inside the
     * Market" becomes "insidethemarket", the form that the substring checks in getPaywallType and
     * getPaywallPageName match.
     */
    private ContextData generatePaywallContextDataFromArticle(Article article, int paywallEncounteredCount, int meterCount, String articleColor) {
        String articlePaywallPageName = "";
        String articlePaywallType = "";

        String navSectionName = article.getNavSectionName();
        if (navSectionName != null) {
            String topLevelSectionName = navSectionName.toLowerCase().replaceAll("\\s", "");
            String bottomLevelSectionName = ArticleUtils.cleanseString(article.getHomeSectionName());

            articlePaywallPageName = getPaywallPageName(topLevelSectionName, articleColor);
            // Joins the top and home section names with colons so that getPaywallType can fall
            // back to the first segment.
            String articlePageName = topLevelSectionName + ":" + bottomLevelSectionName + ":" + "article";
            articlePaywallType = getPaywallType(articlePageName, articleColor);
        }

        ContextData paywallContextData = new ContextData();

        // Both counts are stored as Integer objects, not strings, since the map's values are
        // Object.
        paywallContextData.putValues(ContextKey.PAYWALL_ENCOUNTERED_COUNT.values, paywallEncounteredCount);
        paywallContextData.putValues(ContextKey.PAYWALL_ARTICLE_ID.values, article.id);
        paywallContextData.putValues(ContextKey.PAYWALL_CONTENT_TITLE.values, article.headline);
        paywallContextData.putValues(ContextKey.PAYWALL_METER_COUNT.values, meterCount);
        paywallContextData.putValues(ContextKey.PAYWALL_PAGE_NAME.values, articlePaywallPageName);
        paywallContextData.putValues(ContextKey.PAYWALL_TYPE.values, articlePaywallType);
        paywallContextData.putValues(ContextKey.PAYWALL_BYLINE.values, article.byline);

        return paywallContextData;
    }

    /**
     * "yellow" wins over any section. Otherwise the first matching substring in this order
     * decides, so a name containing both "streetwise" and "subscriber" gives "streetwise". With no
     * match the first colon segment is used, so "sports:hockey:article" gives "sports".
     */
    private String getPaywallType(String pageName, String articleColor) {
        String paywallType;

        if (articleColor.equals("yellow")) {
            paywallType = "threshold paywall";
        } else if (pageName.contains("insidethemarket")) {
            paywallType = "inside the market";
        } else if (pageName.contains("streetwise")) {
            paywallType = "streetwise";
        } else if (pageName.contains("politicsinsider")) {
            paywallType = "politics insider";
        } else if (pageName.contains("economicinsight")) {
            paywallType = "economic insight";
        } else if (pageName.contains("numbercruncher")) {
            paywallType = "number cruncher";
        } else if (pageName.contains("strategylab")) {
            paywallType = "strategy lab";
        } else if (pageName.contains("worldinsider")) {
            paywallType = "world insider";
        } else if (pageName.contains("executiveinsight")) {
            paywallType = "executive insight";
        } else if (pageName.contains("subscriber")) {
            paywallType = "subscriber paywall";
        } else {
            paywallType = pageName.split(":")[0];
        }

        return paywallType;
    }

    /**
     * Only "red" gets a section-specific page name. "yellow" gets a generic one, and any other
     * colour gets the subscriber page. A null colour throws on equals.
     */
    private String getPaywallPageName(String topLevelSectionName, String colour) {
        String paywallPageName;

        if (colour.equals("red")) {
            if (topLevelSectionName.contains("insidethemarket")) {
                paywallPageName = "tryitnow:tryitnowinsidethemarket:section";
            } else if (topLevelSectionName.contains("streetwise")) {
                paywallPageName = "tryitnow:tryitnowstreetwise:section";
            } else if (topLevelSectionName.contains("politicsinsider")) {
                paywallPageName = "tryitnow:tryitnowpoliticsinsider:section";
            } else if (topLevelSectionName.contains("economicinsight")) {
                paywallPageName = "tryitnow:tryitnoweconomicinsight:section";
            } else if (topLevelSectionName.contains("numbercruncher")) {
                paywallPageName = "tryitnow:tryitnownumbercruncher:section";
            } else if (topLevelSectionName.contains("strategylab")) {
                paywallPageName = "tryitnow:tryitnowstrategylab:section";
            } else if (topLevelSectionName.contains("worldinsider")) {
                paywallPageName = "tryitnow:tryitnowworldinsider:section";
            } else if (topLevelSectionName.contains("executiveinsight")) {
                paywallPageName = "tryitnow:tryitnowexecutiveinsight:section";
            } else if (topLevelSectionName.contains("subscriber")) {
                paywallPageName = "tryitnow:tryitnowsubscriber:section";
            } else {
                // The split can fail here: a name made only of colons, such as "::", splits to an
                // empty array, index 0 throws, and the subscriber page name is used instead.
                // "sports" gives "tryitnow:tryitnowsports:section".
                try {
                    paywallPageName = "tryitnow:tryitnow" + topLevelSectionName.split(":")[0] + ":section";
                } catch (Exception e) {
                    paywallPageName = "tryitnow:tryitnowsubscriber:section";
                }
            }
        } else {
            paywallPageName = colour.equals("yellow") ? "tryitnow:section" : "tryitnow:tryitnowsubscriber:section";
        }

        return paywallPageName;
    }

    private ContextData generateSectionContextData(Section section) {
        ContextData sectionContextData = new ContextData();

        String cleansedSectionName = ArticleUtils.cleanseString(section.name);
        sectionContextData.putValues(ContextKey.PAGE_NAME.values, cleansedSectionName+":section");

        recordDateInfo(sectionContextData);
        return sectionContextData;
    }

    /**
     * Shared by all article and video events. It dereferences article.type.media, so type must be
     * set. The top level field holds the raw nav section name, while the second level joins the
     * cleansed nav and home names with a colon. A null colour is sent as an empty string. No
     * PAGE_NAME is written here; callers add it through recordArticleTrackingInfo or not at all.
     */
    private ContextData generateArticleContextData(Article article) {

        ContextData articleContextData = new ContextData();

        articleContextData.putValues(ContextKey.CONTENT_ID.values, article.id);
        articleContextData.putValues(ContextKey.CONTENT_TITLE.values, article.headline);
        articleContextData.putValues(ContextKey.ARTICLE_AUTHOR.values, article.byline);
        articleContextData.putValues(ContextKey.ARTICLE_CREDIT_LINE.values, article.creditline);
        articleContextData.putValues(ContextKey.ARTICLE_TYPE.values, article.type.media.value);
        articleContextData.putValues(ContextKey.ARTICLE_CONTENT_TYPE.values, article.type.value);
        articleContextData.putValues(ContextKey.ARTICLE_SECTION_TOP_LEVEL.values, article.getNavSectionName());
        String subSectionLevel2 = ArticleUtils.cleanseString(article.getNavSectionName()) + ":" + ArticleUtils.cleanseString(article.getHomeSectionName());
        articleContextData.putValues(ContextKey.ARTICLE_SECTION_SECOND_LEVEL.values, subSectionLevel2);
        articleContextData.putValues(ContextKey.ARTICLE_COLOR.values, article.colour == null ? "" : article.colour);
        articleContextData.putValues(ContextKey.ARTICLE_AGE_DAYS.values, article.getAgeInDays());

        recordDateInfo(articleContextData);

        return articleContextData;
    }

    /**
     * Uses the current time in Joda's default time zone. The day goes out as the ISO number 1 to
     * 7, the hour as 0 to 23, and a separate Weekday or Weekend label from getDayOfWeek.
     */
    private void recordDateInfo(ContextData contextData) {
        DateTime now = new DateTime(System.currentTimeMillis());
        contextData.putValues(ContextKey.DAY_OF_WEEK.values, now.getDayOfWeek());
        contextData.putValues(ContextKey.HOUR_OF_DAY.values, now.getHourOfDay());
        contextData.putValues(ContextKey.WEEK_DAY.values, getDayOfWeek(now));
    }

    /**
     * A null linkInfo leaves the map untouched. A non-null one always sets PAGE_NAME, falling back
     * to "unknown_page_name", while a null source or order is simply left out.
     */
    private void recordArticleTrackingInfo(ArticleTrackingInfo linkInfo, ContextData contextData) {
        if (linkInfo != null) {
            if (linkInfo.source != null) {
                contextData.putValues(ContextKey.ARTICLE_LINK_SOURCE.values, linkInfo.source);
            }

            if (linkInfo.order != null) {
                contextData.putValues(ContextKey.ARTICLE_LINK_ORDER.values, linkInfo.order);
            }

            if (linkInfo.pageName != null) {
                contextData.putValues(ContextKey.PAGE_NAME.values, linkInfo.pageName);
            } else {
                contextData.putValues(ContextKey.PAGE_NAME.values, "unknown_page_name");
            }
        }
    }

    /**
     * Milestone percents paired with their actions; getAction matches a reported percent that lies
     * within one point of a milestone.
     */
    private enum VideoProgress {
        START(1, Action.VIDEO_START),
        FIFTY(50, Action.VIDEO_PROGRESS_50_PERCENT),
        EIGHTY_FIVE(85, Action.VIDEO_PROGRESS_85_PERCENT);

        public int percent;
        public Action action;

        VideoProgress(int percent, Action action) {
            this.percent = percent;
            this.action = action;
        }

        public static Action getAction(int percent) {
            Action action = null;
            for (VideoProgress progress : VideoProgress.values()) {
                // The strict bounds accept only milestone minus one to milestone plus one. So 0, 1
                // and 2 give START, 84 to 86 give EIGHTY_FIVE, and 3 gives null. The windows do
                // not overlap, so at most one milestone matches even though the loop keeps the
                // last hit.
                if ((percent + 2) > progress.percent && (percent - 2) < progress.percent)
                    action = progress.action;
            }

            return action;
        }
    }
    /**
     * Static, so it applies to every caller of the singleton. It is checked only in the three send
     * wrappers, so maps are still built and Logger.d still logs while analytics is disabled.
     */
    private static boolean analyticsEnabled = true;

    public static void disableAnalytics() {
        analyticsEnabled = false;
    }

    public static void enableAnalytics() {
        analyticsEnabled = true;
    }

    /**
     * Every state event passes through this check; action and location events use the two wrappers
     * below.
     */
    private void trackState(String state, HashMap<String, Object> contextData) {
        if (analyticsEnabled) {
            Analytics.trackState(state, contextData);
        }
    }

    private void trackAction(String action, HashMap<String, Object> contextData) {
        if (analyticsEnabled) {
            Analytics.trackAction(action, contextData);
        }
    }

    private void trackLocation(Location location, HashMap<String, Object> contextData) {
        if (analyticsEnabled) {
            Analytics.trackLocation(location, contextData);
        }
    }

    /**
     * Event name strings passed to trackState; value is the exact string the analytics library
     * receives.
     */
    private enum State {
        SEARCH("int_search_ev17"),
        REGISTRATION_VIEW("reg_completed_ev2");

        public String value;

        State(String value) {
            this.value = value;
        }
    }

    /**
     * Names passed to trackAction. A string may also appear in State, as reg_completed_ev2 does,
     * and is then sent as a state or an action depending on the caller.
     */
    private enum Action {
        SHARE("others_share_ev33"),
        VIDEO_START("video_start_ev11"),
        VIDEO_AD_TIME_EVENT("video_ad_time_ev42"),
        VIDEO_PROGRESS_50_PERCENT("video_50p_ev12"),
        VIDEO_PROGRESS_85_PERCENT("video_85p_ev13"),
        VIDEO_AD_PREROLL("ad_preroll_ev19"),
        VIDEO_AD_PROGRESS_50_PERCENT("ad_50p_ev20"),
        NOTIFICATION_CLICK("event45"),
        PAYWALL_ENCOUNTERED("pw_encountered_ev55"),
        LOGGED_IN("event4"), REGISTRATION_INITIATED(
                "reg_initiated_ev1"),
        REGISTRATION_COMPLETED("reg_completed_ev2"), NOTIFICATION_OPT_OUT(
                "notification_optout_ev85"), INITIATED_SUBSCRIPTION(
                "gu_mobile_web_funnel_ev46"), SUBSCRIPTION_ENDED(
                "closed_sub_webview_ev51"), ANALYTICS_OPT_OUT(
                "opt.out.ev3"),  ANALYTICS_OPT_IN(
                "opt.in.ev3"), GU_CONVERSION("event48");

        public String value;

        Action(String value) {
            this.value = value;
        }
    }

    /**
     * A non-static inner HashMap subclass, so it can only be created through a TrackingHelper
     * instance, as the builders here do. putValues writes one value under every key string of a
     * ContextKey, and readers take values[0] to read it back. A later put under the same key
     * replaces the earlier one, as recordArticleTrackingInfo does for PAGE_NAME.
     */
    public class ContextData extends HashMap<String, Object> {
        public void putValues(String[] values, Object value) {
            for (String text : values) {
                super.put(text, value);
            }
        }
    }


    /**
     * Map keys sent as context data. They are declared as varargs so that a key can carry several
     * names, each written by putValues, though every constant here has exactly one.
     */
    private enum ContextKey {
        CONTENT_TITLE("content_title_s12"),
        ARTICLE_AUTHOR("byline_s13"),
        ARTICLE_CREDIT_LINE("creditline_s14"),
        CONTENT_ID("content_id_s16"),
        ARTICLE_TYPE("article_type_s37"),
        ARTICLE_CONTENT_TYPE("content_type_s42"),
        ARTICLE_SECTION_TOP_LEVEL("sub_sec_1_s43"),
        ARTICLE_SECTION_SECOND_LEVEL("sub_sec_2_s44"),
        ARTICLE_AGE_DAYS("pub_date_s54"),
        ARTICLE_COLOR("article_color_s58"),
        ARTICLE_LINK_ORDER("link_id_s38"),
        ARTICLE_LINK_SOURCE("link_pos_s39"),
        SEARCH_TERM("search_term_s40_v13"),
        PAGE_NAME("page_name"),
        WEEK_DAY("week_weekend_s50"),
        DAY_OF_WEEK("day_of_week_s48"),
        HOUR_OF_DAY("hour_of_day_s49"),
        USER_COUNTRY("user_country_s4_v4"),
        PAYWALL_ENCOUNTERED_COUNT("paywall_encounters_v64"),
        PAYWALL_TYPE("paywall_type_v62"),
        PAYWALL_ARTICLE_ID("paywall_article_id_s28_v52"),
        PAYWALL_PAGE_NAME("paywall_pagename_v27"),
        PAYWALL_CONTENT_TITLE("paywall_content_title_s63_v24"),
        PAYWALL_BYLINE("paywall_byline_v77"),
        PAYWALL_METER_COUNT("meter_count_s59_v60"),
        SOCIAL_SIGN_UP_TYPE("social_signup_type_v81"),
        USER_LOGGED_IN_STATE("user_logged_in_status_s2_v3"),
        USER_LOGGED_IN_TYPE("social_login_type_s68_v80"),
        USER_ID("user_id_s9_v9"),
        USER_PRIZM_CODE("prizmc2_demo_s25"),
        VIDEO_AD_TIME("video_ad_time_v42"),
        USER_ACCOUNT_TYPE("user_account_type_s10_v10");

        public String[] values;

        ContextKey(String... values) {
            this.values = values;
        }
    }
}
