/*
 * Connects the RUS text config base class to the extra_app_category config. It names the
 * shared-preference key for the local version and the local and ROM config names. One lazily
 * created instance is shared through getInstance.
 */
package com.android.common.rus

import com.android.common.config.FeatureOption
import com.android.rusconfig.RusBaseTxtConfigManager

class ExtraAppCategoryManager: RusBaseTxtConfigManager() {

    companion object {
        private val sInstance: ExtraAppCategoryManager by lazy { ExtraAppCategoryManager() }
        @JvmStatic
        fun getInstance(): ExtraAppCategoryManager = sInstance

        private const val VERSION_EXTRA_APP_CATEGORY = "extra_app_category_version"
    }

    override fun getLocalSpVersionKey(): String {
        return VERSION_EXTRA_APP_CATEGORY
    }

    override fun getLocalFileConfigName(): String {
        return "extra_app_category"
    }

    override fun getRusRomConfigName(): String {
        return "extra_app_category"
    }

    /**
     * RUS updates apply only while the autoname folder feature is not disabled.
     */
    override fun supportRus(): Boolean {
        return !FeatureOption.isAutonameFolderDisabled
    }
}
