/*
 * Declares setup and update hooks whose defaults do nothing and report no support.
 */
package com.android.launcher3.allapps.branch.games

import android.content.Context

interface IInitManager {

    fun init(context: Context) {}

    fun featureSupport(): Boolean {
        return false
    }

    fun rusSupport(): Boolean {
        return false
    }

    fun updateRecommendRus(context: Context) {}
}
