/*
 * Runs multi-select ("batch") dragging of app icons from the all-apps drawer, its category icon
 * rows and open category folders. updateSelectedViewList builds an ordered selection in
 * mSelectedViewList, with the long-pressed view at index 0. It also stores an AppInfo copy per
 * view in mSelectedViewItemInfoMap, so view tags can be restored and items matched later.
 * startBatchDrag checks the selection and rebinds entries to the selected views now on screen. It
 * then creates one BatchDragView per entry and springs them all toward the finger; a runnable on
 * the first animation posts startTailAnimIfNeed, which hands the views to the workspace drag.
 * Touches routed through dispatchTouchEvent retarget those animations, and on release either put
 * everything back in the drawer at once or run goBackAnimation, with behaviour keyed on
 * mAnimateState values 4 and 8.
 */
package com.android.launcher.batchdrag

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Debug
import android.os.UserHandle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.common.config.AnimationConstant
import com.android.common.config.ConfigDebugLogger
import com.android.common.config.ConfigLogger
import com.android.common.config.FeatureOption
import com.android.common.util.SoundPlayerUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher.LauncherLog
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DragSource
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.allapps.OplusAllAppsRecyclerView
import com.android.launcher3.allapps.OplusCategoryIconContainer
import com.android.launcher3.allapps.categoryfolder.CategoryFolder
import com.android.launcher3.allapps.categoryfolder.CategoryFolderRecyclerView
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.statemanager.StatefulActivity
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils
import logformat.MessageFormatter
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

/**
 * mDragViewList, mSelectedViewList, mHeadDragView, mAnimateState, the motion fields and the
 * animators are not declared here, so they come from BatchDragViewManager and are shared with its
 * code.
 */
class AllAppsBatchDragViewManager(launcher: Launcher, workspace: OplusWorkspace) : BatchDragViewManager(launcher, workspace) {

    companion object {
        private const val TAG = "AllAppsBatchDragViewManager"
        /**
         * Results of getViewType; refreshSelectedViews uses them to choose which container to
         * scan, and VIEW_TYPE_UNKNOWN makes it skip the refresh entirely.
         */
        private const val VIEW_TYPE_UNKNOWN = -1
        private const val VIEW_TYPE_ALL_APPS = 0
        private const val VIEW_TYPE_CATEGORY = 1
        private const val VIEW_TYPE_FOLDER = 2

        /**
         * random.nextInt(8) yields 0..7; each drag view except the last created gets such a value
         * as the final SpringAnimationParam argument, while the last gets a fixed 1.
         */
        private const val MAX_RANDOM_ANIMATION_OFFSET = 8

        /**
         * Used for both the X and Y end scale of every drag view when it animates into the cancel
         * area.
         */
        private const val DRAG_VIEW_CANCEL_FINAL_SCALE = 0.1f
    }

    private val random: Random = Random()

    // AppInfo saved for each selected view, used to restore the view tags
    private val mSelectedViewItemInfoMap = ConcurrentHashMap<ISelectable<View>, AppInfo>()

    /**
     * Calculate target rect for come here animation and setup registration points.
     */
    private fun calculateTargetRect(
        longClickView: ISelectable<View>?,
        longClickedDragView: BatchDragView,
    ): Rect {
        // rectTo has the long-clicked view's size and is placed so its registration point sits
        // under the last move position. Example: move (500, 900), registration (60, 70), bounds
        // 120x140 give rect (440, 830, 560, 970).
        val rectTo = Rect()
        val originalRect = Rect()
        // With a null longClickView, originalRect stays empty and rectTo collapses to a single
        // point at the finger minus the registration offset.
        longClickView?.getViewBounds(originalRect)

        mRegistrationX = longClickedDragView.registrationX
        mRegistrationY = longClickedDragView.registrationY

        // This indexed assignment is Kotlin's operator form of Rect.set(left, top, right, bottom).
        rectTo[
            (mMoveMotionX - mRegistrationX).toInt(),
            (mMoveMotionY - mRegistrationY).toInt(),
            (mMoveMotionX + originalRect.width() - mRegistrationX).toInt()
        ] = (mMoveMotionY + originalRect.height() - mRegistrationY).toInt()

        // Without animations, the registration moves to the view centre, for example (60, 70) for
        // a 120x140 icon. rectTo was already computed with the old values, so only later users of
        // mRegistrationX/Y and the drag views' registration see the centred point.
        if (!AnimationUtils.areAnimationsEnabled(mLauncher)) {
            val rawBound = Rect()
            longClickView?.getViewBounds(rawBound)
            mRegistrationX = rawBound.width() / 2
            mRegistrationY = rawBound.height() / 2
            longClickedDragView.registrationX = mRegistrationX
            longClickedDragView.registrationY = mRegistrationY
            val dragViewListSize = mDragViewList.size
            val mHeadDragView = mHeadDragView
            // The head drag view only gets the new registration when there are at least two drag
            // views, which matches the condition setupHeadDragView uses to give it the
            // long-clicked view's registration.
            if (mHeadDragView != null && dragViewListSize > 1) {
                mHeadDragView.registrationX = mRegistrationX
                mHeadDragView.registrationY = mRegistrationY
            }
        }
        return rectTo
    }

