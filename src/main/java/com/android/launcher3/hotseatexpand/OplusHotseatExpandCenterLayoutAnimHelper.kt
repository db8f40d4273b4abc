/*
 * Animates changes to the hotseat's expanded area: views are added, removed or swapped in place,
 * and the centred container widens or narrows by animating the hotseat's side padding.
 * startUpdateExpandItemAnimation is the entry point. It cancels any earlier update, works out the
 * target view list, width and padding, builds fade/scale animators, inserts new views at once and
 * plays everything together. animationEnd runs from the set's end listener, or directly when
 * animation is off. It removes queued views, applies the final width, padding and grid, clears the
 * per-update lists and sets the shared OplusHotseatExpandDataManager flags.
 */
package com.android.launcher3.hotseatexpand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View

import androidx.core.view.get

import com.android.common.config.AnimationConstant
import com.android.common.debug.LogUtils
import com.android.launcher.widget.HotseatPortraitCenterLayoutHelper
import com.android.launcher3.OplusHotseat
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo

/**
 * Keeps the state of one hotseat expand update between the moment it is started and the moment
 * animationEnd commits it; the fields below are filled by startUpdateExpandItemAnimation and
 * consumed or cleared by animationEnd.
 */
class OplusHotseatExpandCenterLayoutAnimHelper: HotseatPortraitCenterLayoutHelper {

    /**
     * Final child order after the update (current children plus added, minus removed, replacements
     * swapped in); passed to updateGridSize at the end.
     */
    val targetViews = ArrayList<View>()
    /**
     * Views inserted during the current update (expanded and replacement views); animationEnd
     * restores their alpha and scale to 1.
     */
    private val toBeAddViews = ArrayList<View>()
    /**
     * Views to take out of the hotseat and the background model once the animation ends, including
     * old views displaced by replacements.
     */
    private var tobeDeleteViews = ArrayList<View>()
    /**
     * Current set; null when idle, and it stays set after playing until the next update resets it.
     */
    var updateAnimatorSet: AnimatorSet? = null
    /**
     * Side padding the hotseat should reach; 0 means animationEnd leaves the padding unchanged.
     */
    var newPaddingLR: Int = 0
    /**
     * Side padding at the start of the update, the starting point of the padding interpolation;
     * resetUpdateData does not clear it.
     */
    var oldPaddingLR: Int = 0
    /**
     * Final container width including background padding; 0 means animationEnd skips the width and
     * layout update.
     */
    var targetWidth: Int = 0
    /**
     * True while an update is applied without animation; it is set back to false after the direct
     * animationEnd call.
     */
    var isUpdatingWithOutAnimation: Boolean = false

    constructor(context: Context?, hotseat: OplusHotseat?) : super(context, hotseat)

    /**
     * True if any view in the list is the divider, so the width formula for removals stops
     * reserving divider space.
     */
    private fun dividerWillBeRemoved(tobeRemovedViews: ArrayList<View>): Boolean {
        tobeRemovedViews.forEach {
            if (it is OplusHotseatDividerView) return true
        }
        return false
    }

    /**
     * 获取当前hotseat展开item原列表
     */
    private fun getOriginalChildViews(): ArrayList<View> {
        val originalViews = ArrayList<View>()
        val shortcutsAndWidgetsContainer = mShortcutsAndWidgets
        val curChildCount = shortcutsAndWidgetsContainer.childCount
        if (curChildCount > 0) {
            for (shortcutsAndWidgetsContainerIndex in 0 until curChildCount) {
                originalViews.add(shortcutsAndWidgetsContainer.getChildAt(shortcutsAndWidgetsContainerIndex))
            }
        }
        return originalViews
    }

    /**
     * cancel() on a running Android animator also delivers onAnimationEnd, so an in-flight update
     * finishes through animationEnd(true) here before the new one starts.
     */
    private fun resetUpdateAnimationSet() {
        if (updateAnimatorSet != null) {
            updateAnimatorSet?.cancel()
            updateAnimatorSet = null
        }
    }

    /**
     * Clears the per-update lists and end values so that the next update starts empty;
     * oldPaddingLR is left as is.
     */
    private fun resetUpdateData() {
        tobeDeleteViews.clear()
        toBeAddViews.clear()
        targetViews.clear()
        newPaddingLR = 0
        targetWidth = 0
    }

