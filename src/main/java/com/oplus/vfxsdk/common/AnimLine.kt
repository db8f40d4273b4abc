/*
 * One animated parameter of a node: its keyframes, last time and optional channel data, plus pop
 * and update hooks assigned after construction.
 */
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.common.parameter.IPop
import com.oplus.vfxsdk.common.parameter.IUpdate

data class AnimLine(
    val nodeId: String,
    val key: String,
    val name: String,
    val type: UniformType,
    val index: Int,
    val lastTime: Float,
    val animKeys: Array<IKey>,
    var channelData :ChannelData?
) {
    var pop: IPop? = null
    var update : IUpdate?= null
}
