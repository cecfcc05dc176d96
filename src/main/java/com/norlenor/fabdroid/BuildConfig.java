package com.norlenor.fabdroid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norlenor.keysi.saint_martin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "saint_martin";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.0.6096";
    public static final String BASE_URL = "http://app-backend.example";
    public static final String BASE_URL_DEBUG = "http://app-backend.example";
    public static final String DB_NAME = "FabdroidDb.sqlite";
    public static final String JSON_SETTINGS = "fab_settings.json";
}
