/*
 * Builds a named IStorage, using SharedPreferences by default. When MMKV is requested, MMKV is
 * initialized once, and the named store opens in multi-process mode. If MMKV returns null or
 * throws, a SharedPreferences file under the same name is used instead.
 */
package com.oplus.systemui.bridge.shortlived.storage

import android.content.Context
import android.text.TextUtils
import com.oplus.systemui.log.SystemUiClientLog
import com.tencent.mmkv.MMKV

object StorgeUtil {
    private const val TAG = "launcher_sa_client.StorgeUtil"
    private const val SP_NAME_PREFIX = "systemui_short_lived_storage_sp_"
    private const val MMKV_ID_PREFIX = "systemui_short_lived_storage_mmkv_"

    enum class StorageBackend {
        MMKV,
        SHARED_PREFERENCES
    }

    /**
     * 创建存储实例，MMKV 创建失败时回退 SharedPreferences。
     */
    fun createStorage(
        context: Context,
        name: String,
        backend: StorageBackend = StorageBackend.SHARED_PREFERENCES,
    ): IStorage {
        return when (backend) {
            StorageBackend.MMKV -> {
                runCatching {
                    if (TextUtils.isEmpty(MMKV.getRootDir())) {
                        // Double-checked under a lock on the MMKV class, so concurrent callers
                        // initialize only once.
                        synchronized(MMKV::class.java) {
                            if (TextUtils.isEmpty(MMKV.getRootDir())) {
                                MMKV.initialize(context)
                            }
                        }
                    }
                    // If the named store is null, defaultMMKV is used; it ignores name, so
                    // storages that reach it share one store.
                    val mmkv: MMKV? = MMKV.mmkvWithID("$MMKV_ID_PREFIX$name", MMKV.MULTI_PROCESS_MODE)
                        ?: MMKV.defaultMMKV()
                    val mmkvStorage = if (mmkv != null) {
                        MmkvStorage(mmkv)
                    } else {
                        SystemUiClientLog.d(TAG, "createStorage.mmkv.null.fallback.sp")
                        val sp = context.getSharedPreferences("$SP_NAME_PREFIX$name", Context.MODE_PRIVATE)
                        SharedPreferencesStorage(sp)
                    }
                    mmkvStorage
                }.getOrElse { e ->
                    SystemUiClientLog.w(TAG, "createStorage.mmkv.err", e)
                    // Any failure while initializing or opening MMKV is logged and leads to the
                    // same SharedPreferences fallback.
                    val sp = context.getSharedPreferences("$SP_NAME_PREFIX$name", Context.MODE_PRIVATE)
                    SharedPreferencesStorage(sp)
                }
            }
            StorageBackend.SHARED_PREFERENCES -> {
                val sp = context.getSharedPreferences("$SP_NAME_PREFIX$name", Context.MODE_PRIVATE)
                SharedPreferencesStorage(sp)
            }
        }
    }
}
