/*
 * Provides the edit-mode toolbar shown over the launcher in the toggle-bar and page-preview
 * states. It holds a left button whose current text decides its action, a right apply button, an
 * add-card button, a drag-cancel target and a secondary title. Every constructor inflates the
 * layout and resolves the Launcher through init. onFinishInflate then looks up the children,
 * colors them for a bright wallpaper, routes their clicks to onClick and registers for launcher
 * state changes, which onDetachedFromWindow unregisters. Clicks are resolved against the
 * ToggleBarManager's top state: they either apply that state's pending change or move the launcher
 * back toward NORMAL through toolbarBackPressed.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.AdapterView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.common.config.FeatureOption
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.ToggleBarManager
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.ToggleToolbarAnimManager
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.ArrangeTips
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.controller.ArrangeState
import com.android.launcher.togglebar.controller.ToggleBarEffectUIController
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController
import com.android.launcher.togglebar.controller.ToggleBarWidgetUIController
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarEffectState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher.views.PressFeedbackButton
import com.android.launcher.views.WallpaperBrightnessAdapt
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.AlphaTarget
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.statemanager.StateManager
import com.android.statistics.ArrangeStatisticsManager
import com.android.statistics.StackGroupStatisticsManager
import com.android.statistics.WidgetCardStatisticsManager
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager

import java.util.ArrayList

/**
 * Acts as the click listener for its own buttons and as a LauncherState listener, so that padding
 * and the launcher state string follow state transitions.
 */
class ToggleStateToolbar : ConstraintLayout, View.OnClickListener, StateManager.StateListener<LauncherState> {

    private var mMainPageContainer: ConstraintLayout? = null
    /**
     * Resolved once in init from the view's context. Most uses are safe calls, but the
     * arrange-state creation and startWidgetSheetPanel dereference it with !!.
     */
    private var mLauncher: Launcher? = null

    /**
     * Left button. Its displayed text, compared against the cancel and tidy-up strings, selects
     * what onClick and hideSecondaryTitleContainerForStack do with it.
     */
    var backToMainPage: PressFeedbackButton? = null

    /**
     * Opens the card store or the widget panel. When noSupportCard is true it is hidden and marked
     * to keep that visibility.
     */
    var addCardBtn: PressFeedbackButton? = null
    
    /**
     * Right button, handled by the R.id.apply branch of onClick.
     */
    var applyBtn: PressFeedbackButton? = null

    /**
     * Acts as a drop target only after notifyDragButtonState(true). It starts disabled once
     * inflation finishes.
     */
    var dragCancelButton: DragCancelButton? = null

    /**
     * 页面管理标题布局 与拖拽删除有联动效果
     */
    var secondaryTitleContainer: SecondaryTitleLayout? = null
    private var mSecondaryTitle: SelectedAppTextView? = null
    var secondaryContainer: ConstraintLayout? = null
    /**
     * Fades the title container and the back button. It is null between onDetachedFromWindow and
     * the next onAttachedToWindow, so every use is a safe call.
     */
    private var mAnimationManager: ToggleToolbarAnimManager? = null
    /**
     * Holds the popup most recently built by initArrangePopup, so dismissPop can close it later.
     */
    private var mArrangePopup: COUIPopupListWindow? = null
    /**
     * Records the last toggleBarStateIcon flag passed to either setSecondaryTitle overload.
     */
    private var mIsToggleBarStateIcon = true

    /**
     * 是否支持添加卡片
     */
    private var mSupportAddCard = false
    /**
     * Cleared by dismissToolTip. setAlpha mirrors the toolbar's alpha onto its content while it is
     * showing.
     */
    private var mAddCardToolTip: COUIToolTips? = null

    /**
     * Each constructor inflates the same layout into this view through init.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(context)
    }

    /**
     * Asks ToggleBarManager to drop any animation it has pending on the back button, so it cannot
     * fight the fade started right after this call.
     */
    private fun cancelBackToMainPageAnimations() {
        backToMainPage?.let { it1 -> mLauncher?.getToggleBarManager()?.cancelPendingAnimation(it1) }
    }

    /**
     * Background tint derived from the wallpaper brightness, applied to every button's drawable in
     * onWallpaperBrightnessChanged.
     */
    private fun getButtonBrightDrawableColor(): Int {
        return WallpaperBrightnessAdapt.adaptBgColor(
            context
        )
    }

