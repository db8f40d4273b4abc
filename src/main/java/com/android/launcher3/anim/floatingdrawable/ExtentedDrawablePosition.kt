/*
 * Names the three places an extension drawable can take around the original.
 */
package com.android.launcher3.anim.floatingdrawable

enum class ExtentedDrawablePosition {
    /**左侧，用于卡片上左侧填充用*/
    LEFT,
    /**右侧，用于卡片上右侧填充用*/
    RIGHT,
    /**中间，用于包裹原图用*/
    MIDDLE,
}
