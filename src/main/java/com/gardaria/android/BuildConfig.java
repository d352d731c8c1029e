/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.gardaria.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gardaria.android";
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  public static final Boolean IS_DEVELOPMENT = false;
  // Field from build type: release
  public static final boolean DEV_EXERCISE_UPDATE_LEASE = false;
}