    /**
     * Picks the bright or dark normal color resource from the edit-mode wallpaper brightness. It
     * is used for button text and for the add-card icon.
     */
    private fun getTextAndAddCardBtnColor(): Int {
        return context.getColor(
            if (WallpaperResolver.isWorkspaceEditModeBright()) R.color.toggle_bar_normal_color_bright
            else R.color.toggle_bar_normal_color_dark
        )
    }

    /**
     * Inflates toggle_state_tool_bar with this view as its parent, then looks up the hosting
     * Launcher.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.toggle_state_tool_bar, this)
        mLauncher = BaseActivity.fromContext(context) as Launcher?
    }

    /**
     * Returns true when cards are off, or when cards and widgets are combined. For example,
     * sIsSupportCard true with the combine flag true still gives true, and the add-card button is
     * hidden.
     */
    private fun noSupportCard(): Boolean {
        return !FeatureOption.sIsSupportCard || FeatureOption.isSupportCardAndWidgetCombine
    }

    fun cancelAnimation() {
        mAnimationManager?.cancelAnimation()
    }

    /**
     * Closes the arrange popup, then the arrange tips and the arrange category tips held by
     * ToggleBarManager. Any step whose object is null is skipped.
     */
    fun dismissPop() {
        mArrangePopup?.dismiss()
        val arrangeTips: ArrangeTips? = mLauncher?.getToggleBarManager()?.getArrangeTips()
        arrangeTips?.dismiss()
        val arrangeCategoryTips: ArrangeTips? =
            mLauncher?.getToggleBarManager()?.getArrangeTips()
        arrangeCategoryTips?.dismissArrangeCategoryTips(true)
    }

    /**
     * Dropping the reference after dismissing makes a second call a no-op and stops setAlpha from
     * touching the tooltip.
     */
    fun dismissToolTip() {
        if (mAddCardToolTip != null) {
            mAddCardToolTip!!.dismiss()
            mAddCardToolTip = null
        }
    }

    /**
     * Returns the left button, which acts as the cancel or tidy-up control depending on its text.
     */
    fun getCancelButton(): View? {
        return backToMainPage
    }

    fun getDoneButton(): View? {
        return applyBtn
    }

    /** The right button, which leaves the toggle bar (its text reads complete or apply). */
    fun getExitToNormal(): PressFeedbackButton? = applyBtn

    fun getCardStoreButton(): View? = addCardBtn

