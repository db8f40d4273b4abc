/*
 * Tracks which special device modes are active as bits in one integer, plus which pull-down scene
 * is current, and uses them to pick the non-gesture input consumer and swipe callback for a touch
 * session. It also classifies the running task: a default home differing from the overview
 * component, a task of activity type 2 from another package, a force-excluded task, or a zoom
 * window. addFlag and removeFlag change the mode bits, which hasFlag, createInputConsumer,
 * needIgnoreToRecents and the other mode checks read. One shared instance exists, reached through
 * the companion singleton holder.
 */
package com.oplus.quickstep.gesture.helper

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.android.common.config.ConfigLogger
import com.android.common.debug.DebugLogHelper
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.VibrationUtils
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.OplusOverviewCommandHelperImpl
import com.android.quickstep.OverviewCommandHelper
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.systemui.shared.recents.utilities.TaskUtils
import com.android.systemui.shared.system.PackageManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.inputconsumer.ChildModeInputConsumer
import com.oplus.quickstep.gesture.inputconsumer.FocusModeInputConsumer
import com.oplus.quickstep.gesture.inputconsumer.NonGestureInputConsumer
import com.oplus.quickstep.gesture.inputconsumer.StudyModeInputConsumer
import com.oplus.quickstep.gesture.inputconsumer.SuperPowerSaveModeInputConsumer
import com.oplus.quickstep.gesture.inputconsumer.WellBeingAssistantModeInputConsumer
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.quickstep.utils.SingletonHolder
import java.util.function.Consumer

class SpecialSceneHelper private constructor() {
    /**
     * Bit set of SpecialScene values. It starts at DEFAULT_FLAG (1), so with no mode added it
     * reads 1, and with only FLEXIBLE_TASK_VIEW_MODE added it reads 65.
     */
    private var mUsedSpecialInputConsumerFlag: Int = SpecialScene.DEFAULT_FLAG.value
    /**
     * Volatile, so a scene written on one thread is visible to readers on other threads without
     * locking.
     */
    @Volatile
    private var mCurrentPullDownScene: PullDownScene = PullDownScene.NONE

    enum class PullDownScene {
        NONE,
        GLOBAL_SEARCH,
        SHELF,
        HIASSISTANT
    }

    /**
     * Each value is a distinct power of two, so every mode owns one bit of the flag integer;
     * needIgnorRecents marks modes whose swipe may only go home and never to recents.
     */
    enum class SpecialScene(
        val modeName: String,
        val value: Int,
        val needIgnorRecents: Boolean
    ) {
        DEFAULT_FLAG("DEFAULT_FLAG", 1, false),
        CHILD_MODE("CHILD_MODE", 2, true),
        SUPER_POWERSAVE_MODE("SUPER_POWERSAVE_MODE", 4, true),
        FOCUS_MODE("FOCUS_MODE", 8, true),
        STUDY_MODE("STUDY_MODE", 16, true),
        WELL_BEING_ASSISTANT_MODE("WELL_BEING_ASSISTANT_MODE", 32, true),
        FLEXIBLE_TASK_VIEW_MODE("FLEXIBLE_TASK_VIEW_MODE", 64, false);

        fun needIgnoreToRecents(): Boolean {
            return this.needIgnorRecents
        }
    }
    /**
     * The companion is the singleton holder, built from a reference to the private constructor, so
     * outside code cannot create a second instance.
     */
    companion object INSTANCE : SingletonHolder<SpecialSceneHelper>(::SpecialSceneHelper) {
        private const val NUMBER_4 = 4
        private const val NUMBER_5 = 5
        private const val NUMBER_6 = 6
        private const val TAG = "SpecialSceneHelper"
    }
    /**
     * Injection is allowed only when the running top task is not reported as a zoom window by
     * isZoomWindowShown.
     */
    private fun canInjectedEvent(gestureState: OplusGestureState): Boolean {
        return !isZoomWindowShown(gestureState.getRunningTask().topTask)
    }

