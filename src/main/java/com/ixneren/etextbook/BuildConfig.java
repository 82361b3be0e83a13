package com.ixneren.etextbook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
