/*
 * Gson adapter that reads the element as a string and maps it to an ArticleTemplate through
 * ArticleTemplate.getType; exceptions from either call propagate to the enclosing Gson parse.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selrator.api.models.ArticleTemplate;

import java.lang.reflect.Type;

public class ArticleTemplateDeserializer implements JsonDeserializer<ArticleTemplate> {

    public ArticleTemplate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String name = json.getAsString();
        return ArticleTemplate.getType(name);
    }
}
