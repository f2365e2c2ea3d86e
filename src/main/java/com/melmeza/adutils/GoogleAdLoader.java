/*
 * Builds DoubleClick publisher ad requests for banner, interstitial and video ads, picking the ad
 * unit id from the build endpoint and the allowed sizes from the device. Section and article loads
 * choose a size list by device class, filter it against the screen size in dp, and attach
 * targeting extras from generateAdBundle. loadAd then wires an AdListener that forwards results to
 * the AdLoaderListener only while it reports itself active. The phone flag, the screen size and
 * the small-tablet status are static, so all instances share them; setPhone or setTablet should
 * run before any load.
 */
package com.melmeza.adutils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.melmeza.R;
import com.melmeza.network.GlobalEndpointSettings;
import com.melmeza.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

public class GoogleAdLoader implements AdLoader {
	/**
	 * When the endpoint is QADEV, test ads are forced and setAdUnitID cannot move away from the
	 * test unit.
	 */
	private static final boolean TEST_ADS = GlobalEndpointSettings.GlobalEndpoint.QADEV == GlobalEndpointSettings.ENDPOINT;
	/**
	 * Holds a string resource id, not the unit id itself; each load resolves it with getString.
	 */
	private static int AD_UNIT_ID = TEST_ADS ? R.string.adunitid_test : R.string.adunitid_production;
	/**
	 * Filled on first use and never refreshed, so later loads keep the first reading even if the
	 * screen size changes.
	 */
	private static Integer deviceWidthInDp, deviceHeightInDp;
	private static Boolean smallTablet;

	public static void setAdUnitID(int adunitIDRef) {
		AD_UNIT_ID = TEST_ADS ? R.string.adunitid_test : adunitIDRef;
	}

	/**
	 * Defaults to tablet; when true, getFilteredAdSizes uses the phone list whatever the
	 * small-tablet check says.
	 */
	private static boolean isPhone = false;

	public static void setPhone() {
		isPhone = true;
	}

	public static void setTablet() {
		isPhone = false;
	}

	/**
	 * These key names must match the ${...} placeholders in VIDEO_AD_URL, or StrSubstitutor leaves
	 * a placeholder unreplaced.
	 */
	private static String KEY_AD_UNIT_ID = "adUnitId";
	private static String KEY_SECTION_PATH = "sectionPath";
	private static String KEY_ADPG = "adpg";
	private static String KEY_ARENA = "arena";
	private static String KEY_TIMESTAMP = "timestamp";


	// The ${...} placeholders are filled in by StrSubstitutor in getVideoAdUrl
	private static final String VIDEO_AD_URL = "http://pubads.g.doubleclick.net/gampad/ads?sz=576x324"
			+ "&iu=${adUnitId}.video/${sectionPath}&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2"
			+ "&unviewed_position_start=1&url=http%3a%2f%2fwww.news-site.example"
			+ "&correlator=${timestamp}"
			+ "&cust_params=adpg%3D${adpg}%26arena%3D${arena}%26pos%3Dvideo%26loc%3Dart&";

	/**
	 * isFullScreenAd matches against this list on exact width and height.
	 */
	private static final AdSize[] fullScreenAds = new AdSize[]{new AdSize(600, 700), new AdSize(728, 984)};

	private static final AdSize[] smallDevicesAdSizesBucket = new AdSize[]{AdSize.BANNER,
			AdSize.MEDIUM_RECTANGLE,
			new AdSize(300, 50),
			new AdSize(600, 700),
			new AdSize(600, 250),
			new AdSize(600, 500)};

	private static final AdSize[] phoneSpecificAdSizes = new AdSize[]{AdSize.BANNER,
			AdSize.MEDIUM_RECTANGLE,
			new AdSize(320, 250),
			new AdSize(300, 50),
			new AdSize(360, 50),
			new AdSize(160, 600)};

	private static final AdSize[] largeDevicesAdSizesBucket = new AdSize[]{AdSize.BANNER,
			AdSize.LEADERBOARD,
			AdSize.MEDIUM_RECTANGLE,
			new AdSize(728, 250),
			new AdSize(728, 500),
			new AdSize(728, 984),
			new AdSize(800, 250),
			new AdSize(800, 500)};

