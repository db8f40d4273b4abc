/*
 * Tracks which core launcher animations are running so that other work can wait until none is
 * active. notifyAnimationStart adds a listed type to a shared set, tells every registered
 * AsyncTraceListener, and schedules a timeout message on the main handler. notifyAnimationEnd or
 * that timeout removes the type, and listeners hear an end only once the set is empty. Both calls
 * ignore types outside AVOID_ANIM_TYPES, and isDuringCoreAnim reports whether the set holds
 * anything.
 */
package com.oplus.quickstep.utils

import android.os.Message
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.TracePrintUtil.Type
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

object AvoidUpdateDuringAnimUtil {

    private const val TAG = "AvoidUpdateDuringAnimUtil"

    /**
     * Milliseconds a started type may stay in the running set without a matching end before the
     * timeout handler drops it.
     */
    private const val TIME_OUT = 2000L

    /**
     * This is a set, so starting the same type twice records it once, and a single end or timeout
     * clears it.
     */
    private val sCoreAnimLists = CopyOnWriteArraySet<Type>()

    /**
     * Only these types change the running set or reach listeners; contains scans this list
     * linearly on every start and end.
     */
    @JvmField
    val AVOID_ANIM_TYPES = listOf(
        Type.LAUNCH_APP,
        Type.MENU_BACK_TO_HOME,
        Type.GESTURE_TO_HOME,
        Type.RECENTS_TO_HOME,
        Type.DRAG_WORKSPACE,
        Type.WORKSPACE_SCROLL,
        Type.GESTURE_TO_RECENTS,
        Type.MENU_TO_RECENTS,
        Type.HOME_TO_RECENTS,
        Type.KEYGUARD_DISMISS,
        Type.FOLDER_CLOSE,
        Type.FOLDER_OPEN,
        Type.ENTER_DOCK_VIEW,
        Type.DISMISS_DOCK_VIEW,
        Type.ENTER_CLEAR_BUTTON_VIEW,
        Type.GESTURE_TO_CAPSULE,
        Type.LIGHT_MENU_BACK_TO_HOME,
        Type.LIGHT_LAUNCH_APP,
        Type.LIGHT_FOLDER_OPEN,
        Type.LIGHT_FOLDER_CLOSE,
        Type.MENU_BACK_TO_CAPSULE,
        Type.GESTURE_TO_ASSISTANT,
        Type.DRAG_ALL_APPS_PANEL,
        Type.GESTURE_DRAG_WINDOW,
        Type.GESTURE_DRAG_RECENTS_VIEW,
        Type.EXIT_DOCK_VIEW,
        Type.RECENTS_TO_APP,
        Type.DRAG_RECENTS_VIEW_CARD,
        Type.RECENTS_SCROLL,
        Type.SUPER_LIGHT_FOLDER_OPEN,
        Type.SUPER_LIGHT_FOLDER_CLOSE,
        Type.ALL_APPS_SCROLL,
        Type.WORKSPACE_TO_SEARCH,
        Type.ENTER_SWITCH_STATE,
        Type.GESTURE_TO_NEW_TASK,
        Type.GESTURE_TO_LAST_TASK,
        Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER,
        Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE,
        Type.GESTURE_TO_ZOOM_WINDOW,
        Type.GESTURE_TO_ONE_PUTT,
        Type.GESTURE_TO_BRACKET_SPACE,
        Type.TASKBAR_STASH_ANIMATION,
        Type.TASKBAR_NAVIGATIONBAR_WIDTH_ANIMATION,
        Type.TASKBAR_ICON_ALIGNMENT_ANIMATION,
        Type.ITEM_RIPPLE_ANIM,
        Type.DOCK_ICON_MOVE,
        Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS,
        Type.TABLET_ROTATION_ANIMATION,
        Type.CONTINUE_APP_TO_RECENTS,
        Type.CONTINUE_HANDLING_APP_TO_RECENTS
    )

    /**
     * Copy-on-write lets listeners register or unregister while a notification loop is iterating
     * over them.
     */
    private val mAsyncTraceListeners = CopyOnWriteArrayList<AsyncTraceListener>()

    @JvmStatic
    fun notifyAnimationEnd(type: Type) {
        if (!AVOID_ANIM_TYPES.contains(type)) {
            return
        }
        sCoreAnimLists.remove(type)
        val mainExecutor = Executors.MAIN_EXECUTOR
        // Cancels every pending timeout whose what equals this type's id, so a later timeout
        // cannot send a second end for an animation that has already finished.
        if (mainExecutor.handler.hasMessages(type.id)) {
            mainExecutor.handler.removeMessages(type.id)
        }
        // Listeners hear an end only when no other core animation is still running; e.g. with
        // LAUNCH_APP and FOLDER_OPEN both active, ending LAUNCH_APP sends nothing.
        if (sCoreAnimLists.isEmpty()) {
            mAsyncTraceListeners.forEach {
                it.notifyAnimationEnd()
            }
        }
    }

    @JvmStatic
    fun notifyAnimationStart(type: Type) {
        if (!AVOID_ANIM_TYPES.contains(type)) {
            return
        }
        // Listeners are notified on every start, before the type is added, even if another core
        // animation is already running.
        mAsyncTraceListeners.forEach {
            it.notifyAnimationStart()
        }
        sCoreAnimLists.add(type)
        // Drop the type again if its end is never reported
        val timeoutMessage = Message.obtain(Executors.MAIN_EXECUTOR.handler) { handleAnimationStartTimeout(type) }
        // Tagging the message with type.id lets notifyAnimationEnd find and remove it through
        // removeMessages.
        timeoutMessage.what = type.id
        Executors.MAIN_EXECUTOR.handler.sendMessageDelayed(timeoutMessage, TIME_OUT)
    }

    private fun handleAnimationStartTimeout(type: Type) {
        // remove returns false when the end was already reported, so a late timeout changes
        // nothing and notifies no one.
        if (sCoreAnimLists.remove(type)) {
            LogUtils.d(
                TAG,
                "notifyAnimationStart: remove timeout anim type: $type, sCoreAnimLists: $sCoreAnimLists"
            )
            if (sCoreAnimLists.isEmpty()) {
                LogUtils.d(TAG, "notifyAnimationStart: after remove timeout anim sCoreAnimLists is Empty")
                mAsyncTraceListeners.forEach {
                    it.notifyAnimationEnd()
                }
            }
        }
    }

    @JvmStatic
    fun registerAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
        mAsyncTraceListeners.add(asyncTraceListener)
    }

    @JvmStatic
    fun unregisterAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
        mAsyncTraceListeners.remove(asyncTraceListener)
    }

    @JvmStatic
    fun isDuringCoreAnim() = sCoreAnimLists.isNotEmpty()

    interface AsyncTraceListener {
        fun notifyAnimationEnd()

        fun notifyAnimationStart()
    }
}
