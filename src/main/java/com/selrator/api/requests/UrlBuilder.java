package com.selrator.api.requests;

import com.selrator.utils.Utils;

import java.util.Iterator;
import java.util.Map;

class UrlBuilder {
    private StringBuilder builder;

    public UrlBuilder(String basePath) {
        builder = new StringBuilder();
        builder.append(basePath);
    }

    /**
     * An empty map still adds a trailing '?' or '&'. Keys and values are encoded, and pairs are
     * joined with '&'.
     */
    public UrlBuilder addQueryStringParams(Map<String, String> map) {
        //This line determines whether or not there is already a query string apended, if not it appends the beginning of one and if there was already one, it uses the & sign
        if (builder.indexOf("?") == -1) {
            builder.append('?');
        } else {
            builder.append('&');
        }
        for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            builder.append(Utils.encode(e.getKey())).append('=').append(Utils.encode(e.getValue()));
            if (it.hasNext()) {
                builder.append('&');
            }
        }
        return this;
    }

    /**
     * Adds one encoded path segment, with a '/' only if none ends the URL ("a/" + "b" gives
     * "a/b"). An empty base path fails on the negative substring index.
     */
    public UrlBuilder appendParam(String param) {
        int length = builder.length();
        if (!builder.substring(length - 1, length).equals("/")) {
            builder.append('/');
        }
        builder.append(Utils.encode(param));

        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
