/*
 * Decides whether icon animations should be turned off on this device by combining a feature flag,
 * an animation-level system property and CPU or project checks. Each input is read through a lazy
 * property, so it is looked up once and then fixed for the life of the process. isDisableIconAnim
 * is true only when the adaptive smooth animation feature exists, the level property equals 4, and
 * the device matches SM6115 by either CPU property or is in the listed project set.
 */
package com.oplus.blocksdk.common

import android.os.OplusPropertyList
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.wrapper.os.SystemProperties
import java.util.Objects

internal object ClientAnimConfig {
    /**
     * A null property becomes an empty string here, so isFijiProject simply finds no match instead
     * of failing.
     */
    private val PROJECT_ID = Objects.toString(OplusPropertyList.SEPARATE_SOFT, "")

    private const val SM_6115: String = "SM6115"

    private const val PROJECT_24928: String = "24928"

    private const val PROJECT_24978: String = "24978"

    private const val PROJECT_24979: String = "24979"

    private const val PROJECT_24980: String = "24980"

    private const val PROJECT_24981: String = "24981"

    /**
     * 系统属性 ro.product.oplus.cpuinfo -> CPU 信息
     */
    private const val OPLUS_GET_CPU_INFO: String = "ro.product.oplus.cpuinfo"

    /**
     *系统属性ro.product.cputype, 用于判断SM6115平台
     */
    private const val OPLUS_GET_CPU_INFO_CONFIDENTIAL: String = "ro.product.cputype"

    /**
     *系统属性,低配系统动画配置feature
     */
    private const val OPLUS_FEATURE_ADAPTIVE_SMOOTH_ANIM: String = "oplus.software.adaptive_smooth_animation"

    /**
     *低配系统动画设置属性 ->动画等级
     */
    private const val SYSTEM_PROPERTIES_ANIMATION_LEVEL = "persist.sys.oplus.anim_level"

    private const val ANIMATION_LEVEL_B = 4
    /**
     * Used as the default when the level property is unset; it never equals ANIMATION_LEVEL_B, so
     * the level check fails.
     */
    private const val ANIMATION_LEVEL_UNDEFINED = -1

    /**
     *是否开启自适应流畅动画且动画等级为B
     */
    private val isAdaptiveLowAnimation: Boolean by lazy {
        // The && short-circuits, so the level property is only read when the feature flag is
        // present.
        return@lazy (isAdaptiveSmoothAnim
                && (SystemProperties.getInt(SYSTEM_PROPERTIES_ANIMATION_LEVEL, ANIMATION_LEVEL_UNDEFINED)
                == ANIMATION_LEVEL_B))
    }

    private val isAdaptiveSmoothAnim: Boolean by lazy {
        return@lazy OplusFeatureConfigManager.getInstance()
            .hasFeature(OPLUS_FEATURE_ADAPTIVE_SMOOTH_ANIM)
    }

    /**
     * SM6115 平台或 Fiji 项目
     */
    private val isAdaptiveLowDisableIconAnim: Boolean by lazy {
        val oplusCpuInfo: String = SystemProperties.get(OPLUS_GET_CPU_INFO)
        // Either CPU property matching case-insensitively (for example "sm6115") is enough; the
        // project check runs only when both CPU strings differ.
        return@lazy (oplusCpuInfo.equals(SM_6115, ignoreCase = true)) || (SystemProperties.get(
            OPLUS_GET_CPU_INFO_CONFIDENTIAL
        ).equals(
            SM_6115,
            ignoreCase = true
        ) || isFijiProject())
    }

    /**
     * Because of the short-circuit, the CPU and project lookups happen only once the feature and
     * level conditions already hold.
     */
    val isDisableIconAnim: Boolean by lazy {
        return@lazy isAdaptiveLowAnimation && isAdaptiveLowDisableIconAnim
    }

    /**
     * Exact string equality against the five project IDs; it is not cached, but PROJECT_ID itself
     * is fixed at object init.
     */
    internal fun isFijiProject(): Boolean {
        return PROJECT_24928 == PROJECT_ID ||
                PROJECT_24978 == PROJECT_ID ||
                PROJECT_24979 == PROJECT_ID ||
                PROJECT_24980 == PROJECT_ID ||
                PROJECT_24981 == PROJECT_ID
    }

    /**
     * Mutable and shared by every caller of this object; it starts at 1.0 and readers see whatever
     * value was last assigned.
     */
    var INTEGRATION_LAUNCHER_VERSION = 1.0

    const val VERSION_CODE_1_1 = 1.1
}
