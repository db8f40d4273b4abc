/*
 * Decides whether drags into, out of or within a hotseat that has an extra expand area on the
 * right and a subscribe area on the left should be refused, and corrects which child view a drop
 * is matched against. Area boundaries are window X positions taken from divider views, or from the
 * first expand item or last subscribe item when no divider is present, and a position of 0 is read
 * as the area being absent. When a drop is refused, abnormalAreaShouldNotAcceptDropAndToast
 * records the dragged item if its container is -101. rectifySameView and
 * noNeedAnimForDragFromHotseatToExpandArea then read that record until
 * resetDragFromHotseatToUnNormalAreaItem clears it.
 */
package com.android.launcher3.hotseat

import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.ToastUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.hotseat.expand.ExpandConfig
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.oplus.basecommon.log.LogUtils

object HotseatDragController {

    private const val TAG = "HotseatDragController"

    /**
     * Set to true by abnormalItemShouldNotDragOutAndToast when the item is an expand or subscribe
     * item, and to false for other items with container -101.
     */
    var isDragAbnormalItem = false

    /**
     * Item recorded when a drop of a container -101 item is refused; cleared at the start of every
     * abnormalAreaShouldNotAcceptDropAndToast call that gets past the feature and launcher checks,
     * and by resetDragFromHotseatToUnNormalAreaItem.
     */
    var dragFromHotseatToUnNormalAreaItem: ItemInfo? = null

