/*
 * Callback contract for fragments that receive numbered pages of articles.
 */
package com.selrator.fragments;

import com.selrator.api.models.Article;

import java.util.List;

public interface ArticleConsumer {
    void setArticles(List<Article> articles, int page);

    void consumerChanging();
}
