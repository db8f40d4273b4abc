/*
 * Checks, queries and adjusts the launcher's hotseat when it holds expand items, an expand
 * divider, subscribe items and a subscribe divider beside the normal icons. The consistency checks
 * walk the children of the hotseat's ShortcutAndWidgetContainer, compare their cellX positions and
 * counts against ordering rules, and return true when the layout breaks a rule. The query helpers
 * read either those live views or the BgDataModel workspace items filtered to container -101 and
 * sorted by cellX. Expand entries are keyed by a compact string made of package, "_userid_", user
 * id, "_from_" and type. getCompactPackageName builds that string, and getRealPkgName, getUserId
 * and getFileType take it apart. Click interception decides whether tapping an expand item starts
 * a PocketStudio task or an app-connect service instead of a normal activity launch, and a
 * debounced runnable on the docker task executor logs item counts after background fold changes.
 */
package com.android.launcher3.hotseat.expand

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Debug
import android.os.Process
import android.os.ServiceManager
import android.text.TextUtils
import android.view.View
import android.view.ViewParent
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatRebindUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Supplier

object ExpandUtils {

    private const val TAG = "ExpandUtils"
    /**
     * Action and extra key of the broadcast sent by sendBroadCastFeedbackExpandItemClickEvent; the
     * extra carries the clicked package name.
     */
    private const val ACTION_DOCKER_EXPAND_ITEM_CLICK = "launcher_docker_expend_item_click"
    private const val EXPAND_ITEM_CLICK_PKG_KEY = "click_pkg"

    /**
     * Separators of the compact package key. With package "pkg", user 10 and type 1 the key reads
     * "pkg_userid_10_from_1", and the parsing helpers below depend on these exact strings.
     */
    const val EXPAND_USER_SUFFIX = "_userid_"
    const val EXPAND_FORM_SUFFIX = "_from_"
    const val CLONE_APP_PKG_SUFFIX = "_999"
    const val SPLIT_SCREEN_ITEM_SUFFIX = "_splitScreen"
    const val SPLIT_SCREEN_ITEM_SPLIT = "_"
    const val SPLIT_SCREEN_ITEM_SPLIT_ID = "/"
    const val SPLIT_SCREEN_ITEM_SPLIT_TASK = "|"

    /**
     * Colour picked by the most recent getHotseatNormalBgDrawable call from the taskbar flag and
     * wallpaper brightness. It stays 0 until that method has run.
     */
    var hotSeatBgColor = 0

    /** The expand area's error check of the hotseat expand utilities (it may force a reload). */
    @JvmStatic
    fun expandStateErrorCheck(isFoldedScreenCheck: Boolean): Boolean =
        com.android.launcher3.hotseatexpand.OplusHotseatExpandUtils.expandStateErrorCheck(
            isFoldedScreenCheck
        )

    /**
     * Checks whether the hotseat's normal items, expand divider and expand items are out of order.
     */
    @JvmStatic
    fun checkExpandErrorState(launcher: Launcher): Boolean {
        // A missing hotseat or container leaves nothing to check, so no error is reported.
        val hotseat = launcher.hotseat
        val parent = hotseat?.mShortcutsAndWidgets
        parent ?: return false

        val childCount = parent.childCount
        LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,childCount:$childCount")
        if (childCount == 0) return false

        // The sentinels -1, MIN_VALUE and MAX_VALUE mean "not seen", so the tests below can tell
        // an absent divider or an empty group from a real position.
        var maxNormalCellX = -1
        var dividerCellX = Int.MIN_VALUE
        var minExpandCellX = Int.MAX_VALUE

        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            if (tag != null && tag is ItemInfo) {
                val info = tag
                // Items of type 201 set dividerCellX, and the last one seen wins. Items of type
                // 202 lower minExpandCellX. Every other ItemInfo advances maxNormalCellX by one,
                // so with three such items it ends at 2 whatever their cellX values are.
                when (info.itemType) {
                    201 -> {
                        dividerCellX = info.cellX
                    }
                    202 -> {
                        if (info.cellX < minExpandCellX) {
                            minExpandCellX = info.cellX
                        }
                    }
                    else -> {
                        maxNormalCellX ++
                    }
                }
            }
        }

