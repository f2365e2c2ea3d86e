/*
 * Holds the base URLs and lazily created Retrofit service proxies in static state. The static
 * initializer maps GlobalEndpointSettings.ENDPOINT to a user-management root and a content root.
 * If LOCAL_ENDPOINT is set, it then overrides both roots. Each getter builds a RestAdapter on its
 * first call and caches the proxy, so later calls return the same instance.
 */
package com.melmeza.network;

import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Entry point for getting access to the TGAM APIs.
 */
public final class TgamApiService {

    /**
     * Constants.
     * TODO This should be abstracted to support all three enviorments: STAGING, QA and PROD
     */
    public static final String TAG = TgamApiService.class.getSimpleName();

    /**
     * Personal User Management Endpoint
     */
    private static String sUserEndpoint;
    private static TgamUserManagementApi sTgamUserManagementApi;

    private static String sContentEndpoint;
    private static TgamContentApi sTgamContentApi;

    static {
        switch (GlobalEndpointSettings.ENDPOINT) {
            // STAGING has no break: it logs a warning and then falls into the QADEV assignments.
            case STAGING:
                // No staging endpoints; falls through to the QADEV ones
                Log.w(TAG, "static initializer: " + GlobalEndpointSettings.GlobalEndpoint.STAGING
                        + " selected. Defaulting to " + GlobalEndpointSettings.GlobalEndpoint.QADEV
                        + " endpoints.");
            case QADEV:
                sUserEndpoint = TgamUserManagementApi.ENDPOINT_QADEV;
                sContentEndpoint = TgamContentApi.ENDPOINT_QADEV_CONTENT_API;
                break;
            case PRODUCTION:
                sUserEndpoint = TgamUserManagementApi.ENDPOINT_PRODUCTION;
                sContentEndpoint = TgamContentApi.ENDPOINT_PRODUCTION_CONTENT_API;
                break;
            // Reached only if the enum has a constant with no case above. The code then uses the
            // production roots.
            default:
                Log.w(TAG, "static initializer: Unexpected endpoint configuration. Defaulting to " + GlobalEndpointSettings.GlobalEndpoint.PRODUCTION);
                sUserEndpoint = TgamUserManagementApi.ENDPOINT_PRODUCTION;
                sContentEndpoint = TgamContentApi.ENDPOINT_PRODUCTION_CONTENT_API;
                break;
        }
        // Runs after the switch, so a local root wins over any enum choice. Example: a root R
        // becomes R + "/usermanagement/api" and R + "/pt_services-0.1/".
        if (GlobalEndpointSettings.LOCAL_ENDPOINT != null) {
            sUserEndpoint = GlobalEndpointSettings.LOCAL_ENDPOINT + "/usermanagement/api";
            sContentEndpoint = GlobalEndpointSettings.LOCAL_ENDPOINT + "/pt_services-0.1/";
        }
    }

    public static TgamUserManagementApi getUserManagementApi() {
        if (sTgamUserManagementApi == null) {
            // sUserEndpoint is already set, because the static initializer runs before any static
            // method.
            RestAdapter.Builder restBuilder = new RestAdapter.Builder()
                    .setEndpoint(sUserEndpoint);

            // TODO: Can we save this instance in a variable? Then, remove if statement?
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Use an OkHttp client on devices older than KitKat
                OkHttpClient okHttpClient = new OkHttpClient();
                // Below KitKat, requests go through an OkClient wrapping a new OkHttpClient.
                // Otherwise Retrofit picks its default client.
                restBuilder.setClient( new OkClient(okHttpClient));
            }

            RestAdapter restAdapter = restBuilder.build();
            // The first call fixes the adapter and client for the life of the process.
            sTgamUserManagementApi = restAdapter.create(TgamUserManagementApi.class);
        }
        return sTgamUserManagementApi;
    }


    /**
     * Unlike the user API, the content API uses Retrofit's default client on every SDK level.
     */
    public static TgamContentApi getContentApi() {
        if (sTgamContentApi == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(sContentEndpoint)
                    .build();
            sTgamContentApi = restAdapter.create(TgamContentApi.class);
        }
        return sTgamContentApi;
    }
}