    /**
     * Create come here animations for all drag views.
     */
    private fun createComeHereAnimations(rectTo: Rect) {
        // A fresh list on each start; startComeHereAnimations starts every entry, and
        // updateRectToIfTouchMove retargets them while the finger moves.
        mComeHereAnimatorList = ArrayList()
        val count = mDragViewList.size
        val outBounds = Rect()
        for (i in 0 until count) {
            val dragView = mDragViewList[i]
            val offset = random.nextInt(MAX_RANDOM_ANIMATION_OFFSET)
            val originalView = dragView.getOriginalView()
            // A drag view whose original view is not ISelectable gets no animation, so this list
            // can be shorter than mDragViewList.
            if (originalView is ISelectable<*>) {
                val item = originalView as ISelectable<View>
                // rect starts as an empty Rect at the origin and is shifted to the top-left of the
                // view's bounds, which gives the animation its start position.
                val rect = Rect()
                item.getViewBounds(outBounds)
                rect.offset(outBounds.left, outBounds.top)
                // The last drag view, which setupHeadDragView makes the head, shrinks to 0.85 and
                // all others to 0.9. The argument count - i runs from count for the first drag
                // view down to 1 for the last; with 3 views that is 3, 2, 1.
                val scaleXY = if (i == count - 1) 0.85f else 0.9f
                val animatorSet = dragView.animateViewWithSpring(
                    SpringAnimationParam(
                        rect,
                        rectTo,
                        1.0f,
                        scaleXY,
                        scaleXY,
                        1.0f,
                        1.0f,
                        count - i,
                        AnimationConstant.CURVE_MOVE_EASE,
                        null,
                        if (i == 0) Runnable {
                            // Check on the main handler whether the tail animation should start
                            (mLauncher as StatefulActivity<*>).mHandler.post {
                                startTailAnimIfNeed()
                            }
                        } else null,
                        2,
                        null,
                        if (i ==
                            count - 1
                        ) 1 else offset
                    )
                )
                mComeHereAnimatorList.add(animatorSet)
            }
        }
    }

    /**
     * Create drag views for all selected views.
     *
     * @return BatchDragView for long click view
     */
    private fun createDragViewList(longClickView: ISelectable<View>?): BatchDragView? {
        // Returned to startBatchDrag; it stays null when longClickView is not in the selection,
        // and startBatchDrag then removes every drag view created here.
        var longClickedDragView: BatchDragView? = null
        // Decides which of the other drag views are shown; the long-clicked one is always shown.
        val displayList = getDisplayDragViewList()
        // Walks the selection from last to first, so mDragViewList ends up reversed: selection [A,
        // B, C] gives drag views [C, B, A]. Index 0 of the selection, normally the long-pressed
        // view, is therefore appended last and becomes mHeadDragView.
        for (index in getSelectedViewCount() - 1 downTo 0) {
            // Null selection entries are skipped without creating a drag view.
            val view = mSelectedViewList[index] ?: continue
            val tag = view.getOriginalView().getTag()
            // A tag that is not an ItemInfo is only logged; the drag view is still created but
            // gets no item info.
            val itemInfo = if (tag is ItemInfo) tag as ItemInfo? else {
                if (LogUtils.isLoggableWarn()) {
                    LogUtils.w(
                        TAG,
                        "the itemInfo in batchDragView is null"
                    )
                }
                null
            }

            // Matched by reference, so the long-clicked view gets its own drag view via
            // createBatchDragView rather than a cached drawable. Its press animation state is
            // reset first, and an OplusFolder drag source is kept in mFolderOfHeaderDragSource.
            if (view == longClickView) {
                view.resetPressAnimStateForLongClick()
                longClickedDragView = createBatchDragView(
                    longClickView, index == 0, true,
                    index
                )
                if (itemInfo != null) {
                    longClickedDragView.setItemInfo(itemInfo)
                }
                longClickedDragView.setDisplayDragView(true)
                mDragViewList.add(longClickedDragView)
                val source = longClickedDragView.getDragSource()
                if (source is OplusFolder) {
                    mFolderOfHeaderDragSource = source as Folder
                }
                if (LogUtils.isLoggableDebug()) {
                    ConfigDebugLogger.logValue(
                        longClickedDragView.getOriginalView().hashCode(),
                        "startBatchDrag head: ",
                        TAG
                    )
                }
            } else {
                // Reuses the drawable cached when the view was added by a plain tap in
                // updateSelectedViewList, so the icon is not rendered again at drag start.
                val drawable = BatchDrawableCacheManager.getDrawableCache(view)
                val dragView = createAndShowBatchDragView(view, drawable, index)
                if (itemInfo != null) {
                    dragView.setItemInfo(itemInfo)
                }
                dragView.setDisplayDragView(displayList.contains(view))
                mDragViewList.add(dragView)
            }
        }

        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logValue(
                "startBatchDrag -- drag view created, mDragViewList.size = ",
                mDragViewList.size,
                "Drag", TAG
            )
        }