    /**
     * Callback for the default consumer. On a home swipe it injects key event 4 only when
     * interruption is supported, a multi-open animation is running and the last consumer is an
     * OplusOtherActivityInputConsumer, after adding that consumer's recents callback listener;
     * otherwise it injects 3. Otherwise the service toggles overview, or command 4 is queued
     * through whichever helper type is present. Every path ends with a vibration.
     */
    private fun getSwipeAction(context: Context, overviewCommandHelper: OverviewCommandHelper, lastInputConsumer: InputConsumer?): Consumer<Boolean> {
        return Consumer { toHome ->
            var animState = OplusAnimManager.getAnimController().animState
            val inputConsumerName = lastInputConsumer?.name
            LogUtils.i("", "SpecialSceneHelper", "getSwipeAction: toHome = " + toHome + ", animationState = " + animState + ", type=" + inputConsumerName)
            if (toHome) {
                if (OplusAnimManager.supportInterruption() && OplusAnimManager.getAnimController().isMultiOpen() && lastInputConsumer is OplusOtherActivityInputConsumer) {
                    lastInputConsumer.addRecentsAnimationCallbackListener()
                    OplusInputInjectorUtils.notifyInjectKeyEvent(4)
                } else {
                    OplusInputInjectorUtils.notifyInjectKeyEvent(3)
                }
            } else if (overviewCommandHelper is OplusOverviewCommandHelperImpl) {
                if (context is OplusBaseTouchInteractionService) {
                    context.onOverviewToggle(false)
                } else {
                    overviewCommandHelper.addOplusCommand(4)
                }
            } else {
                overviewCommandHelper.addCommand(4)
            }
            VibrationUtils.vibrate(context, 0)
        }
    }

    /**
     * Callback for restricted modes: a swipe that is not toward home returns at once, so recents
     * can never be opened from these modes.
     */
    private fun getSwipeActionWithoutRecents(context: Context): Consumer<Boolean> {
        return Consumer { toHome ->
            if (!toHome) {
                return@Consumer
            }
            OplusInputInjectorUtils.notifyInjectKeyEvent(3)
            VibrationUtils.vibrate(context, 0)
        }
    }

    fun addFlag(flag: SpecialScene) {
        DebugLogHelper.logConcat("addFlag -> ", flag.modeName, "", "SpecialSceneHelper")
        // OR sets the mode's bit and leaves other bits alone, so adding an already set mode
        // changes nothing; for example 1 | 8 gives 9.
        this.mUsedSpecialInputConsumerFlag = flag.value or this.mUsedSpecialInputConsumerFlag
    }

    fun canUseGestureInputConsumer(runningTaskInfo: ActivityManager.RunningTaskInfo?, observer: OverviewComponentObserver, pkg: String): Boolean {
        // Short-circuits left to right, so the package manager query in isDifferentDefaultHome
        // runs first and later checks are skipped once one matches.
        return isDifferentDefaultHome(runningTaskInfo, observer) || isOtherFallbackHome(runningTaskInfo, pkg) || isForceExludedTask(runningTaskInfo)
    }

    fun clearPullDownScene() {
        DebugLogHelper.logConcat("clearPullDownScene -> ", mCurrentPullDownScene.name, "", "SpecialSceneHelper")
        mCurrentPullDownScene = PullDownScene.NONE
    }

