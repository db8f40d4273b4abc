/*
 * Holds one download-progress snapshot, with current, percent and total copied unchanged from the
 * result Bundle.
 */
package com.oplus.dmp.sdk.aisearch

data class ParamPackage(
    val current: Long,
    val percent: Long,
    val total: Long
)
