/*
 * Wraps a search result found under the response's contents key.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

public class SearchResultResponse extends Response {
  @SerializedName("contents")
  public SearchResult searchResult;
}
