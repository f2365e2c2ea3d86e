/*
 * Names one section of an article, with a display name and a unique name.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

public class ArticleSection {
  @SerializedName("name")
  public String name;

  @SerializedName("uniqueName")
  public String uniqueName;
}
