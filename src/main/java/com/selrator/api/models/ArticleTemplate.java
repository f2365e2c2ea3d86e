/*
 * Maps the JSON template string to a layout choice.
 */
package com.selrator.api.models;

public enum ArticleTemplate {
  DEFAULT("default"),
  FEATURE("feature");

  public String value;

  private ArticleTemplate(String value) {
    this.value = value;
  }

  public static ArticleTemplate getType(String value) {
    // The match is exact and case-sensitive. Any unmatched value, null included, quietly becomes
    // DEFAULT.
    for (ArticleTemplate template : ArticleTemplate.values()) {
      if (template.value.equals(value)) {
        return template;
      }
    }
    return DEFAULT;
  }
}
