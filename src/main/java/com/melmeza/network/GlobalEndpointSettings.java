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

}
