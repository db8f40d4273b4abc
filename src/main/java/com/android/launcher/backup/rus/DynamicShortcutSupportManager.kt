/*
 * Manages a singleton RUS XML configuration that lists dynamic shortcuts to treat as not
 * supported, plus a switch that disables all of them. It gives the base manager its local and ROM
 * config names. When the base delivers parsed config, updateCustomConfigData rebuilds the
 * ShortcutKey list and reads the disable-all flag. isDynamicShortcutNotSupport answers queries
 * from that state, which is shared across threads through a CopyOnWriteArrayList and a volatile
 * flag.
 */
package com.android.launcher.backup.rus

import android.content.Context
import android.os.UserHandle
import com.android.common.config.ConfigDebugLog
import com.android.common.debug.DebugLog2
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

class DynamicShortcutSupportManager private constructor() :
    RusBaseXmlType2ConfigManager() {
    companion object {
        /**
         * The lazy delegate defaults to synchronized initialisation, so only one instance is
         * created even under concurrent first access.
         */
        private val sInstance: DynamicShortcutSupportManager by lazy { DynamicShortcutSupportManager() }
        @JvmStatic
        fun getInstance(): DynamicShortcutSupportManager {
            return sInstance
        }

        private const val TAG = "DynamicShortcutSupportManager"
        /**
         * Local File name
         */
        private const val LOCAL_FILE_NAME = "app_dynamic_shortcut_support_rus_list"

        /**
         * Rus rom name
         */
        private const val RUS_ROM_NAME = "app_dynamic_shortcut_support_rus_list"

        /**
         * Name of the item array in xml
         */
        private const val STRING_ARRAY_NAME_SHORTCUT_KEY = "shortcut_key"
        private const val STRING_TAG_SHORTCUT_KEY = "ShortcutKey"

        private const val CONFIG_NAME_DISABLE_ALL_DYNAMIC_SHORTCUT = "disable_all_dynamic_shortcut"
    }

    override fun supportRus(): Boolean {
        return true
    }

    /**
     * get Local File name
     */
    override fun getLocalFileConfigName(): String {
        return LOCAL_FILE_NAME
    }

    /**
     * get Rus rom name
     */
    override fun getRusRomConfigName(): String {
        return RUS_ROM_NAME
    }

    override fun updateCustomConfigData(
        context: Context,
        currentVersion: Int?,
        parsedRusConfig: RusXml2Config
    ) {
        // The list is rebuilt on every update, while the flag only changes when its tag is
        // present.
        updateDynamicShortcutNotSupportList(parsedRusConfig)

        for (config in parsedRusConfig.configList) {
            when (config.tag) {
                // Only this tag is handled and other config tags are ignored; if the tag is
                // absent, the flag keeps its previous value.
                CONFIG_NAME_DISABLE_ALL_DYNAMIC_SHORTCUT -> updateConfigDisableAllDynamicShortcut(
                    config
                )
            }
        }
        ConfigDebugLog.logBoolean("updateCustomConfigData mDisableAllDynamicShortcut:", TAG,
            mDisableAllDynamicShortcut
        )
    }

    private fun updateConfigDisableAllDynamicShortcut(config: Config) {
        try {
            // The value "1" sets true and any other integer sets false. A non-numeric value
            // throws, is logged, and leaves the flag unchanged.
            val value = config.value.toInt()
            mDisableAllDynamicShortcut = value == 1
        } catch (throwable: Throwable) {
            DebugLog2.logThrowable("updateCustomConfigData parse disableAllDynamicShortcut e:", TAG, throwable)
        }
    }

    private fun updateDynamicShortcutNotSupportList(configs: RusXml2Config) {
        // The list is cleared before refilling, so a concurrent reader may briefly see it empty. A
        // config with no shortcut_key array leaves it empty.
        mDynamicShortcutNotSupportList.clear()
        for (tmpList in configs.itemArrays) {
            if (tmpList.name == STRING_ARRAY_NAME_SHORTCUT_KEY) {
                for (item in tmpList.list) {
                    try {
                        // An entry needs the ShortcutKey tag and three non-empty names; name2 is
                        // parsed as a user id, for example "10" becomes UserHandle(10).
                        if (STRING_TAG_SHORTCUT_KEY == item.tag && item.name1.isNotEmpty() && item.name2.isNotEmpty() && item.name3.isNotEmpty()) {
                            val shortcutKey = ShortcutKey(item.name1,  UserHandle(item.name2.toInt()), item.name3)
                            mDynamicShortcutNotSupportList.add(shortcutKey)
                        }
                    } catch (throwable: Throwable) {
                        DebugLog2.logThrowable(
                            "updateCustomConfigData parse dynamicShortcutNotSupportList e:",
                            TAG,
                            throwable
                        )
                    }

                }
                // Only the first array named shortcut_key is used; any later ones are ignored.
                break
            }
        }
        LogUtils.d(TAG, "updateCustomConfigData mDynamicShortcutNotSupportList:$mDynamicShortcutNotSupportList")
    }

    /**
     * Copy-on-write lets the lookup iterate a stable snapshot while an update replaces the
     * contents.
     */
    private val mDynamicShortcutNotSupportList: MutableList<ShortcutKey> = CopyOnWriteArrayList()
    @Volatile
    var mDisableAllDynamicShortcut = false

    val disableAllDynamicShortcut: Boolean
        get() = mDisableAllDynamicShortcut

    val dynamicShortcutNotSupportList: List<ShortcutKey>
        get() = mDynamicShortcutNotSupportList

    /**
     * The disable-all flag is checked first, so it returns true even for a null key; otherwise a
     * null key or an empty list gives false.
     */
    fun isDynamicShortcutNotSupport(shortcutKey: ShortcutKey?): Boolean {
        if (mDisableAllDynamicShortcut) {
            LogUtils.d(TAG, "isDynamicShortcutNotSupport DisableAllDynamicShortcut true, shortcutKey:$shortcutKey")
            return true
        }
        if (mDynamicShortcutNotSupportList.isNotEmpty() && shortcutKey != null) {
            for (key in mDynamicShortcutNotSupportList) {
                // The match uses ==, that is ShortcutKey.equals, so package, user and id must all
                // agree.
                if (key == shortcutKey) {
                    LogUtils.d(
                        TAG,
                        "isDynamicShortcutNotSupport DynamicShortcutNotSupportList contains, shortcutKey:$shortcutKey"
                    )
                    return true
                }
            }
        }
        return false
    }
}
