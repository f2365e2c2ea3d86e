/*
 * Parses a SectionFrontResponse with Gson using underscore field naming, ArticlesDeserializer for
 * ArrayList<Article> fields, and adapters for ArticleType, ArticleTemplate and
 * SectionFrontWidgetType. A fresh parser is built on each call, and any failure is rethrown as
 * ApiException wrapping the original exception.
 */
package com.selrator.api.deserializers;

import com.google.common.reflect.TypeToken;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selrator.api.ApiException;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleTemplate;
import com.selrator.api.models.ArticleType;
import com.selrator.api.models.SectionFrontResponse;
import com.selrator.api.models.SectionFrontWidgetType;

import java.util.ArrayList;

/**
 * This Deserializer deserializes a SectionFrontResponse
 */
public class SectionContentDeserializer implements Deserializer {

    private Class clazz;

    public SectionContentDeserializer(Class clazz) {
        super();
        this.clazz = clazz;
    }


    private Gson getParser() {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Registered for the exact type ArrayList<Article>, so only fields declared with that type
        // go through ArticlesDeserializer and its filtering of unknown types and bad entries. A
        // field declared as List<Article> is left to Gson's default handling.
        gsonBuilder.registerTypeAdapter(new TypeToken<ArrayList<Article>>(){}.getType(), new ArticlesDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleType.class, new ArticleTypeDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleTemplate.class, new ArticleTemplateDeserializer());
        gsonBuilder.registerTypeAdapter(SectionFrontWidgetType.class, new SectionFrontWidgetTypeDeserializer());
        Gson gson = gsonBuilder.create();

        return gson;

    }

    public SectionFrontResponse deserialize(String source) throws ApiException {

        try {
            return (SectionFrontResponse) getParser().fromJson(source, clazz);
        } catch (Throwable t) {
            throw new ApiException(t);
        }

    }

    public Object deserialize(JsonElement json) throws ApiException {

        try {
            return getParser().fromJson(json, clazz);
        } catch (Throwable t) {
            throw new ApiException(t);
        }

    }


}
