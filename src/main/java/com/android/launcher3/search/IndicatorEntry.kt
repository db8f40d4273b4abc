/*
 * Controls the entry shown on the home-screen page indicator. It decides whether the
 * OplusPageIndicator is in state 1, 2 or 4, animates changes between these states, and launches
 * the search or Breeno app when the entry is used. Settings come from feature flags and
 * LauncherSharedPrefs through the companion's static helpers, and each instance caches the results
 * in mIsSupport, mIsEntryEnableState and mEntryType. updateContent derives the state from the
 * launcher state, while doReplaceAnimation applies states that callers request, delaying them
 * through a main-looper Handler or until a Breeno window transition ends. startIndicatorApp builds
 * the launch intent and starts it at once, after the launcher resumes, or after ending a running
 * recents transition.
 */
package com.android.launcher3.search

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.IconUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.settings.LauncherSettingsFragment
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.folder.Folder
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.BreenoItemInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.statistics.WidgetCardStatisticsManager
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.zoomwindow.OplusZoomWindowManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each instance keeps one launcher and one page indicator for its lifetime and reads and writes
 * that indicator's current and fake state; the Handler and the coroutine in updateContent both run
 * on the main thread.
 */
class IndicatorEntry(launcher: Launcher, pageIndicator: OplusPageIndicator) {

    /**
     * Set from the feature flags here and again in init and reInitEnableState; when false,
     * doReplaceAnimation and cancelReplaceAnimation return without doing anything.
     */
    private var mIsSupport: Boolean = isSupportIndicatorEntry()
    private var mIsEntryEnableState: Boolean = getEntryEnabledDefaultValue()
    /**
     * Last applied entry type; setIndicatorEntryType compares against it to choose between a full
     * changeSupportState and a plain content refresh.
     */
    private var mEntryType: Int = INDICATOR_ENTRY_TYPE_BREENO
    /**
     * Holds the resolved target state when the entry is disabled, or the indicator's current state
     * once the fake state is set; -1 until either happens.
     */
    private var mRealToState = -1
    private var mWallpaperColor = 0
    /**
     * Carries forceReplace from a delayed request to the MSG_SHOW_SEARCH_ENTRY replay, so the
     * replay can still run outside LauncherState.NORMAL; cancelReplaceAnimation and
     * resetForceState clear it.
     */
    private var mIsForceAnim = false
    private var mStateAnimation: IndicatorEntryStateAnimation? = null
    /**
     * MSG_SHOW_SEARCH_ENTRY replays a delayed show request, and MSG_SET_FAKE_INDICATOR_STATE ends
     * the 400 ms fake-state hold started in doReplaceAnimation.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The replay passes delay false and target state 1, so it gets past the delay
                // check and animates directly.
                MSG_SHOW_SEARCH_ENTRY -> doReplaceAnimation(
                    true,
                    false,
                    1,
                    mIsForceAnim
                )

                MSG_SET_FAKE_INDICATOR_STATE -> setIndicatorFakeState()
            }
        }
    }
    /**
     * Passed to checkAllTransitionEnded so that a replace deferred by onWindowAnimation runs once
     * the app transitions finish; when no runner is pending it has no effect.
     */
    private val mBreenoWindowAnimationEndCallback = Runnable { runDelayedReplaceAnim() }
    /**
     * The last request that reached the recording step of doReplaceAnimation; the deferred replay
     * and checkTransitionEndedState reuse its arguments. It starts with target state 2.
     */
    private val mDoReplaceData = DoReplaceData(false, false, 2, false)
    private var mLauncher = launcher
    private var mIndicator: OplusPageIndicator = pageIndicator
    private var mSearchAppLaunchAnim = SearchAppLaunchAnimationRunner()
    /**
     * Non-null only while a replace waits for a Breeno window transition; during that time
     * updateContent returns at once, and doPendingReplaceAnimation clears it before replaying.
     */
    private var mDelayDoReplaceAnimRunner: Runnable? = null
    /**
     * True while startIndicatorApp runs, so isEntrySearchOpenRunning reports an opening before the
     * launch animation has started.
     */
    private var isInStartSearchActivity : Boolean = false

    init {
        // Runs after the property initializers, so the launcher's stored switch value replaces the
        // default from getEntryEnabledDefaultValue and the stored type replaces the Breeno
        // default.
        mIsSupport = isSupportIndicatorEntry()
        mIsEntryEnableState = isEntryEnable(launcher)
        mEntryType = getIndicatorEntryType(launcher)
    }

    /**
     * Rebuilds everything that depends on the entry configuration: the cached flags, then the
     * indicator height, resources, paint and blur, then the Breeno config, and finally a relayout
     * through updateContent(true).
     */
    fun changeSupportState() {
        // When reached through setIndicatorEntryType, mEntryType already holds the new type. The
        // nested setIndicatorEntryType call that initEntryEnableState makes in menu mode then
        // finds the type unchanged when the stored type matches, and only refreshes content
        // instead of recursing.
        reInitEnableState()
        LogUtils.d(TAG, "changeSupportState, mIsSupport = $mIsSupport")
        mLauncher.deviceProfile.mPageIndicatorParam.updateIndicatorHeight()
        mIndicator.initIndicatorResource()
        mIndicator.initIndicatorPaint(WallpaperResolver.isWorkspaceWpBright())
        mIndicator.onBlurEnableStateChanged()
        // 使用Breeno入口时重新初始化Breeno配置
        if (isUsingBreenoEntry()) {
            BreenoIndicatorConfigSettingManager.getInstance().init()
        } else {
            // Without the Breeno entry, the settings observer is dropped and the version code is
            // reset to 0.
            BreenoIndicatorConfigSettingManager.getInstance().run {
                unregisterSettingsObserver()
                updateVersionCode(0)
            }
        }
        // updateContent(true) ends with requestLayout, so the recomputed indicator height takes
        // effect.
        updateContent(true)
    }

    /** The dock background switch changed: the brand places the indicator again, then relayout. */
    fun updateBottomMargin(isDockerBgOn: Boolean) {
        LogUtils.d(TAG, "updateBottomMargin, isDockerBgOn = $isDockerBgOn")
        com.android.launcher.custom.OplusToolUtils.updateBottomMargin(mLauncher)
        updateContent(true)
    }

    /**
     * @param delay 为true且需要显示搜索入口时，延迟1s再执行
     */
    fun doReplaceAnimation(showSearchEntry: Boolean, delay: Boolean, toState: Int, forceReplace: Boolean) {
        // The public overload never marks a call as following a transition end; only
        // doPendingReplaceAnimation passes true.
        doReplaceAnimation(showSearchEntry, delay, toState, forceReplace, transitionEnded = false)
    }

    fun getSearchAppLaunchAnimRunner(): SearchAppLaunchAnimationRunner {
        return mSearchAppLaunchAnim
    }

    fun isEnable(): Boolean {
        return mIsSupport && mIsEntryEnableState
    }

    fun isSupport(): Boolean {
        return mIsSupport
    }

    fun updateBackground(wallpaperColor: Int) {
        // Skips the redraw when the color is unchanged; because mWallpaperColor starts at 0, a
        // first call with 0 also does nothing.
        if (wallpaperColor != mWallpaperColor) {
            mIndicator.updateBackground(wallpaperColor)
            mWallpaperColor = wallpaperColor
            mIndicator.postInvalidate()
        }
    }

