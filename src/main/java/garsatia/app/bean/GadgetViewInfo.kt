/*
 * Kept data holder for gadget display info; its defaults give size 6, an empty set, empty strings
 * and no recommendation.
 */
package garsatia.app.bean

import androidx.annotation.Keep

@Keep
data class GadgetViewInfo(
    val size: Int = 6,
    val sizeSet: Set<Int> = setOf(),
    val serviceId: String = "",
    val isRecommend: Boolean = false,
    val initData: String = "",
    var entrance: Entrance = Entrance.findByType(256)
)
