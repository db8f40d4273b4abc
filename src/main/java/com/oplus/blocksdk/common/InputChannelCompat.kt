/*
 * Wraps an OplusInputChannel with a message type and an optional region so they can be passed
 * between processes as one Parcelable.
 */
package com.oplus.blocksdk.common

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.oplus.view.OplusInputChannel

/**
 * InputChannelCompat 是消息通信的封装类。
 * 该类封装了消息处理所需的属性，包括消息传递所需的 InputChannel 对象、消息类型、消息的区域等信息。
 * 该类实现了 Parcelable 接口，支持跨进程间的序列化和反序列化操作
 *
 * @param inputChannel 消息通信管道
 * @param type 消息类型
 * @param rect 消息区域，可以为空
 */
data class InputChannelCompat(
    var inputChannel: OplusInputChannel,
    val type: Int,
    var rect: Rect?
) : Parcelable {
    /**
     * The channel is required and the !! throws if it is missing, while rect may legitimately read
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(
            OplusInputChannel::class.java.classLoader,
            OplusInputChannel::class.java
        )!!,
        parcel.readInt(),
        parcel.readParcelable(Rect::class.java.classLoader, Rect::class.java)
    )

    /**
     * Write order must match the read order of the Parcel constructor: channel, type, then rect.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(inputChannel, flags)
        parcel.writeInt(type)
        parcel.writeParcelable(rect, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "InputChannelCompat(inputChannel=$inputChannel," +
                " type=$type, rect=$rect)"
    }

    /**
     * Lets the Parcel framework rebuild instances and allocate typed arrays of this class.
     */
    companion object CREATOR : Parcelable.Creator<InputChannelCompat> {
        override fun createFromParcel(parcel: Parcel): InputChannelCompat {
            return InputChannelCompat(parcel)
        }

        override fun newArray(size: Int): Array<InputChannelCompat?> {
            return arrayOfNulls(size)
        }
    }
}
