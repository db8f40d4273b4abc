/*
 * Highlighter for one field whose params are the highlight count and select count joined by a
 * comma: 3 and 10 give "3,10".
 */
package com.oplus.dmp.sdk.search.bean.v2

class FileHighlighter(field: String, highlightCount: Int, selectCount: Int) : Highlighter() {
    init {
        setField(field)
        setParams("$highlightCount$PARAMS_DIVIDER$selectCount")
    }

    companion object {

        @Suppress("UNUSED")
        const val TITLE_FIELD = "filename"

        @Suppress("UNUSED")
        const val CONTENT_FIELD = "highlight"

        /**
         * A Char, which the string template inserts as a single comma.
         */
        const val PARAMS_DIVIDER = ','
    }
}
