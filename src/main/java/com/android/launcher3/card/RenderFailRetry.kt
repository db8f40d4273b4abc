/*
 * Retries rendering a card after the engine reports an error, spacing retries at least one second
 * apart and stopping past a capped count. errorCallback schedules one shared runnable on the host
 * view. runRetry reloads the card from its preview data and records the time. clearRetryRecord
 * cancels any pending retry and resets both the count and the time.
 */
package com.android.launcher3.card

import android.os.SystemClock
import com.android.common.util.DisplayDensityLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.helper.SmartEngineHelper
import garsatia.app.bean.GarsatiaUIData

/**
 * 控制card渲染失败后重试的类和对外的回调
 */

private const val REFRESH_INTERVAL_AFTER_RETRY = 1000L
private const val REFRESH_LIMIT_AFTER_RETRY = 10

class RenderFailRetry(
    val cardModelWrapper: CardModelWrapper,
    val hostView: CommonCardView
) {
    private var renderFailRetryCount = 0
    private var lastResetRetryCountTime = 0L
    private val mRenderFailRunnable = Runnable { runRetry(this) }

    val errorCallback: SmartEngineHelper.CardErrorCallback = object : SmartEngineHelper.CardErrorCallback {
        override fun onCall(code: Int) {
            // Waits until one interval has passed since the last retry: a failure 300 ms after a
            // retry gives a delay of 700. With no retry yet, the time is 0, so the delay is
            // negative and the retry posts at once. Removing the runnable first keeps only one
            // retry pending.
            val delay = REFRESH_INTERVAL_AFTER_RETRY - (SystemClock.uptimeMillis() - lastResetRetryCountTime)
            LogUtils.i(hostView.logCardInfo(), "mErrorCallback post retry runnable. code = $code , delay = $delay")
            hostView.removeCallbacks(mRenderFailRunnable)
            if (delay >= 0) {
                hostView.postDelayed(mRenderFailRunnable, delay)
            } else {
                hostView.post(mRenderFailRunnable)
            }
        }
    }

    fun clearRetryRecord() {
        hostView.removeCallbacks(mRenderFailRunnable)
        lastResetRetryCountTime = 0L
        renderFailRetryCount = 0
    }

    companion object {
        private const val TAG = "RenderFailRetry"

        private fun runRetry(retry: RenderFailRetry) {
            // Counts 0 through 10 pass, so at most 11 retries run until clearRetryRecord resets
            // the count.
            if (retry.renderFailRetryCount > REFRESH_LIMIT_AFTER_RETRY) {
                DisplayDensityLogger.a(retry.renderFailRetryCount,"stop retry, over max retry times, " ,retry.hostView.logCardInfo())
                return
            }
            DisplayDensityLogger.a(retry.renderFailRetryCount,"start retry, ",retry.hostView.logCardInfo())
            retry.renderFailRetryCount++
            retry.cardModelWrapper.renderFail()
            val uiData: GarsatiaUIData? = retry.hostView.cardModelWrapper.getPreViewUiData()
            retry.hostView.loadCard(uiData, false)
            retry.lastResetRetryCountTime = SystemClock.uptimeMillis()
        }
    }
}
