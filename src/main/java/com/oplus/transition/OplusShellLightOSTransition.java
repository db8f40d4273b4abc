/*
 * Picks a tablet-only window animation for a fixed set of packages, and tracks night-mode changes
 * from configuration updates. Feature flags are read into static constants when the class loads.
 * Each instance holds the context used to inflate animations and the night-mode state.
 * loadLightCompactWindowAnimation returns null whenever the caller should fall back to another
 * animation, and returns a loaded animation only for listed packages that are not system apps.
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

/**
 * Shell级Transition“LightOS”相关属性
 */
public class OplusShellLightOSTransition {
    /**
     * Evaluated once when the class initializes, so a feature change only takes effect in a new
     * process.
     */
    public static final boolean IS_LIGHTOS =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.windowanimaiton.light");
    public static final boolean OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG =
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.windowanimaiton.low.end.config");

    /**
     * Matched by exact package name; any package not in this set gets no override.
     */
    public static final Set<String> FIXED_LIGHTOS_ANIMATION_PACKAGE = Sets.newHashSet(
            "com.tencent.mm"
    );

    private Context mContext;
    private boolean mIsNightMode;
    private boolean mUseDarkModeLoading = false;
    private boolean mFromUiModeChange = false;

    public OplusShellLightOSTransition(Context context) {
        mContext = context;
        mUseDarkModeLoading =
                OplusFeatureConfigManager.getInstance().hasFeature("oplus.dark_mode.switch.loading");
        TransitionLog.always("isLightOS");
    }

    /**
     * 获取LightOS动画
     */
    public Animation loadLightCompactWindowAnimation(TransitionInfo.AnimationOptions animationOptions,
            boolean isEnter) {
        // Non-tablet devices return null before the package is looked at.
        if (!TransitionAnimationUtil.isTabletDevice()) {
            return null;
        }

        // A null options object is treated as the package "android", which then goes through the
        // same system-app check as any other name.
        String packageName = animationOptions != null ? animationOptions.getPackageName() : "android";
        if (TransitionAnimationUtil.isSystemApp(packageName)) { return null; }

        if (FIXED_LIGHTOS_ANIMATION_PACKAGE.contains(packageName)) {
            // The enter flag picks between the two paired resources, so open and close sides of
            // one transition stay matched.
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    isEnter ? R.anim.oplus_wallpaper_close_enter2 : R.anim.oplus_wallpaper_close_exit2);
            TransitionLog.always("loadLightCompactWindowAnimation");
            return animation;
        }

        return null;
    }

    /**
     * 配置变更
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Masking keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // count as day.
        boolean isNightMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;

        // Only a real flip sets the UI-mode-change flag, and repeated configurations with the same
        // mode leave it as it is; mIsNightMode starts false, so the first night configuration
        // counts as a flip.
        if (mIsNightMode != isNightMode) {
            mIsNightMode = isNightMode;
            mFromUiModeChange = true;
        }
    }
}
