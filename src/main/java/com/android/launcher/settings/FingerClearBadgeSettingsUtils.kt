/*
 * Reads finger-clear-badge animation tuning values from Settings.System by key and returns them
 * ready to use. Each getter falls back to a default when the key is unset, maps out-of-set mode
 * values to a default, and clamps numeric values into a fixed range. Float and int text goes
 * through getSystemFloatOrDefault / getSystemIntOrDefault, while some getters call
 * Settings.System.getInt directly. getClearBadgeRippleDeviceProfile chooses the defaults for ring
 * delay and scale_a. calculateClearBadgeRippleRingCount combines the range setting with the
 * nearby-cell count of a ripple scene.
 */
package com.android.launcher.settings

import android.content.Context
import android.provider.Settings

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.anim.ripple.ItemsRippleAnimatorScene
import com.oplus.basecommon.log.LogUtils

import kotlin.math.ceil

/**
 * Has only constants and functions. Each getter queries Settings.System at call time, so a changed
 * setting applies on the next call without any refresh step.
 */
object FingerClearBadgeSettingsUtils {
    private const val TAG = "FingerClearBadgeSettingsUtils"

    /**
     * Read by getFingerClearBadgeAnimMode. Only 1, 2 or 3 are kept, and any other stored int falls
     * back to scale-only.
     */
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_ANIM_MODE = "oplus_launcher_finger_clear_badge_anim_mode"
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING =
        "oplus_launcher_finger_clear_badge_ripple_badge_timing"
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_BOUNCE = "oplus_launcher_finger_clear_badge_dot_bounce"
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_RESPONSE_WS = "oplus_launcher_finger_clear_badge_dot_response_btv"
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_RESPONSE_SC = "oplus_launcher_finger_clear_badge_dot_response_sc"
    const val SYSTEM_KEY_FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES =
        "oplus_launcher_finger_clear_badge_ripple_require_badges"

    /**
     * The default equals OFF, so an unset key means the ripple does not require clearable badges.
     */
    private const val FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_DEFAULT = 0
    const val FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_OFF = 0
    const val FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_ON = 1

    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_A = "oplus_launcher_clear_badge_ripple_scale_a"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_DECAY_C = "oplus_launcher_clear_badge_ripple_decay_c"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MS =
        "oplus_launcher_clear_badge_ripple_ring_level_delay_ms"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE =
        "oplus_launcher_clear_badge_ripple_ring_count_range"
    const val SYSTEM_KEY_CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_MS =
        "oplus_launcher_clear_badge_off_wave_clear_delay_ms"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_X1 = "oplus_launcher_clear_badge_ripple_bezier_x1"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_Y1 = "oplus_launcher_clear_badge_ripple_bezier_y1"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_X2 = "oplus_launcher_clear_badge_ripple_bezier_x2"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_Y2 = "oplus_launcher_clear_badge_ripple_bezier_y2"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_B = "oplus_launcher_clear_badge_ripple_scale_b"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_OUT_MS = "oplus_launcher_clear_badge_ripple_scale_out_ms"
    const val SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_BACK_MS = "oplus_launcher_clear_badge_ripple_scale_back_ms"
    /**
     * Off-wave delay and ring-count range limits. The ring-count default equals its max of 10, so
     * an unset range uses every nearby cell.
     */
    private const val CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_DEFAULT_MS = 0
    private const val CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_MAX_MS = 60_000
    private const val CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_DEFAULT = 10
    private const val CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_MIN = 1
    private const val CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_MAX = 10

