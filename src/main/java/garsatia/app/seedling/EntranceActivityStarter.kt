/*
 * Forwards a seedling card's start-activity requests to the host interceptor, labelled as a
 * seedling card with its serviceId; it answers false while no interceptor is set and true once one
 * has the intents.
 */
package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.CardCategory

/** Hands the activities a seedling card starts to the host's launch interceptor given at init. */
class EntranceActivityStarter : StartActivityCallback {
    var launchInterceptor: ILaunchInterceptor? = null
    /**
     * Both fields are read on every call, so a change takes effect at the next request.
     */
    var enableV2Callback = false

    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean {
        val interceptor = launchInterceptor ?: return false
        interceptor.onStartActivity(seedling.view, CardCategory.SEEDLING, seedling.serviceId, intentList)
        return true
    }

    override fun onStartActivityV2(seedling: ISeedling, intentList: List<Intent>, view: View?): Boolean {
        val interceptor = launchInterceptor ?: return false
        // With V2 off the request takes the V1 path, which uses seedling.view and drops the view
        // argument.
        if (!enableV2Callback) return onStartActivity(seedling, intentList)
        interceptor.onStartActivityV2(view, CardCategory.SEEDLING, seedling.serviceId, intentList, seedling, null)
        return true
    }
}
