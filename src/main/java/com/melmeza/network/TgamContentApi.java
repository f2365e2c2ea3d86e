/*
 * Retrofit interface for the content service. TgamApiService chooses between the two base URLs.
 * getNavigation sends an async GET to "/tgam/news/apps/nav/headliner" with fixed headers and
 * delivers a NavigationResponse.
 */
package com.melmeza.network;

import com.melmeza.models.NavigationResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface TgamContentApi {
    String ENDPOINT_QADEV_CONTENT_API = "https://api.qa1.news.example/pt_services-0.1/";
    String ENDPOINT_PRODUCTION_CONTENT_API = "https://api.services.news.example/pt_services-0.1/";
    String PROJECT_PRODUCT_PARAM = "headliner";

    @Headers({"Content-Type: application/json", "Authorization: TGAM site=GNEWS"})
    @GET("/tgam/news/apps/nav/"+ PROJECT_PRODUCT_PARAM)
    void getNavigation(Callback<NavigationResponse> cb);
}
