package com.selrator.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.activities.VideoPlayerActivity;
import com.selrator.api.models.Article;

import java.util.Locale;

import roboguice.RoboGuice;

/**
 * Play/pause, seek and full-screen controls over a BrightcoveVideoView. It stays hidden until the
 * video plays, reads the player's position while it plays, and posts a VideoCompletedEvent when the
 * video ends.
 */
public class VideoControllerView extends FrameLayout {

    private static final int PROGRESS_UPDATE_INTERVAL_MS = 500;

    @Inject
    private Bus bus;

    private Article article;
    private BrightcoveVideoView videoView;
    private ProgressBar progressBar;
    private RestoreVideoPlaceholderHandler restoreHandler;
    private VideoPlaybackErrorListener errorListener;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private TextView timeView;
    private View fullScreenButton;
    private int durationInMillis;
    private int progressInMillis;
    private boolean viewsSetup;
    /** Set when playback must stop as soon as it has started (it was paused in full screen). */
    private boolean pauseOnPlay;
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                showProgress();
                if (videoView.isPlaying()) {
                    postDelayed(this, PROGRESS_UPDATE_INTERVAL_MS);
                }
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * A null restoreHandler means the player is already full screen, so the full-screen button is
     * hidden. Listeners are added once per video view, so calling this again for the same view adds
     * none.
     */
    public void setBrightcoveVideoPlayer(BrightcoveVideoView brightcoveVideoView, ProgressBar progressBar,
                                         RestoreVideoPlaceholderHandler restoreHandler) {
        ensureViewsAreSetup();
        this.progressBar = progressBar;
        this.restoreHandler = restoreHandler;
        fullScreenButton.setVisibility(restoreHandler != null ? View.VISIBLE : View.GONE);
        if (videoView != brightcoveVideoView) {
            videoView = brightcoveVideoView;
            configureEventListeners(brightcoveVideoView.getEventEmitter());
        }
    }

    public void setErrorListener(VideoPlaybackErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Injects the bus and builds the controls, once.
     */
    public void ensureViewsAreSetup() {
        if (viewsSetup) {
            return;
        }
        RoboGuice.getInjector(getContext()).injectMembersWithoutViews(this);
        inflate(getContext(), R.layout.video_controller_view, this);
        playPauseButton = (ImageButton) findViewById(R.id.video_controller_play_pause);
        seekBar = (SeekBar) findViewById(R.id.video_controller_seek_bar);
        timeView = (TextView) findViewById(R.id.video_controller_time);
        fullScreenButton = findViewById(R.id.video_controller_full_screen);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    playVideo();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    showTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seekTo(bar.getProgress());
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(VideoPlayerActivity.generateIntent(getContext(), article.id, (int) getProgressInMillis()));
                // The inline player gives way to the placeholder while the full-screen one plays.
                restoreHandler.restore();
            }
        });
        viewsSetup = true;
    }

    /**
     * A duration the player reports later replaces this one.
     */
    public void setDurationInMillis(int durationInMillis) {
        this.durationInMillis = durationInMillis;
        seekBar.setMax(durationInMillis);
        showTime(progressInMillis);
    }

    /**
     * The player's position, or the last one read once released.
     */
    public long getProgressInMillis() {
        if (videoView != null) {
            progressInMillis = videoView.getCurrentPosition();
        }
        return progressInMillis;
    }

    public void playVideo() {
        videoView.start();
    }

    /**
     * Continues a video that was playing before at positionInMillis; the player has just been
     * started.
     */
    public void restoreVideo(long positionInMillis) {
        seekTo((int) positionInMillis);
    }

    /**
     * Every video article hears the end of full-screen playback: the one showing that video
     * continues from where full screen stopped (paused if it was paused), any other goes back to its
     * placeholder.
     */
    public void handleFullscreenVideoPlaybackEnd(VideoPlayerActivity.FullscreenPlaybackEndEvent event) {
        if (article == null || !TextUtils.equals(event.videoId, article.videoId)) {
            restoreHandler.restore();
            return;
        }
        seekTo((int) event.playbackPosition);
        // The player has been started but plays only later, so the pause waits for "didPlay".
        pauseOnPlay = !event.playing;
    }

    /**
     * Detaches from the player; its events are ignored from now on.
     */
    public void release() {
        getProgressInMillis();
        removeCallbacks(progressUpdater);
        videoView = null;
        restoreHandler = null;
        errorListener = null;
    }

    private void configureEventListeners(EventEmitter eventEmitter) {
        eventEmitter.on("didPlay", new ControllerEventListener() {
            @Override
            void handle(Event event) {
                showControls();
                setPlayingState(true);
                removeCallbacks(progressUpdater);
                post(progressUpdater);
                if (pauseOnPlay) {
                    pauseOnPlay = false;
                    videoView.pause();
                }
            }
        });
        eventEmitter.on("didPause", new ControllerEventListener() {
            @Override
            void handle(Event event) {
                setPlayingState(false);
                showProgress();
            }
        });
        eventEmitter.on("completed", new ControllerEventListener() {
            @Override
            void handle(Event event) {
                setPlayingState(false);
                // Play starts over from the beginning.
                seekTo(0);
                bus.post(new VideoCompletedEvent(article.id));
            }
        });
        eventEmitter.on("error", new ControllerEventListener() {
            @Override
            void handle(Event event) {
                if (errorListener != null) {
                    errorListener.onVideoPlaybackError((String) event.properties.get("errorMessage"));
                }
            }
        });
        eventEmitter.on("didFailToPlayAd", new ControllerEventListener() {
            @Override
            void handle(Event event) {
                if (errorListener != null) {
                    errorListener.onVideoAdPlaybackError();
                }
            }
        });
    }

    private void seekTo(int positionInMillis) {
        videoView.seekTo(positionInMillis);
        showProgress();
    }

    private void showControls() {
        progressBar.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    private void setPlayingState(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void showProgress() {
        if (videoView.getDuration() > 0) {
            setDurationInMillis(videoView.getDuration());
        }
        int position = (int) getProgressInMillis();
        seekBar.setProgress(position);
        showTime(position);
    }

    private void showTime(int positionInMillis) {
        timeView.setText(formatTime(positionInMillis) + " / " + formatTime(durationInMillis));
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Drops player events that arrive after release().
     */
    private abstract class ControllerEventListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            if (videoView != null) {
                handle(event);
            }
        }

        abstract void handle(Event event);
    }

    /**
     * Posted on the bus when the video of the article with articleId has played to its end.
     */
    public static class VideoCompletedEvent {
        public final String articleId;

        public VideoCompletedEvent(String articleId) {
            this.articleId = articleId;
        }
    }

    /**
     * Puts the article's video placeholder back in place of the player.
     */
    public interface RestoreVideoPlaceholderHandler {
        void restore();
    }

    public interface VideoPlaybackErrorListener {
        /**
         * @param errorMessage the player's message; may be null or blank.
         */
        void onVideoPlaybackError(String errorMessage);

        void onVideoAdPlaybackError();
    }
}
