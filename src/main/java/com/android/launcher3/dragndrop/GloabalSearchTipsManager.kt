/*
 * Shows a tooltip bubble over the app drawer's search view that promotes global search, and hides
 * it whenever the drawer is not at rest at its top. onCreate registers on the event bus, loads or
 * computes the authorize flag, records the screen height, and attaches a state listener and a
 * scroll listener. onDestroy detaches these and must follow onCreate. Both listeners funnel into
 * showCouiToolTips or dismissCouiToolTips. Bus events can clear or recompute the flag that gates
 * showing.
 */
package com.android.launcher3.dragndrop

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ScreenInfo
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LogUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.allapps.search.SearchAccessGlobalEvent
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.Executors
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.quickstep.events.EventBus

class GloabalSearchTipsManager(val mContext: Context) : ILauncherLifecycleObserver {
    var mLauncher: Launcher? = null
    var mCouiToolTips: COUIToolTips? = null
    var mHeight: Int = 0
    /**
     * Gates the tooltip; it is mirrored in shared prefs as 1 or 0, with -1 meaning not yet
     * computed.
     */
    var isShowDialogAuthorize = false

    companion object {
        private const val TAG = "GloabalSearchTipsManager"
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)
        EventBus.getDefault().register(this)
        mLauncher = lifecycleOwner as Launcher
        // With -1 the check runs on UI_HELPER_EXECUTOR, so the flag stays false until it finishes;
        // the result is stored so later creations read it directly.
        if (LauncherSharedPrefs.getShowDialogAuthorizeState(mContext) == -1) {
            Executors.UI_HELPER_EXECUTOR.execute {
                isShowDialogAuthorize = BranchSearchHelper.isShouldShowDialog(mContext)
                LauncherSharedPrefs.setShowDialogAuthorizeState(mContext, if (isShowDialogAuthorize) 1 else 0)
            }
        } else {
            isShowDialogAuthorize = LauncherSharedPrefs.getShowDialogAuthorizeState(mContext) == 1
        }
        LogUtils.d(TAG, "mIsShowDialogAuthorize\uff1a${isShowDialogAuthorize}")

        val screenSize = ScreenInfo.getDisplayScreenSize(mContext)
        // Index 1 of the display size becomes mHeight, which the state listener compares with half
        // of itself after scaling by drawer progress.
        mHeight = screenSize[1]
        mLauncher?.stateManager?.addStateListener(mStateListener)
        mLauncher?.apply {
            // Only the recycler view active at creation gets the listener; if appsView is null, no
            // scroll listener is attached.
            appsView?.activeRecyclerView?.addOnScrollListener(mOnScrollListener)
        }
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        super.onDestroy(lifecycleOwner)
        EventBus.getDefault().unregister(this)
        mCouiToolTips?.dismissImmediately()
        mLauncher?.stateManager?.removeStateListener(mStateListener)
        mLauncher?.apply {
            appsView?.activeRecyclerView?.removeOnScrollListener(mOnScrollListener)
        }
        // Cleared after the listeners are removed, so the manager holds no launcher after
        // destruction.
        mLauncher = null
    }

    /**
     * "authorize" turns the tooltip off for good and hides it; "packageReplaced" re-runs the check
     * in the background and re-caches it without showing or hiding anything.
     */
    fun onBusEvent(event: SearchAccessGlobalEvent) {
        val method = event.method
        if ("authorize" == method) {
            isShowDialogAuthorize = false
            LauncherSharedPrefs.setShowDialogAuthorizeState(mContext, 0)
            dismissCouiToolTips()
        } else if ("packageReplaced" == method) {
            Executors.UI_HELPER_EXECUTOR.execute {
                isShowDialogAuthorize = BranchSearchHelper.isShouldShowDialog(mContext)
                LauncherSharedPrefs.setShowDialogAuthorizeState(mContext, if (isShowDialogAuthorize) 1 else 0)
            }
        }
    }

    private val mOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
            super.onScrollStateChanged(recyclerView, state)
            val launcherState = mLauncher?.stateManager?.state
            if (launcherState == LauncherState.ALL_APPS) {
                // Shown only when the list is idle or settling and cannot scroll further up, that
                // is, when it sits at its top; dragging or resting below the top hides it.
                if (state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        showCouiToolTips()
                    } else {
                        dismissCouiToolTips()
                    }
                } else {
                    dismissCouiToolTips()
                }
            }
        }
    }

    private val mStateListener = object : StateManager.StateListener<LauncherState> {
        override fun onStateTransitionComplete(state: LauncherState) {
            super.onStateTransitionComplete(state)
            val halfScreenHeight = mHeight.toFloat() / 2
            var heightBelowHalfScreen = false
            val progress = mLauncher?.let { launcher ->
                launcher.allAppsController?.let { controller ->
                    controller.progress
                }
            }
            // With mHeight 2400 and progress 0.3, currentHeight 720 is below 1200. Because showing
            // also requires progress exactly 0, currentHeight is then 0, so the half-screen test
            // always passes in that case.
            val currentHeight = mHeight * progress!!
            if (currentHeight < halfScreenHeight) {
                heightBelowHalfScreen = true
            }
            if (state == LauncherState.ALL_APPS && heightBelowHalfScreen && progress == 0f) {
                showCouiToolTips()
            } else {
                dismissCouiToolTips()
            }
        }

        override fun onStateTransitionStart(state: LauncherState) {
            super.onStateTransitionStart(state)
            // Leaving ALL_APPS hides the tooltip at transition start only when global search is
            // enabled; the completion callback hides it in every other case.
            if (LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext) &&
                state != LauncherState.ALL_APPS
            ) {
                dismissCouiToolTips()
            }
        }
    }

    fun showCouiToolTips() {
        // All three must hold: drawer global search is on, the first-time pref is still set, and
        // authorization is pending.
        if (!LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext) ||
            !LauncherSharedPrefs.isFirstDrawerSearchGlobal(mContext) ||
            !isShowDialogAuthorize
        ) {
            return
        }
        // The tooltip is built once and reused, so the close listener is attached once; later
        // calls only re-show it when hidden.
        if (mCouiToolTips == null) {
            mCouiToolTips = COUIToolTips(mContext, 0).apply {
                setDismissOnTouchOutside(false)
            }
            mCouiToolTips?.setContent(mContext.getString(R.string.global_search_bubble_tips))
            if (mCouiToolTips != null) {
                mCouiToolTips?.showWithDirection(mLauncher?.appsView?.searchView, 128, true,0,0)
            }
            // Closing via the icon clears the first-time pref, so every later call returns early.
            mCouiToolTips?.setOnCloseIconClickListener {
                LauncherSharedPrefs.setFirstDrawerSearchGlobal(mContext, false)
            }
        } else if (!mCouiToolTips!!.isShowing) {
            mCouiToolTips?.showWithDirection(mLauncher?.appsView?.searchView, 128, true,0,0)
        }
    }

    fun dismissCouiToolTips() {
        // The instance is kept for reuse; only onDestroy uses dismissImmediately.
        mCouiToolTips?.dismiss()
    }
}
