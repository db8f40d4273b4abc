/*
 * Sizes and styles the text label shown under a launcher card. initCardName stores the label as
 * cardName and sets the text size, shadow, force-dark and visibility on the card's own
 * launcherCardName. measureCardName and measureGroupCardName then write padding, height and bottom
 * margin into the label's FrameLayout params. initCardName has to run before either measure
 * method; otherwise cardName is null and they only log.
 */
package com.android.launcher3.card.utils

import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.oplus.basecommon.log.LogUtils

import kotlin.math.round

class CardNameHelper(val card: LauncherCardView) {
    var cardName: OplusBubbleTextView? = null

    /**
     * Fixed when the helper is built: group cards use a tablet or phone dimension, and every other
     * card uses the folder title padding. Only measureGroupCardName reads it.
     */
    private val mCardNamePaddingTop: Int = if (card is GroupCardView) {
        if (AppFeatureUtils.isTablet())
            card.resources.getDimensionPixelSize(R.dimen.tablet_card_xiaobu_name_padding_top)
        else
            card.resources.getDimensionPixelSize(R.dimen.card_xiaobu_name_padding_top)
    } else {
        card.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
    }

    fun initCardName(name: OplusBubbleTextView, launcher: Launcher) {
        cardName = name
        val launcherCardName = card.launcherCardName
        launcherCardName?.mOPlusBtvExtV2?.setTitleShadowEnable(true)
        val deviceProfile: DeviceProfile = launcher.deviceProfile
        // The label is hidden when the folder name is drawn in the background instead.
        if (SizeSpacingConfig.shouldShowFolderNameInBackground() && launcherCardName != null) {
            launcherCardName.visibility = View.GONE
        }
        launcherCardName?.apply {
            val iconTextSizeCol = deviceProfile.icon().getIconTextSizeCol().toFloat()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSizeCol)
            // Card text is shown in portrait and hidden in landscape.
            card.setTextVisible(!deviceProfile.config().isLandscape)
            setForceDarkAllowed(false)
        }
    }

    fun measureCardName(launcher: Launcher) {
        val deviceProfile = launcher.deviceProfile
        cardName?.apply {
            setPadding(
                    paddingLeft,
                    deviceProfile.areaIcon().areaIconNamePaddingTop,
                    paddingRight,
                    paddingBottom
            )
        }
        // Height and top padding both come from the device profile's area-icon metrics, so the
        // label lines up with icon names.
        val textHeight = deviceProfile.areaIcon().areaIconNameHeight
        val lp = cardName?.layoutParams as? FrameLayout.LayoutParams
        // Without FrameLayout params nothing is changed and the call is only logged.
        if (lp != null) {
            lp.height = textHeight
            lp.bottomMargin = card.cardNameBottomMargin
        } else
            logMeasureCardName()
    }

    fun measureGroupCardName(launcher: Launcher) {
        val cardNameLayoutParams = cardName?.layoutParams as? FrameLayout.LayoutParams
        if (cardNameLayoutParams != null) {
            val idp = LauncherAppState.getIDP(launcher)
            // The cell size is taken for a span as wide and tall as the whole grid.
            val groupTargetCellH = idp.numColumns
            val groupTargetCellV = idp.numRows
            val groupCellSize = launcher.deviceProfile.cellLayout()
                .getCellSize(groupTargetCellH, groupTargetCellV)

            // This profile comes from the invariant device profile, which may differ from
            // launcher.deviceProfile used above.
            val deviceProfile = idp.getDeviceProfile(launcher)
            val mGroupNameBottomAlign = deviceProfile.cellLayout()
                .getCellSize(deviceProfile.config().inv.numColumns, deviceProfile.config().inv.numRows).y

            // 大图标名称底部与 cell 底部的边距
            val bottomDistance = if (ScreenUtils.isTablet() && card is GroupCardView) {
                card.mPaddingCache.bottom
            } else if (ScreenUtils.isTabletInLongSize())
                // On a long tablet the height runs from the label's top margin down to the
                // full-grid cell height, measured from the card's top edge.
                mGroupNameBottomAlign - card.top - cardNameLayoutParams.topMargin
            else
                round(groupCellSize.y * 0.33333334f).toInt()
            // On phones a cell height of 300 gives round(100.0) = 100. The negative bottom margin
            // then pulls the label up by its own height, plus the padding outside group cards on
            // tablets, so 100 and 12 give -112.
            cardNameLayoutParams.height = bottomDistance

            // 负边距：上移显示
            cardNameLayoutParams.bottomMargin =
                if (ScreenUtils.isTablet() && card is GroupCardView)
                    -cardNameLayoutParams.height
                else -(cardNameLayoutParams.height + mCardNamePaddingTop)
            cardName?.apply {
                setPadding(
                    paddingLeft,
                    mCardNamePaddingTop,
                    paddingRight,
                    paddingBottom
                )
            } ?: logMeasureGroupCardName()
        } else
            logMeasureGroupCardName()
    }

    /**
     * A textSize of zero or less falls back to the profile's icon text size; nothing changes when
     * launcher or its device profile is null.
     */
    fun updateTextSize(launcher: Launcher?, textSize: Float) {
        launcher?.deviceProfile?.let {
            card.launcherCardName?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                if (textSize > 0) textSize else it.icon().getIconTextSizeCol().toFloat()
            )
        }
    }

    private fun logMeasureCardName() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "measureCardName cardName= " + cardName + ", cardName?.layoutParams= " +
                        cardName?.layoutParams
            )
        }
    }

    private fun logMeasureGroupCardName() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "measureGroupCardName cardName=" + cardName + ", cardName?.layoutParams= " +
                        cardName?.layoutParams
            )
        }
    }

    companion object {
        private const val TAG = "CardNameHelper"
    }
}
