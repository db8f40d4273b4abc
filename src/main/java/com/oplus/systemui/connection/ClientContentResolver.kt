/*
 * Client-side facade holding one process-wide ContentResolver, set up once by init, for
 * registering content observers and making provider call requests. call wraps the caller's extras
 * with host app info through VersionRouter and invokes the provider. It then hands a CallResult to
 * the CallResultCallback synchronously on the calling thread before returning the raw bundle.
 * Until the resolver is stored, observer registration is skipped and call fails through the
 * callback, returning null.
 */
package com.oplus.systemui.connection

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.common.log.SearchLog
import com.oplus.systemui.connection.version.HostAppInfo
import com.oplus.systemui.connection.version.VersionRouter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 客户端 IPC 统一门面（ContentProvider 通信）。
 */
object ClientContentResolver {
    private const val TAG = "launcher_sa_client.ClientContentResolver"

    private val init = AtomicBoolean(false)

    @Volatile
    private var applicationContext: Context? = null

    @Volatile
    private var contentResolver: ContentResolver? = null

    @Volatile
    private var hostAppInfo: HostAppInfo? = null

    @Throws(PackageManager.NameNotFoundException::class)
    fun init(context: Context) {
        // Only the first call does any setup; later calls return at once, even when given a
        // different context.
        if (!init.compareAndSet(false, true)) {
            return
        }
        applicationContext = context.applicationContext
        contentResolver = context.applicationContext.contentResolver
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        hostAppInfo = HostAppInfo(
            clientVersion = VersionRouter.clientVersion,
            hostPackageName = context.packageName,
            hostVersionCode = packageInfo.longVersionCode,
            hostVersionName = packageInfo.versionName.orEmpty(),
        )
    }

    /**
     * Readiness is judged by contentResolver, not the init flag, so this stays false between the
     * flag being claimed and the resolver being stored.
     */
    fun isInitialized(): Boolean = contentResolver != null

    /**
     * 注册 Observer。
     */
    fun registerContentObserver(
        uri: Uri,
        notifyForDescendants: Boolean,
        observer: ContentObserver,
    ) {
        val resolver = contentResolver
        if (resolver == null) {
            SearchLog.w(TAG, "[Client] registerContentObserver skip. ContentResolver not initialized")
            return
        }
        resolver.registerContentObserver(uri, notifyForDescendants, observer)
    }

    /**
     * 注销 Observer。
     */
    fun unregisterContentObserver(observer: ContentObserver) {
        contentResolver?.unregisterContentObserver(observer)
    }

    /**
     * Logs and swallows callback exceptions. Without this, a throwing callback inside the try in
     * call would reach the catch there and trigger a second, failure callback.
     */
    private fun doResultCallback(onResult: CallResultCallback, callResult: CallResult) {
        runCatching {
            onResult.onResult(callResult)
        }.onFailure { err ->
            SearchLog.w(TAG, "[Client] doResultCallback.err:${err.message}", err)
        }
    }

    /**
     * 发起 IPC 调用。注意！！！onResult 回调在调用者线程同步回调
     *
     * @param clientCallContext 调用上下文。
     * @param onResult          结果回调（同步回调）。
     * @return 透传结果，失败返回 null。
     */
    fun call(clientCallContext: ClientCallContext, onResult: CallResultCallback): Bundle? {
        val resolver = contentResolver
        if (resolver == null) {
            doResultCallback(
                onResult = onResult,
                callResult = CallResult.failure(
                    clientCallContext = clientCallContext,
                    error = IllegalStateException("ClientContentResolver is not initialized"),
                ),
            )
            return null
        }

        return try {
            val rawResult = resolver.call(
                clientCallContext.uri,
                clientCallContext.method,
                clientCallContext.arg,
                VersionRouter.wrapper(clientCallContext.extras, hostAppInfo),
            )

            // A null provider reply is reported to the callback as success with an empty bundle,
            // while the return value is still null.
            if (rawResult == null) {
                doResultCallback(
                    onResult = onResult,
                    callResult = CallResult.success(clientCallContext, Bundle()),
                )
                return null
            }

            // Setting the class loader lets parcelable values in the reply be unparcelled with
            // this app's classes.
            rawResult.classLoader = applicationContext?.classLoader
                ?: ClientContentResolver::class.java.classLoader
            // The callback receives a copy, so adding or removing keys there does not change the
            // bundle returned to the caller.
            doResultCallback(
                onResult = onResult,
                callResult = CallResult.success(clientCallContext, Bundle(rawResult)),
            )
            rawResult
        } catch (e: Throwable) {
            doResultCallback(onResult, CallResult.failure(clientCallContext, e))
            null
        }
    }
}
