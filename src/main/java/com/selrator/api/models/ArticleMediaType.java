/*
 * Broad media categories that ArticleType maps each article type onto, each paired with its
 * lowercase string value.
 */
package com.selrator.api.models;

public enum ArticleMediaType {
  NEWS("news"),
  PHOTO("photo"),
  VIDEO("video"),
  EMBEDDABLE("embeddable"),
  LINK("link"),
  INTERACTIVE("interactive"),
  UNKNOWN("unknown");

  public String value;

  private ArticleMediaType(String value) {
    this.value = value;
  }

}
