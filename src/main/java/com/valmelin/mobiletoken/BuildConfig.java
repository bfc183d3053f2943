package com.valmelin.mobiletoken;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
