package com.google.android.alliance;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
