package com.garsatia.server.content.recommendlist

/** One scene of the scene decision: its services and how it is to be shown. */
data class SceneInfo(
    val sceneId: String?,
    val sceneType: Int,
    val serviceList: List<ServiceInfo>,
    val createTime: Long,
    val updateTime: Long,
    val weight: Float,
    val status: Int,
    val score: Float,
    val shouldFocus: Boolean,
    val focusTime: Long,
    val expectSceneCnt: Int,
    val combinationStrategy: Int,
    val homeFlag: Int,
    val sceneLevel: Int,
    val forceGuaranteed: Boolean
)
