// Stand-in for the group card SDK entry (the first-commit CardGroupSdk.kt stays excluded: it loads
// the group card plugin from the card service app, which is not reachable here). The plugin never
// loads, so init reports failure and the launcher takes its no-plugin path.
package garsatia.app.groupcard

import android.content.Context
import garsatia.app.bean.Entrance

object CardGroupSdk {
    const val ERROR_PLUGIN_UNAVAILABLE = -1

    fun init(context: Context, entrance: Entrance, callback: GroupCardPluginInitCallback?) {
        callback?.onFailed(ERROR_PLUGIN_UNAVAILABLE, "group card plugin unavailable")
    }
}
