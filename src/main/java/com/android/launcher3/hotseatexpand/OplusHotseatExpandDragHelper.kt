/*
 * Decides whether a drag in the dock should be refused because it starts in, leaves, or lands on
 * the expand area, and shows a toast when it is refused. The boundary is the window X of the
 * divider view or, if there is none, of the first expand item, and a zero boundary means nothing
 * is refused. When a refused drop's drag info has container -101, that item is kept in
 * dragFromHotseatToExpandAreaItem. noNeedAnimForDragFromHotseatToExpandArea and rectifySameView
 * then read that item until the next drop check or resetDragFromHotseatToExpandAreaItem clears it.
 * Most checks return false at once when the screen or device lacks the feature or no launcher
 * exists.
 */
package com.android.launcher3.hotseatexpand

import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import android.view.View

import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.model.data.ItemInfo

object OplusHotseatExpandDragHelper {

    private const val TAG = "OplusHotseatExpandDragHelper"

    /**
     * Shared by every caller of this singleton, it is set only by the drop check and read by the
     * animation check and rectifySameView.
     */
    var dragFromHotseatToExpandAreaItem: ItemInfo? = null

    /**
     * 扩展功能区域起始位置的窗口 X 坐标，优先取分隔视图，否则取第一个扩展项
     */
    @JvmStatic
    fun getHotseatExpandAreaPositionX(hotseat: OplusHotseat?): Int {
        // getLocationInWindow writes x and y into this array, so with no divider and no expand
        // item the array stays zero and 0 is returned. For example, a divider at window x 840
        // gives 840.
        val position = intArrayOf(0, 0)
        var dividerView: View? = OplusHotseatDividerHelper.getDividerView()
        if (dividerView == null) {
            dividerView = hotseat?.getFirstExpandItem(0) as? View
        }
        dividerView?.getLocationInWindow(position)
        return position[0]
    }

