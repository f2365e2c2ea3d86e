/*
 * Holds four lists of section unique names, one per colour, mapped by Gson from JSON keys equal to
 * the colour constants. The same constants are the labels PaywallMeter.getColour returns. A name
 * may sit in more than one list; these lists do not resolve that, and PaywallMeter applies red,
 * yellow, mellow, green in that order. isArticleColoured only reports whether either section name
 * appears anywhere, not which colour.
 */
package com.melmeza.paywall.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SectionColorInfo implements Serializable {

    /**
     * Each constant is both a JSON key in the annotations below and a returned colour label, so
     * changing a value changes the key expected in the response.
     */
    public static final String GREEN_TYPE = "green";
    public static final String MELLOW_TYPE = "mellow";
    public static final String YELLOW_TYPE = "yellow";
    public static final String RED_TYPE = "red";

    @SerializedName(GREEN_TYPE)
    private List<String> greenArticleSections;

    @SerializedName(MELLOW_TYPE)
    private List<String> mellowArticleSections;

    @SerializedName(RED_TYPE)
    private List<String> redArticleSections;

    @SerializedName(YELLOW_TYPE)
    private List<String> yellowArticleSections;


    public List<String> getGreenArticleSections() {
        return greenArticleSections;
    }

    public void setGreenArticleSections(List<String> greenArticleSections) {
        this.greenArticleSections = greenArticleSections;
    }

    public List<String> getMellowArticleSections() {
        return mellowArticleSections;
    }

    public void setMellowArticleSections(List<String> mellowArticleSections) {
        this.mellowArticleSections = mellowArticleSections;
    }

    public List<String> getRedArticleSections() {
        return redArticleSections;
    }

    public void setRedArticleSections(List<String> redArticleSections) {
        this.redArticleSections = redArticleSections;
    }

    public List<String> getYellowArticleSections() {
        return yellowArticleSections;
    }

    public void setYellowArticleSections(List<String> yellowArticleSections) {
        this.yellowArticleSections = yellowArticleSections;
    }

    /**
     * Returns true if our articles sections were found in SectionColorInfo.
     */
    public boolean isArticleColoured(String uniqueHomeSectionName, String uniqueNavSectionName){
        // |= does not short-circuit, so all eight lookups always run and every list must be
        // non-null; a home name in no list with a nav name in the green list still gives true.
        boolean isColoured = getRedArticleSections().contains(uniqueHomeSectionName);
        isColoured |= getYellowArticleSections().contains(uniqueHomeSectionName);
        isColoured |= getMellowArticleSections().contains(uniqueHomeSectionName);
        isColoured |= getGreenArticleSections().contains(uniqueHomeSectionName);

        isColoured |= getRedArticleSections().contains(uniqueNavSectionName);
        isColoured |= getYellowArticleSections().contains(uniqueNavSectionName);
        isColoured |= getMellowArticleSections().contains(uniqueNavSectionName);
        isColoured |= getGreenArticleSections().contains(uniqueNavSectionName);

        return isColoured;
    }
}
