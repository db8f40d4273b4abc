/*
 * Reads a remote or local XML config that holds one flag for the dynamic indicator entry. After
 * each update it re-runs the feature option setup and may reset the bottom search switch and
 * style. Only the single lazily created instance from getInstance is used.
 */
package com.android.launcher.breeno

import android.content.Context
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher3.logging.FileLog
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

class DynamicBreenoSupportManager : RusBaseXmlType2ConfigManager() {
    companion object {
        private const val LOCAL_FILE_NAME = "launcher_dynamic_breeno_indicator_entry_support_rus_list"
        private const val RUS_ROM_NAME = "launcher_dynamic_breeno_indicator_entry_support_rus_list"
        private const val CONFIG_NAME_DISABLE_DYNAMIC_BREENO_INDICATOR_ENTRY = "disable_dynamic_breeno_indicator_entry"
        private const val TAG = "DynamicBreenoSupportManager"
        /**
         * The default lazy is synchronized, so concurrent first calls still share one instance.
         */
        private val sInstance: DynamicBreenoSupportManager by lazy { DynamicBreenoSupportManager() }
        @JvmStatic fun getInstance(): DynamicBreenoSupportManager {
            return sInstance
        }
    }

    /**
     * Volatile, so a value written during a config update is seen by readers on other threads.
     */
    @Volatile
    var mDisableDynamicBreenoIndicatorEntry: Boolean = false

    val disableDynamicBreenoIndicatorEntry: Boolean
        get() = mDisableDynamicBreenoIndicatorEntry

    /**
     * The local file and the ROM config use the same name.
     */
    override fun getLocalFileConfigName(): String {
        return LOCAL_FILE_NAME
    }

    override fun getRusRomConfigName(): String {
        return RUS_ROM_NAME
    }

    override fun supportRus(): Boolean {
        return true
    }

    override fun updateCustomConfigData(context:Context,currentVersion:Int?,parsedRusConfig:RusXml2Config) {
        // Entries are handled in order, so with duplicate tags the last one that parses wins. A
        // value of "1" sets the flag; "0" or "2" clears it. A non-numeric value throws, is logged,
        // and leaves the flag as it was. Entries with other tags are ignored.
        parsedRusConfig.configList.forEach {
            when(it.tag){
                CONFIG_NAME_DISABLE_DYNAMIC_BREENO_INDICATOR_ENTRY -> {
                    kotlin.runCatching {
                        val disable = it.value.toInt()
                        mDisableDynamicBreenoIndicatorEntry = disable == 1
                    }.onFailure { e->
                        DebugLog2.e("updateCustomConfigData parse disableDynamicBreeno e:",TAG,e)
                    }
                }
            }
        }

        // Runs after the flag is parsed, on every update, even when the config holds no matching
        // entry.
        FeatureOption.initSupportBreenoEntryFeature(context)
        if (BottomSearchManager.oplusFeatureSupport(context)
            && BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
            val launcherSearch = BottomSearchUtils.getSearchSwitch(context)
            val searchType = BottomSearchUtils.getSearchStyle(context)
            FileLog.d(TAG, "launcherSearch:$launcherSearch, searchType:$searchType")
            // Only the pair switch 1 with style 0 is reset, to switch 0 and style -1. Any other
            // pair is left untouched.
            if (launcherSearch == 1 && searchType == 0) {
                // 重置一下搜索数据。
                BottomSearchUtils.saveSearchSwitch(context, 0)
                BottomSearchUtils.saveSearchStyle(context, -1)
            }
        }
        LogUtils.toFile(TAG, "updateCustomConfigData mDisableDynamicBreenoIndicatorEntry:$mDisableDynamicBreenoIndicatorEntry" + ",FeatureOption：${FeatureOption.getSIsSupportBreenoEntry()}")
    }
}
