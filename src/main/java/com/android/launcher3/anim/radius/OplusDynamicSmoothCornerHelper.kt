/*
 * Works out the corner radii and radius weights that launcher open and close animations use,
 * picking between two smooth-corner algorithm versions. A caller normally first calls one of the
 * getIconRadius overloads, which set the shared iconRadiusWeightType and noSmoothCorner fields. It
 * then stores window radii in startRadius and endRadius through setWindowRadiusByScene or
 * setRadiusByOrientation. During the animation it calls getRadiusWeight or getRadiusWeightByWidth
 * on each frame. Those weight calls may move iconVersion between 1 and 2 partway through, and a
 * true noSmoothCorner forces every version field to 0 so that only the V1 weight path runs.
 */
package com.android.launcher3.anim.radius

import android.content.Context
import android.graphics.RectF
import android.view.OplusScreenDragUtil
import android.view.View

import com.android.common.util.IconUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.anim.IRadiusWeightHelper
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelperV2
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.SmoothRoundedManager
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil

/**
 * 支持平滑圆角的动态圆角计算辅助类（支持V1.0和V2.0双版本）
 *
 * 该类封装所有与动态平滑圆角计算相关的逻辑，通过版本号区分 V1.0 和 V2.0 两套算法，支持平滑过渡
 */
