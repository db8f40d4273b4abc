/*
 * An IKey keyframe at a fixed time whose value and cacheValue can change, carrying an event type
 * and optional event details.
 */
package com.oplus.vfxsdk.common

data class EventKey(
    override val time: Float,
    override val type: String,
    override var value: Float,
    override var cacheValue: Float,
    val eventType: String,
    val action: String? = null,
    val name: String? = null,
    val linkIds: Array<Int>? = null,
    val custom: String? = null
) : IKey
