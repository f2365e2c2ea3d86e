/*
 * Holds the meter configuration mapped by Gson from JSON: the metered article types, the view
 * ceiling, the on/off state and the section colour map. The state is kept as the raw JSON string;
 * setMeterState turns a boolean into "on" or "off" and getMeterState turns it back.
 */
package com.melmeza.paywall.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MeterInfo implements Serializable {
    private static final String METER_STATE_ON = "on";
    private static final String METER_STATE_OFF = "off";

    @SerializedName("metered_article_type")
    private List<String> meteredArticleType;

    @SerializedName("meter_ceiling")
    private int meterLimit;

    @SerializedName("meter_state")
    private String meterState;

    @SerializedName("section_color_map")
    private SectionColorInfo sectionColorInfo;

    public List<String> getMeteredArticleType() {
        return meteredArticleType;
    }

    public void setMeteredArticleType(List<String> meteredArticleType) {
        this.meteredArticleType = meteredArticleType;
    }

    public int getMeterLimit() {
        return meterLimit;
    }

    public void setMeterLimit(int meterLimit) {
        this.meterLimit = meterLimit;
    }

    public void setMeterState(boolean meterState) {
        if (meterState) {
            this.meterState = METER_STATE_ON;
        } else {
            this.meterState = METER_STATE_OFF;
        }
    }

    /**
     * Any string other than "on" or "off" throws IllegalArgumentException, and a null state throws
     * NullPointerException from equals.
     */
    public boolean getMeterState() {
        final boolean isActive;
        if (meterState.equals(METER_STATE_ON)) {
            isActive = true;
        } else if (meterState.equals(METER_STATE_OFF)) {
            isActive = false;
        } else {
            throw new IllegalArgumentException("Unknown state " + meterState + " was found in response.");
        }

        return isActive;
    }

    public SectionColorInfo getSectionColorInfo() {
        return sectionColorInfo;
    }

    public void setSectionColorInfo(SectionColorInfo sectionColorInfo) {
        this.sectionColorInfo = sectionColorInfo;
    }
}
