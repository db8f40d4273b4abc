/*
 * Adapts the SDK's start-activity callback to an optional V2 interceptor fixed at construction,
 * answering with the interceptor's result or false when there is none.
 */
package garsatia.app.seedling

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import garsatia.app.ILaunchInterceptorV2

/** Hands a seedling's launches to an entrance's V2 interceptor; without one the SDK starts them. */
class SeedlingLaunchInterceptorWrapper(
    private val interceptor: ILaunchInterceptorV2?,
    private val enableV2Callback: Boolean,
) : StartActivityCallback {
    override fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean =
        interceptor?.onStartActivity(seedling, seedling.view, intentList) ?: false

    /**
     * With V2 on, the SDK's view argument, possibly null, goes to the interceptor; otherwise the
     * seedling's own view does.
     */
    override fun onStartActivityV2(seedling: ISeedling, intentList: List<Intent>, view: View?): Boolean =
        if (enableV2Callback) interceptor?.onStartActivity(seedling, view, intentList) ?: false
        else onStartActivity(seedling, intentList)
}
