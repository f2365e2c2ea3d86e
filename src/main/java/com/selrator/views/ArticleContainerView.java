/*
 * Shows one article inside a scrolling panel, with a sidebar of buttons, a paging indicator, a
 * fading gradient overlay and a footer pointing to what comes next. setArticle is the entry point:
 * it injects the bus and the views once, inflates a layout chosen by the article's media type,
 * wires paging height recomputation, sets up navigation, footer and collapse controls, starts
 * listening to scrolls and registers on the Otto bus. On every scroll and layout,
 * updateDockOfFloatingViews moves the sidebar and the indicator by translation and fades the next
 * button. Button presses post events on the bus rather than navigating here, and release must be
 * called to unregister and free the article view.
 */
package com.selrator.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.SearchHandler;
import com.selrator.api.models.Article;
import com.selrator.fragments.SectionFragment;
import com.selrator.utils.ArticleUtils;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;
import com.selrator.views.articles.BaseArticleView;
import com.selrator.views.vo.ArticleInfo;
import com.melmeza.models.Section;
import com.melmeza.utils.ScreenUtils;

import roboguice.RoboGuice;

public class ArticleContainerView extends FrameLayout {

    /**
     * Upper bound, in pixels, for the height of the gradient overlay set in
     * ensureTextOverlayGradientAutoDisappears.
     */
    private static final float MAX_GRADIENT_HEIGHT = ScreenUtils.getDimensionPixelSize(R.dimen.full_article_gradient_height);
    /**
     * Fraction of this view's height left below the sidebar buttons at which the next button
     * starts fading.
     */
    public static final double SIZE_LEFT_TO_START_FADE = 0.1;
    /**
     * The next button is clickable only while its alpha is above this value.
     */
    public static final double FADE_THRESHOLD_TO_ALLOW_CLICK = 0.5;
    public static final float EXTRA_PADDING = 80f;
    public static final float EXTRA_PADDING_IN_PIXELS = ScreenUtils.convertDpToPixels(EXTRA_PADDING);
    /**
     * Added directly to the paging indicator's pixel position, and increased by the search bar
     * height while search is active.
     */
    public static final int SAFETY_DISTANCE = 120;
    private static final int SEARCH_BAR_SIZE = ScreenUtils.getDimensionPixelSize(R.dimen.search_bar_height);

    @InjectView(R.id.full_article_content_panel) LinearLayout contentContainer;
    @InjectView(R.id.article_sidebar_top_buttons) LinearLayout articleSidebarTopButtons;

    @InjectView(R.id.full_article_scrollview) PagingScrollView scrollView;
    @InjectView(R.id.full_article_content_scroll_child) LinearLayout scrollViewChild;
    /**
     * Placeholder until the layout listener set in setArticle stores the sidebar's real measured
     * height.
     */
    private int sideButtonsSize = 900;
    /**
     * Set in onLayout, before the first re-dock runs, so fadeNextArticleButton divides by the
     * current height.
     */
    private int measuredHeight = 0;

    @InjectView(R.id.full_article_sidebar_previous_button) ImageButton previousArticleButton;
    @InjectView(R.id.full_article_sidebar_next_button) ImageButton nextArticleButton;

    @InjectView(R.id.full_article_content_paging_indicator) CirclePagingIndicator pagingIndicator;
    @InjectView(R.id.full_article_max_width_container) LinearLayout articleMaxWidthContainer;
    @InjectView(R.id.full_article_adview_container) FrameLayout adViewContainer;

    @InjectView(R.id.full_article_gradient_transparency_overlay) ImageView gradientView;
    @InjectView(R.id.full_article_next_footer_container) ViewGroup nextFooterContainer;
    @InjectView(R.id.full_article_next_footer_label) TextView nextSectionLabel;
    @InjectView(R.id.full_article_next_footer_text) TextView nextSectionTextView;

    @InjectView(R.id.full_article_sidebar_favorite_button) ImageView favoriteButton;
    @InjectView(R.id.full_article_sidebar_collapse_button) ImageView collapseButton;

    /**
     * Filled by RoboGuice in ensureViewsAreSetup and null until then, which is why registration
     * checks it.
     */
    @Inject private Bus bus;

    private PagingIndicationHandler pagingHandler;
    private BaseArticleView articleView;
    private Article article;
    private ArticleInfo articleInfo;
    /**
     * Guards ensureViewsAreSetup so injection runs once per instance, however often setArticle is
     * called.
     */
    private boolean viewsSetup;
    private long lastShareTime;

    /**
     * Screen height read from the hosting Activity in setupArticlePagingHandler and used to centre
     * the paging indicator.
     */
    private int activityHeight;

    public ArticleContainerView(Context context) {
        super(context);
    }

