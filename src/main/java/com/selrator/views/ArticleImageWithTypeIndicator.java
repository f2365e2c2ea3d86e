/*
 * Shows an article's image inside a frame layout, with an optional overlay icon marking photo or
 * video media. setupArticleImage inflates the layout into this view, injects the two image fields,
 * and picks and sizes the icon from the article's media type and the size flag. It then passes the
 * main image to the loader. Subclasses can swap the layout through getResourceToInflate and change
 * the load through requestImageLoad.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.utils.ArticleImageLoader;
import com.melmeza.utils.ScreenUtils;

public class ArticleImageWithTypeIndicator extends FrameLayout {

//region Constructors

	public ArticleImageWithTypeIndicator(Context context) {
		super(context);
	}

	public ArticleImageWithTypeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleImageWithTypeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

//endregion Constructors

//region Injections

	@InjectView(R.id.article_image_with_type_indicator_image)
	ImageView image;

	@InjectView(R.id.article_image_with_type_indicator_type_image)
	ImageView typeImage;

//endregion

//region Instance members

	protected ArticleImageLoader articleImageLoader;

//endregion

//region Package methods

	void setupArticleImage(ArticleImageLoader articleImageLoader, Article article, boolean isSmall) {

		// The layout is inflated without a parent and then added as a child; injection must follow
		// addView, because both fields are found by id among this view's children.
		View view = inflate(getContext(), getResourceToInflate(), null);
		addView(view);
		ButterKnife.inject(this);

		// Zero is only a placeholder, read only when isSetIndicator stays true, which happens just
		// for PHOTO and VIDEO. Example: a small VIDEO article gets video_indicator_small and a
		// shrunken icon; any other media type hides the icon.
		int indicatorResourceId = 0;
		boolean isSetIndicator = true;
		switch (article.type.media) {
			case PHOTO:
				indicatorResourceId = isSmall ? R.drawable.photos_indicator_small : R.drawable.photos_indicator_big;
				break;
			case VIDEO:
				indicatorResourceId = isSmall ? R.drawable.video_indicator_small : R.drawable.video_indicator_big;
				break;
			default:
				isSetIndicator = false;
				break;
		}
		if (isSetIndicator) {
			// Only small images resize the icon; large ones keep the size given in the layout.
			if (isSmall) {
				setupSmallIndicator();
			}
			typeImage.setImageResource(indicatorResourceId);
			typeImage.setVisibility(View.VISIBLE);
		} else {
			typeImage.setVisibility(View.GONE);
		}

		requestImageLoad(articleImageLoader, article, isSmall);
	}

//endregion Package methods

//region Image setup

	private void setupSmallIndicator() {
		// Edits the icon's existing params in place: 20dp square with a 5dp margin on every side,
		// converted to pixels.
		FrameLayout.LayoutParams layoutParams = (LayoutParams) typeImage.getLayoutParams();
		int finalSize = (int) ScreenUtils.convertDpToPixels(20);
		int margin = (int) ScreenUtils.convertDpToPixels(5);
		layoutParams.width = finalSize;
		layoutParams.height = finalSize;
		layoutParams.setMargins(margin, margin, margin, margin);
	}

	/**
	 * The isSmall flag arrives here as thumbnailImage, so small cells ask the loader for a
	 * thumbnail.
	 */
	protected void requestImageLoad(ArticleImageLoader articleImageLoader, Article article, boolean thumbnailImage) {
		articleImageLoader.requestImageLoad(image, article, thumbnailImage);
	}

//endregion

//region Protected methods
	protected int getResourceToInflate() {
		// An override must still supply both image ids, or the required-view lookup fails during
		// injection.
		return R.layout.article_image_with_type_indicator;
	}
//endregion Protected methods

}
