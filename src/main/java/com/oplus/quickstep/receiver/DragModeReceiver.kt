/*
 * Listens for two drag-window actions and records the outcome as the single-hand state: true on
 * exit, false on success. Both actions also close open floating views without animation. register
 * must run before any broadcast arrives and supplies the activity context used for closing. After
 * unregister the context is cleared, so a late broadcast only updates the state and closes
 * nothing.
 */
package com.oplus.quickstep.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.views.ActivityContext
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils

/**
 * BroadcastReceiver for drag window events; updates the single hand state
 * and closes open floating views.
 */
class DragModeReceiver : BroadcastReceiver() {

    private companion object {
        private const val EXIT_DRAG_WINDOW_ACTION = "com.oplus.intent.action.EXIT_DRAG_WINDOW"
        private const val SUCCESS_DRAG_WINDOW_ACTION = "com.oplus.intent.action.SUCCESS_DRAG_WINDOW"
    }
    /**
     * Built once in init and reused on every register call.
     */
    private val mDragIntentFilter: IntentFilter
    private var mActivityContext: ActivityContext? = null

    init {
        mDragIntentFilter = IntentFilter()
        mDragIntentFilter.addAction(EXIT_DRAG_WINDOW_ACTION)
        mDragIntentFilter.addAction(SUCCESS_DRAG_WINDOW_ACTION)
    }


    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            EXIT_DRAG_WINDOW_ACTION -> {
                RapidReactionUtils.updateSingleHandState(true)
                mActivityContext?.also {
                    AbstractFloatingView.closeOpenViews(it, false, 2048)
                }
            }
            SUCCESS_DRAG_WINDOW_ACTION -> {
                RapidReactionUtils.updateSingleHandState(false)
                mActivityContext?.also {
                    AbstractFloatingView.closeOpenViews(it, false, 2048)
                }
            }
        }
    }

    /**
     * The context is stored before the asynchronous registration, so it is available to the first
     * broadcast that is delivered.
     */
    fun register(activityContext: ActivityContext, context: Context) {
        mActivityContext = activityContext
        context.asyncRegisterReceiverPurely(this, mDragIntentFilter,
            "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED)
    }

    /**
     * Clears the context after starting the asynchronous unregister, so onReceive skips closing
     * views from then on.
     */
    fun unregister(context: Context) {
        context.asyncUnregisterReceiverPurely(this)
        mActivityContext = null
    }
}
