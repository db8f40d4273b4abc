// Stands in for the seedling card SDK's data helpers (outside code): JSON in, options out.
package com.oplus.seedling.sdk.utils

import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import org.json.JSONObject

object DataUtils {
    fun toJsonObject(data: String): JSONObject? = runCatching { JSONObject(data) }.getOrNull()

    fun getCardUniqueKey(json: JSONObject?): String = json?.optString("card_unique_key") ?: ""

    /** Reads the options the card's data carries; a missing key keeps its default. */
    fun parseData(data: String, cardType: Int): NewSeedlingCardOptions {
        val json = JSONObject(data)
        return NewSeedlingCardOptions(
            isMilestone = json.optBoolean("isMilestone"),
            grade = if (json.has("grade")) json.getInt("grade") else null,
            shouldShow = json.optBoolean("shouldShow", true),
            isRequestShowPanel = json.optBoolean("isRequestShowPanel"),
            dataSourcePkgName = json.optString("dataSourcePkgName").ifEmpty { null },
            requestHideStatusBar = json.optBoolean("requestHideStatusBar"),
            remindLevel = json.optInt("remindLevel"),
            shouldFocus = json.optBoolean("shouldFocus"),
            focusTimestamp = json.optLong("focusTimestamp"),
        )
    }
}
