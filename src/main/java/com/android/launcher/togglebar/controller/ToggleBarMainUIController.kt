/*
 * Builds and tears down the toggle bar's main level as a horizontal RecyclerView whose items are
 * read from an XML resource and filtered by simple mode, a wallpaper restriction and two-panel
 * state. createView sets up the layout manager, top padding, layout animation, adapter, item
 * spacing and accessibility focus. Teardown goes through destroy and animationForDestroyMainUI,
 * which share mAdapter: once the destroy animation clears it, destroy no longer calls the base
 * teardown. A widget-move tooltip is posted with a delay, kept in widgetMoveToolTips so it is not
 * shown twice, and dismissed on destroy.
 */
package com.android.launcher.togglebar.controller

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.XmlResourceParser
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ContextFetcher
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.RvItemDecoration
import com.android.launcher.togglebar.adapter.ToggleBarMainUIAdapter
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher.togglebar.item.ToggleBarItem
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher.togglebar.views.ToggleBarRecyclerView
import com.android.launcher3.AutoInstallsLayout
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import org.xmlpull.v1.XmlPullParser
import java.util.ArrayList

class ToggleBarMainUIController(launcher: Launcher) : ToggleBarBaseUIController(launcher) {

    /**
     * Set from the layout in createView and null before that, so almost every access goes through
     * a safe call.
     */
    @SuppressLint("StaticFieldLeak")
    private var mContentView: ToggleBarRecyclerView? = null
    /**
     * Created in createView and cleared by animationForDestroyMainUI; while it is null, destroy
     * skips super.destroy and brightness changes are not forwarded.
     */
    var mAdapter: ToggleBarMainUIAdapter? = null
    /**
     * Non-null from the moment showWidgetMoveToolTips stores a tip until dismissToolTip runs;
     * showToolTips reads it to avoid stacking a second tip.
     */
    var widgetMoveToolTips: COUIToolTips? = null

    // Linear layout manager that does not scroll horizontally
    private inner class ToggleBarRvLinearLayoutManager(launcher: Launcher?) :
        LinearLayoutManager(launcher) {
        /**
         * The orientation is set to HORIZONTAL in createView, so items sit in one row that this
         * manager never scrolls; items past the visible width cannot be reached by scrolling.
         */
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }

    override fun getContentView(): View? {
        return mContentView
    }

    /**
     * getContentViewHeight makes the same large-display check, so the chosen layout and its
     * reported height always stay paired.
     */
    override fun getContentLayoutId(): Int {
        return if (ScreenUtils.isLargeDisplayDevice()) {
            R.layout.toggle_bar_main_ui_content_big
        } else R.layout.toggle_bar_main_ui_content
    }

    override fun getContentViewHeight(): Int {
        val context = ContextFetcher.getInstance().context
        return if (ScreenUtils.isLargeDisplayDevice()) {
            context.resources
                .getDimensionPixelSize(R.dimen.togglebar_second_level_view_height_big)
        } else context.resources
            .getDimensionPixelSize(R.dimen.togglebar_second_level_view_height)
    }

