/*
 * Gathers the launcher's animation switches, each derived from the platform animation level
 * (`isAnimationLevel` 1 to 4), values from `AnimationFeatureHelper` and `AppFeatureUtils` flags.
 * Most switches are exposed twice, as a property and as a `@JvmStatic` function with the same
 * name. The property getter is renamed with `@JvmName` so the two do not clash on the JVM. Plain
 * getters re-read their sources on every access. `by lazy` values are fixed at first access for
 * the life of the process. Several lazy values read one another, so the first one read also fixes
 * the ones it depends on.
 */
package com.android.common.util

import android.os.Build
import android.os.Bundle
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.launcher.UiConfig
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.utils.AnimationFeatureHelper

object LauncherAnimConfig {
    /**
     * Boolean key written into the caller's bundle by `addIsLauncherSupportPreStart2`.
     */
    private const val KEY_IS_LAUNCHER_SUPPORT_ICON_ANIM = "launcher.support.iconAnim"

    const val KEY_TRIGGER_PREBOOT_LIMIT_SIZE = "trigger_preBoot_limit_size"

    const val TAG = "LauncherAnimConfig"

    //是否是A+生态Level等级
    @get:JvmStatic
    val isLevelAPlus: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(1)

    //是否是A生态Level等级
    @get:JvmStatic
    val isLevelA: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(2)

    @JvmStatic
    fun isLevelAOrAPlus(): Boolean = isLevelAOrAPlus

    /**
     * Level 2 is A and level 1 is A+, so either one makes this true.
     */
    @get:JvmStatic
    @get:JvmName("isLevelAOrAPlusProp")
    val isLevelAOrAPlus: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(2) ||
                PlatformLevelUtils.isAnimationLevel(1)

    @JvmStatic
    fun isLevelBPlusOrHigher(): Boolean = isLevelBPlusOrHigher

    /**
     * True for every level except 4, including when none of the levels match.
     */
    @get:JvmStatic
    @get:JvmName("isLevelBPlusOrHigherProp")
    val isLevelBPlusOrHigher: Boolean
        get() = !PlatformLevelUtils.isAnimationLevel(4)

    @get:JvmStatic
    val isLevelB: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(4)

    @JvmStatic
    fun isProductionEnvironment(): Boolean = AppFeatureUtils.isProductionEnvironment

    //是否是B或B+生态Level等级
    @JvmStatic
    fun isLevelBOrBPlus(): Boolean = isLevelBOrBPlus

    @get:JvmStatic
    @get:JvmName("isLevelBOrBPlusProp")
    val isLevelBOrBPlus: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(4) ||
                PlatformLevelUtils.isAnimationLevel(3)

    @JvmStatic
    fun isSupportPreStart3(): Boolean = isSupportPreStart3

    /**
     * Recomputed and logged on every access; support needs the preStart value to be exactly 1 and
     * no large-display features.
     */
    @get:JvmStatic
    @get:JvmName("isSupportPreStart3Value")
    val isSupportPreStart3: Boolean
        get() {
            val isRusEnable =
                AnimationFeatureHelper.getInstance().getPreStartEnable() == 1
            DebugLog2.logBoolean(
                "Support preStartActivity RusEnable: ",
                TAG,
                isRusEnable
            )
            return isRusEnable && !ScreenUtils.hasLargeDisplayFeatures()
        }

    @JvmStatic
    fun isSupportSwipeUpAssistantAlphaAnima(): Boolean = isSupportSwipeUpAssistantAlphaAnima

    @get:JvmStatic
    @get:JvmName("isSupportSwipeUpAssistantAlphaAnimaProp")
    val isSupportSwipeUpAssistantAlphaAnima: Boolean
        get() {
            return PlatformLevelUtils.isAnimationLevel(1)
        }

    // RLM设备在B或B+等级下不显示1px壁纸
    @JvmStatic
    fun isLauncher1PxEnable(): Boolean = isLauncher1PxEnable

    /**
     * All three must hold; an RLM device at level 3 or 4 (B+ or B) always returns false.
     */
    @get:JvmStatic
    @get:JvmName("isLauncher1PxEnableValue")
    val isLauncher1PxEnable: Boolean
        get() = AnimationFeatureHelper.getInstance().get1pxEnable() != 0 &&
                (!FeatureOption.isRLMDevice || !isLevelBOrBPlus) &&
                AnimationFeatureHelper.getInstance().getRadiusAnimationEnable()

    /**
     * Only -1 is replaced, and only when adaptive high animation is on. For example, a helper
     * value of -1 with adaptive smooth on at level 3 gives 1. Every other value is returned
     * unchanged.
     */
    fun getTriggerPreBootLimitSize(): Int {
        var size = AnimationFeatureHelper.getInstance().getTriggerPreBootLimitSize()
        if (size == -1 && isAdaptiveHighAnimation) {
            size = 1
        }
        return size
    }

    @JvmStatic
    fun addIsLauncherSupportPreStart2(bundle: Bundle) {
        // While an animation client exists, the bundle always gets false.
        val isSupportIconAnim = if (IntegrationRemoteAnimManager.INSTANCE.get().existingAnimClient()) {
            false
        } else {
            AppFeatureUtils.isSupportPreStart2
        }
        DebugLogUtils.logBoolean(
            "addIsLauncherSupportPreStart2.0: ",
            TAG,
            isSupportIconAnim
        )
        bundle.putBoolean(KEY_IS_LAUNCHER_SUPPORT_ICON_ANIM, isSupportIconAnim)
    }

