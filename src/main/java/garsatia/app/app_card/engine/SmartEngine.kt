/*
 * Renders one card through the smart engine SDK and reports the outcome to an
 * OnAppCardLoadCallback. Construction derives cardName from the card info, registers a UI callback
 * under that name and registers an error callback under the same key. Card data flows from
 * obtainView through obtainViewInternal and useSmartEngine into sendCardData, and the rendered
 * view comes back through the UI callback into doLoadEngineView. The view last delivered is kept
 * in smartEngineView so that a newer one can replace and release it. Visibility, size, refresh and
 * teardown calls each fetch the API through SmartEngineChecker.getSmartApi and forward to it.
 */
package garsatia.app.app_card.engine

import android.content.Context
import android.os.Bundle
import android.view.View
import com.oplus.smartsdk.CardUICallback
import com.oplus.smartsdk.SmartApiInfo
import m8.GarsatiaLogger
import o8.StringEncoder
import o8.TraceUtil
import garsatia.app.app_card.OnAppCardLoadCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.loadEvent

open class SmartEngine(
    private val cardInfo: CardViewInfo,
    private val callback: OnAppCardLoadCallback,
    private val cardUniqueKey: String
) {
    //卡片唯一标识，也是智能引擎渲染的回调依据
    private var cardName: String = ""

    //智能引擎渲染的View
    private var smartEngineView: View? = null

    /**
     * Receives errors from the checker's error channel. Code 1 is reported as "security_error" and
     * every other code as a generic render error, so no code is ignored here, unlike in
     * doLoadEngineView.
     */
    private val smartErrorCallback = object : ISmartEngineError {
        override fun onCall(cardName: String, code: Int) {
            GarsatiaLogger.i(TAG, "${buildPreLogMsg()},errorCallback onCall: cardName = $cardName, code = $code")
            // 安全拦截错误
            if (code == 1) {
                callback.onError(code, "security_error")
            } else {
                callback.onError(code, "smart engine render error")
            }
        }
    }

    /**
     * Log prefix is the key passed in by the caller, which need not equal cardName.
     */
    private fun buildPreLogMsg() = cardUniqueKey

    private fun createCardName(cardInfo: CardViewInfo): String {
        return cardInfo.generateUniqueCardKey()
    }

    /**
     * cardName must be set first, because the UI callback is registered under it and unsubscribe
     * and unRegisterUiCallback later use the same value; the error callback key comes from the
     * same generateUniqueCardKey call, so removeErrorCallback matches it.
     */
    init {
        cardName = createCardName(cardInfo)
        cardInfo.loadEvent.record(400, 21, false)
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            it.registerUiCallback(cardName, object : CardUICallback {
                override fun onCall(view: View?, code: Int, cardName: String) {
                    val viewDpi = view?.context?.resources?.configuration?.densityDpi
                    GarsatiaLogger.i(TAG, buildPreLogMsg() + ",CardUICallback onCall view ${view?.hashCode() ?: 0}, code = $code,cardName = $cardName, viewDpi=$viewDpi, viewContext=${view?.context}")
                    doLoadEngineView(view, code)
                }
            })
            GarsatiaLogger.i(TAG, buildPreLogMsg() + ",SmartEngine init,cardName = $cardName, registerUiCallback done.")
        }
        SmartEngineChecker.addErrorCallback(cardInfo.generateUniqueCardKey(), smartErrorCallback)
    }

    /**
     * Example: code 3 gives an error prefixed with the key; code 0 with a null view gives
     * "emptyContent"; code 0 with a new view releases the old one, stores the new one, reports
     * success and calls onVisible; the same view again only reports success, without another
     * onVisible.
     */
    fun doLoadEngineView(view: View?, code: Int) {
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},code = $code,doLoadEngineView v=$view, smartEngineView=$smartEngineView")
        if (isErrorCode(code)) {
            callback.onError(
                code,
                buildPreLogMsg() + ",smart engine render error"
            )
        } else {
            if (view == null) {
                callback.onError(code, "emptyContent")
            } else {
                cardInfo.loadEvent.record(400, 60, false)
                val engineView = smartEngineView
                if (engineView != view) {
                    // Error callback is kept because the card is still served by the engine and
                    // only the view is swapped; with no previous view, release skips onRelease.
                    release(
                        engineView,
                        shouldRemoveErrorCallback = false
                    )
                    smartEngineView = view
                    callback.onSuccess(view)
                    onVisible(view)
                } else {
                    callback.onSuccess(view)
                }
            }
        }
    }

    private fun isErrorCode(code: Int): Boolean {
        return Companion.isErrorCode(code)
    }

    // 向智能引擎发送卡片数据，渲染结果通过CardUICallback回调
    private fun obtainViewInternal(context: Context, view: View?, data: GarsatiaUIData) {
        GarsatiaLogger.v(TAG, "${buildPreLogMsg()},obtainViewInternal,data = $data, extraBundle = ${cardInfo.extraBundle}")
        // Any exception from building SmartApiInfo or dispatching it is reported on loadEvent and
        // logged, not rethrown, so the load callback gets neither success nor error in that case.
        runCatching {
            cardInfo.loadEvent.record(400, 40, false)
            useSmartEngine(
                context, view,
                SmartApiInfo(
                    data.data, data.layoutName, data.version, data.themeId,
                    data.idMaps, data.value, data.forceChangeCardUI,
                    cardInfo.extraBundle
                )
            )
        }.onFailure {
            val msg =
                buildPreLogMsg() + ",obtainViewInternal on Failure,msg = " + it.message
            cardInfo.loadEvent.reportError(
                context,
                msg
            )
            GarsatiaLogger.w(
                TAG,
                buildPreLogMsg() + "," + msg
            )
        }
    }

    fun obtainView(context: Context, view: View?, garsatiaUiData: GarsatiaUIData?) {
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},obtainView,$garsatiaUiData")
        // Returning here means stage 30 is never recorded for this load.
        if (garsatiaUiData == null) {
            GarsatiaLogger.e(TAG, "${buildPreLogMsg()},obtainView, data is null,return.")
            return
        }
        cardInfo.loadEvent.record(400, 30, false)
        obtainViewInternal(context, view, garsatiaUiData)
    }

    fun setAllowCardRefreshable(refreshable: Boolean, view: View?) {
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            GarsatiaLogger.i(TAG, "${buildPreLogMsg()},setAllowCardRefreshable refreshable=$refreshable,view=$view")
            TraceUtil.begin("panta:sdk:SmartEngine.setAllowCardRefreshable#$refreshable $cardName")
            it.setAllowCardRefreshable(refreshable, view)
            TraceUtil.end()
        }
    }

    fun unsubscribe() {
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},unsubscribe begin step1,card = $cardName")
        // Only unsubscribes cardName from the engine; the UI and error callbacks and the current
        // view stay in place until releaseView.
        cardInfo.loadEvent.record(900, 20, false)
        SmartEngineChecker.getSmartApi {
            GarsatiaLogger.i(TAG, "${buildPreLogMsg()},unsubscribe begin step2,card = $cardName")
            it.unsubscribe(cardName)
        }
    }

    // 设置卡片数据提供方的保活服务组件
    fun setClientAliveComponent(packageName: String) {
        // The data key is built as type&cardId&hostId; the package name is encoded before logging,
        // and the same key format is passed to setBindServiceToCPData below.
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},setClientAliveComponent:${cardInfo.type}&${cardInfo.cardId}&${cardInfo.hostId} , packageName:${StringEncoder.encode(packageName)} , serviceName:$PULL_ALIVE_SERVICE_NAME")
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            it.setBindServiceToCPData(
                "${cardInfo.type}&${cardInfo.cardId}&${cardInfo.hostId}",
                packageName,
                PULL_ALIVE_SERVICE_NAME
            )
        }
    }

    // 获取智能引擎支持morphlayout列表
    fun getSupportedMorphSizeList(): List<Int>? {
        // Unlike the other calls, this reads the API instance directly and answers synchronously,
        // returning null both when no API instance exists and when the engine returns null.
        val smartApi = SmartEngineChecker.getSmartApiImpl()
        val result = smartApi?.getSupportedMorphSize(cardName)
        if (smartApi == null) {
            GarsatiaLogger.w(TAG, "${buildPreLogMsg()},getSupportedMorphSizeList, SmartApiImpl is null")
        }
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},getSupportedMorphSize results:$result")
        return result
    }

    //使用智能引擎传递布局和数据
    open fun useSmartEngine(
        hostContext: Context, view: View?, smartApiInfo: SmartApiInfo
    ) {
        // Stage 50 is recorded before the API is requested and 51 inside the block, so a missing
        // 51 shows the send never reached the engine; contextDpi is only logged.
        GarsatiaLogger.v(TAG, "${buildPreLogMsg()},useSmartEngine,smartApiInfo = ${smartApiInfo.logInfo()}")
        cardInfo.loadEvent.record(400, 50, false)
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            val contextDpi: Int = hostContext.resources.configuration.densityDpi
            GarsatiaLogger.i(TAG, "${buildPreLogMsg()},begin sendCardData to engin,useSmartEngine cardName = $cardName, smartApiInfo=${smartApiInfo.logInfo()}contextDpi=${contextDpi}, context=${hostContext}", extra = "uidata:${String(smartApiInfo.data)}")
            cardInfo.loadEvent.record(400, 51, false)
            it.sendCardData(hostContext, cardName, view, smartApiInfo)
        }
    }

    /**
     * onRelease is called only for a non-null view; by default the error callback is removed too,
     * which doLoadEngineView avoids when swapping views.
     */
    open fun release(usedView: View?, shouldRemoveErrorCallback: Boolean = true) {
        usedView?.let {
            SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
                GarsatiaLogger.i(TAG, "${buildPreLogMsg()},release card=${cardInfo}, v=$usedView")
                it.onRelease(usedView)
            }
        }
        if (shouldRemoveErrorCallback) {
            SmartEngineChecker.removeErrorCallback(cardInfo.generateUniqueCardKey())
        } else {
            GarsatiaLogger.i(TAG, buildPreLogMsg() + ",do not remove error callback.")
        }
    }

    open fun releaseView(view: View?) {
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},begin to releaseView")
        // Teardown releases the view and error callback first, then unregisters the UI callback so
        // no further render results reach doLoadEngineView.
        cardInfo.loadEvent.record(1100, 21, false)
        release(view)
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            GarsatiaLogger.i(TAG, "${buildPreLogMsg()},unRegisterUiCallback $cardName")
            it.unRegisterUiCallback(cardName)
        }
        SmartEngineChecker.removeErrorCallback(cardInfo.generateUniqueCardKey())
    }

    fun onSizeChange(view: View, data: Bundle) {
        GarsatiaLogger.i(TAG, "${buildPreLogMsg()},onSizeChange:${cardInfo.type}&${cardInfo.cardId}&${cardInfo.hostId} ,view = $view ,data = $data")
        SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
            //补充extra
            cardInfo.extraBundle?.putAll(data)
            it.onSizeChange(view, data)
        }
    }

    fun onVisible(view: View?) {
        // Stage 600 is marked even for a null view, though the engine is only told for a non-null
        // one.
        cardInfo.loadEvent.mark(600, 20)
        view?.let {
            SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
                GarsatiaLogger.i(TAG, "${buildPreLogMsg()},onVisible card=${cardInfo}, v=$view")
                it.onVisible(view)
            }
        }
    }

    fun onInVisible(view: View?) {
        // Stage 700 is marked before the null check, mirroring onVisible.
        cardInfo.loadEvent.mark(700, 20)
        view?.let {
            SmartEngineChecker.getSmartApi(buildPreLogMsg()) {
                GarsatiaLogger.i(TAG, "${buildPreLogMsg()},onInVisible card=${cardInfo}, v=$view")
                it.onInVisible(view)
            }
        }
    }

    private fun updateDisplayContext(can: Context, ctx: Context) {
        // Copies ctx's density onto can's configuration object and applies it with can's own
        // display metrics, so only can's resources change.
        val conf = can.resources.configuration
        conf.densityDpi = ctx.resources.configuration.densityDpi
        can.resources.updateConfiguration(conf, can.resources.displayMetrics)
    }

    companion object {
        private const val TAG = "SmartEngine"

        // 智能引擎渲染失败的错误码
        fun isErrorCode(code: Int): Boolean {
            // Only codes 2, 3 and 4 count as render failures in doLoadEngineView; code 1 and all
            // others go on to the view check there.
            return code == 2 || code == 3 || code == 4
        }

        const val PULL_ALIVE_SERVICE_NAME = "com.oplus.channel.client.service.PullAliveService"
    }

}
