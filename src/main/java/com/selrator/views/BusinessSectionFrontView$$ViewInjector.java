/*
 * Binds the Business section front's views by resource id and later releases them: the featured
 * header and image, two row containers, the insight headline and the most popular table. inject
 * finds each required view in the source and casts it into the matching target field.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class BusinessSectionFrontView$$ViewInjector<T extends BusinessSectionFrontView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_template_business_feature_article_header_and_text, "field 'featuredArticleHeader'");
    target.featuredArticleHeader = finder.castView(view, R.id.section_template_business_feature_article_header_and_text, "field 'featuredArticleHeader'");
    view = finder.findRequiredView(source, R.id.section_template_business_feature_article_image, "field 'featuredArticleImage'");
    target.featuredArticleImage = finder.castView(view, R.id.section_template_business_feature_article_image, "field 'featuredArticleImage'");
    view = finder.findRequiredView(source, R.id.section_template_business_articles_container, "field 'articleCellsContainer'");
    target.articleCellsContainer = finder.castView(view, R.id.section_template_business_articles_container, "field 'articleCellsContainer'");
    view = finder.findRequiredView(source, R.id.section_template_business_insight_analysis_container, "field 'insightAndAnalysisContainer'");
    target.insightAndAnalysisContainer = finder.castView(view, R.id.section_template_business_insight_analysis_container, "field 'insightAndAnalysisContainer'");
    view = finder.findRequiredView(source, R.id.section_template_business_insight_analysis_headline, "field 'insightAndAnalysisHeadline'");
    target.insightAndAnalysisHeadline = finder.castView(view, R.id.section_template_business_insight_analysis_headline, "field 'insightAndAnalysisHeadline'");
    // The most popular table uses a shared id rather than a business-specific one, so any layout
    // used here must still contain it.
    view = finder.findRequiredView(source, R.id.most_popular_table_widget, "field 'mostPopularTableView'");
    target.mostPopularTableView = finder.castView(view, R.id.most_popular_table_widget, "field 'mostPopularTableView'");
  }

  /**
   * Nulls all six fields so the target no longer holds the views bound by inject.
   */
  @Override public void reset(T target) {
    target.featuredArticleHeader = null;
    target.featuredArticleImage = null;
    target.articleCellsContainer = null;
    target.insightAndAnalysisContainer = null;
    target.insightAndAnalysisHeadline = null;
    target.mostPopularTableView = null;
  }
}
