/*
 * Maps the login result from the JSON key "response" and hands it out through BaseResponse's typed
 * getResponse. The nested Response and its SessionData entries are Serializable, so a whole login
 * result can be kept in a Bundle or Intent.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Login result from "response": session cookies, user ids, subscriber flag and token.
 */
public class LoginResponse extends BaseResponse<LoginResponse.Response> {

    /**
     * SerializedName ties this field to the "response" key, so Gson fills it whatever the field is
     * named.
     */
    @SerializedName("response")
    private Response response;

    @Override
    public Response getResponse() {
        return response;
    }

    public static class Response implements Serializable {

        /**
         * Gson leaves this null when the key is absent, so callers check it before iterating.
         */
        private List<SessionData> sessionData;

        private String userGuid;

        private String appSubscriberSessionId;

        private String appUserId;

        /**
         * A missing key leaves false, which reads as not a subscriber.
         */
        private boolean isGuSubscriber;

        private String token;

        /**
         * Has a getter but no setter, so its value comes only from the parsed JSON.
         */
        private String prizmCode;

        public List<SessionData> getSessionData() {
            return sessionData;
        }

        public String getUserGuid() {
            return userGuid;
        }

        public void setUserGuid(String userGuid) {
            this.userGuid = userGuid;
        }

        public String getAppSubscriberSessionId() {
            return appSubscriberSessionId;
        }

        public void setAppSubscriberSessionId(String appSubscriberSessionId) {
            this.appSubscriberSessionId = appSubscriberSessionId;
        }

        public String getAppUserId() {
            return appUserId;
        }

        public void setAppUserId(String appUserId) {
            this.appUserId = appUserId;
        }

        /**
         * Named getIsGuSubscriber here, while UserResponse exposes the same flag as
         * isGuSubscriber.
         */
        public boolean getIsGuSubscriber() {
            return isGuSubscriber;
        }

        public void setIsGuSubscriber(boolean isGuSubscriber) {
            this.isGuSubscriber = isGuSubscriber;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPrizmCode() {
            return prizmCode;
        }

        /**
         * A named session value, e.g. the "SSO_COOKIE".
         */
        public static class SessionData implements Serializable {

            /**
             * SessionData has no setters; name and value are filled when the JSON is parsed.
             */
            private String name;

            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
