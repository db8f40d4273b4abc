/*
 * Decides, during a workspace drag, whether dropping a source item onto a destination should start
 * a new stack, join an existing one, or be left to folder handling. The willCreateNew and
 * willAddToExist entry points first rule out folder drops, then compare spans in
 * willAcceptCreateOrAdd, and finally filter item kinds in willAcceptItem, which isSupportedItem
 * narrows by the active StackUtils.Func mode. The two source-and-dest entry points save their last
 * arguments and result in object-level fields, so repeated calls with the same arguments and spans
 * skip the checks; clearParams drops those saved arguments. Helper lookups fall back to the
 * Launcher workspace's current drag state when callers pass null.
 */
package com.android.launcher3.stack.utils

import android.os.Debug
import android.view.View
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.dragndrop.PendingSearchAddItemInfo
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.widget.PendingAddShortcutInfo
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.android.launcher3.widget.WidgetAlignUtils
import com.oplus.basecommon.log.LogUtils

object DropToCreateUtils {

    /**
     * Last result of the four-argument willAddToExist; it is only returned while
     * mLastWillAddToExistParams still matches the incoming arguments.
     */
    private var mWillAddToExist: Boolean = false
    private var mWillCreateNew: Boolean = false
    /**
     * Arguments of the last computed source-and-dest willCreateNew call; a null value forces the
     * next call to recompute.
     */
    private var mLastWillCreateNewParams: WillAddOrCreateParams? = null
    private var mLastWillAddToExistParams: WillAddOrCreateParams? = null

    private const val TAG = "DropToCreateUtils"

    @JvmStatic
    fun clearParams() {
        // Clearing only the saved arguments is enough: with a null last value noNeedToCheckAgain
        // returns false, so the stale booleans are never returned again.
        mLastWillCreateNewParams = null
        mLastWillAddToExistParams = null
    }

    /**
     * 获取创建堆叠后span对应的x、y值
     */
    @JvmStatic
    fun getCreateSpanXY(dest: Any?): IntArray {
        val stackSpanX: Int
        val stackSpanY: Int
        val item = CommonUtils.getItemInfo(dest)
        // Without item info the stack defaults to 1x1; e.g. a 2x2 dest yields [2, 2] and a null
        // dest yields [1, 1].
        stackSpanX = item?.spanX ?: 1
        stackSpanY = item?.spanY ?: 1

        return intArrayOf(stackSpanX, stackSpanY)
    }

    /**
     * target对应的view，比如dragOverFolderView
     */
    @JvmStatic
    fun getDropOverView(
        launcher: Launcher?,
        target: CellLayout?,
        targetCell: IntArray?
    ): View? {
        // A caller-given cell wins over the workspace's current drag target cell; with neither
        // there is nothing to look up.
        val cell = targetCell
            ?: launcher?.workspace?.getDragTargetCell()
            ?: return null
        // Lookup order is the child of the given layout at that cell, then the workspace's
        // drag-over group view if it is a View, then the child at the same cell in the workspace's
        // drag target layout.
        return target?.getChildAt(cell[0], cell[1])
            ?: launcher?.workspace?.getDragOverGroupView() as? View
            ?: launcher?.workspace?.getDragTargetLayout()?.getChildAt(cell[0], cell[1])
    }

    /**
     * 传入的 dragInfo 为空时，取 workspace 当前拖拽的 item
     */
    @JvmStatic
    fun getDragInfo(launcher: Launcher?, dragInfo: ItemInfo?): ItemInfo? {
        // The fallback reads the tag of the cell view in the workspace's drag info and yields null
        // if that tag is not an ItemInfo.
        return dragInfo
            ?: launcher?.workspace?.dragInfo?.cell?.tag as? ItemInfo?
    }

