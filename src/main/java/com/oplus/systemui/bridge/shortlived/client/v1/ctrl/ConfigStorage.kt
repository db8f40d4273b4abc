/*
 * Persists a ConfigV1 in a named key-value storage as a Base64 string of its Parcel bytes, and
 * keeps three getAdList trace fields under separate int keys. save writes both the encoded blob
 * and the side keys. load decodes the blob, then lets each stored side key override the matching
 * decoded field. Encoding or decoding failures yield null instead of throwing.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.ctrl

import android.content.Context
import android.os.Parcel
import android.util.Base64
import com.oplus.systemui.bridge.shortlived.storage.IStorage
import com.oplus.systemui.bridge.shortlived.storage.StorgeUtil
import com.oplus.systemui.connection.protocol.business.v1.ConfigV1

/** 配置缓存存储 */
object ConfigStorage {
    private const val STORAGE_NAME = "connect_config_v1"
    private const val KEY_CONFIG = "cfg_config_v1"

    // getAdList 的 trace 字段单独存储，读取时覆盖反序列化得到的值
    private const val KEY_ENABLE_GET_AD_LIST_TRACE = "cfg_enable_get_ad_list_trace"
    private const val KEY_MAX_PENDING_GET_AD_LIST_TRACE = "cfg_max_pending_get_ad_list_trace"
    private const val KEY_MAX_ITEMS_PER_GET_AD_LIST_TRACE_IPC = "cfg_max_items_per_get_ad_list_trace_ipc"

    /**
     * Int.MIN_VALUE marks an absent key, so that field falls back to the decoded value. The flag
     * is true for any nonzero stored int, so a stored 2 reads as enabled.
     */
    private fun loadGetAdListTraceSideKeys(storage: IStorage, base: ConfigV1): ConfigV1 {
        val enableI = storage.getInt(KEY_ENABLE_GET_AD_LIST_TRACE, Int.MIN_VALUE)
        val maxPendingI = storage.getInt(KEY_MAX_PENDING_GET_AD_LIST_TRACE, Int.MIN_VALUE)
        val maxItemsI = storage.getInt(KEY_MAX_ITEMS_PER_GET_AD_LIST_TRACE_IPC, Int.MIN_VALUE)

        val enabled = if (enableI == Int.MIN_VALUE) base.enableGetAdListTrace else (enableI != 0)
        val maxPending = if (maxPendingI == Int.MIN_VALUE) base.maxPendingGetAdListTrace else maxPendingI
        val maxItems = if (maxItemsI == Int.MIN_VALUE) base.maxItemsPerGetAdListTraceIpc else maxItemsI

        return base.copy(
            enableGetAdListTrace = enabled,
            maxPendingGetAdListTrace = maxPending,
            maxItemsPerGetAdListTraceIpc = maxItems
        )
    }

    /**
     * The boolean is written as 1 or 0 to match the nonzero check on load.
     */
    private fun saveGetAdListTraceSideKeys(storage: IStorage, config: ConfigV1) {
        storage.putInt(KEY_ENABLE_GET_AD_LIST_TRACE, if (config.enableGetAdListTrace) 1 else 0)
        storage.putInt(KEY_MAX_PENDING_GET_AD_LIST_TRACE, config.maxPendingGetAdListTrace)
        storage.putInt(KEY_MAX_ITEMS_PER_GET_AD_LIST_TRACE_IPC, config.maxItemsPerGetAdListTraceIpc)
    }

    /**
     * Returns null if parceling fails; the Parcel is recycled either way.
     */
    fun serialize(config: ConfigV1): String? = runCatching {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(config, 0)
            Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
        } finally {
            parcel.recycle()
        }
    }.getOrNull()

    fun deserialize(encoded: String?): ConfigV1? {
        // Null, empty or whitespace-only input returns null before any decoding.
        if (encoded.isNullOrBlank()) return null
        return runCatching {
            val bytes = Base64.decode(encoded, Base64.NO_WRAP)
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bytes, 0, bytes.size)
                // Rewinds after unmarshall so readParcelable starts at the first byte.
                parcel.setDataPosition(0)
                parcel.readParcelable(ConfigV1::class.java.classLoader, ConfigV1::class.java)
            } finally {
                parcel.recycle()
            }
        }.getOrNull()
    }

    fun load(context: Context): ConfigV1? {
        val storage = StorgeUtil.createStorage(context.applicationContext, STORAGE_NAME)
        // A missing or undecodable blob returns null, so side keys alone never produce a config.
        val encoded = storage.getString(KEY_CONFIG) ?: return null
        val base = deserialize(encoded) ?: return null
        return loadGetAdListTraceSideKeys(storage, base)
    }

    fun save(context: Context, config: ConfigV1) {
        val storage = StorgeUtil.createStorage(context.applicationContext, STORAGE_NAME)
        // If serialization fails, the previous blob stays in place while the side keys are still
        // overwritten.
        serialize(config)?.let { storage.putString(KEY_CONFIG, it) }
        saveGetAdListTraceSideKeys(storage, config)
    }
}