    /**
     * Applies one of three configurations and removes the switch caches that do not belong to it;
     * if none of the three applies, nothing changes.
     */
    private fun initEntryEnableState(context: Context) {
        FileLog.d(TAG, "initEntryEnableState")
        // Menu mode: the entry type alone decides, so both boolean switch caches are deleted after
        // the type is applied.
        if (isSupportIndicatorEntryMenu()) {
            setIndicatorEntryType(getIndicatorEntryType(context))
            FileLog.d(TAG, "remove search and breeno switch state cache.")
            BottomSearchDecoupleFeature.checkSearchSwitchBeforeOta(context)
            LauncherSharedPrefs.delete(context, IS_SEARCH_ENTRY_ENABLE)
            LauncherSharedPrefs.delete(context, IS_BREENO_ENTRY_ENABLE)
        } else if (isSupportBreenoSwitch()) {
            // Breeno switch mode: applies the stored switch (default true) and writes it back when
            // it is missing, so later reads return that stored value.
            val isBreenoSwitchEnable = isBreenoSwitchEnable(context)
            updateIndicatorEntryState(isBreenoSwitchEnable)
            BottomSearchDecoupleFeature.checkSearchSwitchBeforeOta(context)
            if (!LauncherSharedPrefs.hasValue(context, IS_BREENO_ENTRY_ENABLE)) {
                setBreenoSwitchEnable(context, isBreenoSwitchEnable)
            }
            FileLog.d(TAG, "remove search switch state cache.")
            // 去掉搜索切换in/ex开关的缓存
            LauncherSharedPrefs.delete(context, IS_SEARCH_ENTRY_ENABLE)
        } else if (isSupportSearchSwitch()) {
            // isSearchSwitchEnable may first rewrite the stored value from the bottom-search
            // setting and then read it.
            val isSearchSwitchEnable = isSearchSwitchEnable(context)
            updateIndicatorEntryState(isSearchSwitchEnable)
            // Persists the computed value only when nothing is stored yet.
            if (!LauncherSharedPrefs.hasValue(context, IS_SEARCH_ENTRY_ENABLE)) {
                setSearchSwitchEnable(context, isSearchSwitchEnable)
            }
            FileLog.d(TAG, "remove breeno switch state cache.")
            // 去掉语音切换in/ex开关的缓存
            LauncherSharedPrefs.delete(context, IS_BREENO_ENTRY_ENABLE)
        }
    }

    fun resetForceState() {
        mIsForceAnim = false
    }

    fun isEntrySearchOpenRunning(): Boolean {
        // Covers both the launch in progress inside startIndicatorApp and the launch animation run
        // by mSearchAppLaunchAnim.
        return isInStartSearchActivity || mSearchAppLaunchAnim.isOpenAnimRunning()
    }

