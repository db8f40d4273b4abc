/*
 * Runs a main-thread state machine that turns the taskbar's forcibly-shown flag on and off through
 * a weakly held TaskbarActivityContext, so a gone context makes each step log and return.
 * addForciblyShow sets the flag and posts notifyRunnable, which asks the caller's supplier whether
 * to keep the flag (CONFIRM_ADD) or clear it. removeForciblyShow later posts removeRunnable to
 * clear a confirmed flag, and terminateForciblyShowBeingAdded cancels an add that is still
 * pending. All runnables go through one main Handler, so a later call can drop a pending one with
 * removeCallbacks, and the state field decides which calls are accepted.
 */
package com.android.launcher3.taskbar

import android.os.Handler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.ThreadUtils
import java.lang.ref.WeakReference
import java.util.function.Supplier

class TaskbarForciblyShowSetter(context: TaskbarActivityContext) {
    private var addConfirmSupplier: Supplier<SupplyResponse>? = null
    private val contextReference = WeakReference(context)
    /**
     * Wall-clock time of the last clear done by removeRunnable; addForciblyShow compares against
     * it to keep a removal and the next addition more than 20 ms apart.
     */
    private var removeForceShownTime = 0L
    private var state: State = State.INIT
    private val notifyRunnable = Runnable {
        runNotifyRunnable(this)
    }
    private var delayRunnable = Runnable {
        runDelayRunnable(this)
    }
    private var removeRunnable = Runnable {
        runRemoveRunnable(this)
    }

    companion object {
        private const val MINIMUM_TIME_BETWEEN_REMOVAL_AND_ADDITION = 20L
        private const val TAG = "TaskbarForciblyShowSetter"

        private fun runRemoveRunnable(setter: TaskbarForciblyShowSetter) {
            val tbContext = setter.contextReference.get()
            if (tbContext == null) {
                LogUtils.e(TAG, "removeRunnable fail, tbContext is null")
                return
            }
            LogUtils.i(TAG, "removeRunnable running; state:" + setter.state)
            tbContext.applyForciblyShownFlagWhileTaskbarUnstashed(false)
            // Only this path records the time; clears from terminate or from the notify step leave
            // it unchanged.
            setter.removeForceShownTime = System.currentTimeMillis()
            setter.state = State.INIT
        }

        private fun runDelayRunnable(self: TaskbarForciblyShowSetter) {
            val tbContext = self.contextReference.get()
            if (tbContext == null) {
                LogUtils.e(TAG, "delayRunnable fail, tbContext is null")
                return
            }
            LogUtils.i(TAG, "delayRunnable running; state:" + self.state)
            tbContext.applyForciblyShownFlagWhileTaskbarUnstashed(true)
            self.state = State.NOTIFYING
            // The flag was applied above, so this finishes the delayed add the same way the
            // immediate branch of addForciblyShow does.
            self.getMainHandler().post(self.notifyRunnable)
        }

        private fun runNotifyRunnable(self: TaskbarForciblyShowSetter) {
            val tbContext = self.contextReference.get()
            if (tbContext == null) {
                LogUtils.e(TAG, "notifyRunnable fail, tbContext is null")
                return
            }
            val addConfirmSupplier = self.addConfirmSupplier
            // The supplier is asked one main-loop turn after the flag is set; a missing supplier
            // yields null and falls to the else branch, which clears the flag like REMOVE_NOW.
            val supplierResponse = addConfirmSupplier?.get()
            LogUtils.i(TAG, "notifyRunnable running; state:" + self.state + ", supplierResponse:" + supplierResponse)
            val command = Runnable {
                resetForciblyShowAfterNotify(tbContext, self)
            }
            when (supplierResponse) {
                SupplyResponse.REMOVE_NOW -> command.run()
                // Clears on a later main-loop turn, and state stays NOTIFYING until then.
                SupplyResponse.POST_TO_REMOVE -> Executors.MAIN_EXECUTOR.post(command)
                SupplyResponse.CONFIRM_ADD -> self.state = State.CONFIRM_ADD
                else -> {
                     command.run()
                }
            }
            // Dropped in every branch, so each add consults its supplier only once.
            self.addConfirmSupplier = null
        }

        private fun resetForciblyShowAfterNotify(context: TaskbarActivityContext, self: TaskbarForciblyShowSetter) {
            context.applyForciblyShownFlagWhileTaskbarUnstashed(false)
            self.state = State.INIT
        }
    }

