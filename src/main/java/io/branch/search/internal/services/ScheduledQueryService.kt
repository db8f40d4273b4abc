/*
 * Runs a scheduled query as an Android job, off the main thread. When no SessionManager instance
 * exists, onStartJob calls jobFinished asking for a retry. When the config is opted out, it logs
 * and declines the job. Otherwise it launches the query on the app scope, logs any exception, and
 * finishes without rescheduling. Returning true tells the system that work continues after the
 * method returns.
 */
package io.branch.search.internal.services

import android.app.job.JobParameters
import android.app.job.JobService
import io.branch.search.AppDispatchers
import io.branch.search.BranchLocalError
import io.branch.search.Logger
import io.branch.search.ScheduledQuery
import io.branch.search.SessionManager
import kotlinx.coroutines.launch
import java.util.Objects

/**
 * Job service to execute a [ScheduledQuery].
 */
internal class ScheduledQueryService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val sessionManager = SessionManager.getInstance() ?: run {
            jobFinished(params, true)
            return true
        }
        if (sessionManager.config.isOptedOut()) {
            sessionManager.log("ScheduledQueryService.onJobStart", BranchLocalError.OptedOut().internalMessage)
            return false
        }
        AppDispatchers.scope().launch(AppDispatchers.dispatcher()) {
            try {
                ScheduledQuery.execute(sessionManager)
            } catch (case: Exception) {
                Logger.error("ScheduledQueryService.onStartJob", case)
            }
            // Finalize
            jobFinished(params, false)
        }
        return true
    }

    /**
     * Returning false means a job the system stops early is not rescheduled.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        Objects.toString(params)
        return false
    }
}
