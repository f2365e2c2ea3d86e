/*
 * Shows one section as a vertical pager: page 0 holds the section front and the pages after it
 * hold the front's articles. When the fragment becomes visible or its view state is restored,
 * refreshContent fetches the section front, then the navigation meter info, then builds the page
 * adapter and fetches the articles, putting any push-notification article first. Selecting an
 * article page either locks paging because the article is paywalled, or starts a three-second
 * timer that tracks the article as read or as a paywall encounter. Section events carry the
 * section id and pager position over the bus, and SavedState keeps the section, next section and
 * current page across recreation.
 */
package com.selrator.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.BaseActivity;
import com.selrator.adapters.SectionPageAdapter;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.models.SectionFront;
import com.selrator.notifications.IntentReceiver;
import com.selrator.utils.ArticleTrackingInfo;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.utils.TrackingHelper;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.RelatedArticleView;
import com.selrator.views.SectionAdContainer;
import com.selrator.views.SectionFrontScrollView;
import com.selrator.views.SectionFrontView;
import com.selrator.views.SectionVerticalViewPager;
import com.melmeza.LoginManager;
import com.melmeza.models.NavigationResponse;
import com.melmeza.models.Section;
import com.melmeza.network.TgamApiService;
import com.melmeza.paywall.meter.PaywallManager;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.paywall.models.MeterInfo;
import com.melmeza.paywall.utils.ArticleDisplayStatusManager;
import com.melmeza.views.AdMessageContainer;
import com.xtremelabs.imageutils.ImageLoader;

