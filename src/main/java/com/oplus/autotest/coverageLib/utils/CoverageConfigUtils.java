/*
 * Reads device details from system properties and the Build API once, at class load, and exposes
 * them as public static constants. Initialisation runs top to bottom, so HARDWARE and IS_QCOM are
 * set before getProjectCode uses IS_QCOM to pick which version property to read.
 */
package com.oplus.autotest.coverageLib.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

/**
 * 获取设备信息.
 *
 */
public class CoverageConfigUtils {
    public static final String TAG = "CoverageConfigUtils";
    /**
     * 硬件类型
     */
    public static final String HARDWARE = SystemProperties.get("ro.hardware");

    /**
     * 是否高通硬件
     */
    public static final boolean IS_QCOM = HARDWARE.contains("qcom");

    /**
     * 系统版本
     */
    public static final String OS_VERSION = getOsVersion();

    /**
     * SN
     */
    public static final String SN = getSn();

    /**
     * OTA VERSION
     */
    public static final String OTA_VERSION = SystemProperties.get("ro.build.version.ota");

    /**
     * 项目code
     */
    public static final String PROJECT_CODE = getProjectCode();

    /**
     * ro.separate.soft
     */
    private static final String PROJECT_CODE_PROP = "ro.separate.soft";

    /**
     * ro.build.display.full_id
     */
    private static final String QCOM_VERSION_PROP = "ro.build.display.full_id";

    /**
     * ro.mediatek.version.release
     */
    private static final String MTK_VERSION_PROP = "ro.mediatek.version.release";

    /**
     * Falls back to the opporom property only when oplusrom is empty; if both are absent the
     * result is an empty string.
     */
    private static String getOsVersion() {
        String version = SystemProperties.get("ro.build.version.oplusrom");
        if ("".equals(version)) {
            version = SystemProperties.get("ro.build.version.opporom");
        }
        return version;
    }

    private static String getProjectCode() {
        // The property names declared below are compile-time constants, so they are already usable
        // here although PROJECT_CODE is initialised first; an absent property yields the default
        // and takes the first branch.
        String projectCode = SystemProperties.get(PROJECT_CODE_PROP, "未知");
        if (projectCode.contains("未知")) {
            String version = IS_QCOM ? SystemProperties.get(QCOM_VERSION_PROP)
                    : SystemProperties.get(MTK_VERSION_PROP);
            // Keeps the text before the first underscore, e.g. A_B_C gives A.
            projectCode = version.split(Constants.UNDER_SCORE)[0];
        } else {
            String[] projectCodes = projectCode.split(Constants.UNDER_SCORE);
            // Keeps the text after the last underscore, e.g. X_Y_Z gives Z; a value with no
            // underscore is kept whole.
            projectCode =  projectCodes[ projectCodes.length - 1];
        }
        return projectCode;
    }

    @SuppressLint("MissingPermission")
    private static String getSn() {
        String sn = "";
        try {
            // This call can throw SecurityException without the required permission; sn then stays
            // an empty string.
            sn = Build.getSerial();
        } catch (Exception e) {
            Log.d(TAG, "get SN error:" + e.getMessage());
        }
        return sn;
    }
}
