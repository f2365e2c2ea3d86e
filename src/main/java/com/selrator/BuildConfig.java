package com.selrator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selrator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "";
  public static final long HOCKEYAPP_EXPIRE_DATE = 92772752790100307L;
  public static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
  public static final String HOCKEYAPP_SECRET = "YOUR_HOCKEYAPP_SECRET";
  public static final int HOCKEYAPP_LOGIN_MODE = 0;
  public static final boolean HOCKEYAPP_ENABLE_FEEDBACK = false;
  public static final boolean HOCKEYAPP_ENABLE_TRACKING = false;
}
