package com.oplus.dmp.sdk.search.bean

class BasicScoreSorter(): Sorter() {
    companion object{
        const val SCORE_FIELD_NAME = "score"
    }
    /**
     * The sort key sent with the request: results are ordered by their score.
     */
    private val field: String = SCORE_FIELD_NAME

}
