/*
 * Runs an article search. doRequest GETs the search URL built from searchValue, parseResponse
 * deserializes it into a SearchResultResponse, and after validation the nested searchResult is
 * returned. No cache is involved, so each execution goes to the network.
 */
package com.selrator.api.requests;

import com.selrator.api.ApiException;
import com.selrator.api.ResponseValidator;
import com.selrator.api.deserializers.DeserializerFactory;
import com.selrator.api.models.SearchResult;
import com.selrator.api.models.SearchResultResponse;
import com.selrator.application.TgamApplication;

import java.io.IOException;

import roboguice.RoboGuice;

public class SearchApiRequest extends ApiRequest<SearchResult> {

    private String searchValue;

    public SearchApiRequest(String searchValue) {
        this.searchValue = searchValue;
        // httpRequestHelper is field-injected, so this call must run before doRequest uses it.
        RoboGuice.getInjector(TgamApplication.getAppContext()).injectMembers(this);
    }

    @Override
    public SearchResult executeRequest() throws ApiException {
        try {
            String jsonResponse = doRequest();
            SearchResultResponse searchResultResponse = parseResponse(jsonResponse);

            // Validation runs before searchResult is read, so an invalid response throws instead
            // of returning partial data.
            ResponseValidator.validate(searchResultResponse);

            return searchResultResponse.searchResult;
        } catch (IOException e) {
            // Network IOExceptions become ApiException network errors; parse and validation errors
            // propagate as they are.
            throw ApiException.generateNetworkError(e);
        }
    }

    protected String doRequest() throws IOException {
        return httpRequestHelper.get(ApiUrls.getSearchRequestUrl(searchValue));
    }

    protected SearchResultResponse parseResponse(String jsonResponse) throws ApiException {
        return (SearchResultResponse) DeserializerFactory.getDeserializer(SearchResultResponse.class).deserialize(jsonResponse);
    }

}
