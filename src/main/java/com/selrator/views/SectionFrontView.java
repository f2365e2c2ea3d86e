package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.models.SectionFrontWidget;
import com.selrator.api.models.SectionFrontWidgetType;
import com.selrator.models.SectionFront;
import com.selrator.utils.ArticleImageLoader;
import com.xtremelabs.imageutils.ImageLoader;

import roboguice.RoboGuice;

/**
 * A view that, is always a view that makes up a section front.
 * Classes extending it only has to implement the setupViews() method to properly
 * implement the abstract class.
 *
 */
public abstract class SectionFrontView extends LinearLayout {

	/** SectionFrontArticleLinkType found inside widget article events */
	public enum SectionFrontArticleLinkType {
		HEADLINE("headline"), CAPTION("caption"), PICTURE("picture");

		/**
		 * Holds the lowercase label, e.g. "headline", not the value of Enum.name(), which would
		 * return "HEADLINE".
		 */
		public String name;

		SectionFrontArticleLinkType(String name) {
			this.name = name;
		}
	}

	/** Object that holds info about the article */
	public static class SectionFrontArticleInfo {
		public String articleId;
		public SectionFrontWidgetType widgetType;
		public SectionFrontArticleLinkType linkType;
		public int position;

		public SectionFrontArticleInfo(String articleId, SectionFrontWidgetType widgetType, SectionFrontArticleLinkType linkType, int position) {
			this.articleId = articleId;
			this.widgetType = widgetType;
			this.linkType = linkType;
			this.position = position;
		}
	}

	/** Triggered by otto when a section front article has been triggered: A link or the entire view has been clicked */
	public static class SectionFrontArticleClickedEvent {
		public SectionFrontArticleInfo articleInfo;

		public SectionFrontArticleClickedEvent(SectionFrontArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}
	}

	protected SectionFront sectionFront;
	protected ImageLoader imageLoader;
	protected ArticleImageLoader articleImageLoader;
	@Inject
	protected Bus bus;

	public SectionFrontView(final Context context) {
		super(context);
	}

	public SectionFrontView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionFrontView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSectionFront(final SectionFront sectionFront, ImageLoader imageLoader) {
		this.sectionFront = sectionFront;
		this.imageLoader = imageLoader;
		articleImageLoader = new ArticleImageLoader(imageLoader);
		// Views and the bus are injected before setupViews runs, which may rely on both. bus stays
		// null until this method is called.
		ButterKnife.inject(this, this);
		RoboGuice.injectMembers(getContext(), this);
		setupViews();
	}

	public static void setHeadlineForWidget(SectionFront sectionFront, SectionFrontWidgetType sectionFrontWidgetType, TextView headlineTextView) {
		SectionFrontWidget sectionFrontWidget;
		sectionFrontWidget = sectionFront.getSectionFrontWidget(sectionFrontWidgetType);
		// If the section front has no widget of this type, the headline text is left unchanged.
		if(sectionFrontWidget != null) {
			headlineTextView.setText(sectionFrontWidget.label);
		}
	}

	/**
	 * Load the article images whenever the size of the view changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Precondition: setSectionFront has run, because articleImageLoader is only created there.
		if (!isInEditMode()) {
			articleImageLoader.loadImages();
		}
	}

	/**
	 * Set the on click listener on the specified view. It binds the
	 * SectionFrontArticleInfo instance to the view tag for it to be
	 * accessible in the onClick listener, which posts the click on the given bus.
	 * 
	 * @param bus
	 *            bus the click event is posted on
	 * @param clickedView
	 *            which view has been clicked
	 * @param articleInfo
	 *            information about the article
	 */
	public static void setArticleOnClickListener(final Bus bus, View clickedView, SectionFrontArticleInfo articleInfo) {
		clickedView.setTag(R.string.header_article_cell_id, articleInfo);
		clickedView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info is read from the tag at click time, so calling this again on the same
				// view replaces both the tag and the posted info.
				SectionFrontArticleInfo articleInfo = (SectionFrontArticleInfo) v.getTag(R.string.header_article_cell_id);
				bus.post(new SectionFrontArticleClickedEvent(articleInfo));
			}
		});
	}

	protected void setArticleOnClickListener(View clickedView, SectionFrontArticleInfo articleInfo) {
		setArticleOnClickListener(bus, clickedView, articleInfo);
	}

	protected void setHeadlineForWidget(SectionFrontWidgetType sectionFrontWidgetType, TextView headlineTextView) {
		setHeadlineForWidget(sectionFront, sectionFrontWidgetType, headlineTextView);
	}


	/**
	 * Called from setSectionFront after sectionFront, the image loaders and injection are set.
	 */
	protected abstract void setupViews();

}
