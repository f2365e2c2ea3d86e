/*
 * Shows a video article as header text, a formatted body, a related article and a video area that
 * holds either a placeholder image or a live player. Tapping the placeholder calls
 * setupVideoPlayback, which inflates a container, wires the player, the playback controller and
 * possibly an ad controller, then starts playback and a timeout. showVideoPlaceholder tears the
 * player down through destroyVideoPlayer and puts the placeholder back. Bus events for page
 * selection, section pause and resume, collapsed search, fullscreen end and video completion
 * switch between these two states, saving and restoring the playback position. Player events and
 * the timer task coordinate through the shared videoDidPlay and videoAdStarted flags.
 */
package com.selrator.views.articles;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.crittercism.app.Crittercism;
import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.SearchHandler;
import com.selrator.activities.SettingsActivity;
import com.selrator.activities.VideoPlayerActivity;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleImage;
import com.selrator.api.models.ImageSize;
import com.selrator.fragments.SectionFragment;
import com.selrator.utils.Logger;
import com.selrator.utils.TrackingHelper;
import com.selrator.utils.Utils;
import com.selrator.views.ArticleBodyTextView;
import com.selrator.views.RelatedArticleView;
import com.selrator.views.VideoAdControllerView;
import com.selrator.views.VideoControllerView;
import com.melmeza.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Defines a view for video articles.
 *
 */
public class VideoArticleView extends BaseArticleView {

  /** Maximum allotted time (in MS) for the video to start before showing failover. */
  public static final int MAX_TIME_FOR_STARTING_VIDEO_PLAYBACK = 16000;
  /**
   * Static, so timeouts in any VideoArticleView add up; once it reaches 2, setupVideoPlayback
   * shows an error toast instead of building a player.
   */
  private static int playbackFailCounter = 0;

  @InjectView(R.id.full_article_section)
  protected TextView sectionText;

  @InjectView(R.id.full_article_headline)
  protected TextView headline;

  @InjectView(R.id.full_article_body)
  ArticleBodyTextView body;

  @InjectView(R.id.full_article_related_articles)
  RelatedArticleView relatedArticleView;

  private View placeholderView;
  private VideoAdControllerView adControllerView;
  private VideoControllerView videoControllerView;
  private BrightcoveVideoView brightcoveVideoView;
  private ViewGroup videoViewContainer;
  private ProgressBar progressBar;
  private Timer playbackTimer;
  private TimerTaskForStartingPlayback playbackTimerTask;
  /**
   * Set by the player's didPlay event; it stops the timeout error, keeps the ad controller from
   * being attached on later setups and allows playback to be rebuilt on resume.
   */
  private boolean videoDidPlay = false;
  /**
   * Set by adProgress so that a running ad keeps the timeout from failing; the timer task clears
   * it, so each later timeout needs fresh ad progress.
   */
  private boolean videoAdStarted = false;
  private boolean resumingFromFullScreen = false;
  /**
   * Position in milliseconds captured before the player is torn down and passed to restoreVideo on
   * resume; it is 0 when no controller existed.
   */
  private long positionOnPause = 0;
  private boolean adErrorOccurred = false;
  /**
   * Bound to the thread that constructs the view, so work posted from the timer's thread runs
   * there.
   */
  private Handler handler = new Handler();

  public VideoArticleView(Context context) {
    super(context);
  }

  public VideoArticleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoArticleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void release() {
    super.release();
    destroyVideoPlayer();
  }

  /**
   * Populates the various views (such as the section label, headline, date, etc) with the
   * appropriate data.
   */
  @Override
  public void populateFields() {
    sectionText.setText(article.getSectionName());
    headline.setText(article.headline);
    body.setFormattedText(articleInfo, true);

    ((TextView) findViewById(R.id.full_article_author)).setText(article.getAuthor());

    setRelatedArticle();

    setArticleDate(this);

    // The article opens with the placeholder; no player exists until the placeholder is tapped or
    // a resume or fullscreen-end event rebuilds one.
    showVideoPlaceholder();
  }

  private void setRelatedArticle() {
    relatedArticleView.setRelatedArticle(articleInfo);
  }

  /**
   * Handler for the ArticleFontSizeChangedEvent.
   *
   * @param articleFontSizeChangedEvent an ArticleFontSizeChangedEvent object.
   */
  @Subscribe
  public void onArticleFontSizeChangedEvent(SettingsActivity.ArticleFontSizeChangedEvent articleFontSizeChangedEvent) {
    resetTextSize();
  }

