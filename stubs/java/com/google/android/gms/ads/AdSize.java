// Stand-in for Google Mobile Ads (not the real SDK): an ad slot size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	private static final int FULL_WIDTH = -1;
	private static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * FULL_WIDTH is scaled like any other width, giving a negative size, whereas the SDK returns
	 * the screen width.
	 */
	public int getWidthInPixels(Context context) {
		return Math.round(width * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}

	public boolean isAutoHeight() {
		return height == AUTO_HEIGHT;
	}

	public boolean isFullWidth() {
		return width == FULL_WIDTH;
	}
}
