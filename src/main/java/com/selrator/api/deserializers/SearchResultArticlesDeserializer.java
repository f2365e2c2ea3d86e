/*
 * Flattens search results into one article list. The input is an array of objects, and every value
 * inside each object is handed to ArticlesDeserializer.addArticleToList, which applies the same
 * skipping rules used for section fronts.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selrator.api.models.Article;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This Deserializer deserializes data for articles in a SearchResultResponse.
 *
 */
public class SearchResultArticlesDeserializer implements JsonDeserializer<List<Article>> {


    public List<Article> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        List<Article> articles = new ArrayList<Article>();
        JsonArray jArticlesList = json.getAsJsonArray();
        ArticleDeserializer articleDeserializer = (ArticleDeserializer) DeserializerFactory.getDeserializer(Article.class);

        for (JsonElement jResults : jArticlesList) {

            // An outer element that is not an object makes getAsJsonObject throw; that is not
            // caught here, so it fails the whole parse.
            JsonObject jResult = jResults.getAsJsonObject();

            // Example: [{"a":{...},"b":{...}},{"c":{...}}] gives up to three articles; the keys
            // themselves are ignored.
            for (Map.Entry<String, JsonElement> entry : jResult.entrySet()) {
                JsonElement jArticle = entry.getValue();
                ArticlesDeserializer.addArticleToList( articles, articleDeserializer, jArticle );
            }

        }

        return articles;
    }

}
