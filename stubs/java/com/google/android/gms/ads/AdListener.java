// Stand-in for Google Mobile Ads (not the real SDK): the callbacks an ad view or interstitial reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
