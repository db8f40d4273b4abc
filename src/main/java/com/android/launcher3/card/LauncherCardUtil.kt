package com.android.launcher3.card

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.common.util.IconUtils
import com.android.common.util.LightOsCardFeatureUtil
import com.android.common.util.ScreenUtils
import com.android.launcher.CellLayoutHelper
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.adapter.ToggleBarDialogLayoutAdapter
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.WrapWidgetViewContainer
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.dragndrop.OplusDragController
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.PendingAddWidgetInfo
import com.android.overlay.OverlayUtils
import com.garberex.appcompat.pressfeedback.COUIPressFeedbackHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.ClickUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.util.LogD
import com.oplus.graphics.OplusOutline
import com.oplus.graphics.OplusPath
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.quickstep.utils.TracePrintUtil.Type

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.function.Consumer
import java.util.function.Predicate

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

import org.json.JSONObject

import garsatia.app.Card
import garsatia.app.groupcard.popup.PopupItem
import garsatia.app.groupcard.popup.PopupItemId

object LauncherCardUtil {
    private const val TAG: String = "LauncherCardUtil"
    /**
     * Filler for every field of the CellAndSpan that sizeToSpan returns when LauncherAppState or
     * its launcher is not available.
     */
    private const val INVALID_INDEX: Int = -1

    private const val INVALID_RESID: Int = -1

    /**
     * FOUR and SIX describe the reference grid of 4 columns by 6 rows used for default card sizes
     * and for the ratio baseline. SIX is also the column count of the tablet reference grid.
     */
    private const val FOUR: Int = 4
    private const val SIX: Int = 6

    /**
     * Set of animation types that are currently running and block card refresh. Because it is a
     * set, a type started twice is held once, so a single end or timeout releases it.
     * Copy-on-write lets the card iteration and the logging read it while other calls change it.
     */
    private var coreAnimatorList: MutableSet<Type> = CopyOnWriteArraySet<Type>()

    /**
     * Cards switched to drawing a screenshot during a drag. It is filled by
     * drawPicOnDragStartAction and emptied by setCardsDrawPicOnDragEnd, and both lock on this set
     * so a start and an end cannot interleave.
     */
    val mDrawPicCardsOnDragging: CopyOnWriteArraySet<LauncherCardView> = CopyOnWriteArraySet<LauncherCardView>()

    /**
     * Animation types that checkDuringAnimation treats as app launch or return-to-home. They
     * trigger the all-apps transition check and are then left out of the per-type animating
     * lookups.
     */
    val LAUNCHER_CLOSE_APP: List<Type> =
        listOf(
            Type.LAUNCH_APP,
            Type.MENU_BACK_TO_HOME,
            Type.GESTURE_TO_HOME,
            Type.LIGHT_MENU_BACK_TO_HOME
        )
    private val LAUNCHER_CLOSE_FOLDER: List<Type> =
        listOf(Type.FOLDER_CLOSE, Type.FOLDER_OPEN)
    private val LAUNCHER_WORKSPACE_ANIMATION: List<Type> =
        listOf(Type.DRAG_WORKSPACE, Type.WORKSPACE_SCROLL)
    private const val ACTION_APP_NOT_RECOMMENDED: String =
        "app_not_recommended"
    /**
     * Keys of the result Bundle built by packResBundle and returned from requestSubscribedCards.
     */
    private const val REQ_RESULTS: String = "req_results"
    private const val REQ_STATUS: String = "req_status"
    private const val REQ_STATUS_DESCRIPTION: String =
        "req_status_description"
    /**
     * Keys read from the request extras in requestSubscribedCards. A missing key reads as 0 or
     * false.
     */
    private const val EXTRA_CARD_TYPE: String = "card_type"
    private const val EXTRA_IS_REQ_ALL_CARDS: String = "is_req_all_cards"
    /**
     * Keys of the JSON popup message read by getExtraSystemShortCutFromCard. KEY_PACKAGE_NAME is
     * also the key of the map handed to the shortcut.
     */
    private const val KEY_PACKAGE_NAME: String = "packageName"
    private const val KEY_APP_NAME: String = "appName"
    private const val KEY_NO_RECOMMEND_TEXT: String = "promotion"
    private const val KEY_ICON: String = "icon"
    /**
     * Placeholder inside the promotion text that is replaced by the app name, for example "Hide
     * %appName%" with app name "Notes" becomes "Hide Notes".
     */
    private const val NO_RECOMMEND_TEXT_FLAG: String = "%appName%"
    /**
     * Name of the secure setting that receives the JSON written by saveCardViewRatio.
     */
    private const val CARD_VIEW_RATIO: String = "launcher_card_view_ratio"
    /**
     * Pairs of package name and card title. In enableClickWhileRunningSamePkgRecentAnim a card
     * matching both the package and the title ends the running app transition before the click
     * goes on.
     */
    private val DISABLE_CARD_INFO_MAP: Map<String, String> =
        mapOf<String, String>(
            Pair<String, String>("com.coloros.alarmclock", "世界时钟"),
            Pair<String, String>("com.coloros.assistantscreen", "音乐聚合卡")
        )
    /**
     * Delay in milliseconds after which a started animation type is released if its end was never
     * reported.
     */
    private const val VERIFY_TIMING: Long = 2000
    /**
     * Cap on how many views getCardContainerOfSmartView examines while walking up the parent
     * chain.
     */
    private const val PARENT_MAX_LEVEL: Int = 20
    /**
     * Only the types listed here affect the refresh gate in onLauncherAnimStateChange. Each value
     * is used as the Message.what of that type's timeout, so each must be unique for
     * removeMessages to cancel only that type's own timeout.
     */
    private val AVOID_ANIM_TYPES: Map<Type, Int> =
        mapOf<Type, Int>(
            Pair(Type.LAUNCH_APP, 1000001),
            Pair(Type.MENU_BACK_TO_HOME, 1000002),
            Pair(Type.GESTURE_TO_HOME, 1000003),
            Pair(Type.RECENTS_TO_HOME, 1000004),
            Pair(Type.DRAG_WORKSPACE, 1000005),
            Pair(Type.WORKSPACE_SCROLL, 1000006),
            Pair(Type.GESTURE_TO_RECENTS, 1000007),
            Pair(Type.MENU_TO_RECENTS, 1000008),
            Pair(Type.HOME_TO_RECENTS, 1000009),
            Pair(Type.KEYGUARD_DISMISS, 1000010),
            Pair(Type.FOLDER_CLOSE, 1000011),
            Pair(Type.FOLDER_OPEN, 1000012),
            Pair(Type.ENTER_DOCK_VIEW, 1000013),
            Pair(Type.DISMISS_DOCK_VIEW, 1000014),
            Pair(Type.ENTER_CLEAR_BUTTON_VIEW, 1000015),
            Pair(Type.GESTURE_TO_CAPSULE, 1000016),
            Pair(Type.LIGHT_MENU_BACK_TO_HOME, 1000017),
            Pair(Type.LIGHT_LAUNCH_APP, 1000018),
            Pair(Type.LIGHT_FOLDER_OPEN, 1000019),
            Pair(Type.LIGHT_FOLDER_CLOSE, 1000020),
            Pair(Type.MENU_BACK_TO_CAPSULE, 1000021),
            Pair(Type.GESTURE_TO_ASSISTANT, 1000022),
            Pair(Type.DRAG_ALL_APPS_PANEL, 1000023),
            Pair(Type.GESTURE_DRAG_WINDOW, 1000024),
            Pair(Type.GESTURE_DRAG_RECENTS_VIEW, 1000025),
            Pair(Type.EXIT_DOCK_VIEW, 1000026),
            Pair(Type.RECENTS_TO_APP, 1000027),
            Pair(Type.DRAG_RECENTS_VIEW_CARD, 1000028),
            Pair(Type.RECENTS_SCROLL, 1000029),
            Pair(Type.KEYGUARD_DISMISS_TEXT, 1000030),
            Pair(Type.SUPER_LIGHT_FOLDER_OPEN, 1000031),
            Pair(Type.SUPER_LIGHT_FOLDER_CLOSE, 1000032),
            Pair(Type.ALL_APPS_SCROLL, 1000033),
            Pair(Type.WORKSPACE_TO_SEARCH, 1000034),
            Pair(Type.ENTER_SWITCH_STATE, 1000035),
            Pair(Type.GESTURE_TO_NEW_TASK, 1000036),
            Pair(Type.GESTURE_TO_LAST_TASK, 1000037),
            Pair(Type.GESTURE_ANIMATOR_BETWEEN_WINDOW_AND_LAUNCHER, 1000038),
            Pair(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE, 1000039),
            Pair(Type.GESTURE_TO_ZOOM_WINDOW, 1000040),
            Pair(Type.GESTURE_TO_ONE_PUTT, 1000041),
            Pair(Type.GESTURE_TO_BRACKET_SPACE, 1000042),
            Pair(Type.TASKBAR_STASH_ANIMATION, 1000043),
            Pair(Type.TASKBAR_NAVIGATIONBAR_WIDTH_ANIMATION, 1000044),
            Pair(Type.TASKBAR_ICON_ALIGNMENT_ANIMATION, 1000045),
            Pair(Type.STACK_OPEN, 1000046),
            Pair(Type.STACK_CLOSE, 1000047),
            Pair(Type.STACK_LAYOUT_CHILDREN, 1000048),
            Pair(Type.STACK_DRAG_START, 1000049),
            Pair(Type.STACK_IN_DRAGGING_STATE, 1000050),
            Pair(Type.STACK_DRAGGING_FINISH, 1000051),
            Pair(Type.STACK_SCROLLING_SQUEEZE, 1000052),
            Pair(Type.STACK_SCROLLING_FINISH_PHASE1, 1000053),
            Pair(Type.STACK_SCROLLING, 1000054),
            Pair(Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_RECENTS, 1000055),
            Pair(Type.TABLET_ROTATION_ANIMATION, 1000056),
            Pair(Type.CONTINUE_HANDLING_APP_TO_RECENTS, 1000057),
            Pair(Type.CONTINUE_APP_TO_RECENTS, 1000058),
            Pair(Type.GESTURE_BACK_FOLLOWS_HAND, 1000059)
        )
    private val INTERRUPT_LOADING_CARD_SUPPORT_TAG: List<Type> =
        LAUNCHER_WORKSPACE_ANIMATION + (LAUNCHER_CLOSE_FOLDER + LAUNCHER_CLOSE_APP) + Type.KEYGUARD_DISMISS
    private var mUncertainLauncherCardInfos: CopyOnWriteArrayList<BackupItemInfo> =
        CopyOnWriteArrayList<BackupItemInfo>()

