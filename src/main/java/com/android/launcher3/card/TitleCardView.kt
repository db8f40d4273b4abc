/*
 * A launcher card view that keeps a title under its content and clips that content to rounded
 * corners with an ALPHA_8 mask bitmap. dispatchDraw opens a layer and stores its count in
 * mSaveLayoutCount, children and any snapshot are drawn into it, and clipSmoothRoundCorner must
 * come after it to apply the mask with DST_IN and restore that count. onLayout rebuilds the mask
 * when size or card bounds change and drops it while grid animations run. For suggest cards
 * without a background, title alpha, visibility, padding, loading background and compact styles go
 * to a SuggestNoPaddingViewWrapper, which initOrResetSuggestNoPaddingViewHelper creates or
 * releases from many entry points. presetSnapshot and tryMakeSnapshot share mSnapshot and
 * mWaitUiData, so a snapshot covers the card until fresh content has been captured.
 */
package com.android.launcher3.card

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Trace
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.android.common.util.IconUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.card.appsuggestnopadding.CardDisplayState
import com.android.launcher3.card.appsuggestnopadding.ISuggestNoPaddingView
import com.android.launcher3.card.appsuggestnopadding.SuggestCompactBgView
import com.android.launcher3.card.appsuggestnopadding.SuggestNoPaddingViewWrapper
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackSnapshotHelper
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.google.gson.JsonElement
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.TraceHelper
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.CategoryChangeHelper
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.card.manager.domain.model.CardViewType
import com.oplus.graphics.OplusPath
import com.oplus.quickstep.utils.ChoreographerUtil

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import garsatia.app.InstantCard
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

class TitleCardView : CommonCardView, CloseAppFadeInAnimUpdater.TitleFadeInTarget, ISuggestNoPaddingView {

    /**
     * Non-null only while isSuggestCardNoBg() held at the last
     * initOrResetSuggestNoPaddingViewHelper call. Overrides that forward to it fall back to the
     * base class, or only log a warning, when it is null.
     */
    var mSuggestNoPaddingViewWrapper: SuggestNoPaddingViewWrapper? = null

    // Card title helper
    private var mCardNameHelper = CardNameHelper(this)

    /**
     * onCardCategoryGet notifies this helper through a post, and only when a known category
     * actually changes.
     */
    private val categoryChangeHelper = CategoryChangeHelper(this)

    /**
     * Card bounds recorded by createClipSmoothRoundBitmap, which onLayout compares with cardBounds
     * to decide whether the mask is stale.
     */
    private var mLastCardBound = Rect()
    /**
     * Paint for the mask bitmap; clipSmoothRoundCorner sets its xfermode to DST_IN before each
     * draw.
     */
    private var mMaskBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPaint = Paint()

    /**
     * View-sized ALPHA_8 mask with an opaque rounded rect at the card bounds. It is null before
     * the first build, after detach and while a grid animation runs.
     */
    private var mBitmap: Bitmap? = null

    /**
     * Set by presetSnapshot and cleared by the post in tryMakeSnapshot or by a reset. While it is
     * true, dispatchDraw paints mSnapshot over the live content.
     */
    private var mWaitUiData = false
    private var mSnapshot: Bitmap? = null

    /**
     * When this is null, notifyCardExitLongPress skips the card unless it is forced.
     */
    private var mPopupItemMsg: JsonElement? = null

    /**
     * Asked on every dispatchDraw; returning true draws mSnapshot even when mWaitUiData is false.
     */
    private var mDrawWithSnapshotCallback: (() -> Boolean)? = null

    /**
     * Width and height at the last mask rebuild in onLayout, used to detect size changes.
     */
    private var mLastWidth = 0
    private var mLastHeight = 0
    /**
     * Save count returned by saveLayer in dispatchDraw; clipSmoothRoundCorner restores to it, so
     * both must run in that order within one draw.
     */
    private var mSaveLayoutCount = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * After base init, outline clipping is enabled and the 1x2 card radius is derived from the
     * device profile's icon size. Without a launcher the radius keeps its previous value.
     */
    override fun init(context: Context?) {
        super.init(context)
        setClipToOutline(true)
        val launcher = getLauncher()
        if (launcher != null) {
            val deviceProfile = launcher.getDeviceProfile()
            mOnePlusTwoCardRadius = IconUtils.getOnePlusTwoCardRadius(getContext(),
                deviceProfile.icon().iconSizePx).toInt()
        }
        LogUtils.d(TAG, "init: mOnePlusTwoCardRadius=$mOnePlusTwoCardRadius")
    }

    /**
     * The wrapper is made or released before the base class reacts, so any override the base class
     * reaches sees the new wrapper state.
     */
    override fun onSuggestNoPaddingChanged() {
        initOrResetSuggestNoPaddingViewHelper()
        super.onSuggestNoPaddingChanged()
    }

    /**
     * After the base class stores the model, the wrapper is re-evaluated so that it matches
     * isSuggestCardNoBg() for the new model.
     */
    override fun setCardModel(cardModel: CardModel) {
        super.setCardModel(cardModel)
        val isAttached = isAttachedToWindow()
        val launcher = getLauncher()
        val state = launcher?.getStateManager()?.getState()
        val info = getItemInfo()
        LogUtils.d(TAG, "setCardModel this=$this, attach=$isAttached,state = $state info = $info")
        initOrResetSuggestNoPaddingViewHelper()
    }