    /**
     * 环数 = 邻域格子数 × [getClearBadgeRippleRingCountRange]/10，向上取整，至少为 1。
     */
    @JvmStatic
    fun calculateClearBadgeRippleRingCount(
        launcher: Launcher,
        rippleScene: ItemsRippleAnimatorScene.InDesktop
    ): Int {
        // An empty search result gives 0 here, which the lower bound below turns into 1.
        val nearbyCellsCount = rippleScene.searchNearbyCells().size
        // Range 10 gives 1.0 (all cells) and range 1 gives 0.1. The getter has already clamped the
        // range to [1, 10].
        val rangePercent = getClearBadgeRippleRingCountRange(launcher).toDouble() / 10.0
        // Example: 7 nearby cells with range 3 gives 7 × 0.3 = 2.1, which ceil raises to 3 rings.
        val calculated = ceil(nearbyCellsCount.toDouble() * rangePercent).toInt()
        // Keeps at least one ring, so 0 nearby cells still produce a single ring.
        return if (calculated < 1) 1 else calculated
    }

    /**
     * True only when the stored mode is exactly 1. An unset key or any invalid value counts as
     * off.
     */
    @JvmStatic
    fun isFingerClearBadgeRippleRequireClearableBadges(context: Context): Boolean {
        return getFingerClearBadgeRippleRequireBadgesMode(context) ==
            FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_ON
    }

    const val FINGER_CLEAR_BADGE_ANIM_MODE_SCALE_ONLY = 1
    const val FINGER_CLEAR_BADGE_ANIM_MODE_ALPHA_ONLY = 2
    const val FINGER_CLEAR_BADGE_ANIM_MODE_SCALE_AND_ALPHA = 3
    private const val FINGER_CLEAR_BADGE_ANIM_MODE_DEFAULT = FINGER_CLEAR_BADGE_ANIM_MODE_SCALE_ONLY

    const val FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_PEAK = 1
    const val FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_WITH_RIPPLE = 2
    private const val FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_DEFAULT =
        FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_PEAK

    private const val FINGER_CLEAR_BADGE_DOT_BOUNCE_DEFAULT = 0.0f
    private const val FINGER_CLEAR_BADGE_DOT_RESPONSE_WS_DEFAULT = 0.2f
    private const val FINGER_CLEAR_BADGE_DOT_RESPONSE_SC_DEFAULT = 0.2f
    private const val FINGER_CLEAR_BADGE_DOT_BOUNCE_MIN = 0.0f
    private const val FINGER_CLEAR_BADGE_DOT_BOUNCE_MAX = 1.0f
    private const val FINGER_CLEAR_BADGE_DOT_RESPONSE_MIN = 0.01f
    private const val FINGER_CLEAR_BADGE_DOT_RESPONSE_MAX = 5.0f

    /**
     * Public default for the cumulative expansion threshold. Stored values are clamped to [1.05,
     * 2.0].
     */
    const val CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_DEFAULT = 1.15f
    private const val CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_MIN = 1.05f
    private const val CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_MAX = 2.0f
    const val SYSTEM_KEY_CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD =
        "oplus_launcher_clear_badge_cumulative_expansion_threshold"

    private const val CLEAR_BADGE_RIPPLE_BEZIER_X1_DEFAULT = 0.2f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_Y1_DEFAULT = 0.0f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_X2_DEFAULT = 0.9f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_Y2_DEFAULT = 1.0f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_X_MIN = 0f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_X_MAX = 1f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_Y_MIN = -1f
    private const val CLEAR_BADGE_RIPPLE_BEZIER_Y_MAX = 2f

    /**
     * Default for scale_b, which is clamped to [1.0, 2.0] when read.
     */
    private const val CLEAR_BADGE_RIPPLE_SCALE_B_DEFAULT = 1.01f
    // scale_a 默认按设备 profile 区分，见 [getClearBadgeRippleScaleADefault]。
    private const val CLEAR_BADGE_RIPPLE_DECAY_C_DEFAULT = 0.95f
    /**
     * Clamp bounds for the per-ring delay, applied after the profile-based default or the stored
     * value.
     */
    private const val CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MIN_MS = 0
    private const val CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MAX_MS = 500

    /** 每环延迟默认：外屏 15 / 内屏 10 / 平板 10 ms。 */
    private const val CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_PHONE_OR_FOLD_OUTER_MS = 15
    private const val CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_FOLD_INNER_MS = 10
    private const val CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_TABLET_MS = 10

