/*
 * Adapts the seedling SDK's activity-start callback to a card launch interceptor. Only the V2
 * callback, which carries the clicked view, consults the interceptor, passing the card, its name
 * and the intents under the SEEDLING category. The interceptor's boolean is returned unchanged,
 * and a missing interceptor or null answer yields false.
 */
package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import logger.PantanalLogger
import garsatia.app.Card
import garsatia.app.CardLaunchInterceptor
import garsatia.app.bean.CardCategory

/**
 * Forwards seedling activity starts to a [CardLaunchInterceptor].
 */
class CardLaunchInterceptorWrapper(
    private var launchInterceptor: CardLaunchInterceptor?,
    private var card: Card?,
    private var cardName: String?,
) : StartActivityCallback {

    companion object {
        private const val TAG = "CardLaunchInterceptorWrapper"
    }

    /**
     * Always returns false, so this path never intercepts a start.
     */
    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean {
        // Interception is handled in onStartActivityV2
        return false
    }

    override fun onStartActivityV2(
        seedling: ISeedling,
        intentList: List<Intent>,
        view: View?
    ): Boolean {
        // Local copies read the mutable fields once, so the log line and the interceptor call see
        // the same card and name.
        val card = card
        val cardName = cardName
        PantanalLogger.i(
            TAG,
            "onStartActivityV2,view= $view,intentList = $intentList, " +
                    "card=$card, cardName=$cardName"
        )
        if (launchInterceptor == null) {
            PantanalLogger.i(TAG, "onStartActivityV2 return false,launchInterceptor is null.")
            return false
        }
        val result = launchInterceptor?.onStartActivity(
            view,
            CardCategory.SEEDLING,
            cardName,
            intentList,
            card
        ) ?: false
        PantanalLogger.i(TAG, "onStartActivityV2,intercept result = $result")
        return result
    }
}
