/*
 * Runs ads through the Google IMA component for a Brightcove video view and sends ad tracking
 * events for the current article. setBrightcoveVideoPlayer must be called first: it registers the
 * ad listeners on the player's event emitter and creates the IMA component. Once a source is set,
 * a cue point placed before the content is emitted. When ads are requested, the listener returns a
 * display container with a companion slot in adFrame plus one ads request. Start, progress and end
 * events update playingAd, the progress bar and tracking, and when an ad ends or fails this view
 * hides itself.
 */
package com.selrator.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.utils.Logger;
import com.selrator.utils.TrackingHelper;
import com.melmeza.adutils.AdLoader;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.RoboGuice;

/**
 * A view for controlling video ads playback.
 */
public class VideoAdControllerView extends FrameLayout {

    /**
     * Container for the companion ad slot, sized from its own width and height when ads are
     * requested.
     */
    @InjectView(R.id.ad_frame)
    FrameLayout adFrame;
    /**
     * Set by RoboGuice in onAttachedToWindow, so it is null until the view has been attached.
     */
    @Inject
    private AdLoader adLoader;

    private Article article;
    private BrightcoveVideoView videoView;
    private GoogleIMAComponent googleIMAComponent;
    /**
     * True from adStarted until adCompleted or didFailToPlayAd.
     */
    private boolean playingAd;

    // Have we fired the 50% hit for the Ad?
    private boolean videoAd50PercentFired = false;
    /**
     * One factory used to create the display container, the companion slot and the ads request.
     */
    private final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
    /**
     * Last playhead reported by adProgress, reused by the didPlay listener for time tracking.
     */
    private int adPlayheadPosition;
    private ProgressBar progressBar;

    private int adPlaybackElapsedTime = 0;
    private Handler handler = new Handler();

    public VideoAdControllerView(Context context) {
        super(context);
    }

    public VideoAdControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAdControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both injections repeat on every attach. adFrame and adLoader are only usable after this has
     * run at least once.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set up Butterknife injections
        ButterKnife.inject(this);

        RoboGuice.injectMembers(getContext(), this);
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * The listeners are registered on the same emitter the IMA component is later given, so its ad
     * events reach them. googleIMAComponent is assigned here, before any ads request can call into
     * it.
     */
    public void setBrightcoveVideoPlayer(BrightcoveVideoView brightcoveVideoView, ProgressBar progressBar) {
        videoView = brightcoveVideoView;
        this.progressBar = progressBar;
        EventEmitter eventEmitter = videoView.getEventEmitter();
        configureAdEventListeners(eventEmitter);
        googleIMAComponent = new GoogleIMAComponent(videoView, eventEmitter);
    }

