/*
 * Configures a highlighter for one field. Its params are JSON text with ellipsis, pinyin,
 * cut-substring and bracket prefix and suffix count settings. The shorter constructors delegate to
 * the full one: one argument uses ALL_SUB_STRING, and both short forms use counts of 0 and set
 * both flags to true.
 */
package com.oplus.dmp.sdk.search.bean.v2

import org.json.JSONObject

class CommonHighlighter : Highlighter {

    constructor(field: String) : this(field, ALL_SUB_STRING)

    /**
     * @param field 高亮字段
     * @param cutSubStringType 拼接子串策略
     */
    constructor(field: String, cutSubStringType: Int) :
            this(field, 0, 0, true, true, cutSubStringType)

    constructor(
        field: String,
        bracketPrefixCount: Int,
        bracketSuffixCount: Int,
        isEllipsis: Boolean,
        isMatchPinYin: Boolean,
        cutSubStringType: Int
    ) {
        setField(field)
        val params = JSONObject()
        params.put("isEllipsis", isEllipsis)
        params.put("isMatchPinYin", isMatchPinYin)
        params.put("cutSubStringType", cutSubStringType)
        // Bracket counts are stored under the keys prefixCount and suffixCount, not under their
        // parameter names.
        params.put("prefixCount", bracketPrefixCount)
        params.put("suffixCount", bracketSuffixCount)
        // With the two-argument form and type 2, params holds isEllipsis true, isMatchPinYin true,
        // cutSubStringType 2, prefixCount 0 and suffixCount 0.
        setParams(params.toString())
    }

    /**
     * The cutSubStringType values below are written into params unchecked.
     */
    companion object {

        /**
         * 所有子串
         */
        const val ALL_SUB_STRING = 0

        /**
         * 第一个子串
         */
        const val FIRST_SUB_STRING = 1

        /**
         * 最长的子串
         */
        const val MAX_TERM_LENGTH_SUB_STRING = 2

        /**
         * 命中词数目最多的子串
         */
        const val MAX_TERM_NUMBER_SUB_STRING = 3

    }
}
