package com.selrator.api.requests;

/**
 * cancel() and isCancelled() should be synchronized
 */
public interface Cancellable {
    /**
     * ApiRequest and RequestHandle both meet the synchronized requirement on these methods.
     */
    public void cancel();

    public boolean isCancelled();
}
