/*
 * Shows and hides a relay container in a recents view, based on RecentRelayModel's shared LiveData
 * and on a Secure settings observer. Observing starts when the recents view is attached and stops
 * when it is detached, and fold changes can also start or stop it. Data changes, layout changes
 * and recents callbacks all pass a RelayState to update. update reads that state's flags to
 * create, attach, show, tip, hide or detach the container. update does nothing while relayData has
 * no bitmap, so the data observer must store data before any state takes effect.
 */
package com.oplus.quickstep.relay

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.relay.data.RecentRelayModel
import com.oplus.quickstep.relay.data.RelayData
import com.oplus.quickstep.relay.data.RelayState
import com.oplus.quickstep.relay.widget.OplusStackRecentRelayContainer
import com.oplus.quickstep.relay.widget.RecentRelayContainer
import kotlinx.coroutines.launch

/**
 * Control the appearance of relay at different states
 * @param mRecentsView recentsView instance
 */
class RecentRelayInteraction(private val mRecentsView: OplusRecentsViewImpl<*, *>) {
    /**
     * The last state applied by update. A repeated state is ignored, so this also acts as a
     * deduplication key.
     */
    private var mRelayState: RelayState? = null
    var relayData: RelayData? = null
    var mRelayContainer: RecentRelayContainer? = null
    /**
     * When true, the next update that changes state dismisses the tips (saved and immediate) and
     * detaches the container. It keeps relayData and then clears the flag.
     */
    private var isClicked = false

    fun getRelayState() = mRelayState

    fun setClicked(click: Boolean) {
        isClicked = click
    }

    /**
     * Records whether the observers are registered, so onFoldStateChange registers or unregisters
     * only on a real transition.
     */
    private var mHasObserveData = false
    fun getRecentsView() = mRecentsView

    // The same state for callers that read it as properties.
    val relayState: RelayState?
        @JvmName("relayStateValue") get() = getRelayState()

    val recentsView: OplusRecentsViewImpl<*, *>
        @JvmName("recentsViewValue") get() = getRecentsView()

    var clicked: Boolean
        @JvmName("clickedValue") get() = isClicked()
        @JvmName("setClickedValue") set(value) = setClicked(value)

    fun onRecentAttached() {
        LogUtils.d(TAG, "onRecentAttached()")
        // Observing starts on a folded fold screen, or on a device that is neither a fold screen
        // nor a tablet. An expanded fold screen or a tablet skips it.
        if (ScreenUtils.isFoldScreenFolded() || !AppFeatureUtils.isFoldScreen() && !AppFeatureUtils.isTablet()) {
            observeData(true)
        }
    }

    fun onRecentDetached() {
        LogUtils.d(TAG, "onRecentDetached()")
        observeData(false)
    }

    private fun observeData(observe: Boolean) {
        LogUtils.d(TAG, "observeData: observe=$observe")
        val relayModel = RecentRelayModel
        val liveData = relayModel.relayData
        if (observe) {
            relayModel.relayData.observeForever(mRelayDataObserver)
            mRecentsView.context?.contentResolver?.run {
                asyncRegisterContentObserverPurely(
                    Settings.Secure.getUriFor("key_recent_style"), false, contentObserver
                )
            }
            mHasObserveData = true
        } else {
            // When observing stops, the current value is flagged bitmapInvalid. The next first
            // delivery then regenerates its icon asynchronously before the relay starts.
            mRelayContainer?.tipsView?.dismiss(false, true)
            liveData.value?.bitmapInvalid = true
            liveData.removeObserver(mRelayDataObserver)
            mRecentsView.context?.contentResolver?.run {
                asyncUnregisterObserverPurely(contentObserver)
            }
            mHasObserveData = false
        }
    }

