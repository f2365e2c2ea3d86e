/*
 * Sends account-service requests with signed headers. The constructor installs an inner decorator
 * on the injected HTTP helper. The decorator sets Date and Content-Type, plus an Authorization
 * header made of the app id and an HMAC over the verb, body MD5, content type, date and URI path.
 * executeRequest sends the RequestInfo, deserializes a non-null body into responseClazz, and
 * rejects responses that report errors. The decorator reads this instance's requestInfo, so it
 * signs the body of the request it was created with.
 */
package com.selrator.api.requests;

import com.selrator.api.ApiException;
import com.selrator.api.DeserializerUtil;
import com.selrator.api.OnboardingException;
import com.selrator.api.models.OnboardingResponse;
import com.selrator.application.TgamApplication;
import com.selrator.network.HttpRequestHelper;
import com.selrator.utils.Logger;
import com.selrator.utils.SecurityUtils;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.methods.HttpRequestBase;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import roboguice.RoboGuice;

public class OnboardingApiRequest<T> extends ApiRequest<T> {

    private static final String REQUEST_CONTENT_TYPE = "application/json; charset=UTF-8";

    private static final String APP_ID_KEY = "YOUR_APP_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * The zone is fixed to UTC and the locale to US, so the printed date does not depend on the
     * device settings.
     */
    private static final DateTimeFormatter RFC1123_DATE_FORMAT
            = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withLocale(Locale.US).withZone(DateTimeZone.UTC);

    private RequestInfo requestInfo;

    public OnboardingApiRequest(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        RoboGuice.getInjector(TgamApplication.getAppContext()).injectMembers(this);
        // This must come after injectMembers, which sets httpRequestHelper; before it, the field
        // is null.
        this.httpRequestHelper.setRequestDecorator(new OnboardingAuthenticationHandler());
    }

    @Override
    protected T executeRequest() throws ApiException {
        try {
            String jsonResponse = doRequest(requestInfo);
            T responseObject = null;
            // A null body skips deserialization and validation, and the method returns null.
            if (jsonResponse != null) {
                responseObject = DeserializerUtil.deserialize(requestInfo.responseClazz, jsonResponse);
                validateResponse(responseObject);
            }

            return responseObject;
        } catch (IOException e) {
            throw ApiException.generateNetworkError(e);
        }

    }

    protected void validateResponse(T responseObject) throws ApiException {
        // Only OnboardingResponse results are checked for errors; any other non-null type passes.
        if (responseObject == null) {
            throw new ApiException("response is null");
        } else if (responseObject instanceof OnboardingResponse) {
            OnboardingResponse response = (OnboardingResponse) responseObject;
            if (response.hasErrors()) {
                throw new OnboardingException(response.errors);
            }
        }
    }

    private class OnboardingAuthenticationHandler implements HttpRequestHelper.RequestDecorator {
        @Override
        public void decorateRequest(HttpRequestBase request) {
            // The formatter uses Locale.US so day and month names are English
            // whatever the device locale is.
            String dateString = RFC1123_DATE_FORMAT.print(System.currentTimeMillis());

            request.setHeader(RequestHeader.DATE.toString(), dateString);
            request.setHeader(RequestHeader.CONTENT_TYPE.toString(), REQUEST_CONTENT_TYPE);

            // The same dateString written to the Date header is signed, so the signed date always
            // equals the header sent.
            setAuthorizationHeader(request, dateString);
        }

        private void setAuthorizationHeader(HttpRequestBase request, String dateString) {
            String httpVerb = request.getMethod();
            String contentAsString = "";
            String contentMd5 = "";
            String contentType = "";
            // With a body, its MD5 and the JSON content type are signed. A POST without a body
            // signs the MD5 of the empty string and the content type. Other bodiless verbs leave
            // both lines empty.
            if (requestInfo.requestBody != null) {
                contentAsString = requestInfo.requestBody;
                contentMd5 = SecurityUtils.md5(contentAsString);
                contentType = REQUEST_CONTENT_TYPE;
            } else if (requestInfo.requestType == RequestType.POST) {
                contentMd5 = SecurityUtils.md5(contentAsString);
                contentType = REQUEST_CONTENT_TYPE;
            }

            // getPath excludes the query string, so query parameters are not covered by the
            // signature.
            String requestURIPath = request.getURI().getPath();
            StringBuilder stringBuilder = new StringBuilder();
            // The text to sign is five parts joined by newlines: verb, MD5, content type, date and
            // path. A bodiless GET therefore gives "GET", two empty lines, the date, then the
            // path.
            stringBuilder.append(httpVerb).append("\n");
            stringBuilder.append(contentMd5).append("\n");
            stringBuilder.append(contentType).append("\n");
            stringBuilder.append(dateString).append("\n");
            stringBuilder.append(requestURIPath);
            String toSignContent = stringBuilder.toString();

            String hmac = SecurityUtils.calculateHMAC(SECRET_KEY, toSignContent);

            // The header value is the app id, a colon, then the HMAC computed with the secret key.
            String authHeaderValue = APP_ID_KEY + ":" + hmac;

            request.setHeader(RequestHeader.AUTHORIZATION.toString(), authHeaderValue);

            String log = "\ncontent: [" + contentAsString + "]"
                    + "\ncontentMd5: [" + contentMd5 + "]"
                    + "\ncontentType: [" + contentType + "]"
                    + "\ndate: [" + dateString + "]"
                    + "\nrequestURIPath: [" + requestURIPath + "]"
                    + "\ncontentToSign: [" + toSignContent + "]";
            Logger.d("sam: " + "\n-----------------------------------------" + log + "\n-----------------------------------------");
        }
    }

    /**
     * Maps each header to its wire name through toString, which the setHeader calls above use.
     */
    private enum RequestHeader {
        DATE("Date"),
        CONTENT_TYPE("Content-Type"),
        AUTHORIZATION("Authorization");

        private String value;

        private RequestHeader(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
