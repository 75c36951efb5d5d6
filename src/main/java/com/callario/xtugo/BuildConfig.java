package com.callario.xtugo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.callario.yutupro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YUTUPro";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "5.5.1-build20220715";
  public static final int CURRENT_APP_TYPE = 1;
}
