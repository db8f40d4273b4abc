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
 * The provider that clients call into: arg names the client, and the method picks the
 * IServerProvider call of the business server registered under getAuthority().
 */
abstract class ChannelServerProvider : ContentProvider() {

    abstract fun getAuthority(): String

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val server = ServerChannel.getServerProviderByAuthority(getAuthority())
        LogUtil.d(TAG, "call, method=$method, clientName=$arg, server=$server")
        if (server == null || arg == null) return null
        return when (method) {
            METHOD_PULL -> CommandDataManager.encodeCommandData(server.pullCommand(arg).orEmpty())
            METHOD_COMMAND_LIST -> CommandDataManager.encodeCommandData(server.getCommandList(arg).orEmpty())
            METHOD_CALLBACK -> {
                val callbackId = extras?.getString(KEY_CALLBACK_ID)
                val data = extras?.getByteArray(KEY_DATA)
                if (callbackId != null && data != null) server.runCallback(arg, callbackId, data)
                null
            }
            METHOD_IDLE_STATE -> Bundle().apply { putInt(KEY_IDLE_STATE, server.getIdleState()) }
            else -> super.call(method, arg, extras)
        }
    }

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
        const val METHOD_PULL = "pullCommand"
        const val METHOD_COMMAND_LIST = "getCommandList"
        const val METHOD_CALLBACK = "runCallback"
        const val METHOD_IDLE_STATE = "getIdleState"
        const val KEY_CALLBACK_ID = "callbackId"
        const val KEY_DATA = "data"
        const val KEY_IDLE_STATE = "idleState"
    }
}
