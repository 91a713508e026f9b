package com.talnotra.liwuyue;

public final class BuildConfig {
  /** Whether this build is a debug build */
  public static final boolean DEBUG = false;
  /** The application Id. */
  public static final String APPLICATION_ID = "com.talnotra.liwuyue";
  /** The name of the build type used to produce this build. */
  public static final String BUILD_TYPE = "release";
  /** The name of the Product Flavor used to produce this build. */
  public static final String FLAVOR = "wandoujia";
  /** The version code of the application. */
  public static final int VERSION_CODE = 5;
  /** The version name of the application. */
  public static final String VERSION_NAME = "1.0.4";
  public static final String BASE_URL = "http://api.example/";
  public static final String FILE_URL = "http://files.example/";
}
