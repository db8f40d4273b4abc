/*
 * Base of the recall strategies, holding a priority and the concrete subclass simple name as its
 * name.
 */
package com.oplus.dmp.sdk.search.bean

abstract class RecallStrategy(val priority: Int) {
    val name: String = this.javaClass.simpleName
}
