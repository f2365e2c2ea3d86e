/*
 * Binds the five child views of a FeatureImageView by resource id and connects two of them to its
 * click handlers. Those handlers are attached as DebouncingOnClickListener instances, whose
 * doClick forwards to the target, so rapid repeated taps are filtered. reset nulls the fields
 * only. The listeners stay on the views and keep a reference to the target.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrator.R;

public class FeatureImageView$$ViewInjector<T extends FeatureImageView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feature_image_view_image, "field 'featuredImageView'");
    target.featuredImageView = finder.castView(view, R.id.feature_image_view_image, "field 'featuredImageView'");
    // The lookup text names both the field and the handler, because this view feeds both.
    view = finder.findRequiredView(source, R.id.feature_image_info, "field 'imageInfoIcon' and method 'onFeatureImageInfoClicked'");
    target.imageInfoIcon = finder.castView(view, R.id.feature_image_info, "field 'imageInfoIcon'");
    // The listener is set on the found view itself, and the final target is captured for the
    // callback.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onFeatureImageInfoClicked();
        }
      });
    // Tapping the caption container calls onFeatureImageCaptionClicked on the target.
    view = finder.findRequiredView(source, R.id.feature_image_text_container, "field 'imageTextContainer' and method 'onFeatureImageCaptionClicked'");
    target.imageTextContainer = finder.castView(view, R.id.feature_image_text_container, "field 'imageTextContainer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onFeatureImageCaptionClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.feature_image_caption, "field 'imageCaptionView'");
    target.imageCaptionView = finder.castView(view, R.id.feature_image_caption, "field 'imageCaptionView'");
    view = finder.findRequiredView(source, R.id.feature_image_copyright, "field 'imageCopyrightView'");
    target.imageCopyrightView = finder.castView(view, R.id.feature_image_copyright, "field 'imageCopyrightView'");
  }

  /**
   * Clears the five view fields; it does not remove the click listeners added in inject.
   */
  @Override public void reset(T target) {
    target.featuredImageView = null;
    target.imageInfoIcon = null;
    target.imageTextContainer = null;
    target.imageCaptionView = null;
    target.imageCopyrightView = null;
  }
}
