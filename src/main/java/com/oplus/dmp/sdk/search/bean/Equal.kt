/*
 * Filter condition carrying one base string; its conditionName is "Equal".
 */
package com.oplus.dmp.sdk.search.bean

@Suppress("unused")
data class Equal(val base: String): FilterCondition()
