package com.gartezo.s3larkipc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
