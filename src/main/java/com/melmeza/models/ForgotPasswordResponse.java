/*
 * Holds the payload from the JSON response key as a Boolean, so it is null rather than false when
 * the key is missing.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse extends BaseResponse<Boolean> {

  @SerializedName("response")
  private Boolean response;

  @Override
  public Boolean getResponse() {
    return response;
  }

  public void setResponse(final Boolean response) {
    this.response = response;
  }
}
