package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

public class ArticleImage {
  @SerializedName("url")
  public String url;

  @SerializedName("caption")
  public String caption;

  /**
   * Gson fills these with whatever JSON type arrives, so check the runtime type before use.
   */
  @SerializedName("height")
  public Object height;

  @SerializedName("width")
  public Object width;

  @SerializedName("alt")
  public String alt;

  @SerializedName("copyright")
  public String copyright;

  public ArticleImage(String url) {
    this.url = url;
  }
}
