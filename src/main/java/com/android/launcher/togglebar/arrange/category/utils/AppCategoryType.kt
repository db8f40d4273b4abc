/*
 * Defines thirteen single category types, 0 to 12, and a table giving one merged id to each
 * unordered pair of distinct types. folderTypeToCategoryType folds folder category ids into the
 * single types. getMergedCategoryType looks up a pair's merged id whatever the argument order.
 */
package com.android.launcher.togglebar.arrange.category.utils

import java.util.HashMap

/**
 * Smart classification application category types
 **/
object AppCategoryType {
    private const val TYPE_MORE_USE = 100
    const val TYPE_GAMES = 0
    const val TYPE_TOOLS = 1
    const val TYPE_PHOTOS = 2
    const val TYPE_ENTERTAINMENT = 3
    const val TYPE_SHOPPING = 4
    const val TYPE_COMMUNICATE = 5
    const val TYPE_TRAVEL = 6
    const val TYPE_HEALTH = 7
    const val TYPE_WORK = 8
    const val TYPE_FINANCE = 9
    const val TYPE_EDUCATION = 10
    const val TYPE_READ = 11
    const val TYPE_OTHER = 12

    const val APP_CATEGORY_TYPE_COUNT = 13

    private val mergeCategoryTypeMap: MutableMap<Pair<Int, Int>, Int> = HashMap()

    init {
        initMergeNamingMap()
    }

    private fun initMergeNamingMap() {
        // Starting at TYPE_OTHER makes the first merged id 13, just past the single types; the 78
        // pairs fill ids 13 to 90, e.g. (1,0) is 13, (12,0) is 24, (2,1) is 25.
        var mergedType = 12
        for (i in 0 until APP_CATEGORY_TYPE_COUNT) {
            for (j in i + 1 until APP_CATEGORY_TYPE_COUNT) {
                mergedType++
                mergeCategoryTypeMap[Pair(j, i)] = mergedType
            }
        }
    }

    // Maps a folder category id to an app category type; 50 is passed through unchanged.
    fun folderTypeToCategoryType(folderCategory: Int): Int {
        return when(folderCategory) {
            50 -> 50
            0 -> TYPE_WORK
            // Several folder ids share one type, and any id not listed falls to TYPE_OTHER.
            1, 11 -> TYPE_TOOLS
            2 -> TYPE_SHOPPING
            3, 6 -> TYPE_TRAVEL
            4 -> TYPE_EDUCATION
            5 -> TYPE_FINANCE
            7 -> TYPE_PHOTOS
            8 -> TYPE_COMMUNICATE
            9, 13 -> TYPE_HEALTH
            10, 14, 16 -> TYPE_ENTERTAINMENT
            12 -> TYPE_READ
            15 -> TYPE_GAMES
            else -> TYPE_OTHER
        }
    }
    fun getMergedCategoryType(maxCategory: Int, minCategory: Int): Int? {
        val maxC: Int
        val minC: Int
        // Keys hold the larger type first, so the pair is reordered; equal types such as (5, 5)
        // have no key and give null.
        if (maxCategory <= minCategory) {
            maxC = minCategory
            minC = maxCategory
        } else {
            maxC = maxCategory
            minC = minCategory
        }
        return if (mergeCategoryTypeMap.isNotEmpty()) {
            mergeCategoryTypeMap[Pair(maxC, minC)]
        } else {
            -1
        }
    }
}
