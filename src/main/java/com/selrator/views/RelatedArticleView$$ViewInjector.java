/*
 * Binds the headline text and image views of RelatedArticleView by resource id. Each view gets a
 * click listener that calls the matching handler on the target. reset clears both fields but
 * leaves the listeners attached.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrator.R;

public class RelatedArticleView$$ViewInjector<T extends RelatedArticleView> implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous listeners below can capture it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.full_article_related_headline, "field 'articleHeadline' and method 'onArticleHeadlineClicked'");
    target.articleHeadline = finder.castView(view, R.id.full_article_related_headline, "field 'articleHeadline'");
    // The debouncing listener drops a repeat click that comes too soon after one just handled, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view) {
        target.onArticleHeadlineClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.full_article_related_image, "field 'articleImageView' and method 'onArticleImageViewClicked'");
    target.articleImageView = finder.castView(view, R.id.full_article_related_image, "field 'articleImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View view) {
        target.onArticleImageViewClicked();
      }
    });
  }

  @Override public void reset(T target) {
    target.articleHeadline = null;
    target.articleImageView = null;
  }
}
