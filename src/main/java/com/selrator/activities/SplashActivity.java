package com.selrator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.inject.Inject;
import com.selrator.R;
import com.selrator.analytics.CrashReporter;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.utils.Logger;
import com.selrator.utils.PreferencesManager;
import com.selrator.views.LoadFailedDialog;
import com.melmeza.adutils.AdLoader;
import com.melmeza.adutils.AdLoaderListener;
import com.melmeza.models.Section;

import java.util.List;

/**
 * This is the initial Activity that will launch and do all the pre-loading
 */
public class SplashActivity extends BaseActivity {
    /**
     * Minimum time in milliseconds the splash stays on screen, counted from the end of onCreate.
     */
    private final static long SPLASH_DURATION = 2000;
    private String initiatingArticleId;
    private long startTime;

    private PublisherInterstitialAd interstitialAd;

    @Inject
    private AdLoader adLoader;

    @Inject
    private CrashReporter crashReporter;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The featured article key is the fallback. The id may stay null, and it is passed
        // unchanged to SectionsActivity.
        initiatingArticleId = getIntent().getStringExtra("KEY_ARTICLE_ID");
        if (initiatingArticleId == null) {
            initiatingArticleId = getIntent().getStringExtra("KEY_FEATURED_ARTICLE_ID");
        }
        Logger.d("onCreate initiatingArticleId - " + initiatingArticleId);

        crashReporter.initialize();
        setContentView(R.layout.splash_activity);
        // scheduleLaunch measures elapsed time from this point, after the layout is set.
        startTime = System.currentTimeMillis();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // clean up activity reference
        RelatedArticleActivity.clearExitingActivity();

        // Sections are fetched on resume only while dialogInfo is null.
        if (dialogInfo == null) {
            loadNavigations();
        }
    }

    private void loadNavigations() {
        // The section list itself is ignored. Success only starts the launch timer, and failure
        // offers a reload that repeats this fetch.
        api.fetchSections(new ApiListener<List<Section>>() {
            @Override
            public void onSuccess(List<Section> response) {
                scheduleLaunch();
            }

            @Override
            public void onFailure(ApiException exception) {
                handleLoadFailed(exception);
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return SplashActivity.this;
            }
        });
    }

    private void handleLoadFailed(ApiException exception) {
        new LoadFailedDialog(this, true, new LoadFailedDialog.LoadFailedDialogListener() {
            @Override
            public void onReloadClicked() {
                loadNavigations();
            }
        }).show(exception);
    }

    /**
     * Will schedule the launch to ensure we have met the minimum time required
     */
    private void scheduleLaunch() {
        // If the fetch finished 500 ms after startTime, the wait is 1500 ms. If it took 2500 ms,
        // max clamps the wait to 0 and launch is posted at once.
        long timeElapsed = System.currentTimeMillis() - startTime;
        long timeLeftToWait = Math.max(SPLASH_DURATION - timeElapsed, 0);

        // A Handler built without a Looper uses the calling thread's looper, so launchApp runs on
        // that thread. A splash the reader has left with Back launches nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    launchApp();
                }
            }
        }, timeLeftToWait);
    }

    /**
     * Will launch the application: if onboarding is done an interstitial ad is shown first, else goes straight to the main activity
     */
    private void launchApp() {
        // Only users who have finished onboarding get the interstitial before the main screen.
        if (PreferencesManager.isOnboardingDone()) {
            showInterstitialAd();
        } else {
            showMainActivity();
        }
    }

    /**
     * Will show an interstitial ad over the application
     * On failure to load ad or on ad closed will call showMainActivity()
     */
    private void showInterstitialAd() {
        // showMainActivity is reached from here only through the listener's onAdFailedToLoad or
        // onAdClosed.
        interstitialAd = adLoader.loadInterstitialAd(this, generateAdListener());
    }

    private AdLoaderListener generateAdListener() {
        return new AdLoaderListener() {
            @Override
            public void onAdFailedToLoad(String errorMessage) {
                super.onAdFailedToLoad(errorMessage);
                showMainActivity();
            }

            @Override
            public void onAdClosed() {
                showMainActivity();
            }

            @Override
            public boolean isActive() {
                // Reports this activity's own active state to the ad loader.
                return SplashActivity.this.isActive();
            }
        };
    }

    private void showMainActivity() {
        Intent intent = new Intent(this, SectionsActivity.class);
        intent.putExtra("KEY_ARTICLE_ID", initiatingArticleId);
        startActivity(intent);
        // Finishing removes the splash, so Back from the sections screen does not return here.
        finish();
    }
}
