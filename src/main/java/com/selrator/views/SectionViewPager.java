/*
 * A ViewPager whose touch interception can be switched off, leaving every touch to its children.
 */
package com.selrator.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SectionViewPager extends ViewPager {

	private boolean touchInterceptionEnabled = true;

	public SectionViewPager(Context context) {
		super(context);
	}

	public SectionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void disableTouchInterception() {
		touchInterceptionEnabled = false;
	}

	public void enableTouchInterception() {
		touchInterceptionEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, returns false without calling the parent logic, so the pager cannot
		// start a swipe.
		return touchInterceptionEnabled && super.onInterceptTouchEvent(ev);
	}
}
