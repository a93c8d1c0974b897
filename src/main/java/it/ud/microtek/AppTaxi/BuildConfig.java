package it.ud.microtek.AppTaxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.ud.microtek.AppTaxi";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8046;
  public static final String VERSION_NAME = "5.2.2";
}
