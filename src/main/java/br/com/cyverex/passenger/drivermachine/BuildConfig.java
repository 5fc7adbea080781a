package br.com.cyverex.passenger.drivermachine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.cyverex.passenger.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "16.12";
  public static final int VERSION_CODE = 981;
  // Fields from default config.
  public static final String BUILD_URL = "";
}
