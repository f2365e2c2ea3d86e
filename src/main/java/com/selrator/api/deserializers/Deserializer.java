/*
 * Common contract for turning either a JSON string or a parsed JsonElement into a model object,
 * with failures reported as ApiException.
 */
package com.selrator.api.deserializers;

import com.google.gson.JsonElement;
import com.selrator.api.ApiException;

public interface Deserializer {

    public Object deserialize(String source) throws ApiException;
    public Object deserialize(JsonElement json) throws ApiException;

}
