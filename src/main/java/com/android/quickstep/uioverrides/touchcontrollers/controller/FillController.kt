/*
 * Moves one task view by whole cells of the recents grid with two springs, one horizontal and one
 * vertical. Each startFill call raises a fill count kept on the task view's mixedHandler, and the
 * count's parity decides which step to take. Two FloatValueHolders pass every spring frame on to
 * that handler. Each spring sets a running flag when it starts and clears it in its end listener,
 * and listeners get onFillEnd only after the last running spring stops. endFill and endFillSuccess
 * cut a running fill short.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.LauncherSpringAnimation

import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils

/**
 * recentView is read only while the properties are set up, so the row membership and both move
 * targets stay fixed from construction on, even if the layout changes later.
 */
class FillController(recentView: RecentsView<*, *>, val taskView: OplusTaskViewImpl) {
    /**
     * 填充补位动画
     */
    private var isExecutingHorizontalMoveAnim = false
    private var isExecutingVerticalMoveAnim = false
    private val isTopRowTaskViewInInit = recentView.mTopRowIdSet.contains(taskView.getTaskViewId())
    private val listeners = ArrayList<FillControllerListener>()
    /**
     * Identity hash plus the title text at construction, used only as a log prefix to tell
     * controllers apart.
     */
    val uniquelyIdentifies = Integer.toHexString(System.identityHashCode(this)) + "@" + taskView.getHeaderView().titleTv.text
    private val horizontalMoveTarget = getFillHorizontalMoveTarget(recentView, taskView).toFloat()
    private val verticalMoveTarget = getFillVerticalMoveTarget(recentView, taskView).toFloat()
    /**
     * Every spring frame goes through setValue, so the handler gets each vertical offset. The 0
     * written in createBaseSpringAnim also goes through here, which resets the offset when the
     * controller is built.
     */
    private val verticalMoveHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            taskView.mixedHandler.setFillVerticalMove(taskView, value.toFloat())
        }
    }

    private val verticalMoveSpringAnim: LauncherSpringAnimation = createBaseSpringAnim(verticalMoveHolder).apply {
        // 动画结束回调
        addEndListener { animation, canceled, value, velocity ->
            isExecutingVerticalMoveAnim = false
            if (taskView.getHeaderView().titleTv.text.isNotEmpty() && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "${uniquelyIdentifies} verticalMoveSpringAnim end")
            }
            // Sends onFillEnd once per fill: when both springs ran, the one that finishes first
            // sees the other's flag still set and stays silent, and the one that finishes last
            // notifies.
            if (!isExecutingHorizontalMoveAnim) {
                listeners.forEach { it.onFillEnd(this@FillController) }
            }
        }
    }
    private val horizontalMoveHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            taskView.mixedHandler.setFillHorizontalMove(taskView, value.toFloat())
        }
    }

    private val horizontalMoveSpringAnim: LauncherSpringAnimation = createBaseSpringAnim(horizontalMoveHolder).apply {
        // 动画结束回调
        addEndListener { animation, canceled, value, velocity ->
            isExecutingHorizontalMoveAnim = false
            if (taskView.getHeaderView().titleTv.text.isNotEmpty() && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "${uniquelyIdentifies} horizontalMoveSpringAnim end")
            }
            if (!isExecutingVerticalMoveAnim) {
                listeners.forEach { it.onFillEnd(this@FillController) }
            }
        }
    }


    fun isFilling(): Boolean {
        return isExecutingHorizontalMoveAnim || isExecutingVerticalMoveAnim
    }

    /**
     * When no spring is running, this only logs.
     */
    fun endFill() {
        if (isExecutingHorizontalMoveAnim || isExecutingVerticalMoveAnim) {
            // 取弹簧的最终位置
            val endHorizontalMoveValue = horizontalMoveSpringAnim.x.i.toFloat()
            val endVerticalMoveValue = verticalMoveSpringAnim.x.i.toFloat()
            if (taskView.getHeaderView().titleTv.text.isNotEmpty() && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "${uniquelyIdentifies} endAnim(${taskView.mixedHandler.getFillCount()}),h:$endHorizontalMoveValue, v:$endVerticalMoveValue")
            }
            // Each holder is set to the value read from its spring before that spring is
            // cancelled, so mixedHandler gets that value rather than the offset from the middle of
            // the animation.
            horizontalMoveHolder.value = endHorizontalMoveValue
            horizontalMoveSpringAnim.cancel()
            verticalMoveHolder.value = endVerticalMoveValue
            verticalMoveSpringAnim.cancel()
        } else {
            LogUtils.i(TAG, "${uniquelyIdentifies} endAnim(${taskView.mixedHandler.getFillCount()}) fail")
        }
    }

    /**
     * Unlike endFill, this jumps each spring to its target through skipToEnd. The jump only
     * happens when canSkipToEnd allows it, and a spring that cannot skip is left running.
     */
    fun endFillSuccess() {
        if (isExecutingHorizontalMoveAnim || isExecutingVerticalMoveAnim) {
            if (horizontalMoveSpringAnim.canSkipToEnd()) {
                horizontalMoveSpringAnim.skipToEnd()// 填充保留：动画直接结束，将移动状态放到最终位置
            }
            if (verticalMoveSpringAnim.canSkipToEnd()) {
                verticalMoveSpringAnim.skipToEnd()// 填充保留：动画直接结束，将移动状态放到最终位置
            }
        } else {
            LogUtils.i(TAG, "${uniquelyIdentifies} endFillSuccess(${taskView.mixedHandler.getFillCount()}) fail")
        }
    }

    /**
     * @param horizontalMove 特殊位移,布局结束可能需要横向填充补位
     */
    fun startFill(horizontalMove: Float? = null) {
        if (taskView.getHeaderView().titleTv.text.isNotEmpty() && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${uniquelyIdentifies} startAnim, ${taskView.mixedHandler.getFillCount()}")
        }
        // The count is read and written through mixedHandler, not kept in this controller.
        taskView.mixedHandler.setFillCount(taskView.mixedHandler.getFillCount() + 1)
        val count = taskView.mixedHandler.getFillCount()
        var horizontalMoveValue = -1f
        var verticalMoveValue = 0f
        // Even count: a horizontal step, and the vertical offset returns to 0. For a view not in
        // the top row with a target of -540, count 4 gives (4/2)*-540 = -1080; the integer
        // division happens before the float multiply. A top-row view moves sideways here only when
        // horizontalMove is passed.
        if (count % 2 == 0) { // 水平移动
            if (isTopRowTaskViewInInit) {
                // 初始在第一行时，只有传入特殊位移才横向移动
                if (horizontalMove != null) {
                    isExecutingHorizontalMoveAnim = true
                    horizontalMoveValue = horizontalMove
                    horizontalMoveSpringAnim.animateToFinalPosition(horizontalMoveValue)
                }
            } else {
                isExecutingHorizontalMoveAnim = true
                horizontalMoveValue = horizontalMove ?: ((count / 2) * horizontalMoveTarget)
                horizontalMoveSpringAnim.animateToFinalPosition(horizontalMoveValue)
            }
            isExecutingVerticalMoveAnim = true
            verticalMoveValue = 0f
            verticalMoveSpringAnim.animateToFinalPosition(verticalMoveValue)
        } else { // 垂直移动
            if (isTopRowTaskViewInInit) {
                isExecutingHorizontalMoveAnim = true
                horizontalMoveValue = horizontalMove ?: (((count + 1) / 2) * horizontalMoveTarget)
                horizontalMoveSpringAnim.animateToFinalPosition(horizontalMoveValue)
            } else if (horizontalMove != null) {
                isExecutingHorizontalMoveAnim = true
                horizontalMoveValue = horizontalMove
                horizontalMoveSpringAnim.animateToFinalPosition(horizontalMoveValue)
            }
            isExecutingVerticalMoveAnim = true
            verticalMoveValue = if (isTopRowTaskViewInInit) 1f else -1f
            verticalMoveValue *= verticalMoveTarget
            verticalMoveSpringAnim.animateToFinalPosition(verticalMoveValue)
        }
        if (taskView.getHeaderView().titleTv.text.isNotEmpty() && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${uniquelyIdentifies} startAnim(${count}),h:$horizontalMoveValue, v:$verticalMoveValue")
        }
        // Fires on every call, since the vertical spring is always started.
        listeners.forEach { it.onStartNewFill(this@FillController) }
    }

    fun addFillControllerListener(listener: FillControllerListener) {
        // Duplicates are ignored, so each listener is notified at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeFillControllerListener(listener: FillControllerListener) {
        listeners.remove(listener)
    }

    fun clearFillControllerListener() {
        listeners.clear()
    }

    companion object {
        private const val TAG = "FillController"
        private const val FILL_SPRING_ANIM_STIFFNESS = 200f
        private const val FILL_SPRING_ANIM_DAMPING_RATIO = 0.8f
        private const val VERTICAL_HORIZONTAL_MOVE_INIT_VALUE = 0f
        /**
         * Sets the holder to 0 through its overridden setValue and builds the spring with the same
         * 0. A damping ratio of 0.8 is below 1, so a move can overshoot slightly before it
         * settles.
         */
        private fun createBaseSpringAnim(floatValueHolder: FloatValueHolder): LauncherSpringAnimation {
            floatValueHolder.value = VERTICAL_HORIZONTAL_MOVE_INIT_VALUE
            return LauncherSpringAnimation(floatValueHolder, VERTICAL_HORIZONTAL_MOVE_INIT_VALUE).apply {
                // 弹簧刚度与阻尼比
                x.setStiffness(FILL_SPRING_ANIM_STIFFNESS)
                x.setDampingRatio(FILL_SPRING_ANIM_DAMPING_RATIO)
            }
        }


        /**
         * 补位的水平移动距离：taskView宽度加页间距，方向随RTL变化
         */
        fun getFillHorizontalMoveTarget(recentView: RecentsView<*, *>, taskView: TaskView): Int {
            // The sign is +1 for RTL and -1 for LTR. For example, a 500 px measured width with 40
            // px page spacing gives -540 in LTR.
            val direction = if (recentView.isRtl) {
                1
            } else {
                -1
            }
            return direction * (taskView.measuredWidth + recentView.mPageSpacing)
        }

        /**
         * One row's measured height plus the row spacing, so 300 px with 24 px spacing gives 324.
         * startFill supplies the sign.
         */
        fun getFillVerticalMoveTarget(recentView: RecentsView<*, *>, taskView: TaskView): Int {
            return taskView.measuredHeight + recentView.mActivity.deviceProfile.overview().overviewRowSpacing
        }
    }
}
