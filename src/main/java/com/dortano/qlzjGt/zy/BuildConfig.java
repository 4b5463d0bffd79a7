package com.dortano.qlzjGt.zy;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
