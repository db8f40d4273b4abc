/*
 * Drives the toggle bar's effect-selection panel, where the user picks a workspace effect from a
 * list and applies it. createView builds the list around a ToggleBarEffectAdapter and wires the
 * apply button to applyEffect. applyEffect saves the selected effect, closes the toggle bar and
 * reports an APPLY event. destroy clears the preview effect and reports an EXIT event unless
 * isApply shows that applyEffect already ran. The page indicator is redrawn on resume and on
 * destroy.
 */
package com.android.launcher.togglebar.controller

import android.view.View

import com.android.common.util.ScreenUtils
import com.android.common.util.StateSwitchUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.effect.EffectSetting
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.togglebar.RvItemDecoration
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter
import com.android.launcher.togglebar.adapter.ToggleBarEffectAdapter
import com.android.launcher.togglebar.views.ToggleBarRecyclerView
import com.android.launcher.views.PressFeedbackButton
import com.android.launcher.views.WallpaperBrightnessAdapt
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.R
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.statistics.ButtonGesturesStatisticsManager
import com.oplus.basecommon.log.LogUtils

class ToggleBarEffectUIController(launcher: Launcher) :
    ToggleBarBaseUIController(launcher) {

    private var mAdapter: ToggleBarEffectAdapter? = null
    private var mContentView: View? = null
    private var isApply = false

    /**
     * Large-display devices get the bigger second-level height; all others get the standard one.
     */
    override fun getContentViewHeight(): Int {
        return if (ScreenUtils.isLargeDisplayDevice()) {
            mLauncher.resources.getDimensionPixelSize(R.dimen.togglebar_second_level_view_height_big)
        } else mLauncher.resources
            .getDimensionPixelSize(R.dimen.togglebar_second_level_view_height)
    }

    override fun getContentLayoutId(): Int {
        return if (ScreenUtils.isLargeDisplayDevice()) {
            R.layout.togglebar_second_level_view_big
        } else {
            // The short layout is used only on short-screen devices that are not in gesture
            // navigation mode; a null launcher, device profile or config falls through to the
            // standard layout.
            if (UiConfig.isShortScreenDevice() && mLauncher != null && mLauncher.getDeviceProfile() != null && mLauncher.getDeviceProfile()
                    .config() != null && !mLauncher.getDeviceProfile().config()
                    .isGestureMode
            ) {
                R.layout.togglebar_second_level_view_short
            } else {
                R.layout.togglebar_second_level_view
            }
        }
    }

    /**
     * The panel never reports that it can scroll down vertically, whatever the positions passed
     * in.
     */
    override fun canScrollVerticallyDown(dest: Int, src: Int): Boolean {
        return false
    }

    override fun createView(cvFlags: Int) {
        super.createView(cvFlags)
        mContentView = findViewById(R.id.second_level_view_root)
        // The apply button starts hidden, but it is still given to initLayoutAnimation and
        // receives its click listener below.
        findViewById<View>(R.id.apply_change).visibility = View.GONE
        mAdapter = ToggleBarEffectAdapter(mLauncher)
        // The adapter gets this controller as its IAdditionAnim.
        mAdapter!!.setIAdditionAnim(this)
        val recyclerView = findViewById<ToggleBarRecyclerView>(R.id.recycler_view)
        val gap = mLauncher.resources.getDimensionPixelSize(R.dimen.togglebar_second_level_list_item_divider)
        // The divider dimension sets the item gap, with 0 as the second decoration value.
        recyclerView.addItemDecoration(RvItemDecoration(gap, 0))
        recyclerView.setAdapter(mAdapter)
        recyclerView.initLayoutAnimation(findViewById(R.id.apply_change), false)
        val applyBtn = findViewById<PressFeedbackButton>(R.id.apply_change)
        // The button's drawable colour follows the wallpaper brightness, and invalidate redraws it
        // with that colour.
        applyBtn.setDrawableColor(WallpaperBrightnessAdapt.adaptBgColor(mLauncher))
        applyBtn.invalidate()
        applyBtn.setOnClickListener{ view: View? ->
            applyEffect()
        }
        // Any open folder is closed without animation when the panel is created.
        val openFolderx = AbstractFloatingView.getOpenFolder(mLauncher)
        if (openFolderx != null) {
            openFolderx.close(false)
        }
    }

    override fun resume(animate: Boolean) {
        super.resume(animate)
        updateIndicatorBg()
        val groupCard = GroupCardView.getAttachedInstance()
        // An attached group card, if there is one, is told to refresh its state.
        groupCard?.notifyCardStateIfNeed()
    }

    override fun destroy(animate: Boolean, isOnBackPressed: Boolean) {
        LogUtils.d(TAG, "destroy, animate = $animate")
        // The preview effect is cleared on every destroy, whether or not a selection was applied.
        EffectSetting.setToggleBarPreviewEffectClzName(null)
        if (!isApply) {
            isApply = false
            // mAdapter is dereferenced here, so createView must have run before destroy.
            mLauncher.toggleBarManager.stateToggleBarEffectClickEvent(
                mAdapter!!.getSelectedItem(),
                ButtonGesturesStatisticsManager.DetailspageBtnClickEnum.EXIT.ordinal
            )
        }
        // An animated destroy goes through animForDestroyUI instead of calling super.destroy
        // directly.
        if (animate) {
            animForDestroyUI()
        } else {
            super.destroy(animate, isOnBackPressed)
        }
        updateIndicatorBg()
    }

    fun applyEffect(isNotBack: Boolean = false) {
        // isApply is set first so that, if the close below reaches destroy, no EXIT event is
        // reported alongside the APPLY event.
        isApply = true
        val item = mAdapter!!.getSelectedItem()
        val curEffect = EffectSetting.getWpEffectClassName()
        // The effect is saved only when the current effect differs from the selection, including
        // when no current effect is set.
        if (curEffect != item.className) {
            // The effect is both saved to preferences and set as the live workspace effect.
            EffectSetting.saveEffectToPref(
                mLauncher.applicationContext,
                item.className
            )
            EffectSetting.setWorkspaceEffectClassName(item.className)
        }
        // State changes are disabled while the bar closes and the event is reported, then
        // re-enabled at the end.
        StateSwitchUtils.setDisableChangeState(true, "applying effect")
        mLauncher.toggleBarManager.onBackPressed(true, isNotBack)
        mLauncher.toggleBarManager
            .stateToggleBarEffectClickEvent(
                item,
                ButtonGesturesStatisticsManager.DetailspageBtnClickEnum.APPLY.ordinal
            )
        StateSwitchUtils.setDisableChangeState(false, "applying effect")
    }

    override fun getContentView(): View? {
        return mContentView
    }

    override fun getAdapter(): AbstractToggleBarAdapter<*>? {
        return mAdapter
    }

    /**
     * Asks the workspace page indicator to redraw through postInvalidate; nothing happens when the
     * launcher, workspace or indicator is null.
     */
    fun updateIndicatorBg() {
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            val oplusPageIndicator =
                mLauncher.getWorkspace().pageIndicator as OplusPageIndicator?
            oplusPageIndicator?.postInvalidate()
        }
    }

    companion object {
        private const val TAG = "ToggleBarEffectUIController"
    }
}
