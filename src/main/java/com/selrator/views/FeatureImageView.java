package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleImage;
import com.selrator.utils.ArticleUtils;
import com.xtremelabs.imageutils.ImageLoader;

public class FeatureImageView extends FrameLayout {
    
    @InjectView(R.id.feature_image_view_image)
    ExpandingToWidthImageView featuredImageView;
    
    @InjectView(R.id.feature_image_info)
    ImageView imageInfoIcon;
    
    @InjectView(R.id.feature_image_text_container)
    ViewGroup imageTextContainer;
    
    @InjectView(R.id.feature_image_caption)
    TextView imageCaptionView;
    
    @InjectView(R.id.feature_image_copyright)
    TextView imageCopyrightView;
    
    private ImageLoader imageLoader;
    private Article article;

    public FeatureImageView(Context context) {
        super(context);
        setupView();
    }

    public FeatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public FeatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Must run before the first onSizeChanged, which reads both fields without a null check.
     */
    public void init(ImageLoader imageLoader, Article article) {
        this.imageLoader = imageLoader;
        this.article = article;
    }

    @OnClick(R.id.feature_image_info)
    public void onFeatureImageInfoClicked() {
        showImageInfo();
    }

    @OnClick(R.id.feature_image_text_container)
    public void onFeatureImageCaptionClicked() {
        hideImageInfo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // This runs on every size change, so each resize picks an image for the new width again,
        // collapses the info panel and reloads.
        ArticleImage articleImage = article.getImage(featuredImageView.getMeasuredWidth());
        // With no image for this width, the info views keep their inflated state and nothing is
        // loaded.
        if (articleImage != null) {
            setupImageInfo(articleImage);
            imageLoader.loadImage(featuredImageView, articleImage.url);
        }
    }

    private void setupImageInfo(ArticleImage articleImage) {
        boolean hasCaption = ArticleUtils.setCaption(imageCaptionView, articleImage);
        boolean hasCopyright = ArticleUtils.setCopyright(imageCopyrightView, articleImage);

        boolean hasImageInfo = hasCaption || hasCopyright;

        imageInfoIcon.setVisibility(hasImageInfo ? View.VISIBLE : View.GONE);
        imageTextContainer.setVisibility(View.GONE);
    }

    private void showImageInfo() {
        imageInfoIcon.setVisibility(View.GONE);
        imageTextContainer.setVisibility(View.VISIBLE);
    }

    private void hideImageInfo() {
        imageInfoIcon.setVisibility(View.VISIBLE);
        imageTextContainer.setVisibility(View.GONE);
    }

    private void setupView() {
        // The layout is attached to this view, and ButterKnife then binds its children. The width
        // call casts the context to Activity, so the view must be created with an Activity
        // context.
        inflate(getContext(), R.layout.article_feature_image, this);
        ButterKnife.inject(this);
        featuredImageView.setDesiredWidthToActivityWidth();
        
    }

}
