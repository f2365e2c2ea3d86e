/*
 * Pages through full article views for one section, one page per Article. setArticles replaces the
 * articles and addArticles appends them, and both notify the pager. Each page inflates the
 * full_article layout and is bound with an ArticleInfo built from its position and its following
 * article. Page views are released when they are destroyed, and release frees every bound
 * ArticleContainerView at once.
 */
package com.selrator.adapters;

import android.content.Context;
import android.view.View;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.ApiInvoker;
import com.selrator.api.models.Article;
import com.selrator.utils.Logger;
import com.selrator.views.ArticleContainerView;
import com.selrator.views.vo.ArticleInfo;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class ExpandedArticlesAdapter extends ListPageAdapter {
    @Inject
    private Bus bus;

    private ApiInvoker apiInvoker;
    private ImageLoader imageLoader;
    private String sectionId;

    public ExpandedArticlesAdapter(Context context, ApiInvoker apiInvoker, ImageLoader imageLoader, String sectionId) {
        // Starts with an empty item list; articles arrive later through setArticles or
        // addArticles.
        super(context, new ArrayList<Object>());
        this.apiInvoker = apiInvoker;
        this.imageLoader = imageLoader;
        this.sectionId = sectionId;
        // Fills the @Inject fields such as bus, which the constructor does not set.
        RoboGuice.injectMembers(context, this);
    }

    /**
     * Releases nested resources held by adapter
     *
     */
    public void release() {
        // Walks boundViews by index, using keyAt to reach each stored view. Only
        // ArticleContainerView entries are released.
        for (int i = 0; i < boundViews.size(); i++) {
            int key = boundViews.keyAt(i);
            Object v = boundViews.get(key);
            if (v instanceof ArticleContainerView) {
                ArticleContainerView articleContainerView = (ArticleContainerView) v;
                articleContainerView.release();
            }
        }
    }

    /**
     * Will replace items in list with article(s) passed in <code>articles</code>
     *
     * @param articles
     */
    public void setArticles(List<Article> articles) {
        if (articles != null) {
            // A null list leaves the current items in place; otherwise the items are cleared and
            // addArticles refills the list and notifies.
            items.clear();
            addArticles(articles);
        }
    }

    /**
     * Will append articles passed in <code>articles</code> to items list
     *
     * @param articles
     */
    public void addArticles(List<Article> articles) {
        if (articles != null) {
            addAll(articles);
            Logger.d("items.size() " + items.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public View inflateViewForPosition(int position) {
        // initView casts this inflated view to ArticleContainerView, so the root of the
        // full_article layout must be that view type.
        View view = inflater.inflate(R.layout.full_article, null);
        return view;
    }

    @Override
    public void initView(View v, Object item, int position) {
        ArticleContainerView articleContainerView = (ArticleContainerView) v;
        articleContainerView.setArticle(generateArticleInfo(position));
    }

    @Override
    protected void onItemDestroyed(View v, int position) {
        super.onItemDestroyed(v, position);
        ((ArticleContainerView) v).release();
    }

    private ArticleInfo generateArticleInfo(int position) {
        ArticleInfo articleInfo = new ArticleInfo();
        articleInfo.apiInvoker = apiInvoker;
        articleInfo.article = (Article) getItem(position);
        // The first page has no previous article, so its indicator is disabled.
        articleInfo.disablePreviousArticleIndicator = position == 0;
        articleInfo.inExpandedArticleMode = true;
        // nextArticle is set only when a later item exists: with 3 items, positions 0 and 1 get
        // the next article and position 2 leaves it unset.
        if (position < getCount() - 1) {
            articleInfo.nextArticle = (Article) getItem(position + 1);
        }
        articleInfo.imageLoader = imageLoader;
        // parentArticleIds starts from this article's own id.
        articleInfo.parentArticleIds.add(articleInfo.article.id);
        articleInfo.parentArticleHeadline = articleInfo.article.headline;
        articleInfo.parentSectionId = sectionId;
        articleInfo.viewPagerPosition = position;
        return articleInfo;
    }
}
