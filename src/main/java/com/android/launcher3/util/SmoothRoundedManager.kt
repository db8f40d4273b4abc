/*
 * Supplies corner-smoothing weights and radius ratios for full windows, task views and the
 * taskbar, picking among values from OplusSmoothRoundedManager, fixed pairs chosen by UiConfig
 * checks, and constant defaults. The smooth-corner version is worked out once from the OplusBuild
 * SDK version and the platform's smooth-radius switch, then cached, and useSmoothCornerV2 gates
 * most other methods. When the version is not 2, full-window values come from one of two lazily
 * built pairs, chosen by whether OplusGridRecentsConfig is enabled. Task view values come from a
 * lazily created SmoothRoundedProperties. Platform calls that throw are logged and replaced by
 * constants.
 */
package com.android.launcher3.util

import com.android.common.config.ErrorLogger2
import com.android.launcher.UiConfig
import com.oplus.os.OplusBuild
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.view.OplusSmoothRoundedManager

object SmoothRoundedManager {
    private const val DEFAULT_G2_WEIGHT = 2.7f
    private const val FLOATING_WINDOW_WEIGHT = 1.35f
    const val FULL_WINDOW_RADIUS_RATIO_G2 = 1.25f
    const val FULL_WINDOW_WEIGHT = 2.0f
    const val GRID_TASKVIEW_MAXSCALE_FACTOR_FOLDSCREEN = 1.5830986f
    const val LAUNCH_APP_WEIGHT = 0.99f
    const val RELAY_BACKGROUND_WEIGHT = 0.99f
    private const val SPLIT_MINI_WINDOW_WEIGHT = 1.1f
    private const val TAG = "SmoothRoundedManager"
    private const val TASK_VIEW_FULL_WEIGHT_OFFSET = 0.001f
    private const val TASK_VIEW_G2_RADIUS_RATIO = 1.5f
    const val TASK_VIEW_MENU_WEIGHT = 1.1f
    const val TASK_VIEW_WEIGHT = 1.1f
    const val FEATURE_ENABLED: Boolean = true
    /**
     * Set once, when the object is first initialized, by calling the platform; later changes to
     * the platform weight are not seen here.
     */
    val TASKBAR_SF_CORNER_RADIUS_SMOOTH_WEIGHT = getNonWindowWeight()
    /**
     * Null means the version has not been detected yet. Two threads calling at the same time may
     * both run detectVersion, and the last write is kept.
     */
    @Volatile
    private var cachedSmoothCornerVersion: Int? = null
    /**
     * Each pair holds the full-window weight in first and the radius ratio in second. The first
     * matching check wins. The result is null when no check matches and is computed only once. For
     * example, a Caihong or Erhai match gives weight 1.1 and ratio 0.94.
     */
    private val gridRoundParamPair by kotlin.lazy {
        val availableIf = if (UiConfig.isXueying()) {
            1.2f to 0.85f
        } else {
            if (UiConfig.isPetrel()) {
                1.2f to 0.84f
            } else {
                if (!UiConfig.isCaihong()) {
                    return@lazy if (UiConfig.isErhai()) 1.1f to 0.94f else null
                }
                1.1f to 0.94f
            }
        }
        availableIf
    }
    /**
     * Used instead of gridRoundParamPair when grid recents is disabled, with the same first-match
     * order and null fallback. For example, ChangJiang gives weight 1.3 and ratio 0.88.
     */
    private val roundParamPair by kotlin.lazy {
        val pair = if (UiConfig.isAudi()) {
            1.1f to 0.8f
        } else {
            if (UiConfig.isCorvette()) {
                1.2f to 0.85f
            } else {
                if (UiConfig.isSubaru() || UiConfig.isAston()) {
                    1.1f to 0.85f
                } else {
                    if (UiConfig.isPangu()) {
                        1.1f to 0.82f
                    } else {
                        if (UiConfig.isDodge()) {
                            1.2f to 0.8f
                        } else {
                            if (UiConfig.isKonka() || UiConfig.isSayram() || UiConfig.isHummer() || UiConfig.isNvwa() || UiConfig.isZhuqueC2() || UiConfig.isZhuqueS2()) {
                                1.1f to 0.8f
                            } else {
                                if (UiConfig.isEmira()) {
                                    0.95f to 0.83f
                                } else {
                                    if (UiConfig.isZhuFeng()) {
                                        1.15f to 0.81f
                                    } else {
                                        if (UiConfig.isChangJiang() || UiConfig.isInfiniti()) {
                                            1.3f to 0.88f
                                        } else {
                                            // When ZhuJiang, Giulia or OmegaC2 matches, the pair
                                            // is 1.0 to 0.8. Only otherwise do the later checks
                                            // run.
                                            if (!UiConfig.isZhuJiang() && !UiConfig.isGiulia() && !UiConfig.isOmegaC2()) {
                                                if (UiConfig.isYala()) {
                                                    1.1f to 0.8f
                                                } else {
                                                    if (UiConfig.isKoktokay()) {
                                                        1.0f to 0.8f
                                                    } else {
                                                        if (UiConfig.isPagani()) {
                                                            1.15f to 0.84f
                                                        } else {
                                                            if (UiConfig.isWaffle()) {
                                                                1.14f to 0.85f
                                                            } else {
                                                                if (UiConfig.isFairLady()) {
                                                                    1.1f to 0.85f
                                                                } else null
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                1.0f to 0.8f
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        pair
    }
    private val roundedProperties by kotlin.lazy { SmoothRoundedProperties() }

    // 2: smooth corner v2, 1: smooth corner v1, 0: not supported
    private fun detectVersion(): Int {
        val sdkVersion = OplusBuild.VERSION.SDK_VERSION
        // Version 2 needs both an SDK of at least 38 and the switch on. An SDK of 36 with the
        // switch on gives 1, and the switch off gives 0 at any SDK.
        return if (sdkVersion >= 38 && OplusSmoothRoundedManager.isSmoothRadiusOn()) {
            2
        } else {
            if (sdkVersion >= 35 && OplusSmoothRoundedManager.isSmoothRadiusOn()) 1 else 0
        }
    }

    @JvmStatic
    fun getDefaultG2Weight(): Float = DEFAULT_G2_WEIGHT

    @JvmStatic
    fun getFloatingWindowWeight(): Float {
        var weight = FLOATING_WINDOW_WEIGHT
        try {
            // If this call throws, the 1.35 default is returned.
            weight = OplusSmoothRoundedManager.getDefaultWeight()
        } catch (th: Throwable) {
            ErrorLogger2.log("getFloatingWindowWeight e: ", th.message, TAG)
        }
        return weight
    }

    @JvmStatic
    fun getFullWindowRadiusRatio(): Float {
        // Under version 2 the ratio is always 1.0. Otherwise it is the second value of the pair
        // for the current grid mode, or 1.0 when that pair is null.
        return if (useSmoothCornerV2()) {
            1.0f
        } else {
            if (OplusGridRecentsConfig.isEnable()) gridRoundParamPair?.second ?: 1.0f
            else roundParamPair?.second ?: 1.0f
        }
    }

    @JvmStatic
    fun getFullWindowWeight(): Float {
        // Only the pair for the current grid mode is consulted. If that pair is null, for example
        // with grid enabled and no grid match, control falls through to the platform weight.
        if (!useSmoothCornerV2() && OplusGridRecentsConfig.isEnable()) {
            val gridRoundParamPair = gridRoundParamPair
            if (gridRoundParamPair != null) return gridRoundParamPair.first
        }
        if (!useSmoothCornerV2() && !OplusGridRecentsConfig.isEnable()) {
            val roundParamPair = roundParamPair
            if (roundParamPair != null) return roundParamPair.first
        }
        val nonWindowWeight = getNonWindowWeight()
        // The weight is lowered by 0.001 only when the result stays positive. A weight of 2.0
        // becomes 1.999, while 0.0005 is returned unchanged.
        return if (nonWindowWeight - TASK_VIEW_FULL_WEIGHT_OFFSET > 0.0f) nonWindowWeight - TASK_VIEW_FULL_WEIGHT_OFFSET else nonWindowWeight
    }

    @JvmStatic
    fun getNonWindowWeight(): Float {
        var weight = FULL_WINDOW_WEIGHT
        try {
            // If this call throws, FULL_WINDOW_WEIGHT (2.0) is returned.
            weight = OplusSmoothRoundedManager.getNonWight()
        } catch (th: Throwable) {
            ErrorLogger2.log("getNonWindowWeight e: ", th.message, TAG)
        }
        return weight
    }

    @JvmStatic
    fun getSplitMiniWindowDefaultWeight(): Float = SPLIT_MINI_WINDOW_WEIGHT

    @JvmStatic
    fun getSupportSmoothCornerVersion(): Int {
        // Copies the field to a local so the volatile is read once, and so the null check
        // smart-casts.
        val cachedSmoothCornerVersion = cachedSmoothCornerVersion
        if (cachedSmoothCornerVersion != null) return cachedSmoothCornerVersion
        val detectVersion = detectVersion()
        this.cachedSmoothCornerVersion = detectVersion
        return detectVersion
    }

    @JvmStatic
    fun getTaskViewRadius(): Float {
        val taskViewRadius = roundedProperties.getTaskViewRadius()
        // Under version 2 the radius is scaled by 1.5, so 20 becomes 30.
        return if (useSmoothCornerV2()) taskViewRadius * TASK_VIEW_G2_RADIUS_RATIO else taskViewRadius
    }

    @JvmStatic
    fun getTaskViewWeight(): Float = roundedProperties.getTaskViewWeight()

    @JvmStatic
    fun isStartAndEndEqual(): Boolean {
        // True only when not on version 2, the pair for the current grid mode is null, and
        // roundedProperties also reports equality. For example, grid enabled with a non-null grid
        // pair gives false.
        return if (!useSmoothCornerV2()) {
            (!OplusGridRecentsConfig.isEnable() || gridRoundParamPair == null)
                    && (OplusGridRecentsConfig.isEnable() || roundParamPair == null)
                    && roundedProperties.isStartAndEndEqual()
        } else false
    }

    @JvmStatic
    fun resolveWindowCornerWeight(passedWeight: Float, usePassedWeight: Boolean): Float {
        // When usePassedWeight is false, passedWeight is ignored and the platform weight, or its
        // 2.0 fallback, is used.
        return if (!usePassedWeight) getNonWindowWeight() else passedWeight
    }

    @JvmStatic
    fun useSmoothCornerV2(): Boolean = getSupportSmoothCornerVersion() == 2
}
