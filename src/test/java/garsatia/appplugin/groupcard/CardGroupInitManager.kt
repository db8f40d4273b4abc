/*
 * A do-nothing ICardGroupInitManager for tests: init, release and trim-memory calls are ignored,
 * and the version exchange always answers the list 1.0.0, 1 whatever versions the host passes in.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import garsatia.app.groupcard.plugininterface.ICardGroupInitManager

/** The group card plugin's init manager, which the host loads by name from the plugin at init. */
object CardGroupInitManager : ICardGroupInitManager {
    override fun initSdk(appContext: Context?) {}

    override fun releaseSdk() {}

    override fun exchangeVersion(sdkVersionName: String, sdkVersionCode: String): MutableList<String?> =
        mutableListOf("1.0.0", "1")

    override fun onTrimMemory(level: Int) {}
}
