/*
 * Configures activity windows and toolbars for settings-style screens. Every system UI flag write
 * goes through setSystemUiVisibility, which logs the current flags and callers when debug logging
 * is on. Each window-style method first overwrites the flags with LAYOUT_FULLSCREEN alone, then
 * reads them back and adds or clears light-bar flags. The toolbar setup methods install the
 * AppBarLayout's toolbar as the support action bar and pad it by the status bar height. The
 * list-view variant also pads the scrolling view and stops it clipping.
 */
package com.android.common.util

import android.app.Activity
import android.graphics.Color
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ScreenInfo
import com.android.launcher3.R
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.version.COUIVersionUtil
import com.google.android.material.appbar.AppBarLayout
import com.oplus.basecommon.log.LogUtils

object ToolbarUtils {
    private const val TAG = "ToolbarUtils"

    /**
     * 设置带有toolbar动画的activity的窗口样式
     */
    @JvmStatic
    fun setAnimToolbarActivityWindowStyle(activity: Activity) {
        // The first write replaces any earlier flags. The second write then builds on the flags
        // read back from decorView, so this ends with LAYOUT_FULLSCREEN plus LIGHT_STATUS_BAR.
        activity.window.apply {
            setSystemUiVisibility(
                decorView,
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
            )
            statusBarColor = Color.TRANSPARENT
            // The window must draw system bar backgrounds for statusBarColor to take effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            with(decorView) {
                ToolbarUtils.setSystemUiVisibility(
                    this,
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                )
            }
        }
    }

    /**
     * 设置沉浸式布局主题
     */
    @JvmStatic
    fun setStatusBarTransparentAndBlackFont(mActivity: Activity) {
        val win = mActivity.window
        val decorView = win!!.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setSystemUiVisibility(decorView, option)
        win.statusBarColor = mActivity.getColor(R.color.launcher_settings_status_bar_color)
        win.navigationBarColor =
            mActivity.getColor(R.color.launcher_settings_navigation_bar_color)
        val isStatusWhite = mActivity.resources
            .getBoolean(R.bool.is_status_white)
        val isNavigationNight = mActivity.resources!!
            .getBoolean(R.bool.is_navigation_night)
        win.setBackgroundDrawable(mActivity.getDrawable(R.drawable.launcher_settings_windows_bg))
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var opt = decorView.systemUiVisibility
        // If is_status_white is false, status icons are made dark. If it is true, LAYOUT_STABLE is
        // added instead and the light status flag is not set.
        if (!isStatusWhite) {
            opt = opt or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            opt = opt or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Example: starting from LAYOUT_FULLSCREEN with both booleans false, opt becomes
        // LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR | LIGHT_NAVIGATION_BAR.
        if (isNavigationNight) {
            opt = opt and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        } else {
            opt = opt or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        setSystemUiVisibility(decorView, opt)
    }

    /**
     * 设置沉浸式布局主题
     */
    @JvmStatic
    fun setStatusBarTransparentAndBlackFontOS12(mActivity: Activity) {
        val window = mActivity.window
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setSystemUiVisibility(decorView, option)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor =
            mActivity.resources.getColor(R.color.coui_color_background, mActivity.theme)

        val mColorVersion = COUIVersionUtil.b()

        val isStatusWhite = mActivity.resources.getBoolean(R.bool.is_status_white)
        var opt = decorView.systemUiVisibility
        // The background flag and light-bar flags are applied only when COUIVersionUtil.b()
        // returns 0 or at least 6. For other values, only the fullscreen flag and bar colors set
        // above remain.
        if (mColorVersion >= 6 || mColorVersion == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // When COUIDarkModeUtil.a returns true, both light-bar flags are cleared and
            // is_status_white is not consulted.
            if (COUIDarkModeUtil.a(mActivity)) {
                opt = opt and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            } else if (!isStatusWhite) {
                opt = opt or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                opt = opt or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            setSystemUiVisibility(decorView, opt)
        }
    }

    /**
     * A null view skips the write. When debug logging is enabled, the flags and caller are still
     * logged first.
     */
    @JvmStatic
    fun setSystemUiVisibility(view: View?, flag: Int) {
        // Collecting up to ten callers happens only when debug logging is on, so normal runs skip
        // the stack walk.
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(
                Debug.getCallers(10), TAG,
                StringBuilder("setSystemUiVisibility: View.getSystemUiVisibility() = ")
                    .append(view?.systemUiVisibility)
                    .append(". flag = ").append(flag).append(". call = ")
            )
        }
        view?.systemUiVisibility = flag
    }

    private fun setupToolBar(
        activity: AppCompatActivity, appBarLayout: AppBarLayout, blurView: ViewGroup
    ) {
        // Only ListView, GridView and RecyclerView are accepted. Any other view logs a warning and
        // returns before the toolbar, action bar or padding are touched.
        if (blurView !is ListView &&
            blurView !is GridView &&
            blurView !is RecyclerView
        ) {
            LogUtils.w(TAG, "setupToolbarForActivity: Not supported for view: $blurView")
            return
        }
        // requireViewById throws if the AppBarLayout has no child with R.id.toolbar.
        val toolbar = appBarLayout.requireViewById<COUIToolbar>(R.id.toolbar)

        // Top padding equal to the status bar height keeps the toolbar below a status bar drawn
        // over a fullscreen layout.
        appBarLayout.setPadding(
            0,
            ScreenInfo.getStatusBarHeight(activity),
            0,
            0
        )

        activity.setSupportActionBar(toolbar)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        blurView.isNestedScrollingEnabled = true
        blurView.setPadding(
            0,
            activity.resources.getDimensionPixelOffset(R.dimen.layout_settings_padding_top),
            0,
            0
        )
        // With clipping off, list content scrolls into the top padding area instead of being cut
        // at the padding edge.
        blurView.clipToPadding = false
        blurView.clipChildren = false
    }

    /**
     * This and setupToolbarForFragment delegate to the same private setup and behave identically.
     */
    @JvmStatic
    fun setupToolbarForActivity(
        activity: AppCompatActivity, appBarLayout: AppBarLayout, blurView: ViewGroup
    ) {
        setupToolBar(activity, appBarLayout, blurView)
    }

    @JvmStatic
    fun setupToolbarForFragment(
        activity: AppCompatActivity, appBarLayout: AppBarLayout, blurView: ViewGroup
    ) {
        setupToolBar(activity, appBarLayout, blurView)
    }

    /**
     * This overload takes no scrolling view, so it does no view-type check and adds no list
     * padding.
     */
    @JvmStatic
    fun setupToolBar(activity: AppCompatActivity, appBarLayout: AppBarLayout) {
        val toolbar = appBarLayout.requireViewById<COUIToolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        appBarLayout.setPadding(
            0,
            ScreenInfo.getStatusBarHeight(activity),
            0,
            0
        )
    }
}
