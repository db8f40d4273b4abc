/*
 * Process-wide singleton that binds the launcher to a drag server service in another package and
 * keeps the resulting ILauncherDrag proxy in service. bindDragSever either reuses a live binder,
 * pushing the current toggle-bar edit state to it, or starts a new bind. SC then receives the
 * binder, registers dragCallbackImpl and its extension binder with the server, and notifies
 * connectedCallback. unBindDragSever releases the connection and clears both service and
 * unbinding. Registration happens only in onServiceConnected, so dragCallbackImpl should be set
 * before the connection completes.
 */
package com.android.launcher3.dragndrop

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.overlay.OverlayKeepAliveService
import com.heytap.assist.ILauncherDrag
import com.oplus.basecommon.log.LogUtils

object DragOverWindowClient {

    private const val TAG = "LauncherClient-DragOverWindowClient"
    /**
     * Null until onServiceConnected runs. It is reset to null on disconnect, on unbind and when
     * bindService throws.
     */
    var service: ILauncherDrag? = null
    // android server 互调 binder的回调接口
    var dragCallbackImpl: LauncherDragCallbackProxy? = null
    var connectedCallback: ConnectedCallBack? = null

    // 监听服务是否绑定的 回调
    interface ConnectedCallBack {
        fun onServiceConnectedChanged(service: ILauncherDrag?)
    }

    /**
     * While this is true, bindDragSever skips the live-binder shortcut and binds again. It is
     * volatile so a write on one thread is seen by bindDragSever on another. unBindDragSever sets
     * it back to false.
     */
    @get:JvmName("isUnbinding")
    @Volatile
    var unbinding = false

    // android server 服务初始化的binder
    internal val sc = SC()

    fun bindDragSever(context: Context?) {

        // Fast path: the binder is alive and no unbind is pending. If the context is not a
        // Launcher, the cast throws inside runCatching and is only logged.
        if (dragServerBinderAlive() && !unbinding ) {
            LogUtils.toFile(TAG, "dragServerBinderAlive: service = $service")
            context?.run {
                val e = runCatching {
                    val isToggle: Boolean = (BaseActivity.fromContext(context) as Launcher).isInState(LauncherState.TOGGLE_BAR)
                    service!!.onEditStateChanged(isToggle)
                }.exceptionOrNull()

                if (e != null) {
                    LogUtils.e(TAG, "service onEditStateChanged fail: e = $e")
                }
            }
            return
        }

        LogUtils.toFile(TAG, "LauncherClient bindDragSever")

        // android 侧客户端创建
        val intent = Intent("heytap.intent.action.assistantscreen.drag.server")
        // The target package comes from a resource string. With a null context, neither the
        // package nor the bind call runs, e stays null, and nothing is logged as an error.
        intent.setPackage(context?.resources?.getString(R.string.package_assistant_screen))
        val e = context?.runCatching {
            // Bind flags come from OverlayKeepAliveService.getOverlayPriority(). Only a thrown
            // exception clears service.
            bindService(intent, sc, OverlayKeepAliveService.getOverlayPriority())
        }?.exceptionOrNull()

        if (e != null) {
            LogUtils.toFile(TAG, "Error occur while bind drag service")
            service = null
        }
    }

    fun dragServerBinderAlive():Boolean{
        // False when no service has connected yet or when the remote binder's process has died.
        return service?.asBinder()?.isBinderAlive() ?: false
    }

    fun unBindDragSever(context: Context?) {
        LogUtils.toFile(TAG, "LauncherClient unBindDragSever service:$service, context:$context")
        // With no service, the call does nothing and leaves unbinding as it is.
        if(service != null){
            val e = context?.runCatching {
                unbindService(sc)
            }?.exceptionOrNull()

            if (e != null) {
                LogUtils.toFile(TAG, "Error occur while unbind drag service, e = $e")
            }
            service = null
            unbinding = false
            LogUtils.toFile(TAG, "LauncherClient unBindDragSever done")
        }
    }

    class SC : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = ILauncherDrag.Stub.asInterface(binder)
            LogUtils.toFile(TAG, "DragOverWindowClient onServiceConnected: $service, dragCallbackImpl= $dragCallbackImpl")
            // connectedCallback is notified of a connect only when dragCallbackImpl is set,
            // whereas a disconnect always notifies it with null.
            if (dragCallbackImpl != null) {
                // 设置android server 侧回调的实例以及binder
                LogUtils.toFile(TAG, "dragCallback = ${dragCallbackImpl?.callBackImpl}")

                // 监听 binder异常
                var e = runCatching {
                    service?.setLauncherDragCallback(dragCallbackImpl)
                }.exceptionOrNull()

                if (e != null) {
                    LogUtils.e(TAG, "setLauncherDragCallback fail: e = $e")
                }

                // 扩展Binder 异常监听
                e = runCatching {
                    service?.setLauncherDragExtension(dragCallbackImpl?.dragExtensionBinder)
                }.exceptionOrNull()
                if (e != null) {
                    LogUtils.e(TAG, "setLauncherDragExtension fail: e = $e")
                }

                connectedCallback?.run {
                    onServiceConnectedChanged(service)
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
           // Android calls this when the server process goes away while the binding stays
           // registered. A later onServiceConnected can then set service again without another
           // bindDragSever call.
           service = null
            LogUtils.toFile(TAG, "DragOverWindowClient onServiceDisconnected:")
            connectedCallback?.run {
                onServiceConnectedChanged(null)
            }
        }
    }
}
