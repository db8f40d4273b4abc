/*
 * Collects timing and render-loop figures for one engine and turns them into a JSON object for
 * reporting.
 */
package com.oplus.vfxsdk.common.perf

import org.json.JSONObject

class EngineStat {

    var engineHandle: Long = 0

    var surfaceAvailableTime: Int = 0

    var initViewTime: Int = 0

    var initEngineTime: Int = 0

    var startEngineTime: Int = 0

    var stopEngineTime: Int = 0

    var destroyEngineTime: Int = 0

    // 渲染线程名称
    var threadName: String = ""

    // 循环渲染总耗时
    var loopAllTime: Int = 0

    // 平均渲染一帧耗时
    var loopAvgUpdateTime: Float = 0f

    // 渲染帧数
    var fps: Int = 0

    // 最后一次渲染耗时
    var loopLastestUpdateTime: Float = 0F

    // 渲染次数
    var loopUpdateCount: Int = 0

    var viewStartTimestamp: Long = 0

    /**
     * Kept as text, and read as a number only by toJson.
     */
    var effectStartTimestamp: String = ""

    /**
     * Writes each field under its own name, except that the average-frame and count figures go out
     * as loopAvgTickTime and loopTickCount.
     */
    fun toJson(): JSONObject {

        return JSONObject().apply {
            put("engineHandle", engineHandle) // 引擎句柄
            put("surfaceAvailableTime", surfaceAvailableTime) // Surface 准备时间
            put("initViewTime", initViewTime) // 开始初始化 View 时间
            put("initEngineTime", initEngineTime) // 开始初始化引擎时间
            put("startEngineTime", startEngineTime) // 开始引擎渲染时间
            put("stopEngineTime", stopEngineTime) // 停止引擎渲染时间
            put("threadName", threadName) // 引擎渲染线程
            put("loopAllTime", loopAllTime) // 引擎渲染总耗时
            put("loopAvgTickTime", loopAvgUpdateTime) // 平均引擎渲染一帧耗时
            put("loopTickCount", loopUpdateCount) // 引擎渲染次数
            put("loopLastestUpdateTime", loopLastestUpdateTime)
            put("fps", fps)
            // The text is read as a whole number and offset by viewStartTimestamp, so "1500" with
            // 1000 gives 500; text that is not a whole number gives 0.
            put("effectStartTime", effectStartTimestamp.toLongOrNull()?.let { it - viewStartTimestamp } ?: 0L) // 特效开始时间
        }
    }
}
