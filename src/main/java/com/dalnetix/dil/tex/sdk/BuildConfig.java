package com.dalnetix.dil.tex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalnetix.dil.tex.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "basic";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "v1.7.5";
}
