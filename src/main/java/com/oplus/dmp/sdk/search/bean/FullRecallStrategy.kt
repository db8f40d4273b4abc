/*
 * Defines a recall strategy whose params hold the internal full-search expression serialized with
 * the search-request Gson; the priority defaults to 1.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class FullRecallStrategy(priority: Int): RecallStrategy(priority) {
    val params: String =
        GsonHelper.getGsonOfSearchRequest().toJson(SearchExpr.INTERNAL_FULL_SEARCH_EXPR)

    constructor(): this(1)
}
