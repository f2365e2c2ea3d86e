/*
 * Binds an ArticleContainerView's annotated fields and click handlers to views found by resource
 * id through the ButterKnife Finder it is given. inject looks up each required view in source,
 * casts it to the field's type and stores it on target. For clickable views it also attaches a
 * DebouncingOnClickListener that calls the matching handler method on target. reset clears the
 * same fields again. ArticleContainerView reaches this binding through ButterKnife.inject(this,
 * this), so none of its view fields can be read before that call.
 */
package com.selrator.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrator.R;

public class ArticleContainerView$$ViewInjector<T extends ArticleContainerView> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView call fails when the id is missing from source, and the description
     * string names the field or method in that error, so a layout without any of these ids cannot
     * be bound at all.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The one local is reused for every lookup, so each setOnClickListener call below acts on
        // the view found just before it.
        View view;
        view = finder.findRequiredView(source, R.id.full_article_content_panel, "field 'contentContainer'");
        target.contentContainer = finder.castView(view, R.id.full_article_content_panel, "field 'contentContainer'");
        view = finder.findRequiredView(source, R.id.article_sidebar_top_buttons, "field 'articleSidebarTopButtons'");
        target.articleSidebarTopButtons = finder.castView(view, R.id.article_sidebar_top_buttons, "field 'articleSidebarTopButtons'");
        view = finder.findRequiredView(source, R.id.full_article_scrollview, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.full_article_scrollview, "field 'scrollView'");
        view = finder.findRequiredView(source, R.id.full_article_content_scroll_child, "field 'scrollViewChild'");
        target.scrollViewChild = finder.castView(view, R.id.full_article_content_scroll_child, "field 'scrollViewChild'");
        // This view feeds both a field and a click handler, so the lookup is described with both,
        // while the cast names only the field.
        view = finder.findRequiredView(source, R.id.full_article_sidebar_previous_button, "field 'previousArticleButton' and method 'onPreviousArticle'");
        target.previousArticleButton = finder.castView(view, R.id.full_article_sidebar_previous_button, "field 'previousArticleButton'");
        // The debouncing listener drops a click that follows another too quickly, which keeps a
        // double tap from posting two navigation events.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onPreviousArticle();
                    }
                });
        // The sidebar next button is the first of three views whose clicks all go to
        // onNextArticle.
        view = finder.findRequiredView(source, R.id.full_article_sidebar_next_button, "field 'nextArticleButton' and method 'onNextArticle'");
        target.nextArticleButton = finder.castView(view, R.id.full_article_sidebar_next_button, "field 'nextArticleButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onNextArticle();
                    }
                });
        view = finder.findRequiredView(source, R.id.full_article_content_paging_indicator, "field 'pagingIndicator'");
        target.pagingIndicator = finder.castView(view, R.id.full_article_content_paging_indicator, "field 'pagingIndicator'");
        view = finder.findRequiredView(source, R.id.full_article_max_width_container, "field 'articleMaxWidthContainer'");
        target.articleMaxWidthContainer = finder.castView(view, R.id.full_article_max_width_container, "field 'articleMaxWidthContainer'");
        view = finder.findRequiredView(source, R.id.full_article_adview_container, "field 'adViewContainer'");
        target.adViewContainer = finder.castView(view, R.id.full_article_adview_container, "field 'adViewContainer'");
        view = finder.findRequiredView(source, R.id.full_article_gradient_transparency_overlay, "field 'gradientView'");
        target.gradientView = finder.castView(view, R.id.full_article_gradient_transparency_overlay, "field 'gradientView'");
        view = finder.findRequiredView(source, R.id.full_article_next_footer_container, "field 'nextFooterContainer'");
        target.nextFooterContainer = finder.castView(view, R.id.full_article_next_footer_container, "field 'nextFooterContainer'");
        // The footer label routes to onNextArticle too, so tapping any part of the footer acts
        // like the sidebar next button.
        view = finder.findRequiredView(source, R.id.full_article_next_footer_label, "field 'nextSectionLabel' and method 'onNextArticle'");
        target.nextSectionLabel = finder.castView(view, R.id.full_article_next_footer_label, "field 'nextSectionLabel'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onNextArticle();
                    }
                });
        // The footer's text view is the third view bound to onNextArticle.
        view = finder.findRequiredView(source, R.id.full_article_next_footer_text, "field 'nextSectionTextView' and method 'onNextArticle'");
        target.nextSectionTextView = finder.castView(view, R.id.full_article_next_footer_text, "field 'nextSectionTextView'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onNextArticle();
                    }
                });
        view = finder.findRequiredView(source, R.id.full_article_sidebar_favorite_button, "field 'favoriteButton' and method 'onFavouriteArticle'");
        target.favoriteButton = finder.castView(view, R.id.full_article_sidebar_favorite_button, "field 'favoriteButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onFavouriteArticle();
                    }
                });
        view = finder.findRequiredView(source, R.id.full_article_sidebar_collapse_button, "field 'collapseButton' and method 'onCollapseArticle'");
        target.collapseButton = finder.castView(view, R.id.full_article_sidebar_collapse_button, "field 'collapseButton'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onCollapseArticle();
                    }
                });
        // The share button only gets a click handler and has no field on target, so reset leaves
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.full_article_sidebar_share_button, "method 'onShareArticle'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view) {
                        target.onShareArticle();
                    }
                });
    }

    /**
     * Only the field references are cleared; the click listeners set in inject stay on the views
     * themselves.
     */
    @Override public void reset(T target) {
        target.contentContainer = null;
        target.articleSidebarTopButtons = null;
        target.scrollView = null;
        target.scrollViewChild = null;
        target.previousArticleButton = null;
        target.nextArticleButton = null;
        target.pagingIndicator = null;
        target.articleMaxWidthContainer = null;
        target.adViewContainer = null;
        target.gradientView = null;
        target.nextFooterContainer = null;
        target.nextSectionLabel = null;
        target.nextSectionTextView = null;
        target.favoriteButton = null;
        target.collapseButton = null;
    }
}
