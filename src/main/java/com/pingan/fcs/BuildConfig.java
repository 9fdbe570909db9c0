package com.pingan.fcs;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
