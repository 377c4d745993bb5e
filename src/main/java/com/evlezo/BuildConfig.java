package com.evlezo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.evlezo";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 23122701;
    public static final String VERSION_NAME = "v2023.12.27-01";
}
