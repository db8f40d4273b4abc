/*
 * Declares SDK initialisation and release, a version exchange that returns a string list, and
 * trim-memory handling.
 */
package garsatia.app.groupcard.plugininterface

import android.content.Context

interface ICardGroupInitManager {

    /**
     * 各sdk初始化操作
     */
    fun initSdk(appContext: Context?)

    fun releaseSdk()

    fun exchangeVersion(sdkVersionName: String, sdkVersionCode: String): MutableList<String?>

    fun onTrimMemory(level: Int)
}
