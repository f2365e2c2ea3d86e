/*
 * Shows one article per page in a vertical pager, starting at the position given to newInstance,
 * and pulls more pages from the host's ArticleProvider as the reader nears the end. onCreateView
 * reads the section id and provider. onViewCreated builds the adapter from provider.getArticles(),
 * installs the page listener, moves to the focus position and registers on the bus. Bus events
 * from article views move the pager or trigger the activity's back action. Each newly selected
 * page posts a PageSelectedEvent and sends tracking data built from paywall meter and login
 * details. Later pages arrive through setArticles.
 */
package com.selrator.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.ArticleProviderActivity;
import com.selrator.activities.SearchHandler;
import com.selrator.adapters.ExpandedArticlesAdapter;
import com.selrator.api.models.Article;
import com.selrator.utils.ArticleTrackingInfo;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.utils.TrackingHelper;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.VerticalViewPager;
import com.melmeza.LoginManager;
import com.melmeza.paywall.meter.PaywallManager;
import com.melmeza.paywall.models.ArticleInfo;
import com.melmeza.utils.ScreenUtils;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.List;

import roboguice.inject.InjectView;

public class ExpandedArticlesFragment extends BaseFragment implements ArticleConsumer {
    @InjectView(R.id.expanded_articles_pager)
    private VerticalViewPager articlesPager;
    @InjectView(R.id.paging_indicator)
    private View pagingIndicator;
    private ExpandedArticlesAdapter articlesAdapter;
    private List<Article> articles;
    private String sectionId;
    private static final String KEY_SECTION_ID = "SECTION_ID";
    private static final String KEY_FOCUS_POSITION = "FOCUS_POSITION";
    public static final String TAG = ExpandedArticlesFragment.class.getSimpleName();
    private ArticleProvider articleProvider;
    /**
     * Last page number received; it only moves forward through setArticles.
     */
    private int currentPage;
    /**
     * Last page handled by onPageSelected; a selection equal to it is ignored.
     */
    private int previousPosition = 0;

