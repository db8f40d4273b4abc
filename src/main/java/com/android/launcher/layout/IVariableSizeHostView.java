package com.android.launcher.layout;

import android.graphics.Rect;
import android.view.View;

import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils;
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The view which may support variable-sized item-icon.
 *
 */
public interface IVariableSizeHostView extends IVariableSizeHostViewBase {

    /**
     * apply itemInfo to iconView.
     * （apply icon blur, corner radius, and paddings effect on the iconView's params）
     */
    @Override
    void applyItemInfoToIconParams();

    /**
     * @return ItemInfo from viewTag.
     */
    @Override
    ItemInfo getHostViewInfo();

    /**
     * @return the primary view
     */
    @Override
    View getItemView();

    void resetState();

    /**
     *   @return hotSpot of the Outer secondaryResizeView.
     */
    default int[] getHandleHotRegion() {
        // Null means the view has no outer handle hot region.
        return null;
    }

    /**
     * call this method when the view to be switch.
     */
    @Override
    default boolean finishSwitch() {
        return false;
    }

    /**
     * some weather widget need to check the network connection,
     *
     * @return true if need to check network connect.
     */
    default boolean loadNetWorkError() {
        return false;
    }

    default void dealError() {
    }

    /**
     * decide if item show up or down lower, default is false.
     */
    default boolean cardDoBlockAnim() {
        return false;
    }

    /**
     * callBack when drag ResizeIconView start.
     *
     * @param hostViews is ResizeIconView selected
     * @param isFolder is dragging On folderLayout
     */
    void onDragStateChange(boolean hostViews, boolean isFolder);

    default void endDraging() {
    }


    /**
     * Default is an empty list, meaning no extra span options are offered.
     */
    default ArrayList<HashMap<Integer, Integer>> spanList() {
        return new ArrayList<>();
    }

    default void updateTargetView() {
    }

    void removeResizeFrame();

    /**
     * Default ignores the current spanX and spanY and returns the given maxima unchanged, as
     * {maxSpanX, maxSpanY}.
     */
    default int[] spanAddOn(int maxSpanX, int maxSpanY, int spanX, int spanY) {
        return new int[]{maxSpanX, maxSpanY};
    }

    default void snapToFirstPage() {
    }

    default boolean isActiveState() {
        return false;
    }

    default void updatePreviewWithTouch(int left, int top) {

    }

    /**
     * whether undo next reset state rollback
     *
     * @param undoNextReset
     */
    void notifyFrameAttachedToWindow(boolean undoNextReset);

    default void updateLeftPadding() {
    }

    /**
     * By default every host view is resizable and may show the resize frame.
     */
    default boolean canResize() {
        return true;
    }

    default boolean canShowResizeFrame() {
        return true;
    }

    default void doPreviewReverseAnim(boolean vertical, ResizeSpringAnimationSet spring) {
    }

    default void doPreviewPositionChangeAnim(int switchDirection, int mResizeDirection, float left, float top, boolean reverseHorizontal, ResizeSpringAnimationSet spring) {
    }

    default boolean doSingleTapUp(int x, int y) {
        return false;
    }

    void updateItemIconPreview();

    /**
     * @return ItemIconPreview when needShowResizeFrame.
     */
    default View getItemIconPreview() {
        return null;
    }

    void updateItemIconLayout(float progress, ItemResizeFrameAnimUtils.LayoutParamType type);

    Rect getItemIconBounds();

    float getItemRadius();

    Rect getSpanRange();

    ResizeFrameStrokeManager getResizeFrameStrokeManager();

    /**
     * Null means no animation manager has been attached.
     */
    default ResizeFrameAnimManager getResizeAnimManager() {
        return null;
    }

    void setResizeAnimManager(ResizeFrameAnimManager resizeAnimManager);

    /**
     * show/hide cellLayout's outLine
     *
     * @param hostView the resizing hostView
     * @param show is hostView need to show Outline
     */
    default void hideResizeFrameOnOtherHostView(View hostView, boolean show) {
    }

    /**
     * handle resize fullScreen gesture．
     */
    default void handleCloseResizeFrame() {
    }

    /**
     * @return true if resizeFrame can show up.
     */
    default boolean isResizeFrameActive() {
        return false;
    }

}