    /**
     * The new child is reported to the wrapper, if there is one, and is then clipped by
     * clipCardView with a radius chosen for its type.
     */
    override fun addView(view: View?) {
        super.addView(view)
        LogUtils.d(TAG, "addView view=$view")
        if (view != null) {
            mSuggestNoPaddingViewWrapper?.onAddChildView(view)
        }
        clipCardView(view)
    }

    /**
     * Produces a snapshot from a key built from the item info and from this view; tryMakeSnapshot
     * calls it.
     */
    private var mOnViewReady: ((Int, CommonCardView) -> Bitmap?)? = null

    /**
     * Only stores the callback. Passing null stops tryMakeSnapshot from capturing anything.
     */
    fun getSnapshotOnReady(onViewReady: ((Int, CommonCardView) -> Bitmap?)?) {
        mOnViewReady = onViewReady
    }

    /**
     * True only while the snapshot callback runs, so dispatchDraw does not paint the previous
     * mSnapshot into a snapshot taken from this view.
     */
    private var mSavingSnapshot = false

    /**
     * Once the base class has cached its elements, a snapshot is attempted so a stored snapshot
     * can be refreshed.
     */
    override fun cacheCardElement() {
        super.cacheCardElement()
        tryMakeSnapshot()
    }

    /**
     * Needs a callback and a smart view whose width and height are both non-zero. For example, a
     * 0x300 smart view captures nothing and leaves mWaitUiData as it was. The flag is cleared in a
     * post, so it drops on a later main-loop turn rather than during the current draw or layout.
     */
    private fun tryMakeSnapshot() {
        if (mOnViewReady != null) {
            val width = getSmartView()?.width ?: 0
            val height = getSmartView()?.height ?: 0
            if (width != 0 && height != 0) {
                mOnViewReady?.let {
                    mSavingSnapshot = true
                    mSnapshot = it(StackSnapshotHelper.generateSnapshotKey(getItemInfo()), this)
                    mSavingSnapshot = false
                }
                post { mWaitUiData = false }
            }
        }
    }

    /**
     * Stores the popup message that notifyCardExitLongPress checks; null counts as no popup.
     */
    override fun setCardPopupItem(msg: JsonElement?) {
        mPopupItemMsg = msg
    }

    fun getCardPopupItemMsg(): JsonElement? {
        return mPopupItemMsg
    }

    fun getDrawWithSnapshotCallback(): (() -> Boolean)? {
        return mDrawWithSnapshotCallback
    }

    /**
     * dispatchDraw invokes this callback on every frame unless a snapshot is being saved.
     */
    fun setDrawWithSnapshotCallback(callback: (() -> Boolean)?) {
        mDrawWithSnapshotCallback = callback
    }

    /**
     * The title helper is set up only when a card_name child exists and a launcher is reachable.
     */
    override fun initCardAfterInflate() {
        super.initCardAfterInflate()

        val name = findViewById<OplusBubbleTextView>(R.id.card_name)
        if (name != null) {
            var launcher = getLauncher()
            if (launcher != null) {
                mCardNameHelper.initCardName(name, launcher)
            }
        }
    }

    override fun addView(view: View?, lp: ViewGroup.LayoutParams?) {
        super.addView(view, lp)
        LogUtils.d(TAG, "addView2 view=$view")
        if (view != null) {
            mSuggestNoPaddingViewWrapper?.onAddChildView(view)
        }
        clipCardView(view)
    }

    /**
     * Refreshes the title from the app edit title. The refresh is skipped when that title is null
     * or empty, is the literal string "null", or already equals the displayed text.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val newTitle =
            LauncherCardUtil.getAppEditCardTitle(getItemInfo(), getContext())
        if (!newTitle.isNullOrEmpty() && !"null".equals(newTitle) && !newTitle.equals(getLauncherCardName()?.getText().toString())) {
            setCardName(newTitle)
        }
        val parent = getParent()
        LogUtils.d(TAG, "onAttachedToWindow this=" + this + "，parent=" + parent)
    }

    /**
     * Recycling the mask here means the next layout sees mBitmap == null and rebuilds it, or
     * clipSmoothRoundCorner builds it lazily.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mBitmap?.recycle()
        mBitmap = null
        val parent = getParent()
        LogUtils.d(TAG, "onDetachedFromWindow this=$this,parent=$parent")
    }

    /**
     * With a wrapper margin rect, the drawing rect is shrunk by those margins. For example, a
     * 0,0,300,300 drawing rect with margins 10,12,10,12 gives 10,12,290,288. Without a wrapper the
     * base result is used.
     */
    override fun getDeleteIconPadding(outRect: Rect) {
        val paddingRect = mSuggestNoPaddingViewWrapper?.getCompactBgMarginRect()

        if (null != paddingRect) {
            getDrawingRect(outRect)
            outRect.top += paddingRect.top
            outRect.left += paddingRect.left
            outRect.right -= paddingRect.right
            outRect.bottom -= paddingRect.bottom
        } else {
            super.getDeleteIconPadding(outRect)
        }
    }

