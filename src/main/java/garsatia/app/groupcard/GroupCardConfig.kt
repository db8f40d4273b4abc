/*
 * Immutable group card layout values (size defaulting to 2, radii, gap, margin) plus two mutable
 * fields tagged with RequiresVersionSdk numbers.
 */
package garsatia.app.groupcard

import garsatia.foundation.utils.RequiresVersionSdk

data class GroupCardConfig(
    val size: Int = 2,
    val outerRadius: Float = 0f,
    val innerRadius: Float = 0f,
    val gap: Int = 0,
    val margin: Int = 0,
    @field:RequiresVersionSdk(version = 1002010)
    var groupWidthMarginEnd: Int = 0,
    @field:RequiresVersionSdk(version = 1002024)
    var supportBlur: Boolean = false
)