    /**
     * 创建或加入堆叠
     */
    @JvmStatic
    fun isCreateOrAddStack(
        source: Any?,
        dest: Any?,
        exceptHotseatPrediction: Boolean = false
    ): Boolean {
        // With stacking switched off no drop counts as a stack drop, whatever the folder checks
        // would say.
        if (!StackUtils.Func.isStackFunctionOpen()) {
            return false
        }

        // 排除创建文件夹或加入文件夹
        return !canCreateFolder(source, dest, exceptHotseatPrediction)
                && !canAddToFolder(source, dest)
    }

    /**
     * 是否能创建文件夹
     */
    @JvmStatic
    private fun canCreateFolder(
        source: Any?,
        dest: Any?,
        exceptHotseatPrediction: Boolean
    ): Boolean {
        // -103：hotseat 预测栏容器
        val isDestFolderEnable =
            (dest as? View?)?.tag?.run {
                // The dest must be a View tagged with a WorkspaceItemInfo; when
                // exceptHotseatPrediction is set, items in the -103 container don't count.
                this is WorkspaceItemInfo && (!exceptHotseatPrediction || container != -103)
            } == true

        // A source ItemInfo gives its own itemType; a source View maps WorkspaceItemInfo and
        // AppInfo tags to 0 and everything else to -1, so other views never pass the type list
        // below.
        val mDragObjectType =
            if (source is ItemInfo) {
                (source as ItemInfo?)?.itemType
            } else if (source is View) {
                (source as View?)?.tag.run {
                    if (this is WorkspaceItemInfo) {
                        0
                    } else if (this is AppInfo) {
                        0
                    } else {
                        -1
                    }
                }
            } else {
                -1
            }

        // 根据mDragObject和mDragObjectType去判断是否可以加入cellLayout
        val canCreateFolder = isDestFolderEnable && (
                mDragObjectType == 0
                        || mDragObjectType == 6
                        || mDragObjectType == 1
                        || mDragObjectType == 101
                        || mDragObjectType == 225
                )
        return canCreateFolder
    }

    /**
     * 是否能加入文件夹
     */
    @JvmStatic
    private fun canAddToFolder(source: Any?, dest: Any?): Boolean {
        // Only a FolderIcon dest can take the drop; the source is tried first as a View's ItemInfo
        // tag, then as an ItemInfo itself, and the FolderIcon decides through willAcceptDrop.
        return (dest as? View?)?.let {
            if (it is FolderIcon) {
                val tag = (source as? View?)?.tag
                if (tag is ItemInfo) {
                    it.willAcceptDrop(tag)
                } else {
                    source is ItemInfo && it.willAcceptDrop(source)
                }
            } else {
                false
            }
        } == true
    }

    @JvmStatic
    private fun isSpecialSpanXY(dest: Any?): Boolean {
        val item = CommonUtils.getItemInfo(dest)
        // True for any item that is not 1x1, such as 2x1 or 1x2; no item info gives false.
        return item != null && (item.spanX != 1 || item.spanY != 1)
    }

    @JvmStatic
    private fun isBiggerSpanXY(source: Any?, dest: Any?): Boolean {
        val sourceItem = CommonUtils.getItemInfo(source)
        val destItem = CommonUtils.getItemInfo(dest)
        // The source must fit inside the dest on both axes, with a missing item counted as span 0;
        // e.g. a 2x2 source over a 4x2 dest passes, while a 2x2 source over a dest without item
        // info fails.
        return (sourceItem?.spanX ?: 0) <= (destItem?.spanX ?: 0)
                && (sourceItem?.spanY ?: 0) <= (destItem?.spanY ?: 0)
    }

    @JvmStatic
    private fun isSameSpanXY(source: Any?, dest: Any?): Boolean {
        val sourceItem = CommonUtils.getItemInfo(source)
        val destItem = CommonUtils.getItemInfo(dest)
        // Two missing items compare equal (null == null), so two unresolved objects count as the
        // same size.
        return (sourceItem?.spanX == destItem?.spanX)
                && (sourceItem?.spanY == destItem?.spanY)
    }

