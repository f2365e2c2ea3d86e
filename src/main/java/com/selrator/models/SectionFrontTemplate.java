/*
 * Classifies a section front into a layout by the set of widget types it contains, and gives each
 * layout an order of widget types for arranging its articles. Each template holds a minimum set
 * that must all be present and an ordering list, which may name extra types the minimum does not
 * require. identifyTemplate scans templates in declaration order and returns the first whose
 * minimum is met, falling back to UNKNOWN_TEMPLATE.
 */
package com.selrator.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.selrator.api.models.SectionFrontWidgetType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum SectionFrontTemplate {

    /**
     * Its ordering list also names VISUAL_LEAD and VISUAL_HERO, placed first, though neither is
     * required for a match.
     */
    TOP_STORIES_TEMPLATE(Sets.newHashSet(
                                 SectionFrontWidgetType.HERO_HEADLINE,
                                 SectionFrontWidgetType.TOP_STORIES,
                                 SectionFrontWidgetType.GLOBE_VOICES),
                         Lists.newArrayList(
                                 SectionFrontWidgetType.VISUAL_LEAD,
                                 SectionFrontWidgetType.VISUAL_HERO,
                                 SectionFrontWidgetType.HERO_HEADLINE,
                                 SectionFrontWidgetType.TOP_STORIES,
                                 SectionFrontWidgetType.GLOBE_VOICES)),
    ARTS_TEMPLATE(Sets.newHashSet(
                          SectionFrontWidgetType.FULL_WIDTH_VISUAL_HERO,
                          SectionFrontWidgetType.HEADLINE_LIST_WITH_PHOTOS,
                          SectionFrontWidgetType.HIGHLIGHT_LIST),
                  Lists.newArrayList(
                          SectionFrontWidgetType.FULL_WIDTH_VISUAL_HERO,
                          SectionFrontWidgetType.HEADLINE_LIST_WITH_PHOTOS,
                          SectionFrontWidgetType.HIGHLIGHT_LIST)),
    BUSINESS_TEMPLATE(Sets.newHashSet(
                              SectionFrontWidgetType.TOP_STORIES,
                              SectionFrontWidgetType.HIGHLIGHT_LIST_WITH_PHOTOS,
                              SectionFrontWidgetType.HIGHLIGHT_HERO),
                      Lists.newArrayList(
                              SectionFrontWidgetType.HIGHLIGHT_HERO,
                              SectionFrontWidgetType.HIGHLIGHT_LIST_WITH_PHOTOS,
                              SectionFrontWidgetType.TOP_STORIES)),
    /**
     * Its empty minimum set is a subset of any input, which is why identifyTemplate skips it
     * explicitly.
     */
    UNKNOWN_TEMPLATE(new HashSet<SectionFrontWidgetType>(), new ArrayList<SectionFrontWidgetType>());

    private Set<SectionFrontWidgetType> minimumWidgetTypes;
    private List<SectionFrontWidgetType> sectionFrontArticleOrderByWidgetType;

    private SectionFrontTemplate(Set<SectionFrontWidgetType> minimumWidgetTypes, List<SectionFrontWidgetType> defaultArticlesOrderByWidget) {
        this.minimumWidgetTypes = minimumWidgetTypes;
        this.sectionFrontArticleOrderByWidgetType = defaultArticlesOrderByWidget;
    }

    public static SectionFrontTemplate identifyTemplate(Set<SectionFrontWidgetType> widgetTypes) {
        // Declaration order settles overlaps: a front with HERO_HEADLINE, TOP_STORIES,
        // GLOBE_VOICES, HIGHLIGHT_HERO and HIGHLIGHT_LIST_WITH_PHOTOS meets both the top-stories
        // and business minimums and gets TOP_STORIES_TEMPLATE, so reordering constants changes
        // results.
        for (SectionFrontTemplate template : SectionFrontTemplate.values()) {
            if (template != UNKNOWN_TEMPLATE && widgetTypes.containsAll(template.minimumWidgetTypes)) {
                return template;
            }
        }
        return UNKNOWN_TEMPLATE;
    }

    public List<SectionFrontWidgetType> getSectionFrontArticleOrderByWidgetType() {
        // The enum's own list is returned, so it is shared by every caller for this template.
        return sectionFrontArticleOrderByWidgetType;
    }
}