    /**
     * Returns one padding animator plus one fade/scale animator per new view; the caller plays
     * them together. Child timings are set so that each ends at 700 ms, the same as the padding
     * animator. For example, index 0 gets delay 347+34=381 and duration 353-34=319. Index 2 gets
     * delay 415 and duration 285. Indexes 0 and 1 share the same timing, because index 0 uses step
     * (0+1)=1.
     */
    private fun startExpandInAnimation(realToBeAddViews: ArrayList<View>): Collection<Animator> {
        val expandInAnimators = ArrayList<Animator>()
        val childCount = realToBeAddViews.size
        // 父view渐大动画
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = ANIMATION_DURATION_DEFAULT
        animator.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
        // Passes the helper itself so the static updater reads oldPaddingLR and newPaddingLR as
        // they are when each frame runs.
        animator.addUpdateListener { updateExpandInPadding(this, it) }
        expandInAnimators.add(animator)
        // 添加子view渐现动画
        for (childViewIndex in 0 until childCount) {
            val childView = realToBeAddViews[childViewIndex]
            val childAnimator = ValueAnimator.ofFloat(0f, 1f)
            childAnimator.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            if (childViewIndex == 0) {
                childAnimator.duration = EXPAND_IN_DURATION_BASE - EXPAND_IN_DELAY_STEP * (childViewIndex + 1)
                childAnimator.startDelay = EXPAND_IN_DELAY_BASE + EXPAND_IN_DELAY_STEP * (childViewIndex + 1)
            } else {
                childAnimator.duration = EXPAND_IN_DURATION_BASE - EXPAND_IN_DELAY_STEP * (childViewIndex)
                childAnimator.startDelay = EXPAND_IN_DELAY_BASE + EXPAND_IN_DELAY_STEP * (childViewIndex)
            }
            childAnimator.addUpdateListener {
                updateExpandInChildAppearance(childView, it)
            }
            expandInAnimators.add(childAnimator)
        }
        return expandInAnimators
    }

    /**
     * Inserts the pending views into the workspace and background model right away, before any
     * animation plays, so they take part in layout while they fade in.
     */
    private fun startAddNewItemInScreen(needAnim: Boolean) {
        val newItemExtraList = toBeAddViews
        // Sorts in place, so toBeAddViews keeps this cellX order for animationEnd as well.
        newItemExtraList.sortWith(OplusHotseatExpandUtils.ViewCellXPositionComparator())
        for (needAddNewItemView in newItemExtraList) {
            // Raises the hotseat column count once per inserted view, before the view is added.
            mLauncher.hotseat.updateCountXForItemAdded()
            if (needAnim) {
                // Matches the animators' starting value (alpha 0, scale 0.7), so the view does not
                // flash at full size before its first frame.
                needAddNewItemView.alpha = 0f
                val scale = ANIMATION_SCALE_DEFAULT
                needAddNewItemView.scaleX = scale
                needAddNewItemView.scaleY = scale
            }
            // The tag must be an ItemInfo, otherwise this cast throws.
            val info = needAddNewItemView.tag as ItemInfo
            LogUtils.d("Hotseat_expand", TAG, "updateExpandItemAnimation add in screen info:$info")
            mLauncher.workspace.addInScreen(needAddNewItemView, info)
            mLauncher.model.mBgDataModel.addItem(mLauncher.applicationContext, info, true)
        }
    }

    /**
     * 缩小动画ANimatorSet
     */
    private fun startExpandOutAnimation(tobeRemovedViews: ArrayList<View>): Collection<Animator> {
        val expandOutAnimators = ArrayList<Animator>()
        val tobeRemovedViewsSize = tobeRemovedViews.size
        val realTobeRemovedViews = tobeRemovedViews
        tobeDeleteViews.addAll(realTobeRemovedViews)
        for (index in 0 until tobeRemovedViewsSize) {
            val child = realTobeRemovedViews[index]
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = ANIMATION_EXPAND_OUT_DURATION_DEFAULT
            // Delays run in reverse, so the rightmost list entry starts first: with 3 views the
            // delays are 110, 55 and 0 ms.
            animator.startDelay = EXPAND_OUT_DELAY_STEP * (tobeRemovedViewsSize - 1 - index)
            animator.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            animator.addUpdateListener {
                updateExpandOutChildAppearance(child, it as ValueAnimator)
            }
            expandOutAnimators.add(animator)
        }
        // 宽度收缩动画
        val widthAnim = ValueAnimator.ofFloat(0f, 1f)
        widthAnim.addUpdateListener { updateExpandOutPadding(this, it) }
        widthAnim.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
        widthAnim.duration = ANIMATION_DURATION_DEFAULT
        // The 200 ms delay lets the icons start fading before the container begins to narrow.
        widthAnim.startDelay = ANIMATION_DELAY_DEFAULT
        expandOutAnimators.add(widthAnim)
        return expandOutAnimators
    }

