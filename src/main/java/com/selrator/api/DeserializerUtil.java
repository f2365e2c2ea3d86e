package com.selrator.api;

import com.crittercism.app.Crittercism;
import com.selrator.api.deserializers.DeserializerFactory;
import com.selrator.utils.Logger;

public class DeserializerUtil
{
    // Helper method to deserialize the data, or propagate a
    // deserialization failure as an ApiException
    public static <T> T deserialize(Class type, String responseString) throws ApiException {
        try
        {
            return (T) DeserializerFactory.getDeserializer(type).deserialize(responseString);
        }
        catch (ApiException e)
        {
            Crittercism.logHandledException(e);
            Logger.e("Parsing failed " + e.toString());
            throw e;
        }
    }
}
