/*
 * Declares the ad operations the app relies on: banner ads for section and article pages, an
 * interstitial ad, and a video ad URL. Load results come back through an AdLoaderListener.
 */
package com.melmeza.adutils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public interface AdLoader {

	void loadSectionAd(Activity activity, PublisherAdView adView, String sectionName, String adZone, AdLoaderListener listener, boolean fullScreenOnly);

	/**
	 * Convenience form of the call above. GoogleAdLoader passes true for fullScreenOnly, so only
	 * full-screen sizes are requested.
	 */
	void loadSectionAd(Activity activity, PublisherAdView adView, String sectionName, String adZone, AdLoaderListener listener);

	void loadArticleAd(Activity activity, PublisherAdView adView, String adZone, AdLoaderListener listener);

	/**
	 * Returns the interstitial object at once; whether it loaded is reported later through the
	 * listener.
	 */
	PublisherInterstitialAd loadInterstitialAd(Activity activity, AdLoaderListener listener);

	String getVideoAdUrl(Context context, String homeSection, String navSection);
}
