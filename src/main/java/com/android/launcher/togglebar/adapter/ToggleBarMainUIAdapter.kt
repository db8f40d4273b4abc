/*
 * Shows the toggle bar's main entries as icon-and-title tiles and turns taps on them into actions.
 * The actions are opening the wallpaper, icon style, personalization or settings screens, opening
 * the widget panel or card store, or switching the toggle bar into its layout or effect state.
 * Items are copied in once at construction, and every created view holder is kept so titles can be
 * recolored when wallpaper brightness changes. Each click passes several gates before branching on
 * the tile's view id. External screens launch through startActivityForResultMBACompat, which may
 * first show a grant dialog; destroy or onMainUIDestroy dismisses that dialog.
 */
package com.android.launcher.togglebar.adapter

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.common.config.FeatureOption
import com.android.common.util.LightOsCardFeatureUtil
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils
import com.android.launcher.settings.LauncherSettingsActivity
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.ToggleBarAppTransitionManager
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.item.ToggleBarItem
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarEffectState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher.togglebar.views.SelectedAppTextView
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.util.OplusMBAStartActivityHelper
import com.android.statistics.ButtonGesturesStatisticsManager
import com.android.statistics.WallpaperStatisticsManager
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ClickUtils
import com.oplus.card.manager.domain.CardManager

import java.util.ArrayList

/**
 * Positions match the order of the items list given at construction, and getItemCount reports its
 * size.
 */
