/*
 * Collects stateless helpers for stacks, which hold several items of one span, and for dragging
 * items over the workspace, split into four nested objects. Create decides during a drag whether
 * the dragged item is close enough to an occupied cell to join it. Its entry point,
 * getManageFolderAndCreateStackState, checks the cell under the drag and then calls
 * isDistanceCloseEnough. That method probes neighbouring cells through
 * getValidDragOverViewContentRect and rewrites the caller's targetCell array in place when the
 * drag centre falls inside one of them. Func answers feature-switch questions, ToggleBar reads
 * launcher state and a palette colour, and Views walks view trees, maps spans to stack types and
 * marks stack membership by adding BASE_RANK_STACK_ITEM to an item's rank. The only mutable field
 * is ToggleBar's palette; everything else works on arguments or on the launcher from
 * CommonUtils.getLauncher().
 */
package com.android.launcher3.stack.utils

import palette.ColorPalette
import palette.SwatchTarget

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ListView
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ToastUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.Launcher
import com.android.launcher.layout.WrapMultiSizeViewContainer
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.state.ToggleBarEffectState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.model.WidgetItem
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.view.LauncherStack
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditContainerView
import com.android.launcher3.stack.view.edit.StackEditView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.NavigableAppWidgetHostView
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.launcher3.widget.custom.CustomWidgetManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.card.manager.domain.CardManager

import kotlin.math.min

import garsatia.appplugin.groupcard.widget.IndicatorCarouselView
import garsatia.appplugin.groupcard.widget.carousel.CarouselItem
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

object StackUtils {

    private const val TAG = "StackUtils"

    /**
     * Drag-over geometry and the decision whether a drop creates or joins a stack or folder;
     * members that take a targetCell array use it as an in-out value and overwrite its two entries
     * when the target moves.
     */
    object Create {

        /**
         * Radius within which a drop merges with the view under it. When both the drag item and
         * the requested span are at most 1x1 it is 0.45 of the icon size. Otherwise it is half the
         * shorter side of the drag-over view's content rect, falling back to the full icon size
         * when that rect is empty. E.g. a 120px icon gives 54px for 1x1 items, and a 300x200
         * content rect gives 100px.
         */
        @JvmStatic
        private fun getMaxDistanceForStackCreation(
            dragItemInfo: ItemInfo?,
            dragOverView: View?,
            launcher: Launcher?,
            targetLayout: CellLayout?,
            createSpanXY: IntArray
        ): Float {
            // Stays null when no device profile can be reached in any branch, which selects the
            // constant fallback returned at the end.
            var maxDistance: Float? = null
            var iconSizePx = 0f
            // 获取堆叠的contentRect和paddingRect
            val contentRect = Rect()
            val paddingRect = Rect()
            // A null dragItemInfo counts as 1x1, so only the requested span decides in that case.
            if (createSpanXY[0] <= 1 && createSpanXY[1] <= 1 && (dragItemInfo == null || dragItemInfo.spanX <= 1 && dragItemInfo.spanY <= 1)) {
                // dragItem和dragOverView都是1*1的，按图标大小计算
                (launcher ?: CommonUtils.getLauncher())?.deviceProfile?.icon()?.let {
                    iconSizePx = it.iconSizePx.toFloat()
                    maxDistance = 0.45f * iconSizePx
                }
            } else {
                // Fills contentRect from the drag-over view's own bounds; for views that are not
                // DraggableView of view type 0 or 1 it stays empty and the icon-size fallback
                // below is used.
                getWorkspaceCellContentRect(
                    dragOverView,
                    launcher,
                    targetLayout,
                    paddingRect,
                    contentRect
                )
                if (contentRect.width() > 0 && contentRect.height() > 0) {
                    maxDistance = contentRect.let {
                        // Half the shorter side keeps the radius inside the content: a 300x200
                        // rect gives min(300,200)/2 = 100.
                        val diameter = if (it.width() > it.height()) {
                            it.height()
                        } else {
                            it.width()
                        }
                        diameter / 2f
                    }
                } else {
                    (launcher ?: CommonUtils.getLauncher())?.deviceProfile?.icon()?.let {
                        iconSizePx = it.iconSizePx.toFloat()
                        // This fallback uses the whole icon size, not the 0.45 factor of the 1x1
                        // branch, so a 120px icon yields 120px here.
                        maxDistance = iconSizePx
                    }
                }
            }
            if (LogUtilsConfig.DEBUG_DRAG) {
                val logBuilder = StringBuilder().apply {
                    append("getMaxDistanceForStackCreation maxDistance:").append(maxDistance)
                    append(", createSpanXY:").append(createSpanXY)
                    append(", contentRect:").append(contentRect).append(", paddingRect:").append(paddingRect)
                    append(", iconSizePx:").append(iconSizePx)
                }
                LogUtils.d("Drag", logBuilder.toString())
            }
            return maxDistance ?: 64f
        }

        /**
         * Returns the visual-centre rect of the cell at the given coordinates only when its
         * occupant passes isValidDragOverView, otherwise null. With useTmpCoords the occupant
         * comes from the shortcuts-and-widgets container's getChildAt with the extra flag set, and
         * the rect is computed from that child; otherwise the child at the real cell is checked
         * and the rect is computed from the cell coordinates alone. An empty cell therefore yields
         * null in both modes, because a null view never passes isValidDragOverView.
         */
        @JvmStatic
        private fun getValidDragOverViewContentRect(
            targetCellLayout: CellLayout?,
            newTargetCellX: Int,
            newTargetCellY: Int,
            mDragItemInfo: ItemInfo?,
            useTmpCoords: Boolean,
            tag: String?
        ): Rect? {
            var contentRect: Rect? = null
            if (useTmpCoords) {
                val squeezeAwayChild = targetCellLayout?.mShortcutsAndWidgets
                    ?.getChildAt(newTargetCellX, newTargetCellY, true)
                if (isValidDragOverView(
                        squeezeAwayChild,
                        newTargetCellX,
                        newTargetCellY,
                        mDragItemInfo,
                        true,
                        tag
                    )
                ) {
                    contentRect = targetCellLayout?.getWorkspaceCellVisualCenterCompatBig(
                        squeezeAwayChild,
                        newTargetCellX,
                        newTargetCellY
                    )
                }
            } else {
                val realChild = targetCellLayout?.getChildAt(newTargetCellX, newTargetCellY)
                if (isValidDragOverView(
                        realChild,
                        newTargetCellX,
                        newTargetCellY,
                        mDragItemInfo,
                        false,
                        tag
                    )
                ) {
                    contentRect = targetCellLayout?.getWorkspaceCellVisualCenterCompatBig(
                        newTargetCellX,
                        newTargetCellY
                    )
                }
            }
            return contentRect
        }

        /**
         * Fills paddingRect through WidgetUtils.calculatePaddingRect. A null launcher falls back
         * to CommonUtils.getLauncher(), a null layout to the workspace's drag target layout and
         * then its current drop layout; if either is still missing, paddingRect keeps whatever
         * values it already had.
         */
        @JvmStatic
        fun getWidgetPaddingRect(
            launcher: Launcher?,
            cellLayout: CellLayout?,
            paddingRect: Rect
        ) {
            val lcn = launcher ?: CommonUtils.getLauncher()
            val layout = cellLayout ?: lcn?.workspace?.dragTargetLayout
            ?: lcn?.workspace?.currentDropLayout
            if (layout != null && lcn != null) {
                WidgetUtils.calculatePaddingRect(lcn, layout, paddingRect)
            }
        }

        /**
         * Writes the drag bounds of targetView into contentRect and, for widget host views,
         * shrinks them by the widget padding so the rect covers drawn content instead of the whole
         * cell area. Other targets leave contentRect untouched; getMaxDistanceForStackCreation
         * passes a fresh Rect and reads an empty one as "no content".
         */
        @JvmStatic
        fun getWorkspaceCellContentRect(
            targetView: View?,
            launcher: Launcher?,
            cellLayout: CellLayout?,
            paddingRect: Rect,
            contentRect: Rect
        ) {
            if (targetView is DraggableView) {
                val viewType = targetView.viewType
                if (viewType == 0 || viewType == 1) {
                    targetView.getWorkspaceVisualDragBounds(contentRect)
                    if (targetView is LauncherAppWidgetHostView) {

                        // 去掉Widget四周的空白区域
                        getWidgetPaddingRect(launcher, cellLayout, paddingRect)
                        // Padding is subtracted inward on every side, e.g. bounds (0,0,400,400)
                        // with 16px padding all round become (16,16,384,384).
                        contentRect.left += paddingRect.left
                        contentRect.top += paddingRect.top
                        contentRect.right -= paddingRect.right
                        contentRect.bottom -= paddingRect.bottom
                    }
                }
            }
        }

