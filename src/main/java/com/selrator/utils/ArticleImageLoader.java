/*
 * Queues ImageHolder entries and later starts their image loads in one pass. requestImageLoad only
 * adds to the list; loadImages chooses an image for each holder from its article and the view's
 * measured width. A holder whose article returns no image stays pending for the next loadImages
 * call. After release the list is null, so loadImages must not be called again.
 */
package com.selrator.utils;

import android.widget.ImageView;

import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleImage;
import com.selrator.views.utils.ImageHolder;
import com.xtremelabs.imageutils.ImageLoader;
import com.xtremelabs.imageutils.ImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleImageLoader {

	private ImageLoader imageLoader;
	private ImageLoaderListener imageLoaderListener;

	protected List<ImageHolder> imageHolders = new ArrayList<ImageHolder>();

	public ArticleImageLoader(ImageLoader imageLoader, ImageLoaderListener imageLoaderListener) {
		this.imageLoader = imageLoader;
		this.imageLoaderListener = imageLoaderListener;
	}

	public ArticleImageLoader(ImageLoader imageLoader) {
		this(imageLoader, null);
	}

	public void requestImageLoad(ImageView imageView, Article article) {

		requestImageLoad(new ImageHolder(imageView, article));
	}

	public void requestImageLoad(ImageView imageView, Article article, boolean thumbnailImage) {

		// Index 0 selects the article's first image, with the caller choosing thumbnail or full
		// size.
		requestImageLoad(new ImageHolder(imageView, article, 0, thumbnailImage));
	}

	public void requestImageLoad(ImageHolder imageHolder) {

		imageHolders.add(imageHolder);
	}

	public void release() {

		clear();
		imageLoader = null;
		imageLoaderListener = null;
		imageHolders = null;
	}

	public void clear() {

		if (imageHolders != null) {

			imageHolders.clear();
		}
	}

	public void loadImages() {

		for (ImageHolder imageHolder : imageHolders) {

			if (!imageHolder.imageLoaded) {

				Article article = imageHolder.article;

				ImageView imageView = imageHolder.imageView;

				// Uses the view's measured width, so a view not yet laid out passes 0 to getImage.
				ArticleImage articleImage = article.getImage(imageView.getMeasuredWidth(), imageHolder.index,
						imageHolder.thumbnailImage);

				if (articleImage != null) {

					// Marked before the load starts, so later passes skip this holder even if the
					// load itself fails.
					imageHolder.imageLoaded = true;

					// With no listener set, the plain load call is used; otherwise the listener
					// receives the load callbacks.
					if (imageLoaderListener == null) {

						imageLoader.loadImage(imageView, articleImage.url);
					} else {

						imageLoader.loadImage(imageView, articleImage.url,
								imageLoaderListener);
					}
				}
			}
		}
	}

}