    override fun createView(cvFlags: Int) {
        super.createView(cvFlags)
        // 0x80000000.toInt() is Int.MIN_VALUE, so this tests the sign bit; for example cvFlags =
        // 0x80000001 gives hasMark true, and bit 0 is then read below.
        val hasMark = cvFlags and 0x80000000.toInt() != 0
        mContentView = findViewById(R.id.main_list_root)
        /** 桌面设置 */
        val context = ContextFetcher.getInstance().context
        LogUtils.printContextLocal(context, "桌面设置")
        // The top padding depends on whether a navigation bar is present; only the top edge
        // changes, and the other three paddings are copied from the view.
        val paddingTop = if (DisplayController.hasNavigationBar()) {
            context.resources
                .getDimensionPixelSize(R.dimen.launcher_toggle_bar_main_ui_padding_top_with_nav)
        } else context.resources
            .getDimensionPixelSize(R.dimen.launcher_toggle_bar_main_ui_padding_top_without_nav)
        val layoutManager = ToggleBarRvLinearLayoutManager(mLauncher)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        mContentView?.layoutManager = layoutManager
        mContentView?.setPadding(
            mContentView!!.paddingLeft,
            paddingTop,
            mContentView!!.paddingRight,
            mContentView!!.paddingBottom
        )
        // The layout animation is skipped only when bit 31 and bit 0 are both set: 0x80000001 just
        // logs, while 0x80000000 and 0x00000001 both initialize it.
        if (hasMark) {
            val closeAnimFlag = cvFlags and 1
            if (closeAnimFlag != 0) {
                LogUtils.d(TAG, "cvFlags and hasMark = $hasMark cvFlags and FLAG_CREATE_VIEW_CLOSE_ANIM = $closeAnimFlag close anim")
            }else{
                mContentView?.initLayoutAnimation(null, true)
            }
        } else {
            mContentView?.initLayoutAnimation(null, true)
        }
        // The adapter is rebuilt from a fresh parse on every createView, so the item list reflects
        // the simple-mode and restriction settings at creation time.
        mAdapter = ToggleBarMainUIAdapter(
            mLauncher, parserToggleBarContent(mLauncher)
        )
        mContentView?.adapter = mAdapter
        // The default divider is replaced by the expanded-foldscreen value first and by the tablet
        // value only otherwise, so a device reporting both gets the foldscreen spacing.
        var spacing = mLauncher!!.resources
            .getDimensionPixelSize(R.dimen.togglebar_main_ui_list_item_divider)
        if (ScreenUtils.isFoldScreenExpanded()) {
            spacing = mLauncher.resources
                .getDimensionPixelSize(R.dimen.togglebar_main_ui_list_item_divider_big_foldscreen)
        } else if (ScreenUtils.isTablet()) {
            spacing = mLauncher.resources
                .getDimensionPixelSize(R.dimen.togglebar_main_ui_list_item_divider_tablet)
        }
        mContentView?.addItemDecoration(RvItemDecoration(spacing, 0))
        // Only when the last color state is NORMAL does the list get an entry description, take
        // accessibility focus and make the drag layer report changed window content.
        if (mLauncher?.stateManager?.lastColorState == LauncherState.NORMAL) {
            mContentView?.contentDescription =
                mLauncher?.applicationContext?.getString(R.string.togglebar_state_talk_back_enter)
            mContentView?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            mLauncher?.dragLayer?.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
            mContentView?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

    /**
     * In PAGE_PREVIEW this returns before anything is touched, so the view, tooltip and adapter
     * all survive. Otherwise it announces the exit, drops the tooltip, stops running view
     * animations and destroys the adapter. It calls the base teardown only if mAdapter was not
     * already cleared by animationForDestroyMainUI.
     */
    override fun destroy(animate: Boolean, isOnBackPressed: Boolean) {
        if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            return
        }
        mContentView?.contentDescription = null
        mContentView?.announceForAccessibility(
            mLauncher.applicationContext.getString(R.string.togglebar_state_talk_back_exit)
        )
        LogUtils.d("Togglebar", TAG, "destroy, animate = $animate, mAdapter = $mAdapter")
        dismissToolTip()
        mContentView?.clearAnimation()
        mAdapter?.destroy()
        if (mAdapter != null) {
            super.destroy(animate, isOnBackPressed)
        }
    }

    /**
     * Always false, whatever the coordinates.
     */
    override fun canScrollVerticallyDown(x: Int, y: Int): Boolean {
        return false
    }

    /**
     * With animated it fades the content out with no delay; without it, nothing changes.
     */
    override fun pause(clickItemIndex: Int, animated: Boolean) {
        if (animated) {
            animationContentAlpha(false, 0)
        }
    }

    override fun resume(animated: Boolean) {
        mLauncher.workspace.updateAccessibilityFlags(false)
    }

    /**
     * Returns an unstarted animator, so the caller must start it. Alpha and visibility are reset
     * first so the fade always begins from a fully shown list even after an earlier fade-out. When
     * the fade ends, the view is removed from its parent.
     */
    fun alphaDestroyAnimation(): ObjectAnimator {
        LogUtils.d("Togglebar", TAG, "alphaDestroyAnimation.")
        if (mContentView != null) {
            mContentView?.alpha = 1f
        }
        if (mContentView != null) {
            mContentView?.visibility = View.VISIBLE
        }
        val duration: Long = 140
        // Fades alpha from 1 to 0 over 140 ms with the main UI interpolator.
        val animator = ObjectAnimator.ofFloat(mContentView, LauncherAnimUtils.VIEW_ALPHA, 1f, 0f)
        animator.duration = duration
        animator.interpolator = ToggleBarAnimHelper.INTERPOLATOR_MAIN_UI
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                val parent = mContentView?.parent
                parent?.let { (it as ViewGroup).removeView(mContentView) }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return animator
    }

    /**
     * The adapter's per-item animation is used only when no alpha fade is requested and the list
     * is idle; for example alphaFadeOut = false while dragging falls through to the alpha fade. In
     * both branches the adapter is told to destroy and the reference is dropped. completeRunnable
     * is passed only to the item animation. A null result means the adapter was already gone.
     */
    fun animationForDestroyMainUI(alphaFadeOut: Boolean, completeRunnable: Runnable): Animator? {
        LogUtils.d("Togglebar", TAG, "animationForDestroyMainUI, alphaFadeOut = " + alphaFadeOut + ", RecyclerView state = " + mContentView?.scrollState)
        mContentView?.clearAnimation()
        return if (!alphaFadeOut && mContentView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mAdapter == null) {
                LogUtils.i(
                    "Togglebar",
                    TAG,
                    "Can not execute destroy animation as null recyclerView's adapter"
                )
                return null
            }
            // The animation is built before onMainUIDestroy and before the reference is cleared,
            // so it works on an adapter that is still intact.
            val animatorSet = mAdapter!!.itemDestroyAnimation(
                    mContentView, completeRunnable, true
                )
            mAdapter?.onMainUIDestroy()
            mAdapter = null
            animatorSet
        } else {
            mAdapter?.onMainUIDestroy()
            mAdapter = null
            alphaDestroyAnimation()
        }
    }

