/*
 * Binds the two views that MostPopularTableView fills: each is looked up by resource id in the
 * given source and cast to its field's type. reset sets both fields back to null.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class MostPopularTableView$$ViewInjector<T extends MostPopularTableView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted description names the field, so a failed lookup or cast reports which binding
    // could not be made.
    view = finder.findRequiredView(source, R.id.most_popular_table_headline, "field 'interestingHeadline'");
    target.interestingHeadline = finder.castView(view, R.id.most_popular_table_headline, "field 'interestingHeadline'");
    view = finder.findRequiredView(source, R.id.most_popular_table_container, "field 'interestingTable'");
    target.interestingTable = finder.castView(view, R.id.most_popular_table_container, "field 'interestingTable'");
  }

  @Override public void reset(T target) {
    target.interestingHeadline = null;
    target.interestingTable = null;
  }
}
