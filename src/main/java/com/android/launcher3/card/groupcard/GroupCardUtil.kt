/*
 * Collects stateless helpers for group cards on the launcher desktop. calculateWidthAndHeight
 * reads the tracked launcher's device profile and its first desktop cell layout, and turns a span
 * into a card content size. The indicator sync and hide methods find the attached GroupCardView
 * and pass values to its card through invokeMethod, using a method name and a map. The remaining
 * predicates sort infos and views by card type, host id and tag, build a click id, read a flag
 * from a transition record and pick a default card name.
 */
package com.android.launcher3.card.groupcard

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.appcompat.widget.ErrorLogAndLayoutHelper

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherUtil
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.dragndrop.DragCardInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.RecentsViewAnimUtil

import mathutil.AlphaRounder

import kotlin.math.max

import garsatia.app.Card
import garsatia.app.groupcard.plugininterface.IGroupCard

object GroupCardUtil {

    /**
     * Mutable flag kept on the object, so a change made by one caller is seen by every other
     * caller.
     */
    var mSupportSceneAbility: Boolean = false

    private const val TAG = "GroupCardUtil"
    /**
     * Map keys for the values that syncGroupCardViewIndicator sends to the card; they are public
     * so other code can read or write the same entries.
     */
    const val GROUP_CARD_BG_BORDER_WIDTH_KEY = "groupCardBgBorderWidth"
    const val GROUP_CARD_INDICATOR_MARGIN_START_KEY = "indicatorMarginStart"
    const val GROUP_CARD_INDICATOR_WIDTH_KEY = "indicatorWidth"
    const val BREENO_SUPPORT_STACK_OPEN_KEY = "breeno_support_stack_open"
    /**
     * Method names passed to IGroupCard.invokeMethod.
     */
    private const val SYNC_GROUP_CARD_INDICATOR_METHOD = "syncIndicatorInfo"
    private const val HIDE_GROUP_CARD_INDICATOR_METHOD = "hideIndicatorImmediately"

    /**
     * One shared instance is passed on every hide call, so the card receives the same map each
     * time; nothing in this object adds entries to it.
     */
    private val mEmptyMap: HashMap<String, Any> = HashMap()

