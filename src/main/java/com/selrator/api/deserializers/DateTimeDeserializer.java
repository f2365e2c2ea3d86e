package com.selrator.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads ISO 8601 date-times, with or without a colon in the offset, so it takes both the server's
 * dates and what DateTimeSerializer writes.
 */
public class DateTimeDeserializer implements JsonDeserializer<DateTime> {
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser();

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return PARSER.parseDateTime(json.getAsString());
    }
}
