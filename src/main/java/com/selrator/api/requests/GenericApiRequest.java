/*
 * Runs any call described by a RequestInfo, with a cache in front. executeRequest returns the
 * cached object for the request id when one exists; otherwise it sends the request, deserializes
 * into responseClazz, validates the result and stores it together with its raw JSON. When
 * forceFetch is set at construction, no cache is obtained, so the response is neither read from
 * nor written to the cache.
 */
package com.selrator.api.requests;

import com.selrator.api.ApiException;
import com.selrator.api.DeserializerUtil;
import com.selrator.api.ResponseValidator;
import com.selrator.api.cache.DataCacheProvider;
import com.selrator.api.cache.IDataCache;
import com.selrator.application.TgamApplication;

import java.io.IOException;

import roboguice.RoboGuice;

public class GenericApiRequest<T> extends ApiRequest<T> {

    protected IDataCache<T> responseCache;
    protected RequestInfo requestInfo;

    public GenericApiRequest(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        RoboGuice.getInjector(TgamApplication.getAppContext()).injectMembers(this);
        if (!requestInfo.forceFetch) {
            responseCache = DataCacheProvider.getCache(requestInfo.responseClazz);
        }
    }

    @Override
    protected T executeRequest() throws ApiException {
        T responseObject = getResultFromCache();

        // A cache miss, or a disabled cache, falls through to the network.
        if (responseObject == null) {
            try {
                String jsonResponse = doRequest(requestInfo);
                responseObject = DeserializerUtil.deserialize(requestInfo.responseClazz, jsonResponse);

                ResponseValidator.validate(responseObject);
                cacheResponse(responseObject, jsonResponse);
            } catch (IOException e) {
                // Only IOExceptions are wrapped; parse and validation ApiExceptions pass through.
                throw ApiException.generateNetworkError(e);
            }
        }

        return responseObject;
    }

    protected T getResultFromCache() throws ApiException {
        if (responseCache != null && !requestInfo.forceFetch) {
            // The key is requestId or, when that is null, responseClazz's simple name, so two
            // keyless requests of the same class share one cache entry.
            return responseCache.load(getRequestId());
        }
        return null;
    }

    protected void cacheResponse(T responseObject, String jsonResponse) {
        if (responseCache != null) {
            responseCache.save(getRequestId(), responseObject, jsonResponse);
        }
    }

    protected String getRequestId(){
        return requestInfo.getRequestId();
    }

}
