/*
 * Fetches articles for a list of ids. executeRequest gets the response text from doRequest, turns
 * it into an ArticleResponse with parseResponse, checks it with ResponseValidator and returns its
 * article list. An IOException becomes an ApiException network error, while exceptions from
 * parsing or validation pass through unchanged.
 */
package com.selrator.api.requests;

import com.selrator.api.ApiException;
import com.selrator.api.ResponseValidator;
import com.selrator.api.deserializers.DeserializerFactory;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleResponse;
import com.selrator.application.TgamApplication;

import java.io.IOException;
import java.util.List;

import roboguice.RoboGuice;

public class SearchArticleApiRequest extends ApiRequest<List<Article>> {

    private List<String> requestIds;

    public SearchArticleApiRequest(List<String> requestIds) {
        this.requestIds = requestIds;
        // Injection runs in the constructor so members that doRequest relies on through
        // httpRequestHelper are set before executeRequest. It needs TgamApplication.onCreate to
        // have stored the app context first.
        RoboGuice.getInjector(TgamApplication.getAppContext()).injectMembers(this);
    }

    @Override
    protected List<Article> executeRequest() throws ApiException {
        try {
            String responseString = doRequest();
            ArticleResponse response = parseResponse(responseString);
            ResponseValidator.validate(response);
            return response.getArticles();
        } catch (IOException e) {
            throw ApiException.generateNetworkError(e);
        }
    }

    protected String doRequest() throws IOException {
        return httpRequestHelper.get(ApiUrls.getSearchArticlesRequestUrl(requestIds));
    }

    protected ArticleResponse parseResponse(String response) throws ApiException {
        return (ArticleResponse) DeserializerFactory.getDeserializer(ArticleResponse.class).deserialize(response);
    }
}