  @Subscribe
  public void onPageSelected(SectionFragment.PageSelectedEvent event) {
    if (event.matchesArticle(articleInfo)) {
      dismissAdMessage();
    } else {
      // When another article's page is selected, this view saves its position and drops its
      // player, so it stops playing off-screen.
      saveLastPosition();
      showVideoPlaceholder();
    }
  }

  @Subscribe
  public void onSectionPaused(SectionFragment.SectionPausedEvent event) {
    if (event.matchesArticle(articleInfo)) {
      saveLastPosition();
    }
    // Every pause brings back the placeholder, but only the matching article records a new
    // position; the others keep the one they had.
    showVideoPlaceholder();
  }

  @Subscribe
  public void onCollapsedSearchResults(SearchHandler.CollapsedSearchResultsNotification event) {
    showVideoPlaceholder();
  }

  protected void saveLastPosition() {
    if (videoControllerView != null) {
      positionOnPause = videoControllerView.getProgressInMillis();
    } else {
      positionOnPause = 0;
    }
  }

  @Subscribe
  public void onSectionResumed(SectionFragment.SectionResumedEvent event) {
    if (event.matchesArticle(articleInfo)) {
      // Playback is rebuilt on resume only if the video actually played. The resume that returns
      // from fullscreen goes through onFullscreenVideoPlaybackEnd instead, and later ones rebuild.
      if (videoDidPlay && !resumingFromFullScreen) {
        setupVideoPlayback();
        if (videoControllerView != null) {
          videoControllerView.restoreVideo(positionOnPause);
        }
      }
      // Cleared on every matching resume, so only the first resume after fullscreen skips the
      // rebuild.
      resumingFromFullScreen = false;
    }
  }

  @Subscribe
  public void onFullscreenVideoPlaybackEnd(VideoPlayerActivity.FullscreenPlaybackEndEvent event) {
    // Only the view of the video that played full screen takes its playback back.
    if (!TextUtils.equals(event.videoId, article.videoId)) {
      return;
    }
    resumingFromFullScreen = true;
    setupVideoPlayback();
    if (videoControllerView != null) {
      videoControllerView.handleFullscreenVideoPlaybackEnd(event);
    }
  }

  @Subscribe
  public void onVideoCompletedEvent(VideoControllerView.VideoCompletedEvent event) {
    // Only the article whose video finished goes back to the placeholder.
    if (event.articleId.equals(article.id)) {
      showVideoPlaceholder();
    }
  }


  private void destroyVideoPlayer() {
    // The timer is cancelled first so that no new timeout runs against a player being torn down.
    // Each release step is guarded separately, so one failure still lets the others run and every
    // field gets nulled.
    cancelTimerForPlayback();
    if ( adControllerView != null) {
      try {
        adControllerView.release();
      } catch ( Throwable t ) {
        Logger.e(t.toString());
      }
    }
    if ( videoControllerView != null) {
      try {
        videoControllerView.release();
      } catch ( Throwable t ) {
        Logger.e(t.toString());
      }
    }
    if ( brightcoveVideoView != null) {
      try {
        brightcoveVideoView.clear();
        brightcoveVideoView.getEventEmitter().disable();
      } catch ( Throwable t) {
        Logger.e(t.toString());
      }
    }
    brightcoveVideoView = null;
    videoViewContainer = null;
    progressBar = null;
    adControllerView = null;
    videoControllerView = null;
  }

