package com.si.aroundcaorle1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
