/*
 * Integer codes for app folder categories: values 0 to 16 are consecutive, and the carrier type
 * stands apart.
 */
package com.android.launcher.togglebar.arrange.category.utils

object FolderCategoryType {
    const val TYPE_PRODUCTIVITY = 0
    const val TYPE_TOOLS = 1
    const val TYPE_SHOPPING = 2
    const val TYPE_NAVIGATION = 3
    const val TYPE_EDUCATION = 4
    const val TYPE_FINANCE = 5
    const val TYPE_TRAVEL = 6
    const val TYPE_PHOTOS = 7
    const val TYPE_SOCIAL_NETWORKING = 8
    const val TYPE_LIFE_STYLE = 9
    const val TYPE_VIDEO = 10
    const val TYPE_SYSTEM_OPTIMIZATION = 11
    const val TYPE_NEWS_READINGS = 12
    const val TYPE_MEDICAL_HEALTH = 13
    const val TYPE_MUSIC = 14
    const val TYPE_GAMES = 15
    const val TYPE_ENTERTAINMENT = 16
    /**
     * Because 50 leaves a gap after 16, these codes cannot serve as dense array indexes.
     */
    const val TYPE_CARRIER = 50
}
