/*
 * Fills the top-stories section front layout from the sectionFront data held by the parent view.
 * setupViews is the entry point and runs the steps in order: the featured article (visual hero, or
 * visual lead as a fallback) with a styled header and an image, hero headline rows, top-stories
 * rows, globe-voices cells, and finally the most-popular table. Each clickable element is
 * registered through setArticleOnClickListener with a SectionFrontArticleInfo holding the article
 * id, source widget type, link type and position. The injected view fields must already be bound
 * when setupViews runs.
 */
package com.selrator.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontWidgetType;
import com.selrator.views.utils.CustomTypefaceSpan;

import java.util.List;

public class TopStoriesSectionFrontView extends SectionFrontView {

    /**
     * Bound by TopStoriesSectionFrontView$$ViewInjector, which requires each of these ids to be
     * present in the inflated layout.
     */
    @InjectView(R.id.section_template_top_stories_feature_article_header_and_text)
    TextView featuredArticleHeader;
    @InjectView(R.id.section_template_top_stories_feature_article_image)
    ArticleImageWithTypeIndicator featuredArticleImage;
    @InjectView(R.id.section_template_top_stories_articles_container)
    ViewGroup articleCellsContainer;
    @InjectView(R.id.section_template_top_stories_feature_articles_container)
    ViewGroup featureArticlesContainer;
    @InjectView(R.id.most_popular_table_widget)
    MostPopularTableView mostPopularTableView;

    public TopStoriesSectionFrontView(Context context) {
        super(context);
    }

    public TopStoriesSectionFrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopStoriesSectionFrontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hero headline rows and top-stories rows both append to articleCellsContainer, so calling
     * setupHeroHeadline before setupTopStories is what places the hero rows above them.
     */
    @Override
    protected void setupViews() {
        setupVisualHeroOrVisualLead();
        setupHeroHeadline();
        setupTopStories();
        setupGlobeVoices();

        mostPopularTableView.setupMostPopular(bus, articleImageLoader, sectionFront);
    }

    /**
     * Tries VISUAL_HERO first and only falls back to VISUAL_LEAD when that returns null.
     * widgetType records which one supplied the article, so click events report the real source.
     * If both are null, the header and image are left as they are.
     */
    private void setupVisualHeroOrVisualLead() {
        SectionFrontWidgetType widgetType = SectionFrontWidgetType.VISUAL_HERO;
        Article article = sectionFront.getArticleForWidgetType(widgetType);
        if (article == null) {
            widgetType = SectionFrontWidgetType.VISUAL_LEAD;
            article = sectionFront.getArticleForWidgetType(widgetType);
        }
        if (article != null) {
            // A null label, or one made only of whitespace, takes the plain-headline branch below.
            if (article.label != null && article.label.trim().length() > 0) {
                // Example: label "Analysis" and headline "Budget vote" give "ANALYSIS  Budget
                // vote". labelLength is 8, so the label style covers 0..8 and the headline style
                // covers 8 to the end, which includes the two spaces.
                SpannableStringBuilder build = new SpannableStringBuilder(article.label.toUpperCase() + "  " + article.headline);
                int labelLength = article.label.length();
                Resources resources = getResources();
                int labelColor = resources.getColor(R.color.section_front_header_cell_header);
                int size = resources.getDimensionPixelSize(R.dimen.section_template_top_stories_feature_article_label_size);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of a span take on that
                // span's style, but not text inserted at its start.
                build.setSpan(new CustomTypefaceSpan(TgamFont.getTypeface(getContext(), TgamFont.PRATT_BLACK), labelColor, size), 0, labelLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                int headlineColor = resources.getColor(R.color.default_text_color);
                size = resources.getDimensionPixelSize(R.dimen.section_template_top_stories_feature_article_text_size);
                build.setSpan(new CustomTypefaceSpan(TgamFont.getTypeface(getContext(), TgamFont.GM_TEXT_REGULAR), headlineColor, size), labelLength, build.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                featuredArticleHeader.setText(build);
            } else {
                featuredArticleHeader.setText(article.headline);
            }
            // Position 0 is used because this widget shows a single article. The header and image
            // share the same info except for the link type.
            setArticleOnClickListener(featuredArticleHeader, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.HEADLINE, 0));

            featuredArticleImage.setupArticleImage(articleImageLoader, article, false);
            setArticleOnClickListener(featuredArticleImage, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.PICTURE, 0));
        }
    }

    private void setupHeroHeadline() {
        addArticlesToCellsContainer(SectionFrontWidgetType.HERO_HEADLINE, true, false);
    }

    private void setupTopStories() {
        addArticlesToCellsContainer(SectionFrontWidgetType.TOP_STORIES, false, true);
    }

    /**
     * Adds one header row per article of widgetType to articleCellsContainer, in list order. An
     * empty list adds nothing. showBigText sets the headline to 20sp. removeBottomLineOnLastCell
     * hides only the final row's divider. The index i passed to the click info is the article's
     * position within its own widget list.
     */
    private void addArticlesToCellsContainer(SectionFrontWidgetType widgetType, boolean showBigText, boolean removeBottomLineOnLastCell) {
        List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);
        int articleCount = articles.size();
        for (int i = 0; i < articleCount; i++) {
            Article article = articles.get(i);

            // Inflated with a null root, so the row is not attached anywhere until the addView
            // call at the end of the loop.
            View articleView = inflate(getContext(), R.layout.section_template_top_stories_article_header, null);
            setArticleOnClickListener(articleView, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.HEADLINE, i));
            TextView headerView = (TextView) articleView.findViewById(R.id.section_template_top_stories_article_header_text);
            headerView.setText(article.headline);
            if (showBigText) {
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }

            // Example: with 3 articles, only i == 2 counts as the last one.
            boolean lastArticle = i == (articleCount - 1);
            if (removeBottomLineOnLastCell && lastArticle) {
                View bottomLine = articleView.findViewById(R.id.section_template_top_stories_article_bottom_line);
                bottomLine.setVisibility(View.GONE);
            }

            articleCellsContainer.addView(articleView);
        }
    }

    /**
     * Adds one cell per globe-voices article to featureArticlesContainer. Each cell has three
     * click targets: the label as header, the headline as caption, and the image. All three carry
     * the same index i and differ only in link type.
     */
    private void setupGlobeVoices() {
        SectionFrontWidgetType widgetType = SectionFrontWidgetType.GLOBE_VOICES;
        List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);
        int articleCount = articles.size();
        for (int i = 0; i < articleCount; i++) {
            Article article = articles.get(i);
            View cellView = inflate(getContext(), R.layout.section_template_top_stories_cell, null);
            TextView cellHeader = (TextView) cellView.findViewById(R.id.section_template_top_stories_cell_header);
            setArticleOnClickListener(cellHeader, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.HEADLINE, i));
            cellHeader.setText(article.label);
            TextView cellContent = (TextView) cellView.findViewById(R.id.section_template_top_stories_cell_caption);
            setArticleOnClickListener(cellContent, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.CAPTION, i));
            cellContent.setText(article.headline);
            ArticleImageWithTypeIndicator cellImage = (ArticleImageWithTypeIndicator) cellView.findViewById(R.id.section_template_top_stories_cell_image);
            setArticleOnClickListener(cellImage, new SectionFrontArticleInfo(article.id, widgetType, SectionFrontArticleLinkType.PICTURE, i));
            cellImage.setupArticleImage(articleImageLoader, article, true);
            featureArticlesContainer.addView(cellView);
        }
    }
}