    /**
     * Uses a view AlphaAnimation rather than a property animator, so view.alpha itself is
     * unchanged; delay becomes the start offset.
     */
    fun animationContentAlpha(show: Boolean, delay: Long): Unit {
        LogUtils.d("Togglebar", TAG, "animationContentAlpha, show = $show")
        val alphaStart = if (show) 0f else 1f
        val alphaEnd = if (show) 1f else 0f
        val duration: Long = 140
        mContentView?.visibility = View.VISIBLE
        val alpha: Animation = AlphaAnimation(alphaStart, alphaEnd)
        alpha.duration = duration
        alpha.interpolator = ToggleBarAnimHelper.INTERPOLATOR_MAIN_UI
        alpha.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                mContentView?.clearAnimation()
                // After a fade-out the view stays visible if the top toggle bar state is
                // ToggleBarArrangeState; otherwise it is set to GONE.
                mContentView?.visibility =
                    if (show || (mLauncher?.toggleBarManager?.topState is ToggleBarArrangeState)) View.VISIBLE else View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        alpha.startOffset = delay
        mContentView?.startAnimation(alpha)
    }

    /**
     * Reads the togglebar_bar_main XML after beginDocument checks for an "items" root, turning
     * each kept "item" tag into a ToggleBarItem with a preview drawable, a name string and its
     * view id. Any Throwable stops parsing and is logged, and the items collected so far are still
     * returned. The parser is closed after the catch, so it is closed on both paths.
     */
    fun parserToggleBarContent(launcher: Launcher): ArrayList<ToggleBarItem> {
        val items = ArrayList<ToggleBarItem>()
        var parser: XmlResourceParser? = null
        val launcherResources = launcher.resources
        var throwable: Throwable? = null

        // Both restrictions are read once before parsing, so every item is judged against the same
        // values.
        val isCustomizeChangeWallpaperDisabled =
            CustomizeRestrictionManager.isCustomizeChangeWallpaperDisabled(launcher)
        val isSimpleMode = LauncherModeManager.getInstance().isInSimpleMode

        try {
            parser = launcherResources.getXml(R.xml.togglebar_bar_main)
            if (parser != null) {
                val attrs = Xml.asAttributeSet(parser)
                AutoInstallsLayout.beginDocument(parser, "items")

                // Ends only on END_DOCUMENT or when an exception escapes into the catch.
                while (true) {
                    val eventType = parser.next()
                    val tagName = parser.name
                    if (eventType == XmlPullParser.START_TAG) {
                        // Styled attributes are obtained for every start tag, not only "item", and
                        // recycled below in each case.
                        val typedArray = launcher.obtainStyledAttributes(attrs, R.styleable.TogPreview)
                        if ("item" == tagName && typedArray != null) {
                            val id = typedArray.getResourceId(R.styleable.TogPreview_id, -1)
                            val isNotIgnored =
                                !isIgnoreItem(isSimpleMode, id, isCustomizeChangeWallpaperDisabled, launcher)
                            if (isNotIgnored) {
                                val name = typedArray.getResourceId(R.styleable.TogPreview_name, -1)
                                val preview = launcher.getDrawable(
                                    typedArray.getResourceId(R.styleable.TogPreview_previewThumb, -1)
                                )
                                val item =
                                    ToggleBarItem(preview, launcherResources.getString(name))
                                item.viewId = id
                                items.add(item)
                            }
                        }

                        typedArray?.recycle()
                    }

                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break
                    }
                }
            }
        } catch (t: Throwable) {
            throwable = t
        }

