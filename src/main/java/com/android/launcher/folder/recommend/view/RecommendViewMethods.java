package com.android.launcher.folder.recommend.view;

/**
 * Paging operations that a recommend view exposes to its controller.
 */
public interface RecommendViewMethods {

    /**
     *  更新页宽
     */
    void updatePageWidth();

    /**
     * 跳转到指定页面
     *
     * @param scroll  是否滑动
     * @param newPage 页面位置
     */
    void snapToPage(boolean scroll, int newPage);

    /**
     * 重置当前页
     */
    void resetCurrentPage(int newPage);
}
