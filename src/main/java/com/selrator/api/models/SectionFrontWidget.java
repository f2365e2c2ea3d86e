/*
 * Describes one widget on a section front: its display style, label and articles. The articles
 * list starts empty when the JSON omits the key.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SectionFrontWidget {

  @SerializedName("content_style")
  public SectionFrontWidgetType type;

  @SerializedName("content_style_desc")
  public String styleDescription;

  @SerializedName("content_label")
  public String label;

  @SerializedName("articles")
  public ArrayList<Article> articles = new ArrayList<Article>();

}
