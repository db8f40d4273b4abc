/*
 * Exposes three nullable providers: an activity interface, a page scroll calculator and a task
 * animation builder.
 */
package com.oplus.quickstep.layout

import com.oplus.quickstep.layout.grid.IGridActivityInterface

interface IRecentsViewLayout {

    fun getActivityInterface():IGridActivityInterface?

    fun getPageScrollsCalculator():IPageScrollsCalculator?

    fun getTaskAnimationBuilder():ITaskAnimationBuilder?
}
