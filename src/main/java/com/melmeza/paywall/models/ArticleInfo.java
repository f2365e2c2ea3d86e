/*
 * Carries the article fields the paywall meter reads: the article type for the metered-type check
 * and the home and nav section names for colour lookup. The fields are set only in the
 * constructor, and the class implements Serializable for Java serialization.
 */
package com.melmeza.paywall.models;

import java.io.Serializable;

public class ArticleInfo implements Serializable {
    private String articleType;
    private String homeSectionUniqueName;
    private String navSectionUniqueName;
    /**
     * PaywallMeter does not read this id.
     */
    private long id;

    /**
     * An ArticleInfo is used to represent important info which will be used in the Paywall logic
     */
    public ArticleInfo(long id, String articleType, String homeSectionUniqueName,
                       String navSectionUniqueName) {
        this.id = id;
        this.articleType = articleType;
        this.homeSectionUniqueName = homeSectionUniqueName;
        this.navSectionUniqueName = navSectionUniqueName;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getHomeSectionUniqueName() {
        return homeSectionUniqueName;
    }

    public String getNavSectionUniqueName() {
        return navSectionUniqueName;
    }

    public long getId() {
        return id;
    }
}