import java.io.Serializable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class SectionFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String TAG = SectionFragment.class.getSimpleName();
    /**
     * How long a reader must stay on an article page before the timer evaluates it; leaving sooner
     * cancels the timer, so the article is neither tracked nor counted.
     */
    private static final int PAYWALL_TIMER_DELAY_IN_MS = 3000;
    @InjectView(R.id.section_adview_container)
    SectionAdContainer adViewContainer;
    @InjectView(R.id.section_ad_messages_container)
    AdMessageContainer adMessageContainer;
    @InjectView(R.id.vertical_pager)
    SectionVerticalViewPager sectionVerticalViewPager;
    @InjectView(R.id.section_progressBar)
    ProgressBar progressBar;
    /**
     * Created only in createSectionPages, after meter info arrives; until then it is null, which
     * several methods check before use.
     */
    SectionPageAdapter sectionPageAdapter;
    Section nextSection;
    Section section;
    SectionFront sectionFront;
    private ArticleTrackingInfo articleTrackingInfo;
    /**
     * Set only by refreshContent for forced or expired refreshes, and cleared by any failure or
     * finished fetch along the chain, so a lost callback would block further refreshes.
     */
    private boolean refreshSectionContentInProgress = false;
    private ImageLoader imageLoader;
    /**
     * Holds the restored page index; the section fields it saves live on the fragment itself.
     */
    private SavedState savedState = new SavedState();
    private ArticleDisplayStatusManager articleDisplayStatusManager;
    /**
     * At most one pending timer per fragment; onPageSelected cancels and replaces it on every page
     * change.
     */
    private TimerAsyncTask timer;
    private MeterInfo meterInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity supplies per-article display status to onPageSelected and the adapter,
        // so a host without it fails at attach time rather than later.
        if (!(activity instanceof ArticleDisplayStatusManager)) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + String.valueOf(ArticleDisplayStatusManager.class));
        }
        articleDisplayStatusManager = (ArticleDisplayStatusManager) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader lives as long as the fragment and is destroyed in onDestroy.
        imageLoader = ImageLoaderFactory.generateImageLoader(this);
        return inflater.inflate(R.layout.section_fragment, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        postSectionPauseEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the fragment the user currently sees announces a resume, with its section id and
        // current page.
        if (isVisibleToUser) {
            bus.post(new SectionResumedEvent(section.id, sectionVerticalViewPager.getCurrentItem()));
        }
    }

    public void enableScrolling() {
        if (sectionVerticalViewPager != null) {
            sectionVerticalViewPager.enablePaging();
        }
    }

    public boolean isScrollingEnabled() {
        // Assumes the pager view has already been injected.
        return sectionVerticalViewPager.isPagingEnabled();
    }

    /**
     * Returns false when there is no pager or it already shows the front, leaving back handling to
     * the host; otherwise it returns to page 0 and consumes the event. Paging is re-enabled first
     * so a reader locked on a paywalled article can leave it; from page 3, back scrolls to page 0
     * and returns true.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        enableScrolling();
        if (sectionVerticalViewPager == null || sectionVerticalViewPager.getCurrentItem() == 0) {
            handled =  false;
        } else {
            resetScroll(true);
        }
        return handled;
    }

    /**
     * Must be called before refreshContent runs, since the fetch and several events read
     * section.id.
     */
    public void setSection(Section section, Section nextSection) {
        this.section = section;
        this.nextSection = nextSection;
    }

    public MeterInfo getMeterInfo() {
        return meterInfo;
    }

    /**
     * meterInfo must be set before createSectionPages, because the adapter is built with it.
     * createSectionPages must run before fetchArticles, which uses sectionPageAdapter. On failure,
     * or when the answer arrives after the fragment has lost its activity, nothing after this step
     * runs.
     */
    public void initializeMeterInfo(final boolean forceFetch) {
        TgamApiService.getContentApi().getNavigation(new Callback<NavigationResponse>() {
            @Override
            public void success(NavigationResponse navigationResponse, Response response) {
                if (getActivity() != null) {
                    // The default meter info is handed to the adapter and to every timer started
                    // afterwards.
                    meterInfo = navigationResponse.getDefaultMeterInfo();
                    createSectionPages();
                    fetchArticles(forceFetch);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "failure: Was not able to get meterInfo from Navigation API: " + error.getMessage());
                // Clearing the flag lets the next visibility change or refresh event retry; no
                // pages are built on this path.
                refreshSectionContentInProgress = false;
            }
        });
    }

    public void loadAd() {
        if (adViewContainer != null) {
            adViewContainer.setAdMessageContainer(adMessageContainer);
            // Empty strings stand in when the front or section is not loaded yet, so an ad can be
            // requested before content arrives.
            final String adZone = sectionFront == null? "" : sectionFront.getAdZone();
            final String sectionName = section == null ? "" : section.name;
            adViewContainer.loadAd(getActivity(), this, sectionName, adZone);
        }
    }

    public boolean hasAd() {
        return adViewContainer == null ? false : adViewContainer.hasAd();
    }

    @Subscribe
    public void onShowFirstArticleEvent(SectionPageAdapter.ShowFirstArticleEvent event) {
        // Page 1 is the first article, directly after the section front.
        sectionVerticalViewPager.setCurrentItem(1, true);
    }

    @Subscribe
    public void onSectionFrontArticleClicked(SectionFrontView.SectionFrontArticleClickedEvent event) {
        SectionFrontView.SectionFrontArticleInfo articleInfo = event.articleInfo;
        // The result of this lookup is not kept; only the tracking info and position below are
        // used.
        sectionFront.getArticleForWidgetType(articleInfo.widgetType, articleInfo.position);
        // Kept for the next track call, which uses it once and then clears it.
        articleTrackingInfo = new ArticleTrackingInfo(section, articleInfo);
        // Article positions are shifted by one because page 0 is the front; an article at position
        // 2 opens on page 3.
        int position = sectionFront.getArticlePosition(articleInfo.articleId);
        sectionVerticalViewPager.setCurrentItem(position + 1, true);
    }

    @Subscribe
    public void onArticleActionEvent(ArticleContainerView.ArticleActionEvent event) {
        switch (event.action) {
            case SHOW_PREVIOUS_ARTICLE:
                onPreviousArticleClicked();
                break;
            case SHOW_NEXT_ARTICLE:
                onNextArticleClicked();
                break;
        }
    }

    @Subscribe
    public void onRefreshSectionEvent(SectionFrontScrollView.RefreshSectionEvent refreshSectionEvent) {
        // Every section fragment on the bus gets this event; only the one whose section id matches
        // forces a refresh.
        if (refreshSectionEvent.sectionId == section.id) {
            refreshContent(true);
        }
    }

    @Subscribe
    public void onRelatedArticleClicked(RelatedArticleView.ShowRelatedArticleEvent event) {
        // Opening a related article is reported as pausing the section at its current page.
        postSectionPauseEvent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the start of a user drag is announced; settling and idle states are ignored.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            bus.post(new SectionScrollStartedEvent());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Posted for every page, the front included, before any timer handling.
        bus.post(new PageSelectedEvent(section.id, position));

        Log.d(TAG, "onPageSelected() returned: position " + position);
        Object item = sectionPageAdapter.getItem(position);

        // Leaving a page within the delay cancels its timer, so the article it watched is not
        // counted.
        if (timer != null) {
            Log.d(TAG, "onPageSelected: A new page was scrolled to cancelling any existing timer.");
            timer.cancel(true);
            timer = null;
        }

        if (item instanceof Article) {
            final Article article = (Article) item;

            final long articleId = Long.valueOf(article.id);
            final int articleStatus = articleDisplayStatusManager.getArticleStatus(articleId);

            switch (articleStatus) {
                case 1: // article is shown behind the paywall
                {
                    // Paging stays locked and the method returns early, skipping the enablePaging
                    // at the end; onBackPressed or enableScrolling unlock it.
                    sectionVerticalViewPager.disablePaging();
                    if (meterInfo != null) {
                        trackPaywallEncounter(meterInfo, article);
                    }
                    return;
                }
                default:
                    // Any status other than paywalled starts a new timer, provided navigation
                    // meter info has arrived.
                    if (meterInfo != null) {
                        ArticleInfo baseArticleInfo = generateBaseArticleInfoFrom(article);
                        timer = new TimerAsyncTask(meterInfo, getActivity(), article, baseArticleInfo);
                        timer.execute();
                    } else {
                        Log.w(TAG, "onPageSelected: meterInfo was null");
                    }
                break;
            }
        }
        // Reached for the front page and for readable articles, undoing a lock left by a paywalled
        // page.
        sectionVerticalViewPager.enablePaging();
    }

    /**
     * Reports a paywall hit with the meter and encountered counts. The label passed to tracking is
     * the article's own colour, replaced by the colour PaywallManager computes for the article
     * when it holds a last meter info.
     */
    private void trackPaywallEncounter(MeterInfo meterInfo, Article article) {
        PaywallManager paywallManager = PaywallManager.getInstance(getActivity(), meterInfo);
        int meterCount = paywallManager.getMeterCount();
        int encounteredCount = paywallManager.getEncounteredCount();
        ArticleInfo baseInfo = new ArticleInfo(Long.parseLong(article.id), article.type.value,
                article.getHomeSectionUniqueName(), article.getNavSectionUniqueName());

        String colour = article.colour;
        if (PaywallManager.getLastMeterInfo() != null) {
            colour = PaywallManager.getInstance(getActivity()).getColour(baseInfo);
        }

        final String encounteredOutOfCount = colour;
        TrackingHelper.getInstance().trackPaywall(article, encounteredOutOfCount, encounteredCount, meterCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TAG, "onPageScrolled() returned: position " + position);
    }

    public void removeAllArticleViews() {
        if (sectionPageAdapter != null) {
            // The pager is detached while the adapter drops its articles and then reattached, so
            // it rebuilds its pages from the emptied adapter before jumping to page 0 without
            // animation.
            sectionVerticalViewPager.setAdapter(null);
            sectionPageAdapter.removeArticles();
            sectionVerticalViewPager.setAdapter(sectionPageAdapter);
            resetScroll(false);
        }
    }

    public void resetScroll(final boolean smoothScroll) {
        // Only moves the pager when it has pages; the front is still scrolled to its top whenever
        // an adapter exists.
        if (sectionVerticalViewPager != null && sectionVerticalViewPager.getChildCount() > 0) {
            sectionVerticalViewPager.setCurrentItem(0, smoothScroll);
        }

        if (sectionPageAdapter != null) {
            sectionPageAdapter.scrollSectionFrontToTop();
        }
    }

    /**
     * Restores section, nextSection and the page before refreshing, because refreshContent uses
     * section.id. Also loads a page that became visible before it was injected.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            savedState.restoreState(savedInstanceState);
        }
        // Loads after a recreation, or on first creation when the fragment is already visible.
        if (savedInstanceState != null || isVisibleToUser) {
            refreshContent(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState.saveState(outState);
    }

    @Override
    public void onDestroy() {
        imageLoader.destroy();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With api still null the load is left to onViewStateRestored, which also checks
        // visibility.
        if (isVisibleToUser && api != null) {
            if (hasAd()) {
                adViewContainer.onSectionBecomesVisible();
            }
            refreshContent(false);
        }
    }

    /**
     * Allows one forced or expiry-driven refresh at a time. The flag is cleared by a section-front
     * or navigation failure, or by fetchArticles finishing or finding no articles. The first load
     * (sectionFront null) does not set the flag.
     */
    private void refreshContent(final boolean forceFetch) {
        if (!refreshSectionContentInProgress) {//Allow only one outstanding Section refresh request
            // The first load is never forced and does not set the in-progress flag.
            if (sectionFront == null) {
                fetchSectionContent(false);
            } else if (forceFetch || isSectionContentFetchRequired()) {
                refreshSectionContentInProgress = true;
                fetchSectionContent(true);
            } else {
                // Content is fresh, so the only check left is whether article pages exist.
                verifyArticlesAreLoaded();
            }
        }
    }

    private void verifyArticlesAreLoaded() {
        // A count of 1 means only the front page exists, for example after an article fetch
        // failed, so articles are fetched again without forcing.
        if (sectionPageAdapter != null && sectionPageAdapter.getCount() == 1) {
            fetchArticles(false);
        }
    }

    private void onPreviousArticleClicked() {
        // From page 3 this moves to page 2 and asks that article to scroll to its top; from page 1
        // the target is 0, so the front is restored and scrolled to its top instead.
        int newPosition = sectionVerticalViewPager.getCurrentItem() - 1;
        if (newPosition == 0) {
            if (sectionPageAdapter != null) {
                resetScroll(true);
            }
        } else {
            sectionVerticalViewPager.setCurrentItem(newPosition, true);
            bus.post(new ScrollToArticleTop(section.id, newPosition));
        }
    }

    private void onNextArticleClicked() {
        sectionVerticalViewPager.setCurrentItem(sectionVerticalViewPager.getCurrentItem() + 1, true);
    }

    private void fetchSectionContent(final boolean forceFetch) {
        // Centred on a first load, when the pager is empty; on a refresh it sits at the top centre
        // over existing content.
        enableLoadingIndicator();
        api.fetchSectionFront(section.id, forceFetch, new ApiListener<SectionFront>() {

            @Override
            public void onSuccess(SectionFront model) {
                // A result arriving after detach is dropped, and the chain to meter info, pages
                // and articles does not start.
                if (getActivity() != null) {
                    sectionFront = model;
                    initializeMeterInfo(forceFetch);
                }
            }

            @Override
            public void onFailure(ApiException e) {
                if (getActivity() != null) {
                    // The reload button repeats the fetch with the same forceFetch value.
                    new LoadFailedDialog((BaseActivity) getActivity(), new LoadFailedDialog.LoadFailedDialogListener() {
                        @Override
                        public void onReloadClicked() {
                            fetchSectionContent(forceFetch);
                        }
                    }).show(e);
                }
                // Cleared even when detached, so a later attempt is not blocked.
                refreshSectionContentInProgress = false;
            }

            @Override
            public void onFinish() {
                disableLoadingIndicator();
            }

            @Override
            public ApiInvoker getApiInvoker() {
                return SectionFragment.this;
            }
        });
    }

    /**
     * True only when a section is set, the fragment is visible and the front is missing or
     * expired; a visible fragment with a fresh front gives false.
     */
    private boolean isSectionContentFetchRequired() {
        boolean result = true;
        final boolean invalidSectionFront = sectionFront == null || sectionFront.hasExpired();
        final boolean isSectionFragmentVisible = getUserVisibleHint();
        final boolean validState = section != null;
        if (!validState || !isSectionFragmentVisible || !invalidSectionFront) {
            result = false;
        }
        return result;
    }

    private void createSectionPages() {
        // A new adapter replaces any earlier one on each successful chain, built from the current
        // front, next section, meter info and display-status host.
        sectionPageAdapter = new SectionPageAdapter(getActivity(), this, imageLoader, sectionFront, nextSection, meterInfo, articleDisplayStatusManager);
        sectionVerticalViewPager.setAdapter(sectionPageAdapter);
        sectionVerticalViewPager.setOnPageChangeListener(this);
        // Restores the saved page, which is 0 on a first creation; it is applied again once
        // articles arrive, because article pages do not exist yet.
        sectionVerticalViewPager.setCurrentItem(savedState.currentPage);
    }

    private void track(final Article article) {
        // Without tracking info from a front click, a section-only one is used.
        if (articleTrackingInfo == null) {
            articleTrackingInfo = new ArticleTrackingInfo(section);
        }
        ArticleInfo baseInfo = new ArticleInfo(Long.parseLong(article.id), article.type.value,
                article.getHomeSectionUniqueName(), article.getNavSectionUniqueName());

        if (PaywallManager.getLastMeterInfo() != null) {
            // The computed paywall colour is written onto the article itself before tracking.
            article.colour = PaywallManager.getInstance(getActivity()).getColour(baseInfo);
        }

        // Stays 0 unless PaywallManager holds a last meter info.
        int meterCount = 0;
        if (PaywallManager.getLastMeterInfo() != null) {
            meterCount = PaywallManager.getInstance(getActivity()).getMeterCount();
        }

        LoginManager loginManager = LoginManager.getInstance(getActivity());
        TrackingHelper.getInstance().trackArticleAndUser(article, articleTrackingInfo, loginManager.getUserGuid(),
                            loginManager.getAccountType(), loginManager.getLoginType(), loginManager.getUserCountryName(),
                            loginManager.getPrizmCode(), loginManager.isUserLoggedIn(), Integer.toString(meterCount));
            // Cleared so the next article, reached by swiping rather than a front click, gets
            // section-only tracking info.
            articleTrackingInfo = null;
    }

    private void fetchArticles(final boolean forceFetch) {
        // A front without articles skips the request and just clears the refresh flag.
        if (sectionFront.hasArticles()) {
            sectionPageAdapter.setLoadingArticles(true);
            api.fetchArticles(sectionFront.articleIds, forceFetch, new ApiListener<List<Article>>() {
                @Override
                public void onSuccess(List<Article> articles) {
                    // May block while waiting for a push article, as described on
                    // insertPushedArticles.
                    articles = insertPushedArticles(articles);

                    sectionPageAdapter.addArticles(articles);
                    // Reapplies the saved page now that article pages exist to scroll to.
                    sectionVerticalViewPager.setCurrentItem(savedState.currentPage);
                }

                @Override
                public void onFailure(ApiException e) {
                    new LoadFailedDialog((BaseActivity) getActivity(), new LoadFailedDialog.LoadFailedDialogListener() {
                        @Override
                        public void onReloadClicked() {
                            fetchArticles(forceFetch);
                        }
                    }).show(e);
                }

                @Override
                public void onFinish() {
                    // Runs at the end of the fetch and releases the refresh flag for the next
                    // request.
                    sectionPageAdapter.setLoadingArticles(false);
                    refreshSectionContentInProgress = false;
                }

                @Override
                public ApiInvoker getApiInvoker() {
                    return SectionFragment.this;
                }
            });
        } else {
            refreshSectionContentInProgress = false;
        }
    }

    /**
     * Prepends the article from a push notification, if one is pending, so it becomes the first
     * article page. The push article is delivered on the main thread, so the wait below runs only
     * off it: on the main thread it could never see the article arrive and would only freeze the
     * screen.
     */
    private List<Article> insertPushedArticles(List<Article> articles) {
        // Countdown for the wait below; with 100 ms steps it bounds the push wait to about five
        // seconds.
        int i = 50;
        int delay = 100;
        // Polls every 100 ms while the app was launched from a push but its article has not
        // arrived. clearLaunchMethod is called when i reaches 0, after 51 sleeps (about 5.1 s).
        // The loop only ends when the article appears or wasLaunchedFromPush reports false.
        while (IntentReceiver.getPushArticle() == null && IntentReceiver.wasLaunchedFromPush()
                && Looper.myLooper() != Looper.getMainLooper()) {//Give the Push's article data about 5 seconds to arrive
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (i-- == 0) {
                IntentReceiver.clearLaunchMethod();
            }
        }

        // The pending article is taken once and cleared, so a later fetch does not insert it
        // again. The list passed in must support add.
        if (IntentReceiver.getPushArticle() != null) {
            articles.add(0, IntentReceiver.getPushArticle());
            IntentReceiver.clearPushArticle();
        }
        return articles;
    }

    private void enableLoadingIndicator() {
        if (progressBar != null) {
            FrameLayout.LayoutParams progressBarLayoutParams = ((FrameLayout.LayoutParams) progressBar.getLayoutParams());
            progressBarLayoutParams.gravity = sectionFront == null ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL;
            progressBar.setLayoutParams(progressBarLayoutParams);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void disableLoadingIndicator() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void postSectionPauseEvent() {
        // Needs both the section and the pager view in place.
        bus.post(new SectionPausedEvent(section.id, sectionVerticalViewPager.getCurrentItem()));
    }

    /**
     * Builds the paywall ArticleInfo from the article's numeric id, type and home and navigation
     * section names; sectionFront must be loaded, and a non-numeric id throws
     * NumberFormatException.
     */
    public ArticleInfo generateBaseArticleInfoFrom(Article article) {
        com.selrator.views.vo.ArticleInfo articleInfo = new com.selrator.views.vo.ArticleInfo();
        articleInfo.apiInvoker = this;
        articleInfo.article = article;
        articleInfo.adZone = sectionFront.getAdZone();
        articleInfo.imageLoader = imageLoader;
        articleInfo.parentSectionId = String.valueOf(sectionFront.sectionId);
        articleInfo.nextSection = nextSection;
        articleInfo.parentArticleIds.add(articleInfo.article.id);
        articleInfo.parentArticleHeadline = articleInfo.article.headline;

        final long articleId = Long.valueOf(article.id);
        final String articleType = articleInfo.article.type.value;
        final String homeSectionUniqueName = articleInfo.article.getHomeSectionUniqueName();
        final String navSectionUniqueName = articleInfo.article.getNavSectionUniqueName();
        ArticleInfo baseArticleInfo = new ArticleInfo(articleId, articleType, homeSectionUniqueName, navSectionUniqueName);
        return baseArticleInfo;
    }

    /**
     * Carries no data; it only signals that the user started dragging the pager.
     */
    public static class SectionScrollStartedEvent {

    }

    /**
     * Base for bus events naming a section, stored as a string id, and a pager position; the
     * no-argument constructor fills both with the INVALID markers.
     */
    public static abstract class SectionEvent {

        public static final String INVALID_STRING = "INVALID";
        public static final int INVALID = -1;
        public String parentSectionId;
        public int viewPagerPosition;

        public SectionEvent(String parentSectionId, int viewPagerPosition) {
            this.parentSectionId = parentSectionId;
            this.viewPagerPosition = viewPagerPosition;
        }

        public SectionEvent(int parentSectionId, int viewPagerPosition) {
            this.parentSectionId = String.valueOf(parentSectionId);
            this.viewPagerPosition = viewPagerPosition;
        }

        public SectionEvent() {
            this.parentSectionId = INVALID_STRING;
            this.viewPagerPosition = INVALID;
        }


        /**
         * Returns false for null input; otherwise compares section ids as strings.
         */
        public boolean matchesSection(com.selrator.views.vo.ArticleInfo articleInfo) {
            return articleInfo == null ? false : parentSectionId.equals(articleInfo.parentSectionId);
        }
        /**
         * Both the section id and the pager position must be equal; a null article gives false.
         */
        public boolean matchesArticle(com.selrator.views.vo.ArticleInfo articleInfo) {
            boolean result = false;
            if (articleInfo != null) {
                final boolean sectionMatches = parentSectionId.equals(articleInfo.parentSectionId);
                final boolean positionMatches = (viewPagerPosition == articleInfo.viewPagerPosition);
                result = sectionMatches && positionMatches;
            }
            return result;
        }
    }

    public static class SectionResumedEvent extends SectionEvent {

        public SectionResumedEvent(int parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }

        public SectionResumedEvent(String parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }
    }

    public static class SectionPausedEvent extends SectionEvent {

        public SectionPausedEvent(int parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);

        }
    }

    public static class PageSelectedEvent extends SectionEvent {

        public PageSelectedEvent() {
            super(INVALID_STRING, INVALID);
        }

        public PageSelectedEvent(String parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }
        public PageSelectedEvent(int parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }
    }

    public static class ScrollToArticleTop extends SectionEvent {

        public ScrollToArticleTop(String parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }
        public ScrollToArticleTop(int parentSectionId, int viewPagerPosition) {
            super(parentSectionId, viewPagerPosition);
        }
    }

    /**
     * Inner class, so a finished timer can call the fragment's track and trackPaywallEncounter.
     */
    public class TimerAsyncTask extends AsyncTask<Void, Void, Void> {

        private final String TAG = TimerAsyncTask.class.getSimpleName();
        private MeterInfo meterInfo;
        private Context context;
        private Article article;
        private ArticleInfo articleInfo;

        public TimerAsyncTask(MeterInfo meterInfo, Context context, Article article, ArticleInfo articleInfo) {
            this.meterInfo = meterInfo;
            this.context = context;
            this.article = article;
            this.articleInfo = articleInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute: The Paywall Timer for Article ID: " + article.id + " \"" + article.headline + "\" has started.");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A timer cancelled before it starts skips the sleep.
            if (!isCancelled()) {
                try {
                    Thread.sleep(PAYWALL_TIMER_DELAY_IN_MS);
                } catch (InterruptedException e) {
                    // Interruption comes from cancel(true) in onPageSelected; marking it cancelled
                    // makes AsyncTask call onCancelled instead of onPostExecute.
                    cancel(true);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            Log.d(TAG, "onCancelled() returned: " + "Article ID: " + article.id + " \"" + article.headline + "\" was not counted towards the " + PaywallManager.class.getSimpleName());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Viewability is checked again after the delay rather than reusing the status seen
            // when the page was selected.
            boolean paywallWasDisplayed = !(PaywallManager.getInstance(context, meterInfo)
                    .isArticleViewable(articleInfo));
            // A viewable article is tracked as read; otherwise, with meter info present, the visit
            // is reported as a paywall encounter.
            if (!paywallWasDisplayed) {
                track(article);
            } else if (meterInfo != null) {
                trackPaywallEncounter(meterInfo, article);
            }
            Log.i(TAG, "The Paywall Timer for Article ID: " + article.id + " \"" + article.headline + "\" was evaluated against the " + PaywallManager.class.getSimpleName());
        }
    }

    /**
     * Reads and writes the fragment's section fields directly; only the page index is kept on this
     * object.
     */
    private class SavedState implements Serializable {

        private static final String KEY_CURRENT_PAGE = "CURRENT_PAGE";
        private static final String KEY_SECTION = "SECTION";
        private static final String KEY_NEXT_SECTION = "NEXT_SECTION";
        int currentPage;

        public void saveState(Bundle outState) {
            if (section != null) {
                outState.putSerializable(KEY_SECTION, section);
            }
            if (nextSection != null) {
                outState.putSerializable(KEY_NEXT_SECTION, nextSection);
            }
            // Saves page 0 when the view is already gone.
            outState.putInt(KEY_CURRENT_PAGE, sectionVerticalViewPager == null ? 0 : sectionVerticalViewPager.getCurrentItem());
        }

        public void restoreState(Bundle savedInstanceState) {
            // A missing page key yields 0; missing section keys yield null, which replaces the
            // fragment's sections.
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
            section = (Section) savedInstanceState.getSerializable(KEY_SECTION);
            nextSection = (Section) savedInstanceState.getSerializable(KEY_NEXT_SECTION);
        }
    }

}
