package com.oplus.channel.server.factory

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI

public class DefaultPuller(
  private val serverAuthority: String,
  override val clientName: String,
) : IClientPuller {

  companion object {
    private const val TAG = "DefaultPuller"
  }

  private val contextLazy = ServerDI.injectSingle<Context>()
  private val context
    get() = contextLazy.value

  private val userContext = ServerDI.injectNullable<IUserContext?>()

  private val contentUrl: String = "${ContentResolver.SCHEME_CONTENT}://$serverAuthority"

  override fun destroy() {
    // no-op
  }

  override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean {
    LogUtil.d(
      TAG,
      "fetchClient:NONE shouldForceFetch = [$shouldForceFetch] clientName = [$clientName]"
    )
    // Notifies through the user context when one is present, else through the app's
    // ContentResolver, with no flags.
    userContext?.notifyChange(Uri.parse("$contentUrl/pull/$clientName"), null)
      ?: context.contentResolver.notifyChange(Uri.parse("$contentUrl/pull/$clientName"), null)
    // A forced fetch reports false, since nothing is pulled directly; otherwise the notification
    // counts as success.
    return !shouldForceFetch
  }
}
