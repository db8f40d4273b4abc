package com.garberex.appcompat.cardview;

import android.graphics.drawable.Drawable;

/**
 * The card view side that the implementations read flags from and write background, padding and
 * min size to.
 */
interface CardViewDelegate {

    /**
     * 获取 COUICardView
     *
     * @return COUICardView 实例
     */
    COUICardView getCardView();

    /**
     * 设置卡片背景
     *
     * @param drawable 卡片背景
     */
    void setCardBackground(Drawable drawable);

    /**
     * 获取卡片背景
     *
     * @return 卡片背景
     */
    Drawable getCardBackground();

    /**
     * 获取是否使用兼容边距
     *
     * @return 是否使用兼容边距
     */
    boolean getUseCompatPadding();

    /**
     * 获取是否避免边角重叠
     *
     * @return 是否避免边角重叠
     */
    boolean getPreventCornerOverlap();

    /**
     * 设置阴影Padding
     *
     * @param left   左方向避开阴影距离
     * @param top    上方向避开阴影距离
     * @param right  右方向避开阴影距离
     * @param bottom 下方向避开阴影距离
     */
    void setShadowPadding(int left, int top, int right, int bottom);

    /**
     * 设置最小高宽
     */
    void setMinWidthHeight(int minWidth, int minHeight);
}
