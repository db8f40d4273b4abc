/*
 * Highlighter that sets only its field and never calls setParams.
 */
package com.oplus.dmp.sdk.search.bean.v2

class LocalAppHighlighter(field: String) : Highlighter() {

    init {
        setField(field)
    }
}
