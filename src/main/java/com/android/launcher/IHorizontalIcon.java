package com.android.launcher;

import android.graphics.Rect;

/**
 * Icon安全区域
 */
public interface IHorizontalIcon {


    /**
     * 是否为横向布局
     *
     * @return 横向布局时为true
     */
    boolean isLayoutHorizontal();


    /**
     * 获取icon矩阵
     *
     * @param iconRect rect
     */
    void getIconRect(Rect iconRect);
}
