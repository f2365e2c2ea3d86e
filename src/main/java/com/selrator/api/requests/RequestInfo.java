/*
 * Describes one request for the generic and account request classes: its URL, its verb (GET by
 * default), an optional body, the class to deserialize into, a cache key, and whether to bypass
 * the cache.
 */
package com.selrator.api.requests;

import java.util.HashMap;

public class RequestInfo {
    public String requestId;
    public String requestBody;
    public String requestUrl;
    public ApiRequest.RequestType requestType = ApiRequest.RequestType.GET;
    public boolean forceFetch;
    public Class responseClazz;
    public HashMap<String, Object> data;

    public RequestInfo() {

    }

    public RequestInfo(String requestId, String requestUrl, Class responseClazz) {
        this.requestId = requestId;
        this.requestUrl = requestUrl;
        this.responseClazz = responseClazz;
    }

    /**
     * returns requestId (if not null) or the simple name of responseClazz
     */
    public String getRequestId() {
        // For example, with a null requestId and responseClazz Article the key is "Article"; if
        // both are null, a NullPointerException is thrown.
        if (requestId != null) {
            return requestId;
        } else {
            return responseClazz.getSimpleName();
        }
    }

    public RequestInfo(String requestUrl, Class responseClazz) {
        this(null, requestUrl, responseClazz);

    }

    /**
     * Setting forceFetch to true makes GenericApiRequest skip its cache for both reading and
     * saving.
     */
    public RequestInfo(String requestId, String requestUrl, boolean forceFetch, Class responseClazz) {
        this(requestId, requestUrl, responseClazz);
        this.forceFetch = forceFetch;
    }
}
