package com.amazon.whisperplay.explorers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.amazon.whisperplay.explorers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "generic";
  public static final int VERSION_CODE = 12002000;
  public static final String VERSION_NAME = "2.2.120020.00";
}
