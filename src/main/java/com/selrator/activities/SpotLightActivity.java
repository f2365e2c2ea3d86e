package com.selrator.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrator.R;
import com.selrator.api.ApiException;
import com.selrator.api.ApiInvoker;
import com.selrator.api.ApiListener;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleImage;
import com.selrator.api.models.ImageSize;
import com.selrator.utils.ArticleUtils;
import com.selrator.utils.ImageLoaderFactory;
import com.selrator.views.LoadFailedDialog;

import roboguice.inject.InjectView;

public class SpotLightActivity extends BaseActivity {

    /**
     * Extra key that launch writes and fetchArticle reads, so both sides must use this same
     * constant.
     */
    private static final String KEY_ARTICLE_ID = "ARTICLE_ID";

    @InjectView(R.id.spotlight_close)
    private ImageView closeView;
    @InjectView(R.id.spotlight_image)
    private ImageView imageView;
    @InjectView(R.id.spotlight_text)
    private TextView captionView;
    @InjectView(R.id.spotlight_copyright)
    private TextView copyrightView;


    public static void launch(Context context, String articleId) {
        Intent intent = new Intent(context, SpotLightActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spotlight_activity);
        // Injected views are only usable after setContentView, so the close handler is wired after
        // it.
        enableClose();
        fetchArticle();
    }

    private void enableClose() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Will fetch the article based on KEY_ARTICLE_ID supplied in intent
     */
    private void fetchArticle() {
        String articleId = getIntent().getStringExtra(KEY_ARTICLE_ID);
        // With no id extra, no request is made and the screen keeps its empty layout.
        if (articleId != null) {
            api.fetchArticle(articleId, new ApiListener<Article>() {

                @Override
                public void onSuccess(Article article) {
                    setViews(article);
                }

                @Override
                public void onFailure(ApiException exception) {
                    // Each reload calls fetchArticle again, which rereads the id from the intent
                    // and sends a fresh request with a new listener.
                    new LoadFailedDialog(SpotLightActivity.this, new LoadFailedDialog.LoadFailedDialogListener() {
                        @Override
                        public void onReloadClicked() {
                            fetchArticle();
                        }
                    }).show(exception);
                }

                @Override
                public ApiInvoker getApiInvoker() {
                    return SpotLightActivity.this;
                }
            });
        }
    }

    private void setViews(Article article) {
        ArticleImage articleImage = article.getImageForSize(ImageSize.CL_8);
        if (articleImage != null) {
            loadImage(articleImage);
            ArticleUtils.setCaption(captionView, articleImage);
            ArticleUtils.setCopyright(copyrightView, articleImage);
        }
    }

    private void loadImage(ArticleImage articleImage) {
        ImageLoaderFactory.generateImageLoader(this).loadImage(imageView, articleImage.url);
    }
}
