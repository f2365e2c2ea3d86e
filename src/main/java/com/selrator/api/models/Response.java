/*
 * Base for expirable content responses. Status defaults to "200" when omitted, and any other value
 * counts as an error.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;
import com.selrator.models.Expirable;

public abstract class Response extends Expirable {
  public static final String STATUS_OK = "200";

  @SerializedName("status")
  public String status = STATUS_OK;

  @SerializedName("message")
  public String[] messages;

  public boolean hasErrors() {
    return !status.equals(STATUS_OK);
  }
}
