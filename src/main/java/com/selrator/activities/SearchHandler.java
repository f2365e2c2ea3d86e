/*
 * Runs the in-activity search bar: once the field holds enough characters, each edit starts an API
 * search. That search's result supplies article IDs that are fetched page by page into one
 * accumulated list. The results show in a collapsed list fragment, which is swapped for an
 * expanded fragment when an item is tapped. Two request handles, plus a check of the field text
 * against the stored term, let stale responses be dropped. While results are shown, the section
 * pager is hidden and its current fragment is unregistered from the bus until enableSectionPager
 * restores both.
 */
package com.selrator.activities;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.animations.GrowAnimation;
import com.selrator.animations.ShrinkAnimation;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.api.models.SearchResult;
import com.selrator.api.requests.RequestHandle;
import com.selrator.fragments.ArticleConsumer;
import com.selrator.fragments.ArticleProvider;
import com.selrator.fragments.CollapsedArticlesFragment;
import com.selrator.fragments.ExpandedArticlesFragment;
import com.selrator.fragments.PaginatedArticles;
import com.selrator.fragments.SectionFragment;
import com.selrator.utils.Logger;
import com.selrator.utils.TrackingHelper;
import com.selrator.views.CustomEditText;
import com.selrator.views.CustomTextView;
import com.selrator.views.LoadFailedDialog;
import com.selrator.views.utils.FragmentUtils;
import com.selrator.views.utils.adapters.AnimationListenerAdapter;
import com.selrator.views.utils.adapters.TextWatcherAdapter;
import com.melmeza.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Handles the search functionality in the view and underlying data structure.
 * Must be instantiated from the {@link SectionsActivity}.
 */
public class SearchHandler implements ArticleProvider, CollapsedArticlesFragment.OnCollapsedArticleClickListener
{

    /**
     * Passed as the section id when the expanded fragment is created, so that fragment pulls its
     * articles from this handler rather than from a regular section.
     */
    public static final String SEARCH_SECTION_ID = "search";
    /**
     * A threshold check: with it at 3, typing "ab" clears the search and typing "abc" runs one.
     */
    private static final int MIN_CHAR_COUNT_TO_TRIGGER_SEARCH = 3;
    /**
     * Static, so it is shared by every instance and readable without one. onToggleSearch sets it
     * when the bar grows and deactivateSearch clears it, whereas isSearchActivated reads the bar's
     * actual visibility.
     */
    private static boolean searchIsActive = false;

    /**
     * Stays null until RoboGuice injects it in the constructor; the same holds for bus.
     */
    @Inject
    private Api api;

    private CustomEditText searchText;
    private ImageView clearSearchTextButton;
    private ImageView searchIcon;

    /**
     * Fragments showing the search results
     */
    private ExpandedArticlesFragment expandedArticlesFragment;
    private CollapsedArticlesFragment collapsedArticlesFragment;
    /**
     * Tracks the in-flight search; a successful response leaves it set, so only cancel() or a
     * failure marks it finished.
     */
    private RequestHandle searchRequestHandle;
    /**
     * Non-null and not cancelled only while a page fetch is running; this gates
     * fetchSearchResultArticlesByPage so just one page loads at a time.
     */
    private RequestHandle articleRequestHandle;
    /**
     * Source of article IDs per page and of the result count; it is assigned only when a search
     * returns results.
     */
    private SearchResult searchResult;
    /**
     * Holds every page loaded so far for the current term: page 0 replaces the list and later
     * pages append to it.
     */
    private List<Article> articles;
    /**
     * Set when a fetch starts, not when it succeeds, so the success callback reads the page it
     * requested.
     */
    private int currentPage;
    private String searchTerm;
    private FragmentUtils fragmentUtils;
    /**
     * The fragment currently receiving loaded pages; it is null whenever no result fragment is
     * shown.
     */
    private ArticleConsumer articleConsumer;
    private SectionsActivity sectionsActivity;
    private ViewPager sectionsPager;
    private View searchBar;
    private ViewGroup searchFragmentsContainer;
    private View searchProgressBar;
    private CustomTextView searchResultStatusText;
    @Inject
    private Bus bus;


