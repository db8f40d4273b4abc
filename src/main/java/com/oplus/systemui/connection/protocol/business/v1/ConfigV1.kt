/*
 * Holds a retry setting, a Frequency per Method, and getAdList switches and limits, and passes
 * them across processes as a Parcelable. writeToParcel and createFromParcel must agree on order:
 * retry, map size, name and Frequency pairs, then three trailing scalars. The three trace fields
 * are never written, so an unparcelled copy holds their defaults until
 * withGetAdListTraceFromBundle lays Bundle values over them.
 */
package com.oplus.systemui.connection.protocol.business.v1

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1.Method

data class ConfigV1(
    val retry: Retry,
    val methodFrequency: Map<Method, Frequency>,
    val requireProhibitListResync: Boolean = false,
    val adPoolSufficientPolicy: Int = 0,
    val enableGetAdListPrefetch: Boolean = false,
    /** 是否开启 getAdList trace，默认开启 */
    val enableGetAdListTrace: Boolean = true,
    /** 可缓存的 getAdList trace 次数上限，默认 500 */
    val maxPendingGetAdListTrace: Int = 500,
    /** 每次 IPC 上送的 getAdList trace 条数上限，默认 50 */
    val maxItemsPerGetAdListTraceIpc: Int = 50,
) : Parcelable {
    /**
     * Overrides each trace field only if its key is present; e.g. a Bundle holding just
     * maxPendingGetAdListTrace=100 yields a copy with 100 there and the other two unchanged. A
     * null Bundle returns this same instance.
     */
    fun withGetAdListTraceFromBundle(settings: Bundle?): ConfigV1 {
        if (settings == null) return this
        return this
            .let { c ->
                if (settings.containsKey("enableGetAdListTrace")) {
                    c.copy(enableGetAdListTrace = settings.getBoolean("enableGetAdListTrace"))
                } else {
                    c
                }
            }
            .let { c ->
                if (settings.containsKey("maxPendingGetAdListTrace")) {
                    c.copy(maxPendingGetAdListTrace = settings.getInt("maxPendingGetAdListTrace"))
                } else {
                    c
                }
            }
            .let { c ->
                if (settings.containsKey("maxItemsPerGetAdListTraceIpc")) {
                    c.copy(maxItemsPerGetAdListTraceIpc = settings.getInt("maxItemsPerGetAdListTraceIpc"))
                } else {
                    c
                }
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(retry, flags)
        // The count goes first so the reader knows how many pairs follow; keys are written by enum
        // name, not ordinal.
        parcel.writeInt(methodFrequency.size)
        methodFrequency.forEach { (k, v) ->
            parcel.writeString(k.name)
            parcel.writeParcelable(v, flags)
        }
        parcel.writeByte(if (requireProhibitListResync) 1 else 0)
        parcel.writeInt(adPoolSufficientPolicy)
        parcel.writeByte(if (enableGetAdListPrefetch) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ConfigV1> {
        private val DEFAULT_RETRY = BusinessProtocolV1.defaultConfig.retry

        override fun createFromParcel(parcel: Parcel): ConfigV1 {
            val retry = parcel.readParcelable<Retry>(Retry::class.java.classLoader)
            // A null retry falls back to the retry of BusinessProtocolV1.defaultConfig.
            val retryValue = retry ?: DEFAULT_RETRY
            val size = parcel.readInt()
            val map = mutableMapOf<Method, Frequency>()
            repeat(size) {
                val keyName = parcel.readString() ?: return@repeat
                // An unknown name is dropped, but its Frequency is still read so the next pair
                // stays aligned.
                val key = Method.entries.find { it.name == keyName }
                @Suppress("DEPRECATION")
                val valueFreq = parcel.readParcelable<Frequency>(Frequency::class.java.classLoader)
                if (key != null && valueFreq != null) {
                    map[key] = valueFreq
                }
            }
            // 剩余数据不足时使用默认值
            val requireProhibit = parcel.dataAvail() > 0 && parcel.readByte() != 0.toByte()
            val adPoolPolicy = if (parcel.dataAvail() >= 4) parcel.readInt() else 0
            val enableGetAdPrefetch = parcel.dataAvail() > 0 && parcel.readByte() != 0.toByte()
            // Trace fields are not read and take their constructor defaults.
            return ConfigV1(retryValue, map, requireProhibit, adPoolPolicy, enableGetAdPrefetch)
        }

        override fun newArray(size: Int): Array<ConfigV1?> = arrayOfNulls(size)
    }
}