    public ArticleContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * scrollView stays null until the first setArticle injects views, so the null check skips
     * docking for layouts before that. After setup, re-docking here keeps the floating views in
     * step with the new measurements, not only with scrolling.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measuredHeight = getMeasuredHeight();
        if (scrollView != null) {
            updateDockOfFloatingViews(scrollView.getScrollY());
        }
    }

    public static enum ArticleAction {
        SHOW_PREVIOUS_ARTICLE,
        SHOW_NEXT_ARTICLE,
    }

    /**
     * lastShareTime starts at 0, so the first press always passes the check; presses at 1000 ms
     * and 1300 ms share only once, since 300 is not above 500. article must already be set by
     * setArticle.
     */
    @OnClick(R.id.full_article_sidebar_share_button)
    public void onShareArticle() {
        // Avoid an accidental double calls to share when the user quickly presses the "share" button twice.
        if (System.currentTimeMillis() - lastShareTime > 500) {
            ArticleUtils.shareArticle(getContext(), article.headline, article.url);
            TrackingHelper.getInstance().trackShareArticle(article);
            lastShareTime = System.currentTimeMillis();
        }
    }

    /**
     * Toggles the article id in the stored favourites, shows a toast for the new state, then
     * redraws the star from the stored value.
     */
    @OnClick(R.id.full_article_sidebar_favorite_button)
    public void onFavouriteArticle() {
        if (PreferencesManager.isArticleInFavorites(article.id)) {
            PreferencesManager.removeArticleFromFavorites(article.id);
            Toast.makeText(getContext(), R.string.removed_favorites, Toast.LENGTH_LONG).show();
        } else {
            PreferencesManager.addArticleToFavorites(article.id);
            Toast.makeText(getContext(), R.string.added_favorites, Toast.LENGTH_LONG).show();
        }
        markArticleFavouriteStatus();
    }

    @OnClick(R.id.full_article_sidebar_previous_button)
    public void onPreviousArticle() {
        bus.post(new ArticleActionEvent(ArticleAction.SHOW_PREVIOUS_ARTICLE));
    }

    /**
     * On the last article of a section the press posts the next section to move to; otherwise it
     * asks for the next article in the same section.
     */
    @OnClick({R.id.full_article_sidebar_next_button, R.id.full_article_next_footer_label, R.id.full_article_next_footer_text})
    public void onNextArticle() {
        if (articleInfo.isLastArticleInSection()) {
            bus.post(new NextSectionClickedEvent(articleInfo.nextSection));
        } else {
            bus.post(new ArticleActionEvent(ArticleAction.SHOW_NEXT_ARTICLE));
        }
    }

    @OnClick(R.id.full_article_sidebar_collapse_button)
    public void onCollapseArticle() {
        bus.post(new CollapseActionEvent());
    }

    /**
     * Re-reads the stored favourite state when this container's section resumes, so the star
     * matches the stored value again.
     */
    @Subscribe
    public void onSectionResumedEvent(SectionFragment.SectionResumedEvent event) {
        if (event.matchesSection(articleInfo)) {
            markArticleFavouriteStatus();
        }
    }

    /**
     * Only a container whose section matches the event jumps back to the top; the null check
     * covers a container that was never given an article.
     */
    @Subscribe
    public void onScrollToArticleTop(SectionFragment.ScrollToArticleTop event) {
        if (event.matchesSection(articleInfo) && scrollView != null) {
            scrollView.setScrollY(0);
        }
    }

    /**
     * True only when both the pager position and the parent section id equal the event's values.
     */
    private boolean hasSectionResumed(SectionFragment.SectionResumedEvent event) {
        boolean isSameContainer = articleInfo.viewPagerPosition == event.viewPagerPosition;
        boolean isSameSection = articleInfo.parentSectionId == event.parentSectionId;
        return isSameContainer && isSameSection;
    }

    /**
     * The order matters: views must be injected before any field is used, and the article view
     * must be inflated before the paging setup attaches listeners to it. Registering on the bus
     * comes last, so events only arrive once everything is wired.
     */
    public void setArticle(ArticleInfo vo) {
        articleInfo = vo;
        article = articleInfo.article;

        ensureViewsAreSetup();
        // Keeps sideButtonsSize equal to the sidebar's measured height whenever it lays out, for
        // use in fadeNextArticleButton.
        articleSidebarTopButtons.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                sideButtonsSize = articleSidebarTopButtons.getMeasuredHeight();
            }
        });
        markArticleFavouriteStatus();
        inflateArticleView();
        setupArticlePagingHandler();
        setupNavigationButtons();
        setupNextFooter();
        setCollapsedButton();
        enableAutoDockOfFloatingViews();

        registerWithBus();
    }

    /**
     * Unregisters from the bus and releases the inflated article view, if one was created by
     * setArticle.
     */
    public void release() {
        unregisterWithBus();
        if (articleView != null) {
            articleView.release();
        }
    }

    private void ensureViewsAreSetup() {
        if (viewsSetup) {
            return;
        }

        // TODO: Injection should probably happen somewhere controlled from the outside.
        RoboGuice.getInjector(getContext()).injectMembersWithoutViews(this);
        ButterKnife.inject(this, this);

        viewsSetup = true;
    }

    /**
     * The star is filled for a favourite and outlined otherwise, always read fresh from
     * PreferencesManager.
     */
    private void markArticleFavouriteStatus() {
        boolean isFavoriteArticle = PreferencesManager.isArticleInFavorites(article.id);
        favoriteButton.setImageResource(isFavoriteArticle ? R.drawable.ic_star_black : R.drawable.ic_star_outline);
    }

    /**
     * Photo, video and the interactive, embeddable and link types get their own layouts; every
     * other media type keeps the news layout. The view is added at index 0, ahead of the panel's
     * existing children.
     */
    private void inflateArticleView() {
        int layoutToInflate = R.layout.news_article_view;
        switch (article.type.media) {
            case PHOTO:
                layoutToInflate = R.layout.photo_article_view;
                break;
            case INTERACTIVE:
            case EMBEDDABLE:
            case LINK:
                layoutToInflate = R.layout.embeddable_article_view;
                break;
            case VIDEO:
                layoutToInflate = R.layout.video_article_view;
                break;
            default:
                // Any other media type is shown as a news article.
                break;
        }

        articleView = (BaseArticleView) inflate(getContext(), layoutToInflate, null);
        articleView.init(articleInfo, articleMaxWidthContainer, adViewContainer);
        contentContainer.addView(articleView, 0);
    }

    /**
     * Safe to call before paging is set up, since it does nothing until pagingHandler exists.
     */
    protected void recomputePagingChildHeight() {
        if (pagingHandler != null) {
            pagingHandler.recomputeChildHeight();
        }
    }

    /**
     * The context must be an Activity for the screen-height cast. Height is recomputed once now
     * and again whenever an ad loads, the article view finishes loading or the text size changes,
     * because each of these changes the scroll child's height.
     */
    private void setupArticlePagingHandler() {
        activityHeight = ScreenUtils.getScreenHeight((Activity) getContext());

        pagingHandler = new PagingIndicationHandler(scrollView, pagingIndicator);
        pagingHandler.recomputeChildHeight();
        articleView.setOnAdLoadedListener(new OnAdLoadedListener() {
            @Override
            public void onAdLoaded(int widthAd, int heightAd) {
                recomputePagingChildHeight();
            }
        });
        articleView.setOnViewLoaded(new OnViewLoadedListener() {
            @Override
            public void onViewLoaded() {
                recomputePagingChildHeight();
            }
        });
        articleView.setOnTextSizeChangedListener(new BaseArticleView.TextSizeChangedListener() {

            @Override
            public void onTextSizeChanged() {
                recomputePagingChildHeight();
            }
        });
    }

    /**
     * Each scroll re-docks the floating views and resizes the gradient for the new scroll offset.
     */
    private void enableAutoDockOfFloatingViews() {
        scrollView.addOnScrollChangedListener(new PagingScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                updateDockOfFloatingViews(y);
                ensureTextOverlayGradientAutoDisappears(y);
            }
        });
    }

    /**
     * The sidebar follows the bottom edge of the ad and max-width containers until that edge
     * scrolls past the top, then sticks at 0. With an ad of 250, a container of 600 and scrollY
     * 300, it sits at 550; at scrollY 1000 the raw value is -150, so it is clamped to 0.
     */
    private void updateDockOfFloatingViews(int scrollY) {
        int articleSidebarPosition = adViewContainer.getMeasuredHeight() +
                articleMaxWidthContainer.getMeasuredHeight() - scrollY;
        int topPosition = Math.max(0, articleSidebarPosition);
        articleSidebarTopButtons.setTranslationY(topPosition);

        fadeNextArticleButton(topPosition);

        int totalSafetyDistance = SAFETY_DISTANCE;

        if (SearchHandler.isSearchActive()) {
            totalSafetyDistance += SEARCH_BAR_SIZE;
        }

        // Centres the indicator on the screen, offset by the unclamped sidebar position. With a
        // screen of 1800, an indicator of 200, a sidebar at 550 and the safety distance of 120,
        // this gives 550 - 800 + 120 = -130, so it is held at 0.
        int pagingIndicatorPosition = articleSidebarPosition - (activityHeight - pagingIndicator.computeDrawnHeightSize()) / 2 + totalSafetyDistance;
        pagingIndicator.setTranslationY(Math.max(0, pagingIndicatorPosition));
    }

    /**
     * The room left below the sidebar buttons, as a fraction of this view's height, sets the
     * alpha: above 0.1 it is fully opaque, and from 0.1 down to 0 it fades linearly, with
     * negatives clamped. With a height of 2000, the sidebar at 850, buttons of 900 and padding of
     * 200, the room is 50, the fraction 0.025 and the alpha 0.25, so the button cannot be clicked.
     */
    private void fadeNextArticleButton(int sideBarPosition) {
        float nextButtonPosition = (measuredHeight - sideBarPosition - sideButtonsSize - EXTRA_PADDING_IN_PIXELS);
        float alpha = nextButtonPosition / measuredHeight;

        if (alpha > SIZE_LEFT_TO_START_FADE) {
            alpha = 1;
        } else {
            alpha = (float) (alpha / SIZE_LEFT_TO_START_FADE);
        }

        if (alpha < 0) {
            alpha = 0;
        }

        nextArticleButton.setClickable(alpha > FADE_THRESHOLD_TO_ALLOW_CLICK);
        nextArticleButton.setAlpha(alpha);
    }

    /**
     * The gradient is as tall as the content still hidden below the viewport, capped at
     * MAX_GRADIENT_HEIGHT. With a child of 3000, a viewport of 1500 and scrollY 1400, 100 remains;
     * at the bottom the difference reaches 0 and the gradient vanishes.
     */
    private void ensureTextOverlayGradientAutoDisappears(float scrollY) {
        int height = scrollView.getMeasuredHeight();
        int childHeight = scrollViewChild.getMeasuredHeight();
        int diff = (int) Math.min(MAX_GRADIENT_HEIGHT, childHeight - (height + scrollY));
        ViewGroup.LayoutParams layoutparams = gradientView.getLayoutParams();
        layoutparams.height = Math.max(0, diff);
        gradientView.setLayoutParams(layoutparams);
    }

    /**
     * The last article of a section keeps the next button but turns it 270 degrees, while the last
     * article of the parchment hides it.
     */
    private void setupNavigationButtons() {
        previousArticleButton.setVisibility(articleInfo.disablePreviousArticleIndicator ? GONE : VISIBLE);

        if (articleInfo.isLastArticleInParchment()) { // Hide navigation indicator on last article of parchment
            nextArticleButton.setVisibility(GONE);
        } else if (articleInfo.isLastArticleInSection()) {
            nextArticleButton.setVisibility(VISIBLE);
            nextArticleButton.setRotation(270);
        } else {
            nextArticleButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The footer names the next section on a section's last article and the next article's
     * headline otherwise; it is hidden on the parchment's last article.
     */
    private void setupNextFooter() {
        if (canShowNextFooter()) {
            nextFooterContainer.setVisibility(View.VISIBLE);
            if (articleInfo.isLastArticleInSection()) {
                setNextFooterLabelText(R.string.next_section, articleInfo.nextSection.name);
            } else {
                setNextFooterLabelText(R.string.next_article, articleInfo.nextArticle.headline);
            }
        } else {
            nextFooterContainer.setVisibility(View.GONE);
        }
    }

    private void setNextFooterLabelText(int label, String title) {
        nextSectionLabel.setText(getResources().getString(label));
        nextSectionTextView.setText(title);
    }

    private void setCollapsedButton() {
        collapseButton.setVisibility(articleInfo.inExpandedArticleMode ? View.VISIBLE : View.GONE);
    }

    private boolean canShowNextFooter() {
        return !articleInfo.isLastArticleInParchment();
    }

    public interface OnAdLoadedListener {
        void onAdLoaded(int widthAd, int heightAd);
    }

    public interface OnViewLoadedListener {
        void onViewLoaded();
    }

    /**
     * Skipped when injection left the bus null.
     */
    private void registerWithBus() {
        if (bus != null) {
            bus.register(this);
        }
    }

    /**
     * Otto throws IllegalArgumentException for an object that is not registered, so unregistering
     * twice or before setArticle is silently tolerated.
     */
    public void unregisterWithBus() {
        if (bus != null) {
            try {
                bus.unregister(this);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    /**
     * An inner class, so it captures the article shown at the moment the event is built.
     */
    public class ArticleActionEvent {
        public ArticleAction action;
        public Article article;

        public ArticleActionEvent(ArticleAction action) {
            this.action = action;
            this.article = ArticleContainerView.this.article;
        }
    }
    public class NextSectionClickedEvent {
        public Section nextSection;

        public NextSectionClickedEvent(Section nextSection) {
            this.nextSection = nextSection;
        }
    }
    public class CollapseActionEvent {}

    public ViewGroup getContainerView() {
        return contentContainer;
    }
}
