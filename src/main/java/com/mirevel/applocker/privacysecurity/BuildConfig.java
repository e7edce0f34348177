package com.mirevel.applocker.privacysecurity;

/**
 * Provides constant values based on the build setting.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
