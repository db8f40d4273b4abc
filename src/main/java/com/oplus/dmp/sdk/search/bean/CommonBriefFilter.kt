/*
 * Builds a filter on one named field whose params hold the given condition serialized to JSON by
 * GsonHelper.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * filter use java bean of [FilterCondition].
 */
class CommonBriefFilter(fieldName: String, filterCondition: FilterCondition): Filter() {
    init {
        this.params = GsonHelper.toJson(filterCondition)
        this.fieldName = fieldName
    }
}
