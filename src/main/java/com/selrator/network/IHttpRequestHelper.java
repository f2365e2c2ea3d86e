/*
 * Contract for blocking HTTP calls: each verb takes a URL, PUT and POST also a body, returns
 * response text or throws IOException.
 */
package com.selrator.network;

import java.io.IOException;

public interface IHttpRequestHelper {
    
    public void setRequestDecorator(HttpRequestHelper.RequestDecorator requestDecorator);

    public String get(String requestUrl) throws IOException;

    public String put(String requestUrl, String requestBody) throws IOException;

    public String post(String requestUrl, String requestBody) throws IOException;

    public String delete(String requestUrl) throws IOException;
}
