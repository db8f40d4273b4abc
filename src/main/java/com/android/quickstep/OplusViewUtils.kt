/*
 * Runs a callback once a view's window has drawn a given number of further frames, and adds views
 * to a ViewGroup after detaching them from any earlier parent. FrameHandler registers itself as a
 * render-thread frame callback on the view's ViewRootImpl and invalidates the view to force a
 * frame. Each drawn frame is posted back to the main looper, where the remaining defer count is
 * decremented and the handler registered again until the count reaches zero. Detaching the root
 * view ends the wait early unless the caller has cancelled, and finish runs the callback at most
 * once.
 */
package com.android.quickstep

import android.graphics.HardwareRenderer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl

import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat

import java.util.function.BooleanSupplier

object OplusViewUtils {
    const val DEFAULT_DEFER_COUNT_1 = 1
    const val DEFAULT_DEFER_COUNT_2 = 2

    private const val TAG = "OplusViewUtils"

    @JvmStatic
    fun postNextDraw(view: View, onFinishRunnable: Runnable): Boolean {
        LogUtils.d(
            "",
            TAG,
            "postNextDraw(), view=$view, onFinishRunnable=$onFinishRunnable"
        )
        return FrameHandler(
            view,
            0,
            onFinishRunnable,
            BooleanSupplier { false }
        ).schedule()
    }

    /**
     * Defers two frames, so the callback runs after the third drawn frame.
     */
    fun postDrawWithLog(
        view: View,
        onFinishRunnable: Runnable,
        canceled: BooleanSupplier
    ): Boolean {
        return postDrawWithLog(view, 2, onFinishRunnable, canceled)
    }

    fun postDrawWithLog(
        view: View,
        deferCount: Int,
        onFinishRunnable: Runnable,
        canceled: BooleanSupplier
    ): Boolean {
        LogUtils.d(
            "",
            TAG,
            "postDrawWithLog(), view=$view, onFinishRunnable=$onFinishRunnable"
        )
        return FrameHandler(
            view,
            deferCount,
            onFinishRunnable,
            canceled
        ).schedule()
    }

    @JvmStatic
    fun ViewGroup.addViewCompat(toAddView: View) {
        addViewCompat(toAddView, -1)
    }

    /**
     * A view that still has a ViewGroup parent is removed from it first, because ViewGroup.addView
     * rejects a child that already has a parent. An index of -1 appends at the end.
     */
    @JvmStatic
    fun ViewGroup.addViewCompat(toAddView: View, index: Int) {
        toAddView.parent.let {
            if (it is ViewGroup) {
                LogUtils.w(
                    TAG, "addViewCompat toAddView already has parent" +
                            " before add. parent: ${it.debugFormat()} toAddView: ${toAddView.debugFormat()}"
                )
                (it.removeView(toAddView))
            }
        }

        this.addView(toAddView, index)
    }

    class FrameHandler(
        view: View,
        deferFrameCount: Int,
        private val mFinishCallback: Runnable?,
        private val mCancelled: BooleanSupplier
    ) : HardwareRenderer.FrameDrawingCallback {
        private var mDeferFrameCount: Int
        private var mAttachStateChangeListener: View.OnAttachStateChangeListener? = null
        /**
         * Captured once at construction. A view with no view root at that point makes every
         * schedule call fail.
         */
        private val mViewRoot: ViewRootImpl?
        private var mFinished: Boolean = false
        private val mHandler: Handler = Handler(
            Looper.getMainLooper()
        )

        init {
            mViewRoot = view.viewRootImpl
            mDeferFrameCount = deferFrameCount
        }

        private fun finish() {
            // Keeps the callback from running twice, once from a frame and once from a detach.
            if (mFinished) {
                return
            }
            if (mViewRoot != null && mViewRoot.view != null) {
                mViewRoot.view.removeOnAttachStateChangeListener(mAttachStateChangeListener)
            }
            LogUtils.d(TAG, "Finish.")
            mFinished = true
            mDeferFrameCount = 0
            mFinishCallback?.let {
                LogUtils.d(
                    TAG,
                    "postDrawWithLog-onPostDraw: execute runnable, mFinishCallback=$it"
                )
                it.run()
            }
        }

        private fun onFrame() {
            val tag = "postDrawWithLog-onPostDraw"
            // Once cancelled, nothing is scheduled again and the callback never runs.
            if (mCancelled.asBoolean) {
                LogUtils.d(
                    "",
                    TAG,
                    "$tag: canceled so detach, mFinishCallback=$mFinishCallback"
                )
                return
            }
            // Example with deferFrameCount 2: the first frame drops it to 1 and schedules again,
            // the second drops it to 0 and schedules again, and the third calls finish.
            if (mDeferFrameCount > 0) {
                mDeferFrameCount--
                schedule()
                return
            }
            finish()
        }

        private fun setAttachStateChangeListener() {
            if (mAttachStateChangeListener == null) {
                mAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        LogUtils.d(TAG, "onViewAttachedToWindow")
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        LogUtils.d(TAG, "onViewDetachedFromWindow")
                        // A detached window draws no more frames, so the wait ends here instead of
                        // never completing.
                        if (!mCancelled.asBoolean) {
                            finish()
                        }
                    }
                }
                if (mViewRoot != null && mViewRoot.view != null) {
                    mViewRoot.view.addOnAttachStateChangeListener(mAttachStateChangeListener)
                }
            }
        }

        /**
         * Runs on the render thread. The work is moved to the main looper, which is where
         * mDeferFrameCount and mFinished are changed.
         */
        override fun onFrameDraw(frame: Long) {
            Utilities.postAsyncCallback(mHandler) { onFrame() }
        }

        fun schedule(): Boolean {
            if (mViewRoot == null || mViewRoot.view == null) {
                LogUtils.e(TAG, "schedule fail: mViewRoot or getView is null")
                return false
            }
            setAttachStateChangeListener()
            mViewRoot.registerRtFrameCallback(this)
            // Invalidating forces a new frame, so the registered callback fires even when nothing
            // else in the view changes.
            mViewRoot.view.invalidate()
            return true
        }
    }
}