    /**
     * 由small改为big-replace: 代替原place上的small，
     * 形式为small先执行缩小动画，big init为small
     */
    fun startExpandReplaceAnim(toReplaceViews: ArrayList<View>): Collection<Animator> {

        val replaceViewAnimators = ArrayList<Animator>()

        val toReplaceViewsSize = toReplaceViews.size

        if (toReplaceViewsSize <= 0) {
            return replaceViewAnimators
        }

        val shortcutAndWidgetsContainer = mShortcutsAndWidgets

        for (toReplaceViewIndex in 0 until toReplaceViewsSize) {

            val toReplaceView = toReplaceViews[toReplaceViewIndex]

            val info = toReplaceView.tag as ItemInfo

            val deleteAnimator = ValueAnimator.ofFloat(1f, 0f)
            deleteAnimator.duration = ANIMATION_EXPAND_REPLACE_DURATION_DEFAULT
            deleteAnimator.startDelay = ANIMATION_DELAY_DEFAULT
            deleteAnimator.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            // Looks up the current expand view in the slot the new view will take; it can be null
            // when that cell is empty.
            val oldView = getExpandViewByCellX(shortcutAndWidgetsContainer, info.cellX)

            if (null != oldView) {
                // Only a found old view is queued; removal happens in animationEnd, after the
                // shrink has played.
                tobeDeleteViews.add(oldView)
            }

            deleteAnimator.addUpdateListener { animation ->
                updateReplaceViewScale(oldView, animation as ValueAnimator)
            }
            replaceViewAnimators.add(deleteAnimator)

            val addAnimator = ValueAnimator.ofFloat(0f, 1f)
            addAnimator.duration = ANIMATION_EXPAND_REPLACE_DURATION_DEFAULT
            addAnimator.startDelay = ANIMATION_DELAY_DEFAULT
            addAnimator.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            addAnimator.addUpdateListener {
                updateReplaceViewAppearance(toReplaceView, it as ValueAnimator)
            }
            replaceViewAnimators.add(addAnimator)
        }

        return replaceViewAnimators
    }

    /**
     * 根据cellX获取展开区域的图标
     */
    private fun getExpandViewByCellX(shortcutsAndWidgetsContainer: ShortcutAndWidgetContainer, toDeleteCellX: Int): View? {
        val curChildCount = shortcutsAndWidgetsContainer.childCount
        if (curChildCount > 0) {
            for (index in 0 until curChildCount) {
                val curChild = shortcutsAndWidgetsContainer.getChildAt(index)
                if (null == curChild || null == curChild.tag || curChild.tag !is WorkspaceItemInfo) continue
                val info = curChild.tag as WorkspaceItemInfo
                // 202为hotseat展开图标的itemType
                if (info.cellX == toDeleteCellX &&
                        info.itemType == 202) {
                    return curChild
                }
            }
        }
        return null
    }

    /**
     * Guards the !! with a null check first, so it returns false when no set exists.
     */
    fun isUpdateAnimating() = null != updateAnimatorSet && updateAnimatorSet!!.isRunning

    /**
     * Only a running set is cancelled; cancelling leads to onAnimationEnd and so to
     * animationEnd(true), which commits the update as is.
     */
    fun cancelUpdateAnimatorSet() {
        if (isUpdateAnimating()) {
            LogUtils.d("Hotseat_expand", TAG, "cancelUpdateAnimatorSet")
            updateAnimatorSet?.cancel()
        }
    }

