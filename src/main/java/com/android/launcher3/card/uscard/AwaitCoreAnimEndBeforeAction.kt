/*
 * Holds back a follow-up action until no core animation of the AVOID_ANIM_TYPES kinds is running.
 * run() wraps awaitCoreAnimEnd() in a timeout, and awaitCoreAnimEnd() suspends while a launched
 * coroutine polls LauncherCardUtil.checkDuringAnimation every 700 ms, then resumes it. Because the
 * first check comes only after one delay, the wait is never shorter than 700 ms. For example, an
 * animation that ends at 1 s is seen at 700 ms (busy) and at 1400 ms (free), and run returns then.
 */
package com.android.launcher3.card.uscard

import com.android.common.debug.LogUtils
import com.android.launcher3.card.LauncherCardUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

internal class AwaitCoreAnimEndBeforeAction(
    private val reason: String,
    private val view: USCardContainerView,
) {
    /**
     * 等待core动画结束后再执行后续动作，最长等待7秒；
     * 超时仅打印日志，其他异常时清理加载中的卡片并回退待处理列表后重新抛出
     */
    suspend fun run() {
        runCatching {
            // A timeout makes withTimeout cancel its scope, and with it the polling coroutine
            // launched in that scope.
            withTimeout(timeMillis = 7000L) { awaitCoreAnimEnd() }
        }.onFailure {
            if (it is TimeoutCancellationException) {
                LogUtils.usDebug(
                    "LauncherCardView-USCardContainerView",
                    "preformCardsRefresh, awaitCoreAnimEndBeforeRefreshAnim for $reason timeout $it",
                )
                return
            }
            view.cardLoadChecker.removeAllLoadingCards()
            view.revertPendingList()
            throw it
        }
    }

    private suspend fun CoroutineScope.awaitCoreAnimEnd(): Int = suspendCancellableCoroutine { continuation ->
        CoroutineScope(coroutineContext).launch {
            var waitTime = 0L
            val waitAnimDur = 700L
            // Returns without polling if the wait was already cancelled.
            if (!continuation.isActive) return@launch
            delay(waitAnimDur)
            waitTime += waitAnimDur
            LogUtils.usDebug(
                "LauncherCardView-USCardContainerView",
                "awaitCoreAnimEndBeforeRefreshAnim waiting " + waitTime
            )
            // The 7000 ms limit allows about ten polls before the timeout fires.
            while (LauncherCardUtil.checkDuringAnimation(USCardContainerView.AVOID_ANIM_TYPES)) {
                if (!continuation.isActive) return@launch
                delay(waitAnimDur)
                waitTime += waitAnimDur
                LogUtils.usDebug(
                    "LauncherCardView-USCardContainerView",
                    "awaitCoreAnimEndBeforeRefreshAnim waiting " + waitTime
                )
            }
            // The resumed value 0 is ignored by run.
            continuation.resume(0)
        }
        // Only logs; the polling coroutine stops by itself through its isActive checks or the
        // cancellation of its delay.
        continuation.invokeOnCancellation {
            LogUtils.usDebug(
                "LauncherCardView-USCardContainerView",
                "awaitCoreAnimEndBeforeRefreshAnim was canceled"
            )
        }
    }
}
