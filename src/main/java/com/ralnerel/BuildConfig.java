package com.ralnerel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
