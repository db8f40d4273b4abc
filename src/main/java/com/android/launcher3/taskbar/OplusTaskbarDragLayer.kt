/*
 * Extends TaskbarDragLayer with three jobs. It draws the long-press hot area after the children,
 * computes an animated background height, and observes every touch to update the shared flags in
 * TaskbarTouchHelper. Two AnimatedFloat offsets feed updateBgHeight, which picks the taller of two
 * shrunk heights, stores it and reports it for region sampling. For a non-transient taskbar,
 * getBackgroundHeight then returns that stored value. dispatchTouchEvent also records the
 * touch-down state through TaskbarSettingsConfig. The setAlpha and setVisibility overrides log who
 * called them.
 */
package com.android.launcher3.taskbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.ActivityContext
import com.android.quickstep.AnimatedFloat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.wrapper.os.Debug
import kotlin.math.max

/**
 * Taskbar drag layer that also draws the long press hot area.
 */
class OplusTaskbarDragLayer : TaskbarDragLayer {

    /**
     * Copy of the ACTION_DOWN, kept only while the volume panel is showing on a non-transient
     * taskbar. It is handed to notifyInjectEvent together with the matching ACTION_UP, then
     * recycled.
     */
    private var mLastDown: MotionEvent? = null
    /**
     * Stays null until init runs, so dispatchDraw and longPressHotAreaAnim do nothing before then.
     */
    private var mLongPressToShowTaskbarRender: LongPressToShowTaskbarRenderer? = null

    // Offsets of the background height for stashing and for the handle view
    private val mTaskbarBgHeightOffsetForStash = AnimatedFloat { updateBgHeight() }
    private val mTaskbarBgHeightOffsetForHandleView = AnimatedFloat { updateBgHeight() }

    private val mTaskbarBgHeightForStash: Float by lazy {
        (mActivity as TaskbarActivityContext).deviceProfile
            .taskbar().taskbarViewHeight.toFloat()
    }
    private val mTaskbarBgHeightForHandleView: Float by lazy {
        TaskbarUtils.getTaskbarStashedHeight(mContext).toFloat()
    }
    private var mTaskbarBgHeight = kotlin.math.max(mTaskbarBgHeightForStash, mTaskbarBgHeightForHandleView)
    private fun updateBgHeight() {
        // Worked example with a stash height of 60 and a handle height of 24: offsets of 0.5 and 0
        // give max(30, 24) = 30, and offsets of 1 and 0 give 24. The background only drops below
        // the handle height once the handle offset rises as well.
        val taskbarHeight = max(
            mTaskbarBgHeightForStash * (1f - mTaskbarBgHeightOffsetForStash.value),
            mTaskbarBgHeightForHandleView * (1f - mTaskbarBgHeightOffsetForHandleView.value)
        )
        // Region sampling is notified on every offset change, even when the height has not
        // changed.
        RegionSamplingUtils.onTaskbarBgHeightChange(taskbarHeight)
        if (mTaskbarBgHeight != taskbarHeight) {
            mTaskbarBgHeight = taskbarHeight
            // When the background paint is fully transparent, the redraw is skipped, but the new
            // height is still stored for the next draw.
            if (mBackgroundRenderer.paint.alpha != 0) {
                invalidate()
            }
        }
    }

