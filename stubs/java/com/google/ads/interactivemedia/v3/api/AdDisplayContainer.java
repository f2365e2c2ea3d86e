// Stand-in for the IMA SDK (not the real SDK): where a video ad and its companions are shown.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The IMA SDK declares AdDisplayContainer as an interface; this stub is a concrete final class
 * instead.
 */
public final class AdDisplayContainer {
	private VideoAdPlayer player;
	private ViewGroup adContainer;
	private List<CompanionAdSlot> companionSlots = new ArrayList<>();

	AdDisplayContainer() {
	}

	public void setPlayer(VideoAdPlayer player) {
		this.player = player;
	}

	public VideoAdPlayer getPlayer() {
		return player;
	}

	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}

	public ViewGroup getAdContainer() {
		return adContainer;
	}

	public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
		this.companionSlots = new ArrayList<>(companionSlots);
	}

	public List<CompanionAdSlot> getCompanionSlots() {
		return companionSlots;
	}
}
