/*
 * An app-wide coroutine scope object: every launch in it starts on the main dispatcher and shares
 * one SupervisorJob.
 */
package garsatia.app.manager.util

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import r7.GarsatiaLog

/** The card SDK's scope: one failing launch neither cancels the others nor crashes the process. */
object CardScope : CoroutineScope {
    private const val TAG = "CardScope"

    /**
     * The handler receives uncaught failures from launch, while async keeps its failure in the
     * Deferred; only the message is passed on, tagged with TAG.
     */
    override val coroutineContext = SupervisorJob() + DispatchersUtil.main() +
        CoroutineExceptionHandler { _, e -> GarsatiaLog.logger.e(TAG, "catch exception: ${e.message}") }
}
