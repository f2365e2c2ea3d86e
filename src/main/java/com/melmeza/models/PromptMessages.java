/*
 * Gson model for two prompt texts, one for users who are not logged in and one for logged-in
 * non-subscribers; a missing key leaves its text null.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

public class PromptMessages {

    @SerializedName("non_loggedin_prompt")
    private String nonLoggedinPrompt;

    @SerializedName("non_subscriber_prompt")
    private String nonSubscriberPrompt;

    public String getNonLoggedinPrompt() {
        return nonLoggedinPrompt;
    }

    public String getNonSubscriberPrompt() {
        return nonSubscriberPrompt;
    }
}
