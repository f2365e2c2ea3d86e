/*
 * Binds the Arts section front's views by resource id and later releases them: the featured header
 * text and image, the two row containers and the editor picks headline. inject looks up each
 * required view in the source and casts it into its field on the target.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class ArtsSectionFrontView$$ViewInjector<T extends ArtsSectionFrontView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_template_arts_feature_article_header, "field 'featuredArticleHeader'");
    target.featuredArticleHeader = finder.castView(view, R.id.section_template_arts_feature_article_header, "field 'featuredArticleHeader'");
    view = finder.findRequiredView(source, R.id.section_template_arts_feature_article_image, "field 'featuredArticleImage'");
    target.featuredArticleImage = finder.castView(view, R.id.section_template_arts_feature_article_image, "field 'featuredArticleImage'");
    // The two containers bound here are the parents that ArtsSectionFrontView adds its inflated
    // article rows to.
    view = finder.findRequiredView(source, R.id.section_template_arts_cells_container, "field 'articleCellsContainer'");
    target.articleCellsContainer = finder.castView(view, R.id.section_template_arts_cells_container, "field 'articleCellsContainer'");
    view = finder.findRequiredView(source, R.id.section_template_arts_editors_pick_container, "field 'editorPicksContainer'");
    target.editorPicksContainer = finder.castView(view, R.id.section_template_arts_editors_pick_container, "field 'editorPicksContainer'");
    view = finder.findRequiredView(source, R.id.section_template_arts_editors_pick_headline, "field 'editorPicksHeadline'");
    target.editorPicksHeadline = finder.castView(view, R.id.section_template_arts_editors_pick_headline, "field 'editorPicksHeadline'");
  }

  /**
   * Nulls all five fields so the target drops its references to the views bound by inject.
   */
  @Override public void reset(T target) {
    target.featuredArticleHeader = null;
    target.featuredArticleImage = null;
    target.articleCellsContainer = null;
    target.editorPicksContainer = null;
    target.editorPicksHeadline = null;
  }
}
