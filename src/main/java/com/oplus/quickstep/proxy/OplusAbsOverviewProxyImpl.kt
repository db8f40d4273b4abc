/*
 * Binder stub for ILauncherProxy that forwards calls from system UI to the TouchInteractionService
 * given to it. Calls that touch service or UI state are moved to the main executor; many others
 * only log an error. For system UI state flags, a main-thread callback first updates the
 * lock-screen marker in RecentsViewAnimUtil, then refreshes the user-unlocked state, and then
 * stores the new flags. It then notifies the service, passing the flags it held before. Subclasses
 * must provide drag-scroll consumer registration and may override the rotation touch helper, which
 * is null by default.
 */
package com.oplus.quickstep.proxy

import android.graphics.Region
import android.os.Bundle
import android.os.IRemoteCallback

import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTaskAnimationManager
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsActivity
import com.android.quickstep.RotationTouchHelper
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TouchInteractionService
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer
import com.android.systemui.shared.recents.ILauncherProxy
import com.android.systemui.shared.system.QuickStepContract
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.appswitch.AppSwitchController
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * The basic interface for oplusquickstep to implement binder communication interfaces.
 */
abstract class OplusAbsOverviewProxyImpl(private var mSercice: TouchInteractionService): ILauncherProxy.Stub() {

    private companion object {
        private const val TAG = "OplusOverviewProxyImpl"
    }

    /**
     * Flags that mSysuiFlagChangedCallback applies to the device state.
     */
    private var mSysuiFlags: Long = 0
    /**
     * Same sequence as interceptOnSystemUiStateChanged, without the lock-screen marker but with a
     * blur active-time update, and it uses the stored mSysuiFlags.
     */
    private val mSysuiFlagChangedCallback = Runnable {
        LogUtils.d("", TAG, "execute flag changed callback, and the new flag is ${QuickStepContract.getSystemUiStateString(mSysuiFlags)}")
        OplusBlurProperties.updateLastUserActiveTime(mSercice)
        updateUserLockedStateIfNeed(mSysuiFlags)
        val currentState = mSercice.mDeviceState.systemUiStateFlags
        mSercice.mDeviceState.setSystemUiFlags(mSysuiFlags)
        mSercice.onSystemUiFlagsChanged(currentState)
    }

    fun getContext() = mSercice

    /**
     * Always reports the toggle as handled once the service has been asked to toggle overview.
     */
    fun interceptOnOverviewToggle(): Boolean {
        mSercice.onOverviewToggle()
        return true
    }

    /**
     * The service decides whether the input monitor must be rebuilt; it is only re-initialized
     * when that check returns true.
     */
    private fun initInputMonitorWithCheck() {
        val shouldInit = mSercice.forceUpdateMonitorIfNeed()
        LogUtils.d("", TAG, "initInputMonitorWithCheck: shouldInit = $shouldInit")
        if (shouldInit) {
            mSercice.initInputMonitor()
        }
    }