    /**
     * Despite the name, show true fades views in (alpha 1) and false fades them out (alpha 0). It
     * does nothing when the state manager is unavailable. In PAGE_PREVIEW it fades the title and
     * back target together. In TOGGLE_BAR it fades only the back button, and only when that button
     * reads tidy-up. Any other state is ignored.
     */
    fun hideSecondaryTitleContainerForStack(show: Boolean) {
        val curState2: LauncherState = mLauncher?.getStateManager()?.getState() ?: return
        val alpha = if (show) 1f else 0f
        val targetTextBack: String? = context?.resources?.getString(R.string.edite_model_tidyup)
        // When showing with nothing batch-selected, the left button is reset to the tidy-up label
        // first, so the text check below can match. A null launcher makes the count comparison
        // false.
        if (show && mLauncher?.getBatchDragViewManager()?.getSelectedViewCount() == 0) {
            backToMainPage?.setText(targetTextBack)
        }
        val isAppArrangeToggleStateToolBar =
            curState2 == LauncherState.TOGGLE_BAR && backToMainPage?.text?.toString() == targetTextBack
        if (curState2 == LauncherState.PAGE_PREVIEW) {
            mAnimationManager?.let {
                startToolbarAnimation(alpha, it.mTitleAndBackTarget)
            }
        } else if (isAppArrangeToggleStateToolBar) {
            cancelBackToMainPageAnimations()
            mAnimationManager?.let {
                // Showing is skipped while the card store panel is expanded, so the back button
                // stays hidden under it. Hiding (alpha 0) still goes ahead.
                if (mLauncher?.getToggleBarManager()?.isCardStorePanelExpand() == true && alpha == 1f) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG, "hideSecondaryTitleContainerForStack: skip showing backToMainPage btn, " +
                                    "CardStorePanel is expanded"
                        )
                    }
                    return
                }
                startToolbarAnimation(alpha, it.mBackTarget)
            }
        }
    }

    /**
     * Computed once at the end of onFinishInflate; later visibility or alpha changes of the button
     * do not update it.
     */
    val isNeedShowAddCard: Boolean
        get() = mSupportAddCard

    /**
     * Returns null in NORMAL. Otherwise it builds a new popup on each call, stores it in
     * mArrangePopup and returns it. The click handler maps positions to list order, so the items
     * must stay in the order: align top, align the other way, then the optional arrange entry.
     */
    fun initArrangePopup(): COUIPopupListWindow? {
        val launcher: Launcher? = mLauncher
        // A null launcher does not stop the popup from being built.
        if (launcher != null && launcher.isInState(LauncherState.NORMAL)) {
            return null
        }
        val listPopupWindow = COUIPopupListWindow(context)
        listPopupWindow.setDismissTouchOutside(true)
        val builder = PopupListItem.Builder()
        val list = ArrayList<PopupListItem>()
        val resources: Resources = context.resources
        builder.b()
        builder.j = resources.getDrawable(R.drawable.align_up)
        builder.l = resources.getString(R.string.edit_mode_align_top)
        val listItem1 = builder.a()
        list.add(listItem1)
        builder.b()
        builder.j = resources.getDrawable(R.drawable.align_down)
        builder.l = resources.getString(R.string.edit_mode_align_up)
        val listItem = builder.a()
        list.add(listItem)

        // The arrange entry is appended only when shouldNotShowArrange is false. Only then does
        // the list have three items and position 2 become reachable.
        if (!ArrangeCommonUtils.shouldNotShowArrange(mLauncher)) {
            builder.b()
            builder.j = resources.getDrawable(R.drawable.arrange)
            builder.l = resources.getString(R.string.arrange_button)
            val listItemDivide: PopupListItem = builder.a()
            list.add(listItemDivide)
        }

        listPopupWindow.setItemList(list)
        // Position 0 calls singlePageAlign(false), 1 calls singlePageAlign(true) and 2 enters the
        // arrange state. Each counts a click in the ArrangeStatisticsManager.clickCnt slot with
        // the same index.
        listPopupWindow.setOnItemClickListener { adapterView: AdapterView<*>?, _: View?, position: Int, _: Long ->
            if (position == 0) {
                ArrangeStatisticsManager.clickCnt[0] = ArrangeStatisticsManager.clickCnt[0]+1
                mLauncher?.getWorkspace()?.singlePageAlign(false)
            } else if (position == 1) {
                ArrangeStatisticsManager.clickCnt[1] = ArrangeStatisticsManager.clickCnt[1]+1
                mLauncher?.getWorkspace()?.singlePageAlign(true)
            } else if (position == 2) {
                // A locked launcher shows its toast and returns before dismiss, so the popup stays
                // open and no click is counted.
                if (LauncherSettingsUtils.checkLauncherLockedAndToast(context)) {
                    return@setOnItemClickListener
                }
                ArrangeStatisticsManager.clickCnt[2] = ArrangeStatisticsManager.clickCnt[2]+1
                val toggleBarManager = mLauncher?.getToggleBarManager()
                // Issues the same state change, with the same second argument, as the tidy-up
                // branch of the left button in onClick.
                toggleBarManager?.changeToggleBarState(
                    ToggleBarArrangeState(mLauncher!!),
                    6
                )
            }
            // Reached after either align action or a successful switch to the arrange state.
            listPopupWindow.dismiss()
        }
        return listPopupWindow.also {
            mArrangePopup = it
        }
    }

    /**
     * The drop target and the title container are mutually exclusive: enabling drop hides the
     * title (GONE), and disabling drop shows it again.
     */
    fun notifyDragButtonState(showDragCancelButton: Boolean) {
        if (showDragCancelButton) {
            dragCancelButton?.enableDrop()
            secondaryTitleContainer?.visibility = GONE
        } else {
            dragCancelButton?.disableDrop()
            secondaryTitleContainer?.visibility = VISIBLE
        }
    }

    /**
     * Rebuilds the animation manager after onDetachedFromWindow cleared it. It is skipped when
     * either view is missing, because the manager needs both.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (secondaryTitleContainer == null || backToMainPage == null) {
            return
        }
        if (mAnimationManager == null) {
            mAnimationManager = ToggleToolbarAnimManager(
                secondaryTitleContainer!!, backToMainPage!!
            )
        }
    }

    /**
     * While the workspace is switching state or creating a folder, every click is ignored and only
     * the two flags are logged.
     */
    override fun onClick(v: View?) {
        val workspace = mLauncher?.getWorkspace()
        if (workspace != null && (workspace.isSwitchingState() || workspace.isCreatingFolder())) {
            DualBoolLogHelper.logDualBool(
                "isSwitchingState = ",
                workspace.isSwitchingState(),
                ", isCreatingFolder = ",
                workspace.isCreatingFolder(),
                TAG
            )
            return
        }
        val id = v?.id
        when (id) {
            // Dispatches on the top toggle-bar state. A layout state applies its layout. An effect
            // state applies its effect. An arrange state outside its Normal sub-state applies the
            // arrangement and stays open. In the remaining cases the toolbar exits through
            // toolbarBackPressed(true).
            R.id.apply -> {
                val toggleBarManager: ToggleBarManager? = mLauncher?.getToggleBarManager()
                val state: ToggleBarBaseState? = toggleBarManager?.getTopState()
                var shouldChangeLayout = false
                if (state is ToggleBarLayoutState) {
                    // While a layout switch is still being applied, a second apply is refused and
                    // the toolbar stays open.
                    if (LayoutSettingsHelper.isInApplySwitchLayout()) {
                        LogUtils.w(TAG, "applyLayout : isInApplySwitchLayout, unable to apply layout.")
                        return
                    }

                    val controller = state.getUiController()
                    if (controller != null && controller is ToggleBarLayoutUIController) {
                        // When applyLayout returns true, the exit below is skipped and the toolbar
                        // stays in its state.
                        shouldChangeLayout = controller.applyLayout()
                    }
                } else if (state is ToggleBarEffectState) {
                    val controller = state.getUiController()
                    if (controller != null && controller is ToggleBarEffectUIController) {
                        controller.applyEffect(true)
                    }
                } else if (state is ToggleBarArrangeState) {
                    val uiController = state.uiController
                    // An arrange state already in its Normal sub-state falls through and exits
                    // like any other state.
                    if (uiController != null && !uiController.inState(ArrangeState.Normal)) {
                        uiController.applyArrangeState()
                        return
                    }
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "click the done button on TOGGLE_BAR state, "
                                + "topState = " + state
                                + ", shouldChangeLayout = " + shouldChangeLayout
                    )
                }
                // Example: in a layout state, applyLayout returns false, so
                // toolbarBackPressed(true) runs and the launcher returns to NORMAL.
                if (!shouldChangeLayout) {
                    toolbarBackPressed(true)
                }
            }

            // Behaviour depends on the button text. With the cancel text in a layout, arrange or
            // effect state, it defers to the launcher's onBackPressed. With the cancel text in any
            // other state, it calls toolbarBackPressed(false), which only clears a batch
            // selection. With the tidy-up text, and no arrange spring animation or binding
            // running, it tries to enter arrange mode.
            R.id.back_to_main_page -> {
                val toggleBarManager: ToggleBarManager? = mLauncher?.getToggleBarManager()
                val state: ToggleBarBaseState? = toggleBarManager?.getTopState()
                if (state is ToggleBarLayoutState
                    || state is ToggleBarArrangeState || state is ToggleBarEffectState
                ) {
                    val backBtnText = backToMainPage?.text?.toString()
                    if (backBtnText == context?.resources?.getString(R.string.widget_cancel_action)) {
                        mLauncher?.onBackPressed()
                        return
                    }
                }
                // The cancel text reaches this point only when the top state is none of the three
                // handled above.
                if (backToMainPage?.text?.toString() == (context?.resources?.getString(R.string.widget_cancel_action))) {
                    toolbarBackPressed(false)
                } else if (backToMainPage?.text?.toString() == (context?.resources?.getString(R.string.edite_model_tidyup))
                    && !ArrangeLayoutSpringAnimationHelper.getInstance().isAnimRunningOrBinding()
                ) {
                    // The entry counter and the tips record are updated before the guards below,
                    // so they also count attempts that are then refused.
                    ArrangeStatisticsManager.entryCnt = ArrangeStatisticsManager.entryCnt+1
                    val context2: Context = context
                    ArrangeSPUtils.recordArrangeTipsShow(context2)
                    if ((LauncherSettingsUtils.checkLauncherLockedAndToast(context)
                                || mLauncher?.getModel()?.isLoaderTaskRunning() == true
                                || mLauncher?.isWorkspaceLoading() == true
                                || mLauncher?.getModel()?.loaderTaskReadying() == true)
                    ) {
                        // 启动加载的时候 不允许Align的时候进入整理模式
                        LogUtils.i(
                            TAG,
                            "do not to Arrange Mode! isWorkspaceLoading = " + mLauncher?.isWorkspaceLoading() +
                                    ", isLoaderTaskRunning = " + mLauncher?.getModel()?.isLoaderTaskRunning() +
                                    ", loaderTaskReadying = " + mLauncher?.getModel()?.loaderTaskReadying()
                        )
                        return
                    }
                    // 如果有模态框需要关闭后才能进入整理模式
                    if (AbstractFloatingView.closeViewsExcept(
                            mLauncher, false,
                            67108864, null
                        )
                    ) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "should skip to ArrangeState")
                        }
                        return
                    }
                    // Counted in the same clickCnt slot as the arrange entry of the popup.
                    ArrangeStatisticsManager.clickCnt[2] = ArrangeStatisticsManager.clickCnt[2]+1
                    mLauncher?.getToggleBarManager()?.changeToggleBarState(
                        ToggleBarArrangeState(mLauncher!!), 6
                    )
                }
            }

            // Runs a chain of guards, each of which can end the click. In order: locked launcher;
            // transparent button; cards or app shelf unavailable, which opens the widget panel;
            // permission missing on the first card-entry click; no global card drag, which opens
            // the widget panel; permission still missing; full open stack; non-standard stack
            // without integration. Only when all pass does it open the card store.
            R.id.add_card -> {
                // 标记卡片商店已打开，200ms 后复位
                ToggleBarUtils.cardStoreOpen = true
                // The flag is reset through the clicked view's postDelayed, whichever branch below
                // returns.
                v?.postDelayed({ ToggleBarUtils.cardStoreOpen = false }, 200L)
                dismissToolTip()
                if (LauncherSettingsUtils.checkLauncherLockedAndToast(mLauncher)) {
                    return
                }
                // A fully transparent button can still receive clicks; those are ignored here.
                if (addCardBtn?.alpha == 0f) {
                    return
                }

                if (!FeatureOption.isSupportCard() || !CardManager.getInstance().isAppShelfEnable()) {
                    startWidgetSheetPanel(true)
                    return
                }
                // Only the first card-entry click without permission goes to the permission screen
                // at this point. Later clicks without permission reach that screen only when
                // global card drag is supported.
                if (!CardPermissionManager.getInstance().isPermissionAllowed
                        && CardPermissionManager.getInstance().isFirstTimeClickCardEntry()
                ) {
                    CardPermissionManager.getInstance().launchCardPermissionActivity()
                    return
                }
                // 不支持卡片拖拽，点击新增卡片相当于添加"微件/卡片"，所以打开"微件/卡片"ToggleBarWidgetState
                if (!FeatureOption.sIsSupportCardGlobalDrag) {
                    startWidgetSheetPanel(true)
                    return
                }
                if (!CardPermissionManager.getInstance().isPermissionAllowed) {
                    CardPermissionManager.getInstance().launchCardPermissionActivity()
                    return
                }
                val info: StackInfo? = Stack.getOpenStack()?.getInfo()
                if (info != null) {
                    // 叠放中卡片个数达到上限时进行提示
                    if (info.contentsSize >= info.maxCount) {
                        LogUtils.w(
                            TAG, "ToggleStateToolbar#onClick, "
                                    + "stack count reaches " + info.maxCount + "."
                        )
                        val launcher = CommonUtils.getLauncher()
                        if (launcher != null) {
                            val title = launcher.getString(R.string.stack_limit_reached)
                            ToastUtils.toastSingle(launcher, title)
                        }
                        return
                    }
                    // Without app-widget and card integration, a non-standard stack opens the
                    // widget panel instead of the card store.
                    if (!FeatureOption.sIsSupportAppwidgetCardIntegration
                        && !StackUtils.Views.isStandardStack(info)
                    ) {
                        startWidgetSheetPanel(true)
                        LogUtils.i(
                            TAG, "ToggleStateToolbar#onClick, stack is not in standard size, "
                                    + "start widget panel directly."
                        )
                        return
                    }
                }
                val openStack = Stack.getOpenStack()
                if (openStack != null) {
                    // Asks the open stack not to close while the card store is launched from it.
                    openStack.avoidCloseAction(true)
                }
                CardManager.getInstance().reFetchCardList(context)
                mLauncher?.let {
                    AbstractFloatingView.closeOpenContainer(
                        it,
                        8
                    )
                }
                StackGroupStatisticsManager.statsClickAddCardInStackEdit()
                if (Stack.isAnyStackOpen()) {
                    Stack.setIsStartActivityFromStack(true)
                }
                ToggleBarUtils.startCardStoreActivity(mLauncher)
                run {
                    // Requests the card store expand animation from ToggleBarManager after the
                    // activity has been started.
                    mLauncher?.getToggleBarManager()?.animCardStoreExpandCollapse(
                        true, false
                    )
                }
                // 打开卡片商店时清除Launcher主窗口焦点
                if (mLauncher != null) {
                    mLauncher?.window?.decorView?.clearFocus()
                }
            }

            else -> {}
        }
    }

    /**
     * Unregisters the state listener and releases the animation manager; onAttachedToWindow
     * creates a new manager on the next attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLauncher?.getStateManager()?.removeStateListener(this)
        mAnimationManager?.cleanup()
        mAnimationManager = null
    }

    /**
     * Runs once the children exist. It looks them up by id, applies text setup, sets
     * bright-wallpaper colors, routes clicks to onClick and decides mSupportAddCard. Later
     * brightness changes go through onWallpaperBrightnessChanged.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        secondaryContainer = findViewById(R.id.secondary_container)
        backToMainPage = findViewById(R.id.back_to_main_page)
        
        addCardBtn = findViewById(R.id.add_card)
        
        applyBtn = findViewById(R.id.apply)

        mFinishBtn = findViewById(R.id.exit)
        mAddCardBtn = findViewById(R.id.add_card)
        mSecondaryTitle = findViewById(R.id.second_page_title)
        secondaryTitleContainer = findViewById(R.id.secondary_title_container)
        dragCancelButton = findViewById(R.id.drag_cancel)

        mSecondaryTitle?.let {
            COUIChangeTextUtil.b(it, 4)
            it.isSelected = true
        }

        applyBtn?.let {
            COUIChangeTextUtil.b(it, 4)
        }

        backToMainPage?.let {
            COUIChangeTextUtil.b(it, 4)
        }

        // Colors are set here only for a bright edit-mode wallpaper; onWallpaperBrightnessChanged
        // recolors for either brightness.
        if (WallpaperResolver.isWorkspaceEditModeBright()) {
            val textColor = context.getColor(R.color.toggle_bar_normal_color_bright)
            applyBtn?.setTextColor(textColor)
            backToMainPage?.setTextColor(textColor)
            addCardBtn?.setSrcDrawableColor(textColor)
            dragCancelButton?.setDisableColor(
                context.getColor(R.color.launcher_toggle_bar_drag_cancel_disable_bg_bright)
            )
            mDragCancelButton?.setDisableColor(
                context.getColor(R.color.launcher_toggle_bar_drag_cancel_disable_bg_bright)
            )
            val dynamicColor = ColorStateList.valueOf(
                context.getColor(R.color.toggle_bar_normal_color_bright)
            )
            mSecondaryTitle?.setTextColor(dynamicColor)
        }

        applyBtn?.setOnClickListener(this)
        backToMainPage?.setOnClickListener(this)
        addCardBtn?.setOnClickListener(this)
        mFinishBtn?.setOnClickListener(this)
        mAddCardBtn?.setOnClickListener(this)

        // Requires the layout to contain both secondary_title_container and back_to_main_page,
        // since both are dereferenced with !!.
        mAnimationManager = ToggleToolbarAnimManager(secondaryTitleContainer!!, backToMainPage!!)

        dragCancelButton?.let {
            // The drop target stays disabled until notifyDragButtonState(true) enables it.
            it.isEnabled = false
        }

        // Registration makes onStateTransitionStart run for every launcher state change until the
        // view is detached.
        mLauncher?.getStateManager()?.addStateListener(this)

        // When cards are supported, the button counts as available only if it is VISIBLE and not
        // fully transparent at this moment.
        if (noSupportCard()) {
            addCardBtn?.visibility = GONE
            addCardBtn?.markKeepVisibility()
            mSupportAddCard = false
        } else {
            mSupportAddCard = addCardBtn?.let { it.visibility == VISIBLE && it.alpha != 0f } ?: false
        }
    }

    /**
     * Recomputes the colors for the current brightness and applies them to the title, the three
     * buttons and the drag-cancel target. The dark title uses toggle_tool_bar_dark_color, while
     * the dark buttons use toggle_bar_normal_color_dark.
     */
    fun onWallpaperBrightnessChanged() {
        val color = if (WallpaperResolver.isWorkspaceEditModeBright()) {
             ColorStateList.valueOf(
                 context.getColor(R.color.toggle_bar_normal_color_bright)
             )
        } else {
            ColorStateList.valueOf(
                context.getColor(R.color.toggle_tool_bar_dark_color)
            )
        }
        mSecondaryTitle?.setTextColor(color)
        val drawableColor = getButtonBrightDrawableColor()
        val textColor = getTextAndAddCardBtnColor()

        applyBtn?.let {
            it.setDrawableColor(drawableColor)
            it.setTextColor(textColor)
        }

        backToMainPage?.let {
            it.setDrawableColor(drawableColor)
            it.setTextColor(textColor)
        }

        addCardBtn?.let {
            it.setDrawableColor(drawableColor)
            it.setSrcDrawableColor(textColor)
        }

        dragCancelButton?.let {
            it.setDrawableColor(drawableColor)
            it.setDisableColor(
                context.getColor(
                    if (WallpaperResolver.isWorkspaceEditModeBright())
                        R.color.launcher_toggle_bar_drag_cancel_disable_bg_bright
                    else R.color.launcher_toggle_bar_drag_cancel_disable_bg
                )
            )
            it.onWallpaperBrightnessChanged()
        }
    }

    /**
     * Keeps a showing add-card tooltip at the same alpha as the toolbar, so fading the toolbar
     * fades the tooltip too.
     */
    override fun setAlpha(alpha: Float) {
        mAddCardToolTip?.let { toolTip ->
            if (toolTip.isShowing) {
                toolTip.getContentView().alpha = alpha
            }
        }
        super.setAlpha(alpha)
    }

    /**
     * Sets the text instantly and reapplies the current text color. The text also decides what the
     * next click on this button does.
     */
    fun setLeftText(text: String) {
        backToMainPage?.let {
            it.setTextColor(getTextAndAddCardBtnColor())
            it.text = text
        }
    }

    /**
     * Like setLeftText, but cross-fades to the new text.
     */
    fun setLeftTextWithAnimation(text: String) {
        backToMainPage?.let {
            it.setTextColor(getTextAndAddCardBtnColor())
            it.crossFadeTextChange(text)
        }
    }

    /**
     * Cross-fades the right button to the new text in the current text color.
     */
    fun setRightTextWithAnimation(text: String) {
        applyBtn?.let {
            it.setTextColor(getTextAndAddCardBtnColor())
            it.crossFadeTextChange(text)
        }
    }

    /**
     * count both selects the plural form and fills the format argument. For example, count 3 picks
     * the plural form for 3 and inserts 3 into it.
     */
    fun setSecondaryTitle(count: Int, toggleBarStateIcon: Boolean) {
        mSecondaryTitle?.text = context.resources.getQuantityString(
            R.plurals.page_preview_title_plurals, count, count
        )
        if (toggleBarStateIcon != mIsToggleBarStateIcon) {
            mIsToggleBarStateIcon = toggleBarStateIcon
        }
    }

    fun setSecondaryTitle(text: String, toggleBarStateIcon: Boolean) {
        mSecondaryTitle?.text = text
        if (toggleBarStateIcon != mIsToggleBarStateIcon) {
            mIsToggleBarStateIcon = toggleBarStateIcon
        }
    }

    /**
     * Fading out to 0 first dismisses the add-card tooltip, so it does not stay visible over a
     * hidden toolbar.
     */
    fun startToolbarAnimation(finalAlpha: Float, alphaTarget: AlphaTarget) {
        if (finalAlpha == 0f) {
            dismissToolTip()
        }
        mAnimationManager?.animateToTargetAlpha(finalAlpha, alphaTarget)
    }

    /**
     * Opens the widget panel as not started by a toolbar button.
     */
    fun startWidgetSheetPanel() {
        startWidgetSheetPanel(false)
    }

    /**
     * 启动WidgetSheet弹窗
     *
     * @param startByToggleBar 是否由工具栏按钮启动
     */
    fun startWidgetSheetPanel(startByToggleBar: Boolean) {
        // Returns when the widget state is already on top, so the panel is never stacked twice.
        // mLauncher must be non-null here.
        if (mLauncher!!.getToggleBarManager().getTopState() is ToggleBarWidgetState) {
            LogUtils.d(TAG, "startWidgetSheetPanel but now is already widget state")
            return
        }
        // 存在则先移除widget sheet
        val widgetSheetView =
            mLauncher?.findViewById<View>(R.id.widget_full_sheet)
        // An existing widget sheet is detached from its parent before the new state is created, so
        // only one sheet exists at a time.
        widgetSheetView?.let {
            val parent: ViewParent? = it.parent
            LogUtils.d(TAG, "Exist widget sheet, remove ite, parent = $parent")
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
        }
        val state = ToggleBarWidgetState(mLauncher)
        val controller = state.getUiController()
        if (controller is ToggleBarWidgetUIController) {
            controller.setStartByToggleBar(startByToggleBar)
        }
        // Passes 2 when started from the toolbar and -1 otherwise; the controller is told the same
        // choice just above.
        mLauncher!!.getToggleBarManager().changeToggleBarState(
            state, if (startByToggleBar) 2 else -1
        )
        WidgetCardStatisticsManager.getInstance().statsClickWidgetSetEntrance()
    }

    /**
     * Acts only in TOGGLE_BAR or PAGE_PREVIEW, and never during a drag. A batch selection is
     * always cleared, passing !isGoToNormalState. When going to normal with a selection, it first
     * steps to TOGGLE_BAR without animation, then to NORMAL with animation. With no selection and
     * false, nothing happens.
     */
    fun toolbarBackPressed(isGoToNormalState: Boolean) {
        val launcher: Launcher = mLauncher ?: return
        if (!(launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW))) {
            LogUtils.i(
                TAG,
                "toolbarBackPressed If not in ToggleBar state or PAGE_PREVIEW, return."
            )
            return
        }
        val dragController: DragController<*>? = launcher.getDragController()
        if (dragController != null && dragController.isDragging()) {
            return
        }

        if (launcher.getBatchDragViewManager().getSelectedViewCount() > 0) {
            launcher.getBatchDragViewManager().clearSelectedViews(!isGoToNormalState)
            if (isGoToNormalState) {
                launcher.getStateManager()?.goToState(LauncherState.TOGGLE_BAR, false)
            }
        }
        if (isGoToNormalState) {
            launcher.getStateManager()?.goToState(LauncherState.NORMAL, true)
        }
    }

    /**
     * Entering TOGGLE_BAR sets the small grid margin as horizontal padding. Moving to any state
     * other than TOGGLE_BAR or PAGE_PREVIEW clears the launcher state string.
     */
    override fun onStateTransitionStart(toState: LauncherState?) {
        super.onStateTransitionStart(toState)
        if (toState == LauncherState.TOGGLE_BAR) {
            val horizontalPadding = resources.getDimension(R.dimen.layout_grid_margin_small).toInt()
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }
        if (toState != LauncherState.TOGGLE_BAR && toState != LauncherState.PAGE_PREVIEW) {
            mLauncher?.setLauncherState("")
        }
    }

    companion object {
        private const val TAG = "ToggleStateToolbar"
    }

    private var mDragCancelButton: DragCancelButton? = null

    private var mFinishBtn: PressFeedbackButton? = null

    private var mAddCardBtn: PressFeedbackButton? = null

    private var mSecondaryTitleContainer: View? = null
}
