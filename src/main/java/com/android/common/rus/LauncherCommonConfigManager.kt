/*
 * Connects the XML type-1 RUS config base class to the app_launcher_common_rus_list config, using
 * that name for both the local file and the ROM config. RUS support is always on, and getInstance
 * returns one lazily created instance.
 */
package com.android.common.rus

import com.android.rusconfig.RusBaseXmlType1ConfigManager

class LauncherCommonConfigManager : RusBaseXmlType1ConfigManager() {

    companion object {
        private val sInstance: LauncherCommonConfigManager by lazy { LauncherCommonConfigManager() }
        @JvmStatic
        fun getInstance(): LauncherCommonConfigManager = sInstance
    }

    override fun getLocalFileConfigName(): String {
        return "app_launcher_common_rus_list"
    }

    override fun getRusRomConfigName(): String {
        return "app_launcher_common_rus_list"
    }

    override fun supportRus(): Boolean {
        return true
    }

}
