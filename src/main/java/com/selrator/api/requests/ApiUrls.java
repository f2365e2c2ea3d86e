/*
 * Builds each URL the app requests. Two static initializers pick the news and account-service base
 * URLs from the global endpoint setting. The remaining constants are derived from those bases, and
 * the public methods assemble full URLs with UrlBuilder or String.format. Most content URLs carry
 * APP_INFO_PARAMS plus per-call field lists and image sizes. The derived constants read
 * CURRENT_SERVER_BASE_URL and ONBOARDING_BASE_URL, so they rely on the static blocks running
 * first, which Java's textual initialization order provides.
 */
package com.selrator.api.requests;

import com.selrator.api.models.ImageSize;
import com.selrator.utils.Utils;
import com.melmeza.network.GlobalEndpointSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * ApiUrls manages the URLs we use in making requests to the news APIs, including
 * various additional query parameters.
 */
public class ApiUrls {

    static final String BRIGHTCOVE_API_URL = "http://api.brightcove.com/services/library";

    static final String BRIGHTCOVE_TOKEN = "YOUR_BRIGHTCOVE_TOKEN";

    static final String IMAGES = "images";
    static final String FIELDS = "fields";
    static final String SEARCH = "search";
    static final String DATE_FORMAT = "dateformat";
    public static final String GLOBE_DATE_FORMAT = "iso8601";
    static final String PRODUCT_NAME = "androidtablet";
    static final String SEARCH_RESULTS_MAX = "max";
    static final String SEARCH_RESULTS_MAX_VALUE = "100";

    /**
     * The various Base URLs
     */
    static final String QA_BASE_URL = "http://api.qa.news.example/pt_services-0.1/news/";
    static final String STAGE_BASE_URL = "http://api.stage.news.example/pt_services-0.1/news/";
    static final String PRODUCTION_BASE_URL = "https://api.news.example/pt_services-0.1/news/";

    static final String ONBOARDING_QA_URL = "https://accounts.qa.news.example";
    static final String ONBOARDING_STAGE_URL = "https://accounts.stage.news.example";
    static final String ONBOARDING_PRODUCTION_URL = "https://accounts.news.example";

    static final String USER_MANAGEMENT_SUFFIX = "/mktsvc/registration";

    static String CURRENT_SERVER_BASE_URL;
    static {
        // QADEV and STAGING select their own bases; any other endpoint value falls through to
        // production.
        if (GlobalEndpointSettings.ENDPOINT == GlobalEndpointSettings.GlobalEndpoint.QADEV) {
            CURRENT_SERVER_BASE_URL = QA_BASE_URL;
        } else if (GlobalEndpointSettings.ENDPOINT == GlobalEndpointSettings.GlobalEndpoint.STAGING) {
            CURRENT_SERVER_BASE_URL = STAGE_BASE_URL;
        } else {
            CURRENT_SERVER_BASE_URL = PRODUCTION_BASE_URL;
        }
        // When set, a local endpoint overrides whichever environment was chosen above and gets the
        // same service path appended.
        if (GlobalEndpointSettings.LOCAL_ENDPOINT != null) CURRENT_SERVER_BASE_URL = GlobalEndpointSettings.LOCAL_ENDPOINT + "/pt_services-0.1/news/";
    }

    public static final String ONBOARDING_APP_NAME = "android_tablet_news";

