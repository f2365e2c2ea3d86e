/*
 * Turns objects into JSON with a Gson built anew for each call. Field names become lower case with
 * underscores, so articleType is written as article_type, and DateTime, ArticleType and
 * ArticleTemplate values go through this package's custom serializers. Any failure is reported to
 * Crittercism as a handled exception and then rethrown wrapped in ApiException.
 */
package com.selrator.api.serializers;

import com.crittercism.app.Crittercism;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrator.api.ApiException;
import com.selrator.api.models.ArticleTemplate;
import com.selrator.api.models.ArticleType;

import org.joda.time.DateTime;

public class ArticleSerializer implements Serializer {
    @Override
    public String serialize(Object objectToSerialize) throws ApiException {
        try {
            return getParser().toJson(objectToSerialize);
        } catch (Throwable e) {
            Crittercism.logHandledException(e);
            throw new ApiException(e);
        }
    }

    private Gson getParser() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeSerializer());
        gsonBuilder.registerTypeAdapter(ArticleType.class, new ArticleTypeSerializer());
        gsonBuilder.registerTypeAdapter(ArticleTemplate.class, new ArticleTemplateSerializer());
        Gson gson = gsonBuilder.create();
        return gson;
    }
}
