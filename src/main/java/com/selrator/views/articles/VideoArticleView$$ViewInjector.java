/*
 * Binds the section, headline, body and related-articles views of a VideoArticleView by looking up
 * each id on the source, casting it to the field's type and assigning it; reset sets the four
 * fields to null so the target drops its references.
 */
package com.selrator.views.articles;

import android.view.View;

import butterknife.ButterKnife;

import com.selrator.R;

public class VideoArticleView$$ViewInjector<T extends VideoArticleView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.full_article_section, "field 'sectionText'");
    target.sectionText = finder.castView(view, R.id.full_article_section, "field 'sectionText'");
    view = finder.findRequiredView(source, R.id.full_article_headline, "field 'headline'");
    target.headline = finder.castView(view, R.id.full_article_headline, "field 'headline'");
    // The body and related-article fields have the custom ArticleBodyTextView and
    // RelatedArticleView types, so the views with these ids must be of those classes for the cast
    // to succeed.
    view = finder.findRequiredView(source, R.id.full_article_body, "field 'body'");
    target.body = finder.castView(view, R.id.full_article_body, "field 'body'");
    view = finder.findRequiredView(source, R.id.full_article_related_articles, "field 'relatedArticleView'");
    target.relatedArticleView = finder.castView(view, R.id.full_article_related_articles, "field 'relatedArticleView'");
  }

  @Override public void reset(T target) {
    target.sectionText = null;
    target.headline = null;
    target.body = null;
    target.relatedArticleView = null;
  }
}
