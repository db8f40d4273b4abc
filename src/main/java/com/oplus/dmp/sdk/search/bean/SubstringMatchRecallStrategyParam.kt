/*
 * A Gson-serialized parameter holder for a substring match. The four constructor properties
 * serialize under their @SerializedName keys. The vararg field names are copied into a list so
 * that they serialize as the "fieldNames" array. Only the field names are readable from outside.
 */
package com.oplus.dmp.sdk.search.bean

import com.google.gson.annotations.SerializedName

/**
 * Params of [SubstringMatchRecallStrategy]: the keyword is matched by [mMatchPattern] in each of
 * the fields, which are joined by [mFieldRelation].
 */
class SubstringMatchRecallStrategyParam(
    @SerializedName("keyword")
    private val mKeyword: String,
    @SerializedName("matchPattern")
    private val mMatchPattern: SearchTerm.MatchPattern,
    @SerializedName("fieldRelation")
    private val mFieldRelation: FieldRelation,
    @SerializedName("isSynonym")
    private val mIsSynonym: Boolean,
    vararg fieldNames: String
) {

    /**
     * A vararg parameter is not a property, so it is captured here. toList copies the array, so
     * later writes to an array spread into the call do not show up.
     */
    @SerializedName("fieldNames")
    private val mFieldNames: List<String> = fieldNames.toList()

    /**
     * The list is exposed read-only. The other parameters stay private and are seen only by the
     * serializer.
     */
    val fieldNames: List<String>
        get() = mFieldNames

    enum class FieldRelation {
        AND,
        OR
    }
}
