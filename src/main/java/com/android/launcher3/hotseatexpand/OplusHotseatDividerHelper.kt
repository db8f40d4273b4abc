/*
 * Owns the single hotseat divider view and decides when the divider is added to or removed from
 * the hotseat layout and the background data model. The shared state is dividerView.
 * creatHotseatDivider and setDividerView replace it, hasDividerView reads it, and the add and
 * remove paths keep the workspace view and the model item matched to it. Adding during a drag is
 * deferred: a runnable is stored and run once at drag end, while removal after a delete is
 * debounced on the main handler. The add, remove and need-add paths look up the launcher through
 * LauncherAppState and do nothing when it is absent.
 */
package com.android.launcher3.hotseatexpand

import com.android.common.LauncherApplication
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.Executors

object OplusHotseatDividerHelper {
    private const val TAG = "OplusHotseatDividerHelper"
    private var dividerView: OplusHotseatDividerView? = null
    /**
     * The value is read from resources only on first access, then reused.
     */
    val dividerWidth: Int by lazy {
        LauncherApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.hotseat_divider_width)
    }
    private const val REMOVE_DIVIDER_RUNNABLE_DELAY = 50L

    private var addDividerRunnable: Runnable? = null
    /**
     * A single runnable instance is reused so that removeCallbacks can cancel a pending check.
     */
    private var removeDividerRunnable: Runnable = Runnable { removeDividerViewIfNecessary() }

    var addedDividerForDragInFlag = false
        set(value) {
            field = value
        }
        get() = field


    @JvmStatic
    fun creatHotseatDivider(launcher: Launcher): OplusHotseatDividerView {
        // Replaces any earlier divider reference and does not remove the old view from its parent.
        dividerView = OplusHotseatDividerView(launcher.applicationContext)
        val itemInfo = ItemInfo()
        // 201 为分割线类型
        itemInfo.itemType = 201
        // The divider is placed right after the normal icons, so 4 normal icons put it at column
        // 4, with screenId and rank set to the same index.
        val index = launcher.hotseat.normalIconCount
        itemInfo.cellX = index
        itemInfo.cellY = 0
        itemInfo.screenId = index
        itemInfo.rank = index
        itemInfo.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT
        dividerView?.tag = itemInfo
        return dividerView as OplusHotseatDividerView
    }

    @JvmStatic
    fun getDividerView(): OplusHotseatDividerView? {
        return dividerView
    }

    // 检查是否有分割线 view，如果没有，数据也要删掉
    @JvmStatic
    fun dividerViewStateCheck(launcher: Launcher) {
        // Nothing is checked when no divider reference exists or the screen lacks expand support.
        if (!hasDividerView()) return
        val mShortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
        var hasDividerViewInHotseatLayout = false
        for (i in 0 until mShortcutsAndWidgets.childCount) {
            val view = mShortcutsAndWidgets.getChildAt(i)
            if (view is OplusHotseatDividerView) hasDividerViewInHotseatLayout = true
        }
        LogUtils.d(
            "Hotseat_expand", TAG,
            "dividerViewStateCheck,hasDividerViewInHotseatLayout:$hasDividerViewInHotseatLayout"
        )
        // A divider reference that is missing from the hotseat children means view and data
        // disagree, so all expand items in background data are cleared, not only the divider.
        if (!hasDividerViewInHotseatLayout) {
            OplusHotseatExpandUtils.clearBgDataExpandItems()
        }
    }

    // 是否有分割线
    @JvmStatic
    fun hasDividerView(): Boolean {
        // On screens without expand support this returns false even after a divider view has been
        // created.
        if(!ScreenUtils.isSupportDockerExpandScreen()) return false
        return dividerView != null
    }

    @JvmStatic
    fun hasDividerViewInLogic(): Boolean {
        // Also requires the expand switch, so a divider view can exist while this returns false.
        return hasDividerView() && OplusHotseatExpandSwitchManager.isSwitchOn()
    }

    @JvmStatic
    fun removeDividerViewIfNecessary() {
        val app = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = app.model.launcher ?: return
        val hasDivider = hasDividerView()
        // An empty hotseat still gets a layout request after its last child is gone.
        if (launcher.hotseat.shortcutsAndWidgets.childCount == 0) {
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "hotseat has no child to requestLayout"
            )
            launcher.hotseat.requestLayout()
        }
        LogUtils.d(
            "Hotseat_expand", TAG,
            "removeDividerViewIfNecessary,hasDividerView:$hasDivider"
        )
        // The view is removed from the workspace, its tag item from the model, and then the
        // reference is cleared. If no divider exists or normal items remain on the left, nothing
        // changes.
        if (hasDivider && !OplusHotseatExpandUtils.hasNormalItemInLeftArea()) {
            launcher.workspace.removeWorkspaceItem(dividerView)
            dividerView?.tag?.let {
                if (it is ItemInfo) {
                    LogUtils.d(
                        "Hotseat_expand",
                        TAG,
                        "removeDividerView,right now:$it"
                    )
                    launcher.model.mBgDataModel.removeItem(launcher.applicationContext, it)
                }
            }
            setDividerView(null)
        }
    }

    @JvmStatic
    fun getDividerViewWidth(): Int {
        return dividerWidth
    }

    // 检查是否是否需要添加分割线
    @JvmStatic
    fun isNeedAddDivider(): Boolean {
            val app = LauncherAppState.getInstanceNoCreate() ?: return false
            val launcher = app.model.launcher ?: return false
            val mShortcutsAndWidgets = launcher.hotseat.mShortcutsAndWidgets
            val childCount = mShortcutsAndWidgets.childCount
            var hasRightArea = false
            var hasLeftNormalArea = false
            // Example: children typed [normal, normal, 202] give true, while [202, 202] or
            // [normal, 201] give false. Children whose tag is not an ItemInfo are ignored.
            for (i in 0 until childCount) {
                val itemInfo = mShortcutsAndWidgets.getChildAt(i).tag
                if (itemInfo != null && itemInfo is ItemInfo) {
                    LogUtils.d("Hotseat_expand", TAG, "isNeedShowDivider:$itemInfo")
                    val itemType = itemInfo.itemType
                    // 202 为拓展应用类型，201 为分割线类型
                    if (itemType != 202 && itemType != 201) {
                        hasLeftNormalArea = true
                    }
                    if (itemType == 202) {
                        hasRightArea = true
                    }
                }
            }

            return hasRightArea && hasLeftNormalArea
    }

    // 添加分割线的条件
    // 1、hotseat 需要有 1 个及以上的常规应用 2、hotseat 需要有 1 个及以上的拓展应用 3、hotseat 中不能有分割线，不能重复添加
    // 移除分割线的条件
    // 1、hotseat 的左侧没有常规应用
    @JvmStatic
    fun addDividerViewIfNecessary() {
        val app = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = app.model.launcher ?: return
        LogUtils.d("Hotseat_expand", TAG, "addDividerViewIfNecessary")

        // 先判断是否已经有分割线，再判断是否满足添加分割线的条件
        val hasDivider = hasDividerView()
        // The check for an existing divider comes first, so a repeat call while a divider exists
        // never creates a duplicate.
        if (!hasDivider && isNeedAddDivider()) {
            addedDividerForDragInFlag = true
            creatHotseatDivider(launcher)
            val lp = dividerView?.tag as? ItemInfo
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "addDividerView,dividerView:$dividerView"
            )
            // The same ItemInfo object is both the view's tag and the model item, so both share
            // one set of position values.
            launcher.workspace.addInScreen(dividerView, dividerView?.tag as? ItemInfo)
            launcher.model.mBgDataModel.addItem(launcher.applicationContext, lp, true)
        }
    }

    // 构建 hotseat 分割线的 item 数据
    @JvmStatic
    fun buildHotseatDividerItem(index: Int): ItemInfo {
        val itemInfo = ItemInfo()
        itemInfo.itemType = 201
        itemInfo.cellX = index
        itemInfo.cellY = 0
        itemInfo.screenId = index
        itemInfo.rank = index
        itemInfo.container = LauncherSettings.Favorites.CONTAINER_HOTSEAT
        return itemInfo
    }

    @JvmStatic
    fun removeDividerAfterDeleteView() {
        LogUtils.d(
            "Hotseat_expand", TAG,
            "check and removeDividerViewIfNecessary"
        )
        // Cancelling before posting merges deletes that arrive within 50 ms into a single removal
        // check.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(removeDividerRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(
            removeDividerRunnable,
            REMOVE_DIVIDER_RUNNABLE_DELAY
        )
    }

    @JvmStatic
    fun initAddDividerRunnable(itemInfo: ItemInfo) {
        // Until enableUpdateExpandFlag is set, no runnable is stored and any earlier one stays as
        // it was.
        if (!OplusHotseatExpandDataManager.enableUpdateExpandFlag) {
            LogUtils.d("Hotseat_expand", TAG, "initAddDividerRunnable not finish bind return")
            return
        }
        // 拓展应用和分割线不触发添加分割线
        if (itemInfo.itemType != 202 &&
            itemInfo.itemType != 201
        ) {
            // The runnable is stored, not run, and waits for
            // addDividerAndUpdateExpandItemWhenDragEnd. A later call replaces one that has not
            // run, while expand or divider items leave the stored one unchanged.
            addDividerRunnable = Runnable {
                LogUtils.d(
                    "Hotseat_expand", TAG,
                    "initAddDividerRunnable,itemInfo:$itemInfo"
                )
                addDividerViewIfNecessary()
                // The package key gets the same user 999 suffix used by the folded-screen
                // duplicate check.
                var pkg = itemInfo.targetPackage
                if (itemInfo.user.identifier == 999) {
                    pkg = "${pkg}_999"
                }
                OplusHotseatExpandDataManager.checkAndRemoveDuplicateItem(pkg, false, 50L)
            }
        }
    }

    @JvmStatic
    fun addDividerAndUpdateExpandItemWhenDragEnd() {
        // Runs the stored runnable at most once, and clearing it stops a second drag end from
        // repeating the add and duplicate check.
        addDividerRunnable?.run()
        addDividerRunnable = null
    }

    @JvmStatic
    fun setDividerView(view: OplusHotseatDividerView?) {
        LogUtils.d("Hotseat_expand", "setDividerView:$view")
        // Passing null marks the divider gone, after which hasDividerView returns false.
        dividerView = view
    }
}
