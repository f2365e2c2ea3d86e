/*
 * Builds the registration payload from the form's user fields plus a fixed project name, app
 * version, device id and Build details. It also sets a trial window stored as decimal strings.
 */
package com.selrator.api.models;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.selrator.utils.Utils;

import org.joda.time.DateTimeUtils;

public class UserRegistrationInfo extends UserInfo {
  @SerializedName("projectName")
  public String projectName;

  @SerializedName("appVersion")
  public String appVersion;

  @SerializedName("deviceId")
  public String deviceId;

  @SerializedName("deviceBrand")
  public String deviceBrand;

  @SerializedName("deviceModel")
  public String deviceModel;

  @SerializedName("deviceOs")
  public String deviceOs;

  @SerializedName("trialStartDate")
  public String startTrialDate;

  @SerializedName("trialEndDate")
  public String endTrialDate;

  /**
   * Leaves every registration field null; only the inherited field defaults apply.
   */
  public UserRegistrationInfo() {
    super();
  }

  public UserRegistrationInfo(UserInfo infoFromForm) {
    super();
    // Copies the form fields first. The uuid is not among them and stays null.
    populateFromUserInfo(infoFromForm);
    projectName = "android_tablet_news";
    appVersion = Utils.getAppVersion();
    deviceId = Utils.getUniqueDeviceId();
    deviceBrand = Build.BRAND;
    deviceModel = Build.MODEL;
    deviceOs = Build.VERSION.RELEASE;

    // Read through Joda's DateTimeUtils, whose current time can be fixed for tests. It is stored
    // as the decimal string of epoch milliseconds.
    long startTrial = DateTimeUtils.currentTimeMillis();
    startTrialDate = "" + startTrial;

    // Samsung devices get a longer trial
    long endTrial;
    if (Utils.isSamsung()) {
      // Passes 12 here and 6 otherwise as the second argument to calculateEndTrialDate. The result
      // is stored below as a decimal string.
      endTrial = Utils.calculateEndTrialDate(startTrial, 12);
    } else {
      endTrial = Utils.calculateEndTrialDate(startTrial, 6);
    }

    endTrialDate = "" + endTrial;
  }

  /**
   * Overwrites the six shared fields, copying a null countryCode if the form left it unset.
   */
  private void populateFromUserInfo(UserInfo userInfo) {
    email = userInfo.email;
    firstName = userInfo.firstName;
    lastName = userInfo.lastName;
    postalCode = userInfo.postalCode;
    marketingOptIn = userInfo.marketingOptIn;
    countryCode = userInfo.countryCode;
  }
}
