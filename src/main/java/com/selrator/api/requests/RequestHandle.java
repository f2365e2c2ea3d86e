package com.selrator.api.requests;

import com.selrator.api.RequestName;

/**
 * Manages our requests so that we can cancel any that are in progress which
 * we no longer care about.
 */
public class RequestHandle implements Cancellable {

    public RequestName requestName;
    public Cancellable apiRequest;

    /**
     * The handle forwards cancel and isCancelled to the wrapped request.
     */
    public RequestHandle(RequestName requestName, ApiRequest<?> apiRequest) {
        this.requestName = requestName;
        this.apiRequest = apiRequest;
    }

    /**
     * This leaves apiRequest null until a request is assigned; until then the handle is not
     * cancelled.
     */
    public RequestHandle(RequestName requestName) {
        this.requestName = requestName;
    }

    public RequestName getRequestName() {
        return requestName;
    }

    @Override
    public synchronized void cancel() {
        apiRequest.cancel();
    }

    @Override
    public synchronized boolean isCancelled() {
        return apiRequest != null && apiRequest.isCancelled();
    }
}
