package com.oplus.dmp.sdk.common;

/**
 * Global Const
 */
public class Const {
    /**
     * DMP Sdk log tag prefix
     */
    private static final String LOG_TAG_PREFIX = "DmpSdk-";

    /**
     * 字符串形式的空json
     */
    public static final String EMPTY_JSON_STR = "{}";

    /**
     * 空字符串
     */
    public static final String EMPTY_STRING = "";

    /**
     * success str
     */
    public static final String SUCCESS = "success";

    /**
     * unknown str
     */
    public static final String UNKNOWN = "unknown";

    /**
     * 获取带dmpSDk前缀的日志Tag
     * @param name tag
     */
    public static String getLogTag(String name) {
        // A null name gives the tag "DmpSdk-Null", so logging never fails on a missing tag name.
        return LOG_TAG_PREFIX + (name == null ? "Null" : name);
    }
}
