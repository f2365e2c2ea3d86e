package com.selrator.utils;

import static org.junit.Assert.assertEquals;

import com.selrator.AppRunner;
import com.selrator.views.vo.ArticleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class UrlUtilsTest {
    @Test
    public void articleLinks() {
        ArticleInfo info = new ArticleInfo();
        // The host, section path and query string are dropped, and the quote style is kept. The
        // uppercase link, which has no article number, comes back unchanged.
        assertEquals("<a href='tgamtablet://article/123'>a</a> <A HREF=\"http://x.example/about/\">b</A>",
                UrlUtils.handleArticleLinkTags("<a href='https://www.news.example/news/world/article123/?ref=x'>a</a> <A HREF=\"http://x.example/about/\">b</A>", info));
        info.parentArticleHeadline = "A b";
        info.parentArticleIds.add("7");
        // With a parent headline and id set, both are appended. The space in "A b" becomes %2520,
        // which is %20 encoded again.
        assertEquals("<a class=\"c\" href=\"tgamtablet://article/9/A%2520b/7\">", UrlUtils.handleArticleLinkTags("<a class=\"c\" href=\"http://n.example/article9\">", info));
    }

    @Test
    public void emptyHrefsAndRelativeSources() {
        assertEquals("<p>keep <b>me</b> <a href=\"x\">y</a></p>", UrlUtils.handleEmptyHrefTags("<p><a href=\" \">keep <b>me</b></a> <a href=\"x\">y</a></p>"));
        String root = System.getProperty("selrator.endpoint");
        // "/pics" gets the endpoint root, "//" gets "http:", and an absolute source is left alone.
        assertEquals("<img src=\"" + root + "/pics/a.png\"><script src='http://cdn.example/s.js'></script><iframe src=\"http://h.example/f\">",
                UrlUtils.handleSrcTags("<img src=\"/pics/a.png\"><script src='http://cdn.example/s.js'></script><iframe src=\"//h.example/f\">"));
    }
}
