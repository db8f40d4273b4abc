/*
 * Contract for reorder strategies that fill a configuration from the inspector and report whether
 * they succeeded.
 */
package com.android.launcher3.card.reorder.solution

import com.android.launcher3.card.reorder.CardConfiguration
import com.android.launcher3.card.reorder.ReorderLayoutInspector

interface IReorderSolution {
    fun find(inspector: ReorderLayoutInspector, solution: CardConfiguration): Boolean
}
