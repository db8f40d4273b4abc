/*
 * A base ISystemUiProxy that forwards selected calls to mSystemUiProxy, and task-listener and
 * recents-cancel calls to mShellTransitions. Both fields are protected and are filled in by
 * subclasses. Every forwarding method logs through checkIfProxyNull when the proxy is null and
 * then skips the call. Any exception from the remote call is caught and logged rather than thrown.
 * Only changeBottomGestureAreaRatio keeps a request made while the proxy is null, to be replayed
 * later by executeGestureRegionChangedTransaction. Several interface methods only log an error,
 * and state holds a STATE_* code that is included in the null-proxy log.
 */
package com.android.quickstep.proxy

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import com.android.common.config.ConfigLogger
import com.android.common.util.CallerLogUtils
import com.android.systemui.shared.recents.ISystemUiProxy
import com.android.wm.shell.shared.IOplusTaskListener
import com.android.wm.shell.shared.IShellTransitions
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.ListenRecentAnimSurfaceControl

/**
 * SystemUiProxy 代理类集合，实现了一些常用的功能
 */
abstract class OplusSystemUiProxyImpl : ISystemUiProxy {
    // --------------------------------------------------------------------------------------------
    // 初始化状态
    // --------------------------------------------------------------------------------------------

    var state = 0

    // --------------------------------------------------------------------------------------------
    // SystemUiProxy
    // --------------------------------------------------------------------------------------------
    @JvmField
    protected var mSystemUiProxy: ISystemUiProxy? = null

    /**
     * When this is null, addTaskListener returns false, and the remove and cancel calls do nothing
     * besides logging.
     */
    @JvmField
    protected var mShellTransitions: IShellTransitions? = null
    /**
     * 待执行的底部手势区域变更
     */
    private var pendingGestureRegionChanged: Runnable? = null

    /**
     * 检查 mSystemUiProxy 是否为空
     */
    fun checkIfProxyNull() {
        // This only logs; each caller still checks for null itself before forwarding.
        if (mSystemUiProxy == null) {
            ConfigLogger.log("checkIfProxyNull: mSystemUiProxy is NULL. state=", state, "", TAG)
        }
    }

