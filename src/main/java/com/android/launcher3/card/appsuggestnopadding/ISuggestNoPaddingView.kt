/*
 * Compact, compact-without-title and spread styles, each with a convert and an init entry point.
 */
package com.android.launcher3.card.appsuggestnopadding

interface ISuggestNoPaddingView {
    fun convertToCompactStyle()
    fun convertToCompactNoTitle()
    fun convertToSpreadStyle()
    fun initCompactStyle()
    fun initCompactNoTitleStyle()
    fun initSpreadStyle()
}
