/*
 * Wraps another input consumer during a taskbar unstash gesture: every event goes to the delegate
 * first, then is mirrored into the taskbar drag layer in drag-layer coordinates. mState controls
 * the mirroring: it starts at 1, and 0 drops every event. The first move that arrives while the
 * delegate refuses parent interception sends a cancel to the drag layer and sets state 2. After
 * that the delegate still receives events, but the drag layer does not. Separately, a vertical
 * drag of at least MOVE_DISTANCE raw pixels starts the taskbar handle hint, and the next up or
 * cancel stops it.
 */
package com.android.quickstep.inputconsumers

import android.view.MotionEvent

import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.quickstep.InputConsumer
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils

class OplusTaskbarUnStashInputConsumer(
    delegate: InputConsumer?,
    inputMonitor: InputMonitorCompat?,
    /**
     * taskbarActivityContext, nullable
     * */
    private val taskbarActivityContext:TaskbarActivityContext?) : DelegateInputConsumer(delegate, inputMonitor){
    companion object {
        private const val TAG: String = "OplusTaskbarUnStashInputConsumer"
        private const val MOVE_DISTANCE = 40.0f
    }

    /**
     * Filled once in init with the drag layer's screen position, and it stays (0, 0) when the
     * context or drag layer is null.
     */
    private val dragLayerLocationOnScreen: IntArray = intArrayOf(0,0)
    private var mDownY = 0f
    private var mHandleViewTrasnslateHint = false

    init {
        taskbarActivityContext?.dragLayer?.getLocationOnScreen(dragLayerLocationOnScreen)
        mState = 1
        LogUtils.d(TAG, "init: " +
                "x=${dragLayerLocationOnScreen[0]}, y=${dragLayerLocationOnScreen[1]}, mState=$mState")
    }

    override fun getName(): String {
        return "TYPE_TASKBAR_UNSTASH|${mDelegate.name}"
    }

    override fun getType(): Int {
        // ORs a fixed flag bit onto the delegate's type, and throws if the delegate is null
        // because of the non-null assertion.
        return 0x08000000 or mDelegate?.type!!
    }

    /**
     * A wrapped OtherActivityInputConsumer always reports itself as detached from the gesture, and
     * any other delegate defers to the base class.
     */
    override fun isConsumerDetachedFromGesture(): Boolean {
        return if (mDelegate is OtherActivityInputConsumer) {
            true
        } else super.isConsumerDetachedFromGesture()
    }

    /**
     * The hint is driven only while the delegate refuses parent interception.
     */
    fun onHandleViewMotionEvent(ev: MotionEvent){
        if (mDelegate.allowInterceptByParent()) {
            return
        }
        val rawY = ev.rawY
        when(ev.action){
            MotionEvent.ACTION_DOWN ->{
                mDownY = rawY
            }
            MotionEvent.ACTION_MOVE ->{
                // Example: a down at rawY 2000 and a move to 1958 give a distance of 42, which is
                // at least 40, so the hint starts once per stream.
                if (!mHandleViewTrasnslateHint && Math.abs(mDownY - rawY) >= MOVE_DISTANCE) {
                    mHandleViewTrasnslateHint = true
                    taskbarActivityContext?.startUpTaskbarHandleViewHint(true)
                }
            }
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL ->{
                if (mHandleViewTrasnslateHint) {
                    mHandleViewTrasnslateHint = false
                    taskbarActivityContext?.startUpTaskbarHandleViewHint(false)
                }
            }
        }
    }

    override fun onMotionEvent(ev: MotionEvent) {
        // State 0 ignores the event completely, so neither the delegate nor the drag layer sees
        // it.
        if (mState == 0) {
            return
        }
        mDelegate.onMotionEvent(ev)
        onHandleViewMotionEvent(ev)
        // After the cancel has been sent, only the delegate and the handle hint keep receiving
        // events.
        if (mState ==2 ){
            return
        }

        if (ev.action != MotionEvent.ACTION_MOVE || mDelegate.allowInterceptByParent()) {
            // The shared event is shifted into drag-layer coordinates and tagged with an extra
            // edge flag bit, and both changes are undone afterwards so the caller gets the event
            // back unchanged.
            ev.offsetLocation(-dragLayerLocationOnScreen[0].toFloat(), -dragLayerLocationOnScreen[1].toFloat())
            val edgeFlags: Int = ev.edgeFlags
            ev.edgeFlags = ev.edgeFlags or 0x200
            taskbarActivityContext?.dragLayer?.dispatchTouchEvent(ev)
            ev.edgeFlags = edgeFlags
            ev.offsetLocation(dragLayerLocationOnScreen[0].toFloat(), dragLayerLocationOnScreen[1].toFloat())
        } else {
            // A move the delegate keeps for itself ends mirroring for the rest of the stream, and
            // a cancel copy tells the drag layer to drop its pending long click.
            mState = 2
            val cancelEvent = MotionEvent.obtain(ev)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            cancelEvent.offsetLocation(-dragLayerLocationOnScreen[0].toFloat(), -dragLayerLocationOnScreen[1].toFloat())
            val edgeFlags: Int = ev.edgeFlags
            cancelEvent.edgeFlags = ev.edgeFlags or 0x200

            taskbarActivityContext?.dragLayer?.dispatchTouchEvent(cancelEvent)
            cancelEvent.edgeFlags = edgeFlags
            cancelEvent.offsetLocation(dragLayerLocationOnScreen[0].toFloat(), dragLayerLocationOnScreen[1].toFloat())
            cancelEvent.recycle()
            LogUtils.d(TAG, "cancel taskbar long click")
        }
    }
}
