package kr.pe.dark.ijini.smartmonitordark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "kr.pe.dark.ijini.smartmonitordark";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "abi64";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final boolean	Is_64Bit = true;

    public static final boolean USE_DEBUG = false;
}
