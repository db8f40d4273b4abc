/*
 * Gives a group card the content manager that the client holds for the given context. It throws
 * NotInitException when the client returns none, so callers never receive null.
 */
package com.android.launcher3.settings

import android.content.Context
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.client.GarsatiaClient
import garsatia.content.ContentManager
import garsatia.exception.NotInitException

/** Hands the group card the client's content manager for the host's entrance. */
class DelayedDetachTask(private val client: GarsatiaClient, private val context: Context) : IContentManagerProxy {
    override fun getContentManager(): ContentManager =
        client.getContentManager(context) ?: throw NotInitException("no content manager")
}
