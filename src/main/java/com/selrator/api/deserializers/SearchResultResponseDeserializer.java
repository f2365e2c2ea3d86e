/*
 * Parses a SearchResultResponse with Gson using underscore field naming, adapters for ArticleType
 * and ArticleTemplate, and SearchResultArticlesDeserializer for fields of type List<Article>. A
 * new parser is built on each call. Any failure is rethrown as ApiException whose message carries
 * the deserializer name and the failure text.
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
import com.selrator.api.models.SearchResultResponse;

import java.util.List;

/**
 * This Deserializer deserializes search result data for use in SearchResultResponse
 */
public class SearchResultResponseDeserializer implements Deserializer {

    private Class clazz;

    public SearchResultResponseDeserializer(Class clazz) {
        super();
        this.clazz = clazz;
    }

    private Gson getParser() {


        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Guava's TypeToken captures the generic type List<Article>, and Gson applies this adapter
        // to fields declared with exactly that type. Each article inside such a field is then
        // parsed by ArticleDeserializer, which has its own DateTime adapter.
        gsonBuilder.registerTypeAdapter(new TypeToken<List<Article>>(){}.getType(), new SearchResultArticlesDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleType.class, new ArticleTypeDeserializer());
        gsonBuilder.registerTypeAdapter(ArticleTemplate.class, new ArticleTemplateDeserializer());
        Gson gson = gsonBuilder.create();

        return gson;

    }

    public SearchResultResponse deserialize(String source) throws ApiException {

        try {
            return (SearchResultResponse) getParser().fromJson(source, clazz);
        } catch (Throwable t) {
            // Only the failure's text goes into the message; the original exception is not
            // attached as a cause.
            throw new ApiException("SearchResultResponseDeserializer.deserialize() " + t);
        }

    }

    public Object deserialize(JsonElement json) throws ApiException {

        try {
            return getParser().fromJson(json, clazz);
        } catch (Throwable t) {
            throw new ApiException("SearchResultResponseDeserializer.deserialize() " + t);
        }

    }
}