        if (throwable != null) {
            androidx.appcompat.widget.ErrorLogAndLayoutHelper.logError("Got IOException parsing  default_allapps favorites.  e = ", TAG, throwable)
        }
        parser?.close()
        return items
    }

    private fun isIgnoreItem(
        isSimpleMode: Boolean,
        id: Int,
        isCustomizeChangeWallpaperDisabled: Boolean,
        launcher: Launcher
    ): Boolean {
        // The layout item is hidden in simple mode, the wallpaper item when changing wallpaper is
        // restricted, and the effect item on two-panel layouts; every other id is kept.
        return when (id) {
            R.id.toggle_item_layout -> isSimpleMode
            R.id.toggle_item_wallpaper -> isCustomizeChangeWallpaperDisabled
            R.id.toggle_item_effect -> androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(launcher)
            else -> false
        }
    }

    /**
     * Returns early while a tip is showing, and posts only when both card features are enabled.
     * The post goes through mContentView, so nothing is scheduled before createView, and the tip
     * appears 100 ms later.
     */
    fun showToolTips() {
        if (widgetMoveToolTips != null && widgetMoveToolTips!!.isShowing) {
            return
        }
        if (FeatureOption.isSupportCard() && FeatureOption.isSupportCardAndWidgetCombine) {
            mContentView?.postDelayed({ showWidgetMoveToolTips(this@ToggleBarMainUIController) }, 100)
        }
    }

    /**
     * Does nothing once the destroy animation has cleared the adapter.
     */
    override fun onWallpaperBrightnessChanged() {
        mAdapter?.onWallpaperBrightnessChanged()
    }

    /**
     * Clearing the reference lets a later showToolTips create a new tip.
     */
    fun dismissToolTip() {
        if (widgetMoveToolTips != null) {
            widgetMoveToolTips!!.dismiss()
        }
        widgetMoveToolTips = null
    }

    companion object {
        private const val TAG = "ToggleBarMainUIController"
        private const val SHOW_TOOLTIPS_DURATION: Long = 100

        /**
         * Shows the widget move tip anchored to the first item when the list and that item are visible.
         */
        private fun showWidgetMoveToolTips(controller: ToggleBarMainUIController) {
            // Layout position 0 is the first item, which is null until the list has laid it out.
            val itemView =
                controller.mContentView?.findViewHolderForLayoutPosition(0)?.itemView
            val isLargeDisplayDevice = ScreenUtils.isLargeDisplayDevice()
            val isLargeDisplayDeviceInLarge = ScreenUtils.isLargeDisplayDeviceInLarge()
            LogUtils.d(
                TAG, "createView itemView:" + itemView + ", isLargeDisplayDevice:" + isLargeDisplayDevice
                        + ", isLargeDisplayDeviceInLarge:" + isLargeDisplayDeviceInLarge
            )

            // Any failed check returns without a tip and leaves widgetMoveToolTips unchanged; a
            // null itemView also fails the next check, since its visibility then compares as null.
            if (controller.mContentView?.visibility != View.VISIBLE) {
                return
            }
            if (itemView?.visibility != View.VISIBLE) {
                return
            }
            if (controller.mLauncher == null) {
                return
            }
            val toolTips = COUIToolTips(controller.mLauncher)
            toolTips.setContent(controller.mLauncher.getString(R.string.launcher_widgets_replace_here))
            toolTips.setDismissOnTouchOutside(true)
            if (itemView != null) {
                try {
                    // BadTokenException is caught and logged, so the tip object is still stored
                    // and the dismiss listener is still attached.
                    toolTips.showWithDirection(itemView, 4)
                } catch (e: WindowManager.BadTokenException) {
                    ErrorLogger2.logError("showWithDirection,exception:", e.message, TAG)
                }
                // When the tip is dismissed, the guide page manager is asked to hide its
                // widget-move tip as well.
                toolTips.setOnDismissListener(PopupWindow.OnDismissListener {
                    if (controller.mLauncher != null) {
                        if (controller.mLauncher.guidePageManager != null) {
                            controller.mLauncher.guidePageManager.hideWidgetMoveTip(
                                controller.mLauncher
                            )
                        }
                    }
                })
            }
            controller.widgetMoveToolTips = toolTips
        }
    }
}
