/*
 * Builds the full-article layout for photo articles: a header with section, headline, author and
 * date, followed by one inflated cell per article image. Each cell holds the image, an optional
 * caption and an optional source. populateFields fills the header and requests one image load per
 * cell through the base class. The listener from getImageLoaderListener counts finished loads,
 * whether they succeeded or failed, and calls the view-loaded listener once that count equals the
 * container's child count. Bus subscriptions reset the text size on font changes and dismiss the
 * ad message when this article's page is selected.
 */
package com.selrator.views.articles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.squareup.otto.Subscribe;
import com.selrator.R;
import com.selrator.activities.SettingsActivity;
import com.selrator.api.models.ArticleImage;
import com.selrator.api.models.ImageSize;
import com.selrator.fragments.SectionFragment;
import com.selrator.views.ExpandingToWidthImageView;
import com.melmeza.utils.ScreenUtils;
import com.xtremelabs.imageutils.ImageLoaderListener;
import com.xtremelabs.imageutils.ImageReturnedFrom;

import java.util.List;

/**
 * Represents a photo article layout. The photo article shows a separate cell for each picture
 * that is available in the photo article. This cell consists of the image itself, a caption,
 * and its source.
 */
public class PhotoArticleView extends BaseArticleView {

  /**
   * Fraction of the activity width given to each cell's image; an integer weight resource of 75,
   * for example, gives 0.75.
   */
  public static final float FULL_ARTICLE_CONTENT_PANEL
    = ScreenUtils.getIntegerSize(R.integer.full_article_content_weight) / 100f;

  @InjectView(R.id.full_article_section)
  protected TextView sectionText;

  @InjectView(R.id.full_article_headline)
  protected TextView headline;

  @InjectView(R.id.full_article_photo_cells_container)
  ViewGroup photoCellsContainer;

  public PhotoArticleView(Context context) {
    super(context);
  }

  public PhotoArticleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhotoArticleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Populates the various views (such as the section label, headline, date, etc) with the
   * appropriate data.
   */
  @Override
  public void populateFields() {
    sectionText.setText(article.getSectionName());
    headline.setText(article.headline);

    ((TextView) findViewById(R.id.full_article_author)).setText(article.getAuthor());
    setArticleDate(this);

    // Only images in the CL_F size are shown; a null list adds no cells.
    List<ArticleImage> imageModels= article.getImagesForSize(ImageSize.CL_F);

    if ( imageModels != null) {
      int countImages = imageModels.size();
      for (int x = 0; x < countImages; x++) {
        ArticleImage image= imageModels.get(x);
        View view = inflate(getContext(), R.layout.photo_article_cell, null);

        TextView cellCaptionText= (TextView) view.findViewById(R.id.photo_article_cell_caption);
        // A caption that is null or only whitespace hides its TextView with GONE, so the cell
        // keeps no space for it.
        if ( image.caption != null && !image.caption.trim().isEmpty()) {
          cellCaptionText.setVisibility(VISIBLE);
          cellCaptionText.setText(image.caption);
        } else {
          cellCaptionText.setVisibility(GONE);
        }

        TextView cellCaptionSource= (TextView) view.findViewById(R.id.photo_article_cell_source);
        if ( image.copyright != null && !image.copyright.trim().isEmpty()) {
          cellCaptionSource.setVisibility(VISIBLE);
          cellCaptionSource.setText("(" + image.copyright + ")");
        } else {
          cellCaptionSource.setVisibility(GONE);
        }

        ExpandingToWidthImageView cellImage= (ExpandingToWidthImageView) view.findViewById(
          R.id.photo_article_cell_image);
        requestImageLoad(cellImage, x);
        cellImage.setDesiredWidthToPercentageOfActivityWidth(FULL_ARTICLE_CONTENT_PANEL);

        // The image listener compares its finished-load count with the container's child count, so
        // each added cell must have exactly one image request.
        photoCellsContainer.addView(view);
      }
    }
  }

  /**
   * Handler for the ArticleFontSizeChangedEvent.
   * @param articleFontSizeChangedEvent an ArticleFontSizeChangedEvent object.
   */
  @Subscribe
  public void onArticleFontSizeChangedEvent(SettingsActivity.ArticleFontSizeChangedEvent articleFontSizeChangedEvent) {
    resetTextSize();
  }

  @Subscribe
  public void onPageSelected(SectionFragment.PageSelectedEvent event) {
    if (event.matchesArticle(articleInfo)) {
      dismissAdMessage();
    }
  }


  @Override
  protected ImageLoaderListener getImageLoaderListener() {
    return new ImageLoaderListener() {
      // Counts loads that ended either way; it lives in this listener instance, so each call to
      // getImageLoaderListener starts again from zero.
      int imagesLoadFinished = 0;

      @Override
      public void onImageAvailable(ImageView imageView, Bitmap bitmap,
                                   ImageReturnedFrom imageReturnedFrom) {
        imageLoadFinished();
        imageView.setImageBitmap(bitmap);
      }

      @Override
      public void onImageLoadError(String errorMessage) {
        imageLoadFinished();
      }

      private void imageLoadFinished() {
        imagesLoadFinished++;
        // With three cells, the third finished load matches the count; the counter is reset first
        // so a later round of loads can signal again.
        if (imagesLoadFinished == photoCellsContainer.getChildCount() ) {
          clear();
          invokeViewLoadedListener();
        }
      }

      private void clear() {
        imagesLoadFinished = 0;

      }
    };
  }
}
