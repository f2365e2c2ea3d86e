/*
 * Shows one article related to the current one as a headline and image, hidden until it loads.
 * Construction inflates the layout, binds views and injects api and bus. setRelatedArticle then
 * stores the info and fetches the first related article, unless its id is already in the parent id
 * set. A successful fetch shows the view and requests the image; a failure opens a dialog whose
 * reload repeats the fetch. A click on the headline or the image posts a ShowRelatedArticleEvent
 * on the bus.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.activities.BaseActivity;
import com.selrator.api.Api;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.utils.ArticleImageLoader;
import com.selrator.views.vo.ArticleInfo;

import java.util.HashSet;

import roboguice.RoboGuice;

public class RelatedArticleView extends LinearLayout implements View.OnClickListener {

  /**
   * api and bus are filled by RoboGuice in setupView.
   */
  @Inject
  private Api api;
  @Inject
  private Bus bus;
  @InjectView(R.id.full_article_related_headline)
  TextView articleHeadline;
  @InjectView(R.id.full_article_related_image)
  ImageView articleImageView;
  /**
   * Set only when the fetch succeeds.
   */
  private Article relatedArticle;
  private ArticleImageLoader articleImageLoader;
  private ArticleInfo articleInfo;
  public RelatedArticleView(Context context) {
    super(context);
    setupView();
  }
  public RelatedArticleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public RelatedArticleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupView();
  }

  public void setRelatedArticle(ArticleInfo articleInfo) {
    this.articleInfo = articleInfo;
    // onSizeChanged uses this loader, so it has to exist by the time the view is first sized.
    this.articleImageLoader = new ArticleImageLoader(articleInfo.imageLoader);
    loadRelatedArticle();
  }

  public void setTextColor(int color) {
    articleHeadline.setTextColor(color);
  }

  @Override
  public void onClick(View view) {
    // Both click handlers end here, and the event reuses the parent id set and headline from
    // articleInfo.
    bus.post(new ShowRelatedArticleEvent(relatedArticle.id, articleInfo.parentArticleIds, articleInfo.parentArticleHeadline));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
    // Each size change asks the loader to load the images requested from it.
    articleImageLoader.loadImages();
  }

  @OnClick(R.id.full_article_related_image)
  void onArticleImageViewClicked() {
    onClick(articleImageView);
  }
  @OnClick(R.id.full_article_related_headline)
  void onArticleHeadlineClicked() {
    onClick(articleHeadline);
  }

  private void loadRelatedArticle() {
    String relatedArticleId = getRelatedArticleId();
    if(relatedArticleId != null) {
      // Requests go through the invoker supplied in articleInfo, returned by getApiInvoker below.
      api.fetchArticle(relatedArticleId, new ApiListener<Article>() {
        @Override
        public void onSuccess(Article article) {
          RelatedArticleView.this.relatedArticle = article;
          setVisibility(VISIBLE);
          articleHeadline.setText(article.headline);
          articleImageLoader.requestImageLoad(articleImageView, article);
        }

        @Override
        public void onFailure(ApiException e) {
          // The context is cast to BaseActivity to host the dialog.
          new LoadFailedDialog((BaseActivity)getContext(), new LoadFailedDialog.LoadFailedDialogListener() {
            @Override
            public void onReloadClicked() {
              // Retrying repeats the id check and the whole fetch.
              loadRelatedArticle();
            }
          }).show(e);
        }

        @Override
        public ApiInvoker getApiInvoker() {
          return articleInfo.apiInvoker;
        }
      });
    }
  }

  private String getRelatedArticleId() {
    String firstRelatedArticleId = articleInfo.article.getFirstRelatedArticleId();
    // If the first related id is already in the parent set, null is returned, nothing is fetched
    // and the view stays hidden.
    if(articleInfo.parentArticleIds.contains(firstRelatedArticleId)) {
      firstRelatedArticleId = null;
    }
    return firstRelatedArticleId;
  }

  private void setupView() {
    inflate(getContext(), R.layout.full_article_related_story, this);
    // Layout-editor previews get only the inflated layout, without binding or injection.
    if(!isInEditMode()) {
      ButterKnife.inject(this);
      RoboGuice.injectMembers(getContext(), this);
    }
    // Starts hidden, and only a successful fetch makes it visible.
    setVisibility(GONE);
  }

  /**
   * Posted on the bus when the related article is clicked. It carries that article's id and the
   * parent ids and headline taken from articleInfo.
   */
  public static class ShowRelatedArticleEvent {
    public String articleId;
    public HashSet<String> parentArticleIds;
    public String parentArticleHeadline;

    public ShowRelatedArticleEvent(String articleId, HashSet<String> parentArticleIds,
        String articleHeadline) {
      this.articleId = articleId;
      this.parentArticleIds = parentArticleIds;
      this.parentArticleHeadline = articleHeadline;
    }
  }
}