    static String ONBOARDING_BASE_URL;
    static {
        // Mirrors the block above for the account service, adding the registration suffix to each
        // host.
        if (GlobalEndpointSettings.ENDPOINT == GlobalEndpointSettings.GlobalEndpoint.QADEV) {
            ONBOARDING_BASE_URL = ONBOARDING_QA_URL + USER_MANAGEMENT_SUFFIX;
        } else if (GlobalEndpointSettings.ENDPOINT == GlobalEndpointSettings.GlobalEndpoint.STAGING) {
            ONBOARDING_BASE_URL = ONBOARDING_STAGE_URL + USER_MANAGEMENT_SUFFIX;
        } else {
            ONBOARDING_BASE_URL = ONBOARDING_PRODUCTION_URL + USER_MANAGEMENT_SUFFIX;
        }
        // Here the local endpoint replaces only the host, so the registration suffix is kept.
        if (GlobalEndpointSettings.LOCAL_ENDPOINT != null) ONBOARDING_BASE_URL = GlobalEndpointSettings.LOCAL_ENDPOINT + USER_MANAGEMENT_SUFFIX;
    }

    /**
     * These static finals are initialized after the static blocks above in textual order. Placed
     * above them, they would read a null base and begin with the text "null".
     */
    static final String SECTIONS_BASE_URL = CURRENT_SERVER_BASE_URL + "content/";

    static final String ARTICLES_BASE_URL = CURRENT_SERVER_BASE_URL + "articles/";

    static final String NAVIGATION_URL = CURRENT_SERVER_BASE_URL + "apps/nav/" + PRODUCT_NAME;

    static final String SETTINGS_URL = CURRENT_SERVER_BASE_URL + "apps/settings/" + PRODUCT_NAME;

    /**
     * Registration posts to the app name. The %s URLs below are completed by the getters with
     * String.format; for example, UUID "abc" in USER_VERIFICATION_URL gives ONBOARDING_BASE_URL +
     * "/abc/verification".
     */
    static final String USER_REGISTRATION_URL = ONBOARDING_BASE_URL + "/" + ONBOARDING_APP_NAME;

    static final String USER_VERIFICATION_URL = ONBOARDING_BASE_URL + "/%s/verification";

    /**
     * Unlike the other %s URLs, this one puts the app name before the identifier.
     */
    static final String GET_USER_INFO_URL = ONBOARDING_BASE_URL + "/" + ONBOARDING_APP_NAME + "/%s";

    static final String UPDATE_USER_INFO_URL = ONBOARDING_BASE_URL + "/%s";

    static final String DELETE_REGISTRATION_URL = ONBOARDING_BASE_URL + "/%s";

    static final String IS_REGISTERED_URL = ONBOARDING_BASE_URL + "/%s";

    /**
     * A map of params that identify the app, added to most API calls.
     */
    static final Map<String, String> APP_INFO_PARAMS = new HashMap<String, String>() {{
        // Built once with an anonymous HashMap subclass and an instance initializer; every URL
        // method that adds app info reuses this single map.
        put("appName", "Example_News");
        put("appVersion", "1.0.0");
        put("deviceName", "AndroidTablet");
        put("apiVersion", "2.1");
    }};


    /**
     * The navigation URL takes no query parameters, not even the app info.
     */
    public static String getNavigationRequestUrl() {
        return new UrlBuilder(NAVIGATION_URL).toString();
    }

    /**
     * The section id is added with appendParam before the query parameters, then app info and the
     * headline/label field list with all image sizes. For example, section 42 starts from
     * SECTIONS_BASE_URL plus "42".
     */
    public static String getSectionFrontUrl(final int sectionId) {
        final HashMap<String, String> getParams = new HashMap<String, String>() {{
            put(IMAGES, ImageSize.allImageSizes);
            put(FIELDS, "headline,label");
        }};
        return new UrlBuilder(SECTIONS_BASE_URL)
                .appendParam(String.valueOf(sectionId))
                .addQueryStringParams(APP_INFO_PARAMS)
                .addQueryStringParams(getParams)
                .toString();
    }

