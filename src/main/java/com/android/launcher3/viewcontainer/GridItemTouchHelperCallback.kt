/*
 * Drives drag-to-reorder of shortcut items inside a ShortcutContainer's RecyclerView grid through
 * ItemTouchHelper. A drag starts in onSelectedChanged, which switches the container to DRAGGING,
 * remembers the previous state, scales the item up, adds a blur backdrop and shifts translationZ
 * values. While dragging, chooseDropTarget and enoughTime pick a target that has been hovered long
 * enough, and onMove swaps ranks, persists them and fades a placeholder drawable that onChildDraw
 * paints. clearView ends the drag by removing the backdrop, restoring the saved state and
 * reversing the Z shifts.
 */
package com.android.launcher3.viewcontainer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.View
import android.widget.FrameLayout

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher.CallerLog
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.FeatureGroundUtil
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

class GridItemTouchHelperCallback(val mShortcutContainer: ShortcutContainer) :
    ItemTouchHelper.Callback() {
    /**
     * Placeholder drawable painted by onChildDraw at targetPosition; set to null when its fade
     * ends, after which nothing extra is drawn.
     */
    private var drawable: Drawable? = null
    private var holderAlphaAnimation: COUISpringAnimation? = null
    /**
     * Set on the first selection in onSelectedChanged and cleared in clearView, so repeated
     * selection callbacks during one drag do nothing.
     */
    var isDragging = false
        private set
    /**
     * Container state before the drag, restored by clearView.
     */
    private var mLastState: ShortcutContainer.ContainerState = ShortcutContainer.ContainerState.NORMAL
    /**
     * Tracks which target is hovered and since when; read and reset by enoughTime and cleared by
     * onMove.
     */
    private var mTargetTimer = TargetTimer(null, 0)
    private var mDragAnim: COUISpringAnimation? = null
    /**
     * Canvas offset (x, y) of the placeholder drawable within the RecyclerView.
     */
    private val targetPosition = IntArray(2)

    /**
     * Runs only in the default theme. The backdrop is inserted at child index 0 so it sits behind
     * the item's content, and clearView looks for it at that index.
     */
    private fun addBlurView(viewHolder: RecyclerView.ViewHolder) {
        if(!OplusUIEngine.isDefaultTheme()){
            return
        }
        val context = viewHolder.itemView.context
        val blurRoundView = BlurRoundView(context)
        val mHolder = if (viewHolder is GridViewHolder) viewHolder else null
        val btv = mHolder?.bubbleTextView
        btv?.let {
            // Centers the icon-sized backdrop horizontally and reuses the same inset on top, e.g.
            // item width 200 and icon 120 give a margin of 40.
            val margin = (viewHolder.itemView.width - it.iconSize) / 2
            val params =
                FrameLayout.LayoutParams(it.iconSize, it.iconSize)
            params.marginStart = margin
            params.topMargin = margin
            blurRoundView.layoutParams = params
        }
        // Posted so the width is known after layout; a radius of half the width makes the backdrop
        // round.
        blurRoundView.post { blurRoundView.setCornerRadius(blurRoundView.width / 2F) }
        val itemView = viewHolder.itemView
        val mItemView = if (itemView is FrameLayout) itemView else null
        mItemView?.addView(blurRoundView, 0)
    }

    @SuppressLint("RestrictedApi")
    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Drops onto application items are refused; other holders, or ones with null info, are
        // accepted because the comparison against the constant is then true.
        if (target is GridViewHolder) {
            val view = target as GridViewHolder
            return view.info?.workspaceItemInfo?.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
        }
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        CallerLog.logCaller("clearView: viewHolder = ", ", caller = ", viewHolder.hashCode(), Debug.getCallers(6), TAG)
        super.clearView(recyclerView, viewHolder)
        if (OplusUIEngine.isDefaultTheme()) {
            val itemView = viewHolder.itemView
            val mItemView = itemView as? FrameLayout
            // Removes only a BlurRoundView added by addBlurView, leaving other first children in
            // place.
            if (mItemView?.getChildAt(0) is BlurRoundView) {
                val itemView = viewHolder.itemView
                val mItemView = itemView as? FrameLayout
                mItemView?.removeViewAt(0)
            }
        }
        startDropAnim()
        mShortcutContainer.getStrokeManager()?.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null)
        // Restores the state saved in onSelectedChanged only if the container is still dragging.
        if (mShortcutContainer.instate(ShortcutContainer.ContainerState.DRAGGING)) {
            mShortcutContainer.animateState(mLastState, true, true, null)
        }
        if (!mShortcutContainer.instate(ShortcutContainer.ContainerState.NORMAL) && mShortcutContainer.getTranslationZ() > 0) {
            mShortcutContainer.setTranslationZ(mShortcutContainer.getTranslationZ() - 1)
        }
        // This and the next block reverse the title and workspace translationZ shifts made when
        // the drag began.
        mShortcutContainer.title?.let {
            it.translationZ = it.translationZ + 1
        }
        (mShortcutContainer.parent?.parent?.parent as? OplusWorkspace)?.let {
            it.translationZ = it.translationZ - 1
        }

        isDragging = false
    }

    /**
     * Returns true at once for placeholders. A new target restarts the timer and returns false,
     * and the same target returns true once more than 200 ms have passed. Example: first seen at
     * t=1000 gives false, t=1150 gives false, t=1201 gives true.
     */
    private fun enoughTime(viewHolder: RecyclerView.ViewHolder): Boolean {
        val now = System.currentTimeMillis()
        if ((viewHolder as? GridViewHolder)?.info?.viewType == GridViewHolder.ViewType.TYPE_PLACE_HOLDER) {
            mTargetTimer.viewHolder = viewHolder
            mTargetTimer.startTime = now
            return true
        }
        if (viewHolder != mTargetTimer.viewHolder) {
            mTargetTimer.viewHolder = viewHolder
            mTargetTimer.startTime = now
            return false
        }
        return now - mTargetTimer.startTime > 200
    }

    @SuppressLint("RestrictedApi")
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val gridViewHolder = viewHolder as? GridViewHolder
        if (gridViewHolder != null) {
            // Drag directions are granted only to shortcut items. Swipe flags are zero, so
            // ItemTouchHelper starts no swipe and onSwiped has nothing to do.
            return ItemTouchHelper.Callback.makeMovementFlags(
                if (gridViewHolder.info?.workspaceItemInfo?.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) 15 else 0,
                0
            )
        } else {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }
    }

    /**
     * Long-press dragging is enabled only while the container is out of its NORMAL state.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return !mShortcutContainer.instate(ShortcutContainer.ContainerState.NORMAL)

    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Draws the default item first, then paints the placeholder at the stored offset. save and
        // restore keep the translation from affecting later drawing.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        c.save()
        c.translate(targetPosition[0].toFloat(), targetPosition[1].toFloat())
        drawable?.draw(c)
        c.restore()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = source.getAdapterPosition()
        val toPosition = target.getAdapterPosition()
        // Without container info or items, the move is refused and the adapter is left unchanged.
        val shortcutContainerInfo = mShortcutContainer.shortcutContainerInfo ?: return false
        val data = shortcutContainerInfo.getShortCutItems() ?: return false
        // Adapter positions are used as ranks. The adapter is refreshed from the re-sorted data
        // before notifyItemMoved animates the change.
        swapData(data, fromPosition, toPosition)
        (recyclerView.adapter as? GridAdapter)?.updateData(mShortcutContainer.state, true)
        recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)

        if ((target as? GridViewHolder)?.info?.viewType == GridViewHolder.ViewType.TYPE_PLACE_HOLDER) {
            // Starts the placeholder's fade from the target's current opacity on a 0–255 scale,
            // e.g. alpha 0.5 gives 127.5.
            startHolderDrawableAnim(recyclerView, target, 255 * target.itemView.alpha)
        }
        // Clears the hover timer so the next target has to wait its own delay.
        mTargetTimer.viewHolder = null
        mTargetTimer.startTime = 0
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        CallerLog.logCaller("onSelectedChanged: viewHolder = ", ", caller = ", viewHolder?.hashCode() ?: 0, Debug.getCallers(6), TAG)

        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder != null && !isDragging) {
            isDragging = true
            startDragAnim(viewHolder)
            // Saved before switching to DRAGGING so clearView can go back to it.
            mLastState = mShortcutContainer.state
            // If the span changed, the shape area and the ranks are brought up to date before the
            // drag begins.
            if (mShortcutContainer.spanChanged()) {
                mShortcutContainer.updateShapeArea()
                mShortcutContainer.updateRankAndSaveToDb()
            }
            mShortcutContainer.animateState(
                ShortcutContainer.ContainerState.DRAGGING,
                true,
                true, null
            )
            mShortcutContainer.getStrokeManager()?.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, null)


            addBlurView(viewHolder)
            // Raises the container and workspace above neighbours while the title drops one level;
            // clearView undoes these shifts.
            mShortcutContainer.translationZ = mShortcutContainer.translationZ + 1
            mShortcutContainer.title?.let {
                it.translationZ = it.translationZ - 1
            }
            (mShortcutContainer.parent?.parent?.parent as? OplusWorkspace)?.let {
                it.translationZ = it.translationZ + 1
            }
        }
    }

    override fun chooseDropTarget(
        selected: RecyclerView.ViewHolder,
        dropTargets: List<RecyclerView.ViewHolder>,
        curX: Int,
        curY: Int
    ): RecyclerView.ViewHolder? {
        var dropTarget: RecyclerView.ViewHolder? = null
        // Rectangle of the dragged item at the current pointer position. Rect.intersect shrinks
        // curRect in place to the overlap.
        val right = curX + selected.itemView.width
        val bottom = curY + selected.itemView.height
        var maxScore = -1

        for (potential in dropTargets) {
            val curRect = Rect(curX, curY, right, bottom)
            val target =
                Rect(potential.itemView.left, potential.itemView.top, potential.itemView.right, potential.itemView.bottom)
            if (curRect.intersect(target)) {
                val intersectArea = curRect.width() * curRect.height()
                // Overlap must exceed half the target on both axes. Example: 100×100 items with an
                // x offset of 40 overlap 60 wide, which qualifies; an offset of 60 leaves 40,
                // which does not.
                if (curRect.width().toFloat() > target.width().toFloat() / 2 &&
                    curRect.height().toFloat() > target.height().toFloat() / 2
                ) {
                    // enoughTime runs only when the overlap beats maxScore, so the hover timer
                    // advances only for such candidates. maxScore is updated for every qualifying
                    // target, whether it was chosen or not.
                    if (intersectArea > maxScore && enoughTime(potential)) {
                        dropTarget = potential
                    }
                    maxScore = intersectArea
                }
            }
        }
        return dropTarget
    }

    private fun startHolderDrawableAnim(
        view: View,
        target: RecyclerView.ViewHolder,
        startAlpha: Float
    ) {
        // Handles any earlier placeholder animation before a new drawable replaces the shared
        // field.
        holderAlphaAnimation?.let {
            if (it.j) {
                it.c()
            }
        }
        val mHolder = if (target is GridViewHolder) target else null
        val btv = mHolder?.bubbleTextView
        btv?.let {
            val context = view.context
            val holderDrawable = FeatureGroundUtil.createHolderDrawable(
                context, it.iconSize, mShortcutContainer.shortcutContainerInfo
                    ?.getContainerColorPair()
            )
            drawable = holderDrawable
            holderDrawable?.setBounds(0, 0, it.iconSize, it.iconSize)
            // The horizontal inset is applied to both axes, e.g. item left 300, top 80, width 200
            // and icon 120 give (340, 120).
            val left = (target.itemView.width - it.iconSize) / 2
            targetPosition[0] = target.itemView.left + left
            targetPosition[1] = target.itemView.top + left
        }
        drawable?.alpha = startAlpha.toInt()
        // Posted so the spring starts after the current move has been handled.
        view.post(object : Runnable {
            override fun run() {
                val createSpringAnimation = SCAnimUtil.createSpringAnimation(view,
                    object : FloatPropertyCompat<View?>("alphaProperty") {
                        // Animates the drawable's alpha rather than a property of the view;
                        // setValue invalidates the view so onChildDraw repaints with the new
                        // alpha.
                        override fun getValue(view: View?): Float {
                            return drawable?.alpha?.toFloat() ?: 0F
                        }

                        override fun setValue(view: View?, value: Float) {
                            drawable?.alpha = value.toInt()
                            view?.invalidate()
                        }
                    }, 0f, 0f,
                    0.4f)
                // Drop the placeholder drawable once the fade has finished
                createSpringAnimation.a { _, _, _, _ ->
                    drawable = null
                }
                createSpringAnimation.k(0.00390625f)
                createSpringAnimation.m(startAlpha)
                createSpringAnimation.v()
                holderAlphaAnimation = createSpringAnimation
            }
        })
    }

    private fun startDragAnim(viewHolder: RecyclerView.ViewHolder) {
        // The icon's current scale is moved onto the whole item and the icon is reset to 1, so the
        // apparent size does not jump before the spring takes over.
        val view: View = viewHolder.itemView
        val mHolder: GridViewHolder? = if (viewHolder is GridViewHolder) viewHolder else null
        val btv:View? = mHolder?.bubbleTextView
        val scaleX = btv?.scaleX ?: 1f
        val scaleY = btv?.scaleY ?: 1f
        view.scaleX = scaleX
        view.scaleY = scaleY

        btv?.scaleX = 1f
        btv?.scaleY = 1f

        val createSpringAnimation = SCAnimUtil.createSpringAnimation(
            view,
            SCAnimUtil.SCALE_PROPERTY,
            1.1f,
            0f,
            0.4f
        )
        createSpringAnimation.k(0.002f)
        createSpringAnimation.v()
        // Kept so startDropAnim can act on the same spring from clearView.
        mDragAnim = createSpringAnimation
    }

    private fun startDropAnim() {
        // Does nothing if no drag animation was ever started.
        mDragAnim?.p(1f)
    }

    /**
     * Items are found by rank, not list index. Only items that are found get their ranks swapped
     * and saved, and saving happens only when a launcher activity exists. Example: ranks 2 and 5
     * become 5 and 2, then the list is re-sorted by rank.
     */
    private fun swapData(data: List<WorkspaceItemInfo>, fromRank: Int, toRank: Int) {
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity()
        val fromInfo: ItemInfo? = data.firstOrNull { it.rank == fromRank }
        val toInfo: ItemInfo? = data.firstOrNull { it.rank == toRank }
        fromInfo?.let {
            it.rank = toRank
            launcher?.getModelWriter()?.updateItemInDatabase(it)
        }
        toInfo?.let {
            it.rank = fromRank
            launcher?.getModelWriter()?.updateItemInDatabase(it)
        }
        mShortcutContainer.shortcutContainerInfo?.updateSortByRank()
    }

    companion object {
        private const val TAG = "GridItemTouchHelperCallback"
    }


}
