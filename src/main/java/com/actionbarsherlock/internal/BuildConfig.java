package com.actionbarsherlock.internal;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
