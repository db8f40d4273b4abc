/*
 * Keeps the workspace page-switch effect as a fully qualified agent class name in static fields,
 * loaded from launcher shared preferences by initLauncherEffect and read back through the getters.
 * The getters replace the stored choice with the normal effect whenever isKeepNormalEffect holds.
 * In the toggle bar state, a non-empty preview name set by setToggleBarPreviewEffectClzName takes
 * priority over both. Until initLauncherEffect runs, the getters return the empty initial values
 * unless the normal effect is forced.
 */
package com.android.launcher.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.text.TextUtils;

import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.common.util.ScreenUtils;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import logging.DebugLogHelper;

public class EffectSetting {
    private static final String TAG = "EffectSetting";
    public static final String DESK_EFFECT_KEY = "desk_effect";
    public static final String CUBE_EFFECT_CLASS_NAME =
            "com.android.launcher.effect.agent.CubeEffectAgent";
    public static final String CYLINDER_EFFECT_CLASS_NAME =
            "com.android.launcher.effect.agent.CylinderEffectAgent";
    public static final String NORMAL_EFFECT_CLASS_NAME =
            "com.android.launcher.effect.agent.NormalEffectAgent";
    public static final String SLANT_EFFECT_CLASS_NAME =
            "com.android.launcher.effect.agent.SlantEffectAgent";

    /**
     * Current effect class name; stays empty until initLauncherEffect or
     * setWorkspaceEffectClassName sets it.
     */
    private static String sWpEffectClassName = "";
    private static String sWpDefaultEffectClzName = "";
    /**
     * Preview name used only in the toggle bar state; empty means no preview, so the stored or
     * forced effect applies.
     */
    private static String sToggleBarPreviewEffectClzName = "";


    /**
     * Forcing the normal effect takes precedence over the stored default.
     */
    public static String getWpDefaultEffectClassName() {
        return isKeepNormalEffect() ? NORMAL_EFFECT_CLASS_NAME : sWpDefaultEffectClzName;
    }

    public static String getWpEffectClassName() {
        return isKeepNormalEffect() ? NORMAL_EFFECT_CLASS_NAME : sWpEffectClassName;
    }

    /**
     * wp effect class name
     * if in toggle bar state and a preview effect is set, will get the preview effect
     *
     * @param launcher launcher
     * @return class path name
     */
    public static String getWpEffectClassName(Launcher launcher, boolean isPreview) {
        if (launcher == null || !launcher.isInState(LauncherState.TOGGLE_BAR)) {
            return getWpEffectClassName();
        }
        // The preview wins even when isKeepNormalEffect would otherwise force the normal effect,
        // because that check only runs in the fallback below.
        if (!TextUtils.isEmpty(sToggleBarPreviewEffectClzName)) {
            return sToggleBarPreviewEffectClzName;
        }
        return getWpEffectClassName();
    }

    /**
     * init effect from pref
     */
    public static void initLauncherEffect(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "initLauncherEffect, context == null, return");
            return;
        }
        String defaultEffectClsPath;
        // The default is the stack effect class when special effects are enabled and the normal
        // class otherwise, both read from string resources.
        if (FeatureOption.INSTANCE.isLauncherSpecialEffect()) {
            defaultEffectClsPath = context.getString(R.string.stackEffectCls);
        } else {
            defaultEffectClsPath = context.getString(R.string.NormalCls);
        }
        String key = LauncherSharedPrefs.getLauncherPrefs(context).getString(DESK_EFFECT_KEY,
                defaultEffectClsPath);
        DebugLogHelper.logDebug(" initLauncherEffect deskEffect = ", key, TAG);
        // Rewrites a stored name that still carries the legacy package prefix to the current
        // package, so a class saved under the legacy package resolves to the same class under
        // getPackageName().
        if (!TextUtils.isEmpty(context.getString(R.string.legacy_package_name))) {
            key = key.replace(context.getString(R.string.legacy_package_name), context.getPackageName());
        }
        if (!LauncherUtil.isValidClassName(key)) {
            // Persists the default when the stored name fails the class-name check, so later loads
            // start from a valid value.
            saveEffectToPref(context, defaultEffectClsPath);
        }
        setWorkspaceEffectClassName(key);
        setWorkspaceDefaultEffectClassName(defaultEffectClsPath);
    }

    /**
     * Compares against the effective name, so a toggle bar preview counts as current.
     */
    public static boolean isCurrentCylinderEffect(Launcher launcher, boolean isPreview) {
        return CYLINDER_EFFECT_CLASS_NAME.equals(getWpEffectClassName(launcher, isPreview));
    }

    /**
     * When the normal effect is forced and no preview applies, both sides resolve to the normal
     * class, so this returns true.
     */
    public static boolean isCurrentDefaultEffect(Launcher launcher) {
        return getWpDefaultEffectClassName().equals(getWpEffectClassName(launcher, false));
    }

    public static boolean isCurrentNormalEffect() {
        return NORMAL_EFFECT_CLASS_NAME.equals(getWpEffectClassName());
    }

    /**
     * The old layout never forces the normal effect; otherwise it is forced exactly while a
     * foldable screen is expanded.
     */
    public static boolean isKeepNormalEffect() {
        if (LayoutUpgradeSwitchManager.isUsingOldLayout()) {
            return false;
        }
        return ScreenUtils.isFoldScreenExpanded();
    }

    public static void saveEffectToPref(Context context, String value) {
        SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(context).edit();
        editor.putString(DESK_EFFECT_KEY, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * set the toggle bar effect class name,
     * if is not empty, it will replace the WpEffectClzName
     * @param effectClzName The preview effect class name.
     */
    public static void setToggleBarPreviewEffectClzName(String effectClzName) {
        // Equal values, including both null, leave the field untouched; passing an empty value
        // clears the preview.
        if (TextUtils.equals(effectClzName, sToggleBarPreviewEffectClzName)) {
            return;
        }
        sToggleBarPreviewEffectClzName = effectClzName;
    }

    /**
     * set workspace default effect class name
     */
    public static void setWorkspaceDefaultEffectClassName(String className) {
        sWpDefaultEffectClzName = className;
    }

    /**
     * set workspace effect class name
     */
    public static void setWorkspaceEffectClassName(String name) {
        // Debug-only log of the previous value and seven caller frames, to trace which code
        // changes the effect.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setWorkspaceEffectClassName, sWpEffectClassName : " + sWpEffectClassName
                            + ", caller= " + Debug.getCallers(7));
        }
        sWpEffectClassName = name;
    }
}
