/*
 * Loads articles by id, serving those found in the article cache and fetching the rest in one GET.
 * executeRequest first splits requestIds into cache hits, kept in responseArticlesMap, and misses,
 * kept in uncachedArticleIds. If any misses remain, it fetches, deserializes, validates and caches
 * them, then merges them into the map. The result is rebuilt from requestIds, so the order follows
 * the request. The map and list are instance state, and a second execute call would append the
 * same ids to uncachedArticleIds again.
 */
package com.selrator.api.requests;

import com.selrator.api.ApiException;
import com.selrator.api.ResponseValidator;
import com.selrator.api.cache.DataCacheProvider;
import com.selrator.api.cache.IDataCache;
import com.selrator.api.deserializers.DeserializerFactory;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleResponse;
import com.selrator.api.serializers.Serializer;
import com.selrator.api.serializers.SerializerFactory;
import com.selrator.application.TgamApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

public class ArticleApiRequest extends ApiRequest<List<Article>> {

    private Map<String, Article> responseArticlesMap = new HashMap<>();
    private List<String> uncachedArticleIds = new ArrayList<>();
    private List<String> requestIds;
    private boolean forceFetch = false;

    protected IDataCache<Article> articlesCache;

    public ArticleApiRequest(List<String> requestIds, boolean forceFetch) {
        this.requestIds = requestIds;
        this.forceFetch = forceFetch;
        // httpRequestHelper in ApiRequest is filled by @Inject, so injection must run here before
        // doRequest uses it.
        RoboGuice.getInjector(TgamApplication.getAppContext()).injectMembers(this);
        articlesCache = DataCacheProvider.getCache(Article.class);
    }

    @Override
    protected List<Article> executeRequest() throws ApiException {
        // With forceFetch every id counts as a miss and the cache is not read.
        checkForCachedArticles();

        // When every id was cached, no network call is made.
        if (!uncachedArticleIds.isEmpty()) {
            try {
                String jsonResponse = doRequest();
                ArticleResponse articleResponse = parseResponse(jsonResponse);

                ResponseValidator.validate(articleResponse);
                // Caching comes after validation, so an invalid response is never stored.
                cacheResponse(articleResponse, jsonResponse);

                responseArticlesMap.putAll(articleResponse.contents);

            } catch (IOException e) {
                // Network IOExceptions are wrapped as ApiException network errors; parse and
                // validation ApiExceptions propagate unchanged.
                throw ApiException.generateNetworkError(e);
            }
        }

        return createSortedArticlesList();
    }

    private void checkForCachedArticles() throws ApiException {
        if (forceFetch) {
            uncachedArticleIds.addAll(requestIds);
        } else {
            // Go through the articleIds and determine which ones we have cached
            for (String articleId : requestIds) {
                // A null load counts as a miss.
                Article cachedArticle = articlesCache.load(articleId);
                if (cachedArticle != null) {
                    // We have a cached response
                    responseArticlesMap.put(articleId, cachedArticle);
                } else {
                    // We need to request the article
                    uncachedArticleIds.add(articleId);
                }
            }
        }
    }

    protected String doRequest() throws IOException {
        // Only the missing ids go into the URL.
        return httpRequestHelper.get(ApiUrls.getArticlesRequestUrl(uncachedArticleIds));
    }

    protected ArticleResponse parseResponse(String jsonResponse) throws ApiException {
        return (ArticleResponse) DeserializerFactory.getDeserializer(ArticleResponse.class).deserialize(jsonResponse);
    }

    private void cacheResponse(ArticleResponse parsedResponse, String jsonResponse) throws ApiException {
        Serializer serializer = SerializerFactory.getSerializer(Article.class);
        // Entries are keyed by the response map's keys. createSortedArticlesList looks articles up
        // by requested id, so an article whose key differs from its id is cached but not returned.
        for (Map.Entry<String, Article> entry : parsedResponse.contents.entrySet()) {
            Article article = entry.getValue();
            articlesCache.save(entry.getKey(), article, serializer.serialize(article));
        }
    }

    private List<Article> createSortedArticlesList() {
        // The order that we return Articles should match the order in which
        // they were requested
        List<Article> sortedArticles = new ArrayList<>();
        for (String id : requestIds) {
            Article article = responseArticlesMap.get(id);
            // Ids that were neither cached nor returned are dropped, so the list can be shorter
            // than requestIds; a duplicate id yields the same article twice.
            if (article != null) {
                sortedArticles.add(article);
            }
        }
        return sortedArticles;
    }

}