    /**
     * Returns true, shows a toast and reports a failed file drag when the drop centre falls inside
     * the expand or subscribe area. For example, with the expand area starting at 900, a centre of
     * 950 is refused, while 850 goes on to the subscribe check. Returns false when the feature is
     * off, there is no launcher, or the target is not the hotseat.
     */
    @JvmStatic
    fun abnormalAreaShouldNotAcceptDropAndToast(
        dragObject: DropTarget.DragObject,
        dragViewVisualCenter: Float,
        dropToLayout: CellLayout?
    ): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) return false
        val model = LauncherAppState.getInstanceNoCreate()?.model
        val launcher = model?.launcher ?: return false
        // Both flags are reset first so that a record from an earlier drag does not outlive this
        // check.
        dragFromHotseatToUnNormalAreaItem = null
        HotseatDividerHelper.addedDividerForDragInFlag = false
        if (dropToLayout != null && dropToLayout is OplusHotseat) {
            var realDragViewVisualCenter = launcher.hotseat.getDragViewVisualCenterX(dragObject)
            // A centre of 0 from the hotseat is treated as unavailable, and the caller's value is
            // used instead.
            if (realDragViewVisualCenter == 0f) {
                realDragViewVisualCenter = dragViewVisualCenter
            }
            // 检测碰撞排除最近任务扩展坞
            val expandAreaStartPositionX = getExpandAreaStartPositionX(launcher.hotseat)
            LogUtils.d("Hotseat_expand", TAG, "abnormalAreaShouldNotAcceptDropAndToast," +
                    "realDragViewVisualCenter:${realDragViewVisualCenter}," +
                    "dragViewVisualCenter:${dragViewVisualCenter}")
            // The > 0 guard matters because an absent expand area leaves the start at 0, and every
            // centre would then count as inside it.
            if (expandAreaStartPositionX > 0 && realDragViewVisualCenter >= expandAreaStartPositionX) {
                val dragInfo = dragObject.dragInfo
                // Only items whose container is -101 are recorded; items from other containers are
                // refused without being recorded.
                if (dragInfo.container == -101) {
                    dragFromHotseatToUnNormalAreaItem = dragInfo
                }
                ToastUtils.toastSingle(launcher, R.string.taskbar_subscribe_area_drag_in_tip)
                LogUtils.d("Hotseat_expand", TAG, "not support drag to expand area!")
                FileManagerUtils.getInstance().dragFileToLauncherFinishFail(2)
                return true
            }
            // 不支持任务栏且订阅功能被禁用时，跳过订阅区域检测
            if (!FeatureOption.sIsSupportTaskBar && AppFeatureUtils.isTaskbarSubscribeDisable) {
                return false
            }
            // 检测碰撞排除订阅扩展坞
            val subscribeAreaEndPositionX = getSubscribeAreaEndPositionX()
            if (subscribeAreaEndPositionX > 0 && realDragViewVisualCenter <= subscribeAreaEndPositionX) {
                val dragInfo = dragObject.dragInfo
                if (dragInfo.container == -101) {
                    dragFromHotseatToUnNormalAreaItem = dragInfo
                }
                ToastUtils.toastSingle(launcher, R.string.taskbar_subscribe_area_drag_in_tip)
                LogUtils.d("Hotseat_expand", TAG, "not support drag to subscribe area!")
                FileManagerUtils.getInstance().dragFileToLauncherFinishFail(2)
                return true
            }
        }
        return false
    }

    /**
     * Uses the same two areas as the drop check, but widens each one by a divider width and has no
     * toast or state. For example, with the expand start at 900 and a divider width of 20,
     * reordering is suppressed from a centre of 880 onwards. The caller's centre is used as given.
     */
    @JvmStatic
    fun abnormalAreaShouldNotReorderAlarm(
        dragViewVisualCenter: Float,
        dropToLayout: CellLayout?
    ): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) return false
        val model = LauncherAppState.getInstanceNoCreate()?.model
        val launcher = model?.launcher ?: return false
        if (dropToLayout != null && dropToLayout is OplusHotseat) {
            // 检测碰撞排除最近任务扩展坞
            val expandAreaStartPositionX = getExpandAreaStartPositionX(launcher.hotseat)
            if (expandAreaStartPositionX > 0 && dragViewVisualCenter >= expandAreaStartPositionX - HotseatDividerHelper.getDividerViewWidth()) {
                return true
            }
            // 不支持任务栏且订阅功能被禁用时，跳过订阅区域检测
            if (!FeatureOption.sIsSupportTaskBar && AppFeatureUtils.isTaskbarSubscribeDisable) {
                return false
            }
            // 检测碰撞排除订阅扩展坞
            val subscribeAreaEndPositionX = getSubscribeAreaEndPositionX()
            if (subscribeAreaEndPositionX > 0 &&
                dragViewVisualCenter <= subscribeAreaEndPositionX + HotseatDividerHelper.getDividerViewWidth()
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Only items whose container is -101 are judged. Expand items are refused, with a toast if
     * showToast is set, and subscribe items are refused without one. Any other item is refused
     * only when it would leave the normal area empty, that is, when exactly one normal item
     * remains.
     */
    @JvmStatic
    fun abnormalItemShouldNotDragOutAndToast(
        dragObject: ItemInfo?,
        showToast: Boolean
    ): Boolean {
        if (!FeatureOption.sIsSupportDockerExpandDevice) return false
        val model = LauncherAppState.getInstanceNoCreate()?.model
        val launcher = model?.launcher ?: return false

        if (dragObject == null) {
            return false
        }
        if (dragObject.container != -101) {
            return false
        }
        return when {
            HotseatItemUtils.isExpandItem(dragObject) -> {
                if (showToast) {
                    ToastUtils.toastSingle(launcher, R.string.hotseat_recent_task_area_ignore_drag_out_tip)
                }
                isDragAbnormalItem = true
                true
            }
            HotseatItemUtils.isSubscribeItem(dragObject) -> {
                isDragAbnormalItem = true
                true
            }
            else -> {
                isDragAbnormalItem = false
                // 普通区域只剩一个应用时，同样不允许拖出
                HotseatItemUtils.getNormalItemCount(launcher.hotseat) == 1
            }
        }
    }

    /**
     * Prefers the expand divider and falls back to the first expand item. If neither exists, the
     * array stays untouched and 0 is returned.
     */
    @JvmStatic
    fun getExpandAreaStartPositionX(hotseat: OplusHotseat?): Int {
        val expandStartPosition = intArrayOf(0, 0)
        val firstExpandDividerView = HotseatDividerHelper.getExpandDividerView()
        (firstExpandDividerView ?: hotseat?.getFirstExpandItem(0))?.getLocationInWindow(expandStartPosition)
        return expandStartPosition[0]
    }

    /**
     * Gives the right edge of the subscribe area: the divider's left X plus the divider width, or
     * else the last subscribe item's left X plus one hotseat cell width. For example, an item at
     * 300 with a cell width of 120 gives 420.
     */
    @JvmStatic
    fun getSubscribeAreaEndPositionX(): Int {
        // 检测碰撞排除订阅扩展坞
        val subscribeEndPosition = intArrayOf(0, 0)

        val subscribeDividerView = HotseatDividerHelper.getSubscribeDividerView()

        if (subscribeDividerView != null) {
            subscribeDividerView.getLocationInWindow(subscribeEndPosition)
            // A left X of 0 is treated as not visible, so 0 is returned unchanged and callers read
            // it as no area.
            if (subscribeEndPosition[0] > 0) {
                // 可见才处理
                subscribeEndPosition[0] =
                    subscribeEndPosition[0] + HotseatDividerHelper.getDividerViewWidth()
            }
        } else {
            SubscribeUtils.getSubscribeEndItem()?.getLocationInWindow(subscribeEndPosition)
            if (subscribeEndPosition[0] > 0) {
                // 可见才处理
                val launcher = TaskbarUtils.getOplusLauncher()
                val hotseat = launcher?.hotseat
                val cellWidth = hotseat?.cellWidth
                subscribeEndPosition[0] = subscribeEndPosition[0] + cellWidth!!
            }
        }

        return subscribeEndPosition[0]
    }

    /**
     * Picks the view to treat as the drop's match. The recorded item's view is preferred, found by
     * id. Next, if the given view is a divider, another child sharing its cellX is used. Otherwise
     * the given view is returned.
     */
    @JvmStatic
    fun rectifySameView(
        container: ShortcutAndWidgetContainer,
        sameView: View
    ): View {
        // 对dragFromHotseatToUnNormalAreaItem 进行矫正
        var rectifyView = sameView
        if (!FeatureOption.sIsSupportDockerExpandDevice) return rectifyView
        LogUtils.d("Hotseat_expand", TAG, "rectifySameView:${rectifyView.tag}")
        if (dragFromHotseatToUnNormalAreaItem != null) {
            for (index in 0 until container.childCount) {
                val shortcut = container.getChildAt(index)
                // Every tagged child is cast to ItemInfo, so the match relies on tags being
                // ItemInfo.
                if (shortcut.tag != null && (shortcut.tag as ItemInfo).id == dragFromHotseatToUnNormalAreaItem?.id) {
                    rectifyView = shortcut as View
                    LogUtils.d("Hotseat_expand", TAG, "rectify dragFromHotseatToUnNormalAreaItem SameView:${rectifyView.tag}")
                    return rectifyView
                }
            }
        }
        // 对divider进行矫正
        if (rectifyView is HotseatDividerView) {
            val sameViewCellX = (rectifyView.tag as ItemInfo).cellX
            // A divider at cellX 0 is left as it is.
            if (sameViewCellX != 0) {
                for (index in 0 until container.childCount) {
                    val shortcut = container.getChildAt(index)
                    if (shortcut.tag != null) {
                        val shortItemInfo = (shortcut.tag as ItemInfo)
                        // The identity check keeps the divider itself from being chosen as its own
                        // replacement.
                        if (shortItemInfo.cellX == sameViewCellX && sameView !== shortcut) {
                            rectifyView = shortcut as View
                            LogUtils.d("Hotseat_expand", TAG, "rectify dividerView SameView:${rectifyView.tag}")
                            return rectifyView
                        }
                    }
                }
            }
        }
        return rectifyView
    }

    @JvmStatic
    fun shouldRectifyDragViewVisualCenterX(dragTargetLayout: CellLayout?): Boolean {
        return false
    }

    @JvmStatic
    fun resetDragFromHotseatToUnNormalAreaItem() {
        dragFromHotseatToUnNormalAreaItem = null
    }

    @JvmStatic
    fun noNeedAnimForDragFromHotseatToExpandArea() : Boolean {
        // True while a refused drop from container -101 is still recorded, whichever area refused
        // it.
        return dragFromHotseatToUnNormalAreaItem != null
    }

    @JvmStatic
    fun isDragOverSubscribeArea(hotseat: OplusHotseat, dragViewCenterX: Float): Boolean {
        // Here the subscribe area is checked only when the taskbar is supported and subscribe is
        // enabled, which is a stricter test than the one in the two methods above.
        if (FeatureOption.sIsSupportTaskBar && !AppFeatureUtils.isTaskbarSubscribeDisable) {
            val subscribeAreaEndPositionX = getSubscribeAreaEndPositionX()

            if (subscribeAreaEndPositionX != 0) {
                // When there is a divider, the boundary moves left by half a cell. For example, an
                // end of 420 with a cell width of 120 gives 360, and a centre must be below that
                // to count.
                val subscribeAreaRightBoundary = if (HotseatDividerHelper.hasSubscribeDividerView()) {
                    // 移动到订阅分隔线左边边界
                    subscribeAreaEndPositionX - hotseat.cellWidth / 2
                } else {
                    subscribeAreaEndPositionX
                }
                if (dragViewCenterX < subscribeAreaRightBoundary) {
                    LogUtils.d("Hotseat_expand", TAG, "drag over subscribe area!")
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isDragOverExpandArea(hotseat: OplusHotseat, dragViewCenterX: Float): Boolean {
        val expandAreaStartPositionX = getExpandAreaStartPositionX(hotseat)
        if (expandAreaStartPositionX != 0) {
            // When there is a divider, the boundary moves right by half a cell. For example, a
            // start of 900 with a cell width of 120 gives 960, and a centre must be strictly
            // greater than that.
            val expandAreaLeftBoundary = if (HotseatDividerHelper.hasExpandDividerView()) {
                // 移动到扩展分隔线右边边界
                expandAreaStartPositionX + hotseat.cellWidth / 2
            } else {
                expandAreaStartPositionX
            }
            if (dragViewCenterX > expandAreaLeftBoundary) {
                LogUtils.d("Hotseat_expand", TAG, "drag over expand area!")
                return true
            }
        }
        return false
    }

    /**
     * 判断拖拽对象是否为扩展区域或订阅区域的item
     *
     * @return true:是，false:否
     */
    @JvmStatic
    fun isDragHotseatExpandOrSubscribeItem(dragObject: DropTarget.DragObject?) : Boolean {
        if (!FeatureOption.sIsSupportDockerExpandDevice) return false
        // A null drag object or drag info counts as not being an expand or subscribe item.
        val dragItem = dragObject?.dragInfo ?: return false
        return HotseatItemUtils.isExpandItem(dragItem) ||
                HotseatItemUtils.isSubscribeItem(dragItem)
    }

    @JvmStatic
    fun isInterceptDragDuringExpandAnimating(launcher: com.android.launcher.Launcher, view: View): Boolean {
        if (!ScreenUtils.isSupportDockerExpandScreen()) return false
        if (view is IAreaWidget) return false
        if (launcher.hotseat.isHotseatExpandAnimating) {
            return true
        }
        return false
    }

    /**
     * 普通应用区域是否已经装满了
     */
    @JvmStatic
    fun isOutOfNormalAreaSpace(hotseat: OplusHotseat?): Boolean {
        // For example, with a maximum of 5, exactly 5 normal items counts as full.
        return HotseatItemUtils.getNormalItemCount(hotseat) ==
                ExpandConfig.hotseatNormalItemMaxCount
    }

    /**
     * 普通应用区域已满时，不应该允许别的区域将应用拖入普通应用区域
     */
    @JvmStatic
    fun isHotseatShouldAcceptOnDrop(dragItem: ItemInfo?, cellLayout: CellLayout?, hotseat: OplusHotseat?): Boolean {
        // The drop is refused only when all inputs are present, the item's container is not -101,
        // the target layout is the hotseat and the normal area is full; every other case accepts.
        if (dragItem == null || cellLayout == null || hotseat == null
            || dragItem.container == -101
            || cellLayout !is OplusHotseat
            || !isOutOfNormalAreaSpace(hotseat)) {
            return true
        }
        LogUtils.d("Hotseat_expand", TAG, "normal area should not accept on drop")
        return false
    }
}