    /** scale_a 各设备 profile 的默认值。 */
    private const val CLEAR_BADGE_RIPPLE_SCALE_A_PHONE_OR_FOLD_OUTER = 1.10f
    private const val CLEAR_BADGE_RIPPLE_SCALE_A_FOLD_INNER = 1.05f
    private const val CLEAR_BADGE_RIPPLE_SCALE_A_TABLET = 1.03f

    private const val CLEAR_BADGE_RIPPLE_SCALE_OUT_DEFAULT_MS = 250
    private const val CLEAR_BADGE_RIPPLE_SCALE_BACK_DEFAULT_MS = 600
    /**
     * One range shared by the scale-out and scale-back durations, e.g. a stored 20 becomes 50 and
     * 20000 becomes 10000.
     */
    private const val CLEAR_BADGE_RIPPLE_DURATION_MIN_MS = 50
    private const val CLEAR_BADGE_RIPPLE_DURATION_MAX_MS = 10_000
    const val CLEAR_BADGE_RIPPLE_SCALE_MIN = 1.01f
    private const val CLEAR_BADGE_RIPPLE_SCALE_A_MIN = 1.01f
    private const val CLEAR_BADGE_RIPPLE_SCALE_A_MAX = 2.0f
    private const val CLEAR_BADGE_RIPPLE_SCALE_B_MIN = 1.0f
    private const val CLEAR_BADGE_RIPPLE_SCALE_B_MAX = 2.0f
    private const val CLEAR_BADGE_RIPPLE_DECAY_C_MIN = 0.5f
    private const val CLEAR_BADGE_RIPPLE_DECAY_C_MAX = 1.0f

    @JvmStatic
    fun getFingerClearBadgeAnimMode(context: Context): Int {
        // getInt returns the default only when the key is absent, so the when below still has to
        // check stored values.
        val mode = Settings.System.getInt(
            context.applicationContext.contentResolver,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_ANIM_MODE,
            FINGER_CLEAR_BADGE_ANIM_MODE_DEFAULT
        )
        // Values outside 1..3, such as 0 or 4, become SCALE_ONLY instead of passing through.
        return when (mode) {
            FINGER_CLEAR_BADGE_ANIM_MODE_SCALE_ONLY,
            FINGER_CLEAR_BADGE_ANIM_MODE_ALPHA_ONLY,
            FINGER_CLEAR_BADGE_ANIM_MODE_SCALE_AND_ALPHA -> mode
            else -> FINGER_CLEAR_BADGE_ANIM_MODE_DEFAULT
        }
    }

    @JvmStatic
    fun getFingerClearBadgeRippleBadgeTimingMode(context: Context): Int {
        // Same pattern as the anim-mode getter. The key is read with PEAK as the absent default.
        val mode = Settings.System.getInt(
            context.applicationContext.contentResolver,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING,
            FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_DEFAULT
        )
        // Any value other than 1 or 2, e.g. 3, falls back to PEAK.
        return if (mode == FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_PEAK ||
            mode == FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_WITH_RIPPLE
        ) {
            mode
        } else {
            FINGER_CLEAR_BADGE_RIPPLE_BADGE_TIMING_DEFAULT
        }
    }

