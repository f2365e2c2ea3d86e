/*
 * Hands out one DataCache per response class, built on the first request and reused after that.
 * Article caches hold 25 entries and SectionFrontResponse caches hold 15. Any other class gets
 * null here, so it gets DataCache's default of 10.
 */
package com.selrator.api.cache;

import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontResponse;

import java.util.HashMap;

/**
 * Provides the data cache(s).
 */
public class DataCacheProvider {

    private static final HashMap<Class, Integer> maxSizes = new HashMap<Class, Integer>();

    static {
        maxSizes.put(Article.class, 25);
        maxSizes.put(SectionFrontResponse.class, 15);
    }

    private static HashMap<Class, DataCache> cacheMap = new HashMap<Class, DataCache>();

    public static DataCache getCache(Class clazz) {

        DataCache cache = cacheMap.get(clazz);
        if (cache == null) {
            cache = new DataCache(clazz, maxSizes.get(clazz));
            cacheMap.put(clazz, cache);
        }
        return cache;

    }


}