class ToggleBarMainUIAdapter(private val mLauncher: Launcher, items: ArrayList<ToggleBarItem>) :
        AbstractToggleBarAdapter<ToggleBarMainUIAdapter.MainUiVH>(mLauncher) {
    private val mLayoutInflater = LayoutInflater.from(mLauncher)
    /**
     * A separate list filled once in init, so later changes to the caller's list do not change
     * what is shown.
     */
    private val mItems = ArrayList<ToggleBarItem>()//all toggleBar Item
    /**
     * Gets one entry per onCreateViewHolder call and is never pruned here; the card branch of
     * itemClick reads the entry at the clicked position.
     */
    private val mCachedVH = ArrayList<MainUiVH>()//created view holders
    /**
     * Overwritten in onBindViewHolder whenever a bound item's title equals the card title string.
     */
    private var mCardItemIndex = 2 // index of the card item in the toggle bar
    /**
     * Set only by enableRelateAppThenLaunch; the dialog's own dismiss callback and both teardown
     * methods reset it to null.
     */
    private var mShowingDialog: Dialog? = null
    private val mAppTransitionManager: ToggleBarAppTransitionManager = ToggleBarAppTransitionManager(mLauncher)

    init {
        mItems.addAll(items)
    }

    private fun changeToggleBarState(state: ToggleBarBaseState, clickIndex: Int) {
        mLauncher.toggleBarManager.changeToggleBarState(state, clickIndex)
    }

    /**
     * Used only when the target package is reported unavailable. The grant dialog's first callback
     * performs the original launch and its second clears mShowingDialog. An intent without a
     * package leaves the field null and shows nothing.
     */
    private fun enableRelateAppThenLaunch(oriIntent: Intent, requestCode: Int, options: Bundle?) {
        val pkgName = oriIntent.getPackage()
        val activity = mLauncher
        mShowingDialog = if (pkgName != null) {
            OplusMBAStartActivityHelper.getGrantDialog(activity, pkgName,
                    { activity.startActivityForResult(oriIntent, requestCode, options) },
                    { mShowingDialog = null })
        } else {
            null
        }
        mShowingDialog?.show()
    }

    /**
     * Explicitly targets its package and carries ICON_STYLE_INTENT_KEY set to true.
     */
    private val iconStyleActIntent: Intent
        private get() {
            val intent = Intent("com.oplus.uxdesign.icon.ACTION_UX_GUIDE_ACTIVITY")
            intent.putExtra(ICON_STYLE_INTENT_KEY, true)
            intent.setPackage("com.oplus.uxdesign")
            return intent
        }

    /**
     * The action differs between tablet and phone. The two extras come from
     * THEME_EDIT_FROM_DESKTOP (10) and THEME_EDIT_EDIT_MODE (1).
     */
    private val personalizationIntent: Intent
        private get() {
            val intent = Intent()
            if (ScreenUtils.isTablet()) {
                intent.setAction("com.oplus.wallpapers.action.THEME_EDIT_FOR_PAD")
            } else {
                intent.setAction("com.oplus.wallpapers.action.THEME_EDIT")
            }
            intent.setPackage("com.oplus.wallpapers")
            intent.putExtra("from_desktop", THEME_EDIT_FROM_DESKTOP)
            intent.putExtra("editMode", THEME_EDIT_EDIT_MODE)
            return intent
        }

    /**
     * get desktop & lock screen wall paper intent
     */
    private val wallpaperIntent: Intent
        private get() {
            val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            intent.setPackage("com.oplus.wallpapers")
            intent.putExtra("extra_from_tag", "extra_from_desktopwallpaper")

            //send caller package name
            intent.putExtra("from", mLauncher.packageName)
            return intent
        }

    /**
     * Also releases the transition manager that supplies launch animation options, so it should
     * run only when the adapter is no longer used.
     */
    fun destroy() {
        mAppTransitionManager.destroy()
        if (mShowingDialog != null) {
            mShowingDialog!!.dismiss()
        }
        mShowingDialog = null
    }

    /**
     * Returns false for settings, wallpaper, icon style, effect and personalization, which stay
     * usable when the home layout is locked. Any other id, such as layout, card or widget, returns
     * true, and itemClick then shows the lock toast instead of acting.
     */
    private fun judgmentResId(resId: Int): Boolean {
        if (R.id.toggle_item_settings == resId || R.id.toggle_item_wallpaper == resId || R.id.toggle_item_icon_style == resId || R.id.toggle_item_effect == resId || R.id.toggle_item_personalization == resId) {
            return false
        }
        return true
    }

    /**
     * A null package skips the availability check and launches directly. Only a named package that
     * fails checkAppAvailable goes through the grant dialog.
     */
    private fun startActivityForResultMBACompat(intent: Intent, requestCode: Int, options: Bundle?) {
        val pkgName = intent.getPackage()
        if (pkgName != null && !OplusMBAStartActivityHelper.checkAppAvailable(mLauncher, pkgName)) {
            enableRelateAppThenLaunch(intent, requestCode, options)
        } else {
            mLauncher.startActivityForResult(intent, requestCode, options)
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun isPageViewHolder(): Boolean {
        return false
    }

    override fun onBindViewHolder(holder: MainUiVH, position: Int) {
        // bind views
        val item: ToggleBarItem = mItems[position]
        holder.mImageView?.setImageDrawable(item.thumbnail)
        val titleTv = holder.mTitleTv
        if (titleTv != null) {
            // Balanced line breaking with full hyphenation helps long translated titles wrap
            // evenly, and selecting the view lets the text view apply its selected-state behavior.
            titleTv.breakStrategy = Layout.BREAK_STRATEGY_BALANCED
            titleTv.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_FULL
            titleTv.isSelected = true
            titleTv.text = item.title
            val maxItemTextSize: Int = mLauncher.resources.getInteger(R.integer.toggle_bar_item_max_text_size)
            // A zero density is replaced by 1 so the px-to-sp conversion never receives a zero
            // scale.
            var fontScale: Float = mLauncher.resources.displayMetrics.scaledDensity
            if (fontScale.compareTo(0f) == 0) {
                fontScale = 1.0f
            }
            val currentFontSize = Utilities.pxToSpRound(titleTv.textSize, fontScale)
            // Caps oversized titles. For example, if the conversion yields 16 and the configured
            // maximum is 14, the title is set to 14 sp, while a title at 12 is left alone.
            if (currentFontSize > maxItemTextSize) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxItemTextSize.toFloat())
            }
        }
        // The card tile is recognized by comparing its title with the localized card string, not
        // by its id.
        if (!TextUtils.isEmpty(item.title) && item.title == mLauncher.getString(R.string.toggle_bar_title_card)) {
            //card item index
            mCardItemIndex = position
            // show the widget title instead of the card title
            if (!FeatureOption.isSupportCard() || LightOsCardFeatureUtil.isLiteCardFeatureEnabled() || !CardManager.Companion.getInstance().isAppShelfEnable()) {
                holder.mTitleTv?.setText(mLauncher.getString(R.string.toggle_bar_title_widget))
            }
        }
        holder.itemView.contentDescription = item.title
        // A viewId of 0 keeps the inflated view's own id. Because itemClick dispatches on view.id,
        // such a tile matches no branch.
        if (item.viewId != 0) {
            holder.itemView.setId(item.viewId)
        }

        // The listener captures the bind-time position, which the layout/effect state change and
        // the card holder lookup then use.
        holder.itemView.setOnClickListener { view -> itemClick(view.id, position) }
    }

    /**
     * New holders are cached and tinted right away, so they match the current wallpaper brightness
     * before their first bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainUiVH {
        val view = mLayoutInflater.inflate(R.layout.toggle_bar_main_ui_item, parent, false)
        val vh = MainUiVH(view)
        mCachedVH.add(vh)
        tintViewByWallpaperBrightness(vh)
        return vh
    }

    private fun tintViewByWallpaperBrightness(viewHolder: MainUiVH) {
        val colorRes: Int
        // Chooses the bright or dark text color depending on whether the workspace edit-mode
        // wallpaper is considered bright.
        colorRes = if (WallpaperResolver.isWorkspaceEditModeBright()) R.color.toggle_bar_normal_color_bright else R.color.toggle_bar_normal_color_dark
        viewHolder.mTitleTv?.setTextColor(mLauncher.getColor(colorRes))
    }

    /**
     * Gates run in this order: short-click check, finished destroy animation, layout lock (only
     * for ids judgmentResId marks), open folder, then fast click. The first one that fails returns
     * silently or with a toast or log.
     */
    fun itemClick(resId: Int, position: Int) {
        /** shorten click press  */
        if (!ClickUtils.shortClickable() || mHaveDoneDestroyAnim) return
        if (LauncherSettingsUtils.isLauncherLayoutLocked(mLauncher) && judgmentResId(resId)) {
            LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)
            return
        }
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        if (openFolder != null) {
            LogUtils.i(ToggleBarMainUIAdapter.Companion.TAG, "onItemClick folder opened, no need handle click")
            return
        }

        val isFastClick = ClickUtils.isFastClick()
        if (isFastClick) {
            LogUtils.i(ToggleBarMainUIAdapter.Companion.TAG, "itemClick failed because isFastClick")
            return
        }
        // Runs for every click that passes the gates, even when no branch below matches the id.
        mLauncher.dragLayer.resetGaussianAnimState()
        // The wallpaper, icon style, personalization and settings branches pass launch options
        // from the transition manager, anchored on the toggle bar container.
        if (resId == R.id.toggle_item_wallpaper) {
            mLauncher.toggleBarManager.needLightWindowAnimatorFlag = false
            WallpaperStatisticsManager.getInstance().statsClickWallpaperSetEntrance()
            mLauncher.toggleBarManager.showOrDismissMainUIControllerToolTips(false)
            startActivityForResultMBACompat(wallpaperIntent, 10003,
                    mAppTransitionManager.getActivityLaunchOptionsAsBundle(mLauncher.toggleBarManager.toggleBarContainer))
        } else if (resId == R.id.toggle_item_icon_style) {
            mLauncher.toggleBarManager.needLightWindowAnimatorFlag = false
            mLauncher.toggleBarManager.showOrDismissMainUIControllerToolTips(false)
            // This check comes after the tooltip is dismissed, so a blocked click still hides the
            // tooltip.
            if (mLauncher.workspace.isPageInTransition) {
                LogUtils.i(ToggleBarMainUIAdapter.Companion.TAG, "Workspace page is in transition")
                return
            }
            startActivityForResultMBACompat(iconStyleActIntent, 10004,
                    mAppTransitionManager.getActivityLaunchOptionsAsBundle(mLauncher.toggleBarManager.toggleBarContainer))
        } else if (resId == R.id.toggle_item_card) {
            mLauncher.toggleBarManager.showOrDismissMainUIControllerToolTips(false)
            // Passes the cached holder's view so startWidgetSheetPanelOrCardStore can post its
            // delayed flag reset on it.
            startWidgetSheetPanelOrCardStore(mCachedVH.get(position).itemView)
            WidgetCardStatisticsManager.getInstance().statsEnterEditBtnClick("card_btn")
        } else if (resId == R.id.toggle_item_widget) {
            mLauncher.toggleBarManager.showOrDismissMainUIControllerToolTips(false)
            val toggleBarToolbar = mLauncher.toggleBarManager.toggleToolbar
            toggleBarToolbar?.startWidgetSheetPanel(true)
        } else if (resId == R.id.toggle_item_personalization) {
            startActivityForResultMBACompat(personalizationIntent, 10009,
                    mAppTransitionManager.getActivityLaunchOptionsAsBundle(mLauncher.toggleBarManager.toggleBarContainer))
            WidgetCardStatisticsManager.getInstance().statsEnterEditBtnClick("wallpaper_btn")
        } else if (resId == R.id.toggle_item_layout) {
            // Blocked during a page transition and when the custom sale-mode layout is supported.
            // Otherwise it closes floating views and enters the layout state with the clicked
            // position.
            if (mLauncher.workspace.isPageInTransition) {
                LogUtils.i(ToggleBarMainUIAdapter.Companion.TAG, "layout return -> Workspace page is in transition")
                return
            }
            if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
                Toast.makeText(mLauncher, mLauncher.getString(R.string.sell_mode_not_support_this_function), Toast.LENGTH_SHORT).show()
                return
            }
            AbstractFloatingView.closeViewsExcept(mLauncher, false, 67108864, null)
            changeToggleBarState(ToggleBarLayoutState(mLauncher), position)
            WidgetCardStatisticsManager.getInstance().statsEnterEditBtnClick("layout_btn")
        } else if (resId == R.id.toggle_item_effect) {
            AbstractFloatingView.closeViewsExcept(mLauncher, false, 67108864, null)
            changeToggleBarState(ToggleBarEffectState(mLauncher), position)
            ButtonGesturesStatisticsManager.getInstance().statsClickEffectSetEntrance()
        } else if (resId == R.id.toggle_item_settings) {
            // Settings opens only while the launcher is resumed. It launches the launcher's own
            // settings activity directly, without the package availability check.
            if (!mLauncher.isResumed()) {
                LogUtils.w(ToggleBarMainUIAdapter.Companion.TAG, "launcher page state is not resumed, settings button click is not responded")
                return
            }
            mLauncher.toggleBarManager.needLightWindowAnimatorFlag = false
            mLauncher.toggleBarManager.showOrDismissMainUIControllerToolTips(false)
            ButtonGesturesStatisticsManager.getInstance().statsClickSettingSetEntrance()
            mLauncher.setLauncherState("main")
            val settingIntent = Intent(mLauncher, LauncherSettingsActivity::class.java)
            mLauncher.startActivityForResult(settingIntent, 10001, mAppTransitionManager.getActivityLaunchOptionsAsBundle(mLauncher.toggleBarManager.toggleBarContainer))
            WidgetCardStatisticsManager.getInstance().statsEnterEditBtnClick("set_btn")
        }
    }

    /**
     * 移除Dialog
     */
    fun onMainUIDestroy() {
        // Unlike destroy, this leaves the transition manager intact, so the adapter can keep
        // launching activities afterwards.
        if (null != mShowingDialog) {
            mShowingDialog!!.dismiss()
        }
        mShowingDialog = null
    }

    /**
     * 壁纸发生变化监听
     */
    fun onWallpaperBrightnessChanged() {
        // Covers every holder ever created, including ones not currently attached.
        for (vh in mCachedVH) {
            tintViewByWallpaperBrightness(vh)
        }
    }

    // open the widget sheet panel or the card store
    fun startWidgetSheetPanelOrCardStore(view: View?) {
        // cardStoreOpen is raised for 200 ms, and the reset is posted on the given view.
        WidgetCardStatisticsManager.getInstance().statsClickCardOrWidgetSetEntrance()
        ToggleBarUtils.cardStoreOpen = true
        view?.postDelayed({ ToggleBarUtils.cardStoreOpen = false }, 200)
        // A true result means the layout is locked and a toast was already shown.
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
            return
        }
        // With card support and the app shelf enabled, a first-time click without permission opens
        // the permission screen. Without global drag it opens the widget panel. Without permission
        // it opens the permission screen. Otherwise it refreshes the card list, closes an open
        // container, starts the card store and plays the expand animation.
        if (FeatureOption.isSupportCard() && CardManager.Companion.getInstance().isAppShelfEnable()) {
            if (!CardPermissionManager.getInstance().isPermissionAllowed() &&
                    CardPermissionManager.getInstance().isFirstTimeClickCardEntry) {
                CardPermissionManager.getInstance().launchCardPermissionActivityForToggleBarCard()
                return
            }
            if (!FeatureOption.sIsSupportCardGlobalDrag) {
                mLauncher.toggleBarManager.toggleToolbar.startWidgetSheetPanel(true)
                return
            }
            if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                CardPermissionManager.getInstance().launchCardPermissionActivityForToggleBarCard()
                return
            }
            CardManager.Companion.getInstance().reFetchCardList(mLauncher)
            AbstractFloatingView.closeOpenContainer(mLauncher, 8)
            ToggleBarUtils.startCardStoreActivity(mLauncher)
            mLauncher?.toggleBarManager?.animCardStoreExpandCollapse(true, false)
            mLauncher?.window?.decorView?.clearFocus()
            return
        }
        // Used when cards are unsupported or the app shelf is disabled.
        mLauncher.toggleBarManager.toggleToolbar.startWidgetSheetPanel(true)
    }

    /**
     * Both views come from findViewById and may be null, which is why bind and tint use safe
     * calls.
     */
    class MainUiVH(view: View) : RecyclerView.ViewHolder(view) {
        var mImageView: ImageView?
        var mTitleTv: SelectedAppTextView?

        init {
            mImageView = view.findViewById(R.id.item_icon)
            mTitleTv = view.findViewById(R.id.title)
        }
    }

    companion object {
        private const val TAG = "ToggleBarMainUIAdapter"
        private const val THEME_EDIT_FROM_DESKTOP = 10
        private const val THEME_EDIT_FROM_TYPE = 3
        private const val THEME_EDIT_EDIT_MODE = 1
        private const val VIEW_TYPE_WIDE_ITEM = 2
        private const val VIEW_TYPE_DEFAULT_ITEM = 1
        private const val ICON_STYLE_INTENT_KEY = "intent_from_launcher"
    }
}
