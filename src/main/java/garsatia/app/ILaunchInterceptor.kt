/*
 * Both methods return nothing, so the call itself reports no outcome. The V2 method adds the
 * target card and a nullable extras map, and implementers must supply both methods.
 */
package garsatia.app

import android.content.Intent
import android.view.View
import garsatia.app.bean.CardCategory

/** Screens the activities a card asks to start; the host starts them itself. */
interface ILaunchInterceptor {
    fun onStartActivity(clickedView: View?, cardCategory: CardCategory, cardName: String?, intentList: List<Intent>)

    fun onStartActivityV2(
        clickedView: View?,
        cardCategory: CardCategory,
        cardName: String?,
        intentList: List<Intent>,
        targetCard: Any?,
        extraMap: Map<String, Any?>?
    )
}
