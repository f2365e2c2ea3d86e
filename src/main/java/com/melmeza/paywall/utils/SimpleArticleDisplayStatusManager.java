/*
 * Keeps paywall statuses in memory, keyed by article id, in one lazily created shared instance. A
 * later save for the same id replaces the earlier status, and ids never saved read as not
 * evaluated.
 */
package com.melmeza.paywall.utils;

import android.support.v4.util.LongSparseArray;

public class SimpleArticleDisplayStatusManager implements ArticleDisplayStatusManager {

    private static SimpleArticleDisplayStatusManager instance;
    private LongSparseArray<ArticleItem> evaluatedArticles = new LongSparseArray<>();

    private SimpleArticleDisplayStatusManager() {}

    public static ArticleDisplayStatusManager getInstance() {
        if (instance == null)
            instance = new SimpleArticleDisplayStatusManager();
        return instance;
    }

    @Override
    public void saveArticleStatus(long articleId, int evaluationStatus) {
        // Any int is stored as given, with no check against the three status codes.
        evaluatedArticles.put(articleId, new ArticleItem(evaluationStatus, articleId));
    }

    @Override
    public int getArticleStatus(long articleId) {
        // A missing entry yields NOT_EVALUATED_BY_PAYWALL_MANAGER, so an id explicitly saved with
        // 0 reads the same as one never saved.
        return evaluatedArticles.get(articleId) != null ? evaluatedArticles.get(articleId).getStatus() : NOT_EVALUATED_BY_PAYWALL_MANAGER;
    }

    private static class ArticleItem {
        private int evaluationStatus;
        private long articleId;

        public ArticleItem(int articleStatus, long articleId) {
            evaluationStatus = articleStatus;
            this.articleId = articleId;
        }

        public int getStatus() {
            return evaluationStatus;
        }

        public long getArticleId() {
            return articleId;
        }

    }

}
