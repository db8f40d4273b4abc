package com.oplus.dmp.sdk.search.bean

class BasicScoreSorter(): Sorter() {
    companion object{
        const val SCORE_FIELD_NAME = "score"
    }
    /**
     * This private field is never read in the shown code; its value is a fixed placeholder, not a
     * real sort key.
     */
    private val field: String = "__unused__"

}
