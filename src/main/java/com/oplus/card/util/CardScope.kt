/*
 * Process-wide coroutine scope on the main thread whose uncaught coroutine failures are logged
 * rather than crashing the app.
 */
package com.oplus.card.util

import com.android.common.config.ErrorLogger2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CardScope: CoroutineScope{
    private const val TAG = "CardScope"

    /**
     * SupervisorJob keeps one failed child from cancelling the scope or its siblings, so the scope
     * stays usable after an error.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main + (object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        //CoroutineExceptionHandler 该类 接口处理捕获到的异常
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger2.logError("catch exception: ", exception.message, TAG)
        }
    })
}
