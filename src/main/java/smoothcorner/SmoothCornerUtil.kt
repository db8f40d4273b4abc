/*
 * Reports smooth-corner support from RoundCornerUtil's check, which takes no arguments, so every
 * context gets the same answer.
 */
package smoothcorner

import android.content.Context
import com.garberex.appcompat.roundcorner.RoundCornerUtil

/** Whether the system draws smooth (continuous-curvature) corners for views of this app. */
object SmoothCornerUtil {
    @JvmStatic
    fun isSupportSmoothCorner(context: Context): Boolean = RoundCornerUtil.isSmoothCornerSupported()
}
