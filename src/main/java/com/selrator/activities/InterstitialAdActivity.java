/*
 * Shows an interstitial ad as soon as the activity is created. Whether the ad fails to load or is
 * closed, it moves on to SectionsActivity in a fresh task, driven entirely by the injected
 * loader's listener callbacks.
 */
package com.selrator.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.selrator.R;
import com.melmeza.adutils.AdLoader;
import com.melmeza.adutils.AdLoaderListener;

public class InterstitialAdActivity extends BaseActivity {

	@Inject
	private AdLoader adLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstitial_ad);
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		
		// The listener's isActive is answered by this activity's own isActive from BaseActivity.
		adLoader.loadInterstitialAd(this, new AdLoaderListener() {
			
			
			@Override
			public void onAdFailedToLoad(String errorMessage) {
				super.onAdFailedToLoad(errorMessage);
				launchMainActivity();
			}
			
			@Override
			public void onAdClosed() {
				launchMainActivity();
			}
			
			@Override
			public boolean isActive() {
				return InterstitialAdActivity.this.isActive();
			}
		});

	}
	
	private void launchMainActivity() {
		Intent intent = new Intent(this, SectionsActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the current task before starting the sections
		// screen, so Back from there does not return to this ad screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
