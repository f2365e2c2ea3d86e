// Stand-in for the IMA SDK (not the real SDK): a slot for the banner shown beside a video ad.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class CompanionAdSlot {
	private ViewGroup container;
	private int width;
	private int height;

	CompanionAdSlot() {
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public ViewGroup getContainer() {
		return container;
	}

	/** Size in pixels; 0 means the slot fills its container. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
