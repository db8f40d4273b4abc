/*
 * Shows snackbars carrying a settings action, and shows toasts either directly or throttled. Each
 * snackbar is built and configured inside a view.postDelayed block, so nothing happens until
 * SHOW_DELAY_TIME after the call, and the block reads the view's context at that point. The toast
 * helper runs the caller's init lambda before showing the toast. toastSingle routes through it and
 * uses the file-level sLastShowTime to suppress repeats. Both toastSingle overloads share that
 * timestamp.
 */
package com.android.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Toast
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsActivity
import com.android.launcher3.R
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.basecommon.log.LogUtils
import com.support.snackbar.R as SupportR

private const val TAG = "ToastUtils"

/**
 * Milliseconds handed to view.postDelayed before either snackbar is built.
 */
private const val SHOW_DELAY_TIME = 200L

/**
 * A toastSingle call is shown only when more than this many milliseconds have passed since
 * sLastShowTime.
 */
private const val TOAST_INTERVAL_TIME = 2500
/**
 * Shared by every toastSingle call in the process. A value of 0 makes the next check pass at once,
 * because now minus 0 is far above the interval.
 */
private var sLastShowTime = 0L
private const val AUTO_DISAPPEAR_TIME = 2500


object ToastUtils {
    @JvmStatic
    fun showSnackBar(message: String, view: View?, context: Activity?) {
        // With a null view nothing is posted and no snackbar appears.
        view?.postDelayed({
            val mCOUISnackBar: COUISnackBar = COUISnackBar.g(
                view.context,
                view,
                message,
                AUTO_DISAPPEAR_TIME,
                view.context.resources.getDimensionPixelSize(SupportR.dimen.coui_snack_bar_margin_bottom)
            )
            mCOUISnackBar.setOnStatusChangeListener(object : COUISnackBar.OnStatusChangeListener {
                override fun onDismissed(snackBar: COUISnackBar?) {
                    LogUtils.d(TAG, "mCOUISnackBar onDismissed")
                }

                override fun onShown(snackBar: COUISnackBar?) {
                    LogUtils.d(TAG, "mCOUISnackBar onShown")
                }
            })
            mCOUISnackBar.i(
                mCOUISnackBar.resources.getString(R.string.launcher_locked_toast_look_setting)
            ) {
                if (context != null) {
                    val intent = Intent(context, LauncherSettingsActivity::class.java)
                    intent.putExtra(":settings:fragment_args_key", "launcher_locked")
                    // With a null context no Intent is built and no activity is started; the
                    // snackbar is dismissed either way.
                    context.startActivityForResult(intent, 10001)
                }
                mCOUISnackBar.d()
            }

            // This stays null unless the all-apps search list is active, the keyboard is visible
            // and the search view exists. In every other case the snackbar keeps its default
            // margin.
            var marginLayoutParams: ViewGroup.MarginLayoutParams? = null
            // The launcher comes from the activity tracker, not from the context argument, and may
            // be null.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as
            com.android.launcher3.Launcher?

            val rootInsets = mCOUISnackBar.rootWindowInsets
            // Null root insets, as when the snackbar is not yet attached, count as keyboard
            // hidden.
            val isSoftKeyboardShow = rootInsets?.isVisible(WindowInsets.Type.ime()) ?: false
            if (launcher?.appsView?.activeSearchRecyclerView != null) { //当在AllAppsRecyclerView的时候
                if (isSoftKeyboardShow) {
                    if (launcher.appsView?.searchView != null) {
                        // The bottom margin is |translationY| + paddingBottom of the search view.
                        // For example, translationY -400 and padding 24 give a margin of 424.
                        val y = launcher.appsView.searchView.translationY.toInt()
                        val paddingBottom = launcher.appsView.searchView.paddingBottom
                        val layoutParams = mCOUISnackBar.layoutParams
                        // Layout params of any other type leave the margin untouched.
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            marginLayoutParams = layoutParams
                        }
                        marginLayoutParams?.bottomMargin = Math.abs(y) + paddingBottom
                    }
                }
            }
            mCOUISnackBar.j()
        }, SHOW_DELAY_TIME)
    }

    @JvmStatic
    fun showSnackBar(message: String, view: View?, mLauncher: Launcher?) {
        // Unlike the Activity overload, this one never adjusts the snackbar margin for the
        // keyboard or search view.
        view?.postDelayed({
            val mCOUISnackBar: COUISnackBar = COUISnackBar.g(
                view.context,
                view,
                message,
                AUTO_DISAPPEAR_TIME,
                view.context.resources.getDimensionPixelSize(SupportR.dimen.coui_snack_bar_margin_bottom)
            )
            mCOUISnackBar.setOnStatusChangeListener(object : COUISnackBar.OnStatusChangeListener {
                override fun onDismissed(snackBar: COUISnackBar?) {
                    LogUtils.d(TAG, "mCOUISnackBar onDismissed")
                }

                override fun onShown(snackBar: COUISnackBar?) {
                    LogUtils.d(TAG, "mCOUISnackBar onShown")
                }
            })
            mCOUISnackBar.i(
                mCOUISnackBar.resources.getString(R.string.launcher_locked_toast_look_setting)
            ) {
                val intent = Intent(mLauncher, LauncherSettingsActivity::class.java)
                intent.putExtra(":settings:fragment_args_key", "launcher_locked")
                mLauncher?.startActivityForResult(intent, 10001)
                mCOUISnackBar.d()
            }
            mCOUISnackBar.j()
        }, SHOW_DELAY_TIME)
    }

    /**
     * init runs before show, so callers can configure or add callbacks to the toast before it
     * appears. The shown toast is returned.
     */
    @JvmStatic
    @JvmOverloads
    fun toast(
        context: Context,
        message: CharSequence,
        duration: Int = Toast.LENGTH_SHORT,
        init: (Toast) -> Unit = {}
    ): Toast {
        val toast = Toast.makeText(context, message, duration)
        init(toast)
        toast.show()
        return toast
    }

    /**
     * Shows the Toast at most once per TOAST_INTERVAL_TIME; the interval is reset
     * as soon as the shown Toast is hidden.
     */
    @JvmStatic
    @JvmOverloads
    fun toastSingle(
        context: Context?,
        message: CharSequence,
        duration: Int = Toast.LENGTH_SHORT
    ): Toast? {
        // A null context returns null, shows nothing and leaves sLastShowTime unchanged.
        return context?.let { context ->
            val now = System.currentTimeMillis()
            // The comparison is strict. If the last toast was shown at 10000, a call at 12500
            // gives 2500, which is not greater, so it is suppressed; a call at 12501 is shown.
            val result = if (now - sLastShowTime > TOAST_INTERVAL_TIME) {
                // The timestamp is stamped before showing, so calls made while this toast is still
                // visible are suppressed.
                sLastShowTime = now
                toast(context, message, duration) {
                    it.addCallback(object : Toast.Callback() {
                        override fun onToastHidden() {
                            // Once the toast hides, the timestamp resets to 0, so the next call
                            // shows even within 2500 ms of the last one.
                            sLastShowTime = 0
                        }
                    })
                }
            } else {
                // A suppressed call does not update the timestamp, so the window is measured from
                // the last toast actually shown.
                null
            }
            result
        }
    }

    @JvmStatic
    @JvmOverloads
    fun toastSingle(
        context: Context?,
        resId: Int,
        duration: Int = Toast.LENGTH_SHORT
    ): Toast? {
        // getText keeps any styling in the string resource. Throttling is the same as the
        // CharSequence overload.
        return context?.let { context ->
            toastSingle(context, context.resources.getText(resId), duration)
        }
    }
}
