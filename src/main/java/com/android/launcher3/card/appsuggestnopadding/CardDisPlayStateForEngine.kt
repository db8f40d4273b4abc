package com.android.launcher3.card.appsuggestnopadding

/**
 * 引擎使用的卡片状态枚举（仅保留状态值，不表达 padding 规则）。
 */
enum class CardDisPlayStateForEngine {
    /** 展开态。 */
    SPREAD,

    /** 紧凑态。 */
    COMPACT,
}
