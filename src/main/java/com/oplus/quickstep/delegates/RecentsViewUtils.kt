/*
 * Reports the active recents layout from two settings sources, each read anew on every access: the
 * stack setting takes priority, grid config comes next, and tile is whatever neither claims.
 */
package com.oplus.quickstep.delegates

import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

object RecentsViewUtils {

    /**
     * 获取当前最近任务页模式
     */
    @JvmStatic
    fun getCurrentLayoutType(): LayoutType {
        // Stack is checked first, so stack and grid both enabled still yields STACK.
        return if (isStack) {
            LayoutType.STACK
        } else {
            if (isGrid) LayoutType.GRID else LayoutType.TILE
        }
    }

    /**
     * 是否处于GRID布局模式
     */
    @JvmStatic
    val isGrid
        get() = OplusGridRecentsConfig.isEnable()

    /**
     * 判断RecentsView是否处于GridLayout
     * 当RecentsView是OplusRecentsViewImpl类型时，在GridLayout中，其isGrid()返回true
     */
    @JvmStatic
    fun isGridLayout(rv: RecentsView<*, *>?): Boolean {
        // A null or non-Oplus view yields false without calling isGrid().
        return rv is OplusRecentsViewImpl<*, *> && rv.isGrid()
    }

    /**
     * 是否处于STACK布局模式
     */
    @JvmStatic
    val isStack
        get() = CommonSettingsValueProxy.isStackLayout()

    /**
     * 是否处于TILE布局模式
     */
    @JvmStatic
    val isTile: Boolean
        get() = !isStack && !isGrid
}
