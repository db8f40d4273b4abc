/*
 * Hosts one launcher card whose content an engine renders, keeping a wrapped card model in step
 * with the launcher's lifecycle, its state transitions and this view's attach and detach. Loading
 * starts in loadCard, which either reuses the engine's last view, shows a no-network or
 * device-not-supported fallback, or hands off to loadCardInner, which renders on a background
 * executor; a load that finds empty card bounds is parked in reloadTask until onLayout or
 * setCardBounds supplies them. Flags set by the mark methods before a detach decide in
 * onDetachedFromWindow whether the model is unbound, paused, destroyed and released, or kept
 * running for a move to another parent. A pending switch to the spread display state is recorded
 * in onStateTransitionStart and applied once the view is both fully opaque and initially loaded.
 * onMeasure derives padding from a workspace cell layout, and getViewScreenshot and
 * refreshViewScreenshot turn the current content into bitmaps and pictures for drag and pause.
 */
package com.android.launcher3.card

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Debug
import android.os.Trace
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.common.util.ScreenUtils
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.card.appsuggestnopadding.CardDisPlayStateForEngine
import com.android.launcher3.card.appsuggestnopadding.CardDisplayState
import com.android.launcher3.card.appsuggestnopadding.CardStateManager
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.ota.AddCardManager
import com.android.launcher3.ota.AddCardUtils
import com.android.launcher3.popup.PopupViewUtil
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.basecommon.util.TraceHelper
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.EngineManner
import com.oplus.card.helper.InstantCardMessageHelper
import com.oplus.card.helper.SmartEngineManner
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.model.CardModel
import java.util.function.Consumer
import garsatia.app.bean.GarsatiaUIData
import garsatia.content.CardUIManagerImpl
import garsatia.decision.ServiceInfo

/**
 * Registers itself as a launcher lifecycle observer and launcher state listener in
 * onAttachedToWindow and in refreshForPermissionChanged, and unregisters in onDetachedFromWindow,
 * onDestroy and the permission-denied branch, so lifecycle callbacks reach it only while it is
 * attached or explicitly re-registered.
 */
