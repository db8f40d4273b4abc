/*
 * Holds process-wide statistics in a companion object, hands out per-engine and per-file records
 * from it, and writes them as JSON to stat.json in the external cache directory.
 */
package com.oplus.vfxsdk.common.perf

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileWriter
import java.io.Writer

open class StatUtil {

    companion object {

        var stats: Stat = Stat()

        /**
         * Get-or-create: a missing key gets a new record stored in the map, so later calls with
         * that key return the same object.
         */
        fun getEngineStat(key: Long): EngineStat {
            return if (stats.engineStats[key] != null) {
                stats.engineStats[key]!!
            } else {
                val value = EngineStat()
                stats.engineStats[key] = value
                value
            }
        }

        fun getFileStat(key: String): FileStat {
            return if (stats.fileStats[key] != null) {
                stats.fileStats[key]!!
            } else {
                val value = FileStat()
                stats.fileStats[key] = value
                value
            }
        }

        /**
         * externalCacheDir must be non-null or !! throws; clear runs only after the write returns,
         * so a failed write leaves the stats in place.
         */
        fun save(context: Context) {
            val filePath = "${context.externalCacheDir!!.path}/stat.json"
            Log.d("COETest", "filePath:$filePath")
            saveStatToJsonFile(filePath, stats)
            stats.clear()
        }

        fun saveStatToJsonFile(filePath: String, stat: Stat) {
            val jsonString = stat.toJson().toString()
            val file = File(filePath)
            val fileWriter: Writer = FileWriter(file)
            fileWriter.write(jsonString)
            fileWriter.close()
        }
    }
}
