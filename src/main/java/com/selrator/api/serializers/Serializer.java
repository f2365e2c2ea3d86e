/*
 * Contract for turning an object into a JSON string, with failures raised as ApiException.
 */
package com.selrator.api.serializers;

import com.selrator.api.ApiException;

public interface Serializer {
    public String serialize(Object objectToSerialize) throws ApiException;
}
