package com.squareup.sdk.mobilepayments.mockreader.impl.wiring;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.squareup.sdk.mobilepayments.mockreader.impl.wiring";

  public static final String BUILD_TYPE = "release";

  public static final String MOCKREADER_VERSION = "2.0.1";
}
