/*
 * Mutable holder pairing an optional BgDataModel with a reason and daily-report flag; all default
 * empty.
 */
package com.android.launcher.backup.statistics

import com.android.launcher3.model.BgDataModel

data class ItemByReasonMessage(
    var bgDataModel: BgDataModel? = null,
    var reason: String = "",
    var isDailyReportLayout: Boolean = false,
)
