/*
 * Decides whether system gestures, one-handed actions and assistant gestures may start. It
 * combines the SystemUI state bitmask in mSystemUiStateFlags with the navigation mode,
 * NavigationController state, taskbar and mistouch status, and the rotation touch helper.
 * Subclasses assign the flags, mode, mDisplayController and mRotationTouchHelper, and may override
 * open hooks such as isHomeDisabled, isOverviewDisabled and isGestureBlockedActivity, which return
 * false here. Construction registers a touch-bounds listener on NavigationController, and
 * onDestory releases it. The reset methods reach the transformer only when the touch helper is an
 * OplusRotationTouchHelperImpl; otherwise they do nothing.
 */
package com.android.quickstep

import android.app.ActivityManager
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.Surface

import com.android.common.util.DisplayUtils
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.util.DisplayController
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.QuickStepContract
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.FastGestureHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController

/**
 * Most getters here read mSystemUiStateFlags directly, so their results change as soon as a
 * subclass reassigns that field.
 */
open class OplusBaseRecentsAnimationDeviceState {

    @JvmField
    protected var mAssistantAvailable = false
    @JvmField
    protected var mIsUserUnlocked = false
    @JvmField
    protected var mSystemUiStateFlags: Long = 0
    /**
     * Must be assigned before any method that reads display info runs, including the touch-bounds
     * callback, or the lateinit access throws.
     */
    lateinit var mDisplayController: DisplayController
    @JvmField
    var displayRotation: Int = 0
    private var hasAppOpeningAnim: Boolean = false
    @JvmField
    protected var mMode: DisplayController.NavigationMode = DisplayController.NavigationMode.THREE_BUTTONS
    /**
     * When true, canStartSystemGesture treats the navigation bar as visible even if the hidden bit
     * 2 is set.
     */
    @JvmField
    var ignoreNavHidden = false
    /**
     * Must be assigned before gesture checks or reset calls run, for the same lateinit reason as
     * mDisplayController.
     */
    lateinit var mRotationTouchHelper: RotationTouchHelper

    init {
        // NavigationController keeps this listener until onDestory releases it, and each touch
        // bounds change rebuilds swipe regions from the current display info.
        NavigationController.get().setTouchBoundsChangeListener(object :
            NavigationController.TouchBoundsChangeListener {
            override fun onTouchBoundsChange() {
                resetSwipeRegionsForce()
            }
        })
    }

