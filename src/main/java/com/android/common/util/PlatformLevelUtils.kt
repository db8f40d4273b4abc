/*
 * Maps the device's animation and blur capability onto levels A+ (1) to B (4) and answers the
 * launcher's questions about them. A newer level, read once from a system property or fixed by the
 * device and memory checks, takes precedence whenever it is valid. Otherwise the older animation
 * and Gaussian levels from OplusPlatformLevelUtils are used. Blur decisions combine these levels
 * with feature flags from AppFeatureUtils, and the static-blur scene is derived from the dynamic
 * and general blur checks.
 */
package com.android.common.util

import android.content.Context
import android.os.SystemProperties
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.UiConfig
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.util.OplusPlatformLevelUtils
import logging.DebugLogger

object PlatformLevelUtils {

    private const val TAG = "PlatformLevelUtils"

    /**
     * Default when the property is absent; isAnimationLevelValid treats it as invalid.
     */
    const val ANIMATION_LEVEL_UNDEFINED = -1

    /**
     * Compared directly with totalMemoryInfo from MemoryInfoManager, so it must be in the same
     * unit that call returns.
     */
    const val EIGHT_GB = 8

    const val ANIMATION_LEVEL_A_PLUS = 1

    const val ANIMATION_LEVEL_A = 2

    const val ANIMATION_LEVEL_B_PLUS = 3

    const val ANIMATION_LEVEL_B = 4

    /**
     * Only these four values make the newer level usable; anything else read from the property,
     * such as 0 or 5, sends callers to the older levels.
     */
    private val validAnimLevel: List<Int> =
        listOf(ANIMATION_LEVEL_A_PLUS, ANIMATION_LEVEL_A, ANIMATION_LEVEL_B_PLUS, ANIMATION_LEVEL_B)

    // CaymanB 且 8G 内存的机型固定为 A 级，否则读取系统属性 persist.sys.oplus.anim_level
    private val animationLevelOS14: Int by lazy {
        // Evaluated once, on first access, so later changes to the property are not seen for the
        // life of the process.
        if (UiConfig.isCaymanB()) {
            val context = LauncherApplication.getAppContext()
            if (MemoryInfoManager.getInstance(context).totalMemoryInfo == EIGHT_GB) {
                return@lazy ANIMATION_LEVEL_A
            }
        }
        SystemProperties.getInt("persist.sys.oplus.anim_level", ANIMATION_LEVEL_UNDEFINED)
    }

    /**
     * 获取系统动效级别，获取失败时返回 ANIMATION_LEVEL_A
     * @return 系统动效级别
     */
    @JvmStatic
    fun getAnimationLevel(context: Context): Int = runCatching {
        // Any throwable from the platform query is logged and replaced by level A, so callers
        // always get a number.
        OplusPlatformLevelUtils.getInstance(context.applicationContext).platformAnimationLevel
    }.onFailure {
        FailureLogger.log("Fail to getAnimationLevel, ", TAG, it)
    }.getOrDefault(ANIMATION_LEVEL_A)

    /**
     * 获取高斯模糊等级，获取失败时返回 ANIMATION_LEVEL_A
     * @return 模糊等级
     */
    @JvmStatic
    fun getGaussianLevel(context: Context): Int {
        // Devices passing both checks skip the platform query and report A.
        if (FeatureOption.isRLMDevice() && AppFeatureUtils.isShowMiddleLevelGaussian()) {
            return ANIMATION_LEVEL_A
        }
        return runCatching {
            OplusPlatformLevelUtils.getInstance(context.applicationContext).platformGaussianLevel
        }.onFailure {
            FailureLogger.log("Fail to getGaussianLevel, ", TAG, it)
        }.getOrDefault(ANIMATION_LEVEL_A)
    }

    private fun getLevelString(level: Int, newLevel: Boolean): String {
        // The same number reads differently per scheme: 2 gives "A" in the newer scheme and
        // "Middle" in the older one, and values outside 1..4 give "UnKnow".
        val levelStr: String = when (level) {
            1 -> if (newLevel) "A+" else "Low"
            2 -> if (newLevel) "A" else "Middle"
            3 -> if (newLevel) "B+" else "High"
            4 -> if (newLevel) "B" else "UnKnow"
            else -> "UnKnow"
        }
        return levelStr
    }

    /**
     * 获取平台等级信息
     * @return 平台等级信息字符串
     */
    @JvmStatic
    fun getPlatformLevelInfo(context: Context): String {
        // Only one scheme is reported: the newer level if valid, e.g. "Device Animation Level is
        // new Level: B+", otherwise both older levels.
        val res =
            if (isAnimationLevelValid()) "new Level: ${getLevelString(animationLevelOS14, true)}"
            else "old Level: ${getLevelString(getAnimationLevel(context), false)}, and " +
                "GaussianLevel is ${getLevelString(getGaussianLevel(context), false)}"
        return "Device Animation Level is $res"
    }

