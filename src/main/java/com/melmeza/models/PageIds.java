/*
 * Gson model holding the ids of the most-popular, about and how-to pages plus one further id, each
 * kept as a String read from its own key; a missing key yields null.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

public class PageIds {

    @SerializedName("mostpopular_id")
    private String mostPopular;

    @SerializedName("about_page_id")
    private String about;

    @SerializedName("howto_page_id")
    private String howTo;

    @SerializedName("twitter_id")
    private String twitter;

    public String getTwitter() {
        return twitter;
    }

    public String getAbout() {
        return about;
    }

    public String getHowTo() {
        return howTo;
    }

    public String getMostPopular() {
        return mostPopular;
    }
}
