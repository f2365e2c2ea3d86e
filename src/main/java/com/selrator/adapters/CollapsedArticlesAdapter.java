/*
 * Articles are appended in batches and never removed, and each row is a recycled or newly inflated
 * CollapsedArticleView bound to its article and the shared image loader.
 */
package com.selrator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.views.CollapsedArticleView;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing one CollapsedArticleView row per article.
 */
public class CollapsedArticlesAdapter extends BaseAdapter {

    /**
     * Only grows: no method here removes or reorders entries.
     */
    private final List<Article> articles = new ArrayList<Article>();
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    public CollapsedArticlesAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    /**
     * Appends the articles to the list; null adds nothing.
     */
    public void addArticles(List<Article> newArticles) {
        if (newArticles != null) {
            articles.addAll(newArticles);
            // Tells the list to query getCount again and redraw, so the appended rows appear.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because articles are only appended, a position always keeps the same article, so the
        // position works as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter has a single view type and only inflates this layout, so every recycled view
        // can be cast this way.
        CollapsedArticleView view = (CollapsedArticleView) convertView;
        if (view == null) {
            // Passing parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list yet.
            view = (CollapsedArticleView) inflater.inflate(R.layout.collapsed_article_view, parent, false);
        }
        // Runs for recycled rows too, replacing the article the view showed before.
        view.setArticle(getItem(position), imageLoader);
        return view;
    }
}
