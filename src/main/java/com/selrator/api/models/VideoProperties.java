package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an article's PD_video_urls; width and height stay text as the server sends them.
 */
public class VideoProperties {
  @SerializedName("url")
  public String url;

  @SerializedName("width")
  public String width;

  @SerializedName("height")
  public String height;
}
