package com.oplus.systemui.shared.system

/**
 * TransitionInfo 快照结构，用于路径记录与轨迹重建，持有 transitionId 与目标 change 数量。
 *
 * TransitionInfo snapshot record for path tracking, holding transition id and number of changed
 * targets.
 *
 * @property transitionId Transition ID | 过渡动画 ID
 * @property targetCount Number of targets | 目标数量
 */
data class TransitionInfoSnapshot(val transitionId: Int, val targetCount: Int)
