/*
 * Maps the scroll offset of a PagingScrollView to a page on a CirclePagingIndicator, registering
 * itself as a scroll listener on construction. recomputeChildHeight waits for the next layout of
 * the scroll view's first child. It then stretches that child to at least the page height and
 * recomputes the page count and the scroll range. Each scroll event converts the offset to a page,
 * and the indicator is updated only when that page differs from the last one.
 */
package com.selrator.views;

import android.view.View;
import android.view.ViewGroup;

public class PagingIndicationHandler implements PagingScrollView.OnScrollChangedListener {
  private CirclePagingIndicator pagingIndicator;
  private PagingScrollView scrollView;
  private int pages = 0;
  private int pageHeight = 0;
  private int previousPage = -1;
  private int maxScrollAmount = 0;
  private int childHeight = 0;
  /**
   * Keeps a second layout listener from being added while one is still pending; it is cleared when
   * that listener fires.
   */
  boolean hasScrollViewOnLayoutChangeListener = false;

  public PagingIndicationHandler(PagingScrollView scrollView, CirclePagingIndicator pagingIndicator) {
    this.scrollView = scrollView;
    this.pagingIndicator = pagingIndicator;
    scrollView.addOnScrollChangedListener(this);
  }

  @Override
  public void onScrollChanged(int x, int y, int oldx, int oldy) {
    // With pages 3 and maxScrollAmount 600, y 300 gives 0.5 and floor(1.5) = page 1. y 600 gives
    // 3, which the check below clamps to page 2.
    float percentage = Math.max(0, y / (float) maxScrollAmount);
    int page = (int)Math.floor(pages * percentage);
    if(page >= pages) {
      page = pages - 1;
    }
    if(previousPage != page) {
      onPageChanged(page);
    }
    previousPage = page;
  }

  public void recomputeChildHeight() {
    if(!hasScrollViewOnLayoutChangeListener) {
      hasScrollViewOnLayoutChangeListener = true;
      final View child = scrollView.getChildAt(0);
      View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          childHeight = child.getMeasuredHeight();
          adjustChildHeightToFillHeight();
          computePages();
          // The listener removes itself, so each recomputeChildHeight call covers a single layout
          // pass.
          child.removeOnLayoutChangeListener(this);
          hasScrollViewOnLayoutChangeListener = false;
        }
      };
      child.addOnLayoutChangeListener(listener);
    }
  }
  private void adjustChildHeightToFillHeight() {
    if(childHeight < pageHeight) {
      final View child = scrollView.getChildAt(0);
      ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
      layoutParams.height = pageHeight;
      child.setLayoutParams(layoutParams);
      childHeight = pageHeight;
    }
  }

  private void computePages() {
    pageHeight = scrollView.getMeasuredHeight();
    // Rounds child height over viewport height and then holds the result to 1..10. A 2500 px child
    // in a 1000 px viewport gives 3 pages.
    pages = Math.round(childHeight / (float) pageHeight);
    pages = Math.max(1, pages);
    pages = Math.min(10, pages);
    maxScrollAmount = childHeight - pageHeight;
    onNumberOfPagesUpdated(pages);
  }
  private void onNumberOfPagesUpdated(int pages) {
    // A single page hides the indicator instead of showing one dot.
    if(pages > 1) {
      pagingIndicator.setCount(pages);
      pagingIndicator.setVisibility(View.VISIBLE);
    } else {
      pagingIndicator.setVisibility(View.GONE);
    }
  }

  private void onPageChanged(int page) {
    pagingIndicator.setCurrentPage(page);
  }
}
