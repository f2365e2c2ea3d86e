/*
 * Pairs an article list with its page number; providers return it, fragments read both fields.
 */
package com.selrator.fragments;

import com.selrator.api.models.Article;

import java.util.List;

public class PaginatedArticles {
    public List<Article> articles;
    public int page;

    public PaginatedArticles(List<Article> articles, int page) {
        this.articles = articles;
        this.page = page;

    }

}
