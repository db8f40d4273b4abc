/*
 * Filter condition carrying one base string; its conditionName is "NotEqual".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class NotEqual(val base: String): FilterCondition()
