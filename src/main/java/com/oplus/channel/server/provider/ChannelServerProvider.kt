/*
 * The content provider entry point for clients. call looks up the business server registered for
 * this provider's authority and dispatches on the method name. The arg parameter is the client
 * name, and when it or the server is missing the call returns null. A pull hands over and clears
 * the client's cached commands, a callback routes data to runCallback, and an idle query returns
 * the server's idle state. The CRUD methods are inert.
 */
package com.oplus.channel.server.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.utils.LogUtil

/**
 * The provider that clients call into: arg names the client, and the method picks what the
 * business server registered under getAuthority() does for it.
 */
abstract class ChannelServerProvider : ContentProvider() {

    abstract fun getAuthority(): String

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Looked up on every call, so a server registered after the provider is created is still
        // found.
        val server = ServerChannel.getServerProviderByAuthority(getAuthority())
        LogUtil.d(TAG, "call, method=$method, clientName=$arg, server=$server")
        if (server == null || arg == null) return null
        return when (method) {
            METHOD_PULL -> {
                // Taking the commands wakes a proxy waiting for this client to pull; the client then
                // gets what the proxy cached for it, as a call-pull would hand it over.
                server.pullCommand(arg)
                // Encoded before the cache entry is removed below, since the encode reads that
                // entry.
                val result = CommandDataManager.queryCacheCommandData(arg)?.encodeCacheCommandData(arg, null)
                CommandDataManager.removeCachedCommandData(arg, null)
                // An empty Bundle rather than null when nothing was cached.
                result ?: Bundle()
            }
            METHOD_CALLBACK -> {
                val callbackId = extras?.getString(KEY_CALLBACK_ID)
                val data = extras?.getByteArray(KEY_DATA)
                // The callback is skipped when either extra is missing, and the client always gets
                // null.
                if (callbackId != null && data != null) server.runCallback(arg, callbackId, data)
                null
            }
            // Sent in the Bundle under KEY_IDLE_STATE.
            METHOD_IDLE_STATE -> Bundle().apply { putInt(KEY_IDLE_STATE, server.getIdleState()) }
            else -> super.call(method, arg, extras)
        }
    }

    /**
     * No table is served, so queries always give null.
     */
    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        private const val TAG = "ChannelServerProvider"
        /**
         * Method names and extras keys that clients must send in call.
         */
        const val METHOD_PULL = "pull"
        const val METHOD_CALLBACK = "runCallback"
        const val METHOD_IDLE_STATE = "getIdleState"
        const val KEY_CALLBACK_ID = "callbackId"
        const val KEY_DATA = "data"
        const val KEY_IDLE_STATE = "idleState"
    }
}
