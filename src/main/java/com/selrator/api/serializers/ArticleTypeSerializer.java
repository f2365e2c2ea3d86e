/*
 * Writes an ArticleType as the plain JSON primitive taken from its value field instead of an
 * object; ArticleSerializer registers it.
 */
package com.selrator.api.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selrator.api.models.ArticleType;

import java.lang.reflect.Type;

public class ArticleTypeSerializer implements JsonSerializer<ArticleType> {

    @Override
    public JsonElement serialize(ArticleType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.value);
    }

}
