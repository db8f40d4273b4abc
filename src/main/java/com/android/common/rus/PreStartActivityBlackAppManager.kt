/*
 * Subclasses RusBaseXmlType1ConfigManager, supplying its rus and local config names and turning
 * parsed XML into a list of package names. isForbiddenApp answers from that list by exact string
 * match.
 */
package com.android.common.rus

import android.content.Context
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

class PreStartActivityBlackAppManager private constructor() : RusBaseXmlType1ConfigManager() {

    companion object {
        const val TAG = "PreStartActivityBlackAppManager"
        private const val RUS_ROM_NAME = "app_launcher_pre_start_app_black_rus_list"
        private const val LOCAL_FILE_NAME = "app_launcher_pre_start_app_black_rus_list"
        private const val STRING_ARRAY_NAME = "pre_start_black_pkg_lst"
        private const val STRING_TAG_ITEM = "package"

        @JvmStatic
        val instance: PreStartActivityBlackAppManager by lazy {
            PreStartActivityBlackAppManager()
        }
    }

    /**
     * Copy-on-write, so contains calls during a rebuild iterate a snapshot instead of failing.
     */
    private val mForbiddenAppList: MutableList<String> = CopyOnWriteArrayList()

    override fun getLocalFileConfigName(): String {
        return LOCAL_FILE_NAME
    }

    override fun getRusRomConfigName(): String {
        return RUS_ROM_NAME
    }

    fun isForbiddenApp(packageName: String): Boolean {
        return mForbiddenAppList.contains(packageName)
    }

    override fun updateCustomConfigData(
        context: Context,
        currentVersion: Int?,
        parsedRusConfig: RusXmlConfig
    ) {
        // Cleared first so packages dropped from the config stop matching. For example, an array
        // named pre_start_black_pkg_lst with items (package, a) and (other, b) yields [a].
        mForbiddenAppList.clear()
        parsedRusConfig.itemArrays?.forEach {
            if (it.name == STRING_ARRAY_NAME) {
                it.list.forEach { item ->
                    val (tag, content) = item
                    if (tag == STRING_TAG_ITEM) {
                        mForbiddenAppList.add(content)
                    }
                }
            }
        }
        LogUtils.d(TAG, "updateCustomConfigData black app list:$mForbiddenAppList")
    }

    override fun supportRus(): Boolean {
        return true
    }
}
