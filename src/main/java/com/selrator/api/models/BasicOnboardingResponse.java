/*
 * Reads the status code in an onboarding call's response field and turns it into a user status.
 */
package com.selrator.api.models;

public class BasicOnboardingResponse extends OnboardingResponse {
  private static String STATUS_REGISTERED = "1";
  private static String STATUS_VERIFIED = "2";

  public String response;

  public boolean isRegistered() {
    return STATUS_REGISTERED.equals(response);
  }

  public boolean isVerified() {
    return STATUS_VERIFIED.equals(response);
  }

  /**
   * Verified is checked first. "2" gives VERIFIED, "1" gives REGISTERED, and anything else, null
   * included, gives UNREGISTERED.
   */
  public User.Status getUserStatus() {
    return isVerified() ? User.Status.VERIFIED :
      (isRegistered() ? User.Status.REGISTERED : User.Status.UNREGISTERED);
  }
}
