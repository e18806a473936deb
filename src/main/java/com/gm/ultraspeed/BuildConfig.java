package com.gm.ultraspeed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gm.ultraspeed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ui1";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.0";
  public static final boolean LOG_DEBUG = true;
}
