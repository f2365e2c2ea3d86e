/*
 * Builds the value of an Authorization header. The fluent with* setters store up to four optional
 * values, and calling one again overwrites the earlier value. build writes "TGAM" and then "
 * key=value" for each non-null value, always in the order site, gamsso, auth, apiKey. The order in
 * which the setters were called does not matter.
 */
package com.melmeza.network;

public class AuthorizationHeaderBuilder {
    private static final String TGAM = "TGAM";
    private static final String KEY_SITE = "site";
    private static final String KEY_GAMSSO = "gamsso";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_API_KEY = "apiKey";

    private String site;
    private String gamsso;
    private String auth;
    private String apiKey;

    public AuthorizationHeaderBuilder withSite(String site) {
        this.site = site;
        return this;
    }

    public AuthorizationHeaderBuilder withGamsso(String gamsso) {
        this.gamsso = gamsso;
        return this;
    }

    public AuthorizationHeaderBuilder withAuth(String auth) {
        this.auth = auth;
        return this;
    }

    public AuthorizationHeaderBuilder withApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * Example: withAuth("abc").withSite("GNEWS") gives "TGAM site=GNEWS auth=abc". A builder with
     * nothing set gives just "TGAM".
     */
    public String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(TGAM);

        if (site != null) {
            builder.append(" ").append(KEY_SITE).append("=").append(site);
        }

        if (gamsso != null) {
            builder.append(" ").append(KEY_GAMSSO).append("=").append(gamsso);
        }

        if (auth != null) {
            builder.append(" ").append(KEY_AUTH).append("=").append(auth);
        }

        if (apiKey != null) {
            builder.append(" ").append(KEY_API_KEY).append("=").append(apiKey);
        }

        return builder.toString();
    }

}
