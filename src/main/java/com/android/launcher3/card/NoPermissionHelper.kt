/*
 * Builds and manages the overlay a card shows while card permission is not granted. The
 * constructor inflates the overlay once, clips it to a rounded shape using the card's radius,
 * picks its tip text and caches the tint color. onAttach decides whether to add it to the card,
 * and hasShowing reports whether it is currently a child of the card. Tapping the overlay opens
 * the permission screen. Later calls refresh its tint, toggle its parts and set the card name used
 * for accessibility and the database.
 */
package com.android.launcher3.card

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import com.android.common.config.FeatureOption
import com.android.launcher3.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusOutline

/**
 * 桌面卡片权限相关Helper
 */
class NoPermissionHelper(val cardView: CommonCardView) {

    private val context = cardView.context

    /**
     * Inflated with no parent so it can be attached to and detached from cardView repeatedly;
     * findViewById returns null for a missing id, hence the nullable fields below.
     */
    val noPermissionView: View = View.inflate(context, R.layout.oplus_card_permission_deny_view, null)
    private val permissionSetting: TextView? = noPermissionView.findViewById(R.id.card_permission_setting)
    private val permissionImage: ImageView? = noPermissionView.findViewById(R.id.card_permission_image)
    private val permissionTip: TextView? = noPermissionView.findViewById(R.id.card_permission_tip)
    /**
     * Last tint applied to the setting text; updatePermissionSettingColorIfNeeded compares against
     * it to skip repaints.
     */
    private var preSysTintColor: Int = 0

    companion object {
        private const val TAG = "LauncherCardView-NP"
    }

    init {
        noPermissionView.setOnClickListener {
            CardPermissionManager.getInstance().launchCardPermissionActivity()
        }
        // The outline is computed from the view's current size and cardView.mRadius whenever it is
        // requested, and clipToOutline then crops the overlay's content to that rounded shape.
        noPermissionView.outlineProvider = object : ViewOutlineProvider()  {
            override fun getOutline(view: View, outline: Outline) {
                val oplusOutline = OplusOutline(outline)
                oplusOutline.setSmoothRoundRect(0, 0, view.width, view.height, cardView.mRadius.toFloat(), 1.1f)
            }
        }
        noPermissionView.clipToOutline = true
        noPermissionView.invalidateOutline()
        // On a 1x2 card only the tip stays visible; updatePermissionSettingsView applies the same
        // rule when showing the parts again.
        if (cardView.is1x2Card()) {
            permissionImage?.visibility = View.GONE
            permissionSetting?.visibility = View.GONE
        }
        if (FeatureOption.isExp){
            permissionTip?.setText(R.string.shelf_card_permission_deny)
        }else{
            permissionTip?.setText(R.string.card_permission_deny)
        }
        permissionSetting?.let { COUIChangeTextUtil.b(it, 4) }
        permissionTip?.let { COUIChangeTextUtil.b(it, 4) }

        preSysTintColor = COUIContextUtil.b(
            context, R.attr.couiColorPrimary, R.color.card_no_permission_tip_setting_text_color
        )
        permissionSetting?.setTextColor(preSysTintColor)
    }

    /**
     * Adds without checking hasShowing, so callers must not add the overlay while it is already a
     * child, since ViewGroup.addView rejects a view that already has a parent.
     */
    fun addOrRemoveView(isAdd: Boolean) {
        if (isAdd) {
            cardView.addView(noPermissionView)
        } else {
            cardView.removeView(noPermissionView)
        }
    }

    fun hasShowing(): Boolean {
        return cardView.indexOfChild(noPermissionView) >= 0
    }

    /**
     * @return 是否展示无权限页面
     */
    fun onAttach(): Boolean {
        // Returns true whenever permission is missing, even on the preload path where no overlay
        // is added; the hasShowing guard keeps a repeated attach from adding the overlay twice.
        if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
            if (CardPermissionManager.getInstance().isCardPreload(context)) {
                cardView.fetchPreloadResources()
            } else if (!hasShowing()) {
                cardView.fetchNoPermissionCardName()
                cardView.addView(noPermissionView)
            }
            return true
        }
        return false
    }

    fun updatePermissionSettingColorIfNeeded() {
        val newColor = COUIContextUtil.b(
            context, R.attr.couiColorPrimary, R.color.card_no_permission_tip_setting_text_color
        )
        // Repaints only when the themed color changed and the overlay is showing; a change made
        // while hidden leaves preSysTintColor stale, so it is applied on a later call while shown.
        if (newColor != preSysTintColor && hasShowing()) {
            LogUtils.d(TAG, "update permission setting text color")
            preSysTintColor = newColor
            permissionSetting?.setTextColor(newColor)
        }
    }

    fun updatePermissionSettingsView(isShowView: Boolean) {
        if (isShowView) {
            if (cardView.is1x2Card()) {
                permissionImage?.visibility = View.GONE
                permissionSetting?.visibility = View.GONE
            } else {
                permissionImage?.visibility = View.VISIBLE
                permissionSetting?.visibility = View.VISIBLE
            }
            permissionTip?.visibility = View.VISIBLE
            noPermissionView.contentDescription = null
        } else {
            permissionImage?.visibility = View.GONE
            permissionSetting?.visibility = View.GONE
            permissionTip?.visibility = View.GONE
        }
    }

    // 设置无权限下的卡片名
    fun setDescriptionForView(appName: String?) {
        if (appName == null) {
            permissionSetting?.contentDescription = null
            cardView.setCardNameAndUpdateDb("")
            return
        }
        val itemInfo = cardView.getItemInfo()
        // Height is checked first, so a 2x4 card (spanX 2, spanY 4) gets the big-card text, a 2x2
        // card the small one, and a 4x2 card falls through to the middle one.
        val cardDesRes = if (itemInfo.spanY == 4) {
            R.string.app_name_big_card
        } else if (itemInfo.spanX == 2) {
            R.string.app_name_small_card
        } else {
            R.string.app_name_middle_card
        }
        permissionSetting?.contentDescription = context.getString(cardDesRes, appName)

        cardView.setCardNameAndUpdateDb(appName)
    }

}
