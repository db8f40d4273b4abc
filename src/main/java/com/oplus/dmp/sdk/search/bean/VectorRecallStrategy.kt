/*
 * Vector recall strategy keeping its parameter entity. At construction, params gets that entity
 * serialized with plain GsonHelper.toJson, not the search-request Gson. Type defaults to 1.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class VectorRecallStrategy(val paramEntity: VectorRecallStrategyParam, type: Int) :
    RecallStrategy(type) {

    constructor(paramEntity: VectorRecallStrategyParam) : this(paramEntity, 1)

    /**
     * 向量召回 策略参数
     */
    @Suppress("UNUSED")
    val params: String = GsonHelper.toJson(paramEntity)
}
