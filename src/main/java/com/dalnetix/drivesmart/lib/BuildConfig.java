package com.dalnetix.drivesmart.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalnetix.drivesmart.de";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "germany";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "1.9.15";
}