        /**
         * Produces a host view for a pending widget add and tags it with fresh item info. For the
         * two widget item types the already bound view on the pending info is reused; without one,
         * a widget id is obtained, bound and turned into a new host view. Any view obtained gets a
         * LauncherAppWidgetInfo carrying span, minimum span, user profile and source container
         * copied from the pending info. Returns null for other item types or when binding is
         * refused.
         */
        @JvmStatic
        fun getWorkspaceItemView(
            launcher: Launcher, pendingInfo: PendingAddItemInfo
        ): View? {
            val itemType = pendingInfo.itemType
            var view: AppWidgetHostView? = if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET || itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                (pendingInfo as PendingAddWidgetInfo).boundWidget
            } else null
            if (view == null && pendingInfo is PendingAddWidgetInfo) {
                // Widget不存在，需要重建
                // 1 创建新widget id
                val widgetId = if (itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET) {
                    CustomWidgetManager.INSTANCE.get(launcher).getWidgetIdForCustomProvider(pendingInfo.componentName)
                } else {
                    launcher.appWidgetHost.allocateAppWidgetId()
                }
                // 2 绑定新widget id
                val bindById = launcher.appWidgetManager.bindAppWidgetIdIfAllowed(
                    widgetId, pendingInfo.info, pendingInfo.bindOptions
                )
                // A refused bind leaves view null, so nothing is created and the method returns
                // null.
                if (bindById && launcher.appWidgetHost != null) {
                    val lawpi = launcher.appWidgetManager.getLauncherAppWidgetInfo(widgetId)
                    // 3 创建新widget host view
                    view = launcher.appWidgetHost.createView(launcher, widgetId, lawpi)
                }
            }
            if (view != null) {
                // 为Widget创建itemInfo
                val widgetId = view.appWidgetId
                // Provider info is re-read by the view's own id, which serves both the reused view
                // and a freshly bound one.
                val appWidgetProviderInfo = launcher.appWidgetManager.getLauncherAppWidgetInfo(widgetId)
                val launcherAppWidgetInfo = LauncherAppWidgetInfo(
                    widgetId, appWidgetProviderInfo.provider, appWidgetProviderInfo, view
                )
                launcherAppWidgetInfo.setSpanXY(pendingInfo.spanX, pendingInfo.spanY)
                launcherAppWidgetInfo.minSpanX = pendingInfo.minSpanX
                launcherAppWidgetInfo.minSpanY = pendingInfo.minSpanY
                launcherAppWidgetInfo.user = appWidgetProviderInfo.profile
                launcherAppWidgetInfo.sourceContainer = (pendingInfo as PendingAddWidgetInfo).sourceContainer
                // isStackItem and getStackGroupView in this file read item info back from a view's
                // tag, so the view is only recognised once this is set.
                view.tag = launcherAppWidgetInfo
            }
            return view
        }

        /**
         * Returns false first when the workspace reports the drag-over view as invalid, then true
         * if the workspace would create a user folder with that view or add the item to an
         * existing folder. No stack-specific test is made here; the answer comes entirely from
         * those workspace checks.
         */
        @JvmStatic
        fun isCanCreateOrAddStackWhenDragOver(
            workspace: OplusWorkspace,
            d: DropTarget.DragObject,
            dragOverView: View?,
            target: CellLayout?
        ): Boolean {
            val mDragItemInfo: ItemInfo = d.dragInfo
            val isDragOverViewInvalid = workspace.isDragOverViewInvalid(
                d,
                dragOverView,
                "isCanCreateOrAddStackWhenDragOver"
            )
            if (isDragOverViewInvalid) {
                return false
            }
            val willCreateUserFolder = workspace.willCreateUserFolder(
                mDragItemInfo, dragOverView, false, target
            )
            val willAddToExistingUserFolder =
                workspace.willAddToExistingUserFolder(mDragItemInfo, dragOverView)
            if (LogUtilsConfig.DEBUG_DRAG) {
                LogUtils.d(
                    "Drag",
                    "isCanCreateOrAddStackWhenDragOver userFolderPending:" + willCreateUserFolder
                            + ", willAddToFolder:" + willAddToExistingUserFolder +
                            ", dragItemInfo:" + mDragItemInfo + "\n dragOverView:" + dragOverView + "\n" +
                            " dragObject.originalView:" + d.originalView
                )
            }
            return willCreateUserFolder || willAddToExistingUserFolder
        }

        /**
         * A null view, any visibility other than VISIBLE, or any alpha below full opacity counts
         * as hidden, so a view at alpha 0.99 during a fade already fails.
         */
        @JvmStatic
        private fun isDragOverViewHide(dragOverView: View?): Boolean {
            return dragOverView == null || dragOverView.visibility != View.VISIBLE || dragOverView.alpha != 1f
        }

        /**
         * 开关关闭时，从堆叠拖出微件到桌面
         *
         * @see isDragWidgetToDesktopFromStackWhenSwitchOn
         */
        @JvmStatic
        fun isDragWidgetToDesktopFromStackWhenSwitchOff(
            finalView: View?,
            dragObject: DropTarget.DragObject?,
            workspace: Workspace<*>?,
            isDragToStack: Boolean = false,
        ): Boolean {
            // Unwraps a WrapMultiSizeViewContainer so the widget checks in the overload run on the
            // inner view.
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            // A null workspace counts as not dragging from a stack.
            val fromStack = workspace?.isDragFromStackNoSystem(dragObject) ?: false
            return isDragWidgetToDesktopFromStackWhenSwitchOff(view, fromStack, isDragToStack)
        }

        /**
         * 开关开启时，从堆叠拖出微件到桌面
         *
         * @see isDragWidgetToDesktopFromStackWhenSwitchOff
         */
        @JvmStatic
        fun isDragWidgetToDesktopFromStackWhenSwitchOn(
            finalView: View?,
            isDragFromStackNoSystem: Boolean = false,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val isAlignSwitchOn = isWidgetAlignSpanAndSwitchOn(view)
            val isNavigableWidget = view is NavigableAppWidgetHostView
            val drawToDesktop = !isDragToStack
            val fromStack = isDragFromStackNoSystem
            // All four must hold: the unwrapped view is an aligned widget with the switch on, it
            // is a navigable host view, the drop is not into a stack, and the drag started in a
            // stack. E.g. the same widget dropped back into a stack, with isDragToStack true,
            // yields false.
            return isAlignSwitchOn && isNavigableWidget && drawToDesktop && fromStack
        }

        /**
         * 是否是拖入堆叠或从堆叠拖出的微件
         */
        @JvmStatic
        fun isDragWidgetToOrFromStack(
            isWidget: Boolean,
            dragObject: DropTarget.DragObject?,
            workspace: Workspace<*>?,
            isDragToStack: Boolean = false
        ): Boolean {
            // isDragToStack short-circuits, so the workspace is asked about the drag source only
            // when the item is not heading into a stack; a non-widget is always false.
            return isWidget && (isDragToStack ||
                    workspace?.isDragFromStackNoSystem(dragObject) ?: false)
        }

        /**
         * 开关关闭时，从桌面拖微件到堆叠
         *
         * @see isDragWidgetToStackFromDesktopWhenSwitchOn
         */
        @JvmStatic
        fun isDragWidgetToStackFromDesktopWhenSwitchOff(
            finalView: View?,
            dragObject: DropTarget.DragObject?,
            workspace: Workspace<*>?,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val fromStack = workspace?.isDragFromStackNoSystem(dragObject) ?: false
            val fromWidgetSheet = workspace?.isDragFromWidgetsSheetNoSystem(dragObject) ?: false
            // Both source flags come from the workspace, each false when the workspace is null,
            // and the boolean overload makes the decision.
            return isDragWidgetToStackFromDesktopWhenSwitchOff(view, fromStack, fromWidgetSheet,
                    isDragToStack
            )
        }

