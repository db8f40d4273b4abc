/*
 * Decides when the hotseat needs a divider view and keeps it in step with the workspace, the
 * background data model and the hotseat. A subscribe divider is added when subscribe items sit
 * alongside normal or expand items, and an expand divider when normal and expand items coexist.
 * The two views live in nullable fields that the create methods fill and
 * removeDividerViewIfNecessary clears, which makes those fields the cheap answer to presence
 * queries. A state-checked query instead scans the hotseat's children on the main thread; from
 * another thread it blocks up to one second and falls back to the fields. getDividerCount sums
 * both answers for layout, and removal after deletions is debounced through the main handler.
 */
package com.android.launcher3.hotseat

import android.content.Context
import android.os.Looper
import android.util.ArrayMap
import com.android.common.LauncherApplication
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.CallerLog
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.wrapper.os.Debug
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object HotseatDividerHelper {
    private const val TAG = "HotseatDividerHelper"

    /**
     * Delay in milliseconds; removeDividerAfterDeleteView cancels and reposts, so several
     * deletions inside 50 ms trigger a single removal check.
     */
    private const val REMOVE_DIVIDER_RUNNABLE_DELAY: Long = 50
    /**
     * Pixel size read lazily on first access, so the application context must already be available
     * at that point; the same holds for the two values below.
     */
    val dividerWidth by lazy {
        LauncherApplication.getAppContext().resources.getDimensionPixelSize(
            R.dimen.hotseat_divider_width_without_search
        )
    }

    val dividerBgWidth by lazy {
        LauncherApplication.getAppContext().resources.getDimensionPixelSize(
            R.dimen.hotseat_divider_bg_width
        )
    }
    val dividerBgHeight by lazy {
        LauncherApplication.getAppContext().resources.getDimensionPixelSize(
            R.dimen.hotseat_divider_bg_height
        )
    }
    /**
     * Filled by createExpandDividerView and cleared by removeDividerViewIfNecessary; a non-null
     * value alone does not make hasExpandDividerView true, since the expand switch must also be
     * on.
     */
    private var expandDividerView: HotseatDividerView? = null
    private var subscribeDividerView: HotseatDividerView? = null
        private set
    /**
     * Kept as one instance so removeCallbacks can cancel a pending post of this exact runnable.
     */
    private var removeDividerRunnable: Runnable = Runnable {
        removeDividerViewIfNecessary()
    }
    private var addDividerRunnable: Runnable? = null
    /**
     * Set to true each time addDividerViewIfNecessary inserts a divider; this object never sets it
     * back to false.
     */
    var addedDividerForDragInFlag = false

    /**
     * Upper bound in milliseconds on how long a background thread waits for the main-thread scan
     * in dividerViewStateCheckInner.
     */
    private const val DIVIDER_STATE_CHECK_FUTURE_TIMEOUT: Long = 1000

    @JvmStatic
    fun getDividerViewWidth(): Int {
        if (LogUtils.isLoggableDebug()) {
            CallerLog.logValueWithCaller("newdividerViewWidth:",", caller=", HotseatResizeHelper.dividerViewWidth,
                Debug.getCallers(15), "Hotseat")
        }
        return HotseatResizeHelper.dividerViewWidth
    }

    @JvmStatic
    fun buildSubscribeDividerItem(targetCellX: Int): WorkspaceItemInfo {
        val workspaceItemInfo = WorkspaceItemInfo()
        workspaceItemInfo.itemType = 203
        workspaceItemInfo.setCellXY(targetCellX, 0)
        workspaceItemInfo.screenId = workspaceItemInfo.cellX
        workspaceItemInfo.rank = workspaceItemInfo.screenId
        workspaceItemInfo.container = -101
        return workspaceItemInfo
    }

    @JvmStatic
    fun buildExpandDividerItem(expendItemStartCellX: Int): ItemInfo {
        val dividerItem = ItemInfo()
        dividerItem.itemType = 201
        dividerItem.setCellXY(expendItemStartCellX, 0)
        dividerItem.screenId = dividerItem.cellX
        dividerItem.rank = dividerItem.screenId
        dividerItem.container = -101
        return dividerItem
    }

    @JvmStatic
    fun addDividerViewIfNecessary() {
        val appState = LauncherAppState.getInstanceNoCreate()
        val launcher = appState?.model?.launcher ?: return
        LogUtils.toFile("Hotseat_expand", TAG, "addDividerViewIfNecessary")
        // Uses the cached, unchecked presence test, so a divider whose switch is off counts as
        // absent here.
        if (hasSubscribeDividerView() && hasExpandDividerView()){
            LogUtils.d("Hotseat_expand", TAG, "addDividerViewIfNecessary,no need")
            return
        }
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        val count = shortcutsAndWidgets.childCount
        var hasSubscribe = false
        var hasNormalApp = false
        var hasExpandItem = false
        for (i in 0 until count) {
            val v = shortcutsAndWidgets.getChildAt(i)
            val itemInfo = v.tag
            // Children without an ItemInfo tag are ignored, and because of the else-if chain each
            // child counts toward only its first matching category.
            if (itemInfo == null || itemInfo !is ItemInfo) continue
            if (HotseatItemUtils.isSubscribeItem(itemInfo)) {
                hasSubscribe = true
            } else if (HotseatItemUtils.isNormalItem(itemInfo)) {
                hasNormalApp = true
            } else if (HotseatItemUtils.isExpandItem(itemInfo)) {
                hasExpandItem = true
            }
        }
        // The condition reduces to hasSubscribe && (hasNormalApp || hasExpandItem); for example,
        // subscribe plus expand items with no normal app still get a subscribe divider.
        val divider = if (!hasSubscribeDividerView() && ((hasSubscribe && hasNormalApp) || (hasSubscribe && hasExpandItem && !hasNormalApp))) {
            addedDividerForDragInFlag = true
            // createSubscribeDividerView also stores the view in subscribeDividerView, which is
            // why the next line can pass the field.
            val dividerView = createSubscribeDividerView(launcher)
            val tag = dividerView.tag
            launcher.workspace.addInScreen(subscribeDividerView, if (tag is ItemInfo){tag}else{null})
            launcher.model.mBgDataModel.addItem(launcher.applicationContext,
                if (tag is ItemInfo){tag}else{null}, true)
            if (tag is ItemInfo) {
                launcher.hotseat.onAddItem(tag, tag.cellX)
            }
            dividerView
        } else if (!hasExpandDividerView() && hasNormalApp && hasExpandItem) {
            addedDividerForDragInFlag = true
            val dividerView = createExpandDividerView(launcher)
            val tag = dividerView.tag
            launcher.workspace.addInScreen(expandDividerView, if (tag is ItemInfo){tag}else{null})
            launcher.model.mBgDataModel.addItem(launcher.applicationContext,
                if (tag is ItemInfo){tag}else{null}, true)
            if (tag is ItemInfo) {
                launcher.hotseat.onAddItem(tag, tag.cellX)
            }
            dividerView
        } else {
            null
        }
        // Layout params are set up only when the inserted view carries CellLayoutLayoutParams;
        // when no divider was added, lp is null and this step is skipped.
        val lp = divider?.layoutParams
        LogUtils.toFile("Hotseat_expand", TAG, "addDividerViewIfNecessary,add divider:"+divider?.tag)
        if (lp is CellLayoutLayoutParams) {
            lp.setup(launcher.hotseat.cellWidth,
                launcher.hotseat.cellHeight,
                launcher.hotseat.mShortcutsAndWidgets.invertLayoutHorizontally(),
                launcher.hotseat.mShortcutsAndWidgets.childCount,
                1,
                launcher.hotseat.mBorderSpace,
                null)
        }
    }
    @JvmStatic
    fun addDividerAndUpdateExpandItemWhenDragEnd(){
        // Runs the pending runnable at most once and then drops it, so a second call at drag end
        // does nothing.
        addDividerRunnable?.run()
        addDividerRunnable = null
    }

    @JvmStatic
    fun hasExpandDividerView(): Boolean {
        return hasExpandDividerView(false)
    }
    @JvmStatic
    fun hasExpandDividerView(witchStateCheck: Boolean): Boolean {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null &&!ScreenUtils.isSupportDockerExpandScreenByActivity(launcher)){
            return false
        }
        return if (witchStateCheck && launcher != null && !launcher.isFinishing){
            dividerViewStateCheckInner(launcher, 201)
        }else if(!witchStateCheck && expandDividerView != null && ExpandSwitchHelper.isSwitchOn()){
            true
        } else {
            false
        }
    }
    @JvmStatic
    fun hasSubscribeDividerView(): Boolean {
        return hasSubscribeDividerView(false)
    }

    @JvmStatic
    fun hasSubscribeDividerView(withStateCheck: Boolean): Boolean {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null &&!ScreenUtils.isSupportDockerExpandScreenByActivity(launcher)){
            return false
        }
        return if (withStateCheck && launcher != null && !launcher.isFinishing){
            dividerViewStateCheckInner(launcher, 203)
        }else if(!withStateCheck && subscribeDividerView != null && !SubscribeSwitchHelper.isAllSwitchOff){
             true
        } else {
            false
        }
    }

    @JvmStatic
    fun removeDividerAfterDeleteView() {
        LogUtils.d("Hotseat_expand", TAG, "check and removeDividerViewIfNecessary")
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(removeDividerRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(removeDividerRunnable, REMOVE_DIVIDER_RUNNABLE_DELAY)
    }

    @JvmStatic
    fun removeDividerViewIfNecessary() {
        val appState = LauncherAppState.getInstanceNoCreate()
        val launcher = appState?.model?.launcher ?: return
        // Requests a layout whenever the hotseat is empty, before the divider checks and even if
        // they return early.
        if (launcher.hotseat.shortcutsAndWidgets.childCount == 0) {
            LogUtils.d("Hotseat_expand", TAG, "hotseat has no child to requestLayout")
            launcher.hotseat.requestLayout()
        }
        val hasExpandDivider = hasExpandDividerView()
        val hasSubscribeDivider = hasSubscribeDividerView()
        if (!hasExpandDivider && !hasSubscribeDivider) {
            LogUtils.d("Hotseat_expand", TAG, "removeDividerViewIfNecessary,no need")
            return
        }
        LogUtils.d(
            "Hotseat_expand", TAG,
            "removeDividerViewIfNecessary,hasExpandDivider:$hasExpandDivider" + ",hasSubscribeDivider:$hasSubscribeDivider"
        )
        // The subscribe divider goes when nothing but subscribe items remains in the right area;
        // the field is cleared even when the view's tag is not an ItemInfo.
        if (hasSubscribeDivider && !HotseatItemUtils.hasExceptSubscribeItemInRightArea()) {
            val dividerView = subscribeDividerView
            launcher.workspace.removeWorkspaceItem(dividerView)
            val tag = dividerView?.tag
            if (tag != null && tag  is ItemInfo) {
                val itemInfo = tag
                LogUtils.d(
                    "Hotseat_expand", TAG, "removeSubscribeDividerView,right now:$itemInfo"
                )
                launcher.model.mBgDataModel.removeItem(launcher.applicationContext, tag)
                launcher.hotseat.onRemoveItem(tag)
            }
            setSubscribeDividerView(null)
        }
        // The expand divider goes when the left area holds no normal item, using the same
        // three-step teardown as above.
        if (hasExpandDivider && !ExpandUtils.hasNormalItemInLeftArea()) {
            val dividerView = expandDividerView
            launcher.workspace.removeWorkspaceItem(dividerView)
            val tag = dividerView?.tag
            if (tag != null && tag is ItemInfo) {
                val itemInfo = tag
                LogUtils.d("Hotseat_expand", TAG, "removeExpandDividerView,right now:$itemInfo")
                launcher.model.mBgDataModel.removeItem(launcher.applicationContext, tag)
                launcher.hotseat.onRemoveItem(tag)
            }
            setExpandDividerView(null)
        }
    }

    @JvmStatic
    fun getExpandDividerView(): HotseatDividerView? {
        return expandDividerView
    }

    @JvmStatic
    fun setExpandDividerView(expandDividerView: HotseatDividerView?) {
        LogUtils.d("Hotseat_expand", "setExpandDividerView:$expandDividerView")
        this.expandDividerView = expandDividerView
    }

    @JvmStatic
    fun getSubscribeDividerView(): HotseatDividerView? {
        return subscribeDividerView
    }

    @JvmStatic
    fun setSubscribeDividerView(subscribeDividerView: HotseatDividerView?) {
        LogUtils.d("Hotseat_expand", "setSubscribeDividerView:$subscribeDividerView")
        this.subscribeDividerView = subscribeDividerView
    }

    @JvmStatic
    fun getSubscribeDividerInBgData(): ItemInfo? {
        val appState = LauncherAppState.getInstanceNoCreate()
        val launcher = appState?.model?.launcher
        if (launcher != null) {
            val info = ArrayList<ItemInfo>()
            val workspaceItems = launcher.model?.mBgDataModel?.workspaceItems
            val allWorkspaceInfos: MutableList<ItemInfo> = ArrayList()
            if (workspaceItems != null) {
                allWorkspaceInfos.addAll(workspaceItems)
            }
            val subscribeDritems: ArrayList<ItemInfo> = ArrayList()
            for (item in allWorkspaceInfos) {
                if (HotseatItemUtils.isSubscribeDividerItem(
                        item
                    )
                ) {
                    subscribeDritems.add(item)
                }
            }
            info.addAll(subscribeDritems)
            if (info.isNotEmpty()){
                return info[0]
            }
        }
        return null
    }
    @JvmStatic
    fun hasExpandDividerInBgData(): Boolean {
        return hasItemInBgData { itemInfo -> HotseatItemUtils.isExpandDividerItem(itemInfo) }
    }

    @JvmStatic
    fun hasExpandItemOrDividerInBgData(): Boolean {
        return hasItemInBgData { itemInfo ->
            HotseatItemUtils.isExpandItem(itemInfo) || HotseatItemUtils.isExpandDividerItem(itemInfo)
        }
    }

    @JvmStatic
    fun hasSubscribeDividerInBgData(): Boolean {
        return hasItemInBgData { itemInfo -> HotseatItemUtils.isSubscribeDividerItem(itemInfo) }
    }

    @JvmStatic
    fun hasItemInBgData(filter : (ItemInfo) -> (Boolean)): Boolean {
        val appState = LauncherAppState.getInstanceNoCreate()
        val launcher = appState?.model?.launcher
        if (launcher != null) {
            val info = ArrayList<ItemInfo>()
            val workspaceItems = launcher.model?.mBgDataModel?.workspaceItems
            val allWorkspaceInfos: MutableList<ItemInfo> = ArrayList()
            if (workspaceItems != null) {
                allWorkspaceInfos.addAll(workspaceItems)
            }
            val hasItems: ArrayList<ItemInfo> = ArrayList()
            for (item in allWorkspaceInfos) {
                if (filter(item)) {
                    hasItems.add(item)
                }
            }
            info.addAll(hasItems)
            val itemSize = info.size
            if (LogUtils.isLoggableDebug()){
                LogUtils.d("Hotseat_expand",TAG, "hasItemInBgData" + " itemSize:" + itemSize)
            }
            return itemSize > 0
        }
        return false
    }

    @JvmStatic
    fun isNeedAddDivider(): Boolean {
        val appState = LauncherAppState.getInstanceNoCreate()
        val launcher = appState?.model?.launcher ?: return false
        val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        val count = shortcutsAndWidgets.childCount
        var hasNormalApp = false
        var hasExpandItem = false
        for (i in 0 until count) {
            val v = shortcutsAndWidgets.getChildAt(i)
            val itemInfo = v.tag
            if (itemInfo == null || itemInfo !is ItemInfo) {
                continue
            }
            LogUtils.d("Hotseat_expand", TAG,  "isNeedShowDivider:$itemInfo")
            if (HotseatItemUtils.isNormalItem(itemInfo)) {
                hasNormalApp = true
            }
            if (HotseatItemUtils.isExpandItem(itemInfo)) {
                hasExpandItem = true
            }
        }
        return hasNormalApp && hasExpandItem
    }

    @JvmStatic
    fun createExpandDividerView(launcher: Launcher): HotseatDividerView{
        val context: Context = launcher.applicationContext
        expandDividerView = HotseatDividerView(context)
        val dividerItem = buildExpandDividerItem(HotseatItemUtils.getExceptExpandItemCount(launcher.hotseat))
        expandDividerView!!.tag = dividerItem
        return expandDividerView!!
    }

    @JvmStatic
    fun createSubscribeDividerView(launcher: Launcher): HotseatDividerView{
        val context: Context = launcher.applicationContext
        subscribeDividerView = HotseatDividerView(context)
        val dividerItem = buildSubscribeDividerItem(HotseatItemUtils.getSubscribeItemCount(launcher.hotseat))
        subscribeDividerView!!.tag = dividerItem
        return subscribeDividerView!!
    }

    /**
     * Returns true only when every requested divider type is found among the hotseat's
     * HotseatDividerView children. On the main thread the map is a plain ArrayMap. Off it, the map
     * is concurrent because the main thread writes while the caller reads.
     */
    private fun dividerViewStateCheckInner(launcher: Launcher, vararg dividerTypes: Int): Boolean {
        val checkMap: MutableMap<Int, Boolean> =
            if (Looper.getMainLooper() == Looper.myLooper()) ArrayMap<Int, Boolean>()
            else ConcurrentHashMap<Int, Boolean>()
        //ConcurrentHashMap 用的是cas ，key value 不能为空,初始值给一个
        for (dividerType in dividerTypes) {
            checkMap.put(dividerType, false)
        }
        // 标记hotseat中实际存在的分隔线类型
        val runnable = Runnable {
            val shortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
            val count = shortcutsAndWidgets.childCount
            for (i in 0 until count) {
                val hotseatView = shortcutsAndWidgets.getChildAt(i)
                if (hotseatView is HotseatDividerView && hotseatView.getTag() is ItemInfo) {
                    val itemInfo: ItemInfo = hotseatView.getTag() as ItemInfo
                    // Marks whatever itemType the divider view carries, including types that were
                    // not requested; the final filter ignores those keys.
                    checkMap.put(itemInfo.itemType, true)
                }
            }
        }
        // The children are read only on the main thread, either inline or by posting and waiting;
        // a timeout or other failure falls through to onFailure.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            runCatching {
                CompletableFuture.runAsync(
                    runnable, Executors.MAIN_EXECUTOR
                ).get(DIVIDER_STATE_CHECK_FUTURE_TIMEOUT, TimeUnit.MILLISECONDS)
            }.onFailure {
                for (element in dividerTypes) {
                    // Since && binds tighter than ||, this reads as (201 and an expand view is
                    // cached) or (203 and a subscribe view is cached); any other type becomes
                    // false.
                    checkMap[element] =
                        (element == 201) && (getExpandDividerView()
                            != null) || (element == 203) && (getSubscribeDividerView() != null)
                }
                LogUtils.e(
                    TAG, "timeout -- error:dividerTypes= " + dividerTypes.contentToString() + "," + it
                )
            }
        }
        // Looks for a requested type still marked false; for example, a request for 203 with only
        // a 201 view present finds 203 false and returns false.
        return !(checkMap.entries.stream()
            .filter { entry -> entry.value == false && dividerTypes.contains(entry.key) }
            .findFirst().orElse(null) != null)
    }
    @JvmStatic
    fun getDividerCount(): Int {
        return getDividerCount(false)
    }

    @JvmStatic
    fun getDividerCount(withStateCheck: Boolean): Int {
        val appState = LauncherAppState.getInstanceNoCreate()
        val context: Context = appState?.model?.launcher ?: return 0
        // Takes the window bounds from the launcher's current configuration so the fold helper
        // judges the display as the activity sees it.
        val windowBounds = context.resources.configuration.windowConfiguration.bounds
        // 折叠屏处于折叠状态时不计算分隔线
        val isDeviceFolded = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(windowBounds)
        if (isDeviceFolded) {
            return 0
        }
        var dividerCount = 0
        if (hasSubscribeDividerView(withStateCheck)) {
            dividerCount++
            if (LogUtils.isLoggableVerbose()){
                LogUtils.v(TAG, "getDividerCount : hasSubscribeDividerView = true");
            }
        }

        if (hasExpandDividerView(withStateCheck)) {
            dividerCount++
            if (LogUtils.isLoggableVerbose()){
                LogUtils.v(TAG, "getDividerCount : hasExpandDividerView = true");
            }
        }

        return dividerCount;
    }
}
