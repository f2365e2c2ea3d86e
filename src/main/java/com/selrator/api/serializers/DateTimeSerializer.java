/*
 * Writes Joda DateTime values as JSON strings for ArticleSerializer, always converted to US
 * Eastern time with daylight saving.
 */
package com.selrator.api.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeSerializer implements JsonSerializer<DateTime> {
    /**
     * With offset Z, a value at 14:30 UTC in winter prints its time part as 09:30:00-0500, with no
     * colon in the offset.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern(
            "yyyy-MM-dd'T'HH:mm:ssZ").withZone(DateTimeZone.forID("EST5EDT"));

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(DATE_FORMATTER.print(src));
    }

}
