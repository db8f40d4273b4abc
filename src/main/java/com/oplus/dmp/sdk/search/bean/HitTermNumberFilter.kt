package com.oplus.dmp.sdk.search.bean

import org.json.JSONException
import org.json.JSONObject

/**
 * set common search internal filter
 * 1, filter by rate
 * 2. remove result after hit term filter
 * @param filterPercent only support double %, so 0.8 means 80%.
 **/
class HitTermNumberFilter @Throws(JSONException::class) constructor(filterPercent: Double, filterOnlyDefaultRecall: Boolean) : Filter() {
    /**
     * The constructor builds its params through JSONObject. For example, a filterPercent of 0.8
     * with the default flag gives {"filterOnlyDefaultRecall":true,"filterPercent":0.8}.
     */
    init {    //{"filterOnlyDefaultRecall":true,"filterPercent":0.0}
        params = JSONObject().apply {
            put("filterOnlyDefaultRecall",filterOnlyDefaultRecall)
            // JSONObject.put throws JSONException for NaN or infinite doubles, which is why the
            // constructors declare it.
            put("filterPercent", filterPercent)
        }.toString()
    }

    @Throws(JSONException::class)
    constructor(filterPercent: Double) : this(filterPercent, true)
}
