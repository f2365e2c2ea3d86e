/*
 * Gson model for the navigation payload: the section list, ad parameters, page ids, default meter
 * info and prompt messages, each read from its own JSON key. Errors from the errors key are
 * exposed through ErrorResponse, so callers can check them the same way as on other responses. Any
 * absent key leaves its field null.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;
import com.melmeza.paywall.models.MeterInfo;

import java.util.List;

public class NavigationResponse implements ErrorResponse {

    @SerializedName("contents")
    private List<Section> contents;

    @SerializedName("ad_params")
    private AdParams adParams;

    @SerializedName("pages")
    private PageIds pageIds;

    @SerializedName("default_meter_info")
    private MeterInfo defaultMeterInfo;

    @SerializedName("prompt_messages")
    private PromptMessages promptMessages;

    @SerializedName("errors")
    private List<Error> errors;

    public List<Section> getContents() {
        return contents;
    }

    public AdParams getAdParams() {
        return adParams;
    }

    public PageIds getPageIds() {
        return pageIds;
    }

    public MeterInfo getDefaultMeterInfo() {
        return defaultMeterInfo;
    }

    public PromptMessages getPromptMessages() {
        return promptMessages;
    }

    @Override
    public List<Error> getErrors() {
        return errors;
    }

    @Override
    public void setErrors(final List<Error> errors) {
        this.errors = errors;
    }
    
}
