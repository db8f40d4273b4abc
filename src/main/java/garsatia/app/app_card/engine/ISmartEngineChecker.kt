/*
 * Contract for the object that initialises and releases the smart engine, hands out its API
 * asynchronously and keeps engine error callbacks keyed by card name.
 */
package garsatia.app.app_card.engine

import android.content.Context

import com.oplus.smartsdk.SmartAPICallback

import garsatia.app.ILaunchInterceptor

interface ISmartEngineChecker {
    fun init(appContext: Context, launcherInterceptor: ILaunchInterceptor)
    fun release(appContext: Context)

    /**
     * SmartEngine的异步回调
     * @param callback
     */
    fun getSmartApi(callback: SmartAPICallback)
    fun getSmartEngineContext(): Context
    fun addErrorCallback(cardName: String, callback: ISmartEngineError)
    fun removeErrorCallback(cardName: String)
}
