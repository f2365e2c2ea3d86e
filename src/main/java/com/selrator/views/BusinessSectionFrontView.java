/*
 * Builds the Business section front from the inherited sectionFront data. setupViews fills a
 * highlight hero, a top stories list, a list with photos, and then hands the bus, image loader and
 * section data to the most popular table. Each link is wired through setArticleOnClickListener
 * with a SectionFrontArticleInfo of article id, widget type, link type and position; list rows are
 * inflated and appended to their container.
 */
package com.selrator.views;

import static com.selrator.views.SectionFrontView.SectionFrontArticleLinkType.CAPTION;
import static com.selrator.views.SectionFrontView.SectionFrontArticleLinkType.HEADLINE;
import static com.selrator.views.SectionFrontView.SectionFrontArticleLinkType.PICTURE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontWidgetType;

import java.util.List;

public class BusinessSectionFrontView extends SectionFrontView {

	//region Constructors

	public BusinessSectionFrontView(Context context) {
		super(context);
	}

	public BusinessSectionFrontView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BusinessSectionFrontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//endregion Constructors

	//region Implements SectionFrontView

	@Override
	protected void setupViews() {
		//Widgets
		setupHighlightHero();
		setupTopStories();
		setupHighlightListWithPhotos();
		// The table gets the same bus, loader and section data and fills itself from them.
		mostPopularTableView.setupMostPopular(bus, articleImageLoader, sectionFront);
	}
	//endregion

	//region Injections

	@InjectView(R.id.section_template_business_feature_article_header_and_text)
	TextView featuredArticleHeader;

	@InjectView(R.id.section_template_business_feature_article_image)
	ArticleImageWithTypeIndicator featuredArticleImage;

	@InjectView(R.id.section_template_business_articles_container)
	ViewGroup articleCellsContainer;

	@InjectView(R.id.section_template_business_insight_analysis_container)
	ViewGroup insightAndAnalysisContainer;

	@InjectView(R.id.section_template_business_insight_analysis_headline)
	TextView insightAndAnalysisHeadline;

	@InjectView(R.id.most_popular_table_widget)
	MostPopularTableView mostPopularTableView;

	//endregion

	//region Private methods

	//Start construct of UI

	private void setupHighlightHero() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.HIGHLIGHT_HERO;
		final Article article = sectionFront.getArticleForWidgetType(widgetType);
		// Without a hero article the header and image are left untouched.
		if (article == null) {
			return;
		}

		featuredArticleHeader.setText(article.headline);
		setArticleOnClickListener(featuredArticleHeader, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, 0));
		// The hero uses the large image, so its icon keeps the layout size and no thumbnail is
		// requested.
		featuredArticleImage.setupArticleImage(articleImageLoader, article, false);
		setArticleOnClickListener(featuredArticleImage, new SectionFrontArticleInfo(article.id, widgetType, PICTURE, 0));
	}

	private void setupTopStories() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.TOP_STORIES;

		List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);

		// An empty list adds no rows; each index i becomes that row's click position.
		for (int i = 0, count = articles.size(); i < count; i++) {
			Article article = articles.get(i);

			View articleLayout = inflate(getContext(), R.layout.section_template_business_article_header, null);

			// The whole row is clickable and reports only a HEADLINE link, unlike the photo rows,
			// which link label, caption and image separately.
			setArticleOnClickListener(articleLayout, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, i));

			TextView headline = (TextView) articleLayout.findViewById(R.id.section_template_business_article_header_text);
			headline.setText(article.headline);

			articleCellsContainer.addView(articleLayout);
		}
	}

	private void setupHighlightListWithPhotos() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.HIGHLIGHT_LIST_WITH_PHOTOS;
		// The headline is set before rows are built, even for an empty list.
		setHeadlineForWidget(widgetType, insightAndAnalysisHeadline);

		List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);

		for (int i = 0, count = articles.size(); i < count; i++) {
			final Article article = articles.get(i);

			View articleLayout = inflate(getContext(), R.layout.section_template_business_insight_analysis, null);

			TextView header = (TextView) articleLayout.findViewById(R.id.section_template_business_cell_header);
			setArticleOnClickListener(header, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, i));
			header.setText(article.label);

			TextView headline = (TextView) articleLayout.findViewById(R.id.section_template_business_cell_caption);
			setArticleOnClickListener(headline, new SectionFrontArticleInfo(article.id, widgetType, CAPTION, i));
			headline.setText(article.headline);

			ArticleImageWithTypeIndicator image = (ArticleImageWithTypeIndicator) articleLayout.findViewById(R.id.section_template_business_cell_image);
			setArticleOnClickListener(image, new SectionFrontArticleInfo(article.id, widgetType, PICTURE, i));
			image.setupArticleImage(articleImageLoader, article, true);

			// Only the final row hides its bottom line; with a single article that row hides it.
			boolean isLastArticle = i == count - 1;
			if (isLastArticle) {
				articleLayout.findViewById(R.id.section_template_business_cell_bottom_line).setVisibility(View.GONE);
			}

			insightAndAnalysisContainer.addView(articleLayout);
		}
	}

	//endregion
}
