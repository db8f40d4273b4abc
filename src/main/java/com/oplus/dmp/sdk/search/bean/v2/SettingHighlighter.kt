package com.oplus.dmp.sdk.search.bean.v2

class SettingHighlighter(field: String) : Highlighter() {

    /**
     * @param field the key words field in search result bean.
     */
    init {
        // Only the field is set, and no params are set here.
        setField(field)
    }
}
