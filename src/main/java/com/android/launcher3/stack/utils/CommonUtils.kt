/*
 * Shared helpers for the stacked-group feature of the launcher home screen. The type checks take
 * Any? and read an ItemInfo either from the argument itself or from a View's tag. They sort items
 * into groups, folders, big or small items and fixed grid shapes. The hierarchy helpers climb from
 * a view through its parents to find the ShortcutAndWidgetContainer, the CellLayout above it, or
 * the outermost group view. The padding helpers are reached through getContentPaddingRect, which
 * picks the 1x1 path or the widget/card path and returns a Rect in the target view's own
 * coordinates; getContentPositionRect then turns that padding into a content rectangle. The object
 * holds no fields, so every result is computed fresh from the views, item infos and launcher
 * passed in.
 */
package com.android.launcher3.stack.utils

import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Debug
import android.view.View
import android.view.ViewGroup

import com.android.common.config.ErrorLogger2
import com.android.launcher.Launcher
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.mode.IGroupInfo
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.stack.view.StackGroupBackground

object CommonUtils {
    /**
     * is android release version at least the specified version
     * @param specifiedVersion
     */
    @JvmStatic
    fun isAndroidTargetVersionAbove(specifiedVersion: Int): Boolean {
        // Only the leading digits of Build.VERSION.RELEASE are compared, so "8.1" counts as 8; a
        // release string without leading digits returns false.
        return Build.VERSION.RELEASE.takeWhile { it.isDigit() }.toIntOrNull()
            ?.let { it >= specifiedVersion } ?: false
    }

