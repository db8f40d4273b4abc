/*
 * Collects one effect file's image and animation stats and serialises them as two JSON arrays, in
 * list order.
 */
package com.oplus.vfxsdk.common.perf

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stats of one effect file: the images it loaded and the animations it played.
 */
class FileStat {

    val imgStats = ArrayList<ImgStat>()

    val animStats = ArrayList<AnimStat>()

    /**
     * Builds a new JSONObject on each call from each stat's own toJson.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("imgStats", JSONArray().apply { imgStats.forEach { put(it.toJson()) } })
            put("animStats", JSONArray().apply { animStats.forEach { put(it.toJson()) } })
        }
    }
}