    /**
     * Commits an update in this order: removals, width, padding, visual reset of added views, grid
     * update, data reset, guide, flags and relayout. resetUpdateData must come after
     * updateGridSize, because it clears targetViews. needWrite is false on the no-animation path
     * and true from the listener, and is passed on to showExpandGuidIfNecessary.
     */
    fun animationEnd(needWrite: Boolean) {
        LogUtils.d("Hotseat_expand", TAG,
                "updateExpandItemAnimation end,tobeDeleteViews.size:${tobeDeleteViews.size},toBeAddViews.size:${toBeAddViews.size}," +
                "targetWidth:$targetWidth,newPaddingLR:$newPaddingLR")
        if (tobeDeleteViews.isNotEmpty()) {
            // Removes in cellX order, which gives the same order each time the same set of views
            // is deleted.
            tobeDeleteViews.sortWith(OplusHotseatExpandUtils.ViewCellXPositionComparator())
            for (toDelView in tobeDeleteViews) {
                LogUtils.d("Hotseat_expand", TAG, "updateExpandItemAnimation end to remove:${toDelView.tag}")
                mLauncher.hotseat.removeView(toDelView)
                mLauncher.model.mBgDataModel.removeItem(mLauncher.applicationContext,
                        toDelView.tag as ItemInfo)
                if (toDelView is OplusHotseatDividerView) {
                    // Clears the divider reference once the divider view itself is gone, so that
                    // hasDividerView no longer reports it.
                    OplusHotseatDividerHelper.setDividerView(null)
                }
            }
        }
        if (0 != targetWidth) {
            //anim end to width set
            updateShortcutsAndWidgetsWidthAndHotSeatPadding(targetWidth)
        }
        if (0 != newPaddingLR) {
            //anim end to padding set
            mHotseat.setPadding(newPaddingLR, mCommonTop, newPaddingLR, mCommonBottom)
        }
        if (toBeAddViews.isNotEmpty()) {
            //anim end to reset from old place
            for (toAddView in toBeAddViews) {
                toAddView.alpha = 1f
                toAddView.scaleX = 1f
                toAddView.scaleY = 1f
            }
        }
        if (targetViews.isNotEmpty()) {
            val targetViewSize = targetViews.size
            // updateGridSize takes an Array<View?>, so the list is copied into a fixed array whose
            // length is the new countX.
            val targetViewList = arrayOfNulls<View>(targetViewSize)
            if (targetViewSize > 0) {
                for (viewIndex in 0 until targetViewSize) {
                    targetViewList[viewIndex] = targetViews[viewIndex]
                }
            }
            updateGridSize(targetViewList, targetViewSize, true)
        }
        //最终task,重置各种标志
        resetUpdateData()
        //到此动画全部结束，可以进行顶部引导区域提示气泡滚动提示
        OplusHotseatExpandGuidHelper.showExpandGuidIfNecessary(needWrite)

        OplusHotseatExpandDataManager.finishedUpdateExpandFlag = true
        OplusHotseatExpandDataManager.expandUpdatingFlag = false
        //重新请求子view布局
        if (mHotseat.shortcutsAndWidgets.childCount > 0) {
            // Requesting layout on the first child makes the container lay out again with the new
            // grid.
            mHotseat.shortcutsAndWidgets[0].requestLayout()
        }
    }

