/*
 * Binds one article to a scrolling layout, loads its images and shows one ad slot beside it. The
 * owner calls init with the article info, a width container and the ad container, and may then set
 * the listeners. Each attach to a window injects members and binds views once, has the subclass
 * fill its fields, requests a fresh ad and registers with the event bus. Ad callbacks show or hide
 * the shared ad container, pad the holder around a full-size ad and report the ad size. Image
 * loads rerun on every size change, and release unregisters from the bus and drops the listeners,
 * loader and ad view.
 */
package com.selrator.views.articles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.Api;
import com.selrator.api.models.Article;
import com.selrator.models.ArticleDateInfo;
import com.selrator.utils.ArticleImageLoader;
import com.selrator.utils.Logger;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.CustomTextView;
import com.selrator.views.FeatureImageView;
import com.selrator.views.RelatedArticleView;
import com.selrator.views.utils.ImageHolder;
import com.selrator.views.vo.ArticleInfo;
import com.melmeza.adutils.AdLoader;
import com.melmeza.adutils.AdLoaderListener;
import com.melmeza.utils.ScreenUtils;
import com.melmeza.views.AdMessageContainer;
import com.xtremelabs.imageutils.ImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Subclasses implement populateFields and may extend ensureViewsAreSetup or
 * getImageLoaderListener. init must run before the first attach, because the attach path reads
 * articleInfo and the ad views that init stores.
 */
public abstract class BaseArticleView extends LinearLayout
{
    /**
     * Filled by RoboGuice in ensureViewsAreSetup, so this is null until the first attach. release
     * sets the bus to null, so later register and unregister calls are skipped.
     */
    @Inject
    protected Bus bus;
    @Inject
    protected Api api;
    @Inject
    protected AdLoader adLoader;

    protected ArticleInfo articleInfo;
    protected Article article;

    protected FeatureImageView featureImageView;
    /**
     * Guards the one-time injection and binding. It is never reset, so a later attach keeps the
     * same injected members.
     */
    private boolean viewsSetup = false;
    protected ArticleImageLoader articleImageLoader;
    /**
     * Emptied by release.
     */
    protected List<ImageHolder> imageHolders = new ArrayList<ImageHolder>();

    /**
     * The ad view of the latest loadAd call. It is replaced on each load and destroyed on release.
     */
    private PublisherAdView publisherAdView;
    /**
     * Child of the ad container that holds the ad view itself. Its top and bottom padding centre a
     * full-size ad.
     */
    private ViewGroup adViewHolder;
    private ViewGroup adViewContainer;

    protected LinearLayout maxWidthContainer;

    /**
     * Taken from the last ad load and reset to false when a new load starts.
     */
    private boolean hasFullSizeAd;

    private AdMessageContainer adMessageContainer;
    private ArticleContainerView.OnAdLoadedListener onAdLoadedListener;
    protected ArticleContainerView.OnViewLoadedListener onViewLoadedListener;
    private TextSizeChangedListener onTextSizeChangedListener;

    public BaseArticleView(Context context) {
        super(context);
    }

    public BaseArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * articleInfo must be non-null, and the ad container must hold the ad holder and the message
     * views, or the lookups and casts below fail.
     */
    public final void init(ArticleInfo articleInfo, LinearLayout maxWidthContainer, ViewGroup adViewContainer) {

        this.articleInfo = articleInfo;
        this.maxWidthContainer = maxWidthContainer;

        initAdContainer(adViewContainer);

        this.article = articleInfo.article;

        articleImageLoader = new ArticleImageLoader(articleInfo.imageLoader, getImageLoaderListener());
    }

    /**
     * Hook for subclasses that want image load callbacks. The default null is handed on to
     * ArticleImageLoader.
     */
    protected ImageLoaderListener getImageLoaderListener(){
        return null;
    }

    public void setOnTextSizeChangedListener(TextSizeChangedListener onTextSizeChangedListener) {
        this.onTextSizeChangedListener = onTextSizeChangedListener;
    }

    /**
     * Empties the holder of any earlier ad and hides the messages and the whole container until an
     * ad loads, so a reused container starts blank.
     */
    private void initAdContainer(ViewGroup adViewContainer) {
        this.adViewContainer = adViewContainer;
        adViewHolder = (ViewGroup) adViewContainer.findViewById(R.id.full_article_adview_holder);
        adViewHolder.removeAllViews();

        adMessageContainer = (AdMessageContainer) adViewContainer.findViewById(R.id.article_ad_messages_container);
        adMessageContainer.setVisibility(GONE);

        this.adViewContainer.setVisibility(GONE);
    }

