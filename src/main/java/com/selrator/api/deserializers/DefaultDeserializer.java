package com.selrator.api.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.selrator.api.ApiException;
import com.selrator.api.models.Response;

/**
 * This deserializer is used when json only needs to be converted to its matching response def (model).
 */
public class DefaultDeserializer implements Deserializer {

    private Class clazz;

    /**
     * Created through DeserializerFactory. Plain Gson has no naming policy, so JSON keys must
     * match field names exactly.
     */
    DefaultDeserializer(Class clazz) {
        super();
        this.clazz = clazz;
    }

    public Object deserialize(String source) throws ApiException {

        try {
            return new Gson().fromJson(source, clazz);
        } catch (Throwable t) {
            throw new ApiException(t);
        }

    }

    public Object deserialize(JsonElement json) throws ApiException {

        try {
            // A class that is not a Response throws ClassCastException here, which surfaces as
            // ApiException.
            return (Response) new Gson().fromJson(json, clazz);
        } catch (Throwable t) {
            throw new ApiException(t);
        }

    }


}
