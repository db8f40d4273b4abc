/*
 * Shows a one-time global search tooltip anchored to the all-apps search view, and hides it
 * whenever the drawer leaves a resting top state. onCreate loads or computes the authorize flag,
 * caches the screen height, and registers the state and scroll listeners; onDestroy removes them.
 * State transitions, scroll-idle events and bus events end either in checkGlobalSearchTip, which
 * schedules showCouiToolTips on a main-looper Alarm, or in dismissCouiToolTips, which cancels that
 * alarm and hides the tooltip. isShowDialogAuthorize and mIsLaunchToRecent are shared by the
 * listeners and the bus handler and decide together whether a show may happen.
 */
package com.android.launcher3.dragndrop

import android.content.Context
import android.os.Looper

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.common.config.ScreenInfo
import com.android.common.config.DebugLogHelper
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.Alarm
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.allapps.search.SearchAccessGlobalEvent
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.events.EventBus

class GlobalSearchTipsManager(val mContext: Context) : ILauncherLifecycleObserver {
    // 是否展示全局搜索二次授权弹框，true：展示
    var isShowDialogAuthorize: Boolean = false

    // 是否正在回到最近任务，为true时不弹出全局搜索Tip
    var mIsLaunchToRecent: Boolean = false
    /**
     * Created lazily on the first show and reused afterwards; it is never reset to null here, so
     * later shows only redisplay the same instance.
     */
    var mCouiToolTips: COUIToolTips? = null
    /**
     * Filled from index 1 of the display size in onCreate; it stays 0 until onCreate runs.
     */
    var mHeight = 0
    var mLauncher: Launcher? = null
    /**
     * One pending callback is shared by check and dismiss, so cancelling it before rescheduling
     * means only the latest request can fire.
     */
    private val alarm = Alarm(true, Looper.getMainLooper())

