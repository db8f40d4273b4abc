package com.oplus.systemui.connection;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.systemui.connection";

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "unisocOplusSignNormal";
    public static final String FLAVOR_brand = "unisoc";
    public static final String FLAVOR_signature = "oplusSignNormal";
    // for short lived
    public static final String SHORT_LIVED_VERSION_NAME = "2.0.1";
    public static final int SHORT_LIVED_VERSION_CODE = 201;

    public static final Boolean BUILD_PROFILE =
            false;

    public static final Boolean CORT_FLAG =
            BUILD_PROFILE;

    public static final Boolean ENABLE_PRIVACY_ANNOUNCEMENT =
            CORT_FLAG;

    public static final Boolean LAUNCH_TEST =
            ENABLE_PRIVACY_ANNOUNCEMENT;


    public static final int SERVER_ENV = 0;
    public static final String GLOBAL_TEST_URL = "";

    public static final int CP_DEBUG_URL = 0;

    public static final int CP_DEBUG_REGION = 0;


}
