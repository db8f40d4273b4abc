/*
 * Decides whether a picked-up home screen item should get a one-time resize hint, then plays that
 * hint as a looping stream of fake move deltas. The static showDragGuideOrNot filters out items
 * that cannot usefully resize, or whose kind has already had the hint. It then marks the frame as
 * pending and hooks the drag view, so that the frame is told to show the guide with the item's
 * original spans once that view is removed. An instance bound to a frame runs startWork, which
 * picks a signed amplitude, loops an animator that feeds the delta listener, and records the item
 * kind as shown; cancelWork stops the loop. Shown kinds are bits of one process-wide value
 * mirrored to shared preferences.
 */
package com.android.launcher3.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View

import androidx.annotation.IntDef

import com.android.common.LauncherApplication
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.layout.WrapCardViewContainer
import com.android.launcher3.CellLayout
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.ItemInfo
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.ICardView

/**
 * a helper class for item drag guide.
 */
class ItemDragGuideHelper(
    private val frame: ItemResizeFrame,
    private val deltaUpdateListener: OnDeltaUpdateListener
) {

    companion object {
        /**
         * Preference key holding the bitmask of item kinds whose guide has already played.
         */
        private const val KEY_ITEM_DRAG_GUIDE = "item_drag_guide_value"

        private const val TAG = "ItemDragGuideHelper"

        /**
         * Bits of the shown-guide mask; a set bit makes showDragGuideOrNot return early for that
         * kind of item.
         */
        private const val FLAG_DRAG_GUIDE_FOR_CARD = 0x01
        private const val FLAG_DRAG_GUIDE_FOR_FOLDER = 0x02
        private const val FLAG_DRAG_GUIDE_FOR_ICON = 0x04

        /**
         * Peak sizes of the fake delta; startWork picks one by grid size and negates it when the
         * item should shrink rather than grow.
         */
        private const val UNIT_SCALE_END_VALUE = 35
        private const val UNIT_SCALE_END_VALUE_MIDDLE = 28
        private const val UNIT_SCALE_END_VALUE_SMALL = 20
        /**
         * One loop of the guide is grow 700 ms, pause 100 ms, return 1000 ms, pause 100 ms, so
         * 1900 ms before it restarts.
         */
        private const val DURATION_FIRST_SCALE = 700L
        private const val DURATION_FIRST_DELAY = 100L
        private const val DURATION_SECOND_SCALE = 1000L
        private const val DURATION_SECOND_DELAY = 100L

        /**
         * -1 means not yet read; showDragGuideOrNot loads it from preferences (default 0) on first
         * use, and it then lives for the whole process.
         */
        private var mItemDragGuideValue = -1

        /**
         * Returns [min, max]; a view that is not an ICardView falls back to the item's own min and
         * max spans.
         */
        private fun getViewSpan(view: View?, info: ItemInfo) : Array<CellAndSpan> {
            if (null == view || view !is ICardView) {
                return arrayOf(
                    CellAndSpan(0, 0, info.minSpanX, info.minSpanY),
                    CellAndSpan(0, 0, info.maxSpanX, info.maxSpanY)
                )
            }

            return getCardViewSpan(view, info)
        }

        /**
         * Walks the card's supported sizes; for 2x2, 4x2 and 4x4 the first sets both ends, 4x2
         * widens the max, and 4x4 gives min 2x2 and max 4x4.
         */
        private fun getCardViewSpan(cardView: ICardView, info: ItemInfo) : Array<CellAndSpan> {
            var isCardQueried = false
            var minCellAndSpan = CellAndSpan(0, 0, info.minSpanX, info.minSpanY)
            var maxCellAndSpan = CellAndSpan(0, 0, info.maxSpanX, info.maxSpanY)

            cardView.supportedMorphSizeList?.forEach { size ->
                val cellAndSpan = cardView.getCellAndSpanBySize(size)
                // Sizes with no cell mapping are skipped; if none map, the item's own min and max
                // spans stay.
                if (cellAndSpan == null) {
                    return@forEach
                }

                if (!isCardQueried) {
                    isCardQueried = true
                    minCellAndSpan = cellAndSpan
                    maxCellAndSpan = cellAndSpan
                } else {

                    // A size replaces an end when either side beats it, not both.
                    if (cellAndSpan.spanX < minCellAndSpan.spanX
                        || cellAndSpan.spanY < minCellAndSpan.spanY
                    ) {
                        minCellAndSpan = cellAndSpan
                    }

                    if (cellAndSpan.spanX > maxCellAndSpan.spanX
                        || cellAndSpan.spanY > maxCellAndSpan.spanY
                    ) {
                        maxCellAndSpan = cellAndSpan
                    }
                }
            }

            printDebugLog("query card span min->${minCellAndSpan.spanX}/${minCellAndSpan.spanY}, max->${maxCellAndSpan.spanX}/${maxCellAndSpan.spanY}")
            return arrayOf(minCellAndSpan, maxCellAndSpan)
        }

        private fun printItemInfo(info: ItemInfo) {
            if (!LogUtils.isLoggableDebug()) {
                return
            }

            var log = "ItemInfo, min span->${info.minSpanX}/${info.minSpanY}"
            log += ", max span->${info.maxSpanX}/${info.maxSpanY}"
            log += ", cell->${info.cellX}/${info.cellY}"
            log += ", span->${info.spanX}/${info.spanY}"
            LogUtils.d(TAG, log)
        }

        private fun printDebugLog(log: String) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, log)
            }
        }

        /**
         * OR keeps earlier bits; the in-memory value changes even when no app context is available
         * to persist it.
         */
        private fun updateItemDragGuideValue(flag: Int) {
            mItemDragGuideValue = mItemDragGuideValue.or(flag)
            printDebugLog("update item drag guide value to $mItemDragGuideValue.")

            //save drag guide status to shared pref.
            LauncherApplication.getAppContext()?.let {
                LauncherSharedPrefs.putInt(it, KEY_ITEM_DRAG_GUIDE, mItemDragGuideValue)
            }
        }

        /**
         * Returns without touching the frame or the drag view whenever any check below rejects the
         * item.
         */
        fun showDragGuideOrNot(cell: CellLayout, child: View, frame: ItemResizeFrame, dv: DragView<*>) {
            if (-1 == mItemDragGuideValue) {
                //query drag guide status from shared pref.
                mItemDragGuideValue = LauncherSharedPrefs.getInt(child.context, KEY_ITEM_DRAG_GUIDE, 0)
                printDebugLog("local item drag guide value is $mItemDragGuideValue.")
            }

            val guideType =
                if (child is TitleCardView) {
                    FLAG_DRAG_GUIDE_FOR_CARD
                } else if (child is FolderIcon) {
                    FLAG_DRAG_GUIDE_FOR_FOLDER
                } else {
                    FLAG_DRAG_GUIDE_FOR_ICON
                }

            // Infix and binds tighter than !=, so this tests whether this kind's bit is already
            // set.
            if (mItemDragGuideValue and guideType != 0) {
                printDebugLog("${child.javaClass.simpleName} drag guide has showed.")
                return
            }

            // A child whose tag is not an ItemInfo gets no guide.
            val info = child.tag as? ItemInfo ?: return
            printItemInfo(info)

            if (DeepProtectedAppsManager.isAppHiddenEntry(info.targetComponent)) {
                printDebugLog("hidden entry don't show drag guide.")
                return
            }

            // A 1x1 item in the last cell, e.g. column 3 and row 5 of a 4x6 grid, is skipped.
            if (info.spanX == 1 && info.spanY == 1
                && info.cellX == cell.countX - 1
                && info.cellY == cell.countY - 1
            ) {
                printDebugLog("${child.javaClass.simpleName} at the end don't show drag guide.")
                return
            }

            //check whether resize enabled.
            if (guideType == FLAG_DRAG_GUIDE_FOR_CARD) {
                val spans = getViewSpan(child, info)
                // Only a card at its minimum size is checked. If its width is already the max it
                // can only grow down: a 2x2 card at row 4 of 6 with max 2x4 needs 4 + 4 = 8 > 6
                // rows and gets no guide. Otherwise the max width must fit from its column.
                if (info.spanX == spans[0].spanX && info.spanY == spans[0].spanY) {
                    val maxSpanX = spans[1].spanX
                    val maxSpanY = spans[1].spanY
                    if (info.spanX == maxSpanX) {
                        if (info.cellY + maxSpanY > cell.countY) {
                            //no enough space for vertical resize, don't show drag guide.
                            printDebugLog("no enough space for card resize, don't show drag guide.")
                            return
                        }

                    } else if (info.cellX + maxSpanX > cell.countX) {
                        //no enough space for horizontal resize, don't show drag guide.
                        printDebugLog("no enough space for card resize, don't show drag guide.")
                        return
                    }
                }
            }

            val multiAppManager = MultiAppManager.getInstance()
            val targetUser = info.user
            if (multiAppManager.isMultiAppUserEquals(targetUser)) {
                val itemType = info.itemType
                // these item types of a multi-app user show no drag guide
                if (0 == itemType || itemType == 225) {
                    return
                }
            }
            // The folder hides its text while the guide is pending.
            frame.mIsPendingShowDragGuide = true
            if (guideType == FLAG_DRAG_GUIDE_FOR_FOLDER) {
                printDebugLog("drag guide, folder icon need hide text.")
                (child as FolderIcon).onDragStateChange(true, false)
            }
            // Spans are captured now, so the frame gets the size the item had when the drag began.
            dv.addListener(DragViewRemoveListener(frame, info.spanX, info.spanY))
        }
    }

    /**
     * The running set from launchDeltaProduce, kept so cancelWork can stop it.
     */
    private var mDragGuideAnimator: Animator? = null

    /**
     * Set by the cancel callback and never reset, so once canceled this instance stops looping for
     * good. The delta field holds the last value sent and is shared by both halves; it starts at
     * 0, matching the start value.
     */
    private var mIsCanceled = false
    private var mMockMoveDelta = 0

    /**
     * Computes a signed peak, starts the looping guide, and marks this kind as shown right away,
     * not when the loop ends.
     */
    fun startWork() {
        val item = frame.itemView ?: return
        val info = item.hostViewInfo

        printItemInfo(info)

        var endValue = UNIT_SCALE_END_VALUE

        // Phones with more than 4 columns get a smaller peak: 5x7 gives 28 and 5x6 gives 20; 4
        // columns, fold screens and tablets keep 35.
        if (!AppFeatureUtils.isFoldScreen() && !AppFeatureUtils.isTablet()) {
            val countX = InvariantDeviceProfile.INSTANCE.get(item.itemView.context).numColumns
            if (countX > 4) {
                val countY = InvariantDeviceProfile.INSTANCE.get(item.itemView.context).numRows
                endValue = if (countY > 6) {
                    UNIT_SCALE_END_VALUE_MIDDLE
                } else {
                    UNIT_SCALE_END_VALUE_SMALL
                }

                printDebugLog("cell layout ${countX}${" * "}${countY}, scale end value->$endValue")
            }
        }

        var dragGuideType: Int = FLAG_DRAG_GUIDE_FOR_ICON
        if (item is WrapCardViewContainer) {
            dragGuideType = FLAG_DRAG_GUIDE_FOR_CARD

            // A card at its minimum size always grows; a card with a side above 2 shrinks; any
            // other card grows. For example, a non-minimum 4x2 card gets a negative peak.
            val spans = getViewSpan(item.targetView, info)
            //the min card.
            if (info.spanX == spans[0].spanX && info.spanY == spans[0].spanY) {
                printDebugLog("the min card only support scale to big.")
            } else if (info.spanX > 2 || info.spanY > 2) {
                endValue = -endValue
            }

        } else {
            // A 1x1 icon or folder grows; anything larger shrinks.
            if (info.spanX > 1 || info.spanY > 1) {
                endValue = -endValue
            }

            if (item is FolderIcon) {
                dragGuideType = FLAG_DRAG_GUIDE_FOR_FOLDER
            }
        }

        launchDeltaProduce(0, endValue)
        updateItemDragGuideValue(dragGuideType)
    }

    private fun launchDeltaProduce(startValue: Int, endValue: Int) {
        val animatorSet = AnimatorSet()

        val scaleAnimator = ValueAnimator.ofInt(startValue, endValue)
        scaleAnimator.duration = DURATION_FIRST_SCALE
        scaleAnimator.interpolator = COUIMoveEaseInterpolator()
        scaleAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // Int values repeat across frames, so only changes are forwarded, with the direction
            // taken against the last one. With a peak of -20, the first half sends falling values
            // and the second half sends rising ones back to 0.
            if (value == mMockMoveDelta) {
                return@addUpdateListener
            }

            deltaUpdateListener.onUpdate(value, value > mMockMoveDelta)
            mMockMoveDelta = value
        }

        // A 0-to-0 animator serves as a timed pause between the two halves.
        val delayAnimator1 = ValueAnimator.ofInt(0, 0)
        delayAnimator1.duration = DURATION_FIRST_DELAY

        val backScaleAnimator = ValueAnimator.ofInt(endValue, startValue)
        backScaleAnimator.duration = DURATION_SECOND_SCALE
        backScaleAnimator.interpolator = COUIMoveEaseInterpolator()
        backScaleAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            if (value == mMockMoveDelta) {
                return@addUpdateListener
            }

            deltaUpdateListener.onUpdate(value, value > mMockMoveDelta)
            mMockMoveDelta = value
        }

        val lastDelayAnimator = ValueAnimator.ofInt(0, 0)
        lastDelayAnimator.duration = DURATION_SECOND_DELAY

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Animator.cancel calls onAnimationCancel before onAnimationEnd, so the flag is set in
            // time to stop the restart; otherwise the whole set replays.
            override fun onAnimationEnd(animation: Animator) {
                if (!mIsCanceled) {
                    animation.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsCanceled = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.playSequentially(
            scaleAnimator,
            delayAnimator1,
            backScaleAnimator,
            lastDelayAnimator
        )

        animatorSet.start()

        mDragGuideAnimator = animatorSet
    }

    fun cancelWork() {
        // With no running set this does nothing.
        mDragGuideAnimator?.cancel()
        mDragGuideAnimator = null
    }

    /**
     * Receives each new delta and whether it rose from the previous one.
     */
    interface OnDeltaUpdateListener {
        fun onUpdate(value: Int, increase: Boolean)
    }

    /**
     * Waits for the drag view's removal, then asks the frame to show the guide at the spans
     * recorded when the listener was made.
     */
    class DragViewRemoveListener(
        private val frame: ItemResizeFrame,
        private val originSpanX: Int,
        private val originSpanY: Int
    ) : DragView.DragViewListener {

        init {
            printDebugLog("view origin span->$originSpanX/$originSpanY")
        }

        override fun onRemove(dragView: DragView<*>?) {
            // Detaches first, so it fires at most once per drag view.
            dragView?.removeListener(this)
            frame.showDragGuide(originSpanX, originSpanY)
        }

    }

    /**
     * flag = true lets lint accept these values OR-ed together.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        flag = true,
        value = [
            FLAG_DRAG_GUIDE_FOR_CARD,
            FLAG_DRAG_GUIDE_FOR_FOLDER,
            FLAG_DRAG_GUIDE_FOR_ICON
        ]
    )
    annotation class ItemDragGuideFlag

}
