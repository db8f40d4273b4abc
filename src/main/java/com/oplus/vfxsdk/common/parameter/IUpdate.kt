/*
 * Receives value changes addressed by a string key.
 */
package com.oplus.vfxsdk.common.parameter

import com.oplus.vfxsdk.common.ChannelData

interface IUpdate {
    fun updateValue(key: String, value: Any)

    /**
     * By default ignores channelData and index and forwards only key and value to updateValue.
     */
    fun updateValueIndex(channelData: ChannelData,key: String, value: Any,index: Int = 0) {
        updateValue(key, value)
    }

}
