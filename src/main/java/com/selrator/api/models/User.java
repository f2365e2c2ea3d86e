/*
 * Pairs a user's registration details with a registration status. Constructors that take no info
 * create an empty UserRegistrationInfo, and the no-argument one starts as UNREGISTERED.
 */
package com.selrator.api.models;

public class User {
  public UserRegistrationInfo info;
  public Status status;

  public enum Status {
    UNREGISTERED,
    REGISTERED,
    VERIFIED;
  }

  public User() {
    info = new UserRegistrationInfo();
    status = Status.UNREGISTERED;
  }

  public User(Status userStatus) {
    info = new UserRegistrationInfo();
    status = userStatus;
  }

  public User(Status userStatus, UserRegistrationInfo userRegistrationInfo) {
    info = userRegistrationInfo;
    status = userStatus;
  }

  public boolean isVerified() { return (status == Status.VERIFIED); }
}
