/*
 * Binds the two image views of an ArticleImageWithTypeIndicator by resource id and later releases
 * them. inject finds each required view in the source and casts it into the matching target field;
 * reset undoes that.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class ArticleImageWithTypeIndicator$$ViewInjector<T extends ArticleImageWithTypeIndicator> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a layout lacking this id fails here rather than leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.article_image_with_type_indicator_image, "field 'image'");
    target.image = finder.castView(view, R.id.article_image_with_type_indicator_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.article_image_with_type_indicator_type_image, "field 'typeImage'");
    target.typeImage = finder.castView(view, R.id.article_image_with_type_indicator_type_image, "field 'typeImage'");
  }

  /**
   * Nulls both fields so the target no longer holds the views it was bound to.
   */
  @Override public void reset(T target) {
    target.image = null;
    target.typeImage = null;
  }
}