        /**
         * 开关开启时，从桌面拖微件到堆叠
         *
         * @see isDragWidgetToStackFromDesktopWhenSwitchOff
         */
        @JvmStatic
        fun isDragWidgetToStackFromDesktopWhenSwitchOn(
            finalView: View?,
            isDragFromStackNoSystem: Boolean = false,
            isDragFromWidgetsSheetNoSystem: Boolean = false,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val isAlignSwitchOn = isWidgetAlignSpanAndSwitchOn(view)
            val isNavigableWidget = view is NavigableAppWidgetHostView
            val drawToStack = isDragToStack
            val fromDesktop = !isDragFromStackNoSystem
            val fromWidgetSheetWrap = !isDragFromWidgetsSheetNoSystem
            // Widgets from a stack or from the widgets sheet are excluded; sheet items are handled
            // by isDragWidgetToStackFromWidgetsSheet instead.
            return isAlignSwitchOn && isNavigableWidget && drawToStack && fromDesktop && fromWidgetSheetWrap
        }

        /**
         * True when a navigable widget host from the widgets sheet is dropped into a stack; unlike
         * the desktop variants it ignores the align-span switch entirely.
         */
        @JvmStatic
        fun isDragWidgetToStackFromWidgetsSheet(
            finalView: View?,
            dragObject: DropTarget.DragObject?,
            workspace: Workspace<*>?,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val any = view is NavigableAppWidgetHostView
            val drawToStack = isDragToStack
            val fromWidgetSheetWrap = workspace?.isDragFromWidgetsSheetNoSystem(dragObject) ?: false
            return any && drawToStack && fromWidgetSheetWrap
        }

        /**
         * 拖拽微件时堆叠内容是否会发生变化
         */
        @JvmStatic
        fun isDragWidgetWithContentChangeForStack(
            finalView: View?,
            dragObject: DropTarget.DragObject?,
            workspace: Workspace<*>?,
            isDragToStack: Boolean = false,
        ): Boolean {
            // Combines sheet-to-stack, desktop-to-stack with the switch off and stack-to-desktop
            // with the switch off; the switch-on variants are not part of this test, so a widget
            // moved with the switch on reports no content change here.
            return isDragWidgetToStackFromWidgetsSheet(
                finalView, dragObject, workspace, isDragToStack
            ) || isDragWidgetToStackFromDesktopWhenSwitchOff(
                finalView, dragObject, workspace, isDragToStack
            ) || isDragWidgetToDesktopFromStackWhenSwitchOff(
                finalView, dragObject, workspace, isDragToStack
            )
        }

        @JvmStatic
        private fun isValidDragOverView(
            dragOverView: View?,
            newDragOverToCellX: Int,
            newDragOverToCellY: Int,
            mDragItemInfo: ItemInfo?,
            useTmpCoords: Boolean,
            tag: String?
        ): Boolean {
            // A non-stack view gives a null cast here, which makes isStackAnimatingClosed false.
            val stackGroupView = dragOverView as? StackGroupView
            val isStackAnimatingClosed =
                stackGroupView != null && stackGroupView.stack != null && stackGroupView.stack!!.isAnimatingClosed
            // A view is usable when it exists, is not the dragged item (compared through its tag),
            // is visible and opaque, and, outside temporary mode, does not sit at a temporary cell
            // that differs from its real one. A stack animating closed is accepted even while
            // hidden, so dragging over a closing stack still finds a target.
            val valid = dragOverView != null && dragOverView.tag != mDragItemInfo && (!isDragOverViewHide(
                dragOverView
            ) || isStackAnimatingClosed)
                    && (useTmpCoords || !isTmpCellNotEqualCell(dragOverView))
            if (LogUtilsConfig.DEBUG_DRAG) {
                if (!valid) {
                    LogUtils.d(
                        "OplusWorkspace",
                        "$tag distance" + " useTmpCoord:" + useTmpCoords + ", target:[" + newDragOverToCellX + ", " + newDragOverToCellY + "]" +
                                ", invalid child:" + dragOverView + "-tag:" + dragOverView?.tag +
                                "-LP:" + dragOverView?.layoutParams + ", or same as dragItemInfo!"
                    )
                }
            }
            return valid
        }

        /**
         * 打开开关时，是否为对齐行列的桌面微件
         */
        @JvmStatic
        fun isWidgetAlignSpanAndSwitchOn(finalView: View?): Boolean {
            // Only LauncherAppWidgetHostView instances reach WidgetAlignUtils; any other view,
            // including null, answers false.
            val targetView = Views.getTargetViewForWrapViewContainer(finalView)
            return if (targetView is LauncherAppWidgetHostView) {
                WidgetAlignUtils.isAlignSpanAndSwitchOn(targetView)
            } else {// 非Widget
                false
            }
        }

        /**
         * 关闭开关时，是否为对齐行列的桌面微件
         */
        @JvmStatic
        fun isWidgetAlignSpanButSwitchOff(finalView: View?): Boolean {
            // Switch-off counterpart of isWidgetAlignSpanAndSwitchOn with the same unwrapping;
            // non-widgets and null answer false.
            val targetView = Views.getTargetViewForWrapViewContainer(finalView)
            return if (targetView is LauncherAppWidgetHostView) {
                WidgetAlignUtils.isAlignSpanButSwitchOff(targetView)
            } else {// 非Widget
                false
            }
        }

        /**
         * Validates a pending item and its view, then inserts the view into the stack's info. It
         * refuses when the stack has no info, the pair or its view is missing, the item's span
         * differs from the stack's, or the stack is full, which also shows a toast. Returns true
         * only when stackInfo.add completes without throwing.
         */
        @JvmStatic
        fun onAddCardToStack(
            stack: Stack,
            pendingCard: Pair<ItemInfo, View>?,
            isFromDrop: Boolean
        ): Boolean {
            val stackInfo = stack.info
            LogUtils.i(
                TAG,
                "onAddCardToStack, stackInfo: $stackInfo, itemInfo: ${pendingCard?.first}, view: ${pendingCard?.second}"
            )
            if (stackInfo == null || pendingCard == null || pendingCard.second == null) {
                return false
            }
            if (pendingCard.first == null || pendingCard.first!!.spanX != stackInfo.spanX
                || pendingCard.first!!.spanY != stackInfo.spanY) { // 只有相同size的卡片才能添加到堆叠
                LogUtils.w(
                    TAG, "onAddCardToStack, size not matched, pending: (${pendingCard.first?.spanX}"
                            + ", ${pendingCard.first?.spanY}), stack: (${stackInfo.spanX}, ${stackInfo.spanY})"
                )
                return false
            }

            val size = stackInfo.contentsSize
            val maxCount = stackInfo.maxCount
            // A full stack is rejected before any change: e.g. with maxCount 5, contentsSize 5
            // fails and contentsSize 4 lets the item become the fifth.
            if (size >= maxCount) {
                LogUtils.w(TAG, "onAddCardToStack, stack count reaches $maxCount.")
                // Without a launcher the toast is skipped but the add is still refused.
                val context = CommonUtils.getLauncher() ?: return false
                ToastUtils.toastSingle(
                    context,
                    context.getString(R.string.stack_limit_reached)
                )
                return false
            }

            // A drop inserts at the position currently shown; other adds append at index size.
            // E.g. with 3 items and currentPosition 1, a drop inserts at 1 and a non-drop add at
            // 3.
            val addPos = if (isFromDrop) stackInfo.currentPosition else size
            // Widget info is switched into forced align-span mode before the insertion, so a
            // widget inside a stack keeps the aligned span.
            if (pendingCard.first is LauncherAppWidgetInfo) {
                val widgetInfo = pendingCard.first as LauncherAppWidgetInfo?
                widgetInfo?.setIsForceAlignSpan(true)
            }
            // Any Throwable from the add, not only exceptions, is logged and turned into false.
            try {
                pendingCard.second?.let { stackInfo.add(it, addPos, null, false, false, isFromDrop) }
            } catch (e: Throwable) {
                LogUtils.e(TAG, "onAddCardToStack, failed to add card to stack!", e)
                return false
            }
            return true
        }

        /**
         * Reads the child at the real cell only for logging and passes the given coordinates
         * unchanged to updateTargetCell.
         */
        @JvmStatic
        private fun updateTargetCellWhenNotUseTmpCoord(
            targetLayout: CellLayout?,
            newDragOverToCellX: Int,
            newDragOverToCellY: Int,
            targetCell: IntArray,
            dragViewCenter: FloatArray,
            dragOverViewRect: Rect?,
            tag: String?,
            tryAround: Boolean = false
        ) {
            val mDragOverView: View? = targetLayout?.getChildAt(newDragOverToCellX, newDragOverToCellY)
            updateTargetCell(false, mDragOverView, newDragOverToCellX, newDragOverToCellY,
                    targetCell, dragViewCenter, dragOverViewRect, tag, tryAround)
        }