    /**
     * Returns the inner width and height in pixels for a card of the given size code on the screen
     * screenId: cell size times span, minus the view's padding. For example, 2x2 spans with
     * 200x240 cells and 10 px padding on each side give [380, 460].
     */
    @JvmStatic
    fun calculateMultiSizeViewParamThemeCard(cardSize: Int, screenId: Int, view: LauncherCardView): IntArray {
        // sizeToSpan reads the current grid from LauncherAppState, so the span follows the
        // launcher's column and row count.
        val span = sizeToSpan(cardSize)
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as com.android.launcher.Launcher?
        val cellLayout = launcher?.workspace?.getScreenWithId(screenId)
        // When no launcher exists or the screen id does not match a page, the result is [0, 0].
        if (cellLayout != null) {
            return intArrayOf(
                cellLayout.cellWidth * span.spanX - view.paddingLeft - view.paddingRight,
                cellLayout.cellHeight * span.spanY - view.paddingTop - view.paddingBottom
            )
        }
        return intArrayOf(0, 0)
    }

    /**
     * Decides whether a card may be made non-refreshable for an animation type. Title cards of
     * card type 82 or 83 stay refreshable during ENTER_SWITCH_STATE, and every other combination
     * is blocked.
     */
    private fun canForbidRefresh(type: Type, commonCardView: LauncherCardView): Boolean {
        if (type === Type.ENTER_SWITCH_STATE && commonCardView is TitleCardView) {
            if (commonCardView.cardType == 82 || commonCardView.cardType == 83) {
                return false
            }
        }
        return true
    }

    /**
     * True while the launcher's app transitions have not all ended. endCallback is forwarded to
     * the transition manager unchanged.
     */
    @JvmStatic
    fun checkAnimaRunning(baseActivity: com.android.launcher.Launcher, endCallback: Runnable?): Boolean {
        val result: Boolean = !baseActivity.appTransitionManager.checkAllTransitionEnded(endCallback)
        return result
    }

    /**
     * Same check as checkAnimaRunning, but only when the launcher is returning to all apps.
     * Otherwise it returns false without querying the transition manager.
     */
    @JvmStatic
    fun checkAnimaRunningInAllApps(baseActivity: com.android.launcher.Launcher, endCallback: Runnable?): Boolean {
        var result: Boolean = false
        if (baseActivity.isBackToAllApps == true) {
            result = !baseActivity.appTransitionManager.checkAllTransitionEnded(endCallback)
        }
        return result
    }

    /**
     * Tells whether any of the given animation types is still running. The check only happens when
     * the list holds at least one LAUNCHER_CLOSE_APP type: the all-apps transition state is taken,
     * and the remaining non-close-app types are looked up in the window, workspace and recents
     * animation trackers. A list with no close-app type, or no launcher activity, gives false.
     */
    @JvmStatic
    fun checkDuringAnimation(types: List<Type>): Boolean {
        val baseActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as com.android.launcher.Launcher?
        var isRunning = false
        var waitingList: List<Type> = emptyList()

        if (baseActivity != null) {
            val stream = types.stream()
            // checkDuringAnimationFilter is a Kotlin function value, so it is invoked explicitly
            // inside the lambda for the stream predicate.
            val anyMatch = stream.anyMatch { t -> checkDuringAnimationFilter(t) }
            if (anyMatch) {
                // No end callback is passed, so this is a pure query of the current state.
                isRunning = checkAnimaRunningInAllApps(baseActivity, null)
                val destination = ArrayList<Type>()
                // Close-app types are dropped from the lookups below. For example, [LAUNCH_APP,
                // FOLDER_OPEN] leaves only FOLDER_OPEN to check.
                for (type in types) {
                    if (!LAUNCHER_CLOSE_APP.contains(type)) {
                        destination.add(type)
                    }
                }
                waitingList = destination
            }
        }
        // Any remaining type reported as animating in any tracker wins immediately, even if the
        // all-apps check said false.
        for (curType in waitingList) {
            if (TracePrintUtil.isWindowAnimating(curType.id)
                || TracePrintUtil.isWorkspaceAnimating(curType.id)
                || TracePrintUtil.isRecentsAnimating(curType.id)
            ) {
                return true
            }
        }

        return isRunning
    }

