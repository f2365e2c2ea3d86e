/*
 * Mutable holder that passes an article, its neighbours and the loader and invoker handles between
 * views; its three methods derive the article's place from which neighbours are null.
 */
package com.selrator.views.vo;

import com.selrator.api.ApiInvoker;
import com.selrator.api.models.Article;
import com.melmeza.models.Section;
import com.xtremelabs.imageutils.ImageLoader;

import java.util.HashSet;

public class ArticleInfo {
	public Article article;
	public Article nextArticle;
	public Section nextSection;
	public String parentSectionId;
	public String parentArticleHeadline;
	public ApiInvoker apiInvoker;
	/**
	 * Stays -1 until a pager position is assigned.
	 */
	public int viewPagerPosition = -1;
	public boolean disablePreviousArticleIndicator = true;
	public HashSet<String> parentArticleIds = new HashSet<String>();
	public ImageLoader imageLoader;
	public String adZone;
	public boolean forceAdMessageDismissOnAdLoad = false;
	public boolean inExpandedArticleMode = false;

	public boolean isSingleArticle() {
		return nextArticle == null && nextSection == null;
	}

	public boolean isLastArticleInParchment() {
		// Holds only when both nextSection and nextArticle are null, which is the same condition
		// as isSingleArticle.
		return nextSection == null && isLastArticleInSection();
	}

	public boolean isLastArticleInSection() {
		return nextArticle == null;
	}
}
