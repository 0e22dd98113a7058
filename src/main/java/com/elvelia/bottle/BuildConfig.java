package com.elvelia.bottle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvelia.bottle.yuyan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.1.8";
  public static final int VERSION_CODE = 28;
}
