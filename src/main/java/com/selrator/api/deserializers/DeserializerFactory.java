/*
 * Chooses a deserializer for a response class by exact class identity, so subclasses fall through
 * to DefaultDeserializer, and returns a new instance on every call. SectionFrontResponse,
 * SearchResultResponse and the two article classes get Gson setups with their custom adapters;
 * every other class gets plain Gson.
 */
package com.selrator.api.deserializers;

import com.selrator.api.models.Article;
import com.selrator.api.models.ArticleResponse;
import com.selrator.api.models.SearchResultResponse;
import com.selrator.api.models.SectionFrontResponse;

/**
 * Provides Deserializers.
 */
public class DeserializerFactory {

    public static Deserializer getDeserializer(Class clazz) {


        Deserializer deserializer;

        if ( clazz == SectionFrontResponse.class ) {
            deserializer =  new SectionContentDeserializer(clazz);
        } else if ( clazz == SearchResultResponse.class ) {
            deserializer = new SearchResultResponseDeserializer(clazz);
        } else if (clazz == ArticleResponse.class ) {
            deserializer = new ArticleDeserializer( clazz );
        } else if (clazz == Article.class) {
            deserializer = new ArticleDeserializer( clazz );
        } else {
            deserializer = new DefaultDeserializer(clazz);
        }

        return deserializer;

    }



}
