/*
 * A base class for request highlighters whose kind is named by the runtime subclass. Callers set
 * the field and params before the highlighter goes into a request.
 */
package com.oplus.dmp.sdk.search.bean.v2

/**
 * A highlighter of the search request: the field whose hits are highlighted and the params of
 * the kind, named by the subclass.
 */
abstract class Highlighter {

    /**
     * The name is the runtime class's simple name, so a subclass named FooHighlighter reports
     * "FooHighlighter". An anonymous subclass reports "".
     */
    val name: String = this::class.java.simpleName

    /**
     * Both field and params stay null until their setters run. No getter exists, so they are
     * reached only through the object's serialized form.
     */
    private var field: String? = null

    private var params: String? = null

    fun setField(field: String) {
        this.field = field
    }

    fun setParams(params: String) {
        this.params = params
    }
}