    /**
     * 是否开启了自适应动画
     */
    @JvmStatic
    fun isAdaptiveAnimation(): Boolean = isAdaptiveAnimation

    /**
     * Cached at first access, so later changes to the smooth-animation setting or the level are
     * not seen.
     */
    @JvmStatic
    @get:JvmName("isAdaptiveAnimationProp")
    val isAdaptiveAnimation: Boolean by lazy {
        AppFeatureUtils.isAdaptiveSmoothAnim() && isLevelBOrBPlus
    }

    @JvmStatic
    fun isAdaptiveHighAnimation(): Boolean = isAdaptiveHighAnimation

    @get:JvmName("isAdaptiveHighAnimationProp")
    val isAdaptiveHighAnimation: Boolean by lazy {
        AppFeatureUtils.isAdaptiveSmoothAnim() && PlatformLevelUtils.isAnimationLevel(3)
    }

    @JvmStatic
    fun isAdaptiveLowAnimation(): Boolean = isAdaptiveLowAnimation

    @get:JvmName("isAdaptiveLowAnimationProp")
    val isAdaptiveLowAnimation: Boolean by lazy {
        AppFeatureUtils.isAdaptiveSmoothAnim() && PlatformLevelUtils.isAnimationLevel(4)
    }

    /**
     * Has no function wrapper, unlike its neighbours.
     */
    val isAdaptiveLowWithIconAnim: Boolean by lazy {
        isAdaptiveLowAnimation && !isDisableIconAnim
    }

    @JvmStatic
    fun isAdaptiveWithIconAnim(): Boolean = isAdaptiveWithIconAnim

    @get:JvmName("isAdaptiveWithIconAnimProp")
    val isAdaptiveWithIconAnim: Boolean by lazy {
        isAdaptiveAnimation && !isDisableIconAnim
    }

    /**
     * 启动应用时是否使用轻量动画
     */
    @JvmStatic
    fun isAppTransitionByLightAnim(): Boolean = isAppTransitionByLightAnim

    @get:JvmName("isAppTransitionByLightAnimProp")
    val isAppTransitionByLightAnim: Boolean by lazy {
        // With adaptive smooth on, only level 4 matters; otherwise any of B/B+ level, light OS or
        // the light-transition feature turns it on.
        if (AppFeatureUtils.isAdaptiveSmoothAnim()) {
            isAdaptiveLowAnimation
        } else isLevelBOrBPlus || AppFeatureUtils.isLightOSAnimation() || AppFeatureUtils.isFeatureAppTransitionByLight()
    }

    /**
     * 是否关闭了图标动画
     */
    @JvmStatic
    fun isDisableIconAnim(): Boolean = isDisableIconAnim

    /**
     * For example, with adaptive smooth off at level 4, the first term is false. The second term
     * is true, because the light transition is on through B level and adaptive animation is off,
     * so icon animation is disabled.
     */
    @get:JvmName("isDisableIconAnimProp")
    val isDisableIconAnim: Boolean by lazy {
        (isAdaptiveLowAnimation && AppFeatureUtils.isAdaptiveLowDisableIconAnim())
                || (isAppTransitionByLightAnim && !isAdaptiveAnimation)
    }

    /**
     * 是否禁用解锁动效
     */
    @JvmStatic
    fun isUnLockAnimDisable(): Boolean = isUnLockAnimDisable

    @get:JvmName("isUnLockAnimDisableProp")
    val isUnLockAnimDisable: Boolean by lazy {
        AppFeatureUtils.isDisableUnlockAnim()
    }

    /**
     * 是否禁用壁纸动效
     */
    val isWallpaperAnimDisable: Boolean by lazy {
        isLevelBOrBPlus
    }

    /**
     * 是否removeAnimSpeedMenu
     */
    fun isRemoveAnimSpeedMenu(): Boolean {
        // `&&` binds before `||`, so the light-transition feature alone makes this true; otherwise
        // it needs adaptive animation and a device that first shipped with SDK 35 or later.
        return isAdaptiveAnimation && Build.VERSION.DEVICE_INITIAL_SDK_INT >= 35
                || AppFeatureUtils.isFeatureAppTransitionByLight()
    }

    /**
     * 是否打开了新壁纸动效
     */
    @JvmStatic
    fun isNewWallPaperAnimationEnable(): Boolean = isNewWallPaperAnimationEnable

    @get:JvmName("isNewWallPaperAnimationEnableProp")
    val isNewWallPaperAnimationEnable: Boolean by lazy {

        (!AppFeatureUtils.isDisableNewWallpaperAnimation() && FeatureOption.isSupporNewWallpaperAnimation)
    }

    /**
     * true: 可以关闭radius动画 false 是不可以关闭radius动画
     * AlphaM 和 CamryK 机型上不能关闭radius动画
     */
    @JvmStatic
    fun isDisableRadiu(): Boolean = isDisableRadiu

    @JvmStatic
    @get:JvmName("isDisableRadiuProp")
    val isDisableRadiu: Boolean by lazy {
        // Needs adaptive low animation and excludes the two named models.
        isAdaptiveLowAnimation && !UiConfig.isAlphaM() && !UiConfig.isCamryK()
    }
}
