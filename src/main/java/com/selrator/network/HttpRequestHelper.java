/*
 * Performs blocking HTTP GET, PUT, POST and DELETE calls with Apache HttpClient and returns each
 * response body as a string, inflating gzip bodies itself. Each verb stores its request in the
 * requestBase field and runs doHttpCall, which adds the gzip Accept-Encoding header, lets an
 * optional decorator amend the request, executes it on a newly built client and reads the body.
 * requestExecuted records whether the latest execute has returned, so another thread calling abort
 * learns whether it cut the request short. One instance therefore tracks one request at a time.
 */
package com.selrator.network;

import com.selrator.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpRequestHelper implements IHttpRequestHelper {

    /**
     * Hook applied to every request just before it is sent, after the Accept-Encoding header is
     * added.
     */
    public interface RequestDecorator {

        void decorateRequest(HttpRequestBase requestBase);
    }

    /**
     * Overwritten by each call; abort acts on whichever request was built last.
     */
    protected HttpRequestBase requestBase;
    protected boolean requestExecuted;
    private RequestDecorator requestDecorator;

    @Override
    public void setRequestDecorator(RequestDecorator requestDecorator) {
        this.requestDecorator = requestDecorator;
    }

    @Override
    public String get(final String requestUrl) throws IOException {
        Logger.d("HttpRequestHelper.get() requestUrl: " + requestUrl);
        requestBase = new HttpGet(requestUrl);

        return doHttpCall();
    }

    @Override
    public String put(String requestUrl, String requestBody) throws IOException {
        Logger.d("HttpRequestHelper.put() requestUrl: " + requestUrl);
        Logger.d(requestBody);
        requestBase = new HttpPut(requestUrl);
        StringEntity stringEntity = new StringEntity(requestBody, "UTF-8");
        ((HttpPut) requestBase).setEntity(stringEntity);
        return doHttpCall();
    }

    @Override
    public String post(String requestUrl, String requestBody) throws IOException {
        Logger.d(String.format("HttpRequestHelper.post() requestUrl: %s\n%s", requestUrl, requestBody));
        Logger.d(requestBody == null ? "requestBody null" : requestBody);
        requestBase = new HttpPost(requestUrl);
        // A null body sends the POST with no entity.
        if (requestBody != null) {
            StringEntity stringEntity = new StringEntity(requestBody, "UTF-8");
            ((HttpPost) requestBase).setEntity(stringEntity);
        }
        return doHttpCall();
    }

    @Override
    public String delete(String requestUrl) throws IOException {
        requestBase = new HttpDelete(requestUrl);
        return doHttpCall();
    }

    private String doHttpCall() throws IOException {
        // Reset per call so hasExecutedRequest and abort reflect this request rather than an
        // earlier one.
        requestExecuted = false;
        requestBase.addHeader("Accept-Encoding", "gzip");

        if (requestDecorator != null) {
            requestDecorator.decorateRequest(requestBase);
        }

        HttpClient httpClient = generateHttpClient();
        // Blocks until the response arrives; an IOException from execute propagates to the caller.
        HttpResponse response = httpClient.execute(requestBase);
        // Set only after execute returns; if execute throws, the flag stays false.
        requestExecuted = true;
        HttpEntity entity = response.getEntity();

        // Stays null when the response has no entity, so callers may get null rather than an empty
        // string.
        String stringResponse = null;

        if (entity != null) {

            if (isGzipEncodedResponse(response)) {
                stringResponse = readGzipEncodedResponse(entity);
            } else {
                // EntityUtils uses the charset the entity declares and falls back to UTF-8 only
                // when none is given, whereas the gzip path always decodes as UTF-8.
                stringResponse = EntityUtils.toString(entity, "UTF-8");
            }

            Logger.d("HttpRequestHelper.doHttpCall() stringResponse: ");
            Logger.d(stringResponse);
        }
        return stringResponse;
    }

    /**
     * True once the latest execute has returned, and stays so until the next call resets it.
     */
    public boolean hasExecutedRequest() {
        return requestExecuted;
    }

    /**
     * Returns true when the abort came before the latest request finished execute. Any failure is
     * swallowed, including the case where no request was made.
     */
    public boolean abort() {
        try {
            requestBase.abort();
        } catch (Throwable throwable) {
        }
        return !requestExecuted;
    }

    protected boolean isGzipEncodedResponse(HttpResponse httpResponse) {
        Header header = httpResponse.getFirstHeader("Content-Encoding");
        // Exact, case-sensitive match on the first Content-Encoding header; any other value is
        // read as plain text.
        return header != null && header.getValue().equals("gzip");
    }

    protected String readGzipEncodedResponse(HttpEntity entity) throws IOException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(entity.getContent());
        byte[] byteArray = new byte[1024];
        // Collect all bytes first so multi-byte characters split across reads decode correctly
        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        int bytesRead;
        // Reads up to 1024 bytes at a time until the stream reports no more.
        while ((bytesRead = gzipInputStream.read(byteArray)) > 0) {
            responseBytes.write(byteArray, 0, bytesRead);
        }
        return responseBytes.toString("UTF-8");
    }

    /**
     * Builds a fresh client with its own connection manager for every request: HTTP on port 80,
     * HTTPS on 443 with strict host name checks, HTTP/1.1 and UTF-8 content charset.
     */
    private HttpClient generateHttpClient() {
        HttpClient httpClient = null;

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Throwable t) {
            // If any step of the custom setup throws, a default client without these settings is
            // used instead.
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }

}
