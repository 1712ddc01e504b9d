package com.calvotor.sonicCD;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calvotor.freetime.soniccd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sonicCDAmazonFTUJavaclazzNoAds";
  public static final String FLAVOR_game = "sonicCDAmazonFTU";
  public static final String FLAVOR_mode = "javaclazz";
  public static final String FLAVOR_type = "noAds";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "1.1.3";
  public static final String PremiumPackageId = "com.calvotor.soniccd";
  public static final int USE_LOCAL_URL_WEBVIEW = 1;
  public static final int USE_OBB = 1;
}