        return longClickedDragView
    }

    /**
     * Extract AppInfo from ISelectable view.
     */
    private fun extractAppInfoFromView(view: ISelectable<View>): AppInfo? {
        // AppInfo tags are used as they are, and WorkspaceItemInfo tags are converted via
        // getFloderAppInfo. Any other tag gives null, which drops the view from the refresh maps.
        val tag = view.getOriginalView().getTag()
        return when (tag) {
            is AppInfo -> tag as AppInfo
            is WorkspaceItemInfo -> (tag as WorkspaceItemInfo).getFloderAppInfo()
            else -> null
        }
    }

    /**
     * Find all selected views in the given ViewGroup.
     */
    private fun findAllSelectedViews(viewGroup: ViewGroup, result: MutableList<ISelectable<View>>) {
        // Depth-first and in child order. Selectable children are only tested for selection and
        // never descended into; non-selectable ViewGroups are searched recursively.
        val count = viewGroup.childCount
        for (i in 0 until count) {
            val childView = viewGroup.getChildAt(i)
            if (childView is ISelectable<*>) {
                if (childView.isSelected()) {
                    result.add(childView as ISelectable<View>)
                }
            } else if (childView is ViewGroup) {
                findAllSelectedViews(childView as ViewGroup, result)
            }
        }
    }

    /**
     * Find the first visible ISelectable view in the given view hierarchy.
     */
    private fun findAllVisibleViewInView(view: View): ISelectable<View>? {
        // Returns the view itself when it is selectable, otherwise the first selectable found in
        // depth-first child order, or null; no visibility check is made.
        if (view is ISelectable<*>) {
            return view as ISelectable<View>
        }
        if (view is ViewGroup) {
            val viewGroup = view as ViewGroup
            val count = viewGroup.childCount
            for (i in 0 until count) {
                val childView = viewGroup.getChildAt(i)
                val iSelectable = findAllVisibleViewInView(childView)
                if (iSelectable != null) {
                    return iSelectable
                }
            }
        }
        return null
    }

    /**
     * Get view type for long click view.
     */
    private fun getViewType(longClickView: ISelectable<View>?): Int {
        if (longClickView == null) {
            return VIEW_TYPE_UNKNOWN
        }
        val originalView = longClickView.getOriginalView()

        // A CategoryFolder drag source wins over any parent lookup, so icons dragged from that
        // folder always count as folder icons.
        if (longClickView.getDragSource() is CategoryFolder) {
            return VIEW_TYPE_FOLDER
        }

        // Walks ancestors from the nearest outward and returns on the first known container. An
        // icon inside OplusCategoryIconContainer is therefore CATEGORY even when that container
        // itself sits in the all-apps recycler view.
        var parent = originalView.getParent()
        while (parent != null) {
            if (parent is CategoryFolderRecyclerView) {
                return VIEW_TYPE_FOLDER
            } else if (parent is OplusCategoryIconContainer) {
                return VIEW_TYPE_CATEGORY
            } else if (parent is AllAppsRecyclerView || parent is OplusAllAppsRecyclerView) {
                if (isCategoryViewIcon(longClickView)) {
                    return VIEW_TYPE_CATEGORY
                }
                return VIEW_TYPE_ALL_APPS
            } else if (parent is View) {
                parent = parent.getParent()
            } else {
                break
            }
        }
        // No known container in the parents, fall back to the icon display type
        if (originalView is OplusBubbleTextView) {
            val bubbleTextView = originalView as OplusBubbleTextView
            if (bubbleTextView.getIconDisplay() == 11) {
                return VIEW_TYPE_CATEGORY
            }
        }
        return VIEW_TYPE_UNKNOWN
    }

    /**
     * Get visible selected views from the given ViewGroup, mapped by AppInfo.
     */
    private fun getVisibleSelectedViews(viewGroup: ViewGroup): HashMap<AppInfo, ISelectable<View>> {
        // Keyed by AppInfo, so if two selected views yield equal keys, the one found later
        // replaces the earlier one.
        val appInfoMap = HashMap<AppInfo, ISelectable<View>>()
        val selectedViews: MutableList<ISelectable<View>> = ArrayList()
        findAllSelectedViews(viewGroup, selectedViews)

        for (selectedView in selectedViews) {
            val appInfo = extractAppInfoFromView(selectedView)
            if (appInfo != null) {
                appInfoMap.put(appInfo, selectedView)
            }
        }
        return appInfoMap
    }

    /**
     * Get visible selected views from folder view.
     */
    private fun getVisibleSelectedViewsFromFolderView(): HashMap<AppInfo, ISelectable<View>> {
        val appInfoMap = HashMap<AppInfo, ISelectable<View>>()
        // Each missing piece (no open CategoryFolder, no content, a first page that is not a
        // CellLayout, no shortcut container) returns an empty map, so refreshSelectedViews changes
        // nothing.
        val folder: CategoryFolder = CategoryFolder.getOpen(mLauncher) ?: return appInfoMap
        val folderPagedView: FolderPagedView? =
            folder.getContent()
        if (folderPagedView == null) {
            return appInfoMap
        }

        // Only page 0 of the open folder is scanned; selected icons on later pages are not
        // rebound.
        val cellLayout = folderPagedView.getPageAt(0) as? com.android.launcher3.CellLayout
        if (cellLayout == null) {
            return appInfoMap
        }
        val shortcutsAndWidgets: ViewGroup? = cellLayout.getShortcutsAndWidgets()
        if (shortcutsAndWidgets == null) {
            return appInfoMap
        }

        val selectedViews: MutableList<ISelectable<View>> = ArrayList()
        findAllSelectedViews(shortcutsAndWidgets, selectedViews)
        for (selectedView in selectedViews) {
            val appInfo: AppInfo? = extractAppInfoFromView(selectedView)
            if (appInfo != null) {
                appInfoMap.put(appInfo, selectedView)
            }
        }
        return appInfoMap
    }

    /**
     * Handle folder close before batch drag.
     */
    private fun handleFolderClose(dragStartSource: DragSource?) {
        // Any open folder is closed with animation before the batch animations start.
        val openFolder: AbstractFloatingView? = Folder.getOpen(mLauncher)
        if (openFolder != null) {
            openFolder.close(true)
        }

        // State 4 must be set before startComeHereAnimations runs. Its ready animator's update
        // listener, dispatchMoveEvent, onInterceptTouchEvent and startTailAnimIfNeed only act in
        // state 4.
        setAnimateState(4)
        val areAnimationsEnabled = AnimationUtils.areAnimationsEnabled(mLauncher)
        val folderSelectedViewMap = mFolderSelectedViewMap
        if (folderSelectedViewMap != null) {
            // For every folder that had selected items, an emptied folder has its icon removed.
            // Folders other than the drag start source are rearranged and notified at once; the
            // start source is also handled here when animations are disabled, otherwise it is left
            // as it is.
            for (f in folderSelectedViewMap.keys) {
                if (f.mInfo.contents.isEmpty()) {
                    mLauncher.removeItem(f.folderIcon, f.mInfo, false)
                }
                if (f != dragStartSource || !areAnimationsEnabled) {
                    f.rearrangeChildren()
                    f.mInfo.notifyItemsChanged(false)
                }
            }
        }
    }

    /**
     * Handle immediate release in all apps drawer.
     */
    private fun handleImmediateReleaseInDrawer() {
        // Android's Animator.cancel also fires onAnimationEnd, so the ready animator's listener
        // still applies the head count state and invalidates the page preview before the views are
        // torn down.
        if (mReadyForTailAnimator != null && mReadyForTailAnimator.isRunning()) {
            mReadyForTailAnimator.cancel()
        }

        cancelComeHereAnimation()
        mTailAnimation.endTail()
        // Drag views are removed and original icons shown again before the lists are cleared,
        // because restore walks mDragViewList.
        restoreOriginalViewsAndRemoveDragViews(mDragViewList, true)
        mDragViewList!!.clear()
        mSelectedViewList.clear()
        mSelectedViewItemInfoMap!!.clear()
        setAnimateState(0)
        // clearSelectedViews also drops the cached drawables, resets the page preview remove
        // button text and clears the card reorder map, beyond the list clearing above.
        clearSelectedViews()

        // After an immediate release the drawer is left for the NORMAL state.
        if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            mLauncher.getStateManager().goToState(LauncherState.NORMAL)
        }
    }

    /**
     * Check if any drag view is from all apps drawer.
     */
    private fun hasAllAppsDrawerIcon(): Boolean {
        // True as soon as one drag view qualifies: its tag is a DragObject from an OplusFolder, or
        // its original view sits in a category icon container or an all-apps recycler view. An
        // empty list gives false.
        for (dragView in mDragViewList) {
            val originalView = dragView.getOriginalView()
            val tag: Any? = dragView.getTag()

            if (tag is DropTarget.DragObject && (tag as DropTarget.DragObject).dragSource is OplusFolder) {
                return true
            }

            // Check if originalView is ISelectable and is a category view icon
            var iSelectableView: ISelectable<View>? = null
            if (originalView is ISelectable<*>) {
                iSelectableView = originalView as ISelectable<View>
            }

            if (isCategoryViewIcon(iSelectableView) || isAllAppsDrawerIcon(originalView)) {
                return true
            }
        }
        return false
    }

    /**
     * Check if in all apps select mode.
     */
    private fun isAllAppSelectMode(): Boolean {
        // Both conditions are needed: the ALL_APPS launcher state alone does not enable batch
        // touch handling here.
        return mLauncher.isInState(LauncherState.ALL_APPS) && mLauncher.isAllAppsViewInSelectState()
    }

    /**
     * Check if the selectable view is an icon of the all apps categories.
     */
    private fun isCategoryViewIcon(view: ISelectable<View>?): Boolean {
        // A null view or a view with no parent gives false; otherwise every ancestor is checked up
        // to the root.
        var parent = view?.getOriginalView()?.parent
        while (parent != null) {
            if (parent is OplusCategoryIconContainer) {
                return true
            }
            parent = parent.parent
        }
        return false
    }

    /**
     * Check if view is in all apps drawer.
     */
    private fun isAllAppsDrawerIcon(view: View?): Boolean {
        if (view == null) {
            return false
        }

        var parent = view.getParent()
        while (parent != null) {
            if (parent is AllAppsRecyclerView || parent is OplusAllAppsRecyclerView) {
                return true
            } else if (parent is View) {
                parent = (parent as View).getParent()
            } else {
                break
            }
        }
        return false
    }

    /**
     * Refresh selected views list before starting drag animation.
     *
     * @param longClickView the view that was long clicked
     */
    private fun refreshSelectedViews(longClickView: ISelectable<View>?) {
        // Selection entries are rebound to the views currently selected on screen and matched by
        // findSelectViewIndex (component, user, title). Missing apps view or active recycler view
        // returns with the list unchanged.
        val layout = mLauncher.getAppsView() ?: return

        val activeRecyclerView = layout.getActiveRecyclerView() ?: return

        val viewType = getViewType(longClickView)
        var appInfoMap: Map<AppInfo, ISelectable<View>>

        when (viewType) {
            VIEW_TYPE_CATEGORY, VIEW_TYPE_ALL_APPS -> appInfoMap =
                getVisibleSelectedViews(activeRecyclerView)

            VIEW_TYPE_FOLDER -> appInfoMap = getVisibleSelectedViewsFromFolderView()

            else -> return
        }

        var appInfo: AppInfo?
        var newSelectable: ISelectable<View>
        // A matched entry keeps its position, except that the long-clicked view moves to the
        // front. Example: [A, B, C] with visible B' matching B gives [A, B', C]; if B' is the
        // long-clicked view, it gives [B', A, C].
        for (e in appInfoMap.entries) {
            appInfo = e.key
            newSelectable = e.value
            val index = findSelectViewIndex(appInfo)
            if (index >= 0 && index < mSelectedViewList.size) {
                mSelectedViewList.removeAt(index)
                if (longClickView == newSelectable) {
                    mSelectedViewList.addFirst(newSelectable)
                } else {
                    mSelectedViewList.add(index, newSelectable)
                }
            }
        }

        // Category icons get a second pass over the long-clicked view's direct parent, which may
        // not be in the active recycler view's scan.
        if (viewType == VIEW_TYPE_CATEGORY && longClickView != null) {
            val parent =
                longClickView.getOriginalView().getParent()

            if (parent is ViewGroup) {
                appInfoMap = getVisibleSelectedViews(parent as ViewGroup)
                for (e in appInfoMap.entries) {
                    appInfo = e.key
                    newSelectable = e.value
                    val index = findSelectViewIndex(appInfo)
                    if (index >= 0 && index < mSelectedViewList.size) {
                        mSelectedViewList.removeAt(index)
                        mSelectedViewList.add(index, newSelectable)
                    }
                }
            }

            // Ensure longClickView is at position 0 after refreshing selected views
            val longClickIndex = findSelectViewIndex(extractAppInfoFromView(longClickView))
            if (longClickIndex >= 0 && longClickIndex < mSelectedViewList.size) {
                mSelectedViewList.removeAt(longClickIndex)
            }
            mSelectedViewList.addFirst(longClickView)
        }
    }

    /**
     * Restore original views and optionally remove drag views.
     *
     * @param dragViewList   list of drag views
     * @param shouldRemove   whether to remove drag views
     */
    private fun restoreOriginalViewsAndRemoveDragViews(
        dragViewList: List<BatchDragView>, shouldRemove: Boolean,
    ) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "Drag",
                TAG,
                BatchDragLogFormat.buildMessage(
                    dragViewList.size,
                    "restoreOriginalViewsAndRemoveDragViews: size=",
                    ", shouldRemove=",
                    shouldRemove
                )
            )
        }
        // Original icons become visible with full text alpha in every case. Drag views are removed
        // only when shouldRemove is set; onDropCompleted passes !success, so after a successful
        // drop they stay.
        for (dragView in dragViewList) {
            val originalView = dragView.getOriginalView()
            if (originalView != null) {
                originalView.setVisibility(View.VISIBLE)
                if (originalView is ISelectable<*>) {
                    (originalView as ISelectable<*>).setSelectableTextAlpha(1.0f)
                }
            }

            if (shouldRemove) {
                dragView.remove()
            }
        }
    }

    /**
     * Restore view tags for all selected views from saved AppInfo map.
     */
    private fun restoreViewTags() {
        // Each selected view gets its saved AppInfo copy back as its tag, and views without a
        // saved entry keep their current tag. startBatchDrag runs this before createDragViewList,
        // which reads the tags for setItemInfo.
        var selectedView: ISelectable<View>
        var appInfo: AppInfo?
        for (i in mSelectedViewList.indices) {
            selectedView = mSelectedViewList[i]
            appInfo = mSelectedViewItemInfoMap!![selectedView]
            if (appInfo != null) {
                val view = selectedView.getOriginalView()
                view.setTag(appInfo)
            }
        }
    }

    /**
     * Setup head drag view with count render.
     */
    private fun setupHeadDragView(longClickView: ISelectable<View>?, longClickedDragView: BatchDragView) {
        // Look for the head drag view in drag view list
        val batchSize = mDragViewList!!.size
        // The head is the last drag view, which is the first selection entry because
        // createDragViewList works in reverse. startBatchDrag only calls this when a long-clicked
        // drag view exists, so the list is not empty here.
        mHeadDragView = mDragViewList!![batchSize - 1]

        // Initialize count render for head drag view if more than one view selected
        if (mHeadDragView != null && batchSize > 1) {
            mHeadDragView?.setRegistrationX(longClickedDragView.getRegistrationX())
            mHeadDragView?.setRegistrationY(longClickedDragView.getRegistrationY())
            mHeadDragView?.setBatchCountRender(mCountRender)
            mHeadDragView?.setDragCountParams(
                BatchDragCountRender.DrawParams().apply {
                    number = batchSize
                    alpha = 0
                    scale = 0.0f
                    longClickView?.let {
                        it.getViewBounds(iconBounds)
                    }
                }
            )
        }
    }

    /**
     * Start come here animations and the animator that prepares the tail animation.
     */
    private fun startComeHereAnimations() {
        // Starts every spring animation built by createComeHereAnimations, all at the same moment.
        for (i in mComeHereAnimatorList!!.indices) {
            mComeHereAnimatorList!![i].startAnimations()
        }

        // A 250-unit window during which moves past touch slop in state 4 retarget the come-here
        // animations. dispatchMoveEvent starts the tail animation only once this animator is no
        // longer running, and its end applies the head count state.
        mReadyForTailAnimator = ValueAnimator().apply {
            duration = 250L
            setFloatValues(0.0f, 1.0f)
            addUpdateListener {
                if (mAnimateState == 4 && isOverTouchSlop()) {
                    updateRectToIfTouchMove(mComeHereAnimatorList)
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (mHeadDragView != null) {
                        (mHeadDragView)!!.applyCountState(true)
                    }
                    invalidatePagePreview(false)
                }
            })
        }
        mReadyForTailAnimator.start()

        // Haptic and gather sound play once per batch start, after the animations have been
        // started.
        VibrationUtils.vibrate(mLauncher, 73)
        SoundPlayerUtils.playGatherSound(mLauncher)
    }

    /**
     * Validate if batch drag can be started.
     */
    private fun validateStartBatchDrag(longClickView: ISelectable<View>?): Boolean {
        // Batch drag is not supported for recommended items.
        if (FeatureOption.sIsSupportFolderContentRecommend
            && longClickView != null
            && longClickView.getTag() is WorkspaceItemInfo
            && FolderRecommendUtils.isRecommendItemInfo(longClickView.getTag() as WorkspaceItemInfo)
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "startBatchDrag: not support, return"
                )
            }
            return false
        }

        // A selection already above the maximum shows the limit toast, clears the workspace drag
        // info and refuses. Otherwise the long-clicked view is selected before the checks below.
        if (longClickView != null) {
            val maxSelectedSize = getMaxSelectCount()
            if (mSelectedViewList.size > maxSelectedSize) {
                val format = mLauncher.getString(R.string.selected_item_exceeded_the_max_count)
                mLauncher.showToastMsg(
                    mLauncher, String.format(
                        format,
                        maxSelectedSize
                    ), true
                )
                mWorkspace.mDragInfo = null
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "startBatchDrag: exceeded_the_max_count, return"
                    )
                }
                return false
            } else {
                selectView(longClickView, true)
            }
        }

        // Returns false when the selection count is zero after selecting the long-clicked view.
        val count = getSelectedViewCount()
        if (count == 0) {
            if (LogUtils.isLoggableInfo()) {
                LauncherLog.logValue(
                    "startBatchDrag -- invalid condition, count = ",
                    count,
                    "Drag",
                    TAG
                )
            }
            return false
        }

        // Cannot support over Max count
        if (!mSelectedViewList.contains(longClickView) && mSelectedViewList.size >= getMaxSelectCount()) {
            if (LogUtils.isLoggableInfo()) {
                LauncherLog.logValue(
                    "startBatchDrag -- max count:",
                    getMaxSelectCount(),
                    "Drag",
                    TAG
                )
            }
            return false
        }

        return true
    }

    override fun animationCancel() {
        super.animationCancel()
    }

    override fun cancelDragAndDropIfNeed(state: LauncherState?) {
        if (LogUtils.isLoggableInfo()) {
            // Debug.getCallers collects the calling stack for the log line only; it is built only
            // when info logging is on.
            val callers = Debug.getCallers(10)
            LogUtils.i(
                "Drag", TAG,
                "cancelDragAndDropIfNeed -- state: " + state + ", mAnimateState: " + mAnimateState +
                        ", mDragViewList: " + mDragViewList + ", Caller=" + callers
            )
        }

        // Nothing is done unless at least one drag view comes from the drawer, a category icon row
        // or a folder drag source.
        if (mDragViewList.isEmpty() || !hasAllAppsDrawerIcon()) {
            return
        }

        // A null state always proceeds to the immediate release. A non-null state proceeds only in
        // animate state 4 and when the state is neither PAGE_PREVIEW nor TOGGLE_BAR.
        if (state != null && (mAnimateState != 4
                    || (state == LauncherState.PAGE_PREVIEW)
                    || (state == LauncherState.TOGGLE_BAR))
        ) {
            return
        }

        handleImmediateReleaseInDrawer()
    }

    fun clearSelectedViews() {
        clearViewSelectedState()
        setAnimateState(0)
    }

    /**
     * Besides emptying the selection and its saved AppInfo map, this drops every cached drag
     * drawable, so the next batch renders them again.
     */
    override fun clearViewSelectedState() {
        mSelectedViewList.clear()
        mSelectedViewItemInfoMap!!.clear()
        BatchDrawableCacheManager.clearAll()
        mLauncher.getPagePreviewManager()?.resetRemoveBtnText()
        CardReorderInject.clearResetNestedMap()
    }

    /**
     * Come-here springs are cancelled on lift only while in state 4; in other states they are left
     * alone.
     */
    fun dealSpringAnimationAfterMoveOrUp() {
        if (mAnimateState != 4) {
            return
        }
        cancelComeHereAnimation()
    }

    fun dispatchDownEvent(ev: MotionEvent?) {
        if (ev == null) {
            return
        }
        // The move position starts equal to the down position, so a batch started before any move
        // targets the down point in calculateTargetRect.
        mDownTime = System.currentTimeMillis()
        mDownMotionX = ev.getX()
        mDownMotionY = ev.getY()
        mMoveMotionX = ev.getX()
        mMoveMotionY = ev.getY()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        // Only handle touches while animating, in select mode or in spring loaded state
        if (mAnimateState != 4
            && mAnimateState != 8 && !isAllAppSelectMode()
            && !mLauncher.isInState(LauncherState.SPRING_LOADED)
        ) {
            return false
        }

        // Integer copies of the position; startTailAnimIfNeed passes them to the workspace when
        // the shared drag begins.
        mMotionX = ev.getX().toInt()
        mMotionY = ev.getY().toInt()

        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                dispatchDownEvent(ev)
                // The tail animation only sees the event in states 4 and 8; the && short-circuits
                // otherwise, and the result is false.
                return (mAnimateState == 4
                        || mAnimateState == 8) && mTailAnimation.onTouchEvent(
                    ev
                )
            }

            MotionEvent.ACTION_MOVE -> {
                dispatchMoveEvent(ev)
                return (mAnimateState == 4
                        || mAnimateState == 8) && mTailAnimation.onTouchEvent(
                    ev
                )
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "==dispatchTouchEvent  ACTION_UP")
                }
                // On lift in state 4 the springs are cancelled first. Then drawer-origin batches
                // are restored at once, while others run goBackAnimation, and the event is
                // reported as not handled.
                dealSpringAnimationAfterMoveOrUp()
                if (mAnimateState == 4) {
                    if (hasAllAppsDrawerIcon()) {
                        handleImmediateReleaseInDrawer()
                    } else {
                        goBackAnimation()
                    }
                    return false
                } else {
                    // Outside states 4 and 8, a lift triggers fadeInIfNeeded. After the state-4
                    // branch returned, the return below can only be true in state 8.
                    if (mAnimateState != 8) {
                        fadeInIfNeeded()
                    }
                }
                return (mAnimateState == 4
                        || mAnimateState == 8) && mTailAnimation.onTouchEvent(
                    ev
                )
            }

            else -> return (mAnimateState == 4
                    || mAnimateState == 8) && mTailAnimation.onTouchEvent(
                ev
            )
        }
    }

    /**
     * Extract ItemInfo from a view tag, using the tag directly when it is an AppInfo.
     */
    override fun extractItemInfo(tag: Any?): ItemInfo? {
        val appInfo = tag as? AppInfo
        return appInfo ?: super.extractItemInfo(tag)
    }

    override fun onDragEnd() {
        clearSelectedViews()
    }

    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
    }

    override fun onDropCompleted(target: View?, d: DropTarget.DragObject?, success: Boolean) {
        // Only BatchDragObject drops carry drag views to restore. After that, the selection, the
        // tail list and the folder flags are always reset, whatever the drop result.
        if (d is BatchDragObject) {
            val batchObject = d as BatchDragObject
            val batchDragViewList = batchObject.batchDragViewList
            if (batchDragViewList != null) {
                // Restore original views; drag views are removed only when the drop failed
                restoreOriginalViewsAndRemoveDragViews(batchDragViewList, !success)
            }
        }
        clearSelectedViews()
        mTailAnimation!!.setList(null)
        mFolderOfHeaderDragSource = null
        mFolderCloseAnimFinish = false
        mMaybeFastDrop = false
    }

    /**
     * Animate all drag views to cancel target rect.
     */
    override fun onDropToCancelArea(rectTo: Rect, onAnimationEndRunnable: Runnable?) {
        // Each drag view animates from its current translation and size to rectTo, shrinking from
        // its current scale to DRAG_VIEW_CANCEL_FINAL_SCALE. The same end runnable is handed to
        // every drag view's animation.
        for (dragView in mDragViewList) {
            val rectFrom = Rect(
                dragView.getTranslationX().toInt(),
                dragView.getTranslationY().toInt(),
                dragView.getTranslationX().toInt() + dragView.getDragViewWidth(),
                dragView.getTranslationY().toInt() + dragView.getDragViewHeight()
            )
            val animator: ValueAnimator? = dragView.animateView(
                rectFrom,
                rectTo,
                0.0f,
                dragView.getScaleX(),
                dragView.getScaleY(),
                DRAG_VIEW_CANCEL_FINAL_SCALE,
                DRAG_VIEW_CANCEL_FINAL_SCALE,
                285,
                Interpolators.DEACCEL_2,
                onAnimationEndRunnable,
                0,
                false
            )
            if (animator != null) {
                animator.start()
            }
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Touches are intercepted only while in animate state 4.
        return mAnimateState == 4
    }

    fun setLongClickView(view: ISelectable<View>?) {
        mLongClickView = view
    }

    override fun startBatchDrag(
        longClickView: ISelectable<View>?, options: DragOptions?,
        dragStartSource: DragSource?,
    ) {
        // mLongClickView is only taken from the call when the drag starts in an OplusFolder;
        // otherwise it keeps what setLongClickView stored.
        if (dragStartSource is OplusFolder) {
            mLongClickView = longClickView
        }
        if (!validateStartBatchDrag(longClickView)) {
            return
        }
        // The step order matters: the refresh puts the long-clicked view first and rebinds views,
        // and restoreViewTags resets the tags. createDragViewList then reads both the order and
        // the tags.
        mDragViewList.clear()
        // Refresh selected views list before creating drag views
        refreshSelectedViews(longClickView)

        // Restore view tags from the saved AppInfo before creating drag views
        restoreViewTags()

        val longClickedDragView = createDragViewList(longClickView)

        // Close all open views before starting batch drag animation
        AbstractFloatingView.closeAllOpenViews(mLauncher, true)

        if (longClickedDragView == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG,
                    "startBatchDrag -- longClickedDragView == null \uff0creturn"
                )
            }
            for (dragView in mDragViewList) {
                dragView.remove()
            }
            return
        }

        // Must run before calculateTargetRect, which updates mHeadDragView's registration when
        // animations are disabled.
        setupHeadDragView(longClickView, longClickedDragView)
        createComeHereAnimations(calculateTargetRect(longClickView, longClickedDragView))

        // handleFolderClose sets state 4, which the ready animator started next depends on.
        handleFolderClose(dragStartSource)
        startComeHereAnimations()
    }

    fun startComeHereAnimation() {
        if (mLongClickView == null) {
            return
        }
        // The apps view is passed as the drag source, so it is never an OplusFolder and
        // mLongClickView is kept as it is.
        startBatchDrag(mLongClickView, DragOptions(), mLauncher.getAppsView())
    }

    override fun startTailAnimIfNeed() {
        // Acts only in state 4. The workspace then receives the long-clicked view, the head, all
        // drag views, the int touch position and the registration point.
        if (mAnimateState != 4) {
            return
        }
        startTailAnim()
        mWorkspace.beginBatchDragShared(
            mLongClickView, mHeadDragView, mDragViewList, mMotionX, mMotionY,
            mRegistrationX, mRegistrationY, mLauncher.getDefaultWorkspaceDragOptions(), true
        )
    }

    override fun updatePagePreviewButtonView(
        updateRemoveBtnText: Boolean,
        viewISelectable: ISelectable<View>?,
    ) {
        val selectedSize: Int = mSelectedViewList.size
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logValue(
                "updatePagePreviewButtonView -- selectedSize = ", selectedSize,
                "Drag", TAG
            )
        }
        val menuManager = mLauncher.getPagePreviewManager()
        if (menuManager == null) {
            LogUtils.w(TAG, "updatePagePreviewButtonView failed, pagePreviewManager is null! ")
            return
        }
        // Building a folder needs at least two selected items; with one or none the button is
        // disabled.
        menuManager.setFolderFormBtnEnable(selectedSize > 1)
        menuManager.setRemoveBtnState(
            DeepProtectedAppsManager.getInstance(mLauncher).isRemoveEnabled(mLauncher)
        )

        // A null view asks for the general remove text; otherwise the text is updated for that
        // view.
        if (updateRemoveBtnText) {
            if (viewISelectable == null) {
                menuManager.updateRemoveBtnText()
            } else {
                menuManager.updateRemoveBtnText(viewISelectable)
            }
        }
    }

    override fun updateSelectedViewList(
        isLongPressView: Boolean, viewISelectable: ISelectable<View>,
        itemInfo: ItemInfo?,
    ) {
        // Matching uses component, user and title, so a different view showing the same app counts
        // as already selected.
        val index = findSelectViewIndex(itemInfo)
        val isViewExisted = index >= 0

        // Remove or cancel, if the index is valid
        if (isViewExisted && !isLongPressView) {
            // Get the view at the index before removing it
            val viewToRemove = mSelectedViewList[index]
            // Remove the index
            mSelectedViewList.removeAt(index)
            // Remove saved AppInfo for the removed view
            mSelectedViewItemInfoMap!!.remove(viewToRemove)
            return
        }

        // View cannot select, if it reaches the upper limit.
        val maxCount = getMaxSelectCount()
        // Example with a maximum of 50: a new item with 50 already selected shows the toast. A
        // long press on an item already among those 50 passes.
        if (mSelectedViewList.size > maxCount || (mSelectedViewList.size == maxCount && !isViewExisted)
        ) {
            val pattern = mLauncher.getString(R.string.selected_item_exceeded_the_max_count)
            mLauncher.showToastMsg(
                mLauncher, String.format(pattern, maxCount),
                true
            )
            return
        }

        // Save AppInfo for the selected view before adding to mSelectedViewList,
        // so the view tag can be restored later
        if (itemInfo is AppInfo) {
            // Save a copy of the AppInfo
            val appInfoCopy = AppInfo(itemInfo as AppInfo?)
            mSelectedViewItemInfoMap!!.put(viewISelectable, appInfoCopy)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Drag", TAG,
                    "save AppInfo for view: " + viewISelectable + ", appInfo: " + appInfoCopy.title
                )
            }
        } else if (itemInfo is WorkspaceItemInfo) {
            val item: WorkspaceItemInfo = itemInfo
            val appInfoCopy = AppInfo(item.getFloderAppInfo())
            mSelectedViewItemInfoMap!!.put(viewISelectable, appInfoCopy)
        }

        if (isLongPressView) {
            // The view is removed by reference, or else the entry matching its item info, so a
            // long press never leaves a duplicate before it is placed at index 0.
            if (!mSelectedViewList.remove(viewISelectable)) {
                // The view is not in the list: remove the entry with the same item info instead
                val viewItemInfo = extractItemInfo(viewISelectable.getTag())
                val oldIndex = findSelectViewIndex(viewItemInfo)
                if (oldIndex >= 0 && oldIndex < mSelectedViewList.size) {
                    mSelectedViewList.removeAt(oldIndex)
                }
            }
            // Set the selected view on position 0;
            mSelectedViewList.addFirst(viewISelectable)
        } else {
            mSelectedViewList.add(viewISelectable)

            // Generate and cache drawable for the newly selected view
            // This ensures we don't need to recreate it during drag animation
            val drawable = createBatchDragDrawable(viewISelectable)
            // Only views added by a plain tap get a cached drawable; the non-null assertion throws
            // if createBatchDragDrawable returns null.
            BatchDrawableCacheManager.setCache(viewISelectable, drawable!!)
        }
    }

    /**
     * Remove the selected views whose app package was deleted for the given user.
     */
    override fun updateSelectedViewListAfterPackageDeleted(
        packageName: String?,
        userHandle: UserHandle?,
    ) {
        // An empty package name, a null user or an empty selection leaves the list untouched.
        if (TextUtils.isEmpty(packageName) || userHandle == null || mSelectedViewList.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Drag", TAG,
                    "updateSelectedViewList, packageName: " + packageName + ", userHandle: " +
                            userHandle + ", mSelectedViewList : " + mSelectedViewList
                )
            }
            return
        }
        val deleteViews: MutableList<ISelectable<View>> = ArrayList()
        var selectedView: ISelectable<View>
        for (i in mSelectedViewList.indices) {
            selectedView = mSelectedViewList[i]
            // Use saved AppInfo if available, otherwise try to get from tag
            var appInfo: AppInfo? = mSelectedViewItemInfoMap[selectedView]
            if (appInfo == null) {
                val tag: Any? = selectedView.getOriginalView().getTag()
                if (tag is AppInfo) {
                    appInfo = tag as AppInfo?
                }
            }
            if (appInfo != null && appInfo.componentName != null &&
                packageName == appInfo.componentName.packageName && userHandle == appInfo.user
            ) {
                deleteViews.add(selectedView)
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Drag", TAG,
                MessageFormatter.buildMessage(
                    deleteViews.size,
                    mSelectedViewList.size,
                    "updateSelectedViewList, deleteViews size: ",
                    ", mSelectedViewList size: "
                )
            )
        }
        // Views are collected first and removed afterwards, so the list is not changed while it is
        // being walked; their saved AppInfo entries go too.
        if (!deleteViews.isEmpty()) {
            mSelectedViewList.removeAll(deleteViews)
            // Remove AppInfo entries for deleted views
            for (deletedView in deleteViews) {
                mSelectedViewItemInfoMap.remove(deletedView)
            }
        }
    }

    override fun onStateTransitionStart(toState: LauncherState) {
        // Switching to the desktop from other view does not clear the selection state.
        if (toState == LauncherState.ALL_APPS) {
            val stateManager = mLauncher.getStateManager()
            // The selection is cleared only when the transition enters ALL_APPS from another
            // state; a transition from ALL_APPS to ALL_APPS keeps it.
            if (stateManager.getState() != toState) {
                clearSelectedViews()
            }
        }
    }

    fun dispatchMoveEvent(ev: MotionEvent?) {
        if (ev == null) {
            return
        }
        mMoveMotionX = ev.getX()
        mMoveMotionY = ev.getY()
        // The velocity helper gets every move position, whatever the animate state.
        mMoveVelocityTrackHelper.updatePosition(mMoveMotionX, mMoveMotionY)
        // In state 4 past touch slop, the come-here targets follow the finger while the ready
        // animator runs. Once it has stopped, startTailAnimIfNeed is called on each such move.
        if (mAnimateState == 4 && isOverTouchSlop()) {
            if (mReadyForTailAnimator.isRunning()) {
                if (!mComeHereAnimatorList.isEmpty()) {
                    updateRectToIfTouchMove(mComeHereAnimatorList)
                }
            }
            if (!mReadyForTailAnimator.isRunning()) {
                startTailAnimIfNeed()
            }
        }
    }

    /**
     * Find the index of the selected view by ItemInfo.
     */
    fun findSelectViewIndex(currentItemInfo: ItemInfo?): Int {
        // A null item gives -1, and so does an item with no match.
        if (currentItemInfo == null) {
            return -1
        }
        var iSelectView: ISelectable<View>
        var item: ItemInfo?
        for (i in mSelectedViewList.indices) {
            iSelectView = mSelectedViewList[i]
            // Use saved AppInfo if available, otherwise try to get from tag
            item = mSelectedViewItemInfoMap.get(iSelectView)
            if (item == null) {
                val tag: Any? = iSelectView.getTag()
                item = extractItemInfo(tag)
            }
            // The first entry with the same target component, user and title wins. Two entries for
            // the same app, user and title would always resolve to the lower index.
            if (item != null &&
                item.getTargetComponent() == currentItemInfo.getTargetComponent() &&
                item.user == currentItemInfo.user &&
                item.title == currentItemInfo.title
            ) {
                return i
            }
        }
        return -1
    }
}
