package com.android.launcher.bottomsearch

/**
 * Mutable menu entry in which only the title is required; link and icon default to empty strings.
 */
data class DynamicMenuBean(var title: String, var link: String = "", var icon: String = "")