    /**
     * Right-angle cards skip the mask but still close the layer. The mask is built lazily when it
     * is missing, the view has a positive size and no carousel grid animation runs. While
     * hovering, the focus frame manager's matrix maps the mask onto the hover area; otherwise an
     * identity matrix is used. With no bitmap, the layer is restored unmasked.
     */
    override fun clipSmoothRoundCorner(canvas: Canvas) {
        if (getItemInfo()?.mIsUseRightAngleCard == true) {
            LogUtils.d(TAG, "clipSmoothRoundCorner return mIsUseRightAngleCard is true, cardType="+getCardType())
            canvas.restoreToCount(mSaveLayoutCount)
            return
        }
        if (mBitmap == null && width > 0 && height > 0 && !shouldSkipClipSmoothBitmapRebuild()) {
            mBitmap = createClipSmoothRoundBitmap()
        }
        mBitmap?.let { bitmap ->
            mMaskBitmapPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
            if (hasHoverFlag() && getSmartView() != null) {
                val bitmapMatrix = getFocusFrameAnimManager()?.getHoverBitmapMatrix(
                    RectF(mCardBounds)) ?: Matrix()
                canvas.drawBitmap(bitmap, bitmapMatrix, mMaskBitmapPaint)
            } else {
                canvas.drawBitmap(bitmap, Matrix(), mMaskBitmapPaint)
            }
        }
        // Closes the layer that dispatchDraw opened with saveLayer, so the DST_IN mask cuts only
        // what this card drew. The right-angle early return restores the layer the same way
        // before it skips the mask.
        canvas.restoreToCount(mSaveLayoutCount)
    }

    /**
     * True only when the parent is a CarouselItemContainerView whose grid change animation is
     * running; any other parent gives false.
     */
    private fun shouldSkipClipSmoothBitmapRebuild(): Boolean {
        val parent = getParent()
        val carouselParent = parent as? CarouselItemContainerView
        return carouselParent?.gridChangeAnimRunning == true
    }

    override fun getCardName(): BubbleTextView? {
        return mCardNameHelper.cardName
    }

    /**
     * Cards with a background pull the title up by the area icon's background bottom padding; for
     * example, a padding of 8 gives -8. A suggest card without a background gets 0.
     */
    public override fun getCardNameBottomMargin(): Int {
        if (!isSuggestCardNoBg()) {
            val bottomPadding = getLauncher()?.getDeviceProfile()?.areaIcon()
                ?.areaIconSizeConfig?.mBgPaddingBottom ?: 0
            return -bottomPadding
        }
        return 0
    }

    /**
     * Expects the parent chain ShortcutAndWidgetContainer then CellLayout; any other parent gives
     * null.
     */
    fun getCellLayoutParent(): CellLayout? {
        val viewParent = parent
        val parent = viewParent as? ShortcutAndWidgetContainer
        return parent?.parent as? CellLayout
    }

    /**
     * The values 0.99 and 1.1 match the smoothing factors that createClipSmoothRoundBitmap uses
     * for 1x2 and other cards.
     */
    public override fun getItemFocusRadiusWeight(info: ItemInfo?): Float {
        if (is1x2Card()) {
            return 0.99f
        }
        return 1.1f
    }

    /**
     * For 1x2 cards the radius is recomputed from the grid. Outside a CellLayout both counts are
     * 0, which selects the icon-size path in getOnePlusTwoCardRadius.
     */
    override fun getItemFocusOrHoverRadius(): Float {
        if (is1x2Card()) {
            return getOnePlusTwoCardRadius(
                getCellLayoutParent()?.getCountX() ?: 0, getCellLayoutParent()?.getCountY() ?: 0)
                .toFloat()
        }
        return super.getItemFocusOrHoverRadius()
    }

    /**
     * A column of 0 means no grid is known, so the device profile's icon size is used and row is
     * ignored. Otherwise the icon size comes from getIconSizeTmp(column, row). The result also
     * overwrites the shared radius field that clipCardView uses. Without a launcher the cached
     * value is returned unchanged.
     */
    private fun getOnePlusTwoCardRadius(column: Int, row: Int): Int {
        val launcher = getLauncher()
        if (null != launcher) {
            val deviceProfile = launcher.getDeviceProfile()
            if (column == 0) {
                val iconSize = deviceProfile.icon().iconSizePx
                mOnePlusTwoCardRadius = IconUtils.getOnePlusTwoCardRadius(getContext(), iconSize).toInt()
                LogUtils.d(TAG, logCardInfo() + "getOnePlusTwoCardRadius: mOnePlusTwoCardRadius=" + mOnePlusTwoCardRadius + ", column:$column, iconSize:" + iconSize)
            } else {
                val iconSize = deviceProfile.cellLayout().getIconSizeTmp(column, row)
                mOnePlusTwoCardRadius = IconUtils.getOnePlusTwoCardRadius(getContext(), iconSize).toInt()
                LogUtils.d(TAG, logCardInfo() + "getOnePlusTwoCardRadius: mOnePlusTwoCardRadius=" + mOnePlusTwoCardRadius + ", column:$column, iconSize:$iconSize")
            }
        }

        return mOnePlusTwoCardRadius
    }

