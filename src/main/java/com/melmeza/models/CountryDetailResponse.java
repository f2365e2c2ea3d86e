/*
 * Wraps a single Country read from the JSON response key and returns it as the typed payload.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

public class CountryDetailResponse extends BaseResponse<Country> {

  @SerializedName("response")
  private Country country;

  @Override
  public Country getResponse() {
    return country;
  }
}