    /**
     * Does nothing when there is no component, no player, or the player is not playing.
     */
    public void pauseAd() {
        if (googleIMAComponent != null) {
            GoogleIMAVideoAdPlayer player = googleIMAComponent.getVideoAdPlayer();
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Clears the elapsed-time counter, then asks the component to request ads again. After release
     * has nulled the component, this does nothing.
     */
    public void restartAd() {
        if (googleIMAComponent != null) {
            resetElapsedTimeCounter();
            googleIMAComponent.reloadAdsRequest();
        }
    }

    private void resetElapsedTimeCounter() {
        adPlaybackElapsedTime = 0;
    }

    public boolean isPlayingAd() {
        return playingAd;
    }

    public void release() {
        stopAd();
    }

    /**
     * Pause and stop run only while the player is playing. Each step is wrapped on its own so that
     * a failure is logged and the later steps still run. The component is dropped only when a
     * player existed, after which pauseAd and restartAd do nothing.
     */
    private void stopAd() {
        if (googleIMAComponent != null) {
            GoogleIMAVideoAdPlayer player = googleIMAComponent.getVideoAdPlayer();
            if (player != null) {
                boolean playing = player.isPlaying();
                if (playing) {
                    try {
                        player.pauseAd();
                    } catch (Throwable t) {
                        Logger.e(t.toString());
                    }
                }
                if (playing) {
                    try {
                        player.stopAd();
                    } catch (Throwable t) {
                        Logger.e(t.toString());
                    }
                }
                try {
                    player.destroyDrawingCache();
                } catch (Throwable t) {
                    Logger.e(t.toString());
                }
                googleIMAComponent = null;
            }
        }
    }

    private void configureAdEventListeners(final EventEmitter eventEmitter) {
        eventEmitter.on("didSetSource", new EventListener() {

            @Override
            public void processEvent(Event event) {
                setupCuePoints(eventEmitter);
            }

        });

        // Builds the ad display container when the player asks for ads, places the ads list under
        // "adsRequests" in the event properties, and sends the event back through respond.
        eventEmitter.on("adsRequestForVideo", new EventListener() {

            @Override
            public void processEvent(Event event) {
                AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
                container.setPlayer(googleIMAComponent.getVideoAdPlayer());
                container.setAdContainer(videoView);
                populateAdContainerWithCompanionAdSlots(container);
                event.properties.put("adsRequests", getAdsRequests(container));
                eventEmitter.respond(event);
            }

        });

        // Hides the progress bar while the ad plays and restarts the elapsed-time counter for this
        // ad.
        eventEmitter.on("adStarted", new EventListener() {

            @Override
            public void processEvent(Event event) {
                Logger.d("DID_START_AD");
                playingAd = true;
                hideProgressBar();

                resetElapsedTimeCounter();
                TrackingHelper.getInstance().trackVideoAdStart(article);
            }

        });

        eventEmitter.on("adProgress", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Get the ad progress information
                int adDuration = event.getIntegerProperty("duration");
                adPlayheadPosition = event.getIntegerProperty("playheadPosition");

                // Example: duration 30000 and playhead 15000 meet 15000 >= 30000 / 2, so the
                // midpoint is tracked. Nothing in this view clears the flag, so this fires at most
                // once per instance.
                if (adPlayheadPosition >= (adDuration / 2) && !videoAd50PercentFired) {
                    TrackingHelper.getInstance().trackVideoAdMidPoint(article);
                    videoAd50PercentFired = true;
                }
            }
        });

        eventEmitter.on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Sends the playhead last stored by adProgress, which is 0 if no progress event
                // has arrived yet.
                TrackingHelper.getInstance().trackVideoAdTime(article, adPlayheadPosition);
            }
        });

        eventEmitter.on("adPaused", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.d("PAUSED AD");
            }
        });

        eventEmitter.on("adResumed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.d("DID_RESUME_AD");
            }
        });

        // Completion and failure share this listener, so both paths hide the ad view and show the
        // progress bar in the same way.
        EventListener endOfAdListener = new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.d("The END");
                proceedToVideoPlayback();
                playingAd = false;
            }
        };
        eventEmitter.on("didFailToPlayAd", endOfAdListener);
        eventEmitter.on("adCompleted", endOfAdListener);
    }

    /**
     * Shows the progress bar again after hiding it at adStarted, while the content takes over.
     */
    private void proceedToVideoPlayback() {
        playingAd = false;
        hideAdContainer();
        showProgressBar();
    }

    /**
     * Turns off click handling along with hiding, so this view no longer consumes taps.
     */
    private void hideAdContainer() {
        setVisibility(View.GONE);
        setClickable(false);
    }


    /**
     * Emits a cue point of type "ad", placed before the content, with empty properties. This runs
     * on every didSetSource event.
     */
    private void setupCuePoints(EventEmitter eventEmitter) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("cue_point", new CuePoint(CuePoint.PositionType.BEFORE, "ad", new HashMap<String, Object>()));
        eventEmitter.emit("setCuePoint", properties);
    }

    /**
     * The slot takes adFrame's current size, which is 0 by 0 if adFrame has not been laid out yet.
     */
    private void populateAdContainerWithCompanionAdSlots(AdDisplayContainer container) {
        ArrayList<CompanionAdSlot> companionSlots = new ArrayList<>();
        CompanionAdSlot companionAdSlot = sdkFactory.createCompanionAdSlot();
        companionAdSlot.setContainer(adFrame);
        companionAdSlot.setSize(adFrame.getWidth(), adFrame.getHeight());
        companionSlots.add(companionAdSlot);
        container.setCompanionSlots(companionSlots);
    }

    /**
     * Builds a single request whose ad tag URL comes from adLoader and the article's home and nav
     * section names, so both adLoader and article must be set before this runs.
     */
    private ArrayList<AdsRequest> getAdsRequests(AdDisplayContainer container) {
        AdsRequest adsRequest = sdkFactory.createAdsRequest();
        adsRequest.setAdTagUrl(adLoader.getVideoAdUrl(getContext(), article.getHomeSectionName(), article.getNavSectionName()));
        adsRequest.setAdDisplayContainer(container);
        return Lists.newArrayList(adsRequest);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
