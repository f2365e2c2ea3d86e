// Stand-in for Google Mobile Ads (not the real SDK): a full-screen ad shown as a plain green
// dialog with the word "Ad"; it closes on a tap or after a few seconds.
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private static final int SHOWN_FOR_MS = 3000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener = new AdListener() {
	};
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Answers later on the main thread: without a unit id the load fails as an invalid request. */
	public void loadAd(PublisherAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null) {
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
				} else {
					loaded = true;
					adListener.onAdLoaded();
				}
			}
		});
	}

	/** Shows a loaded ad once; closing it reports onAdClosed. Does nothing when no ad is loaded. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView box = new TextView(context);
		box.setText("Ad");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.WHITE);
		box.setBackgroundColor(0xFF2E7D32);
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(box);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				handler.removeCallbacksAndMessages(null);
				adListener.onAdClosed();
			}
		});
		dialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHOWN_FOR_MS);
	}
}
