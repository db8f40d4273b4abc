/*
 * Holds process-wide state for a remote view animation: one current RemoteAnimationViewInfo in an
 * atomic reference and two copy-on-write listener sets, one fed by the binder proxy and one by
 * notifyTransaction. transferViewToSurface draws a view into a new child SurfaceControl.
 * setRemoteAnimationViewInfo releases the previous info's viewSurface unless told not to.
 * clearRemoteAnimationViewInfo drops the info only for a matching fromPackage.
 */
package com.oplus.remoteanim

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceSession
import android.view.View
import android.view.ViewRootImpl
import com.oplus.remoteanim.data.RemoteAnimationViewInfo
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

object RemoteAnimationUtils {
    private const val TAG = "RemoteAnimationUtils"

    /**
     * Replaced whole by setRemoteAnimationViewInfo and set to null by
     * clearRemoteAnimationViewInfo; readers see whichever instance is current at the moment of
     * get().
     */
    @JvmStatic
    val remoteAnimationViewInfo = AtomicReference<RemoteAnimationViewInfo>()

    @JvmStatic
    val otherAppsRemoteListeners = CopyOnWriteArraySet<IOtherAppsRemoteListener>()
    @JvmStatic
    val launcherAppsRemoteListeners = CopyOnWriteArraySet<ILauncherRemoteListener>()

    // key & value
    const val KEY_GESTURE_START = "key_gesture_start"
    const val KEY_TRANSACTION = "key_transaction"
    const val TRANSACTION_STOP = "transaction_stop"
    const val TRANSACTION_FINISH = "transaction_finish"
    const val TRANSACTION_DEFAULT = "transaction_default"

    const val KEY_CLOSING_PKG = "key_closing_pkg"

    const val KEY_VIEW_LEASH = "viewLeash"
    const val KEY_END_TARGET = "endTarget"

    const val TARGET_UNSET = 0
    const val TARGET_LAST_TASK = 4

    @JvmStatic
    fun addOtherAppsRemoteListener(listener: IOtherAppsRemoteListener) {
        otherAppsRemoteListeners.add(listener)
    }

    @JvmStatic
    fun removeOtherAppsRemoteListener(listener: IOtherAppsRemoteListener) {
        otherAppsRemoteListeners.remove(listener)
    }

    @JvmStatic
    fun clearRemoteAnimationViewInfo(remoteAnimationViewInfo: RemoteAnimationViewInfo?) {
        remoteAnimationViewInfo ?: return
        // find current info
        val currentInfo = this.remoteAnimationViewInfo.get() ?: return
        Log.d(
            TAG,
            "clearRemoteAnimationViewInfo: current = " + currentInfo.fromPackage + ", remote = " + remoteAnimationViewInfo.fromPackage
        )
        // Returns without change when either info is null. The match is by fromPackage only, so a
        // different info object from the same package still clears the current one and releases
        // its surface.
        if (remoteAnimationViewInfo.fromPackage == currentInfo.fromPackage) {
            releaseSurface(currentInfo.viewSurface)
            this.remoteAnimationViewInfo.set(null)
        }
    }

    @JvmStatic
    fun notifyTransaction(transaction: Bundle?) {
        launcherAppsRemoteListeners.stream().forEach { listener ->
            listener.notifyTransaction(transaction)
        }
    }

    @JvmStatic
    fun addLauncherRemoteListener(listener: ILauncherRemoteListener) {
        launcherAppsRemoteListeners.add(listener)
    }

    @JvmStatic
    fun removeLauncherRemoteListener(listener: ILauncherRemoteListener) {
        launcherAppsRemoteListeners.remove(listener)
    }

    @JvmStatic
    fun shouldAnimateToRemoteViewPosition(runningPackage: String?): Boolean {
        val info = remoteAnimationViewInfo.get()
        // The null check stops a null runningPackage from matching when no info is stored, since
        // null == null would be true; with a stored launchPackage "a", running "a" gives true, and
        // a null runningPackage always gives false.
        return info?.launchPackage == runningPackage && runningPackage != null
    }

    @JvmStatic
    fun releaseSurface(surfaceControl: SurfaceControl?) {
        Log.d(TAG, "releaseSurface: surfaceControl valid=${surfaceControl?.isValid}")
        // Null or already invalid controls are skipped, so a second call on the same control does
        // nothing.
        if (surfaceControl == null || !surfaceControl.isValid) {
            return
        }
        // Detaches, hides and removes the layer in one applied transaction before the local handle
        // is released.
        SurfaceControl.Transaction().apply {
            reparent(surfaceControl, null)
            hide(surfaceControl)
            remove(surfaceControl)
            apply()
        }
        surfaceControl.release()
    }

    @JvmStatic
    fun transferViewToSurface(view: View?): SurfaceControl? {
        if (view == null) {
            return null
        }
        val viewRootImpl: ViewRootImpl = view.viewRootImpl
        val shadow = View.DragShadowBuilder(view)
        val shadowSize = Point()
        val shadowTouchPoint = Point()
        // The drag shadow builder supplies the view's size and touch point, and later draws the
        // view.
        shadow.onProvideShadowMetrics(shadowSize, shadowTouchPoint)
        if (shadowSize.x < 0 || shadowSize.y < 0 || shadowTouchPoint.x < 0 || shadowTouchPoint.y < 0) {
            Log.e(TAG, "transferViewToSurface: launchView dimensions must not be negative")
            return null
        }

        // A zero width or height becomes 1x1 so the buffer size is valid; for example, 0x300
        // becomes 1x1, not 1x300.
        if (shadowSize.x == 0 || shadowSize.y == 0) {
            shadowSize.x = 1
            shadowSize.y = 1
        }
        val surfaceSession = SurfaceSession()
        // The new layer is a child of the view's window surface and is sized to the shadow.
        val screenshot: SurfaceControl = SurfaceControl.Builder(surfaceSession)
            .setName("launchView_surface")
            .setParent(viewRootImpl.surfaceControl)
            .setBufferSize(shadowSize.x, shadowSize.y)
            .setCallsite("transferViewToSurface")
            .build()
        val surface = Surface()
        surface.copyFrom(screenshot)
        var canvas: Canvas
        if (view.isHardwareAccelerated) {
            canvas = surface.lockHardwareCanvas()
        } else {
            canvas = surface.lockCanvas(null)
        }
        try {
            // Clears the buffer to transparent before drawing. The finally block posts the frame
            // even if drawing throws, so the surface is not left locked.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            shadow.onDrawShadow(canvas)
        } finally {
            surface.unlockCanvasAndPost(canvas)
        }
        return screenshot
    }

    @JvmStatic
    fun setRemoteAnimationViewInfo(
        info: RemoteAnimationViewInfo?,
        withoutRelease: Boolean = false,
    ) {
        Log.d(
            TAG,
            "setRemoteAnimationViewInfo: info non-null ${info != null}, withoutRelease = $withoutRelease"
        )
        // With withoutRelease set, the old surface stays alive while the info is replaced.
        if (!withoutRelease) {
            releaseSurface(remoteAnimationViewInfo.get()?.viewSurface)
        }
        remoteAnimationViewInfo.set(info)
    }

    interface IOtherAppsRemoteListener {
        fun onRecentsAnimationStart(transaction: Bundle?)
        fun onViewAlphaChanged(viewAlpha: Float)
        fun onRecentsAnimationSurfaceSave(transaction: Bundle?)
        fun onRecentsAnimationFinished(transaction: Bundle?)
    }

    interface ILauncherRemoteListener {
        fun notifyTransaction(transaction: Bundle?)
    }
}
