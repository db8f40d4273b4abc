/*
 * Subclasses a base config manager, giving it one config name for both the local file and the ROM
 * config, and reporting support as always on.
 */
package com.android.launcher3.card.appsuggestnopadding

import com.android.rusconfig.RusBaseXmlType1ConfigManager

class AppSuggestNoPaddingRusConfigManager: RusBaseXmlType1ConfigManager() {

    override fun getLocalFileConfigName(): String {
        return "app_suggest_no_padding_rus_config"
    }

    override fun getRusRomConfigName(): String? {
        return "app_suggest_no_padding_rus_config"
    }

    override fun supportRus(): Boolean {
        return true
    }

    companion object {

        /**
         * A single shared instance, created on the first getInstance call.
         */
        private val sInstance by lazy { AppSuggestNoPaddingRusConfigManager() }

        @JvmStatic
        fun getInstance(): AppSuggestNoPaddingRusConfigManager {
            return sInstance;
        }
    }

}
