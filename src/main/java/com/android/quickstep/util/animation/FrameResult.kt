/*
 * Holds one task window's values for the latest animation frame. The animator reuses and
 * overwrites one instance each frame, so readers see live values rather than snapshots.
 */
package com.android.quickstep.util.animation

import android.graphics.RectF

// 动画帧结果
class FrameResult(val taskId: Int) {
    val curRectF = RectF()
    var radius = 0f
    var alpha = 1f
    var angle = 0f
    // 是否到了动画执行一帧的结束
    var frameEnd = false
    // 是否到了动画逻辑上的结束
    var reachLogicEnd = false

    override fun toString(): String {
        return "FrameResult(taskId=$taskId, alpha=$alpha, curRectF=$curRectF, radius=$radius," +
                " angle=${this.angle}, frameEnd=$frameEnd, frameLogicEnd=$reachLogicEnd)"
    }
}