	/**
	 * Example: homeSection "News" with a null navSection gives sectionPath "news/news", adpg
	 * "news" and arena "news%2Cnews", where %2C is an encoded comma because arena sits inside the
	 * encoded cust_params. homeSection must not be null, because toLowerCase runs before
	 * cleanseString's null check.
	 */
	public String getVideoAdUrl(Context context, String homeSection, String navSection) {
		navSection = (navSection == null ? homeSection : navSection);
		homeSection = cleanseString(homeSection.toLowerCase());
		navSection = cleanseString(navSection.toLowerCase());
		String sectionPath = homeSection + "/" + navSection;
		String adpg = navSection;
		String arena = homeSection + "%2C" + navSection;
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put(KEY_AD_UNIT_ID, context.getString(AD_UNIT_ID));
		valueMap.put(KEY_SECTION_PATH, sectionPath);
		valueMap.put(KEY_ADPG, adpg);
		valueMap.put(KEY_ARENA, arena);
		// nanoTime gives each URL a different correlator value.
		valueMap.put(KEY_TIMESTAMP, String.valueOf(System.nanoTime()));
		String videoAdUrl = StrSubstitutor.replace(VIDEO_AD_URL, valueMap);
		Log.d("Video Ad URL: " + videoAdUrl, "GLOBE");
		return videoAdUrl;
	}

	/**
	 * Null becomes an empty string and spaces become underscores, so "Top Stories" becomes
	 * "top_stories".
	 */
	private static String cleanseString(String string) {
		return (string == null ? "" : string.toLowerCase().replace(' ', '_'));
	}

	@Override
	public PublisherInterstitialAd loadInterstitialAd(Activity activity, final AdLoaderListener listener) {
		Bundle bundle = generateAdBundle(activity);
		bundle.putString("pos", "ntsl");
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		adRequestBuilder.addNetworkExtras(new AdMobExtras(bundle))
				.build();

		final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(activity);
		// Interstitials use their own unit: the base id with ".ntsl" appended.
		interstitialAd.setAdUnitId(activity.getString(AD_UNIT_ID) + ".ntsl");
		// Unlike banner loads, these callbacks check only for null and ignore isActive.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				if (listener != null)
					listener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (listener != null)
					listener.onAdFailedToLoad(interpretErrorCode(errorCode));
			}

