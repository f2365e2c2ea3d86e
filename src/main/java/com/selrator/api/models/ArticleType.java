/*
 * Maps an article's type string to a constant and to its broad media category. Several types, such
 * as news, blog, column, review and recipe, share one category.
 */
package com.selrator.api.models;

import com.selrator.utils.Logger;

public enum ArticleType {
  NEWS("news", ArticleMediaType.NEWS),
  BLOG("blog", ArticleMediaType.NEWS),
  COLUMN("column", ArticleMediaType.NEWS),
  GALLERY("gallery", ArticleMediaType.PHOTO),
  PICTURES("picturecollection", ArticleMediaType.PHOTO),
  VME_VIDEO("vmevideo", ArticleMediaType.VIDEO),
  REVIEW("review", ArticleMediaType.NEWS),
  EMBEDDABLE("embeddable", ArticleMediaType.EMBEDDABLE),
  INTERACTIVE("interactive", ArticleMediaType.INTERACTIVE),
  RECIPE("recipe", ArticleMediaType.NEWS),
  LINK("link", ArticleMediaType.LINK),
  /**
   * Because this value is the empty string, getType("") returns UNKNOWN without logging.
   */
  UNKNOWN("", ArticleMediaType.UNKNOWN);

  public String value;
  public ArticleMediaType media;

  private ArticleType(String value, ArticleMediaType media) {
    this.value = value;
    this.media = media;
  }

  public static ArticleType getType(String value) {
    for (ArticleType type : ArticleType.values()) {
      if (type.value.equals(value)) {
        return type;
      }
    }
    // Any other unmatched value, null included, is logged as an error before falling back to
    // UNKNOWN.
    Logger.e("Unknown ArticleType: " + value);
    return UNKNOWN;
  }
}
