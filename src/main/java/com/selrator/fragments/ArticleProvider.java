/*
 * Contract for a source that fetches pages, reports further pages and holds articles.
 */
package com.selrator.fragments;

public interface ArticleProvider {
    public void fetchArticles(int page);

    public boolean hasMorePages(int currentPage);

    public PaginatedArticles getArticles();
}