    /**
     * 让mSystemUiProxy 为null 时，执行这些特定的ISystemUiProxy 接口请求时， 让framework 不崩溃
     */
    override fun changeBottomGestureAreaRatio(ratio: Float) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.changeBottomGestureAreaRatio(ratio)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call changeBottomGestureAreaRatio, e=$it")
            }
            // Cleared after any attempt, even a failed one, so an older queued ratio cannot later
            // override this one.
            pendingGestureRegionChanged = null
        } else {
            Log.w(TAG, "changeBottomGestureAreaRatio: mSystemUiProxy is null, run " +
                    "changeBottomGestureAreaRatio when mSystemUiProxy is set")
            // Only the latest ratio is kept, because each call made while the proxy is null
            // replaces the previous runnable.
            pendingGestureRegionChanged = Runnable { changeBottomGestureAreaRatio(ratio) }
        }
    }

    fun executeGestureRegionChangedTransaction() {
        LogUtils.d("", TAG, "executeGestureRegionChangedTransaction()")
        // Call this after mSystemUiProxy is set. The replay re-enters
        // changeBottomGestureAreaRatio, which forwards the ratio and clears the pending runnable.
        // If the proxy is still null, the replay re-queues itself, but the next line clears it, so
        // the request is dropped.
        pendingGestureRegionChanged?.run()
        pendingGestureRegionChanged = null
    }

    /**
     * Like the methods below, this has no pending queue: a call made while mSystemUiProxy is null
     * is skipped and lost.
     */
    override fun changeMistouchBarVisiablity(isVisible: Boolean, force: Boolean) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.changeMistouchBarVisiablity(isVisible, force)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call changeMistouchBarVisiablity, e=$it")
            }
        }
    }

    override fun onGetAppIcon(icon: Bitmap?) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.onGetAppIcon(icon)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call onGetAppIcon, e=$it")
            }
        }
    }

    override fun notifyKeyEvent(keyCode: Int) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.notifyKeyEvent(keyCode)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call notifyKeyEvent, e=$it")
            }
        }
    }

    override fun notifySwipeToRecentFinished() {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.notifySwipeToRecentFinished()
            }.onFailure {
                Log.w(TAG, "failed call notifySwipeToRecentFinished, e=$it")
            }
        }
    }

    override fun notifyInjectEvent(down: MotionEvent?, up: MotionEvent?) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.notifyInjectEvent(down, up)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call notifyInjectEvent, e=$it")
            }
        }
    }

    override fun notifyInjectAllEvent(down: MotionEvent?, up: MotionEvent?,
                                      events: MutableList<MotionEvent>?) {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.notifyInjectAllEvent(down, up, events)
            }.onFailure {
                Log.w("SystemUiProxy", "failed call notifyInjectAllEvent, e=$it")
            }
        }
    }

    override fun onLauncherUnlockAnimationEnd() {
        checkIfProxyNull()
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.onLauncherUnlockAnimationEnd()
            }.onFailure {
                Log.w(TAG, "failed call onLauncherUnlockAnimationEnd, e=$it")
            }
        }
    }

    override fun notifyAppTransition(bundle: Bundle) {
        checkIfProxyNull()
        // The bundle is logged before the null check, so it appears in the log even when it is not
        // forwarded.
        LogUtils.d(TAG, "notifyAppTransition: bundle = $bundle")
        if (mSystemUiProxy != null) {
            runCatching {
                mSystemUiProxy?.notifyAppTransition(bundle)
            }.onFailure {
                Log.w(TAG, "failed call notifyAppTransition, e=$it")
            }
        }
    }

    companion object {
        private const val TAG = "OplusSystemUiProxyImpl"

        private const val TRANSACTION_FORCE_CANCEL_RECENTS = 6 + 1 // 强制取消 Recents 过渡

        /**
         * state starts at 0, which matches none of these codes, until a subclass assigns one.
         */
        const val STATE_INITIALIZE_SUCCESS = 1
        const val STATE_INITIALIZE_FAIL = 2
        const val STATE_DESTROY = 3
        const val STATE_BINDER_DIED = 4
    }

    // --------------------------------------------------------------------------------------------
    // SystemUI 远程框架调用
    // --------------------------------------------------------------------------------------------


    fun addTaskListener(listener: IOplusTaskListener): Boolean {
        Log.d(TAG, "addTaskListener: mShellTransitions = $mShellTransitions, listener=$listener")
        // Becomes true only if registerRemoteTaskListener returns without throwing. A null
        // mShellTransitions or an exception leaves it false.
        var added = false
        // The safe call skips the whole runCatching and onFailure chain when mShellTransitions is
        // null.
        mShellTransitions?.runCatching {
            registerRemoteTaskListener(listener)
            added = true
        }?.onFailure {
            Log.w(TAG, "addTaskListener: add task listener failed, e=$it")
        }
        return added
    }

    fun removeTaskListener(listener: IOplusTaskListener) {
        Log.d(TAG, "removeTaskListener: mShellTransitions = $mShellTransitions, listener=$listener")
        mShellTransitions?.runCatching {
            unregisterRemoteTaskListener(listener)
        }?.onFailure {
            Log.w(TAG, "removeTaskListener: remove task listener failed, e=$it")
        }
    }

    /**
     * 强制取消 Recents 过渡动画
     */
    fun forceCancelRecentsTransition() {
        Log.i(TAG, "forceCancelRecentsTransition: mShellTransitions = $mShellTransitions")
        if (mShellTransitions != null) {
            // The timestamp is recorded whenever shell transitions exist, before the cancel and
            // even if the cancel then fails.
            ListenRecentAnimSurfaceControl.setActiveFinishAnimTime(System.currentTimeMillis())
        }
        mShellTransitions?.runCatching {
            // Inside the receiver lambda, an IShellTransitions member with this name takes
            // precedence over this class's own method of the same name.
            forceCancelRecentsTransition()
        }?.onFailure {
            CallerLogUtils.loge("forceCancelRecentsTransition failure, e=", TAG, it)
        }
    }

    // --------------------------------------------------------------------------------------------
    // navigation bar component 定制
    // --------------------------------------------------------------------------------------------

    override fun animateNavBarLongPress(isTouchDown: Boolean, shrink: Boolean, durationMs: Long) {
        // No forwarding happens; the call only leaves an error log so unexpected callers can be
        // noticed.
        LogUtils.e(TAG, "called animateNavBarLongPress without implementation")
    }

    // --------------------------------------------------------------------------------------------
    // 无须实现的代码
    // --------------------------------------------------------------------------------------------
    override fun toggleQuickSettingsPanel() {
        // These overrides exist to satisfy the interface. Calls to them reach no remote side and
        // only write an error log.
        LogUtils.e(TAG, "called toggleQuickSettingsPanel without implementation")
    }

    override fun setAssistantOverridesRequested(invocationTypes: IntArray?) {
        LogUtils.e(TAG, "called setAssistantOverridesRequested without implementation")
    }

    override fun setOverrideHomeButtonLongPress(duration: Long,
                                                slopMultiplier: Float,
                                                haptic: Boolean) {
        LogUtils.e(TAG, "called setOverrideHomeButtonLongPress without implementation")
    }

    override fun onStatusBarTouchEvent(event: MotionEvent?) {
        LogUtils.e(TAG, "called onStatusBarTouchEvent without implementation")
    }

    override fun onStatusBarTrackpadEvent(event: MotionEvent?) {
        LogUtils.e(TAG, "called onStatusBarTrackpadEvent without implementation")
    }

    override fun onImeSwitcherLongPress() {
        LogUtils.e(TAG, "called onImeSwitcherLongPress without implementation")
    }

    override fun updateContextualEduStats(isTrackpadGesture: Boolean, gestureType: String?) {
        LogUtils.e(TAG, "called updateContextualEduStats without implementation")
    }

}
