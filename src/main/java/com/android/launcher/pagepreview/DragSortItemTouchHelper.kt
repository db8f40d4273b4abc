/*
 * Drives drag-to-reorder of page preview items with RecyclerView's ItemTouchHelper in all four
 * directions; drags start only when requested explicitly, since long-press dragging is off.
 * onSelectedChanged records the dragged holder on DRAG and, on IDLE, ends its long-click spring
 * and starts a reset spring on its view. clearView holds back the base cleanup until that spring
 * set ends. It then marks a reorder, which calls adapter.onDragEnd, waiting first for any
 * workspace page transition. Click actions sent through performClickEventSafely while the reorder
 * is pending are queued and run on the main executor once it finishes.
 */
package com.android.launcher.pagepreview

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.Launcher
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.thread.Executors
import kotlin.math.abs

class DragSortItemTouchHelper(
    private val adapter: PagePreviewAdapter,
    private val mLauncher: Launcher
) : ItemTouchHelper.Callback() {


    /**
     * Holds the deferred base clearView call; the reset spring set's end listener runs it once and
     * then nulls it.
     */
    private var clearViewRunnable: Runnable? = null
    /**
     * True from clearView until adapter.onDragEnd has returned; while true,
     * performClickEventSafely queues clicks instead of running them.
     */
    var isReordering: Boolean = false
    /**
     * Set on ACTION_STATE_DRAG and cleared on IDLE; clearView starts a reorder only when this is
     * false, so IDLE must be handled before clearView runs.
     */
    var isDragging: Boolean = false
    /**
     * PreViewItemAnimator compares moved holders with this one and skips the move spring for the
     * item under the finger.
     */
    var dragViewHolder: RecyclerView.ViewHolder? = null
    private var translationSpringAnimSet: ResizeSpringAnimationSet = ResizeSpringAnimationSet()

    /**
     * Drained in insertion order and then cleared, in a task posted to the main executor after
     * each reorder.
     */
    val reorderFinishRunnableList: ArrayList<Runnable> = arrayListOf()

    companion object {
        const val TAG = "DragSortItemTouchHelper"
        const val DEBUG = false
        // Passed to both reset spring forces built in startResetSpringAnimation.
        const val SRPING_RESPONSE_ITEMMOVE_RECOVER = 0.5f
        const val SRPING_BOUNCE_ITEMMOVE_RECOVER = 0.2f
        const val ITEMMOVE_FINALPOSITION_RECOVER = 0.0f

        // A queued click never runs inside this call; it runs later, after onDragEnd, on the main
        // executor.
        fun performClickEventSafely(launcher: Launcher, dragSortItemTouchHelper: DragSortItemTouchHelper, clickEvent: Runnable){
            if (dragSortItemTouchHelper.isReordering) {
                dragSortItemTouchHelper.reorderFinishRunnableList.add(clickEvent)
            } else {
                clickEvent.run()
            }
        }
    }

    /**
     * Replaces any running reset with two springs on the view, both built with the same force
     * settings and final position 0f.
     */
    private fun startResetSpringAnimation(view: View) {
        translationSpringAnimSet.cancelAnimations()

        val translationXSpringForce = COUISpringForce(0f)
            .d(SRPING_RESPONSE_ITEMMOVE_RECOVER)
            .a(SRPING_BOUNCE_ITEMMOVE_RECOVER)

        val translationYSpringForce = COUISpringForce(0f)
            .d(SRPING_RESPONSE_ITEMMOVE_RECOVER)
            .a(SRPING_BOUNCE_ITEMMOVE_RECOVER)

        val translationXAnimation = COUISpringAnimation(view, COUIDynamicAnimation.s)
        translationXAnimation.A = translationXSpringForce

        val translationYAnimation = COUISpringAnimation(view, COUIDynamicAnimation.t)
        translationYAnimation.A = translationYSpringForce

        translationSpringAnimSet.addAnimationWithTag(translationXAnimation, "springAnimTranslationX")
        translationSpringAnimSet.addAnimationWithTag(translationYAnimation, "springAnimTranslationY")
        translationSpringAnimSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>?,
                cancel: Boolean,
                value: Float,
                velocity: Float
            ) {
                // The runnable is nulled after it runs, so a second end callback from the set does
                // nothing.
                clearViewRunnable?.run()
                clearViewRunnable = null
            }
        })
        translationSpringAnimSet.startAnimations()
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * Swipe flags are 0, so ItemTouchHelper never swipes and onSwiped stays empty.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // The adapter decides and carries out the move; its result tells ItemTouchHelper whether
        // the item moved.
        return adapter.onItemMove(viewHolder, target)
    }

    /**
     * Drags therefore begin only through an explicit ItemTouchHelper.startDrag call.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Frames after release are ignored and super is not called, so the helper's own recovery
        // draws nothing; the reset spring returns the view instead.
        if (isCurrentlyActive) {
            viewHolder.itemView.translationX = dX
            viewHolder.itemView.translationY = dY
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // While the reset spring animation runs, the default clearView is deferred until it ends
        if (translationSpringAnimSet.isRunning){
            clearViewRunnable = Runnable {
                super.clearView(recyclerView, viewHolder)
            }
        } else {
            clearViewRunnable = null
            super.clearView(recyclerView, viewHolder)
        }
        // If a new drag is already active, the reorder is skipped for this clearView.
        if (!isDragging) {
            isReordering = true
            val reorderScreen = object : Runnable {
                override fun run() {
                    adapter.onDragEnd(viewHolder)
                    isReordering = false
                    // Posting runs queued clicks after onDragEnd and the isReordering reset have
                    // both finished.
                    Executors.MAIN_EXECUTOR.post {
                        for (runnable in reorderFinishRunnableList) {
                            runnable.run()
                        }
                        reorderFinishRunnableList.clear()
                    }
                }
            }
            // 若有翻页动画 延后等翻页动画结束后再执行reorderScreen
            if (mLauncher.workspace.isPageInTransition()) {
                // Posting through the workspace delays reorderScreen by one more message after the
                // transition-end callback.
                mLauncher.workspace.addPageTransitionEndCallback(
                    "DragSortItemTouchHelper#clearView",
                    Runnable { mLauncher.workspace.post(reorderScreen) }
                )
            } else {
                reorderScreen.run()
            }
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        when(actionState) {
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                // Returns early when IDLE arrives without a recorded drag, so neither the spring
                // nor the flags are touched.
                val hasDrag = dragViewHolder ?: return
                when (hasDrag) {
                    is PagePreviewAdapter.PagePreviewVH -> {
                        (hasDrag.itemView as PagePreviewItemView).endDragLongClickSpringAnimate()
                    }
                    is PagePreviewAdapter.TwoPanelPagePreviewVH -> {
                        hasDrag.mTwoPanelPreviewParent?.endDragLongClickSpringAnimate()
                    }
                }
                // Starting this spring makes translationSpringAnimSet.isRunning true, and
                // clearView reads that to decide whether to defer.
                dragViewHolder?.itemView?.let {
                    startResetSpringAnimation(it)
                }
                dragViewHolder = null
                isDragging = false
            }
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                dragViewHolder = viewHolder
                isDragging = true
            }
        }
    }

    /**
     * Picks a target only in the drag direction, from the sign of curX minus the item's layout
     * left; a zero offset returns null.
     */
    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder,
        dropTargets: List<RecyclerView.ViewHolder>,
        curX: Int, curY: Int
    ): RecyclerView.ViewHolder? {
        val right: Int = curX + selected.itemView.width
        val curDis = curX - selected.itemView.left

        val dropTargetNum = dropTargets.size
        var candidate: RecyclerView.ViewHolder? = null
        var threshold = -1
        // On the first or last page of a scrollable list, only targets that are not shifted are accepted
        val isLastPageOrFirstPage = (
                adapter.previewListView.canScrollHorizontally(1) &&
                        (selected.bindingAdapterPosition == adapter.itemCount -1 || selected.bindingAdapterPosition == 0))

        for (i in 0 until dropTargetNum) {
            val target = dropTargets[i]
            // Half the target's width is the limit on how far a target may sit from the dragged
            // edge.
            val left: Float = target.itemView.width / 2f
            when {
                curDis > 0 -> {
                    // Example: width 100, selected left 0 and right 100, curX 60, so right is 160;
                    // a target whose right edge is 200 gives diff 40 < 50 and is accepted, while
                    // one at 300 gives 140 and is rejected.
                    val diff: Int = target.itemView.right - right
                    if (diff < left
                        && target.itemView.right > selected.itemView.right &&
                        (isLastPageOrFirstPage && target.itemView.translationX == 0f || !isLastPageOrFirstPage)
                    ) {
                        val diff2 = abs(diff)
                        // Among accepted targets, the one with the largest absolute diff wins;
                        // threshold starts at -1 so the first accepted target always qualifies.
                        if (diff2 > threshold) {
                            candidate = target
                            threshold = diff2
                        }
                    }
                }
                curDis < 0 -> {
                    // Mirror case for moving left: the target's left edge must lie less than half
                    // its width behind curX and to the left of the selected item.
                    val diff: Int = target.itemView.left - curX
                    if (diff > -left
                        && target.itemView.left < selected.itemView.left &&
                        (isLastPageOrFirstPage && target.itemView.translationX == 0f || !isLastPageOrFirstPage)
                    ) {
                        val diff2 = abs(diff)
                        if (diff2 > threshold) {
                            candidate = target
                            threshold = diff2
                        }
                    }
                }
            }
        }
        return candidate
    }
}
