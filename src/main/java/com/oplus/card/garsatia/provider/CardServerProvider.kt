/*
 * Guards a provider's call entry: a call is forwarded to the base ChannelServerProvider only if
 * the calling app holds PROVIDER_PERMISSION; otherwise it gets a denial Bundle.
 */
package com.oplus.card.garsatia.provider

import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.card.util.LogD
import com.oplus.channel.server.provider.ChannelServerProvider

class CardServerProvider: ChannelServerProvider(){

    companion object {
        const val TAG = "CardServerProvider"

        const val PROVIDER_AUTHORITY = "com.oplus.card.server.launcher.provider"

        /** 只有有此权限的app才可以调用Provider.call方法 */
        const val PROVIDER_PERMISSION = "com.oplus.permission.safe.ASSISTANT"

        const val CALL_RESPONSE= "response"

        const val PERMISSION_DENY = "permission_deny"
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        context?.let {
            // Checks the app on the other end of the current IPC; a call not made over IPC is
            // denied.
            val result = it.checkCallingPermission(PROVIDER_PERMISSION)
            if (result == PackageManager.PERMISSION_GRANTED) {
                LogD.log("$TAG call: $callingPackage")
                return super.call(method, arg, extras)
            }
        }

        LogD.log("$TAG permission deny: $callingPackage")

        // Reached on a null context or a denied permission; the response key maps to
        // permission_deny.
        val denyResult = Bundle()
        denyResult.putString(CALL_RESPONSE, PERMISSION_DENY)
        return denyResult
    }

    override fun getAuthority(): String {
        return PROVIDER_AUTHORITY
    }
}
