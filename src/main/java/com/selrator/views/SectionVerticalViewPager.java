package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrator.R;

/**
 * A SectionVerticalViewPager subtly extends VerticalViewPager. The added logic determines if vertical swiping (page
 * change) is allowed. The reason for this is that sometimes we want vertical page swiping but still
 * be able to scroll within the containing scroll views (or other views).
 * <p/>
 * Through the touch listeners we detect when the current view is in fact at vertical scroll bottom, such as within
 * a SectionFrontScrollView. If it is at scroll bottom we take control of the touch and do the page swipe
 * ourselves.
 */
public class SectionVerticalViewPager extends VerticalViewPager {

	public static final int INTERCEPT_TOUCHES_THRESHOLD = 10;

	private float lastDownY = 0;
	private View firstChild;
	private boolean isPagingEnabled = true;

	public SectionVerticalViewPager(Context context) {
		super(context);
	}

	public SectionVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the first page is handled here
		if (getCurrentItem() == 0) {
			boolean interceptTouchEvents = false;
			// Get touch down y (y=0 at top of screen)
			final int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastDownY = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					// We are swiping upward towards the second page
					float dy = lastDownY - ev.getY();
					if (dy > INTERCEPT_TOUCHES_THRESHOLD) {
						interceptTouchEvents = true;
					} else {
						interceptTouchEvents = false;
					}
					break;
				default:
					interceptTouchEvents = false;
					break;
			}

			if (interceptTouchEvents) {
				// Look up the section front scroll view of the first page
				if (firstChild == null) {
					firstChild = getChildAt(0).findViewById(R.id.section_front_content_container);
				}
				if (firstChild instanceof SectionFrontScrollView) {
					// Only take over the touch if the scroll view is already at its bottom (a swipe would
					// change view pager page).
					if (((SectionFrontScrollView) firstChild).isAtBottom()) {
						// Takes the gesture from the child by feeding it to this pager's own
						// onTouchEvent.
						onTouchEvent(ev);
						return true;
					}
				}
			}
		}
		// When paging is disabled, nothing is intercepted here except the bottom-of-scroll
		// takeover above.
		return isPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isPagingEnabled && super.onTouchEvent(ev);
	}

	public boolean isPagingEnabled() {
		return isPagingEnabled;
	}

	public void enablePaging() {
		isPagingEnabled = true;
	}

	public void disablePaging() {
		isPagingEnabled = false;
	}


	@Override
	void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		//Clear the first child when setting a new section
		firstChild = null;
		super.setCurrentItemInternal(item, smoothScroll, always, velocity);
	}
}
