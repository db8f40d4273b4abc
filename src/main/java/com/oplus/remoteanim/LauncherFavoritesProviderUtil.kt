/*
 * Handles both sides of a remote-animation handshake. callProvider sends a named method call with
 * a Bundle to the provider at LAUNCHER_PROVIDER_URI. establishRemoteAnimationConnection takes a
 * caller package, arg and extras, checks the caller, and stores or clears that package's binder in
 * OtherAppsRemoteAnimationProxy. It then answers with a fresh binder from
 * LauncherRemoteProxyHelper. Both binders travel under EXTRA_REMOTE_ANIMATION, and the caller's
 * own package travels under EXTRA_CALL_PACKAGE.
 */
package com.oplus.remoteanim

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy

import kotlin.jvm.JvmStatic

object LauncherFavoritesProviderUtil {

    const val EXTRA_CALL_PACKAGE = "extra_call_package"
    const val EXTRA_REMOTE_ANIMATION = "extra_remote_animation"
    const val METHOD_ESTABLISH_CONNECTION = "establish_remote_animation_connection"
    /**
     * The arg string is the same text as the method name.
     */
    const val ARG_ESTABLISH_CONNECTION = METHOD_ESTABLISH_CONNECTION
    private val LAUNCHER_PROVIDER_URI = Uri.parse("content://com.android.launcher.OplusFavoritesProvider")
    private const val TAG = "LauncherFavoritesProviderUtil"

    @JvmStatic
    fun callProvider(context: Context?, methodName: String, arg: String, bundle: Bundle): Bundle? {
        // Remains null unless a provider call completes, so every early exit and any failure
        // yields null.
        var resultBundle: Bundle? = null
        if (context == null) {
            Log.e(TAG, "callProvider, context is null so return")
            return null
        }
        Log.d(TAG, "callProvider, methodName=$methodName, arg=$arg")
        val resolver = context.contentResolver
        if (resolver != null) {
            // An unstable client lets the provider's process die without taking this process with
            // it; null means no provider matched the URI.
            val client = resolver.acquireUnstableContentProviderClient(LAUNCHER_PROVIDER_URI)
            if (client != null) {
                // The call is wrapped so the client is still closed when it throws; the exception
                // is only logged afterwards.
                val result = runCatching {
                    resultBundle = client.call(methodName, arg, bundle)
                }
                Log.d(TAG, "callProvider, close connection")
                client.close()
                result.exceptionOrNull()?.let {
                    Log.e(TAG, "callProvider, exception = $it")
                }
            }
        }
        return resultBundle
    }

    @JvmStatic
    fun establishRemoteAnimationConnection(callingPackage: String?, arg: String?, extras: Bundle?): Bundle? {
        Log.d(TAG, "establishRemoteAnimationConnection, caller:$callingPackage,arg:$arg")
        extras ?: run {
            Log.d(TAG, "establishRemoteAnimationConnection, extras is null")
            return null
        }
        // A missing key yields "", which the next check rejects the same way as null.
        val fromPackage: String? = extras.getString(EXTRA_CALL_PACKAGE, "")
        var proxy: IOtherAppsRemoteProxy? = null
        if (fromPackage.isNullOrEmpty()) {
            Log.d(TAG, "establishRemoteAnimationConnection: fromPackage is null or empty")
            return null
        } else if (fromPackage != callingPackage) {
            Log.w(TAG, "establishRemoteAnimationConnection: fromPackage=$fromPackage does not match caller:$callingPackage")
            return null
        } else {
            // A null or missing binder gives a null proxy, which takes the clear branch below.
            proxy = IOtherAppsRemoteProxy.Stub.asInterface(extras.getBinder(EXTRA_REMOTE_ANIMATION))
            proxy?.let {
                OtherAppsRemoteAnimationProxy.addProxy(fromPackage, it)
            } ?: run {
                Log.d(TAG, "establishRemoteAnimationConnection: remoteAnimationProxy is null, so we clear old proxy if possible")
                OtherAppsRemoteAnimationProxy.clearProxy(fromPackage)
            }
            // A caller that sent no binder has its old proxy removed and gets null instead of the
            // launcher binder.
            proxy ?: return null
        }
        // Each successful handshake returns a newly created launcher-side binder.
        return Bundle().apply {
            putBinder(EXTRA_REMOTE_ANIMATION, LauncherRemoteProxyHelper.getLauncherRemoteProxy())
        }
    }
}
