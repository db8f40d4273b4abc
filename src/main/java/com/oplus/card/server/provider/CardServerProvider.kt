/*
 * Exposes the channel server as a content provider. Its call entry point checks the caller's
 * permission before handing the call to ChannelServerProvider. Denied callers get a bundle whose
 * "response" key holds "permission_deny", not an exception.
 */
package com.oplus.card.server.provider

import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.card.util.LogD
import com.oplus.channel.server.provider.ChannelServerProvider

class CardServerProvider : ChannelServerProvider() {
    companion object {
        const val TAG = "CardServerProvider"

        const val PROVIDER_AUTHORITY: String = "com.oplus.card.server.launcher.provider"
        const val PERMISSION_DENY = "permission_deny"
        const val CALL_RESPONSE = "response"

        const val PROVIDER_PERMISSION = "com.oplus.permission.safe.ASSISTANT"
    }
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Only callers holding the assistant permission reach the channel
        if (this.context?.checkCallingPermission(PROVIDER_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            LogD.log("$TAG call: $callingPackage")
            return super.call(method, arg, extras)
        } else {
            LogD.log("$TAG permission deny: $callingPackage")
            return Bundle().apply {
                putString(CALL_RESPONSE, PERMISSION_DENY)
            }
        }
    }
    /**
     * This must match the authority that CardServiceProxyManager passes to createBusinessServer.
     */
    override fun getAuthority(): String {
        return PROVIDER_AUTHORITY
    }
}
