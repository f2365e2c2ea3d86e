/*
 * Two-level cache for one response type: an in-memory bounded map sits in front of a SQLite table
 * reached through DataAccessObject. load checks memory first and drops an entry whose Expirable
 * data has expired, then falls back to the table, whose query already skips expired rows. A
 * database hit is returned without being put into memory. save writes to both levels and stamps
 * Expirable data with an expiry 30 minutes ahead, while clear and reset remove entries from both
 * levels. The memory lookup and the mutating methods are synchronized on the cache instance,
 * because LinkedHashMap is not thread-safe.
 */
package com.selrator.api.cache;

import com.selrator.api.dao.DataAccessObject;
import com.selrator.api.dao.IDataAccessObject;
import com.selrator.application.TgamApplication;
import com.selrator.models.Expirable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataCache<T> implements IDataCache<T> {

    /**
     * Qualified type because the map is an inner class of this cache; its keys are the same ids as
     * the table rows.
     */
    private DataCache<T>.BoundedLruCache<String, T> cache;
    private IDataAccessObject<T> dao;
    public static final long CACHE_VALID_TIME_MILLIS = 30L * 60L * 1000L; // 30 minutes
    public static final int DEFAULT_CACHE_SIZE = 10;

    public DataCache(Class responseClazz, Integer maxCacheSize) {
        super();
        dao = new DataAccessObject(TgamApplication.getAppContext(), responseClazz);
        // A null size, which DataCacheProvider passes for classes it has no size for, falls back
        // to 10 entries.
        cache = new BoundedLruCache<String, T>(maxCacheSize == null ? DEFAULT_CACHE_SIZE : maxCacheSize);
    }

    public T load(String id) {
        T data = loadFromCache(id);
        if (data == null) {
            data = dao.load(id);
        }
        return data;
    }

    public synchronized void save(String id, T data, String json) {


        // The map holds the same object that is stamped on the next line, so the memory entry also
        // carries the new expiry even though it is stored first.
        cache.put(id, data);
        Long expirationTime = markDataExpirationTime(data);
        dao.save(id, json, expirationTime);

    }

    public synchronized void clear(ArrayList<String> idsList) {


        for (String id : idsList) {
            cache.remove(id);
        }
        dao.delete(idsList);

    }

    public synchronized void reset() {


        cache.clear();
        dao.deleteAll();

    }

    // ------------------------------ PRIVATE ----------------------------------


    private synchronized T loadFromCache(String id) {


        T data = cache.get(id);

        if (data != null && isExpired(data)) {
            cache.remove(id);
            data = null;
        }

        return data;

    }

    private boolean isExpired(T data) {

        if (data instanceof Expirable) {
            return ((Expirable) data).hasExpired();
        } else {
            return false;
        }

    }

    private Long markDataExpirationTime(T data) {

        Long expirationTime;

        if (data instanceof Expirable) {
            // Example: a save at 1,000,000 ms stores 2,800,000, and DataAccessObject.load returns
            // the row only while the clock is below that.
            expirationTime = System.currentTimeMillis() + CACHE_VALID_TIME_MILLIS;
            ((Expirable) data).setExpirationTime(expirationTime);
        } else {
            // this particular data type does not expire, save as far
            // in future as possible
            expirationTime = Long.MAX_VALUE;
        }

        return expirationTime;
    }

    /** Size-bounded map that drops its eldest entry once the bound is exceeded */
    public class BoundedLruCache<KEY, TYPE> extends LinkedHashMap<KEY, TYPE> {
        private final int bound;

        public BoundedLruCache(int bound) {
            this.bound = bound;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<KEY, TYPE> eldest) {
            // Returning true after an insert removes the eldest entry: with bound 10, the eleventh
            // distinct key makes the size 11 and the first key is dropped. The implicit super()
            // builds an insertion-ordered map, so reads do not change which entry goes first.
            return size() > bound;
        }
    }
}
