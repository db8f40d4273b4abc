package com.android.launcher3.card.appsuggestnopadding

/**
 * 卡片展示态
 */
enum class CardDisplayState {
    /** 展开态 */
    SPREAD,
    
    /** 紧凑态 */
    COMPACT,
    
    /** 紧凑态无标题 */
    COMPACT_NO_TITLE
}
