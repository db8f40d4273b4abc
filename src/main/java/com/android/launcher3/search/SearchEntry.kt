/*
 * Drives the launcher's search entry on the page indicator: it resolves and launches the search
 * app, and animates the indicator between its states. The companion holds the shared settings
 * logic: building the launch intent from a system deep-link setting, and reading or persisting the
 * enable switch in shared prefs. Each instance caches the supported and switch flags, which
 * changeSupportState, reInitEnableState and setSwitchEnableState refresh. State changes go through
 * doReplaceAnimation, either immediately or through a delayed main-thread message. updateContent
 * snaps the indicator to a state without animating.
 */
package com.android.launcher3.search

import android.content.Context
import android.content.Intent
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.settings.LauncherSettingsFragment
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition
import com.android.statistics.WidgetCardStatisticsManager
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class SearchEntry(launcher: Launcher, pageIndicator: OplusPageIndicator) {

    companion object {
        const val ACTION_EXP_SEARCH_APP = "com.oppo.quicksearchbox.action.Dispatch"

        const val ACTION_DOMESTIC_SEARCH_APP = "android.search.action.DOCK_SEARCH"

        const val IS_SEARCH_ENTRY_ENABLE = "is_search_entry_enable"

        const val JUMP_DP_URL_ALL_SEARCH = "gs://search/gsearch?source=dock"

        const val JUMP_DP_URL_KEY = "dock_jump_dp_url"

        private const val SEARCH_ENTRY_OPEN = 1

        private const val MSG_SHOW_SEARCH_ENTRY = 101

        private const val DELAY_RESTORE = 1000L

        private const val DEFAULT_VALUE = true

        private const val TAG = "SearchEntry"

        /**
         * Exposed through startActivityResult; within this class it is only initialised here and
         * never reassigned.
         */
        var mStartActivityResult = true

        /**
         * Last seen value of the deep-link setting, used by isEnterQs to detect changes. It starts
         * as "NA", so the first call updates the excluded task list unless the setting reads
         * exactly "NA".
         */
        private var mTempResult: String? = "NA"

        private const val DEBUG_DEPTH = 5

        @JvmStatic
        val searchAppAction: String
            get() {
                return if (FeatureOption.isExp) ACTION_EXP_SEARCH_APP else ACTION_DOMESTIC_SEARCH_APP
            }

        @JvmStatic
        val searchAppPackageName: String
            get() {
                return if (FeatureOption.isExp) BrandComponentUtils.getString(R.string.package_quick_search_box)
                else BrandComponentUtils.getString(R.string.package_global_search)
            }

        // 判断是否设置了跳转全局搜索的DeepLink，结果变化时同步更新排除任务列表
        private fun isEnterQs(context: Context): Boolean {
            // Example: a null setting differs from the initial "NA", so the excluded list is
            // updated with false and null is cached; later null reads skip the update.
            val searchUrl: String? = Settings.System.getString(
                    context.getContentResolver(), JUMP_DP_URL_KEY)
            val isEnter = TextUtils.equals(JUMP_DP_URL_ALL_SEARCH, searchUrl)
            if (!TextUtils.equals(mTempResult, searchUrl)) {
                OplusSpecialListHelper.getInstance().updateExcludedTaskList(isEnter)
            }
            mTempResult = searchUrl
            LogUtils.d(TAG, "getSearchAppLaunchIntent: searchUrl：$searchUrl ,isEnterQs:$isEnter")
            return isEnter
        }

        @JvmStatic
        fun getSearchAppLaunchIntent(context: Context): Intent {
            // The deep-link path parses the constant URI and needs FLAG_ACTIVITY_NEW_TASK. The
            // fallback is a bare action intent. Both are pinned to the same package and tagged
            // with the same source extra.
            val intent: Intent = if (isEnterQs(context)) {
                LogUtils.d(TAG, "enter SearchHomeActivity")
                Intent.parseUri(JUMP_DP_URL_ALL_SEARCH, Intent.URI_INTENT_SCHEME).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            } else {
                LogUtils.d(TAG, "enter DockHomeActivity")
                Intent().apply {
                    action = searchAppAction
                }
            }
            intent.setPackage(searchAppPackageName)
            intent.putExtra("source", "launcher_search_entry")
            return intent
        }

        @JvmStatic
        val startActivityResult: Boolean
            get() = mStartActivityResult

        @JvmStatic
        val isSearchEntrySupported: Boolean
            get() = FeatureOption.sIsSupportSearchEntry

        @JvmStatic
        fun isSwitchEnable(context: Context): Boolean {
            // A stored pref always wins. Without one, the default is false when both memory checks
            // hold, and otherwise falls back to switchDefaultValue.
            return (LauncherSharedPrefs.getBoolean(context, IS_SEARCH_ENTRY_ENABLE,
                    // 两者都符合，才默认关闭
                    if (AppFeatureUtils.isSupportMinimumMemory
                            && BranchManager.isMemorySupported()) false
                    else switchDefaultValue))
        }

        @JvmStatic
        val switchDefaultValue: Boolean
            get() = !AppFeatureUtils.isSearchEntryDefaultTurnOff()

        @JvmStatic
        fun isEmptyPageIndicatorSearchSwitchValue(context: Context): Boolean {
            return LauncherSharedPrefs.hasValue(context, IS_SEARCH_ENTRY_ENABLE)
        }

        @JvmStatic
        fun updatePageIndicatorSearchSwitchValue(context: Context) {
            val las = LauncherAppState.getInstanceNoCreate()
            // Runs only while no switch value is stored yet. Once setSwitchEnable writes the pref,
            // later calls skip this block. A missing "DockSwitch" key in a non-null bundle reads
            // as 0 through Bundle.getInt, which disables the entry. A null bundle leaves
            // everything unchanged.
            if (FeatureOption.sExportGlobalSearchMateData && !isEmptyPageIndicatorSearchSwitchValue(context) && !AppFeatureUtils.isSearchEntryDefaultTurnOff()) {
                val bundle = LauncherSettingsFragment.getExportGlobalSearchData(context)
                val dockSwitchDefaultValue = bundle?.getInt("DockSwitch")
                if (dockSwitchDefaultValue != null) {
                    LogUtils.d(TAG, "dockSwitchDefaultValue:$dockSwitchDefaultValue")
                    val sSearchEntryEnable = dockSwitchDefaultValue == 1
                    // The live instance is reached through the launcher model. When any link in
                    // that chain is missing, only the pref is written.
                    val pageIndicator = las?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
                    setSwitchEnable(
                            context, sSearchEntryEnable,
                            pageIndicator?.getSearchEntry() as? SearchEntry)
                }
            }

        }

        @JvmStatic
        fun setSwitchEnable(context: Context, enable: Boolean, entry: SearchEntry?) {
            // Persists first, then pushes the value into the live entry, if one is given, so its
            // indicator is refreshed.
            LauncherSharedPrefs.putBoolean(context, IS_SEARCH_ENTRY_ENABLE, enable)
            entry?.setSwitchEnableState(enable)
        }
    }

    /**
     * The only state animation allowed at a time; doReplaceAnimation cancels the previous one
     * before creating a new one.
     */
    private var mStateAnimation: SearchEntryStateAnimation? = null

    /**
     * 是否需要搜索入口
     */
    private var mIsSupport = isSearchEntrySupported

    /**
     * 搜索入口开关是否开启
     */
    private var mIsSwitchEnableState = isSwitchEnable(launcher)

    /**
     * Also used as the Context for the pref reads and the launch intent.
     */
    private var mLauncher: Launcher = launcher

    /**
     * Force flag remembered for the delayed show message, so the replayed call keeps the caller's
     * override of the NORMAL-state check.
     */
    private var mIsForceAnim = false

    internal var mIndicator: OplusPageIndicator = pageIndicator

    private val mSearchAppLaunchAnim: SearchAppLaunchAnimationRunner = SearchAppLaunchAnimationRunner()

    private var mWallpaperColor = 0

    /**
     * Bound to the main looper. Its single message replays a show request to state
     * SEARCH_ENTRY_OPEN after DELAY_RESTORE (1000 ms).
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SHOW_SEARCH_ENTRY -> doReplaceAnimation(true, false, SEARCH_ENTRY_OPEN, mIsForceAnim)
                else -> {}
            }
        }
    }

    /**
     * True only for the duration of startSearchApp; isEntrySearchOpenRunning reports it.
     */
    private var isInStartSearchActivity = false

    fun setSwitchEnableState(enable: Boolean) {
        mIsSwitchEnableState = enable
        updateContent(true)
    }

    /**
     * While the drawer guide is showing, returns true without launching anything. Otherwise, icon
     * surfaces are released and the click time is recorded before the activity starts, and the
     * open animation runs after it. Any exception is logged and yields false.
     */
    private fun doRealStartSearchApp(intentUsed: Intent): Boolean {
        if (DrawerGuideManager.isShowGuide()) {
            LogUtils.i(TAG, "doRealStartSearchApp: DrawerGuide is showing!!!")
            return true
        }
        return runCatching {
            IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(mLauncher, mLauncher.dragLayer, true, true)
            RecentsViewAnimUtil.clickSearchAppTime = System.currentTimeMillis()
            mLauncher.startActivity(intentUsed)
            AnimSeqTimeStamp.updateLastStartAppTime()
            startOpenSearchAppAnim()
            if (TaskbarStateUtils.isTaskbarPresent()) {
                LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(true)
            }
        }.onFailure {
            LogUtils.e(TAG, "doRealStartSearchApp: ${it.message}")
            return false
        }.isSuccess
    }

    fun startSearchApp(intent: Intent?): Boolean {
        // Statistics are counted before any branch, so clicks diverted to the drawer are counted
        // too.
        WidgetCardStatisticsManager.getInstance().statsClickSearchEntry()
        LogUtils.d(TAG, "startSearchApp${Debug.getCallers(DEBUG_DEPTH)}")
        // On these devices in drawer mode, the click opens the all-apps state instead of the
        // search app. It returns false because nothing was launched.
        if (FeatureOption.isRLMDevice && AppFeatureUtils.isRmDrawerSearchEntrySupport() && LauncherModeManager.getInstance().isInDrawerMode) {
            AbstractFloatingView.closeAllOpenViews(mLauncher)
            mLauncher.stateManager.goToState(LauncherState.ALL_APPS)
            return false
        }
        var result = true
        isInStartSearchActivity = true
        // A null intent falls back to the one built from the current deep-link setting.
        val intentUsed = intent ?: getSearchAppLaunchIntent(mLauncher)
        var addedStartActivityDelay = false
        if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            if (OplusAnimManager.supportInterruption()) {
                // delayStartActivityIfNeed reports whether it took over the launch. Its runnable
                // checks the recents transition again, because it may already have ended by the
                // time the runnable runs.
                addedStartActivityDelay =
                    OplusAnimManager.getAnimController().delayStartActivityIfNeed(mLauncher, intentUsed,
                        call = { true },
                        runnable = {
                            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
                                mLauncher.appTransitionManager.endAppTransition(ReasonEndTransition.START_NEW_APP, false) {
                                    result = doRealStartSearchApp(intentUsed)
                                }
                            } else {
                                result = doRealStartSearchApp(intentUsed)
                            }
                        })
            } else {
                mLauncher.appTransitionManager.endAppTransition(ReasonEndTransition.START_NEW_APP, false) {
                    result = doRealStartSearchApp(intentUsed)
                }
                // Without interruption support, the launch is always handed to the end-transition
                // callback, so it counts as deferred.
                addedStartActivityDelay = true
            }
        }
        if (addedStartActivityDelay) {
            isInStartSearchActivity = false
            // A deferred launch returns false at once, whatever its callback later assigns to
            // result.
            return false
        }
        if (!mLauncher.hasBeenResumed()) {
            // The launch is postponed until the launcher resumes, so result stays true here. The
            // same applies to the end-transition branch below.
            mLauncher.addOnResumeCallback {
                result = doRealStartSearchApp(intentUsed)
            }
            mLauncher.onDeferredActivityLaunch()
        } else if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(mLauncher)) {
            mLauncher.appTransitionManager.endAppTransition(ReasonEndTransition.START_NEW_APP, false) {
                result = doRealStartSearchApp(intentUsed)
            }
        } else {
            result = doRealStartSearchApp(intentUsed)
        }
        isInStartSearchActivity = false
        return result
    }

    private fun startOpenSearchAppAnim() {
        if (FeatureOption.isExp) {
            // The open animation is skipped in split screen on isExp builds and in low-animation
            // mode; the launch itself is unaffected.
            if (MultiWindowManager.isInSplitScreenMode(mLauncher?.getDisplayId())) {
                return
            }
        }
        if (LauncherAnimConfig.isAdaptiveLowAnimation) {
            return
        }
        mSearchAppLaunchAnim.startOpenSearchAppAnim()
    }

    fun doReplaceAnimation(showOrHide: Boolean, delay: Boolean, state: Int, isForce: Boolean) {
        if (com.android.common.debug.LogUtils.isLogOpen()) {
            val callers = Debug.getCallers(DEBUG_DEPTH)
            LogUtils.d(TAG, "doReplaceAnimation, showSearchEntry=$showOrHide, delay=$delay, toState=$state, caller=$callers")
        }

        if (!mIsSupport) return
        if (mIndicator.isFolderHost) return

        var toState = state
        var showBgAnim = true
        // With the switch off, the background animation is never shown, and any show request is
        // redirected to state 2. Hide requests keep the state the caller passed.
        if (!mIsSwitchEnableState) {
            showBgAnim = false
            if (showOrHide) toState = 2
        }

        // Outside the NORMAL launcher state, only forced calls go through. Calls made while the
        // workspace is switching state are always dropped.
        if (!mLauncher.isInState(LauncherState.NORMAL) && !isForce) {
            LogUtils.d(TAG, "doReplaceAnimation, ignore as other launcher state")
            return
        }

        if (mLauncher.workspace?.isSwitchingState == true) {
            LogUtils.d(TAG, "doReplaceAnimation, ignore as state switching")
            return
        }

        LogUtils.d(TAG, "doReplaceAnimation, showSearchEntry = $showOrHide, delay = $delay")
        // A delayed show only replaces any pending message. The same-state check and the animation
        // run when the message fires 1000 ms later.
        if (showOrHide && delay) {
            mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            mIsForceAnim = isForce
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_SEARCH_ENTRY, DELAY_RESTORE)
        } else {
            // A request for the current state also drops a pending delayed show, so an older
            // request cannot override it.
            if (mIndicator.currentState == toState) {
                if (mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)) {
                    mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
                }
                LogUtils.d(TAG, "Ignore as change to an existing state")
                return
            }
            // Example: going from state 4 to state 2 gives a difference of 2, so only the content
            // animates.
            if (abs(mIndicator.currentState - toState) == 2) {
                // 状态相差为2时，不需要展示背景动画
                showBgAnim = false
            }
            // Order matters: the pending message and the old animation are cleared before the new
            // animation starts. The indicator state is set right after start.
            mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            mStateAnimation?.cancel()
            mIndicator.resetBgPadding()
            mIsForceAnim = isForce
            mStateAnimation = SearchEntryStateAnimation(mIndicator, showOrHide, toState, showBgAnim)
            mStateAnimation?.start()
            mIndicator.setState(toState)
        }
    }

    fun updateContent(reLayout: Boolean) {
        // cancelReplaceAnimation may itself call updateContent(false) when an animation is
        // running, so the state below is settled after that inner pass.
        cancelReplaceAnimation()
        // Chooses state 1 when the indicator reports the entry enabled in NORMAL, and state 2 when
        // the entry is supported but switched off in NORMAL outside a folder host. Every other
        // case gets 4.
        if (mIndicator.isSearchEntryEnable && mLauncher.isInState(LauncherState.NORMAL)) {
            mIndicator.setState(1)
        } else if (mIsSupport && !mIndicator.isFolderHost && !mIsSwitchEnableState && mLauncher.isInState(LauncherState.NORMAL)) {
            mIndicator.setState(2)
        } else {
            mIndicator.setState(4)
        }
        // The redraw is posted on the main dispatcher. reLayout asks for a full layout pass;
        // otherwise the view is only invalidated.
        mLauncher?.lifecycleScope?.launch(Dispatchers.Main) {
            if (reLayout) {
                mIndicator.requestLayout()
            } else {
                mIndicator.postInvalidate()
            }
        }
    }

    fun updateBackground(wallpaperColor: Int) {
        // Repeated colours are ignored. Because the cache starts at 0, a first call with colour 0
        // does nothing.
        if (wallpaperColor != mWallpaperColor) {
            mIndicator.updateBackground(wallpaperColor)
            mWallpaperColor = wallpaperColor
            mIndicator.postInvalidate()
        }
    }

    fun cancelScrollXAnim() {
        mStateAnimation?.cancelScrollXAnim()
    }

    fun changeSupportState() {
        // Re-reads the support flag and rebuilds the view with a full layout.
        mIsSupport = isSearchEntrySupported
        LogUtils.d(TAG, "changeSupportState, mIsSupport = $mIsSupport")
        updateContent(true)
    }

    /**
     * @return 当前是否需要搜索入口
     */
    fun isSupport(): Boolean {
        return mIsSupport
    }

    fun isEnable(): Boolean {
        // Both the support flag and the user switch must hold.
        return mIsSupport && mIsSwitchEnableState
    }


    fun cancelReplaceAnimation() {
        if (!mIsSupport) return

        // The force flag is cleared even when nothing is running. The view is rebuilt only if an
        // animation or a delayed show was actually pending.
        mIsForceAnim = false
        val running = isStateAnimRunning()
        LogUtils.d(TAG, "cancelReplaceAnimation, running = $running")
        if (running) {
            mStateAnimation?.cancel()
            if (mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)) {
                mHandler.removeMessages(MSG_SHOW_SEARCH_ENTRY)
            }
            updateContent(false)
        }
    }

    fun getSearchAppLaunchAnimRunner(): SearchAppLaunchAnimationRunner {
        return mSearchAppLaunchAnim
    }

    val isSwitchEnableState: Boolean
        get() = mIsSwitchEnableState

    /**
     * 是否动画正在执行
     *
     * @return true: 动画正在执行
     */
    fun isEntrySearchOpenRunning(): Boolean {
        return (isInStartSearchActivity || mSearchAppLaunchAnim.isOpenAnimRunning())
    }

    fun isStateAnimRunning(): Boolean {
        // A pending delayed show counts as running, so callers see a queued show as busy.
        return (mStateAnimation?.isRunning() == true) || mHandler.hasMessages(MSG_SHOW_SEARCH_ENTRY)
    }

    fun isStateAnimRunningWithoutMsgCheck(): Boolean {
        // Ignores the queued message and reports only the live animation.
        return mStateAnimation?.isRunning() == true
    }

    fun isStateBgAnimRunning(): Boolean {
        return mStateAnimation?.isBgAnimRunning() == true
    }

    fun isForceAnim(): Boolean {
        return mIsForceAnim
    }

    fun reInitEnableState() {
        mIsSupport = isSearchEntrySupported
        // Re-reads both flags from their sources; setSwitchEnableState then rebuilds the view with
        // a full layout.
        setSwitchEnableState(isSwitchEnable(mLauncher))
        LogUtils.d(TAG, "reInitEnableState: mIsSupport=$mIsSupport, mIsSwitchEnableState=$mIsSwitchEnableState")
    }

    fun initViewStateIfNeeded() {
        // Indicators without search-entry support are left in whatever state they already have.
        if (mIsSupport) {
            updateContent(false)
        }
    }

    fun resetForceState() {
        // Clears the flag without touching any pending message. A delayed show already queued
        // keeps the force value it will read when it fires.
        mIsForceAnim = false
    }

}
