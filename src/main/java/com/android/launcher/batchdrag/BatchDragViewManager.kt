/*
 * Keeps the icons picked for a batch drag in an ordered list with a size cap, and moves an int
 * animate state through idle, gathering and tail as drag and touch events arrive. Every change to
 * the selection goes through selectView, which also updates the toolbar count and the page preview
 * buttons. Clearing goes through clearViewSelectedState, which also empties the per-folder map and
 * the drawable cache. Touch handling stores the down and move points that the slop check and the
 * placement of the drag views read, and the drop, cancel and state-transition hooks put the state
 * back to idle.
 */
package com.android.launcher.batchdrag

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.android.launcher.Launcher
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher3.CellLayout
import com.android.launcher3.DragSource
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.OplusFolderIcon
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.graphics.DragPreviewProvider
import com.android.launcher3.model.data.ItemInfo

/**
 * Batch drag of the launcher: the icons the user selected (by long press, then taps) are dragged
 * together. The manager keeps the selection, builds one drag view per selected icon, and follows
 * the gathering and dropping of those drag views. [AllAppsBatchDragViewManager] does the same
 * for the all apps drawer.
 *
 * Animate states: 0 idle, 4 gathering the drag views under the finger, 8 the tail follows the
 * finger.
 */
open class BatchDragViewManager(
    @JvmField protected val mLauncher: Launcher,
    @JvmField protected val mWorkspace: OplusWorkspace
) {

    /** Makes the drag views follow the finger one after another. */
    class TailAnimation {
        /**
         * Set by startTail and cleared by endTail; while it is set, onTouchEvent claims every
         * event.
         */
        private var mRunning = false
        private var mList: List<BatchDragView>? = null

        /** The drag views that follow the finger, head last; null when the drag is over. */
        fun setList(list: List<BatchDragView>?) {
            mList = list
        }

        fun startTail() {
            mRunning = true
        }

        fun endTail() {
            mRunning = false
        }

        /** True when the touch is used by the running tail. */
        fun onTouchEvent(ev: MotionEvent): Boolean = mRunning
    }

    /**
     * One of the ANIMATE_STATE constants; any value other than 0 counts as dragging.
     */
    @JvmField protected var mAnimateState = 0
    /**
     * Order matters: the first MAX_DISPLAY_DRAG_VIEWS entries are the ones drawn, and contains and
     * remove use the views' own equality.
     */
    @JvmField protected val mSelectedViewList = java.util.LinkedList<ISelectable<View>>()
    @JvmField protected var mDragViewList = ArrayList<BatchDragView>()
    @JvmField protected var mHeadDragView: BatchDragView? = null
    @JvmField protected var mLongClickView: ISelectable<View>? = null
    @JvmField protected var mComeHereAnimatorList = ArrayList<ResizeSpringAnimationSet>()
    /**
     * Nullable; a null map, or a folder with no entry, reads as 0 selected.
     */
    @JvmField protected var mFolderSelectedViewMap: HashMap<Folder, ArrayList<ISelectable<View>>>? = HashMap()
    @JvmField protected var mFolderOfHeaderDragSource: Folder? = null
    @JvmField protected val mCountRender = BatchDragCountRender(mLauncher)
    @JvmField protected val mTailAnimation = TailAnimation()
    @JvmField protected val mMoveVelocityTrackHelper = MoveVelocityTrackHelper()
    @JvmField protected var mReadyForTailAnimator: ValueAnimator = ValueAnimator()
    @JvmField protected var mFolderCloseAnimFinish = false
    @JvmField protected var mMaybeFastDrop = false
    @JvmField protected var mDownTime = 0L
    @JvmField protected var mDownMotionX = 0f
    @JvmField protected var mDownMotionY = 0f
    @JvmField protected var mMoveMotionX = 0f
    @JvmField protected var mMoveMotionY = 0f
    /**
     * The last event point as ints, updated on every event; the Float down and move points are
     * updated only by their own actions.
     */
    @JvmField protected var mMotionX = 0
    @JvmField protected var mMotionY = 0
    /**
     * The offset from a drag view's top-left corner to the point under the finger, used to place
     * the drag views and passed to each new BatchDragView.
     */
    @JvmField protected var mRegistrationX = 0
    @JvmField protected var mRegistrationY = 0

    /**
     * Read once at construction from the launcher's ViewConfiguration, so it is scaled for the
     * display.
     */
    private val mTouchSlop = ViewConfiguration.get(mLauncher).scaledTouchSlop
    private var mIsMoveComplete = true
    private var mShowFolderNumber = false

    // ---- selection ----

    fun getSelectedViewList(): List<ISelectable<View>> = mSelectedViewList

    // The JVM getter name is taken by getSelectedViewList() above.
    val selectedViewList: List<ISelectable<View>>
        @JvmName("selectedViewListValue") get() = mSelectedViewList

    fun getSelectedViewCount(): Int = mSelectedViewList.size

    open fun getMaxSelectCount(): Int = MAX_SELECT_COUNT

    fun getFolderSelectedViewCount(folder: Folder?): Int =
        folder?.let { mFolderSelectedViewMap?.get(it)?.size } ?: 0

    /**
     * Compares by identity with each selected view's original view.
     */
    fun isFolderContentSelected(child: View?): Boolean =
        mSelectedViewList.any { it.getOriginalView() === child }

    /** Selects [view], or unselects it when [select] is false; returns whether it is selected now. */
    fun selectView(view: ISelectable<View>?, select: Boolean): Boolean {
        view ?: return false
        if (select) {
            // A view already in the list is not added again, and nothing is added at
            // getMaxSelectCount; the return value shows the result, so with 99 selected, selecting
            // a new view returns false.
            if (!mSelectedViewList.contains(view) && mSelectedViewList.size < getMaxSelectCount()) {
                mSelectedViewList.add(view)
                view.setSelected(true)
            }
        } else if (mSelectedViewList.remove(view)) {
            view.setSelected(false)
        }
        // The toolbar and the preview are refreshed even when nothing changed.
        updatePagePreviewButtonView(true, view)
        return mSelectedViewList.contains(view)
    }

    /**
     * Toggles the view: a selected view is unselected and any other is selected, within the cap.
     */
    fun selectView(view: ISelectable<View>?): Boolean = selectView(view, !mSelectedViewList.contains(view))

    /** Selects [view] unless it already is; [select] false unselects it. */
    fun selectViewIfNecessary(view: ISelectable<View>?, select: Boolean) {
        // Returns early when the view is already in the wanted state, which also skips the preview
        // refresh in selectView.
        if (view == null || mSelectedViewList.contains(view) == select) {
            return
        }
        selectView(view, select)
    }

    /** Unselects everything; the views lose their selected look when [resetState]. */
    fun clearSelectedViews(resetState: Boolean) {
        // With resetState false the views keep their selected look while the list empties.
        if (resetState) {
            mSelectedViewList.forEach { it.setSelected(false) }
        }
        clearViewSelectedState()
    }

    fun clearSelectedViews(items: List<*>?) {
        // Null or empty items clears everything; otherwise only the views whose tag's ItemInfo is
        // in items are unselected, each through selectView.
        if (items.isNullOrEmpty()) {
            clearSelectedViews(true)
            return
        }
        // The matches are copied into a new list first, because selectView removes from the list
        // being walked.
        val toRemove = mSelectedViewList.filter { items.contains(extractItemInfo(it.getTag())) }
        toRemove.forEach { selectView(it, false) }
    }

    /**
     * A dragged folder dropped on another: its items move into [target] (in the database too)
     * and the emptied [source] folder goes away.
     */
    fun mergeFolder(d: FolderDragObject, source: OplusFolderIcon?, target: OplusFolderIcon) {
        // A null source does nothing; the contents are copied before the loop because removing an
        // item changes them.
        val sourceInfo = source?.info ?: return
        val items = sourceInfo.contents.toList()
        items.forEachIndexed { index, item ->
            sourceInfo.remove(item, false)
            target.addItem(item, false, index == items.size - 1)
        }
        // All moved items are written in one database call, with the target folder's id as
        // container and screen 0.
        mLauncher.modelWriter.moveItemsInDatabase(ArrayList<ItemInfo>(items), target.info.id, 0)
        mLauncher.removeItem(source, sourceInfo, true, "mergeFolder")
        // The target's grandparent is a CellLayout only when the folder sits on a page; otherwise
        // the cast gives null and no page is compacted.
        checkCompactLayout(target.parent?.parent as? CellLayout, null)
    }

    /**
     * Puts the selected apps of the workspace pages into a new folder, made in the cell of the
     * first of them and named as a folder made by dropping one on another; the selection is
     * cleared. Selected apps that are not on a page (in a folder) stay where they are.
     */
    fun generateFolderIcon() {
        // Only views tagged with WorkspaceItemInfo that sit in a page's CellLayout are taken; the
        // first of them gives the folder's cell, container and screen.
        val views = mSelectedViewList.map { it.getOriginalView() }.filter {
            it.tag is com.android.launcher3.model.data.WorkspaceItemInfo
                    && mWorkspace.getParentCellLayoutForView(it) != null
        }
        val first = views.firstOrNull() ?: return
        val firstInfo = first.tag as com.android.launcher3.model.data.WorkspaceItemInfo
        val layout = mWorkspace.getParentCellLayoutForView(first) ?: return
        val infos = views.map { it.tag as com.android.launcher3.model.data.WorkspaceItemInfo }
        // The name needs two packages: it is made from the first two apps' target packages, and it
        // is empty when there are fewer than two apps or either package is null.
        val title = if (infos.size > 1 && infos[0].targetPackage != null && infos[1].targetPackage != null) {
            com.android.common.util.FolderNameHelper.getRecommendFolderName(mLauncher,
                infos[0].targetPackage, infos[1].targetPackage)
        } else {
            ""
        }
        // The apps leave the page before the folder is added in the cell that the first app held
        // until then.
        views.forEach { mWorkspace.removeWorkspaceItem(it) }
        val folderIcon = mLauncher.addFolder(layout, firstInfo.container, firstInfo.screenId,
            firstInfo.cellX, firstInfo.cellY, firstInfo.anotherCellX, firstInfo.anotherCellY,
            title, true)
        val folderInfo = folderIcon.folderInfo
        infos.forEach { info ->
            folderIcon.addItem(info)
            // Each app is written with the new folder's id as its container.
            mLauncher.modelWriter.addOrMoveItemInDatabase(info, folderInfo.id, 0, info.rank, 0)
        }
        // resetState is true, so the moved apps lose their selected look.
        clearSelectedViews(true)
    }

    /** Fills the cells the moved icons left empty on [targetLayout] and, if given, [sourceLayout]. */
    fun checkCompactLayout(targetLayout: CellLayout?, sourceLayout: CellLayout?) {
        val layoutUtils = LayoutUtilsManager.getLayoutUtils()
        targetLayout?.let { layoutUtils.checkLayoutForScreen(it, false) }
        // The source is compacted only when it is a different page, so a move within one page
        // compacts it once.
        if (sourceLayout != null && sourceLayout !== targetLayout) {
            layoutUtils.checkLayoutForScreen(sourceLayout, false)
        }
    }

    /**
     * Empties the list, the folder map and the drawable cache, but leaves the views' selected look
     * alone; clearSelectedViews(true) resets that first.
     */
    open fun clearViewSelectedState() {
        mSelectedViewList.clear()
        mFolderSelectedViewMap?.clear()
        BatchDrawableCacheManager.clearAll()
    }

    /**
     * Matches by ItemInfo equality rather than by view; -1 when nothing matches, and a null
     * itemInfo matches a selected view whose tag is not an ItemInfo.
     */
    private fun selectedIndexOf(itemInfo: ItemInfo?): Int =
        mSelectedViewList.indexOfFirst { extractItemInfo(it.getTag()) == itemInfo }

    /**
     * In this class a tag gives an ItemInfo only when it is one; anything else gives null.
     */
    open fun extractItemInfo(tag: Any?): ItemInfo? = tag as? ItemInfo

    open fun updateSelectedViewList(isLongPressView: Boolean, viewISelectable: ISelectable<View>, itemInfo: ItemInfo?) {
        // The view is added only when no selected view already carries the same ItemInfo.
        if (selectedIndexOf(itemInfo) < 0) {
            selectView(viewISelectable, true)
        }
    }

    open fun updateSelectedViewListAfterPackageDeleted(packageName: String?, userHandle: UserHandle?) {
        packageName ?: return
        // Matches on the target component's package and on the user; an item with no target
        // component stays selected, and a null userHandle matches only items with a null user.
        val toRemove = mSelectedViewList.filter {
            val info = extractItemInfo(it.getTag())
            info?.targetComponent?.packageName == packageName && info.user == userHandle
        }
        toRemove.forEach { selectView(it, false) }
    }

    /** The page preview's title and buttons follow the selection: a folder needs two apps. */
    open fun updatePagePreviewButtonView(updateRemoveBtnText: Boolean, viewISelectable: ISelectable<View>?) {
        // The title shows the count; the folder button is off with 1 selected and on with 2, and
        // the remove button's state comes from the protected apps manager.
        mLauncher.getToggleBarManager()?.getToggleToolbar()?.setSecondaryTitle(mSelectedViewList.size, false)
        val preview = mLauncher.getPagePreviewManager() ?: return
        preview.setFolderFormBtnEnable(mSelectedViewList.size > 1)
        preview.setRemoveBtnState(DeepProtectedAppsManager.getInstance(mLauncher).isRemoveEnabled(mLauncher))
        if (updateRemoveBtnText) {
            if (viewISelectable == null) preview.updateRemoveBtnText() else preview.updateRemoveBtnText(viewISelectable)
        }
    }

    /** Whether the count badge of the head drag view shows the folder's number. */
    fun isShowFolderNumber(show: Boolean) {
        mShowFolderNumber = show
    }

    // ---- drag ----

    fun getAnimateState(): Int = mAnimateState

    protected fun setAnimateState(state: Int) {
        mAnimateState = state
    }

    fun isDragging(): Boolean = mAnimateState != 0

    fun getIsMoveComplete(): Boolean = mIsMoveComplete

    fun getMoveVelocityTrackHelper(): MoveVelocityTrackHelper = mMoveVelocityTrackHelper

    /** Starts dragging the selected views, led by [longClickView]. */
    open fun startBatchDrag(longClickView: ISelectable<View>?, options: DragOptions?, dragStartSource: DragSource?) {
        mLongClickView = longClickView
        setAnimateState(ANIMATE_STATE_GATHERING)
    }

    open fun startTailAnimIfNeed() {
        // Tail starts only from gathering, so the call does nothing when idle or already in tail.
        if (mAnimateState == ANIMATE_STATE_GATHERING) {
            startTailAnim()
        }
    }

    protected fun startTailAnim() {
        setAnimateState(ANIMATE_STATE_TAIL)
        mTailAnimation.startTail()
    }

    /** The drag views that are drawn; the others stay hidden under them. */
    protected fun getDisplayDragViewList(): List<ISelectable<View>> =
        mSelectedViewList.take(MAX_DISPLAY_DRAG_VIEWS)

    /**
     * The straight-line distance from the down point to the latest move point. Example: 3 px right
     * and 4 px down is 5 px, which is over a slop of 4 but not over a slop of 8.
     */
    protected fun isOverTouchSlop(): Boolean =
        Math.hypot((mMoveMotionX - mDownMotionX).toDouble(), (mMoveMotionY - mDownMotionY).toDouble()) > mTouchSlop

    /**
     * The finger moved while the drag views come to it: the running [animators] aim at its new
     * place (the registration point under the finger).
     */
    protected fun updateRectToIfTouchMove(animators: List<ResizeSpringAnimationSet>) {
        if (animators.isEmpty()) return
        // Every drag view gets the same top-left corner, the move point minus the registration
        // offset, and keeps its own size. Example: finger at (300, 500) with registration (40, 60)
        // gives (260, 440).
        val left = (mMoveMotionX - mRegistrationX).toInt()
        val top = (mMoveMotionY - mRegistrationY).toInt()
        mDragViewList.forEach { dragView ->
            dragView.updateRectTo(Rect(left, top, left + dragView.width, top + dragView.height))
        }
    }

    /** Ends the animations that bring the drag views to the finger. */
    fun cancelComeHereAnimation() {
        // Each animator is cancelled before the list is cleared, so none keeps running once the
        // list no longer holds it.
        mComeHereAnimatorList.forEach { it.cancelAnimations() }
        mComeHereAnimatorList.clear()
    }

    open fun animationCancel() {
        // Stops all three kinds of animation but leaves the animate state as it is;
        // cancelDragAndDropIfNeed sets it to idle afterwards.
        cancelComeHereAnimation()
        mReadyForTailAnimator.cancel()
        mTailAnimation.endTail()
    }

    /** Ends a running batch drag when the launcher leaves for [state]. */
    open fun cancelDragAndDropIfNeed(state: LauncherState?) {
        // Only a running drag is cancelled, and the state goes to idle whatever toState is.
        if (mAnimateState != 0) {
            animationCancel()
            setAnimateState(0)
        }
    }

    /** The drag views fly back to their icons. */
    fun goBackAnimation() {
        mIsMoveComplete = false
        // The original icons become visible again before the drag views are dropped and the state
        // returns to idle.
        mDragViewList.forEach { it.getOriginalView()?.visibility = View.VISIBLE }
        mDragViewList.clear()
        mHeadDragView = null
        setAnimateState(0)
        mIsMoveComplete = true
    }

    /** After a fast drop the hidden icons fade back in. */
    fun fadeInIfFastDrop(fadeIn: Boolean) {
        // The flag is reset after every call, so the fade-in runs at most once for each fast drop.
        if (mMaybeFastDrop && fadeIn) {
            fadeInIfNeeded()
        }
        mMaybeFastDrop = false
    }

    protected fun fadeInIfNeeded() {
        // Restores full alpha on every selected view, not only on the displayed ones.
        mSelectedViewList.forEach { it.getOriginalView().alpha = 1f }
    }

    open fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
    }

    open fun onDragEnd() {
        setAnimateState(0)
    }

    open fun onDropCompleted(target: View?, d: DropTarget.DragObject?, success: Boolean) {
        // Forgets the folder the leading drag came from before going idle.
        mFolderOfHeaderDragSource = null
        setAnimateState(0)
    }

    /** The drag views fly to [rectTo] and disappear there. */
    open fun onDropToCancelArea(rectTo: Rect, onAnimationEndRunnable: Runnable?) {
        onAnimationEndRunnable?.run()
    }

    open fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        // Every event updates the int point; down and move keep their own Float points for the
        // slop check and the placement.
        mMotionX = ev.x.toInt()
        mMotionY = ev.y.toInt()
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownTime = System.currentTimeMillis()
                mDownMotionX = ev.x
                mDownMotionY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                mMoveMotionX = ev.x
                mMoveMotionY = ev.y
                // Only move points reach the velocity helper; down is not fed to it.
                mMoveVelocityTrackHelper.updatePosition(mMoveMotionX, mMoveMotionY)
            }
        }
        // The event is consumed only in gathering or tail and only while the tail animation runs.
        return (mAnimateState == ANIMATE_STATE_GATHERING || mAnimateState == ANIMATE_STATE_TAIL)
                && mTailAnimation.onTouchEvent(ev)
    }

    /**
     * Intercepts only while gathering.
     */
    open fun onInterceptTouchEvent(event: MotionEvent?): Boolean = mAnimateState == ANIMATE_STATE_GATHERING

    open fun onStateTransitionStart(toState: LauncherState) {
        // A state that doesn't allow selected icons clears the selection and resets the views'
        // selected look.
        if (!toState.supportIconSelected(mLauncher)) {
            clearSelectedViews(true)
        }
    }

    /** A drag view for [view], led or following. */
    open fun createBatchDragView(view: ISelectable<View>, isHead: Boolean, isLongClick: Boolean, index: Int): BatchDragView {
        // The preview comes from BatchDrawableCacheManager, whose cache clearViewSelectedState
        // empties.
        val drawable = createBatchDragDrawable(view)
        return createAndShowBatchDragView(view, drawable, index)
    }

    /** A drag view for [view] taken by the page preview's auto classification: made as any other. */
    fun createBatchDragView(
        view: ISelectable<View>, isHead: Boolean, isLongClick: Boolean, isClassify: Boolean, index: Int
    ): BatchDragView = createBatchDragView(view, isHead, isLongClick, index)

    /** Puts [dragView] on the drag layer over [view], where its animation starts. */
    fun initiateAnimateViewLocation(dragView: BatchDragView, view: View) {
        val location = IntArray(2)
        // The view's position in drag-layer coordinates is where the drag view is shown.
        mLauncher.getDragLayer().getLocationInDragLayer(view, location)
        dragView.showOnDragLayer(location[0], location[1])
    }

    protected fun createAndShowBatchDragView(view: ISelectable<View>, preview: DragPreviewProvider?, index: Int): BatchDragView {
        val original = view.getOriginalView()
        val drawable: Drawable? = preview?.createDrawable()
        // A null preview gives a drag view with no drawable; the registration offset in use at
        // creation is passed in.
        val dragView = BatchDragView(mLauncher, drawable, mRegistrationX, mRegistrationY, 1f, 0f, 0f)
        // The original view is kept so that goBackAnimation can show it again.
        dragView.setOriginalView(original)
        return dragView
    }

    protected fun createBatchDragDrawable(view: ISelectable<View>): DragPreviewProvider? =
        BatchDrawableCacheManager.getDrawableCache(view)

    protected fun invalidatePagePreview(animate: Boolean) {
        mLauncher.workspace?.invalidate()
    }

    /**
     * MAX_SELECT_COUNT caps selectView through getMaxSelectCount, which is open, so a subclass can
     * change the cap.
     */
    companion object {
        const val ANIMATE_STATE_IDLE = 0
        const val ANIMATE_STATE_GATHERING = 4
        const val ANIMATE_STATE_TAIL = 8
        const val MAX_SELECT_COUNT = 99
        const val MAX_DISPLAY_DRAG_VIEWS = 4
    }
}
