// Stand-in for Google Mobile Ads (not the real SDK): a banner slot that, once loaded, shows a plain
// blue box with the word "Ad" at the first of its ad sizes.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdSize[] adSizes = new AdSize[0];
	private AdSize adSize;
	private AdListener adListener = new AdListener() {
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** The size of the loaded ad, or null before one has loaded. */
	public AdSize getAdSize() {
		return adSize;
	}

	/** Answers later on the main thread: an ad without unit id or sizes fails as an invalid request. */
	public void loadAd(PublisherAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adSizes.length == 0) {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
					return;
				}
				adSize = adSizes[0];
				TextView box = new TextView(getContext());
				box.setText("Ad");
				box.setGravity(Gravity.CENTER);
				box.setTextColor(Color.WHITE);
				box.setBackgroundColor(0xFF1565C0);
				removeAllViews();
				addView(box, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
				adListener.onAdLoaded();
			}
		});
	}

	/** Drops a pending load and the shown ad. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
