/*
 * Relays the start, end, cancel and actual-end events of an asynchronously run animation to a list
 * of registered listeners, and delivers each dispatch through runOnMainThread. Callers set the
 * animation id, type and home-swipe flag before events fire, and each dispatch stamps that id onto
 * adapter listeners. Removing a listener only nulls its slot, and the list is compacted when the
 * next dispatch copies it. On end, when a home swipe meets a workspace page transition, a page-end
 * callback is pended, with a timed fallback, before listeners are notified.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.os.Trace
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class AsyncAnimCallbacks {

    companion object {
        private const val TAG = "AsyncAnimCallbacks"
        /**
         * Milliseconds before the fallback runs the swipe-to-home page-end callback, in case the
         * transition end never does.
         */
        private const val SCROLL_END_TIMEOUT = 1000L

        /**
         * Key used by both the pended callback and the timeout fallback to look up the workspace
         * page-end callback.
         */
        const val KEY_SWIPE_TO_HOME_SCROLL = "SWIPE_TO_HOME_SCROLL"
    }

    /**
     * Stays -1 until setAnimationId is called; it is copied onto listeners at each dispatch and
     * used in trace and log labels.
     */
    private var mAnimationId = -1
    private var mIsHomeSwipe  = false
    private var mAnimType : CustomRectFSpringAnim.AnimType = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME

    /**
     * Nullable slots let removeListener clear an entry in place; the nulls are pruned on the next
     * getListeners call.
     */
    private val mAnimListeners = ArrayList<NullableAnimatorListener?>()


    /**
     * Returns a snapshot array, so a listener added or removed during a dispatch loop does not
     * change the entries that loop visits.
     */
    private fun getListeners(): Array<NullableAnimatorListener?> {
        removeNullEntries(mAnimListeners)
        return mAnimListeners.toTypedArray<NullableAnimatorListener?>()
    }

    /**
     * Walks backward so removeAt does not shift indices still to be visited, e.g. [a, null, null]
     * removes index 2 and then index 1.
     */
    private fun removeNullEntries(list: ArrayList<*>) {
        for (i in list.indices.reversed()) {
            if (list[i] == null) {
                list.removeAt(i)
            }
        }
    }

    /**
     * True only when the feature flag is on, this is a home swipe, the launcher is neither in an
     * overview-UI state nor in either recents drag animation, navigation is not three-button, and
     * the workspace reports a page in transition.
     */
    private fun shouldPendingSwipeUpCallback(launcher: Launcher): Boolean {
        val stateManager = launcher.getStateManager()
        val currentState = stateManager?.getState()

        // A null state counts as allowed.
        val isStateAllow = (currentState == null || !currentState.overviewUi)
                            && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()
                            && !RecentsViewAnimUtil.isInDraggingAnimFromLauncher()

        val enable = AnimationFeatureHelper.getInstance().getSwipeUpPendingEnable()
        if (enable && isStateAllow && mIsHomeSwipe) {
            val displayController = DisplayController.INSTANCE.get(launcher)
            if (displayController != null && !displayController.isInThreeButtonMode) {
                val workspace = launcher.getWorkspace()
                if (workspace != null) {
                    return workspace.isPageInTransition()
                }
            }
        }
        return false
    }

    /**
     * Duplicates are ignored, so each listener receives an event once per dispatch.
     */
    fun addListeners(listener: NullableAnimatorListener) {
        if (!mAnimListeners.contains(listener)) {
            mAnimListeners.add(listener)
        }
    }

    fun removeListener(listener: NullableAnimatorListener?) {
        // Entries are nulled here and pruned later in getListeners()
        val indexOf = mAnimListeners.indexOf(listener)
        if (indexOf >= 0) {
            mAnimListeners[indexOf] = null
        }
    }

    /**
     * Drops all entries at once, nulled slots included.
     */
    fun clearListeners() {
        mAnimListeners.clear()
    }

    fun setAnimationId(animationId: Int) {
        mAnimationId = animationId
    }

    fun setAnimType(type: CustomRectFSpringAnim.AnimType) {
        mAnimType = type
    }

    fun setIsHomeSwipe(isHomeSwipe: Boolean) {
        mIsHomeSwipe = isHomeSwipe
    }

    /**
     * Off the main thread, the trace section ends once the dispatch is posted, so it covers
     * listener work only when this is called on the main thread.
     */
    fun onAnimationStart(animator: Animator?) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "#${mAnimationId}-${mAnimType}-Start")
        LogUtils.i(TAG, "Async anim start #${mAnimationId}, anim type: $mAnimType")
        val animationRunnable = Runnable {
            for (listener in getListeners()) {
                if (listener is NullableAnimatorListenerAdapter) {
                    listener.setAnimationId(mAnimationId)
                }
                listener?.onAnimationStart(animator)
            }
        }
        runOnMainThread(animationRunnable)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Builds the dispatch runnable first and then decides whether to arrange the swipe-up page-end
     * callback; on every path the runnable runs exactly once, immediately.
     */
    fun onAnimationEnd(animator: Animator?) {
        val runnable = Runnable {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "#${mAnimationId}-${mAnimType}-End")
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Async anim end #${mAnimationId}, anim type: $mAnimType")
            }
            runOnMainThread {
                for (listener in getListeners()) {
                    if (listener is NullableAnimatorListenerAdapter) {
                        listener.setAnimationId(mAnimationId)
                    }
                    listener?.onAnimationEnd(animator)
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        // Without a created Launcher, listeners are still notified; only the page-transition
        // handling is skipped.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
        if (launcher == null) {
            LogUtils.e(TAG, "onAnimationEnd return, launcher is null")
            runnable.run()
            return
        }
        // Both the pended callback and the delayed fallback call
        // runAndRemovePageEndCallbackIfExist on the same key, and the fallback is scheduled
        // whether or not the transition end arrives first.
        if (shouldPendingSwipeUpCallback(launcher)) {
            launcher.getWorkspace()?.pendSwipeUpCallbackWhenInPageTransition {
                (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher)?.workspace
                    ?.runAndRemovePageEndCallbackIfExist(KEY_SWIPE_TO_HOME_SCROLL)
            }
            // Fallback in case the page transition end callback never fires
            Executors.MAIN_EXECUTOR.postDelayed({
                (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher)?.workspace
                    ?.runAndRemovePageEndCallbackIfExist(KEY_SWIPE_TO_HOME_SCROLL)
            }, SCROLL_END_TIMEOUT)
            runnable.run()
        } else {
            runnable.run()
        }
    }

    /**
     * Unlike start and end, this dispatch opens no trace section.
     */
    fun onAnimationCancel(animator: Animator?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Async anim cancel #${mAnimationId}, anim type: $mAnimType")
        }
        runOnMainThread {
            for (listener in getListeners()) {
                if (listener is NullableAnimatorListenerAdapter) {
                    listener.setAnimationId(mAnimationId)
                }
                listener?.onAnimationCancel(animator)
            }
        }
    }

    /**
     * Only ActualEndAnimListener entries receive this event; every other listener is skipped.
     */
    fun onAnimActualEnd(animator: Animator?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(TAG, "Async anim actually end #${mAnimationId}, anim type: $mAnimType")
        }
        runOnMainThread {
            for (listener in getListeners()) {
                if (listener is ActualEndAnimListener) {
                    listener.setAnimationId(mAnimationId)
                    listener.onAnimActualEnd(animator)
                }
            }
        }
    }

    /**
     * Runs inline when already on the main executor's looper thread, keeping order with the
     * caller's code; otherwise posts through Utilities.postAsyncCallback on that executor's
     * handler.
     */
    fun runOnMainThread(runnable: Runnable) {
        val executor = Executors.MAIN_EXECUTOR
        if (executor.looper.isCurrentThread) {
            runnable.run()
        } else {
            Utilities.postAsyncCallback(executor.handler, runnable)
        }
    }

}