        /**
         * Writes the new cell into targetCell in place, the only output callers see, and leaves it
         * untouched when it already matches; every other parameter feeds the debug log only.
         */
        @JvmStatic
        private fun updateTargetCell(useTmpCoords: Boolean, newDragOverView: View?, newDragOverToCellX: Int,
            newDragOverToCellY: Int, targetCell: IntArray, dragViewCenter: FloatArray,
            dragOverViewRect: Rect?, tag: String?, tryAround: Boolean
        ) {
            val message: String
            if (newDragOverToCellX == targetCell[0] && newDragOverToCellY == targetCell[1]) {
                message = "no need change targetCell! mTargetCell:" + targetCell.contentToString()
            } else {
                val oldTargetCell = targetCell.contentToString()
                message = "change targetCell success! newTargetCell:[" + newDragOverToCellX +
                        ", " + newDragOverToCellY + "], oldTargetCell:$oldTargetCell"
                targetCell[0] = newDragOverToCellX
                targetCell[1] = newDragOverToCellY
            }
            if (LogUtilsConfig.DEBUG_DRAG) {
                LogUtils.d(
                    "OplusWorkspace",
                    "$tag distance useTmpCoord:$useTmpCoords END! $message" +
                            ", cannotManageFolder:false, tryAround:$tryAround" +
                            ", dragViewCenter:${dragViewCenter.contentToString()}" +
                            ", dragOverViewRect:$dragOverViewRect" +
                            "\n newDragOverView.lp:${newDragOverView?.layoutParams}" +
                            "\n newDragOverView:$newDragOverView"
                )
            }
        }

        /**
         * True only for views whose CellLayoutLayoutParams are in temporary mode with a temporary
         * cell that differs from the real one; other layout params or a null view give false.
         */
        @JvmStatic
        private fun isTmpCellNotEqualCell(dragOverView: View?): Boolean {
            val lp = dragOverView?.layoutParams
            if (lp is CellLayoutLayoutParams) {
                if (lp.isUseTmpCoords && lp.isTmpCellNotEqualCell) {
                    return true
                }
            }
            return false
        }

        /**
         * 开关关闭时，从堆叠拖出微件到桌面
         *
         * @see isDragWidgetToDesktopFromStackWhenSwitchOn
         */
        @JvmStatic
        fun isDragWidgetToDesktopFromStackWhenSwitchOff(
            finalView: View?,
            isDragFromStackNoSystem: Boolean = false,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val widgetAlignSpanButSwitchOff = isWidgetAlignSpanButSwitchOff(view)
            val drawToDesktop = !isDragToStack
            val fromStack = isDragFromStackNoSystem
            // Same four-part test as the switch-on variant, except that the align-span switch must
            // be off.
            return widgetAlignSpanButSwitchOff && view is NavigableAppWidgetHostView && drawToDesktop && fromStack
        }

        /**
         * Looks up the child the same way getValidDragOverViewContentRect does in temporary mode
         * and stores that child's own cellX/cellY rather than the probed coordinates. E.g. probing
         * (2,1) inside a 2x2 child anchored at (1,0) sets targetCell to (1,0). Without such a
         * child targetCell keeps its value and an error is logged.
         */
        @JvmStatic
        private fun updateTargetCellWhenUseTmpCoord(
            targetLayout: CellLayout?,
            newDragOverToCellX: Int,
            newDragOverToCellY: Int,
            targetCell: IntArray,
            dragViewCenter: FloatArray,
            dragOverViewRect: Rect?,
            tag: String?,
            tryAround: Boolean = false
        ) {
            val mDragOverView = targetLayout?.mShortcutsAndWidgets
                ?.getChildAt(newDragOverToCellX, newDragOverToCellY, true)
            if (mDragOverView != null && mDragOverView.layoutParams is CellLayoutLayoutParams) {
                val newTargetCellX = (mDragOverView.layoutParams as CellLayoutLayoutParams).cellX
                val newTargetCellY = (mDragOverView.layoutParams as CellLayoutLayoutParams).cellY
                updateTargetCell(true, mDragOverView, newTargetCellX, newTargetCellY, targetCell,
                        dragViewCenter, dragOverViewRect, tag, tryAround)
            } else {
                LogUtils.e(
                    "OplusWorkspace",
                    "$tag distance useTmpCoord:true END!" +
                            " change targetCell failed!, mTargetCell:" + targetCell.contentToString() +
                            ", cannotManageFolder:false, error squeezeAwayChild:" + mDragOverView
                )
            }
        }

        /**
         * 开关关闭时，从桌面拖微件到堆叠
         *
         * @see isDragWidgetToStackFromDesktopWhenSwitchOn
         */
        @JvmStatic
        fun isDragWidgetToStackFromDesktopWhenSwitchOff(
            finalView: View?,
            isDragFromStackNoSystem: Boolean = false,
            isDragFromWidgetsSheetNoSystem: Boolean = false,
            isDragToStack: Boolean = false,
        ): Boolean {
            val view = Views.getTargetViewForWrapViewContainer(finalView)
            val isAlignSwitchOff = isWidgetAlignSpanButSwitchOff(view)
            val drawToStack = isDragToStack
            val isNavigableWidget = view is NavigableAppWidgetHostView
            val fromDesktop = !isDragFromStackNoSystem
            val fromWidgetSheetWrap = !isDragFromWidgetsSheetNoSystem
            // Switch-off counterpart of isDragWidgetToStackFromDesktopWhenSwitchOn: widgets coming
            // from a stack or from the widgets sheet are excluded.
            return isAlignSwitchOff && isNavigableWidget && drawToStack && fromDesktop && fromWidgetSheetWrap
        }

        /**
         * 判断dragViewCenter是否远离所有可堆叠的格子，靠近时会更新targetCell并返回false
         */
        @JvmStatic
        private fun isDistanceCloseEnough(
            useTmpCoords: Boolean,
            profile: DeviceProfile?,
            dragObject: DropTarget.DragObject,
            dragViewCenter: FloatArray,
            targetCellLayout: CellLayout?,
            targetCell: IntArray,
            tag: String?
        ): Boolean {
            // Precondition: dragObject.dragInfo must be non-null, since it is force-unwrapped
            // below.
            val mDragItemInfo = dragObject.dragInfo

            // 1.获取有效的DragOverView区域
            val newDragOverToCellX = targetCell[0]
            val newDragOverToCellY = targetCell[1]
            // Null when the current target cell is empty or its occupant fails
            // isValidDragOverView, which sends the search on to the neighbouring cells.
            val dragOverViewContentRect = getValidDragOverViewContentRect(
                    targetCellLayout, newDragOverToCellX, newDragOverToCellY, mDragItemInfo!!, useTmpCoords, tag
            )
            // 2.dragViewCenter在DropOverView内，直接就近吸附处理
            if (dragOverViewContentRect != null && dragOverViewContentRect.contains(
                        dragViewCenter[0].toInt(),
                        dragViewCenter[1].toInt()
                )) {
                // Repeating the update on the same cell leaves targetCell unchanged in real-cell
                // mode, but in temporary mode it can still move targetCell to the occupant's
                // anchor cell.
                if (useTmpCoords) {
                    updateTargetCellWhenUseTmpCoord(
                            targetCellLayout, targetCell[0], targetCell[1], targetCell,
                            dragViewCenter, dragOverViewContentRect, tag
                    )
                } else {
                    updateTargetCellWhenNotUseTmpCoord(
                            targetCellLayout, targetCell[0], targetCell[1], targetCell,
                            dragViewCenter, dragOverViewContentRect, tag
                    )
                }
                // false means the centre lies on a valid occupant;
                // getManageFolderAndCreateStackState reports this as cannotManageFolder false.
                return false
            }
            // 3.dragItem自己占有的行列左右各一半
            val spanXY = intArrayOf(
                    mDragItemInfo.spanX, mDragItemInfo.spanY
            )
            // Half the dragged span, rounded up: span 1 gives 1, span 2 gives 1, span 4 gives 2.
            val halfSpanX = Math.ceil(spanXY[0] / 2f.toDouble()).toInt()
            val halfSpanY = Math.ceil(spanXY[1] / 2f.toDouble()).toInt()

            var distanceCloseEnough = true
            // 4.计算需要检查的格子范围
            val numColumns = profile?.mConfig?.numColumns
            val numRows = profile?.mConfig?.numRows
            // The window spans halfSpan cells on each side of the target, clamped at 0 below and
            // at the column and row counts above. E.g. target (0,3) with a 4x2 item on a 4-column,
            // 6-row grid gives x 0..2 and y 2..4.
            var xMin = newDragOverToCellX - halfSpanX
            if (xMin <= 0) xMin = 0
            var xMax = newDragOverToCellX + halfSpanX
            numColumns?.let { xMax = min(it, xMax) }
            var yMin = newDragOverToCellY - halfSpanY
            if (yMin <= 0) yMin = 0
            var yMax = newDragOverToCellY + halfSpanY
            numRows?.let { yMax = min(it, yMax) }

            // 5.计算dragViewCenter可以吸附到哪个格子
            var dragOverViewCellRect: Rect?
            run outerLoop@{
                // Scans column by column and stops at the first neighbour whose valid rect
                // contains the drag centre, so where rects overlap the lowest x, then the lowest
                // y, wins.
                for (i in xMin..xMax) {
                    for (j in yMin..yMax) {
                        if (i == targetCell[0] && j == targetCell[1]) { // skip current targetCell
                            continue
                        }
                        dragOverViewCellRect = getValidDragOverViewContentRect(
                                targetCellLayout, i, j, mDragItemInfo, useTmpCoords, tag
                        )
                        if (dragOverViewCellRect != null && dragOverViewCellRect!!.contains(
                                    dragViewCenter[0].toInt(), dragViewCenter[1].toInt()
                            )) {
                            if (useTmpCoords) {
                                updateTargetCellWhenUseTmpCoord(
                                        targetCellLayout, i, j, targetCell, dragViewCenter,
                                        dragOverViewCellRect, tag, true
                                )
                            } else {
                                updateTargetCellWhenNotUseTmpCoord(
                                        targetCellLayout, i, j, targetCell, dragViewCenter,
                                        dragOverViewCellRect, tag, true
                                )
                            }
                            // targetCell now holds the cell found, written by the update call just
                            // above.
                            distanceCloseEnough = false
                            return@outerLoop
                        }
                    }
                }
            }
            if (distanceCloseEnough) {
                if (LogUtilsConfig.DEBUG_DRAG) {
                    val targetCellText = "mTargetCell:" + targetCell.contentToString()
                    val spanText = spanXY.contentToString()
                    val log = StringBuilder().apply {
                        append(tag).append(" distance")
                        append(" useTmpCoord:").append(useTmpCoords).append(" END!")
                        append(" $targetCellText").append(", maxCellXY:").append(xMax).append("-").append(yMax)
                        append(", spanXY:").append(spanText)
                        append(", numColumnsRows:").append(numColumns).append("-").append(numRows)
                        append(", cannotManageFolder:").append(true)
                    }.toString()
                    LogUtils.d("OplusWorkspace", log)
                }
            }
            // true only when the centre lies outside every valid occupant in the window, in which
            // case targetCell is exactly as it was passed in.
            return distanceCloseEnough
        }

