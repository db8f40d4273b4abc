/*
 * Pairs a component key with a list of integer color values.
 */
package com.android.launcher3.allapps.colorfilter

import com.android.launcher3.util.ComponentKey

data class DrawerColorData(
    val componentKey: ComponentKey,
    val colorList: List<Int>,
)
