package com.android.launcher;

/**
 * 动态icon相关的键定义容器。
 */
public class FancyIconKey {

    /**
     * app引用场景
     */
    public enum AppLocationType {
        /** 桌面app列表 */
        DRAWER,
        /** 桌面app列表-app推荐区域 */
        DRAWER_PREDICTION,
        /** 桌面app列表-搜索结果区域 */
        DRAWER_SEARCH,
        /** 桌面app列表-最近添加区域 */
        DRAWER_RECENT_ADD
    }

}
