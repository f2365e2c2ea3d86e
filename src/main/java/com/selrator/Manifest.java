package com.selrator;

/**
 * Permission names, each prefixed with the application id com.selrator.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selrator.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.selrator.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.selrator.permission.UA_DATA";
  }
}
