/*
 * Holds the length and frame size of a video that Gson fills from JSON by the serialized names in
 * Fields, and returns the duration as a long.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoFullLength implements Serializable {

    @SerializedName(Fields.VIDEO_DURATION)
    protected String videoDuration;

    @SerializedName(Fields.FRAME_HEIGHT)
    protected String frameHeight;

    @SerializedName(Fields.FRAME_WIDTH)
    protected String frameWidth;

    public long getVideoDuration() {
        // Long.valueOf throws NumberFormatException when videoDuration is null or not a whole
        // number, such as "12.5".
        return Long.valueOf(videoDuration);
    }

    public static class Fields {
        private static final String VIDEO_DURATION = "videoDuration";
        private static final String FRAME_HEIGHT = "frameHeight";
        private static final String FRAME_WIDTH = "frameWidth";
    }
}
