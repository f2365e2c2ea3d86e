/*
 * Shows the host's articles as a scrolling list with a footer spinner, and asks for the next page
 * when the user scrolls within ten rows of the end. onViewCreated casts the activity to
 * ArticleProviderActivity for both the provider and the click listener, then fills the list from
 * provider.getArticles(). Later pages arrive through setArticles, which passes them to the adapter
 * and hides the footer. currentPage holds the last page received, and every fetch requests
 * currentPage + 1, so the provider must call setArticles to move it forward.
 */
package com.selrator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrator.R;
import com.selrator.activities.ArticleProviderActivity;
import com.selrator.adapters.CollapsedArticlesAdapter;
import com.selrator.api.models.Article;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.views.CollapsedArticleView;
import com.melmeza.utils.ScreenUtils;

import java.util.List;

import roboguice.inject.InjectView;

public class CollapsedArticlesFragment extends BaseFragment implements ArticleConsumer {
    private List<Article> articles;
    private CollapsedArticlesAdapter articlesListAdapter;
    @InjectView(R.id.collapsed_articles_list)
    private ListView articlesListView;
    private View pagingIndicator;
    /**
     * Last page number received; hasMorePages and loadMoreArticles both read it.
     */
    private int currentPage;
    /**
     * Lets onScroll skip callbacks in which the top row has not changed.
     */
    private int previousFirstVisibleItem = 0;

    private static final String KEY_ARTICLE_IDS = "ARTICLE_IDS";
    public static final String TAG = CollapsedArticlesFragment.class.getSimpleName();
    private ArticleProvider articleProvider;
    private OnCollapsedArticleClickListener articleClickListener;

    public interface OnCollapsedArticleClickListener {
        void onCollapsedArticleClickedEvent(int position);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated here so it exists before initializeArticleList adds it as the footer; hidden
        // until a fetch starts.
        pagingIndicator = inflater.inflate(R.layout.list_paging_indicator, null);
        disablePagingIndicator();

        return inflater.inflate(R.layout.collapsed_articles_fragment, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be an ArticleProviderActivity, otherwise this cast throws
        // ClassCastException.
        ArticleProviderActivity activity = (ArticleProviderActivity) getActivity();
        articleProvider = activity.getArticleProvider();
        articleClickListener = activity.getOnCollapsedArticleClickListener();
        initializeArticleList();
    }

    @Override
    public void setArticles(List<Article> articles, int page) {
        // Before the view exists the adapter is null, so only currentPage and the field change and
        // the batch is not shown.
        currentPage = page;
        this.articles = articles;

        if (articlesListAdapter != null) {
            articlesListAdapter.addArticles(articles);
        }

        // Hidden on every delivery, which ends the spinner that loadMoreArticles showed.
        disablePagingIndicator();
    }

    @Override
    public void consumerChanging() {
        // Only the footer is cleared; the list and currentPage stay as they are.
        disablePagingIndicator();
    }

    private void initializeArticleList() {
        // currentPage must come from the provider before the scroll listener runs, so the first
        // fetch asks for paginatedArticles.page + 1.
        PaginatedArticles paginatedArticles = articleProvider.getArticles();
        currentPage = paginatedArticles.page;
        articlesListAdapter = new CollapsedArticlesAdapter(getActivity(),
                ImageLoaderFactory.generateImageLoader(this));
        articlesListAdapter.addArticles(paginatedArticles.articles);
        // The footer is added before setAdapter, which older Android ListView versions require.
        articlesListView.addFooterView(pagingIndicator);
        articlesListView.setAdapter(articlesListAdapter);

        enableItemClickListener();
        enablePagination();
    }

    private void enableItemClickListener() {
        articlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only article rows show a loading state; the listener is still called for any
                // other row, such as the footer.
                if (view instanceof CollapsedArticleView) {
                    CollapsedArticleView collapsedArticleView = (CollapsedArticleView) view;
                    collapsedArticleView.startLoading();
                }
                // No header is added, so position matches the article index in the adapter.
                articleClickListener.onCollapsedArticleClickedEvent(position);
            }
        });
    }

    private void enablePagination() {
        articlesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // The keyboard is hidden as soon as the user starts scrolling, by finger or fling.
                if (scrollState == ListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ScreenUtils.hideKeyboard(getActivity());
                }

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                // onScroll fires repeatedly with the same values; requiring the top row to change
                // limits fetch checks to real movement.
                if ((previousFirstVisibleItem != firstVisibleItem) && articleProvider.hasMorePages(currentPage)) {
                    // totalItemCount includes the footer: with 20 articles it is 21, so the fetch
                    // starts once first + visible exceeds 11, e.g. 5 + 7 = 12.
                    boolean nearEndOfList =
                            ((firstVisibleItem + visibleItemCount) > (totalItemCount - 10));
                    if (nearEndOfList) {
                        loadMoreArticles();
                    }
                }
                previousFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void loadMoreArticles() {
        enablePagingIndicator();
        // currentPage moves only when setArticles delivers, so triggers before then request the
        // same page again.
        articleProvider.fetchArticles(currentPage + 1);
    }

    private void enablePagingIndicator() {
        pagingIndicator.setVisibility(View.VISIBLE);
    }

    private void disablePagingIndicator() {
        // setArticles or consumerChanging may arrive before onCreateView has inflated the footer.
        if (pagingIndicator != null) {
            pagingIndicator.setVisibility(View.GONE);
        }
    }
}
