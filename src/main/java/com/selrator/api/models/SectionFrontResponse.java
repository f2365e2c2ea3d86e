/*
 * Holds a section front as a list of widgets plus its zone names.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionFrontResponse extends Response {
  @SerializedName("contents")
  public List<SectionFrontWidget> widgets;

  @SerializedName("zone")
  public List<String> zone;
}
