package com.sylatix.clubpersonal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylatix.clubpersonal";
  public static final String BUILD_TYPE = "release";
  public static final String PERSONAL_LOGIN_SET_CONF = "PROD";
  public static final String NODE_ENVIRONMENT = "PRODUCTION";
  public static final boolean HAS_TO_HIDE_GAME = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "6.3.3";
}