    /**
     * 判断是否可以创建or加入堆叠
     */
    @JvmStatic
    fun willAcceptCreateOrAdd(
        source: Any,
        dest: Any?,
        exceptHotseatPrediction: Boolean = false,
        ignoreWidgetValid: Boolean
    ): Boolean {
        var dest: Any? = dest
        // A stack group is measured by its item at carousel position 0, not by the group itself;
        // an empty group keeps the StackGroupView as dest, and a position that is not laid out
        // gives a null dest.
        if (dest is StackGroupView) {
            if ((dest as StackGroupView?)?.recyclerView?.childCount ?: 0 > 0) {
                dest = (dest as StackGroupView?)?.recyclerView?.carouselLayoutManager?.findViewByPosition(
                    0
                )
            }
        }

        // Same-size mode needs equal spans; in the other mode the source only has to fit within
        // the dest.
        var willAcceptSize =
            if (StackUtils.Func.isStackOnlySupportSameSize() && isSameSpanXY(source, dest)) {
                true
            } else if (!StackUtils.Func.isStackOnlySupportSameSize() && isBiggerSpanXY(
                    source,
                    dest
                )
            ) {
                true
            } else {
                false
            }
        // In special-size mode the dest must also be larger than 1x1, on top of the check above.
        willAcceptSize =
            willAcceptSize && (!StackUtils.Func.isStackOnlySupportSpecialSize() || isSpecialSpanXY(
                dest
            ))

        // Only the source's item kind is checked here (isDest false); the dest's kind is checked
        // by the single-object willCreateNew.
        return willAcceptSize && willAcceptItem(
            source,
            false,
            exceptHotseatPrediction,
            ignoreWidgetValid
        )
    }

    @JvmStatic
    private fun isSupportedItem(
        isStackOnlySupportCard: Boolean,
        isStackOnlySupportCardOrWidget: Boolean,
        isAppOrShortcutItem: Boolean,
        isFolderItem: Boolean,
        isCardItem: Boolean,
        isWidgetItem: Boolean,
        isSupportedStackItem: Boolean
    ): Boolean {
        // Modes are checked in order, so card-only wins when both mode flags report true.
        return if (isStackOnlySupportCard) {
            // 单卡堆叠
            isCardItem
        } else if (isStackOnlySupportCardOrWidget) {
            // 卡片 + 元服务
            isCardItem || isWidgetItem
        } else {
            // 无限制
            isAppOrShortcutItem || isFolderItem || isCardItem || isWidgetItem || isSupportedStackItem
        }
    }

    @JvmStatic
    private fun isUSOrSuggestCard(any: Any?): Boolean {
        return if (any is LauncherCardInfo) {
            // Placed cards (LauncherCardInfo) and pending ones (PendingAddCardInfo) are tested the
            // same way; willAcceptItem treats a true result as a card that cannot be stacked.
            any.mCardType == 222220070 || LauncherCardUtil.isSuggestCard(any)
        } else if (any is PendingAddCardInfo) {
            any.mCardType == 222220070 || LauncherCardUtil.isSuggestCard(any)
        } else {
            false
        }
    }

    @JvmStatic
    fun isWidgetValid(any: Any): Boolean {
        return WidgetAlignUtils.isAlignSpan(any, true)
    }

    @JvmStatic
    fun isWidget(any: Any): Boolean {
        if (any is ItemInfo) {
            // An ItemInfo counts by item type 5 or 99 or as a pending widget; a View counts only
            // by its tag's class.
            return any.itemType == 5
                    || any.itemType == 99
                    || any is PendingAddWidgetInfo
        } else if (any is View) {
            return any.tag is LauncherAppWidgetInfo || any.tag is PendingAddWidgetInfo
        }
        return false
    }

    @JvmStatic
    fun isWidgetButInvalid(any: Any): Boolean {
        return isWidget(any) && !isWidgetValid(any)
    }

