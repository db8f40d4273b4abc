/*
 * Sorts the apps selected in batch-drag mode into desktop folders by app category, with spring
 * animations. autoClassifySelectedApps first picks one representative desktop folder per category
 * from the model's folders. It then routes each selected icon either to that folder's pending list
 * or to a per-category list when no folder exists. Finally it turns those lists into
 * SpringAnimationSets: moves into existing folders, new folders for categories with two or more
 * apps, and a workspace scroll to the target page. The four collections are shared state filled in
 * that order, and each step reads what the previous one wrote.
 */
package com.android.launcher.pagepreview

import android.graphics.Rect
import android.view.View
import android.widget.Toast
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.recyclerview.widget.SpringForces
import com.android.launcher.Launcher
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.togglebar.arrange.category.utils.AppCategoryHelper
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

/**
 * One instance can serve several classification runs, since its collections are only reset by
 * clearData at the start of each run.
 */
class AutoClassifyManager(
    val mLauncher: Launcher,
    val mWorkspace: OplusWorkspace
) {

    companion object {
        private const val TAG : String = "AutoClassifyManager"
    }

    /**
     * Category type to the single desktop folder chosen to receive that category, filled by
     * handleExistingFolders before any selected icon is routed.
     */
    val mCurrentFolderMap = hashMapOf<Int, FolderInfo>()

    /**
     * Selected icons whose category has no representative folder, keyed by category type;
     * handleUncategorizedApps decides per key whether to make a new folder or report the apps.
     */
    val mGentFolderOrNotCategoryAppsMap = hashMapOf<Int, ArrayList<BubbleTextView>>()

    /**
     * Existing folder to the selected icons that will be animated into it.
     */
    val mCategoryFolderAppsMap = hashMapOf<FolderInfo, ArrayList<BubbleTextView>>()

    /**
     * Used both to map a package to its category type and to get a category's folder title.
     */
    val mAppCategoryHelper = AppCategoryHelper(mLauncher, null)

    /**
     * Icons named in the toast, added only for categories with exactly one selected app and no
     * folder.
     */
    val mCanNotCategoryList = arrayListOf<BubbleTextView>()



    /**
     * Order matters: selected icons can only be routed once the folder map exists, and animations
     * are built from the maps both earlier steps fill.
     */
    fun autoClassifySelectedApps() {
        clearData()
        // At first, Process the existing App Folder.
        handleExistingFolders()
        //Handle processing the selected Apps.
        handleSelectedViews()

        generateAnimations()

    }

    /**
     * Without this reset, folders and icons from an earlier run would be animated again.
     */
    private fun clearData() {
        mCurrentFolderMap.clear()
        mCanNotCategoryList.clear()
        mGentFolderOrNotCategoryAppsMap.clear()
        mCategoryFolderAppsMap.clear()
    }

    private fun handleExistingFolders() {
        // With no folder data, nothing is recorded here and every selected app takes the
        // uncategorized path.
        val folders = mLauncher.getModel().mBgDataModel.folders ?: return

        for (index in 0 until folders.size()) {
            val folder: FolderInfo = folders.valueAt(index)!!
            // Only desktop folders are targets; a hotseat folder's screen id is a slot, not a page.
            if (folder.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) continue
            val categoryMap: HashMap<Int, ArrayList<ItemInfo>> = categorizeFolderContents(folder)
            updateCurrentFolderMap(folder, categoryMap)
        }
    }

    /**
     * Groups a folder's items by category type and stores the grouping on the folder, so a later
     * competing folder can compare counts against it; e.g. three games and one tool give {game: 3
     * items, tool: 1 item}.
     */
    private fun categorizeFolderContents(folderInfo: FolderInfo): HashMap<Int, ArrayList<ItemInfo>>{
        val categoryMap = hashMapOf<Int, ArrayList<ItemInfo>>()
        folderInfo.contents.forEach { item ->
            val pkg = item.targetPackage
            val type = mAppCategoryHelper.getAppCategoryType(pkg)
            categoryMap.computeIfAbsent(type) { ArrayList<ItemInfo>() }.add(item)
        }
        folderInfo.mCategoryMap = categoryMap
        return categoryMap
    }

    // A folder stands for its largest category; of two such folders the one holding more apps of it wins.
    private fun updateCurrentFolderMap(
        folderInfo: FolderInfo, categoryMap: HashMap<Int, ArrayList<ItemInfo>>
    ) {
        // An empty folder yields null and is skipped; on equal sizes maxByOrNull keeps the first
        // entry met in HashMap order.
        categoryMap.entries.maxByOrNull { entry -> entry.value.size }?.let {
            val categoryType = it.key
            categoryType?.let {
                val existingFolder = mCurrentFolderMap[categoryType]
                if (existingFolder != null) {
                    val currentCount: Int = categoryMap[categoryType]?.size ?: 0
                    // Reads the grouping stored on the earlier folder by categorizeFolderContents
                    // in this same pass.
                    val existingCount: Int = existingFolder.mCategoryMap[categoryType]?.size ?: 0
                    // Strictly greater, so on a tie the folder found first keeps the category;
                    // e.g. 3 games against an existing 3 keeps the old folder, 4 replaces it.
                    if (currentCount > existingCount) {
                        mCurrentFolderMap[categoryType] = folderInfo
                    }
                } else {
                    mCurrentFolderMap[categoryType] = folderInfo
                }
            }
        }
    }

    private fun handleSelectedViews() {
        // Without a batch-drag manager nothing is routed, so both maps stay empty.
        val caller = mLauncher.getBatchDragViewManager() ?: return
        for (pos in caller.selectedViewList) {
            val bubbleTextView = pos.getOriginalView()
            // Views whose tag is not an ItemInfo are left out of classification.
            val info = bubbleTextView.tag as? ItemInfo ?: continue
            val cType: Int = mAppCategoryHelper.getAppCategoryType(info.targetPackage)
            if (mCurrentFolderMap[cType] != null) {
                addToCategoryFolder(bubbleTextView, cType)
            } else {
                addToUncategorizedApps(bubbleTextView, cType)
            }
        }
    }

    private fun addToCategoryFolder(view: View, categoryType: Int) {
        val folder = mCurrentFolderMap[categoryType] ?: return
        val list = mCategoryFolderAppsMap.computeIfAbsent(folder) { arrayListOf<BubbleTextView>() }
        list.add(view as BubbleTextView)
    }

    private fun addToUncategorizedApps(view: View, categoryType: Int) {
        val uncategorized = mGentFolderOrNotCategoryAppsMap.computeIfAbsent(categoryType) { arrayListOf<BubbleTextView>() }
        uncategorized.add(view as BubbleTextView)
    }

    /**
     * Chooses one target page, collects every SpringAnimationSet, attaches the cleanup listener
     * and then starts them all together.
     */
    private fun generateAnimations() {
        val animationSet = ArrayList<SpringAnimationSet>()

        // Lowest screen id among folders that receive apps, or null when no selected app matched
        // an existing folder.
        val finalTargetFolderInfo: FolderInfo? = mCategoryFolderAppsMap.keys.sortedBy { it.screenId }.firstOrNull()
        // Without such a folder, new folders are placed on the page currently shown.
        val targetScreenId: Int = finalTargetFolderInfo?.screenId ?: mWorkspace.getCurrentPage()
        val finalLayout: CellLayout? = mWorkspace.getScreenWithId(targetScreenId)

        for (entry in mCategoryFolderAppsMap.entries.iterator()) {
            val fInfo =  entry.key
            val pos = entry.value
            // A folder is skipped when its page is not found or the view at its cell is not a
            // FlexibleFolderIcon.
            val layout = mWorkspace.getScreenWithId(fInfo.screenId) ?: continue
            val folderIcon = layout.getChildAt(fInfo.cellX, fInfo.cellY) as? FlexibleFolderIcon ?: continue
            gentAppsToFolderAnimate(pos, folderIcon, finalTargetFolderInfo)?.let {
                animationSet.add(it)
            }
        }

        // New-folder sets follow the existing-folder sets in the list, and the scroll set comes
        // last.
        handleUncategorizedApps(animationSet, finalTargetFolderInfo, finalLayout)
        generateSnapToPageAnimation(finalTargetFolderInfo, animationSet)

        showUnCategoryToast()
        if (animationSet.isNotEmpty()) {
            // The cleanup listener goes only on the first set in the list, which is an
            // existing-folder move if any exists, otherwise a new folder or the scroll.
            animationSet.get(0).addAnimListener(object: SpringAnimationSet.AnimListener{
                override fun onAnimStart() {
                }

                override fun onAnimEnd() {
                    LogUtils.d(TAG, "animationSet  onAnimEnd")

                    // Compacts the target page and then clears the batch selection once that first
                    // set ends.
                    mLauncher.getBatchDragViewManager().checkCompactLayout(finalLayout, null)
                    mLauncher.getBatchDragViewManager().clearSelectedViews(true)
                }

            })
        }

        startAnimations(animationSet)
    }

    private fun handleUncategorizedApps(animationSet: ArrayList<SpringAnimationSet>, firstTargetFolder: FolderInfo?, finalLayout: CellLayout?) {
        for ((type, pos) in mGentFolderOrNotCategoryAppsMap) {
            if (mCurrentFolderMap[type] != null) continue
            // Two or more apps of a category make a new folder, and a single app is reported as
            // unclassifiable.
            if (pos.size >= 2) {
                createNewFolderAnimation(pos, type, finalLayout, firstTargetFolder)?.let {
                    animationSet.add(it)
                }
            } else if (pos.size == 1) {
                mCanNotCategoryList.add(pos.first())
            }
        }
    }

    /**
     * Example: with two of five selected apps unclassifiable, titled A and B, the text is " “ A  ”
     * “ B ” " followed by the partial message; when the count equals the selected count, only the
     * all-apps message is shown.
     */
    private fun showUnCategoryToast() {
        if (mCanNotCategoryList.isNotEmpty()) {
            val sb = StringBuilder()
            if (mCanNotCategoryList.size != mLauncher.getBatchDragViewManager().getSelectedViewCount()) {
                val input = mCanNotCategoryList.map {
                    it.tag as ItemInfo
                }.joinToString(separator = "  \u201d \u201c ") {
                    it.title
                }

                sb.append(" \u201c ")
                sb.append(input)
                sb.append(" \u201d ")
                sb.append(mLauncher.getString(R.string.selected_apps_can_not_classify))
            } else {
                sb.append(mLauncher.getString(R.string.all_selected_apps_can_not_classify))
            }

            Toast.makeText(mLauncher, sb.toString(), Toast.LENGTH_LONG).show()
        }
    }

    // Scrolls the workspace over to the page of the first target folder.
    fun generateSnapToPageAnimation(firstTargetFolder: FolderInfo?, animationSet: ArrayList<SpringAnimationSet>) {
        // No target folder means no scroll; new folders then stay on the current page.
        if (firstTargetFolder == null) return
        if (firstTargetFolder.screenId != mWorkspace.getCurrentPage()) {
            // The start position is captured once, so every frame is measured from the same
            // origin.
            val startScrollX: Int = mWorkspace.mOrientationHandler.getPrimaryScroll(mWorkspace)
            val delta = getDeltaScrollX(firstTargetFolder)

            // Maps the animated value onto scrollX as start + value × delta; e.g. start 1080,
            // delta 1080 and value 0.5 give 1620, value 1 lands on the target page.
            val valueHolder: FloatValueHolder = object : FloatValueHolder() {
                override fun setValue(value:Float) {
                    super.setValue(value)
                    mWorkspace.setScrollX(startScrollX + (value * delta).toInt())
                }
            }
            val force: COUISpringForce = SpringForces.withBounceAndResponse(0.0f, 0.5f)
            force.i = 1.0f
            val scrollToAnimation: COUISpringAnimation = COUISpringAnimation(valueHolder)
            scrollToAnimation.d = 0.0f
            scrollToAnimation.e = true
            scrollToAnimation.A = force
            scrollToAnimation.c = 0.0f
            scrollToAnimation.k(0.001f)
            val scrollAnimationSet = SpringAnimationSet()
            scrollAnimationSet.addAnimation(scrollToAnimation)
            scrollAnimationSet.addAnimListener(object: SpringAnimationSet.AnimListener{
                override fun onAnimEnd() {
                    LogUtils.d(TAG, "generateSnapToPageAnimation  onAnimEnd")
                    // Syncs the workspace's page state with the scroll position the animation left
                    // behind.
                    mWorkspace.setCurrentPage(firstTargetFolder.screenId)
                }
            })
            animationSet.add(scrollAnimationSet)
        }
    }

    /**
     * Distance from the current scroll to the target folder's page; 0 when there is no target, so
     * positions are then computed without a scroll offset. E.g. current 1080 and page scroll 2160
     * give 1080.
     */
    private fun getDeltaScrollX(finalTargetFolderInfo: FolderInfo?): Int {
        if (finalTargetFolderInfo == null) return 0
        val newLoc: Int = mWorkspace.getScrollForPage(finalTargetFolderInfo.screenId)
        val startScrollX: Int = mWorkspace.mOrientationHandler.getPrimaryScroll(mWorkspace)
        val delta: Int = newLoc - startScrollX
        LogUtils.d(TAG, "getDeltaScrollX newLoc= $newLoc  delta= $delta   startScrollX $startScrollX")
        return delta
    }

    private fun startAnimations(animationSet: ArrayList<SpringAnimationSet>) {
        if (animationSet.isEmpty()) return
        for (pos in animationSet) {
            pos.startAnimations()
        }
    }

    /**
     * Closes open folders and floating views and cancels folder animations before measuring the
     * folder icon, then hands drag views for the icons to the icon's spring drop.
     */
    fun gentAppsToFolderAnimate(selectedViewList: ArrayList<BubbleTextView>, targetView: FlexibleFolderIcon, finalTargetFolderInfo: FolderInfo?): SpringAnimationSet? {
        if (selectedViewList.isEmpty()) return null
        Folder.cancelRunningAnimations(mLauncher)
        AbstractFloatingView.closeAllOpenViews(mLauncher, true)
        // The scroll delta is passed on so the drop location allows for the scroll that runs
        // alongside.
        val delta = getDeltaScrollX(finalTargetFolderInfo)
        val folderLocation = Rect()
        LogUtils.d(TAG, "gentAppsToFolderAnimate start")
        // Its result and rect are only written to the log; the drop uses folderLocationNew.
        getScaleAndLocationForFolder(targetView, folderLocation)

        val folderLocationNew = Rect()
        val scaleClassify = mLauncher.getDragLayer()
            .getDescendantRectRelativeToSelfClassify(targetView, folderLocationNew, delta)
        LogUtils.d(TAG, "gentAppsToFolderAnimate folderLocation $folderLocation folderLocationNew ${folderLocationNew}scale[0] $scaleClassify")

        return targetView.onDropWithSpring(createAnimateViewsToFolder(selectedViewList), folderLocationNew, scaleClassify, false, delta)
    }

    /**
     * For each icon, builds a BatchDragView placed over it, then detaches the original from its
     * source. Icons in an OplusFolder are prepared through prepareGenerateNewFolder, and icons on
     * the workspace are removed from their CellLayout.
     */
    private fun createAnimateViewsToFolder(selectedViewList: ArrayList<BubbleTextView>): ArrayList<BatchDragView> {
        val list = ArrayList<BatchDragView>()
        if (selectedViewList.isEmpty()) {
            LogUtils.i(
                TAG,
                "createAnimateViewsToFolder -- invalid condition, selectedViewList is empty"
            )
            return list
        }

        for (index in 0 until selectedViewList.size) {
            val view = selectedViewList[index]
            val manager = mLauncher.getBatchDragViewManager()
            val dragView = manager.createBatchDragView(view, false, false, false, 1)
            manager.initiateAnimateViewLocation(dragView, view)
            list.add(dragView)
            // The drag view's tag must be a DragObject, or this cast throws.
            val dragSource = (dragView.tag as DropTarget.DragObject).dragSource
            if (dragSource is Folder) {
                if (dragSource.mInfo != null) {
                    (dragSource as OplusFolder).prepareGenerateNewFolder(view)
                }
            } else if (dragSource is Workspace<*>) {
                val layout: CellLayout? = mWorkspace.getParentCellLayoutForView(view)
                layout?.removeView(view)
            }
        }
        return list
    }

    /**
     * Puts a new folder titled for the category into a free 1×1 cell of the target page and
     * springs the icons into it; null when no valid cell is found.
     */
    private fun createNewFolderAnimation(selectedViewList: ArrayList<BubbleTextView>, categoryType: Int, snapToPageLayout: CellLayout?, firstTargetFolder: FolderInfo?) : SpringAnimationSet? {
        if (selectedViewList.isEmpty()) return null
        val position = IntArray(2)
        snapToPageLayout?.findCellForSpan(position, 1, 1)
        // A cell counts as found only when both coordinates are non-negative.
        val isValidPosition = position[0] >= 0 && position[1] >= 0
        LogUtils.d("AutoClassifyManager", "createNewFolderAnimation  findCellForSpan  $isValidPosition snapToPageLayout $snapToPageLayout")
        if (!isValidPosition) return null
        val folderTitle: String? = mAppCategoryHelper.getCategoryFolderTitle(categoryType)
        var screen: Int? = snapToPageLayout?.getScreenId()
        // For this screen id, extra empty screens are committed and the first committed id is
        // used, or -1 when none come back.
        if (screen == -201) {
            val screenIds = mWorkspace.commitExtraEmptyScreens().array
            if (!screenIds.isEmpty()) {
                screen = screenIds.get(0)
            } else {
                screen = -1
                LogUtils.i("AutoClassifyManager", "IntArray is empty !, screenId = $screen")
            }
        }
        val folderIcon = screen?.let {
            mLauncher.addFolder(
                snapToPageLayout, LauncherSettings.Favorites.CONTAINER_DESKTOP, it, position[0], position[1], 0, 0,
                folderTitle, true
            )
        }
        // The new icon stays disabled until its drop animation ends, when the listener below
        // enables it again.
        folderIcon?.setEnabled(false)
        folderIcon?.mShouldDrawGreenPoint = true
        folderIcon?.prepareCreateAnimation(selectedViewList[0])
        Folder.cancelRunningAnimations(mLauncher)
        AbstractFloatingView.closeAllOpenViews(mLauncher, true)

        val delta = getDeltaScrollX(firstTargetFolder)
        val folderLocation = Rect()
        val cellLoc = IntArray(2)
        // The cell rect is in layout coordinates; it is scaled and offset into drag-layer
        // coordinates. E.g. cell (0,0,200,200), scale 0.8 and location (40,300) give
        // (40,300,200,460).
        snapToPageLayout?.cellToRect(position[0], position[1], 1, 1, folderLocation)
        val scaleClassify = mLauncher.getDragLayer()
            .getLocationInDragLayerClassify(snapToPageLayout, cellLoc, delta)
        LogUtils.d("AutoClassifyManager", "gentAppsToNewFolderAnimate cellToRect Location $folderLocation")
        folderLocation.scale(scaleClassify)
        folderLocation.offset(cellLoc[0], cellLoc[1])

        LogUtils.d("AutoClassifyManager", "gentAppsToFolderAnimate start")
        LogUtils.d("AutoClassifyManager", "gentAppsToNewFolderAnimate folderLocation $folderLocation scale $scaleClassify loc[0] ${cellLoc[0]}  loc[1] ${cellLoc[1]}")


        val list = createAnimateViewsToFolder(selectedViewList)

        return folderIcon?.onDropWithSpring(list, folderLocation, scaleClassify, false, delta)?.apply {
            addAnimListener(object : SpringAnimationSet.AnimListener {
                override fun onAnimEnd() {
                    folderIcon?.setEnabled(true)
                }

            })
        }
    }

    /**
     * Fills folderLocation with the view's rect in the drag layer and returns the scale reported
     * by the drag layer.
     */
    private fun getScaleAndLocationForFolder(targetView: View, folderLocation: Rect) : Float {
        return mLauncher.dragLayer.getDescendantRectRelativeToSelf(targetView, folderLocation)
    }
}
