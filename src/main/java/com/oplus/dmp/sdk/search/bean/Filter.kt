/*
 * Sealed base of every filter, holding its class simple name, string params and target field name.
 */
package com.oplus.dmp.sdk.search.bean

sealed class Filter {
    companion object {
        const val UNUSED_FIELD = "__unused_field__"
    }

    /**
     * This runs in the base constructor, but javaClass gives the subclass, so a FileFolderFilter
     * is named "FileFolderFilter".
     */
    val name: String = this.javaClass.simpleName
    var params: String = ""
    var fieldName: String = UNUSED_FIELD
}