class OplusDynamicSmoothCornerHelper(
    private val scene: AnimationSceneForRadius,
    icVersion: Int? = null,
    winVersion: Int? = null,
) {

    /**
     * Holds a process-wide cache of the light-animation window corner, so every helper instance
     * shares one value.
     */
    companion object {
        private const val TAG = "OplusDynamicSmoothRoundedHelper"

        /**
         * 获取轻动效窗口Corner，从Launcher 对象中
         * 首次计算后缓存
         */
        @get:JvmName("lightAnimAdaptiveScreenRadiusProp")
        @JvmStatic
        val lightAnimAdaptiveScreenRadius: Float get() = getLightAnimAdaptiveScreenRadius()

        /**
         * Uses double-checked locking: a lock-free read of the volatile cache, then a second check
         * under the class lock, so the window corner is computed at most once once a Launcher
         * exists.
         */
        @JvmStatic
        fun getLightAnimAdaptiveScreenRadius(): Float {
            // Fast path that takes no lock once the value has been cached.
            cachedLightAnimAdaptiveScreenRadius?.let { return it }

            return synchronized(OplusDynamicSmoothCornerHelper::class.java) {
                // 双重检查，避免重复计算
                cachedLightAnimAdaptiveScreenRadius ?: run {
                    // When no Launcher activity has been created, 0f is returned and nothing is
                    // cached, so a later call tries again instead of keeping the 0.
                    val launcher =
                        Launcher.ACTIVITY_TRACKER.createdActivity ?: return 0f
                    // Passing false asks for the corner without smooth-round support, the same
                    // flag setRadiusByScene passes for non-V2 windows.
                    val result = LauncherRemoteAnimUtil.getWindowCorner(launcher, false)
                    cachedLightAnimAdaptiveScreenRadius = result
                    result
                }
            }
        }

        // 添加缓存字段
        @Volatile
        private var cachedLightAnimAdaptiveScreenRadius: Float? = null
    }

    // 存储最近一次计算的半径值
    var startRadius: Float = 0f
        private set

    /**
     * startRadius and endRadius are written only by setWindowRadiusByScene and the
     * setRadiusByOrientation overloads, so each keeps 0f until its own setter runs.
     */
    var endRadius: Float = 0f
        private set

    /**
     * Drives the branch taken in both weight methods: 2 runs the V2 window and icon logic, and any
     * other value, including the 0 set by noSmoothCorner, uses the V1 helper for both weights.
     */
    private var version = SmoothRoundedManager.getSupportSmoothCornerVersion()

    /**
     * Uses the constructor's winVersion when one is given, otherwise the device-supported version;
     * only the value 2 makes setWindowRadiusByScene ask for smooth-round window corners.
     */
    var windowVersion =
        winVersion ?: SmoothRoundedManager.getSupportSmoothCornerVersion()
        private set

    /**
     * Starts at 1 and is switched between 1 and 2 only by the weight methods when the V1 helper's
     * weight progress crosses 0.1; a true noSmoothCorner sets it to 0.
     */
    var iconVersion = 1
        private set

    // 权重辅助类实例
    private val v1Helper = OplusLauncherRadiusWeightHelper()
    /**
     * The two helpers are long-lived and stateful, because getWeightProgress is read after an
     * update, so they are reused rather than created per frame.
     */
    private val v2Helper = OplusLauncherRadiusWeightHelperV2()
    /**
     * Always points at one of the two shared helpers and is swapped together with iconVersion
     * during a version switch.
     */
    private var iconWeightHelper: IRadiusWeightHelper = v1Helper
    private var windowWeightHelper: IRadiusWeightHelper = createWeightHelper(windowVersion)

    /**
     * Returns one of the shared instances rather than a new one; version 2 maps to the V2 helper
     * and any other value, including 0, maps to V1.
     */
    private fun createWeightHelper(version: Int): IRadiusWeightHelper {
        return if (version == 2) {
            v2Helper
        } else {
            v1Helper
        }
    }

    /**
     * Passed to every weight-helper update call, so it must be set by a getIconRadius overload
     * before the first weight call; -1 is the fallback when no item type is known.
     */
    var iconRadiusWeightType: Int = -1

    /**
     * 是否为无平滑圆角场景
     * 设为true时，所有版本号都置为0
     */
    var noSmoothCorner: Boolean = false
        /**
         * Setting true zeroes all three version fields, but setting false afterwards does not
         * restore them, so once disabled the versions stay 0 for the life of this instance.
         */
        private set(value) {
            field = value
            if (value) {
                LogUtils.d(TAG, "noSmoothCorner set true, version = 0 ")
                version = 0
                iconVersion = 0
                windowVersion = 0
            }
        }

    // ========== 公共接口方法 ==========

    /**
     * 获取图标半径（桌面图标场景，计算v1.0/v2.0）
     *
     * @param context 上下文对象
     * @param view 视图对象，可为null
     * @param iconSize 原始图标尺寸
     * @param iconSizeFromDp 从DP转换的图标尺寸
     * @param config 图标半径配置，包含所有配置参数
     * @return 计算后的图标半径
     */
    fun getIconRadius(
        context: Context?,
        view: View?,
        iconSize: Float,
        iconSizeFromDp: Float,
        config: IconRadiusConfig = IconRadiusConfig(),
    ): Float {
        // Routes only on iconVersion, so before any weight call it follows the initial value of 1,
        // and after a V1-to-V2 switch it takes the V2 path.
        val result = if (iconVersion == 2) {
            getIconRadiusV2(context, view, iconSize, iconSizeFromDp, config)
        } else {
            getIconRadiusV1(context, view, iconSize, iconSizeFromDp, config)
        }

        LogUtils.d(
            TAG,
            "getIconRadius: scene=$scene, iconRadius=$result, "
                    + "noSmoothCorner=$noSmoothCorner, version=$version"
        )
        return result
    }

    /**
     * 获取图标半径（使用大文件夹背景半径）
     *
     * @param context 上下文对象，不能为null
     * @param needRadiusWeightFlag 是否需要半径权重标志
     * @return 计算后的图标半径
     */
    fun getIconRadius(context: Context?, needRadiusWeightFlag: Boolean): Float {
        // 预设特殊半径权重类型
        iconRadiusWeightType = 1001
        // Assigning through the property setter means that passing true also forces every version
        // to 0, before any radius is read.
        noSmoothCorner = needRadiusWeightFlag

        // 使用大文件夹背景半径
        val bigFolderRadius = context?.resources?.getDimensionPixelSize(R.dimen.big_folder_bg_radius)!!
            .toFloat()

        LogUtils.d(TAG, "getIconRadius: scene=$scene, iconRadius=$bigFolderRadius, noSmoothCorner=$noSmoothCorner, version=$version")
        return bigFolderRadius
    }

    /**
     * 获取图标半径（桌面图标场景）
     *
     * @param dp DeviceProfile对象
     * @param iconSurfaceInfo 图标Surface信息
     * @return 计算后的图标半径
     */
    fun getIconRadius(dp: DeviceProfile, iconSurfaceInfo: IconSurfaceInfoWrapper?,): Float {

        // 预设 ICON对应的半径类型
        iconRadiusWeightType = IntegrationRemoteAnimUtil.calculateClientItemRadiusWeightType(iconSurfaceInfo)

        // 设置无平滑圆角标志
        noSmoothCorner = !IntegrationRemoteAnimUtil.supportSmoothConner(iconSurfaceInfo?.info)

        // 桌面图标场景使用DP计算图标半径
        val iconRadius = IntegrationRemoteAnimUtil.getClientItemRadius(dp,iconSurfaceInfo)
        // The weight type and the smooth-corner flag must be set before any weight call, because
        // the weight methods read iconRadiusWeightType and noSmoothCorner may already have forced
        // the version to 0.
        LogUtils.d(
            TAG,
            "getIconRadius: scene=$scene, iconRadius=$iconRadius, "
                    + "noSmoothCorner=$noSmoothCorner, version=$version"
        )
        return iconRadius
    }

    /**
     * 设置窗口半径（从场景获取）
     *
     * @param isStartRadius 是否为起始半径
     */
    fun setWindowRadiusByScene(
        isStartRadius: Boolean,
        context: Context? = null,
        predictBackCorner: Float? = null,
    ) {
        // 窗口半径也需要考虑平滑圆角支持
        if (windowVersion == 2) {
            // Only a window version of 2 passes supportSmoothRound = true, so versions 0 and 1
            // both get the plain window corner.
            setRadiusByScene(
                isStartRadius,
                context,
                predictBackCorner,
                true,
            )
        } else {
            setRadiusByScene(
                isStartRadius,
                context,
                predictBackCorner,
            )
        }
    }

    /**
     * 设置半径（从场景获取，内部方法）
     *
     * @param isStartRadius 是否为起始半径
     * @param context 上下文对象，可为null
     * @param predictBackCorner 预测返回角度的半径值，可为null
     * @param supportSmoothRound 是否支持平滑圆角
     */
    private fun setRadiusByScene(
        isStartRadius: Boolean,
        context: Context?,
        predictBackCorner: Float? = null,
        supportSmoothRound: Boolean = false,
    ) {
        // While the screen is in the drag-offset state the radius stays 0f, as it does when radius
        // animation is disabled or when no context is given.
        val isOffsetState = OplusScreenDragUtil.isOffsetState()
        var radius = 0f
        // All three conditions must hold before any corner is looked up; a null context falls back
        // to 0f instead of failing.
        if (!isOffsetState && !LauncherAnimConfig.isDisableRadiu() && context != null) {
            radius = when (scene) {
                // For a predictive back release the caller's corner is used as is, and a missing
                // value gives 0f, not the window corner.
                AnimationSceneForRadius.BACK_RELEASE -> predictBackCorner ?: 0f

                // 其他场景按是否支持平滑圆角计算窗口圆角
                else -> LauncherRemoteAnimUtil.getWindowCorner(context, supportSmoothRound)
            }
        }

        // One call fills only one end of the animation, so a caller needs two calls, one with true
        // and one with false, to set both radii.
        if (isStartRadius) {
            startRadius = radius
        } else {
            endRadius = radius
        }

        LogUtils.d(
            TAG,
            "setRadiusBySceneV1: scene=$scene, isStartRadius=$isStartRadius, " +
                    "predictBackCorner=$predictBackCorner"
        )
    }

    /**
     * 获取权重值（统一处理V1.0/V2.0）
     *
     * @param customRectFAnim 自定义矩形浮点动画对象
     * @param iconRect 图标矩形区域
     * @param screenRectF 屏幕矩形区域
     * @param isOpen 是否为展开动画
     * @param progress 动画进度
     * @param isFlexibleWindowScene 是否为可变窗口尺寸的应用类型
     * @return 计算后的windowWeight和iconWeight（FloatArray[windowWeight, iconWeight]）
     */
    fun getRadiusWeight(
        customRectFAnim: CustomRectFSpringAnim,
        iconRect: RectF,
        screenRectF: RectF,
        isOpen: Boolean,
        progress: Float,
        isFlexibleWindowScene: Boolean = false,
    ): FloatArray {
        val iconWeight: Float
        val windowWeight: Float

        // With version 2 the window and icon weights are computed separately; with any other
        // version one V1 result is used for both.
        when (version) {
            2 -> {
                // The window weight always comes from the V2 helper in this branch, whatever the
                // icon version is.
                windowWeight = getRadiusWeight(
                    v2Helper,
                    customRectFAnim,
                    iconRect,
                    screenRectF,
                    isOpen,
                    progress,
                    isFlexibleWindowScene
                )

                // The helper is copied to a local value so the smart cast in the type check below
                // can be applied.
                val tmpHelper = iconWeightHelper
                // When the icon helper is still the V1 type, its progress decides whether to
                // switch up to V2. Example: a weight progress of 0.15 with iconVersion 1 switches
                // to V2, while 0.05 keeps V1.
                if (tmpHelper is OplusLauncherRadiusWeightHelper) {
                    iconWeight = getRadiusWeight(
                        tmpHelper,
                        customRectFAnim,
                        iconRect,
                        screenRectF,
                        isOpen,
                        progress,
                        isFlexibleWindowScene
                    )

                    // 检查是否需要切换到V2.0
                    val weightProgress = (iconWeightHelper as OplusLauncherRadiusWeightHelper).getWeightProgress()
                    // After the switch the icon weight is recomputed with the V2 helper and
                    // returned early, so the frame that switches already uses V2 for the icon.
                    if (weightProgress > 0.1f && iconVersion == 1) {
                        // 切换完成，更新当前版本为V2.0
                        iconVersion = 2
                        // 切换辅助类实例
                        iconWeightHelper = v2Helper
                        // 重新计算一次，确保使用V2.0版本
                        val newIconWeight = getRadiusWeight(
                            iconWeightHelper,
                            customRectFAnim,
                            iconRect,
                            screenRectF,
                            isOpen,
                            progress,
                            isFlexibleWindowScene
                        )
                        LogUtils.d(TAG, "getRadiusWeight: switch iconVersion from V1 to V2 at weightProgress=$weightProgress")
                        return floatArrayOf(windowWeight, newIconWeight)
                    }
                } else {
                    // This result is discarded on purpose: the call only advances the V1 helper's
                    // state so that getWeightProgress reflects this frame before the switch-back
                    // test.
                    getRadiusWeight(
                        v1Helper,
                        customRectFAnim,
                        iconRect,
                        screenRectF,
                        isOpen,
                        progress,
                        isFlexibleWindowScene
                    )

                    // Reading progress from v1Helper rather than iconWeightHelper means the
                    // V2-to-V1 decision always uses the V1 helper's measure, the same one used for
                    // switching up.
                    val weightProgress = v1Helper.getWeightProgress()
                    // Example: with progress 0.08 and iconVersion 2, the icon returns to V1 and is
                    // recomputed with it; at 0.1 it also switches, because the test is "at most
                    // 0.1".
                    if (weightProgress <= 0.1f && iconVersion == 2) {
                        // 切换完成，更新当前版本为V1.0
                        iconVersion = 1
                        // 切换辅助类实例
                        iconWeightHelper = v1Helper
                        // 重新计算一次，确保使用V1.0版本
                        val newIconWeight = getRadiusWeight(
                            iconWeightHelper,
                            customRectFAnim,
                            iconRect,
                            screenRectF,
                            isOpen,
                            progress,
                            isFlexibleWindowScene
                        )
                        LogUtils.d(TAG, "getRadiusWeight: switch iconVersion from V2 to V1 at weightProgress=$weightProgress")
                        return floatArrayOf(windowWeight, newIconWeight)
                    }

                    // No switch happened, so the icon weight comes from whichever helper is
                    // current, which in this branch is the V2 one.
                    iconWeight = getRadiusWeight(
                        iconWeightHelper,
                        customRectFAnim,
                        iconRect,
                        screenRectF,
                        isOpen,
                        progress,
                        isFlexibleWindowScene
                    )
                }
            }
            else -> {
                // Versions 0 and 1 both land here; the single V1 result is used as both the window
                // and the icon weight.
                iconWeight = getRadiusWeight(
                    v1Helper,
                    customRectFAnim,
                    iconRect,
                    screenRectF,
                    isOpen,
                    progress,
                    isFlexibleWindowScene
                )
                // Copying the icon weight makes both array entries equal, so callers always get a
                // two-element array no matter the version.
                windowWeight = iconWeight
            }
        }

        return floatArrayOf(windowWeight, iconWeight)
    }

    /**
     * 获取权重值（基于宽度，统一处理V1.0/V2.0）
     *
     * @param currentWidth 当前宽度
     * @param iconViewWidth 图标宽度
     * @param targetWidth 目标宽度
     * @param isOpen 是否为展开动画
     * @param progress 动画进度
     * @return 计算后的windowWeight和iconWeight（FloatArray[windowWeight, iconWeight]）
     */
    fun getRadiusWeightByWidth(
        currentWidth: Float,
        iconViewWidth: Int,
        targetWidth: Int,
        isOpen: Boolean,
        progress: Float,
    ): FloatArray {
        val iconWeight: Float
        val windowWeight: Float

        // Mirrors getRadiusWeight using widths instead of rects, with the same 0.1 switching
        // thresholds and the same early return when a switch happens.
        when (version) {
            2 -> {
                // The current iconRadiusWeightType field is passed explicitly here, so a type
                // change between frames takes effect on the next call.
                windowWeight = getRadiusWeightByWidth(
                    v2Helper,
                    currentWidth,
                    iconViewWidth,
                    targetWidth,
                    isOpen,
                    iconRadiusWeightType,
                    progress
                )

                // Copied to a local value so that the type check can smart-cast it.
                val tmpHelper = iconWeightHelper
                if (tmpHelper is OplusLauncherRadiusWeightHelper) {
                    iconWeight = getRadiusWeightByWidth(
                        tmpHelper,
                        currentWidth,
                        iconViewWidth,
                        targetWidth,
                        isOpen,
                        iconRadiusWeightType,
                        progress
                    )

                    // 检查是否需要切换到V2.0
                    val weightProgress = (iconWeightHelper as OplusLauncherRadiusWeightHelper).getWeightProgress()
                    // Progress above 0.1 while still on icon version 1 moves the icon to V2 and
                    // recomputes this frame's icon weight with V2.
                    if (weightProgress > 0.1f && iconVersion == 1) {
                        // 切换完成，更新当前版本为V2.0
                        iconVersion = 2
                        // 切换辅助类实例
                        iconWeightHelper = v2Helper
                        // 重新计算一次，确保使用V2.0版本
                        val newIconWeight = getRadiusWeightByWidth(
                            iconWeightHelper,
                            currentWidth,
                            iconViewWidth,
                            targetWidth,
                            isOpen,
                            iconRadiusWeightType,
                            progress
                        )
                        LogUtils.d(TAG, "getRadiusWeightByWidth: switch iconVersion from V1 to V2 at weightProgress=$weightProgress")
                        return floatArrayOf(windowWeight, newIconWeight)
                    }
                } else {
                    // Run only to update the V1 helper's progress; its return value is ignored.
                    getRadiusWeightByWidth(
                        v1Helper,
                        currentWidth,
                        iconViewWidth,
                        targetWidth,
                        isOpen,
                        iconRadiusWeightType,
                        progress
                    )

                    // The switch-back test reads the V1 helper's progress as updated by the call
                    // just above.
                    val weightProgress = v1Helper.getWeightProgress()
                    if (weightProgress <= 0.1f && iconVersion == 2) {
                        // 切换完成，更新当前版本为V1.0
                        iconVersion = 1
                        // 切换辅助类实例
                        iconWeightHelper = v1Helper
                        // 重新计算一次，确保使用V1.0版本
                        val newIconWeight = getRadiusWeightByWidth(
                            iconWeightHelper,
                            currentWidth,
                            iconViewWidth,
                            targetWidth,
                            isOpen,
                            iconRadiusWeightType,
                            progress
                        )
                        return floatArrayOf(windowWeight, newIconWeight)
                    }

                    // With no switch, the current icon helper supplies the icon weight.
                    iconWeight = getRadiusWeightByWidth(
                        iconWeightHelper,
                        currentWidth,
                        iconViewWidth,
                        targetWidth,
                        isOpen,
                        iconRadiusWeightType,
                        progress
                    )
                }
            }
            else -> {
                // Versions other than 2 use V1 for both weights, so the two array entries are
                // equal.
                iconWeight = getRadiusWeightByWidth(
                    v1Helper,
                    currentWidth,
                    iconViewWidth,
                    targetWidth,
                    isOpen,
                    iconRadiusWeightType,
                    progress
                )
                windowWeight = iconWeight
            }
        }

        return floatArrayOf(windowWeight, iconWeight)
    }

    /**
     * 根据方向处理器设置半径（按图标版本计算v1.0/v2.0）
     *
     * @param isStartRadius 是否为起始半径
     * @param orientationHandler 方向处理器
     * @param windowRectF 窗口矩形区域
     * @param iconSize 图标尺寸
     * @param iconRadius 图标半径
     */
    fun setRadiusByOrientation(
        isStartRadius: Boolean,
        orientationHandler: PagedOrientationHandler,
        windowRectF: RectF,
        iconSize: Float,
        iconRadius: Float,
    ) {
        // The choice follows iconVersion, which may have changed during earlier weight calls, not
        // the window version.
        if (iconVersion == 2) {
            setRadiusByOrientationHandlerV2(
                isStartRadius,
                orientationHandler,
                windowRectF,
                iconSize,
                iconRadius
            )
        } else {
            setRadiusByOrientationHandlerV1(
                isStartRadius,
                orientationHandler,
                windowRectF,
                iconSize,
                iconRadius
            )
        }
    }

    /**
     * 根据图标与窗口矩形映射并设置半径
     *
     * @param isStartRadius 是否为起始半径
     * @param windowRectF 窗口矩形区域
     * @param iconRectF 图标矩形区域
     * @param iconRadius 图标半径
     * @param windowRadius 窗口半径
     * @return 计算后的半径值
     */
    fun setRadiusByOrientation(
        isStartRadius: Boolean,
        windowRectF: RectF,
        iconRectF: RectF,
        iconRadius: Float,
        windowRadius: Float,
    ): Float {
        // Maps the icon's corner onto the window rect; unlike the other setter, this ignores the
        // disabled-radius config and the version fields.
        val calculatedRadius = IntegrationRemoteAnimUtil.mapIconCornerToWindow(
            windowRectF,
            iconRectF,
            iconRadius,
            windowRadius,
        )

        // Stores the mapped value in one end only, and also returns it so the caller can use it at
        // once.
        if (isStartRadius) {
            startRadius = calculatedRadius
        } else {
            endRadius = calculatedRadius
        }

        LogUtils.d(
            TAG,
            "setRadiusByOrientation: scene=$scene, isStartRadius=$isStartRadius, calculatedRadius=$calculatedRadius"
        )
        return calculatedRadius
    }


    // ========== 内部辅助方法 ==========

    /**
     * 获取图标半径（V1.0版本）
     */
    private fun getIconRadiusV1(
        context: Context?,
        view: View?,
        iconSize: Float,
        iconSizeFromDp: Float,
        config: IconRadiusConfig,
    ): Float {
        // When radius animation is disabled, this returns before setting iconRadiusWeightType or
        // noSmoothCorner, so both keep the values from any earlier call.
        if (LauncherAnimConfig.isDisableRadiu()) {
            return 0f
        }

        // 预设 ICON对应的半径类型
        iconRadiusWeightType = when {
            // The cases are tested in order, so a fixed-type config wins over the round flag and
            // over any item type.
            config.isFixed1002 -> 1002
            // The round flag selects this type only when icon radius is not round; with round
            // icons it falls through to the scene-based type.
            config.isRoundFlag && !IconUtils.isIconRadiusRound() -> 1003
            else -> when (scene) {
                // Swipe-to-home reads the type from the config, since no view tag is used there;
                // other scenes read the tagged item's type, and both fall back to -1.
                AnimationSceneForRadius.SWIPE_TO_HOME -> config.iconType ?: -1
                else -> (view?.tag as? ItemInfo)?.itemType ?: -1
            }
        }

        // 设置无平滑圆角标志
        val itemInfo = view?.tag as? ItemInfo
        // True only for a tagged item shown as a bubble text view or inside a shortcut container
        // that occupies a 1x2 or 2x1 grid.
        val isTypeRoundedDockIcon = itemInfo != null &&
                (view is OplusBubbleTextView || view?.parent is ShortcutContainer) &&
                (itemInfo.hasGrid1x2() || itemInfo.hasGrid2x1())

        // Example: with round icons, a round-flag config or such a dock item turns smooth corners
        // off, and so does a null view in every case, which zeroes all versions.
        noSmoothCorner =
            ((config.isRoundFlag || isTypeRoundedDockIcon) && IconUtils.isIconRadiusRound()) || view == null

        // 根据不同类型计算图标半径
        return when {
            // Branch order matters: a card config wins over the big-folder, morph, Breeno and
            // default cases even if those flags are set too.
            config.isCard -> getCardRadius(context, view, iconSizeFromDp, config)
            config.isBigFolder == true -> IconUtils.getFolderIconRadius(context, iconSize, 1, 1, true)
            // The type check on the tag guards the unchecked cast inside getMorphIconRadius; if
            // the tag has another type, the default radius is used.
            config.isMorph && view?.tag is ItemInfoWithIcon -> getMorphIconRadius(
                context,
                view,
                iconSize,
                iconSizeFromDp
            )

            // Breeno indicator radius does not depend on context, view or icon size.
            config.isBreeno -> getBreenoIndicatorRadius()
            else -> getDefaultRadius(context, iconSize, view)
        }
    }

    /**
     * 获取图标半径（V2.0版本）
     */
    private fun getIconRadiusV2(
        context: Context?,
        view: View?,
        iconSize: Float,
        iconSizeFromDp: Float,
        config: IconRadiusConfig,
    ): Float {
        LogUtils.d(TAG, "getIconRadiusV2: V2.0 implementation - TODO, fallback to V1")
        // TODO: V2.0版本的实现，先使用V1版本作为兜底
        return getIconRadiusV1(context, view, iconSize, iconSizeFromDp, config)
    }


    /**
     * 根据方向处理器设置半径（V1.0版本）
     */
    private fun setRadiusByOrientationHandlerV1(
        isStartRadius: Boolean,
        orientationHandler: PagedOrientationHandler,
        windowRectF: RectF,
        iconSize: Float,
        iconRadius: Float,
    ) {
        // Disabled radius animation gives 0f; otherwise the orientation handler converts the icon
        // radius for a window of this rect.
        val result = if (LauncherAnimConfig.isDisableRadiu()) {
            0f
        } else {
            // The radius is derived from the window rect, the icon size and the icon radius
            // together, so it changes with the window shape and is not a copy of iconRadius.
            orientationHandler.calculateWindowRadiusToHome(windowRectF, iconSize, iconRadius)
        }

        if (isStartRadius) {
            startRadius = result
        } else {
            endRadius = result
        }
        LogUtils.d(
            TAG,
            "setRadiusByOrientationHandlerV1: scene=$scene, isStartRadius=$isStartRadius, calculatedRadius=$result"
        )
    }

    /**
     * 根据方向处理器设置半径（V2.0版本）
     * TODO 待修改
     */
    private fun setRadiusByOrientationHandlerV2(
        isStartRadius: Boolean,
        orientationHandler: PagedOrientationHandler,
        windowRectF: RectF,
        iconSize: Float,
        iconRadius: Float,
    ) {
        LogUtils.d(
            TAG,
            "setStartRadiusByOrientationHandlerV2: V2.0 implementation - TODO, fallback to V1"
        )
        // TODO: V2.0版本的实现，先使用V1版本作为兜底
        setRadiusByOrientationHandlerV1(
            isStartRadius,
            orientationHandler,
            windowRectF,
            iconSize,
            iconRadius
        )
    }

    /**
     * 获取卡片半径
     */
    private fun getCardRadius(
        context: Context?,
        view: View?,
        iconSizeFromDp: Float,
        config: IconRadiusConfig,
    ): Float {
        // Like the caller's dispatch, the order decides: a widget host view uses its own corner
        // before any config flag is checked.
        return when {
            // Widget views carry their own corner radius, so config flags and icon size are
            // ignored.
            view is LauncherAppWidgetHostView -> view.widgetCornerRadius.toFloat()
            // Needs a LauncherCardInfo tag; any other tag or a null view gives 0f.
            config.isAS1x2QueryCard -> (view?.tag as? LauncherCardInfo)?.roundCornerRadius?.toFloat() ?: 0f
            // The remaining card types both compute their radius from the dp-based icon size, not
            // the raw size.
            config.isOnePlusTwoCard -> IconUtils.getOnePlusTwoCardRadius(
                context,
                iconSizeFromDp
            ).toFloat()

            else -> IconUtils.getBigFolderOrCardRadius(context, iconSizeFromDp).toFloat()
        }
    }

    /**
     * 获取融合图标半径
     */
    private fun getMorphIconRadius(
        context: Context?,
        view: View?,
        iconSize: Float,
        iconSizeFromDp: Float,
    ): Float {
        // Safe only because getIconRadiusV1 checks that the tag is ItemInfoWithIcon before calling
        // this.
        val itemInfoWithIcon = view?.tag as ItemInfoWithIcon
        return IconUtils.getFolderIconRadius(
            context,
            iconSizeFromDp,
            itemInfoWithIcon.spanX,
            itemInfoWithIcon.spanY,
            true
        )
    }

    /**
     * 获取Breeno指示器半径
     */
    private fun getBreenoIndicatorRadius(): Float {
        // Gives 0f when no page indicator exists or it reports no background radius.
        return BreenoIndicatorAnimationRunner.getPageIndicator()?.getBackgroundRadius()?.toFloat() ?: 0f
    }

    /**
     * 获取默认半径
     */
    private fun getDefaultRadius(
        context: Context?,
        iconSize: Float,
        view: View?,
    ): Float {
        // Only swipe-to-home uses the theme's icon config; every other scene asks IconUtils, which
        // also receives the view.
        return when (scene) {
            // The false argument is passed to the theme's icon config on every swipe-to-home call.
            AnimationSceneForRadius.SWIPE_TO_HOME -> LauncherIconConfig.getInstance().getIconRadius(iconSize, false)
            else -> IconUtils.getIconOrFolderRadius(context, iconSize, view)
        }
    }

    /**
     * 获取权重值（统一处理，私有方法）
     *
     * @param weightHelper 权重辅助类实例
     * @param customRectFAnim 自定义矩形浮点动画对象
     * @param iconRect 图标矩形区域
     * @param screenRectF 屏幕矩形区域
     * @param isOpen 是否为展开动画
     * @param progress 动画进度
     * @param isFlexibleWindowScene 是否为可变窗口尺寸的应用类型
     * @return 计算后的权重值
     */
    private fun getRadiusWeight(
        weightHelper: IRadiusWeightHelper,
        customRectFAnim: CustomRectFSpringAnim,
        iconRect: RectF,
        screenRectF: RectF,
        isOpen: Boolean,
        progress: Float,
        isFlexibleWindowScene: Boolean = false,
    ): Float {
        // The weight type comes from the shared field rather than a parameter, so whichever
        // getIconRadius overload ran last decides it.
        return weightHelper.updateCurrentRadiusWeight(
            customRectFAnim,
            iconRect,
            screenRectF,
            isOpen,
            iconRadiusWeightType,
            progress,
            isFlexibleWindowScene
        )
    }

    /**
     * 获取权重值（基于宽度，统一处理，私有方法）
     *
     * @param weightHelper 权重辅助类实例
     * @param currentWidth 当前宽度
     * @param iconViewWidth 图标宽度
     * @param targetWidth 目标宽度
     * @param isOpen 是否为展开动画
     * @param iconRadiusWeightType 图标半径权重类型
     * @param progress 动画进度
     * @return 计算后的权重值
     */
    private fun getRadiusWeightByWidth(
        weightHelper: IRadiusWeightHelper,
        currentWidth: Float,
        iconViewWidth: Int,
        targetWidth: Int,
        isOpen: Boolean,
        iconRadiusWeightType: Int,
        progress: Float,
    ): Float {
        // Every call updates the given helper's internal state, which is why the public methods
        // call the V1 helper even when they discard its result.
        return weightHelper.updateCurrentRadiusWeight(
            currentWidth,
            iconViewWidth,
            targetWidth,
            isOpen,
            iconRadiusWeightType,
            progress
        )
    }
}
