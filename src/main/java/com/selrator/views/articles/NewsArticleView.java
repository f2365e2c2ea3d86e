/*
 * Shows an article's section, headline, formatted body and related articles, with a template area
 * filled below them. Views are looked up after the base setup. populateFields fills the shared
 * views and then calls the template hook, whose default inflates an image, source and date layout,
 * or a source and date layout when there is no image. A tap on the article image opens the
 * spotlight screen, and repeat taps within half a second are ignored.
 */
package com.selrator.views.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrator.R;
import com.selrator.activities.SpotLightActivity;
import com.selrator.views.ArticleBodyTextView;
import com.selrator.views.RelatedArticleView;

public class NewsArticleView extends BaseArticleView {

    /**
     * Taps closer together than this are dropped.
     */
    private static final long MIN_INTERVAL_PROCESS_CLICK_MILLISECONDS = 500L;

    protected TextView sectionText;
    protected TextView headline;
    protected ArticleBodyTextView body;
    protected RelatedArticleView relatedArticleView;

    protected LinearLayout dynamicContainer;

	public NewsArticleView(Context context) {
		super(context);
	}

    public NewsArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The lookups run on every call, after the base injection.
     */
    protected void ensureViewsAreSetup() {
        super.ensureViewsAreSetup();
        sectionText = (TextView) findViewById(R.id.full_article_section);
        headline = (TextView) findViewById(R.id.full_article_headline);

        dynamicContainer = (LinearLayout) findViewById(R.id.full_article_dynamic_container);
        relatedArticleView = (RelatedArticleView) findViewById(R.id.full_article_related_articles);

        body = (ArticleBodyTextView) findViewById(R.id.full_article_body);
    }

    /** Populates the fields shared by every article layout, then the template-specific views.
     * **/
    @Override
	public void populateFields() {
        sectionText.setText(article.getSectionName());
        headline.setText(article.headline);

        relatedArticleView.setRelatedArticle(articleInfo);

        body.setFormattedText(articleInfo);
        populateArticleByTemplate();
    }

    /**
     * Called at the end of {@link #populateFields} to add the template-specific views.
     * Subclasses may override it and fall back to {@link #populateDefaultArticle}.
     */
    protected void populateArticleByTemplate(){
        populateDefaultArticle();
    }

    /**
     * Sets the article image (if present) and the article source / date.
     */
    protected void populateDefaultArticle() {
        View v = null;
        if (article.hasImage()) {
            // inflate with dynamicContainer as the root attaches the layout and returns that
            // container. The source and date lookups then search the whole container.
            v = inflate(getContext(), R.layout.full_article_image_source_date, dynamicContainer);
            setArticleImage(v);
        } else {
            v = inflate(getContext(), R.layout.full_article_source_date, dynamicContainer);
        }
        setArticleSource(v);
        setArticleDate(v);
    }

    private void setArticleImage(View parent) {
        ImageView imageView = (ImageView) parent.findViewById(R.id.full_article_image);
        requestImageLoad(imageView);
        imageView.setOnClickListener(new ArticleImageClickHandler());
    }

    protected void setArticleSource(View parent) {
        ((TextView) parent.findViewById(R.id.full_article_author)).setText(article.getAuthor());
        ((TextView) parent.findViewById(R.id.full_article_source)).setText(article.creditline);
    }

    /**
     * There is one handler per image, so each keeps its own last-tap time.
     */
    private class ArticleImageClickHandler implements View.OnClickListener {
        private long lastClickedTime;
        @Override
        public void onClick(final View v) {
            final long currentTime = System.currentTimeMillis();
            // lastClickedTime starts at 0, so the first tap passes. Taps at t and t+300 ms open
            // the screen once; a third tap at t+600 ms opens it again, because only accepted taps
            // update the time.
            boolean updateClickedTime = (currentTime - lastClickedTime)
                    > MIN_INTERVAL_PROCESS_CLICK_MILLISECONDS;
            if (updateClickedTime) {
                SpotLightActivity.launch(getContext(), article.id);
                lastClickedTime = currentTime;
            }
        }
    }
}
