package com.android.launcher3.card.groupcard

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.card.manager.domain.model.CardModel
import kotlin.math.roundToInt
import garsatia.app.Card
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.popup.PopupLocation

open class GroupCardView(context: Context) : LauncherCardView(context), IGroupCardCallback, IVerticallyScrollableView,
        StateManager.StateListener<LauncherState?>, androidx.lifecycle.d_2, IStackGroup {
    private var cardModelWrapper = CardModelWrapper()

    private var shouldPlayCardAnimator = false
    val contentWidth: Int
        get() = mRecyclerView?.width ?: 0
    val boundPadding: Int
        get() = mMaxBgWidth
    val contentHeight: Int
        get() = mRecyclerView?.height ?: 0

    val focusIndex: Int
        get() = mFocusIndex

    override fun getCardModel(): CardModelWrapper {
        return cardModelWrapper
    }

    val indicatorView: View?
        get() = try {
            groupCard?.animatorParams?.get("gcp_indicator") as? View
        } catch (t: Throwable) {
            null
        }

    val bgView: View?
        get() = try {
            groupCard?.animatorParams?.get("gcp_background") as? View
        } catch (t: Throwable) {
            null
        }

    val cellLayoutParent: CellLayout?
        get() = (parent as? ShortcutAndWidgetContainer)?.parent as? CellLayout

    fun getChildView(): View? {
        return childView
    }

    override fun getDefaultCard(): DefaultCardView? {
        return findViewById<View?>(R.layout.default_group_card_view) as? DefaultCardView
    }

    override fun getGroupRecycler(): View {
        return getGCPRecyclerView()
    }

    override fun getCardName(): BubbleTextView? {
        return mCardNameHelper.getCardName()
    }

    private val mCardNameHelper: CardNameHelper = CardNameHelper(this)
    private var childView: View? = null

    private var mStack: BreenoStack? = null
    private var mBreenoEventHelper: BreenoEventHelper? = null
    private var dragView: DragView<*>? = null
    private var mFocusIndex = 0
    private var mIsInDragMode = false
    private var mGroupCardDisplayState: GroupCardDisplayState? = null
    private var mInitLoad = false

    private var mRecyclerView: View? = null
    private var mBgWidth = resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)
    private val mPaddingCache = Rect()
    private val mMaxBgWidth = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin_new)

    private var mIndicatorWidth = -1
    private var mIndicatorMarginStart = -1
    private var mStackBgBorderWidth = -1
    private val mCardBoundsMarginForShortCut =
            resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)
    private var mLocation: PopupLocation? = null
    private var bgScaleWrapper: StackEditAnimationWrapper? = null
    private var bgCancelScaleWrapper: StackEditAnimationWrapper? = null
    private var childCardRadiusArr = FloatArray(8)

    private val mCacheManager: GroupCardStackCacheManager

    private val animationHelper: StackEditAnimationHelper

    override fun getItemFocusOrHoverRect(): RectF {
        var rect: RectF = RectF()

        // With no launcher or workspace an empty rect is returned, so callers get a zero-size area
        // instead of null.
        if ( getLauncher() == null || getLauncher()?.workspace ==null) {
            return rect
        }
        val cellLayout = cellLayoutParent

        // On 4- or 5-column grids the full horizontal padding is used as the offset; other grid
        // widths use 55% of it, rounded, e.g. padding 20+20 gives 22.
        val drawOffsetX =
            if (cellLayout?.countX == 4 || cellLayout?.countX == 5) {
                mPaddingCache.left + mPaddingCache.right
            } else {
                (0.55 * (mPaddingCache.left + mPaddingCache.right)).roundToInt()
            }

        val currentLayout: CellLayout? = getLauncher()?.workspace?.getScreenWithId(itemInfo.screenId)
        // Until these three fields are assigned they are each -1, so this sum is -3 and the right
        // edge moves outward by 3 px.
        val stackPadding = mIndicatorWidth + mIndicatorMarginStart + mStackBgBorderWidth
        // Width spans the item's cells minus only the right padding; the left padding is applied
        // separately as the rect's left edge.
        val cellWidth = (currentLayout?.getCellWidth()?:0) * itemInfo.spanX - paddingRight
        val cellHeight = (currentLayout?.getCellHeight()?:0) * itemInfo.spanY - paddingBottom

        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            rect = RectF(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                cellWidth.toFloat(),
                cellHeight.toFloat()
            )
            val hoverAreaRectF = mFocusHoverAnimManager.getHoverAreaRectF(rect)
            rect = hoverAreaRectF
            val hoveringScale = mFocusHoverAnimManager.getIsHoveringScale()
            // Insets are scaled by the hover scale so the rect shrinks in step with the hover
            // animation; the extra 0.5f trims the bottom edge by half a pixel.
            rect.left += mBgWidth * hoveringScale
            rect.right -= stackPadding * hoveringScale
            rect.top += mBgWidth * hoveringScale
            rect.bottom -= mBgWidth * hoveringScale + 0.5f
            return rect
        } else {
            rect = RectF(
                paddingLeft.toFloat() + mBgWidth,
                paddingTop + mBgWidth.toFloat() ,
                cellWidth.toFloat() - stackPadding,
                cellHeight.toFloat() - mBgWidth - 0.0f
            )
        }
        return rect
    }


    override fun getCard(): Card? {
        return groupCard
    }

    val groupCard: IGroupCard?
        get() {
            // A missing or non-group card yields null; when info logging is on, the call stack is
            // logged to help trace the caller.
            return cardModelWrapper?.cardModel?.card as? IGroupCard ?: run {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "exception: getGroupCard return null, " + Debug.getCallers(
                            7
                        )
                    )
                }
                null
            }
        }


    /**
     * The model wrapper is released before the drag-to-assistant flag is set on the item info.
     */
    override fun executeCardDestroy(dragToAssistant: Boolean) {
        LogUtils.i(TAG, "executeCardDestroy -- dragToAssistant: $dragToAssistant")
        cardModelWrapper.release(false)
        if (dragToAssistant) {
            itemInfo.mDragToAssistant = true
        }
    }

    override fun getAnimationHelper(): StackEditAnimationHelper {
        return animationHelper
    }

    override fun getBgScaleWrapper(): StackEditAnimationWrapper? {
        return bgScaleWrapper
    }

    override fun getBgCancelScaleWrapper(): StackEditAnimationWrapper? {
        return bgCancelScaleWrapper
    }

    override fun executeCardOnDragStart() {
        cardModelWrapper.onDragStart()
    }

    fun getCardBoundsForPopupShortCut(
        outPos: Rect,
        dragLayer: BaseDragLayer<*>,
        popUpContainer: OplusPopupContainerWithArrow
    ) {
        getLauncher()?.dragLayer?.getDescendantRectRelativeToSelf(this, outPos)
        LogUtils.i(TAG, "mLocation:$mLocation")
        val rect = Rect()
        // Horizontal shift that centers the card under the popup container
        val offsetX = if (Utilities.isRtl(resources)) {
            -(popUpContainer.measuredWidth - width) / 2
        } else {
            (popUpContainer.measuredWidth - width) / 2
        }
        dragLayer.getDescendantRectRelativeToSelf(this, rect)
        val location = mLocation
        // With no popup location recorded, outPos keeps the raw bounds from the launcher drag
        // layer.
        if (location != null) {
            // LEFT and RIGHT shift the rect in opposite directions by the centering offset, so the
            // card bounds line up with the popup's side.
            if (location == PopupLocation.LEFT) {
                rect.offset(offsetX, 0)
                outPos.left = rect.left + mPaddingCache.left + mBgWidth
                outPos.right = rect.right + mPaddingCache.right + mBgWidth
            } else if (location == PopupLocation.RIGHT) {
                rect.offset(-offsetX, 0)
                outPos.left = rect.left + mPaddingCache.left
                outPos.right = rect.right - mPaddingCache.right
            }
            LogUtils.d(
                TAG,
                "paddingBottom:$paddingBottom paddingTop:$paddingTop paddingLeft:$paddingLeft paddingRight:$paddingRight"
            )
            // outPos keeps the top from the launcher drag layer and is shifted by the cached top
            // padding minus the background width.
            outPos.top = mPaddingCache.top - mBgWidth + outPos.top
            // Bottom is pulled up by the cached bottom padding plus background width, less the
            // shortcut margin.
            outPos.bottom -= mPaddingCache.bottom - mCardBoundsMarginForShortCut + mBgWidth
            LogUtils.d(TAG, "outPos:$outPos")
        }
    }

    fun getCurrentCardViewFromCaches(): View? {
        return mCacheManager.getFocusView(mFocusIndex)
    }

    fun getDragView(): DragView<*>? {
        return dragView
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val launcher = getLauncher()
        // While the toggle bar is being arranged, every touch is refused and neither the card
        // plugin nor the children see it.
        if (launcher?.inToggleBarArrangeState() == true) {
            LogUtils.i(TAG, "dispatchTouchEvent: inToggleBarArrangeState")
            return false
        }
        // The plugin sees every event before stack handling, including ones the stack consumes
        // below.
        if (event != null) {
            groupCard?.dispatchTouchEventFromHost(event)
        }
        if (childView != null && event != null && event.action == MotionEvent.ACTION_DOWN) {
            val info = childView?.tag as? LauncherCardInfo
            info?.downTouch(event)
        }
        if (isSupportStackOpen() && !isInToggleBarEffectState()) {
            // With the wordless desktop open, touches in the title rect skip the stack gesture
            // path and go to normal dispatch.
            if (!WordlessDesktopHelper.isOpened() || !isTouchInTitleRect(event)) {
                if (mBreenoEventHelper?.dispatchTouchEvent(
                        event,
                        { x: Int? ->
                            getLauncher()?.workspace?.setStackCardIntercept(
                                x!! > paddingLeft + paddingRight
                            )
                        },
                        { gestureId: Int ->
                            getStack(false)?.onGesture(
                                gestureId
                            )
                        },
                        { intercept: Boolean ->
                            getLauncher()?.workspace?.mStackCardIntercept = intercept
                        },
                        { ifIntercept: Boolean ->
                            AlphaAnimHelper.disableWorkSpaceAlphaAnimator(
                                "GroupCard",
                                ifIntercept
                            )
                        },
                        { ifOpenStackView: Boolean ->
                            BreenoHelper.sGroupCardIsStackOn = ifOpenStackView
                        }) == true
                ) {
                    // When the stack consumes a release or cancel, the long-click handler is still
                    // told about it so its pending effect can end, unless the card or a drag or
                    // animation owns the touch.
                    if ((event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL)
                        && !isCardWillHandleTouchEvent()
                        && !mIsDraggingOrAnim
                    ) {
                        longClickEffectHandler?.onTouchEvent(event)
                    }
                    // A consumed event never reaches super.dispatchTouchEvent, so children do not
                    // see it.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun dispatchTouchEventOnStackClosing(ev: MotionEvent) {
        when (ev.action) {
            // An up while the stack closes is sent to children as a cancel, so no click fires on
            // release.
            MotionEvent.ACTION_UP -> {
                // The release is delivered as a cancel
                val cancelEvent =
                    MotionEvent.obtain(ev.downTime, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, ev.x, ev.y, 0)
                super.dispatchTouchEvent(cancelEvent)
                // The obtained event is pooled and must be recycled after dispatch.
                cancelEvent.recycle()
            }

            MotionEvent.ACTION_DOWN -> {
                super.dispatchTouchEvent(ev)
            }
            // Any move while closing cancels stack animations and closes the stack and its popup
            // without animation; the move itself is not dispatched.
            MotionEvent.ACTION_MOVE -> {
                mStack?.cancelRunningAnimations()
                mStack?.close(false)
                mStack?.popupViewInfo?.view?.close(false)
            }
        }
    }

    override fun doPullDownAnimation(finalScale: Float, progress: Float) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "doPullDownAnimation-finalScale:$finalScale progress:$progress"
            )
        }

        // Linear blend from 1 to finalScale: progress 0 gives scale 1, progress 1 gives
        // finalScale; e.g. finalScale 0.9 at progress 0.5 gives 0.95.
        val scale = finalScale * progress + (1 - progress)

        // Only the normal state and the toggle-bar state animate; in any other launcher state the
        // pull-down does nothing.
        if (getLauncher()?.isInState(LauncherState.NORMAL) == true) {
            pullDownAnimationNormal(progress, scale)
        } else if (StackUtils.ToggleBar.isToggleBarState()) {
            pullDownAnimationEdit(progress, scale)
        }
    }

    override fun enableCacheView(cardModel: CardModel, enableCache: Boolean) {
        val itemInfo = getItemInfo()
        if (enableCache && itemInfo != null && cardModel.card != null) {
            val category = EngineMannerFactory.getCategory(
                cardModel.type
            )
            val cacheView = cardModel.card?.view
            if (cacheView != null) {

                // A cached card view may still be attached to another parent; it must be detached
                // before addView, which throws for a view that already has a parent.
                val viewParent = cacheView.parent
                if (viewParent is ViewGroup) {
                    viewParent.removeView(cacheView)
                    // When the previous parent was another group card, its display state and
                    // init-load flag carry over so the reused view keeps its state.
                    if (viewParent is GroupCardView) {
                        val prevGroupCardView = viewParent
                        mGroupCardDisplayState = prevGroupCardView.mGroupCardDisplayState
                        mInitLoad = prevGroupCardView.mInitLoad
                        LogUtils.i(
                            TAG, "enableCacheView, prevGroupCardView's state, "
                                    + "mInitLoad=" + prevGroupCardView.mInitLoad
                                    + ", mGroupCardDisplayState=" + prevGroupCardView.mGroupCardDisplayState
                        )
                    }
                    LogUtils.d(
                        TAG, "enableCacheView: removeView, cacheView: " + cacheView
                                + " parent: " + viewParent
                    )
                }
                // A cached view may hold a faded alpha from an earlier animation; reset it so it
                // is not shown transparent.
                if (cacheView.alpha != 1f){
                    cacheView.alpha = 1f
                    LogUtils.i(
                        TAG, "enableCacheView, cacheView $cacheView, alpha ${cacheView.alpha}"
                    )
                }

                addView(cacheView)
                LogUtils.d(
                    TAG,
                    "enableCacheView: addView, cacheView: $cacheView this: $this"
                )
                // Once the real card view is attached, the placeholder default card is removed and
                // its reference cleared.
                val defaultCard: DefaultCardView? = this.defaultCard
                if (defaultCard != null) {
                    removeView(defaultCard)
                    LogUtils.d(
                        TAG,
                        "enableCacheView: removeView, defaultCard: $cacheView this: $this"
                    )
                    this.defaultCard = null
                }
                setSmartView(cacheView)
                setDrawPicForDrag(true)
            }
            LogUtils.d(
                TAG,
                "enableCacheView: category: " + category
                        + " cacheView: " + cacheView + " info: " + itemInfo
            )
        }
        // When the cache is off, loading is shown only if the default view is displayed and no
        // multi-land hold view is showing; the card animator is then flagged to play.
        if (!enableCache) {
            if (!showMultiLandHoldView() && isShowDefaultView) {
                shouldPlayCardAnimator = true
                showLoadingIfNeed()
            }
        }
    }

    fun exitLongPress() {
        groupCard?.exitLongPressMode()
    }

    /**
     * After a drag, drag mode is cleared and layout is requested so the card can re-measure in its
     * resting state.
     */
    override fun endDrag() {
        super.endDrag()
        GroupCardRejectHelper.checkRejectAlarm()
        mIsInDragMode = false
        requestLayout()
        notifyCardState("endDrag")
    }

    fun getChildCardRadiusArr(): FloatArray {
        return childCardRadiusArr
    }

    companion object {
        private const val TAG = "GroupCardView"

    }

}
