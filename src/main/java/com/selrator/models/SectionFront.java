/*
 * Builds a section front model from an API response. It keeps the widgets that carry articles,
 * keyed by widget type, plus one flattened article list without repeated ids. It then chooses a
 * layout template from the widget types present. The response's expiry is copied so callers can
 * test hasExpired, and lookups by an absent widget type return null or an empty list.
 */
package com.selrator.models;

import android.text.TextUtils;

import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontResponse;
import com.selrator.api.models.SectionFrontWidget;
import com.selrator.api.models.SectionFrontWidgetType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionFront extends Expirable {

    public SectionFrontTemplate template;
    public int sectionId;
    public List<String> zone;
    /**
     * Insertion-ordered, so iteration follows the response's widget order; a repeated type
     * replaces the earlier widget but keeps its first position.
     */
    public Map<SectionFrontWidgetType, SectionFrontWidget> widgetsMap = new LinkedHashMap<SectionFrontWidgetType, SectionFrontWidget>();
    /**
     * Parallel to articles: the index of an id here is the index of its article there, which
     * getArticlePosition relies on.
     */
    public ArrayList<String> articleIds = new ArrayList<String>();
    public ArrayList<Article> articles = new ArrayList<Article>();

    public SectionFront(int sectionId, SectionFrontResponse sectionFrontResponse) {
        this.sectionId = sectionId;
        this.zone = sectionFrontResponse.zone;
        setExpirationTime(sectionFrontResponse.getExpirationTime());
        // Must run before identifyTemplate, which reads the widget types this step fills in.
        generateArticleData(sectionFrontResponse);
        identifyTemplate();
    }

    public String getAdZone() {
        // For example a zone of ["news","world"] gives "news,world"; a null zone gives an empty
        // string.
        return zone == null ? "" : TextUtils.join(",", zone);
    }

    public boolean hasArticles() {
        return articles.size() > 0;
    }

    public int getArticlePosition(String articleId) {
        return articleIds.indexOf(articleId);
    }

    public Article getArticleForWidgetType(SectionFrontWidgetType widgetType) {
        return getArticleForWidgetType(widgetType, 0);
    }

    public Article getArticleForWidgetType(SectionFrontWidgetType widgetType, int articlePosition) {
        Article article = null;
        List<Article> articles = getArticlesForWidgetType(widgetType);
        // Returns null rather than throwing when the widget has too few articles or the type is
        // absent.
        if (articles.size() > articlePosition) {
            article = articles.get(articlePosition);
        }
        return article;
    }

    public List<Article> getArticlesForWidgetType(SectionFrontWidgetType widgetType) {
        List<Article> widgetArticles = new ArrayList<Article>();
        SectionFrontWidget widget = getSectionFrontWidget(widgetType);
        if (widget != null) {
            // The widget's own list is returned, not a copy; an absent type gets a new empty list.
            widgetArticles = widget.articles;
        }
        return widgetArticles;
    }

    public SectionFrontWidget getSectionFrontWidget(SectionFrontWidgetType widgetType) {
        return widgetsMap.get(widgetType);
    }

    private void identifyTemplate() {
        template = SectionFrontTemplate.identifyTemplate(widgetsMap.keySet());
    }

    private void generateArticleData(SectionFrontResponse sectionFrontResponse) {
        if (sectionFrontResponse.widgets != null) {
            for (SectionFrontWidget widget : sectionFrontResponse.widgets) {

                // Widgets with no articles are left out of widgetsMap, so they also do not count
                // toward template matching.
                if (widget.articles != null && widget.articles.size() != 0) {
                    widgetsMap.put(widget.type, widget);

                    for (Article article : widget.articles) {
                        // Keeps the first occurrence of an id; a later widget repeating that
                        // article still lists it in its own widget articles.
                        if (!articleIds.contains(article.id)) {
                            articleIds.add(article.id);
                            articles.add(article);
                        }
                    }
                }
            }
        }
    }
}
