package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;

import roboguice.RoboGuice;

/**
 * Section Front Scroll View
 */
public class SectionFrontScrollView extends ScrollView {

	public static final int SCROLL_DISTANCE_TO_INTERCEPT_EVENTS = 50;
	public static final int MAX_OVER_SCROLL_Y = 140;
	/**
	 * -140 / 4 = -35: the text appears once the pull passes 35 px.
	 */
	public static final int SHOW_TEXT_ON_OVER_SCROLL_THRESHOLD = -MAX_OVER_SCROLL_Y / 4;
	public static final int OVER_SCROLL_POSITION_REFRESH_THRESHOLD = -100;
	public static final int AT_BOTTOM_THRESHOLD = 20;

	public static class RefreshSectionEvent {
		public int sectionId;

		RefreshSectionEvent(int sectionId) {
			this.sectionId = sectionId;
		}
	}

	@Inject
	Bus bus;

	/**
	 * The pullToRefreshTextView set on this view
	 */
	TextView pullToRefreshTextView;
	/**
	 * The id of the current section
	 */
	private int sectionId = 0;
	/**
	 * Time in ms for when we last refreshed the section
	 */
	private long lastRefresh = System.currentTimeMillis();
	/**
	 * Contains the current of the over scroll. This is set in onOverScrolled()
	 * The isRefreshOnReleaseDelta() method will use this delta to determine if a refresh should be initiated
	 */
	private int lastOverScrollY = 0;
	/**
	 * Last down y position set in interceptWhenScrollingTooFar(MotionEvent)
	 */
	private float lastDownY = 0;
	/**
	 * Last down x position set in interceptWhenScrollingTooFar(MotionEvent)
	 */
	private float lastDownX = 0;
	/**
	 * Boolean that's set to true if we are interception touch events
	 */
	private boolean interceptTouchEvents = false;
	/**
	 * This boolean is true whenever the scroll view is at the bottom
	 */
	private boolean atBottomOfScroll = false;

	public SectionFrontScrollView(Context context) {
		super(context);
		setupView();
	}

	public SectionFrontScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public SectionFrontScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	void setupView() {
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		if (!isInEditMode()) {
			RoboGuice.injectMembers(getContext(), this);
		}
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setPullToRefreshTextView(TextView pullToRefreshTextView) {
		this.pullToRefreshTextView = pullToRefreshTextView;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// scrollY is negative while pulled past the top.
		lastOverScrollY = scrollY;
	}

	public boolean isAtBottom() {
		return atBottomOfScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Feeding every intercepted event to onTouchEvent keeps over-scroll tracking and the
		// release-to-refresh check running, even while a child is handling the gesture.
		onTouchEvent(ev);
		// For example, child height 2000, own height 800 and scrollY 1190 leave 10, which is under
		// 20, so the view counts as at the bottom.
		atBottomOfScroll = getChildAt(0).getMeasuredHeight() - getHeight() - getScrollY() < AT_BOTTOM_THRESHOLD;
		return interceptWhenScrollingTooFar(ev);
	}


	private boolean interceptWhenScrollingTooFar(MotionEvent ev) {
		boolean retVal = false;
		final int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastDownX = ev.getX();
				lastDownY = ev.getY();
				interceptTouchEvents = false;
				break;
			case MotionEvent.ACTION_UP:
				if (interceptTouchEvents) {
					interceptTouchEvents = false;
					// Once interception has started, the up event is intercepted too, and the flag
					// is cleared for the next gesture.
					retVal = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = lastDownX - ev.getX();
				float dy = lastDownY - ev.getY();
				double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
				// For example, dx 30 and dy 40 give exactly 50, which does not intercept; the
				// distance must exceed 50.
				if (distance > SCROLL_DISTANCE_TO_INTERCEPT_EVENTS) {
					interceptTouchEvents = true;
					retVal = true;
				}
				break;
			default:
				interceptTouchEvents = false;
				break;
		}
		return retVal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			if (isRefreshOnReleaseDelta(lastOverScrollY)) {
				long currentTime = System.currentTimeMillis();
				// sanity check
				if (currentTime - lastRefresh > 500) {
					lastRefresh = currentTime;
					bus.post(new RefreshSectionEvent(sectionId));
				}
				lastOverScrollY = 0;
				consumed = true;
			}
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture clears the over-scroll so the pull text is hidden.
			lastOverScrollY = 0;
		}
		handlePullToRefreshText(lastOverScrollY);
		return consumed || super.onTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean scrollingUpward = deltaY < 0;
		// Over-scroll is allowed only when pulling down (deltaY < 0), capped at 140 px.
		// Over-scroll past the bottom is 0.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				scrollingUpward ? MAX_OVER_SCROLL_Y : 0,
				isTouchEvent);
	}

	private void handlePullToRefreshText(int deltaY) {
		if (pullToRefreshTextView != null) {
			if (deltaY < SHOW_TEXT_ON_OVER_SCROLL_THRESHOLD) {
				pullToRefreshTextView.setVisibility(VISIBLE);
				pullToRefreshTextView.setText(getContext().getString(
						isRefreshOnReleaseDelta(deltaY) ? R.string.release_to_refresh : R.string.pull_to_refresh
				));
			} else {
				pullToRefreshTextView.setVisibility(GONE);
			}
		}
	}

	private boolean isRefreshOnReleaseDelta(int deltaY) {
		return deltaY < OVER_SCROLL_POSITION_REFRESH_THRESHOLD;
	}
}
