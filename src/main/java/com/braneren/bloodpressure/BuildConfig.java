package com.braneren.bloodpressure;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
