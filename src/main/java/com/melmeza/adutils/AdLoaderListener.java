/*
 * Callback base for ad loads; every hook is a no-op except the interstitial one, which shows the
 * ad immediately.
 */
package com.melmeza.adutils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public abstract class AdLoaderListener {

	/**
	 * Banner results are dropped unless this returns true.
	 */
	public abstract boolean isActive();

	public void onAdLoaded(PublisherAdView publisherAdView, AdSize adSize, boolean fullScreen) {
	}

	public void onAdFailedToLoad(String errorMessage) {
	}

	public void onInterstitialAdLoaded(PublisherInterstitialAd interstitialAd) {
		interstitialAd.show();
	}

	public void onAdClosed() {
	}
}
