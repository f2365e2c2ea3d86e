/*
 * Builds the same source and order strings as ArticleTrackingInfo's section-and-article
 * constructor, without a pageName. The prefix constants expand to "favourite-" and "search-".
 */
package com.selrator.utils;

import com.selrator.views.SectionFrontView;
import com.melmeza.models.Section;

public class ArticleTrackingLink {

	public static final String LINK_FAVORITE_ID = "favourite";
	public static final String LINK_FAVORITE_POSITION_PREFIX = (LINK_FAVORITE_ID + "-");
	public static final String LINK_SEARCH_ID = "search";
	public static final String LINK_SEARCH_POSITION_PREFIX = (LINK_SEARCH_ID + "-");

	public String source;
	public String order;

	public ArticleTrackingLink() {
	}

	public ArticleTrackingLink(Section section, SectionFrontView.SectionFrontArticleInfo articleInfo) {

		super();

		// Section "World News" with widget type "list" gives "sec_world_news_list".
		source = "sec_" + ArticleUtils.cleanseString(section.name) + "_" + articleInfo.widgetType.name;
		order = articleInfo.linkType.name + "_" + articleInfo.position;
	}

}
