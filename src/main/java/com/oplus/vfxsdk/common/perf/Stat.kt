/*
 * Gathers engine and file stats in two maps and serialises both; clear empties them for the next
 * round.
 */
package com.oplus.vfxsdk.common.perf

import org.json.JSONArray
import org.json.JSONObject

/**
 * All stats gathered since the last save: per engine handle and per effect file.
 */
class Stat {

    val engineStats = HashMap<Long, EngineStat>()

    val fileStats = HashMap<String, FileStat>()

    fun clear() {
        engineStats.clear()
        fileStats.clear()
    }

    fun toJson(): JSONObject {
        return JSONObject().apply {
            // Engine keys are dropped and the values listed in HashMap order, while file stats
            // stay keyed by name.
            put("engineStats", JSONArray().apply { engineStats.values.forEach { put(it.toJson()) } })
            put("fileStats", JSONObject().apply { fileStats.forEach { (name, stat) -> put(name, stat.toJson()) } })
        }
    }
}
