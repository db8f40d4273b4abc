/*
 * Holds a mixed search request that Gson turns into JSON, using the @SerializedName keys. The
 * no-argument constructor leaves index and query unset until they are assigned. addStrategy adds
 * one strategy name and field list entry per call.
 */
package com.oplus.dmp.sdk.search.engine

import com.google.gson.annotations.SerializedName
import com.oplus.dmp.sdk.search.bean.DefaultRecallStrategy
import com.oplus.dmp.sdk.search.bean.RecallStrategy
import com.oplus.dmp.sdk.search.bean.SubstringMatchRecallStrategy
import com.oplus.dmp.sdk.search.bean.VectorRecallStrategy

class MixSearchRequest {
    @SerializedName("index")
    lateinit var index: String

    @SerializedName("originQuery")
    lateinit var query: String

    /**
     * topK defaults to 100 and version to 5. SearchProxyV5.search overwrites apiVersion with the
     * proxy's own value.
     */
    @SerializedName("topK")
    var topK = 100

    @SerializedName("version")
    var apiVersion = 5

    @SerializedName("searchStrategies")
    private val searchStrategies: MutableList<MixSearchParam> = ArrayList()

    @SerializedName("type")
    var type = ""

    constructor()

    constructor(index: String, query: String, type: String) {
        this.index = index
        this.query = query
        this.type = type
    }


    /**
     * Substring and vector strategies send the field names from their paramEntity, and the default
     * strategy sends none. Any other RecallStrategy type throws IllegalArgumentException.
     */
    fun addStrategy(strategy: RecallStrategy) {
        val fields = when (strategy) {
            is SubstringMatchRecallStrategy -> {
                strategy.paramEntity.fieldNames
            }
            is VectorRecallStrategy -> {
                strategy.paramEntity.fieldNames
            }
            is DefaultRecallStrategy -> {
                emptyList()
            }
            else -> throw java.lang.IllegalArgumentException("no such Strategy")
        }
        // A null field list adds nothing. Otherwise the entry is named after the runtime class,
        // for example "VectorRecallStrategy". Repeated calls add repeated entries.
        fields?.let { searchStrategies.add(MixSearchParam(strategy.javaClass.simpleName, it)) }
    }


    inner class MixSearchParam(
        @SerializedName("strategy") private val strategy: String,
        @SerializedName("fields") private val fields: List<String>
    )

}
