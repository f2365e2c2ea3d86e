/*
 * Maps the profile from the JSON key "response" into a read-only nested Response. Response has
 * getters only, so its values come from the parsed JSON.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in user's profile from "response".
 */
public class UserResponse extends BaseResponse<UserResponse.Response> {

    @SerializedName("response")
    private Response response;

    @Override
    public Response getResponse() {
        return response;
    }

    public static class Response implements Serializable {

        private String firstName;

        private String lastName;

        private String postalCode;

        private String countryCode;

        private String userGuid;

        /**
         * Read the same way as LoginResponse's prizmCode.
         */
        private String prizmCode;

        private boolean isGuSubscriber;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getUserGuid() {
            return userGuid;
        }

        public String getPrizmCode() {
            return prizmCode;
        }

        /**
         * Uses the isX form, while LoginResponse names the same flag getIsGuSubscriber; a missing
         * key reads as false.
         */
        public boolean isGuSubscriber() {
            return isGuSubscriber;
        }
    }
}