  private void showVideoPlaceholder() {
    destroyVideoPlayer();
    // The placeholder is built once and reused; its image is loaded only on the first build, and
    // only when a CL_F image exists.
    if (placeholderView == null) {
      placeholderView = inflate(getContext(), R.layout.video_placeholder, null);
      ImageView placeholderImage = (ImageView) placeholderView.findViewById(R.id.placeholder_image);
      ArticleImage articleImage = article.getImageForSize(ImageSize.CL_F);
      if (articleImage != null) {
        articleInfo.imageLoader.loadImage(placeholderImage, articleImage.url);
      }

      placeholderView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Playback needs both a properties object and a url. Otherwise the user gets a toast
          // that depends on connectivity, and the case is reported only when the device is online.
          if (article.getVideoProperties() != null) {
            if( article.getVideoProperties().url != null ) {
              setupVideoPlayback();
            } else {
              handleOnClickWhenCannotPlayVideo();
            }
          } else {
            handleOnClickWhenCannotPlayVideo();
          }
        }

        protected void handleOnClickWhenCannotPlayVideo() {
          if ( Utils.isNetworkConnectivityAvailable() ) {
            showErrorToast(getContext().getString(R.string.video_format_error));
            Crittercism.logHandledException(new VideoNotPlayableException(article));
          } else {
            showErrorToast(getContext().getString(R.string.video_connection_error));
          }
        }
      });
    }
    // Removing all views first drops any player container before the placeholder is added.
    if ( maxWidthContainer != null) {
      try {
        maxWidthContainer.removeAllViews();
      } catch (Throwable t) {
        Logger.e(t.toString());
      }
      maxWidthContainer.addView(placeholderView);
    }
  }

  private void setupVideoPlayback() {
    // Example: after two timeouts while online the counter is 2, and from then on every tap only
    // shows this toast.
    if (playbackFailCounter >= 2) {
      showErrorToast("Video playback error");
    } else {
      videoViewContainer = (ViewGroup) inflate(getContext(), R.layout.video_view_container, null);

      // Must run after the container is inflated, because setProgressBarVisibility looks the bar
      // up inside videoViewContainer and the controllers below receive that bar.
      setProgressBarVisibility(View.VISIBLE);

      Video video = setupBrightcoveVideoView();

      // The controllers are handed brightcoveVideoView, so the player view must be set up before
      // them.
      setupVideoControllerView();

      setupAdControllerView();

      maxWidthContainer.removeAllViews();
      maxWidthContainer.addView(videoViewContainer);

      videoControllerView.setDurationInMillis(video.getDuration());
      brightcoveVideoView.start();
      // The timeout starts with playback; didPlay cancels it and adCompleted restarts it for the
      // main video.
      startTimerForPlayback();
      TrackingHelper.getInstance().initVideoTracking(article.id);
    }
  }

  private void setProgressBarVisibility(int visibility) {
    // The bar is looked up once per container; destroyVideoPlayer nulls it so that the next setup
    // finds the bar in the new container.
    if (progressBar == null) {
      progressBar = (ProgressBar) videoViewContainer.findViewById(R.id.video_progress_bar);
    }
    progressBar.setVisibility(visibility);
  }

  private Video setupBrightcoveVideoView() {
    brightcoveVideoView = (BrightcoveVideoView) videoViewContainer.findViewById(
      R.id.brightcove_video_view);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, computeVideoViewHeight());
    brightcoveVideoView.setLayoutParams(layoutParams);

    String videoUrl = article.getVideoProperties().url;
    Logger.d("Playing " + videoUrl);
    Video video = Video.createVideo(videoUrl);

    brightcoveVideoView.add(video);
    configureEventEmitters();
    return video;
  }

  private void configureEventEmitters() {
    EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();
    eventEmitter.on("didPlay", new EventListener() {
      @Override public void processEvent(Event event) {
        videoDidPlay = true;
        cancelTimerForPlayback();
      }
    });
    // After an ad the main video gets a full new timeout, because startTimerForPlayback cancels
    // the old one first.
    eventEmitter.on("adCompleted", new EventListener() {
      @Override public void processEvent(Event event) {
        startTimerForPlayback();
      }
    });
    eventEmitter.on("adProgress", new EventListener() {
      @Override public void processEvent(Event event) {
        videoAdStarted = true;
      }
    });
  }

  private int computeVideoViewHeight() {
    int videoWidth = parseDimension(article.getVideoProperties().width, 16);
    int videoHeight = parseDimension(article.getVideoProperties().height, 9);
    // Example: width "640" and height "360" give 0.5625, so on a 1080-pixel-wide screen the view
    // is 607 pixels tall; missing or bad values fall back to 16:9.
    float ratio = (float) videoHeight / videoWidth;

    // The context is cast to Activity, so this view must be created with an activity context.
    int screenWidth = ScreenUtils.getScreenWidth((Activity) getContext());
    return (int) (screenWidth * ratio);
  }

  /** Parses a positive video dimension, falling back to the default when missing or invalid. */
  private static int parseDimension(String value, int defaultValue) {
    // For example, " 720 " parses to 720, while "0", "-5" or "abc" return the default.
    if (value == null) {
      return defaultValue;
    }
    try {
      int parsed = Integer.parseInt(value.trim());
      return parsed > 0 ? parsed : defaultValue;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  private void setupVideoControllerView() {
    videoControllerView = (VideoControllerView) videoViewContainer.findViewById(
      R.id.video_controller);
    videoControllerView.setArticle(article);
    // The playback controller starts hidden; when an ad controller is set up, it is made visible
    // instead.
    videoControllerView.setVisibility(View.GONE);

    videoControllerView.setBrightcoveVideoPlayer(brightcoveVideoView, progressBar,
      new VideoControllerView.RestoreVideoPlaceholderHandler() {
        @Override
        public void restore() {
          showVideoPlaceholder();
        }
      });
    videoControllerView.setErrorListener(new VideoControllerView.VideoPlaybackErrorListener() {
      @Override
      public void onVideoPlaybackError(String errorMessage) {
        showVideoPlaceholder();
        if ( Utils.isNetworkConnectivityAvailable() ) {
          // A blank message is replaced by the generic playback error text. When offline, the
          // connection message is shown and nothing is reported.
          if (errorMessage == null || errorMessage.trim().isEmpty()) {
            errorMessage = getContext().getString(R.string.video_playback_error);
          }
          Crittercism.logHandledException(new VideoPlaybackException(article));
          showErrorToast(errorMessage);
        } else {
          showErrorToast(getContext().getString(R.string.video_connection_error));
        }
      }

      @Override
      public void onVideoAdPlaybackError() {
        // Ad failures are only reported; no toast is shown and the player is not torn down here.
        Crittercism.logHandledException(new VideoAdPlaybackException(article));
      }
    });
  }

  private void showErrorToast(String errorMessage) {
    Toast toast = Toast.makeText(
      getContext(),
      errorMessage,
      Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  private void setupAdControllerView() {
    // The ad controller is attached only until the video has played once in this view, so resumes
    // and fullscreen returns skip it.
    if (!videoDidPlay && !adErrorOccurred ) {
      adControllerView = (VideoAdControllerView) videoViewContainer.findViewById(
        R.id.video_ad_controller);
      adControllerView.setArticle(article);
      adControllerView.setVisibility(View.VISIBLE);
      adControllerView.setBrightcoveVideoPlayer(brightcoveVideoView, progressBar);
    }
  }

  private void cancelTimerForPlayback() {
    // Both the task and the timer are cancelled and nulled, so callers can run this
    // unconditionally and a repeated call does nothing more.
    if (playbackTimerTask != null) {
      playbackTimerTask.cancel();
      playbackTimerTask = null;
    }
    if (playbackTimer != null) {
      playbackTimer.cancel();
      playbackTimer = null;
    }
  }

  private void startTimerForPlayback() {
    cancelTimerForPlayback();
    // A new Timer, with its own background thread, is made for each start, because a cancelled
    // java.util.Timer cannot schedule again.
    playbackTimer = new Timer();
    playbackTimerTask = new TimerTaskForStartingPlayback();
    playbackTimer.schedule(playbackTimerTask, MAX_TIME_FOR_STARTING_VIDEO_PLAYBACK);
  }

  @Override
  protected void finalize() throws Throwable {
  }

  private class TimerTaskForStartingPlayback extends TimerTask {

    @Override
    public void run() {
      // Timer tasks run on the timer's thread, so the view work is posted to the handler's thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          // If neither flag is set when the time runs out, playback is abandoned, and only
          // failures while online count toward the static limit. If an ad had progressed, the flag
          // is cleared so that the timeout restarted by adCompleted judges the main video alone.
          if (!videoDidPlay && !videoAdStarted) {

            showVideoPlaceholder();

            if ( Utils.isNetworkConnectivityAvailable() ) {
              playbackFailCounter++;
              showErrorToast(getContext().getString(R.string.video_playback_error));
            } else {

              showErrorToast(getContext().getString(R.string.video_connection_error));
            }
          } else {
            videoAdStarted = false;
          }
        }
      });
    }
  }

  /**
   * These exceptions carry the article id, headline and video url into handled-exception reports;
   * a missing properties object is printed as "null".
   */
  class VideoAdPlaybackException extends Exception {
    VideoAdPlaybackException(Article article) {
      super("Error while playing ad for video " + article.id +
        " (" + article.headline + ") video url " +
        ( article.getVideoProperties() == null ? "null" : article.getVideoProperties().url));
    }
  }

  class VideoPlaybackException extends Exception {
    VideoPlaybackException(Article article) {
      super("Error while playing video " + article.id +
        " (" + article.headline + ") video url " +
        ( article.getVideoProperties() == null ? "null" : article.getVideoProperties().url));
    }
  }

  class VideoNotPlayableException extends Exception {
    VideoNotPlayableException(Article article) {
      super("Could not play video for article " + article.id +
        " (" + article.headline +
        ") video url " + ( article.getVideoProperties() == null ? "null" : article.getVideoProperties().url));
    }
  }
}