    /**
     * Modes are tested in fixed priority order, so if CHILD_MODE and FOCUS_MODE are both set, the
     * child mode consumer wins. Only the final fallback can open recents.
     */
    fun createInputConsumer(context: Context, gestureState: OplusGestureState,
                            overviewCommandHelper: OverviewCommandHelper, deveiceState: RecentsAnimationDeviceState,
                            lastInputConsumer: InputConsumer?): InputConsumer {
        var inputCreate: NonGestureInputConsumer;
        if (hasFlag(SpecialScene.CHILD_MODE)) {
            inputCreate = ChildModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.SUPER_POWERSAVE_MODE)) {
            inputCreate = SuperPowerSaveModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.FOCUS_MODE)) {
            inputCreate = FocusModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.STUDY_MODE)) {
            inputCreate = StudyModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else if (hasFlag(SpecialScene.WELL_BEING_ASSISTANT_MODE)) {
            inputCreate = WellBeingAssistantModeInputConsumer(context, getSwipeActionWithoutRecents(context))
        } else {
            // needInject is updated only on the default path; the mode branches leave its previous
            // value in place.
            OplusInputInterceptHelper.get().needInject = canInjectedEvent(gestureState)
            inputCreate = NonGestureInputConsumer(context, getSwipeAction(context, overviewCommandHelper, lastInputConsumer))
        }
        // Every created consumer receives the device state, whichever branch built it.
        inputCreate.recentsAnimationDeviceState = deveiceState
        return inputCreate
    }

    fun getPullDownScene(): PullDownScene {
        return this.mCurrentPullDownScene
    }

    fun hasFlag(flag: SpecialScene): Boolean {
        // Masks the mode's bit; with flags 9, FOCUS_MODE gives 9 & 8 = 8, so true, while
        // CHILD_MODE gives 9 & 2 = 0, so false.
        return (flag.value and this.mUsedSpecialInputConsumerFlag) != 0
    }

    private fun isDifferentDefaultHome(runningTaskInfo: ActivityManager.RunningTaskInfo?, overviewComponentObserver: OverviewComponentObserver): Boolean {
        val home = overviewComponentObserver.isHomeAndOverviewSame()
        // When home and overview are the same component, this returns false without querying the
        // package manager.
        if (home) {
            return false
        }
        val defaultHome = PackageManagerWrapper.getInstance().getHomeActivities(ArrayList())
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("",
                "SpecialSceneHelper",
                "isDifferentDefaultHome: defaultHome = " + defaultHome + ", topActivity = " + runningTaskInfo?.topActivity
            )
        }
        // True only when both values are non-null and the running task's top activity equals the
        // default home activity.
        return defaultHome != null && runningTaskInfo != null && defaultHome == runningTaskInfo.topActivity
    }

    /**
     * The package comes from the base intent component or else the intent's package; the class
     * comes from the top activity or else the component. A null task or base intent gives false.
     */
    private fun isForceExludedTask(runningTaskInfo: ActivityManager.RunningTaskInfo?): Boolean {
        var pkg: String?;
        var className: String?
        var baseActivityClassName = ""
        var baseIntent = runningTaskInfo?.baseIntent
        if (runningTaskInfo == null || baseIntent == null) {
            return false
        }
        pkg = baseIntent.component?.packageName
        if (pkg == null) {
            pkg = baseIntent.`package`
        }
        className = runningTaskInfo.topActivity?.className
        if (className == null) {
            className = baseIntent.component?.className
        }
        // The base activity class is gathered only for the safe-center package; for every other
        // package an empty string is passed to the excluded-task lookup.
        if (TextUtils.equals(pkg, OplusSpecialListHelper.SAFECENTER_PACKAGE_NAME)) {
            var baseActivity = runningTaskInfo.baseActivity
            if (baseActivity == null) {
                baseActivity = baseIntent.component
            }
            baseActivityClassName = baseActivity?.className ?: ""
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", "SpecialSceneHelper",
                "isForceExludedTask: pkg = " + pkg + ", className = " + className + ", baseActivity=" + baseActivityClassName + " ")
        }
        // A missing or empty package or class means the task cannot be matched, so it is not
        // excluded.
        if (pkg.isNullOrEmpty() || className.isNullOrEmpty()) {
            return false
        }
        pkg = pkg!!
        className = className!!
        return OplusSpecialListHelper.getInstance().isForceExcludedTask(pkg, className, baseActivityClassName)
    }

    fun isFromPullDown(scene: PullDownScene): Boolean {
        return this.mCurrentPullDownScene == scene
    }

    /**
     * While FOCUS_MODE is still set this reports false; once cleared, a home intent whose
     * component package is the focus mode package counts as exiting focus mode.
     */
    fun isInExitFocusMode(homeIntent: Intent?): Boolean {
        if (hasFlag(SpecialScene.FOCUS_MODE)) {
            return false
        }
        val pkg = homeIntent?.component?.packageName
        return TextUtils.equals(pkg, CommonSettingsValueProxy.FOCUS_MODE_PKG)
    }

    fun isInFlexibleTaskView(): Boolean {
        val flag = hasFlag(SpecialScene.FLEXIBLE_TASK_VIEW_MODE)
        LogControllerWriter.logBoolean("isInFlexibleTaskView = ", "", "SpecialSceneHelper", flag)
        return flag
    }

    fun isInPullDownScene(): Boolean {
        return this.mCurrentPullDownScene != PullDownScene.NONE
    }

    fun isOtherFallbackHome(runningTaskInfo: ActivityManager.RunningTaskInfo?, pkg: String): Boolean {
        var result = false
        try {
            val atc = runningTaskInfo?.configuration?.windowConfiguration?.activityType
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("",
                    "SpecialSceneHelper",
                    "isOtherFallbackHome: activityType = " + atc + ", topActivity = " + runningTaskInfo?.topActivity + ", pkg = " + pkg
                )
            }
            // A null task leaves the activity type null, so the result stays false; any exception
            // is logged and also yields false.
            if (atc != null && atc == 2) {
                if (!TextUtils.equals(runningTaskInfo?.topActivity?.packageName, pkg)) {
                    result = true
                }
            }
        } catch (e: Throwable) {
            LogUtils.w("", "SpecialSceneHelper", "isOtherFallbackHome: e = " + e)
        }
        return result
    }

    fun isUsedSpecialInputConsumer(): Boolean {
        ConfigLogger.logInt(
            "isUsedSpecialInputConsumer = ", mUsedSpecialInputConsumerFlag, "", "SpecialSceneHelper")
        // True for any flag value other than exactly 1 or 65; adding CHILD_MODE gives 3, so true,
        // and removing DEFAULT_FLAG entirely gives 0, which is also true.
        return (mUsedSpecialInputConsumerFlag != SpecialScene.DEFAULT_FLAG.value && mUsedSpecialInputConsumerFlag != (SpecialScene.DEFAULT_FLAG.value
            or SpecialScene.FLEXIBLE_TASK_VIEW_MODE.value));
    }

    fun isZoomWindowShown(runningTaskInfo: ActivityManager.RunningTaskInfo?): Boolean {
        var result: Int;
        var isFlexibleFloating = false
        try {
            // A null task or any exception sets the mode to 1, which never matches 100, so such
            // cases report no zoom window.
            if (runningTaskInfo != null) {
                isFlexibleFloating = TaskUtils.isFlexibleFloatingWindow(runningTaskInfo)
                // 100 stands for a flexible floating window
                result = 100
                if (!isFlexibleFloating) {
                    result = runningTaskInfo.configuration.windowConfiguration.windowingMode
                }
            } else {
                result = 1
            }
        } catch (e: Throwable) {
            LogUtils.w("", "SpecialSceneHelper", "isZoomWindowShown: e = " + "NullPointerException")
            result = 1
        }
        LogUtils.d("",
            "SpecialSceneHelper",
            "isZoomWindowShown: windowMode = " + result + "; isFlexibleFloatingWindow = " + isFlexibleFloating
        )
        // True for a flexible floating window, or for a task whose windowing mode itself reads
        // 100.
        if (result == 100) {
            return true
        }
        return false
    }

    fun needIgnoreToRecents(): Boolean {
        // Stops at the first set mode whose needIgnorRecents is true; DEFAULT_FLAG and
        // FLEXIBLE_TASK_VIEW_MODE never make this true.
        for (ss in SpecialScene.entries) {
            if (hasFlag(ss) && ss.needIgnoreToRecents()) {
                return true
            }
        }
        return false
    }

    fun removeFlag(flag: SpecialScene) {
        DebugLogHelper.logConcat("removeFlag -> ", flag.modeName, "", "SpecialSceneHelper")
        // ANDs with the inverted bit, so only that mode is cleared and removing an unset mode
        // changes nothing; for example 9 & ~8 gives 1.
        this.mUsedSpecialInputConsumerFlag = this.mUsedSpecialInputConsumerFlag and flag.value.inv()
    }

    fun setPullDownScene(scene: PullDownScene) {
        DebugLogHelper.logConcat("setPullDownScene -> ", scene.name, "", "SpecialSceneHelper")
        mCurrentPullDownScene = scene
    }
}