    override fun getLastCardBound(): Rect {
        return mLastCardBound
    }

    /**
     * Eight values, an x and a y radius for each of four corners, all set to mRadius, so every
     * corner is rounded equally.
     */
    override fun getRadiusArr(): FloatArray {
        val radii = FloatArray(8)
        for (i in 0 until 8) {
            radii[i] = mRadius.toFloat()
        }
        return radii
    }

    /**
     * The title is measured and the wrapper runs its measure step before the base measure pass.
     * The trace calls bracket the whole pass.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#${logCardInfo()}:onMeasure")
        val launcher = getLauncher()
        if (launcher != null) {
            mCardNameHelper.measureCardName(launcher)
        }
        mSuggestNoPaddingViewWrapper?.onMeasure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Decides after base layout whether the mask must be rebuilt. While a cell layout child
     * animation or a carousel grid animation is running, the mask is dropped and not rebuilt
     * during this pass.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val tag = "$TAG#${logCardInfo()}:onLayout"
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, tag)
        super.onLayout(changed, left, top, right, bottom)

        val width = right - left
        val height = bottom - top
        val launcher = getLauncher()
        val isAnimationRun = if (parent is ShortcutAndWidgetContainer && (parent as ShortcutAndWidgetContainer).parent is OplusCellLayout) {
            ((parent as ShortcutAndWidgetContainer).parent as OplusCellLayout).isChildAnimateRunning().also {
                if (it) {
                    mBitmap?.recycle()
                    mBitmap = null
                }
            }
        } else if (parent is CarouselItemContainerView) {
            (parent as CarouselItemContainerView).gridChangeAnimRunning.also {
                if (it) {
                    mBitmap?.recycle()
                    mBitmap = null
                }
            }
        } else {
            false
        }
        val isStackItem = StackUtils.Views.isStackItem(this)

        // Stack items tolerate up to 2 px of size change and compare only the left edge of the
        // bounds. For example, a width change from 300 to 302 rebuilds a normal card's mask but
        // not a stack item's, because abs(2) > 2 is false.
        var needUpdate = if (isAnimationRun) {
            false
        } else {
            if (isStackItem) {
                (abs(width - mLastWidth) > 2 ||
                    abs(height - mLastHeight) > 2 ||
                    mBitmap == null ||
                    cardBounds.left != mLastCardBound.left)
            } else {
                (width != mLastWidth ||
                    height != mLastHeight ||
                    mBitmap == null ||
                    mLastCardBound != cardBounds)
            }
        }

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                logCardInfo() + "onLayout needUpdateBitmap:" + needUpdate +
                    ", width:" + width + "-" + mLastWidth + ", height:" + height + "-" + mLastHeight +
                    ", mBitmap:" + mBitmap +
                    ", isDragging:" + launcher?.getDragController()?.isDragging() +
                    ", isStackItem:" + isStackItem +
                    ",cardBound:" + cardBounds +
                    ", mLastCardBound:" + mLastCardBound
            )
        }

        // The last width and height are recorded even when creation returns null for a zero size;
        // mBitmap == null then forces another attempt on the next layout. mLastCardBound is
        // updated inside createClipSmoothRoundBitmap.
        if (needUpdate) {
            mBitmap?.recycle()
            mBitmap = createClipSmoothRoundBitmap()
            mLastWidth = width
            mLastHeight = height
        }
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Only alpha is kept in ALPHA_8, so the white paint yields full coverage inside the shape and
     * none outside it. 1x2 cards use the grid radius with smoothing 0.99; other cards use the clip
     * radius for a null child with smoothing 1.1. A plain round rect is used for 1x2 cards when
     * the icon radius setting is round; otherwise a smooth-cornered rect is used.
     */
    private fun createClipSmoothRoundBitmap(): Bitmap? {
        if (width <= 0 || height <= 0) {
            LogUtils.i(TAG, logCardInfo() + "createClipSmoothRoundBitmap  bitmap is null ")
            return null
        }
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.setColor(Color.WHITE)
        var radius = 0f
        var smooth = 0f
        val path = Path()
        if (is1x2Card()) {
            radius = getOnePlusTwoCardRadius(getCellLayoutParent()?.getCountX() ?: 0,
                getCellLayoutParent()?.getCountY() ?: 0).toFloat()
            smooth = 0.99f
        } else {
            radius = getSmartCardClipRadiusCustom(null)
            smooth = 1.1f
        }
        if ((IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) && is1x2Card()) {
            val outRectF = RectF(mCardBounds)
            val drawPath = Path(path)
            drawPath.addRoundRect(outRectF, radius, radius, Path.Direction.CCW)
            canvas.drawPath(drawPath, paint)
        } else {
            (OplusPath(path).addSmoothRoundRect(cardBounds.left.toFloat(), cardBounds.top.toFloat(),
                cardBounds.right.toFloat(), cardBounds.bottom.toFloat(), radius, radius, smooth,
                Path.Direction.CCW))
            canvas.drawPath(path, paint)
        }
        mLastCardBound.set(cardBounds)
        return bitmap
    }

