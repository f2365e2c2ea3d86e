package com.selrator.api.dao;

import java.util.ArrayList;

public interface IDataAccessObject<T> {

    /**
     * Implementations store expirationTime as the row's expiration timestamp, in epoch milliseconds.
     */
    void save(String id, String data, Long expirationTime);
    T load(String id);
    void delete(String id);
    void delete(ArrayList<String> ids);
    void deleteAll();

}
