/*
 * Serializes any object with a plain default Gson that keeps Java field names, and wraps any
 * failure in ApiException without reporting it.
 */
package com.selrator.api.serializers;

import com.google.gson.Gson;
import com.selrator.api.ApiException;

public class DefaultSerializer implements Serializer {
    @Override
    public String serialize(Object objectToSerialize) throws ApiException {
        try {
            Gson gson = new Gson();
            return gson.toJson(objectToSerialize);
        } catch (Throwable e) {
            throw new ApiException(e);
        }
    }
}
