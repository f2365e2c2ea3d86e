package com.melmeza.network;

import com.melmeza.models.CountryDetailResponse;
import com.melmeza.models.CountryResponse;
import com.melmeza.models.ForgotPassword;
import com.melmeza.models.ForgotPasswordResponse;
import com.melmeza.models.Login;
import com.melmeza.models.LoginResponse;
import com.melmeza.models.SocialLogin;
import com.melmeza.models.User;
import com.melmeza.models.UserResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Retrofit interface. Each void method with a Callback runs asynchronously and reports through cb.
 * Header strings are joined from the constants below because annotation values must be
 * compile-time constants.
 */
public interface TgamUserManagementApi {
    String DEFAULT_CONTENT_TYPE = "application/json";
    String DEFAULT_SITE_VALUE = "GNEWS";


    /*++++++++++++++++++
      + LOGIN ENDPOINT +
      ++++++++++++++++++*/
    String ENDPOINT_QADEV = "https://usermgmt.qa1.news.example/usermanagement/api";
    /**
     * TgamApiService picks one of these base URLs from GlobalEndpointSettings.ENDPOINT. The paths
     * below are appended to it.
     */
    String ENDPOINT_PRODUCTION = "https://usermgmt.news.example/usermanagement/api";

    /**
     * Description: User Login Operation for User Token Generation Post: /users/v2/login
     * @param login
     * @param cb - Callback<LoginResponse>
     */
    @Headers({"Content-Type: " + DEFAULT_CONTENT_TYPE, "Authorization: TGAM site=" + DEFAULT_SITE_VALUE})
    @POST("/users/v2/login")
    void login(@Body Login login, Callback<LoginResponse> cb);

    /**
     * platform is placed directly after "via", so "Abc" gives /users/v2/login/viaAbc. Its spelling
     * and case become part of the path.
     */
    @Headers({"Content-Type: " + DEFAULT_CONTENT_TYPE, "Authorization: TGAM site=" + DEFAULT_SITE_VALUE})
    @POST("/users/v2/login/via{platform}")
    void login(@Path("platform") String platform, @Body SocialLogin login, Callback<LoginResponse> cb);

    /**
     * Description: To get user information using token id
     * @param authHeader - set up AuthorizationHeaderBuilder with the token id obtained from successful login
     * @param cb - Callback to get a User object if successful
     */
    @Headers("Content-Type: " + DEFAULT_CONTENT_TYPE)
    @GET("/users/v2/user")
    void getUser(@Header("Authorization") String authHeader, Callback<UserResponse> cb);


    /*+++++++++++++++++++
      + FORGOT ENDPOINT +
      +++++++++++++++++++*/

    /**
     * Description: To change the password of a GAM account using email
     * @param fp
     * @param cb
     *
     * Headers: Content-Type: application/json
     *          Authorization: TGAM site=<sitevalue>
     */
    @Headers({"Content-Type: " + DEFAULT_CONTENT_TYPE, "Authorization: TGAM site=" + DEFAULT_SITE_VALUE})
    @POST("/users/v2/forgotPassword")
    void forgotPassword(@Body ForgotPassword fp, Callback<ForgotPasswordResponse> cb);


    /*+++++++++++++++++
      + AUTH ENDPOINT +
      +++++++++++++++++*/

    @Headers({"Content-Type: " + DEFAULT_CONTENT_TYPE, "Authorization: TGAM site=" + DEFAULT_SITE_VALUE})
    @POST("/users/v2/user")
    void register(@Body User user, Callback<UserResponse> cb);

    /**
     * Uses the same via{platform} path pattern as the social login. The body is a SocialLogin, not
     * a User.
     */
    @Headers({"Content-Type: " + DEFAULT_CONTENT_TYPE, "Authorization: TGAM site=" + DEFAULT_SITE_VALUE})
    @POST("/users/v2/user/via{platform}")
    void register(@Path("platform") String platform, @Body SocialLogin login, Callback<UserResponse> cb);


    /*+++++++++++++++++
      + SITE ENDPOINT +
      +++++++++++++++++*/
    @GET("/site/v2/country")
    void getCountries(Callback<CountryResponse> cb);

    /**
     * The site endpoints send no Content-Type or Authorization header. countrycode is URL-encoded
     * into the path segment.
     */
    @GET("/site/v2/country/{countrycode}")
    void getCountryDetail(@Path("countrycode") String countrycode, Callback<CountryDetailResponse> cb);


}
