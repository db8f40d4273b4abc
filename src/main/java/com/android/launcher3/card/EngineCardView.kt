/*
 * Hosts a card whose content view comes from a card engine and swaps between three kinds of child:
 * a DefaultCardView loading placeholder, the engine's view, and an error layout. Engine results
 * arrive through the OnLoadCallback methods (onSuccess, onError, onFirstFrame, onSizeChange). Most
 * of them end in handleGetViewCallback, which may defer the view during a drag, attaches it with
 * theme-card sizing, and then calls playSmartCardAnimator to fade from the old child to the new
 * one. Snapshot flags decide when drawScreenshotForSeedCardIfNeeded paints mViewScreenshot over
 * the card. mResetDrawPicFlagForCache clears the draw flag after a swap and triggers
 * cacheCardElement. cacheCardElement stores a screenshot Picture in FoldDeviceCardRecorder on a
 * helper executor, and only for seed-card engines.
 */
package com.android.launcher3.card

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.os.Bundle
import android.os.Debug
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children

import com.android.common.LauncherApplication
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LightOsCardFeatureUtil
import com.android.launcher.SwitchStateRenderer
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.layout.WrapAdaptiveCardViewContainer
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.card.appsuggestnopadding.CardDisplayState
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.android.launcher3.card.utils.DragListenerHelper
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.popup.PopupViewUtil
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.util.CellAndSpan
import com.android.launcher3.views.ListenerView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.EngineManner
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.card.util.ConfigInfoCoverUtil
import com.oplus.quickstep.utils.ChoreographerUtil

import garsatia.app.AppCard
import garsatia.app.Card
import garsatia.app.OnLoadCallback

/**
 * Implements OnLoadCallback so the engine reports its load results straight to this view. Some
 * paths cast this to TitleCardView and CommonCardView, so a concrete subclass must be both when
 * those paths run.
 */
abstract class EngineCardView : LauncherCardView, OnLoadCallback {

    /**
     * Read through its isSeedCardEngine, isNormalCardEngine, isQuickCardEngine and isErrorCode
     * checks. While it is null, every engine-specific branch is skipped; for example, onSuccess
     * then does not set mInitLoad.
     */
    var engine: EngineManner? = null

    /**
     * 加载指定卡片失败时的错误提示布局。
     */
    var errorStatLayoutView: View? = null

    /**
     * 卡片初始化加载动画。
     */
    private var initAnimator: AnimatorSet? = null

    /**
     * 当前系统配置。
     */
    private var mCurConfiguration: Configuration? = null

    /**
     * Set by setDrawPicForDrag. While it is true, the snapshot is drawn for both seed and normal
     * engines.
     */
    private var mDrawPicForDrag = false

    /**
     * Seed engines only: keeps the snapshot drawn while the parent view is replaced. onFirstFrame
     * clears it.
     */
    private var mDrawPicForParentReplace = false

    /**
     * 是否需要绘制卡片截图快照。
     */
    var mDrawWithPic = false

    /**
     * Seed engines only: draws the snapshot regardless of drag or parent replacement, until
     * setForceDrawPic(false).
     */
    private var mForceDrawPic = false

    /**
     * 卡片是否已初始化加载完毕。
     *
     * @see [setInitLoad]
     */
    var mInitLoad = false
    var mOldViewScreenshot: Picture? = null

    // 视图快照。
    var mViewScreenshot: Picture? = null
    /**
     * Gates playInitAnimator. enableCacheView sets it to true before calling showLoadingIfNeed, so
     * on that path the placeholder is added without its own fade-in.
     */
    private var shouldPlayCardAnimator = false

    /**
     * 智能卡片切换动画是否已结束。
     */
    private var smartCardAnimEnd = false

    /**
     * The view currently treated as card content; it may be the error layout.
     * handleGetViewCallback sets it and the end of playSmartCardAnimator can reset it. It is
     * compared by identity to detect a re-delivered view.
     */
    private var smartView: View? = null

    var mOldViewScreenshotLock: Any = Any()
    /**
     * Holds the view and load code that handleGetViewCallback deferred during a local drag. It is
     * registered on the DragController at most once.
     */
    val mDragListener: DragListenerHelper = DragListenerHelper(this)
    /**
     * Lets enableCacheView show the loading placeholder only while it is true.
     */
    private var isShowDefaultView = true
    /**
     * The last target_size passed on by onSizeChange, starting at -1. For sizes 2, 2, 4 in a row,
     * only 2 and then 4 are passed on to the card model.
     */
    private var mLastChangeSize = -1

    /**
     * 重置截图绘制标记并缓存卡片的runnable。
     */
    val mResetDrawPicFlagForCache: Runnable = Runnable {
        // Posted about one frame after playSmartCardAnimator finishes, or returns early for an
        // unchanged view.
        LogUtils.d(
            "Card",
            TAG,
            "mResetDrawPicFlagForCache run " + logCardInfo()
        )
        // The snapshot flag is turned off before the redraw so the next frame shows the live
        // content; the cache step then records the new state.
        markDrawWithPic(false)
        invalidate()
        // 卡片缓存。
        cacheCardElement()
    }

    val shotPaint: Paint by lazy { Paint() }

    val shotPath: Path by lazy { Path() }

    /**
     * All four constructors pass their arguments straight to LauncherCardView; fields only get
     * their declared initial values.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes)


    /**
     * 缓存卡片元素。
     */
    override fun cacheCardElement() {
        // 卡片缓存。
        if (!FoldDeviceCardRecorder.isEnable(this)) {
            // Caching needs FoldDeviceCardRecorder to be enabled for this view and the card's page
            // to be visible according to shouldShowCard. If either fails, the call only logs.
            LogUtils.d(
                "Card",
                TAG,
                "cacheCardElement skip for is not Large Display Device"
            )
            return
        }

        if (!shouldShowCard()) {
            LogUtils.d("Card", TAG, "cacheCardElement skip for InVisible page")
            return
        }

        // The bitmap-to-Picture work runs on UI_HELPER_EXECUTOR rather than the calling thread.
        // Item info and the card model are read from that executor thread.
        OplusExecutors.UI_HELPER_EXECUTOR
            .execute {
                val cardRecorder = FoldDeviceCardRecorder
                val keyByCardInfo = cardRecorder.getKeyByCardInfo(getItemInfo())
                var isCachedSuccess = false
                // 仅种子卡缓存截图
                if (engine?.isSeedCardEngine == true) {
                    // Only seed-card engines get a Picture cached. For other engines
                    // isCachedSuccess stays false and the task only logs.
                    var picture: Picture? = null
                    val bitmap = cardModel.cardModel?.getCardScreenshot()
                    if (bitmap != null) {
                        // A fully transparent screenshot is not converted, so picture stays null
                        // and nothing is stored.
                        if (BitmapUtils.isTransparent(bitmap)) {
                            LogUtils.d("Card", TAG, "cacheCardElement pic is isTransparent")
                        } else {
                            // The Picture is built with the card's corner radius array from
                            // getRadiusArr().
                            picture = BitmapUtils.bitmapToPicture(
                                bitmap,
                                getRadiusArr()
                            )
                        }
                    }
                    if (picture != null) {
                        cardRecorder.cacheCardPic(getItemInfo(), picture)
                        isCachedSuccess = true
                    }
                }

                // The engine category is computed only for the log line.
                val engineType = EngineMannerFactory.getCategory(
                    getItemInfo().mCardType
                )
                val info = logCardInfo()
                LogUtils.d(
                    "Card",
                    TAG,
                    "cacheCardElement isCachedSuccess: " + isCachedSuccess + " key: " + keyByCardInfo +
                        ", engine type:" + engineType + " info:" + info
                )
            }
    }