    /**
     * 删除/新增 执行动画流程
     */
    fun startUpdateExpandItemAnimation(toBeExpandViews: ArrayList<View>,
                                       toBeRemovedViews: ArrayList<View>,
                                       toReplaceViews: ArrayList<View>,
                                       immediately: Boolean) {
        // The immediately flag bypasses the readiness check that would otherwise drop the update.
        if (!OplusHotseatExpandDataManager.enableUpdateExpandFlag && !immediately) {
            // 此时更新时机错误，hotseat展开功能的入口标志为false
            // 数据初始化未完成，未回调launcher的bindComplete
            if (!OplusHotseatExpandUtils.hasDividerItemInBgData()) {
                LogUtils.d("Hotseat_expand", TAG, "startUpdateExpandItemAnimation not finish bind and setDividerView null")
                OplusHotseatDividerHelper.setDividerView(null)
            }
            // Resets the shared update state, because this call returns without reaching
            // animationEnd.
            OplusHotseatExpandDataManager.resetStateForUpdateExceptionReturn()
            LogUtils.d("Hotseat_expand", TAG, "startUpdateExpandItemAnimation launcher is not finish bind, return")
            return
        }
        // Animates only when the hotseat is visible and the system animation scale is non-zero;
        // otherwise the same changes are committed at once.
        val needAnim = OplusHotseatExpandUtils.isHotseatVisible(mLauncher) && AppLaunchAnimSpeedHandler.sDurationScale != 0f
        LogUtils.d("Hotseat_expand",
                "startUpdateExpandItemAnimation,isAnimating:${isUpdateAnimating()}")
        // This must come before getOriginalChildViews: cancelling lets the previous update's
        // animationEnd remove its views and clear targetViews first.
        resetUpdateAnimationSet()
        val originalViews = getOriginalChildViews()
        targetViews.addAll(originalViews)
        targetViews.addAll(toBeExpandViews)
        // removeAll compares with equals; for views this is identity, so only the given view
        // objects are dropped.
        targetViews.removeAll(toBeRemovedViews)
        for (replaceView in toReplaceViews) {
            val oldView = getExpandViewByCellX(mShortcutsAndWidgets, (replaceView.tag as ItemInfo).cellX)
            // A replacement takes the old view's position in the list; with no old view, it goes
            // to the end.
            val oldIndex = if (oldView == null) -1 else targetViews.indexOf(oldView)
            if (oldIndex >= 0) targetViews[oldIndex] = replaceView else targetViews.add(replaceView)
        }
        isUpdatingWithOutAnimation = !needAnim
        if (needAnim) {
            // Ends any active drag before the layout changes under it.
            mLauncher.dragController.cancelDragBeforeHotseatExpandAnim()
        }

        updateAnimatorSet = AnimatorSet()
        val updateAnimators = ArrayList<Animator>()
        //记录当前计算的一些属性值，在动画结束后进行使用
        val shortcutsAndWidgetsContainer = mShortcutsAndWidgets
        val curChildCount = shortcutsAndWidgetsContainer.childCount
        val realWidth = (mHotseat.right - mHotseat.left)
        val bgPaddingHorizontal = OplusHotseatExpandLayoutParamsInject.getHotseatBgPaddingHorizontal()
        if (toBeExpandViews.isNotEmpty()) {
            //有expand item需添加
            toBeAddViews.addAll(toBeExpandViews)
            var tempWidth = if (OplusHotseatDividerHelper.hasDividerView()) {
                // The divider already counts as one child but is narrower than a cell. For
                // example, cellWidth 100, 4 children including the divider, 2 new views and a
                // divider width of 20 give 100*5+20 = 520, before the background padding is added.
                mHotseat.cellWidth * (toBeExpandViews.size + curChildCount - 1) + OplusHotseatDividerHelper.getDividerViewWidth()
            } else {
                mHotseat.cellWidth * (toBeExpandViews.size + curChildCount)
            }
            tempWidth += (bgPaddingHorizontal * 2)
            targetWidth = tempWidth
            // Centres the container: with realWidth 1080 and targetWidth 600 the padding is 240.
            // oldPaddingLR uses the container's current width in the same way.
            newPaddingLR = (realWidth - targetWidth) / 2
            oldPaddingLR = (realWidth - shortcutsAndWidgetsContainer.width) / 2
            updateAnimators.addAll(startExpandInAnimation(toBeExpandViews))
        } else if (toBeRemovedViews.isNotEmpty()) {
            //有expand item需删除
            var tempWidth = if (OplusHotseatDividerHelper.hasDividerView() && !dividerWillBeRemoved(toBeRemovedViews)) {
                // When the divider stays, one of the remaining slots is the divider: 5 children, 2
                // removed and divider width 20 give 100*2+20 = 220.
                mHotseat.cellWidth * (curChildCount - toBeRemovedViews.size - 1) + OplusHotseatDividerHelper.getDividerViewWidth()
            } else {
                mHotseat.cellWidth * (curChildCount - toBeRemovedViews.size)
            }
            targetWidth = tempWidth
            // Background padding is added only when something remains; if every view is removed,
            // targetWidth stays 0 and animationEnd skips the width step.
            if (targetWidth > 0) {
                tempWidth += (bgPaddingHorizontal * 2)
                targetWidth = tempWidth
            }
            // With targetWidth 0 this becomes half the hotseat width, so the padding closes in to
            // the centre.
            newPaddingLR = (realWidth - targetWidth) / 2
            oldPaddingLR = (realWidth - shortcutsAndWidgetsContainer.width) / 2
            updateAnimators.addAll(startExpandOutAnimation(toBeRemovedViews))
        }
        LogUtils.d(
                "Hotseat_expand",
                TAG,
                "startUpdateExpandItemAnimation toBeExpandViews.size:${toBeExpandViews.size}," +
                "toBeRemovedViews.size:${toBeRemovedViews.size},toReplaceViews.size:${toReplaceViews.size}," +
                "originalViews:${originalViews.size},targetViews.size:${targetViews.size},needAnim:${needAnim}" +
                ",curChildCount:$curChildCount,targetWidth:$targetWidth,oldPaddingLR:$oldPaddingLR,newPaddingLR:" +
                "$newPaddingLR"
        )
        if (toReplaceViews.isNotEmpty()) {
            toBeAddViews.addAll(toReplaceViews)
            // Replacements are added to toBeAddViews before startAddNewItemInScreen, so they are
            // inserted at once and reset in animationEnd.
            updateAnimators.addAll(startExpandReplaceAnim(toReplaceViews))
        }
        startAddNewItemInScreen(needAnim)

        // If no animator was built, neither branch runs and animationEnd is not called from this
        // method.
        if (updateAnimators.isNotEmpty()) {
            if (needAnim) {
                updateAnimatorSet?.playTogether(updateAnimators)
                updateAnimatorSet?.start()
            } else {
                // Commits synchronously; the views already inserted keep full alpha and scale,
                // because needAnim was false when they were added.
                animationEnd(false)
                isUpdatingWithOutAnimation = false
            }
        }
        // The listener is attached after start(), which still works because the end callback
        // arrives later. On the no-animation path the set is never started, so this listener does
        // not fire.
        updateAnimatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                LogUtils.d("Hotseat_expand", TAG, "startUpdateExpandItemAnimation onAnimationCancel")
            }
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                LogUtils.d("Hotseat_expand", TAG, "startUpdateExpandItemAnimation onAnimationEnd")
                // Also reached after a cancel, since Android delivers onAnimationEnd after
                // onAnimationCancel.
                animationEnd(true)
            }
        })
    }

    /**
     * Adds a log line, then delegates to the parent unchanged.
     */
    override fun updateGridSize(childView: Array<View?>, countX: Int, setGrid: Boolean): Boolean {
        LogUtils.d("Hotseat_expand", TAG, "anim end to updateGridSize countX:$countX")
        return super.updateGridSize(childView, countX, setGrid)
    }

    companion object {
        private const val TAG = "OplusHotseatExpandCenterLayoutAnimHelper"
        private const val ANIMATION_DURATION_DEFAULT = 700L
        private const val ANIMATION_DELAY_DEFAULT = 200L
        private const val ANIMATION_EXPAND_REPLACE_DURATION_DEFAULT = 500L
        private const val ANIMATION_EXPAND_OUT_DURATION_DEFAULT = 400L
        /**
         * Shared start and end scale of the fade animations: views grow from 0.7 to 1 or shrink
         * from 1 to 0.7.
         */
        private const val ANIMATION_SCALE_DEFAULT = 0.7F
        private const val EXPAND_IN_DURATION_BASE = 353L
        private const val EXPAND_IN_DELAY_BASE = 347L
        /**
         * Int, unlike the other timing constants; it is widened to Long when combined with the
         * Long bases.
         */
        private const val EXPAND_IN_DELAY_STEP = 34
        private const val EXPAND_OUT_DELAY_STEP = 55L
        // 缩小子view更新动画，根据animator时间修改子view状态
        private fun updateExpandOutChildAppearance(animatingView: View, animator: ValueAnimator) {
            val animValue = animator.animatedValue as Float
            animatingView.alpha = 1f - animValue
            // Goes from scale 1 at value 0 to 0.7 at value 1 while alpha drops to 0; at value 0.5
            // the scale is 0.85.
            val scale = 1 - (1F - ANIMATION_SCALE_DEFAULT) * animValue
            animatingView.scaleX = scale
            animatingView.scaleY = scale
        }
        // 伴随子view更新，父view的padding更新, 父view展开动画：渐大，渐现
        // 展开动画
        private fun updateExpandInPadding(mOplusHotseatExpandCenterLayoutAnimHelper: OplusHotseatExpandCenterLayoutAnimHelper, animator: ValueAnimator) {
            val animValue = animator.animatedValue as Float
            // Linear interpolation from oldPaddingLR to newPaddingLR: from 240 to 140, value 0.5
            // gives 190, truncated to an Int.
            val tempPadding = ((1 - animValue) * mOplusHotseatExpandCenterLayoutAnimHelper.oldPaddingLR + animValue * mOplusHotseatExpandCenterLayoutAnimHelper.newPaddingLR).toInt()
            mOplusHotseatExpandCenterLayoutAnimHelper.mHotseat.setPadding(tempPadding, mOplusHotseatExpandCenterLayoutAnimHelper.mCommonTop,
                    tempPadding, mOplusHotseatExpandCenterLayoutAnimHelper.mCommonBottom)
        }
        private fun updateReplaceViewAppearance(replaceView: View, valueAnimator: ValueAnimator) {
            val animValue = valueAnimator.animatedValue as Float
            // The value runs from 0 to 1, so the scale goes from 0.7 to 1 and alpha from 0 to 1,
            // matching the state set in startAddNewItemInScreen.
            val scale = ANIMATION_SCALE_DEFAULT + (1F - ANIMATION_SCALE_DEFAULT) * animValue
            replaceView.alpha = animValue
            replaceView.scaleX = scale
            replaceView.scaleY = scale
        }

        private fun updateReplaceViewScale(oldView: View?, valueAnimator: ValueAnimator) {
            val animValue = valueAnimator.animatedValue as Float
            // Driven by an animator running from 1 to 0, so the old view shrinks from scale 1 to
            // 0.7 without changing its alpha.
            val scale = ANIMATION_SCALE_DEFAULT + (1F - ANIMATION_SCALE_DEFAULT) * animValue
            oldView?.scaleX = scale
            oldView?.scaleY = scale
        }

        // 展开子view动画
        private fun updateExpandInChildAppearance(childView: View, animator: ValueAnimator) {
            val animValue = animator.animatedValue as Float
            childView.alpha = animValue
            val scale = ANIMATION_SCALE_DEFAULT + (1F - ANIMATION_SCALE_DEFAULT) * animValue
            childView.scaleX = scale
            childView.scaleY = scale
        }
        // 收起时父view的padding修改
        private fun updateExpandOutPadding(mOplusHotseatExpandCenterLayoutAnimHelper: OplusHotseatExpandCenterLayoutAnimHelper, animator: ValueAnimator) {
            val animValue = animator.animatedValue as Float
            // Same interpolation as updateExpandInPadding; during a collapse newPaddingLR is the
            // larger value, so the padding grows and the container narrows.
            val tempPadding = ((1 - animValue) * mOplusHotseatExpandCenterLayoutAnimHelper.oldPaddingLR + animValue * mOplusHotseatExpandCenterLayoutAnimHelper.newPaddingLR).toInt()
            mOplusHotseatExpandCenterLayoutAnimHelper.mHotseat.setPadding(tempPadding, mOplusHotseatExpandCenterLayoutAnimHelper.mCommonTop,
                    tempPadding, mOplusHotseatExpandCenterLayoutAnimHelper.mCommonBottom)
        }
    }

    private fun updateShortcutsAndWidgetsWidthAndHotSeatPadding(toSetExpandWidth: Int) {
        val hotseatWidth = mHotseat.right - mHotseat.left
        // Centres a container of the given width with 2 px taken off first: a hotseat width of
        // 1080 and a target of 520 give (1080-520-2)/2 = 279.
        val tempPadding = (hotseatWidth - toSetExpandWidth - 2) / 2
        mHotseat.setPadding(tempPadding, mCommonTop, tempPadding, mCommonBottom)
        // Lays the container out directly at the hotseat's x plus the padding, keeping its current
        // top and bottom, so the width takes effect without waiting for a measure pass.
        mShortcutsAndWidgets.layout(mHotseat.x.toInt() + tempPadding, mShortcutsAndWidgets.top, mHotseat.x.toInt() + tempPadding + toSetExpandWidth, mShortcutsAndWidgets.bottom)
    }
}
