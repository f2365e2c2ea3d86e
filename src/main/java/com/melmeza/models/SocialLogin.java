/*
 * Login request that adds a user access token to the base request fields, plus a token secret when
 * the three-argument constructor is used. The shorter constructor leaves the secret null. Both
 * constructors call the base constructor first, so the device type is already set from the
 * context.
 */
package com.melmeza.models;

import android.content.Context;

public class SocialLogin extends BaseLoginRequest {

  public static final String PLATFORM_FACEBOOK = "Facebook";

  private String userAccessToken;

  private String accessTokenSecret;

  public SocialLogin(Context context, String userAccessToken, String accessTokenSecret) {
    super(context);
    this.userAccessToken = userAccessToken;
    this.accessTokenSecret = accessTokenSecret;
  }

  public SocialLogin(Context context, String userAccessToken) {
    super(context);
    this.userAccessToken = userAccessToken;
  }

  public String getAccessTokenSecret() {
    return accessTokenSecret;
  }

  public void setAccessTokenSecret(String accessTokenSecret) {
    this.accessTokenSecret = accessTokenSecret;
  }

  public String getUserAccessToken() {
    return userAccessToken;
  }

  public void setUserAccessToken(String userAccessToken) {
    this.userAccessToken = userAccessToken;
  }
}