    /**
     * The ids are joined with commas so that one request fetches several articles; for example,
     * ["1","2"] becomes "1,2". An empty list yields an empty string.
     */
    public static String getArticlesRequestUrl(final List<String> articleIds) {
        final HashMap<String, String> getParams = new HashMap<String, String>() {{
            put(FIELDS, "body,headline,byline,dates,creditline,sections,relations,url,embeddableCode,embeddableCodeMobile,deck");
            put(IMAGES, ImageSize.allImageSizes);
            put(DATE_FORMAT, GLOBE_DATE_FORMAT);
        }};
        String articleIdsString = StringUtils.join(articleIds, ",");
        return new UrlBuilder(ARTICLES_BASE_URL)
                .appendParam(articleIdsString)
                .addQueryStringParams(APP_INFO_PARAMS)
                .addQueryStringParams(getParams)
                .toString();
    }

    /**
     * Same shape as getArticlesRequestUrl, but it asks for only headline, byline and dates with
     * the search image sizes.
     */
    public static String getSearchArticlesRequestUrl(final List<String> articleIds) {
        final HashMap<String, String> getParams = new HashMap<String, String>() {{
            put(FIELDS, "headline,byline,dates");
            put(IMAGES, ImageSize.searchImageSizes);
            put(DATE_FORMAT, GLOBE_DATE_FORMAT);
        }};
        String articleIdsString = StringUtils.join(articleIds, ",");
        return new UrlBuilder(ARTICLES_BASE_URL)
                .appendParam(articleIdsString)
                .addQueryStringParams(APP_INFO_PARAMS)
                .addQueryStringParams(getParams)
                .toString();
    }

    public static String getSettingsRequestUrl() {
        return new UrlBuilder(SETTINGS_URL)
                .addQueryStringParams(APP_INFO_PARAMS)
                .toString();
    }

    /**
     * Search uses the articles base with no path segment; the query goes in the search parameter
     * and the result count is capped at 100 by max.
     */
    public static String getSearchRequestUrl(String searchQuery) {
        HashMap<String, String> searchParams = new HashMap<>();
        searchParams.put(SEARCH_RESULTS_MAX, SEARCH_RESULTS_MAX_VALUE);
        searchParams.put(SEARCH, searchQuery);

        return new UrlBuilder(ARTICLES_BASE_URL)
                .addQueryStringParams(APP_INFO_PARAMS)
                .addQueryStringParams(searchParams)
                .toString();
    }

    /**
     * Command, reference id and token all go into the query string.
     */
    public static String getBrightcovePlaybackUrl(String brightcoveId) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // The lookup command searches by reference id, so brightcoveId is sent as reference_id.
        queryParams.put("command", "find_video_by_reference_id");
        queryParams.put("reference_id", brightcoveId);
        queryParams.put("token", BRIGHTCOVE_TOKEN);

        return new UrlBuilder(BRIGHTCOVE_API_URL)
                .addQueryStringParams(queryParams)
                .toString();
    }

    /**
     * Registration needs no id, so the precomputed URL is returned as is.
     */
    public static String getUserRegistrationUrl() {
        return USER_REGISTRATION_URL;
    }

    /**
     * Delete, is-registered and update all format the same ONBOARDING_BASE_URL + "/%s" pattern;
     * only the RequestType in the caller's RequestInfo tells them apart.
     */
    public static String getDeleteRegistrationUrl(String registrationUUID) {
        return String.format(DELETE_REGISTRATION_URL, registrationUUID);
    }

    public static String getIsRegisteredUrl(String registrationUUID) {
        return String.format(IS_REGISTERED_URL, registrationUUID);
    }

    public static String getUserVerificationUrl(String registrationUUID) {
        return String.format(USER_VERIFICATION_URL, registrationUUID);
    }

    /**
     * Only this getter passes its argument through Utils.encode before formatting; the UUID
     * getters insert theirs unchanged.
     */
    public static String getUserInfoUrl(String userIdentifier) {
        String encodedUserIdentifier = Utils.encode(userIdentifier);
        return String.format(GET_USER_INFO_URL, encodedUserIdentifier);
    }

    public static String getUpdateUserInfoUrl(String registrationUUID) {
        return String.format(UPDATE_USER_INFO_URL, registrationUUID);
    }
}
