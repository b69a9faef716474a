package com.peltevio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.flahum";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "florida";
    public final static int VERSION_CODE = 19;
    public final static String VERSION_NAME = "1.1";
}
