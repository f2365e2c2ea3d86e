// Stand-in for the Brightcove player SDK (not the real SDK): a video view that shows a black area
// and decodes nothing, but keeps a player's state (source, playing, position, duration) on the
// clock and emits the player's events. A pre-roll cue point holds the content back: the view emits
// "cuePoint" and plays on after "adCompleted" or "didFailToPlayAd".
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {
	/** Length given to a source that does not know its own (nothing is decoded to find it). */
	private static final int UNKNOWN_SOURCE_LENGTH_MS = 30000;

	private final EventEmitter eventEmitter = new EventEmitter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<CuePoint> preRolls = new ArrayList<>();
	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			position = getDuration();
			playing = false;
			eventEmitter.emit("completed", Collections.<String, Object>emptyMap());
		}
	};
	private Video video;
	private boolean playing;
	private boolean inAdBreak;
	private int position;
	private long playingSince;

	public BrightcoveVideoView(Context context) {
		super(context);
		init();
	}

	public BrightcoveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(Color.BLACK);
		eventEmitter.on("setCuePoint", new EventListener() {
			@Override
			public void processEvent(Event event) {
				CuePoint cuePoint = (CuePoint) event.properties.get("cue_point");
				if (cuePoint.getPositionType() == CuePoint.PositionType.BEFORE) {
					preRolls.add(cuePoint);
				}
			}
		});
		EventListener endOfAdBreak = new EventListener() {
			@Override
			public void processEvent(Event event) {
				inAdBreak = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						playContent();
					}
				});
			}
		};
		eventEmitter.on("adCompleted", endOfAdBreak);
		eventEmitter.on("didFailToPlayAd", endOfAdBreak);
	}

	public EventEmitter getEventEmitter() {
		return eventEmitter;
	}

	/** Sets the source; "didSetSource" follows on the main thread, so listeners added just after still hear it. */
	public void add(final Video video) {
		this.video = video;
		position = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				eventEmitter.emit("didSetSource", Collections.<String, Object>singletonMap("video", video));
			}
		});
	}

	/** Drops the source, its cue points and anything pending. */
	public void clear() {
		handler.removeCallbacksAndMessages(null);
		video = null;
		playing = false;
		inAdBreak = false;
		position = 0;
		preRolls.clear();
	}

	/** Plays on the main thread after pending events; a pending pre-roll is played first. */
	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (video == null || inAdBreak) {
					return;
				}
				if (preRolls.isEmpty()) {
					playContent();
					return;
				}
				Map<String, Object> properties = new HashMap<>();
				properties.put("cue_points", new ArrayList<>(preRolls));
				preRolls.clear();
				inAdBreak = true;
				eventEmitter.emit("cuePoint", properties);
			}
		});
	}

	private void playContent() {
		if (video == null || playing) {
			return;
		}
		playing = true;
		playingSince = SystemClock.uptimeMillis();
		handler.postDelayed(completion, getDuration() - position);
		eventEmitter.emit("didPlay", Collections.<String, Object>emptyMap());
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(completion);
			eventEmitter.emit("didPause", Collections.<String, Object>emptyMap());
		}
	}

	public void seekTo(int msec) {
		position = Math.max(0, Math.min(msec, getDuration()));
		if (playing) {
			playingSince = SystemClock.uptimeMillis();
			handler.removeCallbacks(completion);
			handler.postDelayed(completion, getDuration() - position);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return (int) Math.min(position + SystemClock.uptimeMillis() - playingSince, getDuration());
	}

	public int getDuration() {
		if (video == null) {
			return 0;
		}
		return video.getDuration() > 0 ? video.getDuration() : UNKNOWN_SOURCE_LENGTH_MS;
	}
}