    /**
     * Acts only for ROTATION_0 or ROTATION_180. It refreshes the dock distance first so that the
     * icon filter, scroll position and tips use the new value.
     */
    private fun updateScrollWhenChangeFromLandToPo(rotate: Int) {
        val dockView = mRecentsView.dockView
        if (rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_180) {
            dockView?.updateDockViewDistance()
            if (dockView != null) {
                mRelayContainer?.iconView?.updatePaintFilter(dockView.isLocateStartPositionAfterAnimation)
                mRelayContainer?.onDockViewScroll()
                mRelayContainer?.showTips()
                LogUtils.d(TAG, "==distance:" + dockView.dockViewDistance)
            }
        }
    }

    /**
     * Handles three cases: data gone (end the relay), first data (start the relay), and changed
     * icon (refresh the views in place). The assignment at the end then stores the latest value
     * whichever branch ran.
     */
    private val mRelayDataObserver = Observer<RelayData?> { relayData ->
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onRelayDataChanged(), it=$relayData, relayData=${this.relayData}")
        }
        // A null value or a missing bitmap ends the relay. If no task views remain either, recents
        // goes home.
        if (relayData == null || relayData.bitmap == null) {
            update(RelayState.RelayDataEnd)
            if (mRecentsView.taskViewCount == 0) {
                //东西都没了，回到桌面
                mRecentsView.goHome()
            }
        } else {
            if (this.relayData == null) {
                this.relayData = relayData

                // update returns early without a bitmap. So the icon is generated in the
                // activity's lifecycle scope, and RelayDataStart is issued only after the bitmap
                // is assigned to the same object.
                if (relayData.bitmapInvalid) {
                    mRecentsView.activity.lifecycleScope
                        .launch {
                            // Generate the missing icon asynchronously
                            val bitmap = relayData.generateIcon(mRecentsView.activity)
                            relayData.bitmap = bitmap
                            update(RelayState.RelayDataStart)
                        }
                } else {
                    update(RelayState.RelayDataStart)
                }
            } else if (this.relayData!!.iconChanged(relayData)) {
                //只更新icon
                if (mRelayContainer == null) {
                    // Without a container, the new data goes through the normal start path, which
                    // builds and attaches one.
                    this.relayData = relayData
                    update(RelayState.RelayDataStart)
                } else {
                    // With a container, the new data is pushed straight into its views, and the
                    // stack variant also updates its title and source-device text, without
                    // changing state.
                    this.relayData = relayData
                    mRelayContainer!!.iconView?.updateRelayData(relayData)
                    (mRelayContainer as? OplusStackRecentRelayContainer)?.run {
                        title.updateRelayData(this@RecentRelayInteraction.relayData)
                        fromDeviceText.updateRelayData(this@RecentRelayInteraction.relayData)
                    }
                }
            }
        }
        // Runs in every branch, so a null or bitmapless value also replaces the stored data. Later
        // update calls then return early.
        this.relayData = relayData
    }

    /**
     * Runs on the main looper when the recent-style setting changes. It tears down the container
     * and swaps the bitmap, and LayoutChangeEnd rebuilds a container of the type that matches the
     * new layout.
     */
    private val contentObserver: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            OplusStackRecentsConfig.refresh()
            LogUtils.i(TAG, "onChange: contentObserver relayData=$relayData")
            update(RelayState.LayoutChangeStart)
            mRelayContainer?.detach()
            mRelayContainer = null
            relayData?.apply {
                // Index 0 is used for the non-stack layout and index 1 for the stack layout,
                // matching the container choice in update.
                bitmap = if (!CommonSettingsValueProxy.isStackLayout()) bitmapForStack[0] else bitmapForStack[1]
            }
            update(RelayState.LayoutChangeEnd)
        }
    }

    /**
     * A zero or negative count leaves the container's translation as it is.
     */
    fun onTaskSizeChanged(count: Int) {
        if (count > 0) {
            mRelayContainer?.translationX = 0f
        }
    }

    /**
     * Applies a state transition. The branches run in a fixed order: attach, show, show tips,
     * dismiss tips, hide, detach. A state that both dismisses tips and detaches dismisses them
     * immediately before the container is removed.
     */
    fun update(state: RelayState) {
        relayData?.bitmap?:let {
            return
        }
        // Calling update twice with the same state does nothing the second time.
        if (mRelayState != state) {
            mRelayState = state
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "update(), state=${state.desc}${currentPage}, "
                            + ", relay: ${mRelayContainer == null}, ${mRelayContainer?.alpha}, ${mRelayContainer?.visibility}"
                            + ", dock: ${mRecentsView.dockView?.alpha}, ${mRecentsView.dockView?.visibility}, ${mRecentsView.dockView?.isScrolling}"
                )
            }
            if (state.attachView) {
                if (mRelayContainer == null) {
                    if (!CommonSettingsValueProxy.isStackLayout()) {
                        mRelayContainer = RecentRelayContainer(mRecentsView, this)
                    } else {
                        mRelayContainer = OplusStackRecentRelayContainer(mRecentsView, this)
                    }
                    if (mRecentsView.showEmptyMessage()) {
                        mRecentsView.forceUpdateEmptyMessage(false)
                    }
                    // A freshly built container starts unclicked, so a stale click cannot detach
                    // it on the next update.
                    isClicked = false
                }
                mRelayContainer?.iconView?.updateRelayData(relayData)
                (mRelayContainer as? OplusStackRecentRelayContainer)?.run {
                    title.updateRelayData(this@RecentRelayInteraction.relayData)
                    fromDeviceText.updateRelayData(this@RecentRelayInteraction.relayData)
                }
                // Attaches to the recents view's parent only once. It copies the recents view's
                // translationZ as the container's original Z.
                if (mRelayContainer?.parent == null) {
                    mRelayContainer?.attach(mRecentsView.parent as? ViewGroup)
                    mRelayContainer?.originalZ = mRecentsView.translationZ
                }
            }

            if (state.showView) {
                mRelayContainer?.show(state.immediately)
            }

            if (state.showTips) {
                mRelayContainer?.showTips()
            }

            // A click forces tip dismissal, saving it and skipping the animation, even for states
            // that would otherwise leave the tips alone.
            if (state.dismissTips||isClicked) {
                mRelayContainer?.tipsView?.dismiss(state.saveTipsDismiss || isClicked, state.immediately || state.detachView || isClicked)
            }

            if (state.hideView) {
                mRelayContainer?.hide(state.immediately)
            }

            if (state.detachView || isClicked) {
                mRelayContainer?.detach()
                mRelayContainer = null
                // A click-triggered detach keeps relayData, so a later state can rebuild the
                // container. A state-driven detach forgets the data.
                if(!isClicked) {
                    relayData = null
                }
                isClicked = false
            }

            // RelayDataStart seen while in OVERVIEW is stored as EnterRecent. This lets
            // onDockViewAlphaChanged forward alpha changes, and lets a later RelayDataStart pass
            // the equality check.
            if (mRecentsView.mActivity.isInState(LauncherState.OVERVIEW) &&
                mRelayState == RelayState.RelayDataStart
            ) {
                mRelayState = RelayState.EnterRecent
            }
        }
    }

    /**
     * True only when a container exists and the dock view exists and reports itself as supported.
     */
    fun relayValid() =
        mRelayContainer != null && mRecentsView.dockView != null && mRecentsView.dockView!!.isCurrentSupported

    fun isClicked() = isClicked

    fun createLastDismissAnim(
        taskCount: Int, anim: PendingAnimation, dragIndex: Int,
        currentPage: Int
    ) {
        mRelayContainer?.createLastDismissAnim(anim, taskCount, dragIndex, currentPage)
    }

    fun closeRelayTips() {
        mRelayContainer?.tipsView?.dismiss(false, true)
    }

    private var currentPage:Int = 0
    fun getCurrentPage() = currentPage

    /**
     * onCurrentPageChanged fires only when the value actually differs. Setting page 2 twice
     * triggers it once.
     */
    fun setCurrentPage(page:Int) {
        val changed = currentPage != page
        currentPage = page
        if (changed) {
            onCurrentPageChanged(page)
        }
    }

    fun onCurrentPageChanged(newPage:Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCurrentPageChanged(), currentPage=$newPage, alpha=${mRelayContainer?.alpha}, visibility=${mRelayContainer?.visibility}")
        }
        // Leaving page 0 dismisses the tips immediately, except for the stack container.
        if (newPage != 0 && mRelayContainer !is OplusStackRecentRelayContainer) {
            mRelayContainer?.tipsView?.dismiss(false, true)
        }
        // A container that is fully transparent or INVISIBLE is shown again with its tips, but
        // only while the launcher is in OVERVIEW.
        if (mRelayContainer?.alpha == 0f || mRelayContainer?.visibility == View.INVISIBLE) {
            if (mRecentsView.mActivity.isInState(LauncherState.OVERVIEW)) {
                mRelayContainer?.show(false)
                mRelayContainer?.showTips()
            }
        }
    }

    fun onWallpaperBrightnessChanged() {
        if (mRelayContainer is OplusStackRecentRelayContainer) {
            (mRelayContainer as OplusStackRecentRelayContainer).updateBackground()
        }
    }

    fun onFoldStateChange(){
        val isFoldExpand = ScreenUtils.isFoldScreenExpanded()
        LogUtils.i(TAG, "onFoldStateChange(), $mHasObserveData, ${AppFeatureUtils.isFoldScreen()}, $isFoldExpand")
        // Expanding while observing applies FoldExpand and then stops observing. Folding while not
        // observing starts it. The model is notified of the fold state in every case.
        if(mHasObserveData&&isFoldExpand){
            update(RelayState.FoldExpand)
            observeData(false)
        }else if(!mHasObserveData&&!isFoldExpand) {
            observeData(true)
        }
        RecentRelayModel.onFoldStateChange(isFoldExpand)
    }

    fun onDockViewAlphaChanged(alpha: Float) {
        LogUtils.d(TAG, "onDockViewAlphaChanged: alpha:$alpha")
        // A fully transparent dock dismisses the tips without saving and with animation.
        if (alpha == 0f) {
            LogUtils.d(
                TAG,
                "onDockViewAlphaChanged: 1 ,mRelayContainer:$mRelayContainer " +
                        ", mRelayContainer?.tipsView：${mRelayContainer?.tipsView}"
            )
            mRelayContainer?.tipsView?.dismiss(false, false)
        }
        // Alpha is forwarded only in EnterRecent, which update sets after a start in OVERVIEW or
        // which rotation sets in the stack layout.
        if (mRelayState == RelayState.EnterRecent) {
            mRelayContainer?.onDockViewAlphaChange(alpha)
        }
    }

    fun onDockViewScroll() {
        mRelayContainer?.onDockViewScroll()
    }

    fun onRecentsViewRotate(rotate: Int){
        updateScrollWhenChangeFromLandToPo(rotate)

        // Whenever tasks remain, only the scroll refresh runs, and the tip, empty-message and
        // state handling below is skipped.
        if(mRecentsView.taskViewCount>0){
            return
        }

        // True for ROTATION_0 or ROTATION_180, the same rotations that the scroll refresh acts on.
        val inLand = rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_180
        mRelayContainer?.closeTipsWhenNeed(inLand)
        if(!inLand) {
            if(!mRecentsView.showEmptyMessage()) {
                mRecentsView.updateEmptyMessage()
            }
        }
        if (CommonSettingsValueProxy.isStackLayout()) {
            // Only the stack layout changes state on rotation: EnterRecent for rotation 0 or 180,
            // ExitRecent otherwise.
            update(if(inLand) RelayState.EnterRecent else RelayState.ExitRecent)
        }
    }



    companion object {
        private const val TAG = "RecentRelayInteraction"
    }
}