    /**
     * Installs an outline provider that clips the view to a rounded rectangle of the given radius,
     * recomputed from the view's current size each time the outline is requested. The default
     * smooth mode uses a smooth round rect with weight 1.1. withoutSmooth switches to a plain
     * round rect when the icon radius settings ask for round corners, and otherwise to a smooth
     * round rect with weight 0.99.
     */
    @JvmStatic
    fun clipCardView(
        view: View?,
        radius: Float,
        withoutSmooth: Boolean = false,
        clipToOutline: Boolean = true
    ) {
        if (view == null) {
            return
        }
        // Copied into a local so the outline provider closes over a fixed value.
        val curWithoutSmooth = withoutSmooth

        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                if (!curWithoutSmooth) {
                    OplusOutline(outline)
                        .setSmoothRoundRect(0, 0, view.width, view.height, radius, 1.1f)
                } else {
                    // Either icon radius mode gives a plain round rect and skips the smooth shape.
                    if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
                        outline.setRoundRect(0, 0, view.width, view.height, radius)
                        return
                    }
                    OplusOutline(outline)
                        .setSmoothRoundRect(0, 0, view.width, view.height, radius, 0.99f)
                }
            }
        }
        // With clipToOutline false the outline is only set for shadows and similar uses, and
        // drawing is not clipped to it.
        view.clipToOutline = clipToOutline
    }

    /**
     * Builds a new LauncherCardInfo from a backup row, copying identity, placement, rank and the
     * card fields. The backup appWidgetId becomes the card id and cardCategory becomes the
     * category.
     */
    @JvmStatic
    fun covertBackupItemInfoToLauncherCardInfo(backupItemInfo: BackupItemInfo): LauncherCardInfo {
        val itemInfo: LauncherCardInfo = LauncherCardInfo()
        itemInfo.id = backupItemInfo.id.toInt()
        itemInfo.title = backupItemInfo.title
        itemInfo.container = backupItemInfo.container
        itemInfo.screenId= backupItemInfo.screenId
        // Sets cell position and span together with the vCellX and vCellY values kept in the
        // backup row.
        itemInfo.setCellAndSpanAndAnother(backupItemInfo.cellX, backupItemInfo.cellY, backupItemInfo.spanX,
            backupItemInfo.spanY, backupItemInfo.vCellX, backupItemInfo.vCellY)
        itemInfo.rank = backupItemInfo.rank
        itemInfo.mCardType = backupItemInfo.cardType
        itemInfo.mCardId = backupItemInfo.appWidgetId
        itemInfo.mServiceId = backupItemInfo.serviceId
        itemInfo.mCategory = backupItemInfo.cardCategory
        return itemInfo
    }

    /**
     * Called from the timeout message posted in onLauncherAnimStateChange. It acts only if the
     * type is still recorded, so a timeout that fires after a normal end changes nothing.
     */
    private fun removeTimedOutAnimation(type: Type) {
        if (coreAnimatorList.remove(type)) {
            LogUtils.d(
                TAG,
                "onLauncherAnimStateChange: remove timeout anim type: " + type + ", coreAnimatorList: " + coreAnimatorList
            )
            // When the timed-out type was the last blocker, the cards are re-enabled with the
            // timeout action, which also clears pending reload actions and callbacks.
            if (coreAnimatorList.isEmpty()) {
                LogUtils.i(
                    TAG,
                    "onLauncherAnimStateChange: after remove timeout anim setRefreshable: true"
                )
                iterateCardsAndDoAction(true, setRefreshableTrueAfterTimeoutAction)
            }
        }
    }

    /**
     * Re-enables a card after a timeout: refresh on, replay refreshes deferred while the launcher
     * was in the background, then drop the pending reload action and callback.
     */
    private val setRefreshableTrueAfterTimeoutAction: Function1<LauncherCardView, Unit> =
        { cardView ->
            cardView.setRefreshable(true)
            cardView.executeRefreshAfterEnterBackground()
            cardView.clearReloadActionAndCallback()
        }
    /**
     * Re-enables a card after a normal animation end. Unlike the timeout action it keeps the
     * pending reload action and callback.
     */
    private val setRefreshableTrueAction: Function1<LauncherCardView, Unit> =
        { cardView ->
            cardView.setRefreshable(true)
            cardView.executeRefreshAfterEnterBackground()
        }
    private val notifyCardsExitLongPressAction: Function1<LauncherCardView, Unit> =
        { commonCardView -> commonCardView.onExitLongPress() }
    private val checkDuringAnimationFilter: Function1<Type, Boolean> =
        { type -> LAUNCHER_CLOSE_APP.contains(type) }
    /**
     * Only title cards are handled here. refreshLauncherCardScreenShot takes a screenshot only for
     * seeding cards, but every title card is added to the set, so the drag end resets the flag on
     * all of them.
     */
    private val drawPicOnDragStartAction: Function1<LauncherCardView, Unit> =
        { cardView ->
            if (cardView is TitleCardView) {
                refreshLauncherCardScreenShot(cardView)
                // Locks the same set as the drag-end reset, so a card cannot be added while the
                // set is being cleared.
                synchronized(mDrawPicCardsOnDragging) {
                    mDrawPicCardsOnDragging.add(cardView)
                }
            }
        }

    /**
     * True on tablets, which always skip saving the card view ratio. Elsewhere it follows the
     * wordless-only device flag.
     */
    @JvmStatic
    fun disableCardRatio(): Boolean {
        var result: Boolean = true
        if (AppFeatureUtils.isTablet() == false) {
            result=ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice;
        }
        return result
    }

    /**
     * True for the two wrapper view types that drag with their own content.
     */
    @JvmStatic
    fun dragViewUsesContent(view: View?): Boolean {
        return view is WrapWidgetViewContainer || view is LauncherAppWidgetHostView
    }

    /**
     * Handles a card click while a recents swipe-up animation is running. If the card matches an
     * entry of DISABLE_CARD_INFO_MAP by package and title, or its package is the one compared in
     * the condition below, the app transition is ended first. Every path returns true, so the
     * click is never refused here.
     */
    @JvmStatic
    fun enableClickWhileRunningSamePkgRecentAnim(cardView: LauncherCardView): Boolean {

        // No swipe-up package means no such animation is running, and there is nothing to end.
        val lastSwipeUpActivityPkg: String? =
            OplusAnimManager.getAnimController().swipingUpActivityPkg
        if (lastSwipeUpActivityPkg == null) {
            return true
        }

        // A card with no LauncherCardInfo tag, no target package or no title is let through
        // unchanged.
        val cardInfo: LauncherCardInfo =
            (cardView.getTag() as? LauncherCardInfo) ?: return true

        val pkg: String? = cardInfo.targetComponent?.packageName
        if (pkg == null) return true
        val title: CharSequence = (cardInfo.title) ?: return true
        LogUtils.d(
            "Card",
            "LauncherCardUtil",
            "click card: pkg = " + pkg + ", title = " + title + ", lastSwipeUpActivityPkg = " + lastSwipeUpActivityPkg
        )
        val entryIt = DISABLE_CARD_INFO_MAP.entries.iterator()
        while (entryIt.hasNext()) {
            val entry = entryIt.next()
            val packageName = entry.key
            val cardTitle = entry.value

            // The `||` binds looser than the `&&` pair, so the package-only match is tested on
            // each map entry.
            if (TextUtils.equals(packageName, pkg) && TextUtils.equals(
                    cardTitle,
                    title
                ) || TextUtils.equals(pkg, "com.heytap.mydevices")
            ) {
                // The launcher may be missing, in which case nothing is ended.
                val transitionManager =
                    cardView.getLauncher()?.appTransitionManager
                transitionManager?.endAppTransition(false, null)
            }
        }
        return true
    }


    /**
     * Scans workspace pages in order and returns the first card view that the page's findCard
     * matches for info. Pages that are not CellLayouts are skipped, and null means no page
     * matched.
     */
    @JvmStatic
    fun findLauncherCardView(launcher: Launcher, info: IntArray): View? {
        val workspace = launcher.workspace  ?: return null
        val screenCount = workspace.pageCount
        for (index in 0 until screenCount) {
            val page = workspace.getPageAt(index)
            if (page is CellLayout) {
                val cardView = page.findCard(info)
                if (cardView != null) {
                    LogUtils.d(
                        TAG,
                        "findLauncherCardViewAll cellLayout:" + page + ", info:" + info.contentToString() + ", cardView:" + cardView
                    )
                    return cardView
                }
            }
        }
        return null
    }

    /**
     * Title shown in the app editor for a card or widget. A null item or a null title both give an
     * empty string.
     */
    @JvmStatic
    fun getAppEditCardTitle(itemInfo: ItemInfo?, context: Context): String {
        return if (itemInfo == null) ""
        else AppCustomizerManager.Companion.getInstance().getCardOrWidgetTitle(itemInfo, context) ?: ""
    }

    /**
     * Builds a path holding a round rect with the per-corner radii in radiusArr, plus a smooth
     * round rect of the same bounds added through a wrapper around the same path. weight is the
     * smoothness passed to that wrapper.
     */
    @JvmStatic
    fun getCardClipPath(radiusArr: FloatArray, rect: Rect, weight: Float): Path {
        val clipPath = Path()
        val sourceRound =
            RectF(rect)
        clipPath.addRoundRect(sourceRound, radiusArr, Path.Direction.CW)
        val clipSourceRound = OplusPath(clipPath)
        clipSourceRound.addSmoothRoundRect(
            RectF(rect),
            radiusArr,
            Path.Direction.CW,
            weight
        )
        return clipPath
    }

    /**
     * Walks up the view tree from view until it finds a LauncherCardView. depth is the number of
     * levels already climbed, so callers start at 0. The search stops with null when a parent is
     * not a View or when depth reaches PARENT_MAX_LEVEL, so at most 20 views are examined from
     * depth 0.
     */
    @JvmStatic
    fun getCardContainerOfSmartView(view: View?, depth: Int): LauncherCardView? {
        if (view == null || depth >= PARENT_MAX_LEVEL) {
            LogUtils.d(
                "Card",
                TAG,
                "getCardContainerOfSmartView: LauncherCardView not found depth = " + depth + ", view=" + view
            )
            return null
        }
        if (view is LauncherCardView) {
            LogUtils.d(
                "Card",
                TAG,
                "getCardContainerOfSmartView: LauncherCardView view = " + view
            )
            return view
        }
        // The root's parent is not a View, which ends the walk with null on the next call.
        val parent = view.parent
        return getCardContainerOfSmartView(
            (if (parent is View) parent as View else null),
            (depth + 1)
        )
    }

    /**
     * Drag clip path for a card of the given bounds and corner radius, built counter-clockwise.
     * The shape follows the same choices as clipCardView: for isOnePlusTow a plain round rect
     * under the round icon radius modes and otherwise a smooth one with weight 0.99, and for
     * everything else a smooth one with weight 1.1.
     */
    @JvmStatic
    fun getCardDragClipPath(
        radius: Float,
        rect: Rect,
        isOnePlusTow: Boolean
    ): Path {
        val clipPath = Path()
        // The wrapper is built on clipPath, and clipPath is what every branch returns.
        val clipSourceRound = OplusPath(clipPath)
        if (isOnePlusTow) {
            if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
                clipPath.addRoundRect(
                    RectF(rect),
                    radius,
                    radius,
                    Path.Direction.CCW
                )
                return clipPath
            }
            clipSourceRound.addSmoothRoundRect(
                RectF(rect),
                radius,
                radius,
                0.99f,
                Path.Direction.CCW
            )
            return clipPath
        }
        clipSourceRound.addSmoothRoundRect(
            RectF(rect),
            radius,
            radius,
            1.1f,
            Path.Direction.CCW
        )
        return clipPath
    }

    /**
     * Computes the rectangle in which a card's content is drawn on large devices, relative to the
     * card view's own top-left. The view spans spanX*cellWidth by spanY*cellHeight/appScale, and
     * it is inset by the widget background paddings. The horizontal inset is never smaller than
     * the medium blur outline dimension.
     */
    @JvmStatic
    fun getLargeDeviceCardRectBounds(cardInfo: LauncherCardInfo, launcher: com.android.launcher.Launcher): Rect {
        val spanX: Int
        val spanY: Int
        // Items with container -115 take their spans from the attached group card view, or 1x1
        // when none is attached.
        if (cardInfo.container == -115) {
            val groupCard: LauncherCardView? = GroupCardView.Companion.getAttachedInstance()
            if (groupCard != null) {
                spanX = groupCard.itemInfo.spanX
                spanY = groupCard.itemInfo.spanY
            } else {
                spanX = 1
                spanY = 1
            }
        } else {
            spanX = cardInfo.spanX
            spanY = cardInfo.spanY
        }

        val workspace = launcher.workspace

        val idp = LauncherAppState.getIDP(launcher)
        var profileCellLayout = launcher.deviceProfile.cellLayout()
        // Cell size for the current grid size, taken from the device profile's cell layout.
        val curCellSize =
            profileCellLayout.getCellSize(idp.numColumns, idp.numRows)

        // The first page provides the ShortcutAndWidgetContainer for the margin lookup. If it is
        // not a CellLayout, an empty rect is returned.
        val page = workspace.getPageAt(0)
        if (page !is CellLayout) return Rect()
        val cellLayout = page as CellLayout?

        val speicalView = cellLayout!!.shortcutsAndWidgets
        val rect = Rect()
        val deviceProfile = launcher.deviceProfile
        val isMultiWindow = deviceProfile.config().isMultiWindowMode
        // In multi-window mode the smaller of the two widget scale factors is used, and otherwise
        // the scale is 1, which cancels out of every formula below.
        val appScale = if (isMultiWindow) {
            val appWidgetScale = deviceProfile.appWidgetScale
            appWidgetScale.x.coerceAtMost(appWidgetScale.y)
        } else {
            1.0f
        }
        // Its left is the background padding, its top and bottom are the vertical paddings, and
        // its right is not used here.
        val marginRect =
            getLargeDeviceMarginRectForCard(launcher, speicalView!!, curCellSize)

        val cellWidth = curCellSize.x * spanX
        val cellWidthHeight = speicalView.cellWidthHeight
        LogUtils.d(
            "Card",
            TAG,
            "cellPoint:" + curCellSize + " cellWidthHeight:" + cellWidthHeight.contentToString()
        )

        // With scale s the left margin shrinks by half the width lost to scaling and is then
        // scaled. For example, left 40, width 400 and s 0.8 give (40 - 0.2*400/2)*0.8 = 0, so the
        // outline dimension is used instead. With s 1 it is max(dimen, left).
        val marginHorizontal =
            Math.max(
                launcher.resources.getDimensionPixelSize(R.dimen.launcher_card_blur_size_medium_outline),
                ((marginRect.left - (1.0f - appScale) * cellWidth / 2) * appScale).roundToInt()
            )
        // The top margin is divided by the scale while the bottom margin is used as is. For
        // example, top 24 at scale 0.8 gives 30.
        val marginTop = (marginRect.top / appScale).roundToInt()
        val marginBottom = marginRect.bottom
        LogUtils.d(
            "Card",
            TAG,
            "marginRect:" + marginRect + " horizontalPadding:" + marginHorizontal + " paddingTop:" + marginTop + " paddingBottom:" + marginBottom
        )
        // 卡片渲染的矩形
        val rectMargin = Rect()
        // 卡片view在cellLayout的矩形
        rect.left = 0
        rect.top = 0
        rect.right = curCellSize.x * spanX
        val cardViewWidth = rect.right
        // Dividing by appScale makes the height grow as the scale drops. For example, 2 rows of
        // 300 px at 0.8 give 750.
        rect.bottom = ((curCellSize.y * spanY / appScale).toInt())
        val cardViewHeight = rect.bottom
        // Same horizontal inset on both sides. rect itself is used only to hold the view size and
        // is not returned.
        rectMargin.left = marginHorizontal
        rectMargin.top = marginTop
        rectMargin.right = cardViewWidth - marginHorizontal
        rectMargin.bottom = cardViewHeight - marginBottom

        return rectMargin
    }

    /**
     * Reads the widget background paddings from the device profile, filling its widget size config
     * first if it is still null. The container's parent must be an OplusCellLayout, because its
     * row and column counts seed that config.
     */
    @JvmStatic
    fun getLargeDeviceMarginRectForCard(
        launcher: Launcher,
        container: ShortcutAndWidgetContainer,
        cellPoint: Point
    ): Rect {
        val rect = Rect()
        val deviceProfile = launcher.deviceProfile
        // The config is built once and reused, so later calls with another cell size get the
        // paddings of the first one.
        if (deviceProfile.mWidgetSizeConfig == null) {
            deviceProfile.updateAreaWidgetConfigIfNeed(
                cellPoint.x,
                cellPoint.y,
                (container.parent as OplusCellLayout).countY,
                (container.parent as OplusCellLayout).countX
            )
        }
        rect.left = deviceProfile.mWidgetSizeConfig.mBgPaddingHorizontal
        rect.top =  deviceProfile.mWidgetSizeConfig.mBgPaddingTop
        // right is the cell width minus the left padding, so it is a right edge inside one cell
        // and not a padding.
        rect.right = cellPoint.x - rect.left
        rect.bottom =  deviceProfile.mWidgetSizeConfig.mBgPaddingBottom
        return rect
    }

    /**
     * Maps a grid span to a card size code: spanY 1 gives 5, spanY 2 gives 1 when spanX is below 3
     * and otherwise 2, spanY 4 gives 3, and every other height gives 4. A 3x3 span gives 3 only
     * when size conversion or simple mode is on. For example, 4x2 gives 2 and, with neither flag
     * on, 3x3 gives 4.
     */
    @JvmStatic
    fun getSizeBySpan(spanX: Int, spanY: Int): Int {
        if ((!AppFeatureUtils.isSupportCardSizeConvert && !LauncherModeManager.getInstance().isInSimpleMode)
            || spanX != 3 || spanY != 3
        ) {
            return when (spanY) {
                1 -> 5
                2 -> if (spanX < 3) 1 else 2
                4 -> 3
                else -> 4
            }
        }
        return 3
    }

    /**
     * Fixed row count for a size code, or -1 when the height must be derived from the grid. Sizes
     * 1 and 2 use 2 rows, size 5 uses 1 row, and size 3 uses 3 rows in the old tablet layout and 4
     * otherwise. Any other code, such as 4, gives -1, which sizeToSpanInTargetLayout turns into a
     * computed height.
     */
    @JvmStatic
    fun getSpanY(cardSize: Int): Int {
        if (cardSize == 1 || cardSize == 2) {
            return 2
        }
        if (cardSize == 3) {
            return if (TabletUpgradeNewLayoutHelper.isOldLayout()) 3 else 4
        }
        if (cardSize == 5) {
            return 1
        }
        return -1
    }

    /**
     * Wraps a popup row into a SystemShortcut with no resource ids. The icon and label are copied
     * from the given views, and clicks go to clickListener after two gates.
     */
    @JvmStatic
    fun getSystemShortCut(
        view: View,
        itemInfo: ItemInfo,
        context: com.android.launcher.Launcher,
        iconViewUms: View?,
        titleViewUms: TextView?,
        clickListener: View.OnClickListener,
        popItemId: PopupItemId
    ): SystemShortcut<com.android.launcher.Launcher> {
        return object : SystemShortcut<com.android.launcher.Launcher>(-1, -1, context, itemInfo, view) {
            override fun isEnabled(): Boolean {
                return super.isEnabled()
            }

            // 设置点击回调
            override fun onClick(v: View?) {
                // Taps that come too quickly are dropped before the listener runs.
                var isFastClick = ClickUtils.isFastClick()
                if (isFastClick) {
                    com.oplus.basecommon.log.LogUtils.i("SystemShortcut", "onClick too fast return:" + titleViewUms?.text)
                    return
                }
                // The unsubscribe entry is refused while the layout is locked. Other entries
                // ignore the lock.
                if (popItemId == PopupItemId.CARD_UNSUBSCRIBE && LauncherSettingsUtils.checkLauncherLockedAndToast(context)) {
                    com.oplus.basecommon.log.LogUtils.w("SystemShortcut", "onClick reject when layout locked:" + titleViewUms?.text)
                    return
                }
                clickListener.onClick(v)
                com.oplus.basecommon.log.LogUtils.i("SystemShortcut", "onClick:" + titleViewUms?.text)
                // The open popup and other floating views are closed only after the listener has
                // run.
                AbstractFloatingView.closeOpenViews(context, true, 2)
            }

           /**
            * The popup reuses the background drawable and text of the given views, and no resource
            * lookup is done since both ids are -1.
            */
           override fun setIconAndLabelFor(iconView: View?, labelView: TextView?) {
                // 设置 Icon 和 Label
                iconView?.apply {
                    // 直接复制 Icon 的背景
                    background = iconViewUms?.background
                }

                labelView?.apply {
                    // 直接复制 Label 的文本
                    text = titleViewUms?.text
                }
            }
        }

    }

    /**
     * Returns the backing list itself and not a copy. Callers see later changes and must not cast
     * it back to change it.
     */
    @JvmStatic
    fun getUncertainLauncherCardInfoList(): List<BackupItemInfo> {
        return mUncertainLauncherCardInfos
    }

    /**
     * Queries the favorites table for rows whose itemType is 100, container is -100 and card_type
     * is 83 or 82, and returns true when at least one row exists. A null context, a null cursor,
     * or a SQLite or argument error gives false. The card type read from the secure setting in
     * isSuggestCard is not part of this query.
     */
    @JvmStatic
    fun hasAppSuggestCardOnDesktopFromDb(context: Context?): Boolean {
        if (context == null) {
            LogUtils.e(TAG, "hasAppSuggestCardOnDesktop: context is null")
            return false
        }

        var cursor: Cursor? = null
        try {
            // Placeholders keep the values out of the SQL text, and the arguments below bind them
            // in order.
            val selection =
                "itemType = ? AND container = ? AND (card_type = ? OR card_type = ?)"
            val selectionArgs = arrayOf<String?>(
                "100",
                "-100",
                "83",
                "82"
            )

            cursor = context.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI,
                arrayOf<String?>(
                    "_id",
                    "card_type",
                    "container",
                    "screen"
                ),
                selection,
                selectionArgs,
                null
            )

            if (cursor != null && cursor.getCount() > 0) {
                // Rows are walked only to log them when debug logging is on. The result depends
                // only on the count.
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "hasAppSuggestCardOnDesktop: found " + cursor.getCount() + " app suggest card(s)"
                    )

                    // Log the details of each card found
                    while (cursor.moveToNext()) {
                        val cardType = cursor.getInt(
                            cursor.getColumnIndexOrThrow("card_type")
                        )
                        val container = cursor.getInt(
                            cursor.getColumnIndexOrThrow("container")
                        )
                        val screen = cursor.getInt(
                            cursor.getColumnIndexOrThrow("screen")
                        )

                        LogUtils.d(
                            TAG,
                            "App suggest card found - cardType: " + cardType + ", container: " + container + ", screen: " + screen
                        )
                    }
                }
                // The finally block still closes the cursor after this return.
                return true
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "hasAppSuggestCardOnDesktop: no app suggest card found")
                }
                return false
            }
        } catch (e: SQLiteException) {
            LogUtils.e(TAG, "hasAppSuggestCardOnDesktop SQLiteException: error querying database", e)
            return false
        } catch (e: IllegalArgumentException) {
            LogUtils.e(
                TAG,
                "hasAppSuggestCardOnDesktop IllegalArgumentException: error querying database",
                e
            )
            return false
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /**
     * Checks the live workspace pages instead of the database. It returns true on the first card
     * from getAreaWidgets(2) on any CellLayout page that isSuggestCard accepts.
     */
    @JvmStatic
    fun hasAppSuggestCardOnWorkspace(): Boolean {
        val activity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (activity == null || activity.workspace == null) {

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hasAppSuggestCardOnWorkspace launcher or workspace is null")
            }
            return false
        }

        val workspace = activity.workspace
        for (i in 0..<workspace.childCount) {
            val layout: CellLayout? = workspace.getChildAt(i) as? CellLayout
            if (layout != null) {
                // A page without such widgets returns null and is skipped.
                val areaWidget = layout.getAreaWidgets(2)
                if(areaWidget==null) continue
                for(view in areaWidget as List<LauncherCardView>){
                    if (LauncherCardUtil.isSuggestCard(view.itemInfo)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }


    /**
     * True when the favorites table holds at least one row with itemType 100 and container -100.
     * Only _id is fetched, and moveToFirst tells whether any row exists. Errors and a null context
     * give false, and the cursor is always closed.
     */
    @JvmStatic
    fun hasCardOnDesktopFromDb(context: Context?): Boolean {
        if (context == null) {
            LogUtils.e(TAG, "hasCardOnDesktopFromDb: context is null")
            return false
        }
        var cursor: Cursor? = null
        var result = false
        try {
            val selectionArgs: Array<String?> = arrayOf("100", "-100")
            cursor = context.contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, arrayOf<String?>("_id"), "itemType = ? AND container = ?", selectionArgs, null)
            if (cursor != null) {
                result = cursor.moveToFirst()
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hasCardOnDesktopFromDb result=" + result)
            }
            return result
        } catch (e: SQLiteException) {
            LogUtils.e(TAG, "hasCardOnDesktopFromDb SQLiteException: error querying database", e)
            return false
        } catch (e: IllegalArgumentException) {
            LogUtils.e(
                TAG,
                "hasCardOnDesktopFromDb IllegalArgumentException: error querying database",
                e
            )
            return false
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /**
     * Linear scan that stops at the first item isGroupCard accepts. An empty list gives false.
     */
    @JvmStatic
    fun hasGroupCard(items: List<ItemInfo>): Boolean {
        for (info in items) {
            if (isGroupCard(info)) {
                return true
            }
        }
        LogUtils.d(TAG, "hasGroupCard? NOT.")
        return false
    }

    /**
     * Same page walk as hasAppSuggestCardOnWorkspace, but it matches cards whose isSuggestCardNoBg
     * flag is set.
     */
    @JvmStatic
    fun hasNoPaddingAppSuggestCardOnWorkspace(): Boolean{
        val activity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (activity == null || activity.workspace == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hasAppSuggestCardOnWorkspace launcher or workspace is null")
            }
            return false
        }

        val workspace = activity.workspace
        for (i in 0..<workspace.childCount) {
            val layout: CellLayout? = workspace.getChildAt(i) as? CellLayout
            if (layout != null) {
                val areaWidget = layout.getAreaWidgets(2)
                if (areaWidget == null) continue
                for(view in areaWidget as List<LauncherCardView>){
                    if(view.isSuggestCardNoBg){
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Extension on BgDataModel that scans its loaded cards and stops at the first one
     * isSeedOrGroupCard accepts.
     */
    @JvmStatic
    fun BgDataModel.hasSeedOrGroupCard(): Boolean {
        for (info in cards) {
            if (isSeedOrGroupCard(info)) {
                return true
            }
        }
        LogUtils.d(TAG, "hasUsOrContainerCard? NOT.")
        return false
    }

    /**
     * Returns the default minimum width and height in pixels for the given card size.
     */
    @JvmStatic
    fun initDefaultMinWidthAndHeight(context: Context, size: Int): IntArray {
        var spanX = 0
        var spanY = 0
        val idp =
            LauncherAppState.getIDP(context)
        // Tablets measure against the portrait profile with a 6x5 grid and phones against the
        // current profile with the 4x6 reference grid, so the result does not follow the user's
        // chosen grid.
        var cellSize = if (AppFeatureUtils.isTablet())
            idp.portraitProfile.cellLayout().getCellSize(SIX, 5)
        else
            idp.getDeviceProfile(context).cellLayout().getCellSize(
                FOUR,
                SIX
            )
        val cellWidth = cellSize.x
        val cellHeight = cellSize.y
        // The spanX and spanY locals hold pixels here. For example, cells of 200x250 with size 2
        // give 4x2 cells, which is [800, 500].
        when (size) {
            1 -> {
                spanX = cellWidth * 2
                spanY = cellHeight * 2
            }

            2 -> {
                spanX = cellWidth * 4
                spanY = cellHeight * 2
            }

            // Size 3 is 3x3 cells when size conversion is supported and 4x4 otherwise.
            3 ->
                if (AppFeatureUtils.isSupportCardSizeConvert) {
                    spanX = cellWidth * 3
                    spanY = cellHeight * 3
                } else {
                    spanX = cellWidth * 4
                    spanY = cellHeight * 4
                }

            5 -> {
                spanX = cellWidth * 2
                spanY = cellHeight * 1
            }

            else -> {
                // Unlisted codes, such as 4, take 2 rows and 3 or 4 columns depending on size
                // conversion.
                spanX = if (AppFeatureUtils.isSupportCardSizeConvert) {
                    cellWidth * 3
                } else {
                    cellWidth * 4
                }
                spanY = cellHeight * 2
            }
        }
        return intArrayOf(spanX, spanY)
    }

    /**
     * Drives the press-feedback helper of feedbackView from touches on pressedView: a is called
     * with true on down and with false on up or cancel, and other actions leave it alone. type is
     * not read.
     */
    @JvmStatic
    fun initPressFeedback(
        type: Int,
        feedbackView: View,
        pressedView: View
    ): COUIPressFeedbackHelper {
        val helper =
            COUIPressFeedbackHelper(feedbackView)
        pressedView.setOnTouchListener(View.OnTouchListener { v: View?, e: MotionEvent? ->
            when (e?.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                }

                // Returning false lets the event go on to the view's own touch handling, so clicks
                // and long presses still fire.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    helper.a(false)
                    return@OnTouchListener false
                }

                else -> return@OnTouchListener false
            }
            // Only ACTION_DOWN falls through the when to reach this call.
            helper.a(true)
            return@OnTouchListener false
        })
        return helper
    }

    /**
     * A drag with no item info is never allowed to overlay.
     */
    @JvmStatic
    fun isAllowedItemToOverlay(dragObject: DropTarget.DragObject): Boolean {
        return dragObject.dragInfo?.let { isAllowedItemToOverlay(it) } ?: false
    }

    /**
     * Tells whether an item may be dropped onto the overlay: refused when the shelf assistant
     * screen is selected, for 2x1 items, and when the lite card feature is on. Otherwise it
     * accepts cards of itemType 100 that are neither group nor theme cards, and widget or
     * pending-widget infos with a positive card type.
     */
    @JvmStatic
    fun isAllowedItemToOverlay(itemInfo: ItemInfo): Boolean {
        if (OverlayUtils.selectedShelfAssistantScreen()) {
            return false
        }
        // 桌面定宽两格卡片，不能放置旺财卡片
        if (itemInfo.spanX == 2 && itemInfo.spanY == 1) {
            return false
        }
        // Once the lite card feature is on, every item is refused regardless of its type.
        if (LightOsCardFeatureUtil.isLiteCardFeatureEnabled()) {
            return false
        }
        // The cast assumes every item of itemType 100 is a LauncherCardInfo.
        return (itemInfo.itemType == 100
                && !isGroupCard(itemInfo) && !(itemInfo as LauncherCardInfo).isThemeCard)
                || (itemInfo is LauncherAppWidgetInfo && itemInfo.mCardType > 0)
                || (itemInfo is PendingAddWidgetInfo && itemInfo.mCardType > 0)
    }

    /**
     * Grids for which sizeToSpanInTargetLayout uses fixed 4x2 and 4x4 spans for sizes 2 and 3:
     * 4x7, 5x7, 5x8 and 5x9. Rotation layout switching enables them for every grid.
     */
    @JvmStatic
    fun isFixedSpanXYByLayout(numColumns: Int, numRows: Int): Boolean {
        return (numColumns == 4 && numRows == 7) ||
                (numColumns == 5 && numRows == 7) ||
                (numColumns == 5 && numRows == 8) ||
                (numColumns == 5 && numRows == 9) ||
                ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
    }
    /**
     * Accepts only LauncherCardInfo objects whose card type equals this one value. Other objects
     * give false.
     */
    @JvmStatic
    fun isGroupCard(info: Any): Boolean {
        return info is LauncherCardInfo && info.mCardType == 222220070
    }

    /**
     * True when editTitle carries no new name: null, empty, the literal text "null", or equal to
     * originalTitle. Any other text counts as a rename.
     */
    @JvmStatic
    fun isNotRenamed(editTitle: String?, originalTitle: String): Boolean {
        return editTitle == null || editTitle.length == 0 || "null" == editTitle || (editTitle == originalTitle)
    }


    /**
     * True when view is the original view of the current drag. With no drag in progress the
     * comparison is against null and gives false.
     */
    @JvmStatic
    fun isSameWithDragView(
        view: IAreaWidget,
        dragController: OplusDragController
    ): Boolean {
        val dragObject = dragController.dragObject
        return view == dragObject?.originalView
    }

    /**
     * Config infos qualify by category 100 of their type. Card infos qualify by the same category
     * or by the group-card type that isGroupCard checks. Anything else gives false.
     */
    @JvmStatic
    fun isSeedOrGroupCard(info: Any): Boolean {
        if (info is CardConfigInfo) {
            return if (EngineMannerFactory.getCategory(info.type) != 100) {
                false
            } else {
                true
            }
        } else if (info is LauncherCardInfo) {
            // The group-card type is tested first, so a group card passes even when its category
            // is not 100.
            if (info.mCardType != 222220070 &&
                EngineMannerFactory.getCategory(info.mCardType) != 100
            ) {
                return false
            } else {
                return true
            }
        }
        return false
    }

    /**
     * True only for a view whose card model is a seeding card and which sits in a stack. A missing
     * model gives false.
     */
    @JvmStatic
    fun isSeedingCardInStack(view: LauncherCardView): Boolean {
        return view.getCardModel()?.cardModel?.isSeedingCard()==true && StackUtils.Views.isStackItem(view)
    }

    /**
     * Reads the category from the view's LauncherCardInfo tag. A view with another tag or none
     * gives false.
     */
    @JvmStatic
    fun isSeedlingCard(view: View): Boolean {
        val cardInfo = view.tag as? LauncherCardInfo
        return cardInfo != null &&
                cardInfo.mCategory == 100
    }

    @JvmStatic
    fun isSeedlingCardInLargeDevice(view: View): Boolean {
        return isSeedlingCard(view) && ScreenUtils.isLargeDisplayDevice()
    }

    /**
     * True when the view's parent or grandparent is an EngineCardView. Deeper nesting is not
     * searched, unlike getCardContainerOfSmartView.
     */
    @JvmStatic
    fun isSmartView(view: View): Boolean {
        if (view.parent !is EngineCardView) {
            if (view.parent?.parent !is EngineCardView) return false
        }
        return true
    }

    /**
     * Card types 83 and 82 always count. A third type is read from the secure setting
     * launcher_suggest_cardtype on every call, and the setting defaults to 0 when absent. Non-card
     * objects and null give false.
     */
    @JvmStatic
    fun isSuggestCard(any: Any?): Boolean {
        if (any is LauncherCardInfo) {
            val cardType = any.mCardType
            if (cardType == 83 ||
                cardType == 82 ||
                cardType == Settings.Secure.getInt(
                    LauncherApplication.getAppContext().applicationContext.contentResolver, "launcher_suggest_cardtype", 0
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Runs doAction on every LauncherCardView found by getAreaWidgets(2) on the workspace pages.
     * allOrVisiblePage true covers every CellLayout child of the workspace, and false only the
     * pages currently visible. With no launcher activity or workspace nothing runs.
     */
    @JvmStatic
    fun iterateCardsAndDoAction(
        allOrVisiblePage: Boolean,
        doAction: (LauncherCardView) -> Unit
    ) {
        val activity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as com.android.launcher.Launcher?
        if (activity == null) return

        // Pages scrolled out of view are included, which is what the refresh gate needs so that no
        // card stays disabled.
        if (allOrVisiblePage) {
            val workspace = activity.workspace
            if (workspace == null) return
            for (index in 0..<workspace.getChildCount()) {
                val page = workspace.getChildAt(index)
                if (page is CellLayout) {
                    iteratePageCard(page, doAction)
                }
            }
            return
        } else {
            val pageView = activity.workspace
            if (pageView == null) return
            pageView.forEachVisiblePage { page ->
                if (page is CellLayout) {
                    iteratePageCard(page, doAction)
                }
            }
        }
    }

    /**
     * Runs the action on each area widget of the page that is a LauncherCardView and skips other
     * views and null lists.
     */
    private fun iteratePageCard(
        page: CellLayout,
        doAction: (LauncherCardView) -> Unit
    ) {
        val areaWidgets = page.getAreaWidgets(2)
        if (areaWidgets != null) {
            for (view in areaWidgets) {
                if (view is LauncherCardView) {
                    doAction(view)
                }
            }
        }
    }

    /**
     * Ends an animation type in the refresh gate. Nothing happens on builds without card support,
     * and only the debug log line is printed there.
     */
    @JvmStatic
    fun notifyAnimationEnd(type: Type) {
        if (LogUtils.isLoggableDebug()) {
            com.oplus.basecommon.log.LogUtils.d(
                TAG,
                "notifyAnimationEnd:id " + type.id + ", description: " + type.description
            )
        }
        if (FeatureOption.isSupportCard()) {
            onLauncherAnimStateChange(type, false)
        }
    }

    /**
     * Starts an animation type in the refresh gate, with the same card-support condition as
     * notifyAnimationEnd. Callers must pair it with notifyAnimationEnd, or rely on the timeout for
     * types that have one.
     */
    @JvmStatic
    fun notifyAnimationStart(type: Type) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "notifyAnimationStart:id " + type.id + ", description: " + type.description
            )
        }
        if (FeatureOption.isSupportCard()) {
            onLauncherAnimStateChange(type, true)
        }
    }

    /**
     * Only cards on visible pages are told that the long press ended.
     */
    @JvmStatic
    fun notifyCardsExitLongPress() {
        iterateCardsAndDoAction(false, notifyCardsExitLongPressAction)
    }

    /**
     * Keeps card refresh off while any animation type from AVOID_ANIM_TYPES runs. Types outside
     * the map are ignored. Cards are disabled when the set goes from empty to one type and
     * re-enabled when it becomes empty again. For example, starting FOLDER_OPEN then LAUNCH_APP
     * disables once, and the cards are re-enabled only after both have ended or timed out.
     */
    @JvmStatic
    fun onLauncherAnimStateChange(type: Type, animStart: Boolean) {
        if (LauncherCardUtil.AVOID_ANIM_TYPES.containsKey(type)) {
            if (animStart) {
                // Refresh is turned off only on the first type, and later types join an already
                // blocked state.
                if (coreAnimatorList.isEmpty()) {
                    LogUtils.i(
                        TAG,
                        "onLauncherAnimStateChange:setRefreshable: false"
                    )
                    iterateCardsAndDoAction(true, object : Function1<LauncherCardView, Unit> {
                        override fun invoke(cardView: LauncherCardView) {
                            // Title cards of type 82 or 83 stay refreshable during
                            // ENTER_SWITCH_STATE.
                            if (canForbidRefresh(type, cardView)) {
                                cardView.setRefreshable(false)
                            }
                        }
                    })
                }
                // Added after the disable pass, so the emptiness test above reflects the state
                // before this type.
                coreAnimatorList.add(type)
                LogUtils.d(
                    TAG,
                    "onLauncherAnimStateChange add type: " + type + ", coreAnimatorList: " + coreAnimatorList
                )
                // The excluded types have no timeout and stay recorded until their end is
                // reported. DRAG_RECENTS_VIEW_CARD appears twice in the condition, which changes
                // nothing.
                if (type !== Type.DRAG_WORKSPACE
                    && type !== Type.DRAG_ALL_APPS_PANEL
                    && type !== Type.RECENTS_TO_HOME
                    && type !== Type.GESTURE_DRAG_WINDOW
                    && type !== Type.GESTURE_DRAG_RECENTS_VIEW
                    && type !== Type.DRAG_RECENTS_VIEW_CARD
                    && type !== Type.WORKSPACE_TO_SEARCH
                    && type !== Type.STACK_SCROLLING
                    && type !== Type.DRAG_RECENTS_VIEW_CARD
                    && type !== Type.TABLET_ROTATION_ANIMATION
                    && type !== Type.STACK_IN_DRAGGING_STATE
                    && type !== Type.GESTURE_BACK_FOLLOWS_HAND
                ) {
                    // Release the type after a timeout in case its end is never reported
                    val mainLooperHandler = Executors.MAIN_EXECUTOR.handler
                    // The message carries its own callback, so the handler runs
                    // removeTimedOutAnimation for this type without a handleMessage case.
                    val timeoutMessage = Message.obtain(mainLooperHandler) { removeTimedOutAnimation(type) }
                    // The what code lets the end branch find and cancel this message. A repeated
                    // start posts another message with the same code, and one end cancels them
                    // all.
                    timeoutMessage.what = AVOID_ANIM_TYPES.getValue(type)
                    mainLooperHandler.sendMessageDelayed(timeoutMessage, VERIFY_TIMING)
                }
            } else {
                // Removing a type that was never added is harmless, and the cancel and emptiness
                // check below still run.
                coreAnimatorList.remove(type)
                LogUtils.d(
                    TAG,
                    "onLauncherAnimStateChange  remove type: " + type + ", coreAnimatorList: " + coreAnimatorList
                )
                val mainLooperHandler = Executors.MAIN_EXECUTOR.handler
                // Cancels the pending timeout so it cannot later clear reload callbacks of a gate
                // that has already been released.
                if (mainLooperHandler.hasMessages(AVOID_ANIM_TYPES.getValue(type))) {
                    mainLooperHandler.removeMessages(AVOID_ANIM_TYPES.getValue(type))
                }
                // The normal end re-enables without clearing pending reload actions, unlike the
                // timeout path.
                if (coreAnimatorList.isEmpty()) {
                    LogUtils.i(
                        TAG,
                        "onLauncherAnimStateChange:setRefreshable: true"
                    )
                    iterateCardsAndDoAction(true, setRefreshableTrueAction)
                }
            }
        }
    }

    /**
     * Packs the status flag, the description and the list of per-card bundles under the REQ_*
     * keys. The list is stored as is, even when empty.
     */
    @JvmStatic
    private fun packResBundle(
        requestStatue: Boolean,
        reqStatusDescription: String, res: ArrayList<Bundle?>
    ): Bundle {
        val resultBundle = Bundle()
        resultBundle.putBoolean(REQ_STATUS, requestStatue)
        resultBundle.putString(REQ_STATUS_DESCRIPTION, reqStatusDescription)
        resultBundle.putParcelableArrayList(REQ_RESULTS, res)
        return resultBundle
    }

    /**
     * Prepares a card for drag drawing. Title cards take a screenshot and switch to it only when
     * they are seeding cards, group cards switch without a new screenshot here, and other views
     * are ignored.
     */
    @JvmStatic
    fun refreshLauncherCardScreenShot(card: IAreaWidget) {
        val commonCardView = card as? LauncherCardView
        if (commonCardView != null) {
            if (commonCardView is TitleCardView) {
                refreshLauncherSeedingCardScreenShot(commonCardView, true, false)
            } else if (commonCardView is GroupCardView) {
                commonCardView.setDrawPicForDrag(true)
            }
        }
    }

    /**
     * Takes a screenshot of a seeding title card for drawing while its parent is replaced,
     * optionally with an anti-aliased paint. Other views are ignored.
     */
    @JvmStatic
    fun refreshLauncherCardScreenShotForParentReplace(card: View, antiAlias: Boolean = false) {
        val commonCardView = card as? LauncherCardView
        if (commonCardView != null && commonCardView is TitleCardView) {
            refreshLauncherSeedingCardScreenShot(commonCardView, false, true, antiAlias)
        }
    }

    /**
     * Takes the card's screenshot and sets the drag flag, the parent-replace flag, or both, but
     * only for seeding cards. With both flags set the screenshot is taken twice, once for each
     * use.
     */
    @JvmStatic
    private fun refreshLauncherSeedingCardScreenShot(
        view: LauncherCardView,
        useForDrag: Boolean = true,
        useForParentReplace: Boolean = false,
        antiAlias: Boolean = false
    ) {
        // Without anti-aliasing, null is passed and the card draws its screenshot with its own
        // default.
        var paint: Paint? = null
        if (antiAlias) {
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
        }
        if (view.getCardModel()?.cardModel?.isSeedingCard() == true) {
            if (useForDrag) {
                view.refreshViewScreenshot(paint)
                view.setDrawPicForDrag(true)
            }
            if (useForParentReplace) {
                view.refreshViewScreenshot(paint)
                view.setDrawPicForParentReplace(true)
            }
        }
    }

    /**
     * Answers a request for subscribed cards with a Bundle from packResBundle. Failure status is
     * returned for null extras, no LauncherAppState, or no loaded cards. Otherwise each card, or
     * only the cards whose type equals card_type, becomes a Bundle of type, cardId and hostId.
     */
    @JvmStatic
    fun requestSubscribedCards(extras: Bundle?): Bundle {
        val result = ArrayList<Bundle?>()
        if (extras == null) {
            return packResBundle(false, "query bundle is null", result)
        }
        val app = LauncherAppState.getInstanceNoCreate()
        if (app == null) {
            return packResBundle(false, "launcher application is null", result)
        }

        val allCards: MutableList<LauncherCardInfo?> = app.model.mBgDataModel.cards
        // Works on a copy of the model list, so later changes to the model do not affect the
        // streams below.
        val cards: MutableList<LauncherCardInfo?> = allCards.toMutableList()
        if (cards.isEmpty()) {
            return packResBundle(false, "there is no cards subscribed in Launcher", result)
        }

        // A missing card_type reads as 0, so a filtered request without it matches only cards of
        // type 0.
        val extraType = extras.getInt(EXTRA_CARD_TYPE)
        val extraIsReqAllCards = extras.getBoolean(EXTRA_IS_REQ_ALL_CARDS)
        // When every card is requested, card_type is ignored.
        if (extraIsReqAllCards) {
            cards.stream()
                .forEach(Consumer { cardInfo: LauncherCardInfo? ->
                    val bundle = Bundle()
                    bundle.putInt("type", cardInfo!!.mCardType)
                    bundle.putInt("cardId", cardInfo.mCardId)
                    bundle.putInt("hostId", cardInfo.mHostId)
                    result.add(bundle)
                })
        } else {
            // A filter that matches nothing still reports success, with an empty result list.
            cards.stream()
                .filter(Predicate { cardInfo: LauncherCardInfo? -> cardInfo!!.mCardType == extraType })
                .forEach(Consumer { cardInfo: LauncherCardInfo? ->
                    val bundle = Bundle()
                    bundle.putInt("type", cardInfo!!.mCardType)
                    bundle.putInt("cardId", cardInfo.mCardId)
                    bundle.putInt("hostId", cardInfo.mHostId)
                    result.add(bundle)
                })
        }
        LogUtils.d(
            "Card",
            TAG,
            ("method_req_subscribed_cards extra_card_type: " + extraType + ", extra_is_req_all_cards: "
                    + extraIsReqAllCards + ", results: " + result)
        )
        return packResBundle(true, "successes", result)
    }

    /**
     * Saves the ratio for the grid that LauncherAppState currently uses. It does nothing while the
     * application state or its launcher is missing.
     */
    @JvmStatic
    fun saveCardViewRatio() {
        val app: LauncherAppState? =
             LauncherAppState.getInstanceNoCreate()
        if (app == null) {
            return
        }
        val launcher = app.model.launcher
        if (launcher == null) {
            return
        }
        val idp = LauncherAppState.getIDP(launcher.applicationContext)
        saveCardViewRatio(idp.numColumns, idp.numRows)
    }

    /**
     * Turns screenshot drawing off for every card recorded at drag start, then empties the set so
     * the next drag starts fresh.
     */
    @JvmStatic
    fun setCardsDrawPicOnDragEnd() {
        val cards: CopyOnWriteArraySet<LauncherCardView> = mDrawPicCardsOnDragging
        synchronized(cards) {
            LogUtils.i(
                TAG,
                "setCardsDrawPicOnDragEnd, mDrawPicCardsOnDragging.size = " + mDrawPicCardsOnDragging.size
            )
            for (card in mDrawPicCardsOnDragging) {
                card.setDrawPicForDrag(false)
            }
            mDrawPicCardsOnDragging.clear()
        }
    }

    /**
     * Records, under the same lock the end uses, the visible-page title cards switched to
     * screenshot drawing, so setCardsDrawPicOnDragEnd can undo it.
     */
    @JvmStatic
    fun setCardsDrawPicOnDragStart() {
        val cards: CopyOnWriteArraySet<LauncherCardView> = mDrawPicCardsOnDragging
        synchronized(cards) {
            iterateCardsAndDoAction(false, drawPicOnDragStartAction)
            LogUtils.i(
                TAG,
                "setCardsDrawPicOnDragStart, mDrawPicCardsOnDragging.size = " + mDrawPicCardsOnDragging.size
            )
        }
    }

    /**
     * Converts a size code to spans for the current grid. It returns -1 for every field when
     * LauncherAppState or its launcher is missing.
     */
    @JvmStatic
    fun sizeToSpan(size: Int): CellAndSpan {
        val app: LauncherAppState? =
             LauncherAppState.getInstanceNoCreate()
        if (app == null) {
            return CellAndSpan(INVALID_INDEX, INVALID_INDEX, INVALID_INDEX, INVALID_INDEX)
        } else {
            val launcher = app.model.launcher
            if (launcher == null) {
                return CellAndSpan(
                    INVALID_INDEX,
                    INVALID_INDEX,
                    INVALID_INDEX,
                    INVALID_INDEX
                )
            } else {
                val idp =
                    LauncherAppState.getIDP(launcher.applicationContext)
                return sizeToSpanInTargetLayout(size, idp.numColumns, idp.numRows)
            }
        }
    }

    /**
     * Adds card query parameters to cardUrl: cardType, cardId and replacedWidgetCode when the URL
     * text does not already contain the name, oldWidgetCode whenever it is non-empty, and
     * cardViewParam for suggest cards. A null or empty URL is returned unchanged.
     */
    @JvmStatic
    fun withAppendCardInfo(
        cardUrl: String?, cardType: Int, cardId: Int, oldWidgetCode: String,
        convertCardInfo: String, cardInfo: LauncherCardInfo
    ): String? {
        LogUtils.d(
            "Card",
            TAG,
            "cardUrl:" + cardUrl + ", cardType:" + cardType + ", cardId:" + cardId + ", oldWidgetCode:" + oldWidgetCode + ", convertCardInfo:" + convertCardInfo
        )
        var cardUrl = cardUrl
        if (cardUrl != null && cardUrl.isNotEmpty()) {
            val finalUrl = Uri.parse(cardUrl)
            val builder = finalUrl.buildUpon()
            // The check is a plain substring test on the whole URL, so the name appearing
            // anywhere, such as in the path, also skips the parameter.
            if (!cardUrl.contains("cardType")) {
                builder.appendQueryParameter("cardType", cardType.toString())
            }
            if (!cardUrl.contains("cardId")) {
                builder.appendQueryParameter("cardId", cardId.toString())
            }
            // An empty convertCardInfo is never appended.
            if (!cardUrl.contains("replacedWidgetCode") && convertCardInfo.isNotEmpty()) {
                builder.appendQueryParameter("replacedWidgetCode", convertCardInfo)
            }
            // oldWidgetCode has no presence check, so a URL already carrying it gets a second
            // value.
            if (!oldWidgetCode.isEmpty()) {
                builder.appendQueryParameter("oldWidgetCode", oldWidgetCode)
            }
            // Suggest cards get their view parameter built from cardInfo by the no-padding helper.
            if (isSuggestCard(cardInfo) && !cardUrl.contains("cardViewParam")) {
                builder.appendQueryParameter("cardViewParam", SuggestCardNoPaddingParamHelper.getBuildCardUrlParam(cardInfo))
            }
            cardUrl = builder.toString()
        }
        return cardUrl
    }

    /**
     * Builds the "app not recommended" shortcut for a card from its popup JSON. It reads the app
     * name, package, promotion text and base64 icon, puts the app name into the text, and passes
     * the package in a one-entry map. It returns null when the message is null or not a JSON
     * object, or when the icon does not decode.
     */
    @JvmStatic
    fun getExtraSystemShortCutFromCard(
        context: com.android.launcher.Launcher,
        card: Card,
        itemInfo: ItemInfo,
        view: View,
        popupMsg: JsonElement?
    ): SystemShortcut<com.android.launcher.Launcher>? {
        if (popupMsg == null) {
            LogUtils.i(TAG, "getSystemShortCutForAdviceCard return null for popupMsg is null")
            return null
        }
        try {
            // A missing key makes get return null, and the asString call on it throws. The catch
            // below then turns that into null.
            if (popupMsg is JsonObject) {
                val appName = popupMsg.get(KEY_APP_NAME).asString
                val pkgName = popupMsg.get(KEY_PACKAGE_NAME).asString
                var recommendText =
                    popupMsg.get(KEY_NO_RECOMMEND_TEXT).asString
                val base64Icon = popupMsg.get(KEY_ICON).asString
                val icon = BitmapUtils.decodeBase64ToBitmap(base64Icon)

                val bundle: HashMap<String, String> = HashMap<String, String>()
                bundle.put(KEY_PACKAGE_NAME, pkgName)
                // Every occurrence of the placeholder is replaced.
                if (recommendText.contains(NO_RECOMMEND_TEXT_FLAG)) {
                    recommendText = recommendText.replace(NO_RECOMMEND_TEXT_FLAG, appName)
                }
                // The icon is checked last, so every other field is already parsed before a failed
                // decode returns null.
                return AppNotRecommendedShortcut(
                    context,
                    itemInfo,
                    view,
                    card,
                    bundle,
                    appName,
                    recommendText,
                    icon ?: return null
                )
            }
            return null
        } catch (throwable: Throwable) {
            LogUtils.e(TAG, "getExtraSystemShortCutFromCard error: " + throwable.message)
        }
        return null
    }

    /**
     * Turns the group card's popup items into shortcuts, skipping dividers and items without an
     * icon or label view. The divider line goes on the shortcut just before the last divider,
     * using the divider's position in popupItems as the shortcut index.
     */
    @JvmStatic
    fun getUsSystemShortCuts(
        view: GroupCardView,
        itemInfo: ItemInfo,
        launcher: com.android.launcher.Launcher,
        popupItems: List<PopupItem>?
    ): MutableList<SystemShortcut<com.android.launcher.Launcher>> {
        val shortCuts = mutableListOf<SystemShortcut<com.android.launcher.Launcher>>()
        var dividerIndex = -1
        if (popupItems != null) {
            var i = 0
            val size = popupItems.size
            // For [A, B, DIVIDER, C], dividerIndex is 2 and the shortcuts are [A, B, C].
            while (i < size) {
                val item = popupItems.get(i)
                if (item.id == PopupItemId.DIVIDER) {
                    dividerIndex = i
                }
                // Skipped items shift later shortcuts down, so the index rule below lines up only
                // when no item before the divider was skipped.
                if (item.id != PopupItemId.DIVIDER && item.iconView != null && item.labelView != null) {
                    val sh = getSystemShortCut(
                        view,
                        itemInfo,
                        launcher,
                        item.iconView,
                        item.labelView,
                        item.clickListener,
                        item.id,
                    )
                    shortCuts.add(sh)
                }
                i++
            }
        }
        // In the example, index 1 is B, so the line is drawn after B. A divider at position 0
        // marks nothing.
        if (dividerIndex != -1 && dividerIndex - 1 >= 0 && shortCuts.size > dividerIndex) {
            shortCuts.get(dividerIndex - 1).setAddDivideLine(true)
        }
        return shortCuts
    }
    /**
     * Converts a size code to spans for a grid of targetCellCountX columns and targetCellCountY
     * rows. Sizes 1 and 5 are fixed at 2x2 and 2x1, and the fixed-span grids give 4x2 for size 2
     * and 4x4 for size 3. Otherwise the default pixel size is divided by the cell size and rounded
     * up, clamped between 1 and the grid size. The cell position is always -1.
     */
    @JvmStatic
    fun sizeToSpanInTargetLayout(size: Int, targetCellCountX: Int, targetCellCountY: Int): CellAndSpan {
        val app: LauncherAppState? =
             LauncherAppState.getInstanceNoCreate()
        if (app == null) {
            return CellAndSpan(-1, -1, -1, -1)
        }
        val launcher = app.model.launcher
        if (launcher == null) {
            return CellAndSpan(-1, -1, -1, -1)
        }
        val context = launcher.applicationContext
        val spanY = getSpanY(size)
        val sizeSpan: CellAndSpan
        // Size 1 and size 5 are answered before the default size is measured.
        if (size == 1) {
            sizeSpan = CellAndSpan(-1, -1, 2, 2)
            return sizeSpan
        } else if (size == 5) {
            sizeSpan = CellAndSpan(-1, -1, 2, 1)
            return sizeSpan
        } else {
            val minMeasures = initDefaultMinWidthAndHeight(context, size)
            val minWidth = minMeasures.get(0)
            val minHeight = minMeasures.get(1)
            val idp =
                LauncherAppState.getIDP(context)
            // Only sizes 2 and 3 are fixed here. Other codes on these grids still go through the
            // computation.
            if (isFixedSpanXYByLayout(targetCellCountX, targetCellCountY)) {
                if (size == 2) {
                    return CellAndSpan(-1, -1, 4, 2)
                }
                if (size == 3) {
                    return CellAndSpan(-1, -1, 4, 4)
                }
            }
            val landScapeCellSize = idp.landscapeProfile.cellLayout().getCellSize(
                targetCellCountX, targetCellCountY
            )
            val portCellSize = idp.portraitProfile.cellLayout().getCellSize(
                targetCellCountX, targetCellCountY
            )
            var cellWidth = portCellSize.x.toFloat()
            var cellHeight = portCellSize.y.toFloat()
            // On an expanded fold screen the current profile's cell size replaces the portrait
            // one.
            if (ScreenUtils.isFoldScreenExpanded()) {
                val curCellSize: Point = launcher.deviceProfile.cellLayout().getCellSize(
                    targetCellCountX, targetCellCountY
                )
                cellWidth = curCellSize.x.toFloat()
                cellHeight = curCellSize.y.toFloat()
            }

            // For example, a minimum width of 800 px with 180 px cells gives ceil(4.44) = 5
            // columns, limited to the grid width.
            val spanX: Int = Math.min(
                Math.max(1, Math.ceil((minWidth * 1.0f / cellWidth).toDouble()).toInt()),
                targetCellCountX
            )
            val result: Int
            // A fixed row count from getSpanY wins, and only -1 falls back to dividing the minimum
            // height by the cell height.
            if (spanY == -1) {
                result = Math.min(
                    Math.max(1, Math.ceil((minHeight * 1.0f / cellHeight).toDouble()).toInt()),
                    targetCellCountY
                )
            } else {
                result = spanY
            }
            LogD.log(
                "sizeToSpanInTargetLayout--minWidth:" + minWidth + ",minHeight:" + minHeight + ",spanX:" + spanX + ",spanY:" + result + ",cellWidth:" + cellWidth + ", cellHeight:" + cellHeight
            )
            val sizeSpan = CellAndSpan(-1, -1, spanX, result)
            return sizeSpan
        }
    }
    /**
     * Returns the screen id of the first loaded card whose type and id both match, or -1 when none
     * matches or the launcher is null.
     */
    @JvmStatic
    fun getScreenId(launcher: Launcher?, cardType: Int, cardId: Int): Int {
        if (launcher == null) {
            LogUtils.e(TAG, "getScreenId, launcher == null, return")
            return -1
        }
        val allCards = launcher.model.mBgDataModel.cards
        for (info in allCards) {
            if (info.mCardType == cardType && info.mCardId == cardId) {
                return info.screenId
            }
        }
        return -1
    }



    /**
     * Computes how much the card cells shrank for the column-by-row grid and writes scaleX and
     * scaleY as JSON into the CARD_VIEW_RATIO secure setting. Grids of 7 or more rows compare
     * against the old 4x6 cell size, and smaller grids against the old size of the same grid. Each
     * factor is capped at 1.
     */
    @JvmStatic
    fun saveCardViewRatio(column: Int, row: Int) {
        // On tablets and on wordless-only devices the setting is left unchanged.
        if (disableCardRatio()) {
            LogUtils.i(TAG, "saveCardViewRatioNew return isTablet || isFoldScreen")
            return
        }
        val app: LauncherAppState? = LauncherAppState.getInstanceNoCreate()
        if (app == null) return
        val launcher = app.model.launcher
        if (launcher == null) return
        val context = launcher.applicationContext
        // Computed only for the log line below.
        val isWordLess =
            (FontManager.get(context).mTextSizeScale.toInt() == 0)
        val curPoint = CellLayoutHelper.getCellSize(context, column, row)

        val standPoint = CellLayoutHelper.getOldCellSize(
            context, FOUR, SIX,
        )
        val oldPoint = CellLayoutHelper.getOldCellSize(context, column, row)
        // For example, 7 rows with a current cell width of 180 and a 4x6 baseline of 200 give
        // scaleX 0.9, and a 4x6 grid with unchanged cells gives 1.
        var scaleX =
            if (row >= 7) (curPoint.x / standPoint.x.toFloat()) else (curPoint.x / oldPoint.x.toFloat())
        var scaleY =
            if (row >= 7) (curPoint.y / standPoint.y.toFloat()) else (curPoint.y / oldPoint.y.toFloat())
        // Larger cells never produce a factor above 1.
        scaleX = scaleX.coerceAtMost(1.0f)
        scaleY = scaleY.coerceAtMost(1.0f)
        val json = JSONObject()
        json.put("scaleX", scaleX)
        json.put("scaleY", scaleY)
        LogUtils.d(
            TAG,
            "saveCardViewRatioNew json:" + json + ",column:" + column + ", row:" + row + "wordLess:" + isWordLess + ", curPoint:" + curPoint + ", standPoint:" + standPoint + ", oldPoint:" + oldPoint
        )
        // The value is written as a JSON string such as {"scaleX":0.9,"scaleY":0.85}.
        Settings.Secure.putString(context.contentResolver, CARD_VIEW_RATIO, json.toString())
    }
}
