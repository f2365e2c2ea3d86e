/*
 * Binds the three layout views a PhotoArticleView needs to its fields, and clears them again.
 * inject looks up each id on the source with findRequiredView, casts the result to the field's
 * type and assigns it; reset sets the same fields to null so the target drops its references to
 * the view tree.
 */
package com.selrator.views.articles;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class PhotoArticleView$$ViewInjector<T extends PhotoArticleView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field description goes along with each lookup, so a missing or mistyped view is
    // reported by field name.
    view = finder.findRequiredView(source, R.id.full_article_section, "field 'sectionText'");
    target.sectionText = finder.castView(view, R.id.full_article_section, "field 'sectionText'");
    view = finder.findRequiredView(source, R.id.full_article_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.full_article_headline, "field 'headline'");
    view = finder.findRequiredView(source, R.id.full_article_photo_cells_container, "field 'photoCellsContainer'");
    target.photoCellsContainer = finder.castView(view, R.id.full_article_photo_cells_container, "field 'photoCellsContainer'");
  }

  @Override public void reset(T target) {
    target.sectionText = null;
    target.headline = null;
    target.photoCellsContainer = null;
  }
}
