/*
 * Filter condition carrying one base string; its conditionName is "LessThan".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class LessThan(val base: String): FilterCondition()
