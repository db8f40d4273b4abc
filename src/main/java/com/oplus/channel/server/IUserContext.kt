/*
 * The Android calls the server makes through another user's context: provider access, change
 * notifications and service binding, with the user id they target.
 */
package com.oplus.channel.server

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.ContentObserver
import android.net.Uri

/** The context of the user the server runs for, when it is not the app's own. */
interface IUserContext {
    val userId: Int

    fun getContext(): Context

    /**
     * Nullable: no client may come back for the authority.
     */
    fun acquireUnstableContentProviderClient(authority: String): ContentProviderClient?

    fun notifyChange(uri: Uri, observer: ContentObserver?)

    /**
     * This overload passes notify flags through.
     */
    fun notifyChange(uri: Uri, observer: ContentObserver?, flags: Int)

    fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean

    fun unbindService(connection: ServiceConnection)
}
