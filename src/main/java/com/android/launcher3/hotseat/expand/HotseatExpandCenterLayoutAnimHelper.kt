/*
 * Drives the hotseat's expand-item update: newly expanded icons fade and scale in, collapsed icons
 * fade out, and expand icons at the same cell swap icons with a flip morph.
 * startUpdateExpandItemAnimation is the single entry point. It fills the pending view and item
 * lists, adds new items to the workspace and the background data model at once, removes deleted
 * items from that model at once, and builds one AnimatorSet. The set's end listener, or a direct
 * call when no animation is wanted, runs animationEnd. animationEnd detaches the deleted views,
 * swaps the icons, clears the pending lists and releases the ExpandDataManager update flags. Code
 * that must wait for a batch to finish can queue a Runnable with runOnceOnUpdateAnimatorEnd.
 */
package com.android.launcher3.hotseat.expand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.ArraySet
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.config.BooleanDebugLog
import com.android.common.config.DebugLog2
import com.android.common.util.ScreenUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.OplusHotseat
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatLayoutParamsInject
import com.android.launcher3.hotseat.HotseatPortraitCenterLayoutHelper
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

/**
 * Builds on the portrait center layout helper, whose mHotseat, mLauncher and mShortcutsAndWidgets
 * fields give the hotseat, the launcher and the container of hotseat child views.
 */
