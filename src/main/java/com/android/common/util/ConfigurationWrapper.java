/*
 * Reads and writes extra theme, font and icon settings carried on an Android Configuration. It
 * does this by casting the Configuration to OplusBaseConfiguration with OplusTypeCastingHelper and
 * then touching fields of the object returned by getOplusExtraConfiguration. Each method repeats
 * the cast itself, and the methods share no state. When the cast gives null, getters fall back to
 * -1 and setters change nothing.
 */
package com.android.common.util;

import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;

import com.oplus.util.OplusTypeCastingHelper;

/**
 * {@link ConfigurationWrapper} is a wrapper class of {@link OplusBaseConfiguration} based on
 * {@link OplusTypeCastingHelper}.
 */
public class ConfigurationWrapper {
    /**
     * Private so the class is used only through its static methods.
     */
    private ConfigurationWrapper() {
    }

    /**
     * Returns mFlipFont, or -1 when the cast gives null. A stored -1 and a failed cast look the
     * same to the caller.
     */
    public static int getFlipFont(Configuration target) {
        int flipFont = -1;
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            flipFont = extraConfiguration.getOplusExtraConfiguration().mFlipFont;
        }
        return flipFont;
    }

    public static int getThemeChanged(Configuration target) {
        int mThemeChanged = -1;
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            mThemeChanged = extraConfiguration.getOplusExtraConfiguration().mThemeChanged;
        }
        return mThemeChanged;
    }

    /**
     * Falls back to -1L, with the same null-cast rule as the int getters.
     */
    public static long getThemeChangedFlags(Configuration target) {
        long mThemeChangedFlags = -1L;
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            mThemeChangedFlags = extraConfiguration.getOplusExtraConfiguration().mThemeChangedFlags;
        }
        return mThemeChangedFlags;
    }

    /**
     * Despite the name, the value returned is the mMaterialColor field, with -1L as the fallback.
     */
    public static long getThemeIconColor(Configuration target) {
        long mMaterialColor = -1L;
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            mMaterialColor = extraConfiguration.getOplusExtraConfiguration().mMaterialColor;
        }
        return mMaterialColor;
    }

    public static long getUxIconConfig(Configuration target) {
        long mUxIconConfig = -1L;
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            mUxIconConfig = extraConfiguration.getOplusExtraConfiguration().mUxIconConfig;
        }
        return mUxIconConfig;
    }

    /**
     * Writes straight into the extra configuration of target, so the caller's own Configuration
     * changes in place. When the cast gives null the call does nothing and reports no failure.
     */
    public static void setThemeChanged(Configuration target, int mThemeChanged) {
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            extraConfiguration.getOplusExtraConfiguration().mThemeChanged = mThemeChanged;
        }
    }

    public static void setThemeChangedFlags(Configuration target, long mThemeChangedFlags) {
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            extraConfiguration.getOplusExtraConfiguration().mThemeChangedFlags = mThemeChangedFlags;
        }
    }

    /**
     * Follows the same no-op rule as the other two setters. No setter exists here for mFlipFont or
     * mMaterialColor.
     */
    public static void setUxIconConfig(Configuration target, long mUxIconConfig) {
        OplusBaseConfiguration extraConfiguration = OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class, target);
        if (extraConfiguration != null) {
            extraConfiguration.getOplusExtraConfiguration().mUxIconConfig = mUxIconConfig;
        }
    }
}
