/*
 * Filter condition carrying begin and end strings; its conditionName is "NotInRange".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class NotInRange(val begin: String, val end: String): FilterCondition()
