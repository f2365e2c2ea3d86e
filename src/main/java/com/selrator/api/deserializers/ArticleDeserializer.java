/*
 * Turns JSON into objects of the class given at construction, using Gson with underscore field
 * naming and custom adapters for DateTime, ArticleType and ArticleTemplate. Both entry points
 * build a fresh parser on each call and rethrow any failure as ApiException.
 */
package com.selrator.api.deserializers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selrator.api.ApiException;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleTemplate;
import com.selrator.api.models.ArticleType;

import org.joda.time.DateTime;

/**
 * This Deserializer deserializes an Article or an ArticleResponse
 */
public class ArticleDeserializer implements Deserializer {

    private Class clazz;

    public ArticleDeserializer(Class clazz) {
        super();
        this.clazz = clazz;
    }

    private Gson getParser() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps a Java field such as publishDate to the JSON key publish_date.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleType.class, new ArticleTypeDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleTemplate.class, new ArticleTemplateDeserializer());
        Gson gson = gsonBuilder.create();

        return gson;
    }

    public Object deserialize(String source) throws ApiException {

        try {
            return getParser().fromJson(source, clazz);
        } catch (Exception e) {
            throw new ApiException(e);
        }

    }

    public Article deserialize(JsonElement json) throws ApiException {

        try {
            // The result is cast to Article, so a class whose instances are not Articles fails
            // here, and that failure is reported as ApiException.
            return (Article) getParser().fromJson(json, clazz);
        } catch (Throwable t) {
            throw new ApiException(t);
        }

    }


}
