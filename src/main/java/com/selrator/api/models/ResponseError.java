/*
 * Holds one field-level error from an onboarding call and swaps in a local message for certain
 * codes.
 */
package com.selrator.api.models;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.selrator.R;
import com.selrator.application.TgamApplication;

import java.util.ArrayList;

public class ResponseError {
  @SerializedName("code")
  public String code;

  @SerializedName("field")
  public String field;

  @SerializedName("message")
  public String message;

  /**
   * Codes 151 and 152 both map to the same localized activated-email message.
   */
  private static ArrayList<String> ERROR_CODES_ACTIVATED_DEVICE = Lists.newArrayList("151", "152");

  public String getMessage() {
    // Any other code, null included, returns the server's message unchanged. The swap reads
    // resources through the application context.
    return ERROR_CODES_ACTIVATED_DEVICE.contains(code) ?
      TgamApplication.getAppContext().getResources().getString(R.string.error_activated_email) : message;
  }
}