    /**
     * Reports 0 when there is no title view.
     */
    override val titleAlpha: Float get() {
        return getLauncherCardName()?.alpha ?: 0f
    }

    /**
     * Logs the caller stack when shouldPrintAlphaLog flags the change. The wrapper is then brought
     * up to date, and it takes the alpha if it exists; otherwise the base class does.
     */
    override fun setTextAlpha(alpha: Float) {
        if (shouldPrintAlphaLog(alpha, titleAlpha)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, logCardInfo() + "setTextAlpha alpha:" + alpha + ", Callers: " + Debug.getCallers(10))
            }
        }
        initOrResetSuggestNoPaddingViewHelper()
        mSuggestNoPaddingViewWrapper?.setCardTitleAlpha(alpha) ?: super.setTextAlpha(alpha)
    }

    /**
     * The title is shown only when visibility is requested, a title view exists, the view itself
     * allows it, and folder names are not shown in the background. For example, visible = true
     * with background folder names still hides it.
     */
    override fun setTextVisible(visible: Boolean) {
        val text = getLauncherCardName()
        val textVisible = visible && text != null && text.shouldTextBeVisible() &&
            !SizeSpacingConfig.shouldShowFolderNameInBackground()

        initOrResetSuggestNoPaddingViewHelper()
        val wrapper = mSuggestNoPaddingViewWrapper
        if (wrapper != null) {
            wrapper.setTextVisibility(textVisible)
        } else {
            text?.setTextVisibility(textVisible)
        }
    }

    /**
     * Idempotent. Repeated calls while the card is no-background keep the same wrapper instance,
     * and turning the mode off releases and clears it once.
     */
    fun initOrResetSuggestNoPaddingViewHelper() {
        LogUtils.i(TAG,"initOrResetSuggestNoPaddingViewHelper isSuggestCardNoBg=${isSuggestCardNoBg()},mSuggestNoPaddingViewWrapper=${mSuggestNoPaddingViewWrapper}")
        if (isSuggestCardNoBg()) {
            if (mSuggestNoPaddingViewWrapper == null) {
                mSuggestNoPaddingViewWrapper =
                    SuggestNoPaddingViewWrapper(this@TitleCardView)
            }
        } else {
            if (mSuggestNoPaddingViewWrapper != null) {
                mSuggestNoPaddingViewWrapper?.release()
                mSuggestNoPaddingViewWrapper = null
            }
        }
    }

    /**
     * A null result is logged as a warning; getDeleteIconPadding and getCardPadding fall back to
     * the base class in that case.
     */
    override fun getCompactBgMarginRect(): Rect? {
        return mSuggestNoPaddingViewWrapper?.getCompactBgMarginRect().apply {
            if (null == this) {
                LogUtils.w(TAG, "getCompactBgMarginRect wrapper null,check init ")
            }
        }
    }

    /**
     * This and the following style methods each forward to the wrapper; without a wrapper they
     * only log a warning and change nothing.
     */
    override fun initCompactStyle() {
        mSuggestNoPaddingViewWrapper?.initCompactStyle() ?: LogUtils.w(TAG,
            "initCompactStyle wrapper null,check init ")
    }

    override fun convertToCompactStyle() {
        mSuggestNoPaddingViewWrapper?.convertToCompactStyle() ?: LogUtils.w(TAG,
            "convertToCompactStyle wrapper null,check init ")
    }

    override fun convertToCompactNoTitle() {
        mSuggestNoPaddingViewWrapper?.convertToCompactNoTitle() ?: LogUtils.w(TAG,
            "convertToCompactNoTitle wrapper null,check init ")
    }

    override fun initCompactNoTitleStyle() {
        mSuggestNoPaddingViewWrapper?.initCompactNoTitleStyle() ?: LogUtils.w(TAG,
            "initCompactNoTitleStyle wrapper null,check init ")
    }

    override fun convertToSpreadStyle() {
        mSuggestNoPaddingViewWrapper?.convertToSpreadStyle() ?: LogUtils.w(TAG,
            "convertToSpreadStyle wrapper null,check init ")
    }

    override fun initSpreadStyle() {
        mSuggestNoPaddingViewWrapper?.initSpreadStyle() ?: LogUtils.w(TAG,
            "initSpreadStyle wrapper null,check init ")
    }

    /**
     * Debounces resumes. For example, resumes at 0 ms and 150 ms lead to one run at 350 ms, and a
     * pause at 100 ms cancels the pending run entirely.
     */
    override fun onResume(owner: LifecycleOwner) {
        // Drop any pending resume and post a new delayed one
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mPendingResumeCardTask)
        Executors.MAIN_EXECUTOR.postDelayed(mPendingResumeCardTask, 200)
    }

    override fun onPause(owner: LifecycleOwner) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mPendingResumeCardTask)
        super.onPause(owner)
    }

    /**
     * Cards that shouldShowCard() rejects are not resumed at all.
     */
    public override fun resumeCard(ignoreState: Boolean, needOnVisible: Boolean) {
        if (!shouldShowCard()) {
            return
        }
        super.resumeCard(ignoreState, needOnVisible)
    }

    /**
     * Suggest cards without a background report the widget bounds without padding from the
     * switch-state draw params instead of the base bounds.
     */
    public override fun getCardContentBounds(): Rect {
        return if (!isSuggestCardNoBg()) {
            super.getCardContentBounds()
        } else {
            mSwitchStateDrawParam.widgetBoundsWithoutPadding
        }
    }

    /**
     * The wrapper's margins are copied into outRect as they are; without them the base padding is
     * used.
     */
    override fun getCardPadding(outRect: Rect) {
        val paddingRect = mSuggestNoPaddingViewWrapper?.getCompactBgMarginRect()
        paddingRect?.let {
            outRect.set(it)
        } ?: super.getCardPadding(outRect)
    }

    /**
     * The layer bounds depend on the mode. While the resize frame shows, the layer covers cell
     * size times the maximum span, so a larger resize still draws; for example, cells of 200x220
     * with a maximum span of 4x2 give 800x440. While hovering, the hover area is used; otherwise
     * the card bounds. The layer stays open for clipSmoothRoundCorner, so the title, snapshot and
     * focus frame drawn here are masked as well.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        if (mIsResizeFrameShow) {
            val launcher = getLauncher()
            val screenWorkspace =
                launcher?.getWorkspace()?.getScreenWithId(getItemInfo().screenId)
            if (screenWorkspace != null) {
                val dragWidth = (screenWorkspace.getCellWidth() * getItemInfo().getMaxSpanX())
                val dragHeight = (screenWorkspace.getCellHeight() * getItemInfo().getMaxSpanY())
                mSaveLayoutCount =
                    canvas.saveLayer(RectF(0f, 0f, dragWidth.toFloat(), dragHeight.toFloat()),
                        mPaint)
            }
        } else {
            val saveRect = if (hasHoverFlag()) {
                getFocusFrameAnimManager()?.getHoverAreaRectF(
                    RectF(mCardBounds)) ?: RectF(mCardBounds)
            } else {
                RectF(mCardBounds)
            }
            mSaveLayoutCount = canvas.saveLayer(saveRect, mPaint)
        }
        super.dispatchDraw(canvas)
        val textView = getLauncherCardName()
        if (textView != null && getDrawTitleFlgWhenDrag()) {
            drawChild(canvas, textView, drawingTime)
        }

        // The snapshot is drawn over the children while waiting for UI data or when the callback
        // asks for it, but never while a new snapshot is being captured.
        if (!mSavingSnapshot && (mWaitUiData || mDrawWithSnapshotCallback?.invoke() == true)) {
            mSnapshot?.let {
                canvas.drawBitmap(it, paddingTop.toFloat(), paddingLeft.toFloat(), null)
            }
        }
        if (mDrawFocusFlag || mDrawHoverFlag) {
            drawChild(canvas, focusFrameView, drawingTime)
        }
    }

    /**
     * A card spanning 2 columns and 1 row asks for the flagged variant of the drag clip path; any
     * other span, or a tag that is not a LauncherCardInfo, gets the other variant.
     */
    public override fun getCardDragClipPath(itemRealFrame: Rect, radius: Float): Path? {
        val cardInfo = getTag() as? LauncherCardInfo
        if (cardInfo != null && cardInfo.getSpanY() == 1 && cardInfo.getSpanX() == 2) {
            return LauncherCardUtil.getCardDragClipPath(radius, itemRealFrame, true)
        }
        return LauncherCardUtil.getCardDragClipPath(radius, itemRealFrame, false)
    }

    /**
     * For suggest cards without a background, the wrapper is ensured first because this can run
     * before any other entry point has created it.
     */
    override fun initCardLoadingBg() {
        LogUtils.d(TAG, "initCardLoadingBg itemInfo=" + getItemInfo())
        if (isSuggestCardNoBg()) {
            initOrResetSuggestNoPaddingViewHelper()
            mSuggestNoPaddingViewWrapper?.setCardLoadingBg() ?: LogUtils.w(TAG,
                "initCardLoadingBg wrapper null,check call order")
        } else {
            super.initCardLoadingBg()
        }
    }

    /**
     * When the base class accepts the view, the title is raised above the new content and the
     * suggest loading background is reset.
     */
    override fun handleGetViewCallback(view: View?, code: Int): Boolean {
        val result = super.handleGetViewCallback(view, code)
        if (result == true) {
            getLauncherCardName()?.bringToFront()
            resetSuggestCardLoadingBg()
        }
        return result
    }

    private fun resetSuggestCardLoadingBg() {
        LogUtils.d(TAG, "resetSuggestCardLoadingBg itemInfo=" + getItemInfo())
        if (isSuggestCardNoBg()) {
            mSuggestNoPaddingViewWrapper?.resetCardLoadingBg()
                ?: LogUtils.w(TAG, "resetSuggestCardLoadingBg wrapper null,check call order")
        }
    }

    override fun setCardViewType(viewType: CardViewType) {
        super.setCardViewType(viewType)
        mSuggestNoPaddingViewWrapper?.setCardViewType(viewType)
    }

    /**
     * With reset set, the snapshot argument is ignored and both the snapshot and the wait flag are
     * cleared.
     */
    fun presetSnapshot(snapshot: Bitmap?, reset: Boolean = false) {
        if (reset) {
            mSnapshot = null
            mWaitUiData = false
        } else {
            mSnapshot = snapshot
            mWaitUiData = true
        }
    }

    /**
     * The last child is left out of the scan. Among the others, the last one that is neither a
     * title text view nor a compact background becomes oldView. On large displays with a valid
     * cached picture, a default placeholder is removed, the draw-picture flag reset is scheduled
     * about one frame later and no animation plays.
     */
    override fun playSmartCardAnimator(newView: View) {
        val lastIndex = childCount - 1
        var oldView: View? = null
        for (i in 0 until lastIndex) {
            val child = getChildAt(i)
            if (child != null && child !is BubbleTextView && child !is SuggestCompactBgView) {
                oldView = child
            }
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            if (FoldDeviceCardRecorder.checkPictureValid(getItemInfo())) {
                if (oldView is DefaultCardView && oldView.parent == this) {
                    LogUtils.d(TAG, logCardInfo() + "playSmartCardAnimator: removeDefaultCardView")
                    removeView(oldView)
                }
                ChoreographerUtil.postFrameCallbackDelay({ mResetDrawPicFlagForCache.run() }, 16)
                return
            }
        }
        playSmartCardAnimator(oldView, newView)
    }

    // offer TitleFadeInAnim to fade in the title
    override fun titleFadeIn(progress: Float) {
        setTextAlpha(progress)
    }

    /**
     * Changes only the displayed text; setCardNameAndUpdateDb also updates the item title and the
     * database.
     */
    override fun setCardName(name: String?) {
        getLauncherCardName()?.setText(name)
    }

    override fun isTitleCard(): Boolean {
        return true
    }

    override fun isShowCardName(): Boolean {
        return true
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    override val isVisible: Boolean get() {
        return visibility == View.VISIBLE
    }

    /**
     * Rebuilds without the carousel animation check that updateSmoothRoundBitmap applies.
     */
    fun reCreateClipSmoothRoundBitmap() {
        mBitmap?.recycle()
        mBitmap = createClipSmoothRoundBitmap()
    }

    /**
     * The title helper is set up again so the title follows the new configuration.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val name = findViewById<OplusBubbleTextView>(R.id.card_name)
        if (name != null) {
            var launcher = getLauncher()
            if (launcher != null) {
                mCardNameHelper.initCardName(name, launcher)
            }
        }
    }

    /**
     * Every tag change is logged with up to 15 calling frames.
     */
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        val caller = Debug.getCallers(15)
        LogUtils.i(TAG, "setTag: $tag, caller:$caller")
    }

    /**
     * Runs on the launcher's lifecycle scope on the main thread; without a launcher nothing
     * happens. An unchanged name ends early. Otherwise the view and item title change on main, the
     * database write runs on IO, and back on main a stack container is told about the change if
     * this card is its visible child.
     */
    override fun setCardNameAndUpdateDb(newTitle: String) {
        getLauncher()?.lifecycleScope?.launch(Dispatchers.Main) {
            val info = getItemInfo() ?: run {
                LogUtils.i("Card", TAG, logCardInfo() + "cardInfo is null")
                return@launch
            }
            val oldTitleView = getSelfTitle()
            val oldName = oldTitleView?.text.toString()
            LogUtils.i("Card",
                TAG,
                logCardInfo() + "setCardNameAndUpdateDb oldTitle = " + oldName + ",newTitle = " + newTitle)
            if (TextUtils.equals(oldName, newTitle)) {
                return@launch
            }
            oldTitleView?.text = newTitle
            info.title = newTitle
            withContext(Dispatchers.IO) {
                getLauncher()?.getModelWriter()?.updateItemInDatabase(info, false)
            }
            val containerView = getContainerView(false)
            if (containerView is StackGroupView) {
                if (containerView.getCurrentVisibleView(false) == this@TitleCardView) {
                    // 同步数据到stackModel的子数据
                    containerView.onCurrentVisibleViewTitleChanged(info)
                }
            }
        }
    }

    /**
     * A stored category of -1 is treated as unknown. For example, stored 3 and received 5 posts a
     * helper notification and saves 5; stored -1 and received 5 only saves; equal values do
     * nothing.
     */
    override fun onCardCategoryGet(category: Int) {
        LogUtils.i("Card", TAG, logCardInfo() + "onCardCategoryGet category = " + category)
        val info = getItemInfo() ?: return
        if (info.mCategory != -1 && info.mCategory != category) {
            post({
                categoryChangeHelper.onCardCategoryChange(category)
            })
        }
        if (info.mCategory != category) {
            info.mCategory = category
            getLauncher()?.getModelWriter()?.updateItemInDatabase(info, false)
        }
    }

    /**
     * Builds the mask only when it is missing and no carousel grid animation runs; an existing
     * mask is kept.
     */
    fun updateSmoothRoundBitmap() {
        if (mBitmap == null && !shouldSkipClipSmoothBitmapRebuild()) {
            mBitmap = createClipSmoothRoundBitmap()
        }
    }

    /**
     * The test !(size > 0f) also catches NaN, so zero, negative and NaN sizes all fall back to the
     * device profile's icon text size.
     */
    override fun updateTextSize(launcher: Launcher, textSize: Float) {
        val deviceProfile = launcher.getDeviceProfile()
        val cardName = getLauncherCardName()
        if (cardName != null) {
            var size = textSize
            if (!(size > 0f)) {
                size = deviceProfile.icon().getIconTextSizeCol().toFloat()
            }
            cardName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * The identity check means that refreshing with the same config instance leaves the title
     * untouched.
     */
    public override fun refreshCardContentByConfig(config: CardConfigInfo) {
        if (cardConfig !== config) {
            refreshCardName(config)
        }
        super.refreshCardContentByConfig(config)
    }

    /**
     * 刷新卡片标题
     */
    private fun refreshCardName(newConfigInfo: CardConfigInfo?) {
        // A null config only logs. Theme cards take the item's title, and other cards take the
        // name from the config. isNotRenamed then decides whether that name is saved or the app
        // edit title is kept in memory.
        val cardConfigInfo = newConfigInfo ?: run {
            LogUtils.i("Card", TAG, logCardInfo() + "mCardConfig is null")
            return
        }
        getLauncher()?.let { launcher ->
            val cardName = if (cardConfigInfo.isThemeCard) {
                (tag as? LauncherCardInfo)?.title.toString()
            } else {
                cardConfigInfo.getCardNameFromConfig(launcher)
            }

            val cardAppName = LauncherCardUtil.getAppEditCardTitle(tag as? LauncherCardInfo, context)
            if (LauncherCardUtil.isNotRenamed(cardAppName, cardName)) {
                // 优先使用最新名称，更新数据库
                setCardNameAndUpdateDb(cardName)
            } else {
                // 刷新内存名称和内部卡片名字
                setCardName(cardAppName)
                getItemInfo()?.title = cardAppName
            }
        }
    }

    /**
     * Right-angle cards pass false for corner rounding. 1x2 cards use the cached radius field,
     * which may be stale until getOnePlusTwoCardRadius runs again.
     */
    private fun clipCardView(child: View?) {
        val isUseRadiusCorner = getItemInfo()?.mIsUseRightAngleCard != true
        if (is1x2Card()) {
            LauncherCardUtil.clipCardView(child, mOnePlusTwoCardRadius.toFloat(), true, isUseRadiusCorner)
        } else {
            val radius: Float = getSmartCardClipRadiusCustom(child)
            LogUtils.i(TAG, logCardInfo() + "clipCardView radius=" + radius + "，view=" + child + ", clipToOutline=$isUseRadiusCorner")
            LauncherCardUtil.clipCardView(child, radius, false, isUseRadiusCorner)
        }
    }

    /**
     * The branches compare child by equality, so a null child can match permissionView or
     * errorStatLayoutView when either of those is null. Otherwise a suggest card without a
     * background gets 0 and every other case gets mRadius.
     */
    private fun getSmartCardClipRadiusCustom(child: View?): Float {
        return when (child) {
            is DefaultCardView -> {
                mRadius.toFloat()
            }
            permissionView -> {
                mRadius.toFloat()
            }
            errorStatLayoutView -> {
                if (child != null) {
                    mRadius.toFloat()
                } else {
                    if (isSuggestCardNoBg()) 0f else mRadius.toFloat()
                }
            }
            else -> {
                if (isSuggestCardNoBg()) 0f else mRadius.toFloat()
            }
        }
    }

    override fun isLauncherHost(): Boolean {
        return true
    }

    /**
     * Acts only when the card is an InstantCard. If the launcher state maps to SPREAD, the suggest
     * state manager is set to SPREAD. Unless forced, the card exits long press mode only when a
     * popup message is present.
     */
    fun notifyCardExitLongPress(forceExitLongPressMode: Boolean) {
        val launcherState = getLauncher()?.getStateManager()?.toString()
        LogUtils.i(TAG,
            "notifyCardExitLongPress forceExitLongPressMode:$forceExitLongPressMode state:$launcherState")
        val instantCard = getCard()
        if (instantCard !is InstantCard) {
            return
        }
        var curDisplayState: CardDisplayState? = null
        getLauncher()?.getStateManager()?.getState()?.run {
            curDisplayState =
                AppSuggestNopaddingHelper.transformLaunchStateToDisplayState(this,
                    mAppSuggestCardStateManager)
        }
        if (curDisplayState == CardDisplayState.SPREAD) {
            mAppSuggestCardStateManager?.setState(CardDisplayState.SPREAD)
        }
        if (!forceExitLongPressMode && getCardPopupItemMsg() == null) {
            LogUtils.i(TAG,
                logCardInfo() + "notifyCardsExitLongPress: skip TitleCardView, getCardPopupItemMsg() is null ")
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, logCardInfo() + "notifyCardsExitLongPress: call notifyCardExitLongPress ")
        }
        instantCard.exitLongPressMode()
    }

    companion object {
        private const val TAG = "LauncherCardView-Title"
        const val NUM_1 = 1
        const val NUM_2 = 2
    }
}
