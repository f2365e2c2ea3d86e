package com.selrator.api.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleSections {
  @SerializedName("homeSection")
  public ArticleSection homeSection;

  @SerializedName("navSection")
  public ArticleSection navSection;

  @SerializedName("zone")
  public List<String> zones;

  /**
   * Joins zones with commas: ["a", "b"] gives "a,b"; an empty or missing list gives "".
   */
  public String getZoneId() {
    return zones == null ? "" : TextUtils.join(",", zones);
  }
}
