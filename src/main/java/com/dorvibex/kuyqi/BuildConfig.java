package com.dorvibex.kuyqi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
