package com.android.launcher3.anim.radius

/**
 * Every flag defaults to false; isFolder and defaultType are nullable, so callers must handle null
 * as well as false and -1.
 */
data class IconRadiusConfig(
    val isCard: Boolean = false,
    val isMorphIcon: Boolean = false,
    val isBreenoIndicator: Boolean = false,
    val isAS1x2QueryCard: Boolean = false,
    val isOnePlusTwoCard: Boolean = false,
    val isFolder:Boolean?=false,
    val defaultType:Int ?= -1,
    /** Forces radius weight type 1002. */
    val isFixed1002: Boolean = false,
    /** A round item: weight type 1003 unless icons are round, and no smooth corner when they are. */
    val isRoundFlag: Boolean = false
) {
    /** The shorter names the corner helper reads. */
    val isMorph: Boolean
        get() = isMorphIcon
    val isBreeno: Boolean
        get() = isBreenoIndicator
    val isBigFolder: Boolean?
        get() = isFolder
    val iconType: Int?
        get() = defaultType
}
