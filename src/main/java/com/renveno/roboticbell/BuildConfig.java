package com.renveno.roboticbell;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.renveno.roboticbell";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.221";
  // Fields from default config.
  public static final int VERSION_CODE = 22;
}
