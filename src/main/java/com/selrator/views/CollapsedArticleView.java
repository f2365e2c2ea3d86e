/*
 * Shows an article in collapsed form: a headline, a date label and time, a thumbnail, and an
 * expand button that a progress bar replaces while loading. setArticle binds the views on first
 * use, through RoboGuice members and then ButterKnife, and then fills the text and queues the
 * thumbnail. The image is only fetched once the view has a size. loadArticleImage fetches at once
 * if onSizeChanged has already run, and otherwise the first onSizeChanged does it. startLoading
 * must follow setArticle, because the view fields are bound only there.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.models.ArticleDateInfo;
import com.selrator.utils.ArticleImageLoader;
import com.xtremelabs.imageutils.ImageLoader;

import roboguice.RoboGuice;

public class CollapsedArticleView extends LinearLayout {

    @InjectView(R.id.search_result_headline)
    CustomTextView headlineView;
    @InjectView(R.id.full_article_date_label)
    CustomTextView dateLabel;
    @InjectView(R.id.full_article_date_time)
    CustomTextView dateTime;
    @InjectView(R.id.search_result_article_image)
    ImageView imageView;
    @InjectView(R.id.collapsed_article_expand_button)
    View expandButton;
    @InjectView(R.id.collapsed_article_progress_bar)
    View progressBar;

    private Article article;
    
    private ArticleImageLoader articleImageLoader;
    
    /**
     * Becomes true on the first size change and stays true, so every article set afterwards starts
     * its image load straight away.
     */
    private boolean onSizeChangedCalled;
    /**
     * Guards the one-time injection, so a reused view is not bound twice.
     */
    private boolean viewsSetup;

    public CollapsedArticleView(Context context) {
        super(context);
    }

    public CollapsedArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsedArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Restores the non-loading state each time, so a view reused after startLoading shows the
     * expand button again.
     */
    public void setArticle(Article article, ImageLoader imageLoader) {
        this.article = article;
        ensureViewsAreSetup();
        
        expandButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        
        headlineView.setText(article.headline);
        setArticleDate();
        loadArticleImage(imageLoader);
    }
    
    public void startLoading() {
        expandButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void ensureViewsAreSetup() {
        if (!viewsSetup) {
            // RoboGuice fills the non-view members, then ButterKnife binds the child views using
            // this view as both target and source.
            RoboGuice.getInjector(this.getContext()).injectMembersWithoutViews(this);
            ButterKnife.inject(this, this);
            viewsSetup = true;
        }
    }

    private void setArticleDate() {
        ArticleDateInfo dateInfo = ArticleDateInfo.generateArticleDateInfo(article);
        dateLabel.setText(dateInfo.label);
        dateTime.setText(dateInfo.getFormattedDateTime());
    }

    private void loadArticleImage(ImageLoader imageLoader) {
        // The placeholder goes in first, so a reused view does not keep the previous article's
        // image while the new one loads.
        imageView.setImageResource(R.drawable.default_thumbnail);
        // The loader is created once with the first ImageLoader passed in; later calls reuse it
        // and clear its earlier request before queuing the new one.
        if (articleImageLoader == null) {
            articleImageLoader = new ArticleImageLoader(imageLoader);
        }
        articleImageLoader.clear();
        articleImageLoader.requestImageLoad(imageView, article);
        if (onSizeChangedCalled) articleImageLoader.loadImages();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Only the first size change triggers a load; later resizes do not reload the image.
        if (!onSizeChangedCalled) {
            onSizeChangedCalled = true;
            // If no article was set yet, loadArticleImage() will start loading later
            if (!this.isInEditMode() && articleImageLoader != null) {
                articleImageLoader.loadImages();
            }
        }
    }

}
