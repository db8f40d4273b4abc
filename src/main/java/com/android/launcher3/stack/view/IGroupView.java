/*
 * Joins the child-view, label/dot, drop-to-create and group-listener contracts for group icons
 * such as folders and panels. It adds access to the visible child, the group's MultipleSizeGroup,
 * listener cleanup, and a title visibility toggle built on getTitle.
 */
package com.android.launcher3.stack.view;

import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.stack.mode.IGroupListener;
import com.android.launcher3.views.IconLabelDotView;

/**
 * 文件夹图标，自由面板接口
 */
public interface IGroupView extends IBaseChildView, IconLabelDotView, IDropToCreatableView,
        IGroupListener {

    String TAG = "STACK-IGroupView";

    /** Whether the group shows its icon (a drag or an animation may hide it). */
    default boolean getIconVisible() {
        return true;
    }

    /** 获取对应的childView*/
    View getVisibleItemViewInGroup();

    /** 获取群组内部的资源*/
    MultipleSizeGroup getMultipleSizeGroup();

    /** 判断在移动过程中是否在文件夹变形的过程中*/
    default boolean inIconFallenOrConverting() {
        return false;
    }

    /** 移除监听事件，如文件夹移除拖拽监听， 面板移除内部图标的监听器 */
    void removeListeners();

    /** 是否是横向布局*/
    default boolean isLayoutHorizontal() {
        return false;
    }

    /** 获取自身在viewTree中的bound*/
    default void getGroupViewBounds(Rect outRect) {}

    default boolean isResizeFrameShow() {
        return false;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the title keeps its layout space; a missing title
     * is ignored.
     */
    default void setTextVisible(boolean visible) {
        View title = getTitle();
        if (title == null) return;
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.INVISIBLE);
        }
    }
}
