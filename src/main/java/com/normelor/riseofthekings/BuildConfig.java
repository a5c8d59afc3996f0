package com.normelor.riseofthekings;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.normelor.riseofthekingsvn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorVnObbPublish";
  public static final int VERSION_CODE = 214;
  public static final String VERSION_NAME = "1.9.55";
}
