/*
 * Holds a response whose contents map keys to articles; the LinkedHashMap keeps them in parsed
 * order.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleResponse extends Response {
  @SerializedName("contents")
  public LinkedHashMap<String, Article> contents;

  public List<Article> getArticles() {
    // Returns a new list on each call, in insertion order. Returns an empty list, not null, when
    // contents is missing.
    return contents == null ? new ArrayList<Article>() : new ArrayList<Article>(contents.values());
  }
}
