/*
 * Turns page descriptions into launch intents without starting them and keeps the input order.
 */
package garsatia.app.groupcard.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import garsatia.app.groupcard.plugin.bean.SeedlingActivityInfo

/** The intents of the pages a card opens, in the order they are to be tried. */
object ClickHelper {
    private const val NATIVE_APP = "nativeapp://"

    fun startMultistageActivity(context: Context, infoList: List<SeedlingActivityInfo>): List<Intent> =
        infoList.filter { it.url.startsWith(NATIVE_APP) }.map { info ->
            Intent(info.url.removePrefix(NATIVE_APP)).apply {
                info.packageName?.let { setPackage(it) }
                // A package alone only limits which app may answer; a class as well names the
                // exact activity.
                if (info.packageName != null && info.className != null) {
                    component = ComponentName(info.packageName, info.className)
                }
                info.params?.let { putExtra("data", it) }
                // Needed so the intents can be started from a context that is not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
}