    /**
     * Fades the message only while it shows and the article is not set to dismiss it on ad load.
     * In that case, forceLoadAdIfNeeded in loadAd has already faded it.
     */
    protected void dismissAdMessage() {
        if (adMessageContainer != null && adMessageContainer.getVisibility() == VISIBLE && !articleInfo.forceAdMessageDismissOnAdLoad) {
            adMessageContainer.fadeAway();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            ensureViewsAreSetup();
            populateFields();
            loadAd();
            registerWithBus();
        }
    }

    /**
     * After this call, bus is null, so another attach skips registration. articleImageLoader is
     * also null, so onSizeChanged skips image loads.
     */
    public void release() {
        unregisterFromBus();
        bus = null;
        imageHolders.clear();

        featureImageView = null;
        onAdLoadedListener = null;
        onViewLoadedListener = null;
        onTextSizeChangedListener = null;
        if (articleImageLoader != null) {
            articleImageLoader.release();
            articleImageLoader = null;
        }
        if (publisherAdView != null) {
            publisherAdView.destroy();
            publisherAdView = null;
        }
    }

    /**
     * Resets the body, headline and section text views that this layout has, then notifies the
     * listener.
     */
    protected void resetTextSize() {
        resetTextSizeForView(R.id.full_article_body);
        resetTextSizeForView(R.id.full_article_headline);
        resetTextSizeForView(R.id.full_article_section);
        if (onTextSizeChangedListener != null) {
            onTextSizeChangedListener.onTextSizeChanged();
        }
    }

    /**
     * An id that is not in the current layout is skipped without error.
     */
    private void resetTextSizeForView(final int resourceId) {
        CustomTextView view = (CustomTextView) findViewById(resourceId);
        if (view != null) {
            view.resetTextSize();
        }
    }

    protected abstract void populateFields();

    public RelatedArticleView getRelatedArticleView() {
        return (RelatedArticleView) findViewById(R.id.full_article_related_articles);
    }

    public void setOnAdLoadedListener(ArticleContainerView.OnAdLoadedListener onAdLoadedListener) {
        this.onAdLoadedListener = onAdLoadedListener;
    }

    public void setOnViewLoaded(ArticleContainerView.OnViewLoadedListener onViewLoadedListener) {
        this.onViewLoadedListener = onViewLoadedListener;
    }

    /**
     * On the first call only, RoboGuice injects the non-view members and ButterKnife binds the
     * annotated views. Subclasses override this to look up more views after calling super.
     */
    protected void ensureViewsAreSetup() {
        if (!viewsSetup) {
            RoboGuice.getInjector(getContext()).injectMembersWithoutViews(this);
            ButterKnife.inject(this, this);
            viewsSetup = true;
        }
    }

    /**
     * Each call starts a new request into a new PublisherAdView. The view reaches the holder only
     * in the success callback, and isActive lets the loader ask whether the article's API invoker
     * is still active.
     */
    protected void loadAd() {
        hasFullSizeAd = false;
        // An attach again replaces the ad of the previous one, which stops and leaves the holder.
        if (publisherAdView != null) {
            publisherAdView.destroy();
            adViewHolder.removeView(publisherAdView);
        }
        publisherAdView = new PublisherAdView(getContext());

        // The context must be an Activity, or this cast fails.
        adLoader.loadArticleAd((Activity) getContext(), publisherAdView, articleInfo.adZone, new AdLoaderListener() {
            @Override
            public void onAdLoaded(PublisherAdView adView, AdSize adSize, boolean isFullSize) {
                if (onAdLoadedListener != null) {
                    onAdLoadedListener.onAdLoaded(adSize.getWidth(), adSize.getHeight());
                }

                // A full-size ad is centred by padding and shows the ad message. A smaller ad
                // hides the message.
                hasFullSizeAd = isFullSize;
                if (hasFullSizeAd) {
                    makeAdViewHolderFullScreen(adView);
                    adMessageContainer.setVisibility(VISIBLE);
                    forceLoadAdIfNeeded();
                } else {
                    adMessageContainer.setVisibility(GONE);
                }

                // The ad is added and the container shown only on success, so a failed load leaves
                // the holder empty and the container hidden.
                adViewHolder.addView(adView);
                adViewContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(String message) {
                adViewContainer.setVisibility(GONE);
            }

            @Override
            public boolean isActive(){
                return articleInfo.apiInvoker.isActive();
            }

            // With forceAdMessageDismissOnAdLoad set, the message that was just shown fades at
            // once. Otherwise it stays until dismissAdMessage runs.
            protected void forceLoadAdIfNeeded() {
                if (articleInfo.forceAdMessageDismissOnAdLoad) {
                    adMessageContainer.fadeAway();
                }
            }

            // Pads top and bottom by half of the content height left over by the ad. For example,
            // an ad that converts to 500 px in a 1300 px content area leaves 800 px, which gives
            // 400 px of padding on each side. The padding only grows: a value not above the
            // current top padding is ignored.
            private void makeAdViewHolderFullScreen(PublisherAdView adView) {
                float adHeightInPixels = ScreenUtils.convertDpToPixels(adView.getAdSize().getHeight());
                float deviceHeight = ScreenUtils.getContentHeight((Activity) BaseArticleView.this.getContext());
                float deltaHeight = deviceHeight - adHeightInPixels;
                // The cast applies to deltaHeight before the division, so 801.6 becomes 801 and
                // then 400 by integer division.
                int requestedPadding = (int) deltaHeight / 2;

                if (requestedPadding > adViewHolder.getPaddingTop()) {
                    adViewHolder.setPadding(
                            adViewHolder.getPaddingLeft(),
                            requestedPadding,
                            adViewHolder.getPaddingRight(),
                            requestedPadding
                    );
                }
            }

        });
    }

    /**
     * Builds a bold red label, centred both ways, listing the ad's dp size, pixel size,
     * auto-height flag and full-width flag.
     */
    private TextView generateAdDebugTextView(final AdSize adSize) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFFFF0000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setLayoutParams(lp);
        textView.setTextSize(ScreenUtils.convertDpToPixels(10f));
        textView.setText("size: " + adSize.getWidth()
                        + "x" + adSize.getHeight()
                        + "  pixels: " + adSize.getWidthInPixels(getContext())
                        + "x" + adSize.getHeightInPixels(getContext())
                        + "\nautoHeight: " + adSize.isAutoHeight()
                        + " isFullWidth: " + adSize.isFullWidth()
        );

        return textView;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (articleImageLoader != null) {
            articleImageLoader.loadImages();
        }
    }

