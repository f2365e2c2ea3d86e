package com.selrator.utils;

import android.net.Uri;

import com.selrator.api.requests.ApiUrls;
import com.selrator.views.vo.ArticleInfo;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Rewrites article HTML before it is shown.
 */
public class UrlUtils {

    /**
     * Scheme of the in-app links that RelatedArticleActivity opens.
     */
    private static final String ARTICLE_LINK_SCHEME = "tgamtablet";
    private static final String ARTICLE_LINK_HOST = "article";

    private static final Pattern HREF = Pattern.compile("(<a\\s(?:[^>]*?\\s)?href\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);
    /**
     * A web link to an article names it in its last path segment: .../article12345/ is article 12345.
     */
    private static final Pattern ARTICLE_URL = Pattern.compile("^[a-z]+://[^/?#]+/(?:[^?#]*/)?article(\\d+)/?(?:[?#].*)?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern EMPTY_HREF_LINK = Pattern.compile("<a\\s(?:[^>]*?\\s)?href\\s*=\\s*([\"'])\\s*\\1[^>]*>(.*?)</a\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SRC = Pattern.compile("(\\ssrc\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);

    /**
     * Relative src values resolve against the root of the content server.
     */
    private static final URI CONTENT_ROOT = URI.create(ApiUrls.getNavigationRequestUrl()).resolve("/");

    /**
     * Links to articles become tgamtablet://article/{id}/{parent headline}/{parent ids, comma
     * separated}, each value passed through Utils.encode (Uri adds its own escaping on top), so
     * RelatedArticleActivity reads them back with Uri.getPathSegments and Utils.decode. The parent
     * headline and ids are the ones of the article showing the link.
     */
    public static String handleArticleLinkTags(String html, ArticleInfo articleInfo) {
        Matcher matcher = HREF.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group(3);
            Matcher articleUrl = ARTICLE_URL.matcher(url.trim());
            if (articleUrl.matches()) {
                url = generateArticleLink(articleUrl.group(1), articleInfo);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + url + matcher.group(2)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String generateArticleLink(String articleId, ArticleInfo articleInfo) {
        Uri.Builder builder = new Uri.Builder().scheme(ARTICLE_LINK_SCHEME).authority(ARTICLE_LINK_HOST).appendPath(articleId);
        // An empty segment would be dropped from the path and shift the ids into the headline's place.
        if (!StringUtils.isEmpty(articleInfo.parentArticleHeadline)) {
            builder.appendPath(Utils.encode(articleInfo.parentArticleHeadline));
            builder.appendPath(Utils.encode(StringUtils.join(articleInfo.parentArticleIds, ",")));
        }
        return builder.build().toString();
    }

    /**
     * Links with an empty href lead nowhere, so only their content is kept.
     */
    public static String handleEmptyHrefTags(String html) {
        return EMPTY_HREF_LINK.matcher(html).replaceAll("$2");
    }

    /**
     * The HTML is loaded without a base URL, so relative src values (including //host/path) are
     * made absolute against the content server.
     */
    public static String handleSrcTags(String html) {
        Matcher matcher = SRC.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String src = matcher.group(3);
            try {
                src = CONTENT_ROOT.resolve(src.trim()).toString();
            } catch (IllegalArgumentException e) {
                // not a valid URI: left as it is
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + src + matcher.group(2)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