    fun isStateAnimRunning(): Boolean {
        // A queued delayed show message also counts as running, so callers treat a pending replace
        // like an active one.
        return (mStateAnimation?.isRunning() == true) || mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)
    }

    @VisibleForTesting
    fun isStateAnimRunningWithoutMsgCheck(): Boolean {
        return mStateAnimation?.isRunning() == true
    }

    fun isStateBgAnimRunning(): Boolean {
        return mStateAnimation?.isBgAnimRunning() == true
    }

    fun cancelScrollXAnim() {
        mStateAnimation?.cancelScrollXAnim()
    }

    fun shouldShowFixedIndicator(): Boolean {
        // State 2, the fixed indicator, is only chosen in these three launcher states.
        return mLauncher.isInState(LauncherState.NORMAL)
            || mLauncher.isInState(LauncherState.BACKGROUND_APP)
            || mLauncher.isInState(LauncherState.OVERVIEW)
    }

    /**
     * Stops an active or queued replace and then recomputes the state; the force flag is cleared
     * even when nothing is running.
     */
    fun cancelReplaceAnimation() {
        if (!isSupport()) {
            return
        }
        mIsForceAnim = false
        val isRunning = isStateAnimRunning()
        LogUtils.d(TAG, "cancelReplaceAnimation, running = $isRunning")
        mIndicator.resetBgOffsetIfNeed()
        if (isRunning) {
            mStateAnimation?.cancel()
            if (mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)) {
                mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            }
            // Recomputes the state from the launcher after the cancel, redrawing without a
            // relayout.
            updateContent(false)
        }
    }

    /**
     * Derives the indicator state from the launcher instead of from a request, and starts a state
     * animation when it differs from the current state. The work runs in a main-dispatcher
     * coroutine, so the decisions use the launcher and indicator state at the time the coroutine
     * runs.
     */
    fun updateContent(reLayout: Boolean) {
        // 当mDelayDoReplaceAnimRunner不为空时直接return出去，不重置mIndicator的是否启动动画的状态
        // 等待最后执行结束后自行重置
        if (mDelayDoReplaceAnimRunner != null) {
            LogUtils.i(TAG, "updateContent has DelayDoReplaceAnimRunner, ignore this updateContent.")
            return
        }

        // Captured at call time only for the log; the decisions below query the launcher again
        // inside the coroutine.
        val launcherState = (mLauncher.stateManager.state as LauncherState)
        FileLog.d(TAG, "updateContent mLauncher.state: $launcherState callers: ${Debug.getCallers(10)}")
        mLauncher.lifecycleScope.launch(Dispatchers.Main) {
            // Any running or queued replace is cancelled first, so it cannot overwrite the state
            // chosen here.
            cancelReplaceAnimation()

            val currentState = mIndicator.currentState
            FileLog.d(
                TAG,
                "updateContent currentState: $currentState" +
                        " mIndicator.isIndicatorEntryEnable: ${mIndicator.isIndicatorEntryEnable()}" +
                        " mLauncher.state: $launcherState ${mLauncher.stateManager.state}" +
                        " mIsSupport: $mIsSupport" +
                        " mIndicator.isFolderHost: ${mIndicator.isFolderHost()}" +
                        " mIsEntryEnableState: ${mIsEntryEnableState}" +
                        " shouldShowFixedIndicator: ${shouldShowFixedIndicator()}"
            )
            // With the entry enabled, a launcher in BACKGROUND_APP keeps whatever state the
            // indicator already has.
            if (mIsEntryEnableState && mLauncher.isInState(LauncherState.BACKGROUND_APP)) {
                FileLog.d(TAG, "updateContent launcher is in background")
                return@launch
            }

            // Examples: indicator entry enabled with the launcher in NORMAL gives 1; supported,
            // not a folder host, entry disabled and launcher in NORMAL, BACKGROUND_APP or OVERVIEW
            // gives 2; entry enabled with the launcher in OVERVIEW gives 4.
            val newState = when {
                mIndicator.isIndicatorEntryEnable() && mLauncher.isInState(LauncherState.NORMAL) -> {
                    1
                }

                mIsSupport && !mIndicator.isFolderHost() && !mIsEntryEnableState && shouldShowFixedIndicator() -> {
                    2
                }

                else -> {
                    4
                }
            }

            // Bitwise overlap of the two states. With single-bit values it is 0 for distinct
            // states, so a change from 4 to 1 gives needDraw false.
            val needDraw = (currentState and newState) != 0
            if (currentState != newState) {
                //indicator动画
                mStateAnimation = IndicatorEntryStateAnimation(
                    mIndicator,
                    newState == 1,
                    newState,
                    needDraw
                )
                mStateAnimation?.start()
                LogUtils.d(TAG, "updateContent, mStateAnimation = $mStateAnimation isRunning= ${mStateAnimation?.isRunning()}")
            }

            //hint indicator是否显示
            mIndicator.setState(newState)
            // The new state is applied above even when no animation started, which keeps the
            // indicator in step with the launcher.
            mIndicator.resetBgOffsetIfNeed()
            // requestLayout remeasures the indicator, while postInvalidate only redraws it.
            if (reLayout) {
                mIndicator.requestLayout()
            } else {
                mIndicator.postInvalidate()
            }
        }
    }

    fun initViewStateIfNeeded() {
        updateContent(false)
    }

    /**
     * Updates the cached switch, then recomputes the state with a relayout.
     */
    fun updateIndicatorEntryState(enable: Boolean) {
        setEntryEnableState(enable)
        updateContent(true)
    }

    fun setIndicatorEntryType(type: Int) {
        // Types other than search and Breeno, such as INDICATOR_ENTRY_TYPE_NONE, disable the
        // entry. A switch between search and Breeno needs the full changeSupportState, while
        // repeating the same type only refreshes content.
        if (type != INDICATOR_ENTRY_TYPE_SEARCH && type != INDICATOR_ENTRY_TYPE_BREENO) {
            mEntryType = type
            setEntryEnableState(false)
            updateContent(true)
        } else {
            setEntryEnableState(true)
            // mEntryType is assigned before changeSupportState. Its nested call back into this
            // method, made through initEntryEnableState in menu mode, therefore sees the type as
            // unchanged when the stored type matches.
            if (mEntryType != type) {
                mEntryType = type
                changeSupportState()
            } else {
                updateContent(true)
            }
        }
    }

    /**
     * 过渡动画结束后，若目标状态与记录的不一致，则按记录的参数重新执行doReplaceAnimation
     */
    private fun checkTransitionEndedState(transitionEnded: Boolean, toState: Int): Boolean {
        // Acts only after a transition end: when the requested state differs from the recorded
        // request, the indicator is set to the passed state and the recorded request is replayed
        // as an ordinary call.
        if (transitionEnded && toState != mDoReplaceData.toState) {
            LogUtils.d(TAG, "checkTransitionEndedState, toState:$toState doReplaceData:$mDoReplaceData")
            mIndicator.setState(toState, false)
            doReplaceAnimation(
                mDoReplaceData.showSearchEntry,
                mDoReplaceData.delay,
                mDoReplaceData.toState,
                mDoReplaceData.forceReplace,
                false
            )
            return true
        }
        return false
    }

    private fun doPendingReplaceAnimation() {
        // Cleared first so updateContent stops ignoring calls; if a Breeno window transition is
        // still running, onWindowAnimation may set a new runner during the replay.
        mDelayDoReplaceAnimRunner = null
        doReplaceAnimation(
            mDoReplaceData.showSearchEntry,
            mDoReplaceData.delay,
            mDoReplaceData.toState,
            mDoReplaceData.forceReplace,
            transitionEnded = true
        )
    }

    private fun runDelayedReplaceAnim() {
        // Called from the transition-end callback; without a pending runner the callback does
        // nothing.
        mDelayDoReplaceAnimRunner?.run()
    }

    fun skipStateAnimaToEnded(endRunner: Runnable?) {
        // endRunner runs synchronously after skipToEnd; doRealStartIndicatorApp uses this to start
        // the activity only after the state animation has been finished.
        mStateAnimation?.skipToEnd()
        endRunner?.run()
    }

    /**
     * Applies a requested state change through a chain of guards: unsupported or folder host,
     * replay mismatch, hovering, launcher not in NORMAL without force, workspace switching,
     * delayed show, same state, and Breeno window transition. Only a request that passes every
     * guard starts an IndicatorEntryStateAnimation.
     */
    private fun doReplaceAnimation(showSearchEntry: Boolean, delay: Boolean, toState: Int, forceReplace: Boolean, transitionEnded: Boolean) {
        val currentState = mIndicator.currentState
        val fakeState = mIndicator.fakeState
        val caller = Debug.getCallers(5)
        LogUtils.d(
            TAG,
            "doReplaceAnimation, showSearchEntry=$showSearchEntry," +
                    " delay=$delay, mCurrentState= ${currentState}fakeState=$fakeState, toState=$toState, isTransitionEnded=$transitionEnded, caller=$caller"
        )
        if (!mIsSupport || mIndicator.isFolderHost()) {
            return
        }

        if (checkTransitionEndedState(transitionEnded, toState)) {
            return
        }

        if (mIndicator.hoverStateHasChanged) {
            LogUtils.i(TAG, "doReplaceAnimation, ignore as hovering")
            return
        }

        // animateOut starts as the enable state and is cleared below for a change between states
        // whose values differ by 2.
        var animateOut = mIsEntryEnableState
        val finalState: Int
        // With the entry disabled, a show request always targets state 2 whatever toState is; for
        // example, showSearchEntry true with toState 1 gives 2. With the entry enabled, toState is
        // used as given.
        if (!mIsEntryEnableState) {
            finalState = if (showSearchEntry) 2 else toState
            mRealToState = finalState
        } else {
            finalState = toState
        }
        // forceReplace lets a request through outside LauncherState.NORMAL; the workspace
        // switching check below still applies.
        if (!mLauncher.isInState(LauncherState.NORMAL) && !forceReplace) {
            //当前不在主桌面
            LogUtils.d(TAG, "doReplaceAnimation, ignore as other launcher state")
            return
        }
        if (mLauncher.workspace.isSwitchingState) {
            //主桌面在切换状态
            LogUtils.d(TAG, "doReplaceAnimation, ignore as state switching")
            return
        }
        LogUtils.d(TAG, "doReplaceAnimation, showSearchEntry = $showSearchEntry, delay = $delay")
        // Delayed show requests are not recorded yet. The message replaces any earlier one,
        // remembers forceReplace, and fires after DELAY_RESTORE (1000 ms) through the Handler with
        // target state 1.
        if (showSearchEntry && delay) {
            mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            mIsForceAnim = forceReplace
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_SEARCH_ENTRY, DELAY_RESTORE)
            return
        }
        // Recorded only after the delay check, so the deferred replay and the transition-end check
        // use the latest request that actually got this far.
        mDoReplaceData.record(showSearchEntry, delay, toState, forceReplace)
        // Compared with the resolved final state; a queued delayed show is dropped as well, since
        // the indicator is already where this newer request wants it.
        if (mIndicator.currentState == finalState) {
            if (mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)) {
                mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            }
            LogUtils.d(TAG, "Ignore as change to an existing state")
            return
        }

        // Receives toState, not finalState, so with the entry disabled and showSearchEntry true,
        // the window check still sees the caller's toState.
        val isAnimWindow = onWindowAnimation(toState)
        if (isAnimWindow) {
            return
        }
        // Among states 1, 2 and 4, a difference of 2 occurs only between 2 and 4; that change runs
        // with animateOut false.
        val diff = Math.abs(mIndicator.currentState - finalState)
        if (diff == 2) {
            animateOut = false
        }
        // A queued delayed show is dropped so it cannot replace this newer request later.
        mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
        mHandler.hasMessages(MSG_SET_FAKE_INDICATOR_STATE) {
            mHandler.removeMessages(MSG_SET_FAKE_INDICATOR_STATE)
        }
        // mStateAnimation holds one animation at a time; the old one is cancelled before the field
        // is replaced.
        mStateAnimation?.cancel()
        mIndicator.resetBgPadding()
        mIsForceAnim = forceReplace
        mStateAnimation = IndicatorEntryStateAnimation(mIndicator, showSearchEntry, finalState, animateOut)
        mStateAnimation?.start()
        val curState = mIndicator.currentState
        // The second argument is false while a deferred runner is pending and for a replay after a
        // transition end.
        mIndicator.setState(finalState, mDelayDoReplaceAnimRunner == null && !transitionEnded)

        val isBreenoEntry = isUsingBreenoEntry()

        // Example: going from 4 to 1 with the Breeno entry and animateOut true keeps fake state 4
        // for 400 ms; MSG_SET_FAKE_INDICATOR_STATE then copies the real current state into the
        // fake state through setIndicatorFakeState.
        if (curState == 4 && finalState != 4 && isBreenoEntry && animateOut) {
            // 先保持假状态4，400ms后再设置为真实状态
            mIndicator.setFakeState(4)
            mHandler.sendEmptyMessageDelayed(MSG_SET_FAKE_INDICATOR_STATE, 400L)
        }
    }

    /**
     * Returns true when the request must not run now. It is dropped while a Breeno window is
     * opening and the target is 4; otherwise it is deferred until all app transitions end.
     */
    private fun onWindowAnimation(state: Int): Boolean {
        //若在动画窗口，则延迟执行doReplaceAnimation
        val entryWindowAnimState = getEntryWindowAnimState()
        if (entryWindowAnimState != EntryWindowAnimState.NONE) {
            if (entryWindowAnimState == EntryWindowAnimState.OPENING && state == 4) {
                LogUtils.d(TAG, "indicatorEntry is in opening window, ignore to ALL_INDICATOR_STATE animation")
                return true
            }

            // Each deferral replaces the runner, and since mDoReplaceData was recorded before this
            // call, the replay uses the newest request.
            mDelayDoReplaceAnimRunner = Runnable { doPendingReplaceAnimation() }

            val currentState = mIndicator.currentState
            LogUtils.d(TAG, "doReplaceAnimation entryWindowAnimState=$entryWindowAnimState, delay do $currentState -> $state")
            // When all transitions end, the callback calls runDelayedReplaceAnim, which runs this
            // runner and so doPendingReplaceAnimation.
            mLauncher.appTransitionManager?.checkAllTransitionEnded(mBreenoWindowAnimationEndCallback)
            return true
        }
        return false
    }

    private fun getEntryWindowAnimState(): EntryWindowAnimState {
        // Returns NONE when there is no transition manager or all transitions have ended;
        // otherwise looks for Breeno records that match the direction of the running animation.
        val appTransitionManager = mLauncher.appTransitionManager ?: return EntryWindowAnimState.NONE
        if (appTransitionManager.checkAllTransitionEnded()) {
            return EntryWindowAnimState.NONE
        }

        // 106: Breeno窗口动画的item类型
        val isOpeningAnim = OplusAnimManager.getAnimController().isOpeningAnim()
        val contain = when {
            isOpeningAnim -> {
                // Opening: either the app-open record is a Breeno item, or the recent-animation
                // record is a Breeno item whose spring is reversing back to open.
                val containOpenBreeno = (appTransitionManager.getAppOpenAnimRecord()?.mItemType == 106)
                val containCloseBreeno = (appTransitionManager.getRecentAnimRecord()?.mItemType == 106)
                        && appTransitionManager.getRecentAnimRecord()?.isRectFSpringAnimReverseToOpen == true

                (containOpenBreeno || containCloseBreeno)
            }
            else -> {
                // Closing: either the app-close record is a Breeno item, or the recent-animation
                // record is a Breeno item that is not reversing to open.
                val containCloseBreeno = (appTransitionManager.getAppCloseAnimRecord()?.mItemType == 106)
                val reverseFromOpening = (appTransitionManager.getRecentAnimRecord()?.mItemType == 106)
                        && appTransitionManager.getRecentAnimRecord()?.isRectFSpringAnimReverseToOpen == false

                (containCloseBreeno || reverseFromOpening)
            }
        }

        // The reported direction follows isOpeningAnim, not which of the records matched.
        if (contain) {
            return when {
                isOpeningAnim -> {
                    EntryWindowAnimState.OPENING
                }
                else -> {
                    EntryWindowAnimState.CLOSING
                }
            }
        }

        return EntryWindowAnimState.NONE
    }

    fun isForceAnim(): Boolean {
        return mIsForceAnim
    }

    fun isEntryEnableState(): Boolean {
        return mIsEntryEnableState
    }

    fun setEntryEnableState(isSwitchEnable: Boolean) {
        // Only caches the value; updateIndicatorEntryState and setIndicatorEntryType refresh the
        // indicator afterwards.
        FileLog.d(TAG, "setEntryEnableState, enable = $isSwitchEnable")
        mIsEntryEnableState = isSwitchEnable
    }

    fun setIndicatorFakeState() {
        // Ends the fake-state hold: the fake state becomes the current real state, which is also
        // kept in mRealToState.
        mRealToState = mIndicator.currentState
        LogUtils.d(TAG, "setIndicatorFakeState , currentState $mRealToState")
        mIndicator.setFakeState(mRealToState)
    }

    /**
     * Returns false for the drawer redirect, the high-temperature block and any recents-transition
     * delay. When the launch waits for resume or for a transition end, the value returned is the
     * initial true, unless the callback has already set the local result before the method
     * returns.
     */
    fun startIndicatorApp(intent: Intent?): Boolean {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startIndicatorApp, caller=${Debug.getCallers(5)}")
        }
        var startActivityResult = true
        // In drawer mode with this feature, the entry closes floating views and opens
        // LauncherState.ALL_APPS instead of starting an app.
        if (FeatureOption.isRLMDevice && AppFeatureUtils.isRmDrawerSearchEntrySupport() &&
            LauncherModeManager.getInstance().isInDrawerMode
        ) {
            AbstractFloatingView.closeAllOpenViews(mLauncher)
            mLauncher.stateManager.goToState(LauncherState.ALL_APPS)
            return false
        }
        // Search clicks are counted here; Breeno clicks are counted in doRealStartIndicatorApp
        // together with a track id.
        if (!isUsingBreenoEntry()) {
            WidgetCardStatisticsManager.getInstance().statsClickSearchEntry()
        }
        // Set after the drawer redirect, and every later return path resets it.
        isInStartSearchActivity = true
        // A null intent falls back to the intent built for the current entry type.
        val intentUsed = intent ?: getIndicatorAppLaunchIntent(mLauncher)
        // The package from getBreenoAppPackageName is refused with a toast while high-temperature
        // protection is on.
        if (HighTemperatureProtectionManager.getInstance(mLauncher).isHighTempProtectedEnable()
            && intentUsed.getPackage() == "com.heytap.speechassist"
        ) {
            Toast.makeText(
                mLauncher,
                mLauncher.getString(R.string.temperature_protection_only_contact_and_message),
                Toast.LENGTH_LONG
            ).show()
            LogUtils.d(TAG, "The device turns on the high temperature protection to stop the animation of clicking the icon down.")
            isInStartSearchActivity = false
            return false
        }
        // True means the recents-transition path has delayed or already handled the launch, so the
        // code below must not launch again.
        val isDelayStartActiviting = if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            if (OplusAnimManager.supportInterruption()) {
                // Without Breeno transition animation support, the controller may hold the launch;
                // its callback ends a still-running recents transition before starting.
                if (!OplusAnimManager.supportBreenoTransitionAnim()) {
                    OplusAnimManager.getAnimController()
                        .delayStartActivityIfNeed(mLauncher, intentUsed, { true }) {
                            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
                                mLauncher.appTransitionManager.endAppTransition(
                                    SpringAnimConstants.ReasonEndTransition.START_NEW_APP,
                                    false
                                ) {
                                    startActivityResult = doRealStartIndicatorApp(intentUsed)
                                }
                            } else {
                                startActivityResult = doRealStartIndicatorApp(intentUsed)
                            }
                        }
                } else {
                    // Here the Boolean from doRealStartIndicatorApp becomes
                    // isDelayStartActiviting, so a successful start skips the launch below and
                    // this method returns false.
                    doRealStartIndicatorApp(intentUsed)
                }
            } else {
                // Without interruption support, the recents transition is always ended first with
                // the launch in its callback, and the result counts as delayed.
                mLauncher.appTransitionManager.endAppTransition(
                    SpringAnimConstants.ReasonEndTransition.START_NEW_APP,
                    false
                ) {
                    startActivityResult = doRealStartIndicatorApp(intentUsed)
                }
                true
            }
        } else {
            false
        }
        if (isDelayStartActiviting) {
            isInStartSearchActivity = false
            return false
        }
        val hasBeenResumed = mLauncher.hasBeenResumed()
        // Before the first resume, the launch is queued as a resume callback and
        // onDeferredActivityLaunch is called.
        if (!hasBeenResumed) {
            mLauncher.addOnResumeCallback {
                startActivityResult = doRealStartIndicatorApp(intentUsed)
            }
            mLauncher.onDeferredActivityLaunch()
        } else if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            // The launcher has resumed but a recents transition is still running: it is ended
            // first and the launch runs in its callback.
            mLauncher.appTransitionManager.endAppTransition(
                SpringAnimConstants.ReasonEndTransition.START_NEW_APP,
                false
            ) {
                startActivityResult = doRealStartIndicatorApp(intentUsed)
            }
        } else {
            startActivityResult = doRealStartIndicatorApp(intentUsed)
        }
        isInStartSearchActivity = false
        return startActivityResult
    }

    /**
     * Returns true when the open animation of mSearchAppLaunchAnim must be skipped. The Breeno
     * checks come first; split screen with FeatureOption.isExp and low-animation mode then apply
     * to every entry type.
     */
    private fun isDisableIndicatorAppAnim(): Boolean {
        if (getIndicatorEntryState() == EntryState.BREENO) {
            if (!BreenoIndicatorConfigSettingManager.getInstance().isBreenoTotalSwitchOn()) {
                LogUtils.i(TAG, "isDisableIndicatorAppAnim: Breeno total switch off, return")
                return true
            }
            if (MultiWindowManager.isInSplitScreenMode(mLauncher.displayId)) {
                LogUtils.i(TAG, "isDisableIndicatorAppAnim: Breeno Entry in split screen mode, return")
                return true
            }
            val zoomWindowState = OplusZoomWindowManager.getInstance().currentZoomWindowState
            if (zoomWindowState != null && TextUtils.equals(zoomWindowState.zoomPkg, "com.heytap.speechassist")) {
                LogUtils.i(TAG, "isDisableIndicatorAppAnim: Breeno Entry in zoom window mode, return")
                return true
            }
            if (OplusAnimManager.supportBreenoTransitionAnim()) {
                LogUtils.i(TAG, "isDisableIndicatorAppAnim: Breeno supportBreenoTransitionAnim, return")
                return true
            }
        }
        if (FeatureOption.isExp) {
            if (MultiWindowManager.isInSplitScreenMode(mLauncher.displayId)) {
                LogUtils.i(TAG, "isDisableIndicatorAppAnim: isInSplitScreenMode, return")
                return true
            }
        }
        if (LauncherAnimConfig.isAdaptiveLowAnimation) {
            LogUtils.i(TAG, "isDisableIndicatorAppAnim: isAdaptiveLowAnimation, return")
            return true
        }
        return false
    }

    /**
     * Performs the actual start. It returns true both on success and when the start is skipped on
     * purpose (drawer guide showing, target entering a zoom window), and false only when something
     * throws.
     */
    private fun doRealStartIndicatorApp(intent: Intent?): Boolean {
        if (DrawerGuideManager.isShowGuide()) {
            LogUtils.i(TAG, "doRealStartIndicatorApp: DrawerGuide is showing!!!")
            return true
        }
        // 正在进入放大窗口的应用不再启动
        val isEnter = !TextUtils.isEmpty(IconUtils.getZoomWindowPackage())
        // Skips the start when the intent targets the package that is currently entering a zoom
        // window.
        if (isEnter && intent?.getPackage() == IconUtils.getZoomWindowPackage()) {
            LogUtils.i(TAG, "doRealStartIndicatorApp: start app is entering zoom window, so return, packageName=${intent?.getPackage()}")
            return true
        }
        return try {
            // Icon surfaces are released first, unless the Breeno transition animation will run.
            if (!OplusAnimManager.supportBreenoTransitionAnim()) {
                IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(
                    mLauncher,
                    mLauncher.getDragLayer(),
                    true, true
                )
            }
            // Dock intents, recognized by the INTENT_URL_DOCK_HOME data prefix or the domestic
            // search action, must not go through the integrated search UI below.
            val isIntentUrlFromDockHome = intent?.data?.toString()?.startsWith(INTENT_URL_DOCK_HOME) ?: false
            val isAction4Dock = isIntentUrlFromDockHome || intent?.action == ACTION_DOMESTIC_SEARCH_APP
            AnimSeqTimeStamp.updateLastStartAppTime()
            // The Breeno branch needs the entry to be both of Breeno type and enabled; everything
            // else is started as a search launch.
            if (isUsingBreenoEntry() && isEntryEnableState()) {
                RecentsViewAnimUtil.clickSearchAppTime = System.currentTimeMillis()
                // The track id is a random UUID, "_" and the current time in milliseconds; the
                // same id goes to the stats call and the intent extra.
                val trackId = UUID.randomUUID().toString() + "_" + System.currentTimeMillis()
                intent?.putExtra("track_id", trackId)
                WidgetCardStatisticsManager.getInstance().statsClickIndicatorBreenoEntry(trackId)
                intent?.putExtra("start_assist_time", SystemClock.elapsedRealtime())
                val shouldDisableAnim = isDisableIndicatorAppAnim()
                // Example: with elapsedRealtime 10000 and the animation allowed,
                // desktop_blur_anim_end is 10800; with the animation disabled it is -1.
                val desktopBlurAnimEnd = if (shouldDisableAnim) NO_DESKTOP_BLUR_ANIM_END
                else SystemClock.elapsedRealtime() + DESKTOP_BLUR_ANIM_DURATION
                intent?.putExtra(
                    "desktop_blur_anim_end",
                    desktopBlurAnimEnd
                )
                // Seamless path: the indicator is tagged with a BreenoItemInfo so that
                // isBreenoIndicator recognizes it as the launch source, and the state animation is
                // finished before startActivitySafely runs.
                if (OplusAnimManager.supportBreenoTransitionAnim()
                    && BreenoIndicatorConfigSettingManager.getInstance().isBreenoTotalSwitchOn()
                    && intent?.getPackage() == "com.heytap.speechassist"
                ) {
                    intent?.putExtra("seamless_animation", true)
                    val info = BreenoItemInfo()
                    mIndicator.tag = info
                    skipStateAnimaToEnded {
                        startBreenoActivitySafely(intent, info)
                    }
                } else {
                    mLauncher.startActivity(intent)
                }
                // Receives the decision computed above, so isDisableIndicatorAppAnim is not
                // evaluated a second time.
                startOpenIndicatorAppAnim(shouldDisableAnim)
            } else {
                val searchAppPackageName = getSearchAppPackageName()
                // The integration path needs an intent aimed at the search package, search box
                // integration support, and an intent that is not a dock intent; it then opens
                // search through integrationUIManager instead of startActivity.
                if (searchAppPackageName != null && searchAppPackageName == intent?.getPackage() && AppFeatureUtils.isSupportSearchBoxIntegration && !isAction4Dock) {
                    intent?.putExtra(TOKYO_SEARCH_AI_ENABLE, mIndicator.isUsingNewSearchIndicatorEntry)
                    RecentsViewAnimUtil.clickSearchAppTime = System.currentTimeMillis()
                    mLauncher.integrationUIManager?.startGlobalSearchByAutoAnim(mLauncher, intent)
                } else {
                    RecentsViewAnimUtil.clickSearchAppTime = System.currentTimeMillis()
                    mLauncher.startActivity(intent)
                    startOpenIndicatorAppAnim()
                }
            }
            // Runs only when a taskbar is present and the Breeno transition animation is not
            // supported.
            if (TaskbarStateUtils.isTaskbarPresent() && !OplusAnimManager.supportBreenoTransitionAnim()) {
                LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(true)
            }
            true
        } catch (e: Throwable) {
            LogUtils.d(TAG, "doRealStartIndicatorApp: ${e.message}")
            false
        }
    }

    private fun startBreenoActivitySafely(intent: Intent?, info: BreenoItemInfo) {
        mLauncher.startActivitySafely(mIndicator, intent, info)
    }

    /**
     * The default argument evaluates isDisableIndicatorAppAnim at call time.
     */
    private fun startOpenIndicatorAppAnim(isDisableIndicatorAppAnim: Boolean = isDisableIndicatorAppAnim()) {
        if (isDisableIndicatorAppAnim) {
            LogUtils.i(TAG, "startOpenIndicatorAppAnim return, disableIndicatorAppAnim ")
            return
        }
        mSearchAppLaunchAnim.startOpenSearchAppAnim()
    }

    /**
     * 刷新配置
     */
    fun reInitEnableState() {
        // Refreshes support from the feature flags, then the enable state and type from stored
        // settings. The latter may refresh the indicator through setIndicatorEntryType or
        // updateIndicatorEntryState.
        mIsSupport = isSupportIndicatorEntry()
        initEntryEnableState(mLauncher)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                "reInitEnableState: mIsSupport=$mIsSupport, mIsSwitchEnableState=$mIsEntryEnableState getIndicatorEntryState: ${getIndicatorEntryState()}" +
                        "isSupportIndicatorEntryMenu: ${isSupportIndicatorEntryMenu()}"
            )
        }
    }

    /**
     * Values returned by getIndicatorEntryState; isEntryEnable in menu mode treats INDICATOR as
     * the entry being off.
     */
    enum class EntryState {
        INDICATOR,
        SEARCH,
        BREENO
    }

    /**
     * Result of getEntryWindowAnimState: whether a Breeno window transition is opening, closing or
     * absent.
     */
    enum class EntryWindowAnimState {
        NONE,
        OPENING,
        CLOSING
    }

    /**
     * 用于doReplaceAnimation，因为doReplaceAnimation方法包含多个参数，用这个类记录起来，方便使用。
     */
    data class DoReplaceData(
        var showSearchEntry: Boolean,
        var delay: Boolean,
        var toState: Int,
        var forceReplace: Boolean
    ) {
        /**
         * Overwrites all four fields in place, so the single mDoReplaceData instance holds the
         * latest recorded request.
         */
        fun record(showSearchEntry: Boolean, delay: Boolean, toState: Int, forceReplace: Boolean) {
            this.showSearchEntry = showSearchEntry
            this.delay = delay
            this.toState = toState
            this.forceReplace = forceReplace
        }
    }

    companion object {
        private const val TAG = "IndicatorEntry"

        private const val OPLUS_DOMESTIC_SEARCH_PACKAGE_NAME = "com.heytap.quicksearchbox"
        private const val OPLUS_DOMESTIC_SEARCH_PROVIDER_CLASS_NAME =
            "com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider"

        const val INDICATOR_ENTRY_TYPE_NONE = 0
        const val INDICATOR_ENTRY_TYPE_SEARCH = 1
        const val INDICATOR_ENTRY_TYPE_BREENO = 2

        private const val DELAY_RESTORE = 1000L
        private const val MSG_SHOW_SEARCH_ENTRY = 101
        private const val MSG_SET_FAKE_INDICATOR_STATE = 102
        /**
         * Largest accepted distance in pixels between the rect centre and the screen centre in
         * isIndicatorRectValid.
         */
        private const val VALID_RECT_OFFSET = 20 // for fold screen

        private const val SEARCH_ENTRY_OPEN = 1

        private const val DEBUG_DEPTH = 5
        const val ACTION_DOMESTIC_SEARCH_APP = "android.search.action.DOCK_SEARCH"
        const val ACTION_EXP_SEARCH_APP = "com.oppo.quicksearchbox.action.Dispatch"
        const val JUMP_DP_URL_KEY = "dock_jump_dp_url"
        const val JUMP_DP_URL_ALL_SEARCH = "gs://search/gsearch?source=dock"
        public const val KEY_INDICATOR_ENTRY_TYPE = "key_indicator_entry_type"
        public const val INTENT_URL_DOCK_HOME = "gs://dock/home?"
        public const val IS_SEARCH_ENTRY_ENABLE = "is_search_entry_enable"
        public const val IS_BREENO_ENTRY_ENABLE = "is_breeno_entry_enable"
        /**
         * Default for the Breeno switch, and for getSwitchDefaultValue when the Breeno entry is
         * used.
         */
        private const val DEFAULT_VALUE = true

        const val ACTIVATE_TYPE = 113

        private const val BREENO_INTENT_ACTION = "heytap.intent.action.NEW_AI_CHAT_HOME_ENTRANCE"

        /**
         * 桌面启动 Breeno 界面，高斯虚化
         */
        const val DESKTOP_BLUR_ANIM_DURATION = 800L
        const val NO_DESKTOP_BLUR_ANIM_END = -1L
        const val TOKYO_SEARCH_AI_ENABLE = "tokyo_search_ai_enable"

        /**
         * Last value read from the JUMP_DP_URL_KEY setting in isEnterQs; it starts as "NA", so the
         * first read of a different value updates the excluded task list.
         */
        private var mTempResult = "NA"
        var mStartActivityResult = true

        /**
         * Decides whether a launch target given by id, label and view counts as found. This check
         * is active only with Breeno transition animation support and the Breeno switch on
         * (default true). On a match, the indicator from BreenoIndicatorAnimationRunner gets a
         * Breeno item tag.
         */
        fun findIndicatorView(id: Int, label: String?, view: View?): Boolean {
            var found = false
            if (OplusAnimManager.supportBreenoTransitionAnim()) {
                val context = LauncherApplication.getAppContext()
                if (isBreenoSwitchEnable(context, true)) {
                    LogUtils.d(TAG, "findIndicatorView: cookieId:$id, pkgName:$label, findView:$view")
                    // For an id other than Int.MIN_VALUE, id 16777215 matches when no folder is
                    // open or no view is given; any other id matches only with no view and the
                    // Breeno package as label.
                    if (id != Int.MIN_VALUE) {
                        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
                        val isOpen = launcher?.let { Folder.isFolderOpened(it) } ?: false
                        val isWidgetId = id == 16777215 && (!isOpen || view == null)
                        val isBreenoWithoutView = id != 16777215 && view == null && "com.heytap.speechassist" == label
                        if (isWidgetId || isBreenoWithoutView) {
                            found = true
                        }
                    } else if (view == null && "com.heytap.speechassist" == label) {
                        found = true
                    }
                    if (found) {
                        val indicator = BreenoIndicatorAnimationRunner.getPageIndicator()
                        if (indicator != null) {
                            val info = indicator.tag as? ItemInfo
                            // Keeps an existing tag of item type 106 and replaces a null or any
                            // other tag.
                            if (info == null || info.itemType != 106) {
                                indicator.tag = BreenoItemInfo()
                            }
                        }
                    }
                }
            }
            return found
        }

        fun isBreenoCloseAnimRunning(): Boolean {
            // True only while getEntryWindowAnimState reports CLOSING; false when no indicator
            // entry exists.
            val indicatorEntry = currentIndicatorEntry()
            return indicatorEntry?.getEntryWindowAnimState() == EntryWindowAnimState.CLOSING
        }

        /**
         * Needs either a rect or an OplusPageIndicator view. On fold screens the target's
         * horizontal centre must lie within VALID_RECT_OFFSET of the screen centre; on other
         * devices the target is always valid.
         */
        fun isIndicatorRectValid(rectF: RectF?, view: View?): Boolean {
            var isValid = true
            val isRectNull = rectF == null
            val isNotIndicator = view !is OplusPageIndicator
            if (isRectNull && isNotIndicator) {
                return false
            }
            val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
            if (AppFeatureUtils.isFoldScreen() && launcher != null) {
                // A given rect takes precedence; otherwise the view's location bounds are
                // measured.
                val rect = if (rectF != null) {
                    Rect().also { rectF.roundOut(it) }
                } else {
                    val bounds = RectF()
                    FloatingIconView.getLocationBoundsForView(launcher, view, false, bounds, Rect())
                    Rect().also { bounds.roundOut(it) }
                }
                // Example: left 500 and right 560 give 530; with widthPx 1080 the screen middle is
                // 540, a distance of 10, so the rect is valid. A distance of 20 or more makes it
                // invalid.
                val targetMiddle = (rect.left + rect.right) / 2
                // Without a device config, the screen middle equals the target middle, so the
                // check passes.
                val screenMiddle = launcher.deviceProfile?.mConfig?.let { it.widthPx / 2 } ?: targetMiddle
                LogUtils.d(TAG, "isTargetRectValid: targetMiddle:$targetMiddle, screenMiddle:$screenMiddle")
                if (Math.abs(targetMiddle - screenMiddle) >= VALID_RECT_OFFSET) {
                    isValid = false
                }
            }
            return isValid
        }

        @JvmStatic
        fun getBreenoAppAction(): String {
            return BREENO_INTENT_ACTION
        }

        @JvmStatic
        fun getBreenoAppPackageName(): String {
            return "com.heytap.speechassist"
        }

        @JvmStatic
        fun getEntryEnabledDefaultValue(): Boolean {
            // In menu mode the entry is on by default; otherwise the default follows the switch of
            // the entry type in use.
            return isSupportIndicatorEntryMenu() || getSwitchDefaultValue()
        }

        @JvmStatic
        fun getIndicatorAppLaunchIntent(context: Context): Intent {
            // The Breeno entry returns at once with its fixed action, package and activate_type
            // extra; the search setting below is not read.
            if (isUsingBreenoEntry()) {
                return Intent(BREENO_INTENT_ACTION).apply {
                    setPackage("com.heytap.speechassist")
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("activate_type", ACTIVATE_TYPE)
                }
            }
            // The system setting JUMP_DP_URL_KEY chooses between the search-home deep link and the
            // dock action.
            val intent =
                if (isEnterQs(context)) {
                    LogUtils.d(TAG, "enter SearchHomeActivity")
                    Intent.parseUri(JUMP_DP_URL_ALL_SEARCH, Intent.URI_INTENT_SCHEME).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else {
                    LogUtils.d(TAG, "enter DockHomeActivity")
                    Intent().apply {
                        action = getSearchAppAction()
                    }
                }
            // setPackage overrides any package taken from the parsed URI; a null result from
            // getSearchAppPackageName leaves the intent without a package.
            intent.apply {
                setPackage(getSearchAppPackageName())
                putExtra("source", "launcher_search_entry")
            }
            return intent
        }

        @JvmStatic
        fun getIndicatorEntryState(): EntryState {
            // In menu mode the stored type decides: 0 gives INDICATOR, 1 gives SEARCH, and 2 or
            // any other value gives BREENO. Otherwise the feature flags decide, with Breeno taking
            // precedence over search.
            return if (isSupportIndicatorEntryMenu()) {
                when (getIndicatorEntryType(LauncherApplication.getAppContext())) {
                    INDICATOR_ENTRY_TYPE_NONE -> EntryState.INDICATOR
                    INDICATOR_ENTRY_TYPE_SEARCH -> EntryState.SEARCH
                    else -> EntryState.BREENO
                }
            } else {
                if (FeatureOption.sIsSupportBreenoEntry) {
                    EntryState.BREENO
                } else if (FeatureOption.sIsSupportSearchEntry) {
                    EntryState.SEARCH
                } else {
                    EntryState.INDICATOR
                }
            }
        }

        @JvmStatic
        fun getIndicatorEntryType(context: Context): Int {
            // Defaults to the Breeno type when nothing is stored.
            return LauncherSharedPrefs.getInt(context, KEY_INDICATOR_ENTRY_TYPE, INDICATOR_ENTRY_TYPE_BREENO)
        }

        @JvmStatic
        fun getSearchAppAction(): String {
            return if (FeatureOption.isExp) ACTION_EXP_SEARCH_APP else ACTION_DOMESTIC_SEARCH_APP
        }

        @JvmStatic
        fun getSearchAppComponentName(): ComponentName {
            return ComponentName(
                OPLUS_DOMESTIC_SEARCH_PACKAGE_NAME, OPLUS_DOMESTIC_SEARCH_PROVIDER_CLASS_NAME
            )
        }

        @JvmStatic
        fun getSearchAppPackageName(): String? {
            // The package name comes from BrandComponentUtils and may be null.
            return if (FeatureOption.isExp) BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)
            else BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_GLOBAL_SEARCH)
        }

        @JvmStatic
        fun getSearchSwitchDefaultValue(): Boolean {
            return !AppFeatureUtils.isSearchEntryDefaultTurnOff()
        }

        @JvmStatic
        fun getStartActivityResult(): Boolean {
            return mStartActivityResult
        }

        @JvmStatic
        fun getSwitchDefaultValue(): Boolean {
            return if (isUsingBreenoEntry()) {
                DEFAULT_VALUE
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "getSwitchDefaultValue isSearchEntryDefaultTurnOff: " +
                                AppFeatureUtils.isSearchEntryDefaultTurnOff()
                    )
                }
                getSearchSwitchDefaultValue()
            }
        }

        @JvmStatic
        fun isBreenoEntryEnabled(context: Context): Boolean {
            // Without the menu, the Breeno type also needs its switch to be on.
            return if (isSupportIndicatorEntryMenu()) {
                getIndicatorEntryState() == EntryState.BREENO
            } else {
                getIndicatorEntryState() == EntryState.BREENO && isBreenoSwitchEnable(context)
            }
        }

        fun isBreenoIndicator(view: View?): Boolean {
            // Requires Breeno transition animation support and an indicator whose tag is an
            // ItemInfo of item type 106, as set by findIndicatorView or doRealStartIndicatorApp.
            if (!OplusAnimManager.supportBreenoTransitionAnim()) return false

            if (view is OplusPageIndicator) {
                val tag = view.tag
                if (tag is ItemInfo) {
                    if (tag.itemType == 106) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun isBreenoSwitchEnable(context: Context): Boolean {
            val enabled = isBreenoSwitchEnable(context, DEFAULT_VALUE)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "isBreenoSwitchEnable: $enabled defaultValue: $DEFAULT_VALUE" +
                            " indicatorEntryState: ${getIndicatorEntryState()}"
                )
            }
            return enabled
        }

        @JvmStatic
        fun isEmptyPageIndicatorSearchSwitchValue(context: Context): Boolean {
            // Returns true when a value is already stored for the switch of the current entry
            // type.
            return if (getIndicatorEntryState() == EntryState.BREENO) {
                LauncherSharedPrefs.hasValue(context, IS_BREENO_ENTRY_ENABLE)
            } else {
                LauncherSharedPrefs.hasValue(context, IS_SEARCH_ENTRY_ENABLE)
            }
        }

        @JvmStatic
        fun isEntryEnable(context: Context): Boolean {
            val indicatorEntryState = getIndicatorEntryState()
            // In menu mode, enabled means a type other than INDICATOR is selected; otherwise the
            // stored switch decides.
            return if (isSupportIndicatorEntryMenu()) {
                indicatorEntryState != EntryState.INDICATOR
            } else {
                isSwitchEnable(context)
            }
        }

        @JvmStatic
        fun isSearchEntryEnabled(context: Context): Boolean {
            return if (isSupportIndicatorEntryMenu()) {
                getIndicatorEntryState() == EntryState.SEARCH
            } else {
                getIndicatorEntryState() == EntryState.SEARCH && isSearchSwitchEnable(
                    context
                )
            }
        }

        @JvmStatic
        fun isSearchSwitchEnable(context: Context): Boolean {
            // The default is false when low memory turns the entry off; otherwise it is the
            // general search-entry default.
            val defaultSearchSwitchEnaleValue = if (AppFeatureUtils.isSearchEntryDefaultTurnOffByLowMemory) {
                if (LogUtils.isLoggableInfo()) {
                    val isUsingBreenoEntry = isUsingBreenoEntry()
                    val isSupportMinimumMemory = AppFeatureUtils.isSupportMinimumMemory
                    val isMemorySupported = BranchManager.isMemorySupported()
                    val indicatorEntryState = getIndicatorEntryState()
                    val contentInfo = "isSearchSwitchEnable isUsingBreenoEntry: $isUsingBreenoEntry" +
                            " isSupportMinimumMemory: $isSupportMinimumMemory" +
                            " isMemorySupported: $isMemorySupported" +
                            "indicatorEntryState: ${indicatorEntryState}"
                    LogUtils.i(TAG, contentInfo)
                }
                false
            } else {
                getSearchSwitchDefaultValue()
            }

            // When FeatureOption.isExp is false, the bottom-search feature is supported,
            // browser-and-Breeno support is absent and the bottom search switch is set (not -1),
            // the stored switch is rewritten as the inverse of bottom search, so the read below
            // returns that value instead of the default.
            if (!FeatureOption.isExp) {
                if (BottomSearchManager.oplusFeatureSupport(context)) {
                    // 需要同步下搜索开关的设置
                    if (!BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
                        if (BottomSearchUtils.getSearchSwitch(context) != -1) {
                            setSearchSwitchEnable(context, !BottomSearchManager.isBottomSearchEnabled(context))
                        }
                    }
                }
            }

            val enabled = isSearchSwitchEnable(context, defaultSearchSwitchEnaleValue)
            if (LogUtils.isLoggableInfo()) {
                val indicatorEntryState = getIndicatorEntryState()
                LogUtils.i(TAG, "isSearchSwitchEnable: $enabled defaultValue: $defaultSearchSwitchEnaleValue indicatorEntryState: $indicatorEntryState")
            }
            return enabled
        }

        @JvmStatic
        fun isSupportBreenoEntry(): Boolean {
            // True in menu mode whatever type is selected.
            return getIndicatorEntryState() == EntryState.BREENO || isSupportIndicatorEntryMenu()
        }

        @JvmStatic
        fun isSupportBreenoSwitch(): Boolean {
            return !isSupportIndicatorEntryMenu() && getIndicatorEntryState() == EntryState.BREENO
        }

        @JvmStatic
        fun isSupportIndicatorEntry(): Boolean {
            return FeatureOption.sIsSupportSearchEntry || FeatureOption.sIsSupportBreenoEntry
        }

        @JvmStatic
        fun isSupportIndicatorEntryMenu(): Boolean {
            // Menu mode needs both entry flags, plus the settings manager allowing the menu.
            return (FeatureOption.sIsSupportBreenoEntry &&
                    FeatureOption.sIsSupportSearchEntry) &&
                    IndicatorEntrySettingsManager.getInstance().isShowIndicatorEntryMenu()
        }

        @JvmStatic
        fun isSupportSearchSwitch(): Boolean {
            return !isSupportIndicatorEntryMenu() && getIndicatorEntryState() == EntryState.SEARCH
        }

        @JvmStatic
        fun isSwitchEnable(context: Context): Boolean {
            // Reads the switch of the current entry type; INDICATOR falls through to the search
            // switch.
            val isEnable = if (getIndicatorEntryState() == EntryState.BREENO) {
                isBreenoSwitchEnable(context)
            } else {
                isSearchSwitchEnable(context)
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isSwitchEnable indicatorEntryState: ${getIndicatorEntryState()}")
            }
            return isEnable
        }

        @JvmStatic
        fun isUsingBreenoEntry(): Boolean {
            return getIndicatorEntryState() == EntryState.BREENO
        }

        @JvmStatic
        fun currentIndicatorEntry(): IndicatorEntry? {
            // Null when the app state, model, launcher, workspace or page indicator is missing.
            return LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace?.pageIndicator?.indicatorEntry
        }

        @JvmStatic
        fun setBreenoSwitchEnable(context: Context, isEnable: Boolean, indicatorEntry: IndicatorEntry?) {
            LogUtils.d(TAG, "setBreenoSwitchEnable: $isEnable entry:$indicatorEntry")
            // Ignored unless the Breeno switch applies (no menu and the Breeno type); the value is
            // persisted before the instance refreshes.
            if (isSupportBreenoSwitch()) {
                setBreenoSwitchEnable(context, isEnable)
                indicatorEntry?.updateIndicatorEntryState(isEnable)
            }
        }

        @JvmStatic
        fun setIndicatorEntryType(
            context: Context,
            position: Int,
            indicatorEntry: IndicatorEntry?,
        ) {
            // The preference is written before the instance reacts, so the stored type that
            // changeSupportState reads again matches the new type.
            LauncherSharedPrefs.putInt(context, KEY_INDICATOR_ENTRY_TYPE, position)
            indicatorEntry?.setIndicatorEntryType(position)
        }

        @JvmStatic
        fun setSearchSwitchEnable(context: Context, isEnable: Boolean, indicatorEntry: IndicatorEntry?) {
            LogUtils.d(TAG, "setSearchSwitchEnable: $isEnable entry:$indicatorEntry")
            // Same pattern as the Breeno variant, for the search switch.
            if (isSupportSearchSwitch()) {
                setSearchSwitchEnable(context, isEnable)
                indicatorEntry?.updateIndicatorEntryState(isEnable)
            }
        }

        @JvmStatic
        fun updatePageIndicatorSearchSwitchValue(context: Context) {
            val instanceNoCreate = LauncherAppState.getInstanceNoCreate()
            if (FeatureOption.sExportGlobalSearchMateData) {
                // Returns when a switch value is already stored, so the exported data only fills
                // in a missing value.
                if (isEmptyPageIndicatorSearchSwitchValue(context)) {
                    return
                }
                if (AppFeatureUtils.isSearchEntryDefaultTurnOff() || AppFeatureUtils.isSearchEntryDefaultTurnOffByLowMemory
                ) {
                    return
                }
                val data = LauncherSettingsFragment.getExportGlobalSearchData(context)
                // DockSwitch 1 enables the entry and any other number disables it; Bundle.getInt
                // reads a missing key as 0, and only a null bundle leaves the setting alone.
                val dockSwitchDefaultValue = data?.getInt("DockSwitch")
                dockSwitchDefaultValue?.let {
                    LogUtils.d(TAG, "dockSwitchDefaultValue:$dockSwitchDefaultValue")
                    // Goes through setSearchSwitchEnable, which does nothing unless the search
                    // switch applies.
                    setSearchSwitchEnable(
                        context,
                        dockSwitchDefaultValue == 1,
                        instanceNoCreate?.model?.launcher?.workspace?.pageIndicator?.indicatorEntry
                    )
                }
            }
        }

        private fun isEnterQs(context: Context): Boolean {
            val searchUrl = Settings.System.getString(
                context.contentResolver,
                JUMP_DP_URL_KEY
            )
            val isEnterQs = TextUtils.equals(JUMP_DP_URL_ALL_SEARCH, searchUrl)
            // The excluded task list is updated only when the setting differs from the last value
            // read.
            if (!TextUtils.equals(mTempResult, searchUrl)) {
                val specialListHelper = OplusSpecialListHelper.getInstance()
                specialListHelper.updateExcludedTaskList(isEnterQs)
            }
            mTempResult = searchUrl
            LogUtils.d(
                TAG,
                "getIndicatorAppLaunchIntent: searchUrl：$searchUrl ,isEnterQs:$isEnterQs"
            )
            return isEnterQs
        }

        /**
         * 获取桌面是否支持Breeno强入口
         */
        @JvmStatic
        fun isBreenoSwitchEnable(context: Context, defaultValue: Boolean): Boolean {
            // Shared by the Breeno switch readers; defaultValue is returned when nothing is
            // stored.
            return LauncherSharedPrefs.getBoolean(
                context,
                IS_BREENO_ENTRY_ENABLE,
                defaultValue
            )
        }

        /**
         * 设置桌面是否支持Breeno强入口开关
         */
        @SuppressLint("ApplySharedPref")
        @JvmStatic
        fun setBreenoSwitchEnable(context: Context, value: Boolean) {
            LauncherSharedPrefs.putBoolean(context, IS_BREENO_ENTRY_ENABLE, value)
            FileLog.i(TAG, "setBreenoSwitchEnable: $value callers: ${Debug.getCallers(10)}")
        }

        /**
         * 设置桌面是否支持全局搜索强入口开关
         */
        @SuppressLint("ApplySharedPref")
        @JvmStatic
        fun setSearchSwitchEnable(context: Context, value: Boolean) {
            LauncherSharedPrefs.putBoolean(context, IS_SEARCH_ENTRY_ENABLE, value)
            FileLog.i(TAG, "setSearchSwitchEnable: $value callers: ${Debug.getCallers(10)}")
        }

        /**
         * 获取桌面是否支持全局搜索强入口
         */
        @JvmStatic
        fun isSearchSwitchEnable(context: Context, defaultValue: Boolean): Boolean {
            // Same pattern for the search switch; defaultValue is returned when nothing is stored.
            return LauncherSharedPrefs.getBoolean(
                context,
                IS_SEARCH_ENTRY_ENABLE,
                defaultValue
            )
        }
    }
}
