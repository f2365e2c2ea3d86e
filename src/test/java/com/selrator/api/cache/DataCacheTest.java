/*
 * Exercises DataCache<Article> through save, load, clear and reset. save is given both the object
 * and its serialized form. load returns the same instance while the entry is fresh, and a rebuilt
 * copy once its expiration time has passed. clear removes the listed ids, and reset removes the
 * rest.
 */
package com.selrator.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrator.AppRunner;
import com.selrator.api.models.Article;
import com.selrator.api.serializers.SerializerFactory;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class DataCacheTest {
    private static Article article(String headline) {
        Article article = new Article();
        article.headline = headline;
        return article;
    }

    /**
     * Serializes with the Article serializer from SerializerFactory, so the stored form is one the
     * cache can read back.
     */
    private static void save(DataCache<Article> cache, String id, Article article) throws Exception {
        cache.save(id, article, SerializerFactory.getSerializer(Article.class).serialize(article));
    }

    @Test
    public void expiredOrEvictedEntriesComeBackFromTheDatabaseUntilCleared() throws Exception {
        DataCache<Article> cache = new DataCache<>(Article.class, 1);
        Article first = article("first");
        save(cache, "1", first);
        assertSame(first, cache.load("1"));
        // save stamps an expiration about CACHE_VALID_TIME_MILLIS ahead; the 60000 ms margin
        // absorbs time spent between save and this check.
        assertTrue(first.getExpirationTime() > System.currentTimeMillis() + DataCache.CACHE_VALID_TIME_MILLIS - 60000);

        // Pushing the expiry one millisecond into the past makes load skip the held instance and
        // return a new one built from the stored form.
        first.setExpirationTime(System.currentTimeMillis() - 1);
        Article reloaded = cache.load("1");
        assertNotSame(first, reloaded);
        assertEquals("first", reloaded.headline);

        // With a second id saved, id 1 must still load.
        save(cache, "2", article("second"));
        assertNotNull(cache.load("1"));
        // clear takes a list of ids; only "1" is removed here, so "2" survives until reset.
        cache.clear(new ArrayList<>(Collections.singletonList("1")));
        assertNull(cache.load("1"));
        cache.reset();
        assertNull(cache.load("2"));
    }
}
