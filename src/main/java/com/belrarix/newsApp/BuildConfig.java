package com.belrarix.newsApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.diariolibre.standarviewrss";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "DiarioLibre";
  public final static int VERSION_CODE = 8;
  public final static String VERSION_NAME = "4.3.201704051856";
  // Fields from default config.
  public final static boolean SEND_CRASH_REPORTS = true;
}
