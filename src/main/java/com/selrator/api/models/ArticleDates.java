/*
 * Holds an article's published and updated timestamps as parsed from the JSON dates object.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ArticleDates {
  @SerializedName("published")
  public DateTime published;

  @SerializedName("updated")
  public DateTime updated;
}
