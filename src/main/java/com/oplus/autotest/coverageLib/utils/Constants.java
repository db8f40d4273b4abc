package com.oplus.autotest.coverageLib.utils;

/**
 * 覆盖率配置文件常量.
 *
 */
public class Constants {
    /**
     * UNDER_SCORE
     */
    public static final String UNDER_SCORE = "_";

    /**
     * AT_SIGN
     */
    public static final String AT_SIGN = "@";

    /**
     * SLASH
     */
    public static final String SLASH = "/";

    /**
     * SPACE
     */
    public static final String SPACE = " ";

    /**
     * AND
     */
    public static final String AND = "&";

    /**
     * SINGLE_QUOTATION
     */
    public static final String SINGLE_QUOTATION = "'";

    /**
     * PERIOD
     */
    public static final String PERIOD = "\\.";


    /**
     * CONFIG_NAME
     */
    public static final String CONFIG_NAME = "CoverageConfig";

    /**
     * CONFIG_DATA_MODE
     */
    public static final String CONFIG_DATA_MODE = "{\n" +
            "\t\"config\": {\n" +
            "\t\t\"colorOSVersion\": \"%s\",\n" +
            "\t\t\"hardware\": \"%s\",\n" +
            "\t\t\"otaVersion\": \"%s\",\n" +
            "\t\t\"projectCode\": \"%s\",\n" +
            "\t\t\"sn\": \"%s\"\n" +
            "\t}\n" +
            "}";

    /**
     * COVERAGE_SERVICE
     */
    public static final String COVERAGE_SERVICE = "coverage";

    /**
     * CMD_PERMISSION
     */
    public static final String CMD_PERMISSION = "setenforce 0";

    /**
     * OUT_DIR
     */
    public static final String OUT_DIR = "/sdcard/Download/AppCoverageEc/";

    /**
     * EC_SUFFIX
     */
    public static final String EC_SUFFIX = ".ec";

    /**
     * JSON_SUFFIX
     */
    public static final String JSON_SUFFIX = ".json";
}
