package com.Bririnex.Nail.Manicure.Makeover.Girls.Games;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Bririnex.Nail.Manicure.Makeover.Girls.Games";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainFlavor";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.3";
}