    /**
     * Returns (response, bounce) for the workspace dot spring. For example, "7" clamps to a
     * response of 5.0 and "0" to 0.01.
     */
    @JvmStatic
    fun getFingerClearBadgeDotSpringWorkspace(context: Context): Pair<Float, Float> {
        val response = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_RESPONSE_WS,
            FINGER_CLEAR_BADGE_DOT_RESPONSE_WS_DEFAULT
        ).coerceIn(FINGER_CLEAR_BADGE_DOT_RESPONSE_MIN, FINGER_CLEAR_BADGE_DOT_RESPONSE_MAX)
        // The bounce key is shared with the shortcut-container getter, so changing it affects both
        // springs.
        val bounce = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_BOUNCE,
            FINGER_CLEAR_BADGE_DOT_BOUNCE_DEFAULT
        ).coerceIn(FINGER_CLEAR_BADGE_DOT_BOUNCE_MIN, FINGER_CLEAR_BADGE_DOT_BOUNCE_MAX)
        return response to bounce
    }

    /**
     * Same as the workspace getter except that response comes from the SC key. Bounce is read from
     * the same shared key.
     */
    @JvmStatic
    fun getFingerClearBadgeDotSpringShortcutContainer(context: Context): Pair<Float, Float> {
        val response = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_RESPONSE_SC,
            FINGER_CLEAR_BADGE_DOT_RESPONSE_SC_DEFAULT
        ).coerceIn(FINGER_CLEAR_BADGE_DOT_RESPONSE_MIN, FINGER_CLEAR_BADGE_DOT_RESPONSE_MAX)
        val bounce = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_DOT_BOUNCE,
            FINGER_CLEAR_BADGE_DOT_BOUNCE_DEFAULT
        ).coerceIn(FINGER_CLEAR_BADGE_DOT_BOUNCE_MIN, FINGER_CLEAR_BADGE_DOT_BOUNCE_MAX)
        return response to bounce
    }

    /** 0 / 1；未写入或取值不在 0 / 1 时取 0。 */
    @JvmStatic
    fun getFingerClearBadgeRippleRequireBadgesMode(context: Context): Int {
        // Unlike getInt, this path parses the string itself, so a non-integer text such as "1.5"
        // throws instead of falling back.
        val mode = getSystemIntOrDefault(
            context,
            SYSTEM_KEY_FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES,
            FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_DEFAULT
        )
        // Only 0 and 1 are kept. For example, a stored 2 returns 0.
        return when (mode) {
            FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_OFF,
            FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_ON -> mode
            else -> FINGER_CLEAR_BADGE_RIPPLE_REQUIRE_BADGES_DEFAULT
        }
    }

    /**
     * Returns [x1, y1, x2, y2] for the ripple timing curve, defaulting to (0.2, 0, 0.9, 1). The x
     * values are held in [0, 1] so the curve stays within the unit time span, while y may
     * overshoot to −1 or 2.
     */
    @JvmStatic
    fun getClearBadgeRippleBezierControlPoints(context: Context): FloatArray {
        val x1 = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_X1,
            CLEAR_BADGE_RIPPLE_BEZIER_X1_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_BEZIER_X_MIN, CLEAR_BADGE_RIPPLE_BEZIER_X_MAX)
        val y1 = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_Y1,
            CLEAR_BADGE_RIPPLE_BEZIER_Y1_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_BEZIER_Y_MIN, CLEAR_BADGE_RIPPLE_BEZIER_Y_MAX)
        val x2 = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_X2,
            CLEAR_BADGE_RIPPLE_BEZIER_X2_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_BEZIER_X_MIN, CLEAR_BADGE_RIPPLE_BEZIER_X_MAX)
        val y2 = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_BEZIER_Y2,
            CLEAR_BADGE_RIPPLE_BEZIER_Y2_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_BEZIER_Y_MIN, CLEAR_BADGE_RIPPLE_BEZIER_Y_MAX)
        return floatArrayOf(x1, y1, x2, y2)
    }

    /** 每环额外延迟（ms），clamp 到 [0, 500]。 */
    @JvmStatic
    fun getClearBadgeRippleRingLevelDelayMs(context: Context): Long {
        // The default depends on the device profile: 15 ms for a phone or folded outer screen, and
        // 10 ms for an expanded fold or a tablet.
        val value = getSystemIntOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MS,
            getClearBadgeRippleRingLevelDelayDefaultMs()
        )
        // Example: a stored 900 becomes 500, and −5 becomes 0.
        return value.coerceIn(CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MIN_MS, CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_MAX_MS).toLong()
    }

    /** 环数范围：参与计算的格子数 × range/10；未写入默认 10，clamp 到 [1, 10]。 */
    @JvmStatic
    fun getClearBadgeRippleRingCountRange(context: Context): Int {
        return try {
            // The key is read with 10 as the absent default. A stored 0 is clamped up to 1 and 25
            // down to 10.
            val raw = Settings.System.getInt(
                context.applicationContext.contentResolver,
                SYSTEM_KEY_CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE,
                CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_DEFAULT
            )
            raw.coerceIn(CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_MIN, CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_MAX)
        } catch (_: Settings.SettingNotFoundException) {
            CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_DEFAULT
        } catch (_: NumberFormatException) {
            // Logs the bad key and then falls back to the default instead of propagating the
            // error.
            LogUtils.w(TAG, "getClearBadgeRippleRingCountRange: invalid int for $SYSTEM_KEY_CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE")
            CLEAR_BADGE_RIPPLE_RING_COUNT_RANGE_DEFAULT
        }
    }

    /** OFF 层级波清除 dot 的延时毫秒数，clamp 到 [0, 60000]；默认 0，即不延时。 */
    @JvmStatic
    fun getClearBadgeOffWaveClearDelayMs(context: Context): Long {
        // Read with getInt, whose default of 0 means no delay when the key is unset.
        val value = Settings.System.getInt(
            context.applicationContext.contentResolver,
            SYSTEM_KEY_CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_MS,
            CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_DEFAULT_MS
        )
        // Negative values become 0 and anything above 60000 becomes 60000.
        return value.coerceIn(0, CLEAR_BADGE_OFF_WAVE_CLEAR_DELAY_MAX_MS).toLong()
    }

    @JvmStatic
    fun getClearBadgeCumulativeExpansionThreshold(context: Context): Float {
        // Blank or unset text yields 1.15. Stored values are clamped, e.g. 1.0 becomes 1.05 and 3
        // becomes 2.0.
        return getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD,
            CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_DEFAULT
        ).coerceIn(CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_MIN, CLEAR_BADGE_CUMULATIVE_EXPANSION_THRESHOLD_MAX)
    }

    @JvmStatic
    fun getClearBadgeRippleDeviceProfile(): ClearBadgeRippleDeviceProfile {
        // The order of checks matters. Tablet wins first, and a fold counts as FOLD_INNER only
        // while expanded. Because this is evaluated on each call, folding changes the defaults
        // returned afterwards.
        return when {
            AppFeatureUtils.isTablet() -> ClearBadgeRippleDeviceProfile.TABLET
            AppFeatureUtils.isFoldScreen() && ScreenUtils.isFoldScreenExpanded() -> {
                ClearBadgeRippleDeviceProfile.FOLD_INNER
            }
            else -> ClearBadgeRippleDeviceProfile.PHONE_OR_FOLD_OUTER
        }
    }
    /**
     * The when over the enum has no else branch, so a new profile value must get its own branch
     * here and in getClearBadgeRippleScaleADefault.
     */
    @JvmStatic
    fun getClearBadgeRippleRingLevelDelayDefaultMs(): Int {
        return when (getClearBadgeRippleDeviceProfile()) {
            ClearBadgeRippleDeviceProfile.PHONE_OR_FOLD_OUTER -> {
                CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_PHONE_OR_FOLD_OUTER_MS
            }
            ClearBadgeRippleDeviceProfile.FOLD_INNER -> CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_FOLD_INNER_MS
            ClearBadgeRippleDeviceProfile.TABLET -> CLEAR_BADGE_RIPPLE_RING_LEVEL_DELAY_TABLET_MS
        }
    }

    @JvmStatic
    fun getClearBadgeRippleScaleADefault(): Float {
        // Gives 1.10 for a phone or folded outer screen, 1.05 for an expanded fold and 1.03 for a
        // tablet. These are used only when scale_a is unset.
        return when (getClearBadgeRippleDeviceProfile()) {
            ClearBadgeRippleDeviceProfile.PHONE_OR_FOLD_OUTER -> CLEAR_BADGE_RIPPLE_SCALE_A_PHONE_OR_FOLD_OUTER
            ClearBadgeRippleDeviceProfile.FOLD_INNER -> CLEAR_BADGE_RIPPLE_SCALE_A_FOLD_INNER
            ClearBadgeRippleDeviceProfile.TABLET -> CLEAR_BADGE_RIPPLE_SCALE_A_TABLET
        }
    }

    /**
     * Returns (scaleA, decayC). scaleA is clamped to [1.01, 2.0] and decayC to [0.5, 1.0], with a
     * default of 0.95.
     */
    @JvmStatic
    fun getClearBadgeRippleScaleAc(context: Context): Pair<Float, Float> {
        val scaleA = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_A,
            getClearBadgeRippleScaleADefault()
        ).coerceIn(CLEAR_BADGE_RIPPLE_SCALE_A_MIN, CLEAR_BADGE_RIPPLE_SCALE_A_MAX)
        val decayC = getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_DECAY_C,
            CLEAR_BADGE_RIPPLE_DECAY_C_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_DECAY_C_MIN, CLEAR_BADGE_RIPPLE_DECAY_C_MAX)
        return scaleA to decayC
    }

    @JvmStatic
    fun getClearBadgeRippleScaleB(context: Context): Float {
        // Unset text gives 1.01. A stored 0.8 is raised to 1.0.
        return getSystemFloatOrDefault(
            context,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_B,
            CLEAR_BADGE_RIPPLE_SCALE_B_DEFAULT
        ).coerceIn(CLEAR_BADGE_RIPPLE_SCALE_B_MIN, CLEAR_BADGE_RIPPLE_SCALE_B_MAX)
    }

    /** 放大 / 回弹时长（ms），默认 250 / 600，clamp 到 [50, 10000]。 */
    @JvmStatic
    fun getClearBadgeRippleScaleDurationsMs(context: Context): Pair<Long, Long> {
        // The resolver is fetched once and reused for both reads.
        val resolver = context.applicationContext.contentResolver
        // Defaults are 250 ms for scale-out and 600 ms for scale-back before clamping.
        val outMs = Settings.System.getInt(
            resolver,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_OUT_MS,
            CLEAR_BADGE_RIPPLE_SCALE_OUT_DEFAULT_MS
        ).coerceIn(CLEAR_BADGE_RIPPLE_DURATION_MIN_MS, CLEAR_BADGE_RIPPLE_DURATION_MAX_MS).toLong()
        val backMs = Settings.System.getInt(
            resolver,
            SYSTEM_KEY_CLEAR_BADGE_RIPPLE_SCALE_BACK_MS,
            CLEAR_BADGE_RIPPLE_SCALE_BACK_DEFAULT_MS
        ).coerceIn(CLEAR_BADGE_RIPPLE_DURATION_MIN_MS, CLEAR_BADGE_RIPPLE_DURATION_MAX_MS).toLong()
        return outMs to backMs
    }

    private fun getSystemFloatOrDefault(
        context: Context,
        key: String,
        defaultValue: Float
    ): Float {
        // Reads the raw string so that float values can be stored, which getInt cannot handle.
        val raw = Settings.System.getString(context.applicationContext.contentResolver, key)
        // Null (key absent), empty or whitespace-only text returns the caller's default unchanged.
        if (raw.isNullOrBlank()) return defaultValue
        // Surrounding spaces are removed first. Text that is not a float makes toFloat throw
        // NumberFormatException to the caller.
        return raw.trim().toFloat()
    }

    private fun getSystemIntOrDefault(
        context: Context,
        key: String,
        defaultValue: Int
    ): Int {
        // Int counterpart of getSystemFloatOrDefault, with the same blank-to-default and trimming
        // rules. Non-integer text throws from toInt.
        val raw = Settings.System.getString(context.applicationContext.contentResolver, key)
        if (raw.isNullOrBlank()) return defaultValue
        return raw.trim().toInt()
    }

    /**
     * Chooses the defaults for ring delay and scale_a. Each value needs a branch in both default
     * getters.
     */
    enum class ClearBadgeRippleDeviceProfile {
        PHONE_OR_FOLD_OUTER,
        FOLD_INNER,
        TABLET
    }
}
