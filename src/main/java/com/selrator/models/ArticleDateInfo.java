/*
 * Picks which of an article's two dates to show and with which label, then formats that date in US
 * Eastern time. Instances can only be built through generateArticleDateInfo, which resolves the
 * label text through the application context, so the application must be set up before it is
 * called.
 */
package com.selrator.models;

import android.content.Context;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.application.TgamApplication;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ArticleDateInfo {

    /**
     * All three formatters share the EST5EDT zone, so output is Eastern time with daylight saving
     * whatever the device zone is.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("E, MMM dd, YYYY hh:mm a z").withZone(DateTimeZone.forID("EST5EDT"));
    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormat.forPattern("E, MMM dd, YYYY z").withZone(DateTimeZone.forID("EST5EDT"));
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("hh:mm a").withZone(DateTimeZone.forID("EST5EDT"));
    
    public String label;
    public DateTime dateTime;

    public static ArticleDateInfo generateArticleDateInfo(Article article) {
        DateTime updatedDateTime = article.getUpdatedDate();
        DateTime publishedDateTime = article.getPublishedDate();
        // Published wins unless there is an updated date that differs from it: updated null gives
        // the published label, updated equal to published gives the published label, and updated
        // set with published null gives the last-updated label with the updated date.
        boolean usePublishedDate = true;

        if (updatedDateTime != null) {
            // Joda DateTime.equals compares chronology and zone as well as the instant, so the
            // same moment held in two zones counts as different here.
            if (publishedDateTime == null || !updatedDateTime.equals(publishedDateTime)) {
                usePublishedDate = false;
            }
        }

        Context context = TgamApplication.getAppContext();
        String label = usePublishedDate ? context.getString(R.string.published) : context.getString(R.string.last_updated);
        DateTime dateTime = usePublishedDate ? publishedDateTime : updatedDateTime;

        return new ArticleDateInfo(label, dateTime);
    }

    private ArticleDateInfo() {
    }

    private ArticleDateInfo(String label, DateTime dateTime) {
        this.label = label;
        this.dateTime = dateTime;
    }

    public String getFormattedDateTime() {
        return DATE_TIME_FORMATTER.print(dateTime);
    }
    
    public String getFormattedTime() {
        return TIME_FORMATTER.print(dateTime);
    }
    
    public String getFormattedDay() {
        return DAY_FORMATTER.print(dateTime);
    }
}
