/*
 * Implemented by a request's owner. ApiListener checks isActive, and hands undelivered callbacks
 * to discardedApiNotification.
 */
package com.selrator.api;

public interface ApiInvoker
{
    String getApiInvokerName();
    boolean isActive();
    void discardedApiNotification(ApiNotificationInfo apiNotificationInfo);
}
