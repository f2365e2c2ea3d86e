/*
 * Picks a layout template for each article. Feature and review articles get a full-width feature
 * image at the end of the width container, followed by source and date rows; reviews also get a
 * ratings row. All other articles use the default news layout. It also listens on the bus for font
 * size changes and page selection.
 */
package com.selrator.views.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.SettingsActivity;
import com.selrator.fragments.SectionFragment;
import com.selrator.views.FeatureImageView;
import com.selrator.views.RatingsView;

public class NativeNewsArticleView extends NewsArticleView {
	FeatureImageView featureImage;
	
    public NativeNewsArticleView(Context context) {
        super(context);
    }

    public NativeNewsArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeNewsArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Adds a new feature image to the end of maxWidthContainer on each call. init must have set
	 * that container and articleInfo first.
	 */
	public void setFeatureImage() {
        featureImage = new FeatureImageView(getContext());
        featureImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		maxWidthContainer.addView(featureImage);
		featureImage.init(articleInfo.imageLoader, article);		
	}
	
	@Subscribe
	public void onArticleFontSizeChangedEvent(SettingsActivity.ArticleFontSizeChangedEvent articleFontSizeChangedEvent) {
	    resetTextSize();
	}
	
	@Subscribe
	public void onPageSelected(SectionFragment.PageSelectedEvent event) {
	    if (event.matchesArticle(articleInfo)) {
	       dismissAdMessage();
	    }
	}

	@Override
	protected void populateArticleByTemplate() {
		// The feature check runs first, so an article that matches both templates gets the feature
		// layout.
		if (article.useFeatureArticleTemplate()) {
			populateFeatureArticle();
		} else if (article.useReviewArticleTemplate()) {
			populateReviewArticle();
		} else {
			populateDefaultArticle();
		}
	}
	
	private void populateFeatureArticle() {
		setFeatureImage();
		View v = inflate(getContext(),
				R.layout.full_article_source_date, dynamicContainer);
		setArticleSource(v);
		setArticleDate(v);
	}	
	
	private void populateReviewArticle() {
        setFeatureImage();
		View v = inflate(getContext(),
				R.layout.full_article_ratings_source_date, dynamicContainer);
        RatingsView ratingsView = (RatingsView)v.findViewById(R.id.news_article_rating);
        ratingsView.setRating(3);
		setArticleSource(v);
		setArticleDate(v);
	}

}
