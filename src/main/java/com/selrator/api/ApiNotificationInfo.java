package com.selrator.api;

import com.selrator.api.requests.RequestHandle;

/**
 * This class wraps up an ApiListener and an associated response model or error,
 * so that the callback notification can be delivered later via doCallback().
 */
public class ApiNotificationInfo<T>
{
    public RequestHandle requestHandle;
    @SuppressWarnings("rawtypes")
    public ApiListener apiListener;
    public T model;
    public ApiException e;

    @Override
    public String toString()
    {
        String result = "null";
        if (requestHandle != null)
        {
            final RequestName requestName = requestHandle.getRequestName();
            if (requestName != null)
            {
                result = requestName.toString();
            }
        }
        return result;
    }

    public void doCallback()
    {
        // && binds before ||. Delivery is skipped when the handle is cancelled or the listener is
        // null. A null handle alone does not block it.
        if (requestHandle != null && requestHandle.isCancelled() || apiListener == null)
        {

        }
        else
        {
            // An error takes precedence over a model. When neither is set, only onFinish runs.
            if (e != null)
            {
                apiListener.invokeOnFailure(e);
            }
            else if (model != null)
            {
                apiListener.invokeOnSuccess(model);
            }
            else
            {
                apiListener.invokeOnFinish();
            }
        }
    }
}
