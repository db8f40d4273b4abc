/*
 * Mutable holder of an index with its x/y translation, scale and alpha values.
 */
package com.android.launcher3.folder

data class FolderAnimParam(
    var index: Int,
    var mTransX: Float,
    var mTransY: Float,
    var mScale: Float,
    var mAlpha: Float
)
