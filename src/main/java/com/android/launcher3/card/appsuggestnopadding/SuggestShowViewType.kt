package com.android.launcher3.card.appsuggestnopadding

/**
 * 引擎view类型
 */
enum class SuggestShowViewType {
    /**
     * Display states of the engine view, including error and permission cases.
     */
    NoneView, // 无效果
    EngineNormalView, // 引擎正常
    EngineAbnormalView, // 引擎异常
    ErrorView, // view异常
    NoPermissionView, // 缺权限
    LoadingView // 加载视图
}
