/*
 * Holds at most one View per card size key in first-insertion order, so getAllViews lists views by
 * when each size was first added, and re-adding a size swaps its view in place.
 */
package com.android.launcher3.card

import android.view.View

class MultiSizeAdaptiveViewManager {
    // 使用 LinkedHashMap 来存储视图，Key 是 CardSize，Value 是 View
    private val viewsMap = mutableMapOf<Int, View>()

    // 添加视图
    fun addView(cardSize: Int, view: View) {
        viewsMap[cardSize] = view
    }

    // 清空所有视图
    fun clearAllViews() {
        viewsMap.clear()
    }

    // 获取所有视图
    fun getAllViews(): List<View> {
        return viewsMap.values.toList()
    }

    /**
     * Returns the live map, so later adds and clears show through it.
     */
    fun getViewMap() : Map<Int, View> {
        return viewsMap
    }

    // 根据 cardSize 获取特定的视图
    fun getViewsByCardSize(cardSize: Int): View? {
        return viewsMap[cardSize]
    }

    fun isContain(cardSize: Int): Boolean {
        return viewsMap.containsKey(cardSize)
    }

    fun isEmpty(): Boolean {
        return viewsMap.isEmpty()
    }
}
