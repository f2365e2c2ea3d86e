/*
 * Holds search hits as a list of article ids and pages through them twenty at a time. Pages count
 * from zero, and their number comes from returnedResult rather than totalResult.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
  private static final int PAGE_SIZE = 20;

  @SerializedName("query")
  public String query;

  @SerializedName("actual_returned")
  public int returnedResult;

  @SerializedName("total_found")
  public int totalResult;

  @SerializedName("articles")
  public List<String> articleIds;

  public boolean hasResults() {
    // The id list length must equal returnedResult; a response where they differ counts as having
    // no results.
    return returnedResult > 0 && articleIds != null && articleIds.size() == returnedResult;
  }


  public boolean hasMorePages(int currentPage) {
    // Example: 45 results give ceil(2.25) = 3 pages, so pages 0 and 1 have more after them and
    // page 2 does not.
    int countAvailablePages = (int) Math.ceil(returnedResult / (float) PAGE_SIZE);
    boolean hasMorePages = (currentPage + 1) < countAvailablePages;

    return hasMorePages;
  }

  public List<String> getArticleIdsByPage(int page) {
    int startIndex = page * PAGE_SIZE;
    int endIndex   = startIndex + PAGE_SIZE;

    // Clamps the last page. Page 2 of 45 spans indexes 40 to 45; page 3 starts at 60, past the
    // clamped end, and yields an empty list.
    if (endIndex > returnedResult) {
      endIndex = returnedResult;
    }
    List<String> articleIdList;

    if (endIndex == 0 || startIndex >= endIndex) {
      articleIdList = new ArrayList<String>();
    } else {
      try {
        // subList returns a view backed by articleIds, not a copy.
        articleIdList = articleIds.subList(startIndex, endIndex);
      } catch (IllegalArgumentException e) {
        throw new RuntimeException("startIndex=" + startIndex + " endIndex: " + endIndex, e);
      }
    }

    return articleIdList;
  }
}
