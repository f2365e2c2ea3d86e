/*
 * Plays an article's video full screen with a custom controller, then reports where playback
 * stopped. onCreate starts the article request and reads the start position, and onResume binds
 * the player and controller views each time the screen returns. Whichever of the two finishes last
 * starts playback: the request callback starts it only when the controller is already bound, and
 * onResume starts it only when the article has arrived. Pressing back posts a
 * FullscreenPlaybackEndEvent on the bus with the last position and playing state.
 */
package com.selrator.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.crittercism.app.Crittercism;
import com.google.inject.Inject;
import com.selrator.R;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.VideoControllerView;

public class VideoPlayerActivity extends BaseActivity {

    private final static String INTENT_EXTRA_ARTICLE_ID = "ARTICLE_ID";
    private final static String INTENT_EXTRA_VIDEO_RESPONSE = "VIDEO_RESPONSE";
    private final static String INTENT_EXTRA_PLAYER_POSITION = "PLAYER_POSITION";
    private View contentView;

    private Article videoArticle;

    private BrightcoveVideoView brightcoveVideoView;
    private VideoControllerView videoControllerView;
    private int playerStartPosition;

    @Inject
    Api api;

    /**
     * Builds the launch intent; playerStartPosition is the offset passed to seekTo once the video
     * is added, so 0 plays from the start.
     */
    public static Intent generateIntent(Context context, String articleId, int playerStartPosition) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(INTENT_EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(INTENT_EXTRA_PLAYER_POSITION, playerStartPosition);
        return intent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in contentView so that onResume can look up the player views on this root.
        contentView = getLayoutInflater().inflate(R.layout.video_view_container, null);
        fetchArticle();
        // A missing extra defaults to 0, the start of the video.
        playerStartPosition = getIntent().getIntExtra(INTENT_EXTRA_PLAYER_POSITION, 0);
        setContentView(contentView);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onPause always follows an onResume, which assigned brightcoveVideoView, so the field is
        // set here.
        brightcoveVideoView.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The views are looked up and the controller is rebound on every resume, because onPause
        // cleared the player.
        brightcoveVideoView = (BrightcoveVideoView) contentView.findViewById(R.id.brightcove_video_view);
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.video_progress_bar);

        videoControllerView = (VideoControllerView) contentView.findViewById(R.id.video_controller);
        videoControllerView.setBrightcoveVideoPlayer(brightcoveVideoView, progressBar, null);
        videoControllerView.ensureViewsAreSetup();
        brightcoveVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (videoArticle != null) {
            videoControllerView.setArticle(videoArticle);
            startVideo();
        }
    }

    private void startVideo() {
        // An article without video properties starts nothing, though the controller still holds
        // the article.
        if (videoArticle.getVideoProperties() != null) {
            final Video video = Video.createVideo(videoArticle.getVideoProperties().url);
            brightcoveVideoView.add(video);
            // The duration is taken from the Video before playback starts, and the seek to the
            // start position comes last, after playVideo.
            videoControllerView.setDurationInMillis(video.getDuration());
            videoControllerView.playVideo();
            brightcoveVideoView.seekTo(playerStartPosition);
        }
    }

    @Override
    public void onBackPressed() {
        long playbackPosition = videoControllerView.getProgressInMillis();
        boolean playing = brightcoveVideoView.isPlaying();

        // report back our final known playback position
        try {
            // Catching RuntimeException keeps back navigation working when the post fails, for
            // example while videoArticle is still null because the request has not returned. The
            // exception is logged with Crittercism instead.
            bus.post(new FullscreenPlaybackEndEvent(videoArticle.videoId, playbackPosition, playing));
        } catch (RuntimeException e) {
            Crittercism.logHandledException(e);
        }
        super.onBackPressed();
    }

    /**
     * Will fetch the article based on INTENT_EXTRA_ARTICLE_ID supplied in intent
     */
    private void fetchArticle() {
        String articleId = getIntent().getStringExtra(INTENT_EXTRA_ARTICLE_ID);
        api.fetchArticle(articleId, new ApiListener<Article>() {

            @Override
            public void onSuccess(Article article) {
                videoArticle = article;
                // videoControllerView stays null until the first onResume; in that case the
                // article is only stored and onResume starts the video.
                if (videoControllerView != null) {
                    videoControllerView.setArticle(article);
                    startVideo();
                }
            }

            @Override
            public void onFailure(ApiException exception) {
                new LoadFailedDialog(VideoPlayerActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                    @Override
                    public void onReloadClicked() {
                        fetchArticle();
                    }
                }).show(exception);
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return VideoPlayerActivity.this;
            }
        });
    }

    /**
     * Event carrying the video id, the controller's progress in milliseconds, and whether the
     * player was still playing when the screen was left.
     */
    public static class FullscreenPlaybackEndEvent {
        public String videoId;
        public long playbackPosition;
        public boolean playing;

        public FullscreenPlaybackEndEvent(String videoId, long playbackPosition, boolean playing) {
            this.videoId = videoId;
            this.playbackPosition = playbackPosition;
            this.playing = playing;
        }

    }

}
