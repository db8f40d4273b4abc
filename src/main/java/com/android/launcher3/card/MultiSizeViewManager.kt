/*
 * Holds at most one View per card type key in first-insertion order, so getAllTypes and
 * getAllViews list entries by when each type was first added, and re-adding a type swaps its view
 * in place.
 */
package com.android.launcher3.card

import android.view.View

class MultiSizeViewManager {
    // 使用 LinkedHashMap 来存储视图，Key 是 CardType，Value 是 View
    private val viewsMap = mutableMapOf<Int, View>()

    // 添加视图
    fun addView(cardType: Int, view: View) {
        viewsMap[cardType] = view
    }

    // 清空所有视图
    fun clearAllViews() {
        viewsMap.clear()
    }

    // 获取所有类型
    fun getAllTypes(): List<Int> {
        return viewsMap.keys.toList()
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

    // 根据 cardType 获取特定的视图
    fun getViewsByCardType(cardType: Int): View? {
        return viewsMap[cardType]
    }

    fun isContain(cardType: Int): Boolean {
        return viewsMap.containsKey(cardType)
    }

    fun isEmpty(): Boolean {
        return viewsMap.isEmpty()
    }
}
