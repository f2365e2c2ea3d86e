/*
 * Contract for a keyed cache of response objects stored together with their raw JSON.
 */
package com.selrator.api.cache;

import java.util.ArrayList;

public interface IDataCache<T> {

    T load(String id);
    void save(String id, T data, String json);
    void clear(ArrayList<String> ids);
    void reset();
}
