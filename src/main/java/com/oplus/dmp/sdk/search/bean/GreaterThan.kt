/*
 * Filter condition carrying one base string; its conditionName is "GreaterThan".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class GreaterThan(val base: String): FilterCondition()
