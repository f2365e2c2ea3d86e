/*
 * Request body for a password reset that pairs the user's email with a reset page address chosen
 * from the build's endpoint setting. The constructor picks the production address for PRODUCTION
 * and the QA address for QADEV; any other endpoint value logs a warning and falls back to the QA
 * address. The address is serialized under the JSON key url.
 */
package com.melmeza.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.melmeza.network.GlobalEndpointSettings;

import java.io.Serializable;

public class ForgotPassword implements Serializable {

  public static final String TAG = ForgotPassword.class.getSimpleName();

  public static final String ENDPOINT_PRODUCTION_ACTIVATE_ACCOUNT_URL = "https://sec.news.example/account/#!/resetpassword/";

  public static final String ENDPOINT_QADEV_ACTIVATE_ACCOUNT_URL = "https://sec.qa1.news.example/account/#!/resetpassword/";

  private String email;

  @SerializedName("url")
  private String forgotPasswordUrl;

  public ForgotPassword(final String email) {
    this.email = email;

    switch (GlobalEndpointSettings.ENDPOINT) {
      case PRODUCTION:
        this.forgotPasswordUrl = ENDPOINT_PRODUCTION_ACTIVATE_ACCOUNT_URL;
        break;
      case QADEV:
        this.forgotPasswordUrl = ENDPOINT_QADEV_ACTIVATE_ACCOUNT_URL;
        break;
      // The fallback keeps the address non-null for every endpoint value.
      default:
        Log.w(TAG, "ForgotPassword: Unhandled endpoint configuration. Defaulting to " + ENDPOINT_QADEV_ACTIVATE_ACCOUNT_URL);
        this.forgotPasswordUrl = ENDPOINT_QADEV_ACTIVATE_ACCOUNT_URL;
        break;
    }
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getForgotPasswordUrl() {
    return forgotPasswordUrl;
  }

  public void setForgotPasswordUrl(final String forgotPasswordUrl) {
    this.forgotPasswordUrl = forgotPasswordUrl;
  }
}
