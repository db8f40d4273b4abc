/*
 * ContentProvider that serves only call requests; the query, insert, update, delete and getType
 * stubs return null or 0. call rebuilds a ServerCallContext from the incoming extras, passes it to
 * the handler stored in the companion, times the handling, hands the result to the report hook and
 * returns that result. The handler and report are static, so every instance shares them. Failures
 * come back as a bundle carrying serverResponseCode rather than as an exception.
 */
package com.oplus.systemui.connection

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.SystemClock
import com.oplus.common.log.SearchLog
import com.oplus.systemui.connection.version.VersionRouter

/**
 * 服务端通信入口（ContentProvider）。
 */
open class ServerContentProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return try {
            // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
            // changes.
            val callStartElapsedMs = SystemClock.elapsedRealtime()
            val callerProviderContext = context
            // The class loader must be set before unWrapper reads extras, so that parcelable
            // values can be unparcelled.
            extras?.classLoader = callerProviderContext?.classLoader ?: javaClass.classLoader
            val serverCallContext = ServerCallContext(
                providerContext = callerProviderContext,
                hostAppInfo = VersionRouter.unWrapper(extras),
                callingUid = Binder.getCallingUid(),
                method = method,
                arg = arg,
                extras = extras,
            )
            // A missing handler is only logged; result becomes null and is still reported and
            // returned.
            if (callHandler == null) {
                SearchLog.w(TAG, "[Server] callHandler is null, method=$method")
            }
            // A handler exception becomes a bundle with code 9001, which is still passed to the
            // report hook.
            val result = try {
                callHandler?.onCall(serverCallContext)
            } catch (err: Throwable) {
                SearchLog.e(TAG, "[Server] handler call error:${err.message}", err)
                Bundle().apply {
                    putInt("serverResponseCode", 9001)
                }
            }

            runCatching {
                // For example, a start of 1000 ms and an end of 1250 ms report 250 ms.
                val processDurationMs = SystemClock.elapsedRealtime() - callStartElapsedMs
                callReport?.report(serverCallContext, result, processDurationMs)
            }.onFailure { err ->
                SearchLog.e(TAG, "[Server] report call error:${err.message}", err)
            }
            result
        } catch (err: Throwable) {
            // Reached when building the context or unwrapping extras throws; this path returns
            // code 9002 and skips the report.
            SearchLog.e(TAG, "[Server] call error:${err.message}", err)
            Bundle().apply {
                putInt("serverResponseCode", 9002)
            }
        }
    }

    companion object {
        private const val TAG = "launcher_sa_service.ServerContentProvider"

        @Volatile
        var callHandler: ConnectionCallHandler? = null
            private set

        @Volatile
        var callReport: ConnectionCallReport? = null
            private set

        @JvmStatic
        fun setCallHandler(handler: ConnectionCallHandler?) {
            callHandler = handler
        }

        /**
         * Unlike setCallHandler, this takes only a non-null value.
         */
        @JvmStatic
        fun setCallReport(report: ConnectionCallReport) {
            callReport = report
        }
    }
}
