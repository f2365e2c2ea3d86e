/*
 * Gson-mapped ad settings that hold two frequency values and an ICS ads value as plain ints; any
 * field missing from the JSON stays 0.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdParams implements Serializable {

    @SerializedName("interstitial_frequency")
    private int interstitialFrequency;

    @SerializedName("expanding_frequency")
    private int expandingFrequency;

    @SerializedName("ics_ads")
    private int icsAds;


    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }

    public int getExpandingFrequency() {
        return expandingFrequency;
    }

    public int getIcsAds() {
        return icsAds;
    }
}