        /**
         * 返回 (cannotManageFolder, isCreateOrAddStack)，必要时会更新targetCell
         */
        @JvmStatic
        fun getManageFolderAndCreateStackState(
            launcher: Launcher?, workspace: Workspace<*>, d: DropTarget.DragObject, dragView: View?,
            dragViewCenter: FloatArray, dragTargetLayout: CellLayout?, dropTargetLayout: CellLayout?,
            targetCell: IntArray, tag: String
        ): kotlin.Pair<Boolean, Boolean> {
            // The drop layout takes precedence over the drag layout when both are present.
            val targetCellLayout = dropTargetLayout ?: dragTargetLayout
            var newDragOverView = targetCellLayout?.getChildAt(targetCell[0], targetCell[1])
            // The drag view is the source for the stack check when there is one, otherwise the
            // dragged item info; the result decides whether distances are re-checked at all.
            var newIsAddUserFolderOrStack = if (dragView != null) {
                DropToCreateUtils.isCreateOrAddStack(dragView, newDragOverView, false)
            } else {
                DropToCreateUtils.isCreateOrAddStack(d.dragInfo, newDragOverView, false)
            }
            // These values are filled only when drag debugging is on and feed only the logs; none
            // of them is returned.
            var dragOverViewInvalid = false
            var tmpCellNotEqualCell = false
            var dragOverViewHide = true
            var reorderAnimatorRunning = false
            if (LogUtilsConfig.DEBUG_DRAG) {
                dragOverViewInvalid = workspace.isDragOverViewInvalid(
                    d, newDragOverView, "---$tag getCreateStackState"
                )
                tmpCellNotEqualCell = isTmpCellNotEqualCell(newDragOverView)
                dragOverViewHide = isDragOverViewHide(newDragOverView)
                reorderAnimatorRunning = targetCellLayout?.hasReorderAnimatorRunning() ?: false
                LogUtils.d(
                    "Launcher.Workspace",
                    "---$tag getCreateStackState START! mTargetCell:" + targetCell.contentToString() +
                            ", cannotManageFolder:true, isCreateOrAddStack:" + newIsAddUserFolderOrStack +
                            "\n newDragOverLp:" + newDragOverView?.layoutParams +
                            "\n newDragOverView:" + newDragOverView +
                            "\n isDragOverViewInvalid:" + dragOverViewInvalid +
                            ", isTmpCellNotEqualCell:" + tmpCellNotEqualCell +
                            ", isDragOverViewHide:" + dragOverViewHide +
                            ", isReorderAnimatorRunning:" + reorderAnimatorRunning
                )
            }
            var targetChange = false
            // DragItem可堆叠时，重新检验dragViewCenter与targetCell的距离
            var distanceCloseEnough = true
            if (newIsAddUserFolderOrStack) {
                // Copy of targetCell taken before isDistanceCloseEnough overwrites it in place.
                val oldTargetCell = IntArray(2)
                oldTargetCell[0] = targetCell[0]
                oldTargetCell[1] = targetCell[1]
                distanceCloseEnough = isDistanceCloseEnough(
                        false, launcher?.deviceProfile, d, dragViewCenter, targetCellLayout,
                        targetCell, tag
                )
                if (oldTargetCell[0] != targetCell[0] || oldTargetCell[1] != targetCell[1]) { // change targetCell success
                    targetChange = true
                    // The view under the new cell is re-read and the stack check repeated, so the
                    // second result describes the cell targetCell now points at.
                    newDragOverView = targetCellLayout?.getChildAt(targetCell[0], targetCell[1])
                    newIsAddUserFolderOrStack = if (dragView != null) {
                        DropToCreateUtils.isCreateOrAddStack(dragView, newDragOverView, false)
                    } else {
                        DropToCreateUtils.isCreateOrAddStack(d.dragInfo, newDragOverView, false)
                    }
                    val targetCellText = "targetCell:${targetCell.contentToString()}"
                    val logTemp = "oldTargetCell:${oldTargetCell.contentToString()}"
                    LogUtils.d(
                        "Launcher.Workspace",
                        "---$tag getCreateStackState, change targetCell success!, " +
                                "$targetCellText, $logTemp, cannotManageFolder:$distanceCloseEnough" +
                                ", isCreateOrAddStack:$newIsAddUserFolderOrStack"
                    )
                }
            }
            if (LogUtilsConfig.DEBUG_DRAG) {
                if (targetChange) {
                    dragOverViewInvalid = workspace.isDragOverViewInvalid(
                        d, newDragOverView, "---$tag getCreateStackState"
                    )
                    tmpCellNotEqualCell = isTmpCellNotEqualCell(newDragOverView)
                    dragOverViewHide = isDragOverViewHide(newDragOverView)
                }
                LogUtils.d(
                    "Launcher.Workspace",
                    "---$tag getCreateStackState END! mTargetCell:" + targetCell.contentToString() +
                            ", cannotManageFolder:" + distanceCloseEnough +
                            ", isCreateOrAddStack:" + newIsAddUserFolderOrStack +
                            "\n newDragOverLp:" + newDragOverView?.layoutParams +
                            "\n newDragOverView:" + newDragOverView +
                            "\n isDragOverViewInvalid:" + dragOverViewInvalid +
                            ", isTmpCellNotEqualCell:" + tmpCellNotEqualCell +
                            ", isDragOverViewHide:" + dragOverViewHide +
                            ", isReorderAnimatorRunning:" + reorderAnimatorRunning
                )
            }
            // First value: true when the drag centre is not on any valid occupant. Second: whether
            // the possibly updated target can create or join a stack or folder. E.g. a centre
            // inside a neighbour at (2,1) returns (false, check for (2,1)) with targetCell set to
            // (2,1).
            return kotlin.Pair(distanceCloseEnough, newIsAddUserFolderOrStack)
        }
    }

    /**
     * Feature switches for stacks; several members return fixed values, and the others read
     * AppFeatureUtils or a secure setting on every call, so results can change between calls.
     */
    object Func {

        /**
         * 堆叠是否支持Card
         */
        @JvmStatic
        fun isStackSupportCard(): Boolean {
            return !AppFeatureUtils.isStackCardDisable()
        }

        /**
         * 堆叠是否只支持Card
         */
        @JvmStatic
        fun isStackOnlySupportCard(): Boolean {
            // Cards on and widgets off; with both enabled this is false.
            return isStackSupportCard() && !isStackSupportWidget()
        }

        /**
         * 堆叠是否支持Widget
         */
        @JvmStatic
        fun isStackSupportWidget(): Boolean {
            return !AppFeatureUtils.isStackWidgetDisable()
        }

        /**
         * 堆叠是否同时支持Card和Widget
         */
        @JvmStatic
        fun isStackOnlySupportCardOrWidget(): Boolean {
            return isStackSupportCard() && isStackSupportWidget()
        }

        /**
         * 只支持非堆叠类型
         */
        @JvmStatic
        fun isStackOnlySupportNoStack(): Boolean {
            return true
        }

        /**
         * 只支持同种大小
         */
        @JvmStatic
        fun isStackOnlySupportSameSize(): Boolean {
            return true
        }

        /**
         * 只支持特定大小
         */
        @JvmStatic
        fun isStackOnlySupportSpecialSize(): Boolean {
            return true
        }

        /**
         * 是否支持breeno打开堆叠
         */
        @JvmStatic
        fun isSupportBreenoStackOpen(): Boolean {
            return true
        }

        @JvmStatic
        fun isDebugWidget(): Boolean {
            return false
        }

        @JvmStatic
        fun isUsePreviewBackground(): Boolean {
            return false
        }

        /**
         * Touches only card infos that lack a target component: the provider name is copied from
         * the card manager's config for the card type and kept as it is when no config exists. The
         * info log fires whenever the target component is null, whether or not a config was found.
         */
        @JvmStatic
        fun updateItemProviderName(itemInfo: ItemInfo) {
            if (itemInfo is LauncherCardInfo) {
                if (itemInfo.targetComponent == null) {
                    val cardConfigInfo = CardManager.getInstance().getCardConfigInfo(itemInfo.mCardType)
                    if (cardConfigInfo != null) {
                        itemInfo.mProviderName = cardConfigInfo.provider
                    }
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "updateItemProviderName, itemInfo.targetComponent == null, update targetComponent. itemInfo: $itemInfo"
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun isDebugLog(): Boolean {
            return true
        }

        @JvmStatic
        fun dumpHash(obj: Any?): String {
            // Identity hash in hex, independent of any equals or hashCode override, so log lines
            // can tell instances apart; a null argument gives "0".
            return Integer.toHexString(System.identityHashCode(obj))
        }

        /**
         * 堆叠功能是否开启，可通过Settings.Secure的disableStack关闭
         */
        @JvmStatic
        fun isStackFunctionOpen(): Boolean {
            // The build feature flag is checked first; after it, the secure setting disableStack
            // turns stacks off only when its value is exactly the string "true", so null, empty or
            // any other value leaves stacks on.
            if (AppFeatureUtils.isStackDisable()) {
                return false
            }
            val context = LauncherApplication.getAppContext()
            val disableStack = Settings.Secure.getString(context.contentResolver, "disableStack")
            if (!TextUtils.isEmpty(disableStack) && "true" == disableStack) {
                return false
            }
            return true
        }

        @JvmStatic
        fun isStackGroupViewLongClickable(stackGroupView: View?): Boolean {
            // A stack group view is long-clickable only with more than one item, a missing info
            // counting as 0 items; any other view, including null, is always long-clickable.
            return if (stackGroupView is StackGroupView) {
                val info = stackGroupView.mInfo
                (info?.contentsSize ?: 0) > 1
            } else {
                true
            }
        }

        /**
         * 判断微件widget是否和打开的堆叠stack匹配
         */
        @JvmStatic
        fun matchWidgetSizeType(item: WidgetItem): Boolean {
            // Refuses only when widgets are supported, a stack is open with info, and the widget
            // is not align-span or its span differs from the stack's. With no open stack every
            // widget matches; e.g. a 4x2 widget against an open 2x2 stack returns false.
            if (isStackSupportWidget()) {
                val stack = Stack.getOpenStack()
                if (stack != null) {
                    val stackInfo = stack.info
                    if (stackInfo != null) {
                        // 只能添加同种大小且对齐行列的微件
                        if (!WidgetAlignUtils.isAlignSpan(item, true)
                            || stackInfo.spanX != item.spanX || stackInfo.spanY != item.spanY) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        /**
         * 可以拖动Widget
         */
        @JvmStatic
        fun canDragWidget(): Boolean {
            // Widgets can be dragged when stack widgets are switched off, or otherwise only while
            // no stack is open.
            return !isStackSupportWidget() || !Stack.isAnyStackOpen()
        }
    }

    /**
     * Toggle bar state checks and a muted colour taken from a wallpaper palette.
     */
    object ToggleBar {

        private const val DEFAULT_PALETTE_COLOR = Color.GRAY

        // 壁纸调色板，用于获取柔和色
        private var mWallpaperPalette: ColorPalette? = null

        @JvmStatic
        fun generatePalette(wallpaper: Bitmap) {
        }

        @JvmStatic
        fun getPaletteMutedColor(): Int {
            // RGB of the palette's muted swatch, falling back to gray when there is no palette or
            // no muted swatch.
            return mWallpaperPalette?.let { it.selectedSwatches[SwatchTarget.MUTED]?.rgb }
                ?: DEFAULT_PALETTE_COLOR
        }

        @JvmStatic
        fun isEventOverView(launcher: com.android.launcher3.Launcher?, view: View, ev: MotionEvent): Boolean {
            // A null launcher or drag layer answers false instead of testing the event.
            return launcher?.dragLayer?.isEventOverView(view, ev) ?: false
        }

        /**
         * 是否处于ToggleBarEffectState或者ToggleBarLayoutState状态
         */
        @JvmStatic
        fun isToggleBarEffectOrLayoutState(launcher: Launcher?): Boolean {
            // Only the top state of the toggle bar manager counts; other states below it are
            // ignored.
            val state = launcher?.toggleBarManager?.topState
            return state is ToggleBarEffectState || state is ToggleBarLayoutState
        }

        /**
         * 当前Launcher是否处于ToggleBar状态
         */
        @JvmStatic
        fun isToggleBarState(): Boolean {
            // Resolves the launcher through CommonUtils and tests its state manager's current
            // state; no launcher means a null state and therefore false.
            val launcher = CommonUtils.getLauncher()
            val state = launcher?.stateManager?.state
            return isToggleBarState(state)
        }

        /**
         * 是否处于ToggleBar状态
         */
        @JvmStatic
        fun isToggleBarState(state: LauncherState?): Boolean {
            return state != null && ToggleBarUtils.isToggleBarState(state)
        }
    }

    /**
     * View-tree, type and rank helpers for stack items and stack group views.
     */
    object Views {

        /**
         * 判断view是否可滚动
         */
        @JvmStatic
        fun isScrollable(view: View): Boolean {
            // A pure type test: a view counts as scrollable by its class, not by whether its
            // content can scroll right now. Both the androidx and the platform-internal
            // RecyclerView and ViewPager classes are listed.
            return view is ScrollView
                    || view is NestedScrollView
                    || view is RecyclerView
                    || view is com.android.internal.widget.RecyclerView
                    || view is HorizontalScrollView
                    || view is ViewPager
                    || (view as Any) is com.android.internal.widget.ViewPager
                    || view is ViewPager2
                    || view is ListView
                    || view is GridView
                    || view is WebView
        }

        /**
         * 判断是否存在可滚动子view（递归）
         */
        @JvmStatic
        fun containsScrollable(view: View?): Boolean {
            // Depth-first search that stops at the first scrollable view; null, or a
            // non-scrollable leaf, answers false.
            if (view == null) return false
            if (isScrollable(view)) return true
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    if (containsScrollable(view.getChildAt(i))) return true
                }
            }
            return false
        }

        /**
         * Inverse of getItemType's size-to-type mapping, e.g. TYPE_4X2 gives 2; TYPE_4X4 maps back
         * to 3 only, although getItemType also maps 4 to it, and TYPE_NONE or null gives -1.
         */
        @JvmStatic
        fun getCardConfigInfoSize(stackType: StackEditView.StackType?): Int {
            return when (stackType) {
                StackEditView.StackType.TYPE_2X1 -> 5
                StackEditView.StackType.TYPE_2X2 -> 1
                StackEditView.StackType.TYPE_4X2 -> 2
                StackEditView.StackType.TYPE_4X4 -> 3
                else -> -1
            }
        }

        /**
         * 向上查找view所在的CellLayout
         */
        @JvmStatic
        fun getCellLayoutRecursively(view: View?): CellLayout? {
            // Starts from the parent, so the view itself is never returned; reaching a parent that
            // is not a ViewGroup, as above the root view, gives null.
            val parent = view?.parent
            return when (parent) {
                is CellLayout -> parent
                is ViewGroup -> getCellLayoutRecursively(parent)
                else -> null
            }
        }

        @JvmStatic
        fun getItemSize(itemInfo: ItemInfo?): Int {
            // A card's own cardSize wins; for other items, or when it is -1, the size comes from
            // spanX and spanY through LauncherCardUtil. A null item yields -1.
            var size = if (itemInfo is LauncherCardInfo) itemInfo.cardSize else -1
            if (size == -1 && itemInfo != null) {
                size = LauncherCardUtil
                    .getSizeBySpan(itemInfo.spanX, itemInfo.spanY)
            }
            return size
        }

        @JvmStatic
        fun getItemType(itemInfo: ItemInfo?): StackEditView.StackType {
            var stackType = StackEditView.StackType.TYPE_NONE
            // Sizes 3 and 4 both map to TYPE_4X4; any size outside 1 to 5 logs an error and leaves
            // TYPE_NONE.
            when (val size = getItemSize(itemInfo)) {
                1 -> stackType = StackEditView.StackType.TYPE_2X2
                2 -> stackType = StackEditView.StackType.TYPE_4X2
                3, 4 -> stackType = StackEditView.StackType.TYPE_4X4
                5 -> stackType = StackEditView.StackType.TYPE_2X1
                else -> LogUtils.e("StackUtils", "getItemSize error, Invalid size: $size, itemInfo: $itemInfo")
            }
            return stackType
        }

        @JvmStatic
        fun getItemView(containerView: View?): View? {
            // Unwraps the two container types to their item view; any other view, or null, is
            // returned as given.
            return when (containerView) {
                is CarouselItemContainerView -> containerView.getItemView()
                is StackEditContainerView -> containerView.itemView
                else -> containerView
            }
        }

        // 删除卡片后查找下一个焦点位置
        @JvmStatic
        fun getNextFocusIndex(
            oldList: List<CarouselItem>,
            list: List<CarouselItem>,
            deleteIndex: Int
        ): Int {
            // Picks from the old list the first item after the deleted one that is still in the
            // new list; when the deleted item was last and not the only one, it wraps to the first
            // item instead. E.g. old [A,B,C,D], delete index 1, new [A,C,D]: C is chosen at old
            // index 2.
            var nextFocusIndex = -1
            if (deleteIndex == (oldList.size - 1) && deleteIndex != 0) { // 删除的是最后一个，且不是唯一一个
                if (list.contains(oldList[0])) {
                    nextFocusIndex = 0
                }
            } else {
                for (i in deleteIndex + 1 until oldList.size) {
                    if (list.contains(oldList[i])) {
                        nextFocusIndex = i
                        break
                    } else if (i == oldList.size - 1) {
                        nextFocusIndex = -1
                        break
                    }
                }
            }
            if (nextFocusIndex < 0) {
                return 0
            }
            // Maps the chosen old item to its index in the new list, so C in the example becomes
            // 1; when nothing is found the result is 0.
            return list.indexOf(oldList[nextFocusIndex])
        }

        /**
         * 1.item View | Dragging StackItem DragView
         * 2.StackGroup | Stack | ItemInfo
         */
        @JvmStatic
        fun getStack(launcher: com.android.launcher3.Launcher?, item: Any?): Stack? {
            // Null whenever getStackGroupView finds no group view.
            return getStackGroupView(launcher, item)?.stack
        }

        /**
         * 1.item View
         * 2.StackInfo | ItemInfo
         */
        @JvmStatic
        fun getStackGroupView(launcher: com.android.launcher3.Launcher?, item: Any?): StackGroupView? {
            // For a view, the view and its ancestors are searched first; failing that, its
            // ItemInfo tag's container is looked up as a stack in the background data model. A
            // StackInfo argument is used directly, and an ItemInfo goes through the same model
            // lookup. Whenever stack info was found, its own findStackGroupView() result is
            // returned; otherwise the group view from the ancestor search, or null.
            var groupView: StackGroupView? = null
            var stackInfo: StackInfo? = null
            if (item is View) {
                groupView = getStackGroupViewRecursively(item) // 当前View或者父布局是StackGroupView
                if (groupView == null) {
                    val tag = item.tag
                    if (tag is ItemInfo) {
                        stackInfo = launcher?.model?.mBgDataModel?.findStack(tag.container)
                    }
                }
            }
            if (groupView == null) {
                if (item is StackInfo) {
                    stackInfo = item
                } else if (item is ItemInfo) {
                    stackInfo = launcher?.model?.mBgDataModel?.findStack(item.container)
                }
            }
            return if (stackInfo != null) stackInfo.findStackGroupView() else groupView
        }

        /**
         * 当前View或者父布局为StackGroupView、LauncherStack
         */
        @JvmStatic
        fun getStackGroupViewRecursively(view: View?): StackGroupView? {
            // Climbing stops at the first StackGroupView or LauncherStack; a LauncherStack whose
            // groupView is not a StackGroupView ends the search with null instead of climbing
            // further.
            return when {
                view is StackGroupView -> view
                view is LauncherStack -> view.groupView as? StackGroupView
                view != null && view.parent is View -> getStackGroupViewRecursively(view.parent as View)
                else -> null
            }
        }

        @JvmStatic
        fun getStackInfo(launcher: com.android.launcher3.Launcher?, item: ItemInfo?): StackInfo? {
            // Only items flagged mIsStackItem are looked up, by container, in the model; anything
            // else, or a null launcher, gives null.
            return if (item != null && item.mIsStackItem && launcher != null) {
                launcher.model?.mBgDataModel?.findStack(item.container)
            } else {
                null
            }
        }

        /**
         * 获取反序的堆叠内容，从当前位置的前一个开始倒序排列，当前位置的内容排在最后
         */
        @JvmStatic
        fun getStackReverseContents(item: Any): List<Any> {
            val stackContents = mutableListOf<Any>()
            // Any item other than StackInfo or StackGroupView yields an empty list.
            when (item) {
                is StackInfo -> {
                    val contents = item.mContents
                    val currentPosition = item.currentPosition
                    var i = currentPosition
                    if (contents.size > 1) {
                        // Starting one lap ahead lets the modulo wrap backwards: with 4 contents
                        // and currentPosition 1, i = 4, j runs 4,3,2,1 and picks indices 0,3,2,1,
                        // giving [A,D,C,B] for [A,B,C,D]. A single item gives just that item.
                        i = contents.size + currentPosition - 1
                    }
                    for (j in i downTo currentPosition) {
                        stackContents += contents[j % contents.size]
                    }
                }

                is StackGroupView -> {
                    val allStackGroupItems = StackCacheManager.getAllStackGroupItems(item)
                    // The position comes from the group's info, then from the carousel adapter,
                    // else 0; the walk is the same as for StackInfo.
                    val currentPosition = item.mInfo?.currentPosition
                        ?: item.recyclerView?.carouselAdapter?.getCurrentPosition() ?: 0
                    var i = currentPosition
                    if (allStackGroupItems.size > 1) {
                        i = allStackGroupItems.size + currentPosition - 1
                    }
                    for (j in i downTo currentPosition) {
                        stackContents += allStackGroupItems[j % allStackGroupItems.size]
                    }
                }
            }
            return stackContents
        }

        /**
         * 获取包裹View的目标View
         */
        @JvmStatic
        fun getTargetViewForWrapViewContainer(view: View?): View? {
            // Only WrapMultiSizeViewContainer is unwrapped, one level deep; every other view, or
            // null, comes back unchanged.
            return if (view is WrapMultiSizeViewContainer) {
                view.getTargetView()
            } else {
                view
            }
        }

        /**
         * Fills groupLocation with targetView's rect in drag-layer coordinates and returns the
         * scale from getDescendantRectRelativeToSelf, or null without a launcher or drag layer. In
         * SPRING_LOADED state the workspace gets its final transition transform before measuring
         * and is reset afterwards, so the rect reflects the settled layout; the reset must follow
         * the measurement or the workspace keeps that transform.
         */
        @JvmStatic
        fun getTargetViewScaleRelativeToDragLayer(launcher: Launcher?, targetView: View,
            groupLocation: Rect): Float? {
            if (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED)) {
                launcher.workspace?.setFinalTransitionTransform()
            }
            val dragLayer = launcher?.dragLayer
            val scale: Float? = if (launcher != null && dragLayer != null) {
                dragLayer.getDescendantRectRelativeToSelf(targetView, groupLocation)
            } else {
                null
            }
            if (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED)) {
                launcher.workspace.resetTransitionTransform()
            }
            return scale
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////// Tag进行判断 //////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        @JvmStatic
        fun isItemInStackGroupView(item: View): Boolean {
            // Requires both the stack-item test and a direct CarouselItemContainerView parent, so
            // stack edit items do not count.
            return isStackItem(item) && item.parent is CarouselItemContainerView
        }

        @JvmStatic
        fun isStackItem(any: Any?): Boolean {
            // A drag view is judged by the view it was made from. A view counts when its direct
            // parent is one of the three stack containers, or else by its ItemInfo tag. Item info
            // counts when its container is positive and either its rank is above
            // BASE_RANK_STACK_ITEM or mIsStackItem is set. E.g. container 12 with rank 5003 is a
            // stack item; rank 3 without the flag is not.
            return when (any) {
                is DragView<*> -> {
                    isStackItem(any.mOriginView)
                }

                is View -> {
                    val itemParent = any.parent
                    if (itemParent is IndicatorCarouselView
                        || itemParent is CarouselItemContainerView
                        || itemParent is StackEditContainerView) {
                        true
                    } else {
                        val itemInfo = any.tag as? ItemInfo
                        itemInfo != null && itemInfo.container > 0 && (itemInfo.rank > BASE_RANK_STACK_ITEM
                                || itemInfo.mIsStackItem)
                    }
                }

                is ItemInfo -> any.container > 0 && (any.rank > BASE_RANK_STACK_ITEM
                        || any.mIsStackItem)

                else -> { // Unknown
                    false
                }
            }
        }

        /**
         * 是否是CarouselItemContainerView下的View
         */
        @JvmStatic
        fun isStackRecyclerViewItem(any: Any?): Boolean {
            return any is View && any.parent is CarouselItemContainerView
        }

        /**
         * 是否是文件夹下的View
         */
        @JvmStatic
        fun isFolderItem(any: Any?): Boolean {
            // Uses the rank side of isStackItem's test: a positive container with rank at or below
            // BASE_RANK_STACK_ITEM; the mIsStackItem flag is not consulted.
            when (any) {
                is View -> {
                    val tag1 = any.tag as? ItemInfo
                    return tag1 != null && tag1.container > 0 && tag1.rank <= BASE_RANK_STACK_ITEM
                }

                is ItemInfo -> {
                    return any.container > 0 && any.rank <= BASE_RANK_STACK_ITEM
                }

                else -> {
                    return false
                }
            }
        }

        @JvmStatic
        fun isStackEditItem(any: Any?): Boolean {
            return any is View && any.parent is StackEditContainerView
        }

        /**
         * 堆叠当前可见的是否为桌面微件
         */
        @JvmStatic
        fun isWidgetVisibleItem(view: View?): Boolean {
            // False for non-group views and when no item is visible; otherwise true only when the
            // visible item is a widget host view.
            val stackGroupView = view as? StackGroupView
            var ret = false
            if (stackGroupView != null) {
                val item = stackGroupView.visibleItemViewInGroup
                if (item != null) {
                    ret = item is LauncherAppWidgetHostView
                }
            }
            return ret
        }

        @JvmStatic
        fun isStandardStack(info: StackInfo?): Boolean {
            if (info == null) return false
            // A stack is standard when its span equals the span LauncherCardUtil gives for size 1,
            // 2, 3 or 5, the sizes getItemType maps to TYPE_2X2, TYPE_4X2, TYPE_4X4 and TYPE_2X1.
            return listOf(1, 2, 3, 5).any {
                LauncherCardUtil.sizeToSpan(it).let { cellAndSpan ->
                    info.spanX == cellAndSpan.spanX && info.spanY == cellAndSpan.spanY
                }
            }
        }

        @JvmStatic
        fun isStackGroupDragging(stackGroupView: StackGroupView?): Boolean {
            // True only while the launcher's drag controller is dragging a DragView whose origin
            // is this very group view; no launcher or controller gives false.
            val launcher = CommonUtils.getLauncher()
            val dragController = launcher?.dragController ?: return false
            return stackGroupView != null && dragController.isDragging
                    && (dragController.dragView as? DragView<*>)?.mOriginView == stackGroupView
        }

        /**
         * 是否是堆叠View
         */
        @JvmStatic
        fun isStackGroup(any: Any?): Boolean {
            // Accepts a group view, its info, or any ItemInfo whose itemType is 105.
            return any is StackGroupView || any is StackInfo || any is ItemInfo && any.itemType == 105
        }

        @JvmStatic
        fun getCurCellLayoutStacks(launcher: com.android.launcher3.Launcher?): MutableList<StackGroupView>? {
            val workspace = launcher?.workspace ?: return null
            val currentWorkspaceScreen = workspace.currentPage
            val curCellLayout = workspace.getChildAt(currentWorkspaceScreen) as? CellLayout
                ?: return null
            return curCellLayout.getAreaWidgets(16).filterIsInstance<StackGroupView>().toMutableList()
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////// rank方法 //////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////
        const val BASE_RANK_STACK_ITEM = 5000

        /**
         * Strips the stack offset: rank 5003 gives 3, and any rank of 5000 or less is returned
         * unchanged.
         */
        @JvmStatic
        fun getItemRank(item: ItemInfo): Int {
            val rank = item.rank
            return if (rank > BASE_RANK_STACK_ITEM) {
                rank - BASE_RANK_STACK_ITEM
            } else {
                rank
            }
        }

        /**
         * 如果是堆叠内容，将卡片的rank改为：真实的rank+大数
         */
        @JvmStatic
        fun updateItemRank(rank: Int): Int {
            // Adds the offset only to ranks not already above it, so applying it twice is
            // harmless: 3 becomes 5003 and 5003 stays 5003.
            return if (rank <= BASE_RANK_STACK_ITEM) {
                rank + BASE_RANK_STACK_ITEM
            } else {
                rank
            }
        }

        /**
         * 更新卡片的rank和cellXY
         */
        @JvmStatic
        fun updateRankAndPos(item: ItemInfo, index: Int): Boolean {
            // Rank is 1-based plus the offset: index 0 gives 5001. The item is flagged as a stack
            // item, given the new rank and moved off the grid with all cell values -1, but only
            // when its rank differs or it still has a cell; the return value tells the caller
            // whether anything changed.
            val newRank = updateItemRank(index + 1)
            if (newRank != item.rank
                || item.getCellX() != -1 || item.getCellY() != -1) {
                item.mIsStackItem = true
                item.rank = newRank
                item.setCellXYAndAnother(-1, -1, -1, -1)
                return true
            } else {
                return false
            }
        }

        @JvmStatic
        fun resetRank(item: ItemInfo) {
            // Clears both stack markers read by isStackItem, the flag and the offset rank.
            item.mIsStackItem = false
            item.rank = 0
        }

        @JvmStatic
        fun setItemViewVisible(view: View?, visible: Boolean) {
            // Works on the unwrapped item view and sets visibility and alpha together, since
            // isDragOverViewHide treats anything not VISIBLE or not fully opaque as hidden.
            getItemView(view)?.let { itemView ->
                if (visible) {
                    itemView.visibility = View.VISIBLE
                    itemView.alpha = 1f
                } else {
                    itemView.visibility = View.INVISIBLE
                    itemView.alpha = 0f
                }
            }
        }

        /**
         * 是否为夜间模式
         */
        @JvmStatic
        fun isNightMode(context: Context): Boolean {
            // Masks uiMode to its night bits, so only an explicit night setting counts;
            // UI_MODE_NIGHT_UNDEFINED reads as day.
            return Configuration.UI_MODE_NIGHT_YES ==
                (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        }
    }
}
