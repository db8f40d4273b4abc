/*
 * Rebuilds a card when SmartEngineHelper announces an engine update; onAttach and onDetach add and
 * remove the listener. On each update, a host whose engine is a NormalSmartEngine has its engine
 * and smart view cleared. Only a visible, resumed host is rendered again at once from its stored
 * preview UI data.
 */
package com.oplus.card.helper

import com.android.common.debug.LogUtils
import com.android.launcher3.card.CommonCardView

class RefreshCardEngineHelper(val hostView: CommonCardView) {
    companion object {
        private const val TAG = "RefreshCardEngineHelper"
    }

    private val mEngineUpdateListener = object : SmartEngineHelper.OnSmartEngineUpdateListener {
        override fun onSmartEngineUpdate() {
            refreshCardEngineIfNeed()
        }
    }

    fun onAttach() {
        SmartEngineHelper.addEngineUpdateListener(mEngineUpdateListener)
    }

    fun onDetach() {
        SmartEngineHelper.removeEngineUpdateListener(mEngineUpdateListener)
    }

    /**
     * A host whose engine is not NormalSmartEngine, including a null engine, is left untouched.
     */
    fun refreshCardEngineIfNeed() {
        if (hostView.engine !is NormalSmartEngine) {
            return
        }
        if (hostView.engine?.isVisible() == false) {
            LogUtils.d(
                TAG,
                "refreshCardEngineIfNeed:${hostView.logCardInfo()} is inVisible."
            )
            readyRefresh()
            return
        }
        if (hostView.cardModelWrapper.isCurrentResume.not()) {
            LogUtils.d(
                TAG,
                "refreshCardEngineIfNeed:${hostView.logCardInfo()} is Not Resume."
            )
            readyRefresh()
            return
        }
        // Clearing comes first on every path, so obtainViewWithEngine starts with no engine or
        // smart view on the host; with no preview data, nothing is rendered.
        readyRefresh()

        hostView.cardModelWrapper.preViewUiData?.apply {
            hostView.obtainViewWithEngine(this)
        }

    }

    // 评估之后需要重新刷新卡片试图
    private fun readyRefresh() {
        hostView.engine = null
        hostView.smartView = null
    }
}
