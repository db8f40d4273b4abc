/*
 * Rearranges the launcher's desktop pages and applies the result to the workspace and the
 * database. Subclasses prepare the page data and hand it over through setScreenData. arrangeApps
 * plays the apply animation, waits for the data and the fade-out flag, then calls
 * bindPreviewWorkspace. bindPreviewWorkspace appends the mLastView items to the last page, may
 * switch the grid, rebuilds the launcher's shared BgDataModel from mScreenData and binds it.
 * applyForDataBase later writes the same mScreenData pages, or their landscape conversion, to the
 * database, so mScreenData is the state every step shares.
 */
package com.android.launcher.togglebar.arrange

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherLayoutUtils
import com.android.common.util.StateSwitchUtils
import com.android.launcher.UiConfig
import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.rotation.utils.RotationDataUtils
import com.android.launcher.togglebar.ArrangeLayoutHelper
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.controller.ArrangeState
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.BaseLoaderResults
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.LoaderResults
import com.android.launcher3.model.OplusBaseLoaderTask
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.mode.IGroupInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Base class for one arrange mode; a subclass supplies the title, the custom message and
 * dataPrepare, and may override the restore, save and bind steps.
 */
abstract class ArrangeManagerCommon(
    val mLauncher: Launcher,
    val mJob: CoroutineScope,
    val mUIController: ToggleBarArrangeUIController
) {

    /**
     * Half of the condition arrangeApps waits on; nothing in this class sets it, so until
     * something else sets it to true, arrangeApps waits out the full timeout.
     */
    var mArrangeDataFinish = false
    /**
     * Items that arrangeLastView appends after the arranged pages; when it is empty, no item is
     * appended.
     */
    val mLastView = ArrayList<ItemInfo>()
    /**
     * Pages of the arranged layout. setScreenData replaces them, createNewScreen appends to them,
     * and applyForDataBase and bindPreviewWorkspace read them.
     */
    internal val mScreenData = ArrayList<WorkSpaceScreenData>()
    /**
     * Default timeout and poll step for waitUntilConditionMet: 2000 ms checked every 5 ms, about
     * 400 checks at most.
     */
    private val MAX_FADE_OUT_ANIM_TIME = 2000L
    private val MAX_FADE_OUT_ANIM_INTERVAL = 5L
    internal var mCreateBreenoCard = false

    /**
     * 获取排列后的目标列数和行数
     */
    open fun getTargetCellXY(): IntArray {
        // Index 0 is the column count and index 1 the row count, matching how switchLayout and
        // arrangeLastView read the array.
        return ArrangeCommonUtils.getArrangeCellXY(mUIController.mArrangeDataManager.originalXY)
    }

    /**
     * 获取排列后等级的信息（en：Get the information of the level after arrangement）
     */
    abstract fun getTile(context: Context): String?

    /**
     * 获取排列后自定义信息（en：Get custom information after arrangement.）
     */
    abstract fun getCustomMessage(context: Context): String

    abstract fun dataPrepare()

    /**
     * 返回上一次排列之前（en：Return before last arrangement.）
     */
    open fun restoreApps() {}

    /**
     * 保存当前排列操作结果到数据库中（en：Save the current permutation result to the database.）
     */
    open fun applyForDataBase() {
        // With no page data nothing is written, and the word-desktop grid is not recorded either.
        LogUtils.i("Arrange_Layout", TAG, "applyForDataBase: mScreenData = ${mScreenData.size}")
        if (mScreenData.isEmpty()) {
            return
        }
        // Refreshes the pinned state of shortcuts in the live model before its layout is
        // persisted.
        mLauncher.model.mBgDataModel.updateShortcutPinnedState(mLauncher)
        val layoutMap = HashMap<Int, WorkSpaceScreenData>()
        var updateChangedDesktopItems: Map<Int, WorkSpaceScreenData> = LinkedHashMap()
        val screenRotationHelper = ScreenRotationHelper.getInstance()
        val isSupportSwitchLayoutWhenRotation =
            ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
        // On devices that switch layout with rotation, while in portrait, the items are converted
        // to landscape positions and regrouped into pages, so the landscape layout is what gets
        // stored.
        if (isSupportSwitchLayoutWhenRotation && !screenRotationHelper.isHorizontalScreen) {
            val verticalScreenItemsList =
                screenRotationHelper.convertToHorizontalItemInfoList(mLauncher)
            if (verticalScreenItemsList.isNotEmpty()) {
                val horizontalItems = ArrayList(verticalScreenItemsList.values)
                updateChangedDesktopItems = buildHorizontalScreenData(horizontalItems)
            }
        }

        // 更新应用图标布局信息到数据库中（en：Update the application icon layout information to the database）
        val desktopLayoutsList = updateChangedDesktopItems.values.toList().ifEmpty{
            mScreenData
        }

        LauncherLayoutUtils.updateNewDesktopLayoutsToDatabase(
            mLauncher,
            desktopLayoutsList
        )

        if (!WordlessDesktopHelper.isOpened) {//辅助无字桌面未开启时，记录当前有字桌面的行列数
            // Index 0 is saved as the column count and index 1 as the row count.
            val currentLayoutSettings = UiConfig.getCurrentLayoutSettings(mLauncher)
            WordlessDesktopHelper.saveCurrentHaveWordsLayoutCellXY(
                currentLayoutSettings[0],
                currentLayoutSettings[1]
            )
        }
    }

    /**
     * 保存当前排列模式（en：Save the current arrange mode.）
     */
    open fun saveCurrentArrangeMode(mState: ArrangeState) {
        ArrangeSPUtils.setCurrentArrangeMode(mLauncher, mState)
    }

    /**
     * 更改布局row和col（en：Change the layout row and col.）
     */
    fun changeLayoutIfNeed(recover: Boolean) {
        // Without a saved original grid, nothing is switched and the page is not reset to 0.
        val originalXY = mUIController.mArrangeDataManager.originalXY ?: return
        var targetCellXY = getTargetCellXY()
        // 非还原时，根据底部搜索栏是否开启调整目标行数
        if (!recover && BottomSearchCompat.needChangeLayoutRow(LauncherApplication.getAppContext())) {
            // Only the row count (index 1) is adjusted; the compat or revert row is derived from
            // the columns and rows together.
            targetCellXY[1] =
                if (BottomSearchManager.isBottomSearchEnabled(LauncherApplication.getAppContext())) {
                    BottomSearchCompat.getCompatLayoutRow(targetCellXY[0], targetCellXY[1])
                } else {
                    BottomSearchCompat.getRevertLayoutRow(targetCellXY[0], targetCellXY[1])
                }
        }
        val currentXY = intArrayOf(
            UiConfig.getCols(),
            UiConfig.getRows()
        )
        // Switches when the target differs from either the original grid or the current grid, and
        // never on tablets. For example, with original [4,6], target [5,6] and current [5,6], the
        // first test holds, so the layout switches to [5,6], or back to [4,6] when recovering.
        if ((!Arrays.equals(originalXY, targetCellXY) || !Arrays
                .equals(currentXY, targetCellXY))
            && !AppFeatureUtils.isTablet() //pad不改变布局
        ) {
            switchLayout(if (recover) originalXY else targetCellXY)
        }
        // Runs whether or not the grid changed, so the arranged result always opens on the first
        // page.
        mLauncher.workspace?.setCurrentPageDirectly(0)
    }

    /**
     * 最终显示的图标排列数据（en:the icon data of the final display）
     */
    open suspend fun bindPreviewWorkspace() {
        // Binding touches the workspace views, so the whole step runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            // Places the leftover items before binding; the runnable below may run later but sees
            // these pages.
            arrangeLastView()
            mJob.ensureActive()
            // The runnable may be deferred until the fade-out animation ends. It therefore
            // re-checks cancellation before each costly stage: the rebuild, and then the workspace
            // bind.
            val bindPreWorkspaceRunnable = Runnable {
                try {
                    if (!mJob.coroutineContext.isActive) {
                        LogUtils.d("Arrange_Layout", TAG, "bindPreWorkspace: coroutine already cancelled")
                        return@Runnable
                    }
                    LogUtils.i("Arrange_Layout", TAG, "bindPreWorkspace")
                    if (mScreenData.isNotEmpty()) {
                        val currentTimeMillis = System.currentTimeMillis()
                        // The grid switch must happen before the model is rebuilt, so the items
                        // bind against the new column and row count.
                        changeLayoutIfNeed(false)
                        val appState = LauncherAppState.getInstance(mLauncher)
                        // 桌面图标恢复为保存的横向坐标，并设置另一方向的坐标
                        for (screenData in mScreenData) {
                            for (itemInfo in screenData.getAllItems()) {
                                if (itemInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                                    continue
                                }
                                if (itemInfo.horizontalCellX >= 0 && itemInfo.horizontalCellY >= 0) {
                                    itemInfo.setCellXY(itemInfo.horizontalCellX, itemInfo.horizontalCellY)
                                }
                                if (itemInfo.verticalCellX >= 0 && itemInfo.verticalCellY >= 0) {
                                    itemInfo.setAnotherCellXY(itemInfo.verticalCellX, itemInfo.verticalCellY)
                                }
                            }
                        }
                        if (!mJob.coroutineContext.isActive) {
                            LogUtils.d("Arrange_Layout", TAG, "bindPreWorkspace: cancelled before buildBgDataModel")
                            return@Runnable
                        }
                        // This clears and refills the launcher's live model, not a copy.
                        val bgDataModel = buildBgDataModel(mScreenData)
                        val screenRotationHelper = ScreenRotationHelper.getInstance()
                        // Rebuilds the rotation cache from the new model one screen at a time. The
                        // boot flag is set only around that conversion.
                        if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                            screenRotationHelper.clear("Arrange items!")
                            screenRotationHelper.setBootLauncher(true)
                            for (screenId in bgDataModel.collectWorkspaceScreens()) {
                                val targetScreenWorkspaceItems =
                                    RotationDataUtils.getTargetScreenWorkspaceItems(mLauncher, screenId)
                                screenRotationHelper.cacheAndConvertToVerticalScreenItemInfo(
                                    mLauncher,
                                    true,
                                    targetScreenWorkspaceItems,
                                    null
                                )
                            }
                            screenRotationHelper.setBootLauncher(false)
                        }
                        // Binds through the normal loader path, using the rebuilt model with the
                        // existing all-apps list and callbacks.
                        val loaderResults: BaseLoaderResults = LoaderResults(
                            appState,
                            bgDataModel,
                            appState.model.mBgAllAppsList,
                            appState.model.callbacks
                        )
                        // Hotseat cell positions are corrected before anything is bound.
                        HotseatItemUtils.rectifyItemCellXIfNecessary(bgDataModel)
                        loaderResults.bindAllApps(currentTimeMillis)
                        if (!mJob.coroutineContext.isActive) {
                            LogUtils.d("Arrange_Layout", TAG, "bindPreWorkspace: cancelled before bindWorkspace")
                            return@Runnable
                        }
                        loaderResults.bindWorkspace(true, currentTimeMillis)
                        mLauncher.workspace?.snapToPageImmediately(0)
                    }
                } catch (e: Exception) {
                    LogUtils.e("Arrange_Layout", TAG, "bindPreWorkspace error: ${e.message}", e)
                }
            }
            val helper = ArrangeLayoutSpringAnimationHelper.getInstance()
            // While the spring animation runs, binding waits for the fade-out end so the views do
            // not change mid-animation; otherwise it runs at once on the main thread.
            if (helper.isRunning()) {
                helper.postDelayFadeOutAnimEndRunnable(bindPreWorkspaceRunnable)
            } else {
                bindPreWorkspaceRunnable.run()
            }
        }
    }


    /**
     * The full fade-out and loading effect plays only when the device level is high enough,
     * high-temperature protection is off, the call is not from Breeno, and the launcher is in both
     * the toggle-bar arrange state and TOGGLE_BAR. In any other case, arrangeAnim runs with its
     * last flag false.
     */
    open fun playApplyAnim(isFromBreeno: Boolean) {
        ArrangeLayoutSpringAnimationHelper.getInstance().setShouldShowArrangeCategoryTips(false)
        ArrangeLayoutSpringAnimationHelper.getInstance().hideNavigationBar()
        if (ArrangeLayoutSpringAnimationHelper.isLevelAOrHigher()
            && !HighTemperatureProtectionManager.getInstance(mLauncher).isHighTempProtectedEnable
            && !isFromBreeno
            && mLauncher.inToggleBarArrangeState()
            && mLauncher.isInState(LauncherState.TOGGLE_BAR)
        ) {
            ArrangeLayoutHelper.instance.arrangeAnim(true, false, false, true)
            // Chains the two effects: the loading animation starts from the fade-out's end
            // listener.
            Executors.MAIN_EXECUTOR.execute {
                // 先播放淡出动画，结束后播放加载动画
                val coeSysEffect =
                    ArrangeLayoutSpringAnimationHelper.getInstance().createCoeAnim()
                coeSysEffect?.playAnim(ArrangeLayoutSpringAnimationHelper.getInstance().getFadeOutAnimName())
                coeSysEffect?.setAnimEndListener(
                    ArrangeLayoutSpringAnimationHelper.getInstance().getFadeOutAnimName()
                ) {
                    coeSysEffect?.playAnim(
                        ArrangeLayoutSpringAnimationHelper.getInstance()
                            .getLoadingAnimName()
                    )
                }
            }
        } else {
            ArrangeLayoutHelper.instance.arrangeAnim(true, false, false, false)
        }
    }

    /**
     * Polls the condition until it holds or the deadline passes. It returns a fresh evaluation, so
     * the result is false on timeout unless the condition became true at the last moment.
     * ensureActive makes cancellation throw out of the loop instead of waiting out the full time.
     */
    suspend fun waitUntilConditionMet(
        function: () -> Boolean,
        timeout: Long = MAX_FADE_OUT_ANIM_TIME,
        interval: Long = MAX_FADE_OUT_ANIM_INTERVAL,
    ): Boolean {
        val start = System.currentTimeMillis()
        val maxTime = start + timeout
        while (System.currentTimeMillis() < maxTime && !function()) {
            mJob.ensureActive()
            delay(interval)
        }
        return function()
    }


    /**
     * Order matters: the animation starts first, then the data and fade-out wait, then the backup
     * wait, and only then the bind.
     */
    open suspend fun arrangeApps(isFromBreeno: Boolean = false) {
        playApplyAnim(isFromBreeno)

        val condition = {
            mArrangeDataFinish && ArrangeLayoutSpringAnimationHelper.getInstance()
                .mHasFadeOutAnim
        }
        // The result is not checked, so binding goes ahead after the 2000 ms timeout even if the
        // data or fade-out flag never became ready.
        waitUntilConditionMet(condition)
        mUIController.mArrangeDataManager.waitForBackupComplete()

        bindPreviewWorkspace()
    }

    /**
     * Stores the new grid in the mode and layout settings, then loads the layout file named
     * "<cols>_by_<rows>" (for example [5,6] gives "5_by_6"). It updates the device profile's
     * columns and rows, then applies the state change.
     */
    private fun switchLayout(targetXY: IntArray) {
        LauncherModeManager.getInstance().saveCurrentModeLayout(targetXY[0], targetXY[1])
        LayoutSettingsHelper.saveLayoutInfo(mLauncher, targetXY[0], targetXY[1])
        val layoutFileId = targetXY[0].toString() + "_by_" + targetXY[1]
        LauncherLayoutUtils.changeCellsLayout(mLauncher, layoutFileId)
        LauncherAppState.getInstance(mLauncher)?.invariantDeviceProfile
            ?.setColumnsAndRows(targetXY[0], targetXY[1])
        StateSwitchUtils.applyStateChange(false, 0, true, mLauncher as com.android.launcher.Launcher)
    }

    /**
     * Keeps references to the given page objects, not copies. For each desktop item with a valid
     * cell, it saves the cell as the horizontal position that bindPreviewWorkspace restores later.
     */
    fun setScreenData(
        screenData: List<WorkSpaceScreenData>,
        needResetAnotherCellXY: Boolean = false
    ) {
        mScreenData.clear()
        mScreenData.addAll(screenData)

        // 存储所有页面的图标数据到 ItemInfo 中
        mScreenData.forEach { screenData ->
            screenData.getAllItems().forEach { itemInfo ->
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    if (itemInfo.cellX >= 0 && itemInfo.cellY >= 0) {
                        itemInfo.horizontalCellX = itemInfo.cellX
                        itemInfo.horizontalCellY = itemInfo.cellY
                    }
                    // Setting the other-orientation cell to -1 makes bindPreviewWorkspace skip the
                    // vertical restore for this item.
                    if (needResetAnotherCellXY) {
                        itemInfo.setAnotherCellXY(-1, -1)
                    }
                }
            }
        }
    }
    /**
     * Builds a separate BgDataModel from obtain() copies of the workspace items, widgets, cards
     * and stacks, plus the screen order. Shortcut items also get their icon cache copied. If the
     * launcher has no model, the result is empty with lastBindId 0.
     */
    open fun cloneArrangeBgDataModel(): BgDataModel {
        val bgDataModel = mLauncher.model?.mBgDataModel
        val copyBgDataModel = BgDataModel()
        //把布局操作拷贝出来
        // 1. 桌面布局（图标等）
        bgDataModel?.workspaceItems?.forEach {
            val item = it.obtain()
            if (it is WorkspaceItemInfo) {
                item.copyIconCache(it, false)
            }
            copyBgDataModel.workspaceItems.add(item)
        }
        bgDataModel?.appWidgets?.forEach {
            copyBgDataModel.appWidgets.add(it.obtain())
        }
        bgDataModel?.cards?.forEach {
            copyBgDataModel.cards.add(it.obtain())
        }
        bgDataModel?.stacks?.forEach {
            // Stacks are keyed by their own id, so a repeated id keeps only the last copy.
            copyBgDataModel.stacks.put(it.id, it.obtain())
        }

        // 2. 页面顺序（Workspace Screens）
        bgDataModel?.mBgDataModelHelper?.workspaceScreens?.let {
            copyBgDataModel.mBgDataModelHelper.workspaceScreens.addAll(it)
        }
        copyBgDataModel.lastBindId = bgDataModel?.lastBindId ?: 0
        LogUtils.d(
            TAG,
            "cloneBgDataModel: bgDataModel.workspaceItems = $bgDataModel, copyBgDataModel.workspaceItems = $copyBgDataModel"
        )

        return copyBgDataModel
    }

    /**
     * Pages are added in screenRank order, regardless of the list's order. For group and
     * shortcut-container items, each child that hasFilterItem does not report is registered in the
     * id map through filterItemForIdMap.
     */
    protected fun buildBgDataModel(lis: List<WorkSpaceScreenData>): BgDataModel {
        val bgDataModel = mLauncher.model.mBgDataModel
        bgDataModel.clearForArrange()
        val workSpaces = lis.sortedBy { it.screenRank }
        // 按 screenRank 顺序把各页的数据加入 bgDataModel
        workSpaces.forEach { screenData ->
            // addWidget
            screenData.appWidgets.forEach { widgetItemInfo ->
                bgDataModel.addItem(mLauncher, widgetItemInfo, false)
            }
            // addAppShortcut
            screenData.workspaceItems.forEach { workSpaceItemInfo ->
                bgDataModel.addItem(mLauncher, workSpaceItemInfo, false)
                if (workSpaceItemInfo is IGroupInfo) {
                    workSpaceItemInfo.contents.forEach bb@{
                        if (!bgDataModel.mBgDataModelHelper.hasFilterItem(
                                mLauncher,
                                it,
                                false
                            )
                        ) {
                            bgDataModel.mBgDataModelHelper.filterItemForIdMap(it)
                        }
                    }
                } else if (workSpaceItemInfo is ShortcutContainerInfo) {
                    workSpaceItemInfo.contents.forEach bb@{
                        if (!bgDataModel.mBgDataModelHelper.hasFilterItem(
                                mLauncher,
                                it,
                                false
                            )
                        ) {
                            bgDataModel.mBgDataModelHelper.filterItemForIdMap(it)
                        }
                    }
                }
            }
            // 记录页面顺序
            if (screenData.screenId != -1) {
                bgDataModel.mBgDataModelHelper.workspaceScreens.add(screenData.screenId)
            }
        }
        LogUtils.d(
            "Arrange_Layout",
            TAG,
            "${javaClass.simpleName}: buildBgDataModel: bgDataModel = $bgDataModel, mLauncher.model.mBgDataModel = ${mUIController.mArrangeDataManager.backUpBgDataModel}"
        )
        // The diff is a nested scan over both id maps, so it runs only when verbose logging is on.
        if (LogUtils.isLoggableVerbose()) {
            logDiff(bgDataModel, mUIController.mArrangeDataManager.backUpBgDataModel)
        }
        return bgDataModel
    }

    /**
     * Groups the landscape items into pages keyed by screenId, with screenRank equal to screenId.
     * The first page with a negative id is reused as is, so items with that id are added into the
     * existing object. For example, items on screens 3, 3 and 5 give two pages, with ids and ranks
     * 3 and 5.
     */
    private fun buildHorizontalScreenData(horizontalItems: ArrayList<ItemInfo>): MutableMap<Int, WorkSpaceScreenData> {
        val layoutMap = mutableMapOf<Int, WorkSpaceScreenData>()
        val wordDesktop =
            mScreenData.firstOrNull { it.screenId < 0 }
        wordDesktop?.let {
            layoutMap[wordDesktop.screenId] = wordDesktop
        }
        for (itemInfo in horizontalItems) {
            if (layoutMap[itemInfo.screenId] == null) {
                layoutMap[itemInfo.screenId] = WorkSpaceScreenData()
            }
            layoutMap[itemInfo.screenId]?.let {
                it.screenId = itemInfo.screenId
                it.screenRank = itemInfo.screenId
                it.addItem(itemInfo, true)
            }
        }
        return layoutMap
    }

    /**
     * Logs each old item that has no package/class match in the new model; items with a null user
     * never match, so they are always logged.
     */
    private fun logDiff(bgDataModel: BgDataModel?, lastBgDataModel: BgDataModel?) {
        if (bgDataModel == null || lastBgDataModel == null) {
            return
        }
        for (itemInfo in lastBgDataModel.itemsIdMap) {
            var hasData = false
            for (info in bgDataModel.itemsIdMap) {
                if (itemInfo != null && info != null && itemInfo.user != null && info.user != null) {
                    val compare = OplusBaseLoaderTask.PACKAGE_CLASS_NAME_COMPARATOR.compare(itemInfo, info)
                    if (compare == 0) {
                        hasData = true
                    }
                }
            }
            if (!hasData) {
                LogUtils.v("Arrange_Layout", TAG, "bindPreviewWorkspace: diff = $itemInfo")
            }
        }
    }

    /**
     * 拖动完成后实际进行图标排列的地方
     */
    protected fun arrangeLastView() {
        // With no pages or no leftover items, nothing is placed.
        if (mScreenData.isEmpty() || mLastView.isEmpty()) {
            LogUtils.i("Arrange_Layout", TAG, "arrangeLastView: mScreenData or mLastView is empty!")
            return
        }

        // 找到 screenId 不为 -1 且 screenRank 最大的页面
        val maxScreenRank = mScreenData
            .filter { it.screenId != -1 }
            .maxByOrNull { it.screenRank }
            ?: run {
                LogUtils.e("Arrange_Layout", "arrangeLastView: no valid screen data found!")
                return
            }
        var targetPageData = maxScreenRank

        // 获取目标列数和行数
        val targetCellXY = getTargetCellXY()
        val r = targetCellXY[0]
        val e = targetCellXY[1]

        // Occupancy is recomputed for every item, so items placed earlier block later ones. Once a
        // new page is opened, every following item is tried on that page.
        mLastView.forEach lb@{ item ->
            val cellXY = intArrayOf(-1, -1) // 重置为默认值
            var oc = targetPageData.getOccupiedInfo(r, e)
            val oSpanX = item.spanX
            val oSpanY = item.spanY
            var unOccupiedExist = WorkSpaceScreenData.findEmptyCells(
                cellXY,
                oc,
                r,
                e,
                item.spanX,
                item.spanY,
                true
            )
            //  2*2 的工作文件夹放不下时，依次尝试 1*2、2*1，仍放不下则恢复原尺寸
            if (!unOccupiedExist && item is FolderInfo && ArrangeCommonUtils.isWorkFolder(item)) {
                // For example, a 2x2 work folder facing a free column of two cells fits as 1x2. If
                // neither 1x2 nor 2x1 fits, it goes back to 2x2 and moves to a new page.
                if (oSpanX == 2 && oSpanY == 2) {
                    item.setSpanXY(1, 2)
                    unOccupiedExist = WorkSpaceScreenData.findEmptyCells(
                        cellXY,
                        oc,
                        r,
                        e,
                        item.spanX,
                        item.spanY,
                        true
                    )

                    if (!unOccupiedExist) {
                        item.setSpanXY(2, 1)
                        unOccupiedExist = WorkSpaceScreenData.findEmptyCells(
                            cellXY,
                            oc,
                            r,
                            e,
                            item.spanX,
                            item.spanY,
                            true
                        )
                    }

                    if (!unOccupiedExist) {
                        item.setSpanXY(oSpanX, oSpanY)
                    }
                }
            }

            // A fresh page is empty, so its top-left cell is taken without a search, whatever the
            // item's span.
            if (!unOccupiedExist) { // 没有空位就新开一页
                targetPageData = createNewScreen()
                cellXY[0] = 0
                cellXY[1] = 0
            }

            item.setCellXY(cellXY[0], cellXY[1])
            item.screenId = targetPageData.screenId
            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
            // The folder's children must carry the folder's new screen id too.
            if (item is FolderInfo) {
                item.contents.forEach { con ->
                    con.screenId = targetPageData.screenId
                }
            }
            targetPageData.addItem(item, true)
            LogUtils.d(
                "Arrange_Layout",
                TAG,
                "arrangeLastView: added item ${item.title} at (${cellXY[0]}, ${cellXY[1]}) on screen ${targetPageData.screenId}"
            )
        }

        LogUtils.i("Arrange_Layout", TAG, "arrangeLastView: completed, added ${mLastView.size} items")
    }

    /**
     * 新建一个屏幕容器，并添加到页面容器对象的列表中。 (en: Create a new screen container and add it to the list of page container objects.)
     * 返回一个包含新建屏幕信息的 WSD 容器。 (en: Return a WSD container containing the new screen information.)
     * */
    private fun createNewScreen(): WorkSpaceScreenData {
        // The new page gets an id and a rank one above the current maximums, ignoring pages with
        // id -1. For example, pages with ids 1 and 2 and ranks 0 and 1 give id 3 and rank 2; with
        // no such pages, both values are 0.
        val maxScreenId = mScreenData
            .filter { it.screenId != -1 }
            .maxOfOrNull { it.screenId }
            ?: -1
        val maxScreenRank = mScreenData
            .filter { it.screenId != -1 }
            .maxOfOrNull { it.screenRank }
            ?: -1
        val newScreen = WorkSpaceScreenData().apply {
            screenId = maxScreenId + 1
            screenRank = maxScreenRank + 1
        }
        mScreenData.add(newScreen)
        LogUtils.i(
            "Arrange_Layout",
            TAG,
            "createNewScreen: created new page, screenId=${newScreen.screenId}, screenRank=${newScreen.screenRank}"
        )
        return newScreen
    }

    /**
     * 标记桌面上的卡片视图在移除时取消订阅
     */
    private fun markReleaseForCard() {
        // Each card view on the workspace is marked to unsubscribe when detached. The visitor
        // returns false for every view so the traversal covers all items.
        mLauncher.workspace?.mapOverItems { _, view ->
            if (view is LauncherCardView) {
                view.markUnsubscribedOnDetach()
            }
            false
        }
    }

    companion object {
        private val TAG = this::class.simpleName.toString()
    }
}
