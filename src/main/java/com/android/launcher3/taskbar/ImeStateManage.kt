/*
 * Tracks input method visibility in a private bit mask and keeps the IME-showing bit of the
 * taskbar's shared sysui state flags in step with it across fold changes and screen power changes.
 * initState registers a window-state listener and a screen listener and seeds the mask,
 * onDestroyed unregisters both, and onTaskbarActivityContextCreated supplies the PowerManager that
 * the interactivity checks read. Window-state events are posted to the main executor and run
 * through updateForImeChange, which applies the change unless the screen is marked off or the
 * device is not interactive. onSystemUiFlagsChanged detects interactive edges and rewrites
 * incoming flags to match the mask, while onFoldStateChange sets temporary fold bits that delayed
 * runnables later clear.
 */
package com.android.launcher3.taskbar

import android.os.Bundle
import android.os.PowerManager
import com.android.quickstep.util.ProxyScreenStatusProvider
import com.android.systemui.shared.system.QuickStepContract
import com.android.systemui.unfold.updates.screen.ScreenStatusProvider
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.utils.OplusWindowStateObserverManager
import java.util.function.Consumer

class ImeStateManage(val taskbarManager: OplusTaskbarManager) {

    companion object {
        private const val TAG = "ImeStateManage"
        /**
         * Delays in milliseconds, passed to postDelayed to clear the matching temporary bits.
         */
        private const val IME_CHANGE_DELAY_ON_FOLDING = 1000L
        private const val IME_CHANGE_DELAY_SCREEN_ON = 1500L
        private const val STASH_CHANGE_DELAY_ON_FOLDING = 3000L

        /**
         * Bits of mImeFlag; each is a distinct power of two, so they combine with or and are
         * tested with hasAnyImeFlag.
         */
        const val IS_IME_SHOW = 1 shl 3
        const val IME_STATE_IN_FOLD = 1 shl 1
        const val IME_STATE_IN_EXPAND = 1 shl 2
        const val FOLD_CHANGING_FOR_IME = 1 shl 0
        const val FOLD_CHANGING_FOR_STASH_DELAY = 1 shl 6
        const val SCREEN_OFF_FOR_NOT_INTERACTIVE = 1 shl 5
        const val SCREEN_ON_FOR_STASH_DELAY = 1 shl 7
    }

    /**
     * Bit set built from the constants above and changed only through updateStateForImeFlag.
     */
    private var mImeFlag = 0x0
    private var pm: PowerManager? = null
    /**
     * Interactivity seen at the last onSystemUiFlagsChanged or at context creation, compared
     * against the current value to detect power on and power off edges.
     */
    private var mIsInteractive = false

    /**
     * Runs one second after the latest fold change: clears the fold bit and re-derives the
     * IME-showing bit from current input visibility, pushing the result to the taskbar context
     * without writing it back to the shared state.
     */
    private val mImeFoldChangingFlagReset: Runnable = Runnable {
        updateStateForImeFlag(FOLD_CHANGING_FOR_IME, false)
        val sysuiStateFlags = if (OplusWindowStateObserverManager.isInputShow()) {
            getShareStateFlags() or QuickStepContract.SYSUI_STATE_IME_SHOWING
        } else {
            getShareStateFlags() and QuickStepContract.SYSUI_STATE_IME_SHOWING.inv()
        }
        val taskbarActivityContext = taskbarManager.mTaskbarActivityContext
        taskbarActivityContext?.updateSysuiStateFlags(sysuiStateFlags, false)
    }
    private val mStashFoldChangingFlagReset: Runnable = Runnable {
        updateStateForImeFlag(FOLD_CHANGING_FOR_STASH_DELAY, false)
    }
    private val mStashScreenOnFlagReset: Runnable = Runnable {
        updateStateForImeFlag(SCREEN_ON_FOR_STASH_DELAY, false)
    }

    private val windowStateChangeCallback: OplusWindowStateObserverManager.WindowStateChangeListener =
        object : OplusWindowStateObserverManager.WindowStateChangeListener {
            override fun onWindowStateChange(bundle: Bundle?) {
                this@ImeStateManage.onWindowStateChange(bundle)
            }
        }

    /**
     * When the screen turns on while the screen-off bit is still set, the IME-showing bit is
     * forced on in the flags pushed to the taskbar context; the shared state itself is not written
     * here.
     */
    private val mScreenListener: ScreenStatusProvider.ScreenListener = object : ScreenStatusProvider.ScreenListener {
        override fun onScreenTurnedOn() {
            val manager: OplusTaskbarManager = this@ImeStateManage.taskbarManager
            if (this@ImeStateManage.hasAnyImeFlag(SCREEN_OFF_FOR_NOT_INTERACTIVE)) {
                LogUtils.d(
                    TAG,
                    "onScreenTurnedOn"
                )
                val sysuiStateFlags = manager.mSharedState.sysuiStateFlags or
                        QuickStepContract.SYSUI_STATE_IME_SHOWING
                val taskbarActivityContext =
                    manager.mTaskbarActivityContext
                taskbarActivityContext?.updateSysuiStateFlags(sysuiStateFlags, true)
            }
        }
    }

