/*
 * Reads window-animation feature flags once, when the class is loaded. Each instance can supply a
 * wallpaper-close animation on tablets when a non-system app's package is in a fixed set. It also
 * tracks whether the configuration is in night mode, noting when that changes.
 */
package com.oplus.transition;

import android.content.Context;
import android.content.res.Configuration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.window.TransitionInfo;

import com.android.wm.shell.R;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.google.android.collect.Sets;
import com.oplus.content.OplusFeatureConfigManager;

import java.util.Set;

public class OplusLightOSTransition {

    /**
     * Both flags are evaluated in the static initializer, so later feature changes are not seen by
     * this class.
     */
    public static final boolean IS_LIGHTOS = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.windowanimaiton.light");

    public static final boolean OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.windowanimaiton.low.end.config");

    /**
     * Matched by exact package string in loadLightCompactWindowAnimation.
     */
    public static final Set<String> FIXED_LIGHTOS_ANIMATION_PACKAGE = Sets.newHashSet(new String[] {"com.tencent.mm"});

    private Context mContext;

    private boolean mUseDarkModeLoading = false;

    private boolean mIsNightMode;

    private boolean mFromUiModeChange = false;

    public OplusLightOSTransition (Context context) {
        mContext = context;
        // Read once per instance at construction.
        mUseDarkModeLoading = OplusFeatureConfigManager.getInstance().hasFeature("oplus.dark_mode.switch.loading");
        TransitionLog.always("isLightOS");
    }

    /**
     * 平板上为固定包名的非系统应用加载壁纸关闭动画，其余情况返回 null
     */
    public Animation loadLightCompactWindowAnimation(TransitionInfo.AnimationOptions animOpt, boolean enter) {

        if (!TransitionAnimationUtil.isTabletDevice()){
            return null;
        }

        // Missing options fall back to the package name "android" before the system-app check.
        String pkgName = animOpt != null ? animOpt.getPackageName() : "android";
        boolean isSystemApp = TransitionAnimationUtil.isSystemApp(pkgName);
        if (isSystemApp) {
            return null;
        }

        // Example: package "com.tencent.mm" with enter=true loads oplus_wallpaper_close_enter2;
        // any other non-system package returns null.
        boolean isLightStyle = FIXED_LIGHTOS_ANIMATION_PACKAGE.contains(pkgName);
        final int resId;
        Animation anim;
        if (isLightStyle){
            resId = enter ? R.anim.oplus_wallpaper_close_enter2 : R.anim.oplus_wallpaper_close_exit2;
            anim = AnimationUtils.loadAnimation(mContext, resId);
            TransitionLog.always("loadLightCompactWindowAnimation");
            return anim;
        } else {
            return null;
        }
    }

    /**
     * 配置变化时，更新当前是否为夜间模式。
     */
    public void onConfigurationChanged(Configuration newConfig) {

        // Only UI_MODE_NIGHT_YES counts as night, while "no" and "undefined" both count as day.
        // mIsNightMode starts false, so the first night-mode configuration flips it and sets
        // mFromUiModeChange, which this class only ever sets to true.
        boolean isNightMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (mIsNightMode != isNightMode) {
            mIsNightMode = isNightMode;
            mFromUiModeChange = true;
        }
    }

}
