package com.oplus.autotest.coverageLib;

public final class BuildConfig
{
    @Deprecated
    public static final String APPLICATION_ID = "com.oplus.autotest.coverageLib";
    public static final String BUILD_TYPE = "release";
    public static final String repoName = "example/repo/DemoApp";
    public static final String repoPath = "null";
    public static final String hashValue = "null";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.4.1";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.autotest.coverageLib";
}
