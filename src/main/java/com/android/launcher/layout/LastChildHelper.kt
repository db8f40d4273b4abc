/*
 * Takes "last children" off a full cell layout to free room for a dragged item, and plays bitmap
 * copies of them in the drag layer as they slide or fade out and back. Children are then either
 * sent to the following page or put back where they came from. saveLastChildToCacheIfNeeded,
 * saveLastChildToCache and saveDeliverChildrenToCache remove views into mLastChildren and queue
 * one animator per visible child, and startLastChildrenAnimatorSet plays them together.
 * onDropChild cleans up the copies and cached bitmaps, then calls moveLastChildToNextScreen. When
 * that placement fails, addHiddenAppToLastChild re-adds the children, either all of them or only
 * those flagged by tryMarkChildrenRevertFlag. The calls share state through view tags keyed by the
 * companion constants (origin cell span, origin drag-layer point, go-home mark, cached bitmap) and
 * through mTempLocation, a scratch array every location lookup overwrites.
 */
package com.android.launcher.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.android.common.util.DisplayUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.batchdrag.BatchDragObject
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.card.reorder.ExtrusionItem
import com.android.launcher3.card.reorder.ExtrusionItemAnimation
import com.android.launcher3.card.reorder.TwoPanelExtrusionItemAnimation
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.celllayout.ItemConfiguration
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.util.OverScroller
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.util.BitmapUtils

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Holds one pending set of last children. Each save appends to mLastChildren, and a successful
 * delivery or a full revert empties it, so one instance is enough for a drag session.
 */
class LastChildHelper {
    /**
     * Set at the end of each revert slide to true when the workspace scroller is not settling on
     * the current page. Cleared after a successful delivery or when a revert skips its animation.
     * While it is false, isLastChildAnimationStarted lets reverts animate without checking the
     * scroller.
     */
    var mLastChildReadyToShow: Boolean = false

    /**
     * Views already removed from a cell layout and not yet delivered or restored, kept in removal
     * order. For saveLastChildToCache that order runs from the bottom-right cell upward.
     */
    private var mLastChildren: ArrayList<View> = ArrayList()

    /**
     * Views whose FLAG_IMAGE_VIEW tag holds a rendered bitmap; onDropChild walks this list to drop
     * those bitmaps so the next drag renders fresh ones.
     */
    private var mHasImageViewChildren: ArrayList<View> = ArrayList()

    /**
     * ImageView temp child while remove and add last child, maybe it is timeout to cancal by user, so
     * remove all when drop child done.
     */
    var mLastChildrenImageView: ArrayList<View> = ArrayList()

    /**
     * Filled only in two-panel mode, with one entry per child that got a removal copy.
     * moveLastChildToNextScreen consumes it, and it stays filled after any failed addToAfterPage.
     */
    private var mLastExtrusionItemAnimationList: ArrayList<ExtrusionItemAnimation>  = ArrayList();
    /**
     * child animation list used to animate multiple view about add or remove
     */
    private var mLastChildrenAnimatorList: ArrayList<Animator>  = ArrayList()
    /**
     * child animatorSet used to animate multiple view about add or remove
     */
    private var mLastChildrenAnimatorSet: AnimatorSet? = AnimatorSet()

    /**
     * Scratch output for getLocationInDragLayer. Every lookup overwrites it, so a value must be
     * copied out before the next lookup, as removeLastChildWithAnimate does with the child's own
     * position before it reads the layout's position.
     */
    private val mTempLocation = IntArray(2)

    /**
     * Plays every queued animator at once and runs onEnd when the batch finishes or is cancelled.
     * The end handler nulls the set, so each call after a finished batch builds a new set with
     * exactly one listener.
     */
    private fun startLastChildrenAnimatorSet(
        onEnd: () -> Unit = {}
    ) {
        // The previous batch's end handler leaves this null, so a fresh set is needed before it
        // can be reused.
        if (mLastChildrenAnimatorSet == null) {
            mLastChildrenAnimatorSet = AnimatorSet()
        }
        mLastChildrenAnimatorSet?.playTogether(mLastChildrenAnimatorList)
        mLastChildrenAnimatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                for (child: Animator in mLastChildrenAnimatorList) {
                    child.cancel()
                }
                // A cancel is routed through onAnimationEnd, so the animator list is cleared and
                // onEnd runs whether the batch finishes or is cut short. The extrusion list is
                // kept for moveLastChildToNextScreen.
                onAnimationEnd(animation)
            }