    /**
     * 根据传入的动画级别判断当前等级是否已匹配
     * @param targetLevel 待比较的动画级别
     * @return 如果当前等级为目标比较等级，返回true；反之，返回false
     */
    @JvmStatic
    fun isAnimationLevel(targetLevel: Int): Boolean {
        // A disabled or invalid newer level matches no target, so every query here is false and
        // callers must rely on the older levels.
        if (!isAnimationLevelValid()) {
            return false
        }
        // A等级对齐A+, 即无论A还是A+都认为是A+
        if (AppFeatureUtils.isAnimationLevelAAsAPlus() && animationLevelOS14 == ANIMATION_LEVEL_A) {
            // With that flag and a stored level of 2, asking for 1 returns true while asking for 2
            // returns false.
            return ANIMATION_LEVEL_A_PLUS == targetLevel
        }
        return animationLevelOS14 == targetLevel
    }

    /**
     * 判断当前的animationLevelOS14是否有效
     * @return 返回animationLevelOS14有效性
     */
    @JvmStatic
    fun isAnimationLevelValid(): Boolean {
        // The feature switch overrides the stored value, so even a valid property is ignored while
        // it is on.
        if (AppFeatureUtils.isAnimationLevelDisable()) return false
        if (animationLevelOS14 == ANIMATION_LEVEL_UNDEFINED) return false
        return animationLevelOS14 in validAnimLevel
    }

    @JvmStatic
    fun isBlurUnavailable(context: Context): Boolean {
        // With a valid level, blur is off for B, and off for B+ unless adaptive smooth animation
        // is on; e.g. stored 3 with the flag off returns true. Invalid levels fall back to the
        // older Gaussian level, where 1 means no blur.
        return if (isAnimationLevelValid()) {
            (isAnimationLevel(ANIMATION_LEVEL_B_PLUS) && !AppFeatureUtils.isAdaptiveSmoothAnim()) || isAnimationLevel(
                ANIMATION_LEVEL_B,
            )
        } else {
            getGaussianLevel(context) == ANIMATION_LEVEL_A_PLUS
        }
    }

    /**
     * 小部件动态模糊是否可用
     */
    @JvmStatic
    fun isDynamicBlurAvailable(context: Context): Boolean {
        // Any one of three conditions enables it: icon blur, an older Gaussian level of 3 while
        // the newer level is invalid, or the dynamic-blur feature flag.
        return isIconBlurAvailable() ||
            (!isAnimationLevelValid() && getGaussianLevel(context) == ANIMATION_LEVEL_B_PLUS) ||
            AppFeatureUtils.isSupportDynamicBlur()
    }

    /**
     * 动态模糊是否不可用
     */
    @JvmStatic
    fun isDynamicBlurUnavailable(context: Context): Boolean {
        return !isDynamicBlurAvailable(context)
    }

    /**
     * Uses the older platform level from getAnimationLevel, not the lazily read newer one, as do
     * the other two level shortcuts below.
     */
    @JvmStatic
    fun isHighLevelAnimation(context: Context) = getAnimationLevel(context) == ANIMATION_LEVEL_B_PLUS

    /**
     * 是否支持图标动态模糊
     */
    @JvmStatic
    fun isIconBlurAvailable(): Boolean {
        // A value other than -1 acts as an override: positive enables icon blur, zero or negative
        // disables it, and the checks below are skipped.
        val iconBlurEnable = AnimationFeatureHelper.getInstance().getIconBlurEnable()
        if (iconBlurEnable != -1) {
            return iconBlurEnable > 0
        }
        // Without an override, the system feature alone is enough; otherwise the newer level must
        // match A+ (which includes A when A is treated as A+) and the system blur switch must be
        // on.
        return OplusFeatureConfigManager.getInstance().hasFeature("com.android.launcher.is_support_icon_blur") ||
            (
                isAnimationLevelValid() && isAnimationLevel(ANIMATION_LEVEL_A_PLUS) &&
                    OplusBlurProperties.sysAnimBlurSwitchEnable
                )
    }

    @JvmStatic
    fun isLowLevelAnimation(context: Context) = getAnimationLevel(context) == ANIMATION_LEVEL_A_PLUS

    @JvmStatic
    fun isMiddleLevelAnimation(context: Context) = getAnimationLevel(context) == ANIMATION_LEVEL_A

    /**
     * 动态模糊是否不可用，且静态模糊可用
     */
    @JvmStatic
    fun isStaticBlurScene(context: Context): Boolean {
        // E.g. a valid stored level of A with no blur overrides or flags set gives dynamic blur
        // off and general blur allowed, so this returns true.
        return isDynamicBlurUnavailable(context) && !isBlurUnavailable(context)
    }

    @JvmStatic
    fun logToFile(context: Context) {
        // The validity flag is passed as its own argument, after the message builder.
        DebugLogger.appendAndLog(
            TAG,
            StringBuilder(
                "Platform level info: GaussianLevel = ${getGaussianLevel(context)}, " +
                    "AnimationLevel = ${getAnimationLevel(context)}, " +
                    "isAnimationLevelDisable = ${AppFeatureUtils.isAnimationLevelDisable()}, " +
                    "animationLevelOS14 = $animationLevelOS14, " +
                    "isAnimationLevelValid = ",
            ),
            isAnimationLevelValid(),
        )
    }

    @JvmStatic
    fun getAnimationLevelOS14(context: Context): Int = animationLevelOS14
}
