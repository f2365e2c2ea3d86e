/*
 * Enumerates section front widget layouts, each with a numeric id and a lowercase name.
 */
package com.selrator.api.models;

/**
 * Definition of widget type.
 */
public enum SectionFrontWidgetType {
  VISUAL_HERO(1, "visual_hero"),
  HERO_HEADLINE(2, "hero_headline"),
  TOP_STORIES(3, "top_stories"),
  VISUAL_LEAD(4, "visual_lead"),
  GLOBE_VOICES(5, "globe_voices"),
  MOST_POPULAR(6, "most_popular"),
  MOST_POPULAR_WITH_IMAGES(7, "most_popular_with_images"),
  FULL_WIDTH_VISUAL_HERO(8, "full_width_visual_hero"),
  HEADLINE_LIST_WITH_PHOTOS(9, "headline_list_with_photos"),
  HIGHLIGHT_LIST(10, "highlight_list"),
  HIGHLIGHT_LIST_WITH_PHOTOS(11, "highlight_list_with_photos"),
  HIGHLIGHT_HERO(12, "highlight_hero");

  public String name;
  public int    id;

  private SectionFrontWidgetType(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Looks up by numeric id only. An id outside 1 to 12 throws IllegalArgumentException instead of
   * returning a default, unlike the article type and template lookups.
   */
  public static SectionFrontWidgetType getType(int id) {
    for (SectionFrontWidgetType type : SectionFrontWidgetType.values()) {
      if (id == type.id) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown WidgetType: " + id);
  }
}
