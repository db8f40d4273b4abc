// Stands in for the seedling card SDK's start request.
package com.oplus.seedling.sdk.seedling

data class SeedlingIntent(val id: String, val size: List<Int>, val initData: String = "") {
    /** Whether the card is built again even when one for the same id exists. */
    var forceRebuild: Boolean = false
        private set
    /** When the request was made, for matching it with a cached card; 0 when unknown. */
    var timeStamp: Long = 0L
        private set

    constructor(id: String?, size: Int, initData: String?, forceRebuild: Boolean, timeStamp: Long) :
        this(id ?: "", listOf(size), initData ?: "") {
        this.forceRebuild = forceRebuild
        this.timeStamp = timeStamp
    }
}
