package com.android.quickstep.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.view.View
import com.android.launcher3.util.ActivityOptionsWrapper
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil

import java.util.function.Consumer

/**
 * Task view that also acts as a touch listener and page callback for the orientation handler.
 */
open class OplusTaskViewImpl(context: Context) : TaskView(context), View.OnTouchListener,
    OplusBasePagedOrientationHandler.PageCallbacks {

    /**
     * Volatile because the icon may be written and read from different threads; the private setter
     * logs the old and new drawable hash codes with the seven nearest callers.
     */
    @Volatile
    var appIconAlarmClock: Drawable? = null
        private set(drawable) {
            LogUtils.i(
                TAG,
                "appIconAlarmClock " + field?.hashCode() + "->" + drawable?.hashCode() + " caller=" + Debug.getCallers(
                    7
                )
            )
            field = drawable
        }

    @Volatile
    var appIconCalendar: Drawable? = null
        private set(drawable) {
            LogUtils.i(
                TAG,
                "appIconCalendar " + field?.hashCode() + "->" + drawable?.hashCode() + " caller=" + Debug.getCallers(
                    7
                )
            )
            field = drawable
        }

    private var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null

    /**
     * Negative until setCurveScale runs, so -1 means no curve scale has been applied yet.
     */
    private var mCurveScale = -1.0f

    private var mPackageNameCalendar: List<String>

    private var mPackageNameAlarm: List<String>

    private fun setCurveScale(curveScale: Float) {
        mCurveScale = curveScale
        scaleX = curveScale
        scaleY = curveScale
    }

    // Replaces the task icon with the dynamic clock or calendar icon when one has been loaded
    private fun setAppIcon(task: Task) {
        // The alarm list is checked first, so a package in both lists only ever gets the alarm
        // clock icon.
        if (mPackageNameAlarm.contains(task.packageName)) {
            if (appIconAlarmClock != null) {
                LogUtils.i(TAG, "set dynamic alarmclock icon")
                task.icon = appIconAlarmClock
                return
            }
            LogUtils.i(TAG, "no dynamic alarmclock icon")
        } else if (mPackageNameCalendar.contains(task.packageName)) {
            if (appIconCalendar != null) {
                LogUtils.i(TAG, "set dynamic calendar icon")
                task.icon = appIconCalendar
                return
            }
            LogUtils.i(TAG, "no dynamic calendar icon")
        }
    }

    private fun setTaskMenuBtnSrc(resId: Int, logMsg: String? = null) {
        if (LogUtils.isLoggableVerbose()) {
            val task = getTask()
            LogUtils.v(TAG, "setTaskMenuBtnSrc:" + task?.packageName + ", " + logMsg)
        }
        // Skips the image reload when the requested resource is already shown; the cached id is
        // only updated after the image is set.
        if (resId == mStackMenuBtnResId) {
            return
        }
        mStackMenuBtn?.setImageResource(resId)
        mStackMenuBtnResId = resId
    }

    private fun startActivityFromRecentsAsyncByClick(
        opts: ActivityOptionsWrapper,
        callback: Consumer<Boolean>,
        judgeSplitScreenTaskInFolded: Boolean,
        resultCallbackHandler: Handler? = null,
        asyncStartActivity: Boolean
    ) {
        if (PanoramaUtil.supportPanoramic()) {
            val runnable = Runnable {
                ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                    mTask!!.key,
                    2,
                    getRecentsView()?.mModel?.panoramaFlexibleTaskIdArray,
                    opts.options,
                    callback,
                    resultCallbackHandler
                )
            }
            // While the recents animation is still running the launch is queued to run once it
            // really finishes; otherwise it starts at once.
            val oplusRecentsView = getOplusRecentsView()
            if (oplusRecentsView != null && oplusRecentsView.isRecentsAnimRunning) {
                // Defer the launch until the recents animation has really finished
                getOplusRecentsView()?.swipeUpHandler?.get()?.taskAnimationManager
                    ?.runOnceOnRecentsAnimRealFinish(runnable)
            } else {
                runnable.run()
            }
        } else {
            // Without panoramic support the split-screen flag and async flag are passed on and the
            // flexible task id array is not used.
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                mTask!!.key,
                opts.options,
                judgeSplitScreenTaskInFolded,
                callback,
                resultCallbackHandler,
                asyncStartActivity
            )
        }
    }

    private fun updateScaleDimAlphaIfNeed(
        scale: Float,
        dimAlpha: Float,
        alpha: Float,
        titleAlpha: Float,
        menuBtnAlpha: Float
    ) {
        val recentsView = getRecentsView() ?: return
        // The update is skipped only when alpha is unchanged and the view is invisible to the
        // user, so a changed alpha is always applied.
        if (stableAlpha != alpha || !TaskViewUtils.isTaskViewInvisibleToUser(this, recentsView)) {
            recentsView.updateScaleDimAlpha(this, scale, dimAlpha, alpha, titleAlpha, menuBtnAlpha)
        }
    }

    private fun updateTitle() {
        val viewTreeObserver = viewTreeObserver
        // Each call registers a new weak-reference layout listener and overwrites the stored one
        // without removing the previous listener.
        onGlobalLayoutListener = WeakReferenceViewTreeObserver(this)
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    companion object {
        private const val TAG = "OplusTaskView"
    }
}
