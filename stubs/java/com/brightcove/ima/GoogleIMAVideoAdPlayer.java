// Stand-in for the Brightcove IMA plugin (not the real SDK): the video ad player. It plays no
// media: it shows a plain red box with the word "Ad" over its ad container for a fixed ad length,
// emitting "adStarted", "adProgress" (duration, playheadPosition) and "adCompleted".
package com.brightcove.ima;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.event.EventEmitter;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GoogleIMAVideoAdPlayer extends FrameLayout implements VideoAdPlayer {
	private static final int AD_LENGTH_MS = 5000;
	private static final int PROGRESS_EVERY_MS = 500;

	private final EventEmitter eventEmitter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			position = Math.min(position + PROGRESS_EVERY_MS, AD_LENGTH_MS);
			Map<String, Object> properties = new HashMap<>();
			properties.put("duration", AD_LENGTH_MS);
			properties.put("playheadPosition", position);
			eventEmitter.emit("adProgress", properties);
			if (position < AD_LENGTH_MS) {
				handler.postDelayed(this, PROGRESS_EVERY_MS);
			} else {
				stopAd();
				eventEmitter.emit("adCompleted", Collections.<String, Object>emptyMap());
			}
		}
	};
	private boolean playing;
	private int position;

	GoogleIMAVideoAdPlayer(Context context, EventEmitter eventEmitter) {
		super(context);
		this.eventEmitter = eventEmitter;
		TextView box = new TextView(context);
		box.setText("Ad");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.WHITE);
		box.setBackgroundColor(0xFFC62828);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the ad over adContainer and plays it from the start. */
	void playAd(ViewGroup adContainer) {
		stopAd();
		adContainer.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		playing = true;
		position = 0;
		eventEmitter.emit("adStarted", Collections.<String, Object>emptyMap());
		handler.postDelayed(progress, PROGRESS_EVERY_MS);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		pauseAd();
	}

	@Override
	public void pauseAd() {
		if (playing) {
			playing = false;
			handler.removeCallbacks(progress);
			eventEmitter.emit("adPaused", Collections.<String, Object>emptyMap());
		}
	}

	/** Ends the ad without completing it and takes it off screen. */
	@Override
	public void stopAd() {
		playing = false;
		handler.removeCallbacks(progress);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
