/*
 * Binds five view fields of a TopStoriesSectionFrontView to child views found by resource id in
 * the given source, and clears them again. inject looks up each required view and casts it to the
 * field's declared type. reset nulls the same fields, so the list in reset must stay in step with
 * the one in inject.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class TopStoriesSectionFrontView$$ViewInjector<T extends TopStoriesSectionFrontView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name is the description passed with each lookup and cast, so a missing or
    // wrongly typed view is reported by the field it was meant for.
    view = finder.findRequiredView(source, R.id.section_template_top_stories_feature_article_header_and_text, "field 'featuredArticleHeader'");
    target.featuredArticleHeader = finder.castView(view, R.id.section_template_top_stories_feature_article_header_and_text, "field 'featuredArticleHeader'");
    view = finder.findRequiredView(source, R.id.section_template_top_stories_feature_article_image, "field 'featuredArticleImage'");
    target.featuredArticleImage = finder.castView(view, R.id.section_template_top_stories_feature_article_image, "field 'featuredArticleImage'");
    view = finder.findRequiredView(source, R.id.section_template_top_stories_articles_container, "field 'articleCellsContainer'");
    target.articleCellsContainer = finder.castView(view, R.id.section_template_top_stories_articles_container, "field 'articleCellsContainer'");
    view = finder.findRequiredView(source, R.id.section_template_top_stories_feature_articles_container, "field 'featureArticlesContainer'");
    target.featureArticlesContainer = finder.castView(view, R.id.section_template_top_stories_feature_articles_container, "field 'featureArticlesContainer'");
    // The most-popular table is bound here like the other four fields, so setupViews can call
    // setupMostPopular on it right away.
    view = finder.findRequiredView(source, R.id.most_popular_table_widget, "field 'mostPopularTableView'");
    target.mostPopularTableView = finder.castView(view, R.id.most_popular_table_widget, "field 'mostPopularTableView'");
  }

  /**
   * Nulls every field that inject set, so the target no longer holds references to views in the
   * layout it was bound from.
   */
  @Override public void reset(T target) {
    target.featuredArticleHeader = null;
    target.featuredArticleImage = null;
    target.articleCellsContainer = null;
    target.featureArticlesContainer = null;
    target.mostPopularTableView = null;
  }
}