            // Clearing the list and dropping the set here means a later save or revert starts from
            // an empty queue, even if this batch was cut short by a cancel.
            override fun onAnimationEnd(animation: Animator) {
                mLastChildrenAnimatorList.clear()
                mLastChildrenAnimatorSet?.removeAllListeners()
                mLastChildrenAnimatorSet = null
                onEnd.invoke()
            }
        })
        mLastChildrenAnimatorSet?.start()
    }


    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this helper's
     * pending set.
     */
    fun getLastChildren(): ArrayList<View> {
        return mLastChildren
    }

    /**
     * Move one last child to next screen, the last child can be deliver to nex screen
     * that was specified to the last child if is not current screen
     *
     * @param cellLayout cell Layout
     * @return true is move success, or false.
     */
    fun moveLastChildToNextScreen(cellLayout: OplusCellLayout): Boolean {
        // With nothing cached there is nothing to place, and the drop counts as successful.
        if (mLastChildren.isEmpty()) {
            LogUtils.i("Drag", TAG, "failed to moveLastChildToNextScreen, mLastChild is null")
            return true
        }

        val launcher: Launcher = Launcher.cast(cellLayout.activityContext)
        val workspace: OplusWorkspace? = launcher.workspace

        // Without a workspace the children cannot be placed elsewhere, so all of them go back into
        // their pages at once.
        if (workspace == null) {
            LogUtils.i("Drag", TAG, "failed to moveLastChildToNextScreen, workspace is null")
            addHiddenAppToLastChild(cellLayout, true, false)
            return false
        }

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG,
                    "[LAST_CHILD_STEP: to:5]moveLastChildToNextScreen from cellLayout(" +
                            cellLayout.hashCode() + "),mLastChildren(size=" + mLastChildren.size + ")")
        }

        var ret: Boolean = false
        // In two-panel mode with queued extrusion animations, each item is added to the following
        // page. The loop visits every item even after a failure, so each gets its
        // onPostAddToAfterPage call. Example: for three items where only the second fails, ret
        // ends false, the list is kept, and all children are reverted below.
        if (!mLastExtrusionItemAnimationList.isEmpty()  && DisplayUtils.isTwoPanelEnabled(workspace.launcher)) {
            if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:6]PostAddToAfterPage")
            }
            ret = true
            for(aniItem: ExtrusionItemAnimation in mLastExtrusionItemAnimationList) {
                var addRet: Boolean = aniItem.item?.addToAfterPage() ?: false
                aniItem.onPostAddToAfterPage(addRet)
                ret =  ret && addRet
            }
            if (ret) {
                // clear when success
                mLastExtrusionItemAnimationList.clear()
            }
        } else {
           if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
               LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:6]workspace.addLastChildToNextScreen,mLastChildren(size=" + mLastChildren.size + ")")
           }

            // Otherwise the workspace places the whole mLastChildren list on the following screen
            // in one call.
            ret = workspace.addLastChildToNextScreen(cellLayout, mLastChildren)
            if (ret) {
                mLastChildReadyToShow = false
            }
        }

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:10]moveLastChildToNextScreen cellLayout(" +
                    cellLayout.hashCode() + "),ret=" + ret + " mLastChildren(size=" + mLastChildren.size + ")")
        }
        // Success empties the cache. Failure restores every child, desktop items to their own
        // screens, so no view stays detached.
        if (ret) {
            mLastChildReadyToShow = false
            mLastChildren.clear()
        } else {
            addHiddenAppToLastChild(cellLayout, true, false)
        }

        return ret
    }

    /**
     * Finishes a drop. It stops pending animations, removes leftover image copies from the drag
     * layer, forgets cached bitmaps, and then tries to place the cached children on the next
     * screen, returning that result.
     */
    fun onDropChild(cellLayout: OplusCellLayout): Boolean {
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:4]onDropChild to cellLayout(" + cellLayout.hashCode() + "),Caller=" + Debug.getCallers(10))
        }
        // Cancelling routes through each animator's end handler, which posts removal of its own
        // copy; the loop below still removes any copy attached right now.
        mLastChildrenAnimatorSet?.cancel()
        mLastChildrenAnimatorList.clear()

        if (!mLastChildrenImageView.isEmpty()) {
            val launcher = Launcher.cast(cellLayout.getActivityContext())
            for (child in mLastChildrenImageView) {
                // A copy may already be gone because an animator's posted cleanup ran first, so
                // removal is done only when the drag layer still holds it.
                if (launcher.dragLayer.indexOfChild(child) != -1) {
                    launcher.dragLayer.removeView(child)
                }
            }
            mLastChildrenImageView.clear()
        }

        // Clearing the bitmap tag makes getLastChildVisualView render the view again next time,
        // instead of reusing a picture from before this drop.
        for (hasImageViewChild in mHasImageViewChildren) {
            hasImageViewChild.setTag(FLAG_IMAGE_VIEW, null)
        }
        mHasImageViewChildren.clear()

        return moveLastChildToNextScreen(cellLayout)
    }

    /**
     * Animated form of the overload below, with an extra trace log on the way in.
     */
    fun saveDeliverChildrenToCache(cellLayout: OplusCellLayout, deliverViews: ArrayList<View>): Boolean {
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:1]saveDeliverChildrenToCache,count(" + deliverViews.size + ") to cellLayout(" + cellLayout.hashCode() + ")")
        }

        return saveDeliverChildrenToCache(cellLayout, deliverViews, true)
    }

    /**
     * Caches an explicit set of views instead of scanning the page. It refuses when there is no
     * workspace or the page count has reached the mode's maximum. Apart from that it returns true,
     * even if every view is skipped.
     */
    fun saveDeliverChildrenToCache(cellLayout: OplusCellLayout, deliverViews: ArrayList<View>,
                                   withAnimate: Boolean): Boolean {
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:2]saveDeliverChildrenToCache," +
                    "deliverViews(" + mLastChildren.size + ").add(" + deliverViews.size + ")," +
                    "cellLayout(" + cellLayout.hashCode() + "),Caller:" + Debug.getCallers(10))
        }

        val launcher = com.android.launcher.Launcher.getLauncher(cellLayout.context)
        val workspace: OplusWorkspace? = launcher.workspace

        // Example: with a maximum of N pages and N pages already present, there is no room for a
        // following page, so nothing is removed.
        if (workspace == null ||
            workspace.childCount >= LauncherModeManager.getInstance().maxWorkspacePages){
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG,"[LAST_CHILD_STEP: to:failed]saveLastChildToCache can not FindLocateSolutionInNextPages")
            }
            return false
        }
        //will cacl view rect when remove last child!!!
        mLastChildrenAnimatorSet?.cancel()
        // Entries from an earlier batch are dropped, so the two-panel and animator queues describe
        // only this call's children.
        mLastExtrusionItemAnimationList.clear()
        mLastChildrenAnimatorList.clear()
        val isTwoPanelEnable: Boolean = DisplayUtils.isTwoPanelEnabled(workspace.launcher)

        for (child in deliverViews) {
            // Views already cached are skipped, so passing the same view twice does not queue a
            // second removal or animation.
            if (!mLastChildren.contains(child)) {
                val lp  = child.layoutParams

                (lp as? CellLayoutLayoutParams).let { lpCell ->
                    if (lpCell == null) {
                        if (LogUtils.isLoggableDebug())
                        LogUtils.d("Drag", TAG, "saveDeliverChildrenToCache: skip view" +
                            " with non-CellLayoutLayoutParams"+ child.getLayoutParams())
                        return@let
                    }
                    // The item's own cell and span are saved on the view;
                    // tryMarkChildrenRevertFlag compares them with the drag rect later.
                    val lastItem = child.tag as? ItemInfo

                    if (lastItem != null) {
                        child.setTag(FLAG_REMOVE_FROM_CELL_SPAN, CellAndSpan(
                            lastItem.cellX, lastItem.cellY,
                            lastItem.spanX, lastItem.spanY))
                    }
                    mLastChildren.add(child)

                    if (withAnimate) {
                        // The sliding copy is made only while the page is visible and not
                        // scrolling. Otherwise the view drops its temporary coordinates so its
                        // params again describe its real cell.
                        if (!workspace.isPageInTransition() && workspace.isVisible(cellLayout)) {
                            (child as? StackGroupView)?.indicatorHelper?.onStackGroupDetach()

                            // The copy must be built before removeView below, because for removal
                            // it takes its position from the still-attached view.
                            val visualView = getLastChildVisualView(cellLayout, child, true)
                            if (visualView != null) {
                                // Two-panel mode also queues an extrusion animation with no delay,
                                // which moveLastChildToNextScreen later uses to place the item.
                                if (isTwoPanelEnable) {
                                    val extrusionItem = ExtrusionItem(launcher, cellLayout, child)
                                    mLastExtrusionItemAnimationList.add(
                                        TwoPanelExtrusionItemAnimation(
                                            launcher,
                                            cellLayout,
                                            extrusionItem,
                                            0L));

                                }
                                val animator = removeLastChildWithAnimate(cellLayout, child, visualView, isTwoPanelEnable)
                                if (animator != null) {
                                    mLastChildrenAnimatorList.add(animator)
                                }
                            }
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Drag", TAG, "saveDeliverChildrenToCache. set mUseTmpCoords false")
                            }
                            lpCell.setUseTmpCoords(false)
                        }
                    }
                    // Cell marking runs while the view is still a child of the layout; removal
                    // follows right after.
                    cellLayout.markCellsForView(child, true, false)
                    cellLayout.removeView(child)
                }

            }
        }
        // The onEnd callback walks mLastChildren when the batch ends, so stack groups cached by
        // earlier saves also get their indicator reattached.
        if (withAnimate) {
            startLastChildrenAnimatorSet(onEnd = {
                for (child in mLastChildren) {
                    if (child is StackGroupView) {
                        child.indicatorHelper.onStackGroupAttach()
                    }
                }
            })
        }
        return true
    }

    /**
     * Save last child to cache if needed.the last child can be removed when dragging an item out of
     * the current page. It makes a new empty cell for this item to drop in .
     *
     * @param dragInfo object being dragged
     * @param cellLayout cell layout
     * @return true if a last child was saved to cache, or false.
     */
    fun saveLastChildToCacheIfNeeded(dragObject: DropTarget.DragObject?, dragInfo: Any?,
                                     cellLayout: OplusCellLayout): Boolean {
        // Only single ItemInfo drags qualify: batch drags, pending-add items and items
        // CommonUtils.isBigItemFroSqueeze accepts never trigger a removal. A qualifying drag asks
        // for at least one cell of space.
        if (dragInfo is ItemInfo) {
            if (dragObject is BatchDragObject) {
                return false
            }
            val item = dragInfo as ItemInfo
            if (item !is PendingAddItemInfo && !CommonUtils.isBigItemFroSqueeze(item)) {
                if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
                    LogUtils.d("Drag", TAG,
                            "[LAST_CHILD_STEP: to:1]saveLastChildToCacheIfNeeded to cellLayout(" +
                                    cellLayout.hashCode() + "),Caller:" + Debug.getCallers(10))
                }
                return saveLastChildToCache(cellLayout, 1, true)
            }
        }
        return false
    }

    /**
     * Flags each cached child whose original cell rect does not overlap dragViewRect, which must
     * be in cell units. Example: a child from (3,4) with span 1x1 gives rect (3,4,4,5). A drag
     * rect (2,4,4,5) overlaps it, so FLAG_GO_HOME is false; (0,0,2,2) does not, so it is true.
     * Children without a saved span keep their old flag.
     */
    fun tryMarkChildrenRevertFlag(dragViewRect: Rect) {
        val intersectRect: Rect = Rect()
        for (lastChild in mLastChildren) {
            val fillRect: CellAndSpan? = lastChild.getTag(FLAG_REMOVE_FROM_CELL_SPAN) as?  CellAndSpan
            if (fillRect != null) {
                val left = fillRect.cellX
                val top = fillRect.cellY
                val right = left + fillRect.spanX
                val bottom = top + fillRect.spanY
                intersectRect.set(left, top, right, bottom)
                lastChild.setTag(FLAG_GO_HOME, !Rect.intersects(dragViewRect, intersectRect))
            }
        }
    }

    /**
     * True only when the workspace scroller's final x equals the scroll of the current page,
     * meaning the workspace will settle on the page it is on now. A null workspace or scroller
     * gives false.
     */
    internal fun isDragOnCurrentPageTriggerLastChild(workspace: OplusWorkspace?): Boolean {
        var isShow = false
        if (workspace != null && workspace.scroller != null) {
            val scroller: OverScroller = workspace.scroller
            if (scroller.finalX == workspace.getScrollForPage(workspace.mCurrentPage)) {
                isShow = true
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "isDragOnCurrentPageTriggerLastChild : scroller.getFinalX()  = " + scroller.finalX
                        + ", workspace.getScrollForPage() = " + workspace.getScrollForPage(workspace.mCurrentPage)
                        + ", caller = " + Debug.getCallers(5))
            }
        }
        return isShow
    }

    /**
     * Decides whether reverts may animate. It is true when the ready flag is clear, or when the
     * workspace is settling on its current page; a null workspace gives false.
     */
    private fun isLastChildAnimationStarted(workspace: OplusWorkspace?): Boolean {
        if (workspace == null) {
            return false
        }
        val isShow = !mLastChildReadyToShow || isDragOnCurrentPageTriggerLastChild(workspace)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(TAG, "isLastChildReadyToShow : mLastChildReadyToShow = " + mLastChildReadyToShow +
                    ", isShow = " + isShow)
        }
        return isShow
    }

    /**
     * Puts cached children back into cell layouts. With isRevertAll every child returns; otherwise
     * only those whose FLAG_GO_HOME tag is true. Visible ones get a sliding or fading copy.
     * Returns true when at least one child was restored.
     */
    fun addHiddenAppToLastChild(cellLayout: OplusCellLayout, isRevertAll: Boolean, revertForIntoFolder: Boolean): Boolean {
        if (mLastChildren.isEmpty()) {
            return false
        }
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: back:1]addLastHiddenAppChild "
                    + "isRevertAll=$isRevertAll to cellLayout(${cellLayout.hashCode()}),Caller:${Debug.getCallers(10)}")
        }
        val activityContext: ActivityContext = cellLayout.activityContext
        val workspace = Launcher.cast(activityContext).workspace
        // When a floating view of the type passed here is open, children are re-added without any
        // copy animation.
        val isOpenedRecentView = AbstractFloatingView.getOpenView<AbstractFloatingView>(activityContext, 1) != null

        // Stopping the removal batch runs each removal animator's end handler, which removes its
        // own copy. The image-view list is emptied so it tracks only the copies made in this
        // revert.
        mLastChildrenAnimatorSet?.cancel()
        mLastExtrusionItemAnimationList.clear()
        mLastChildrenAnimatorList.clear()
        mLastChildrenImageView.clear()
        val needAnimateChildren = ArrayList<View>()
        val isTwoPanelEnable: Boolean = DisplayUtils.isTwoPanelEnabled(workspace.launcher)

        for (child in mLastChildren) {
            // when not reverting all, only revert the children flagged to go home
            val realMoveBackView: View? = if(!isRevertAll) {
                // The tag is compared with true, so a missing or false go-home tag leaves the
                // child cached.
                if (child.getTag(FLAG_GO_HOME) == true) child else null
            } else {
                child
            }

            if (realMoveBackView != null) {
                val lastItem = child.tag as? ItemInfo
                // Desktop items go back to the screen matching their screenId when it exists;
                // anything else, or a missing screen, falls back to the given cellLayout.
                val fillCellLayout = if (lastItem != null && lastItem.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    workspace.getScreenWithId(lastItem.screenId) as? OplusCellLayout ?: cellLayout
                } else {
                    cellLayout
                }

                val lp = realMoveBackView.layoutParams as CellLayoutLayoutParams
                // The view is re-added first, so its layout params give the cell position the
                // revert copy is aimed at.
                fillCellLayout.addViewToCellLayout(realMoveBackView, -1, -1, lp, true)

                // Animation needs the reverts to be allowed, a settled and visible target page,
                // and no open floating view of that type. Otherwise the ready flag is cleared and
                // the view simply reappears.
                if (isLastChildAnimationStarted(workspace) && !workspace.isPageInTransition
                    && workspace.isVisible(fillCellLayout) && !isOpenedRecentView) {
                    val visualView = getLastChildVisualView(fillCellLayout, realMoveBackView, false)
                    if (visualView != null) {
                        val animator = addLastChildWithAnimate(fillCellLayout, realMoveBackView, visualView, isTwoPanelEnable, revertForIntoFolder)
                        if (animator != null) {
                            mLastChildrenAnimatorList.add(animator)
                        }
                        mLastChildrenImageView.add(visualView)
                    }
                } else {
                    mLastChildReadyToShow = false
                }
                // Every restored child is listed whether or not it animated, both for the
                // stack-group reattach and for removal from the cache below.
                needAnimateChildren.add(realMoveBackView)
            }
        }
        // Runs even when nothing was queued, so the reattach callback is still bound to this
        // revert's children.
        startLastChildrenAnimatorSet(onEnd = {
            for (child in needAnimateChildren) {
                if (child is StackGroupView) {
                    child.indicatorHelper.onStackGroupAttach()
                }
            }
        })

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: back:3]cellLayout(${cellLayout.hashCode()})" +
                ".addViewToCellLayout isRevertAll=$isRevertAll from mLastChildren(${mLastChildren.size})" +
                " to page ${cellLayout.screenId}")
        }

        if (isRevertAll) {
            mLastChildren.clear()
        } else {
            // A partial revert keeps the unflagged children cached for a later delivery or revert;
            // a copy of the list is passed so removal does not walk the list being changed.
            mLastChildren.removeAll(needAnimateChildren.toList())
        }

        return !needAnimateChildren.isEmpty()
    }

    /**
     * Builds an ImageView copy of lastView in the drag layer, scaled by the current workspace
     * scale. The bitmap is rendered once and cached in the view's tag. When isRemove is set, the
     * copy sits where the view is now. Otherwise it sits on the view's cell shifted one cell
     * width, right or left when the layout is mirrored. Returns null when rendering fails.
     */
    private fun getLastChildVisualView(cellLayout: OplusCellLayout, lastView: View?, isRemove: Boolean): View? {
        if (lastView == null || cellLayout.activityContext == null) {
            LogUtils.i("Drag", TAG, "getLastChildVisualView,child or activityContext is null")
            return null
        }

        val launcher = Launcher.cast(cellLayout.activityContext)
        val isInvertLayoutHorizontally = cellLayout.mShortcutsAndWidgets.invertLayoutHorizontally()
        // With no state or scale available, the copy keeps the view's unscaled size.
        val scale =  launcher.stateManager?.state?.getWorkspaceScaleAndTranslation(launcher)?.scale ?: 1.0f



        // A cached bitmap is reused so a view rendered for its removal is not rendered again for
        // its revert.
        var bitmap: Bitmap? = lastView.getTag(FLAG_IMAGE_VIEW) as? Bitmap
        if (bitmap == null) {
            //enable draw child to bitmap for drag
            (lastView as? GroupCardView)?.setDrawPicForDrag(true)
            (lastView as? FlexibleFolderIcon)?.mDisableVirtualFrame = true
            (lastView as? FlexibleFolderIcon)?.touchController?.let {
                // A running page snap is cancelled so the folder is rendered at a settled page.
                if (it.isSnapPageAnimRunning) {
                    it.cancelSnapPageAnim()
                }
            }
            // The preview background is forced visible only for the render, and its previous
            // visibility is put back right after.
            val previewBackgroundOriginVisibility = (lastView as? FlexibleFolderIcon)?.previewBackground?.mBgView?.visibility
            (lastView as? FlexibleFolderIcon)?.previewBackground?.mBgView?.visibility = View.VISIBLE

            bitmap = BitmapUtils.viewToBitmapByRenderer(lastView, 1.0f)

            (lastView as? FlexibleFolderIcon)?.mDisableVirtualFrame = false
            (lastView as? FlexibleFolderIcon)?.previewBackground?.mBgView?.visibility = previewBackgroundOriginVisibility ?: 0

            (lastView as? GroupCardView)?.setDrawPicForDrag(false)
            if (bitmap == null) {
                return null
            }

            // The bitmap stays cached until onDropChild clears the tag.
            lastView.setTag(FLAG_IMAGE_VIEW, bitmap)
            mHasImageViewChildren.add(lastView)
        }
        val endView = ImageView(launcher)
        endView.setImageBitmap(bitmap)

        // Example: a 200x220 view at workspace scale 0.8 gives a 160x176 copy.
        val visualEndViewLp = BaseDragLayer.LayoutParams((lastView.width * scale).toInt(), (lastView.height * scale).toInt())
        visualEndViewLp.ignoreInsets = true

        if (isRemove) {
            launcher.dragLayer.getLocationInDragLayer(lastView, mTempLocation)
            visualEndViewLp.x = mTempLocation[0]
            visualEndViewLp.y = mTempLocation[1]
        } else {
            val lastChildLp = lastView.layoutParams as CellLayoutLayoutParams
            val tempCellLp = CellLayoutLayoutParams(lastChildLp.cellX, lastChildLp.cellY,
                    lastChildLp.cellHSpan, lastChildLp.cellVSpan)
            tempCellLp.setup((cellLayout.cellWidth * scale).roundToInt(),
                    (cellLayout.cellHeight * scale).roundToInt(), isInvertLayoutHorizontally,
                    cellLayout.countX, cellLayout.countY, cellLayout.mBorderSpace, null)
            launcher.dragLayer.getLocationInDragLayer(cellLayout.shortcutsAndWidgets, mTempLocation)

            // Example: cell x 100, layout origin 40 and cell width 150 give 290; in a mirrored
            // layout the cell width is subtracted, giving -10.
            val endViewLeft = tempCellLp.x + mTempLocation[0] + (if (isInvertLayoutHorizontally) -1 else 1) * cellLayout.cellWidth
            val endViewTop = tempCellLp.y + mTempLocation[1]
            visualEndViewLp.x = endViewLeft
            visualEndViewLp.y = endViewTop
        }

        launcher.dragLayer.addView(endView, visualEndViewLp)
        // In a mirrored layout, translationX becomes the drag layer width minus the scaled view
        // width. Example: 1080 - 160 = 920. Unmirrored, translationX is 0.
        val realLeft = if (isInvertLayoutHorizontally) {
            (visualEndViewLp.x - (launcher.dragLayer.width - (lastView.width * scale))
                .toInt())
        } else {
            visualEndViewLp.x
        }
        endView.translationX = (visualEndViewLp.x - realLeft).toFloat()
        endView.translationY = 0f

        // Match the child's elevation and raise the copy slightly above it
        endView.elevation = lastView.elevation
        // Placing the copy two units above the child's z draws it over the original while both are
        // on screen.
        endView.z = lastView.z.plus(2)

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "getLastChildVisualView cellLayout(" + cellLayout.hashCode() + ")--elevation/z=(" +
                    endView.elevation + "," + endView.z + ")," +
                    "visualViewLp:(" + visualEndViewLp.x +
                    "," + visualEndViewLp.y + "), mTempLocation0=" + mTempLocation[0] + ", tranX:" + realLeft)
        }

        // Keep the drag view on top
        launcher.dragController.dragView?.bringToFront()
        return endView
    }

    /**
     * Move the last children from the previous page to the first free cells of this page.
     *
     * @return true if the page had room for the children
     */
    fun moveLastChildFromPreviousPageToFirst(children: ArrayList<View>, screenId: Int, cellLayout: OplusCellLayout): Boolean {
        if (children.isEmpty()) {
            return false
        }
        val launcher = Launcher.cast(cellLayout.activityContext)
        if (launcher.getModelWriter() === null)  {
            LogUtils.i(TAG, "moveLastChildFromPreviousPageToFirst -- modelWriter is null, can't modify data in memory, return!")
            return false
        }

        // Find a position within the cell layout for the extra item.
        val configuration = ItemConfiguration()
        // The solver fills configuration with a map from each view to its cell and span, and sets
        // isSolution when all of them fit.
        cellLayout.hasLocateSolutionFor(children, configuration, false)

        if (configuration.isSolution &&
                    ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
            // also check that the other orientation has room
            val allDragViews = ArrayList<ItemInfo>()
            for (view in children) {
                // Every child must carry an ItemInfo tag here, since the cast is not checked.
                val lastItem = view.tag as ItemInfo
                allDragViews.add(lastItem)
            }

            val allViews = ArrayList<ItemInfo>();
            for (v in launcher.getDragViewOnCellLayout(cellLayout.screenId)) {
                (v.tag as? ItemInfo)?.let { allViews.add(it) }
            }
            // A false result from the other-orientation check cancels the solution, so nothing is
            // placed.
            val isValid = ScreenRotationHelper.checkAddInOtherOrientationAndSetAnotherCellXY(cellLayout, allViews, allDragViews)
            if (!isValid) {
                configuration.isSolution = false
            }
         }
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:8]moveLastChildFromPreviousPageToFirst to cellLayout(" + cellLayout.hashCode()
                    + "),id=" + screenId + ",hasEnoughCells=" + configuration.isSolution  + ", Caller:" + Debug.getCallers(10))
        }

        if (configuration.isSolution) {
            cellLayout.updateItemLocationsInDatabase()
            for (view in children) {
                view.visibility = View.VISIBLE
                val lastItem = view.tag as ItemInfo

                // A view missing from the solution map is skipped for placement but was still made
                // visible above.
                val pos = configuration.map[view]
                pos?.let {
                    if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
                        LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:9]updateDatabases ${
                            lastItem.title} to (${pos.cellX}," +
                                "${pos.cellY},${pos.spanX},${pos.spanY}) , AnotherCellXY=(${lastItem.anotherCellX},${lastItem.anotherCellY}) on cellLayout(${cellLayout.hashCode()}).id=$screenId")
                    }
                    // The screen and the database get the same cell and span, so the view and the
                    // model agree on where the item lives.
                    launcher.workspace.addInScreen(view, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
                            pos.cellX, pos.cellY, pos.spanX, pos.spanY)
                    launcher.getModelWriter().modifyItemInDatabase(lastItem, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
                            pos.cellX, pos.cellY, pos.spanX, pos.spanY )
                }
            }
            cellLayout.updateItemLocationsInDatabase()
            // Temporary coordinates are switched off after the final location write, so the layout
            // goes back to the items' real cells.
            cellLayout.setUseTempCoords(false)
        }
        return configuration.isSolution
    }

    /**
     * Save last children to cache. Removes children from the end of the page until enough
     * cells are free.
     *
     * @param cellLayout the layout need removed last children.
     * @param moveCellCount the minimum cell number of last children to move from the page
     * @param withAnimate true with the animation.
     * @return true this last child will be deliver to next screen
     */
    fun saveLastChildToCache(cellLayout: OplusCellLayout, moveCellCount: Int, withAnimate: Boolean): Boolean {
        if (cellLayout.existsEmptyCell()) {
            return false
        }

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, "[LAST_CHILD_STEP: to:2]saveLastChildToCache,mLastChildren(" +
                    mLastChildren.size + ").add(" + moveCellCount + "),cellLayout(" + cellLayout.hashCode()
                    + "),Caller:" + Debug.getCallers(10))
        }

        val launcher = com.android.launcher.Launcher.getLauncher(cellLayout.context)
        val workspace = launcher.workspace

        if (workspace != null && workspace.isAfterPageFull(cellLayout)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG,
                        "[LAST_CHILD_STEP: to:failed]saveLastChildToCache isAfterPageFull")
            }
            return false
        }
        //will cacl view rect when remove last child!!!
        mLastChildrenAnimatorSet?.cancel()
        mLastExtrusionItemAnimationList.clear()
        mLastChildrenAnimatorList.clear()
        var spanCount = 0
        val isTwoPanelEnable: Boolean = DisplayUtils.isTwoPanelEnabled(workspace.launcher)


        // The scan runs rows bottom to top and, within a row, right to left, so the last items in
        // reading order leave first.
        for (j in cellLayout.countY - 1 downTo 0) {
            for (i in cellLayout.countX - 1 downTo 0) {
                val child: View? = cellLayout.mShortcutsAndWidgets.getChildAt(i, j)
                if (child != null) {
                    val lp  = child.layoutParams as CellLayoutLayoutParams
                    val lastItem = child.tag as? ItemInfo
                    if (lastItem != null) {
                        child.setTag(FLAG_REMOVE_FROM_CELL_SPAN, CellAndSpan(
                                lastItem.cellX, lastItem.cellY,
                                lastItem.spanX, lastItem.spanY))
                    }
                    mLastChildren.add(child)

                    if(withAnimate) {
                        if (!workspace.isPageInTransition() && workspace.isVisible(cellLayout)) {
                            (child as? FolderIcon)?.mFolder?.let { folder ->
                                if (folder.isAnimateClosing()) {
                                    child.setTag(FLAG_IMAGE_VIEW, null)
                                    folder.cancelRunningAnimations()
                                }

                            }
                            // The copy is taken before removeView below, while the view still has
                            // its on-screen position.
                            val visualView = getLastChildVisualView(cellLayout, child, true)
                            if (visualView != null) {
                                if (isTwoPanelEnable) {
                                    val extrusionItem = ExtrusionItem(launcher, cellLayout, child)
                                    mLastExtrusionItemAnimationList.add(
                                        TwoPanelExtrusionItemAnimation(launcher, cellLayout, extrusionItem, 0L));
                                }
                                val animator = removeLastChildWithAnimate(cellLayout, child, visualView, isTwoPanelEnable)
                                if (animator != null) {
                                    mLastChildrenAnimatorList.add(animator)
                                }

                            }
                        } else {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d("Drag", TAG, "saveLastChildToCache. set mUseTmpCoords false")
                            }
                            lp.setUseTmpCoords(false)
                        }
                    }
                    cellLayout.markCellsForView(child, true, false)
                    cellLayout.removeView(child)
                    // Area counts cells, so a 2x2 widget adds 4 and can cover a larger request in
                    // one step.
                    spanCount += lp.cellHSpan * lp.cellVSpan
                    // Only the animators queued up to this child are started; the scan stops at
                    // once and later cells stay in place.
                    if (spanCount >= moveCellCount) {
                        if (withAnimate) {
                            startLastChildrenAnimatorSet()
                        }
                        return true
                    }
                }
            }
        }
        // Reached when the whole page was scanned without enough area. Children removed on the way
        // stay in mLastChildren, and no animator set is started.
        return false
    }

    /**
     * Add Last Child animation.
     *
     * @param cellLayout cellLayout
     * @param lastView the last child added back to the cell layout
     * @param child visual copy of the last child in the drag layer
     * @param isTwoPanelEnable whether two panels are shown
     * @param revertForIntoFolder whether the revert comes from dropping into a folder
     * @return the animator, or null
     */
    private fun addLastChildWithAnimate(cellLayout: OplusCellLayout, lastView: View, child: View?,
                                isTwoPanelEnable: Boolean, revertForIntoFolder: Boolean): ValueAnimator? {
        if (child == null || cellLayout.activityContext == null) {
            LogUtils.i(TAG, "addLastChildWithAnimate, child or activityContext is null!")
            return null
        }
        val launcher = Launcher.cast(cellLayout.activityContext)
        val isInvertLayoutHorizontally = cellLayout.mShortcutsAndWidgets.invertLayoutHorizontally()

        val lp  = lastView.layoutParams as CellLayoutLayoutParams
        val visualEndViewLp = child.layoutParams as BaseDragLayer.LayoutParams

        launcher.dragLayer.getLocationInDragLayer(cellLayout.shortcutsAndWidgets, mTempLocation)
        var scale =  launcher.stateManager?.state?.getWorkspaceScaleAndTranslation(launcher)?.scale ?: 1.0f
        // Example: cell x 300, layout origin 40 and layout width 1000 give a start at 1340;
        // mirrored, it is -660.
        val realEndLeft = lp.x + mTempLocation[0] + (if (isInvertLayoutHorizontally) -1 else 1)  * cellLayout.width
        val realEndTop = lp.y + mTempLocation[1]
        var beforeDragLayerLeft = 0
        var beforeDragLayerTop = 0
        // The removal point saved by removeLastChildWithAnimate is used as the destination unless
        // the revert comes from dropping into a folder.
        val removeFromPointLastViewTemp = lastView.getTag(FLAG_REMOVE_FROM_POINT) as?  Point
        var isUseRemovePoint = false
        removeFromPointLastViewTemp?.let {
            // reverting into a folder starts from the cell position, not from the saved point
            isUseRemovePoint = !revertForIntoFolder
            if (isUseRemovePoint) {
              beforeDragLayerLeft = it.x
              beforeDragLayerTop = it.y
            }
        }

        if (!isUseRemovePoint) {
            if (revertForIntoFolder) {
                // In spring-loaded state entered from normal or all-apps, the destination uses the
                // normal-state location. The copy is unscaled to match. Example: a 160-wide copy
                // at scale 0.8 becomes 200 wide, and scale 1 is used for the cell size.
                if (launcher.isInState(LauncherState.SPRING_LOADED) &&
                    (launcher.isFromState(LauncherState.NORMAL) || launcher.isFromState(
                        LauncherState.ALL_APPS))
                ) {
                    launcher.dragLayer.getLocationInDragLayerAsNormal(
                        cellLayout.shortcutsAndWidgets,
                        mTempLocation
                    )
                    visualEndViewLp.width = (visualEndViewLp.width / scale).toInt()
                    visualEndViewLp.height = (visualEndViewLp.height / scale).toInt()
                    child.layoutParams = visualEndViewLp
                    scale = 1.0f
                }
            }
            val tempCellLp = CellLayoutLayoutParams(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan)
            tempCellLp.setup((cellLayout.cellWidth * scale).roundToInt(), (cellLayout.cellHeight * scale).roundToInt(), isInvertLayoutHorizontally,
                    cellLayout.countX, cellLayout.countY, cellLayout.mBorderSpace, null)
            beforeDragLayerLeft = tempCellLp.x + mTempLocation[0]
            beforeDragLayerTop = tempCellLp.y + mTempLocation[1]
        }

        val leftOffset = if (isInvertLayoutHorizontally) {
            (launcher.dragLayer.width - lastView.width * scale).toInt()
        } else {
            0
        }

        var animator : ValueAnimator? = null

        if (isTwoPanelEnable) {
            animator = ObjectAnimator.ofFloat(child, View.ALPHA, 0f, 1f)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    child.translationX = (beforeDragLayerLeft - leftOffset).toFloat()
                    child.translationY = beforeDragLayerTop.toFloat()
                }
            })

            (animator as ObjectAnimator).addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                // The copy follows workspace scrolling frame by frame. Example: scroll going from
                // 1080 to 1000 gives delta 80, moving the copy right by 80. A missing workspace
                // reads as -1 and disables the shift.
                private var mLastWorkspaceScrollX = launcher.workspace?.scrollX ?: -1
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val scrollX =  launcher.workspace?.scrollX ?: -1
                    val delta = mLastWorkspaceScrollX - scrollX
                    mLastWorkspaceScrollX =  scrollX
                    if (mLastWorkspaceScrollX != -1 && delta != 0) {
                        child.translationX = child.translationX + delta
                    }
                }
            })
        } else {
            run {
                animator = ValueAnimator.ofFloat(0f, 1f)
                animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    // Here the scroll baseline is captured once, because each frame recomputes the
                    // translation from scratch before adding the total scroll change.
                    val lastWorkspaceScrollX = launcher.workspace?.scrollX ?: -1
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val v = animation.animatedValue as Float
                        val nv = 1 - v
                        // At v = 0 the copy is at realEndLeft and at v = 1 at the destination.
                        // Example: 1340 to 300 passes 820 at v = 0.5.
                        val mainIntX = (beforeDragLayerLeft * v + realEndLeft * nv).toInt()
                        val mainIntY: Int = (v * beforeDragLayerTop + nv * realEndTop).toInt()

                        child.translationX = (mainIntX - leftOffset).toFloat()
                        child.translationY = mainIntY.toFloat()

                        val scrollX = launcher.workspace?.scrollX ?: 0
                        val delta = lastWorkspaceScrollX - scrollX
                        if (lastWorkspaceScrollX != -1 && delta != 0) {
                            child.translationX = child.translationX + delta
                        }
                    }
                })
            }
        }
        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG,
                     "[LAST_CHILD_STEP: back:2]addLastChildWithAnimate to cellLayout(${cellLayout.hashCode()})," +
                             "Item-${(lastView.tag as? ItemInfo)?.title} " +
                             ",isTwoPanelEnable=$isTwoPanelEnable -(${lp.cellX},${lp.cellY},${lp.cellHSpan},${lp.cellVSpan})," +
                             " X:${realEndLeft}-->${beforeDragLayerLeft}, Y:${realEndTop}-->${beforeDragLayerTop}" +
                             " ,mTempLocation0=${mTempLocation[0]}")
        }
        // Removal and revert share one duration and interpolator, so both directions move in step.
        animator?.duration = REMOVE_LAST_CHILD_ANIMATION_DURATION
        animator?.interpolator = LayoutSettingsHelper.GRID_CHANGE_INTERPOLATOR
        animator?.addListener(object : AnimatorListenerAdapter() {
            // A cancel runs the same cleanup as a normal end, so the real view always becomes
            // visible again.
            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }

            override fun onAnimationStart(animation: Animator) {
                lastView.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Recomputed on each end: the ready flag is true when the workspace is not
                // settling on its current page.
                mLastChildReadyToShow = !isDragOnCurrentPageTriggerLastChild(launcher.workspace)

                animator?.removeAllUpdateListeners()
                // The per-child tags from this save-and-revert cycle are cleared, so a later save
                // starts with no stale origin or go-home mark.
                lastView.setTag(FLAG_REMOVE_FROM_POINT, null)
                lastView.setTag(FLAG_REMOVE_FROM_CELL_SPAN, null)
                lastView.setTag(FLAG_GO_HOME, null)
                val handler: Handler = Handler(Looper.getMainLooper())
                // Posted to the main looper: the real view is shown before the copy is removed, so
                // the item does not blink out for a frame.
                handler.post(Runnable {
                        lastView.visibility = View.VISIBLE
                        lastView.invalidate()
                        if (launcher.dragLayer.indexOfChild(child) != -1) {
                            launcher.dragLayer.removeView(child)
                            mLastChildrenImageView.remove(child)
                        }
                })
                animator = null
            }
        })

        return animator
    }

    /**
     * Remove Last Child animation.
     *
     * @param cellLayout cellLayout
     * @param lastView the last child removed from the cell layout
     * @param child visual copy of the last child in the drag layer
     * @param isTwoPanelEnable whether two panels are shown
     * @return the animator, or null
     */
    private fun removeLastChildWithAnimate(cellLayout: OplusCellLayout, lastView: View, child: View?,
                                           isTwoPanelEnable: Boolean): ValueAnimator? {
        if (child == null || cellLayout.activityContext == null) {
            LogUtils.i("Drag", TAG, "removeLastChildWithAnimate :onAnimationUpdate--- child or activityContext is null")
            return null
        }
        val launcher = Launcher.cast(cellLayout.activityContext)
        val isInvertLayoutHorizontally = cellLayout.mShortcutsAndWidgets.invertLayoutHorizontally()
        val scale: Float = launcher.stateManager?.state?.getWorkspaceScaleAndTranslation(launcher)?.scale ?: 1.0f
        val visualEndViewLp = child.layoutParams as BaseDragLayer.LayoutParams
        val visualEndView = child
        val lp  = lastView.layoutParams as CellLayoutLayoutParams
        // Temporary coordinates are switched off so lp describes the child's real cell for the
        // comparisons below.
        lp.setUseTmpCoords(false)

        launcher.dragLayer.getLocationInDragLayer(lastView, mTempLocation)
        val fallBackBeforeDragLayerLeft = mTempLocation[0]
        val fallBackBeforeDragLayerTop = mTempLocation[1]

        // cellX equal to countX is one column beyond the last one. Example: on a 4-column grid the
        // target is column index 4, in the child's own row.
        val fallBackEndCellLp = CellLayoutLayoutParams(cellLayout.countX, lp.cellY,
                lp.cellHSpan, lp.cellVSpan)
        fallBackEndCellLp.setup((cellLayout.cellWidth * scale).roundToInt(), (cellLayout.cellHeight * scale).roundToInt(), isInvertLayoutHorizontally,
                cellLayout.countX, cellLayout.countY, cellLayout.mBorderSpace, null)
        launcher.dragLayer.getLocationInDragLayer(cellLayout.shortcutsAndWidgets, mTempLocation)

        // tablets move by the layout's left position instead of one cell width
        var basicCellWidth = if (ScreenUtils.isTablet()) mTempLocation[0] else cellLayout.cellWidth
        val fallBackEndViewLeft = fallBackEndCellLp.x + mTempLocation[0] +
                (if (isInvertLayoutHorizontally) -1 else 1) * basicCellWidth
        //add for revert Last Child view position
        val fallBackEndViewTop = fallBackEndCellLp.y + mTempLocation[1]
        val itemInfo = lastView.getTag() as? ItemInfo

        // When the temporary cell differs from the item's saved cell, or the end row differs from
        // the current top, the revert point is the item's home cell. Otherwise it is the view's
        // current drag-layer position.
        if (itemInfo != null
            && ((lp.tmpCellX != itemInfo.cellX) || (lp.tmpCellY != itemInfo.cellY)
                        || (fallBackEndViewTop != fallBackBeforeDragLayerTop))) {
            val fallBackItemLp = CellLayoutLayoutParams(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX,
                    itemInfo.spanY)
            fallBackItemLp.setup((cellLayout.cellWidth * scale).roundToInt(),
                    (cellLayout.cellHeight * scale).roundToInt(), isInvertLayoutHorizontally,
                    cellLayout.countX, cellLayout.countY, cellLayout.mBorderSpace, null)

            lastView.setTag(FLAG_REMOVE_FROM_POINT, Point(fallBackItemLp.x + mTempLocation[0],
                fallBackItemLp.y + mTempLocation[1]))
        } else {

            lastView.setTag(FLAG_REMOVE_FROM_POINT, Point(fallBackBeforeDragLayerLeft, fallBackBeforeDragLayerTop))
            }

        val leftOffset = if (isInvertLayoutHorizontally) {
            (launcher.dragLayer.width - lastView.width * scale).toInt()
        } else {
            0
        }

        val endAlpha = launcher.workspace.alpha
        // A floating view of this type being open hides the copy: two-panel mode starts the fade
        // at 0, and single-panel mode sets the copy's alpha to 0.
        val isOpenBigRecentView = AbstractFloatingView.getTopOpenViewWithType(launcher, 1) != null

        var animator : ValueAnimator? = null

        if (LogUtilsConfig.DEBUG_ICON_DELIVER && LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG,
                    "[LAST_CHILD_STEP: to:3]removeLastChildWithAnimate from cellLayout(${cellLayout.hashCode()})," +
                            "Item-${(lastView.tag as? ItemInfo)?.title}, isTwoPanelEnable=$isTwoPanelEnable " +
                            "-(${lp.cellX},${lp.cellY},${lp.cellHSpan},${lp.cellVSpan}),X:$fallBackBeforeDragLayerLeft" +
                            "-->${fallBackEndViewLeft},visualEndViewLp.x=${fallBackEndCellLp.x},mTempLocation0:${mTempLocation[0]}")
        }
        if (isTwoPanelEnable) {
            val animEndAlpha = if (isOpenBigRecentView) 0f else endAlpha

            animator = ObjectAnimator.ofFloat(visualEndView, View.ALPHA, animEndAlpha, 0f)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    visualEndView.translationX = (fallBackBeforeDragLayerLeft - leftOffset).toFloat()
                    visualEndView.translationY = fallBackBeforeDragLayerTop.toFloat()
                    visualEndViewLp.x = fallBackBeforeDragLayerLeft
                    visualEndViewLp.y = fallBackBeforeDragLayerTop
                }
            })
        } else {
            if (isOpenBigRecentView) {
                visualEndView.alpha = 0f
            }

            animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addUpdateListener { animation: ValueAnimator ->
                val v = animation.animatedValue as Float
                val nv = 1 - v
                // At v = 0 the copy is at the child's current position and at v = 1 at the
                // off-grid slot. The layout params follow, so a cancel can read the last position.
                val mainIntX: Int = (fallBackEndViewLeft * v + fallBackBeforeDragLayerLeft * nv).toInt()
                val mainIntY: Int = (v * fallBackEndViewTop + nv * fallBackBeforeDragLayerTop).toInt()

                visualEndView.translationX = (mainIntX - leftOffset).toFloat()
                visualEndView.translationY = mainIntY.toFloat()
                visualEndViewLp.x = mainIntX
                visualEndViewLp.y = mainIntY
            }
        }
        animator?.duration = REMOVE_LAST_CHILD_ANIMATION_DURATION
        animator?.interpolator = LayoutSettingsHelper.GRID_CHANGE_INTERPOLATOR
        animator?.addListener(object : AnimatorListenerAdapter() {
            // A cancel snaps the copy to its final spot before the shared cleanup runs; in
            // two-panel mode x is the start point, since that mode fades in place.
            override fun onAnimationCancel(animation: Animator) {
                visualEndView.translationX = if (isTwoPanelEnable)
                    fallBackBeforeDragLayerLeft.toFloat() else
                    (fallBackEndViewLeft - leftOffset).toFloat()
                visualEndView.translationY = fallBackEndViewTop.toFloat()
                visualEndViewLp.x = fallBackEndViewLeft
                visualEndViewLp.y = fallBackEndViewTop
                onAnimationEnd(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                animator?.removeAllUpdateListeners()
                // This handler uses the current thread's looper, so the copy's removal runs after
                // the current animation callback returns.
                val handler: Handler = Handler()
                handler.post(Runnable {
                    if (launcher.dragLayer.indexOfChild(child) != -1) {
                        launcher.dragLayer.removeView(child)
                        mLastChildrenImageView.remove(child)
                    }
                })
                animator = null
            }
        })

        return animator
    }

    /**
     * The int keys used with View.setTag(int, Object) to pass per-child state between saving,
     * marking, animating and reverting.
     */
    companion object {
        // marks a child whose cell is not covered by the drag view, so it can go back home
        const val FLAG_GO_HOME: Int = 147258367

        // cached bitmap of a last child
        const val FLAG_IMAGE_VIEW: Int = 147258366

        // cell rect a last child was removed from
        const val FLAG_REMOVE_FROM_CELL_SPAN: Int = 147258368

        // drag-layer point a last child was removed from
        const val FLAG_REMOVE_FROM_POINT: Int = 147258369

        /**
         * Milliseconds, shared by the removal and revert animations.
         */
        const val REMOVE_LAST_CHILD_ANIMATION_DURATION = 400L

        const val TAG: String = "LastChildHelper"
    }
}
