/*
 * Contract for recording, per article id, whether the paywall was shown, using three int status
 * codes where 0 means not evaluated.
 */
package com.melmeza.paywall.utils;

public interface ArticleDisplayStatusManager {

    public static final int NOT_EVALUATED_BY_PAYWALL_MANAGER = 0;
    public static final int PAYWALL_WAS_DISPLAYED = 1;
    public static final int PAYWALL_WAS_NOT_DISPLAYED = 2;

    public void saveArticleStatus(long articleId, int evaluationStatus);
    public int getArticleStatus(long articleId);

}
