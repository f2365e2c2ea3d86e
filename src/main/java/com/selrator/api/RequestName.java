/*
 * Names each kind of API request. ApiNotificationInfo.toString returns the handle's name, which
 * ApiListener writes to its discard log.
 */
package com.selrator.api;

public enum RequestName
{
    // Section calls
    FETCH_SECTIONS,
    FETCH_SECTION_FRONT,
    FETCH_WIDGET_ARTICLES,

    // Article calls
    FETCH_ARTICLE,
    FETCH_ARTICLES,
    SEARCH_ARTICLE,
    FETCH_ARTICLE_STUBS,
    FETCH_BRIGHTCOVE_VIDEOINFO,

    // User calls
    FETCH_USER,
    REGISTER_USER,
    VERIFY_USER,
    UPDATE_USER_INFO,
    RESEND_ACTIVATION_CODE,
    DELETE_REGISTRATION
}
