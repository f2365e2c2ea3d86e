/*
 * Writes an ArticleTemplate as the bare JSON primitive in its value field rather than as a nested
 * object, for use by ArticleSerializer.
 */
package com.selrator.api.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selrator.api.models.ArticleTemplate;

import java.lang.reflect.Type;

public class ArticleTemplateSerializer implements JsonSerializer<ArticleTemplate> {
    @Override
    public JsonElement serialize(ArticleTemplate articleTemplate, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(articleTemplate.value);
    }

}