    /**
     * 判断是否拖拽过停靠栏扩展功能区域，若是则 TOAST 提示，不允许停靠
     */
    @JvmStatic
    fun hotseatExpandAreaShouldNotAcceptDropAndToast(
        dragObject: DropTarget.DragObject,
        x: Float,
        target: CellLayout?
    ): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }

        val instance = LauncherAppState.getInstanceNoCreate() ?: return false
        val launcher = instance.model.launcher ?: return false

        // The state from the previous drag is cleared before testing, so a refusal from earlier
        // cannot leak into rectifySameView for a drop that is allowed.
        dragFromHotseatToExpandAreaItem = null
        OplusHotseatDividerHelper.addedDividerForDragInFlag = false
        if (target is OplusHotseat) {
            val hotseatExpandAreaPositionX = getHotseatExpandAreaPositionX(launcher.hotseat)
            // The test is inclusive. With a boundary of 840, x 840 or 850 is refused and toasted,
            // while x 839.5 is allowed.
            if (hotseatExpandAreaPositionX > 0 && x >= hotseatExpandAreaPositionX) {
                if (dragObject.dragInfo.container == -101) {
                    dragFromHotseatToExpandAreaItem = dragObject.dragInfo
                }
                ToastUtils.toastSingle(
                    launcher,
                    R.string.hotseat_recent_task_area_ignore_drag_in_tip
                )
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "not support drag to expand area!"
                )
                return true
            }
        }
        return false
    }

    /**
     * Uses the same boundary test as the drop check, but shows no toast and does not touch
     * dragFromHotseatToExpandAreaItem.
     */
    @JvmStatic
    fun hotseatExpandAreaShouldNotReorderAlarm(
        x: Float,
        target: CellLayout?
    ): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }
        val instance = LauncherAppState.getInstanceNoCreate() ?: return false
        val launcher = instance.model.launcher ?: return false

        if (target is OplusHotseat) {
            val hotseatExpandAreaPositionX = getHotseatExpandAreaPositionX(launcher.hotseat)
            if (hotseatExpandAreaPositionX > 0 && x >= hotseatExpandAreaPositionX) {
                return true
            }
        }
        return false
    }

    /**
     * 判断是否不允许拖拽停靠栏里的图标移出
     */
    @JvmStatic
    fun hotseatExpandItemShouldNotDragOutAndToast(info: ItemInfo?, toastTip: Boolean): Boolean {
        // This gate uses the device flag rather than the screen check used by the drop and reorder
        // tests.
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            return false
        }
        val instance = LauncherAppState.getInstanceNoCreate() ?: return false
        val launcher = instance.model.launcher ?: return false
        if (info != null) {
            // Items of type 202 can never be dragged out, and the toast appears only when toastTip
            // is true.
            if (info.itemType == 202) {
                if (toastTip) {
                    ToastUtils.toastSingle(
                        launcher,
                        R.string.hotseat_recent_task_area_ignore_drag_out_tip
                    )
                }
                return true
            } else if (info.container == -101) {
                val hotseat = launcher.hotseat
                // A count of 1 means the dragged item is the last one in the normal area, so
                // refusing keeps at least one icon there.
                if (hotseat != null && HotseatItemUtils.getNormalItemCount(hotseat) == 1) {
                    /* 普通区域只剩最后一个图标时不允许拖出 */
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断停靠栏中普通区域是否已经放不下了
     */
    @JvmStatic
    fun hotseatNormalAreaOutOfSpace(hotseat: OplusHotseat): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }
        // Uses exact equality, so a count above the configured maximum returns false.
        return HotseatItemUtils.getNormalItemCount(hotseat) == OplusHotseatExpandConfig.hotseatNormalItemMaxCount
    }

    @JvmStatic
    fun isDragHotseatExpandItem(dragObject: DropTarget.DragObject?): Boolean {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            return false
        }
        val dragInfo = dragObject?.dragInfo ?: return false
        return dragInfo.itemType == 202
    }

    /**
     * 判断是否正在拖拽图标至扩展功能区域
     */
    @JvmStatic
    fun isDragOverDockerExpandArea(hotseat: OplusHotseat, x: Float): Boolean {
        val hotseatExpandAreaPositionX = getHotseatExpandAreaPositionX(hotseat)
        // With a divider, the threshold moves right by half a cell. For example, a boundary of 840
        // and cellWidth 120 give 900, and x must be greater than 900. Without a divider, x must be
        // greater than 840.
        val isTmpOverRecentTaskCnstant =
            if (OplusHotseatDividerHelper.hasDividerView()) hotseatExpandAreaPositionX + hotseat.cellWidth / 2 else hotseatExpandAreaPositionX
        if (hotseatExpandAreaPositionX != 0 && x > isTmpOverRecentTaskCnstant) {
            /* 本次拖拽事件发生在停靠栏的扩展区域 */
            LogUtils.d(
                "Hotseat_expand",
                TAG,
                "drag over expand area!"
            )
            return true
        }
        return false
    }

    /**
     * 是否在停靠栏展开动画期间拦截拖拽事件
     */
    @JvmStatic
    fun isInterceptDragDuringExpandAnimating(launcher: Launcher, view: View): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return false
        }
        // Area widgets are never intercepted, even while the expand animation runs.
        if (view is IAreaWidget) {
            return false
        }

        //处于展开动画期间，需要禁止拖拽
        if (launcher.hotseat.isHotseatExpandAnimating()) {
            return true
        }

        return false
    }

    /**
     * 是否正在从停靠栏拖拽图标到扩展功能区域
     */
    @JvmStatic
    fun noNeedAnimForDragFromHotseatToExpandArea(): Boolean {
        return dragFromHotseatToExpandAreaItem != null
    }

    /**
     * 修正拖拽结束时找到的同位置视图：优先返回被拖向扩展区域的图标，其次避开分隔视图
     */
    @JvmStatic
    fun rectifySameView(
        container: ShortcutAndWidgetContainer,
        sameView: View
    ): View {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            return sameView
        }
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "rectifySameView:" + sameView.tag
        )
        // When a refused drag was recorded, the child whose tag id matches that item is returned,
        // so the caller gets the dragged icon's view rather than whatever sits at the drop cell.
        // Any child with a non-null tag must carry an ItemInfo, or the cast throws.
        if (dragFromHotseatToExpandAreaItem != null) {
            val countX = container.childCount
            if (countX > 0) {
                for (i in 0 until countX) {
                    val v = container.getChildAt(i)
                    if (v.tag != null) {
                        val info = v.tag as ItemInfo
                        if (info.id == dragFromHotseatToExpandAreaItem?.id) {
                            LogUtils.d(
                                "Hotseat_expand",
                                TAG,
                                "rectify dragFromHotseatToExpandAreaItem SameView:$info"
                            )
                            return v
                        }
                    }
                }
            }
        }

        // If the found view is the divider at a nonzero cellX, another child sharing that cellX is
        // returned. For example, a divider at cellX 4 and an icon at cellX 4 give the icon. At
        // cellX 0, or with no such child, the divider itself is returned.
        if (sameView is OplusHotseatDividerView) {
            val cellX = (sameView.tag as ItemInfo).cellX
            if (cellX != 0) {
                val countX = container.childCount
                if (countX > 0) {
                    for (i in 0 until countX) {
                        val v = container.getChildAt(i)
                        if (v.tag != null) {
                            val info = v.tag as ItemInfo
                            if (info.cellX == cellX && sameView != v) {
                                LogUtils.d(
                                    "Hotseat_expand",
                                    TAG,
                                    "rectify dividerView SameView:$info"
                                )
                                return v
                            }
                        }
                    }
                }
            }
        }
        return sameView
    }

    /**
     * Callers clear the item here once the drag is finished, because only the drop check clears it
     * otherwise.
     */
    @JvmStatic
    fun resetDragFromHotseatToExpandAreaItem() {
        dragFromHotseatToExpandAreaItem = null
    }
}
