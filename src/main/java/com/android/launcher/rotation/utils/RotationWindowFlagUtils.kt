/*
 * Keeps the display rotation state across configuration changes and decides whether the launcher
 * window uses seamless or regular rotation animation. The flow starts with init, which records the
 * starting rotation. On each new configuration, parseConfiguration resets the shared fields and
 * then reads the system flag bits and the current rotation. After that,
 * updateSystemSeamlessSupport combines the system bit with the launcher's own checks and writes
 * the matching rotationAnimation to the window. getSystemRotationAngle then turns the last and
 * current rotations into a signed angle and moves the last rotation forward. All state lives in
 * this singleton's private fields, so each call reads whatever the latest parseConfiguration left
 * there.
 */
package com.android.launcher.rotation.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.OplusBaseConfiguration
import android.os.Debug
import android.view.Surface
import android.view.Window
import android.view.WindowManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.google.android.libraries.gsa.launcherclient.OverlayService
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.util.OplusTypeCastingHelper
import oplus.content.res.OplusExtraConfiguration
import java.lang.Integer

/**
 * 处理屏幕旋转时窗口的无缝旋转标记，
 * 如parseConfiguration解析窗口标记
 */
object RotationWindowFlagUtils {
    private const val TAG = "RotationWindowFlagUtils"

    /**
     * Bit masks tested against the extra configuration flag; at most one of the four rotation bits
     * is used per parse, checked from 0 upward.
     */
    private const val FLAG_APP_SELF_ROTATION_ANIM = 0x20   // 系统支持无缝旋转的标记，对应mSystemSeamlessSupport
    private const val FLAG_SYSTEM_START_ROTATION_0 = 0x40     // 系统切换的屏幕方向对应的flag，对应PORTRAIT方向
    private const val FLAG_SYSTEM_START_ROTATION_90 = 0x80    // 系统切换的屏幕方向对应的flag，对应LANDSCAPE方向
    private const val FLAG_SYSTEM_START_ROTATION_180 = 0x100  // 系统切换的屏幕方向对应的flag，对应REVERSE PORTRAIT方向
    private const val FLAG_SYSTEM_START_ROTATION_270 = 0x200  // 系统切换的屏幕方向对应的flag，对应REVERSE LANDSCAPE方向
    // 屏幕旋转角度常量
    private const val ROTATION_90 = 90
    private const val ROTATION_180 = 180
    private const val ROTATION_360 = 360


    /**
     * Set only by parseConfiguration from the seamless bit; reset to false on every parse,
     * including when the config is null.
     */
    private var mSystemSeamlessSupport = false
    /**
     * A Surface.ROTATION_* value taken from the flag bits, or -1 when no rotation bit was set.
     */
    private var mStartRotation = -1
    /**
     * -1 until parseConfiguration resolves a rotation, and still -1 if neither the config nor the
     * display gives one.
     */
    private var mCurrentRotation = -1
    // 方向变化状态
    private var mLastRotation = -1

    /**
     * 获取从mLastRotation到当前rotation的差值
     */
    @JvmStatic
    fun getSystemRotationAngle(): Int {
        // A system-supplied start rotation takes priority over the rotation remembered from the
        // previous call, so the angle is measured from where the system says the switch began.
        if (mStartRotation != -1) {
            if (mStartRotation != mLastRotation) {
                LogUtils.toFile(TAG, "getSystemRotationAngle change lastRotation from $mLastRotation to $mStartRotation")
            }
            mLastRotation = mStartRotation
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getSystemRotationAngle lastRotation $mLastRotation")
        }

        // For example, last ROTATION_0 and current ROTATION_90 gives 90; once the angle is
        // computed, last is set to current so the next call measures from here.
        val angle = calculateRotationAngle(mCurrentRotation)
        // 更新旋转状态
        mLastRotation = mCurrentRotation

        return angle
    }

