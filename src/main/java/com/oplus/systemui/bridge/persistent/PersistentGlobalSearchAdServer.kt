/*
 * Sends the ad calls of GlobalSearchAdServerApi as raw binder transactions to a service in the
 * system UI package, one transaction code per method, with parcel layouts written by hand that
 * must match the order the service reads them in. bindServerIfNeed resolves and binds the service.
 * The connection callback stores the binder in service, which every call reads first and which a
 * disconnect or unbindServer clears. All calls go through call, which turns a missing binder or
 * any exception into null. The single instance comes from getsInstance.
 */
package com.oplus.systemui.bridge.persistent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import com.oplus.systemui.GlobalSearchAdServer
import com.oplus.systemui.bridge.GlobalSearchAdServerApi
import com.oplus.systemui.log.SystemUiClientLog
import com.oplus.systemui.parcel.SystemUiAdList

/**
 * The client of the system UI's persistent ad service (the route of system UIs without the
 * short-lived provider): it binds the service and sends each call over the service's binder.
 * Until the service is connected, the calls are dropped and the lists come back null.
 */
class PersistentGlobalSearchAdServer private constructor() : GlobalSearchAdServerApi {
    /**
     * Volatile so that a binder the connection callbacks set or clear is seen by calls made on
     * other threads.
     */
    @Volatile
    private var service: IBinder? = null
    /**
     * Set, with connection, only after bindService succeeds; unbindServer unbinds through them and
     * then clears both.
     */
    private var boundContext: Context? = null
    private var connection: ServiceConnection? = null

    /**
     * The reply starts with a presence flag: non-zero means a parcelled SystemUiAdList follows,
     * and 0 means the service had none.
     */
    override fun getAdList(): SystemUiAdList? = call(TRANSACTION_GET_AD_LIST, {}) {
        if (it.readInt() != 0) SystemUiAdList.CREATOR.createFromParcel(it) else null
    }

    override fun requestAdList(columnCount: Int, rowCount: Int): String? =
        call(TRANSACTION_REQUEST_AD_LIST, { writeInt(columnCount); writeInt(rowCount) }) { it.readString() }

    /**
     * Booleans travel as ints, 1 or 0, and the argument order must match the service's reader; the
     * empty read lambda drops the reply.
     */
    override fun onExposureStart(saOpened: Boolean, requestId: String?, packageNames: Array<String?>?) {
        call(TRANSACTION_EXPOSURE_START, {
            writeInt(if (saOpened) 1 else 0); writeString(requestId); writeStringArray(packageNames)
        }) {}
    }

    override fun onClick(requestId: String?, position: Int, packageName: String?, jumpDp: Boolean) {
        call(TRANSACTION_CLICK, {
            writeString(requestId); writeInt(position); writeString(packageName); writeInt(if (jumpDp) 1 else 0)
        }) {}
    }

    override fun onProhibitRecommendApp(requestId: String?, position: Int, pkg: String?) {
        call(TRANSACTION_PROHIBIT_RECOMMEND_APP, { writeString(requestId); writeInt(position); writeString(pkg) }) {}
    }

    override fun onRemoveAdAppCache(pkg: String?) {
        call(TRANSACTION_REMOVE_AD_APP_CACHE, { writeString(pkg) }) {}
    }

    override fun onExposureEnd() {
        call(TRANSACTION_EXPOSURE_END, {}) {}
    }

    override fun dailyUpdate(settings: Map<String, String>) {
        call(TRANSACTION_DAILY_UPDATE, { writeMap(settings) }) {}
    }

