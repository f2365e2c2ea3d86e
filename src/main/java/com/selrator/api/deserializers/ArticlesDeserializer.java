/*
 * Gson adapter that builds an article list from a JSON array, parsing each object element with the
 * shared ArticleDeserializer. SearchResultArticlesDeserializer also uses addArticleToList. It
 * skips non-object elements, articles of UNKNOWN type and elements that fail to parse, so one bad
 * entry does not fail the whole list.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selrator.api.ApiException;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArticlesDeserializer implements JsonDeserializer<List<Article>> {


    public List<Article> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        List<Article> articles = new ArrayList<Article>();
        JsonArray jArticles = json.getAsJsonArray();
        // The factory returns an ArticleDeserializer for Article.class, which makes this cast
        // hold.
        ArticleDeserializer articleDeserializer = (ArticleDeserializer) DeserializerFactory.getDeserializer(Article.class);

        for (JsonElement element : jArticles) {
            addArticleToList( articles, articleDeserializer, element );
        }

        return articles;
    }

    public static void addArticleToList(List<Article> articles, ArticleDeserializer articleDeserializer, JsonElement element) {

        try {
            // Example: [{known type}, "x", {UNKNOWN type}] yields a one-element list; this check
            // skips the string, and the type check drops the third entry.
            if (element.isJsonObject()) {
                JsonObject o = element.getAsJsonObject();
                Article article = articleDeserializer.deserialize( o );
                // exclude articles of unknown type from the articles list
                if (article.type != ArticleType.UNKNOWN) articles.add( article );
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }

    }
}