open class CommonCardView : EngineCardView, DefaultLifecycleObserver,
    StateManager.StateListener<LauncherState> {

    /**
     * Owns the card model for this view; binding, subscribing, resume, pause, destroy and release
     * all go through this wrapper rather than through the model directly.
     */
    var cardModelWrapper: CardModelWrapper = CardModelWrapper()

    /**
     * Created on first access with the wrapper instance present at that moment, and fed error
     * codes from onError for normal-engine cards; its retry record is cleared on every detach that
     * passes the keep-resumed and permission checks.
     */
    private val renderFailRetry: RenderFailRetry by lazy { RenderFailRetry(cardModelWrapper, this) }

    /**
     * Created lazily so the no-permission view exists only once something asks for it; attach,
     * permission changes and screenshot code all share this one helper.
     */
    val useNoPermissionHelper: NoPermissionHelper by lazy { NoPermissionHelper(this) }

    val permissionView: View?
        get() = useNoPermissionHelper.noPermissionView

    /**
     * Set by markUnsubscribedOnDetach; the next onDetachedFromWindow pauses, destroys,
     * unsubscribes and releases the model and then clears the flag, while a detach without it
     * leaves the model alive.
     */
    var unsubscribedMark = false
    /**
     * When true at detach, the view is unbound even for a stack item, and when true at attach it
     * clears keepResumedMark so the following attach binds normally.
     */
    var unbindViewMark = false
    /**
     * Records a spread display state that could not be applied because the card was transparent
     * while a drag surface animation ran; setAlpha and setInitLoad consume it, and detach clears
     * it.
     */
    private var needChangeCardStateSpreadOnVisible = false
    private var cardConfigChange = false
    /**
     * Holds at most one deferred load; it is replaced by each deferring loadCard call and set to
     * null right after it runs, so it never fires twice.
     */
    private var reloadTask: Consumer<Boolean>? = null
    /**
     * While true, attach and detach skip binding, unbinding and observer changes, so a card that
     * is only moved between view groups keeps its current resumed state.
     */
    var keepResumedMark = false

    var serviceInfo: ServiceInfo? = null
    /**
     * Last configuration applied by refreshCardContentByConfig; also the source of getSize when
     * present.
     */
    var cardConfig: CardConfigInfo? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context,
        attrs, defStyleAttr, defStyleRes
    )

    /**
     * Returns the wrapper, not the raw model; callers reach the model through its cardModel
     * property, which may be null.
     */
    override fun getCardModel(): CardModelWrapper = cardModelWrapper

    /**
     * Every content path in this class ends here: engine views, reused views, fallback views and
     * the default card view. Layout is forced to fill the card only after the superclass accepts
     * the view, and a null result from super counts as a refusal.
     */
    override fun handleGetViewCallback(
        view: View?,
        loadCode: Int,
    ): Boolean {
        val ret = super.handleGetViewCallback(view, loadCode)
        if (ret != true) {
            return false
        }
        val smartView = smartView
        if (smartView != null) {
            // The engine view fills the card and the drag content is refreshed so a drag started
            // afterwards shows the new view.
            applyDefaultLayoutParams(smartView)
            updateDragContent()
        }
        return true
    }

    /**
     * Requires the view to carry FrameLayout.LayoutParams; any other type makes the cast throw.
     * Clearing this view's own background leaves the engine view as the only visible surface.
     */
    private fun applyDefaultLayoutParams(smartView: View) {
        val lp = smartView.layoutParams as FrameLayout.LayoutParams
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        smartView.requestLayout()
        background = null
    }

    /**
     * A model is preloaded only when the item did not come from the assistant, the model has not
     * been created yet and the permission manager does not report a card preload. For example, a
     * fresh card placed on the workspace with no preload reported gets preload = true.
     */
    override fun setCardModel(cardModel: CardModel) {
        val info = itemInfo
        val preload = (info == null || !info.mDragFromAssistant) && !cardModel.hasCreate() &&
            !CardPermissionManager.getInstance().isCardPreload(context)
        cardModelWrapper.setCardModel(cardModel, this, preload)
    }

    override fun setEngineManner(engineManner: EngineManner?) {
        engine = engineManner
    }

    override fun getCardType(): Int {
        val cardModel = cardModelWrapper.cardModel
        // -1 stands for no model at all.
        return cardModel?.type ?: -1
    }

    override fun loadCard() {
        loadCard(null, false)
    }

    /**
     * Decides between four outcomes in order: bail out for landscape or missing permission, show a
     * fallback for placeholder card types, reuse the engine's last view, or render anew through
     * loadCardInner. Any throwable from the bounds check or loadCardInner is caught and logged, so
     * this method does not propagate rendering failures.
     */
    override fun loadCard(data: GarsatiaUIData?, forceLoad: Boolean) {
        LogUtils.d(
            "Card", TAG, logCardInfo() + "loadCard: data size = " + data?.data?.size
                + ",parent:" + parent + ",mLastParent:" + mLastParent
                + ",forceLoad:" + forceLoad
        )
        // The same landscape and permission guard appears in resumeCard, so neither loading nor
        // resuming happens in those conditions.
        if (isLandscape || !CardPermissionManager.getInstance().isPermissionAllowed) {
            LogUtils.i(
                "Card", TAG,
                "isLandscape or permission deny obtainNormalCardView return " + logCardInfo()
            )
            return
        }
        val cardInfo = tag as? LauncherCardInfo
        // Only card types recorded as failed placeholders reach the fallbacks; the no-network
        // check runs first, so a card that is both offline and unsupported shows the no-network
        // view.
        if (cardInfo != null && AddCardManager.isCardTypeInFailedAddPlaceHolderCardList(cardInfo.mCardType)) {
            if (showNoNetworkFallbackIfNeeded(cardInfo)) {
                LogUtils.i(
                    "Card", TAG, logCardInfo() + "loadCard: use noNetworkFallbackView, cardType="
                        + getCardType() + ", cardSize=" + cardInfo.getCardSize()
                )
                return
            }
            if (showDeviceNotSupportedFallbackIfNeeded(cardInfo)) {
                LogUtils.i(
                    "Card", TAG, logCardInfo() + "loadCard: use getDeviceNotSupportedFallbackView, cardType="
                        + getCardType() + ", cardSize=" + cardInfo.getCardSize()
                )
                return
            }
        }
        // A seed engine reuses its last view unless forceLoad is set; the no-argument loadCard
        // passes false, so every plain reload of a seed card tries reuse first.
        val reuseLastEngine = engine != null && engine!!.isSeedCardEngine &&
            !forceLoad
        // Quick-card reuse applies only during a launcher rebind and dereferences itemInfo without
        // a null check, so a quick-card engine requires itemInfo to be set here.
        val reuseQuickLaunch = (engine != null && engine!!.isQuickCardEngine
            && itemInfo!!.mIsLauncherReBind)
        // Normal engines reuse their view only when this card sits, or last sat, inside a wrap
        // container, which is the case when the card is moved between containers.
        val reuseNormal =
            (engine != null && engine!!.isNormalCardEngine && (parent is WrapCardViewContainerBase
                || mLastParent is WrapCardViewContainerBase))
        // Only a seed card inside a wrap container gets the last screenshot as background.
        val reuseWithScreenshot = reuseLastEngine &&
            (parent is WrapCardViewContainerBase || mLastParent is WrapCardViewContainerBase)
        if (reuseLastEngine || reuseQuickLaunch || reuseNormal) {
            val lastEngineView = getCardModel().cardModel?.getInnerCardView()
            if (lastEngineView != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Card", TAG,
                        (logCardInfo() + "loadCard, reuse lastEngineView, return, getCard()?.getView() = " +
                                getCard()?.getView()) + " background " + lastEngineView.background
                    )
                }
                // Only an empty background is replaced, so a screenshot already set by an earlier
                // reuse stays in place.
                if (reuseWithScreenshot && lastEngineView.background == null) {
                    val bitmap = cardModelWrapper.cardModel?.getCardScreenshot()
                    if (bitmap != null) {
                        lastEngineView.background = (BitmapDrawable(
                            resources,
                            (bitmap)
                        ))
                    }
                }
                // Non-seed engines are marked as loaded immediately because no engine callback
                // will follow a reuse; setInitLoad may also apply a pending spread state here.
                if (engine != null && !engine!!.isSeedCardEngine) {
                    setInitLoad(true)
                }
                // The same load code as the fallback paths, so the superclass handles reused views
                // and fallbacks alike.
                handleGetViewCallback(lastEngineView, 1000)
                return
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Card", TAG,
                        (logCardInfo() + "loadCard fail, getCard() = " + getCard() + " getCard()?.getView() = "
                                + (getCard()?.getView()))
                    )
                }
            }
        }
        try {
            // Engines that need a visible rect cannot render without card bounds, so such a load
            // is deferred instead of rendering into an empty area.
            if (engine != null && engine!!.needUpdateCardVisibleRect()) {
                updateCardVisibleRect()
                if (mCardBounds.isEmpty) {
                    LogUtils.d(
                        "Card", TAG,
                        logCardInfo() + "loadCard: card with empty mCardBounds, return"
                    )
                    // Runs once the card bounds are known, see onLayout and setCardBounds.
                    reloadTask = Consumer<Boolean> {
                            loadCardInner(data)
                    }
                    return
                }
            }
            // Reached when reuse did not happen, either because no condition matched or because
            // the model had no inner view.
            loadCardInner(data)
        } catch (throwable: Throwable) {
            LogUtils.w(
                TAG,
                "loadCard: catching java.lang.reflect.InvocationTargetException " + logCardInfo()
            )
        }
    }

    /**
     * Shows the fallback only once the card configuration list is fully initialised and reports
     * the type as unavailable; before initialisation a card is given the benefit of the doubt.
     * When declining, it still installs the default card view and returns false, so loadCard
     * continues with that view in place.
     */
    private fun showDeviceNotSupportedFallbackIfNeeded(cardInfo: LauncherCardInfo): Boolean {
        val isCardAvailable = CardManager.getInstance().isCardAvailable(cardInfo.mCardType)
        val isCardConfigListInitFull = CardManager.getInstance().isCardConfigListInitFull()
        if (isCardConfigListInitFull && !isCardAvailable) {
            val deviceNotSupportedFallbackView = CardUIManagerImpl()
                .getDeviceNotSupportedFallbackView(
                    context,
                    cardInfo.getCardSize()
                ) {
                    LogUtils.d(
                        "Card", TAG,
                        logCardInfo() + " deviceNotSupportedFallbackView Click"
                    )
                }
            handleGetViewCallback(
                deviceNotSupportedFallbackView,
                1000
            )
            return true
        }
        LogUtils.i(
            "Card", TAG, logCardInfo() + " showDeviceNotSupportedFallbackIfNeeded skip: cardConfigListInitFull="
                + isCardConfigListInitFull + ", cardAvailable=" + isCardAvailable + ", "
                + "ardType=" + cardInfo.mCardType
        )
        handleGetViewCallback(initDefaultCardView(), 1000)
        return false
    }

    /**
     * A network reported available skips the fallback but still installs the default card view.
     * The fallback's click handler opens wireless settings in a new task, and a failed launch is
     * only logged.
     */
    private fun showNoNetworkFallbackIfNeeded(cardInfo: LauncherCardInfo): Boolean {
        if (AddCardUtils.isNetworkAvailableByCallback()) {
            LogUtils.i(
                "Card", TAG, "${logCardInfo()} showNoNetworkFallbackIfNeeded skip: networkAvailable=true, cardType="
                    + cardInfo.mCardType
            )
            handleGetViewCallback(initDefaultCardView(), 1000)
            return false
        }
        val noNetworkFallbackView = CardUIManagerImpl().getNoNetworkFallbackView(
            context,
            cardInfo.getCardSize()
        ) {
            try {
                val intent = Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.i("Card", TAG, "${logCardInfo()} NoNetworkFallbackView startActivity failed: " + e.message)
            }
        }
        handleGetViewCallback(noNetworkFallbackView, 1000)
        return true
    }

    /**
     * Feeds the engine a visible rect: the measured card bounds when known, otherwise on large
     * displays a rect computed from the item and launcher. mCardBounds itself is not changed here,
     * so loadCard still defers when it was empty.
     */
    private fun updateCardVisibleRect() {
        LogUtils.d(
            "Card", TAG,
            logCardInfo() + "updateCardVisibleRect:  mCardBounds = " + this.mCardBounds
        )
        if (!mCardBounds.isEmpty) {
            if (engine != null) {
                engine!!.setCardVisibleRect(mCardBounds)
            }
        } else if (ScreenUtils.isLargeDisplayDevice()) {
            val launcher = launcher
            if (launcher != null) {
                val rectBounds =
                    LauncherCardUtil.getLargeDeviceCardRectBounds(itemInfo, launcher)
                LogUtils.d(
                    "Card", TAG,
                    logCardInfo() + "updateCardVisibleRect: getLargeDeviceCardRectBounds = " + rectBounds
                )
                if (engine != null) {
                    engine!!.setCardVisibleRect(rectBounds)
                }
            }
        }
    }

    /**
     * The permission check runs on the calling thread, but rendering runs on the utility executor,
     * and the engine is read again there so an engine set between submit and run is used. Without
     * an engine at that point the submitted task does nothing.
     */
    fun loadCardInner(data: GarsatiaUIData?) {
        val engine = engine
        val card = getCard()
        LogUtils.i(
            "Card", TAG, logCardInfo() + "loadCardInner: engine = " + engine + ", card = " + card
                + ",data=" + data
        )
        if (!CardPermissionManager.getInstance().isPermissionAllowed) {
            LogUtils.i(
                "Card", TAG,
                "loadCardInner permission deny obtainNormalCardView return " + logCardInfo()
            )
            return
        }
        OplusExecutors.UTILS_EXECUTOR.submit {
            LogUtils.i(
                "Card", TAG,
                "UTILS_EXECUTOR loadCardInner: engine = " + this.engine + ", logCardInfo = " + logCardInfo()
            )
            val engine = this.engine
            if (engine != null) {
                TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
                    "LauncherCardView-Common#" + logCardInfo() + ":loadCardInner"
                )
                val preViewData = cardModelWrapper.getPreViewUiData()
                // Preview data wins only for normal engines when both values exist and differ; for
                // example a drag that stored preview data followed by a load with fresh data
                // renders the preview, while a null data argument always renders whatever was
                // passed.
                if (preViewData != null && data != null && preViewData != data && engine.isNormalCardEngine) {
                    LogUtils.i(
                        "Card", TAG,
                        "loadCardInner load cardModelWrapper, logCardInfo = " + logCardInfo()
                    )
                    getCard()?.load(engine.encapsulateBundle(preViewData), this)
                } else {
                    LogUtils.i("Card", TAG, "loadCardInner load data, logCardInfo = " + logCardInfo())
                    getCard()?.load(engine.encapsulateBundle(data), this)
                }
                TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }
    }

    /**
     * Unlike loadCardInner this path has no permission guard; the URL string itself is wrapped
     * into the engine bundle on the utility executor.
     */
    override fun loadInstantCard(instantCardUrl: String?) {
        val engine = engine
        val card = getCard()
        LogUtils.i(
            "Card", TAG,
            "loadInstantCard: engine = " + engine + ", card = " + card + ", " + logCardInfo()
        )
        OplusExecutors.UTILS_EXECUTOR.submit {
            val engine = this.engine
            if (engine != null) {
                TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
                    "LauncherCardView-Common#" + logCardInfo() + ":loadInstantCard"
                )
                getCard()?.load(engine.encapsulateBundle(instantCardUrl), this)
                LogUtils.i(
                    "Card", TAG,
                    "UTILS_EXECUTOR loadInstantCard: engine = " + this.engine + ", logCardInfo = " + logCardInfo()
                )
                TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        }
    }

    /**
     * Runs at most once per manager lifetime: an existing manager returns early, and
     * releaseCardStateManager sets it back to null. Items without no-padding support never get a
     * manager, so all later state calls on it are skipped through null checks.
     */
    fun initCardStateManager() {
        if (mAppSuggestCardStateManager != null) return
        val itemInfo: LauncherCardInfo? = itemInfo
        if (itemInfo == null) {
            LogUtils.i("LauncherCardView", ("initCardStateManager: cardInfo null "))
            return
        }

        if (!itemInfo.isSupportNoPadding) {
            LogUtils.i(
                "LauncherCardView",
                "initCardStateManager:AppSuggestNopaddingHelper is not Enabled " + logCardInfo()
            )
            return
        }
        mAppSuggestCardStateManager = CardStateManager()
        mAppSuggestCardStateManager!!.setCardView(this)
        mAppSuggestCardStateManager!!.addStateListener(mAppSuggestCardStateListener)
        val launcher = launcher
        if (launcher != null) {
            val stateManager = launcher.getStateManager()
            // The initial state is only chosen when the launcher state manager already has a
            // state: a rebind starts spread, the card under a long press starts compact without
            // title, and any other card starts compact.
            if (stateManager != null && stateManager.getState() != null) {
                if (getItemInfo().mIsLauncherReBind) {
                    mAppSuggestCardStateManager!!.initState(CardDisplayState.SPREAD)
                } else if (PopupViewUtil.getLongPressedView(getLauncher()) == this) {
                    mAppSuggestCardStateManager!!.initState(CardDisplayState.COMPACT_NO_TITLE)
                } else {
                    mAppSuggestCardStateManager!!.initState(CardDisplayState.COMPACT)
                }
            }
        }
        LogUtils.d("LauncherCardView", "initCardStateManager success" + logCardInfo())
    }


    /**
     * When the no-permission helper reports that it handled the attach, nothing else runs, so such
     * a card neither binds nor observes the launcher.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (useNoPermissionHelper.onAttach()) {
            return
        }
        if (mAppSuggestCardStateManager == null) {
            initCardStateManager()
        }
        rebindCardIfNeeded()

        // A kept card returns before binding and before registering observers, matching the detach
        // path that skipped unregistering them.
        if (keepResumedMark) {
            LogUtils.d(
                "Card", TAG,
                logCardInfo() + "onAttachedToWindow, " + (if (unbindViewMark) "no " else "") +
                        "need keep this card's current state!"
            )
            if (unbindViewMark) {
                keepResumedMark = false
            }
            return
        }

        // Landscape attaches skip binding but still register observers, so a later resume can act
        // once the orientation changes.
        if (!isLandscape) {
            cardModelWrapper.bindView(this)
        }
        launcher?.lifecycle?.addObserver(this)
        launcher?.getStateManager()?.addStateListener(this)
    }

    /**
     * Cards dragged in from the assistant already carry a created model, so creation is skipped
     * for them.
     */
    override fun onCreate(owner: LifecycleOwner) {
        if (itemInfo?.mDragFromAssistant != true) {
            cardModelWrapper.create()
        }
    }

    /**
     * With permission, the model is recreated when asked or when CardManager reports it is not in
     * create mode, then reset, subscribed, bound and observed again before the no-permission view
     * is removed. Without permission, the no-permission view is added once, the view is unbound
     * and lifecycle observation stops, so resume and pause callbacks no longer reach the card.
     */
    override fun refreshForPermissionChanged(hasPermission: Boolean, needReCreate: Boolean) {
        LogUtils.i(
            "Card", TAG,
            "refreshForPermissionChanged hasPermission:" + hasPermission + ", needReCreate:"
                    + needReCreate + ", " + logCardInfo()
        )
        if (hasPermission) {
            defaultCard?.setAlpha(1f)
            val info = itemInfo
            val isCreateCard =
                CardManager.getInstance().isCardModeCreate((info.mCardType), info.mCardId, (info.mHostId))
            LogUtils.d(
                "Card", TAG, ("refreshForPermissionChanged isCreateCard:" + isCreateCard
                        + ", " + logCardInfo())
            )
            if (needReCreate || !isCreateCard) {
                val model = CardManager.getInstance().reCreateCard(
                    context, info.mCardType, info.mCardId,
                    info.mHostId, info
                ) { _, _ -> }
                cardModelWrapper.setCardModel(model, this, true)
            }
            cardModelWrapper.resetCurrentResumeState()
            cardModelWrapper.subscribed(this)
            cardModelWrapper.bindView(this)
            launcher?.lifecycle?.addObserver(this)
            recyclePreloadBitmap()
            useNoPermissionHelper.addOrRemoveView(false)
        } else {
            if (!noPermissionViewShowing()) {
                addNoPermissionView()
                // The preload bitmap and settings entry are changed only when the card is not
                // being preloaded, so a preloading card keeps its preview image.
                if (!CardPermissionManager.getInstance().isCardPreload(mContext)) {
                    recyclePreloadBitmap()
                    updatePermissionSettingsView(true)
                }
            }
            cardModelWrapper.unbindView()
            launcher?.lifecycle?.removeObserver(this)
        }
    }

    /**
     * Returns early while the view is already shown. Cards flagged as suggest cards without
     * background also install it as the smart view and animate it in.
     */
    override fun addNoPermissionView() {
        if (noPermissionViewShowing()) return
        useNoPermissionHelper.addOrRemoveView(true)
        if (isSuggestCardNoBg) {
            setSmartView(permissionView)
            playSmartCardAnimator(useNoPermissionHelper.noPermissionView)
        }
    }

    /**
     * On devices where the recorder is enabled, a cached picture of the item is drawn into the
     * card bounds beneath the children, so something is visible before the engine view renders. It
     * is skipped once a bitmap shader exists or while bounds are empty.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val recorder = FoldDeviceCardRecorder
        if (recorder.isEnable(this) && mBitmapShader == null && !mCardBounds.isEmpty) {
            val picture = if (mDrawWithPic) recorder.tryGetCachePicture(itemInfo) else null
            if (picture != null) {
                LogUtils.d("Card", TAG, "draw with Pic, " + logCardInfo())
                canvas.drawPicture(picture, mCardBounds)
            }
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Tears the card down when the launcher lifecycle ends: cached elements, model destroy and
     * release, drag content, smart view, observers and the state manager. A drag listener that
     * still held content is marked with load code 4, and the item's no-padding flag is refreshed
     * from the helper's current setting.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        clearCardCachedElement()
        cardModelWrapper.destroy()
        hasReleased = cardModelWrapper.release(false)
        hasDetached = true
        mLastParent = null
        if (mDragListener.content != null) {
            mDragListener.content = null
            mDragListener.loadCode = 4
        }
        setSmartView(null)
        val launcher = launcher
        if (launcher != null) {
            launcher.lifecycle.removeObserver(this)
            launcher.getStateManager().removeStateListener(this)
        }
        releaseCardStateManager()
        LogUtils.i(TAG, "onDestroy cardInfo = " + logCardInfo())
        itemInfo.mIsLauncherSupportNoPadding = AppSuggestNopaddingHelper.isEnabled
    }

    /**
     * Alpha mirrors visibility, 1 for visible and 0 otherwise, except while the close-app fade-in
     * animation runs, which then controls alpha. The superclass is notified only of becoming
     * visible.
     */
    override fun onVisibilityChange(visibility: Int) {
        val fadeInAnimisRunning = CloseAppFadeInAnimUpdater.fadeInAnimisRunning()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, logCardInfo() + "onVisibilityChange: " + visibility + ", fadeInAnimisRunning: "
                        + fadeInAnimisRunning + ",callers: " + Debug.getCallers(10)
            )
        }
        if (!fadeInAnimisRunning) {
            this@CommonCardView.alpha =
                if (visibility == View.VISIBLE) 1f else 0f
        }
        setTextVisible(visibility == View.VISIBLE)
        if (visibility == View.VISIBLE) {
            super.onVisibilityChange(visibility)
        }
    }

    /**
     * Permission setting colours are refreshed on each return to a visible window.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            useNoPermissionHelper.updatePermissionSettingColorIfNeeded()
        }
    }

    /**
     * Acts only when the new config differs by equality from the stored one. An engine is created
     * on demand from the config, and only seedling or quick app cards load here: a replaced config
     * goes through the full loadCard path, while the first config goes straight to loadCardInner,
     * skipping reuse, fallbacks and bounds deferral.
     */
    open fun refreshCardContentByConfig(config: CardConfigInfo) {
        LogUtils.i("Card", TAG, logCardInfo() + "refreshCardContentByConfig:")
        if (cardConfig != config) {
            LogUtils.d("Card", TAG, "refreshCardContentByConfig: update this config")
            if (engine == null) {
                setEngineManner(
                    EngineMannerFactory.createEngineManner(context, config, SeedParams(config))
                )
            }
            if (cardConfig != null) {
                cardConfigChange = true
                if (CardManager.getInstance().isSeedlingCard(config) || CardManager.getInstance()
                        .isQuickAppCard(config.type)
                ) {
                    loadCard()
                }
            } else {
                if (CardManager.getInstance().isSeedlingCard(config) || CardManager.getInstance()
                        .isQuickAppCard(config.type)
                ) {
                    loadCardInner(null)
                }
            }
            cardConfig = config
        }
    }

    /**
     * The card is told it is attached again before the superclass finishes the drag.
     */
    override fun endDrag() {
        InstantCardMessageHelper.onCardMove(
            getCard(),
            InstantCardMessageHelper.CardMoveAction.ON_ATTACH
        )
        super.endDrag()
    }

    /**
     * The card is told it is detached before the superclass starts the drag.
     */
    override fun startDrag() {
        InstantCardMessageHelper.onCardMove(
            getCard(),
            InstantCardMessageHelper.CardMoveAction.ON_DETACH
        )
        super.startDrag()
    }

    /**
     * Rebinds when the smart view is parented elsewhere or the model's bound or subscribed view is
     * another card view, which happens when two views share a model. The condition is only checked
     * while attached, and ignoreCondition forces a rebind regardless.
     */
    fun rebindCardIfNeeded(ignoreCondition: Boolean = false) {
        val changeBoundCardView = (smartView?.parent != this) ||
                (cardModelWrapper.cardModel?.cardView != this) ||
                (cardModelWrapper.cardModel?.subscribedCardView != this)
        if (ignoreCondition || (isAttachedToWindow && changeBoundCardView)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    logCardInfo() + "rebindCardIfNeeded, boundCardView: " + cardModelWrapper.cardModel?.cardView
                            + ", subscribedCardView: " + cardModelWrapper.cardModel?.subscribedCardView
                )
            }
            cardModelWrapper.subscribed(this)
            cardModelWrapper.bindView(this, true)
        }
    }

    override fun onUpdateCardConfig(config: CardConfigInfo) {
        // Seed and group cards start loading their extra data rules before the config is applied.
        if (LauncherCardUtil.isSeedOrGroupCard(config)) {
            SeedCardClient.initExtraDataRuleSourceAsync()
        }
        refreshCardContentByConfig(config)
    }

    /**
     * Ensures an engine and a card exist once configs load: a missing card gets a freshly
     * recreated, subscribed and bound model. Placeholder card types are then rebuilt in full when
     * a config and engine exist, or loaded through loadCard otherwise.
     */
    override fun refreshForConfigLoad() {
        val cardInfo = itemInfo
        val isCardNull = getCard() == null
        LogUtils.d(
            "Card", TAG, ("refreshForConfigLoad isCardNull: " + isCardNull + ", "
                    + "Engine: " + engine + ", " + logCardInfo())
        )
        if (engine == null) {
            setEngineManner(
                EngineMannerFactory.createEngineManner(
                    context, cardInfo, SeedParams(
                        cardInfo
                    )
                )
            )
        }
        if (isCardNull) {
            val model = CardManager.getInstance().reCreateCard(
                context, cardInfo.mCardType, cardInfo.mCardId,
                cardInfo.mHostId, cardInfo
            ) { _, _ -> }
            cardModelWrapper.setCardModel(model, this, true)
            cardModelWrapper.resetCurrentResumeState()
            cardModelWrapper.subscribed(this)
            cardModelWrapper.bindView(this)
        }
        val info = tag as? LauncherCardInfo
        if (info != null && AddCardManager.isCardTypeInFailedAddPlaceHolderCardList(info.mCardType)) {
            LogUtils.i(
                "Card", TAG,
                logCardInfo() + " onCardConfigChange:  cardType=" + info.mCardType
                        + " in failedAddPlaceHolderCardList, trigger reCreateCard"
            )
            // Teardown follows pause, destroy, unsubscribe, release, and the new model is set,
            // reset, subscribed and bound before create, the same order the lifecycle uses for a
            // fresh card.
            if (cardConfig != null && engine != null) {
                cardModelWrapper.pause()
                cardModelWrapper.destroy()
                cardModelWrapper.unSubscribed()
                cardModelWrapper.release(false)
                val model = CardManager.getInstance().reCreateCard(
                    context, cardInfo.mCardType, cardInfo.mCardId,
                    cardInfo.mHostId, cardInfo
                ) { _, _ -> }
                cardModelWrapper.setCardModel(model, this, true)
                cardModelWrapper.resetCurrentResumeState()
                cardModelWrapper.subscribed(this)
                cardModelWrapper.bindView(this)
                cardModelWrapper.create()
            } else {
                loadCard()
            }
        }
    }


    override fun resetUiData() {
        cardModelWrapper.resetUiData()
    }

    /**
     * Maps the launcher state to a display state only after the initial load. A spread state is
     * ignored while this card is the long-pressed view, deferred while the card is transparent
     * during a drag surface animation, and dropped while a layout switch is being applied.
     */
    override fun onStateTransitionStart(toState: LauncherState) {
        super.onStateTransitionStart(toState)
        LogUtils.i(
            TAG,
            ("onStateTransitionStart: " + toState + ", mInitLoad:" + mInitLoad + ","
                    + "alpha=" + alpha + "，switch=" + launcher?.getStateManager()?.isFromLayoutSwitch())
        )
        if ((mInitLoad)) {
            val cardDisplayState =
                AppSuggestNopaddingHelper.transformLaunchStateToDisplayState(
                    toState, mAppSuggestCardStateManager
                )
            if (cardDisplayState != null) {
                if (cardDisplayState === CardDisplayState.SPREAD) {
                    val view = PopupViewUtil.getLongPressedView(
                        launcher
                    )
                    val hasOpenView = (view == this)
                    if (hasOpenView) {
                        LogUtils.d(
                            TAG, "onStateTransitionStart ignore SPREAD hasOpenView"
                        )
                        return
                    }
                }
                // Example: a card at alpha 0 during a surface animation receives SPREAD; the flag
                // is set and the state is applied once setAlpha(1f) or setInitLoad(true) completes
                // the other condition.
                if (alpha == 0f && cardDisplayState === CardDisplayState.SPREAD
                    && DragSurfaceAnimHelper.isSurfaceAnimRunning()
                ) {
                    LogUtils.i(
                        TAG, "onStateTransitionStart needChangeCardStateSpreadOnVisible"
                    )
                    needChangeCardStateSpreadOnVisible = true
                } else if (!LayoutSettingsHelper.isInApplySwitchLayout()) {
                    mAppSuggestCardStateManager?.setState(cardDisplayState)
                }
            }
        }
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card", TAG, logCardInfo() + "changedView=" + changedView + ", onVisibilityChanged: visibility = " + visibility + " alpha: " + alpha
            )
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * The drag hooks below forward directly to the wrapper, which decides how data sync and
     * channel replacement behave for its model.
     */
    override fun supportSyncDataWhenDrag(): Boolean {
        return cardModelWrapper.supportSyncDataWhenDrag()
    }

    override fun needSameScreenData(): Boolean {
        return cardModelWrapper.needSameScreenData()
    }

    override fun executeCardOnDragStart() {
        cardModelWrapper.onDragStart()
    }

    override fun executeCardOnDragEnd(replaceChannel: Boolean) {
        cardModelWrapper.onDragEnd(replaceChannel)
    }

    /**
     * The assistant flag set here is read in onDetachedFromWindow to skip unsubscribing, and
     * cleared there afterwards.
     */
    override fun executeCardDestroy(dragToAssistant: Boolean) {
        LogUtils.i(
            "Card", TAG, logCardInfo() + "executeCardDestroy -- dragToAssistant: " + dragToAssistant
        )
        cardModelWrapper.release(false)
        if (dragToAssistant) {
            itemInfo!!.mDragToAssistant = true
        }
    }

    /**
     * Serialises the preview data for a drag; an empty string means there was no preview or it
     * could not be serialised.
     */
    override fun getUiDataForDrag(): String {
            val preViewData = cardModelWrapper.getPreViewUiData()
            if (preViewData != null) {
                val jsonStr = preViewData.toJsonString()
                if (jsonStr != null) {
                    return jsonStr
                }
            }
            return ""
        }

    /**
     * The view is bound before the preview data is set, so the wrapper has a view to apply it to;
     * strings that do not parse are ignored.
     */
    override fun setPreviewUiData(s: String?) {
        LogUtils.d(
            TAG, logCardInfo() + "setPreviewUiData: s.length = " + s?.length
        )
        if (s != null) {
            val data = GarsatiaUIData.fromJsonString(s)
            if (data != null) {
                cardModelWrapper.bindView(this)
                cardModelWrapper.setPreViewUiData(data)
            }
        }
    }

    override fun updatePermissionSettingsView(show: Boolean) {
        useNoPermissionHelper.updatePermissionSettingsView(show)
    }

    /**
     * Expects at least two entries, card type then card id, and throws on a shorter array or a
     * null itemInfo. For example [type, id] matching this item returns this view, any mismatch
     * returns null.
     */
    override fun findCardView(ints: IntArray): LauncherCardView? {
        return if ((itemInfo!!.mCardType != ints[0]) || (itemInfo!!.mCardId != ints[1])) {
            null
        } else {
            this@CommonCardView
        }
    }

    override fun noPermissionViewShowing() = useNoPermissionHelper.hasShowing()


    override fun obtainNoPermissionHelper(): NoPermissionHelper {
        return useNoPermissionHelper
    }

    /**
     * Reports visibility from alpha alone: alpha 0.3 gives VISIBLE and alpha 0 gives INVISIBLE,
     * whatever visibility was set on the view.
     */
    override fun getVisibility(): Int {
        return if (this.alpha > 0) VISIBLE else INVISIBLE
    }

    override fun markUnsubscribedOnDetach() {
        unsubscribedMark = true
    }

    /**
     * Set by the caller before removing the view; attach and detach read it to decide whether to
     * keep the current state.
     */
    override fun markKeepResumedStateOnDetach(keepResumed: Boolean) {
        keepResumedMark = keepResumed
    }

    override fun markUnbindViewMark(unbind: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card", TAG,
                (logCardInfo() + "markUnbindViewMark unbind:" + unbind + ", caller:" + Debug.getCallers(7))
            )
        }
        unbindViewMark = unbind
    }

    /**
     * A stored config's size takes precedence over the superclass value.
     */
    override fun getSize(): Int {
        return if (this.cardConfig != null) {
            this.cardConfig!!.size
        } else super.getSize()
    }

    /**
     * The parent is remembered before anything else so a later loadCard can still detect a wrap
     * container. Kept and permission-less cards return early and stay registered as observers.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLastParent = parent
        hasDetached = true
        if (keepResumedMark) {
            LogUtils.d(
                "Card", TAG,
                logCardInfo() + "onDetachedFromWindow, keep this card's current state, just move to another viewGroup!"
            )
            return
        }
        if (!CardPermissionManager.getInstance().isPermissionAllowed) {
            return
        }
        val isStackItem = StackUtils.Views.isStackItem(this)
        LogUtils.d(
            "Card", TAG,
            logCardInfo() + "onDetachedFromWindow isStackItem:" + isStackItem + ", unbindViewMark:" + unbindViewMark +
                    ", unsubscribedMark:" + unsubscribedMark + ", dragToAssistant:" + itemInfo!!.mDragToAssistant +
                    ", mLastParent:" + mLastParent
        )
        // Stack items normally stay bound while detached, unless unbindViewMark explicitly asks
        // for an unbind.
        if (!isStackItem || unbindViewMark) {
            cardModelWrapper.unbindView()
            unbindViewMark = false
        }
        renderFailRetry.clearRetryRecord()
        val launcher = launcher
        if (launcher != null) {
            launcher.lifecycle.removeObserver(this)
            launcher.getStateManager().removeStateListener(this)
        }
        // Full release happens only when the detach was announced through
        // markUnsubscribedOnDetach; an assistant drag still skips the model teardown but clears
        // the cached elements and smart view.
        if (unsubscribedMark) {
            if (!itemInfo!!.mDragToAssistant) {
                cardModelWrapper.pause()
                cardModelWrapper.destroy()
                cardModelWrapper.unSubscribed()
                hasReleased = cardModelWrapper.release(false)
            } else {
                LogUtils.d(
                    "Card", TAG,
                    "onDetached -- ignore to unSubscribed because of mDragToAssistant"
                )
            }
            clearCardCachedElement()
            setSmartView(null)
            removeDefaultCardViewIfNeed()
            unsubscribedMark = false
        } else {
            LogUtils.d(
                "Card", TAG,
                "onDetached -- ignore to release because of unsubscribedMark"
            )
        }
        // Per-move flags are reset on each detach that gets this far, so the next attach starts
        // without assistant or rebind state.
        itemInfo!!.mDragFromAssistant = false
        itemInfo!!.mDragToAssistant = false
        releaseCardStateManager()
        needChangeCardStateSpreadOnVisible = false
        itemInfo!!.mIsLauncherReBind = false
    }

    /**
     * Only drops the reference to the default card view; the log lists the children present at
     * that moment.
     */
    open fun removeDefaultCardViewIfNeed() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, logCardInfo() + "removeDefaultCardViewIfNeed, " + children.toList()
            )
        }
        defaultCard = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The long-click effect sees touches only when the card will not consume them and no drag
        // or animation is running.
        if (!isCardWillHandleTouchEvent && !mIsDraggingOrAnim) {
            longClickEffectHandler.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Cards that need no padding get zero padding. Others take padding from a workspace cell
     * layout, falling back to the last computed padding when no cell layout exists, and keep their
     * current padding while a grid change animation runs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (noNeedPadding()) {
            setPadding(0, 0, 0, 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val launcher = launcher
        if (launcher != null) {
            val workspace = launcher.getWorkspace()
            val cellLayout = resolveCellLayoutForPadding(workspace)
            if (cellLayout == null) {
                applyLastKnownCardPaddingIfNeeded()
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            calculatePaddingRect(launcher, cellLayout, widthMeasureSpec, mCurPaddingRect)
            if (!mGridChangeAnimRunning) {
                setPadding( mCurPaddingRect.left, mCurPaddingRect.top, mCurPaddingRect.right,
                    mCurPaddingRect.bottom)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * An all-zero rect is treated as no known padding, so nothing is applied; the current padding
     * also stays while a grid change animation runs.
     */
    private fun applyLastKnownCardPaddingIfNeeded() {
        if (mGridChangeAnimRunning) {
            LogUtils.i(
                "Card", TAG,
                "${logCardInfo()}applyLastKnownCardPaddingIfNeeded skip gridChangeAnimRunning"
            )
            return
        }
        val last = mCurPaddingRect
        val log = logCardInfo()
        LogUtils.i(
           "Card", TAG, "applyLastKnownCardPaddingIfNeeded lastKnown: $last, $log "
        )
        if (last.left == 0 && last.top == 0 && last.right == 0 && last.bottom == 0) {
            return
        }
        setPadding(last.left, last.top, last.right, last.bottom)
    }

    /**
     * Prefers the current page clamped into range, then the first page that is a cell layout. For
     * example, with 3 pages and current page 5 the clamp picks page 2; with no pages the result is
     * null.
     */
    private fun resolveCellLayoutForPadding(workspace: Workspace<*>): CellLayout? {
        val count = workspace.getChildCount()
        if (count <= 0) {
            return null
        }
        val safePage = workspace.getCurrentPage().coerceIn(0, count - 1)
        val firstChild = workspace.getPageAt(safePage)
        if (firstChild is CellLayout) {
            return firstChild
        }
        for (i in 0 until count) {
            val child = workspace.getPageAt(i)
            if (child is CellLayout) {
                return child
            }
        }
        return null
    }

    override fun onError(code: Int, message: String) {
        // A missing engine or a normal engine routes the error code to the retry logic; other
        // engines fall through to the superclass handling.
        if (engine == null || engine!!.isNormalCardEngine) {
            renderFailRetry.errorCallback.onCall(code)
            return
        }
        super.onError(code, message)
    }

    /**
     * Launcher resume uses the state-respecting resume with the on-visible notice requested.
     */
    override fun onResume(owner: LifecycleOwner) {
        resumeCard(false)
    }

    /**
     * The screenshot is scheduled before pausing, so the card content is still live when the
     * capture is queued.
     */
    override fun onPause(owner: LifecycleOwner) {
        handleOnPauseForShot()
        pauseCard()
    }

    override fun pauseCard() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card", TAG,
                (logCardInfo() + "tryPauseCard: caller: " + Debug.getCallers(5))
            )
        }
        cardModelWrapper.pause()
    }


    override fun getViewScreenshot(showCardName: Boolean, needClipRadius: Boolean): Bitmap? {
        return getViewScreenshot(showCardName, needClipRadius, null)
    }

    /**
     * Captures only while the workspace shows page 0, and does so on the utility executor rather
     * than in the pause callback.
     */
    fun handleOnPauseForShot() {
        if (itemInfo != null) {
            val launcher = getLauncher()
            if (launcher != null && launcher.getWorkspace().getCurrentPage() == 0) {
                OplusExecutors.UTILS_EXECUTOR.post {
                    refreshViewScreenshot()
                }
            }
        }
    }

    override fun refreshViewScreenshot() {
        refreshViewScreenshot(null)
    }

    /**
     * Draws the card into a bitmap, trying in order the visible no-permission card, the smart or
     * error view, the seed engine screenshot, the preload image and the default card view. With
     * showCardName the bitmap covers the whole view and the title is drawn at its position;
     * otherwise it covers only the card bounds starting at the origin. Returns null with no
     * children, zero size or a failed view conversion.
     */
    fun getViewScreenshot(
        showCardName: Boolean,
        needClipRadius: Boolean,
        saveBitmap: Bitmap? = null
    ): Bitmap? {
        var returnBitmap: Bitmap? = saveBitmap
        if (childCount == 0) return null
        val cardRect = Rect(mCardBounds)
        var dimensions: Pair<Int, Int>? = null
        if (showCardName) {
            // Example: a 300x360 view with 280x280 card bounds gives a 300x360 bitmap with the
            // card drawn at its bounds when the name is shown, and a 280x280 bitmap drawn at (0,
            // 0) when it is not.
            dimensions = Pair(getWidth(), getHeight())
        } else {
            cardRect.set(0, 0, mCardBounds.width(), mCardBounds.height())
            dimensions = Pair(
                mCardBounds.width(),
                mCardBounds.height()
            )
        }
        if (dimensions!!.first <= 0 || dimensions.second <= 0) {
            LogUtils.i(
                "Card", TAG,
                "getViewScreenshot, bitmap width" + " and height must be > 0"
            )
            return null
        }
        // A caller-supplied bitmap is drawn into as is; only a missing one is allocated at the
        // computed size.
        if (returnBitmap == null) {
            returnBitmap = Bitmap.createBitmap(
                ((dimensions.first)),
                ((dimensions.second)),
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(returnBitmap)
        var root: ViewGroup? = null
        var noPermissionView: View? = null
        var defaultView: View? = null

        try {
            root = findViewById(R.id.no_permission_card)
            noPermissionView = root
            defaultView = findViewById(R.id.default_card)
            if (showCardName) {
                val title = findViewById<View>(R.id.card_name)
                if (title != null) {
                    val titleBitmap = BitmapUtils.convertViewToBitmap(title)
                    if (titleBitmap != null) {
                        canvas.drawBitmap(titleBitmap, title.left.toFloat(), title.top.toFloat(), null)
                        BitmapUtils.recycleBitmap(titleBitmap)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "View not found:", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "findViewById null:", e)
        }

        // The no-permission card is captured as a whole while its content is visible.
        val smartView: View? = if (noPermissionView != null) {
            root?.let {
                val noPermission = it.getChildAt(0)
                if (noPermission.visibility == VISIBLE) it else resolveSmartOrEngineView()
            }
        } else {
            resolveSmartOrEngineView()
        }

        // Corner radii come from the card only when clipping is requested; null leaves the picture
        // unclipped.
        val radius: FloatArray? = if (needClipRadius) this.getRadiusArr() else null
        if (smartView != null) {
            val sourceBitmap = BitmapUtils.convertViewToBitmap((smartView))
                ?: return null
            val picture =
                BitmapUtils.bitmapToPicture((sourceBitmap), radius)
            safeDrawPicture(canvas, picture, cardRect)
            BitmapUtils.recycleBitmap((sourceBitmap))
            return returnBitmap
        }

        val cardEngine = engine
        // Seed engines render outside the view tree, so their capture comes from the stored
        // screenshot, refreshed first when invalid with picture drawing enabled for the duration
        // of the refresh.
        if (cardEngine != null && cardEngine.isSeedCardEngine) {
            if (!isViewScreenshotValid()) {
                LogUtils.d(
                    "CommonCardView",
                    "getIconResultForAsync get view screenshot" +
                            " through 23123123"
                )
                setDrawPicForDrag(true)
                refreshViewScreenshot()
                setDrawPicForDrag(false)
            }
            if (mViewScreenshot != null) {
                safeDrawPicture(canvas, mViewScreenshot, cardRect)
                return returnBitmap
            }
        }

        // The preload image has priority over the default card view, and only one of the two is
        // drawn.
        if (mPreloadBitmap != null) {
            drawPreloadImage(canvas)
        } else if (defaultView != null) {
            val defaultViewBitmap =
                BitmapUtils.convertViewToBitmap((defaultView)) ?: return null
            val picture =
                BitmapUtils.bitmapToPicture((defaultViewBitmap), radius)
            safeDrawPicture(canvas, picture, cardRect)
            BitmapUtils.recycleBitmap((defaultViewBitmap))
        }
        return returnBitmap
    }

    /**
     * Keeps the previous picture under the lock until a new one exists, so a reader never sees it
     * closed too early. Smart engines are captured from the view tree, others from the model's
     * screenshot, where a transparent image is logged and the old picture kept.
     */
    override fun refreshViewScreenshot(paint: Paint?) {
        synchronized((mOldViewScreenshotLock)) {
            mOldViewScreenshot = mViewScreenshot
        }
        if (engine is SmartEngineManner) {
            val screenshotBitmap = getViewScreenshot(
                false,
                true
            )
            mViewScreenshot =
                if (screenshotBitmap != null) BitmapUtils.bitmapToPicture(
                    screenshotBitmap,
                    radiusArr, paint
                ) else null
                screenshotBitmap?.let { BitmapUtils.recycleBitmap(it) }
        }else {
            val screenshot = cardModelWrapper.cardModel?.getCardScreenshot()
            if (screenshot != null) {
                if (!BitmapUtils.isTransparent(screenshot)) {
                    mViewScreenshot =
                        BitmapUtils.bitmapToPicture(
                            screenshot, radiusArr, paint
                        )
                    // The source bitmap is recycled once converted, so the model's screenshot is
                    // not reused after this call.
                    BitmapUtils.recycleBitmap(screenshot)
                } else {
                    LogUtils.w(
                        TAG,
                        "refreshViewScreenshot, screenshot is transparent."
                    )
                }
            }
        }
        LogUtils.d(
           "Card", TAG, ("refreshViewScreenshot " + logCardInfo() + " engine = " + engine + " mViewScreenshot: "
                    + mViewScreenshot + ", oldScreenshot: " + mOldViewScreenshot)
        )
        if (mViewScreenshot != null) {
            postInvalidate()
        }
        // The old picture is closed only when a new, different picture replaced it; if the refresh
        // produced nothing, the old one stays usable.
        synchronized((mOldViewScreenshotLock)) {
            val oldScreenshot = mOldViewScreenshot
            if ((mViewScreenshot != null)
                && (oldScreenshot != null) && (mViewScreenshot != oldScreenshot)
            ) {
                oldScreenshot.close()
                mOldViewScreenshot = null
            }
        }
    }

    /**
     * Resumes the model only while the card is interactive, and rebinds afterwards in case another
     * view took the model while it was paused. needOnVisible is accepted but not used in this
     * body.
     */
    override fun resumeCard(ignoreState: Boolean, needOnVisible: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card", TAG,
                (logCardInfo() + "tryResumeCard: caller: " + Debug.getCallers(5))
            )
        }
        if (isLandscape || !CardPermissionManager.getInstance().isPermissionAllowed) {
            LogUtils.i(
                "Card", TAG, logCardInfo() + "resumeCard but is land scape or no permission, no need fresh."
            )
            return
        }

        if (isInteractive) {
            cardModelWrapper.resume(ignoreState)
            rebindCardIfNeeded(false)
        } else {
            LogUtils.i(
                "Card", TAG, logCardInfo()
                    + "resumeCard, can't resume CardModel while not isInteractive."
            )
        }

    }

    private fun resumeCard(ignoreState: Boolean) {
        resumeCard(ignoreState, true)
    }

    override fun onStateTransitionComplete(finalState: LauncherState) {
        val launcher = launcher
        if (launcher != null) {
            // Returning to normal from overview or from a background app resumes ignoring the
            // saved state, but only once the launcher has been resumed.
            if (finalState === LauncherState.NORMAL && launcher.isFromState(LauncherState.OVERVIEW) && launcher.hasBeenResumed()) {
                resumeCard(true)
            }
            if (finalState === LauncherState.NORMAL && launcher.isFromState(LauncherState.BACKGROUND_APP) && launcher.hasBeenResumed()) {
                resumeCard(true)
            }
        }

        if (finalState == LauncherState.TOGGLE_BAR) {
            // Entering the toggle bar state drops focus from a seed card's smart view.
            if (smartView?.hasFocus() == true && engine?.isSeedCardEngine == true) {
                smartView?.clearFocus()
            }
        }
    }

    /**
     * Completing the pending spread needs alpha exactly 1 and the initial load done; whichever of
     * setAlpha and setInitLoad makes both true applies it once and clears the flag.
     */
    override fun setAlpha(alpha: Float) {
        val lastAlpha = getAlpha()
        super.setAlpha(alpha)
        if (needChangeCardStateSpreadOnVisible && alpha == 1f && mInitLoad) {
            LogUtils.i(TAG, "setAlpha needChangeCardStateSpreadOnVisible")
            needChangeCardStateSpreadOnVisible = false
            tryChangeCardStateBySuggestNoPadding()
        }
        if (LogUtils.isLoggableDebug()) {
            if (isStackItem && shouldPrintAlphaLog(alpha, lastAlpha)) {
                LogUtils.d(
                    TAG,
                    "setAlpha:$lastAlpha-->$alpha,mInitLoad=$mInitLoad; caller=" + Debug.getCallers(
                        20
                    )
                )
            }
        }
    }

    override fun setInitLoad(initLoad: Boolean) {
        super.setInitLoad(initLoad)
        if (initLoad && needChangeCardStateSpreadOnVisible && getAlpha() == 1f) {
            LogUtils.i(
                TAG, "setInitLoad needChangeCardStateSpreadOnVisible, trigger state change"
            )
            needChangeCardStateSpreadOnVisible = false
            tryChangeCardStateBySuggestNoPadding()
        }
    }

    /**
     * Draws only a live picture into a non-empty rect. A picture that fails to draw is closed, so
     * later calls see it destroyed and skip it.
     */
    private fun safeDrawPicture(canvas: Canvas, picture: Picture?, dstRect: Rect) {
        val log = logCardInfo()
        if (picture != null && !picture.isDestroyed() && !dstRect.isEmpty) {
            try {
                canvas.drawPicture((picture), dstRect)
            } catch (e: Exception) {
                LogUtils.e(TAG, "drawPicture failed", e)
                picture.close()
            }
        } else {
            LogUtils.w(
                TAG,
                "Invalid Picture - $log | Picture: $picture, bounds: $dstRect"
            )
        }
    }

    /**
     * Seed engines have no view in this tree, so null is returned for them. Other cards yield the
     * smart view, or the error layout when no smart view exists.
     */
    private fun resolveSmartOrEngineView(): View? {
        val engine = engine
        if (engine == null || !engine.isSeedCardEngine) {
            if (smartView == null && errorStatLayoutView != null) {
                return errorStatLayoutView
            } else {
                return smartView
            }
        }
        return null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs a load deferred for empty bounds once layout has produced bounds, then clears it so
        // it runs only once.
        if (reloadTask != null && !mCardBounds.isEmpty) {
            LogUtils.d(TAG, logCardInfo() + "onLayout: " + mCardBounds + ", need reload")
            reloadTask?.accept(true)
            reloadTask = null
        }
    }

    override fun setCardBounds(cardBounds: Rect) {
        // Accepts only the first non-empty bounds; once set, later calls are ignored, so bounds
        // never change through this method.
        if ((mCardBounds.isEmpty) && !cardBounds.isEmpty) {
            mCardBounds.set(cardBounds)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Card", TAG, ("${logCardInfo()}setCardBounds $cardBounds, caller:${Debug.getCallers(5)}")
                )
            }
            if (reloadTask != null && !mCardBounds.isEmpty) {
                LogUtils.d(
                    TAG,
                    logCardInfo() + "setCardBounds: " + mCardBounds + ", need reload"
                )
                reloadTask?.accept(true)
                reloadTask = null
            }
        }
    }

    /**
     * Detaching the listener first keeps the released manager from calling back into this view.
     */
    private fun releaseCardStateManager() {
        if (mAppSuggestCardStateManager != null) {
            mAppSuggestCardStateManager!!.removeStateListener(mAppSuggestCardStateListener)
        }
        mAppSuggestCardStateManager = null
        LogUtils.i(TAG, "releaseCardStateManager")
    }


    /**
     * Kept as a field so the same instance is added in initCardStateManager and removed in
     * releaseCardStateManager; a new lambda at either place would not match.
     */
    private val mAppSuggestCardStateListener: (CardDisPlayStateForEngine) -> Unit =
        { cardDisPlayStateForEngine ->
            AppSuggestNopaddingHelper.notifyCardDisplayState(
                this, cardDisPlayStateForEngine
            )
        }

    override fun sendMessage(data: String?) {
        cardModelWrapper.sendMessage(data)
    }

    companion object {
        private const val TAG = "LauncherCardView-Common"
    }

    /**
     * Returns a fixed message when no model exists, otherwise a tag built from the model's type,
     * id, host and bound view together with this view.
     */
    override fun logCardInfo(): String? {
        if (cardModelWrapper.cardModel == null) {
            return "card model is null."
        }
        return CardConstant.logCardTag(
            cardModelWrapper.cardModel?.type,
            cardModelWrapper.cardModel?.cardId,
            cardModelWrapper.cardModel?.hostId, cardModelWrapper.cardModel?.cardView, this
        )
    }

}
