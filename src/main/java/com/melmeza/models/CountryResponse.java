/*
 * Wraps the country list read from the JSON response key; getResponse returns that list, which is
 * null when the key is absent, and setCountries replaces it.
 */
package com.melmeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryResponse extends BaseResponse<List<Country>> {

  @SerializedName("response")
  private List<Country> countries;

  @Override
  public List<Country> getResponse() {
    return countries;
  }

  public void setCountries(final List<Country> countries) {
    this.countries = countries;
  }
}
