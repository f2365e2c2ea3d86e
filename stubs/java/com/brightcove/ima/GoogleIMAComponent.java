// Stand-in for the Brightcove IMA plugin (not the real SDK): asks the app for ads requests
// ("adsRequestForVideo") when a source is set, and at a pre-roll cue point plays the first
// request's ad in its display container, with a plain orange "Ad" box in each companion slot.
// With no request it emits "didFailToPlayAd", so the content goes on.
package com.brightcove.ima;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GoogleIMAComponent {
	private final EventEmitter eventEmitter;
	private final GoogleIMAVideoAdPlayer videoAdPlayer;
	private List<AdsRequest> adsRequests = Collections.emptyList();

	public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter) {
		this.eventEmitter = eventEmitter;
		videoAdPlayer = new GoogleIMAVideoAdPlayer(videoView.getContext(), eventEmitter);
		eventEmitter.on("didSetSource", new EventListener() {
			@Override
			public void processEvent(Event event) {
				reloadAdsRequest();
			}
		});
		eventEmitter.on("cuePoint", new EventListener() {
			@Override
			public void processEvent(Event event) {
				playAd();
			}
		});
	}

	public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
		return videoAdPlayer;
	}

	/** Asks the app again for the ads requests; they are used at the next pre-roll. */
	public void reloadAdsRequest() {
		adsRequests = Collections.emptyList();
		eventEmitter.request("adsRequestForVideo", new HashMap<String, Object>(), new EventListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void processEvent(Event event) {
				Object requests = event.properties.get("adsRequests");
				adsRequests = requests == null ? Collections.<AdsRequest>emptyList() : (List<AdsRequest>) requests;
			}
		});
	}

	private void playAd() {
		if (adsRequests.isEmpty()) {
			eventEmitter.emit("didFailToPlayAd", new HashMap<String, Object>());
			return;
		}
		AdDisplayContainer container = adsRequests.get(0).getAdDisplayContainer();
		for (CompanionAdSlot slot : container.getCompanionSlots()) {
			TextView box = new TextView(slot.getContainer().getContext());
			box.setText("Ad");
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.WHITE);
			box.setBackgroundColor(0xFFEF6C00);
			slot.getContainer().addView(box, new ViewGroup.LayoutParams(
					slot.getWidth() > 0 ? slot.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
					slot.getHeight() > 0 ? slot.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((GoogleIMAVideoAdPlayer) container.getPlayer()).playAd(container.getAdContainer());
	}
}
