/*
 * Finds every span of the query that hourRegex matches and looks up each matched text in timeMap
 * to get an hour range. Each hit becomes a TimeNerInfo that is added to the collection. The query
 * is then returned with those spans masked, so later detectors do not see them again.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo
import com.oplus.dmp.sdk.common.log.Logger
import com.oplus.dmp.sdk.analyzer.timeextractor.detector.HourTimeDetectorKt.hourRegex
import com.oplus.dmp.sdk.analyzer.timeextractor.detector.HourTimeDetectorKt.timeMap

private const val TAG = "HourTimeDetector"

class HourTimeDetector : AbstractTimeDetector() {

    override fun onDetect(query: String, timeNerCollection: TimeNerCollection): String {
        var timeInfo: TimeNerInfo?
        var queryBuffer = query
        Logger.d(TAG, "onDetect")
        // The regex runs twice, once here to collect and once below to mask. Both passes see the
        // same spans because queryBuffer is not changed in between.
        hourRegex.findAll(queryBuffer).forEach {
            Logger.d(TAG, "matcher result : ${it.value}")
            timeInfo = setTimeNerInfo(it.value)
            timeInfo?.let {
                timeNerCollection.addTimeNerInfo(it)
            }
        }
        // each matched span is replaced by a single U+001F character
        queryBuffer = hourRegex.replace(queryBuffer) {
            "\u001f"
        }
        return queryBuffer
    }

    /**
     * 设置小时时间信息
     * @param hourStr 小时时间字符串
     * @return 设置后的时间信息
     */
    private fun setTimeNerInfo(hourStr: String) : TimeNerInfo? {
        // The lookup is keyed by the exact matched text. A span the regex accepts but the map
        // lacks yields null, is logged and skipped, and is still masked in the returned query.
        val timeInfo = timeMap[hourStr]
        if (timeInfo == null) {
            Logger.e(TAG, "$hourStr not found in timeMap")
            return null
        }

        val timeNerInfo = TimeNerInfo(hourStr)
        timeNerInfo.setHourRange(timeInfo)
        return timeNerInfo
    }
}
