/*
 * Base for API requests. A subclass supplies executeRequest, and callers run it through execute,
 * which skips the work and returns null once cancel has been called. doRequest sends a RequestInfo
 * through the field-injected HTTP helper, choosing the call by its verb, and returns the raw
 * response body. The cancelled flag is read and written only inside the two synchronized methods.
 */
package com.selrator.api.requests;

import com.google.inject.Inject;
import com.selrator.api.ApiException;
import com.selrator.network.IHttpRequestHelper;

import java.io.IOException;

public abstract class ApiRequest<T> implements Cancellable {

    @Inject
    protected IHttpRequestHelper httpRequestHelper;

    private boolean cancelled = false;

    public final T execute() throws ApiException {
        // Cancellation is checked once, before the request starts; a cancel that arrives while
        // executeRequest runs does not stop it, and the caller gets its result.
        return isCancelled() == false ? executeRequest() : null;
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * httpRequestHelper must already be injected by the subclass constructor, or each branch here
     * fails on a null helper.
     */
    protected String doRequest(RequestInfo requestInfo) throws IOException, ApiException {
        String responseBody;
        if (requestInfo.requestType == RequestType.GET) {
            responseBody = httpRequestHelper.get(requestInfo.requestUrl);
        } else if (requestInfo.requestType == RequestType.PUT) {
            responseBody = httpRequestHelper.put(requestInfo.requestUrl, requestInfo.requestBody);
        } else if (requestInfo.requestType == RequestType.POST) {
            responseBody = httpRequestHelper.post(requestInfo.requestUrl, requestInfo.requestBody);
        } else if (requestInfo.requestType == RequestType.DELETE) {
            responseBody = httpRequestHelper.delete(requestInfo.requestUrl);
        } else {
            // Reached only when requestType is null, since each of the four enum values is handled
            // above.
            throw new ApiException("Unsupported requestType: " + requestInfo.requestType);
        }
        return responseBody;
    }

    protected abstract T executeRequest() throws ApiException;

    public enum RequestType {
        GET,
        PUT,
        POST,
        DELETE
    }
}
