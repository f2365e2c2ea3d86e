/*
 * Builds the Arts section front from the inherited sectionFront data. setupViews fills three
 * widgets in order: a full-width hero with header and image, a list of rows with photos, and an
 * editor picks list. Each clickable element gets a SectionFrontArticleInfo holding the article id,
 * widget type, link type and position, handed to the inherited setArticleOnClickListener. Images
 * go through the inherited articleImageLoader.
 */
package com.selrator.views;

import static com.selrator.views.SectionFrontView.SectionFrontArticleLinkType.HEADLINE;
import static com.selrator.views.SectionFrontView.SectionFrontArticleLinkType.PICTURE;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontWidgetType;
import com.melmeza.utils.ScreenUtils;

import java.util.List;

public class ArtsSectionFrontView extends SectionFrontView {

//region Constructors

	public ArtsSectionFrontView(Context context) {
		super(context);
	}

	public ArtsSectionFrontView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArtsSectionFrontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

//endregion Constructors

//region Implements SectionFrontView

	@Override
    protected void setupViews() {
		//Widgets
		setupFullWidthVisualHero();
		// Each list widget appends rows to its own container, so running setup again would add the
		// rows a second time.
		setupHeadlineListWithPhotos();
		setupHighlightList();
    }
//endregion

//region Injections

	@InjectView(R.id.section_template_arts_feature_article_header)
	TextView featuredArticleHeader;

	@InjectView(R.id.section_template_arts_feature_article_image)
	ArticleExpandedImageViewWithTypeIndicator featuredArticleImage;

	@InjectView(R.id.section_template_arts_cells_container)
	ViewGroup articleCellsContainer;

	@InjectView(R.id.section_template_arts_editors_pick_container)
	ViewGroup editorPicksContainer;

	@InjectView(R.id.section_template_arts_editors_pick_headline)
	TextView editorPicksHeadline;


//endregion

//region Private methods

	private void setupFullWidthVisualHero() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.FULL_WIDTH_VISUAL_HERO;
		final Article article = sectionFront.getArticleForWidgetType(widgetType);
		// With no hero article the header and image are left untouched.
		if (article == null) {
			return;
		}

		featuredArticleHeader.setText(article.headline);
		// The hero is a single article, so both of its links carry position 0.
		setArticleOnClickListener(featuredArticleHeader, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, 0));
		// The width is set on the image before setupArticleImage is called.
		setFeaturedImageDesiredWidth();
		featuredArticleImage.setupArticleImage(articleImageLoader, article, false);
		setArticleOnClickListener(featuredArticleImage, new SectionFrontArticleInfo(article.id, widgetType, PICTURE, 0));

	}

	private void setFeaturedImageDesiredWidth() {

		Resources resources = getContext().getResources();
		// Padding counts on both sides: e.g. container 16px and layout 8px give round(2 * (16 +
		// 8)) = 48, so a 1080px screen yields 1032.
		float sectionFrontContainerHorizontalPadding = resources.getDimensionPixelSize(R.dimen.section_front_container_horizontal_padding);
		float sectionFrontLayoutHorizontalPadding = resources.getDimensionPixelSize(R.dimen.arts_section_front_horizontal_padding);
		int combinedHorizontalPadding = Math.round(2 * (sectionFrontContainerHorizontalPadding + sectionFrontLayoutHorizontalPadding));

		// The context is cast to Activity, so this view must be created from an Activity context.
		int screenWidth = ScreenUtils.getScreenWidth((Activity) this.getContext());
		int desiredWidth = screenWidth - combinedHorizontalPadding;

		featuredArticleImage.setDesiredWidth(desiredWidth);

	}

	private void setupHeadlineListWithPhotos() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.HEADLINE_LIST_WITH_PHOTOS;

		List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);

		// An empty list adds no rows; each row's index i becomes its click position.
		for (int i = 0, count = articles.size(); i < count; i++) {
			final Article article = articles.get(i);

			// Each row is a freshly inflated layout, wired up before it is added to the container.
			View articleLayout = inflate(getContext(), R.layout.section_template_arts_cell, null);

			TextView label = (TextView) articleLayout.findViewById(R.id.section_template_arts_cell_header);
			setArticleOnClickListener(label, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, i));
			label.setText(article.label);

			TextView headline = (TextView) articleLayout.findViewById(R.id.section_template_arts_cell_caption);
			setArticleOnClickListener(headline, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.CAPTION, i));
			headline.setText(article.headline);

			ArticleImageWithTypeIndicator image = (ArticleImageWithTypeIndicator) articleLayout.findViewById(R.id.section_template_arts_cell_image);
			setArticleOnClickListener(image, new SectionFrontArticleInfo(article.id, widgetType, PICTURE, i));
			// Rows use the small image, so they get the shrunken icon and a thumbnail load.
			image.setupArticleImage(articleImageLoader, article, true);

			articleCellsContainer.addView(articleLayout);
		}
	}

	private void setupHighlightList() {
		SectionFrontWidgetType widgetType = SectionFrontWidgetType.HIGHLIGHT_LIST;
		// The section headline is set before the rows are built, even when the list turns out
		// empty.
		setHeadlineForWidget(widgetType, editorPicksHeadline);

		List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);

		for (int i = 0, count = articles.size(); i < count; i++) {
			final Article article = articles.get(i);

			View articleLayout = inflate(getContext(), R.layout.section_template_arts_editor_pick, null);

			TextView label = (TextView) articleLayout.findViewById(R.id.section_template_arts_editors_pick_header);
			setArticleOnClickListener(label, new SectionFrontArticleInfo(article.id, widgetType, HEADLINE, i));
			label.setText(article.label);

			TextView headline = (TextView) articleLayout.findViewById(R.id.section_template_arts_editors_pick_caption);
			setArticleOnClickListener(headline, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.CAPTION, i));
			headline.setText(article.headline);

			// Only the final row hides its divider: with three articles, i = 2 hides it; a single
			// article hides its own.
			boolean isLastArticle = i == count - 1;
			if (isLastArticle) {
				articleLayout.findViewById(R.id.section_template_arts_editors_pick_line).setVisibility(View.GONE);
			}

			editorPicksContainer.addView(articleLayout);
		}
	}

//endregion

}
