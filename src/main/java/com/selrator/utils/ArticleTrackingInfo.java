/*
 * Holds the analytics strings source, order and pageName, built from section names passed through
 * ArticleUtils.cleanseString. For section "Report on Business" with widget type name "hero",
 * source is "sec_report_on_business_hero" and pageName is "report_on_business:article". The
 * section-only and context constructors leave order null.
 */
package com.selrator.utils;

import com.selrator.views.SectionFrontView;
import com.melmeza.models.Section;

public class ArticleTrackingInfo {

	public String source;
	public String order;
	public String pageName;

	public ArticleTrackingInfo() {
	}

	public ArticleTrackingInfo(Section section, SectionFrontView.SectionFrontArticleInfo articleInfo) {

		super();

		String cleansedSectionName = ArticleUtils.cleanseString(section.name);

		source = "sec_" + cleansedSectionName + "_" + articleInfo.widgetType.name;
		// Link type name "headline" at position 2 gives "headline_2".
		order = articleInfo.linkType.name + "_" + articleInfo.position;
		pageName = cleansedSectionName + ":article";
	}

	public ArticleTrackingInfo(Section section) {

		super();

		String cleansedSectionName = ArticleUtils.cleanseString(section.name);

		source = "sec_" + cleansedSectionName + "_scrolling";
		pageName = cleansedSectionName + ":article";
	}

	public ArticleTrackingInfo(String context) {

		super();

		String cleansedContext = ArticleUtils.cleanseString(context);
		source = cleansedContext;
		pageName = cleansedContext + ":article";
	}

	public ArticleTrackingInfo(String source, String order, String pageName) {

		super();

		this.source = source;
		this.order = order;
		this.pageName = pageName;
	}

}
