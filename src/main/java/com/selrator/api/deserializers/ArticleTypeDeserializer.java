/*
 * Gson adapter that reads the element as a string and maps it to an ArticleType through
 * ArticleType.getType; exceptions from either call propagate to the enclosing Gson parse.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selrator.api.models.ArticleType;

import java.lang.reflect.Type;

public class ArticleTypeDeserializer implements JsonDeserializer<ArticleType> {

    public ArticleType deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        String name = json.getAsString();
        return ArticleType.getType(name);
    }
}