    /**
     * 判断 item（ItemInfo 或其 View）是否可以参与堆叠
     */
    @JvmStatic
    private fun willAcceptItem(
        any: Any,
        isDest: Boolean,
        exceptHotseatPrediction: Boolean = false,
        ignoreWidgetValid: Boolean
    ): Boolean {
        val stackOnlySupportCard = StackUtils.Func.isStackOnlySupportCard()
        val stackOnlySupportCardOrWidget = StackUtils.Func.isStackOnlySupportCardOrWidget()
        val stackOnlySupportNoStack = StackUtils.Func.isStackOnlySupportNoStack()

        val isWidget = isWidget(any)
        // ignoreWidgetValid skips the WidgetAlignUtils span check, so any widget is then accepted
        // in modes that allow widgets.
        val isWidgetValid = ignoreWidgetValid || isWidgetValid(any)
        val canAddWidget = isWidget && isWidgetValid

        if (any is ItemInfo) {
            val itemType = any.itemType
            // The ItemInfo path classifies by itemType, while the View path below classifies by
            // the tag's class.
            val isAppOrShortcutItem = any is AppInfo
                    || itemType == 0 || itemType == 6 || itemType == 1 || itemType == 101
                    || any is PendingAddShortcutInfo || any is PendingSearchAddItemInfo
            val isFolderItem = itemType == Int.MAX_VALUE || itemType == 3
            // Type 100 items are cards unless isUSOrSuggestCard excludes them.
            val isCardItem = itemType == 100 && !isUSOrSuggestCard(any)
            return isSupportedItem(
                stackOnlySupportCard,
                stackOnlySupportCardOrWidget,
                isAppOrShortcutItem,
                isFolderItem,
                isCardItem,
                canAddWidget,
                // 被拖动的是堆叠本身（作为目标时不算）
                !stackOnlySupportNoStack && !isDest && itemType == 105
            )
        } else if (any is View) {
            // For a view, the kind is read from its tag; a tag that matches none of these checks
            // is rejected in every mode.
            val tag = any.tag
            // -103：hotseat 预测栏容器
            val isAppOrShortcutItem = tag is AppInfo
                    || (tag is WorkspaceItemInfo && (!exceptHotseatPrediction || tag.container != -103))
                    || tag is PendingAddShortcutInfo || tag is PendingSearchAddItemInfo
            val isFolderItem = tag is FolderInfo
            val isCardItem = (tag is LauncherCardInfo && !isUSOrSuggestCard(tag))
                    || (tag is PendingAddCardInfo && !isUSOrSuggestCard(tag))
            return isSupportedItem(
                stackOnlySupportCard,
                stackOnlySupportCardOrWidget,
                isAppOrShortcutItem,
                isFolderItem,
                isCardItem,
                canAddWidget,
                // 被拖动的是堆叠本身（作为目标时不算）
                !stackOnlySupportNoStack && !isDest && tag is StackInfo
            )
        }

        // Objects that are neither an ItemInfo nor a View are never accepted.
        return false
    }

    /**
     * 判断能否叠加
     */
    @JvmStatic
    fun willAddToExist(
        source: Any, dest: Any,
        exceptHotseatPrediction: Boolean = false,
    ): Boolean {
        // This overload always enforces the widget span check.
        return willAddToExist(source, dest, exceptHotseatPrediction, false)
    }

