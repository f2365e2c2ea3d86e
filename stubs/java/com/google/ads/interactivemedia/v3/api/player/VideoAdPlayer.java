// Stand-in for the IMA SDK (not the real SDK): the player an ad display container plays ads in.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

	void pauseAd();

	void stopAd();
}
