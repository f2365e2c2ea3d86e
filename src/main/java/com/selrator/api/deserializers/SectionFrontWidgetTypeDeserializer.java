/*
 * Gson adapter that reads a widget type as an int and maps it to a SectionFrontWidgetType through
 * SectionFrontWidgetType.getType; a value getAsInt cannot read makes it throw, and the enclosing
 * parse reports that failure.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selrator.api.models.SectionFrontWidgetType;

import java.lang.reflect.Type;

public class SectionFrontWidgetTypeDeserializer implements JsonDeserializer<SectionFrontWidgetType> {

    public SectionFrontWidgetType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int id = json.getAsInt();
        return SectionFrontWidgetType.getType(id);
    }
}