    /**
     * 清除卡片缓存的元素。
     */
    public override fun clearCardCachedElement() {
        // Removes whatever FoldDeviceCardRecorder holds for this item. The caller chain (five
        // frames) is gathered only when debug logging is on, because Debug.getCallers is costly.
        val recorder = FoldDeviceCardRecorder
        val itemInfo = getItemInfo()
        recorder.clearSpecifiedCardCaches(itemInfo)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Card",
                TAG,
                "clearCachedCardPicture, " + logCardInfo() + ", caller: " + Debug.getCallers(
                    5
                )
            )
        }
    }

    /**
     * 通过Settings处理卡片编辑信息的同步。
     *
     * @param newView 新加载的卡片视图
     */
    fun dealWidgetCodeInSettings(newView: View?) {
        // The package name falls back to an empty string when the item info, its target component
        // or the package name is null; that string is still passed to the feature check.
        val targetComponentName: String
        val itemInfo = getItemInfo()
        targetComponentName = if (itemInfo == null || getItemInfo()
                .targetComponent == null || getItemInfo()
                .targetComponent.packageName == null
        ) {
            ""
        } else {
            getItemInfo().targetComponent.packageName
        }
        if (!FeatureOption.isSupportCardSettingDragSync(targetComponentName)) {
            LogUtils.d(TAG, "dealWidgetCodeInSettings return")
            return
        }
        // Runs DEL_WIDGET_CODE_DELAY (5000 ms) later on this view's handler. The widget code is
        // read from the new view's R.id.card_widget_code tag. The task stops unless
        // Settings.Secure already holds a non-empty value under that name, and only then deletes
        // the Settings.Secure row whose name matches.
        postDelayed(Runnable run@{
            val newWidgetCode: String?
            if (newView != null) {
                newWidgetCode = newView.getTag(R.id.card_widget_code)?.toString()
            } else {
                newWidgetCode = null
            }
            val startWidgetCode = Settings.Secure.getString(
                context.contentResolver, newWidgetCode
            )
            // A missing or empty stored value means there is nothing to delete.
            if (!(startWidgetCode != null && startWidgetCode.length > 0)) {
                return@run
            }
            if (newWidgetCode != null && newWidgetCode.length > 0) {
                val urlString = Settings.Secure.CONTENT_URI
                val whereArgs = arrayOf(newWidgetCode)
                // count is the number of rows removed; it is used only for logging.
                val count = context.contentResolver
                    .delete(urlString, "name=?", whereArgs)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "dealWidgetCodeInSettings: newWidgetCode=" + newWidgetCode +
                            ", oldWidgetCode=" + startWidgetCode + ", count=" + count
                    )
                }
            }
        }, DEL_WIDGET_CODE_DELAY)
    }

    /**
     * 拖拽、父视图替换或强制绘制时，为种子卡绘制缓存的截图；拖拽时也为普通卡绘制缓存的截图。
     *
     * @param canvas 绘制所传的canvas。
     */
    fun drawScreenshotForSeedCardIfNeeded(canvas: Canvas) {
        // Seed engines draw the snapshot when any of the three flags is set, normal engines only
        // while dragging. For example, a normal engine with only mForceDrawPic set draws nothing.
        val shouldScreenshotForSeedCard =
            (mDrawPicForDrag || mDrawPicForParentReplace || mForceDrawPic)
                && engine?.isSeedCardEngine == true
        val shouldDrawForNormal = mDrawPicForDrag && engine?.isNormalCardEngine == true
        if (shouldScreenshotForSeedCard || shouldDrawForNormal) {
            val viewScreenshot = mViewScreenshot
            // The Picture is checked first because a destroyed Picture throws when it is touched.
            // It is then drawn into mCardBounds.
            if (viewScreenshot != null && !viewScreenshot.isDestroyed()) {
                canvas.drawPicture(viewScreenshot, mCardBounds)
            }
        }
    }

    /**
     * Used when the card model already owns a created engine view. With the recorder enabled and
     * caching requested, that view is moved into this card and the snapshot flag is set so the
     * cached picture can cover it. Otherwise the placeholder path runs unless
     * showMultiLandHoldView() returns true.
     */
    override fun enableCacheView(cardModel: CardModel, enableCache: Boolean) {
        if (FoldDeviceCardRecorder.isEnable(this)) {
            if (enableCache) {
                val itemInfo = this.getItemInfo()
                var cacheViewForCreated: View? = null
                if (itemInfo != null && cardModel.card != null) {
                    val engineType: Int = EngineMannerFactory.getCategory(cardModel.type)
                    val cardView: View? = cardModel.card?.getView()
                    if (cardView != null) {
                        // The view is detached from its old parent first, because addView throws
                        // IllegalStateException for a child that already has a parent.
                        val oldParent = cardView.parent as? ViewGroup
                        oldParent?.removeView(cardView)
                        // Carries the loaded state over from the previous TitleCardView host, so a
                        // view that was already loaded does not count as empty here.
                        if (oldParent is TitleCardView) {
                            setInitLoad(oldParent.mInitLoad)
                            LogUtils.i(
                                TAG,
                                logCardInfo() + "enableCacheView, prevTitleCardView's state mInitLoad=" + oldParent.mInitLoad
                            )
                        }
                        addView(cardView)
                        // The snapshot stays on until mResetDrawPicFlagForCache or the placeholder
                        // timeout turns it off.
                        markDrawWithPic(true)
                        invalidate()
                    }
                    LogUtils.d(
                        "Card",
                        TAG,
                        "enableCacheView category:" + engineType + ", cacheViewForCreated:" + cardView + ", info: " + itemInfo
                    )
                    cacheViewForCreated = cardView
                }
                // The placeholder is shown only when no engine view could be moved in.
                if (!showMultiLandHoldView() && isShowDefaultView && cacheViewForCreated == null) {
                    shouldPlayCardAnimator = true
                    showLoadingIfNeed()
                }
                return
            }
        }
        // This path runs when the recorder is off for this view or caching was not requested.
        if (!showMultiLandHoldView() && isShowDefaultView) {
            shouldPlayCardAnimator = true
            showLoadingIfNeed()
        }
    }

    /**
     * indexOfChild gives -1 for a view that is not a child, including null, so this is true only
     * while the error layout is attached here.
     */
    override fun errorStatLayoutViewShowing(): Boolean {
        return indexOfChild(errorStatLayoutView) >= 0
    }

    override fun getCard(): Card? {
        val cModel = cardModel
        return cModel?.cardModel?.card
    }

    // 截图不可用时，通过getViewScreenshot(false,true)重新生成快照
    override fun getCardViewBitmap(): Bitmap? {
        val viewScreenshot = mViewScreenshot
        return if (viewScreenshot != null && !viewScreenshot.isDestroyed()) {
            val screenshot = mViewScreenshot
            if (screenshot != null) BitmapUtils.pictureToBitmap(screenshot) else null
        } else {
            getViewScreenshot(false, true)
        }
    }

    /**
     * Theme cards call initSpans on their config and map the size with
     * LauncherCardUtil.sizeToSpan. Other cards search the configs of their service id (an empty
     * string when mServiceId is null) for the first one whose size equals the argument. They
     * return its spans with cell -1,-1, or null when no config matches.
     */
    override fun getCellAndSpanBySize(size: Int): CellAndSpan? {
        if (getItemInfo().isThemeCard) {
            val cardConfigInfo: CardConfigInfo? =
                CardManager.getInstance().getCardConfigInfo(getItemInfo().mCardType)
            if (cardConfigInfo != null) {
                LogUtils.d(
                    TAG,
                    "getCellAndSpanBySize size:" + size + ", initSpans"
                )
                cardConfigInfo.initSpans()
            }
            return LauncherCardUtil.sizeToSpan(size)
        }

        var cardConfigInfo: CardConfigInfo? = null
        for (
        configInfo: CardConfigInfo in CardManager.getInstance().getCardConfigInfoList(
            getItemInfo().mServiceId ?: ""
        )
        ) {
            if (configInfo.size == size) {
                cardConfigInfo = configInfo
                break
            }
        }
        if (cardConfigInfo != null) {
            cardConfigInfo.initSpans()
            return CellAndSpan(-1, -1, cardConfigInfo.spanX, cardConfigInfo.spanY)
        }
        return null
    }

    /**
     * 获取当前卡片的大小。
     */
    override fun getCurrentCardSize(): Int {
        // Theme cards read the size from smartView; other cards use the size of their card type's
        // config. The result is -1 when there is no config.
        val isAdaptiveCard: Boolean = getItemInfo().isThemeCard
        if (isAdaptiveCard) {
            return ThemeCardUtils.getThemeCardSize(smartView)
        }
        val cardConfigInfo: CardConfigInfo? =
            CardManager.getInstance().getCardConfigInfo(getItemInfo().mCardType)
        if (cardConfigInfo != null) {
            return cardConfigInfo.size
        }
        return -1
    }

    override fun getDefaultCard(): DefaultCardView? {
        return defaultCard
    }

    override fun getInitAnimator(): Animator? {
        return initAnimator
    }

    /**
     * The base value is 2; subclasses may override it.
     */
    open fun getSize(): Int {
        return 2
    }

    override fun getSmartView(): View? {
        return smartView
    }

    /**
     * 获取当前卡片支持多尺寸的大小列表。
     */
    override fun getSupportedMorphSizeList(): List<Int>? {
        // Theme cards ask the card model. Other cards list the size of each config under the
        // service id in list order, duplicates included. An unknown service id gives an empty
        // list, which supportMultiSize treats as not multi-size.
        if (getItemInfo().isThemeCard) {
            val cModel = cardModel
            return cModel.getSupportedMorphSizeList()
        }
        val result: MutableList<Int> = ArrayList()
        val cardConfigInfoList: List<CardConfigInfo> =
            CardManager.getInstance().getCardConfigInfoList(
                getItemInfo().mServiceId ?: ""
            )
        for (info in cardConfigInfoList) {
            result.add(info.size)
        }
        return result
    }

    /**
     * Runs only on tablets, for theme cards backed by an AppCard; onConfigurationChanged calls it
     * after an orientation change. It tells the card its new size string (built from the spans)
     * together with the first child's pixel width and height.
     */
    private fun handleThemeCard() {
        if (!AppFeatureUtils.isTablet()) {
            return
        }
        val cardInfo = getTag() as? LauncherCardInfo
        if (cardInfo != null && cardInfo.isThemeCard) {
            val appCard = getCard() as? AppCard ?: return
            val childView = if (childCount > 0) getChildAt(0) else null
            // The size is read inside the posted task instead of right away. A detached child or a
            // zero width or height is skipped rather than sent.
            childView?.post {
                val bundle = Bundle()
                bundle.putString(
                    "card_size",
                    ThemeCardUtils.changeCardSizeToString(
                        (getTag() as LauncherCardInfo).getSpanX(),
                        (getTag() as LauncherCardInfo).getSpanY()
                    )
                )
                if (childView.isAttachedToWindow && childView.width > 0 && childView.height > 0) {
                    bundle.putInt("card_width", childView.width)
                    bundle.putInt("card_height", childView.height)
                    LogUtils.d(TAG, "onConfigurationChanged onSizeChange bundle:" + bundle)
                    appCard.onSizeChange(childView, bundle)
                } else {
                    LogUtils.d(
                        TAG,
                        "onConfigurationChanged onSizeChange view width or height is 0 or childView not Attached To Window"
                    )
                }
            }
        }
    }

    /**
     * Fills in the inflated error layout. 1x2 cards hide the identifier container. Other cards
     * load the group icon, using the same placeholder drawable while loading and on failure, and
     * set the card name as title. A null config leaves the layout as inflated; the retry click
     * listener is attached in every case.
     */
    fun handleErrorLayout(errorView: View, cardConfigInfo: CardConfigInfo?) {
        val title = errorView.findViewById<TextView>(R.id.identifier_title)
        val icon = errorView.findViewById<ImageView>(R.id.identifier_icon)
        if (cardConfigInfo != null) {
            if (is1x2Card()) {
                val identifierContainer =
                    errorView.findViewById<View?>(R.id.assistant_identifier_container)
                identifierContainer?.setVisibility(GONE)
            } else {
                val resourceUri =
                    ConfigInfoCoverUtil.buildResourceUri(cardConfigInfo.packageName, cardConfigInfo.groupIcon)
                icon?.let {
                    ConfigInfoCoverUtil.loadImage(
                        mContext,
                        resourceUri,
                        it,
                        R.drawable.ic_loading_icon_placeholder,
                        R.drawable.ic_loading_icon_placeholder
                    )
                }
                val cardName = cardConfigInfo.getCardNameFromConfig(mContext)
                title?.text = cardName
            }
        }
        // Retry on tap: a new transparent placeholder fades in over the error view, and a new card
        // id is allocated and written to the database. A new card model is then created for the
        // updated item info and bound, created and resumed in that order.
        errorView.setOnClickListener { v: View? ->
            // 初始化卡片，重新请求卡片。
            val currentDefaultCardView = initDefaultCardView()
            // It starts fully transparent so playSmartCardAnimator can fade it in from 0.
            currentDefaultCardView.setAlpha(0f)
            defaultCard = currentDefaultCardView
            if (isSuggestCardNoBg()) {
                initCardLoadingBg()
            }
            playSmartCardAnimator(v, currentDefaultCardView)
            LogUtils.i(
                TAG,
                logCardInfo() + "error view is clicked, errorView=" + errorView + ", defaultCardView=" + currentDefaultCardView
            )
            // 重新申请卡片id再建卡。
            getItemInfo().mCardId = CardManager.getInstance().allocateCardId(getItemInfo().mCardType)
            // Without a reachable launcher the new card id is kept only in memory, not saved.
            val launcher = getLauncher()
            if (launcher != null) {
                launcher.modelWriter?.updateItemInDatabase(getItemInfo())
            }
            // The creation callback ignores both arguments; load results come back through
            // bindView(this).
            setCardModel(
                CardManager.getInstance().createCard(
                    getItemInfo(),
                    LauncherApplication.getAppContext(), false
                ) { _, _ -> }
            )
            val cardModel1 = cardModel
            if (cardModel1 != null) {
                cardModel1.bindView(this)
                cardModel1.create()
                cardModel1.resume(true)
            }
        }
    }

    /**
     * Handles a view delivered by the engine, with code 1000 on success or an engine error code.
     * It returns true only after the view is attached and its swap animation has started. It
     * returns false when the view is deferred during a drag, blocked by permission, already shown
     * or null, or when the card model is bound to another attached CommonCardView.
     */
    override fun handleGetViewCallback(view: View?, code: Int): Boolean? {
        val logInfo = logCardInfo()
        // onSuccess passes 1000, so that code is logged as "success".
        val code1: Any = if (code == 1000) "success" else code
        val vTag: Any? = smartView?.getTag(R.id.card_error)
        val cardType = view?.getTag(R.id.card_error)
        LogUtils.d(
            "Card",
            TAG,
            ("" + logInfo + "handleGetViewCallback: " + code1 + ",smartViewTAg:"
                + vTag + ", viewTag:" + cardType + ", smartView = " + smartView + ", view = " + view + ", parent = " + view?.parent)
        )

        // 如果当前正在拖拽，则延后处理
        val mLauncher = getLauncher()
        if (mLauncher != null) {
            val mDragController: DragController<*> = mLauncher.getDragController()
            // Only a local (non-global) drag defers the view, and only once some smartView exists.
            // The listener keeps just the latest view and code, so a second callback during the
            // same drag replaces the first.
            if (smartView != null && mDragController.isDragging()
                && !mDragController.isGlobalDragging()
            ) {
                LogUtils.d(
                    "Card",
                    TAG,
                    logCardInfo() + "handleGetViewCallback: isDragging, handle later. return"
                )
                // 避免多次add
                if (!mLauncher.getDragController().hasDragListener(mDragListener)) {
                    mLauncher.getDragController().addDragListener(mDragListener)
                }
                mDragListener.content = view
                mDragListener.loadCode = code
                return false
            }
        }

        if (smartView != null && !CardPermissionManager.getInstance().isPermissionAllowed()) {
            // 有权限才加载智慧卡片，不管是哪种状态
            return false
        }

        // incorrectBound means the model's card view is a different, attached CommonCardView, so
        // another view is the bound host. incorrectSubscribed means this card is detached while
        // the model's subscribed view is attached. Either one sends the call to the rebind branch
        // at the end.
        val mCardView = cardModel?.cardModel?.cardView as? CommonCardView
        val mSubscribedCardView: View? = cardModel?.cardModel?.subscribedCardView as? CommonCardView
        val incorrectBound = (mCardView != null
            && mCardView.isAttachedToWindow() && mCardView != this)
        val incorrectSubscribed =
            !isAttachedToWindow && mSubscribedCardView != null && mSubscribedCardView.isAttachedToWindow
        if (!incorrectBound && !incorrectSubscribed) {
            // The current smartView delivered again while already a child here, or a null view, is
            // not re-added. The call only tries the suggest-no-padding state change, and only when
            // a state manager exists, no surface drag animation runs and the state is not
            // COMPACT_NO_TITLE.
            if ((smartView === view && smartView?.parent === this) || view == null) {
                if (mAppSuggestCardStateManager != null) {
                    val state: Any = mAppSuggestCardStateManager?.getState() ?: "null"
                    LogUtils.i(
                        TAG, ("ready tryChangeCardStateBySuggestNoPadding getState:" + state
                            + ",info:" + logCardInfo())
                    )
                    // 拖拽动效未运行时再改变状态
                    if (!DragSurfaceAnimHelper.isSurfaceAnimRunning()) {
                        if (mAppSuggestCardStateManager?.getState() != CardDisplayState.COMPACT_NO_TITLE) {
                            tryChangeCardStateBySuggestNoPadding()
                        }
                    }
                }
                return false
            }
            LogUtils.d(
                TAG,
                logCardInfo() + "handleGetViewCallback: addView, view=" + view + " background " + view.getBackground()
            )
            // Any leftover switch-state animation fraction is zeroed before the new content is
            // added.
            if (isSuggestCardNoBg() && mSwitchStateDrawParam.mAnimationFraction > 0.0f) {
                mSwitchStateDrawParam.mAnimationFraction = 0.0f
            }
            // The view is detached from any earlier parent, because addView rejects a child that
            // already has one.
            val parent = view.getParent()
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            // Adaptive cards take their size from the view, or from the item's spans when the view
            // reports -1. Inside a WrapAdaptiveCardViewContainer, a view already registered for
            // that size is removed first so each size keeps one view. The new view is then
            // registered and the title and editable flag refreshed. It is added with width data[0]
            // and height data[1].
            if (isAdaptiveCard()) {
                var cardViewContainer: WrapAdaptiveCardViewContainer? = null
                val parentContainer: Any? = getParent()
                if (parentContainer is WrapAdaptiveCardViewContainer) {
                    cardViewContainer =
                        parentContainer
                }
                var newCardSize =
                    ThemeCardUtils.getThemeCardSize(view)
                if (newCardSize == -1) {
                    newCardSize = LauncherCardUtil.getSizeBySpan(
                        getItemInfo().getSpanX(),
                        getItemInfo().getSpanY()
                    )
                    LogUtils.d(TAG, "handleGetViewCallback size:" + newCardSize)
                }
                if (cardViewContainer != null) {
                    if (cardViewContainer.multiSizeViewManager
                        .isContain(newCardSize)
                    ) {
                        LogUtils.d(
                            TAG, "handleGetViewCallback removeView:"
                                + cardViewContainer.multiSizeViewManager.getViewsByCardSize(
                                newCardSize
                            )
                        )
                        this.removeView(
                            cardViewContainer.multiSizeViewManager
                                .getViewsByCardSize(newCardSize)
                        )
                    }
                    cardViewContainer.multiSizeViewManager.addView(
                        newCardSize,
                        view
                    )
                    setThemeCardName(view)
                    getItemInfo().isEditable = ThemeCardUtils.getThemeCardEditable(view)
                }
                val data =
                    LauncherCardUtil.calculateMultiSizeViewParamThemeCard(
                        newCardSize, getItemInfo().screenId, this
                    )
                this.addView(view, FrameLayout.LayoutParams(data[0], data[1]))
                LogUtils.d(
                    TAG,
                    logCardInfo() + "handleGetViewCallback: addView isThemeCard size:" + newCardSize + ",newVewParam:" + data.contentToString() + ", view=" + view
                )
            } else {
                // 把成功的view添加到卡片中。
                addView(view)
            }
            // smartView points at the new view before the animation starts; the end listener
            // compares against it to decide which child to remove.
            setSmartView(view)
            if (isSuggestCardNoBg()) {
                // A no-padding card whose view is still unmeasured (0x0) is treated as preloading,
                // unless it is the error layout or the launcher is rebinding. It is hidden and not
                // animated until its initialized signal arrives. If mIsCardInitializedReceived is
                // still false after CARD_INITIALIZED_MISSED_HANDLE_DELAY (5000 ms), the task shows
                // smartView and fades it in over the default card.
                if (cardModel.supportCardNoPadding() == true && view.getWidth() == 0 && view.getHeight() == 0
                    && view != errorStatLayoutView && !getItemInfo().mIsLauncherReBind
                ) {
                    val isSurfaceAnimRunning =
                        DragSurfaceAnimHelper.isSurfaceAnimRunning()
                    // During a drag surface animation the view stays visible and the received flag
                    // is left as it is, but the 5-second fallback is still scheduled.
                    if (!isSurfaceAnimRunning) {
                        getItemInfo().mIsCardInitializedReceived = false
                        view.setVisibility(View.INVISIBLE)
                    }

                    Executors.MAIN_EXECUTOR.postDelayed(Runnable {
                        LogUtils.d(
                            TAG, logCardInfo() + "handleGetViewCallback preload delay end," +
                                "mIsCardInitializedReceived: " + getItemInfo().mIsCardInitializedReceived
                        )
                        if (!getItemInfo().mIsCardInitializedReceived) {
                            LogUtils.e(
                                TAG, logCardInfo() +
                                    "handleGetViewCallback CARD_INITIALIZED not received"
                            )
                            smartView?.setVisibility(View.VISIBLE)
                            playSmartCardAnimator(defaultCard, smartView)
                        }
                    }, CARD_INITIALIZED_MISSED_HANDLE_DELAY)
                    LogUtils.i(
                        TAG, logCardInfo() +
                            "handleGetViewCallback preload not playSmartCardAnimator isSurfaceAnimRunning = " + isSurfaceAnimRunning
                    )
                } else {
                    playSmartCardAnimator(view)
                }
            } else {
                playSmartCardAnimator(view)
            }
            // Only quick-card engines with a non-error code cache their instant card, so an error
            // layout is not cached this way.
            if (engine != null && engine?.isErrorCode(code) == false) {
                if (engine?.isQuickCardEngine == true) {
                    cardModel.cardModel?.cacheInstantCard()
                }
            }
            return true
        }
        if (LogUtils.isLoggableWarn()) {
            LogUtils.w(
                "Card",
                TAG,
                (logCardInfo() + "handleGetViewCallback: Incorrect bound of subscribed, incorrectBound: " + incorrectBound + ", incorrectSubscribed: " + incorrectSubscribed
                    + ", boundCardView: " + mCardView + " subscribedCardView: " + mSubscribedCardView)
            )
        }
        // This card keeps its current content; the view the model is bound to is asked to rebind
        // instead.
        if (mCardView != null) {
            mCardView.rebindCardIfNeeded(true)
        }
        return false
    }

    /**
     * Uses the model's inner card view as error content when one exists. Otherwise it inflates
     * loading_error_layout, fills it with handleErrorLayout and marks it as new. Only for a new
     * layout is the model paused, destroyed, unsubscribed and released after the view is handed
     * over; hasReleased stores the result of release. onError makes sure this runs on the main
     * thread.
     */
    fun handleOnError(code: Int) {
        errorStatLayoutView = cardModel.cardModel?.getInnerCardView()
        var addNewErrorView = false
        if (errorStatLayoutView == null) {
            val layoutInflater = LayoutInflater.from(context)
            // It is inflated without a parent; its layout params are assigned when
            // handleGetViewCallback adds it.
            val errorView: View = layoutInflater.inflate(R.layout.loading_error_layout, null, false)
            val configInfo: CardConfigInfo? = CardManager.getInstance().getCardConfigInfo(getCardType())
            handleErrorLayout(errorView, configInfo)
            errorStatLayoutView = errorView
            addNewErrorView = true
        }
        val logInfo = logCardInfo()
        LogUtils.i(
            "Card", TAG, (logInfo + "onError: errorStatLayoutView=" + errorStatLayoutView)
        )
        handleGetViewCallback(errorStatLayoutView, code)
        if (addNewErrorView) {
            val mCardModel1 = cardModel
            mCardModel1.pause()
            mCardModel1.destroy()
            mCardModel1.unSubscribed()
            hasReleased = mCardModel1.release(false)
        }
    }

    /**
     * ViewGroups skip their own onDraw by default; clearing willNotDraw makes this view's drawing
     * pass run.
     */
    override fun initCardAfterInflate() {
        setWillNotDraw(false)
    }

    // 卡片类型为82或83时，加载背景设置为透明
    open fun initCardLoadingBg() {
        val itemInfoTag = getItemInfo()
        if (itemInfoTag.mCardType == 83 || itemInfoTag.mCardType == 82) {
            // defaultCard must already be set, since !! throws otherwise. Both callers assign it
            // just before this call.
            defaultCard!!.setDefaultCardViewTransparent()
        }
    }

    //卡片默认视图
    fun initDefaultCardView(): DefaultCardView {
        // It is inflated against this view only to get layout params, attached by hand, and given
        // the card radius. Once its initial callback fires, a task waits PICTURE_DRAW_TIME_OUT
        // (3000 ms) and then turns off the snapshot flag if it is still on, so a cached picture
        // cannot cover the card indefinitely.
        val defaultView: View =
            LayoutInflater.from(mContext)
                .inflate(R.layout.default_card_view, this, false)
        val defaultCardView = defaultView as DefaultCardView
        defaultCardView.setRadius(mRadius)
        addView(defaultCardView)
        defaultCardView.initial {
            Executors.MAIN_EXECUTOR.handler.postDelayed({
                LogUtils.d(TAG, "initDefaultCardView, " + logCardInfo())
                if (mDrawWithPic) {
                    markDrawWithPic(false)
                    invalidate()
                }
            }, PICTURE_DRAW_TIME_OUT)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, (logCardInfo() + "initDefaultCardView, " + defaultCardView)
            )
        }
        return defaultCardView
    }

    override fun isAdaptiveCard(): Boolean {
        return getItemInfo().isThemeCard
    }

    override fun isContentEmpty(): Boolean {
        // The card counts as empty until setInitLoad(true) runs.
        return !mInitLoad
    }

    // 访问已释放的Picture会抛出IllegalStateException
    fun Picture.isDestroyed() : Boolean {
        return try {
            // Reading width is used as a probe; only IllegalStateException counts as destroyed.
            this.width
            false
        } catch (e: IllegalStateException) {
            true
        }
    }

    override fun isInitLoaded(): Boolean {
        return mInitLoad
    }

    override fun isLauncherHost(): Boolean {
        return false
    }

    /**
     * The base class reports itself as a title card; subclasses may override this.
     */
    open fun isTitleCard(): Boolean {
        return true
    }

    override fun isViewScreenshotValid(): Boolean {
        val viewScreenshot = mViewScreenshot
        return viewScreenshot != null && !viewScreenshot.isDestroyed()
    }

    override fun markDrawWithPic(enable: Boolean) {
        mDrawWithPic = enable
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The configuration is copied so the baseline for onConfigurationChanged does not change
        // with the live resources object.
        mCurConfiguration = Configuration(getResources().getConfiguration())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val curConfiguration = mCurConfiguration
        if (curConfiguration != null) {
            // diff returns a bit mask of the fields that changed, and setTo moves the baseline so
            // each change is seen only once. Only orientation changes go on to handleThemeCard.
            // Before the first attach the baseline is null and changes are ignored.
            val changeConfig = curConfiguration.diff(newConfig)
            curConfiguration.setTo(newConfig)
            val orientationDiff = changeConfig and ActivityInfo.CONFIG_ORIENTATION
            if (orientationDiff != 0) {
                // 屏幕方向变化
                handleThemeCard()
            }
        }
    }

    override fun onError(code: Int, message: String) {
        LogUtils.i(
            "Card", TAG,
            (logCardInfo() + "onError: code = " + code + ", message = " + message)
        )
        // The engine may report from any thread. Off the main looper the handling is submitted to
        // MAIN_EXECUTOR; otherwise it runs inline. message is only logged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Executors.MAIN_EXECUTOR.submit(Runnable { handleOnError(code) })
        } else {
            handleOnError(code)
        }
    }

    override fun onFirstFrame(view: View?) {
        LogUtils.i(
            "Card",
            TAG,
            (logCardInfo() + "onFirstFrame: view = " + view + ", engine:" + engine + ", mDrawPicForDrag:" + mDrawPicForDrag + ", mDrawPicForParentReplace:" + mDrawPicForParentReplace)
        )
        // For seed engines the first rendered frame ends the parent-replace snapshot and marks the
        // card as loaded. postInvalidate also works when this is called off the UI thread. Other
        // engines only log here.
        if (engine?.isSeedCardEngine == true) {
            setDrawPicForParentReplace(false)
            setInitLoad(true)
            postInvalidate()
        }
    }

    override fun onPreview(view: View) {
        LogUtils.d(
            "Card", TAG, (logCardInfo() + "onPreview: ")
        )
    }

    override fun onSizeChange(data: Bundle) {
        val targetSize: Int =
            data.getInt("target_size")
        if (getItemInfo().isThemeCard && smartView != null && targetSize != -1) {
            LogUtils.d(
                TAG,
                "onSizeChange data:" + data + ", mLastChangeSize:" + mLastChangeSize
            )
            // Repeated requests for the same size reach the card model only once.
            if (targetSize != mLastChangeSize) {
                mLastChangeSize = targetSize
                cardModel.onSizeChange(smartView, data)
            }
        }
    }

    override fun onSuccess(view: View) {
        val version = CardManager.getInstance().getInstantCardEngineVersion()

        val vtag: Any? = view.getTag(R.id.card_error)

        LogUtils.i(
            "Card", TAG,
            (logCardInfo() + "onSuccess: view = " + view + ", viewtag = " + vtag + ", engine = " + engine + ", supportNoPadding:" + cardModel.cardModel?.supportCardNoPadding() + ", version:" + version)
        )

        // Records the engine version and the no-padding flag on the card info; the casts assume
        // the tag is a LauncherCardInfo.
        if (cardModel.cardModel?.supportCardNoPadding() == true) {
            (getTag() as LauncherCardInfo).setInstantEngineVersion(version)
            (getTag() as LauncherCardInfo).mIsCardSupportNoPadding = true
        }

        // Non-seed engines count as loaded as soon as a view succeeds; seed engines wait for
        // onFirstFrame.
        if (engine != null && engine?.isSeedCardEngine == false) {
            setInitLoad(true)
        }
        // Suggest cards without background need this view to be both a TitleCardView and a
        // CommonCardView, or the casts throw. The view helper is reset first, then the state
        // manager set up, then the wrapper measured at the current size, and finally the
        // placeholder's shimmer rect updated.
        if (isSuggestCardNoBg()) {
            // 初始化代理
            val titleCardView = this as TitleCardView
            titleCardView.initOrResetSuggestNoPaddingViewHelper()

            // 初始化状态管理器
            (this as CommonCardView).initCardStateManager()

            titleCardView.mSuggestNoPaddingViewWrapper?.onMeasure(titleCardView.getWidth(), titleCardView.getHeight())

            defaultCard?.updateShimmerRect()
        }

        // 处理widget code
        dealWidgetCodeInSettings(view)
        // An adaptive card whose new view has a different size while the container's resize or
        // reverse animation runs bypasses handleGetViewCallback and playSmartCardAnimator. The
        // view is put into its size slot at scale 0 with a top-left pivot. smartView is not
        // replaced, only brought to the front.
        val oldCardSize = ThemeCardUtils.getThemeCardSize(smartView)
        val newCardSize = ThemeCardUtils.getThemeCardSize(view)
        val cardViewContainer = getParent() as? WrapAdaptiveCardViewContainer
        val resizeAnimManager = cardViewContainer?.mResizeAnimManager
        val isResizeAnimOrReverseRunning: Boolean = resizeAnimManager != null &&
                (resizeAnimManager.isResizeAnimRunning || resizeAnimManager.isReverseAnimRunning)
        if (isAdaptiveCard() && oldCardSize != newCardSize && isResizeAnimOrReverseRunning) {
            if (cardViewContainer != null) {
                val newViewParam = LauncherCardUtil.calculateMultiSizeViewParamThemeCard(
                    newCardSize, getItemInfo().screenId,
                    this
                )
                val params1 = FrameLayout.LayoutParams(
                    newViewParam[0], newViewParam[1]
                )
                view.setPivotX(0f)
                view.setPivotY(0f)
                view.setScaleX(0f)
                view.setScaleY(0f)
                LogUtils.i(
                    TAG,
                    "onSuccess: view newCardSize:" + newCardSize + ", newVewParam:" + newViewParam.contentToString()
                )
                // removeView ignores a view that is not a child, so the view can be re-added with
                // new params either way. An older view for the same size is dropped so each size
                // keeps one view.
                this.removeView(view)
                if (cardViewContainer.multiSizeViewManager.isContain(newCardSize)) {
                    this.removeView(
                        cardViewContainer.multiSizeViewManager.getViewsByCardSize(
                            newCardSize
                        )
                    )
                }
                this.addView(view, params1)
                smartView?.bringToFront()
                cardViewContainer.multiSizeViewManager.addView(newCardSize, view)
                setThemeCardName(view)
                getItemInfo().isEditable = ThemeCardUtils.getThemeCardEditable(view)
            }
        } else {
            // The usual path, using the success code 1000.
            LogUtils.d(TAG, logCardInfo() + "onSuccess: view handleGetViewCallback")
            handleGetViewCallback(view, 1000)
        }
    }


    open fun onSuggestNoPaddingChanged() {
        LogUtils.i(TAG, ("onSuggestNoPaddingChanged"))
        // A layout pass is requested so measuring picks up the changed no-padding mode.
        requestLayout()
    }


    override fun onSurfaceAllAnimEnd(dragSource: Int) {
        super.onSurfaceAllAnimEnd(dragSource)
        LogUtils.d(TAG, ("onSurfaceAllAnimEnd update doOnEnd"))
        // State changes skipped while surface animations ran are retried once all of them have
        // ended.
        this.tryChangeCardStateBySuggestNoPadding()
    }


    override fun onSurfaceAllAnimStart(dragSource: Int) {
        super.onSurfaceAllAnimStart(dragSource)
        val defaultCard = this.defaultCard
        val smart = smartView
        LogUtils.i(
            TAG,
            "onSurfaceAllAnimStart defaultCard=" + defaultCard + ",smart=" + smart
        )

        // Suggest cards without background drop their loading placeholder as soon as surface
        // animations start.
        if (isSuggestCardNoBg()) {
            val currentDefaultCard = this.defaultCard
            if (currentDefaultCard != null) {
                removeView(currentDefaultCard)
                this.defaultCard = null
            }
        }
    }


    override fun onUpdateData() {
        // Caching waits 300 ms after a data update, on this view's handler.
        postDelayed(Runnable {
            cacheCardElement()
        }, 300L)
    }

    open fun onVisibilityChange(visibility: Int) {
        // setVisibility routes here, so subclasses can intercept visibility changes; the base
        // class just applies the value.
        super.setVisibility(visibility)
    }

    open fun playSmartCardAnimator(newView: View) {
        // The old view is the child at index 0, or null when there are no children.
        val oldView = if (childCount > 0) getChildAt(0) else null
        playSmartCardAnimator(oldView, newView)
    }

    override fun setDrawPicForDrag(draw: Boolean) {
        // Only the change from true to false triggers a redraw, to remove the snapshot; turning
        // the flag on does not redraw by itself.
        val changed = mDrawPicForDrag != draw
        mDrawPicForDrag = draw
        if (!mDrawPicForDrag && changed) {
            postInvalidate()
        }
    }

    override fun setDrawPicForParentReplace(drawPicForParentReplace: Boolean) {
        this.mDrawPicForParentReplace = drawPicForParentReplace
    }

    override fun setForceDrawPic(force: Boolean) {
        mForceDrawPic = force
    }

    open fun setInitLoad(initLoad: Boolean) {
        LogUtils.d(TAG, "setInitLoad initLoad=" + initLoad + ",mInitLoad=" + mInitLoad)
        // oldFlag is evaluated before mInitLoad changes. When the two suggest-no-background checks
        // differ at that moment, onSuggestNoPaddingChanged requests a layout.
        val oldFlag = isSuggestCardNoBgNoInit() != isSuggestCardNoBgInit()
        mInitLoad = initLoad
        if (oldFlag) {
            onSuggestNoPaddingChanged()
        }
    }

    override fun setScaleToFit(scaleToFit: Float) {
        val animator = initAnimator
        // The new scale is applied unless an init animator is running. The animator's end
        // listener restores mScaleToFit itself.
        if (animator == null || !animator.isRunning()) {
            super.setScaleToFit(scaleToFit)
        }
    }

    override fun setSmartView(smartview: View?) {
        smartView = smartview
    }

    /**
     * If the stored edit title counts as not renamed compared with the view's title, the view's
     * title is applied and saved through setCardNameAndUpdateDb. Otherwise the stored title is
     * kept and only copied into the item info's title.
     */
    fun setThemeCardName(view: View) {
        val itemInfo = getItemInfo()
        val themeCardTitle = LauncherCardUtil.getAppEditCardTitle(
            itemInfo,
            context
        )
        val smartViewName = ThemeCardUtils.getThemeCardTitle(view)
        val isNotRenamed =
            LauncherCardUtil.isNotRenamed(themeCardTitle, smartViewName)
        if (isNotRenamed) {
            this.setCardNameAndUpdateDb(smartViewName)
        } else {
            this.setCardName(themeCardTitle)
            getItemInfo().title = themeCardTitle
        }
    }

    override fun setVisibility(visibility: Int) {
        // Every visibility change goes through onVisibilityChange.
        onVisibilityChange(visibility)
    }

    /**
     * True when the card's page index is among the workspace's visible pages. Stack items use
     * their stack group's screen id and fall back to the current page when no group is found. For
     * example, a card on page 2 with pages 0 and 1 visible gives false. Without a launcher the
     * result is always true.
     */
    override fun shouldShowCard(): Boolean {
        var itemPageIndex: Int
        val launcher = getLauncher()
        return if (launcher != null) {
            val currentPageIndex = launcher.getWorkspace().getCurrentPage()
            if (getItemInfo() != null) {
                if (getItemInfo().mIsStackItem) {
                    // 卡堆中的卡片，获取卡堆所在的页面
                    val stackGroupView = StackUtils.Views.getStackGroupView(
                        launcher, this
                    )
                    val holderScreenId = stackGroupView?.mInfo?.screenId
                    itemPageIndex = if (holderScreenId != null) {
                        launcher.getWorkspace().getPageIndexForScreenId(holderScreenId)
                    } else {
                        currentPageIndex
                    }
                } else {
                    itemPageIndex = launcher.getWorkspace()
                        .getPageIndexForScreenId(getItemInfo().screenId)
                }
            } else {
                itemPageIndex = currentPageIndex
            }
            val isPageVisible =
                launcher.getWorkspace().getVisiblePageIndices().contains(itemPageIndex)
            if (isPageVisible) {
                true
            } else {
                LogUtils.i(
                    "Card",
                    TAG,
                    "resumeCard but card is NOT at this page, atPage = " + itemPageIndex +
                        ", currentPage = " + currentPageIndex
                )
                false
            }
        } else {
            true
        }
    }

    /**
     * 展示默认卡片视图。
     */
    override fun showLoadingIfNeed() {
        // Acts only when neither content nor a placeholder exists. The placeholder fades in
        // through playSmartCardAnimator(null, placeholder) only if shouldPlayCardAnimator was
        // still false; it is then set to true.
        if (smartView == null && defaultCard == null) {
            LogUtils.d(
                "Card", TAG,
                (logCardInfo() + "showLoadingIfNeed:")
            )
            val currentDefaultCardView = initDefaultCardView()
            defaultCard = currentDefaultCardView
            initCardLoadingBg()
            if (!shouldPlayCardAnimator) {
                shouldPlayCardAnimator = true
                currentDefaultCardView.setAlpha(0f)
                playSmartCardAnimator(null, currentDefaultCardView)
            }
        }
    }

    /**
     * 判断卡片是否支持多尺寸。
     */
    override fun supportMultiSize(): Boolean {
        // Each failed check returns false at once: suggest card without background, simple mode,
        // resizing disabled or the lite card feature, or the old tablet layout. Then each config
        // of the service whose setting option is enabled must support syncing during drag. The
        // card also needs at least two morph sizes; for example, sizes [2] give false and [2, 4]
        // give true.
        if (isSuggestCardNoBg()) {
            LogUtils.d(
                TAG,
                logCardInfo() + "supportMultiSize mIsCardSupportNoPadding"
            )
            return false
        }
        val mLauncherModeManager = LauncherModeManager.getInstance()
        if (mLauncherModeManager.isInSimpleMode()) {
            return false
        }
        if (AppFeatureUtils.isResizeCardDisable || LightOsCardFeatureUtil.isLiteCardFeatureEnabled()) {
            LogUtils.d(TAG, logCardInfo() + "supportMultiSize isResizeCardDisable")
            return false
        }
        //若为平板老版布局，则不能多尺寸
        if (TabletUpgradeNewLayoutHelper.isOldLayout()) {
            LogUtils.d(
                TAG,
                logCardInfo() + " tablet old layout card not support multisize."
            )
            return false
        }
        val cardServiceId: String? = getItemInfo().mServiceId
        if (cardServiceId != null) {
            for (cardConfig in CardManager.getInstance().getCardConfigInfoList(cardServiceId)) {
                if (CardManager.getInstance().isCardSettingOptionEnable(cardConfig.type)) {
                    // && binds tighter than ||, so this reads as (engine present, not quick,
                    // package supports drag sync) or (quick engine and supportSyncDataWhenDrag()).
                    // With a null engine both sides are false, and a config with the setting
                    // option enabled makes the method return false.
                    val supportSyncDataWhenDrag =
                        engine != null && engine?.isQuickCardEngine == false
                            && FeatureOption.isSupportCardSettingDragSync(cardConfig.packageName)
                            || (engine?.isQuickCardEngine == true && supportSyncDataWhenDrag())
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            (logCardInfo() + " isCardSettingOptionEnable cardConfig.type:" + cardConfig.type + ",supportCardSettingDragSync:" + supportSyncDataWhenDrag + ",engine:" + engine + ",supportSyncDataWhenDrag:" + supportSyncDataWhenDrag())
                        )
                    }
                    if (!supportSyncDataWhenDrag) {
                        return false
                    }
                }
            }
        }
        val morphSizeList: List<Int>? = getSupportedMorphSizeList()
        return morphSizeList != null && morphSizeList.size >= 2
    }

    /**
     * 卡片初始化完成、拖拽动效未运行且不是长按中的卡片时，按桌面状态切换为SPREAD。
     */
    fun tryChangeCardStateBySuggestNoPadding() {
        LogUtils.d(
            TAG,
            "tryChangeCardStateBySuggestNoPadding mInitLoad=" + mInitLoad +
                "，isrun=" + DragSurfaceAnimHelper.isSurfaceAnimRunning()
        )
        if (isSuggestCardNoBg() && mInitLoad
            && !DragSurfaceAnimHelper.isSurfaceAnimRunning()
        ) {
            // 不是长按操作的卡片
            if (PopupViewUtil.getLongPressedView(getLauncher()) != this) {
                val launcher = getLauncher()
                val state = launcher?.getStateManager()?.state
                // The launcher state is mapped to a display state and only SPREAD is applied. Any
                // other result, or a missing launcher, leaves the manager's state unchanged.
                val newState = if (state != null) AppSuggestNopaddingHelper.transformLaunchStateToDisplayState(
                    state,
                    mAppSuggestCardStateManager
                ) else null
                if (newState === CardDisplayState.SPREAD) {
                    LogUtils.i(
                        TAG, logCardInfo() + "tryChangeCardStateBySuggestNoPadding: setState SPREAD and resume state:" + getLauncher()?.getStateManager()?.state
                    )
                    mAppSuggestCardStateManager?.setState(newState)
                }
            }
        }
    }

    /**
     * 播放智能卡片视图切换动画。
     *
     * @param oldView 旧视图
     * @param newView 新视图
     */
    override fun playSmartCardAnimator(
        oldView: View?, newView: View?
    ) {
        // The end listener captures handledOldView and removes it once the animation is over.
        var handledOldView = oldView
        // Runs on every call, including the early return for an unchanged view.
        tryChangeCardStateBySuggestNoPadding()
        // An unchanged view needs no animation; the snapshot reset still runs about one frame (16
        // ms) later.
        if (oldView == newView) {
            LogUtils.d(
                "Card", TAG + logCardInfo(),
                "playSmartCardAnimator: no need anim for newView = oldView"
            )
            ChoreographerUtil.postFrameCallbackDelay({ this.mResetDrawPicFlagForCache.run() }, 16)
            return
        }
        val mLauncher = getLauncher()
        if (mLauncher != null) {
            val dragLayer = mLauncher.getDragLayer()
            if (newView != null) {
                // The new view is hidden before any deferral so it shows only through the fade.
                // Without a launcher nothing past the log runs, and the views keep their alpha.
                newView.setAlpha(0f)
            }
            // While this card is not VISIBLE and a ListenerView sits on the drag layer (searched
            // from the top down), the whole call is replayed once that view closes.
            if (getVisibility() != VISIBLE) {
                // 卡片不可见且有ListenerView显示时，等其关闭后再播放
                for (i in dragLayer.getChildCount() - 1 downTo 0) {
                    if (dragLayer.getChildAt(i) is ListenerView) {
                        LogUtils.d(
                            "Card", TAG + logCardInfo(),
                            "playSmartCardAnimator: but ListenerView is showing."
                        )
                        val multiWindowSelectorView =
                            dragLayer.getChildAt(i) as ListenerView
                        multiWindowSelectorView.addCustomCloseListener {
                            playSmartCardAnimator(
                                oldView,
                                newView
                            )
                        }
                        return
                    }
                }
            }
        }

        LogUtils.i(
            "Card", TAG, (("playSmartCardAnimator: ") + newView
                + ", oldView = " + oldView)
        )

        val mLauncher1 = getLauncher()
        if (mLauncher1 != null) {
            if (oldView == newView) {
                handledOldView = null
            }
            // When a theme card replaces its placeholder, the AppCard receives onSizeChange for
            // smartView with the placeholder's pixel width and height and the span size string.
            val isOldDefaultCard = handledOldView is DefaultCardView
            if (isOldDefaultCard) {
                val itemView = getTag()
                val cardInfo: LauncherCardInfo? = if (itemView is LauncherCardInfo) itemView else null
                if (cardInfo != null && cardInfo.isThemeCard) {
                    val cardTmp: Card? = getCard()
                    val appCard: AppCard? = if (cardTmp is AppCard) cardTmp else null
                    if (appCard != null) {
                        val bundle = Bundle()
                        val cardSize: String = ThemeCardUtils.changeCardSizeToString(
                            (getTag() as LauncherCardInfo).getSpanX(),
                            (getTag() as LauncherCardInfo).getSpanY()
                        )
                        if (oldView != null) {
                            bundle.putInt("card_width", oldView.getWidth())
                        }
                        if (oldView != null) {
                            bundle.putInt("card_height", oldView.getHeight())
                        }
                        bundle.putString("card_size", cardSize)
                        LogUtils.d(
                            TAG, "playSmartCardAnimator onSizeChange bundle:"
                                + bundle
                        )
                        val currentSmartView = smartView
                        if (currentSmartView != null) appCard.onSizeChange(currentSmartView, bundle)
                    }
                }
            }
            val animators = AnimatorSet()

            // In the toggle-bar state, outside a switch-layout apply, the delete-icon fraction
            // animates from 0 to getDeleteIconShowFraction and redraws each frame. If the launcher
            // is back in NORMAL when it ends, the fraction is reset to 0.
            if (isOldDefaultCard && mLauncher1.isInState(LauncherState.TOGGLE_BAR)
                && !LayoutSettingsHelper.isInApplySwitchLayout()
            ) {
                val deleteIconAlphaAnimator = ValueAnimator.ofFloat(
                    0f, SwitchStateRenderer.WidgetStateSwitchDrawParam.getDeleteIconShowFraction(
                        this
                    )
                )
                deleteIconAlphaAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                    mSwitchStateDrawParam.mAnimationFraction = animation.getAnimatedValue() as Float
                    this.invalidate()
                })
                deleteIconAlphaAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val launcher = getLauncher()
                        if (launcher != null && launcher.isInState(LauncherState.NORMAL)) {
                            mSwitchStateDrawParam.mAnimationFraction = 0f
                            this@EngineCardView.invalidate()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })

                // A placeholder keeps its running AnimatorSet in its tag (set below), so the
                // earlier fade is cancelled before the new one starts.
                val tag = handledOldView?.getTag()
                val oldAnimator: Animator? = if (tag is Animator) tag else null
                if (oldAnimator != null) {
                    // 取消旧视图上未结束的动画
                    oldAnimator.cancel()
                }
                animators.play(deleteIconAlphaAnimator)
            }

            // The new view fades from 0 to 1; during the container's convert animation it is set
            // straight to 1. For suggest cards an outgoing placeholder fades the opposite way, so
            // at 0.25 the new view is at 0.25 and the placeholder at 0.75.
            val alpha = ValueAnimator.ofFloat(0f, 1f)
            alpha.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                val cardContainer = getParent() as? WrapCardViewContainerBase
                if (cardContainer != null && cardContainer.isInConvertAnim) {
                    if (newView != null) {
                        newView.setAlpha(1f)
                    }
                } else {
                    if (newView != null) {
                        newView.setAlpha(animation.getAnimatedValue() as Float)
                    }
                }
                if (LauncherCardUtil.isSuggestCard(getTag()) && oldView is DefaultCardView) {
                    oldView.setAlpha(1 - (animation.getAnimatedValue() as Float))
                }
            })
            animators.play(alpha)

            // Only swaps that involve a placeholder take time. Content-to-content swaps use 0 ms,
            // but the end listener still runs.
            val duration =
                if ((oldView is DefaultCardView || newView is DefaultCardView)) getSmartViewAnimDuration().toLong() else 0L
            animators.setDuration(duration)
            if (newView is DefaultCardView) {
                animators.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT)
            } else {
                animators.setInterpolator(
                    AnimationConstant.PATH_INTERPOLATOR_7
                )
            }
            animators.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG, logCardInfo() + "playSmartCardAnimator#doOnEnd, children: " + this@EngineCardView.children.toList()
                        )
                    }
                    // 移除旧视图。
                    if (handledOldView != null && smartView != handledOldView) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                TAG, logCardInfo() + "playSmartCardAnimator, removeView: " + handledOldView.toString()
                            )
                        }
                        removeView(handledOldView)
                        // 子视图过多时移除残留的DefaultCardView
                        if (childCount > 2) {
                            for (i in 0 until (childCount - 1)) {
                                val view = getChildAt(i)
                                if (view is DefaultCardView) {
                                    if (LogUtils.isLoggableInfo()) {
                                        LogUtils.i(
                                            TAG,
                                            logCardInfo() + "playSmartCardAnimator: child=" + view + ", remove this defaultCardView"
                                        )
                                    }
                                    removeView(view)
                                    break
                                }
                            }
                        }
                    }
                    // When the error layout is the current content, the old view is removed and
                    // smartView reset to null. With smartView null, the drag deferral and the
                    // permission check in handleGetViewCallback do not apply to the next view.
                    if (handledOldView != null && smartView == errorStatLayoutView) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                TAG, logCardInfo() + "playSmartCardAnimator: removeView: " + handledOldView + ", smartView: " + smartView
                            )
                        }
                        removeView(handledOldView)
                        setSmartView(null)
                    }
                    // A placeholder that is not the incoming view is removed and forgotten, so
                    // showLoadingIfNeed can create a new one later.
                    if (defaultCard != null && defaultCard != newView) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(
                                TAG,
                                logCardInfo() + "playSmartCardAnimator: remove default card, " + defaultCard
                            )
                        }
                        removeView(defaultCard)
                        defaultCard = null
                    }
                    smartCardAnimEnd = true

                    invalidate()

                    // The snapshot flag is reset and the card cached one frame (16 ms) after the
                    // swap.
                    ChoreographerUtil.postFrameCallbackDelay({ mResetDrawPicFlagForCache.run() }, 16)
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            "Card", TAG, (logCardInfo() + "playSmartCardAnimator, onAnimationEnd, newView=" + newView + ", oldView=" + oldView + ", " + (this@EngineCardView.children.toList()))
                        )
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            val defaultCardView: DefaultCardView? =
                (if (newView is DefaultCardView) newView else null)
            if (defaultCardView != null) {
                // A placeholder stores its AnimatorSet in its tag so a later swap can cancel it.
                defaultCardView.setTag(animators)
            }
            animators.start()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, logCardInfo() + "playSmartCardAnimator, duration: " + animators.duration
                )
            }
            // While a drag surface animation runs, end() jumps to the final values and runs the
            // end listener right away.
            if (DragSurfaceAnimHelper.isSurfaceAnimRunning()) {
                animators.end()
            }
        }
    }

    /**
     * 播放初始化动画。
     */
    open fun playInitAnimator() {
        // Does nothing unless shouldPlayCardAnimator was set by showLoadingIfNeed or
        // enableCacheView.
        if (!shouldPlayCardAnimator) {
            LogUtils.d(
                "Card", TAG,
                "it's need to play card initial animation."
            )
            return
        }
        val mLauncher = getLauncher()
        if (mLauncher != null) {
            initAnimator = AnimatorSet()
            val grid = mLauncher.getDeviceProfile()
            val wap = grid.appWidgetScale
            // The card scales from 0.8 to the smaller appWidgetScale axis; for example, scales of
            // 0.9 and 0.95 give 0.8 → 0.9. It fades from 0 to 1 at the same time, over 400 ms.
            val scale =
                Math.min(wap.x, wap.y)
            val animatorAlpha = ObjectAnimator.ofFloat(
                this, ALPHA,
                0f, 1f
            )
            val animatorScale = ObjectAnimator.ofFloat(
                this,
                LauncherAnimUtils.SCALE_PROPERTY, CARD_ANIMATION_SCALE_START, scale.toFloat()
            )
            initAnimator?.let {
                it.playTogether(animatorAlpha, animatorScale)
                it.setDuration(INIT_ANIM_DURATION)
                it.setInterpolator(
                    AnimationConstant.PATH_INTERPOLATOR_1
                )
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // setScaleToFit skips updates while this animator runs, so the end handler
                        // applies the latest mScaleToFit. Clearing initAnimator lets later
                        // setScaleToFit calls take effect directly.
                        setScaleX(mScaleToFit)
                        setScaleY(mScaleToFit)
                        initAnimator = null
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
                it.start()
            }

        }
    }

    companion object {
        private const val CARD_ANIMATION_SCALE_START = 0.8f
        /**
         * How long a preloaded, hidden no-padding view waits for its initialized signal before it
         * is forced visible.
         */
        private const val CARD_INITIALIZED_MISSED_HANDLE_DELAY = 5000L
        /**
         * Delay before stale widget-code rows are removed from Settings.Secure.
         */
        private const val DEL_WIDGET_CODE_DELAY = 5000L
        const val FRAME_DELAY = 16L
        private const val INIT_ANIM_DURATION = 400L
        /**
         * Longest time the snapshot stays drawn after the placeholder initialises.
         */
        private const val PICTURE_DRAW_TIME_OUT = 3000L
        const val RESET_DRAW_PICTURE_DELAY_FRAMES = 16
        private const val TAG = "LauncherCardView-Engine"
    }
}
