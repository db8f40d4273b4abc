/*
 * Shows a launcher card through the SmartEngine SDK. On construction the engine is asked to
 * register a UI callback keyed by cardName, and errorCallback is added to SmartEngineHelper.
 * obtainView packs UIData into a SmartApiInfo and sends it to the engine. The engine answers
 * through the registered callback with a view and a result code. The current view is held in
 * smartEngineView, and the inherited onVisible flag gates visibility notices and exposure timing.
 * releaseView is the only method here that unregisters the UI callback.
 */
package com.oplus.card.helper

import android.content.Context
import android.view.View
import com.android.common.debug.LogUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.card.CardConstant
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.utils.CardCacheCleaner
import com.oplus.card.manager.domain.model.UIData
import com.oplus.smartsdk.CardUICallback
import com.oplus.smartsdk.SmartApiInfo
import com.oplus.smartsdk.SmartEngineManager

/**
 *  只使用SmartEngine
 */
class NormalSmartEngine(
    cardInfo: LauncherCardInfo,
    callback: ((view: View?, code: Int) -> Unit),
    val errorCallback: SmartEngineHelper.CardErrorCallback
) : SmartEngine(cardInfo, callback) {

    companion object {
        private const val TAG = "NormalSmartEngine"

        // inflate(加载到视图层成功)
        const val CODE_INFLATE_SUCCESS = 0

        // refresh(加载数据成功)
        const val CODE_REFRESH_SUCCESS = 1

        // inflate(加载到视图层失败)
        const val CODE_INFLATE_ERROR = 2

        // refresh(加载数据失败)
        const val CODE_REFRESH_ERROR = 3

        // 未知
        const val CODE_UNKNOWN_DATA = 4

        /**
         * This lives in the companion, so all instances share it, and each new instance's init
         * overwrites it from SmartEngineHelper.
         */
        var smartEngineManager: SmartEngineManager? = null
    }

    init {
        smartEngineManager = SmartEngineHelper.smartEngineManager
        smartEngineManager?.getSmartApi { iSmartViewApi ->
            // 注册UI回调，视图变化时释放旧视图并展示新视图
            iSmartViewApi.registerUiCallback(cardName, object : CardUICallback {
                // Views are compared by reference. A new view first releases the old one; release
                // clears onVisible, so the onVisible(view) call after it notifies the engine and
                // starts exposure timing. The same view only forwards the code, and a null view
                // forwards callback(null, code).
                override fun onCall(view: View?, code: Int, cardName: String) {
                    LogUtils.d(TAG, "view $view, code = $code, cardName = $cardName")
                    view?.let {
                        if (smartEngineView != view) {
                            release(smartEngineView)
                            smartEngineView = view
                            callback(view, code)
                            onVisible(view)
                            CardCacheCleaner.register(view)
                        } else {
                            callback(view, code)
                        }
                    } ?: callback(null, code)
                }
            })
        }
        addFailRetryProxy()
    }

    /**
     * Holds the view last delivered by the engine callback. release and releaseView take their
     * view as an argument and do not clear this field.
     */
    internal var smartEngineView: View? = null

    /**
     * Makes DisplayDensityUtils.updateDefaultDisplayContext run at most once per instance, on the
     * first send.
     */
    private var hasUpdateDefaultDisplayContext = false

    /**
     * Clears onVisible even when view is null. The engine only gets onRelease for a non-null view,
     * but CardCacheCleaner.unregister is called either way.
     */
    internal fun release(view: View?) {
        onVisible = false
        view?.let {
            smartEngineManager?.getSmartApi { iSmartViewApi -> iSmartViewApi.onRelease(view) }
        }
        CardCacheCleaner.unregister(view)
    }

    private fun updateDefaultDisplayContext(context: Context) {
        if (!hasUpdateDefaultDisplayContext) {
            DisplayDensityUtils.updateDefaultDisplayContext(context)
            hasUpdateDefaultDisplayContext = true
        }
    }

    private fun useSmartEngine(
        view: View?,
        info: SmartApiInfo,
    ) {
        // If smartEngineManager is null, nothing is sent and no error is reported.
        smartEngineManager?.let { engineManager ->
            engineManager.getSmartApi { iSmartViewApi ->
                updateDefaultDisplayContext(engineManager.getHostContext())
                LogUtils.d(
                    TAG,
                    CardConstant.logCardTag(cardInfo.mCardType, cardInfo.mCardId, cardInfo.mHostId)
                            + " useSmartEngine cardName = "
                            + cardName
                )
                iSmartViewApi.sendCardData(
                    engineManager.getHostContext(),
                    cardName, view, info
                )
            }
        }
    }

    override fun addFailRetryProxy() {
        SmartEngineHelper.addCardErrorCallback(errorCallback)
    }

    /**
     * Codes 2, 3 and 4 count as errors; CODE_INFLATE_SUCCESS (0) and CODE_REFRESH_SUCCESS (1) do
     * not.
     */
    override fun isErrorCode(errorCode: Int): Boolean {
        return errorCode == CODE_INFLATE_ERROR || errorCode == CODE_REFRESH_ERROR || errorCode == CODE_UNKNOWN_DATA
    }

    override fun obtainView(view: View?, uiData: UIData) {
        // An exception while building SmartApiInfo or sending it is only logged as a warning, and
        // the caller gets no result.
        try {
            useSmartEngine(
                view,
                SmartApiInfo(
                    uiData.getData(),
                    uiData.getLayoutName(),
                    uiData.getVersion(),
                    uiData.getThemeId(),
                    uiData.idMaps,
                    uiData.getValue(),
                    uiData.forceChangeCardUI
                )
            )
        } catch (e: Exception) {
            LogUtils.w(TAG, e.toString())
        }
    }

    override fun isVisible(): Boolean {
        return onVisible
    }

    override fun releaseView(view: View?) {
        LogUtils.d(
            TAG,
            "releaseView $view"
        )
        // 释放视图并注销UI回调
        release(view)
        // The view is released before the UI callback is unregistered.
        smartEngineManager?.getSmartApi { iSmartViewApi ->
            LogUtils.d(TAG, "unRegisterUiCallback $cardName")
            iSmartViewApi.unRegisterUiCallback(
                cardName
            )
        }
    }

    override fun onInVisible(view: View?) {
        // This runs only on a visible-to-invisible change, so endRecordExposeTime follows a
        // beginRecordExposeTime. The flag is cleared even if the engine call is skipped because
        // the manager is null.
        if (onVisible && view != null) {
            // 卡片不再展示
            smartEngineManager?.getSmartApi { iSmartViewApi -> iSmartViewApi.onInVisible(view) }
            onVisible = false
            endRecordExposeTime()
        }
    }

    override fun onVisible(view: View?) {
        // A repeated call while already visible does nothing, so exposure timing begins once per
        // visible period.
        if (!onVisible && view != null) {
            smartEngineManager?.getSmartApi { iSmartViewApi ->
                iSmartViewApi.onVisible(
                    view
                )
            }
            onVisible = true
            beginRecordExposeTime() // 卡片开始曝光，调用该函数统计卡片的开始曝光时间
        }
    }

    override fun removeFailRetryProxy() {
        SmartEngineHelper.removeCardErrorCallback(errorCallback)
    }
}
