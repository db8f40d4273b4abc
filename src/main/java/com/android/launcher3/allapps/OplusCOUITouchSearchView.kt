/*
 * Wraps the touch search bar so that it passes only near-vertical drags on to the base search view
 * and keeps one gesture-exclusion rect of its own in the launcher root view. Layout, visibility,
 * attach and detach events all lead to updateGestureExclusionRect. That method adds or replaces
 * the rect under gesture navigation while the view is shown, and removes it otherwise.
 * mCurExclusionRect records the rect this view placed, so it can later find and remove only its
 * own entry by value. setLayoutChangeCallBack gets a call whenever the view's top moves between
 * layouts.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.common.config.ConfigLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.CallerLog
import com.android.launcher.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.cluster.ClusterLayoutData
import com.android.launcher3.util.DisplayController
import com.garberex.appcompat.touchsearchview.COUITouchSearchView
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs
import kotlin.math.atan2

class OplusCOUITouchSearchView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null
) : COUITouchSearchView(context, attr) {
    private var mLauncher: Launcher? = null

    /**
     * Touch mode read by onTouchEvent: 0 refuses ACTION_DOWN, 2 (the default) hands every event
     * straight to the base view, and any other value applies the angle filter.
     */
    private var mCurView = 2
    /**
     * Position of the previous DOWN or MOVE event, used to get the direction of each move step.
     */
    private var lastX  = 0f
    private var lastY  = 0f

    /**
     * Rect this view last added to the root view's exclusion list; null when it has none there.
     */
    private var mCurExclusionRect: Rect? = null
    /**
     * Top from the previous layout; 0 is treated as not yet set.
     */
    private var mLayoutTop = 0
    private var mLayoutChangeCallBack: (() -> Unit)? = null


    fun setCurView(curView: Int) {
        mCurView = curView
    }

    fun setLauncher(launcher: Launcher?) {
        mLauncher = launcher
    }

    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        if (LogUtils.isLoggableDebug() && visibility != oldVisibility) {
            CallerLog.log("setVisibility: ", ",caller=", visibility, Debug.getCallers(5), TAG)
        }
        super.setVisibility(visibility)
        updateGestureExclusionRect()
    }

    fun setLayoutChangeCallBack(callBack: (() -> Unit)?) {
        mLayoutChangeCallBack = callBack
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Replaces any launcher passed to setLauncher with the one found from this view's context.
        mLauncher = Launcher.getLauncherOrNull(context)
    }

    /**
     * Also runs when an ancestor changes visibility, which changes isShown even when this view's
     * own visibility does not.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateGestureExclusionRect()
    }

    override fun onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow()")
        // Must run before mLauncher is cleared, because excRectList and setGestureExclusionRect
        // need the launcher's root view and do nothing without it.
        removeCurExclusionRect()
        mLauncher = null
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateGestureExclusionRect()
        // The first layout only seeds mLayoutTop, so tops 120, 120, 96 give one callback, at 96. A
        // move from a nonzero top to 0 is reported, but the next layout then reseeds instead of
        // comparing.
        if (mLayoutTop == 0) {
            mLayoutTop = top
        }
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logInt(height, "onLayout() height=", TAG)
        }
        if (mLayoutTop != top) {
            LogUtils.d(TAG, "onLayout() change")
            mLayoutChangeCallBack?.invoke()
        }
        mLayoutTop = top
    }

    override fun onTouchEvent(me: MotionEvent): Boolean {
        // In mode 0 the gesture is refused at its first event, so this view gets none of its later
        // events.
        if (me.action == MotionEvent.ACTION_DOWN && mCurView == 0) {
            return false
        }
        if (mCurView == 2) {
            return super.onTouchEvent(me)
        }
        val x = me.x
        val y = me.y
        getBoundsInWindow(Rect(), false)
        when (me.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps the parent from intercepting the rest of the gesture while this view
                // filters it.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = x
                lastY = y
                return super.onTouchEvent(me)
            }
            MotionEvent.ACTION_MOVE -> {
                // atan2(dx, dy) gives the angle from the vertical axis. dx 1, dy 10 gives about
                // 5.7 degrees and is forwarded; dx 10, dy 10 gives 45 degrees and is consumed
                // here. Values near ±180 are upward vertical moves.
                val slope =
                    Math.toDegrees((atan2((x - lastX).toDouble(), (y - lastY).toDouble())))
                        .toFloat()
                lastX = x
                lastY = y
                // Near-vertical steps reach the base view only when rawX is not beyond the section
                // rect; every other move falls through to return true and is swallowed.
                if ((abs(slope) < MIN_ANGLE || abs(slope) > MAX_ANGLE) && !isBeyondScope(me.rawX.toInt())) {
                    return super.onTouchEvent(me)
                }
            }
            MotionEvent.ACTION_UP -> {
                return super.onTouchEvent(me)
            }
            else -> {}
        }
        return true
    }

    private fun isInThreeBtnMode(): Boolean {
        return DisplayController.INSTANCE.get(context).isInThreeButtonMode
    }

    private fun updateGestureExclusionRect() {
        if (mLauncher == null) {
            LogUtils.d(TAG, "updateGestureExclusionRect() mLauncher == null")
            return
        }
        // Exclusion applies only under gesture navigation while shown; in three-button mode or
        // when it or the drawer is hidden any rect set earlier is removed.
        if (!isInThreeBtnMode() && isShown) {
            addExclusionRect()
            return
        }
        ConfigLogUtils.logInt(visibility, "updateGestureExclusionRect() visibility=", TAG)
        removeCurExclusionRect()
    }

    private fun addExclusionRect() {
        val rect = createExclusionRect()
        // A changed rect first removes the old entry from the root list and then becomes the
        // current one. It is added below only if an equal rect is not already listed.
        if (mCurExclusionRect == null || mCurExclusionRect != rect) {
            LogUtils.d(TAG, "addExclusionRect() remove old exclusion rect")
            removeCurExclusionRect()
            mCurExclusionRect = rect
        }
        val findIndex = searchCurExclusionRect()
        if (findIndex == -1) {
            LogUtils.d(TAG, "addExclusionRect() add new exclusion rect")
            var rectList = excRectList
            // An empty result may be the shared EMPTY_LIST, so a fresh list is used instead of
            // adding to that shared object.
            if (rectList.isEmpty()) {
                rectList = ArrayList()
            }
            // Adds a copy, so the list entry and mCurExclusionRect are separate objects.
            rectList.add(Rect(mCurExclusionRect))
            setGestureExclusionRect(rectList)
        }
    }

    private fun isBeyondScope(rawX: Int): Boolean {
        // Elvis binds tighter than the comparison, so a missing section rect compares against 0.
        // In RTL any positive rawX then counts as beyond; in LTR only a negative one does.
        if (ClusterLayoutData.isRtl) {
            val sectionRect = ClusterLayoutData.sectionRect
            return rawX > sectionRect?.left ?: 0
        }
        val sectionRect = ClusterLayoutData.sectionRect
        return rawX < sectionRect?.right ?: 0
    }

    private fun removeCurExclusionRect() {
        val rectList = excRectList
        LogUtils.d(
            TAG,
            "removeCurExclusionRect() excRectList size=" + rectList.size + " mCurExclusionRect=" + mCurExclusionRect
        )
        // mCurExclusionRect is cleared only when its entry is found; otherwise the field keeps the
        // old rect.
        if (rectList.isNotEmpty() && mCurExclusionRect != null) {
            val findIndex = searchCurExclusionRect()
            if (findIndex != -1) {
                rectList.removeAt(findIndex)
                setGestureExclusionRect(rectList)
                mCurExclusionRect = null
            }
        }
    }

    private fun searchCurExclusionRect(): Int {
        var findIndex = -1
        val rectList = excRectList
        LogUtils.d(
            TAG,
            "searchCurExclusionRect() excRectList size=" + rectList.size + " mCurExclusionRect=" + mCurExclusionRect
        )
        if (rectList.isNotEmpty() && mCurExclusionRect != null) {
            for (i in rectList.indices) {
                // Rect equality compares the four coordinates, so the first entry equal by value
                // wins.
                if (mCurExclusionRect == rectList[i]) {
                    findIndex = i
                    break
                }
            }
            ConfigLogUtils.logInt(findIndex, "searchCurExclusionRect() findIndex=", TAG)
        }
        return findIndex
    }

    /**
     * Falls back to EMPTY_LIST when there is no launcher, no root view or no list.
     */
    private val excRectList: MutableList<Rect>
        get() {
            if (mLauncher == null) {
                return EMPTY_LIST
            }
            var rectList: MutableList<Rect>? = null
            val rootView = mLauncher!!.rootView
            if (rootView != null) {
                rectList = rootView.systemGestureExclusionRects
            }
            return rectList ?: EMPTY_LIST
        }

    private fun setGestureExclusionRect(rectList: List<Rect>) {
        if (mLauncher == null) {
            return
        }
        val rootView = mLauncher!!.rootView
        rootView?.systemGestureExclusionRects = rectList
    }

    private fun createExclusionRect(): Rect {
        val rect = Rect()
        getBoundsInWindow(rect,false)
		// Trims the margin from the right edge in LTR and from the left edge in RTL. For example,
		// bounds 1000..1060 at density 3 give a 12 px margin and a rect of 1000..1048.
		val margin = Utilities.dpToPx(GESTURE_EXCLUSION_MARGIN).toInt()
        var exclusionRect: Rect
        if (ClusterLayoutData.isRtl) {
            LogUtils.d(TAG, "createExclusionRect() isRtl")
            exclusionRect = Rect(
                rect.left + margin, rect.top, rect.right, rect.bottom
            )
        } else {
            exclusionRect = Rect(
                rect.left, rect.top, rect.right - margin, rect.bottom
            )
        }
        LogUtils.d(TAG, "createExclusionRect() margin=$margin exclutionRect=$exclusionRect")
        return exclusionRect
    }

    companion object {
        private const val TAG = "OplusCOUITouchSearch"
        /**
         * Degrees from the vertical that bound the near-vertical cones used by onTouchEvent.
         */
        private const val MIN_ANGLE = 15
        private const val MAX_ANGLE = 165
        private const val GESTURE_EXCLUSION_MARGIN = 4F
        private val EMPTY_LIST: ArrayList<Rect> = ArrayList()
    }
}