    /**
     * Loads the article's main image. init must already have created the loader.
     */
    protected void requestImageLoad(ImageView imageView){
        articleImageLoader.requestImageLoad(imageView, article);
    }

    /**
     * imageIndex picks which of the article's images this holder loads.
     */
    protected void requestImageLoad(ImageView imageView, int imageIndex){
        articleImageLoader.requestImageLoad(new ImageHolder(imageView, article, imageIndex));
    }

    /**
     * Fills the date views of an inflated template; the date label view must exist. A layout with
     * a combined date-time view gets both there. Otherwise, small tablets hide the time view and
     * put date and time in the date view, while other screens show the time and the day
     * separately.
     */
    protected void setArticleDate(View parent) {
        ArticleDateInfo articleDateInfo = ArticleDateInfo.generateArticleDateInfo(article);

        TextView dateLabelTextView = (TextView) parent.findViewById(R.id.full_article_date_label);
        dateLabelTextView.setText(articleDateInfo.label);

        TextView dateTimeTextView = (TextView) parent.findViewById(R.id.full_article_date_time);
        if(dateTimeTextView != null){
            dateTimeTextView.setText(articleDateInfo.getFormattedDateTime());
        }
        else{
            TextView timeTextView = (TextView) parent.findViewById(R.id.full_article_time);
            TextView dateTextView = (TextView) parent.findViewById(R.id.full_article_date);
            if(ScreenUtils.isSmallTablet((Activity)getContext())){
                timeTextView.setVisibility(GONE);
                dateTextView.setText(articleDateInfo.getFormattedDateTime());
            }
            else {
                timeTextView.setText(articleDateInfo.getFormattedTime());
                dateTextView.setText(articleDateInfo.getFormattedDay());
            }
        }
    }

    /**
     * Subclasses call this once their content has finished loading.
     */
    protected void invokeViewLoadedListener(){
        if (onViewLoadedListener != null) {
            onViewLoadedListener.onViewLoaded();
        }
    }

    /**
     * Otto throws when the same object registers twice, which can happen on a re-attach. That
     * error, like any other from the bus, is logged instead of thrown.
     */
    private void registerWithBus() {
        if (bus != null) {
            try {
                bus.register(this);
            } catch (Throwable e) {
                Logger.e(e.toString());
            }
        }
    }

    /**
     * Otto throws when unregistering an object that is not registered. The error is logged here.
     */
    private void unregisterFromBus() {
        if (bus != null) {
            try {
                bus.unregister(this);
            } catch (Throwable e) {
                Logger.e(e.toString());
            }
        }
    }
    /**
     * Notified after resetTextSize has reset the standard text views.
     */
    public interface TextSizeChangedListener {
        public void onTextSizeChanged();
    }
}
