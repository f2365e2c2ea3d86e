// Stand-in for the IMA SDK (not the real SDK): a request for a video ad. The stand-in fetches no
// ad, so the tag URL is not kept.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {
	private AdDisplayContainer adDisplayContainer;

	AdsRequest() {
	}

	public void setAdTagUrl(String adTagUrl) {
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		this.adDisplayContainer = adDisplayContainer;
	}

	public AdDisplayContainer getAdDisplayContainer() {
		return adDisplayContainer;
	}
}
