package com.melmeza.network;

/**
 * Global endpoint setting so that they can be change universally across the application.
 */

public class GlobalEndpointSettings {
    public enum GlobalEndpoint {
        PRODUCTION,
        QADEV,
        STAGING
    }

    /**
     * Read once when TgamApiService loads, so changing it needs a rebuild.
     */
    public static final GlobalEndpoint ENDPOINT = GlobalEndpoint.PRODUCTION;

    /**
     * Root of a local server (e.g. http://localhost:8123) from the system property
     * selrator.endpoint, read once at class load. When set it replaces the hosts chosen above;
     * null keeps them.
     */
    public static final String LOCAL_ENDPOINT = System.getProperty("selrator.endpoint");

}