class HotseatExpandCenterLayoutAnimHelper(context: Context?, hotseat: OplusHotseat?) :
    HotseatPortraitCenterLayoutHelper(context, hotseat) {
    /**
     * Holds the set of the latest batch. It is created by each update and is nulled only when the
     * next update replaces it, so a non-null value alone does not mean an animation is running.
     */
    var updateAnimatorSet: AnimatorSet? = null
    /**
     * An ArraySet, so adding the same Runnable instance twice still runs it only once per drain.
     */
    val runOnceOnUpdateAnimatorEndSet: ArraySet<Runnable> = ArraySet()
    /**
     * Views that will be on screen after the batch: the current children plus the expanded views,
     * minus the removed ones. animationEnd clears it through resetUpdateData.
     */
    val targetViews: ArrayList<View> = ArrayList()
    /**
     * Counts as animating only while a pending list is non-empty. resetUpdateData empties those
     * lists at the end of animationEnd, so the result turns false there even though
     * updateAnimatorSet stays set.
     */
    val isUpdateAnimating: Boolean
        /**
         * 判断当前是否正在执行更新动画
         */
        get() = updateAnimatorSet != null &&
                (toBeAddViews.size > 0 || tobeDeleteViews.size > 0 || tobeReplaceViews.size > 0)
    /**
     * Views that a collapse will detach. startExpandOutAnimation fills it, and the background-data
     * removal and animationEnd then read it.
     */
    private val toBeAddViews: ArrayList<View> = ArrayList()
    private var tobeDeleteViews: ArrayList<View> = ArrayList()
    /**
     * Pairs of (on-screen view that is kept, new view that supplies the icon). A pair is added
     * only when flipToMorphIcon returned an animator.
     */
    private var tobeReplaceViews: ArrayList<Pair<BubbleTextView, BubbleTextView>> =
        ArrayList()
    /**
     * Pairs of (old item, new item) passed to mHotseat.replaceExpandItems, together with
     * tobeAddItems.
     */
    private var tobeReplaceItems: ArrayList<android.util.Pair<ItemInfo, ItemInfo>> =
        ArrayList()
    private var tobeAddItems: ArrayList<ItemInfo> = ArrayList()
    private var tobeDeleteItems: ArrayList<ItemInfo> = ArrayList()
    /**
     * True from the start of a batch that will not animate until its animationEnd has run.
     */
    var isUpdatingWithOutAnimation = false
    /**
     * Only logs the requested column count before delegating unchanged to the parent helper.
     */
    override fun updateGridSize(
        childView: Array<View>,
        countX: Int,
        forceUpdate: Boolean
    ): Boolean {
        DebugLog2.b("anim end to updateGridSize countX:", countX, "Hotseat_expand", TAG)
        return super.updateGridSize(childView, countX, forceUpdate)
    }

    /**
     * 开始执行更新动画
     * @param toBeExpandViews 需要展开的view
     * @param toBeRemovedViews 需要删除的view
     * @param toReplaceViews 需要替换的view
     * @param toReplaceViewDrawables 需要替换icon的新icon
     * @param toReplaceOldViewsDrawables 需要替换icon的老icon
     * @param isUpdateFromSwitch 是否是因为拓展程序开关导致刷新的，如果是，则立即执行更新icon，不执行动画
     */
    fun startUpdateExpandItemAnimation(
        toBeExpandViews: ArrayList<View>,
        toBeRemovedViews: ArrayList<View>,
        toReplaceViews: ArrayList<View>,
        toReplaceViewDrawables: ArrayList<Drawable?>,
        toReplaceOldViewsDrawables: ArrayList<Drawable?>,
        isUpdateFromSwitch: Boolean
    ) {
        // Hotseat_expand 拓展程序栏，开关
        if (!ExpandDataManager.enableUpdateExpandFlag && !isUpdateFromSwitch) {
            // Reached when expand updates are not yet enabled and the call did not come from the
            // switch. The batch is dropped, and the expand divider view reference is dropped too
            // when the background data holds no expand divider.
            if (!HotseatDividerHelper.hasExpandDividerInBgData()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand",
                        TAG,
                        "startUpdateExpandItemAnimation not finish bind and setExpandDividerView " +
                                "null"
                    )
                }
                HotseatDividerHelper.setExpandDividerView(null)
            }
            // Resets the manager's update state so that a later update is not blocked by this
            // early return.
            ExpandDataManager.resetStateForUpdateExceptionReturn()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "startUpdateExpandItemAnimation launcher is not finish bind, return"
                )
            }
            return
        }
        // An overlapping update is refused instead of cancelling the running one, so the caller's
        // lists are ignored until the current set ends.
        if (updateAnimatorSet != null && updateAnimatorSet!!.isRunning) {
            LogUtils.w(
                "Hotseat_expand",
                TAG,
                "startUpdateExpandItemAnimation running and return!! Check why here?"
            )
            return
        }
        // Ids are assigned before the views are added to the workspace and the background data
        // model, so each added or replacing item carries its new id from the start.
        setIdForItemInfo(toBeExpandViews, toReplaceViews)
        val isMoving: Boolean = mHotseat.isMoving
        val hotseatIsDragging: Boolean = mHotseat.isDragging
        // Animates only when the hotseat is visible, the animator duration scale is non-zero and
        // the update did not come from the switch. For example, with system animations turned off
        // (scale 0) the batch jumps straight to its end state.
        val needAnim =
            ExpandUtils.isHotseatVisible(mLauncher) && AppLaunchAnimSpeedHandler.sDurationScale != 0f && !isUpdateFromSwitch
        if (LogUtils.isLoggableDebug()) {
            BooleanDebugLog.a(
                "startUpdateExpandItemAnimation,isAnimating:", "Hotseat_expand",
                isUpdateAnimating
            )
        }
        if (LogUtils.isLoggableInfo()) {
            if (isMoving || hotseatIsDragging || isUpdateFromSwitch) {
                LogUtils.i(
                    "Hotseat_expand", TAG,
                    com.android.common.util.LogMessageBuilder.a(
                        com.android.common.config.LogMessageBuilder.a(
                            "startUpdateExpandItemAnimation,isAnimating:",
                            isUpdateAnimating, ", OplusHotseat is moving:", isMoving,
                            ", is dragging:"
                        ),
                        hotseatIsDragging, ", isUpdateFromSwitch:", isUpdateFromSwitch
                    )
                )
            }
        }
        // Drops the previous batch's set before a new one is built. The guard above has already
        // returned if that set was running.
        resetUpdateAnimationSet()
        val originalViews = originalChildViews
        // The target list starts from a snapshot of the children taken before any view is added
        // below.
        targetViews.addAll(originalViews)
        targetViews.addAll(toBeExpandViews)
        targetViews.removeAll(toBeRemovedViews)
        // Recorded before any view is added, so code that runs during the adds can already see
        // that this batch will not animate.
        isUpdatingWithOutAnimation = !needAnim
        updateAnimatorSet = AnimatorSet()
        val animators: MutableList<Animator> = ArrayList()
        val container: ShortcutAndWidgetContainer =
            mShortcutsAndWidgets
        val curChildCount: Int = container.getChildCount()
        val hotseatWidth: Int = mHotseat.right - mHotseat.left
        val paddingHorizontal: Int = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor()
        // The count is decremented below when a removed view is a divider. For example, 2 dividers
        // with one of them collapsing logs 1.
        var dividerCount: Int = HotseatDividerHelper.getDividerCount()
        if (!toBeExpandViews.isEmpty()) {
            // 展开
            toBeAddViews.addAll(toBeExpandViews)
            animators.addAll(startExpandInAnimation(toBeExpandViews))
        } else if (!toBeRemovedViews.isEmpty()) {
            // 收起：如果删除的Item中有分割线，那么分割线的总数就按照剩下的个数来算
            val dividerWillBeRemoved: Boolean = dividerWillBeRemoved(toBeRemovedViews)
            // Expanding and collapsing exclude each other. When both lists are non-empty, only the
            // expansion is animated and the removed views are not queued for deletion.
            if (dividerWillBeRemoved) {
                dividerCount--
            }
            animators.addAll(startExpandOutAnimation(toBeRemovedViews))
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "startUpdateExpandItemAnimation"
                        + ",needAnim:" + needAnim
                        + ",toBeExpandViews.size:" + toBeExpandViews.size
                        + ",toBeRemovedViews.size:" + toBeRemovedViews.size
                        + ",toReplaceViews.size:" + toReplaceViews.size
                        + ",originalViews.size:" + originalViews.size
                        + ",targetViews.size:" + targetViews.size
                        + ",toReplaceViewDrawables.size:" + toReplaceViewDrawables.size
                        + ",toReplaceOldViewsDrawables.size:" + toReplaceOldViewsDrawables.size
                        + ",paddingHorizontal:" + paddingHorizontal
                        + ",curChildCount:" + curChildCount
                        + ",mHotseat.right:" + mHotseat.right
                        + ",mHotseat.left:" + mHotseat.left
                        + ",hotseatWidth:" + hotseatWidth
                        + ",container.width:" + container.getWidth()
                        + ",dividerCount:" + dividerCount
            )
        }
        // Replacement runs alongside either branch above. It fills tobeReplaceViews and
        // tobeReplaceItems, which are read further down.
        if (!toReplaceViews.isEmpty()) {
            // 替换
            animators.addAll(
                startExpandReplaceAnim(
                    toReplaceViews, toReplaceViewDrawables,
                    toReplaceOldViewsDrawables
                )
            )
        }

        // 将需要展开的view添加到hotseat里
        startAddNewItemInScreen(needAnim)

        // 先删除bgData中的数据，不等动画执行完成
        startDeleteOldItemInBgData()

        // Runs after startAddNewItemInScreen and startExpandReplaceAnim, because those two calls
        // fill tobeAddItems and tobeReplaceItems.
        if (!tobeReplaceItems.isEmpty() || !tobeAddItems.isEmpty()) {
            mHotseat.replaceExpandItems(
                tobeReplaceItems,
                tobeAddItems,
                needAnim
            )
        }

        // The listener is attached even when the set will not be started. In that case none of its
        // callbacks fire, so the queued end runnables are drained only by a later batch that
        // animates.
        updateAnimatorSet?.addListener(object : AnimatorListenerAdapter() {
            // Needed because a cancelled set still reports onAnimationEnd afterwards. The flag
            // tells animationEnd to delete views without their removal animation.
            var canceled: Boolean = false
            override fun onAnimationCancel(animation: Animator) {
                canceled = true
                super.onAnimationCancel(animation)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand", TAG,
                        "startUpdateExpandItemAnimation onAnimationCancel"
                    )
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand", TAG,
                        "startUpdateExpandItemAnimation onAnimationEnd"
                    )
                }
                TaskbarUtils.hotseatExpandAnimatorRunning = false
                animationEnd(true, canceled)
                // Posted so that the queued runnables run after animationEnd has cleared the
                // pending lists and reset the manager flags. The set is cleared afterwards, so
                // each runnable runs once.
                Executors.MAIN_EXECUTOR.post(Runnable {
                    for (runnable in runOnceOnUpdateAnimatorEndSet) {
                        runnable.run()
                    }
                    runOnceOnUpdateAnimatorEndSet.clear()
                })
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Reset on start so that a flag left by an earlier run of this listener does not
                // carry over.
                canceled = false
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand",
                        TAG,
                        "startUpdateExpandItemAnimation onAnimationStart"
                    )
                }
                // Runs at start, once the replaced views are laid out, so that their position and
                // pivot are corrected before the flip begins.
                applyFallbackPatchFixErrorExpandIconLocationInMinimize(toReplaceViews)
                TaskbarUtils.hotseatExpandAnimatorRunning = true
            }
        })
        // Non-empty animators mean something changed. The animators are either played together or,
        // without animation, their end state is applied at once.
        if (!animators.isEmpty()) {
            if (needAnim) {
                updateAnimatorSet?.playTogether(animators)
                updateAnimatorSet?.start()
            } else {
                // 把目标dr设置到对应的完成更新的view中
                finishIconReplaceIfNeed(toReplaceViewDrawables)
                // Called directly with withAnim false. replaceToNewIcon is skipped because
                // finishIconReplaceIfNeed has just swapped the icons, and deletions are applied
                // without animation.
                animationEnd(false)
                isUpdatingWithOutAnimation = false
            }
        } else {
            // 要更新的应用和当前屏幕上的应用完全一样，直接finish更新
            ExpandDataManager.expandUpdatingFlag = false
            ExpandDataManager.checkPendingUpdateRunnable()
        }
    }

    /**
     * The runnable is run on the main executor after the next animated batch ends, then forgotten.
     */
    fun runOnceOnUpdateAnimatorEnd(runnable: Runnable) {
        runOnceOnUpdateAnimatorEndSet.add(runnable)
    }

    /**
     * 判断需要删除的Items中是否有分割线，有返回true，没有返回false
     */
    private fun dividerWillBeRemoved(toBeRemovedItems: MutableList<out View>): Boolean {
        // Returns true as soon as any removed view is a HotseatDividerView. An empty list gives
        // false.
        for (i in toBeRemovedItems.indices) {
            val view = toBeRemovedItems.get(i)
            if (view is HotseatDividerView) {
                return true
            }
        }
        return false
    }

    /**
     * cancel() is used rather than end(), so listeners of a set still in flight see it as
     * cancelled.
     */
    private fun resetUpdateAnimationSet() {
        if (updateAnimatorSet != null) {
            updateAnimatorSet?.cancel()
            updateAnimatorSet = null
        }
    }

    /**
     * Cancels through the listener path, so canceled becomes true and animationEnd deletes items
     * without their animation. Spring animations are cleared whether or not a batch is pending.
     */
    fun cancelUpdateAnimatorSet() {
        if (isUpdateAnimating) {
            LogUtils.d("Hotseat_expand", TAG, "cancelUpdateAnimatorSet")
            updateAnimatorSet?.cancel()
        }
        mHotseat.endAndClearAllSpringAnimations()
    }

    /**
     * end() jumps the animators to their final values without marking the batch cancelled, so
     * deletions still go through the animated path in animationEnd.
     */
    fun finishUpdateAnimatorSet() {
        if (isUpdateAnimating) {
            LogUtils.d("Hotseat_expand", TAG, "finishUpdateAnimatorSet")
            updateAnimatorSet?.end()
        }
        mHotseat.endAllSpringAnimations()
    }

    /**
     * Clears every pending list, including targetViews. Once this has run, isUpdateAnimating reads
     * false.
     */
    private fun resetUpdateData() {
        tobeDeleteViews.clear()
        toBeAddViews.clear()
        tobeReplaceViews.clear()
        targetViews.clear()
        tobeAddItems.clear()
        tobeDeleteItems.clear()
        tobeReplaceItems.clear()
    }

    /**
     * 为需要展开和替换的view的tag赋id（取当天已过的毫秒数）
     */
    private fun setIdForItemInfo(
        toBeExpandViews: ArrayList<View>,
        toBeReplaceViews: ArrayList<View>
    ) {
        // Each tagged view gets its own id through nextItemId. Views whose tag is not an ItemInfo
        // keep their tag untouched.
        for (i in toBeExpandViews.indices) {
            val view = toBeExpandViews.get(i)
            val info = view.getTag() as? ItemInfo
            if (info != null) {
                info.id = nextItemId()
            }
        }
        for (i in toBeReplaceViews.indices) {
            val view = toBeReplaceViews.get(i)
            val info = view.getTag() as? ItemInfo
            if (info != null) {
                info.id = nextItemId()
            }
        }
    }

    /**
     * Starts at -1, so the first id is always the current time of day.
     */
    private var lastItemId = -1

    /**
     * Time of day in milliseconds, moved forward past the last id handed out so each id is distinct.
     */
    private fun nextItemId(): Int {
        val now = timeMillisModeDay
        // For example, with lastItemId 3,600,500 and a clock that still reads 3,600,500, the next
        // id is 3,600,501. Just before midnight the increment wraps to 0 through the modulo.
        lastItemId = if (now > lastItemId) now else (lastItemId + 1) % ONE_DAY_MILLIS
        return lastItemId
    }

    /**
     * Time of day in milliseconds since the UTC epoch day boundary, from 0 to 86,399,999, which
     * fits in Int. For example, 01:00:00.500 UTC gives 3,600,500.
     */
    private val timeMillisModeDay: Int
        get() {
            val millisModeDay = (System.currentTimeMillis() % ONE_DAY_MILLIS).toInt()
            return millisModeDay
        }

    /**
     * Copies the children into a new list, so later adds and removes in the container do not
     * change this snapshot.
     */
    private val originalChildViews: ArrayList<View>
        get() {
            val list = ArrayList<View>()
            for (i in 0 until mShortcutsAndWidgets.childCount) {
                list.add(mShortcutsAndWidgets.getChildAt(i))
            }
            return list
        }

    /**
     * 在容器中查找同一cellX上的拓展程序view
     */
    private fun getExpandViewByCellX(container: ShortcutAndWidgetContainer, cellX: Int): View? {
        // Returns the first child that is a WorkspaceItemInfo expand item in the given column, or
        // null when none matches.
        for (i in 0 until container.childCount) {
            val child: View? = container.getChildAt(i)
            if (child != null && child.tag != null && child.tag is WorkspaceItemInfo) {
                val info: ItemInfo = child.tag as WorkspaceItemInfo
                if (info.getCellX() == cellX && HotseatItemUtils.isExpandItem(info)) {
                    return child
                }
            }
        }
        return null
    }

    /**
     * 将需要展开的view添加到hotseat里
     */
    private fun startAddNewItemInScreen(needAnim: Boolean) {
        // Added in the comparator's order, so each call to updateCountXForItemAdded and
        // addInScreen sees the items that precede it already placed.
        toBeAddViews.sortWith(ExpandUtils.ViewCellXPositionComparator())
        var i = 0
        while (i < toBeAddViews.size) {
            val toBeAddView: View = toBeAddViews.get(i)
            // The hotseat column count is grown before the view is placed, once per added view.
            mLauncher.getHotseat().updateCountXForItemAdded()
            // Matches frame 0 of the expand-in animator (alpha 0, scale 0.7), so the view stays
            // hidden during its start delay instead of flashing at full size.
            if (needAnim) {
                toBeAddView.setAlpha(0f)
                toBeAddView.scaleX = ANIMATION_SCALE_DEFAULT
                toBeAddView.scaleY = ANIMATION_SCALE_DEFAULT
            }
            val itemInfo: ItemInfo = toBeAddView.getTag() as ItemInfo
            LogUtils.d("Hotseat_expand", TAG, "updateExpandItemAnimation add in screen info:$itemInfo")
            mLauncher.workspace.addInScreen(toBeAddView, itemInfo)

            // 将新增的Item添加到bgData中
            mLauncher.model.mBgDataModel.addItem(
                mLauncher.getApplicationContext(),
                itemInfo, true
            )
            // Lays the view out now, so that lp.x holds its real position before the animation
            // offsets below are seeded.
            mShortcutsAndWidgets.setupLp(toBeAddView)
            mShortcutsAndWidgets.measureChild(toBeAddView)
            mShortcutsAndWidgets.layoutChild(toBeAddView)
            if (toBeAddView.layoutParams is CellLayoutLayoutParams) {
                val lp: CellLayoutLayoutParams =
                    toBeAddView.layoutParams as CellLayoutLayoutParams
                // animX and animXToHotseat are seeded only when still 0 and lp.x is non-zero. For
                // example, paddingLeft 24 and lp.x 180 give animXToHotseat 204.
                if (lp.animX == 0 && lp.x != 0) {
                    lp.animX = lp.x
                }
                if (lp.animXToHotseat == 0 && lp.x != 0) {
                    lp.setAnimXToHotseat(mLauncher.getHotseat().paddingLeft + lp.x)
                }
            }
            // Recorded for the replaceExpandItems call in startUpdateExpandItemAnimation.
            tobeAddItems.add(itemInfo)
            ++i
        }
    }

    /**
     * 先删除bgData中的数据，不等动画执行完成
     */
    private fun startDeleteOldItemInBgData() {
        // Removes the items from the background data model as soon as the batch starts, while
        // their views stay on screen until animationEnd.
        for (i in tobeDeleteViews.indices) {
            val view: View = tobeDeleteViews.get(i)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Hotseat_expand", TAG, "startDeleteOldItemInDb remove db before anim:" +
                            view.getTag()
                )
            }
            mLauncher.model.mBgDataModel.removeItem(
                mLauncher.getApplicationContext(),
                view.getTag() as ItemInfo
            )
            // Collected for mHotseat.deleteExpandItems in animationEnd, which clears this list
            // after use.
            val tag: ItemInfo? = view.getTag() as? ItemInfo
            if (tag != null) {
                tobeDeleteItems.add(tag)
            }
        }
    }

    /**
     * 开始展开应用的动画
     * @param toBeExpandItems 需要展开的应用们
     */
    private fun startExpandInAnimation(toBeExpandItems: MutableList<out View>): MutableCollection<Animator> {
        // One animator per view, each running from 0 to 1. All of them share the transition
        // interpolator.
        val animators: MutableCollection<Animator> = ArrayList()
        val size: Int = toBeExpandItems.size
        for (i in 0 until size) {
            val currentView: View = toBeExpandItems.get(i)
            val va: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            va.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            // Worked timings: i = 0 and i = 1 both get delay 34, duration 319 and start 181; i = 2
            // gets duration 285 and start 215. Every view therefore finishes at 500 ms, as long as
            // its step delay stays under 353.
            if (i == 0) {
                val delay: Long = (EXPAND_IN_DELAY_STEP * (i + 1)).toLong()
                va.duration = EXPAND_IN_DURATION_BASE - delay
                va.startDelay = EXPAND_IN_DELAY_BASE + delay
            } else {
                val delay: Long = (EXPAND_IN_DELAY_STEP * i).toLong()
                va.duration = Math.max(EXPAND_IN_DURATION_BASE - delay, 0L)
                va.startDelay = EXPAND_IN_DELAY_BASE + delay
            }
            // The duration is kept at 0 or above; the max() in the else branch above already
            // ensures this for i > 0.
            if (va.duration < 0) {
                LogUtils.d("Hotseat_expand", TAG, "va.duration:" + va.duration)
                va.duration = 0
            }
            va.addUpdateListener { animation ->
                val value: Float = animation.animatedValue as Float
                currentView.setAlpha(value)
                // Scale rises from 0.7 at value 0 to 1.0 at value 1, in step with alpha going from
                // 0 to 1.
                val scale: Float = value * 0.3f + ANIMATION_SCALE_DEFAULT
                currentView.scaleX = scale
                currentView.scaleY = scale
            }
            animators.add(va)
        }
        return animators
    }

    /**
     * 开始收起应用的动画
     * @param toBeRemovedItems 需要收起的应用们
     */
    private fun startExpandOutAnimation(toBeRemovedItems: MutableList<out View>): MutableCollection<Animator> {
        val animators: MutableCollection<Animator> = ArrayList()
        val count: Int = toBeRemovedItems.size
        // Queues the views for the background-data removal and for animationEnd, even when the set
        // will not be played.
        tobeDeleteViews.addAll(toBeRemovedItems)
        var i = 0
        while (i < count) {
            val view: View = toBeRemovedItems.get(i)
            val va: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            va.duration = ANIMATION_EXPAND_OUT_DURATION_DEFAULT
            // The pre-increment also advances the loop. With 3 views the delays are 110, 55 and 0
            // ms, so the last view in the list fades first.
            va.startDelay = (count - ++i) * EXPAND_OUT_DELAY_STEP
            va.interpolator = AnimationConstant.HOTSEAT_EXPAND_TRANSITION_INTERPOLATOR
            // The item is deleted from the hotseat when this view's fade actually starts, so each
            // deletion follows the staggered delays.
            va.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // 从hotseat中删除这个应用
                    val itemInfo: ItemInfo? = view.getTag() as? ItemInfo
                    if (itemInfo != null) {
                        mHotseat.deleteExpandItem(itemInfo)
                    }
                }
            })
            va.addUpdateListener { animation ->
                val value: Float = animation.animatedValue as Float
                view.setAlpha(1 - value)
                // The mirror of expand-in: scale goes from 1.0 down to 0.7 while alpha goes from 1
                // to 0.
                val scale: Float = 1 - value * 0.3f
                view.scaleX = scale
                view.scaleY = scale
            }
            animators.add(va)
        }
        return animators
    }

    fun applyFallbackPatchFixErrorExpandIconLocationInMinimize(toReplaceViews: ArrayList<View>) {
        // Acts only in minimize mode. Every child tagged with item type 202 is laid out again from
        // its layout params.
        if (mLauncher.isInMinimize() && mHotseat.shortcutsAndWidgets.childCount > 0) {
            for (i in 0 until mHotseat.shortcutsAndWidgets.childCount) {
                val child: View? =
                    mHotseat.shortcutsAndWidgets.getChildAt(i)
                val tag: Any? = child?.tag
                if (child != null && tag != null && tag is ItemInfo
                    && tag.itemType == 202
                ) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "Hotseat_expand",
                            "applyFallbackPatchFixErrorExpandIconLocationIfNeed",
                            child.toString() + child.layoutParams
                        )
                    }
                    mShortcutsAndWidgets.setupLp(child)
                    mShortcutsAndWidgets.measureChild(child)
                    mShortcutsAndWidgets.layoutChild(child)
                    child.requestLayout()
                    child.invalidate()
                }
            }
            // Each replaced expand view gets its pivot on its horizontal centre, so the flip turns
            // around the middle. For example, a width of 120 gives a pivotX of 60.
            for (i in toReplaceViews.indices) {
                val newInfo: ItemInfo = toReplaceViews.get(i).tag as ItemInfo
                val oldView: View? = getExpandViewByCellX(mShortcutsAndWidgets, newInfo.getCellX())
                oldView?.setPivotX((oldView.width / 2f))
            }
        }
    }

    /**
     * 将被替换的view的图标替换为新图标，已从父布局移除的view则清除其fancyicon资源
     */
    private fun replaceToNewIcon() {
        if (tobeReplaceViews.isEmpty()) {
            return
        }
        for (i in tobeReplaceViews.indices) {
            val pair: Pair<BubbleTextView, BubbleTextView> = tobeReplaceViews.get(i)
            val beReplacedTextView: BubbleTextView = pair.first
            val textView: BubbleTextView = pair.second
            // A kept view that is already detached gets no icon. The new view's icon and cache are
            // released instead.
            if (beReplacedTextView.parent == null) {
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "beReplacedTextView removed from parent, clearNoUsedFancyIcon"
                )
                clearFancyIconFromBubbleTextView(textView)
            } else {
                // The kept view takes the new view's icon at full opacity (255) as the final state
                // after the flip.
                beReplacedTextView.setIcon(textView.getIcon())
                beReplacedTextView.getIcon().setAlpha(255)
            }
        }
    }

    /**
     * 清除未被替换上的view的图标缓存，并设置为低分辨率占位图标
     */
    private fun clearFancyIconFromBubbleTextView(bubbleTextView: BubbleTextView) {
        bubbleTextView.clearCurrentIconAndCache()
        bubbleTextView.setIcon(
            FastBitmapDrawable(
                BitmapInfo.LOW_RES_INFO
            )
        )
    }

    /**
     * The no-animation counterpart of replaceToNewIcon. It swaps the icon on every pair without
     * the parent check. targetDrawables is read only to log a size mismatch.
     */
    private fun finishIconReplaceIfNeed(targetDrawables: ArrayList<Drawable?>) {
        if (tobeReplaceViews.isEmpty()) {
            return
        }
        for (i in tobeReplaceViews.indices) {
            val pair: Pair<BubbleTextView, BubbleTextView> = tobeReplaceViews.get(i)
            val beReplacedTextView: BubbleTextView = pair.first
            val textView: BubbleTextView = pair.second
            beReplacedTextView.setIcon(textView.getIcon())
            beReplacedTextView.getIcon().setAlpha(255)
        }
        if (LogUtils.isLoggableDebug()) {
            if (targetDrawables.size != tobeReplaceViews.size) {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "finishIconReplaceIfNeed targetDrawables.size=" + targetDrawables.size
                            + ", tobeReplaceViews.size=" + tobeReplaceViews.size
                )
            }
        }
    }

    /**
     * Each new view is paired with the existing expand view in the same cellX. Views without
     * matching entries in both drawable lists are skipped entirely.
     */
    fun startExpandReplaceAnim(
        toReplaceViews: ArrayList<View>,
        toReplaceViewDrawables: ArrayList<Drawable?>,
        toReplaceOldViewsDrawables: ArrayList<Drawable?>
    ): MutableCollection<Animator> {
        val animators: MutableCollection<Animator> = ArrayList()
        if (toReplaceViews.isEmpty()) {
            return animators
        }
        val shortcutsAndWidgets: ShortcutAndWidgetContainer =
            mShortcutsAndWidgets
        for (i in 0 until toReplaceViews.size) {
            val view: View = toReplaceViews.get(i)
            val tag: ItemInfo = view.getTag() as ItemInfo
            val oldView: View? = getExpandViewByCellX(shortcutsAndWidgets, tag.getCellX())
            val oldInfo: ItemInfo? = oldView?.getTag() as? ItemInfo
            if (i < toReplaceViewDrawables.size
                && i < toReplaceOldViewsDrawables.size
            ) {
                val beReplacedTextView: BubbleTextView? = oldView as? BubbleTextView
                val textView: BubbleTextView? = view as? BubbleTextView
                if (beReplacedTextView != null && textView != null) {
                    val oldIcon: Drawable? = beReplacedTextView.getIcon()
                    // The new view is never added to the hotseat. When a flip animator is
                    // returned, the kept view takes over its tag, shadow state, dot state and
                    // content description, and the pair is queued for the final icon swap.
                    val animatorSet: AnimatorSet? = beReplacedTextView.flipToMorphIcon(
                        toReplaceViewDrawables.get(i),
                        toReplaceOldViewsDrawables.get(i),
                        ANIMATION_EXPAND_REPLACE_DURATION_DEFAULT,
                        ANIMATION_SCALE_DEFAULT
                    )
                    if (animatorSet != null) {
                        animators.add(animatorSet)
                        beReplacedTextView.tag = tag
                        beReplacedTextView.applyShadowUnderIconState(tag)
                        beReplacedTextView.mDotRenderer = textView.mDotRenderer
                        beReplacedTextView.mDotInfo = textView.mDotInfo
                        beReplacedTextView.dotParams = textView.getDotParams()
                        beReplacedTextView.contentDescription = textView.contentDescription
                        tobeReplaceViews.add(
                            Pair<BubbleTextView, BubbleTextView>(
                                beReplacedTextView, textView
                            )
                        )
                    }
                    // Cleanup runs whether or not a flip animator was returned.
                    if (oldIcon is IconFancyDrawable) {
                        // 释放旧图标持有的fancy资源
                        oldIcon.onCleanUp()
                    }
                }
                // The item pair is recorded whenever an old item was found, even when either view
                // is not a BubbleTextView.
                if (oldInfo != null) {
                    tobeReplaceItems.add(android.util.Pair<ItemInfo, ItemInfo>(oldInfo, tag))
                }
            }
        }
        return animators
    }

    /**
     * 动画执行完成后的执行逻辑
     * @param withAnim 是否有动画
     * @param canceled 动画是否被cancel
     */
    fun animationEnd(withAnim: Boolean, canceled: Boolean = false) {
        if (LogUtils.isLoggableDebug()) {
            val size: String = ",tobeDeleteViews.size:" + tobeDeleteViews.size
            val size1: String = ",toBeAddViews.size:" + toBeAddViews.size
            LogUtils.d("Hotseat_expand", TAG, "updateExpandItemAnimation end" + size + size1)
        }
        // Without animation, the caller has already swapped the icons through
        // finishIconReplaceIfNeed.
        if (withAnim) {
            // 将被替换的图标替换成替换后的图标
            replaceToNewIcon()
        }

        // This path only detaches the views and clears the divider references. It returns before
        // alpha and scale are restored, before deleteExpandItems is called and before the
        // ExpandDataManager flags below are updated.
        if (withAnim && ScreenUtils.isFoldScreenFolded()) {
            // 折叠屏处于折叠状态时，只移除view并重置数据后返回
            for (view in tobeDeleteViews) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand", TAG,
                        "updateExpandItemAnimation end in folded screen,just remove bgData:" +
                                view.getTag()
                    )
                }
                mLauncher.getHotseat().removeView(view)
                if (HotseatItemUtils.isExpandDividerItem(view.getTag() as ItemInfo)) {
                    HotseatDividerHelper.setExpandDividerView(null)
                } else if (HotseatItemUtils.isSubscribeDividerItem(view.getTag() as ItemInfo)) {
                    HotseatDividerHelper.setSubscribeDividerView(null)
                }
            }
            resetUpdateData()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.toFile(
                    "Hotseat_expand", TAG,
                    "updateExpandItemAnimation end in folded screen"
                )
            }
            return
        }

        // 确保从OplusHotseat中移除删除的view（包含展开icon和展开分割线）
        if (!tobeDeleteViews.isEmpty()) {
            // Views are detached in the comparator's order. When a detached view is a divider, the
            // matching divider reference is cleared so it no longer points at a detached view.
            tobeDeleteViews.sortWith(ExpandUtils.ViewCellXPositionComparator())
            for (i in tobeDeleteViews.indices) {
                val view: View = tobeDeleteViews.get(i)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat_expand", TAG, "updateExpandItemAnimation end to remove:" +
                                view.getTag()
                    )
                }
                mLauncher.getHotseat().removeView(view)
                if (HotseatItemUtils.isExpandDividerItem(view.getTag() as ItemInfo)) {
                    HotseatDividerHelper.setExpandDividerView(null)
                } else if (HotseatItemUtils.isSubscribeDividerItem(view.getTag() as ItemInfo)) {
                    HotseatDividerHelper.setSubscribeDividerView(null)
                }
            }
        }
        // Restores full alpha and scale, which also covers a set that was cancelled or ended
        // halfway through a fade.
        if (!toBeAddViews.isEmpty()) {
            for (i in toBeAddViews.indices) {
                val child: View = toBeAddViews.get(i)
                child.setAlpha(1f)
                child.scaleX = 1f
                child.scaleY = 1f
            }
        }
        if (tobeDeleteViews.size > 0) {
            // Only an animated batch that was not cancelled lets the hotseat animate the
            // deletions. A cancelled or non-animated batch removes them at once.
            if (withAnim && !canceled) {
                // 正常状态删除ui等待动画结束
                mHotseat.deleteExpandItems(tobeDeleteItems, true)
            } else {
                // 立即删除ui
                mHotseat.deleteExpandItems(tobeDeleteItems, false)
            }
            tobeDeleteItems.clear()
        }
        resetUpdateData()
        // Marks the update as done and clears the updating flag, then starts any update that was
        // queued while this one ran.
        ExpandDataManager.finishedUpdateExpandFlag = true
        ExpandDataManager.expandUpdatingFlag = false
        ExpandDataManager.checkPendingUpdateRunnable()
    }

    companion object {
        private const val TAG = "HotseatExpandCenterLayoutAnimHelper"
        /**
         * Start scale for expand-in, end scale for collapse, and the scale passed to
         * flipToMorphIcon.
         */
        private const val ANIMATION_SCALE_DEFAULT = 0.7f
        private const val ANIMATION_DELAY_DEFAULT = 200L
        private const val ANIMATION_DURATION_DEFAULT = 500L
        /**
         * 86,400,000 ms. The time-of-day ids stay below this value.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000

        // 展开应用收起应用的动画时长和延迟
        private const val EXPAND_OUT_DELAY_STEP = 55L
        /**
         * Each collapsing view fades for 100 ms after its staggered delay, so a collapse of n
         * views lasts 100 + 55 × (n − 1) ms.
         */
        private const val ANIMATION_EXPAND_OUT_DURATION_DEFAULT = 100L
        /**
         * Expand-in delays start from 147 ms plus 34 ms steps, and durations are 353 ms minus the
         * same step.
         */
        private const val EXPAND_IN_DELAY_BASE = 147L
        private const val EXPAND_IN_DELAY_STEP = 34
        private const val EXPAND_IN_DURATION_BASE = 353L

        /*
         * 拓展程序，替换icon动画时长
         */
        private const val ANIMATION_EXPAND_REPLACE_DURATION_DEFAULT = 500L
    }
}