    /**
     * Reports true once the service is connected (at once when it already is), false when the
     * system has no such service or refuses the bind.
     */
    override fun bindServerIfNeed(
        context: Context?,
        isFirstBind: Boolean,
        looper: Looper?,
        callback: GlobalSearchAdServer.BindServiceCallback?,
    ) {
        // A live binder skips the bind, and the callback hears true at once. A binder whose
        // process has died fails isBinderAlive and goes on to a fresh bind.
        if (service?.isBinderAlive == true) {
            callback?.onBindServiceCallback(true)
            return
        }
        val appContext = context?.applicationContext
        // The intent is pinned to the system UI package, and isFirstBind rides along as an extra.
        val intent = Intent(ACTION_AD_SERVICE).setPackage(SYSTEM_UI_PACKAGE)
            .putExtra(EXTRA_FIRST_BIND, isFirstBind)
        // A null context makes appContext null and also lands here, which lets the bindService
        // call below rely on appContext being non-null.
        if (appContext?.packageManager?.resolveService(intent, 0) == null) {
            SystemUiClientLog.w(TAG, "bindServerIfNeed: no persistent ad service")
            callback?.onBindServiceCallback(false)
            return
        }
        val newConnection = object : ServiceConnection {
            // Fires on each connect, including a reconnect after the service restarts; a null
            // binder is reported as false.
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = binder
                callback?.onBindServiceCallback(binder != null)
            }

            // Only the binder is dropped. The connection stays registered, so the system can
            // reconnect it, and calls return null in the meantime.
            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
            }
        }
        // An earlier binding is released first so that two connections never stay registered at
        // once.
        unbindServer()
        // A SecurityException from a refused bind is handled like a false result, so the callback
        // still hears false.
        val bound = try {
            appContext.bindService(intent, newConnection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            SystemUiClientLog.w(TAG, "bindServerIfNeed.err", e)
            false
        }
        if (bound) {
            boundContext = appContext
            connection = newConnection
        } else {
            callback?.onBindServiceCallback(false)
        }
    }

    override fun unbindServer() {
        val oldConnection = connection ?: return
        // runCatching swallows the exception that unbindService throws for a connection it does
        // not know, so the fields below are still cleared.
        runCatching { boundContext?.unbindService(oldConnection) }
        connection = null
        boundContext = null
        service = null
    }

    /** One call to the service; null when it is not connected or the call fails. */
    private fun <T> call(code: Int, write: Parcel.() -> Unit, read: (Parcel) -> T): T? {
        // The binder is read once into a local so that a concurrent disconnect cannot null it in
        // the middle of the call.
        val binder = service ?: return null
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.write()
            binder.transact(code, data, reply, 0)
            // readException rethrows an exception the service wrote into the reply, so it lands in
            // the catch and yields null instead of being read as data.
            reply.readException()
            read(reply)
        } catch (t: Exception) {
            SystemUiClientLog.w(TAG, "call $code failed", t)
            null
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        private const val TAG = "launcher_sa_client.PersistentGlobalSearchAdServer"
        private const val SYSTEM_UI_PACKAGE = "com.android.systemui"
        private const val ACTION_AD_SERVICE = "com.oplus.systemui.action.GLOBAL_SEARCH_AD_SERVICE"
        private const val EXTRA_FIRST_BIND = "isFirstBind"
        private const val DESCRIPTOR = "com.oplus.systemui.bridge.persistent.IGlobalSearchAdServer"
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in a fixed order that the service must share,
         * so inserting a code shifts every later call.
         */
        private const val TRANSACTION_GET_AD_LIST = IBinder.FIRST_CALL_TRANSACTION
        private const val TRANSACTION_REQUEST_AD_LIST = IBinder.FIRST_CALL_TRANSACTION + 1
        private const val TRANSACTION_EXPOSURE_START = IBinder.FIRST_CALL_TRANSACTION + 2
        private const val TRANSACTION_CLICK = IBinder.FIRST_CALL_TRANSACTION + 3
        private const val TRANSACTION_PROHIBIT_RECOMMEND_APP = IBinder.FIRST_CALL_TRANSACTION + 4
        private const val TRANSACTION_REMOVE_AD_APP_CACHE = IBinder.FIRST_CALL_TRANSACTION + 5
        private const val TRANSACTION_EXPOSURE_END = IBinder.FIRST_CALL_TRANSACTION + 6
        private const val TRANSACTION_DAILY_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 7

        /**
         * Created with the companion; the private constructor makes it the only instance, so all
         * callers share one binding state.
         */
        private val sInstance = PersistentGlobalSearchAdServer()

        @JvmStatic
        fun getsInstance(): PersistentGlobalSearchAdServer = sInstance
    }
}
