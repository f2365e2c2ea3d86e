package com.selrator.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.selrator.AppRunner;
import com.selrator.api.cache.DataCache;
import com.selrator.api.cache.DataCacheProvider;
import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ArticleApiRequestTest {
    /** A fetched article is written to the disk cache in a form a later start of the app reads back whole. */
    @Test
    public void cachedArticleReadsBackWhole() throws Exception {
        // Earlier tests in this JVM leave the article in DataCacheProvider's memory.
        Field caches = DataCacheProvider.class.getDeclaredField("cacheMap");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(null)).clear();
        Article fetched = new ArticleApiRequest(Lists.newArrayList("1004"), false).execute().get(0);

        Article cached = new DataCache<Article>(Article.class, 1).load("1004");
        assertEquals(ArticleType.VME_VIDEO, cached.type);
        assertEquals(new DateTime("2025-05-01T15:00:00-04:00").getMillis(), cached.dates.published.getMillis());
        assertEquals(fetched.headline, cached.headline);
        assertEquals(fetched.getVideoProperties().url, cached.getVideoProperties().url);
        assertEquals(fetched.getImageForSize(com.selrator.api.models.ImageSize.CL_8).url,
                cached.getImageForSize(com.selrator.api.models.ImageSize.CL_8).url);
    }

    /** A news article has no video, and any article hashes, whatever its id. */
    @Test
    public void articlesWithoutVideoOrNumericIdStillWork() throws Exception {
        Article news = new ArticleApiRequest(Lists.newArrayList("1001"), false).execute().get(0);
        assertNull(news.getVideoProperties());
        HashSet<Article> set = new HashSet<>(Arrays.asList(news, new Article(), new Article("a1"), new Article("99999999999")));
        assertTrue(set.contains(new Article("a1")) && set.contains(new Article()));
    }
}