    /**
     * Section id and focus position go into the arguments Bundle, which Android keeps when it
     * recreates the fragment.
     */
    public static ExpandedArticlesFragment newInstance(final String sectionId, final int focusPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FOCUS_POSITION, focusPosition);
        bundle.putString(KEY_SECTION_ID, sectionId);
        ExpandedArticlesFragment articlesFragment = new ExpandedArticlesFragment();
        articlesFragment.setArguments(bundle);
        return articlesFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments exist only when the fragment is built through newInstance.
        sectionId = getArguments().getString(KEY_SECTION_ID);
        articleProvider = ((ArticleProviderActivity) getActivity()).getArticleProvider();
        View view = inflater.inflate(R.layout.expanded_articles_fragment, null);
        // Search results get a background colour of their own.
        if (SearchHandler.SEARCH_SECTION_ID.equals(sectionId))
            view.setBackgroundColor(getResources().getColor(R.color.search_result_article_background));
        return view;

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeArticlesPager();
        enablePagination();
        setFocusedArticle();
        // Registers after the adapter and pager are set up, since the event handlers move
        // articlesPager.
        registerWithBus();
    }

    @Subscribe
    public void onArticleActionEvent(ArticleContainerView.ArticleActionEvent articleActionEvent) {

        // Actions other than these two are ignored.
        switch (articleActionEvent.action) {
            case SHOW_PREVIOUS_ARTICLE:
                onPreviousArticleClicked();
                break;
            case SHOW_NEXT_ARTICLE:
                onNextArticleClicked();
                break;
        }

    }

    @Subscribe
    public void onCollapseActionEvent(ArticleContainerView.CollapseActionEvent collapseActionEvent) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Closing is left to the activity's back handling.
            activity.onBackPressed();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports this section and the pager's current item to listeners.
        bus.post(new SectionFragment.SectionResumedEvent(sectionId, articlesPager.getCurrentItem()));
    }

    public void release() {
        if (articlesAdapter != null) {
            articlesAdapter.release();
            // After release setArticles still stores incoming batches but has no adapter to pass
            // them to.
            articlesAdapter = null;
        }
    }


    private void onPreviousArticleClicked() {
        int currentItem = articlesPager.getCurrentItem();
        articlesPager.setCurrentItem(currentItem - 1, true);
        // Only moving back posts ScrollToArticleTop, for the target index currentItem - 1.
        bus.post(new SectionFragment.ScrollToArticleTop(sectionId, currentItem - 1));
    }

    private void onNextArticleClicked() {
        int currentItem = articlesPager.getCurrentItem();
        articlesPager.setCurrentItem(currentItem + 1, true);
    }

    private void enablePagination() {
        articlesPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // The keyboard is hidden when a drag begins and again on every selection below.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    ScreenUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onPageSelected(int position) {
                ScreenUtils.hideKeyboard(getActivity());
                // previousPosition starts at 0, so a first selection of page 0 posts and tracks
                // nothing.
                if  (previousPosition != position)  {
                    bus.post(new SectionFragment.PageSelectedEvent(sectionId, position));

                    // Tracking
                    Article article = (Article) articlesAdapter.getItem(position);
                    // Long.parseLong throws NumberFormatException if the article id is not
                    // numeric.
                    ArticleInfo baseArticleInfo = new ArticleInfo(Long.parseLong(article.id), article.type.value, article.getHomeSectionUniqueName(), article.getNavSectionUniqueName());
                    // Without meter info the article keeps its current colour; otherwise the
                    // paywall decides it.
                    article.colour = (PaywallManager.getLastMeterInfo() != null) ? PaywallManager.getInstance(getActivity()).getColour(baseArticleInfo) : article.colour;
                    // The count is 0 when no meter info exists, and is sent as a string.
                    int meterCount = (PaywallManager.getLastMeterInfo() != null) ? PaywallManager.getInstance(getActivity()).getMeterCount(): 0;
                    LoginManager loginManager = LoginManager.getInstance(getActivity());
                    TrackingHelper.getInstance().trackArticleAndUser(article, new ArticleTrackingInfo(sectionId), loginManager.getUserGuid(), loginManager.getAccountType(), loginManager.getLoginType(), loginManager.getUserCountryName(), loginManager.getPrizmCode(), loginManager.isUserLoggedIn(), Integer.toString(meterCount));

                    if (articleProvider.hasMorePages(currentPage)) {
                        // Example: with 20 pages the trigger is 17, so selecting page 17, 18 or 19
                        // requests the next page.
                        int lastAvailableArticle = articlesAdapter.getCount();
                        int triggerPosition = lastAvailableArticle - 3;
                        if (position >= triggerPosition) {
                            loadMoreArticles();
                        }
                    }
                    previousPosition = position;
                }

            }
        });
    }

    private void loadMoreArticles() {
        enablePagingIndicator();
        // As in the list fragment, repeat triggers before delivery ask for the same page.
        articleProvider.fetchArticles(currentPage + 1);
    }

    public void setArticles(List<Article> articles, int page) {
        // A null batch is ignored, but the indicator is still hidden.
        if (articles != null) {
            this.articles = articles;
            currentPage = page;
            if (articlesAdapter != null) {
                articlesAdapter.addArticles(articles);
            }
        }
        disablePagingIndicator();
    }

    @Override
    public void consumerChanging() {
        disablePagingIndicator();
    }

    private void enablePagingIndicator() {
        pagingIndicator.setVisibility(View.VISIBLE);
    }

    private void disablePagingIndicator() {
        if (pagingIndicator != null) {
            pagingIndicator.setVisibility(View.GONE);
        }
    }

    private void initializeArticlesPager() {
        ImageLoader imageLoader = ImageLoaderFactory.generateImageLoader(this);
        articlesAdapter = new ExpandedArticlesAdapter(getActivity(), this, imageLoader, sectionId);
        // The pager starts with whatever the provider already holds, and its page number becomes
        // currentPage.
        PaginatedArticles paginatedArticles = articleProvider.getArticles();
        currentPage = paginatedArticles.page;
        articlesAdapter.setArticles(paginatedArticles.articles);
        articlesPager.setAdapter(articlesAdapter);
    }

    private void setFocusedArticle() {
        int focusPosition = getArguments().getInt(KEY_FOCUS_POSITION);
        // enablePagination ran first, so the page listener is already installed when this moves
        // the pager.
        articlesPager.setCurrentItem(focusPosition);
    }

}
