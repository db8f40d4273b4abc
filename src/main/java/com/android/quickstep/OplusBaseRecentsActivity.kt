/*
 * Keeps the window manager's recents-visibility flag in step with this activity's lifecycle. It
 * sets the flag true in onStart, and false in onStop or, if still set, in onDestroy. It also
 * attaches the dock panel to the fallback recents view, turns back presses into relaunching the
 * running task, and sends the user home on screen-off when recents is the top activity.
 * mFallbackRecentsView is lateinit, so it must be assigned before initView, onBackPressed or
 * onResume run.
 */
package com.android.quickstep

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.IWindowManager
import android.view.View
import android.view.WindowManagerGlobal
import com.android.common.util.CallerLogUtils
import com.android.launcher3.R
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.ScreenOnTracker
import com.android.quickstep.fallback.FallbackRecentsView
import com.android.quickstep.fallback.RecentsState
import com.android.quickstep.util.OplusRecentsAtomicAnimationFactoryImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.dock.DockView
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

abstract class OplusBaseRecentsActivity : StatefulActivity<RecentsState>() {

    private companion object {
        private const val TAG = "OplusBaseRecentsActivity"
    }

    lateinit var mFallbackRecentsView: FallbackRecentsView

    /**
     * Mirrors the last visibility value sent without an exception; it starts true, so onDestroy
     * clears visibility even if no call has succeeded yet.
     */
    private var mIsRecentsVisibility = true

    /**
     * Looked up once on first use; LazyThreadSafetyMode.NONE adds no locking, so it should only be
     * read from a single thread.
     */
    private val mWms: IWindowManager? by lazy(LazyThreadSafetyMode.NONE) {
        WindowManagerGlobal.getWindowManagerService()
    }

    @Suppress("UNCHECKED_CAST")
    override fun createAtomicAnimationFactory(): StateManager.AtomicAnimationFactory<RecentsState> =
        OplusRecentsAtomicAnimationFactoryImpl<OplusBaseRecentsActivity, RecentsState>(this)
            as StateManager.AtomicAnimationFactory<RecentsState>

    /**
     * Does nothing if the panel is missing or is not a DockView.
     */
    fun initView() {
        (findViewById<View>(R.id.dockview_panel) as? DockView<*>?)?.let {
            mFallbackRecentsView.setDockView(it)
        }
    }

    /**
     * When a running task tile is shown, back relaunches that task with animation instead of
     * leaving recents.
     */
    override fun onBackPressed() {
        val runningTaskView: TaskView? = mFallbackRecentsView.runningTaskView
        if (runningTaskView == null) {
            super.onBackPressed()
        } else {
            runningTaskView.launchTaskAnimated()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenOnTracker.INSTANCE.get(this).addListener(mScreenOnListener)
    }

    override fun onDestroy() {
        LogUtils.d("", TAG, "onDestroy")
        ScreenOnTracker.INSTANCE.get(this).removeListener(mScreenOnListener)
        // Skips the window manager call when onStop already cleared the flag.
        if (mIsRecentsVisibility) {
            setRecentsInVisibility()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Resets any partial alpha so the view is fully opaque after every resume.
        if (mFallbackRecentsView.alpha != 1f) {
            mFallbackRecentsView.alpha = 1f
        }
        mFallbackRecentsView.setControlViewVisible(true, "onResume")
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("", TAG, "onStart")
        runCatching {
            mWms?.setRecentsVisibility(true)
            // Set only after the call returns, so an exception leaves the flag unchanged; with a
            // null service the flag still becomes true.
            mIsRecentsVisibility = true
        }.onFailure { e ->
            LogUtils.d("", TAG, "setRecentsVisibility to true, e=$e")
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d("", TAG, "onStop")
        setRecentsInVisibility()
    }

    fun setRecentsInVisibility() {
        runCatching {
            mWms?.setRecentsVisibility(false)
            mIsRecentsVisibility = false
        }.onFailure { e ->
            LogUtils.d("", TAG, "setRecentsVisibility to false, e=$e")
        }
    }

    /**
     * Property initializers run at construction, so this listener already exists when onCreate
     * registers it.
     */
    private val mScreenOnListener = ScreenOnTracker.ScreenOnListener { screenOn ->
        if (!screenOn) {
            LogUtils.d("", TAG, "onScreenOff, go home.")
            // Leave recents for home when the screen turns off while recents is on top
            val task = ActivityManagerWrapper.getInstance().runningTask
            if (task != null) {
                val taskTopActivity = task.topActivity
                // Matches by class name; a null top activity gives false, so nothing is launched.
                if (TextUtils.equals(taskTopActivity?.className, "com.android.quickstep.RecentsActivity")) {
                    val intent = Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A failed launch is logged instead of propagating out of the listener.
                    runCatching { startActivity(intent) }
                        .onFailure { ee -> CallerLogUtils.logError("startActivity fail, e = ", "", ee) }
                }
            }
        }
    }
}
