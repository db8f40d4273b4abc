/*
 * Packs drawer launch timestamps into text grouped by UTC day, parses comma-separated millisecond
 * lists, and caps stored lists at the newest MAX_ITEMS entries. truncateLaunchTimeListInSettings
 * builds on parseEpochMillisCsv and keepLast.
 */
package com.oplus.systemui.connection.protocol.business.v1

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

/**
 * 抽屉启动 epochMillis 序列的 UTC 分日压缩编解码（v1）。
 */
object DrawerLaunchTimesCodec {

    const val SETTINGS_KEY = "drawer_launch_time_list"
    private const val VERSION = "v1"
    const val MAX_ITEMS = 200
    private val UTC = TimeZone.getTimeZone("UTC")

    /** 只保留最近 [max] 条 */
    fun keepLast(items: List<Long>, max: Int = MAX_ITEMS): List<Long> {
        // A non-positive max yields an empty list; a list already within max is returned as the
        // same instance.
        if (max <= 0) return emptyList()
        if (items.size <= max) return items
        return items.takeLast(max)
    }

    /** 将时间列表编码为 `v1|YYYYMMDD:秒,秒|...` */
    fun encodeUtcV1(epochMillis: List<Long>): String {
        if (epochMillis.isEmpty()) return ""
        val cal = Calendar.getInstance(UTC)
        // TreeMap sorts day keys, and zero-padded YYYYMMDD makes that order chronological for
        // four-digit years.
        val grouped = TreeMap<String, MutableList<Int>>()
        for (timeMs in epochMillis) {
            cal.timeInMillis = timeMs
            val y = cal.get(Calendar.YEAR)
            val m = cal.get(Calendar.MONTH) + 1
            val d = cal.get(Calendar.DAY_OF_MONTH)
            val day = String.format(Locale.US, "%04d%02d%02d", y, m, d)
            // Milliseconds are dropped; e.g. 90_061_000 ms is 1970-01-02 01:01:01 UTC, giving 3661
            // and output v1|19700102:3661.
            val secOfDay = cal.get(Calendar.HOUR_OF_DAY) * 3600 +
                cal.get(Calendar.MINUTE) * 60 +
                cal.get(Calendar.SECOND)
            grouped.getOrPut(day) { mutableListOf() }.add(secOfDay)
        }
        val sb = StringBuilder(VERSION)
        for ((day, secList) in grouped) {
            // Seconds within a day are sorted ascending; duplicates are kept.
            secList.sort()
            sb.append('|').append(day).append(':').append(secList.joinToString(","))
        }
        return sb.toString()
    }

    /**
     * 从聚合 settings Map 中截断 [SETTINGS_KEY] 对应的列表，只保留最近 [MAX_ITEMS] 条。
     */
    fun truncateLaunchTimeListInSettings(settings: Map<String, String>): Map<String, String> {
        val raw = settings[SETTINGS_KEY] ?: return settings
        val list = parseEpochMillisCsv(raw).epochMillis
        // Size counts only valid entries, so when 200 or fewer parse the original map comes back
        // untouched, brackets and invalid items included.
        if (list.size <= MAX_ITEMS) return settings
        val truncated = keepLast(list)
        // Trimming copies the map and rewrites the key as bracket-free CSV of the last 200 valid
        // values.
        return HashMap(settings).also { it[SETTINGS_KEY] = truncated.joinToString(",") }
    }

    /**
     * 解析逗号分隔 epochMillis（可带方括号）；跳过非法或非正数项并计入 skippedInvalid。
     */
    fun parseEpochMillisCsv(raw: String?): ParseResult {
        if (raw.isNullOrBlank()) return ParseResult(emptyList(), 0)
        val trimmed = raw.trim()
        // Brackets are stripped only when both ends carry one.
        val payload = if (trimmed.startsWith('[') && trimmed.endsWith(']')) {
            trimmed.substring(1, trimmed.length - 1)
        } else {
            trimmed
        }
        val out = ArrayList<Long>()
        var invalid = 0
        for (part in payload.split(',')) {
            val trimmedPart = part.trim()
            // Empty segments are skipped uncounted; e.g. "[5, x, -1,,7]" gives [5, 7] with
            // skippedInvalid 2.
            if (trimmedPart.isEmpty()) continue
            trimmedPart.toLongOrNull()?.takeIf { it > 0L }?.let { out.add(it) } ?: run { invalid++ }
        }
        return ParseResult(out, invalid)
    }

    data class ParseResult(val epochMillis: List<Long>, val skippedInvalid: Int)
}