    /**
     * 判断能否叠加
     */
    @JvmStatic
    fun willAddToExist(
        source: Any, dest: Any,
        exceptHotseatPrediction: Boolean = false,
        ignoreWidgetValid: Boolean,
    ): Boolean {
        val thisParams = WillAddOrCreateParams(source, dest, exceptHotseatPrediction, ignoreWidgetValid)
        // 判断 - 缓存
        if (noNeedToCheckAgain(mLastWillAddToExistParams, thisParams)) {
            return mWillAddToExist
        }

        mWillAddToExist = willAcceptCreateOrAdd(source, dest, exceptHotseatPrediction, ignoreWidgetValid)
        // Saved after computing, so the next matching call returns mWillAddToExist directly.
        mLastWillAddToExistParams = WillAddOrCreateParams(source, dest, exceptHotseatPrediction, ignoreWidgetValid)

        // The caller stack is only gathered when debug logging is on.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "willAddToExist: $mWillAddToExist" +
                        "  caller: ${Debug.getCallers(5)}")
        }
        return mWillAddToExist
    }

    /**
     * 判断 dest 能否作为新堆叠的目标
     */
    @JvmStatic
    fun willCreateNew(
        dest: Any,
        exceptHotseatPrediction: Boolean = false,
    ): Boolean {
        return willCreateNew(dest, exceptHotseatPrediction, false)
    }

    /**
     * 判断 dest 能否作为新堆叠的目标
     */
    @JvmStatic
    fun willCreateNew(
        dest: Any,
        exceptHotseatPrediction: Boolean = false,
        ignoreWidgetValid: Boolean,
    ): Boolean {
        // Dest-only check with isDest true, so a dest that is itself a stack never counts as a
        // stack item; no cache is used here.
        return willAcceptItem(dest, true, exceptHotseatPrediction, ignoreWidgetValid)
    }

    /**
     * 判断能否创建新堆叠
     */
    @JvmStatic
    fun willCreateNew(
        source: Any, dest: Any?,
        exceptHotseatPrediction: Boolean = false,
    ): Boolean {
        return willCreateNew(source, dest, exceptHotseatPrediction, false)
    }

    /**
     * 判断能否创建新堆叠
     */
    @JvmStatic
    fun willCreateNew(
        source: Any, dest: Any?,
        exceptHotseatPrediction: Boolean = false,
        ignoreWidgetValid: Boolean,
    ): Boolean {
        val thisParams = WillAddOrCreateParams(source, dest, exceptHotseatPrediction, ignoreWidgetValid)
        // 判断 - 缓存
        if (noNeedToCheckAgain(mLastWillCreateNewParams, thisParams)) {
            return mWillCreateNew
        }

        // No stack is created when stacking is off or a folder could be made; otherwise the
        // drop must not be one a FolderIcon accepts, and it must pass the size and type checks for
        // stacks.
        mWillCreateNew =
            isCreateOrAddStack(source, dest, exceptHotseatPrediction) && (
                    !canAddToFolder(source, dest)
                            && willAcceptCreateOrAdd(source, dest, exceptHotseatPrediction, ignoreWidgetValid)
                    )
        // Example: an app icon dropped on a view tagged with a WorkspaceItemInfo makes
        // canCreateFolder true, so isCreateOrAddStack and therefore mWillCreateNew are false.
        mLastWillCreateNewParams = WillAddOrCreateParams(source, dest, exceptHotseatPrediction, ignoreWidgetValid)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "willCreateNew: $mWillCreateNew" +
                        "  caller: ${Debug.getCallers(5)}")
        }
        return mWillCreateNew
    }

    @JvmStatic
    fun noNeedToCheckAgain(
        lastParams: WillAddOrCreateParams?,
        newParams: WillAddOrCreateParams
    ): Boolean {
        // The equality test already compares source and dest with equals; the span checks add that
        // equal but distinct objects must also report the same spans.
        return (lastParams == newParams
                && (isSameSpanXY(lastParams?.source, newParams.source)
                && isSameSpanXY(lastParams?.dest, newParams.dest))
                )
    }

    /**
     * Cache key for one call, holding its source, dest and both flags and compared by data-class
     * equality.
     */
    data class WillAddOrCreateParams(
        val source: Any,
        val dest: Any?,
        val exceptHotseatPrediction: Boolean,
        val ignoreWidgetValid: Boolean,
    )
}
