package com.oplus.dmp.sdk.search.bean

/**
 * operand proximity search
 *
 * @param distance search distance
 * @param keepOrder should keep order or not
 * **/
data class NearOperand(val searchTerms: List<SearchTerm>, val distance: Int, val keepOrder: Boolean): Operand {
    constructor(searchTerms: List<SearchTerm>, distance: Int): this(searchTerms, distance, true)

    /**
     * With no distance given, the distance equals the number of terms, so three terms allow a
     * distance of 3. An empty list gives a distance of 0.
     */
    constructor(searchTerms: List<SearchTerm>): this(searchTerms, searchTerms.size, true)
}