    /**
     * 解析配置中的旋转标记
     */
    @JvmStatic
    fun parseConfiguration(launcher: com.android.launcher.Launcher?, newConfig: Configuration?) {
        // The reset comes before the null check so that a failed parse never leaves stale values
        // from an earlier configuration.
        mSystemSeamlessSupport = false
        mStartRotation = -1
        mCurrentRotation = -1

        if (newConfig == null) {
            LogUtils.toFile(TAG, "parseConfiguration failed, newConfig is null!")
            return
        }

        var flag = 0
        // The flag stays 0 when the cast or its extra configuration is null, which leaves the
        // system seamless bit off and the start rotation at -1.
        val oplusBaseConfiguration = OplusTypeCastingHelper.typeCasting(
            OplusBaseConfiguration::class.java, newConfig
        ) as OplusBaseConfiguration?
        if (null != oplusBaseConfiguration) {
            val orc: OplusExtraConfiguration? = oplusBaseConfiguration.oplusExtraConfiguration
            if (null != orc) {
                flag = orc.flag
                // When this bit is clear, isSystemSeamlessSupport and updateSystemSeamlessSupport
                // both report false whatever the launcher's state.
                mSystemSeamlessSupport = (flag and FLAG_APP_SELF_ROTATION_ANIM) != 0
                if ((flag and FLAG_SYSTEM_START_ROTATION_0) != 0) {
                    mStartRotation = Surface.ROTATION_0
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_90) != 0) {
                    mStartRotation = Surface.ROTATION_90
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_180) != 0) {
                    mStartRotation = Surface.ROTATION_180
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_270) != 0) {
                    mStartRotation = Surface.ROTATION_270
                }
            }
        }

        // The rotation is resolved even when no flag bits were found, so the angle can still be
        // computed later.
        mCurrentRotation = getCurrentRotation(launcher, newConfig)
        LogUtils.toFile(TAG, "parseConfiguration systemSeamlessSupport:$mSystemSeamlessSupport, "
                + "startRotation:$mStartRotation, currentRotation:$mCurrentRotation, "
                + "flag:0x${Integer.toHexString(flag)}"
        )
    }

    /**
     * 更新窗口的 systemSeamlessSupport 标记，并返回在这次切换方向中是否支持systemSeamlessSupport
     */
    @JvmStatic
    fun updateSystemSeamlessSupport(launcher: Launcher?): Boolean {
        // The log compares the system bit alone with the combined result; mSystemSeamlessSupport
        // itself is not changed here.
        val lastSupport = mSystemSeamlessSupport
        val launcherSupport = isLauncherSeamlessSupport(launcher)
        // Seamless is used only when both the system bit and every launcher check pass.
        val currentSupport = mSystemSeamlessSupport
                && launcherSupport

        if (lastSupport != currentSupport) {
            LogUtils.toFile(TAG,"updateSystemSeamlessSupport isSeamlessSupport from "
                    + "$lastSupport to $currentSupport, isLauncherSeamlessSupport:$launcherSupport")
        }

        // The window flag is written on every call, not only when the result changes, so the
        // window always matches the returned value.
        setSystemWindowSeamlessFlag(launcher, currentSupport)

        return currentSupport
    }


    @JvmStatic
    private fun calculateRotationAngle(currentRotation: Int): Int {
        // -1 means init has not run and no start rotation was parsed, so there is no reference to
        // measure from.
        if (mLastRotation == -1) {
            LogUtils.e(TAG, "calculateRotationAngle lastRotation is -1, no rotation needed")
            return 0
        }

        val angle = calculateRotationDifference(mLastRotation, currentRotation)

        // A half turn, such as 0 to 180, keeps the same portrait or landscape orientation, so it
        // is reported as no rotation.
        if (angle == ROTATION_180 || angle == -ROTATION_180) {
            LogUtils.d(TAG, "calculateRotationAngle orientation unchanged, no rotation needed")
            return 0
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Rotation change detected: From " +
                    "${rotationToString(mLastRotation)} to ${rotationToString(currentRotation)}, " +
                    "Diff: ${angle}°"
            )
        }
        return angle
    }

    @JvmStatic
    private fun calculateRotationDifference(fromRotation: Int, toRotation: Int): Int {
        // Angles come from positions in this array rather than from the constant values, so each
        // step between neighbours is 90 degrees.
        val rotations = intArrayOf(
            Surface.ROTATION_0,    // 0度 - 正向竖屏
            Surface.ROTATION_90,   // 90度 - 正向横屏
            Surface.ROTATION_180,  // 180度 - 反向竖屏
            Surface.ROTATION_270   // 270度 - 反向横屏
        )

        val fromIndex = rotations.indexOf(fromRotation)
        val toIndex = rotations.indexOf(toRotation)

        // Any value outside the four rotations, including -1, gives 0 instead of an angle.
        if (fromIndex == -1 || toIndex == -1) {
            LogUtils.e(TAG, "calculateRotationDifference Invalid rotation state")
            return 0
        }

        // 计算旋转差值
        var diff = (toIndex - fromIndex) * ROTATION_90

        // 处理周期性变化，确定最小旋转角度
        diff = when {
            // This folds the result into -180..180, for example index 0 to index 3 gives 270,
            // which becomes -90, so a quarter turn is never reported as three quarters.
            diff > ROTATION_180 -> diff - ROTATION_360
            diff < -ROTATION_180 -> diff + ROTATION_360
            else -> diff
        }

        return diff
    }

    @JvmStatic
    private fun rotationToString(rotation: Int): String {
        return when (rotation) {
            Surface.ROTATION_0 -> "0° (PORTRAIT)"
            Surface.ROTATION_90 -> "90° (LANDSCAPE)"
            Surface.ROTATION_180 -> "180° (REVERSE PORTRAIT)"
            Surface.ROTATION_270 -> "270° (REVERSE LANDSCAPE)"
            else -> "UNKNOWN"
        }
    }

    @JvmStatic
    private fun orientationToString(orientation: Int?): String {
        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
            Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            Configuration.ORIENTATION_UNDEFINED -> "UNDEFINED"
            else -> "UNKNOWN"
        }
    }


    /**
     * 入参既可以Launcher，也可以Configuration
     */
    @JvmStatic
    private fun getCurrentRotation(launcher: Activity?, newConfig: Configuration?): Int {
        // The configuration's display rotation is preferred; the default display of the activity's
        // window service is the fallback; -1 is returned when neither is available.
        val rotation = newConfig?.windowConfiguration
            ?.displayRotation
            ?: launcher?.getSystemService(Context.WINDOW_SERVICE)
                .let { it as? WindowManager}
                ?.defaultDisplay?.rotation
            ?: -1
        return rotation
    }

    @JvmStatic
    fun isSystemSeamlessSupport(launcher: Launcher?): Boolean {
        // 系统不支持会立马退出
        if (!mSystemSeamlessSupport) {
            // This early return skips the launcher checks when the system has not offered seamless
            // rotation.
            return false
        }
        return isLauncherSeamlessSupport(launcher)
    }

    /**
     * 用于设置Launcher
     * 是否在用户切换横竖屏等屏幕方向情况下，使用无缝旋转动画
     */
    @JvmStatic
    private fun setSystemWindowSeamlessFlag(launcher: Activity?, isSystemSeamlessSupport: Boolean) {
        if (launcher == null) {
            LogUtils.d(TAG, "setSystemWindowSeamlessFlag return, activity is null")
            return
        }

        // With rotation-layout switching off, the window's existing rotationAnimation is left
        // untouched.
        if (!ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            LogUtils.d(TAG, "setSystemWindowSeamlessFlag return, not support seamless rotation")
            return
        }
        LogUtils.toFile(TAG, "setSystemWindowSeamlessFlag isSystemSeamlessSupport: $isSystemSeamlessSupport, " +
                "callsStack: ${Debug.getCallers(5)}")
        val window: Window = launcher.window
        val params = window.attributes
        params.rotationAnimation = if (isSystemSeamlessSupport)
            WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS else
            WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE
        // The attributes must be assigned back to the window for the changed rotationAnimation to
        // take effect.
        window.attributes = params
    }

    @JvmStatic
    private fun isLauncherSeamlessSupport(launcher: Launcher?): Boolean {

        if (null == launcher) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, because launcher is null")
            return false
        }

        // The checks below run in order and the first failing one returns false, so the debug log
        // shows only that first reason.
        if (!ScreenRotationHelper.isTableSupportSeamlessRotation()) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport is not support seamlessRotation, because not table device or not A A+ AnimationLevel")
            return false
        }

        // Seamless rotation is allowed only while the launcher is stable in the NORMAL state, not
        // during or after a state transition.
        if (!launcher.stateManager.isInStableState(LauncherState.NORMAL)) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not NORMAL state") //是否非一级页面
            return false
        }

        if (!launcher.hasBeenResumed()) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not hasBeenResumed")
            return false
        }

        // A null overlay service or client is treated as no assist screen showing.
        val client = OverlayService.getInstance(launcher)?.client
        if (null != client && client.mAssistScreenShowing) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is mAssistScreenShowing")
            return false
        }

        // A missing lock state counts as not allowed, the same as any lock state other than 1.
        val screenState = launcher.curScreenLockState
        if (null == screenState || screenState.lockState != 1) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not unlock") //是否非解锁状态
            return false
        }

        val workspace = launcher.workspace
        if (null != workspace && workspace.isPageInTransition) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isPageInTransition")
            return false
        }

        if (null != workspace && workspace.isPageViewLayoutTransitionRunning) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isPageViewLayoutTransitionRunning") //是否视图过渡过程中
            return false
        }

        // 检查是否有打开的悬浮视图
        val view = AbstractFloatingView.getOpenView<AbstractFloatingView>(launcher, 109051903)
        // Any open floating view of the requested type blocks seamless rotation.
        if (null != view) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, has open view") // 是否有悬浮窗口
            return false
        }

        // Any one of the three tracked return-to-home window animations in progress blocks
        // seamless rotation.
        if (TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.GESTURE_TO_HOME.id) ||
            TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.MENU_BACK_TO_HOME.id) ||
            TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME.id)) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isWindowAnimating") // 是否有桌面恢复动效
            return false
        }

        // A null drag layer skips this check rather than failing it.
        val oplusDragLayer = launcher.dragLayer
        if (null != oplusDragLayer && oplusDragLayer.isDraggingStateOrAnimatingToOverview) {
            LogUtils.d(
                TAG,
                "isLauncherSeamlessSupport false, isDraggingStateOrAnimatingToOverview"
            ) // 是否拖拽图标
            return false
        }
        return true
    }

    /**
     * 初始化当前屏幕方向
     */
    @JvmStatic
    fun init(launcher: Activity?) {
        val configuration = launcher?.resources?.configuration
        // Seeds the reference rotation so that the first getSystemRotationAngle call has something
        // to measure from; a null activity leaves it at -1.
        mLastRotation = getCurrentRotation(launcher, configuration)
        val orientation = configuration?.orientation
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Initialized rotation: ${rotationToString(mLastRotation)}, " +
                    "orientation: ${orientationToString(orientation)}")
        }
    }
}
