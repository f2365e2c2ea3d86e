// Stand-in for the IMA SDK (not the real SDK): makes the objects of an ads request.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkFactory {
	private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

	private ImaSdkFactory() {
	}

	public static ImaSdkFactory getInstance() {
		return INSTANCE;
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public CompanionAdSlot createCompanionAdSlot() {
		return new CompanionAdSlot();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
