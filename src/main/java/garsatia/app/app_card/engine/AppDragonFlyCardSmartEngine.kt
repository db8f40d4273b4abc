/*
 * Binds one card to the smart engine. Construction registers a UI callback and an error callback
 * with AppDragonFlyCardSmartEngineChecker, both under the key that generateUniqueCardKey gives for
 * the card info. UI events go to doLoadEngineView, and engine errors become onError calls on the
 * load callback. useSmartEngine sends the card data, and releaseView releases the view and
 * unregisters both callbacks.
 */
package garsatia.app.app_card.engine

import android.content.Context
import android.view.View

import com.oplus.smartsdk.CardUICallback
import com.oplus.smartsdk.SmartApiInfo

import logging.PantanalLogger

import garsatia.app.app_card.OnAppCardLoadCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.loadEvent

class AppDragonFlyCardSmartEngine(
        private val cardInfo: CardViewInfo,
        private val callback: OnAppCardLoadCallback,
        cardUniqueKey: String
) : SmartEngine(cardInfo, callback, cardUniqueKey) {
    companion object {
        private const val TAG = "AppDragonFlyCardSmartEngine"
    }

    /**
     * Holds the registration key; it is set once in init and reused by unRegisterUiCallback in
     * releaseView.
     */
    private var cardName: String = ""

    private val smartErrorCallback = object: ISmartEngineError {
        override fun onCall(cardName: String, code: Int) {
            PantanalLogger.logger.i(TAG, "errorCallback onCall: cardName = $cardName, code = $code")
            // Only code 1 gets the "security_error" message; every other code is reported as a
            // generic render error, with the code passed through.
            if (code == ISmartEngineError.RENDER_CODE_URI_SECURITY) {
                this@AppDragonFlyCardSmartEngine.callback.onError(code, "security_error")
            } else {
                this@AppDragonFlyCardSmartEngine.callback.onError(code, "smart engine render error")
            }
        }
    }

    private fun createCardName(cardInfo: CardViewInfo): String {
        return generateUniqueCardKey(cardInfo)
    }

    init {
        cardName = createCardName(cardInfo)
        // 记录加载阶段：状态码400，阶段26
        cardInfo.loadEvent.record(400, 26, false)
        // getSmartApi is asynchronous, so the UI callback may be registered after the constructor
        // returns, while the error callback below is added at once.
        AppDragonFlyCardSmartEngineChecker.getSmartApi {
            it.registerUiCallback(cardName, object : CardUICallback {
                override fun onCall(v: View?, code: Int, cardName: String) {
                    PantanalLogger.logger.i(TAG, "onCall view ${v?.hashCode() ?: 0}, code = $code, cardName = $cardName, viewDpi=${v?.context?.resources?.configuration?.densityDpi}, viewContext=${v?.context}")
                    doLoadEngineView(v, code)
                }
            })
        }
        AppDragonFlyCardSmartEngineChecker.addErrorCallback(generateUniqueCardKey(cardInfo), smartErrorCallback)
    }

    /**
     * 由加载的View中解绑引擎
     */
    override fun releaseView(view: View?) {
        // Whether this call removes the error callback depends on SmartEngine's default for the
        // second argument; removeErrorCallback is called below in either case.
        release(view)
        AppDragonFlyCardSmartEngineChecker.getSmartApi {
            PantanalLogger.logger.i(TAG, "unRegisterUiCallback $cardName")
            it.unRegisterUiCallback(cardName)
        }
        AppDragonFlyCardSmartEngineChecker.removeErrorCallback(generateUniqueCardKey(cardInfo))
    }

    override fun release(view: View?, shouldRemoveErrorCallback: Boolean) {
        PantanalLogger.logger.i(TAG, "begin release,shouldRemoveErrorCallback = $shouldRemoveErrorCallback,view = $view")
        // Release View
        if (view != null) {
            AppDragonFlyCardSmartEngineChecker.getSmartApi {
                PantanalLogger.logger.i(TAG, "release card=$cardInfo, v=$view")
                it.onRelease(view)
            }
        }
        if (shouldRemoveErrorCallback) {
            AppDragonFlyCardSmartEngineChecker.removeErrorCallback(generateUniqueCardKey(cardInfo))
        } else {
            PantanalLogger.logger.i(TAG, "release,do not remove error callback.")
        }
    }

    /**
     * 调用SmartEngine发送卡片数据并绑定View
     */
    override fun useSmartEngine(hostContext: Context, smartEngineView: View?, smartApiInfo: SmartApiInfo) {
        // Stage 50 is recorded before the asynchronous API request and stage 56 inside its
        // callback, so the gap between them covers the wait for the API.
        cardInfo.loadEvent.record(400, 50, false)
        AppDragonFlyCardSmartEngineChecker.getSmartApi {
            PantanalLogger.logger.i(TAG, "useSmartEngine cardName = $cardName, contextDpi=${hostContext.resources.configuration.densityDpi}, context=${hostContext}")
            cardInfo.loadEvent.record(400, 56, false)
            it.sendCardData(hostContext, cardName, smartEngineView, smartApiInfo)
        }
    }
}