    /**
     * Applies a visibility change only when the screen-off bit is clear and pm is null or
     * interactive: it records IS_IME_SHOW, writes and dispatches the shared flags, then records
     * visibility in the fold or expand bit for the current posture.
     */
    private val updateForImeChange = Consumer { showing: Boolean ->
        val screenOff = this@ImeStateManage.hasAnyImeFlag(
            SCREEN_OFF_FOR_NOT_INTERACTIVE
        )
        if (!screenOff) {
            val powerManager = pm
            if (powerManager == null || powerManager.isInteractive) {
                this@ImeStateManage.updateStateForImeFlag(IS_IME_SHOW, showing)
                val stashDelay =
                    this.hasAnyImeFlag(FOLD_CHANGING_FOR_IME)
                val inputShowFold =
                    this.hasAnyImeFlag(IME_STATE_IN_FOLD)
                val inputShowExpand =
                    this.hasAnyImeFlag(IME_STATE_IN_EXPAND)
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "onWindowStateChange, showing=$showing" +
                            " isFoldChanging: $stashDelay" +
                            " isInputShowFold: $inputShowFold" +
                            "  isInputShowExpand:$inputShowExpand"
                )
                // During a fold change the bit stays on when input was showing in both postures;
                // for example, input visible while folded, unfold, and a hide event within one
                // second finds the fold-changing, fold and expand bits all set, so
                // SYSUI_STATE_IME_SHOWING is kept.
                if (showing || (stashDelay && inputShowFold && inputShowExpand)) {
                    this@ImeStateManage.updateShareStateFlags(
                        this@ImeStateManage.getShareStateFlags() or
                                QuickStepContract.SYSUI_STATE_IME_SHOWING
                    )
                } else {
                    this@ImeStateManage.updateShareStateFlags(
                        this@ImeStateManage.getShareStateFlags() and
                                QuickStepContract.SYSUI_STATE_IME_SHOWING.inv()
                    )
                }
                val taskbarActivityContext =
                    this@ImeStateManage.taskbarManager.mTaskbarActivityContext
                taskbarActivityContext?.updateSysuiStateFlags(
                    this@ImeStateManage.getShareStateFlags(),
                    false
                )
                // The posture bit is written after dispatch, so the check above used the values
                // from before this event.
                if (this@ImeStateManage.taskbarManager.isFold()) {
                    this@ImeStateManage.updateStateForImeFlag(IME_STATE_IN_FOLD, showing)
                    return@Consumer
                } else {
                    this@ImeStateManage.updateStateForImeFlag(IME_STATE_IN_EXPAND, showing)
                    return@Consumer
                }
            }
        }
        // Reached when the screen-off bit was already set or the device is not interactive; in the
        // latter case the bit is set so later events are skipped until onPowerOn clears it.
        if (!screenOff) {
            this@ImeStateManage.updateStateForImeFlag(
                SCREEN_OFF_FOR_NOT_INTERACTIVE,
                true
            )
        }
        LogUtils.d(
            "Taskbar",
            TAG,
            "onWindowStateChange skip, screenOff=$screenOff "
        )
    }

    private fun getShareStateFlags(): Long {
        return taskbarManager.mSharedState.sysuiStateFlags
    }

    /**
     * Input visibility is sampled on the calling thread and the consumer is posted, so mImeFlag
     * and the shared flags are changed on the main executor; the bundle contents are only logged.
     */
    private fun onWindowStateChange(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        LogUtils.d(
            TAG,
            "onWindowStateChange " + bundle.containsKey("input") +
                    " " + OplusWindowStateObserverManager.isInputShow()
        )
        val inputShow = OplusWindowStateObserverManager.isInputShow()
        Executors.MAIN_EXECUTOR.post {
            updateForImeChange.accept(inputShow)
        }
    }

    /**
     * Sets or clears the given bits; for example mImeFlag 0b1010 with IS_IME_SHOW cleared becomes
     * 0b0010.
     */
    private fun updateStateForImeFlag(imeFlag: Int, show: Boolean) {
        mImeFlag = if (show) {
            mImeFlag or imeFlag
        } else {
            mImeFlag and imeFlag.inv()
        }
    }

    /**
     * True if any bit of the mask is set, so a mask of several bits means any of them, not all.
     */
    fun hasAnyImeFlag(flagMask: Int): Boolean {
        return (mImeFlag and flagMask) != 0
    }

    /**
     * Registers the callbacks and seeds IS_IME_SHOW plus the fold or expand bit from current
     * visibility; pair with onDestroyed.
     */
    fun initState() {
        OplusWindowStateObserverManager.registerListener(windowStateChangeCallback)
        ProxyScreenStatusProvider.addCallback(mScreenListener)
        val inputShow = OplusWindowStateObserverManager.isInputShow()
        updateStateForImeFlag(IS_IME_SHOW, inputShow)
        val isFold = taskbarManager.isFold()
        if (isFold) {
            updateStateForImeFlag(IME_STATE_IN_FOLD, inputShow)
        } else {
            updateStateForImeFlag(IME_STATE_IN_EXPAND, inputShow)
        }
    }

    fun onDestroyed() {
        OplusWindowStateObserverManager.unregisterListener(windowStateChangeCallback)
        ProxyScreenStatusProvider.removeCallback(mScreenListener)
    }

    /**
     * Removing the pending runnables before posting restarts the one-second and three-second
     * windows on each fold change instead of stacking several resets.
     */
    fun onFoldStateChange(isFold: Boolean) {
        updateStateForImeFlag(FOLD_CHANGING_FOR_IME, true)
        updateStateForImeFlag(FOLD_CHANGING_FOR_STASH_DELAY, true)
        val inputShow = OplusWindowStateObserverManager.isInputShow()
        if (isFold) {
            updateStateForImeFlag(IME_STATE_IN_FOLD, inputShow)
        } else {
            updateStateForImeFlag(IME_STATE_IN_EXPAND, inputShow)
        }
        val mainHandler = Executors.MAIN_EXECUTOR.getHandler()
        mainHandler.removeCallbacks(mImeFoldChangingFlagReset)
        mainHandler.postDelayed(mImeFoldChangingFlagReset, IME_CHANGE_DELAY_ON_FOLDING)
        val stashHandler = Executors.MAIN_EXECUTOR.getHandler()
        stashHandler.removeCallbacks(mStashFoldChangingFlagReset)
        stashHandler.postDelayed(mStashFoldChangingFlagReset, STASH_CHANGE_DELAY_ON_FOLDING)
    }

    /**
     * Syncs the IME-showing bit of the given flags with the tracked IME state
     * and reacts to the device becoming interactive or non-interactive.
     */
    fun onSystemUiFlagsChanged(systemUiStateFlags: Long): Long {
        // A null pm counts as not interactive here, unlike updateForImeChange, which proceeds when
        // pm is null.
        val powerManager = pm
        val interactive = powerManager != null && powerManager.isInteractive
        val imeShowingSysuiFlag = (systemUiStateFlags and QuickStepContract.SYSUI_STATE_IME_SHOWING) != 0L
        val isImeShow = hasAnyImeFlag(IS_IME_SHOW)
        var dispatchSysuiStateFlag = systemUiStateFlags
        // Power off is handled before the flag rewrite and power on after it, and mIsInteractive
        // is updated last so both edge checks compare against the previous value.
        if (mIsInteractive && !interactive) {
            onPowerOff(isImeShow)
        }
        // Only the IME bit is forced to match the mask; for example, incoming flags without the
        // bit while IS_IME_SHOW is set are returned with the bit added, and all other bits pass
        // through unchanged.
        if (imeShowingSysuiFlag != isImeShow) {
            dispatchSysuiStateFlag = if (isImeShow) {
                systemUiStateFlags or QuickStepContract.SYSUI_STATE_IME_SHOWING
            } else {
                systemUiStateFlags and QuickStepContract.SYSUI_STATE_IME_SHOWING.inv()
            }
        }
        if (interactive && !mIsInteractive) {
            onPowerOn(isImeShow)
        }
        this.mIsInteractive = interactive
        return dispatchSysuiStateFlag
    }

    /**
     * Clears the screen-off bit first so updateForImeChange is not skipped, marks the screen-on
     * stash window for 1.5 seconds on the UI helper handler, and replays visibility only if it
     * changed while the screen was off.
     */
    private fun onPowerOn(imeShow: Boolean) {
        LogUtils.d(TAG, "onPowerOn")
        updateStateForImeFlag(SCREEN_OFF_FOR_NOT_INTERACTIVE, false)
        updateStateForImeFlag(SCREEN_ON_FOR_STASH_DELAY, true)
        val mainThreadHandler = OplusExecutors.getUI_HELPER_EXECUTOR().getHandler()
        mainThreadHandler.removeCallbacks(mStashScreenOnFlagReset)
        mainThreadHandler.postDelayed(mStashScreenOnFlagReset, IME_CHANGE_DELAY_SCREEN_ON)
        val inputShow = OplusWindowStateObserverManager.isInputShow()
        if (inputShow != imeShow) {
            updateForImeChange.accept(inputShow)
        }
    }

    private fun onPowerOff(imeShow: Boolean) {
        LogUtils.d(TAG, "onPowerOff")
        updateStateForImeFlag(SCREEN_OFF_FOR_NOT_INTERACTIVE, true)
    }

    /**
     * Captures the PowerManager and the starting interactivity, so the first
     * onSystemUiFlagsChanged does not report a false power-on edge.
     */
    fun onTaskbarActivityContextCreated() {
        this.pm = taskbarManager.mTaskbarActivityContext.getSystemService(
            PowerManager::class.java
        )
        val powerManager = pm
        mIsInteractive = powerManager != null && powerManager.isInteractive
    }

    /**
     * Writes the shared state directly; callers dispatch it to the taskbar context themselves.
     */
    private fun updateShareStateFlags(currentStateFlag: Long) {
        taskbarManager.mSharedState.sysuiStateFlags = currentStateFlag
    }
}
