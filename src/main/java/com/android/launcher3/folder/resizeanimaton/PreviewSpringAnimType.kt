/*
 * Distinguishes two preview spring animations: an irregular flip and a normal position shift.
 */
package com.android.launcher3.folder.resizeanimaton

enum class PreviewSpringAnimType {
    // 非正常猫猫翻转动画
    PREVIEW_REVERSE,

    // 正常猫猫位移动画
    PREVIEW_POSITION_CHANGE
}
