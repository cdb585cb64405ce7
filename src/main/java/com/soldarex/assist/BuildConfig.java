package com.soldarex.assist;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.soldarex.assist";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "Production_0215 (prod)";
  public static final int VERSION_CODE = 215;
}
