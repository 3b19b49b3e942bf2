package com.melnerel.radio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnerel.dot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radiodot";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.4.0";
}
