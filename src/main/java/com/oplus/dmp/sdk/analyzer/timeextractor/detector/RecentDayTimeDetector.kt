/*
 * Recognises relative-day words in a query and records each one as a concrete date range in the
 * collection, then masks them. Each day word shifts the current date by a fixed offset and is
 * stored as a single-day range. "最近" instead becomes a range from 30 days ago up to today, built
 * by processRecentMatch. Dates come from Calendar.getInstance for each match, so results follow
 * the current clock and default time zone.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector

import android.util.Pair

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo
import com.oplus.dmp.sdk.common.log.Logger

import java.util.Calendar
import java.util.regex.Pattern

class RecentDayTimeDetector : AbstractTimeDetector() {
    companion object {
        private val TAG: String = RecentDayTimeDetector::class.java.simpleName

        /**
         * Matching is tried from the leftmost position, so in 大前天 the search succeeds at 大. The
         * whole word is taken, not the shorter 前天 inside it.
         */
        private val RECENT_DAY_PATTERN = Pattern.compile("([前昨今明后]|大后|大前)天|最近")

        private const val THREE: Int = 3

        private const val MONTH_DAYS = 30
    }

    override fun onDetect(query: String, timeNerCollection: TimeNerCollection): String {
        var timeInfo: TimeNerInfo?
        Logger.d(TAG, "entry onDetect")
        val matcher = RECENT_DAY_PATTERN.matcher(query)
        while (matcher.find()) {
            val matchedDayStr = matcher.group()
            Logger.d(TAG, "matcher result : $matchedDayStr")
            if (matchedDayStr == "最近") {
                val recentTime = processRecentMatch(matchedDayStr)
                timeNerCollection.addTimeNerInfo(recentTime)
                continue
            }
            timeInfo = TimeNerInfo(matchedDayStr)
            val calendar = Calendar.getInstance()
            // Every day word the pattern can produce has an offset here. Calendar.add rolls month
            // and year as needed, e.g. 大后天 on 30 December lands on 2 January of the next year.
            val calendarAmount = when (matchedDayStr) {
                "前天" -> -2
                "昨天" -> -1
                "今天" -> 0
                "明天" -> 1
                "后天" -> 2
                "大前天" -> -THREE
                "大后天" -> THREE
                else -> null
            }
            if (calendarAmount != null) {
                calendar.add(Calendar.DATE, calendarAmount)
            } else {
                Logger.w(TAG, "now do not support matchedDayStr: $matchedDayStr")
                continue
            }
            // Start and end are equal, so each range covers one day. Calendar.MONTH is zero-based,
            // hence the +1.
            timeInfo.setDayRange(Pair(calendar.get(Calendar.DATE), calendar.get(Calendar.DATE)))
            timeInfo.setMonthRange(Pair(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.MONTH) + 1))
            timeInfo.setYearRange(Pair(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)))
            timeNerCollection.addTimeNerInfo(timeInfo!!)
        }
        // replaceAll resets the matcher and scans from the start. It masks every match found in
        // the loop, including ones that were skipped with continue.
        val result = matcher.replaceAll("\u001f")
        return result
    }

    private fun processRecentMatch(matchedDayStr: String): TimeNerInfo {
        val recentTimeInfo = TimeNerInfo(matchedDayStr)
        val calendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()
        // Subtracting by DAY_OF_YEAR crosses month and year boundaries. On 15 January the start is
        // 16 December, giving day 16..15, month 12..1 and the previous year..current year; each
        // field's pair is set on its own, so a start value can exceed its end.
        endCalendar.add(Calendar.DAY_OF_YEAR, -MONTH_DAYS)
        recentTimeInfo.setDayRange(Pair(endCalendar.get(Calendar.DATE), calendar.get(Calendar.DATE)))
        recentTimeInfo.setMonthRange(Pair(endCalendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.MONTH) + 1))
        recentTimeInfo.setYearRange(Pair(endCalendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)))
        return recentTimeInfo
    }
}
