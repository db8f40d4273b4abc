/*
 * Exposes a binder stub through which another process reports recents animation events. Each
 * incoming call is passed on, with its bundle or alpha value unchanged, to every listener
 * currently in RemoteAnimationUtils.otherAppsRemoteListeners. Each call to getOtherAppsRemoteProxy
 * builds a new RPBinder, and all of them share that one listener set.
 */
package com.oplus.remoteanim

import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy
import kotlin.jvm.JvmStatic

object OtherAppsRemoteProxyHelper {
    private const val TAG = "OtherAppsRemoteProxyHelper"

    @JvmStatic
    fun getOtherAppsRemoteProxy(): IBinder = RPBinder()

    class RPBinder : IOtherAppsRemoteProxy.Stub() {

        override fun onRecentsAnimationStart(bundle: Bundle?) {
            Log.d(TAG, "onRecentsAnimationStart()")
            // Iterating the copy-on-write set walks a snapshot, so a listener that adds or removes
            // listeners during dispatch does not disturb this loop.
            RemoteAnimationUtils.otherAppsRemoteListeners.stream().forEach { listener ->
                listener.onRecentsAnimationStart(bundle)
            }
        }

        // Called per progress step, so unlike the other callbacks it is not logged.
        override fun onViewAlphaChanged(progress: Float) {
            RemoteAnimationUtils.otherAppsRemoteListeners.stream().forEach { listener ->
                listener.onViewAlphaChanged(progress)
            }
        }

        override fun onRecentsAnimationSurfaceSave(bundle: Bundle?) {
            Log.d(TAG, "onRecentsAnimationSurfaceSave()")
            RemoteAnimationUtils.otherAppsRemoteListeners.stream().forEach { listener ->
                listener.onRecentsAnimationSurfaceSave(bundle)
            }
        }

        override fun onRecentsAnimationFinished(bundle: Bundle?) {
            Log.d(TAG, "onRecentsAnimationFinished()")
            RemoteAnimationUtils.otherAppsRemoteListeners.stream().forEach { listener ->
                listener.onRecentsAnimationFinished(bundle)
            }
        }
    }
}