    /**
     * In both branches runAlarm runs on this executor's handler after duration ms; when the CPU
     * booster asks for a speed-up, only the posting itself is handed to UI_HELPER_EXECUTOR.
     */
    private fun LooperExecutor.postDelayedinUIhelper(runAlarm: Runnable, duration: Long) {
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                handler.postDelayed(runAlarm, duration)
            }
        } else {
            handler.postDelayed(runAlarm, duration)
        }
    }

    /**
     * Returns true at once, before the flags are applied; the work is posted as an asynchronous
     * message, so handler synchronization barriers do not hold it back.
     */
    fun interceptOnSystemUiStateChanged(flag: Long): Boolean {
        val callbackMsg = android.os.Message.obtain()
        callbackMsg.isAsynchronous = true
        callbackMsg.callback = Runnable {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "interceptOnSystemUiStateChanged: set sysUiFlags to =${QuickStepContract.getSystemUiStateString(flag)}")
            }
            // The marker is set on the first flag with the lock bit and is cleared only when
            // isUserUnlock matches.
            if (!RecentsViewAnimUtil.isGoingToLockScreen && isUserLock(flag)) {
                RecentsViewAnimUtil.isGoingToLockScreen = true
            }
            if (isUserUnlock(flag)) {
                RecentsViewAnimUtil.isGoingToLockScreen = false
            }
            // The unlocked state is refreshed before the flags are stored, so
            // onSystemUiFlagsChanged already sees it.
            updateUserLockedStateIfNeed(flag)
            // Read before setSystemUiFlags so that the service receives the previous flags for
            // comparison.
            val currentState = mSercice.mDeviceState.systemUiStateFlags
            mSercice.mDeviceState.setSystemUiFlags(flag)
            mSercice.onSystemUiFlagsChanged(currentState)
        }
        Executors.MAIN_EXECUTOR.handler.sendMessage(callbackMsg)
        return true
    }

    override fun onOverviewHidden(triggeredFromAltTab: Boolean, triggeredFromHomeKey: Boolean) {
        LogUtils.d("", TAG, "onOverviewHidden(), fromAltTab=$triggeredFromAltTab, fromHomeKey=$triggeredFromHomeKey")

        // Acts only on a hide caused by the home key and not by alt-tab, and only when overview
        // runs in its own activity separate from home; that activity is then sent home on the main
        // thread.
        if (!triggeredFromAltTab && triggeredFromHomeKey)  {
            val tracker = mSercice.mOverviewComponentObserver.activityInterface
            val activity = tracker.getCreatedActivity()
            if (activity != null && !mSercice.mOverviewComponentObserver.isHomeAndOverviewSame) {
                Executors.MAIN_EXECUTOR.execute { (activity as RecentsActivity).startHome() }
            }
        }
    }

    /**
     * This and the similar overrides below only log an error and return.
     */
    override fun touchAutoDim(displayid: Int, reset: Boolean) {
        LogUtils.e(TAG, "called touchAutoDim without implementation")
    }

    override fun checkNavBarModes(displayId: Int) {
        LogUtils.e(TAG, "called checkNavBarModes without implementation")
    }

    override fun transitionTo(displayId: Int, barMode: Int, animate: Boolean) {
        LogUtils.e(TAG, "called transitionTo without implementation")
    }

    override fun finishBarAnimations(displayId: Int) {
        LogUtils.e(TAG, "called finishBarAnimations without implementation")
    }

    override fun onTransitionModeUpdated(barMode: Int, checkBarModes: Boolean) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onTransitionModeUpdated $barMode,checkBarModes $checkBarModes")
        }
    }

    override fun onNavigationBarLumaSamplingEnabled(displayId: Int, enable: Boolean) {
        LogUtils.e(TAG, "called onNavigationBarLumaSamplingEnabled without implementation")
    }

    /**
     * The static long-press marker is written on the main thread, not on the binder thread.
     */
    override fun notifyHomeHandleTriggerLongPress() {
        Executors.MAIN_EXECUTOR.execute {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "notifyHomeHandleTriggerLongPress")
            }
            OplusCuiInputConsumer.mSystemUiLongPressed = true
        }
    }

    override fun enterStageSplitFromRunningApp(leftOrTopTaskPosition: Boolean) {
        LogUtils.e(TAG, "called enterStageSplitFromRunningApp without implementation")
    }

    override fun onDisplayAddSystemDecorations(display: Int) {
        LogUtils.e(TAG, "called onDisplayAddSystemDecorations without implementation")
    }

    /**
     * The input monitor is checked before the gesture-region transaction is executed through
     * SystemUiProxy.
     */
    override fun onInitialize(bundle: Bundle?) {
        initInputMonitorWithCheck()
        SystemUiProxy.INSTANCE.get(mSercice).executeGestureRegionChangedTransaction()
    }

    override fun onAssistantOverrideInvoked(invocationType: Int) {
        LogUtils.e(TAG, "called onAssistantOverrideInvoked without implementation")
    }

    override fun onTaskbarToggled() {
        LogUtils.e(TAG, "called onTaskbarToggled without implementation")
    }

    override fun getPreAppIcon() {
        LogUtils.d("", TAG, "getPreAppIcon()")
        AppSwitchController.INSTANCE.get(mSercice).onGetAppIcon()
    }

    override fun appTransitionPending(pending: Boolean) {
        LogUtils.e(TAG, "called appTransitionPending without implementation")
    }

    override fun onUnbind(reply: IRemoteCallback?) {
        LogUtils.e(TAG, "called onUnbind without implementation")
    }

    override fun onDisplayRemoved(display: Int) {
        LogUtils.e(TAG, "called onDisplayRemoved without implementation")
    }

    override fun onNavbarInitialize() {
        LogUtils.e(TAG, "called onNavbarInitialize without implementation")
    }

    override fun onDisplayRemoveSystemDecorations(display: Int) {
        LogUtils.e(TAG, "called onDisplayRemoveSystemDecorations without implementation")
    }

    override fun onActiveNavBarRegionChanges(activeRegion: Region?) {
        LogUtils.d("", TAG, "onActiveNavBarRegionChanges(), region=$activeRegion")
        // The region, which may be null, is stored as the deferred gesture region on the main
        // thread.
        Executors.MAIN_EXECUTOR.execute { mSercice.mDeviceState.setDeferredGestureRegion(activeRegion) }
    }

    override fun updateWallpaperVisibility(displayId: Int, visible: Boolean) {
        LogUtils.e(TAG, "called updateWallpaperVisibility without implementation")
    }

    override fun switchPreApp(side: Int) {
        LogUtils.d("", TAG, "getPreAppIcon(), side=$side")
        // side is passed to the controller unchanged.
        AppSwitchController.INSTANCE.get(mSercice).onSwitchToPreAppSideGesture(side)
    }

    override fun switchPreAppCurvedGesture() {
        LogUtils.d("", TAG, "switchPreAppCurvedGesture()")
        AppSwitchController.INSTANCE.get(mSercice).onSwitchToPreAppCurvedGesture()
    }

    /**
     * Replies with an empty Bundle once the recents animation has really finished. If it already
     * has, the reply is sent right away on the binder thread; otherwise the reply is queued to run
     * once on the finish. A null reply sends nothing.
     */
    override fun startCircleToSearchOnRecentsAnimRealFinish(reply: IRemoteCallback?) {
        LogUtils.d(TAG, "startCircleToSearchOnRecentsAnimRealFinish isRecentsAnimRealFinish=${OplusBaseTaskAnimationManager.isRecentsAnimRealFinish}")
        val finishCallback = Runnable {
            try {
                val extra = Bundle()
                reply?.sendResult(extra)
            } catch (e: Throwable) {
                LogUtils.e(TAG, "startCircleToSearchOnRecentsAnimRealFinish, fail: $e")
            }
        }
        if (OplusBaseTaskAnimationManager.isRecentsAnimRealFinish) {
            finishCallback.run()
        } else {
            // If the service instance or its animation manager is null, no reply is queued.
            OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager?.runOnceOnRecentsAnimRealFinish(finishCallback)
        }

    }

    override fun notifyCapsuleChange(bundle: Bundle) {
        // The capsule bundle is handed to CapsuleManager on the main thread.
        Executors.MAIN_EXECUTOR.execute { CapsuleManager.onCapsuleChange(bundle) }
    }

    /**
     * Default for subclasses that have no rotation helper.
     */
    open fun getRotationTouchHelper(): RotationTouchHelper? {
        return null
    }

    /**
     * Subclasses provide this pair to attach and detach a consumer for drag scrolling.
     */
    abstract fun registerDragScrollConsumer(inputConsumer: InputConsumer)
    abstract fun unRegisterDragScrollConsumer()

    // Bits of the system UI state flags that mark the locked and keyguard states
    private fun isUserLock(stateFlag: Long) = (0x20000000L and stateFlag) != 0L
    /**
     * Unlock is not the negation of isUserLock, because both bits must be clear. For example, flag
     * 0x40 alone gives false for both checks, so isGoingToLockScreen keeps its value.
     */
    private fun isUserUnlock(stateFlag: Long) = ((0x40L and stateFlag) == 0L) && ((0x20000000L and stateFlag) == 0L)

    /**
     * The state only ever moves from locked to unlocked: once isUserUnlocked is true, nothing is
     * queried. UserManager is consulted only while keyguard is not showing in newFlags, and a null
     * UserManager leaves the state unchanged.
     */
    private fun updateUserLockedStateIfNeed(newFlags: Long) {
        LogUtils.d(TAG, "updateUserLockedStateIfNeed: pre update isUserUnLocked: ${mSercice.mDeviceState.isUserUnlocked}")
        if (!mSercice.mDeviceState.isUserUnlocked) {
            if (!mSercice.mDeviceState.isKeyguardShowing(newFlags)) {
                val isUserUnlocked = mSercice.getSystemService(android.os.UserManager::class.java)?.isUserUnlocked(android.os.Process.myUserHandle())
                isUserUnlocked?.let { mSercice.mDeviceState.isUserUnlocked = it }
                LogUtils.i(TAG, "updateUserLockedStateIfNeed: update user unlock state to $isUserUnlocked")
            }
        }
    }
}
