/*
 * A single-method contract for fetching a key's value at an index from channel data.
 */
package com.oplus.vfxsdk.common.parameter

import com.oplus.vfxsdk.common.ChannelData

/** Reads back the value an animation line wrote for a key. */
interface IPop {
    fun popValue(channelData: ChannelData?, key: String, index: Int): Any
}
