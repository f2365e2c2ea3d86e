/*
 * Holds the server's copy of the registration details alongside the inherited errors list.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

public class UserRegistrationResponse extends OnboardingResponse {
  @SerializedName("response")
  public UserRegistrationInfo response;
}
