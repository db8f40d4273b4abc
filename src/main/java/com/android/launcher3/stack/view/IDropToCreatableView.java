/*
 * Contract for views that accept a dragged item to create a combined form such as a folder or
 * panel, and that may also accept batch drops. The willAccept* checks default to asking acceptDrop
 * or acceptBatchDrop for a non-null result, so implementers mainly provide those two. onDragEnter
 * with an index runs the accept animation on the preview background at the container's cell
 * position. onDragExit returns that background to rest and cancels any open alarm. Both callbacks
 * dereference getPreviewBackground directly, so implementers must return a non-null background.
 */
package com.android.launcher3.stack.view;

import android.graphics.Rect;
import android.view.View;

import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher3.Alarm;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget.DragObject;
import com.android.launcher3.Launcher;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.folder.OplusPreviewBackground;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;

import java.util.List;

/**
 * 1,接收可以生成新的形态的拖拽， 生成新的形态
 * 2,也可以处理batch的接收添加流程
 */
public interface IDropToCreatableView {

    String TAG = "STACK-" + IDropToCreatableView.class.getSimpleName();

    /**
     * For drag over preview delay time
     */
    int ON_OPEN_DELAY = 800;

    /**
     * Will accept a new item if dropped here. 判断能否创建拖拽图标形态的拖拽，如果可以，则返回自身
     */
    IDropToCreatableView acceptDrop(ItemInfo dragInfo);

    /**
     * 处理放置事件
     */
    void onDrop(View target, DragObject d, boolean animate, Rect dstRect);

    /**
     * 放置的具体实现
     */
    void onDropImpl(View target, ItemInfo itemInfo, View source, DragObject d, Rect dstRect, float scaleRelativeToDragLayer, int cellLayoutChildId, boolean externalDrop, Runnable onCompleteRunnable);

    /**
     * 生成创建对应的拖拽形态的拖拽动画
     */
    void performCreateAnimation(ItemInfo info, View child, ItemInfo toMerge, View destView, DragObject d, Rect dstRect, float scaleRelativeToDragLayer);

    /**
     * Add conjure a new item if dropped here. 当形态发生改变时将item添加到当前view相关的容器中
     */
    void addItem(ItemInfo dragInfo);

    /**
     * Remove item 在形态发生改变时将item从在当前View中的LaunchItems中移除，以方便接下来的拖拽。
     */
    void removeItem(ItemInfo dragInfo, boolean animate);

    /**
     * Prepare a anim for move to creatable item.
     */
    default void prepareCreateAnimation(ISelectable<View> bubbleTextView) {
    }

    /**
     * 判断当前是否已达到最大容量
     */
    default boolean isNotOverMaxItems(int limit) {
        // The default sets no capacity limit, so every limit passes.
        return true;
    }

    /**
     * Perform a remove animation.
     */
    default void performDestroyAnimation(Runnable doOnEnd) {
    }

    /**
     * Create anim remove a dragSource icon when large icon created.
     */
    default void performCreateAnimationExternal(ItemInfo info, View child, ItemInfo toMerge,
                                                View destView, DragObject d, CellLayout cellLayout, int[] cellXY) {
    }

    /**
     * 外部放置
     */
     default void onDropExternal(View child, DragObject d,
                                            CellLayout cellLayout, int[] cellXY) {}

    /**
     * 批量添加拖拽
     */
    default void onDropBatch(List<BatchDragView> dragViews, DragObject d, Rect dstRect, float scaleRelativeToDragLayer, boolean externalDrop) {}

    /**
     * 将单个拖拽添加到当前View中
     */
    default void onDropBatchImpl(View target, View source, DragObject d, DragView dragView, Rect dstRect,
                                 float scaleRelativeToDragLayer, int count, boolean externalDrop, Runnable onCompleteRunnable) {}

    /**
     * 外部放置的具体实现
     */
    default void onDropExternalImpl(View target, LauncherAppWidgetProviderInfo droppedParent, View child, LauncherAppWidgetProviderInfo appInfo,
                                    DragObject d, CellLayout cellLayout, int[] cellXY, Runnable onCompleteRunnable) {}


    /**
     * 拖拽进入该item区域
     */
    default void onDragEnter(ItemInfo dragInfo) {}

    /**
     * 延迟打开item,进入该方法即会触发通知动画
     */
    default void onDragEnter(ItemInfo dragInfo, int index) {
        // 不接收批量拖拽时直接返回
        if (!willAcceptBatchDrop(dragInfo, index)) return;
        // Only IBaseChildView implementers can find their cell container; others skip the scale
        // and background animations entirely.
        if (this instanceof IBaseChildView) {
            IBaseChildView baseChildView = (IBaseChildView) this;
            View container = baseChildView.getContainerView(false);
            if (container != null) {
                // Requires CellLayoutLayoutParams on the container and a CellLayout as its
                // grandparent; anything else makes the casts throw ClassCastException.
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) container.getLayoutParams();
                CellLayout layout = (CellLayout) container.getParent().getParent();
                Launcher launcher = baseChildView.getLauncher();
                if (launcher != null && launcher.getDragController() != null) {
                    // The drag controller scale-in starts first. animateToAccept then gets the
                    // cell origin and spans; for example, a 2x2 panel at cell (1,2) passes 1, 2,
                    // 2, 2.
                    launcher.getDragController().animScaleIn(true);
                }
                getPreviewBackground().animateToAccept(layout, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
            }
        }

    }

    /**
     * 当离开该item区域，消除动画
     */
    default void onDragExit() {
        // Reverses the enter animation; the alarm is null by default, which is why it is checked
        // before cancelling.
        getPreviewBackground().animateToRest();
        if (getOpenAlarm() != null) {
            getOpenAlarm().cancelAlarm();
        }
    }

    /**
     * 判断是否可以接收创建形态拖拽
     */
    boolean willAcceptItem(ItemInfo dragInfo);

    /**
     * 判断在内部移动时是否可以接收创建合并操作, 当前接收到另一个拖拽图标拖拽是否接收
     */
    default boolean willAcceptDrop(ItemInfo info, boolean internal) {
        // The default ignores the internal flag, so a move within the layout and a drag from
        // elsewhere are judged the same way.
        return willAcceptDrop(info);
    }

    /**
     * 判断是否可以接收批量添加拖拽, 只要接收批量添加操作就要重写它
     */
    default boolean willAcceptBatchDrop(ItemInfo info, int count) {
        // Stays false unless acceptBatchDrop is overridden, because its default returns null.
        return acceptBatchDrop(info, count) != null;
    }

    /**
     * 判断当前是否接收拖拽
     */
    default boolean willAcceptDrop(ItemInfo info) {
        return acceptDrop(info) != null;
    }

    /**
     * 判断是否接收创建文件夹/创建面板后批量添加拖拽, 只要接收批量添加操作就要重写它
     */
    default boolean willAcceptBatchItems(ItemInfo info, int count) {
        // Independent of acceptBatchDrop and stays false unless overridden.
        return false;
    }

    /**
     * 该类为接收创建文件夹或者面板的接口，返回该类自身或空
     */
    default IDropToCreatableView acceptBatchDrop(ItemInfo info, int count) {
        return null;
    }

    String getFullHintText();

    /**
     * 获取预览的background
     */
    OplusPreviewBackground getPreviewBackground();

    /**
     * 设置预览的background
     */
    void setPreviewBackground(OplusPreviewBackground previewBackground);

    /**
     * 获取延迟打开功能的的 alarm
     */
    default Alarm getOpenAlarm() {
        // No delayed-open alarm by default; onDragExit tolerates the null.
        return null;
    }
}