    /**
     * get launcher helper
     */
    @JvmStatic
    fun getLauncher(): Launcher? {
        // The tracked activity may not exist yet or any more, so every caller has to handle a null
        // result. The null case is logged together with up to 15 caller frames under the STACK
        // tag, which helps trace which path asked too early.
        val launcher: Launcher? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            ErrorLogger2.logError(" getLauncher: launcher is null, caller: ", Debug.getCallers(15), "STACK")
        }
        return launcher
    }

    /**
     * is parent cellLayout
     *
     * @param parent IParent
     * @return boolean
     */
    @JvmStatic
    fun isParentCellLayout(parent: ViewGroup): Boolean {
        // Only the OplusCellLayout subclass passes this check; a plain CellLayout returns false.
        return parent is OplusCellLayout
    }

    /**
     * is parent inside a group view
     *
     * @param parent parent
     * @return boolean
     */
    @JvmStatic
    fun isParentGroupView(parent: ViewGroup): Boolean {
        // Folders are excluded, so a parent that is only a FolderIcon or sits only inside one
        // returns false. The walk starts at parent itself and climbs until it reaches a
        // ShortcutAndWidgetContainer.
        return getGroupView(parent,  true) != null
    }

    /**
     * get parent shortcutAndWidgetContainer
     * @param view
     */
    @JvmStatic
    private fun getParentShortcutAndWidgetContainer(view: View?): ShortcutAndWidgetContainer? {
        // Only the direct parent is examined, so a view nested inside a group view yields null
        // here.
        return if (view?.parent is ShortcutAndWidgetContainer) {
            view.parent as ShortcutAndWidgetContainer
        } else {
            null
        }
    }

    /**
     * The view's ancestor (or the view itself) that sits directly in a ShortcutAndWidgetContainer;
     * null when there is none.
     */
    @JvmStatic
    fun getShortcutAndWidgetContainerChild(view: View?): View? {
        // Climbs until the current view's parent is the container. For example, an icon inside a
        // group view inside the container returns the group view. If the climb reaches a non-View
        // parent first, the result is null.
        var child: View? = view
        while (child != null && child.parent !is ShortcutAndWidgetContainer) {
            child = child.parent as? View
        }
        return child
    }

    /**
     * get parent cellLayout
     * @param view
     */
    @JvmStatic
    fun getParentCellLayout(view: View): CellLayout? {
        // This resolves only for views that sit directly in the container. For a nested view, pass
        // the result of getShortcutAndWidgetContainerChild to get its CellLayout.
        val shortcutAndWidgetContainer: ShortcutAndWidgetContainer? = getParentShortcutAndWidgetContainer(view)
        val cellLayoutObj: Any? = shortcutAndWidgetContainer?.parent
        return if (cellLayoutObj is CellLayout) {
            cellLayoutObj
        } else {
            null
        }
    }

    /**
     * item types that count as group
     */
    @JvmStatic
    fun getGroupTypeList(): List<Int> {
        // These are the itemType values that isGroup accepts for a plain ItemInfo; a new list is
        // built on every call.
        return listOf(
            3,
            105)
    }

    /**
     * is 2x2
     * @param item
     */
    @JvmStatic
    fun isGroup2x2(item: Any?): Boolean {
        // Returns true only for a View implementing IGroupView whose tag is an ItemInfo, or for an
        // object that is both IGroupInfo and ItemInfo. Every other input returns false.
        // isGroup1x2, isGroup2x1 and isGroupBig follow the same pattern.
        return if (item is IGroupView) {
            if (item is View) {
                if (item.tag is ItemInfo) {
                    (item.tag as ItemInfo).hasGrid2x2()
                } else {
                    false
                }
            } else {
                false
            }
        } else if (item is IGroupInfo) {
            if (item is ItemInfo) {
                item.hasGrid2x2()
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * is 1x2
     * @param item
     */
    @JvmStatic
    fun isGroup1x2(item: Any?): Boolean {
        return if (item is IGroupView) {
            if (item is View) {
                if (item.tag is ItemInfo) {
                    (item.tag as ItemInfo).hasGrid1x2()
                } else {
                    false
                }
            } else {
                false
            }
        } else if (item is IGroupInfo) {
            if (item is ItemInfo) {
                item.hasGrid1x2()
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * is big item
     * @param item
     */
    @JvmStatic
    fun isBigItemFroSqueeze(item: Any?): Boolean {
        var info: ItemInfo? = null
        // An IAreaWidget answers for itself before its tag is consulted. Any other input is
        // resolved to an ItemInfo directly or through a View tag, and if that fails the result is
        // false.
        if (item is IAreaWidget) {
            return item.hasExtendedGrids()
        } else if (item is ItemInfo) {
            info = item
        } else if (item is View) {
            if (item.tag is ItemInfo) {
                info = item.tag as ItemInfo
            }
        }
        return if (info != null) {
            info.hasExtendedGrids()
        } else {
            false
        }
    }

    /**
     * is stack2x1
     * @param item
     */
    @JvmStatic
    fun isGroup2x1(item: Any?): Boolean {
        return if (item is IGroupView) {
            if (item is View) {
                if (item.tag is ItemInfo) {
                    (item.tag as ItemInfo).hasGrid2x1()
                } else {
                    false
                }
            } else {
                false
            }
        } else if (item is IGroupInfo) {
            if (item is ItemInfo) {
                item.hasGrid2x1()
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * is big group
     * @param item
     */
    @JvmStatic
    fun isGroupBig(item: Any?): Boolean {
        return if (item is IGroupView) {
            if (item is View) {
                if (item.tag is ItemInfo) {
                    (item.tag as ItemInfo).hasExtendedGrids()
                } else {
                    false
                }
            } else {
                false
            }
        } else if (item is IGroupInfo) {
            if (item is ItemInfo) {
                item.hasExtendedGrids()
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * is small group
     * @param item
     */
    @JvmStatic
    fun isGroupSmall(item: Any?): Boolean {
        // Unlike the other size checks, a group whose ItemInfo can't be read counts as small and
        // returns true. A non-group returns false, so isGroupSmall is not simply the negation of
        // isGroupBig.
        return if (item is IGroupView) {
            if (item is View) {
                if (item.tag is ItemInfo) {
                    !(item.tag as ItemInfo).hasExtendedGrids()
                } else {
                    true
                }
            } else {
                true
            }
        } else if (item is IGroupInfo) {
            if (item is ItemInfo) {
                !item.hasExtendedGrids()
            } else {
                true
            }
        } else {
            false
        }
    }

    /**
     * is group item
     * @param view
     */
    @JvmStatic
    fun isGroupItem(view: Any?, isExcludeFolder: Boolean): Boolean {
        // The order of the checks matters: a stack item returns true at once. When folders are not
        // excluded, a folder returns true regardless of its container value.
        if (StackUtils.Views.isStackItem(view)) {
            return true
        }
        if (!isExcludeFolder) {
            if (StackUtils.Views.isFolderItem(view)) {
                return true
            }
        }
        if (view is View) {
            var info: ItemInfo? = null
            if (view.tag is ItemInfo) {
                info = view.tag as ItemInfo
            }
            // With exclusion on, a folder's tag returns false before the container test is
            // reached. Otherwise an item counts only when its container id is positive, and a view
            // without an ItemInfo tag falls through to false.
            if (isExcludeFolder) {
                if (StackUtils.Views.isFolderItem(info)) {
                    return false
                }
            }
            if (info != null) {
                return info.container > 0
            }
        } else if (view is ItemInfo) {
            if (isExcludeFolder) {
                if (StackUtils.Views.isFolderItem(view)) {
                    return false
                }
            }
            return view.container > 0
        }
        return false
    }

    /**
     * is group
     * @param item
     */
    @JvmStatic
    fun isGroup(item: Any?): Boolean {
        // Objects implementing a group interface count without any itemType check. A plain
        // ItemInfo counts only when its itemType is 3 or 105.
        return if (item is IGroupView) {
            true
        } else if (item is IGroupInfo) {
            true
        } else if (item is ItemInfo) {
            getGroupTypeList().contains(item.itemType)
        } else {
            false
        }
    }

    /**
     * get itemInfo
     * @param item
     */
    @JvmStatic
    fun getItemInfo(item: Any?): ItemInfo? {
        return if (item is ItemInfo) {
            item
        } else if (item is View) {
            if (item.tag is ItemInfo) {
                item.tag as? ItemInfo
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * is at point
     *
     * @param view
     * @param x point x in the parent's coordinates
     * @param y point y in the parent's coordinates
     * @return yes is true
     */
    @JvmStatic
    fun isPointContainInView(view: View, x: Float, y: Float): Boolean {
        // The view's left, top, right and bottom are layout positions in its parent, so
        // translation and scale are ignored. RectF.contains includes the left and top edges and
        // excludes the right and bottom edges. Example: a view from 10 to 110 rejects x = 110 but
        // accepts x = 10.
        val childRectF = RectF()
        childRectF.set(
            view.left.toFloat(), view.top.toFloat(),
            view.right.toFloat(), view.bottom.toFloat()
        )
        return childRectF.contains(x, y)
    }

    /**
     * get preview background
     */
    @JvmStatic
    fun getPreviewBackground(isCreateStack: Boolean): OplusPreviewBackground {
        // StackGroupBackground is returned through the OplusPreviewBackground type, so callers
        // only see the base class.
        return if (isCreateStack) {
            StackGroupBackground()
        } else {
            OplusPreviewBackground()
        }
    }

    /**
     * get contentPositionRect
     *
     * @param contentPaddingRect     content padding
     * @param targetView        view
     * @return Rect
     */
    @JvmStatic
    fun getContentPositionRect(contentPaddingRect: Rect, targetView: View): Rect {
        // Depends on the measured size, so it gives a meaningful result only after the view has
        // been measured. Example: measured size 200x100 with padding (10, 20, 10, 30) gives
        // Rect(10, 20, 190, 70). If the padding exceeds the measured size, the width or height
        // goes negative.
        val contentPositionRect = Rect()
        val width: Int =
            targetView.measuredWidth - contentPaddingRect.left - contentPaddingRect.right
        val height: Int =
            targetView.measuredHeight - contentPaddingRect.top - contentPaddingRect.bottom
        val left: Int = contentPaddingRect.left
        val top: Int = contentPaddingRect.top
        val right: Int = left + width
        val bottom: Int = top + height
        contentPositionRect.set(left, top, right, bottom)
        return contentPositionRect
    }

    /**
     * get contentPaddingRect
     *
     * @param launcher     Launcher
     * @param targetView        view
     * @param isOnePlusOneItem        app/folder item
     * @return Rect
     */
    @JvmStatic
    fun getContentPaddingRect(
        launcher: Launcher?,
        targetView: View,
        isOnePlusOneItem: Boolean
    ): Rect {
        // For 1x1 items the view is first passed to the container's measuring step, and only then
        // is its padding read. Widgets and cards are handed to the IAreaWidget path instead.
        return if (isOnePlusOneItem) {
            updatePaddingInShortcutContainer(launcher, targetView)
            getIconAndSmallFolderPaddingRect(launcher, targetView)
        } else {
            getWidgetsAndCardPaddingRect(launcher, targetView)
        }
    }

    /**
     * get folder content padding rect
     *
     * @param launcher Launcher
     * @param targetView  view
     */
    @JvmStatic
    private fun getIconAndSmallFolderPaddingRect(launcher: Launcher?, targetView: View): Rect {
        return Rect()
    }

    /**
     * get content padding Rect
     *
     * @param launcher Launcher
     * @param targetView  view
     */
    @JvmStatic
    private fun getWidgetsAndCardPaddingRect(launcher: Launcher?, targetView: View): Rect {
        val cardRect = Rect()
        // Without a launcher the result is an all-zero Rect.
        if (launcher == null) {
            return cardRect
        }
        val parent: CellLayout? = getParentCellLayout(targetView)
        // The elvis branch runs only when there is no parent CellLayout, because the if block
        // returns Unit rather than null. In that case the view gets a layout request and an
        // invalidate, and the empty Rect is returned. A view with a parent that is not an
        // IAreaWidget also gets the empty Rect.
        parent?.run {
            if (targetView is IAreaWidget) {
                // The widget writes its padding into cardRect in place, based on its measured
                // width, so it must already have been measured.
                targetView.calculatePaddingRect(
                    launcher,
                    this,
                    targetView.measuredWidth,
                    cardRect)
            }
        } ?: run {
            targetView.requestLayout()
            targetView.invalidate()
        }
        return cardRect
    }

    /**
     * get big group Rect
     *
     * @param launcher Launcher
     * @param groupBigView  view
     */
    @JvmStatic
    private fun getBigFolderPaddingRect(launcher: Launcher?, groupBigView: View): Rect {
        if (launcher == null) {
            return Rect()
        }
        var deviceProfile: DeviceProfile? = launcher.getDeviceProfile()
        deviceProfile = deviceProfile ?: LauncherAppState.getIDP(launcher).getDeviceProfile(launcher)
        var widgetSizeConfig: SizeSpacingConfig? = deviceProfile.mWidgetSizeConfig
        if (widgetSizeConfig == null) {
            getParentCellLayout(groupBigView)?.run {
                val landParam = deviceProfile.cellLayout()
                val landCellSize = landParam.getCellSize(
                    deviceProfile.config().inv.numColumns,
                    deviceProfile.config().inv.numRows
                )
                deviceProfile.updateAreaWidgetConfigIfNeed(
                    landCellSize.x, landCellSize.y, countY, countX
                )
                widgetSizeConfig = deviceProfile.mWidgetSizeConfig
            }
        }
        return getSpacingConfigRect(widgetSizeConfig)
    }

    /**
     * get SizeSpacingConfig mbg Rect
     *
     * @param sizeSpacingConfig SizeSpacingConfig
     * @return Rect
     */
    @JvmStatic
    private fun getSpacingConfigRect(sizeSpacingConfig: SizeSpacingConfig?): Rect {
        val spacingConfigRect = Rect()
        sizeSpacingConfig?.run {
            spacingConfigRect.left = this.mBgPaddingHorizontal
            spacingConfigRect.right = this.mBgPaddingHorizontal
            spacingConfigRect.top = this.mBgPaddingTop
            spacingConfigRect.bottom = this.mBgPaddingBottom
        }
        return spacingConfigRect
    }

    /**
     * get current visible itemInfo
     *
     * @param groupInfo
     * @return ItemInfo
     */
    @JvmStatic
    fun getCurrentVisibleItem(groupInfo: ItemInfo): ItemInfo {
        // A non-group item, or a group that reports no visible child, is returned unchanged.
        var visibleItemInfo: ItemInfo = groupInfo
        if (groupInfo is IGroupInfo) {
            val tempInfo: ItemInfo? = groupInfo.getVisibleItemInfoInGroup()
            if (tempInfo != null) {
                visibleItemInfo = tempInfo
            }
        }
        return visibleItemInfo
    }

    /**
     * update paddings
     *
     * @param launcher Launcher
     * @param targetView  View
     */
    @JvmStatic
    private fun updatePaddingInShortcutContainer(launcher: Launcher?, targetView: View) {
        if (launcher == null) {
            return
        }
        // Returns without doing anything when the view is not a direct child of a container or
        // when its layout params are not CellLayoutLayoutParams.
        val shortcutAndWidgetContainer: ShortcutAndWidgetContainer =
            getParentShortcutAndWidgetContainer(targetView) ?: return
        val lp: Any = targetView.layoutParams
        if (lp is CellLayoutLayoutParams) {
            var deviceProfile: DeviceProfile? = launcher.getDeviceProfile()
            // Falls back to the profile from the app-wide invariant device profile when the
            // launcher has none.
            deviceProfile = deviceProfile ?: LauncherAppState.getIDP(launcher).getDeviceProfile(launcher)
            // Passes the view, its cell params and the device profile to the container's
            // injectMeasureChild.
            shortcutAndWidgetContainer.injectMeasureChild(targetView, lp, deviceProfile)
        }
    }

    /**
     * get group View
     *
     * @param view
     * @param isExcludeFolder
     */
    @JvmStatic
    fun getGroupView(view: View?, isExcludeFolder: Boolean): View? {
        return getGroupView(view, isExcludeFolder, false)
    }

    /**
     * get group View
     *
     * @param view
     * @param isExcludeFolder
     */
    @JvmStatic
    private fun getGroupView(view: View?, isExcludeFolder: Boolean, isGetBig: Boolean): View? {
        // Reaching the container stops the upward walk, so views above the cell grid are never
        // treated as group views.
        if (view is ShortcutAndWidgetContainer) {
            return null
        }
        val isMultipleSize = view is IMultipleSizeGroupView
        return if (view != null && (isMultipleSize || view is IGroupView)) {
            // In big mode only IMultipleSizeGroupView matches. The public overload always passes
            // false, so any IGroupView or IMultipleSizeGroupView can match there.
            if (isGetBig && !isMultipleSize) {
                null
            } else {
                // prefer the outermost group view among the ancestors
                var groupView: View = view
                if (view.parent is View) {
                    val parentGroupView = getGroupView(view.parent as View, isExcludeFolder, isGetBig)
                    if (parentGroupView != null) {
                        groupView = parentGroupView
                    }
                }
                // The folder exclusion applies only to the final choice, so if the outermost match
                // is a FolderIcon the result is null even when an inner group is not a folder.
                if (isExcludeFolder && groupView is FolderIcon) null else groupView
            }
        } else if (view != null && view.parent is View) {
            // A non-group view passes the search up to its parent. The walk ends with null at a
            // non-View parent.
            getGroupView(view.parent as View,  isExcludeFolder, isGetBig)
        } else {
            null
        }
    }

    /**
     * need back toggle bar last state
     *
     * @param launcher
     */
    @JvmStatic
    fun isNeedBackToggleBarLastState(launcher: com.android.launcher3.Launcher?): Boolean {
        if (launcher != null) {
            // Returns true only when the launcher is in the TOGGLE_BAR state and the toggle bar's
            // top state is a ToggleBarWidgetState. A null launcher returns false.
            var isNeedBack = launcher.isInState(LauncherState.TOGGLE_BAR)
            isNeedBack = if (isNeedBack) {
                (launcher as Launcher).toggleBarManager.topState is ToggleBarWidgetState
            } else {
                false
            }
            return isNeedBack
        }
        return false
    }
}
