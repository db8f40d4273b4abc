/*
 * Defines a recall strategy whose params hold the search expression serialized with the
 * search-request Gson; the priority defaults to 1.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class DefaultRecallStrategy(searchExpr: SearchExpr, priority: Int): RecallStrategy(priority) {
    val params: String = GsonHelper.getGsonOfSearchRequest().toJson(searchExpr)

    constructor(searchExpr: SearchExpr): this(searchExpr, 1)
}
