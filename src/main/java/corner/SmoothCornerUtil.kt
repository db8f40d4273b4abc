/*
 * Delegates to RoundCornerUtil and ignores the context; JvmStatic lets Java call it without going
 * through INSTANCE.
 */
package corner

import android.content.Context
import com.garberex.appcompat.roundcorner.RoundCornerUtil

/** Whether smooth corners are switched on for views of this app. */
object SmoothCornerUtil {
    @JvmStatic
    fun isSmoothCornerEnabled(context: Context): Boolean = RoundCornerUtil.isSmoothCornerEnabled()
}
