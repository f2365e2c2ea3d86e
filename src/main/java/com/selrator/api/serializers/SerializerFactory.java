/*
 * Chooses a serializer by exact class match. Only Article gets ArticleSerializer; every other
 * class, including Article subclasses and null, gets DefaultSerializer.
 */
package com.selrator.api.serializers;

import com.selrator.api.models.Article;

public class SerializerFactory {
    public static Serializer getSerializer(Class objectToSerializeClass) {
        if (objectToSerializeClass == Article.class) {
            return new ArticleSerializer();
        } else {
            return new DefaultSerializer();
        }
    }
}
