// Stand-in for the Brightcove player SDK (not the real SDK): a video source.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
	private final Map<String, Object> properties = new HashMap<>();

	public static Video createVideo(String url) {
		Video video = new Video();
		video.properties.put("url", url);
		return video;
	}

	/** Length in ms from the "duration" property; 0 when unknown, as for a video made from a URL. */
	public int getDuration() {
		Object duration = properties.get("duration");
		return duration instanceof Number ? ((Number) duration).intValue() : 0;
	}
}
