/*
 * JSON conversion for image and animation records; Java callers reach these functions through
 * StatKt.
 */
@file:JvmName("StatKt")

package com.oplus.vfxsdk.common.perf

import org.json.JSONObject

/**
 * The this@toJson label reads the record's fields rather than the JSONObject that apply makes
 * this.
 */
fun ImgStat.toJson(): JSONObject {
    return JSONObject().apply {
        put("name", this@toJson.name)
        put("fileSize", this@toJson.fileSize)
        put("mediaType", this@toJson.mediaType)
        put("loadTime", this@toJson.loadTime)
    }
}

fun AnimStat.toJson(): JSONObject {
    return JSONObject().apply {
        put("name", this@toJson.name)
        put("startTime", this@toJson.startTime)
        put("endTime", this@toJson.endTime)
        put("duration", this@toJson.duration)
    }
}