    internal fun addForciblyShow(supplier: Supplier<SupplyResponse>) {
        // A failed main-thread assertion is caught, and because onFailure is inline, the return
        // inside it exits addForciblyShow itself.
        runCatching {
            ThreadUtils.assertMainThread("$TAG-addForciblyShow")
        }.onFailure {
            LogUtils.e(TAG, "addForciblyShow fail, is no main thread")
            return
        }

        val context = contextReference.get()
        if (context == null) {
            LogUtils.e(TAG, "addForciblyShow fail, context is null")
            return
        }
        // Adds are accepted only from INIT, or from REMOVING, where the queued removal can still
        // be cancelled.
        if (state !in arrayOf(State.INIT, State.REMOVING)) {
            LogUtils.e(TAG, "addForciblyShow fail, state is $state")
            return
        }
        val timeDifference = System.currentTimeMillis() - removeForceShownTime
        LogUtils.i(TAG, "addForciblyShow; state:$state; timeDifference:$timeDifference")
        if (state == State.INIT) {
            // Example: a removal at time T and an add at T+5 give 5, which is not above 20, so the
            // add waits the full 20 ms rather than the 15 ms remaining.
            if (timeDifference > MINIMUM_TIME_BETWEEN_REMOVAL_AND_ADDITION) {
                context.applyForciblyShownFlagWhileTaskbarUnstashed(true)
                addConfirmSupplier = supplier
                state = State.NOTIFYING
                getMainHandler().post(notifyRunnable)
            } else {
                addConfirmSupplier = supplier
                state = State.DELAYING
                getMainHandler().postDelayed(delayRunnable, MINIMUM_TIME_BETWEEN_REMOVAL_AND_ADDITION)
            }
        } else if (state == State.REMOVING) {
            // Cancels the queued clear; the flag is still on, so reapplying it keeps the taskbar
            // shown, and removeForceShownTime is not updated.
            getMainHandler().removeCallbacks(removeRunnable)
            context.applyForciblyShownFlagWhileTaskbarUnstashed(true)
            addConfirmSupplier = supplier
            state = State.NOTIFYING
            getMainHandler().post(notifyRunnable)
        }
    }

    fun removeForciblyShow() {
        runCatching {
            ThreadUtils.assertMainThread("$TAG-removeForciblyShow")
        }.onFailure {
            LogUtils.e(TAG, "removeForciblyShow fail, is no main thread")
            return
        }

        // Only a confirmed add can be removed here; adds still delaying or notifying are rejected
        // and are handled by terminateForciblyShowBeingAdded.
        if (state != State.CONFIRM_ADD) {
            LogUtils.e(TAG, "removeForciblyShow fail, state is $state")
            return
        }
        LogUtils.i(TAG, "removeForciblyShow")
        state = State.REMOVING
        getMainHandler().post(removeRunnable)
    }

    fun terminateForciblyShowBeingAdded() {
        runCatching {
            ThreadUtils.assertMainThread("$TAG-terminateForciblyShowBeingAdded")
        }.onFailure {
            LogUtils.e(TAG, "terminateForciblyShowBeingAdded fail, is no main thread")
            return
        }

        val context = contextReference.get()
        if (context == null) {
            LogUtils.e(TAG, "terminateForciblyShowBeingAdded fail, context is null")
            return
        }
        if (state !in arrayOf(State.DELAYING, State.NOTIFYING)) {
            LogUtils.e(TAG, "terminateForciblyShowBeingAdded fail, state is $state")
            return
        }
        LogUtils.i(TAG, "terminateForciblyShowBeingAdded; state:$state")
        // Removes whichever runnable the current state has pending.
        getMainHandler().removeCallbacks(if (state == State.DELAYING) delayRunnable else notifyRunnable)
        context.applyForciblyShownFlagWhileTaskbarUnstashed(false)
        addConfirmSupplier = null
        state = State.INIT
    }

    /**
     * Every post and removeCallbacks call uses this handler, which is what lets a queued runnable
     * be cancelled.
     */
    private fun getMainHandler(): Handler = Executors.MAIN_EXECUTOR.getHandler()
}
