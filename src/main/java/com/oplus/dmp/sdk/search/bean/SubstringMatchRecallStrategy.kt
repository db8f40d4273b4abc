/*
 * Recall strategy whose params string is its parameter entity serialized once with GsonHelper's
 * search-request Gson.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper

class SubstringMatchRecallStrategy(
    val paramEntity: SubstringMatchRecallStrategyParam,
    type: Int
) : RecallStrategy(type) {

    /**
     * Without an explicit type, passes 1 to RecallStrategy.
     */
    constructor(paramEntity: SubstringMatchRecallStrategyParam) : this(paramEntity, 1)

    /**
     * 子串召回策略参数
     * 通过搜索词在规定字段上进行子串匹配进行召回
     */
    @Suppress("UNUSED")
    val params: String = GsonHelper.getGsonOfSearchRequest().toJson(paramEntity)

}
