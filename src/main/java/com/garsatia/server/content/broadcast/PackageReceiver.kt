/*
 * Watches for apps being installed, removed or changed, and passes the affected package name to
 * SceneSupportUtil and MultiInstanceSupportUtil. The companion object holds one shared receiver,
 * which Registrar.getInstance creates lazily. registerReceiver caches the first non-null context
 * weakly and registers at most once, guarded by a volatile flag. unregister detaches through that
 * cached context, then clears both the flag and the context, so a later registerReceiver starts
 * fresh.
 */
package com.garsatia.server.content.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.garsatia.server.content.utils.MultiInstanceSupportUtil
import com.garsatia.server.content.utils.SceneSupportUtil
import java.lang.ref.WeakReference
import logging.Logger

class PackageReceiver : BroadcastReceiver() {

    companion object {

        /**
         * Volatile because unregister reads and writes it without the lock that registerReceiver
         * holds.
         */
        @Volatile
        var receiverRegistered = false

        val registrar: Registrar = Registrar()

        var receiver: PackageReceiver? = null
    }

    /**
     * Held weakly so the receiver does not keep the context alive; if it has been collected,
     * unregister skips the platform call.
     */
    var contextRef: WeakReference<Context>? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.info("PackageReceiver", " onReceive intent = $intent")
        val dataString = intent?.dataString
        // For "package:com.example.app", substring(8) drops the eight-character prefix and yields
        // "com.example.app"; a missing data string or prefix falls to the return and nothing is
        // dispatched.
        val data = if (dataString != null && dataString.startsWith("package:")) {
            dataString.substring(8)
        } else null ?: return

        @Suppress("DEPRECATION")
        when (intent?.action) {
            // Both utilities receive the same package name and context in this order; actions not
            // listed here are ignored.
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_CHANGED -> {
                SceneSupportUtil.observePkgChange(data, context)
                MultiInstanceSupportUtil.observePkgChange(data, context)
            }
        }
    }

    class Registrar {
        /**
         * Synchronized so two concurrent first calls cannot create two receivers.
         */
        @Synchronized
        fun getInstance(): PackageReceiver {
            var result = receiver
            if (result == null) {
                result = PackageReceiver()
                Logger.info("PackageReceiver", "PackageReceiver new instance @${result.hashCode()}")
                receiver = result
            }
            return result
        }

        @Synchronized
        fun registerReceiver(context: Context?) {
            Logger.info(
                "PackageReceiver",
                "registerPackageReceiver context(@${context?.hashCode()}), isRegisterReceiver:${receiverRegistered}"
            )
            if (context == null) {
                Logger.warn("PackageReceiver", "registerPackageReceiver context is null")
                return
            }
            // Only the first context is cached; later calls with other contexts leave it unchanged
            // until unregister clears it.
            if (registrar.getInstance().contextRef == null) {
                registrar.getInstance().contextRef = WeakReference(context)
                Logger.info(
                    "PackageReceiver",
                    "registerPackageReceiver cache context(@${registrar.getInstance().contextRef?.get()?.hashCode()})!"
                )
            }

            // Failures from the platform registration are logged rather than thrown, and the flag
            // is set only after registration succeeds, so a failed attempt can be retried.
            kotlin.runCatching {
                if (!receiverRegistered) {
                    Logger.info("PackageReceiver", "registerPackageReceiver")
                    val filter = IntentFilter()
                    @Suppress("DEPRECATION")
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                    @Suppress("DEPRECATION")
                    filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                    filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
                    @Suppress("DEPRECATION")
                    filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
                    // Package broadcasts carry a package: URI, so the filter needs this scheme to
                    // match them.
                    filter.addDataScheme("package")
                    // ignore wm package
                    filter.addCategory("oplusBrEx@android.intent.action.PACKAGE_CHANGED@PACKAGE=IGNORE_WM_COMP")
                    context.registerReceiver(registrar.getInstance(), filter)
                    receiverRegistered = true
                    Logger.info("PackageReceiver", "registerPackageReceiver success!")
                }
            }.onFailure {
                Logger.error("PackageReceiver", "registerPackageReceiver context(${context.hashCode()}) error:${it.message}", it)
            }
        }

        fun unregister() {
            Logger.info(
                "PackageReceiver",
                "unRegisterPackageReceiver  mContext(@${registrar.getInstance().contextRef?.get()
                    ?.hashCode()}) isRegisterReceiver:${receiverRegistered}"
            )
            kotlin.runCatching {
                if (receiverRegistered) {
                    // The flag and cached context are reset even when the weak reference is
                    // already empty and no unregister call runs.
                    registrar.getInstance().contextRef?.get()?.unregisterReceiver(registrar.getInstance())
                    receiverRegistered = false
                    registrar.getInstance().contextRef = null
                    Logger.info("PackageReceiver", "unRegisterPackageReceiver success!")
                }
            }.onFailure {
                Logger.error(
                    "PackageReceiver",
                    "unRegisterPackageReceiver mContext(@${registrar.getInstance().contextRef?.get()
                        ?.hashCode()}) error:${it.message}", it
                )
            }
        }
    }
}