        // Only logged; the verdict below does not depend on whether a divider view exists.
        val hasExpandDividerView = HotseatDividerHelper.hasExpandDividerView()
        LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck,maxNormalCellX:$maxNormalCellX" +
                ",dividerCellX:$dividerCellX,minExpandCellX:$minExpandCellX,hasExpandDividerView:$hasExpandDividerView")

        // A divider passes only when it sits strictly between the other items and the 202 group.
        // For example, maxNormalCellX 2, divider at 3 and minExpandCellX 4 passes, while a divider
        // at 2 or a 202 item at 3 fails. With no 202 items, minExpandCellX stays MAX_VALUE and
        // only the left bound applies.
        if (dividerCellX != Int.MIN_VALUE && (dividerCellX <= maxNormalCellX || minExpandCellX <= dividerCellX)) {
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck divider cellX error")
            return true
        }
        // Having both groups present with no 201 item between them is an error. A hotseat holding
        // only one of the groups, with no divider, passes.
        return if (dividerCellX == Int.MIN_VALUE && maxNormalCellX != -1 && minExpandCellX != Int.MAX_VALUE) {
            LogUtils.d("Hotseat_expand", TAG, "expandStateErrorCheck no divider error")
            true
        } else false
    }

    /**
     * Stricter check for taskbar layouts that also validates subscribe items and both dividers. It
     * classifies children through HotseatItemUtils instead of raw item types, returns true at the
     * first rule broken in the order written below, and returns false when all rules pass.
     */
    @JvmStatic
    fun checkExpandErrorStateWithTaskbar(launcher: Launcher): Boolean {
        val hotseat = launcher.hotseat
        val parent = hotseat?.mShortcutsAndWidgets
        parent ?: return false

        val childCount = parent.childCount
        LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar,childCount:$childCount")
        if (childCount == 0) return false

        // Unlike checkExpandErrorState, maxNormalCellX here is the real largest cellX among normal
        // items.
        var maxNormalCellX = -1
        var normalItemCount = 0
        var subscribeCount = 0
        var maxSubscribeCellX = -1
        var subscribeDividerCellX = Int.MIN_VALUE
        var subscribeDividerCount = 0
        var dividerCellX = Int.MIN_VALUE
        var expandDividerCount = 0
        var expandItemCount = 0
        var minNormalCellX = Int.MAX_VALUE
        var minExpandCellX = Int.MAX_VALUE
        // Pixel edges of attached normal and expand views are gathered only for the log line; no
        // rule below reads them.
        var maxNormalXPos = 0.0f
        var minExpandXPos = Float.MAX_VALUE

        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            if (tag != null && tag is ItemInfo) {
                val info = tag
                // The if-else chain gives each child at most one category, tested in this order,
                // so an item matching several predicates counts only under the first one it
                // matches.
                if (HotseatItemUtils.isSubscribeItem(info)) {
                    subscribeCount ++
                    if (info.cellX > maxSubscribeCellX) {
                        maxSubscribeCellX = info.cellX
                    }
                } else if (HotseatItemUtils.isSubscribeDividerItem(info)) {
                    subscribeDividerCellX = info.cellX
                    subscribeDividerCount ++
                } else if (HotseatItemUtils.isNormalItem(info)) {
                    normalItemCount ++
                    if (info.cellX < minNormalCellX) {
                        minNormalCellX = info.cellX
                    }
                    if (info.cellX > maxNormalCellX) {
                        maxNormalCellX = info.cellX
                    }
                    // Only views attached to a window contribute to the pixel extremes; detached
                    // children are left out.
                    if (child.isAttachedToWindow && (child.x + child.width) > maxNormalXPos) {
                        maxNormalXPos = child.x + child.width
                    }
                } else if (HotseatItemUtils.isExpandDividerItem(info)) {
                    expandDividerCount ++
                    dividerCellX = info.cellX
                } else if (HotseatItemUtils.isExpandItem(info)) {
                    expandItemCount ++
                    if (info.cellX < minExpandCellX) {
                        minExpandCellX = info.cellX
                    }
                    if (child.isAttachedToWindow && child.x < minExpandXPos) {
                        minExpandXPos = child.x
                    }
                }
            }
        }

        // The model's subscribe items are compared with the bound views to catch subscribe entries
        // that exist in the data but have no view.
        val bgDataSubscribeItems = HotseatItemUtils.getBgDataSubscribeItems(launcher)
        val bgDataSubscribeItemCount = bgDataSubscribeItems.size

        LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar" +
                ",subscribeCount:$subscribeCount" +
                ",maxSubscribeCellX:$maxSubscribeCellX" +
                ",subscribeDividerCellX:$subscribeDividerCellX" +
                ",subscribeDividerCount:$subscribeDividerCount" +
                ",minNormalCellX:$minNormalCellX" +
                ",maxNormalCellX:$maxNormalCellX" +
                ",expandDividerCellX:$dividerCellX" +
                ",expandDividerCount:$expandDividerCount" +
                ",minExpandCellX:$minExpandCellX" +
                ",normalItemCount:$normalItemCount" +
                ",bgDataSubscribeItemCount:$bgDataSubscribeItemCount" +
                ",expandItemCount:$expandItemCount" +
                ",maxNormalXPos:$maxNormalXPos" +
                ",minExpandXPos:$minExpandXPos" +
                ",container.isInLayout=${parent.isInLayout}")

        // check Subscribe and SubscribeDivider cell position
        if (subscribeCount > 0 && maxSubscribeCellX > subscribeCount - 1) {
            // Subscribe items must fill cells 0 to subscribeCount - 1. Two of them with the larger
            // at cellX 2 give 2 > 1, which fails.
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar subscribe cellX error")
            return true
        }
        // The subscribe divider must sit left of every normal item, so with the first normal item
        // at cellX 2 a divider at 2 or beyond fails. With no normal items, minNormalCellX stays
        // MAX_VALUE and this rule passes.
        if (subscribeDividerCellX != Int.MIN_VALUE && subscribeDividerCellX >= minNormalCellX) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar subscribeDividerCellX error")
            return true
        }
        // Subscribe items next to normal items need a subscribe divider between them; subscribe
        // items alone need none.
        if (subscribeCount > 0
            && minNormalCellX != Int.MAX_VALUE && subscribeDividerCellX == Int.MIN_VALUE) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar no subscribeDivider error")
            return true
        }
        // check Divider and Expand
        if (dividerCellX != Int.MIN_VALUE && (dividerCellX <= maxNormalCellX || minExpandCellX <= dividerCellX)) {
            // Same divider rule as checkExpandErrorState, but against the true largest normal
            // cellX. Normal items up to cellX 3, a divider at 4 and the first expand item at 5
            // passes.
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar divider cellX error")
            return true
        }
        // Normal and expand items both present with no expand divider between them is an error.
        if (dividerCellX == Int.MIN_VALUE && maxNormalCellX != -1 && minExpandCellX != Int.MAX_VALUE) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar no expand divider")
            return true
        }
        // An expand divider with no expand item anywhere counts as an error.
        if (dividerCellX != Int.MIN_VALUE && expandItemCount == 0) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar expand divider error")
            return true
        }
        // Subscribe items present in the model but none bound as views means the views lag behind
        // the data.
        if (bgDataSubscribeItemCount > 0 && subscribeCount == 0) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar subscribe error")
            return true
        }
        // More than one divider of either kind is an error, whatever their positions.
        if (subscribeDividerCount > 1 || expandDividerCount > 1) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar divider count error")
            return true
        }
        // both dividers present without any normal or expand item
        if (subscribeDividerCellX != Int.MIN_VALUE &&
            normalItemCount == 0 && expandItemCount == 0 && dividerCellX != Int.MIN_VALUE) {
            LogUtils.d("Hotseat_expand", TAG, "checkExpandErrorStateWithTaskbar subscribeDivider state error")
            return true
        }
        return false
    }

    /**
     * Returns true if the hotseat of the folded screen holds any item that is not a normal item.
     */
    @JvmStatic
    fun checkFoldedScreenExpandErrorState(launcher: Launcher?): Boolean {
        LogUtils.d("Hotseat_expand", TAG, "checkFoldedScreenExpandErrorState")
        // A null launcher, a missing hotseat or a missing container all yield false. The first
        // non-normal item found returns true, so only that one item is logged.
        val hotseat = launcher?.hotseat
        val parent = hotseat?.mShortcutsAndWidgets
        parent ?: return false

        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            if (child != null) {
                val tag = child.tag
                if (tag != null && tag is ItemInfo) {
                    if (!HotseatItemUtils.isNormalItem(tag)) {
                        LogUtils.d("Hotseat_expand", "checkFoldedScreenExpandErrorState,foldedScreen has unNormal item:$tag")
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Checks that every expand item has a target component and an intent.
     */
    @JvmStatic
    fun checkItemInfoEffectiveness(checkViews: ArrayList<View>): Boolean {
        // An empty list returns true. Each tag is cast without a check, so every view passed in
        // must carry an ItemInfo tag or the cast throws. Items whose type is not 202 are skipped,
        // and the first 202 item missing its target component or intent returns false.
        for (view in checkViews) {
            val itemInfo = view.tag as ItemInfo
            if (itemInfo.itemType == 202) {
                if (itemInfo.targetComponent == null || itemInfo.getIntent() == null) {
                    LogUtils.d("Hotseat_expand", TAG, "checkItemInfoEffectiveness error, itemInfo:$itemInfo")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Removes every expand and expand-divider item from the background model, then drops the
     * cached divider view. Nothing happens when no launcher is bound to the model.
     */
    @JvmStatic
    fun clearBgDataExpandItems() {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
        if (launcher != null) {
            // Matches are first copied into a separate list, so removeItem never changes
            // workspaceItems while the filter is still walking it.
            val expandItems = CopyOnWriteArrayList<ItemInfo>()
            launcher.model.mBgDataModel.workspaceItems.filter { workspaceItems ->
                workspaceItems.run {
                    HotseatItemUtils.isExpandDividerItem(this) || HotseatItemUtils.isExpandItem(this)
                }
            }.toCollection(expandItems)
            for (itemInfo in expandItems) {
                LogUtils.d("Hotseat_expand", TAG, "clearBgDataExpandItems$itemInfo")
                // Each item is removed in its own call, passed as a one-element array to the
                // vararg parameter.
                launcher.model.mBgDataModel.removeItem(launcher.applicationContext, *arrayOf(itemInfo))
            }
            // set mExpandDividerView to null
            HotseatDividerHelper.setExpandDividerView(null)
        }
    }

    /**
     * Returns the child's parent as a View. For a detached child whose tag is an expand item on
     * devices with docker expand support, it falls back to the bound launcher's hotseat container.
     * In every other case, a missing or non-View parent gives null.
     */
    @JvmStatic
    fun ensureHotseatExpandItemParent(child: View): View? {
        var view = child
        var parent: ViewParent? = view.parent
        if (parent == null) {
            // parent is null, just check and get hotseat as the parent of ExpandItem temporary
            if (FeatureOption.sIsSupportDockerExpandDevice) {
                val tag = view.tag
                val info: ItemInfo? = if (tag != null && tag is ItemInfo) tag else null
                if (info != null && HotseatItemUtils.isExpandItem(info)) {
                    //get hotseat as the ExpandItem parent
                    val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                    parent = launcher?.getHotseat()?.shortcutsAndWidgets
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Hotseat_expand", TAG, "ensureHotseatExpandItemParent:$parent")
                    }
                }
            }
        }
        val finalView = if (parent is View) parent else null
        return finalView
    }

    /**
     * Counts model items in container -101 that are neither expand nor expand-divider items; every
     * other hotseat item, of whatever kind, is included in the count.
     */
    @JvmStatic
    fun getBgDataHotseatExceptExpandItemsCount(launcher: Launcher): Int {
        val expandList = ArrayList<ItemInfo>()
        val workspaceItems0 = launcher.model.mBgDataModel.workspaceItems
        val expandList0 = ArrayList<ItemInfo>()
        for (workspaceItems in workspaceItems0) {
            // -101: hotseat container
            val flag: Boolean = if (-101 == workspaceItems.container && !(
                        HotseatItemUtils.isExpandDividerItem(
                            workspaceItems
                        ) || HotseatItemUtils.isExpandItem(workspaceItems)
                        )) true else false
            if (flag) expandList0.add(workspaceItems)
        }
        expandList.addAll(expandList0)
        return expandList.size
    }

    /**
     * Returns model items in container -101 that are expand or expand-divider items, sorted by
     * ascending cellX, so the divider appears among them in cell order.
     */
    @JvmStatic
    fun getBgDataHotseatExpandAndDividerItems(launcher: Launcher): ArrayList<ItemInfo> {
        val expandList = ArrayList<ItemInfo>()
        val workspaceItems0 = launcher.model.mBgDataModel.workspaceItems
        val expandList0 = ArrayList<ItemInfo>()
        for (workspaceItems in workspaceItems0) {
            val flag: Boolean = if (-101 == workspaceItems.container &&
                (HotseatItemUtils.isExpandItem(workspaceItems)
                        || HotseatItemUtils.isExpandDividerItem(workspaceItems))) true else false
            if (flag) expandList0.add(workspaceItems)
        }
        expandList.addAll(expandList0)

        if (expandList.isNotEmpty()) {
            expandList.sortWith(CellXPositionComparator())
        }
        return expandList
    }

    /**
     * Like getBgDataHotseatExpandAndDividerItems but keeps expand items only. The filter runs over
     * a fresh ArrayList copy of workspaceItems and skips null entries.
     */
    @JvmStatic
    fun getBgDataHotseatExpandItems(launcher: Launcher): ArrayList<ItemInfo> {
        val expandList = ArrayList<ItemInfo>()
        val newWorkspaceItems =
            ArrayList<ItemInfo>(launcher.model.mBgDataModel.workspaceItems)
        val expandList0 = ArrayList<ItemInfo>()
        for (workspaceItems in newWorkspaceItems) {
            val flag: Boolean = if (workspaceItems != null &&
                -101 == workspaceItems.container &&
                HotseatItemUtils.isExpandItem(workspaceItems)
            ) true else false
            if (flag) expandList0.add(workspaceItems)
        }
        expandList.addAll(expandList0)

        if (expandList.isNotEmpty()) {
            expandList.sortWith(CellXPositionComparator())
        }
        return expandList
    }

    /**
     * get the size of all the hotseat items from launcher bgDataModel
     * @param bgDataModel launcher bgDataModel
     */
    @JvmStatic
    fun getBgDataHotseatItemCount(bgDataModel: BgDataModel?): Int {
        bgDataModel ?: return 0
        val listItems = ArrayList<ItemInfo>()
        bgDataModel.workspaceItems?.let {
            // The items are copied into a CopyOnWriteArrayList and counted over that snapshot. A
            // null model or null workspaceItems gives 0.
            val iterator = CopyOnWriteArrayList(it).iterator()
            while (iterator.hasNext()) {
                val itemInfo = iterator.next()
                val flag: Boolean = if (-101 == itemInfo.container)
                    true else false
                if (flag) listItems.add(itemInfo)
            }
        }
        return listItems.size
    }


    /**
     * get the size of all the hotseat items from launcher bgDataModel
     * @param launcher launcher
     */
    @JvmStatic
    fun getBgDataHotseatItemsCount(launcher: Launcher): Int {
        return getBgDataHotseatItemCount(launcher.model.mBgDataModel)
    }

    /**
     * 包名压缩。要在包名后面加 _userid_$userId,在userId后面加_from_$type
     */
    @JvmStatic
    fun getCompactPackageName(pkgName: String, userId: Int?, type: Int = 0): String {
        // With a null userId the template writes "null", for example "pkg_userid_null_from_0".
        // getUserId cannot parse that and falls back to the calling process's user.
        return "$pkgName${EXPAND_USER_SUFFIX}${userId}${EXPAND_FORM_SUFFIX}${type}"
    }

    /**
     * Clears the caller's list, then fills it with bound expand items sorted by cellX. With no app
     * state or no bound launcher, the cleared list is returned empty.
     */
    @JvmStatic
    fun getCurrentExpandItem(curExpandItems: ArrayList<ItemInfo>): ArrayList<ItemInfo> {
        curExpandItems.clear()
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return curExpandItems
        val launcher = launcherAppState.model.launcher ?: return curExpandItems
        // in the folded state, read the expand items from the background data model
        val config = launcher.resources.configuration
        // On a folded small screen the live hotseat is not read. A new list built from the model
        // is returned instead, and the caller's list stays cleared.
        val isScreenFoldedSmall = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(config.windowConfiguration.getBounds())
        if (isScreenFoldedSmall) {
            return getBgDataHotseatExpandItems(launcher)
        }

        // This path needs a bound hotseat and container; they are read here without null checks.
        val hotseat = launcher.hotseat
        val parent = hotseat.mShortcutsAndWidgets
        val childCount = parent.childCount
        LogUtils.d("Hotseat_expand", TAG, "getCurrentExpandItem,childCount:$childCount")
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            // Only WorkspaceItemInfo tags are considered, so expand items carried by other
            // ItemInfo types are not collected.
            if (tag != null && tag is WorkspaceItemInfo) {
                val info = tag
                if (HotseatItemUtils.isExpandItem(info)) {
                    curExpandItems.add(info)
                }
            }
        }
        if (curExpandItems.isNotEmpty()) {
            curExpandItems.sortWith(CellXPositionComparator())
        }
        return curExpandItems
    }

    /**
     * Overload that starts from a new empty list.
     */
    @JvmStatic
    fun getCurrentExpandItem(): ArrayList<ItemInfo> {
        return getCurrentExpandItem(ArrayList<ItemInfo>())
    }

    /**
     * Reads the number after the last "_from_": "pkg_userid_10_from_3" gives 3. A key without the
     * separator, or with a non-numeric tail, gives 0 because runCatching swallows the parse
     * failure.
     */
    @JvmStatic
    fun getFileType(pkg: String): Int {
        var type = 0
        if (pkg.contains(EXPAND_FORM_SUFFIX)) {
            val pkgItems = pkg.split(EXPAND_FORM_SUFFIX)
            if (pkgItems.size > 1) {
                runCatching {
                    type = pkgItems[pkgItems.size - 1].toInt()
                }
            }
        }
        return type
    }

    /**
     * Finds the visible expand item with the smallest cellX whose compact key ExpandDataManager
     * lists under expandType or under type 4.
     */
    @JvmStatic
    fun getFirstExpandItem(container: ShortcutAndWidgetContainer, expandType: Int): View? {
        // childCount marks "not found" for index and also serves as the starting cellX bound, so
        // only items with cellX at most childCount can be picked.
        var index = container.childCount
        var cellX = index
        for (i in 0 until container.childCount) {
            val view = container.getChildAt(i)
            if (view.visibility != View.GONE) {
                val tag = view.tag
                if (tag != null && tag is ItemInfo) {
                    val info = tag as ItemInfo
                    // The >= test lets a later child with an equal cellX replace an earlier one.
                    if (HotseatItemUtils.isExpandItem(info) && cellX >= info.cellX) {
                        if (ExpandDataManager.findExpandItemByExpandType(HotseatItemUtils.getCompactTargetPackage(info), expandType)
                                || ExpandDataManager.findExpandItemByExpandType(HotseatItemUtils.getCompactTargetPackage(info), 4)) {
                            cellX = info.cellX
                            index = i
                        }
                    }
                }
            }
        }
        // If index still equals childCount, no match was found and null is returned.
        return if (index < container.childCount) container.getChildAt(index) else null
    }

    //get all expandItem and expandDivider view of hotseat
    @JvmStatic
    fun getHotseatExpandViews(): ArrayList<View> {
        var viewList = ArrayList<View>()
        val launcher = TaskbarUtils.getOplusLauncher()
        // With no launcher from TaskbarUtils or no hotseat container, an empty list comes back.
        // Found views keep the container's child order and are not sorted.
        val parent = launcher?.hotseat?.mShortcutsAndWidgets ?: return viewList
        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            val info = if (tag != null && tag is ItemInfo) tag else null
            if (HotseatItemUtils.isExpandItem(info) || HotseatItemUtils.isExpandDividerItem(info)) {
                child.let { viewList.add(it) }
            }
        }
        return viewList
    }

    /**
     * The taskbar feature flag chooses between two resource families, and wallpaper brightness
     * picks the bright or dark member of that family. The same choice is first applied to the
     * colour cached in hotSeatBgColor.
     */
    @JvmStatic
    @JvmOverloads
    fun getHotseatNormalBgDrawable(context: Context, radius: Float = -1.0f): Drawable? {
        hotSeatBgColor = if (FeatureOption.sIsSupportTaskBar) {
            context.getColor(
                if (WallpaperResolver.isWorkspaceWpBright()) {
                    R.color.hotseat_bg_bright_wallpaper
                } else {
                    R.color.hotseat_bg_dark_wallpaper
                }
            )
        } else {
            context.getColor(
                if (WallpaperResolver.isWorkspaceWpBright()) {
                    R.color.hotseat_bg_color_bright
                } else {
                    R.color.hotseat_bg_color
                }
            )
        }
        val background = if (FeatureOption.sIsSupportTaskBar)
            context.getDrawable(if (WallpaperResolver.isWorkspaceWpBright()){
                R.drawable.hotseat_bg_bright_wallpapaer
            } else {
                R.drawable.hotseat_bg_dark_wallpapaer
            })
        else context.getDrawable(
            if (WallpaperResolver.isWorkspaceWpBright()) R.drawable.hotseat_bg_bright
            else R.drawable.hotseat_bg
        )
        // The default radius of -1, or any other non-positive value, keeps the drawable's own
        // corners. A positive radius is applied only when the drawable is a GradientDrawable.
        if (radius > 0f && background is GradientDrawable) {
            background.cornerRadius = radius
        }
        return background
    }

    /**
     * Prefers the icon the task description already holds in memory; otherwise loads it from the
     * description's icon file for the given user.
     */
    @JvmStatic
    fun getIcon(desc: ActivityManager.TaskDescription, userId: Int): Bitmap? {
        return if (desc.inMemoryIcon != null) desc.inMemoryIcon
        else ActivityManager.TaskDescription.loadTaskDescriptionIcon(desc.iconFilename, userId)
    }

    /**
     * Cuts the compact key at the first "_userid_", so "pkg_userid_10_from_3" gives "pkg". A
     * string without that separator is returned unchanged.
     */
    @JvmStatic
    fun getRealPkgName(pkg: String): String {
        if (pkg.contains(EXPAND_USER_SUFFIX)) {
            val index = pkg.indexOf(EXPAND_USER_SUFFIX)
            return pkg.substring(0, index)
        }
        return pkg
    }

    /**
     * Parses the text between "_userid_" and "_from_", giving 10 for "pkg_userid_10_from_3". If
     * either separator is absent or the text is not an integer, the user of the calling process is
     * returned.
     */
    @JvmStatic
    fun getUserId(pkg: String): Int {
        if (pkg.contains(EXPAND_USER_SUFFIX) && pkg.contains(EXPAND_FORM_SUFFIX)) {
            // The return inside runCatching leaves getUserId directly. A NumberFormatException is
            // caught, and execution falls through to the default.
            runCatching {
                val userId = pkg.substringAfter(EXPAND_USER_SUFFIX).substringBefore(EXPAND_FORM_SUFFIX).toInt()
                return userId
            }
        }
        return Process.myUserHandle().identifier
    }

    @JvmStatic
    fun hasNormalItemInLeftArea(): Boolean {
        // Reports whether the bound hotseat holds at least one normal item, returning at the first
        // one found. Every tagged child up to that point is logged.
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return false
        val launcher = launcherAppState.model.launcher ?: return false

        val hotseat = launcher.hotseat
        val parent = hotseat.mShortcutsAndWidgets
        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            if (tag != null && tag is ItemInfo) {
                val info = tag
                LogUtils.d(TAG, "hasNormalItemInLeftArea:$info")
                if (HotseatItemUtils.isNormalItem(info)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Handles a tap on an item whose package, keyed with the item's user and type 0, is registered
     * in ExpandDataManager under type 2. Returns true only when that entry's start type is
     * "startService". Any other start type, a missing package, entry or intent, or an empty
     * app-connect list returns false and leaves the normal launch to the caller.
     */
    @JvmStatic
    fun injectAppConnectItemClicked(itemInfo: ItemInfo, context: Context): Boolean {
        if (itemInfo is WorkspaceItemInfo && ExpandDataManager.appConnectList.isNotEmpty()) {
            val key = getCompactPackageName(itemInfo.intent?.getPackage() ?: return false, itemInfo.user.identifier)
            if (!ExpandDataManager.findExpandItemByExpandType(key, 2)) {
                LogUtils.d("Hotseat_expand", TAG, "did not find item in app connect list. package:$key")
                return false
            }

            val expandItemInfo = ExpandDataManager.appConnectDataItemMap[key] ?: return false
            val appConnectIntent = expandItemInfo.intent ?: return false
            if ("startService" == expandItemInfo.startType) {
                try {
                    // App-connect data is cleared only when startService returns without throwing.
                    // The three caught exceptions are logged, and true is still returned.
                    context.startService(appConnectIntent)
                    ExpandDataManager.clearDockerAppConnectData(true)
                } catch (ex: ServiceManager.ServiceNotFoundException) {
                    LogUtils.e(TAG, "Unable to found service. tag=$itemInfo intent=${expandItemInfo.intent}", ex)
                } catch (ex: SecurityException) {
                    LogUtils.e(TAG, "Unable to start service. tag=$itemInfo intent=${expandItemInfo.intent}", ex)
                } catch (ex: IllegalStateException) {
                    LogUtils.e(TAG, "Unable to start service. tag=$itemInfo intent=${expandItemInfo.intent}", ex)
                } finally {
                    // Whether or not the service started, a Launcher context marks the recents
                    // relay interaction as clicked and drops its pending relay data.
                    LogUtils.d("Hotseat_expand", TAG, "start Service end.")
                    val launcher = context as? Launcher
                    val recentsView = launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
                    recentsView?.relayInteraction?.clicked = true
                    recentsView?.relayInteraction?.relayData = null
                }
                return true
            }
        }
        return false
    }

    /**
     * check if we should intercept the click of ExpandItem and do other operations.
     *
     * @param itemInfo
     * @return true: not start activity
     */
    @JvmStatic
    fun injectExpandItemClicked(view: View, itemInfo: ItemInfo, context: Context): Boolean {
        // Screens without docker expand support never intercept a click.
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }

        // While an app opening animation runs, taps on expand items are swallowed, so no second
        // launch starts.
        if (HotseatItemUtils.isExpandItem(itemInfo)
            && OplusAnimManager.getAnimController().isOpeningAnim()) {
            LogUtils.i(TAG, "App open anim running, ignore expand item click")
            return true
        }

        if (itemInfo is WorkspaceItemInfo) {
            val item = itemInfo as WorkspaceItemInfo
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "injectExpandItemClicked, IsMultipleTasks? : ${item.mIsMultipleTasks}"
                        + " ; IsPocketStudioVersion? : ${item.mIsPocketStudioVersion}" +
                        " ; isSupportPocketStudioLocal? : ${PocketStudioLocal.isSupport()}"+
                        " ; TaskID is: ${item.mPkgNamesForExpandItem} ")
            }
            // A multi-task item hands both tasks' base intents, ids and user ids to
            // PocketStudioLocal. Its result decides interception, and the app-connect check is
            // never reached on this path.
            if (item.mIsMultipleTasks) {
                val options = ActivityOptions.makeBasic();
                return PocketStudioLocal.start(
                        context,
                        listOf(item.task1.key.baseIntent, item.task2.key.baseIntent),
                        intArrayOf(item.task1.key.id,
                                   item.task2.key.id),
                        intArrayOf(item.task1.key.userId,
                                   item.task2.key.userId),
                        bundle = options.toBundle()!!);
            } else if (PocketStudioLocal.isSupport()
                    && item.mIsPocketStudioVersion) {
                // A single PocketStudio task needs a non-null task1 that PocketStudioLocal reports
                // as embedded. It also needs either its own embedded flag or a component
                // PocketStudioLocal accepts. If these fail, the click is not intercepted.
                if (item.task1 == null || !PocketStudioLocal.hasEmbeddedTask(item.task1)) {
                    LogUtils.d(TAG, "error when hasEmbedded")
                    return false
                }
                if (!(item.task1.hasEmbedded || PocketStudioLocal.sameComponent(item.task1.key?.getComponent()))) {
                    LogUtils.d(TAG, "error when hasEmbedded")
                    return false
                }

                val launcher = context as? Launcher
                // Launch options are built from the view only when panoramic mode is supported;
                // otherwise startActivityFromRecents receives null options.
                val options = launcher?.takeIf { PanoramaUtil.supportPanoramic() }
                        ?.getActivityLaunchOptions(view, null)
                // The launch is wrapped in a Supplier so it can run now or later from a transition
                // callback.
                val pendingTaskLaunch = Supplier<Boolean> {
                    ActivityManagerWrapper.getInstance().startActivityFromRecents(item.task1.key.id, options?.options)
                }
                // While a shell-transition recents animation runs, the task is not started at
                // once. The transition is ended first, and the launch runs from its completion
                // callback. The click counts as handled before the launch result is known.
                if (context is com.android.launcher.Launcher && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(context)) {
                    // won't start App immediately, should end Recent first.
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "ShellTransitionRecentAnimRunning TRUE," +
                                " interrupt animation and pending start PocketStudio's Task")
                    }
                    (context as com.android.launcher.Launcher).appTransitionManager.endAppTransition(
                            SpringAnimConstants.ReasonEndTransition.START_NEW_APP, false
                    ) { pendingTaskLaunch.get() }
                    return true
                }
                // A successful start from recents ends the click handling here.
                if (pendingTaskLaunch.get()) {
                    return true
                }
                // If the start failed on taskbar devices, task1 is cleared and the docker
                // recent-task data refreshed. In every failure case the click falls through to the
                // app-connect check.
                if (FeatureOption.sIsSupportTaskBar) {
                    item.task1 = null
                    ExpandDataManager.updateDockerRecentTaskData(context.applicationContext, true, false)
                }
            }
        }

        /*
           * 检查点击的App是否属于AppConnect列表
           * 是：启动相关Service，且拦截startActivity，直接退出
           */
        if (injectAppConnectItemClicked(itemInfo, context)) {
            return true
        }
        return false
    }

    @JvmStatic
    fun isAvailableAddToExpandPkg(pkg: String?): Boolean {
        // A package is accepted only when it is non-empty and the package manager returns a launch
        // intent for it.
        if (pkg == null || TextUtils.isEmpty(pkg)) {
            return false
        }
        val context = LauncherApplication.getAppContext()
        return context.packageManager.getLaunchIntentForPackage(pkg) != null
    }

    /**
     * just check ItemInfo belong with expand in folded small screen
     *
     */
    @JvmStatic
    fun isExpandItemShouldNotAddInFoldedSmallScreen(container: Int, child: View?): Boolean {
        // Returns false on non-foldable devices, for containers other than -101, for children
        // without an ItemInfo tag and when no launcher is bound. Each of these returns before the
        // fold state is read.
        if (!AppFeatureUtils.isFoldScreen()) {
            return false
        }
        //add view to hotseat,check if itemIfo is unNormalItem in folded screen
        if (container != -101) {
            return false
        }

        val tag = child?.tag ?: return false
        val itemInfo = if (tag is ItemInfo) tag else null
        itemInfo ?: return false

        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return false
        val launcher = launcherAppState.model.launcher ?: return false
        //check if item belong with expand in small screen
        val config = launcher.resources.configuration
        val bounds = config.windowConfiguration.getBounds()
        val isExpandItem = HotseatItemUtils.isExpandDividerItem(itemInfo) || HotseatItemUtils.isExpandItem(itemInfo)
        // True only for expand or expand-divider items while the display bounds report the folded
        // state.
        return isExpandItem && OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(bounds)
    }

    /**
     * Double check the visibility of hotseat.
     *
     * @return true if visible
     */
    @JvmStatic
    fun isHotseatVisible(launcher: Launcher): Boolean {
        val hotseatParent = launcher.hotseat
        // Visibility alone is not enough: the hotseat also needs non-zero alpha, a visible
        // activity and a launcher state other than OVERVIEW.
        if (hotseatParent.visibility == View.VISIBLE && hotseatParent.alpha != 0f) {
            if (!launcher.isActivityVisible()) {
                return false
            }
            return !launcher.isInState(LauncherState.OVERVIEW)
        }
        return false
    }

    @JvmStatic
    fun isNeedUpdateAppConnectExpandItem(pkg: String): Boolean {
        // True only when ExpandGuidHelper's tip type equals 2 and the package matches either
        // app-connect package name held in ExpandConfig.
        return ExpandGuidHelper.showExpandGuidTipType == 2
                && (ExpandConfig.appConnectPackageName == pkg || ExpandConfig.appConnectPackageNameNew == pkg)
    }

    @JvmStatic
    fun printBgDataExpandItemAction(item: ItemInfo, action: String) {
        // Logs only items of the four expand and subscribe kinds, and only when debug logging is
        // on, using the action string as the log tag.
        if (!LogUtils.isLoggableDebug()) {
            return
        }
        if ((HotseatItemUtils.isExpandDividerItem(item)
                    || HotseatItemUtils.isExpandItem(item)
                    || HotseatItemUtils.isSubscribeItem(item)
                    || HotseatItemUtils.isSubscribeDividerItem(item))) {
            LogUtils.d("Hotseat_expand", action, item.toString())
        }
    }

    @JvmStatic
    fun printExpandData(tag: String, pkgList: List<String>) {
        // The size is always logged; the list contents are logged only at debug level and only
        // when the list is non-empty.
        LogUtils.d("Hotseat_expand", tag, ",size:" + pkgList.size)
        if (LogUtils.isLoggableDebug() && pkgList.isNotEmpty()) {
            LogUtils.d("Hotseat_expand", tag, arrayOf(pkgList).contentToString())
        }
    }

    @JvmStatic
    fun sendBroadCastFeedbackExpandItemClickEvent(targetPkg: String, clickPkg: String) {
        // setPackage makes this an explicit broadcast limited to targetPkg. The clicked package
        // travels in the click_pkg extra.
        val intent = Intent(ACTION_DOCKER_EXPAND_ITEM_CLICK)
        intent.putExtra(EXPAND_ITEM_CLICK_PKG_KEY, clickPkg)
        intent.setPackage(targetPkg)
        LauncherApplication.getAppContext().sendBroadcast(intent)
        LogUtils.d("Hotseat_expand", TAG, "send expand item click broadcast,targetPkg:$targetPkg,clickPkg:$clickPkg")
    }

    @JvmStatic
    fun startExpandStateErrorCheck() {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            return
        }
    }

    @JvmStatic
    fun startSubscribeStateErrorCheckRunnable() {
        // Removing any pending run before posting collapses a burst of calls into one check. That
        // check runs on the docker task executor's handler 300 ms after the last call.
        OplusExecutors.DOCKER_TASK_EXECUTOR.handler.removeCallbacks(stateCheckForLauncherBackgroundFoldChangeRun)
        OplusExecutors.DOCKER_TASK_EXECUTOR.handler.postDelayed(stateCheckForLauncherBackgroundFoldChangeRun,
                EXPAND_STATE_ERROR_CHECK_BACKGROUND_FOLD_CHANGE_DELAY)
    }

    /**
     * Logs the hotseat subscribe and expand item counts after a background fold change.
     */
    @JvmStatic
    fun stateCheckForLauncherBackgroundFoldChange(): Boolean {
        val launcher = TaskbarUtils.getOplusLauncher() ?: return false
        // A folded screen, a loading workspace, an unfinished bind, disabled expand updates, or a
        // launcher that does not match the folding mode each end the check early.
        if (ScreenUtils.isFoldScreenFolded()) {
            LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,folded screen")
            return false
        }
        if (launcher.isWorkspaceLoading || !ExpandDataManager.launcherFinishBindFlag) {
            LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,loading return")
            return false
        }
        if (!ExpandDataManager.enableUpdateExpandFlag) {
            LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,unable update expand item,return")
            return false
        }
        if (!DisplayUtils.isLauncherMatchFoldingMode()) {
            LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,!isLauncherMatchFoldingMode return")
            return false
        }
        val parent = launcher.hotseat?.mShortcutsAndWidgets ?: return false
        val childCount = parent.childCount
        LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,childCount:$childCount")
        if (childCount == 0) return false

        var subscribeCount = 0
        var expandCount = 0
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val tag = child?.tag
            if (tag != null && tag is ItemInfo) {
                val info = tag
                if (HotseatItemUtils.isSubscribeItem(info)) {
                    subscribeCount ++
                } else if (HotseatItemUtils.isExpandItem(info)) {
                    expandCount ++
                }
            }
        }
        // Model counts are logged next to the view counts so the two can be compared in the log.
        // The method returns false on every path.
        val bgDataSubscribeItemCount = HotseatItemUtils.getBgDataSubscribeItems(launcher).size
        val bgDataExpandItemCount = ExpandUtils.getBgDataHotseatExpandItems(launcher).size
        LogUtils.d("Hotseat_expand", TAG, "stateCheckForLauncherBackgroundFoldChange,bgDataSubscribeItemCount:$bgDataSubscribeItemCount" +
                ",bgDataExpandItemCount:$bgDataExpandItemCount,subscribeCount:$subscribeCount,expandCount:$expandCount")
        return false
    }

    /**
     * Configure the layout parameters of all child controls.
     */
    @JvmStatic
    fun updateAllChildLayoutParams(hotseat: OplusHotseat?) {
        if (hotseat == null) {
            return
        }
        val parent = hotseat.mShortcutsAndWidgets ?: return
        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val lp = child.layoutParams
            if (lp != null && lp is CellLayoutLayoutParams) {
                // Every child with CellLayoutLayoutParams is set up again from the hotseat's
                // current cell size, border space and layout direction. The container's child
                // count and 1 are passed as the remaining size arguments. Children with other
                // layout params are left alone.
                lp.setup(hotseat.cellWidth,
                        hotseat.cellHeight,
                        hotseat.mShortcutsAndWidgets.invertLayoutHorizontally(),
                        hotseat.mShortcutsAndWidgets.childCount, 1, hotseat.mBorderSpace, null)
            }
        }
    }

    /**
     * Update launcher number of hotseat icons under fold screen.
     */
    @JvmStatic
    fun updateHotseatGridSizeIfNecessary(launcher: Launcher?) {
        launcher ?: return
        val deviceProfile = launcher.deviceProfile
        deviceProfile ?: return
        val configParam = deviceProfile.config()
        configParam ?: return
        val inv = configParam.inv
        inv ?: return
        // A null launcher, profile, config or inv returns silently before this point. The grid is
        // reset only on foldable devices and only when updateFoldScreenNumShownHotseatIcons
        // returns true. It is then resized to numShownHotseatIcons with 1 as the second argument,
        // and the expanded-content flag is re-read from the display.
        if (AppFeatureUtils.isFoldScreen() && inv.updateFoldScreenNumShownHotseatIcons()) {
            //Reset Hotseat grid size
            val oplusLauncher = TaskbarUtils.getOplusLauncher() ?: return
            oplusLauncher.getHotseat()?.updateGridSize(inv.numShownHotseatIcons, 1)
            HotseatRebindUtils.isExpandedContentMode = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat_expand", TAG, "updateHotseatGridSizeIfNecessary,numShownHotseatIcons:${inv.numShownHotseatIcons}" +
                        ", caller:${Debug.getCallers(10)}")
            }
        }
    }

    /**
     * Update launcher number of hotseat icons under fold screen.
     */
    @JvmStatic
    fun updateNumShownHotseatIconsIfNecessary(deviceProfile: DeviceProfile?) {
        // Unlike updateHotseatGridSizeIfNecessary, this ignores the result of the icon-count
        // refresh, so on foldable devices the grid is reset on every call. Null inputs along the
        // chain return silently.
        deviceProfile ?: return
        val configParam = deviceProfile.config()
        configParam ?: return
        val inv = configParam.inv
        inv ?: return
        //For foldable screen
        if (AppFeatureUtils.isFoldScreen()) {
            //Refresh the number of icons under the fold screen
            inv.updateFoldScreenNumShownHotseatIcons()

            //Reset Hotseat grid size
            val oplusLauncher = TaskbarUtils.getOplusLauncher() ?: return
            oplusLauncher.getHotseat()?.updateGridSize(inv.numShownHotseatIcons, 1)
            HotseatRebindUtils.isExpandedContentMode = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat_expand", TAG, "updateFoldScreenNumShownHotseatIcons,numShownHotseatIcons:${inv.numShownHotseatIcons}" +
                        ", caller:${Debug.getCallers(10)}")
            }
        }
    }

    class CellXPositionComparator : Comparator<ItemInfo> {
        /**
         * Orders items by ascending cellX through subtraction. Equal cellX values compare as 0,
         * and sortWith is stable, so such items keep their input order.
         */
        override fun compare(left: ItemInfo, right: ItemInfo): Int {
            return left.cellX - right.cellX
        }
    }

    class ViewCellXPositionComparator : Comparator<View> {
        /**
         * Same ordering for views, read from their tags; each view must carry an ItemInfo tag or
         * the cast throws.
         */
        override fun compare(left: View, right: View): Int {
            val firstItemInfo = left.tag as ItemInfo
            val secondItemInfo = right.tag as ItemInfo
            val firstCellX = firstItemInfo.cellX
            val secondCellX = secondItemInfo.cellX
            return firstCellX - secondCellX
        }
    }

    /**
     * Delay in milliseconds before the background fold-change check runs.
     */
    private const val EXPAND_STATE_ERROR_CHECK_BACKGROUND_FOLD_CHANGE_DELAY = 300L

    /**
     * Held as a single instance so removeCallbacks in startSubscribeStateErrorCheckRunnable can
     * find and cancel the pending post.
     */
    private var stateCheckForLauncherBackgroundFoldChangeRun: Runnable = Runnable { stateCheckForLauncherBackgroundFoldChange() }
}
