/*
 * Describes one history entry: a title used as the cache key, a creation time, preview bitmaps and
 * a file path.
 */
package com.android.launcher.togglebar.arrange.history

import android.graphics.Bitmap

data class HistoryItemInfo(
    val title: String,
    val time: Long,
    val previewIcons: ArrayList<Bitmap>,
    val filePath: String
) {
    override fun toString(): String {
        return "title = $title, time = $time, filePath = $filePath, previewIcon = $previewIcons"
    }
}
