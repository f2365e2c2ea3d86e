/*
 * Delivers a request's outcome to onSuccess or onFailure, followed by onFinish. The Handler-taking
 * invoke methods post that work to the handler. If the request handle is null or cancelled, or the
 * invoker is no longer active, they instead wrap the outcome in an ApiNotificationInfo and pass it
 * to the invoker's discardedApiNotification, where doCallback can deliver it later. Any throwable
 * from a subclass callback is logged and reported to Crittercism instead of propagating.
 */
package com.selrator.api;

import android.os.Handler;

import com.crittercism.app.Crittercism;
import com.selrator.api.requests.RequestHandle;
import com.selrator.utils.Logger;

public abstract class ApiListener<T>
{
    /**
     * The empty default lets subclasses override only the outcomes they care about.
     */
    public void onFailure(ApiException apiException)
    {
    }

    /**
     * Runs after onSuccess or onFailure. It runs alone when a stored notification holds neither a
     * model nor an error.
     */
    public void onFinish()
    {
    }

    public abstract void onSuccess(T response);

    /**
     * Called afresh on every check by canNotify and discardNotification rather than being stored.
     */
    public abstract ApiInvoker getApiInvoker();

    public final void invokeOnSuccess(Handler handler, final RequestHandle requestHandle, final T model)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                // The check runs inside the posted runnable, so the state at delivery time on the
                // handler's thread decides the outcome, not the state at posting time.
                if (canNotify(requestHandle))
                {
                    invokeOnSuccess(model);
                }
                else
                {
                    discardNotification(generateApiNotificationInfo(requestHandle, model));
                }
            }
        });
    }

    public final void invokeOnSuccess(T model)
    {
        try
        {
            onSuccess(model);
            // If onSuccess throws, onFinish is skipped, because control jumps straight to the
            // catch.
            onFinish();
        }
        catch (Throwable t)
        {
            Logger.e("SWALLOW CRASH: " + t);
            Crittercism.logHandledException(t);
        }
    }

    public final void invokeOnFailure(Handler handler, final RequestHandle requestHandle, final ApiException e)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                if (canNotify(requestHandle))
                {
                    invokeOnFailure(e);
                }
                else
                {
                    discardNotification(generateApiNotificationInfo(requestHandle, e));
                }
            }
        });
    }

    public final void invokeOnFailure(ApiException e)
    {
        try
        {
            onFailure(e);
            onFinish();
        }
        catch (Throwable t)
        {
            Logger.e("SWALLOW CRASH: " + t);
            Crittercism.logHandledException(t);
        }
    }

    public final void invokeOnFinish()
    {
        try
        {
            onFinish();
        }
        catch (Throwable t)
        {
            Logger.e("SWALLOW CRASH: " + t);
            Crittercism.logHandledException(t);
        }
    }

    /**
     * Returns false for a null handle, a cancelled request, an inactive invoker, or any exception
     * raised while asking, such as getApiInvoker returning null.
     */
    protected boolean canNotify(RequestHandle requestHandle)
    {
        boolean result = false;
        try
        {
            result = (requestHandle != null && !requestHandle.isCancelled() &&
                      getApiInvoker().isActive());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void discardNotification(ApiNotificationInfo apiNotificationInfo)
    {
        try
        {
            // Both the logging and the hand-off sit inside the try, so a failure in the invoker
            // stays out of the handler's runnable.
            Logger.w("discarding API notification: " + getApiInvoker().getApiInvokerName() + ":" + apiNotificationInfo);
            getApiInvoker().discardedApiNotification(apiNotificationInfo);
        }
        catch (Exception e)
        {
            Logger.e("discarding API notification threw an exception ");
            e.printStackTrace();
        }
    }

    /**
     * This overload and the next differ only in whether they fill model or e. doCallback checks e
     * first, so a stored error wins over a model.
     */
    private ApiNotificationInfo generateApiNotificationInfo(RequestHandle requestHandle, T model)
    {
        ApiNotificationInfo<T> notificationInfo = new ApiNotificationInfo<T>();
        notificationInfo.requestHandle = requestHandle;
        notificationInfo.apiListener = this;
        notificationInfo.model = model;
        return notificationInfo;
    }

    private ApiNotificationInfo generateApiNotificationInfo(RequestHandle requestHandle, ApiException e)
    {
        ApiNotificationInfo<T> notificationInfo = new ApiNotificationInfo<T>();
        notificationInfo.requestHandle = requestHandle;
        notificationInfo.apiListener = this;
        notificationInfo.e = e;
        return notificationInfo;
    }
}