    /**
     * Computes a permissive result from several independent sources, then vetoes it with SystemUI
     * flag bits, the swipe-up restriction and the keyguard.
     */
    open fun canStartSystemGesture(): Boolean {
        val navbarNotHidden = !isNavbarHidden() || ignoreNavHidden
        val isFastGesture = FastGestureHelper.isFastGesture()
        // In a three-button mode, a hidden bar also cancels the 0x20000 override below, so that
        // override cannot bypass a hidden three-button bar.
        val navbarHiddenWithThreeBtn =
            isButtonNavMode() && isNavbarHidden()
        // 0x20000：忽略导航栏可见性
        val ignoreBarVisibility =
            (mSystemUiStateFlags and 0x20000L != 0L) && !navbarHiddenWithThreeBtn
        val isTaskListFrozen = mRotationTouchHelper.isTaskListFrozen
        val isGestureNavbarHidden =
            NavigationController.get().isGestureNavbarHidden
        val isGestureBackHomeBack =
            NavigationController.get().isSwipeUpGestureWithKeysModeSideBack
        val isTaskbarPresentAndNotStashed = TaskbarStateUtils.isTaskbarPresentAndNotStashed()
        val isDisabledSwipeUpTask = CustomizeRestrictionManager.isDisabledSwipeUpTask()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "canStartSystemGesture: navbarNotHidden = $navbarNotHidden, ignoreNavHidden = $ignoreNavHidden" +
                        ", isFastGesture = $isFastGesture, navbarHiddenWithThreeBtn = $navbarHiddenWithThreeBtn" +
                        ", ignoreBarVisibility = $ignoreBarVisibility" +
                        ", isTaskListFrozen = $isTaskListFrozen" +
                        ", isGestureNavbarHidden = $isGestureNavbarHidden" +
                        ", isGestureBackHomeBack = $isGestureBackHomeBack" +
                        ", isMistouchEnable= ${MistouchTracker.isMistouchActive}" +
                        ", isButtonNavMode = ${isButtonNavMode()}" +
                        ", hasGestures = ${mMode.hasGestures}" +
                        ", isTaskbarPresentAndNotStashed = $isTaskbarPresentAndNotStashed" +
                        ", MistouchTracker.isAllow=${MistouchTracker.enabled}" +
                        ", isDisabledSwipeUpTask = $isDisabledSwipeUpTask" +
                        ", isKeyGuardShowing = $isKeyguardShowing" +
                        ", isKeyguardShowingOccluded = $isKeyguardShowingOccluded" +
                        ", isBouncerVisible = $isBouncerVisible" +
                        ", mSystemUiStateFlags = ${
                            QuickStepContract.getSystemUiStateString(
                                mSystemUiStateFlags
                            )
                        }"
            )
        }
        // Any one term is enough. The gesture-navbar-hidden term is vetoed when the taskbar is
        // shown unstashed while mistouch is off, or when the keyguard is occluded with the bouncer
        // visible. Example: in gesture mode with the bar hidden and mistouch inactive, the last
        // term is true, so result is true and only the flag checks below remain.
        val result =
            (navbarNotHidden || ignoreBarVisibility || isTaskListFrozen || isFastGesture || (isGestureNavbarHidden && (!(isTaskbarPresentAndNotStashed && !MistouchTracker.enabled) && !(isKeyguardShowingOccluded && isBouncerVisible))) || isGestureBackHomeBack || (!MistouchTracker.isMistouchActive && !isButtonNavMode()))
        // Lets button navigation modes with gestures pass even when both the 0x100 and 0x80 bits
        // are set.
        val buttonNavWithGestures = isButtonNavMode() && mMode.hasGestures
        if (result) {
            val flags = mSystemUiStateFlags
            // 以下系统界面状态会阻止手势
            if ((flags and 0x40000000L == 0L) && (flags and 0x10000000000L == 0L) &&
                ((flags and 0x100L == 0L) || (flags and 0x80L == 0L) || buttonNavWithGestures) &&
                !isDisabledSwipeUpTask && !isKeyguardShowing
            ) {
                return true
            }
        }
        // Reached when result is false or any blocking condition holds.
        return false
    }


    /**
     * A looser variant of canStartSystemGesture that skips mistouch, fast gesture, taskbar,
     * keyguard and the blocking bits, and does not cancel the 0x20000 override in three-button
     * mode.
     */
    fun canStartWithNavHidden(): Boolean {
        val navbarNotHidden =
            (mSystemUiStateFlags and 2L == 0L)
        val ignoreBarVisibility =
            (mSystemUiStateFlags and 0x20000L != 0L)
        val isTaskListFrozen = mRotationTouchHelper.isTaskListFrozen
        val isGestureNavbarHidden =
            NavigationController.get().isGestureNavbarHidden
        val isGestureBackHomeBack =
            NavigationController.get().isSwipeUpGestureWithKeysModeSideBack
        val result =
            navbarNotHidden || ignoreBarVisibility || isTaskListFrozen || isGestureNavbarHidden || isGestureBackHomeBack
        return result
    }

    open fun canTriggerOneHandedAction(ev: MotionEvent?): Boolean {
        val displayInfo = mDisplayController.info
        val touchInRegion = mRotationTouchHelper.touchInOneHandedModeRegion(ev)
        LogUtils.d(
            "",
            TAG,
            "canTriggerOneHandedAction: touchInRegion = $touchInRegion, rotation = ${displayInfo.rotation}"
        )
        // Only ROTATION_0 and ROTATION_180 pass; for example, a touch inside the region at
        // ROTATION_90 returns false.
        return touchInRegion && (displayInfo.rotation != Surface.ROTATION_90 && displayInfo.rotation != Surface.ROTATION_270)
    }

    fun setHasAppOpeningAnim(hasAppOpeningAnim: Boolean){
        this.hasAppOpeningAnim = hasAppOpeningAnim
    }

    fun getHasAppOpeningAnim(): Boolean{
        return this.hasAppOpeningAnim
    }

    fun canTriggerAssistant(running: ActivityManager.RunningTaskInfo?): Boolean {
        // Only true while lock-to-app is not active and the running task is not gesture-blocked;
        // the base class blocks no activity.
        return !ActivityManagerWrapper.getInstance().isLockToAppActive && !isGestureBlockedActivity(running)
    }

    /**
     * Requires both a valid assistant and a touch inside the assistant region reported by the
     * orientation touch transformer.
     */
    fun isAssistantActionValid(ev: MotionEvent): Boolean {
        return isAssitantValid() && mRotationTouchHelper.mOrientationTouchTransformer.touchInAssistantRegion(
            ev
        )
    }

    fun isAssitantValid(): Boolean {
        // Because && binds tighter than ||, a disabled assistant gesture is still valid in
        // THREE_BUTTONS_GESTURE mode when that mode has gestures, but never when
        // mAssistantAvailable is false.
        return mAssistantAvailable && (!QuickStepContract.isAssistantGestureDisabled(mSystemUiStateFlags) || mMode == DisplayController.NavigationMode.THREE_BUTTONS_GESTURE && mMode.hasGestures)
    }

    open fun isButtonNavMode(): Boolean {
        // Identity comparison is equivalent to equals for enum constants.
        return mMode === DisplayController.NavigationMode.THREE_BUTTONS || mMode === DisplayController.NavigationMode.THREE_BUTTONS_GESTURE
    }

    open fun isGestureBlockedActivity(runningTaskInfo: ActivityManager.RunningTaskInfo?): Boolean {
        return false
    }

    open fun isHomeDisabled(): Boolean {
        return false
    }

    /**
     * Always false unless a subclass overrides both isHomeDisabled and isOverviewDisabled, since
     * the hooks here return false.
     */
    fun isKeyguardOccludedAndDisableHomeOverView(): Boolean {
        return isHomeDisabled() && isOverviewDisabled() && isKeyguardShowingOccluded
    }

    fun isNavbarHidden(): Boolean {
        return mSystemUiStateFlags and 2L != 0L
    }

    /**
     * Same as the occluded variant, but it keys on the plain keyguard-showing bit 0x40 instead of
     * 0x200.
     */
    fun isOnKeyguardDisableHomeOverView(): Boolean {
        return isHomeDisabled() && isOverviewDisabled() && isKeyguardShowing
    }

    open fun isOverviewDisabled(): Boolean {
        return false
    }

    fun isSysUiStateNavBarHidden(): Boolean {
        return mSystemUiStateFlags and 2L != 0L
    }

    open fun notifyUserUnlocked() {
    }

    /**
     * 配置中的旋转方向与当前显示信息不一致时，刷新显示信息
     */
    fun onConfigurationChanged(newConfig: Configuration, currentConfig: Configuration) {
        // Only a mismatch between the new configuration's rotation and the cached display info
        // triggers a refresh; currentConfig is not read.
        val newDisplayRotation = newConfig.windowConfiguration.displayRotation
        val currentDisplayRotation = mDisplayController.info.rotation
        if (newDisplayRotation != currentDisplayRotation) {
            LogUtils.w(
                "",
                TAG,
                "onConfigurationChanged different rotation!" + "newDisplayRotation:" + newDisplayRotation + ",currentDisplayRotation=" + currentDisplayRotation + "."
            )
            DisplayUtils.updateDisplayInfo(false)
        }
    }

    fun onDestory() {
        NavigationController.get().releaseTouchBoundChangeListener()
    }

    fun onTouchServiceDestroy() {
        // The explicit cast repeats the type check because smart casts do not apply to a mutable
        // lateinit property.
        if (mRotationTouchHelper is OplusRotationTouchHelperImpl) {
            (mRotationTouchHelper as OplusRotationTouchHelperImpl).removeCallbacks()
        }
    }

    /**
     * Clears the last touch rectangle remembered by the transformer, if it exists.
     */
    fun reset() {
        LogUtils.d("", TAG, "reset()")

        oplusTransformer()?.resetLastTouchRect()
    }

    fun resetActiveRotation() {
        oplusTransformer()?.resetActiveRotation()
    }

    /**
     * Called from the touch-bounds listener; it rebuilds regions unconditionally, whereas
     * resetSwipeRegionsNeeded leaves the decision to the transformer.
     */
    fun resetSwipeRegionsForce() {
        oplusTransformer()?.resetSwipeRegionsForce(mDisplayController.info)
    }

    fun resetSwipeRegionsNeeded() {
        oplusTransformer()?.resetSwipeRegionNeeded(mDisplayController.info)
    }

    /**
     * Returns null when the helper is another implementation or its transformer is not an
     * OplusOrientationTouchTransformerImpl, which turns the reset methods into no-ops.
     */
    private fun oplusTransformer(): OplusOrientationTouchTransformerImpl? {
        if (mRotationTouchHelper is OplusRotationTouchHelperImpl) {
            return ((mRotationTouchHelper as OplusRotationTouchHelperImpl).transformer) as? OplusOrientationTouchTransformerImpl
        }
        return null
    }

    /**
     * notifyUserUnlocked runs on every call with true, including repeated calls, and never on
     * false.
     */
    open fun setUserUnlocked(isUserUnlocked: Boolean) {
        mIsUserUnlocked = isUserUnlocked
        if (mIsUserUnlocked) {
            notifyUserUnlocked()
        }
    }

    /**
     * Combined with isKeyguardShowingOccluded to veto the gesture-navbar-hidden path in
     * canStartSystemGesture.
     */
    private val isBouncerVisible: Boolean
        get() = mSystemUiStateFlags and 8L != 0L

    val isKeyguardShowing: Boolean
        get() = mSystemUiStateFlags and 0x40L != 0L

    /**
     * Applies the same 0x40 test as the property, but to a caller-supplied bitmask, so flags can
     * be checked before they are stored.
     */
    fun isKeyguardShowing(flags: Long): Boolean {
        return flags and 0x40L != 0L
    }

    val isKeyguardShowingOccluded: Boolean
        get() = mSystemUiStateFlags and 0x200L != 0L


    private companion object {
        const val TAG = "OplusBaseRecentsAnimationDeviceState"
    }

}
