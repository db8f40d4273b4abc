/*
 * Hosts a search-box app widget at the bottom of the launcher and opens a settings popup when that
 * widget is long-pressed. inflateAndBindSearchBox picks a provider component from build flags,
 * reuses or allocates a widget id kept in shared prefs under "search_appwidget_id", creates the
 * host view and adds it at the bottom-search height. A long press goes through onLongClick to
 * showSettingPopup, which gets menu entries from CommonUtils, builds the popup, registers a
 * PopupStateListener in BottomSearchImpl.mutableList and runs a blur animation; the dismiss
 * listener undoes all of that. Touches are swallowed in some launcher states, and setWindowInsets
 * reapplies the bottom margin.
 */
package com.android.launcher3.bottomsearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher.bottomsearch.DynamicMenuBean
import com.android.launcher3.BaseActivity
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.SystemWindowInsettable
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.popup.PopupBlurView
import com.android.launcher3.util.DisplayController
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.WidgetManagerHelper
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils

import java.util.Arrays

class BottomWidgetContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnLongClickListener, SystemWindowInsettable {
    companion object{
        private val TAG = "BOTTOM.WIDGET - WIDGET_VIEW"
    }

    /**
     * Non-null from the moment the popup is built until it is dismissed; the dismiss listener
     * nulls it, so each later long press rebuilds the rows from fresh menu entries.
     */
    private var settingPopup: PopupWindow? = null
    /**
     * The view from the last successful createView; it is removed from this container at the start
     * of each inflateAndBindSearchBox so a rebind does not stack two widget views.
     */
    private var searchBoxWidgetView: AppWidgetHostView? = null