    /**
     * Order matters here: injection fills api and bus, and injectViews must run before the
     * listeners below dereference the views. The activity's layout must already be set for the
     * lookups to succeed.
     */
    public SearchHandler(SectionsActivity sectionsActivity)
    {
        this.sectionsActivity = sectionsActivity;
        this.fragmentUtils = new FragmentUtils(sectionsActivity, sectionsActivity.getSupportFragmentManager());

        RoboGuice.getInjector(sectionsActivity).injectMembers(this);
        injectViews(sectionsActivity);

        // Fires on every change, including the programmatic setText("") from the clear button and
        // from onToggleSearch, so those also clear results.
        searchText.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count)
            {
                // Empty text cancels requests, hides the clear button and clears results like any
                // term below the minimum.
                if (s != null)
                {
                    // Cancelling before anything else ensures responses for the previous text are
                    // ignored once they arrive.
                    cancelLiveRequests();

                    final int length = s.length();
                    if (length > 0)
                    {
                        clearSearchTextButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        clearSearchTextButton.setVisibility(View.INVISIBLE);
                    }

                    if (length >= MIN_CHAR_COUNT_TO_TRIGGER_SEARCH)
                    {
                        // Each qualifying keystroke starts a new search; typing "abc" then "abcd"
                        // sends two requests, and the first is cancelled here.
                        search(s.toString());
                    }
                    else
                    {
                        // user deleted search text to below min length.
                        clearSearch();
                    }
                }
            }
        });

        // Only empties the field; the text watcher then hides this button and clears the results.
        clearSearchTextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchText.setText("");
            }
        });
    }

    public static boolean isSearchActive()
    {
        return searchIsActive;
    }

    @Override
    public PaginatedArticles getArticles()
    {
        // Wraps the shared accumulated list with the page index last requested, letting a consumer
        // resume paging from there.
        return new PaginatedArticles(articles, currentPage);
    }

    @Override
    public void fetchArticles(int page)
    {
        // Silently does nothing while another page fetch is still in flight.
        fetchSearchResultArticlesByPage(page);
    }

    @Override
    public boolean hasMorePages(int currentPage)
    {
        // Reports no more pages before any search has returned results.
        return searchResult == null ? false : searchResult.hasMorePages(currentPage);
    }

    @Override
    public void onCollapsedArticleClickedEvent(int position)
    {
        showExpandedArticles(position);
    }

    public boolean isSearchActivated()
    {
        return searchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Softer than deactivateSearch: the bar stays open, requests are not cancelled here (the
     * watcher already did), and searchIsActive is untouched.
     */
    private void clearSearch()
    {
        destroySearchResultFragments();
        setSearchProgressBarInvisible();
        enableSectionPager();
        setSearchResultStatusTextVisibility(false);

        searchIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Full teardown, used by the back key and at the end of the shrink animation.
     */
    public void deactivateSearch()
    {
        cancelLiveRequests();
        destroySearchResultFragments();
        setSearchProgressBarInvisible();
        enableSectionPager();
        searchBar.setVisibility(View.GONE);
        setSearchResultStatusTextVisibility(false);
        dismissActionBarSearchIcon();
        ScreenUtils.hideKeyboard(sectionsActivity);
        searchIsActive = false;
    }

    /**
     * Returns true when the back press was consumed. From the expanded view it steps back to the
     * list; from the list, or with no results, it closes search entirely.
     */
    public boolean onBackPressed()
    {
        boolean searchVisible = searchBar.getVisibility() == View.VISIBLE;
        if (searchVisible)
        {
            // if articles are showing, then close the article view.
            // otherwise, close the entire search-bar
            if (expandedArticlesFragment != null)
            {
                // Rebuilds a fresh collapsed fragment. Because destroySearchResultFragments nulls
                // articleConsumer first, setArticleConsumer does not push the stored articles into
                // it.
                showCollapsedArticles();
            }
            else
            {
                deactivateSearch();
            }
        }
        return searchVisible;
    }

    public void dismissActionBarSearchIcon()
    {
        // Resets the action bar's custom search icon to its inactive image.
        View searchIcon = sectionsActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_search);
        ((ImageView) searchIcon).setImageResource(R.drawable.ic_search);
    }

    /**
     * The view is the action bar icon that was tapped. The bar grows when it is GONE and shrinks
     * otherwise, and the target height includes the status text row only if that row is currently
     * visible.
     */
    public void onToggleSearch(View view)
    {
        final boolean searchResultStatusTextIsVisible = searchResultStatusText.getVisibility() == View.VISIBLE;
        float height = sectionsActivity.getResources().getDimension(searchResultStatusTextIsVisible ? R.dimen.search_bar_height : R.dimen.search_bar_box_height);
        final boolean isGrow = searchBar.getVisibility() == View.GONE;
        Animation changeSize = isGrow ? new GrowAnimation(searchBar, height) : new ShrinkAnimation(searchBar, height);
        if (isGrow)
        {
            // remove any previous search results.
            destroySearchResultFragments();
            bus.post(new SectionFragment.PageSelectedEvent());
            searchText.setText("");
            // Starting from zero height gives the grow animation a collapsed starting point once
            // the bar becomes visible.
            searchBar.getLayoutParams().height = 0;
            searchBar.setVisibility(View.VISIBLE);

            ((ImageView) view).setImageResource(R.drawable.ic_search_active);

            // Attaches the end-of-animation listener before startAnimation below, so the keyboard
            // appears after the bar has fully opened.
            forceKeyboardVisibleForSearch(changeSize);

            sectionsActivity.closeDrawer();
            searchIsActive = true;
        }
        else
        {
            // The pager comes back immediately, while the rest of the teardown waits until the
            // shrink animation ends.
            enableSectionPager();

            ((ImageView) view).setImageResource(R.drawable.ic_search);
            changeSize.setAnimationListener(new AnimationListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    deactivateSearch();
                    // A second keyboard hide, posted 200 ms after the one inside deactivateSearch.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            ScreenUtils.hideKeyboard(sectionsActivity);
                        }
                    }, 200);
                }
            });
        }
        // Both branches share this start; each has already attached its own animation listener.
        searchBar.startAnimation(changeSize);
    }

    /**
     * Shows progress, hides any old status, cancels earlier requests and resets paging. The first
     * fetch is then treated as page 0, which replaces the list and shows the collapsed fragment.
     */
    private void search(final String searchTerm)
    {
        this.searchTerm = searchTerm;
        Logger.d("searchTerm: " + searchTerm);
        setSearchProgressBarVisible();
        setSearchResultStatusTextVisibility(false);
        cancelLiveRequests();
        currentPage = 0;
        searchRequestHandle = api.search(searchTerm, new ApiListener<SearchResult>()
        {
            @Override
            public void onSuccess(SearchResult searchResult)
            {
                // Inside this listener, searchTerm is the method parameter. The term stored in the
                // field by this call is what hasUserChangedSearchTerm compares with the current
                // text.
                if (!isSearchRequestCancelled())
                {
                    if (hasUserChangedSearchTerm())
                    {
                        Logger.d("ignoring search result. query changed: " + searchTerm);
                    }
                    else
                    {
                        // Posted before branching, so it goes out whether or not there are
                        // results; tracking likewise covers both cases.
                        bus.post(new SectionFragment.PageSelectedEvent());
                        if (searchResult.hasResults())
                        {
                            handleSearchResult(searchResult);
                        }
                        else
                        {
                            handleNoSearchResults();
                        }

                        TrackingHelper.getInstance().trackSearch(searchTerm);
                    }
                }
            }

            @Override
            public void onFailure(ApiException e)
            {
                Logger.e("search failed: " + e);
                // Read before the handle is nulled, because a null handle would make
                // isSearchRequestCancelled report true.
                final boolean cancelled = isSearchRequestCancelled();
                searchRequestHandle = null;
                setSearchProgressBarInvisible();
                if (!cancelled)
                {
                    new LoadFailedDialog(sectionsActivity, new LoadFailedDialog.LoadFailedDialogListener()
                    {
                        @Override
                        public void onReloadClicked()
                        {
                            // Reload reruns the same term, even if the field has changed since.
                            search(searchTerm);
                        }
                    }).show(e);
                }
            }

            @Override
            public ApiInvoker getApiInvoker()
            {
                return sectionsActivity;
            }
        });
    }

    private boolean isSearchRequestCancelled()
    {
        // A null handle counts as cancelled, so callbacks arriving after a reset are ignored.
        return searchRequestHandle == null || searchRequestHandle.isCancelled();
    }

    private void disableSectionsPager()
    {
        // disable page switching by user.
        sectionsPager.setVisibility(View.GONE);
        // Hiding the pager alone leaves the section fragment subscribed to the bus; unregistering
        // stops it from handling events while results cover it.
        SectionFragment currentFragment = sectionsActivity.getCurrentFragment();
        if (currentFragment != null)
        {
            currentFragment.unregisterWithBus();
        }
    }

    private void enableSectionPager()
    {
        sectionsPager.setVisibility(View.VISIBLE);
        SectionFragment currentFragment = sectionsActivity.getCurrentFragment();
        if (currentFragment != null)
        {
            // failures while re-registering are only logged.
            try
            {
                // This path also runs from clearSearch and deactivateSearch when the pager may
                // never have been disabled.
                currentFragment.registerWithBus();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private void handleNoSearchResults()
    {
        Logger.d("got 0 search results");
        // Shows the zero-count status text, then removes any results from an earlier term.
        updateSearchResultStatus(0);
        setSearchProgressBarInvisible();
        destroySearchResultFragments();
    }

    private void handleSearchResult(SearchResult searchResult)
    {
        Logger.d("got " + searchResult.returnedResult + " search results");
        this.searchResult = searchResult;
        // The first page of IDs is fetched immediately; the status text waits until those articles
        // arrive.
        fetchSearchResultArticlesByPage(0);
    }

    private void updateSearchResultStatus(int numResults)
    {
        // The plural form is chosen by numResults and the number is formatted into it, so 1 and 5
        // can read differently.
        final String statusText = sectionsActivity.getResources().getQuantityString(R.plurals.search_results_text, numResults, numResults);
        searchResultStatusText.setText(statusText);
        setSearchResultStatusTextVisibility(true);
    }

    private void fetchSearchResultArticlesByPage(final int page)
    {
        Logger.d("fetching page: " + page);
        // A call made while a fetch is running is dropped rather than queued.
        if (articleRequestHandle == null || articleRequestHandle.isCancelled())
        {
            currentPage = page;
            Logger.d("proceeding with fetching page: " + page);
            // Requires searchResult to be set, which holds for calls from handleSearchResult and
            // from consumers of shown results.
            articleRequestHandle = api.fetchArticles(searchResult.getArticleIdsByPage(page), false, new ApiListener<List<Article>>()
            {
                @Override
                public void onSuccess(List<Article> newArticles)
                {
                    if (!isArticlesRequestCancelled())
                    {
                        // Cleared before handling the response, so the consumer can request the
                        // next page immediately.
                        articleRequestHandle = null;
                        // Page 0 means a fresh search: show the count, hide the pager, replace the
                        // list and show the list fragment. Later pages append to the list and pass
                        // only the new articles to the consumer.
                        if (currentPage == 0)
                        {
                            updateSearchResultStatus(searchResult.returnedResult);
                            disableSectionsPager();
                            articles = new ArrayList<Article>(newArticles);
                            showCollapsedArticles();
                        }
                        else
                        {
                            articles.addAll(newArticles);
                            if (articleConsumer != null)
                            {
                                articleConsumer.setArticles(newArticles, currentPage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ApiException e)
                {
                    // Failures of cancelled fetches are dropped without a dialog.
                    if (!isArticlesRequestCancelled())
                    {
                        // Clearing the handle lets Reload, or the next page request, proceed.
                        articleRequestHandle = null;
                        new LoadFailedDialog(sectionsActivity, new LoadFailedDialog.LoadFailedDialogListener()
                        {
                            @Override
                            public void onReloadClicked()
                            {
                                fetchSearchResultArticlesByPage(page);
                            }
                        }).show(e);
                    }
                }

                @Override
                public void onFinish()
                {
                    // Hiding progress here keeps it out of both the success and failure paths.
                    setSearchProgressBarInvisible();
                }

                @Override
                public ApiInvoker getApiInvoker()
                {
                    // The cast means the active consumer must also implement ApiInvoker; the
                    // activity is used when no fragment is shown.
                    return (ApiInvoker) (articleConsumer == null ? sectionsActivity : articleConsumer);
                }
            });
        }
    }

    private boolean isArticlesRequestCancelled()
    {
        return articleRequestHandle == null || articleRequestHandle.isCancelled();
    }

    /**
     * The progress bar and the search icon share a spot, so showing one always hides the other.
     */
    private void setSearchProgressBarVisible()
    {
        searchProgressBar.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.INVISIBLE);
    }

    private void setSearchProgressBarInvisible()
    {
        searchProgressBar.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
    }

    private boolean hasUserChangedSearchTerm()
    {
        // True when the field no longer matches the term stored by the latest search call.
        final String currentUserQuery = searchText.getText().toString();
        return !currentUserQuery.equals(searchTerm);
    }

    private void showCollapsedArticles()
    {
        // Listeners learn of the switch before the old fragments are removed.
        bus.post(new CollapsedSearchResultsNotification());
        destroySearchResultFragments();
        collapsedArticlesFragment = new CollapsedArticlesFragment();
        fragmentUtils.addFragment(collapsedArticlesFragment, R.id.search_fragment_container);
        setArticleConsumer(collapsedArticlesFragment);
    }

    private void showExpandedArticles(final int focusPosition)
    {
        ScreenUtils.hideKeyboard(sectionsActivity);
        // focusPosition is the tapped index in the collapsed list, which the expanded fragment
        // opens at.
        expandedArticlesFragment = ExpandedArticlesFragment.newInstance(SEARCH_SECTION_ID, focusPosition);
        fragmentUtils.addFragment(expandedArticlesFragment, R.id.search_fragment_container);
        // The collapsed fragment is still the consumer at this point, so it is told of the change
        // and the expanded fragment receives the full list and current page.
        setArticleConsumer(expandedArticlesFragment);
        // The collapsed fragment is removed but its reference kept; onBackPressed decides using
        // expandedArticlesFragment alone.
        if (collapsedArticlesFragment != null)
        {
            fragmentUtils.removeFragment(collapsedArticlesFragment);
        }
    }

    private void setSearchResultStatusTextVisibility(boolean isVisible)
    {
        final int heightId;
        final int visibility;
        // With the status row, the bar uses the full search_bar_height; without it, only the input
        // box height.
        if (isVisible)
        {
            heightId = R.dimen.search_bar_height;
            visibility = View.VISIBLE;
        }
        else
        {
            heightId = R.dimen.search_bar_box_height;
            visibility = View.GONE;
        }
        searchResultStatusText.setVisibility(visibility);
        // The height is written straight into the layout params in pixels, replacing any size left
        // by the grow animation.
        searchBar.getLayoutParams().height = ScreenUtils.getDimensionPixelSize(heightId);
    }

    private void destroySearchResultFragments()
    {
        // Cleared first, so a following setArticleConsumer skips consumerChanging on a removed
        // fragment.
        articleConsumer = null;
        if (collapsedArticlesFragment != null)
        {
            fragmentUtils.removeFragment(collapsedArticlesFragment);
            collapsedArticlesFragment = null;
        }
        if (expandedArticlesFragment != null)
        {
            fragmentUtils.removeFragment(expandedArticlesFragment);
            expandedArticlesFragment.release();
            expandedArticlesFragment = null;
        }
        // Also strips any views left in the container after the fragments are removed.
        if (searchFragmentsContainer != null)
        {
            searchFragmentsContainer.removeAllViews();
        }
    }

    private void forceKeyboardVisibleForSearch(Animation changeSize)
    {
        changeSize.setAnimationListener(new AnimationListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The simulated click focuses the field so the keyboard opens. Setting this
                // listener replaces any earlier one on the animation.
                ScreenUtils.simulateClickEvent(searchText);
            }
        });
    }

    /**
     * The handles are not nulled here; the callbacks detect cancellation through isCancelled.
     */
    private void cancelLiveRequests()
    {
        if (searchRequestHandle != null)
        {
            searchRequestHandle.cancel();
        }
        if (articleRequestHandle != null)
        {
            articleRequestHandle.cancel();
        }
    }

    private void injectViews(SectionsActivity sectionsActivity)
    {
        searchText = (CustomEditText) sectionsActivity.findViewById(R.id.search_edit_text);
        clearSearchTextButton = (ImageView) sectionsActivity.findViewById(R.id.search_clear_button);
        sectionsPager = (ViewPager) sectionsActivity.findViewById(R.id.view_pager);
        searchBar = sectionsActivity.findViewById(R.id.search_bar);
        searchIcon = (ImageView) sectionsActivity.findViewById(R.id.search_icon);
        // These two lookups search within searchBar, so searchBar must be assigned first.
        searchProgressBar = searchBar.findViewById(R.id.search_progress);
        searchResultStatusText = (CustomTextView) searchBar.findViewById(R.id.search_result_status);
        searchFragmentsContainer = (ViewGroup) sectionsActivity.findViewById(R.id.search_fragment_container);
    }

    private void setArticleConsumer(ArticleConsumer newConsumer)
    {
        // Handover happens only when a consumer exists: the old one is warned and the new one is
        // seeded with every article loaded so far.
        if (articleConsumer != null)
        {
            articleConsumer.consumerChanging();
            newConsumer.setArticles(articles, currentPage);
        }
        articleConsumer = newConsumer;
    }

    /**
     * Bus event posted when the collapsed search results are shown
     */
    public static class CollapsedSearchResultsNotification 
    {

    }
}
