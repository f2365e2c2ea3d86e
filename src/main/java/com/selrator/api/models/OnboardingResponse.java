/*
 * Base for onboarding responses. Errors count only when the errors list exists and is non-empty.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class OnboardingResponse {

  @SerializedName("errors")
  public ArrayList<ResponseError> errors;

  public boolean hasErrors() {
    return errors != null && errors.size() > 0;
  }
}
