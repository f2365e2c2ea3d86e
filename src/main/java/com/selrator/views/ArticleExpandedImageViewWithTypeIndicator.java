/*
 * Image-with-type-indicator variant that inflates an expanding layout and keeps a desired width.
 * The width is passed on to the inner image when that image is an ExpandingToWidthImageView, and
 * is applied again before every image load.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.utils.ArticleImageLoader;

public class ArticleExpandedImageViewWithTypeIndicator extends ArticleImageWithTypeIndicator {

    /**
     * Stays 0 until setDesiredWidth is called, and 0 is what each load passes on in that case.
     */
    private int desiredWidth = 0;

    public ArticleExpandedImageViewWithTypeIndicator(Context context) {
        super(context);
    }

    public ArticleExpandedImageViewWithTypeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleExpandedImageViewWithTypeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDesiredWidth(int desiredWidth) {
        this.desiredWidth = desiredWidth;

        // If the image is absent or of another type, the width is only stored, to be tried again
        // on the next load.
        if (image instanceof ExpandingToWidthImageView) {
            ((ExpandingToWidthImageView) image).setDesiredWidth(desiredWidth);
        }
    }

    @Override
    protected int getResourceToInflate() {
        return R.layout.article_image_with_type_indicator_expanding;
    }

    @Override
    protected void requestImageLoad(ArticleImageLoader articleImageLoader, Article article, boolean alternativeImage) {
        // Reapply the stored width before every load
        setDesiredWidth(desiredWidth);
        super.requestImageLoad(articleImageLoader, article, alternativeImage);
    }
}
