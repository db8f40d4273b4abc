/*
 * Holds one recommendation entry's group, type, order, weight and recommend type.
 */
package com.oplus.card.config.domain.model

data class OperatingRecommendInfo(
    val groupId: Int,
    val type: Int,
    val order: Int,
    val weight: Int,
    val recommendType: Int,
)
