package io.branch.search.internal.services

import android.app.job.JobParameters
import android.app.job.JobService
import io.branch.search.AppDispatchers
import io.branch.search.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Job service that sends a ping with the parameters passed in its extras.
 */
internal class PingService : JobService() {
    /**
     * Returning true after jobFinished(params, true) asks the scheduler to retry while no session
     * exists yet.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        val sessionManager = SessionManager.getInstance() ?: run {
            jobFinished(params, true)
            return true
        }
        // A job without a ping URI has nothing to retry, so returning false ends it without
        // rescheduling.
        val uri = params?.extras?.getString(PING_PARAMS) ?: return false

        AppDispatchers.scope().launch(Dispatchers.IO) {
            val result = try {
                sessionManager.eventTracker.ping(uri)
            } catch (e: Exception) {
                // A ping that throws is rescheduled rather than dropped.
                jobFinished(params, true)
                return@launch
            }

            // Reschedule when the ping did not succeed or its result could not be read
            val needsReschedule = try {
                !result.isSuccess
            } catch (e: Exception) {
                true
            }
            jobFinished(params, needsReschedule)
        }

        // True keeps the job running until the coroutine calls jobFinished.
        return true
    }

    /**
     * True asks the scheduler to reschedule a ping interrupted before it finished.
     */
    override fun onStopJob(p0: JobParameters?): Boolean = true

    companion object {
        const val PING_PARAMS = "PING_PARAMS"
    }
}
