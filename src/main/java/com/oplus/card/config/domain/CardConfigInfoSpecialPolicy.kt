/*
 * Decides whether the launcher should treat the two note to-do card types as disabled on export
 * builds, based on a secure-setting bitmask. The setting is read once on the utility executor when
 * registration runs, and then refreshed by a content observer whose handler belongs to that same
 * executor. checkCardConfigDisabledForLauncher only reads the cached value, so it returns false
 * until a read has landed.
 */
package com.oplus.card.config.domain

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import com.android.common.config.FeatureOption
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import garsatia.app.bean.CardConfigInfo

object CardConfigInfoSpecialPolicy {
    private const val TAG = "CardConfigInfoSpecialPolicy"

    private const val FLAG_NOTE_TODO_DEPRECATE_STATUS = 0

    private const val NOTE_PERSIST_SETTING = "com_oplus_note_persist_status_set"

    const val NOTE_TODO_LIST_TYPE1 = 222220030
    const val NOTE_TODO_LIST_TYPE2 = 222220031

    /**
     * Volatile because the value is written on the utility executor while checks run on the
     * callers' threads.
     */
    @Volatile
    private var mNotePersistSetting = 0

    /**
     * Zero or negative settings count as not deprecated; otherwise bit 0 decides, e.g. 3 gives
     * true and 2 gives false.
     */
    private fun isNoteTodoDeprecate(): Boolean {
        if (mNotePersistSetting <= 0) {
            return false
        }

        return (mNotePersistSetting and (1 shl FLAG_NOTE_TODO_DEPRECATE_STATUS)) == 1
    }

    fun checkCardConfigDisabledForLauncher(cardConfig: CardConfigInfo): Boolean {
        val disabledByStatic =
            FeatureOption.isExp && (cardConfig.type == NOTE_TODO_LIST_TYPE1 || cardConfig.type == NOTE_TODO_LIST_TYPE2) && isNoteTodoDeprecate()
        return disabledByStatic
    }

    private val mObserver = object : ContentObserver( OplusExecutors.UTILS_EXECUTOR.handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // With no launcher instance the change is not read, so the cached value stays as it
            // was.
            LauncherAppState.getInstanceNoCreate()?.model?.launcher?.applicationContext?.let {
                mNotePersistSetting =
                    Settings.Secure.getInt(it.contentResolver, NOTE_PERSIST_SETTING, 0)
                LogUtils.d(
                    TAG,
                    "onChange: selfChange: $selfChange, mNotePersistSetting:$mNotePersistSetting",
                )
            }
        }
    }

    fun registerNotePersistSettingObserver(context: Context) {
        // Non-export builds never register, so the cache stays 0 and no card is ever disabled by
        // this policy.
        if (!FeatureOption.isExp) {
            return
        }
        // 在工具线程读取初始值
        OplusExecutors.UTILS_EXECUTOR.post {
            mNotePersistSetting = Settings.Secure.getInt(
                context.contentResolver, NOTE_PERSIST_SETTING, 0
            )
        }

        // The observer is registered right after the initial read is posted, so both the initial
        // read and later change reads write the cache through UTILS_EXECUTOR.
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(NOTE_PERSIST_SETTING), false,
            mObserver
        )
    }

    fun unRegisterNotePersistSettingObserver(context: Context) {
        if (!FeatureOption.isExp) {
            return
        }
        context.contentResolver.unregisterContentObserver(mObserver)
    }
}