    /**
     * Card content size for the given span: cell size times span, minus the card padding.
     */
    @JvmStatic
    fun calculateWidthAndHeight(spanX: Int, spanY: Int): IntArray {
        // Stays {0, 0} when the launcher, device profile or cell layout is missing, so those cases
        // return a zero size.
        val widthAndHeight = IntArray(2)
        // The plain cast still accepts null, but a created activity of another Launcher type would
        // throw ClassCastException.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.w(TAG, "calculateWidthAndHeight error launcher == null")
            return widthAndHeight
        }
        val paddingRect = Rect()
        val dp = launcher.deviceProfile
        val cl = launcher.getCellLayout(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0)
        if (dp == null || cl == null) {
            LogUtils.w(TAG, "calculateWidthAndHeight error dp == null || cl == null, dp:$dp, cl:$cl")
            return widthAndHeight
        }
        // Size of one cell, with x as the width and y as the height; every padding below is taken
        // away from span times this size.
        val point = dp.cellLayout().cellSize
        if (dp.config().isLandscape) {
            paddingRect.left = dp.workspace().workspaceCellPaddingXPx
            paddingRect.top = 0
            paddingRect.right = paddingRect.left
            paddingRect.bottom = 10
        }
        // The widget size config is built on first use from the cell size and the grid counts,
        // passed rows first and then columns, before any branch reads its padding fields.
        if (dp.mWidgetSizeConfig == null) {
            dp.updateAreaWidgetConfigIfNeed(
                point.x,
                point.y,
                (cl as OplusCellLayout).countY,
                (cl as OplusCellLayout).countX,
            )
        }
        // A single-panel expanded fold screen takes its padding from the card margin rect, and
        // every other layout uses the widget size config padding.
        if (ScreenUtils.isFoldScreenExpanded() && !ErrorLogAndLayoutHelper.isTwoPanels(launcher)) {
            val marginRect = LauncherUtil.getMarginRectForCard(
                launcher,
                cl.shortcutsAndWidgets
            )
            val ratio = 1.0f
            val realSizeWidth = View.MeasureSpec.getSize(0)
            // With ratio 1.0 the subtracted term is zero, so this equals marginRect.left.
            val mLeftPadding = (marginRect.left - (1 - ratio) * realSizeWidth / 2.0f).toFloat();
            // Off tablets the side padding is at least the medium outline size, e.g. margin left
            // 30 and outline 24 give 30.
            val cellSizePadding = if (AppFeatureUtils.isTablet()) {
                dp.mWidgetSizeConfig.mBgPaddingHorizontal
            } else {
                max(
                    launcher.resources.getDimensionPixelSize(R.dimen.launcher_card_blur_size_medium_outline),
                    AlphaRounder.round(mLeftPadding * 1.0f),
                )
            }
            val titleHeight = if (ScreenUtils.isTabletInWideSize()) {
                dp.mWidgetSizeConfig.mBgPaddingHorizontal
            } else {
                Math.round(marginRect.top / 1.0f)
            }
            val cardCellBottomPadding = if (ScreenUtils.isTabletInWideSize()) {
                dp.mWidgetSizeConfig.mBgPaddingHorizontal
            } else {
                // The bottom padding is what is left of the cell height after the icon and the top
                // padding, e.g. 200 - 120 - 40 = 40.
                point.y - dp.icon().iconSizePx - titleHeight
            }
            paddingRect.left = cellSizePadding
            paddingRect.right = cellSizePadding
            paddingRect.top = titleHeight
            paddingRect.bottom = cardCellBottomPadding
        } else {
            paddingRect.left = dp.mWidgetSizeConfig.mBgPaddingHorizontal
            paddingRect.top = dp.mWidgetSizeConfig.mBgPaddingTop
            paddingRect.right = paddingRect.left
            paddingRect.bottom = dp.mWidgetSizeConfig.mBgPaddingBottom
        }
        // Example: cell 250 x 270, span 2 x 2, left and right padding 20, top 30, bottom 40 gives
        // 500 - 40 = 460 by 540 - 70 = 470. Nothing here stops the result from going below zero
        // when the padding is larger than the spanned cells.
        val cardWidth = point.x * spanX - (paddingRect.left + paddingRect.right)
        val cardHeight = point.y * spanY - (paddingRect.top + paddingRect.bottom)
        widthAndHeight[0] = cardWidth
        widthAndHeight[1] = cardHeight
        LogUtils.i(
            TAG,
            "cardWidth=$cardWidth" + ",cardHeight=$cardHeight" +
                    ",paddingRect=$paddingRect" +
                    ",point=$point" +
                    ",spanX:$spanX" +
                    ",spanY:$spanY"
        )
        return widthAndHeight
    }

    /**
     * The card is read at call time, but the values are sent to it through a task given to the
     * main executor. Nothing happens when no GroupCardView is attached or when its card is not an
     * IGroupCard.
     */
    @JvmStatic
    fun syncGroupCardViewIndicator(
        groupCardBgBorderWidth: Int,
        indicatorMarginStart: Int,
        indicatorWidth: Int
    ) {

        val groupCardView = GroupCardView.getAttachedInstance()
        val syncCard: Card? = groupCardView?.card
        if (syncCard is IGroupCard) {
            Executors.MAIN_EXECUTOR.execute {
                // A new map is built inside each task, so tasks that are still queued never share
                // one instance.
                val map = HashMap<String, Any>()
                map[GROUP_CARD_BG_BORDER_WIDTH_KEY] = groupCardBgBorderWidth
                map[GROUP_CARD_INDICATOR_MARGIN_START_KEY] = indicatorMarginStart
                map[GROUP_CARD_INDICATOR_WIDTH_KEY] = indicatorWidth
                syncCard.invokeMethod(SYNC_GROUP_CARD_INDICATOR_METHOD, map)
            }
        }
    }

    /**
     * Unlike the sync call, this calls invokeMethod directly on the calling thread and passes the
     * shared empty map.
     */
    @JvmStatic
    fun hideGroupCardViewIndicator() {
        val groupCardView = GroupCardView.getAttachedInstance()
        val syncCard = groupCardView?.card
        if (syncCard is IGroupCard) {
            syncCard.invokeMethod(HIDE_GROUP_CARD_INDICATOR_METHOD, mEmptyMap)
        }
    }

    /**
     * Card infos and drag infos are checked against the same card type value, and a
     * LauncherCardView counts only when it is a GroupCardView. Any other input, null included,
     * gives false.
     */
    @JvmStatic
    fun isGroupCard(any: Any?): Boolean {
        if (any is LauncherCardInfo) {
            return any.mCardType == 222220070
        } else if (any is DragCardInfo) {
            return any.cardType == 222220070
        } else if (any is LauncherCardView) {
            return any is GroupCardView
        }
        return false
    }

    /**
     * True only for a view that is not itself a LauncherCardView but has a LauncherCardInfo tag; a
     * null view gives false.
     */
    @JvmStatic
    fun isGroupChildCard(originalView: View?): Boolean {
        return originalView !is LauncherCardView && originalView?.tag is LauncherCardInfo
    }

    /**
     * Adds the border, the indicator start margin and the indicator width from
     * StackIndicatorHelper, e.g. 2 + 8 + 4 = 14.
     */
    @JvmStatic
    fun getChildCardMarginEnd(): Int {
        return StackIndicatorHelper.getStackBgBorderWidth() +
                StackIndicatorHelper.getIndicatorMarginStart() +
                StackIndicatorHelper.getIndicatorWidth()
    }

    /**
     * Uses the same view test as isGroupChildCard, limited to infos with host id 4.
     */
    @JvmStatic
    fun isLauncherASCard(originalView: View?): Boolean {
        val info = originalView?.tag as? LauncherCardInfo
        if (originalView !is LauncherCardView && info != null) {
            if (info.mHostId == 4) {
                return true
            }
        }
        return false
    }

    /**
     * Limits isLauncherASCard further to non-square cards.
     */
    @JvmStatic
    fun isAS1x2QueryCard(originalView: View?): Boolean {
        val info = originalView?.tag as? LauncherCardInfo
        if (originalView !is LauncherCardView && info != null) {
            if (info.mHostId == 4 && info.isNonSquareCard) {
                return true
            }
        }
        return false
    }

    /**
     * Host ids 2 and 3 use the view's hash code. Host id 4 adds the card type to the hash code,
     * e.g. 10 + 500 = 510, and Int overflow wraps. A null view, or a tag that is not an ItemInfo,
     * gives -1.
     */
    @JvmStatic
    fun getClickViewId(clickedView: View?): Int {
        var viewId = -1

        if (clickedView?.tag is LauncherCardInfo) {
            val launcherCardInfo = clickedView.tag as? LauncherCardInfo

            if (launcherCardInfo?.mHostId == 3 || launcherCardInfo?.mHostId == 2) {
                return clickedView.hashCode()
            } else if (launcherCardInfo?.mHostId == 4) {
                viewId = (clickedView.tag as? LauncherCardInfo)?.mCardType ?: -1
                viewId += clickedView.hashCode()
                return viewId
            }
        }
        // Any other tag falls back to the item's own view id
        val itemInfo = clickedView?.tag as? ItemInfo
        viewId = itemInfo?.viewId ?: -1
        return viewId
    }

    /**
     * Uses the recents record while a recents animation is running and the app close record
     * otherwise. A null launcher, transition manager or record gives false.
     */
    @JvmStatic
    fun isLauncherAsCardAnimating(launcher: Launcher?): Boolean {
        val transitionManager = launcher?.appTransitionManager
        if (transitionManager != null) {
            val animationRecord = if (RecentsViewAnimUtil.isRecentsAnimationRunning) {
                transitionManager.recentAnimRecord
            } else {
                transitionManager.appCloseAnimRecord
            }
            if (animationRecord != null) {
                return animationRecord.mIsLauncherASCard
            }
        }
        return false
    }

    /**
     * Picks one of two string resources depending on FeatureOption.isExp.
     */
    @JvmStatic
    fun getDefaultCardName(context: Context): String {
        return if (FeatureOption.isExp) {
            context.resources.getString(R.string.ai_suggest_card_name)
        } else {
            context.resources.getString(R.string.xiaobu_advice)
        }
    }
}
