/*
 * Swallows the first inward edge swipe during a game and then opens a timed window in which the
 * bar shows and touches pass. Down and move events either judge the touch against
 * MistouchTracker's response region while the bar is really showing, or start a countdown through
 * postCountdownTask. That countdown sets the shared hasSwipeOnce flag, may show a toast and the
 * bar, and schedules reset, which clears the flag, hides the bar and clears the region. Game-mode
 * observers and display rotation start a longer 5000 ms window on entering a game. destory must be
 * called to unhook the observers and the display listener that init registers.
 */
package com.oplus.quickstep.mistouch.interceptor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

import com.android.common.util.ScreenUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.GestureState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.mistouch.MistouchToast
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController

/**
 * Desc: 检测从侧边滑入导致的防误触事件
 */
class MistouchSwipeSideInterceptor(context: Context) : IMistouchInterceptor,
    DisplayController.DisplayInfoChangeListener {

    private companion object {
        private const val TAG = "LMistouchSwipeSideInterceptor"

        private const val DELAY_MISTOUCH_RESET_SWIPE = 2500L // 从外部滑入触发后，防误触生效的时间
        private const val DELAY_MISTOUCH_RESET_ENTER = 5000L // 进入游戏时，防误触生效的时间
    }

    /**
     * NONE skips locking, so this lazy init relies on being first reached from a single thread.
     */
    private val mHandler: Handler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }
    private val mDisplay: DisplayController
    @get:JvmName("getMToastProp")
    private val mToast: MistouchToast by lazy(LazyThreadSafetyMode.NONE) {
        MistouchToast(
            context,
            mHandler, false
        )
    }
    /**
     * The down position is stored here, and the first move re-checks it and then zeroes it. A zero
     * in either coordinate therefore means there is no pending down to re-check.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Whether the last judged down fell inside the response region; while the bar shows, moves are
     * intercepted exactly when this is false.
     */
    private var mIsTouchIn = false
    private var mRetryShowBar = false
    /**
     * Delay of the pending reset, or 0 when none is pending. A value equal to
     * DELAY_MISTOUCH_RESET_ENTER marks the game-entry phase.
     */
    private var mResetTaskDelay = 0L
    private val mResetTask: Runnable = Runnable { reset(removeResetTasks = false) }

    // 替代mRecordedMotionEvent，由于拦截了down事件无法还原，所以将该事件另存一份，在finish被拦截时解析
    private var mMisTouchInjectDown: MotionEvent? = null

    // 按下左侧或者右侧边栏触发的injectMotionEvent是否被拦截
    private var mMisTouchState = false

    /**
     * Each assignment to changedAction replaces any earlier callback, and destory sets all three
     * back to null.
     */
    init {
        LogUtils.d("", TAG, "init()")
        MistouchTracker.run {
            gestureMistouchModeObserver.changedAction = {
                //通用游戏模式变化时,若检测到在游戏中,显示导航栏
                if(it) {
                    showBarWhenEnterGame()
                } else {
                    //退出游戏模式,取消延时.
                    mRetryShowBar = false
                }
            }
            barVisibilityObserver.changedAction = {
                if (it) initResponseRegion() else resetResponseRegion()
            }
        }
        //秒开游戏模式变化时,若检测到在游戏中,显示导航栏
        val navigationController = NavigationController.INSTANCE.get()
        navigationController.mGameModeObserver.changedAction = {
            if (it) {
                showBarWhenEnterGame()
            } else {
                //退出游戏模式,取消延时.
                mRetryShowBar = false
            }
        }
        val display = DisplayController.INSTANCE.get(context)
        display.addChangeListener(this)
        mDisplay = display
    }

    /**
     * 判断触摸坐标是否位于导航条响应区域之内
     */
    private fun isTouchIn(x: Float, y: Float): Boolean {
        // There are three cases: in game mode with the reduced gesture region, the nav region
        // decides; outside a game every point counts as inside; otherwise
        // MistouchTracker.containPoint decides.
        return if (NavigationController.INSTANCE.get()
                .isGameMode && NavigationController.INSTANCE.get().isGestureRegionReduceEnable) {
            NavigationController.INSTANCE.get().isPositionInNavRegion(x, y)
        } else if (!MistouchTracker.gestureMistouchModeObserver.isInGame()) true else MistouchTracker.containPoint(
            x,
            y
        )
    }

    private fun postCountdownTask(
        shouldShowToast: Boolean = true,
        shouldShowBar: Boolean = true,
        delay: Long = DELAY_MISTOUCH_RESET_SWIPE
    ): Boolean {
        LogUtils.d(
            TAG,
            "postCountdownTask(), showToast=$shouldShowToast, showBar=$shouldShowBar, " +
                    "mResetTaskDelay=$mResetTaskDelay, delay=$delay"
        )
        // While the 5000 ms game-entry window runs, no new countdown starts, so a swipe cannot cut
        // it to 2500 ms; the event is still reported as intercepted.
        if (mResetTaskDelay == DELAY_MISTOUCH_RESET_ENTER) {
            //当前处于进入游戏后的显示阶段，直接过
            return true
        }
        MistouchTracker.run {
            hasSwipeOnce = true    //触发过1次后将hasSwipe置为true
            if (shouldShowToast) {
                getMToast().show()
            }

            // Removing before posting keeps a single pending reset, so each trigger restarts the
            // window from now.
            mHandler.removeCallbacks(mResetTask)
            mHandler.postDelayed(mResetTask, delay)
            mResetTaskDelay = delay

            if (shouldShowBar) {
                // The second argument is true only for the game-entry countdown.
                changeBarVisiablity(true, delay == DELAY_MISTOUCH_RESET_ENTER)
            }
            initResponseRegion()
        }
        return true
    }

    /**
     * 进入游戏后，横屏或大屏展开时显示导航条；非横屏时记下，待转屏后重试
     */
    private fun showBarWhenEnterGame() {
        val isLandscape = MistouchTracker.isLandscape()
        LogUtils.d(TAG, "showBarWhenEnterGame(), isLandscape=$isLandscape, retry=$mRetryShowBar")
        // In landscape or when unfolded, the 5000 ms window starts without a toast. In portrait,
        // mRetryShowBar stays true so onDisplayInfoChanged retries after a rotation.
        if (isLandscape || ScreenUtils.isFoldScreenExpanded()) {
            postCountdownTask(shouldShowToast = false, delay = DELAY_MISTOUCH_RESET_ENTER)
        }
        mRetryShowBar = !isLandscape
    }

    override fun forceShowToast() {
        val inGameMode = MistouchTracker.gestureMistouchModeObserver.isInGame()
                || NavigationController.INSTANCE.get().isGameMode
        LogUtils.d(TAG, "forceShowToast(), inGameMode=$inGameMode")
        if (inGameMode) {
            getMToast().needRecordShowTimes = true
            getMToast().show()
        }
    }

    override fun interceptDownEvent(x: Float, y: Float): Boolean {
        if (!MistouchTracker.isInterceptMotionEvent()) {
            return false
        }
        // 如果点击导航条前的主题包名非游戏名单,通用游戏未开启,自动旋转未开启,进行点击后再次刷新bar执行真正逻辑.
        if (!MistouchTracker.gestureMistouchModeObserver.isInGame()
            && !SystemAutoRotateHelper.INSTANCE.get().isAutoRotateOn
        ) {
            MistouchTracker.gestureMistouchModeObserver.updateValue()
        }

        mDownX = x
        mDownY = y

        MistouchTracker.run {
            // The isBarRealShowing result is kept under this local name; apply only sets up the
            // region as a side effect when it is true.
            val initResponseRegion = this.isBarRealShowing().apply {
                if (this) initResponseRegion()
            }
            val isTouchIn = isTouchIn(mDownX, mDownY)
            LogUtils.d(
                "",
                TAG,
                "interceptDownEvent(), barShowing=$initResponseRegion, x=$x, y=$y, " +
                        "hasSwipe=$hasSwipeOnce, touchIn=$isTouchIn, " +
                        "responseRectf=${this.responseRectf}"
            )

            if (initResponseRegion) {
                // A missing responseRectf forces mIsTouchIn to true so later moves pass, while the
                // down itself is still judged by isTouchIn.
                mIsTouchIn = if (this.responseRectf == null) true else isTouchIn
                // 不需要toast提示
                if (!isTouchIn) {
                    postCountdownTask(
                        shouldShowToast = false,
                        shouldShowBar = false
                    )
                }
                // With the bar showing, a down outside the region is swallowed and a silent 2500
                // ms countdown restarts; a down inside passes.
                return !isTouchIn
            }

            getMToast().needRecordShowTimes = true
            // With the bar not showing, the first down after a reset is swallowed and starts the
            // silent countdown. Once hasSwipeOnce is set, downs pass until reset clears it.
            if (!hasSwipeOnce) {
                //bar不漂浮时，判断是否触发过防误触事件，若未触发过，则记录并拦截该事件
                postCountdownTask(shouldShowToast = false, shouldShowBar = false)
                return true
            }
        }

        return false
    }

    override fun interceptMoveEvent(): Boolean {
        if (!MistouchTracker.isInterceptMotionEvent()) {
            return false
        }
        MistouchTracker.run {
            val hasSwipeOnce = hasSwipeOnce
            val isBarShowing = isBarRealShowing()

            // Only the first move after a down recomputes mIsTouchIn from the stored point;
            // zeroing the point makes later moves reuse that result.
            if (mDownX != 0f && mDownY != 0f) {
                mIsTouchIn = isTouchIn(mDownX, mDownY)
                mDownX = 0f
                mDownY = 0f
                LogUtils.d(
                    "",
                    TAG,
                    "interceptMoveEvent(), showing=$isBarShowing, isTouchIn=$mIsTouchIn, " +
                            "hasSwipe=$hasSwipeOnce, isInGame=${gestureMistouchModeObserver.isInGame()}"
                )
            }

            // If the bar is showing, the move is intercepted when the down was outside. If the bar
            // is hidden and no swipe has happened yet, the countdown starts with toast and bar and
            // returns true. Otherwise the move passes.
            return if (isBarShowing) {
                !mIsTouchIn
            } else if (!hasSwipeOnce) {
                //若 Bar 不漂浮，一旦检测到有向内的 swipe 事件，则拦截该事件并将 hasSwipe 置为 true
                postCountdownTask()
            } else {
                false
            }
        }
    }

    /**
     * 返回按下侧边栏触发的事件是否被防误触拦截
     */
    override fun isMisTouch(): Boolean {
        return mMisTouchState
    }

    override fun isMisTouchInjectDown(ev: MotionEvent): Boolean {
        // Matching compares only action and eventTime with the saved copy; when no copy is saved,
        // nothing matches.
        return if (mMisTouchInjectDown != null && ev.action == mMisTouchInjectDown!!.action
            && ev.eventTime == mMisTouchInjectDown!!.eventTime
        ) {
            true
        } else {
            false
        }
    }

    override fun isMisTouchInjectDownValid(): Boolean {
        return mMisTouchInjectDown != null
    }


    override fun onDisplayInfoChanged(context: Context?, info: DisplayController.Info, flags: Int) {
        //DisplayController初始化时如果在竖屏上flags会是0，需要额外处理
        if (flags and DisplayController.CHANGE_ROTATION == 0 && !ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        MistouchTracker.rotation = info.rotation
        LogUtils.d(
            TAG, "onDisplayInfoChanged(), rotation=${info.rotation}, " +
                "retryShowBar=$mRetryShowBar"
        )

        // A pending portrait retry takes priority. Otherwise, when enabled, the game state is
        // refreshed and the bar shown if in a game; when disabled, the region is cleared.
        if (mRetryShowBar) {
            showBarWhenEnterGame()
        } else if (MistouchTracker.enabled) {
            MistouchTracker.run {
                gestureMistouchModeObserver.updateValue()
                if (gestureMistouchModeObserver.isInGame() || NavigationController.INSTANCE.get().isGameMode) {
                    LogUtils.d(TAG, "onDisplayInfoChanged(), in land game, show bar.")
                    showBarWhenEnterGame()
                }
            }
        } else {
            MistouchTracker.resetResponseRegion()
        }
    }

    private fun getMToast(): MistouchToast {
        return mToast
    }

    override fun onGestureEnded(endTarget: GestureState.GestureEndTarget?) {
        when (endTarget) {
            // Only gestures that end at HOME or RECENTS add to the toast count.
            GestureState.GestureEndTarget.HOME, GestureState.GestureEndTarget.RECENTS -> {
                getMToast().increaseTimes()
            }
            else -> {}
        }
    }

    override fun releaseMisTouchInjectDown() {
        LogUtils.i(TAG, "MistouchSwipeSideInterceptor#releaseMisTouchInjectDown")
        // The recycled event returns to the MotionEvent pool, so the field is nulled right after
        // to stop later use.
        if (mMisTouchInjectDown != null) {
            mMisTouchInjectDown!!.recycle()
        }
        mMisTouchInjectDown = null
    }

    override fun setMisTouchInjectDown(ev: MotionEvent) {
        LogUtils.i(TAG, "MistouchSwipeSideInterceptor#setMisTouchInjectDown $ev")
        if (mMisTouchInjectDown != null) {
            mMisTouchInjectDown!!.recycle()
        }
        // The previous copy is recycled before a fresh copy is stored, so at most one saved down
        // is held.
        mMisTouchInjectDown = ev.copy()
    }

    override fun setMisTouchState(state: Boolean) {
        LogUtils.d(TAG, "MistouchSwipeSideInterceptor#setMisTouchState $state")
        mMisTouchState = state
    }

    /**
     * Undoes the init registrations, cancels the pending reset and drops the saved down; the
     * observer actions are cleared, not restored.
     */
    override fun destory() {
        LogUtils.d("", TAG, "destory()")
        MistouchTracker.gestureMistouchModeObserver.changedAction = null
        MistouchTracker.barVisibilityObserver.changedAction = null
        NavigationController.INSTANCE.get().mGameModeObserver.changedAction = null
        mDisplay.removeChangeListener(this)
        mHandler.removeCallbacks(mResetTask)

        releaseMisTouchInjectDown()
        mMisTouchState = false
    }

    override fun reset(removeResetTasks: Boolean) {
        // mRetryShowBar is cleared on every call, but the rest runs only while hasSwipeOnce is
        // set, so a second reset without a new trigger does nothing more.
        mRetryShowBar = false
        MistouchTracker.run {
            if (!this.hasSwipeOnce) return
            LogUtils.d(TAG, "reset(). removeResetTasks=$removeResetTasks")
            this.hasSwipeOnce = false
            mIsTouchIn = false
            mDownX = 0f
            mDownY = 0f

            if (enabled) {
                mHandler.removeCallbacks(mResetTask)
            }
            getMToast().cancel()
            // 若Bar未显示，则此处无影响
            changeBarVisiablity(false, mResetTaskDelay == DELAY_MISTOUCH_RESET_ENTER)
            resetResponseRegion(true)

            // Zero ends the game-entry phase, letting postCountdownTask start new countdowns.
            mResetTaskDelay = 0
        }
    }

}
