/*
 * Binds the child views of a CollapsedArticleView to its package-private fields by resource id,
 * and clears them again. inject looks up each view in the given source and assigns it to the
 * matching field, casting it to the field's type where needed. reset sets the same six fields back
 * to null. The text passed with each lookup names the field, for use in the error raised when a
 * required view is missing.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class CollapsedArticleView$$ViewInjector<T extends CollapsedArticleView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_result_headline, "field 'headlineView'");
    target.headlineView = finder.castView(view, R.id.search_result_headline, "field 'headlineView'");
    view = finder.findRequiredView(source, R.id.full_article_date_label, "field 'dateLabel'");
    target.dateLabel = finder.castView(view, R.id.full_article_date_label, "field 'dateLabel'");
    view = finder.findRequiredView(source, R.id.full_article_date_time, "field 'dateTime'");
    target.dateTime = finder.castView(view, R.id.full_article_date_time, "field 'dateTime'");
    view = finder.findRequiredView(source, R.id.search_result_article_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.search_result_article_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.collapsed_article_expand_button, "field 'expandButton'");
    // expandButton and progressBar are declared as plain View, so the found view is assigned
    // without a cast.
    target.expandButton = view;
    view = finder.findRequiredView(source, R.id.collapsed_article_progress_bar, "field 'progressBar'");
    target.progressBar = view;
  }

  /**
   * Nulls every field that inject set, so the target no longer holds references to its child
   * views.
   */
  @Override public void reset(T target) {
    target.headlineView = null;
    target.dateLabel = null;
    target.dateTime = null;
    target.imageView = null;
    target.expandButton = null;
    target.progressBar = null;
  }
}
