package com.oplus.quickstep.delegates

/**
 * The three layouts are mutually exclusive; RecentsViewUtils.getCurrentLayoutType picks exactly
 * one of them.
 */
sealed class LayoutType {
    /**
     * GRID 布局: 最近任务页的grid布局
     */
    object GRID : LayoutType()

    /**
     * STACK 布局
     */
    object STACK : LayoutType()

    /**
     * TILE 布局: 卡片平铺的最近任务页
     */
    object TILE : LayoutType()
}