    private fun showSettingPopup(v: View) {
        val launcher = context
        // The callback gets the mutable list of menu entries and does nothing while the launcher
        // activity is paused.
        CommonUtils.showSettingPopup(context) {
            if (launcher is Launcher && launcher.isPaused) return@showSettingPopup
            // An empty list gets one default setting entry, so count is at least 1 and the height
            // arithmetic below never yields a zero-row popup.
            if (it.isEmpty()) {
                val settingBean = DynamicMenuBean(
                    context.resources.getString(R.string.bottom_search_setting)
                )
                it.add(settingBean)
            }
            val count = it.size
            LogUtils.d(TAG, "showSettingPopup count = $count")
            val shortcutContainerPadding = resources.getDimensionPixelSize(R.dimen.shortcut_containers_top_bottom_padding)
            val shortcutIconTextItemHeight = resources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_text_item_height)
            if (settingPopup == null) {
                val view: LinearLayout = LayoutInflater.from(launcher)
                    .inflate(R.layout.botttom_app_shortcut_container, this, false) as LinearLayout
                for ((index, item) in it.withIndex()) {
                    LogUtils.d(TAG, "showSettingPopup add $item")
                    val settingsView: SettingsShortcutView = LayoutInflater.from(context)
                        .inflate(R.layout.pop_bottow_search_settings, view, false) as SettingsShortcutView
                    // The container's top and bottom padding is pushed into the edge rows: with
                    // padding 8 and item height 48, the first row is 56 tall with top padding 8
                    // and the last is 56 with bottom padding 8, while middle rows keep their
                    // inflated size.
                    when (index) {
                        0 -> {
                            settingsView.layoutParams.height = shortcutIconTextItemHeight + shortcutContainerPadding
                            settingsView.setPadding(0, shortcutContainerPadding, 0, 0)
                        }
                        count - 1 -> {
                            settingsView.layoutParams.height = shortcutIconTextItemHeight + shortcutContainerPadding
                            settingsView.setPadding(0, 0, 0, shortcutContainerPadding)
                        }
                    }
                    // With a single row the when only matches index 0, so this override gives that
                    // row both paddings, for example 48 + 2 * 8 = 64.
                    if (index == 0 && index == count - 1) {
                        settingsView.layoutParams.height = shortcutContainerPadding*2 + shortcutIconTextItemHeight
                        settingsView.setPadding(0, shortcutContainerPadding, 0, shortcutContainerPadding)
                    }
                    settingsView.applyInfo(item)
                    view.addView(settingsView)
                }
                settingPopup = PopupWindow(view)
            } else if (settingPopup!!.isShowing) {
                return@showSettingPopup
            }

            val width = launcher.resources.getDimensionPixelSize(R.dimen.deep_shortcut_icon_text_item_width)
            // This matches the sum of the row heights: 3 rows with padding 8 and item 48 give 2 *
            // 8 + 48 * 3 = 160 = 56 + 48 + 56.
            val height = 2 * shortcutContainerPadding + shortcutIconTextItemHeight * count
            settingPopup?.apply {
                this.width = width
                this.height = height
                isFocusable = true
                isOutsideTouchable = true
                animationStyle = R.style.remove_pop_animation
            }
            val xy = IntArray(2)
            v.getLocationOnScreen(xy)
            val activity = BaseActivity.fromContext(launcher) as Launcher
            val screenWidth = DisplayController.INSTANCE.get(activity).info.currentSize.x
            // The popup is centred across the screen whatever the long-pressed view's x is, and
            // its bottom edge sits one padding above the view's top: screen 1080 and width 400
            // give x = 340, and view top 2000 with height 160 gives y = 1832.
            val x = (screenWidth / 2) - width / 2
            val y = xy[1] - height - shortcutContainerPadding
            // The listener is held in the shared list only while the popup is open, so code
            // outside this class can reach it; it is removed again on dismiss.
            val listener = PopupStateListener()
            listener.popup = settingPopup
            BottomSearchImpl.mutableList.add(listener)
            val dragLayer = activity.dragLayer
            var mPopupBlurView: PopupBlurView? = PopupBlurView.getPopBlurView(activity, dragLayer)
            // On dismiss, unregister the listener and drop the popup, then run the reverse blur
            // and finish the blur view only after that animation ends.
            settingPopup?.setOnDismissListener {
                BottomSearchImpl.mutableList.remove(listener)
                settingPopup = null
                mPopupBlurView?.createBlurAnim(false)?.run {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mPopupBlurView?.finish(dragLayer, false)
                            mPopupBlurView = null
                        }
                    })
                    start()
                }
            }
            mPopupBlurView?.createBlurAnim(true)?.run {
                start()
            }
            BottomSearchManager.addOrDeleteBottomWidget(activity)
            settingPopup?.showAtLocation(v, Gravity.NO_GRAVITY, x, y)
        }
    }

    /**
     * Returning false here means neither this container nor the widget inside it receives touches,
     * including long presses, while the launcher is in TOGGLE_BAR or PAGE_PREVIEW.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (context is Launcher) {
            if ((context as Launcher).isInState(LauncherState.TOGGLE_BAR)) return false
            if ((context as Launcher).isInState(LauncherState.PAGE_PREVIEW)) return false
        }
        return super.dispatchTouchEvent(ev)
    }

    fun inflateAndBindSearchBox(): AppWidgetHostView? {
        LogUtils.d(TAG, "inflateAndBindSearchBox searchBoxWidgetView ：$searchBoxWidgetView")
        removeView(searchBoxWidgetView)
        // The provider depends on FeatureOption.isExp and, for exp builds, on
        // VersionInfo.isRussianVersion; exactly one of the three components is used per call.
        val componentName = if (!FeatureOption.isExp) {
            ComponentName(
                "com.heytap.browser",
                "com.android.browser.widget.DefaultSearchWidgetProvider"
            )
        } else if (VersionInfo.isRussianVersion()) {
            ComponentName(
                "com.android.chrome",
                "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider"
            )
        } else {
            ComponentName(
                "com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.SearchWidgetProvider"
            )
        }
        LogUtils.d(TAG, "componentName: $componentName")
        val appWidgetHost = Launcher.getLauncher(context).appWidgetHost
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // -1 means no widget id is stored or allocated yet.
        var mAppWidgetId = -1
        try {
            mAppWidgetId = LauncherSharedPrefs.getInt(
                context,
                "search_appwidget_id",
                -1
            )
            var allowed = false
            // Only a new id is bound; bindAppWidgetIdIfAllowed returns false when the launcher may
            // not bind that provider. A stored id is assumed valid and is checked against the host
            // below.
            if (mAppWidgetId == -1) {
                mAppWidgetId = appWidgetHost.allocateAppWidgetId()
                allowed = appWidgetManager.bindAppWidgetIdIfAllowed(mAppWidgetId, componentName)
            } else {
                allowed = true
            }
            LogUtils.d(
                TAG,
                "allowed: $allowed , mAppWidgetId:$mAppWidgetId "
            )

            if (allowed) {
                var providerInfo = WidgetManagerHelper(context).getLauncherAppWidgetInfo(mAppWidgetId)
                LogUtils.d(
                    TAG,
                    "providerInfo: $providerInfo ids = ${Arrays.toString(appWidgetHost.appWidgetIds)}"
                )
                // The stored id is unknown to the host, so bind a freshly allocated one
                if (providerInfo == null && !(appWidgetHost.appWidgetIds).contains(mAppWidgetId)) {
                    mAppWidgetId = appWidgetHost.allocateAppWidgetId()
                    providerInfo = if (appWidgetManager.bindAppWidgetIdIfAllowed(
                            mAppWidgetId,
                            componentName
                        )
                    ) {
                        WidgetManagerHelper(context).getLauncherAppWidgetInfo(mAppWidgetId)
                    } else {
                        // Binding was refused, so the new id is released and the pref reset to -1,
                        // and the next call starts from allocation again; createView then gets a
                        // null providerInfo.
                        appWidgetHost.deleteAppWidgetId(mAppWidgetId)
                        LauncherSharedPrefs.putInt(
                            context,
                            "search_appwidget_id",
                            -1
                        )
                        null
                    }
                    LogUtils.d(
                        TAG,
                        "providerInfo: $providerInfo id = $mAppWidgetId"
                    )
                }

                // Views of the launcher's custom host-view subclass are flagged as the search box
                // widget.
                searchBoxWidgetView = appWidgetHost.createView(
                    Launcher.getLauncher(context),
                    mAppWidgetId,
                    providerInfo
                ).apply {
                    if (this is CustomLauncherAppWidgetHostView) {
                        setIsSearchBoxWidgetView(true)
                    }
                }
                // Persisting the id lets later calls reuse it instead of allocating a new one each
                // time.
                LauncherSharedPrefs.putInt(
                    context,
                    "search_appwidget_id",
                    mAppWidgetId
                )
            } else {
                // Reached only when binding a freshly allocated id was refused, so that id is
                // released and the pref cleared.
                appWidgetHost.deleteAppWidgetId(mAppWidgetId)
                LauncherSharedPrefs.putInt(
                    context,
                    "search_appwidget_id",
                    -1
                )
            }
        } catch (e: Exception) {
            // Any exception is only logged; searchBoxWidgetView keeps whatever value it had before
            // this call.
            LogUtils.e(TAG, "fail to inflate and bind search box widget : ${e.message}")
        }

        // Without a view, nothing is added to the layout and the caller gets null.
        if (null == searchBoxWidgetView) {
            LogUtils.w(TAG, "mSearchBoxWidgetView  can't be null")
            return searchBoxWidgetView
        }

        // Long presses on the widget go to this container's onLongClick, and the tag carries the
        // widget id and component as a LauncherAppWidgetInfo.
        searchBoxWidgetView?.setOnLongClickListener(this)
        (searchBoxWidgetView as? AppWidgetHostView)?.tag =
            LauncherAppWidgetInfo(mAppWidgetId, componentName)
        addView(searchBoxWidgetView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            BottomSearchManager.getBottomSearchHeight(context)
        ))
        return searchBoxWidgetView
    }

    /**
     * Records the long-press statistic and then opens the popup; returning true consumes the event
     * so no other long-press handling runs.
     */
    override fun onLongClick(v: View): Boolean {
        LogUtils.d(TAG, "onLongClick")
        WidgetCardStatisticsManager.getInstance().statsWidgetLongClick(true)
        showSettingPopup(v)
        return true
    }

    /**
     * The insets are only logged; the bottom margin comes from BottomSearchUtils, and assigning
     * layoutParams again makes the view request a new layout with that margin.
     */
    override fun setWindowInsets(windowInsets: Rect) {
        LogUtils.d(TAG, "rect ${windowInsets.flattenToString()}")
        var lp = layoutParams as LayoutParams
        lp.apply {
            bottomMargin = BottomSearchUtils.getBottomSearchBoxBottomMargin(context)
        }
        layoutParams = lp
    }
}