    companion object {
        private const val TAG = "GlobalSearchTipsManager"

        private const val GLOBAL_SEARCH_TIP_DELAY: Long = 100

        // Lives in the companion object, so every instance shares it. showCouiToolTips sets it to
        // true even when its conditions fail and nothing is displayed.
        var isShowing: Boolean = false
    }

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)
        EventBus.getDefault().register(this)
        mLauncher = lifecycleOwner as Launcher
        // A stored -1 means not yet computed, and the check then runs on a helper executor, so the
        // flag stays false until it finishes. A stored 1 means true, and any other value means
        // false.
        when (LauncherSharedPrefs.getShowDialogAuthorizeState(mContext)) {
            -1 -> {
                // 尚未保存过状态
                OplusExecutors.getUI_HELPER_EXECUTOR().execute {
                    // 在子线程中实时计算
                    isShowDialogAuthorize = BranchSearchHelper.isShouldShowDialog(mContext)
                    // 将计算结果保存
                    LauncherSharedPrefs.setShowDialogAuthorizeState(mContext,
                        if (isShowDialogAuthorize) 1 else 0
                    )
                }
            }
            1 -> {
                isShowDialogAuthorize = true
            }
            else -> {
                isShowDialogAuthorize = false
            }
        }

        DebugLogHelper.logBoolean("mIsShowDialogAuthorize：", TAG, isShowDialogAuthorize)

        val screens = ScreenInfo.getDisplayScreenSize(mContext)

        mHeight = screens[1]

        // 注册状态监听，抽屉页面才展示toolTips
        mLauncher?.stateManager?.addStateListener(mStateListener)
        // 注册抽屉页滑动停止监听
        mLauncher?.appsView?.activeRecyclerView?.addOnScrollListener(
            mOnScrollListener
        )
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        super.onDestroy(lifecycleOwner)
        EventBus.getDefault().unregister(this)

        // 销毁时如果底部有toolTips，直接隐藏，不播放动画
        mCouiToolTips?.dismissImmediately()

        // 移除抽屉状态监听
        mLauncher?.stateManager?.removeStateListener(mStateListener)
        // 移除抽屉页滑动停止监听
        mLauncher?.appsView?.activeRecyclerView?.removeOnScrollListener(
            mOnScrollListener
        )
        // The listeners are reached through mLauncher, so they must be removed before this is
        // cleared.
        mLauncher = null
    }

    private val mStateListener = object : StateManager.StateListener<LauncherState> {
        override fun onStateTransitionComplete(finalState: LauncherState) {
            super.onStateTransitionComplete(finalState)
            val halfScreenHeight: Float = mHeight.toFloat() / 2
            val launcher = mLauncher?.allAppsController?.progress
            // Throws if the launcher or its controller is null. With height 2400 and progress 0
            // this is 0 < 1200, so true. If mHeight is still 0, this is 0 < 0, so false and no tip
            // is shown from this path.
            val isFullyAppsView: Boolean = (mHeight * launcher!!) < halfScreenHeight
            val condition1 = finalState == LauncherState.ALL_APPS
            val condition2 = isFullyAppsView
            val condition3 = launcher == 0f

            // Progress must be exactly 0, which already implies condition2. Any other final state
            // hides the tip without animation.
            if (condition1 && condition2 && condition3 && !mIsLaunchToRecent) {
                checkGlobalSearchTip()
            } else {
                dismissCouiToolTips(false)
            }
        }

        override fun onStateTransitionStart(toState: LauncherState) {
            super.onStateTransitionStart(toState)
            // Recomputed at the start of every transition, so a flag set by the
            // HIDDEN_TIP_REQUIRED event lasts only until the next transition starts.
            mIsLaunchToRecent =
                LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext) && toState == LauncherState.OVERVIEW
            if (LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext) && toState != LauncherState.ALL_APPS) {
                dismissCouiToolTips(false)
            }
        }
    }

    /**
     * 判断是否可以弹出全局搜索tip
     */
    fun checkGlobalSearchTip() {
        alarm.cancelAlarm()
        // 延时后刷新toolTips
        alarm.setOnAlarmListener { _: Alarm? ->
            showCouiToolTips()
            // The listener clears itself after one run, so a later alarm with no new listener
            // shows nothing.
            alarm.setOnAlarmListener(null)
        }
        // While the floating icon animation is unfinished, the delay is the app launch animation
        // duration plus 300 ms; otherwise it is 100 ms.
        if (mLauncher != null && mLauncher!!.floatingIconContainer != null && !mLauncher!!.floatingIconContainer.isFinished) {
            // 有动画时，延迟时间应大于动画时间
            alarm.setAlarm(
                OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDuration() + 300L
            )
        } else {
            alarm.setAlarm(GLOBAL_SEARCH_TIP_DELAY)
        }
    }

    // 底部弹出全局搜索tips
    fun showCouiToolTips() {
        // 满足联动、首次使用、授权的情况下，底部弹出全局搜索tips
        if (LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext) && LauncherSharedPrefs.isFirstDrawerSearchGlobal(
                mContext
            ) && isShowDialogAuthorize
        ) {
            // There are three cases: the first call creates and shows the tip, a hidden tip is
            // shown again, and a tip already on screen is left alone.
            if (mCouiToolTips == null) {
                // 创建全局搜索提示tip
                mCouiToolTips = COUIToolTips(mContext, 0).apply { setDismissOnTouchOutside(false) }
                mCouiToolTips?.setContent(mContext.getString(R.string.global_search_bubble_tips))
                mCouiToolTips?.showWithDirection(
                    mLauncher?.appsView?.searchView,
                    128,
                    true,
                    0,
                    0
                )
                // 设置关闭tip回调
                mCouiToolTips?.setOnCloseIconClickListener {
                    // Clearing the first-use pref makes showCouiToolTips skip every later show.
                    LauncherSharedPrefs.setFirstDrawerSearchGlobal(mContext, false)
                    dismissCouiToolTips(true)
                }
            } else if (mCouiToolTips != null && !mCouiToolTips!!.isShowing) {
                // 已创建但未显示时重新显示
                mCouiToolTips?.showWithDirection(
                    mLauncher?.appsView?.searchView,
                    128,
                    true,
                    0,
                    0
                )
            }
        }
        isShowing = true
    }

    // 关闭toolTips
    fun dismissCouiToolTips(isAnimation: Boolean) {
        // Cancelling here stops a pending delayed show from bringing the tip back after it was
        // hidden.
        alarm.cancelAlarm()
        if (isAnimation) {
            mCouiToolTips?.dismiss()
        } else {
            mCouiToolTips?.dismissImmediately()
        }
        isShowing = false
    }

    // 抽屉页滑动停止监听
    private val mOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // 惯性/拖动滑动停止滚动时为0，手指拖动时为1，惯性滑动时为2，程序回调滑动时为0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    // Any drag or fling hides the tip at once, so it never moves along with the
                    // list.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
                        dismissCouiToolTips(false)
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val mAppsLayoutManager =
                            recyclerView.layoutManager as LinearLayoutManager

                        // A tip is scheduled again only when the list comes to rest in ALL_APPS
                        // with item 0 as the first visible position.
                        val isDrawerView = mLauncher?.stateManager?.state == LauncherState.ALL_APPS
                        val isTopRecyclerItem =
                            mAppsLayoutManager.findFirstVisibleItemPosition() == 0

                        if (isDrawerView && isTopRecyclerItem && !mIsLaunchToRecent) {
                            checkGlobalSearchTip()
                        } else {
                            dismissCouiToolTips(false)
                        }
                    }
                }
            }
        }

    /**
     * Receives events through the EventBus registration made in onCreate, choosing a branch by the
     * method string; unknown strings do nothing.
     */
    fun onBusEvent(event: SearchAccessGlobalEvent) {
        when (event.method) {
            "authorize" -> {
                isShowDialogAuthorize = false
                // Persisting 0 means a later onCreate reads the flag as false without computing it
                // again.
                LauncherSharedPrefs.setShowDialogAuthorizeState(mContext, 0)
                dismissCouiToolTips(false)
            }
            "packageReplaced" -> {
                // 重新计算BranchSearchHelper.isShouldShowDialog
                OplusExecutors.getUI_HELPER_EXECUTOR().execute {
                    // Recomputed off the main thread and stored as 1 or 0, the same way as the
                    // first-run branch in onCreate.
                    isShowDialogAuthorize = BranchSearchHelper.isShouldShowDialog(mContext)
                    LauncherSharedPrefs.setShowDialogAuthorizeState(
                        mContext,
                        if (isShowDialogAuthorize) 1 else 0
                    )
                }
            }
            "HIDDEN_TIP_REQUIRED_CLICK_ICON" -> {
                dismissCouiToolTips(false)
            }
            "HIDDEN_TIP_REQUIRED" -> {
                // Blocks checks from both listeners until the next transition start recomputes the
                // flag.
                mIsLaunchToRecent = true
                dismissCouiToolTips(false)
            }
        }
    }
}
