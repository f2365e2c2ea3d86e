/*
 * Binds the adFrame field of a VideoAdControllerView to the required child view with id ad_frame,
 * cast to its type; reset sets it back to null.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class VideoAdControllerView$$ViewInjector<T extends VideoAdControllerView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_frame, "field 'adFrame'");
    target.adFrame = finder.castView(view, R.id.ad_frame, "field 'adFrame'");
  }

  @Override public void reset(T target) {
    target.adFrame = null;
  }
}
