/*
 * Filter condition carrying begin and end strings; its conditionName is "InRange".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class InRange(val begin: String, val end: String): FilterCondition()