			@Override
			public void onAdLoaded() {
				if (listener != null)
					listener.onInterstitialAdLoaded(interstitialAd);
			}
		});
		// Loading is asynchronous. With the default listener, the ad shows as soon as onAdLoaded
		// fires.
		interstitialAd.loadAd(adRequestBuilder.build());
		return interstitialAd;

	}

	@Override
	public void loadArticleAd(Activity activity, PublisherAdView adView, String adZone, AdLoaderListener listener) {
		// Any exception, such as one from a null adZone, is logged and swallowed, and the listener
		// gets no callback.
		try {
			// Example: "news,local" gives arena "news,local" and adpg "local". An input made only
			// of commas splits to an empty array, so adpg is left out.
			String[] adZoneSet = adZone.split(",");
			adView.setAdUnitId(activity.getString(AD_UNIT_ID));
			// Passing false filters the sizes by both screen width and screen height.
			adView.setAdSizes(getFilteredAdSizes(activity, false));
			Bundle bundle = generateAdBundle(activity);
			bundle.putString("pos", "mobiflex");
			bundle.putString("loc", "art");
			bundle.putString("arena", adZone);
			if (adZoneSet.length > 0)
				bundle.putString("adpg", adZoneSet[adZoneSet.length - 1]);
			loadAd(adView, bundle, listener);
		} catch (Exception e) {
			Log.e(GoogleAdLoader.class.getSimpleName(), "Load ad failed with Exception " + e.toString());
		}
	}

	@Override
	public void loadSectionAd(Activity activity, PublisherAdView adView, String sectionName, String adZone, AdLoaderListener listener, boolean fullScreenOnly) {
		// There is no try/catch here, so a null sectionName or adZone throws. "Top Stories" yields
		// the unit id "<unit>/top_stories".
		String cleansedSectionName = sectionName.toLowerCase().replace(' ', '_');
		adView.setAdUnitId(activity.getString(AD_UNIT_ID) + "/" + cleansedSectionName);
		AdSize[] adSizes = getFilteredAdSizes(activity, fullScreenOnly);
		// The ad view rejects an empty size list, which a phone always gets for full-screen-only
		// ads (its list has no full-screen size), so the load fails here instead.
		if (adSizes.length == 0) {
			if (listener != null && listener.isActive())
				listener.onAdFailedToLoad(interpretErrorCode(PublisherAdRequest.ERROR_CODE_NO_FILL));
			return;
		}
		adView.setAdSizes(adSizes);
		String[] adZoneSet = adZone.split(",");
		Bundle bundle = generateAdBundle(activity);
		bundle.putString("pos", "tween");
		bundle.putString("loc", "sec");
		bundle.putString("arena", adZone);
		if (adZoneSet.length > 0)
			bundle.putString("adpg", adZoneSet[adZoneSet.length - 1]);
		loadAd(adView, bundle, listener);
	}

	@Override
	public void loadSectionAd(Activity activity, PublisherAdView adView, String sectionName, String adZone, AdLoaderListener listener) {
		// The short form always requests full-screen sizes only.
		loadSectionAd(activity, adView, sectionName, adZone, listener, true);

	}

	private Bundle generateAdBundle(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("dorient", "port");
		// "A" marks a small tablet; every other device is sent as "B".
		bundle.putString("mode", (isSmallTablet(activity) ? "A" : "B"));
		return bundle;
	}

	private void loadAd(final PublisherAdView adView, Bundle bundle, final AdLoaderListener listener) {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The view reports which of the allowed sizes the server filled.
				AdSize adSize = adView.getAdSize();
				if (canNotify())
					listener.onAdLoaded(adView, adSize, isFullScreenAd(adSize));
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (canNotify())
					listener.onAdFailedToLoad(interpretErrorCode(errorCode));
			}

			@Override
			public void onAdClosed() {
				if (listener != null)
					listener.onAdClosed();
			}

			private boolean canNotify() {
				return listener != null && listener.isActive();
			}
		});
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		PublisherAdRequest adRequest = adRequestBuilder.addNetworkExtras(new AdMobExtras(bundle))
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Example: a phone 320dp wide and 640dp tall, with fullScreenAdOnly false, drops only 360x50
	 * for its width and keeps the other five phone sizes. With fullScreenAdOnly true, height is
	 * not checked, so a large tablet 800dp wide keeps 728x984 even on a shorter screen.
	 */
	private AdSize[] getFilteredAdSizes(Activity activity, boolean fullScreenAdOnly) {
		List<AdSize> filteredAdSizes = new ArrayList<AdSize>();
		AdSize[] adSizes;
		// isSmallTablet runs and caches its result even for phones, whose list is then replaced.
		if (isSmallTablet(activity))
			adSizes = smallDevicesAdSizesBucket;
		else
			adSizes = largeDevicesAdSizesBucket;
		if (isPhone)
			adSizes = phoneSpecificAdSizes;
		int deviceWidthInDp = getDeviceWidthInDp(activity);
		int deviceHeightInDp = getDeviceHeightInDp(activity);

		for (AdSize adSize : adSizes) {
			if (adSize.getWidth() <= deviceWidthInDp) {
				if (fullScreenAdOnly) {
					if (isFullScreenAd(adSize))
						filteredAdSizes.add(adSize);
				} else {
					if (adSize.getHeight() <= deviceHeightInDp)
						filteredAdSizes.add(adSize);
				}
			}
		}
		// Sizes keep their list order, and the result may be empty.
		return filteredAdSizes.toArray(new AdSize[0]);
	}

	private boolean isFullScreenAd(AdSize candidateAdSize) {
		boolean fullScreenAd = false;
		for (AdSize adSize : fullScreenAds) {
			if (candidateAdSize.getWidth() == adSize.getWidth()
					&& (candidateAdSize.getHeight() == adSize.getHeight())) {
				fullScreenAd = true;
				break;
			}
		}
		return fullScreenAd;
	}

	/**
	 * Codes not listed here map to an empty message.
	 */
	private String interpretErrorCode(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
			case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR: {
				errorMessage = "Internal error.";
				break;
			}
			case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST: {
				errorMessage = "Invalid ad request.";
				break;
			}
			case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR: {
				errorMessage = "Network error";
				break;
			}
			case PublisherAdRequest.ERROR_CODE_NO_FILL: {
				errorMessage = "No fill from the server.";
				break;
			}

		}
		return errorMessage;

	}

	private boolean isSmallTablet(Activity activity) {
		// Read once on the first call, then shared by all instances for the rest of the process.
		if (smallTablet == null)
			smallTablet = ScreenUtils.isSmallTablet(activity);
		return smallTablet;
	}

	private int getDeviceWidthInDp(Activity activity) {
		if (deviceWidthInDp == null)
			deviceWidthInDp = ScreenUtils.getScreenWidthInDp(activity);
		return deviceWidthInDp;
	}

	private int getDeviceHeightInDp(Activity activity) {
		if (deviceHeightInDp == null)
			deviceHeightInDp = ScreenUtils.getScreenHeightInDp(activity);
		return deviceHeightInDp;
	}
}
