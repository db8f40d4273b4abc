/*
 * Sealed base of filter conditions, where each one records its own class simple name.
 */
package com.oplus.dmp.sdk.search.bean

sealed class FilterCondition {
    val conditionName: String = this.javaClass.simpleName   // "Equal", "LessThan" ...
}
