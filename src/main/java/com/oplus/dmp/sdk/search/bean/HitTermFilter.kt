package com.oplus.dmp.sdk.search.bean

import java.util.StringJoiner

/**
 * Set the minimum hit term number. If the hit term number is less than this, the search result will be removed.
 */
class HitTermFilter(
    thirdPart: Int, secondPart: Int, firstPart: Double
) : Filter() {
    /**
     * The constructor takes the parts in reverse order of the string. For example,
     * HitTermFilter(3, 2, 0.5) gives params "0.5,2,3".
     */
    init {
        // params are joined as "firstPart,secondPart,thirdPart"
        val joiner = StringJoiner(",")
        joiner.add(firstPart.toString())
        joiner.add(secondPart.toString())
        joiner.add(thirdPart.toString())
        params = joiner.toString()
    }
}
