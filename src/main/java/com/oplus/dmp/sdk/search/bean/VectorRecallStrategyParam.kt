/*
 * Holds vector recall parameters for Gson, which writes the private fields under their
 * @SerializedName keys. topK and limit default to -1, and only fieldNames has a public getter.
 */
package com.oplus.dmp.sdk.search.bean

import com.google.gson.annotations.SerializedName

data class VectorRecallStrategyParam(

    /**
     * 检索字段，场景建议单独使用向量字段
     */
    @SerializedName("fieldNames")
    private val mFieldNames: List<String>? = null,

    /**
     * 返回向量最相关的结果数个数
     */
    @SerializedName("topK")
    private val mTopK: Int = -1,

    /**
     * 向量阈值
     */
    @SerializedName("limit")
    private val mLimit: Float = -1F
) {

    val fieldNames: List<String>?
        get() = mFieldNames
}
