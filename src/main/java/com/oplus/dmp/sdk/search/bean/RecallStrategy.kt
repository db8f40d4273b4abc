package com.oplus.dmp.sdk.search.bean

sealed class RecallStrategy(val priority: Int) {
    /**
     * The subclass name is what identifies the strategy kind in the request.
     */
    val name: String = this.javaClass.simpleName
}
