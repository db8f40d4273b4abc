/*
 * Unlike ILaunchInterceptor, it takes the card first and offers one method with a Boolean result.
 */
package garsatia.app

import android.content.Intent
import android.view.View

/** An entrance's screen of the activities a card starts; true when the host started them itself. */
interface ILaunchInterceptorV2 {
    fun onStartActivity(card: Any, clickedView: View?, intentList: List<Intent>): Boolean
}
