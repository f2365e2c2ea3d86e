/*
 * Lets hosted fragments reach the activity's article source and its listener for taps on collapsed
 * articles.
 */
package com.selrator.activities;

import com.selrator.fragments.ArticleProvider;
import com.selrator.fragments.CollapsedArticlesFragment;

public interface ArticleProviderActivity {
    ArticleProvider getArticleProvider();
    CollapsedArticlesFragment.OnCollapsedArticleClickListener getOnCollapsedArticleClickListener();
}
