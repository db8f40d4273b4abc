/*
 * Tracks display rotation across configuration changes and decides whether the launcher window
 * rotates seamlessly. parseConfiguration resets the shared state, then reads the support bit and
 * the start-rotation bit from the extra configuration flag and records the current rotation.
 * getSystemRotationAngle then takes the start rotation as the baseline when one was given, returns
 * the signed quarter-turn difference to the current rotation (0 for 180-degree flips and unknown
 * values), and stores the current rotation as the next baseline. updateSystemSeamlessSupport
 * combines the system bit with launcher state checks and writes the window's rotation animation.
 * All state lives in this object and is shared between calls; init seeds the first baseline.
 */
package com.android.launcher.rotation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.OplusBaseConfiguration
import android.os.Debug
import android.view.Surface
import android.view.WindowManager

import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.google.android.libraries.gsa.launcherclient.OverlayService
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.util.OplusTypeCastingHelper

import kotlin.jvm.JvmStatic

/**
 * title : RotationWindowFlagUtils
 * describe ： 解析系统下发的无感旋转 flag，计算旋转角度并设置窗口旋转动画
 *
 * mSystemSeamlessSupport 系统是否支持无感旋转
 *  mStartRotation 系统下发的起始旋转方向
 *  mCurrentRotation 当前显示旋转方向
 *  mLastRotation 上一次记录的旋转方向
 */
object RotationWindowFlagUtils {
    // the start rotation angle is 0 degree
    private const val FLAG_SYSTEM_START_ROTATION_0 = 1 shl 6
    // the start rotation angle is 90 degree
    private const val FLAG_SYSTEM_START_ROTATION_90 = 1 shl 7
    // the start rotation angle is 180 degree
    private const val FLAG_SYSTEM_START_ROTATION_180 = 1 shl 8
    // the start rotation angle is 270 degree
    private const val FLAG_SYSTEM_START_ROTATION_270 = 1 shl 9
    // the app self rotation anim flag
    private const val FLAG_APP_SELF_ROTATION_ANIM = 1 shl 5
    private const val TAG = "RotationWindowFlagUtils"
    private const val ROTATION_180 = 180
    private const val ROTATION_90 = 90
    private const val ROTATION_360 = 360
    /**
     * Set from the extra configuration flag in parseConfiguration and reset to false at the start
     * of every call.
     */
    private var mSystemSeamlessSupport = false
    /**
     * Surface.ROTATION_* value taken from the start-rotation bits, or -1 when none is set; when
     * present, getSystemRotationAngle uses it as the baseline.
     */
    private var mStartRotation = -1
    private var mCurrentRotation = -1
    /**
     * Baseline for the next angle: seeded by init and overwritten with mCurrentRotation after each
     * getSystemRotationAngle call.
     */
    private var mLastRotation = -1

     /**
      * 系统与 launcher 同时支持时才支持无感旋转
      */
    @JvmStatic
    fun isSystemSeamlessSupport(launcher: Launcher?) :Boolean{
        return mSystemSeamlessSupport && isLauncherSeamlessSupport(launcher)
    }


