/*
 * Holds the state of one icon surface resource used by a block animation: its request code, the
 * client that created it, the client that shows it, the surface info, the rotation and a load
 * state. A change of state from NOT_INIT or PRELOADING to FETCHED, ACTIVE or ERROR calls every
 * queued FetchCallback once and then empties the queue. reuse takes over another wrapper's
 * resource, asks that wrapper's creating client to hand the icon to the new client, and restores
 * the old state last. reset returns the wrapper to its starting values.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import android.view.SurfaceControl
import com.android.common.LauncherApplication
import com.android.common.config.ErrorLogger2
import com.android.launcher3.util.window.WindowManagerProxy
import com.oplus.basecommon.log.LogUtils
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IconSurfaceInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * openAnim is fixed at construction and only gates the scrollLeash setter; reuse picks its
 * handover path from its own openAnim parameter instead.
 */
class IconSurfaceInfoWrapper(val openAnim: Boolean) {

    companion object {
        private const val TAG = "IconSurfaceInfoWrapper"
    }

    /**
     * 资源申请时定义的请求码
     */
    var requestCode = -1

    /**
     * client端在宫格窗口时icon的container, 打开过程中可能移动了，需要同步给Client
     */
    var containerRect: Rect? = null

    /**
     * On an open-animation wrapper every write is ignored, so the leash stays null, including the
     * null written by reset. reuse passes this wrapper's leash, not the old wrapper's, to
     * openToCloseReuseIcon.
     */
    var scrollLeash: SurfaceControl? = null
        // 仅在关闭动画时保存
        set(temp) {
            if (openAnim) {
                return
            }
            field = temp
        }

    /**
     * Read once at construction; reset reads it again and reuse copies it from the old wrapper.
     */
    var rotation = WindowManagerProxy.INSTANCE.get(LauncherApplication.getAppContext()).getRotation(LauncherApplication.getAppContext())

    /**
     * 创建此资源的Client, reuse时需要同步给client
     */
    var currentClient: IBlockAnimClient? = null

    /**
     * 用来显示界面的client信息
     */
    var showClient: IBlockAnimClient? = null

    var info: IconSurfaceInfo? = null

    /**
     * The new value is stored before notifying, so a callback that reads state sees the new value.
     */
    var state: ClientIconState = ClientIconState.NOT_INIT
        set(temp) {
            val lastState = field
            field = temp

            notifyFetchedIfNeeded(temp, lastState)
        }
        get() {
            return field
        }

    /**
     * reuse sets this to true on the wrapper it takes over and to false on the wrapper that does
     * the taking.
     */
    var reused = false

    /**
     * forEach walks a snapshot of the list, so onLoaded can add or remove entries without a
     * concurrent modification error.
     */
    val fetchCallback = CopyOnWriteArrayList<FetchCallback>()

    private fun notifyFetchedIfNeeded(currentState: ClientIconState, lastState: ClientIconState) {
        LogUtils.d(TAG, "notifyFetchedIfNeeded, newState=$currentState, oldState=$lastState")
        // For example, NOT_INIT to FETCHED or PRELOADING to ERROR fires the callbacks, while
        // FETCHED to ACTIVE or any change into NOT_INIT does not.
        val lastState2Accept = lastState == ClientIconState.NOT_INIT || lastState == ClientIconState.PRELOADING
        val newState2Accept = currentState == ClientIconState.FETCHED || currentState == ClientIconState.ACTIVE || currentState == ClientIconState.ERROR
        if (lastState2Accept && newState2Accept) {
            fetchCallback.forEach {
                it?.onLoaded(this)
            }
            // Clearing the list means each queued callback runs at most once, even if the state
            // later passes through another accepted change.
            fetchCallback.clear()
        }
    }

    // 回到宫格的时候需要将icon的rect同步到Client宫格内
    private fun offsetByClientContainer(newOwner: IconSurfaceInfoWrapper) {
        val iconRect = newOwner.info?.rect
        val container = newOwner.containerRect
        LogUtils.d(TAG, "offsetByClientContainer: $iconRect, container: $container")
        container?.also {
            // An empty container leaves the rect unchanged.
            if (it.isEmpty) {
                return
            }
            val iconInfo = newOwner.info ?: return

            val dstLeft = if (iconInfo.rect.left < it.left) {
                it.left - iconInfo.rect.left
            } else if (iconInfo.rect.right > it.right) {
                it.right - iconInfo.rect.right
            } else {
                0
            }


            val dstTop = if (iconInfo.rect.top < it.top) {
                it.top - iconInfo.rect.top
            } else if (iconInfo.rect.bottom > it.bottom) {
                it.bottom - iconInfo.rect.bottom
            } else {
                0
            }

            iconInfo.rect.offset(dstLeft, dstTop)
        }
    }

    fun reset(release: Boolean = true) {
        LogUtils.d(TAG, "Reset. $this, release=$release")

        scrollLeash = null
        currentClient = null
        showClient = null
        info = null
        requestCode = -1
        fetchCallback.clear()
        // NOT_INIT is not an accepted target state, and the queue was already cleared, so no
        // callback fires here.
        state = ClientIconState.NOT_INIT
        rotation = WindowManagerProxy.INSTANCE.get(LauncherApplication.getAppContext()).getRotation(LauncherApplication.getAppContext())
    }

    fun reuse(oldIconSurface: IconSurfaceInfoWrapper, newClient: IBlockAnimClient?, openAnim: Boolean, newReqCode: Int) {
        oldIconSurface.reused = true

        // This is captured so it can be applied through the setter at the end. If this wrapper is
        // still NOT_INIT or PRELOADING and the old one is FETCHED, this wrapper's own pending
        // callbacks then fire with the copied info.
        val oldState = oldIconSurface.state
        info = oldIconSurface.info
        requestCode = oldIconSurface.requestCode
        showClient = oldIconSurface.showClient
        rotation = oldIconSurface.rotation
        // Without a creating client no handover call is made, but the copied fields, the new
        // client and the state are still applied.
        oldIconSurface.currentClient?.let {
            try {
                // On the open path the new request code and the new client replace the copied
                // ones. On the close path the old request code and showClient are kept, and the
                // icon rect is pulled into the old wrapper's container.
                if (openAnim) {
                    requestCode = newReqCode
                    it.closeToOpenReuseIcon(
                        oldIconSurface.requestCode,
                        newReqCode,
                        newClient
                    )
                    showClient = newClient
                } else {
                    it.openToCloseReuseIcon(
                        oldIconSurface.requestCode,
                        newClient,
                        scrollLeash
                    )
                    offsetByClientContainer(oldIconSurface)
                }
            } catch (e: Throwable) {
                ErrorLogger2.log("reuse failed, cause: ", e.message, TAG)
            }
        }
        currentClient = newClient
        reused = false
        // The state is set last so that callbacks fired by the setter see the info, request code
        // and client already in place.
        state = oldState

        LogUtils.d(TAG, "After reuse: ${this.toString()}")
    }

    override fun toString(): String {
        return "IconSurfaceInfoWrapper(requestCode=$requestCode, state=$state, openAnim=$openAnim, client=$currentClient" +
                " reused=$reused, scrollLeash=$scrollLeash, rotation =$rotation, info=$info, hc: ${this.hashCode()})"
    }

}
