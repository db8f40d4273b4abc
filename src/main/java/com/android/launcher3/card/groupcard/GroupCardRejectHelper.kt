/*
 * Decides when the group card should regroup after a card lands on the group card's page or its
 * paired page. tryRejectChildCardForPage drops cards on other pages and group cards with no
 * content. While a drag runs, it defers itself to drag end through one shared DragListener;
 * otherwise it arms a single main-looper Alarm for REJECT_UPDATE_DELAY ms, whose
 * RejectAlarmListener posts GroupCardView.tryRegroup to the main executor. checkRejectAlarm runs a
 * pending listener at once, and cancelRejectAlarm drops a pending alarm. All of this state lives
 * in this object and is shared by every caller.
 */
package com.android.launcher3.card.groupcard

import android.os.Looper
import android.view.ViewParent
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.Alarm
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.lang.ref.WeakReference

object GroupCardRejectHelper {
    private const val TAG = "GroupCardRejectHelper"
    /**
     * Alarm delay before the group card tries to regroup.
     */
    const val REJECT_UPDATE_DELAY = 3000L
    /**
     * Set when an alarm is armed and cleared once the listener runs, so checkRejectAlarm acts only
     * while a regroup is pending.
     */
    private var mRejectAlarmListener: RejectAlarmListener? = null
    private val mRejectAlarm = Alarm(false, Looper.getMainLooper())
    private var mDragListener: DragListener? = null

    @JvmStatic
    fun getNeighborPage(cellLayout: CellLayout): CellLayout? {
        val parent: ViewParent? = cellLayout.parent
        val workspace = if (parent is OplusWorkspace) parent else null
        if (workspace == null || !DisplayUtils.isTwoPanelEnabled(workspace.launcher) ||
            !ScreenUtils.isFoldScreenExpanded()) {
            return null
        }
        // Pages pair up by index: an odd index pairs with the page before it and an even one with
        // the page after it, so 3 gives 2 and 4 gives 5. A missing child, or one that is not a
        // CellLayout, gives null.
        val index = workspace.indexOfChild(cellLayout)
        if (index % 2 == 1) {
            // even number page
            return workspace.getChildAt(index - 1) as? CellLayout
        }
        // odd number page
        return workspace.getChildAt(index + 1) as? CellLayout
    }

    private fun isSameCellLayout(cardView: LauncherCardView): Boolean {
        // A card sits in a container inside the CellLayout, so its grandparent is the page; a
        // detached card gives false.
        val parent: ViewParent? = cardView.parent?.parent
        val cellLayout = if (parent is CellLayout) parent else null
        cellLayout ?: return false
        val cellLayoutParent: CellLayout? = GroupCardView.attachedInstance?.cellLayoutParent
        // True when the card is on the group card's own page or on the page paired with it.
        return cellLayout == cellLayoutParent || cellLayoutParent == getNeighborPage(cellLayout)
    }

    fun cancelRejectAlarm() {
        if (mRejectAlarm.alarmPending()) {
            mRejectAlarm.cancelAlarm()
        }
    }

    fun checkRejectAlarm() {
        // Runs the pending regroup check synchronously without waiting for the delay, then forgets
        // the listener, so a second call does nothing.
        mRejectAlarmListener?.onAlarm(mRejectAlarm)
        mRejectAlarmListener = null
    }

    fun tryRejectChildCardForPage(launcherCardView: LauncherCardView) {
        if (AppFeatureUtils.isSeedlingContainerCardDisabled) {
            return
        }
        val groupCardView: GroupCardView = GroupCardView.attachedInstance ?: return
        if (!isSameCellLayout(launcherCardView)) {
            LogUtils.d(TAG, "tryRejectChildCardForPage, is not SameCellLayout, return")
            return
        }
        if (groupCardView.isContentEmpty) {
            LogUtils.d(TAG, "tryRejectChildCardForPage, groupCardView.isContentEmpty")
            return
        }
        val parent: ViewParent? = launcherCardView.parent.parent
        val cellLayout = if (parent is CellLayout) parent else null
        cellLayout ?: return
        val shouldRegroup = groupCardView.isContentEmpty
        LogUtils.d(TAG, "tryRejectChildCardForPage, parent = $cellLayout, hasContent = ${!shouldRegroup}")
        // Any earlier alarm is cancelled first, so repeated drops restart the countdown rather
        // than queueing several regroups.
        mRejectAlarm.cancelAlarm()
        val launcher = BaseActivity.fromContext<Launcher>(cellLayout.context) ?: return
        if (launcher.dragController.isDragging && !shouldRegroup) {
            // 先去记录拖拽事件
            if (mDragListener == null) {
                mDragListener = DragListener { tryRejectChildCardForPage(launcherCardView) }
            }
            if (!launcher.dragController.hasDragListener(mDragListener)) {
                launcher.dragController.addDragListener(mDragListener)
            }
            return
        } else {
            // 由于他不是drag状态，现在如果绑定着监听，那就需要取消监听
            mDragListener?.let { listener ->
                if (launcher.dragController.hasDragListener(listener)) {
                    launcher.dragController.removeDragListener(listener)
                }
                mDragListener = null
            }

        }
        if (shouldRegroup) {
            groupCardView.tryRegroup()
            return
        }
        mRejectAlarmListener = RejectAlarmListener(cellLayout)
        mRejectAlarm.setOnAlarmListener(mRejectAlarmListener)
        mRejectAlarm.setAlarm(REJECT_UPDATE_DELAY)
    }

    class RejectAlarmListener constructor(cellLayout: CellLayout): OnAlarmListener {
        /**
         * Held weakly so a pending alarm does not keep a removed page alive. The page is checked
         * when the alarm fires and again when the posted task runs, because it may go away in
         * between.
         */
        private val mCellLayout = WeakReference<CellLayout>(cellLayout)

        override fun onAlarm(alarm: Alarm?) {
            mRejectAlarmListener = null
            mCellLayout.get() ?: return
            Executors.MAIN_EXECUTOR.submit {
                mCellLayout.get() ?: return@submit
                GroupCardView.attachedInstance?.let { groupCardView ->
                    groupCardView.tryRegroup()
                }
            }
        }
    }

    /**
     * 记录拖拽的Listener
     *
     * @param dragEndRunnable 前面可能会有相关的处理需要延迟到拖拽结束之后操作，该Runnable是任务所在。
     */
    class DragListener(val dragEndRunnable: Runnable): DragController.DragListener {
        override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
            LogUtils.d(TAG, "USDragListener, onDragStart")
        }

        /**
         * Runs the deferred work when the drag ends; here that is a fresh
         * tryRejectChildCardForPage check.
         */
        override fun onDragEnd() {
            dragEndRunnable.run()
        }
    }
}
