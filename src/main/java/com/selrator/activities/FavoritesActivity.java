/*
 * Shows the user's favourite articles, whose ids are read from preferences and fetched from the
 * API in pages of 20. On resume, if no fragment consumes articles yet, the ids are reloaded: none
 * gives an empty-state fragment, otherwise page 0 is fetched and its arrival installs a collapsed
 * list. Tapping an item swaps in an expanded view at that position, and back from it reloads the
 * collapsed list. The activity is the fragments' ArticleProvider: they read the accumulated
 * articles through getArticles and ask for further pages through fetchArticles, whose later pages
 * are appended and pushed to the current consumer.
 */
package com.selrator.activities;

import android.os.Bundle;

import com.google.common.collect.Lists;
import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.api.requests.RequestHandle;
import com.selrator.fragments.ArticleConsumer;
import com.selrator.fragments.ArticleProvider;
import com.selrator.fragments.CollapsedArticlesFragment;
import com.selrator.fragments.EmptyFavoritesFragment;
import com.selrator.fragments.ExpandedArticlesFragment;
import com.selrator.fragments.PaginatedArticles;
import com.selrator.utils.PreferencesManager;
import com.selrator.utils.TrackingHelper;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.RelatedArticleView;
import com.selrator.views.utils.FragmentUtils;
import com.melmeza.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends SimpleBaseActivity implements ArticleProviderActivity, ArticleProvider {
    public static final String FAVORITES_SECTION_ID = "favourites";

    private static final int PAGE_SIZE = 20;

    private CollapsedArticlesFragment collapsedArticlesFragment;
    private ExpandedArticlesFragment expandedArticlesFragment;
    private RequestHandle articleRequestHandle;
    /**
     * Copy of the favourite ids taken by handleCollapsedOrEmpty; page slices are cut from it.
     */
    private ArrayList<String> articleIds;
    /**
     * Articles fetched so far, page 0 first; replaced when page 0 loads and appended to for later
     * pages.
     */
    private ArrayList<Article> articles;
    /**
     * Fragment currently receiving articles; null until the first page arrives, and onResume
     * reloads only while it is null.
     */
    private ArticleConsumer articleConsumer;
    private FragmentUtils fragmentUtils;
    /**
     * Page of the most recently started request; the success callback reads this field, not its
     * own page argument.
     */
    private int currentPage;

    @Override
    protected String getDisplayName() {
        return getResources().getString(R.string.favourites);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        fragmentUtils = new FragmentUtils(this, getSupportFragmentManager());
        // Records a page view for the favourites section with the current user's login details.
        TrackingHelper.getInstance().trackPage(FAVORITES_SECTION_ID, LoginManager.getInstance(FavoritesActivity.this).getAppUserId(),
                LoginManager.getInstance(FavoritesActivity.this).getAccountType(), LoginManager.getInstance(FavoritesActivity.this).getLoginType(),
                LoginManager.getInstance(FavoritesActivity.this).getUserCountryName(), LoginManager.getInstance(FavoritesActivity.this).getPrizmCode(),
                LoginManager.getInstance(FavoritesActivity.this).isUserLoggedIn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        RelatedArticleActivity.clearExitingActivity();
        // Once a fragment consumes articles it keeps them across pause and resume, so only the
        // first resume, or one before page 0 has loaded, rebuilds the list.
        if (articleConsumer == null) {
            handleCollapsedOrEmpty();
        }
    }

    @Override
    protected void onPause() {
        // Clearing the handle after cancelling lets fetchArticles start a new request after
        // resume.
        if (articleRequestHandle != null) {
            articleRequestHandle.cancel();
            articleRequestHandle = null;
        }
        super.onPause();
    }

    @Override
    public boolean hasMorePages(final int currentPage) {
        // Another page exists while ids remain past the current one: 45 ids give pages 0, 1 and 2,
        // so hasMorePages is true for pages 0 and 1. With no ids loaded it is always false.
        return articleIds != null && (currentPage + 1) * PAGE_SIZE < articleIds.size();
    }

    @Override
    public ArticleProvider getArticleProvider() {
        return this;
    }

    @Override
    public CollapsedArticlesFragment.OnCollapsedArticleClickListener getOnCollapsedArticleClickListener() {
        return new CollapsedArticlesFragment.OnCollapsedArticleClickListener() {
            @Override
            public void onCollapsedArticleClickedEvent(int position) {
                showExpandedFavoriteArticles(position);
            }
        };
    }

    @Subscribe
    public void onRelatedArticleClicked(RelatedArticleView.ShowRelatedArticleEvent event) {
        startActivity(RelatedArticleActivity.generateIntent(this, event));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public PaginatedArticles getArticles() {
        return new PaginatedArticles(articles, currentPage);
    }

    @Override
    public void fetchArticles(final int page) {
        // At most one request is in flight: a call while an uncancelled request is pending is
        // ignored, page and all.
        if (articleRequestHandle == null || articleRequestHandle.isCancelled()) {
            currentPage = page;
            List<String> articleIdsToFetch = getArticleIdsByPage(page);

            articleRequestHandle = api.fetchArticles(articleIdsToFetch, false, new ApiListener<List<Article>>() {
                @Override
                public void onSuccess(List<Article> newArticles) {
                    articleRequestHandle = null;
                    // Page 0 starts a new list and builds a new collapsed fragment; later pages
                    // are appended and only the new articles are passed to the current consumer
                    // with their page number.
                    if (currentPage == 0) {
                        articles = new ArrayList<Article>(newArticles);
                        showCollapsedFavoriteArticles();
                        disableLoadingIndicator();
                    } else {
                        articles.addAll(newArticles);
                        articleConsumer.setArticles(newArticles, currentPage);
                    }
                }

                @Override
                public void onFailure(ApiException e) {
                    articleRequestHandle = null;
                    // The reload button retries the same page through fetchArticles, subject to
                    // the same in-flight check.
                    new LoadFailedDialog(FavoritesActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                        @Override
                        public void onReloadClicked() {
                            fetchArticles(page);
                        }
                    }).show(e);
                }

                @Override
                public ApiInvoker getApiInvoker() {
                    return FavoritesActivity.this;
                }
            });
        }
    }

    @Override
    protected void handleBackNavigation() {
        // Back from the expanded view drops it and rebuilds the list from freshly read ids; any
        // other back goes to the superclass.
        if (articleConsumer != null && articleConsumer == expandedArticlesFragment) {
            destroyExpandedArticleFragment();
            handleCollapsedOrEmpty();
        } else {
            super.handleBackNavigation();
        }
    }

    private List<String> getArticleIdsByPage(int page) {
        // With 45 ids, page 2 gives start 40 and end 60, clamped to 45, so ids 40 to 44.
        final int startIndex = page * PAGE_SIZE;
        int endIndex = startIndex + PAGE_SIZE;
        int maxArticles = articleIds.size();

        if(endIndex > maxArticles) {
            endIndex = maxArticles;
        }

        List<String> list;
        // An empty range (no ids, or a page past the end) returns the whole id list instead of an
        // empty one.
        if(endIndex != 0 && startIndex < endIndex) {
            try {
                // subList gives a view backed by articleIds, not a copy.
                list = articleIds.subList(startIndex, endIndex);
            } catch(IllegalArgumentException e) {
                throw new RuntimeException("startIndex=" + startIndex + " endIndex: " + endIndex, e);
            }
        } else {
            list = articleIds;
        }
        return list;
    }

    private void handleCollapsedOrEmpty() {
        // Copying the stored ids keeps the page indices fixed until the next reload.
        articleIds = Lists.newArrayList(PreferencesManager.getFavoriteArticleIds());
        if (articleIds.size() <= 0) {
            // The collapsed fragment is removed before the empty-state fragment takes the
            // container.
            destroyCollapsedArticleFragment();
            showFavoriteArticlesEmpty();
        } else {
            currentPage = 0;
            fetchArticles(currentPage);
            // The indicator is switched off only when page 0 succeeds.
            enableLoadingIndicator();
        }
    }

    private void showFavoriteArticlesEmpty() {
        fragmentUtils.replaceFragment(new EmptyFavoritesFragment(), R.id.favorites_fragment_container);
    }

    private void showCollapsedFavoriteArticles() {
        collapsedArticlesFragment = new CollapsedArticlesFragment();
        fragmentUtils.replaceFragment(collapsedArticlesFragment, R.id.favorites_fragment_container);
        setArticleConsumer(collapsedArticlesFragment);
    }

    private void showExpandedFavoriteArticles(int position) {
        // Clicks arriving while the activity is paused do not replace fragments.
        if(isActive()) {
            expandedArticlesFragment = ExpandedArticlesFragment.newInstance(FAVORITES_SECTION_ID, position);
            fragmentUtils.replaceFragment(expandedArticlesFragment, R.id.favorites_fragment_container);
            setArticleConsumer(expandedArticlesFragment);
        }
    }

    private void destroyCollapsedArticleFragment() {
        fragmentUtils.removeFragment(collapsedArticlesFragment);
        collapsedArticlesFragment = null;
    }

    private void destroyExpandedArticleFragment() {
        fragmentUtils.removeFragment(expandedArticlesFragment);
        // The fragment is removed, released, and then the field is cleared.
        expandedArticlesFragment.release();
        expandedArticlesFragment = null;
    }

    private void setArticleConsumer(final ArticleConsumer consumer) {
        // The outgoing consumer is told through consumerChanging before it is replaced.
        if (articleConsumer != null) {
            articleConsumer.consumerChanging();
        }
        articleConsumer = consumer;
    }
}