    companion object {
        private const val TAG = "TaskbarDragLayer"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the hot area sits on top of them.
        mLongPressToShowTaskbarRender?.draw(canvas)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touch tracking applies only to touch events outside three-button navigation and
        // small-screen mode; in every other case isStillInTouch is cleared.
        if (ev.isTouchEvent && !mActivity.isThreeButtonNav
            && !OplusTaskbarManager.isSmallScreenMode(mActivity.taskbarProfile)
        ) {
            TaskbarTouchHelper.isStillInTouch = (
                !ev.actionMasked.equals(MotionEvent.ACTION_CANCEL)
                    && !ev.actionMasked.equals(MotionEvent.ACTION_UP)
            )
            // While the unstashed touchable region is forced, the end of a gesture triggers a
            // redraw.
            if (TaskbarTouchHelper.forceUseUnstashedTouchableRegion) {
                if (ev.actionMasked.equals(MotionEvent.ACTION_CANCEL)
                    || ev.actionMasked.equals(MotionEvent.ACTION_UP)
                ) {
                    invalidate()
                }
            }
        } else {
            TaskbarTouchHelper.isStillInTouch = false
        }
        // lastRawPoint is updated only for touches that come from a gesture, so otherwise it keeps
        // the previous gesture's point.
        if (TaskbarTouchHelper.isTouchFromGesture(ev)) {
            TaskbarTouchHelper.isTouchFromGesture = true
            TaskbarTouchHelper.lastRawPoint.set(ev.rawX, ev.rawY)
        } else {
            TaskbarTouchHelper.isTouchFromGesture = false
        }

        if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN
            && !TaskbarTouchHelper.hasDragAndDropEnable) {
            // disable shortcut drag and drop when two fingers down
            TaskbarTouchHelper.forceNotStartDragAndDrop = true
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // reset for the new gesture
            TaskbarTouchHelper.forceNotStartDragAndDrop = false
            // The drag-and-drop flag is reset before interception. If the helper consumes the
            // ACTION_DOWN, the volume-panel and subscribe handling below is skipped, as is the
            // superclass dispatch.
            if (TaskbarTouchHelper.interceptDispatchTouchEvent(ev, this,
                    mActivity as ActivityContext)) {
                return true
            }
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // The end of a gesture clears both drag-and-drop flags, so the next gesture starts
            // from a clean state.
            TaskbarTouchHelper.hasDragAndDropEnable = false
            TaskbarTouchHelper.forceNotStartDragAndDrop = false
        }
        val action = ev.actionMasked
        if (mActivity is TaskbarActivityContext) {
            if (!mActivity.isTransientTaskbar && mActivity.isVolumePanelShowing) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> mLastDown = MotionEvent.obtain(ev)
                    MotionEvent.ACTION_UP -> {
                        OplusInputInjectorUtils.notifyInjectEvent(mLastDown, ev)
                        // MotionEvent.obtain allocated the copy, so it is recycled here once it
                        // has been passed on.
                        mLastDown?.recycle()
                        mLastDown = null
                    }
                }
            }
            if (!mActivity.isTransientTaskbar && ev.action == MotionEvent.ACTION_DOWN) {
                val inTaskbarItemArea = SubscribeUtils.isEventOverTaskbarTypeItems(
                        true,
                        true,
                        true,
                        ev,
                        this
                )
                if (inTaskbarItemArea) {
                    val isTaskbarSubscribe = SubscribeUtils.isEventOverTaskbarSubscribeItem(
                            204, ev, this)
                    // The touch-down state is set only when the down lands on a taskbar item that
                    // is not a subscribe item. The update is posted to UTILS_EXECUTOR rather than
                    // done inline.
                    if (!isTaskbarSubscribe) {
                        OplusExecutors.UTILS_EXECUTOR.post {
                            LogUtils.d(TAG, "yd, down")
                            TaskbarSettingsConfig.get(mActivity).updateTaskbarTouchDownState(true)
                        }
                    }
                }
            }
            if (!mActivity.isTransientTaskbar && (ev.action == MotionEvent.ACTION_UP ||
                            ev.action == MotionEvent.ACTION_CANCEL)) {
                // Every up or cancel on a non-transient taskbar resets the state, whether or not
                // the down set it.
                OplusExecutors.UTILS_EXECUTOR.post {
                    LogUtils.d(TAG, "yd, reset down")
                    TaskbarSettingsConfig.get(mActivity).updateTaskbarTouchDownState(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getActivity() = mActivity as TaskbarActivityContext

    override fun getBackgroundHeight(srcBackgroundHeight: Float): Float {
        // A transient taskbar keeps the caller's height; otherwise the animated height from
        // updateBgHeight replaces it.
        if (DisplayController.isTransientTaskbar(context)) return srcBackgroundHeight

        return mTaskbarBgHeight
    }

    val longPressHotAreaAnim: ValueAnimator?
        get() = mLongPressToShowTaskbarRender?.paint?.updateHotAreaAlphaAnim()

    /**
     * Callers animate these offsets; every value change reruns updateBgHeight.
     */
    val taskbarBgHeightOffsetForHandleView: AnimatedFloat
        get() = mTaskbarBgHeightOffsetForHandleView
    val taskbarBgHeightOffsetForStash: AnimatedFloat
        get() = mTaskbarBgHeightOffsetForStash

    override fun init(callbacks: TaskbarDragLayerController.TaskbarDragLayerCallbacks) {
        super.init(callbacks)

        setForceDarkAllowed(false)

        // Long-press area drawable
        mLongPressToShowTaskbarRender = LongPressToShowTaskbarRenderer(mActivity
                as TaskbarActivityContext)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mControllerCallbacks?.onDragLayerSizeChanged()
    }

    /**
     * Refreshes the taskbar background color, keeping its current alpha.
     */
    fun refreshTaskbarBgColor() {
       // The current alpha is read first and passed to getTaskbarBgColorLong, so the new color
       // carries it.
       mBackgroundRenderer.paint.alpha.let {
            mBackgroundRenderer.apply {
                paint.setColor(TaskbarUtils.getTaskbarBgColorLong(mContext, it))
            }
            invalidate()
        }
    }

    override fun setAlpha(alpha: Float) {
        val previous = this.alpha
        val noChange = alpha == previous
        super.setAlpha(alpha)
        // Only real changes to fully transparent or fully opaque are logged, along with seven
        // caller frames.
        if (!noChange && (alpha == 0f || alpha == 1f) &&
            LogUtils.isLoggableInfo()) {
            val visibility = visibility
            val caller = Debug.getCallers(7)
            LogUtils.i(
                TAG, " setAlpha:$alpha, previous:$previous, visibility=$visibility" +
                        ", caller:$caller"
            )
        }
    }

    override fun setVisibility(visibility: Int) {
        // Only an actual visibility change is logged, but the superclass is called either way.
        if (this.visibility != visibility) {
            if (LogUtils.isLoggableInfo()) {
                val alpha = alpha
                val caller = Debug.getCallers(7)
                LogUtils.i(TAG, " setVisibility:$visibility, alpha=$alpha, caller:$caller")
            }
        }
        super.setVisibility(visibility)
    }

    override fun toString(): String {
        // Adds alpha and visibility to the default description to help with logging.
        return StringBuffer().append(super.toString())
                .append("{alpha=").append(alpha)
                .append(",visibility=").append(visibility)
                .append("}").toString()
    }
}