    @JvmStatic
    fun init(launcher: Activity?){
        val configuration = launcher?.resources?.configuration
        // Seeds the baseline so that the first angle calculation has something to compare against;
        // with no activity or configuration it ends up as -1.
        mLastRotation = getCurrentRotation(launcher, configuration)
        val currentOrientation = configuration?.orientation
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Initialized rotation: ${rotationToString(mLastRotation)}, " +
                "orientation: ${orientationToString(currentOrientation)}")
        }
    }

    @JvmStatic
    private fun calculateRotationAngle(currentRotation:Int):Int{

        if (mLastRotation == -1) {
            LogUtils.e(TAG, "calculateRotationAngle lastRotation is -1, no rotation needed")
            return 0
        }
        val diff = calculateRotationDifference(mLastRotation, currentRotation)
        // A flip such as ROTATION_0 to ROTATION_180 keeps the orientation, so it yields 0, just
        // like an unknown baseline.
        if (diff == ROTATION_180 || diff == -ROTATION_180) {
            LogUtils.d(TAG, "calculateRotationAngle orientation unchanged, no rotation needed")
            return 0
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Rotation change detected: From ${rotationToString(mLastRotation)} " +
                "to ${rotationToString(currentRotation)}, Diff: $diff°")
        }
        return diff
    }

    @JvmStatic
     fun getSystemRotationAngle(): Int {
        // A start rotation from the system replaces the stored baseline; the replacement is logged
        // to file only when the two values differ.
        if (mStartRotation != -1) {
            val startRotation = mStartRotation
            if (startRotation != mLastRotation) {
                val message =
                    "getSystemRotationAngle change lastRotation from $mLastRotation to $startRotation"
                LogUtils.toFile(TAG, message)
            }
            mLastRotation = mStartRotation
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getSystemRotationAngle lastRotation $mLastRotation")
            }
        }

        val rotationAngle = calculateRotationAngle(mCurrentRotation)
        // The current rotation becomes the baseline even when it is -1, in which case the next
        // call yields 0 unless a start rotation is parsed.
        mLastRotation = mCurrentRotation

        return rotationAngle
    }

    @JvmStatic
    @SuppressLint("OLauncherRuleMissingMemberComment")
    fun parseConfiguration(launcher: com.android.launcher.Launcher?, newConfig: Configuration?) {
        var flag = 0
        // Resetting first means a null configuration leaves support off and both rotations at -1;
        // a missing extra configuration still records the current rotation below.
        mSystemSeamlessSupport = false
        mStartRotation = -1
        mCurrentRotation = -1

        if (newConfig == null) {
            LogUtils.toFile(TAG, "parseConfiguration failed, newConfig is null!")
            return
        }

        // 从扩展配置的 flag 中读取系统是否支持无感旋转及起始旋转方向
        OplusTypeCastingHelper.typeCasting(
            OplusBaseConfiguration::class.java,
            newConfig
        )?.let {
            it.getOplusExtraConfiguration()?.apply {
                flag = getFlag()
                // Support depends only on the app-self-rotation-animation bit (1 shl 5).
                mSystemSeamlessSupport = (flag and FLAG_APP_SELF_ROTATION_ANIM) != 0

                // The start bits are tested from 0 up to 270 degrees and the first set bit wins;
                // if none is set, mStartRotation stays -1.
                if ((flag and FLAG_SYSTEM_START_ROTATION_0) != 0){
                    mStartRotation = Surface.ROTATION_0
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_90) != 0){
                    mStartRotation = Surface.ROTATION_90
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_180) != 0){
                    mStartRotation = Surface.ROTATION_180
                } else if ((flag and FLAG_SYSTEM_START_ROTATION_270) != 0){
                    mStartRotation = Surface.ROTATION_270
                }
            }
        }

        mCurrentRotation = getCurrentRotation(launcher, newConfig)
        LogUtils.toFile(TAG, "parseConfiguration systemSeamlessSupport:$mSystemSeamlessSupport, " +
            "startRotation:$mStartRotation, currentRotation:$mCurrentRotation, flag:0x${Integer.toHexString(flag)}")
    }

    /**
     * 结合 launcher 当前状态判断是否支持无感旋转，并设置窗口旋转动画
     */
    @JvmStatic
    fun updateSystemSeamlessSupport(launcher: Launcher?): Boolean {
        // This holds the system bit alone. Because the result is an AND, the two values differ
        // only when the system supports seamless rotation and a launcher check fails, which is the
        // only case logged. mSystemSeamlessSupport itself is not changed.
        val lastIsSystemSeamlessSupport = mSystemSeamlessSupport
        val isLauncherSeamlessSupport = isLauncherSeamlessSupport(launcher)

        val isSeamlessSupport = mSystemSeamlessSupport && isLauncherSeamlessSupport
        if (lastIsSystemSeamlessSupport != isSeamlessSupport) {
            LogUtils.toFile(TAG, "updateSystemSeamlessSupport isSeamlessSupport from " +
                "$lastIsSystemSeamlessSupport to $isSeamlessSupport, " +
                "isLauncherSeamlessSupport:$isLauncherSeamlessSupport")
        }

        // The result is passed to the window on every call, subject to the early returns in
        // setSystemWindowSeamlessFlag, so a failing launcher check switches the window back to the
        // rotate animation.
        setSystemWindowSeamlessFlag(launcher, isSeamlessSupport)

        return isSeamlessSupport
    }

    /**
     * 获取当前显示旋转方向，优先从配置中读取，获取失败返回 -1
     */
    @JvmStatic
    @SuppressLint("OLauncherRuleMissingMemberComment")
    private fun getCurrentRotation(launcher: Activity?, newConfig: Configuration?):Int {
        // The return inside apply leaves the function as soon as the configuration carries a
        // window configuration, so its display rotation takes priority over the WindowManager
        // fallback.
        newConfig?.windowConfiguration?.apply { return displayRotation }

        var windowManager: WindowManager? = null
        val wm = launcher?.getSystemService(Context.WINDOW_SERVICE)
        if (wm is WindowManager) {
            windowManager = wm
        }
        // Yields -1 when there is neither a usable configuration nor a WindowManager.
        return windowManager?.defaultDisplay?.rotation ?: -1
    }

    @JvmStatic
    private fun setSystemWindowSeamlessFlag(launcher: Activity?, isSystemSeamlessSupport: Boolean) {
        if (launcher == null) {
            LogUtils.d(TAG, "setSystemWindowSeamlessFlag return, activity is null")
            return
        }
        // Without rotation layout switching, the window's rotation animation is left as it is.
        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation().not()){
            LogUtils.d(TAG, "setSystemWindowSeamlessFlag return, not support seamless rotation")
            return
        }
        LogUtils.toFile(TAG, "setSystemWindowSeamlessFlag isSystemSeamlessSupport: " +
            "$isSystemSeamlessSupport, callsStack: ${Debug.getCallers(5)}")
        val window = launcher.window
        val winParam = window.attributes
        winParam.rotationAnimation = if (isSystemSeamlessSupport) {
            WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS
        } else {
            WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE
        }
        // Assigning the attributes back is what makes the window apply the new rotationAnimation.
        window.attributes = winParam
    }


    /**
     * 判断 launcher 当前状态是否支持无感旋转
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    private fun isLauncherSeamlessSupport(launcher: Launcher?): Boolean {
        // The checks run in order and the first one that fails returns false, logging its reason.
        if (launcher == null) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, because launcher is null")
            return false
        }

        if (!ScreenRotationHelper.isTableSupportSeamlessRotation()) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport is not support seamlessRotation, because not table device or not A A+ AnimationLevel")
            return false
        }

        if (!launcher.stateManager.isInStableState(LauncherState.NORMAL)) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not NORMAL state")
            return false
        }

        if (!launcher.hasBeenResumed()) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not hasBeenResumed")
            return false
        }

        OverlayService.getInstance(launcher)?.apply {
            if (client?.mAssistScreenShowing == true) {
                LogUtils.d(TAG, "isLauncherSeamlessSupport false, is mAssistScreenShowing")
                return false
            }
        }
        // A null lock state counts as locked, the same as any value other than 1.
        val curScreenLockState = launcher.getCurScreenLockState()
        // 锁屏状态为 1 时表示已解锁
        if (curScreenLockState == null
            || curScreenLockState.lockState != 1
        ) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, is not unlock")
            return false
        }

        if (launcher.workspace?.isPageInTransition == true) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isPageInTransition")
            return false
        }

        if (launcher.workspace?.isPageViewLayoutTransitionRunning == true) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isPageViewLayoutTransitionRunning")
            return false
        }
        // 是否有悬浮View 元服务，卡片页
        if (AbstractFloatingView.getOpenView<AbstractFloatingView>(launcher, 109051903) != null) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, has open view")
            return false
        }

        // 处在手势等动画中不进行旋转支持
        if (TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.GESTURE_TO_HOME.id)
            || TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.MENU_BACK_TO_HOME.id)
            || TracePrintUtil.isWindowAnimating(TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME.id)
        ) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isWindowAnimating")
            return false
        }

        //拖拽状态不旋转
        if (launcher.dragLayer?.isDraggingStateOrAnimatingToOverview == true) {
            LogUtils.d(TAG, "isLauncherSeamlessSupport false, isDraggingStateOrAnimatingToOverview")
            return false
        }
        return true
    }

    @JvmStatic
    private fun rotationToString(rotation:Int):String{
        // Used only for log text; any value outside the four Surface constants prints UNKNOWN.
        return when (rotation) {
            Surface.ROTATION_0 -> "0° (PORTRAIT)"
            Surface.ROTATION_90 -> "90° (LANDSCAPE)"
            Surface.ROTATION_180 -> "180° (REVERSE PORTRAIT)"
            Surface.ROTATION_270 -> "270° (REVERSE LANDSCAPE)"
            else -> "UNKNOWN"
        }
    }

    @JvmStatic
    private fun orientationToString(orientation: Int?):String{
        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
            Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            Configuration.ORIENTATION_UNDEFINED -> "UNDEFINED"
            else -> "UNKNOWN"
        }
    }

    @JvmStatic
    private fun calculateRotationDifference(fromRotation: Int, toRotation: Int): Int {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so each index equals the value; an
        // unknown value such as -1 gives index -1, and the function returns 0.
        val lastRotation = intArrayOf(Surface.ROTATION_0,Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270)

        val fromIndex = lastRotation.indexOf(fromRotation)
        val toIndex = lastRotation.indexOf(toRotation)

        if (fromIndex == -1 || toIndex == -1) {
            LogUtils.e(TAG, "calculateRotationDifference Invalid rotation state")
            return 0
        }

        // Each index step is 90 degrees, and the result is folded into -180..180. From
        // ROTATION_270 (3) to ROTATION_0 (0) gives -270, returned as +90. From ROTATION_0 to
        // ROTATION_270 gives 270, returned as -90. From 0 to 2 gives exactly 180, which stays 180.
        var diff = (toIndex - fromIndex) * ROTATION_90
        return when {
            diff > ROTATION_180 -> diff - ROTATION_360
            diff < -ROTATION_180 -> diff + ROTATION_360
            else -> diff
        }
    }

}
