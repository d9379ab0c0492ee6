package com.client.ringdroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
