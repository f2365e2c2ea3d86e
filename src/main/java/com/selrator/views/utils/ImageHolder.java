/*
 * Pairs an ImageView with the Article whose image it shows, a position index and flags for
 * thumbnail use and load state. The shorter constructors default the index to 0 and thumbnailImage
 * to false, and imageLoaded starts false in every constructor.
 */
package com.selrator.views.utils;

import android.widget.ImageView;

import com.selrator.api.models.Article;

public class ImageHolder {

	public ImageView imageView;
	public Article article;
	public boolean imageLoaded;
	public boolean thumbnailImage;
	public int index;

	public ImageHolder(ImageView imageView, Article article) {
		this(imageView, article, 0);
	}

	public ImageHolder(ImageView imageView, Article article, int index) {
		this(imageView, article, index, false);
	}

	public ImageHolder(ImageView imageView, Article article, int index, boolean thumbnailImage) {
		this.imageView = imageView;
		this.article = article;
		this.index = index;
		this.thumbnailImage = thumbnailImage;
		this.imageLoaded = false;
	}
}
