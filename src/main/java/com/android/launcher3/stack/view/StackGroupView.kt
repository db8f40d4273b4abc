/*
 * A workspace view that binds one StackInfo to a carousel of its items, a title and a page
 * indicator, and passes carousel and drop events back into that info. The companion's
 * inflateStackGroup inflates the layout first, so onFinishInflate has already found the carousel
 * and title. It then calls initStackGroupView, which sets mInfo, registers this view and a
 * LauncherStack as listeners of the info, and loads the info's contents into the carousel. While
 * the carousel scrolls, onSceneSwitching writes the item under the finger into
 * info.currentPosition, and onSwitchEnd saves it through the model writer; mCurrentPosition is
 * tracked separately by scrollToTargetPosition and onPageChanged. Drops insert the item at the
 * front of the info and rewrite every item's row under the stack's id.
 */
package com.android.launcher3.stack.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import garsatia.appplugin.groupcard.widget.IndicatorCarouselView
import garsatia.appplugin.groupcard.widget.carousel.AnimationType
import garsatia.appplugin.groupcard.widget.carousel.CarouselItem
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.config.StackViewConfig
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScale
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The icon of a stack on the workspace: a carousel of the stack's items with its name under it
 * and an indicator of the item shown. Clicking the name or pulling the carousel down opens the
 * [Stack].
 */
open class StackGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IStackGroup, IMultipleSizeGroupView {

    /** What the switch-state drawing (toggle-bar selection) animates. */
    class SwitchStateDrawParam {
        /**
         * applySwitchState only ever sets 0 or 1 here and then invalidates the view, so there is
         * never an in-between fraction from this class.
         */
        @JvmField
        var mAnimationFraction = 0f
    }

    @JvmField
    /** Whether the layout settings' grid change is animating this stack. */
    var gridChangeAnimRunning = false

    /**
     * Null until initStackGroupView binds the view; drops, position saves, acceptance checks and
     * item reloads all return early while it is null.
     */
    var mInfo: StackInfo? = null
    /**
     * Created once in initStackGroupView and reused if the same view is bound again; it is also
     * registered as a listener of mInfo.
     */
    @JvmField
    var mStack: LauncherStack? = null
    /**
     * Found in onFinishInflate; every carousel call in this class is null-safe, so a layout
     * without this id makes them do nothing.
     */
    @JvmField
    var mStackRecyclerView: IndicatorCarouselView? = null
    /**
     * Assigned in onFinishInflate; the indicatorHelper getter creates and stores one if it is
     * still null.
     */
    @JvmField
    var mIndicatorHelper: StackIndicatorHelper? = null
    @JvmField
    var mSwitchStateDrawParam: SwitchStateDrawParam? = SwitchStateDrawParam()
    /**
     * True when the view was bound from a drag create; runInflateViewAfterCreateAnimation clears
     * it.
     */
    @JvmField
    var mNeedRunAfterCreateAnimation = false

    /**
     * getCurrentCardViewFromCaches looks up the cached view of the info item at mCurrentPosition
     * here.
     */
    val stackCacheManager = StackCacheManager()
    val indicatorHelper: StackIndicatorHelper
        /**
         * Without this JVM name, the property getter would also compile to getIndicatorHelper()
         * and clash with the function of that name below.
         */
        @JvmName("indicatorHelperValue")
        get() = mIndicatorHelper ?: StackIndicatorHelper(this).also { mIndicatorHelper = it }
    val launcherStack: LauncherStack?
        get() = mStack
    /**
     * SupervisorJob keeps one failing child from cancelling the others. onDetachedFromWindow
     * cancels only the children, so the scope can still launch work after the view is attached
     * again.
     */
    val stackGroupLifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Where the carousel's content is drawn inside the view, and the padding of its background. */
    val configContentRect = Rect()
    /**
     * Copied from the config in setStackViewConfig; 0 until then.
     */
    var configBgPadding = 0

    /** The blurred background behind the carousel. */
    val bgView: garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView?
        get() = findViewById(R.id.carousel_stack_group_background)

    /** The indicator of the item the carousel shows. */
    val indicatorView: garsatia.appplugin.groupcard.widget.carousel.DotsIndicator?
        get() = findViewById(R.id.carousel_indicator)

    /** The content's offsets in the view (left and top are what the drag image skips). */
    val contentPadding: Rect
        get() = configContentRect

    /** False while the view paints itself into a drag image, which leaves the name out. */
    private var mDrawTitle = true

    /**
     * drawChild reads this on every draw, so the title stays hidden until the flag is set back to
     * true.
     */
    fun setDrawTitle(drawTitle: Boolean) {
        mDrawTitle = drawTitle
    }

    /** An item of the stack was renamed: the stack updates what it shows of it. */
    fun onTitleChanged(item: ItemInfo) {
        // Does nothing until initStackGroupView has created the LauncherStack.
        mStack?.onTitleChanged(item, false)
    }

    /** The item shown on top of the stack was renamed: the stack's data of it follows. */
    fun onCurrentVisibleViewTitleChanged(item: ItemInfo) {
        // Takes the same path as any other item's rename.
        onTitleChanged(item)
    }

    override fun drawChild(canvas: android.graphics.Canvas, child: View, drawingTime: Long): Boolean {
        // Compared by identity with the title view; returning false draws nothing for it and asks
        // for no further invalidation.
        if (!mDrawTitle && child === mTitle) {
            return false
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    /** The bounds of what a drag of the stack shows: its content. */
    fun getWorkspaceVisualDragBounds(outBounds: Rect) {
        // The out rect is overwritten, not merged; drag bounds and content bounds are the same
        // rect.
        outBounds.set(configContentRect)
    }

    /** The bounds of the stack's content within the view. */
    fun getGroupContentBounds(outBounds: Rect) {
        outBounds.set(configContentRect)
    }

    /** The frame drawn around the stack while it has the keyboard focus or the hover. */
    val focusFrameView: com.android.launcher.layout.FocusFrameView by lazy {
        // Created on first access and kept for the life of this view.
        com.android.launcher.layout.FocusFrameView(this, context)
    }

    /** The stack's long press and press feedback, which the item it shows hands its touches to. */
    private val mLongPressHelper = com.android.launcher3.CheckLongPressHelper(this)
    private val mLongClickEffectHandler = com.android.launcher3.card.LongClickEffectHandler(this)

    /**
     * Returns the same helper instance on every call.
     */
    override fun getLongPressHelper(): com.android.launcher3.CheckLongPressHelper = mLongPressHelper

    override fun getLongClickEffectHandler(): com.android.launcher3.card.LongClickEffectHandler =
        mLongClickEffectHandler

    /**
     * Null until setStackViewConfig runs. updateClipInfoInStackForWidget then treats withoutSmooth
     * as not set, so smoothing stays on.
     */
    private var mStackViewConfig: StackViewConfig? = null
    private var mTitle: BubbleTextView? = null
    /**
     * Replaced only through setPreviewBackground, and only by another StackGroupBackground.
     */
    private var mPreviewBackground: StackGroupBackground = StackGroupBackground()
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set by onOpenStackEditView and cleared by onCloseStackEditView.
     */
    private var mIsStackEditViewOpen = false
    private var mIsScrolling = false
    /**
     * Kept equal to the negated translationY of the carousel; see setItemScrollY.
     */
    private var mItemScrollY = 0
    /**
     * Adapter position treated as shown. Unlike info.currentPosition, it is not updated during a
     * scroll, so the two can differ until onPageChanged runs.
     */
    private var mCurrentPosition = 0

    override var rvScaleWrapper: StackEditAnimationWrapper? = null
    override var bgScaleWrapper: StackEditAnimationWrapper? = null
    override var rvCancelScaleWrapper: StackEditAnimationWrapper? = null
    override var bgCancelScaleWrapper: StackEditAnimationWrapper? = null
    override val animationHelper: StackEditAnimationHelper? = null

    override val recyclerView: IndicatorCarouselView?
        get() = mStackRecyclerView
    override val stack: Stack?
        get() = mStack
    override val stackName: BubbleTextView?
        get() = mTitle
    override val groupRecycler: View?
        get() = mStackRecyclerView

    /**
     * The carousel and title must be found before the adapter and scene listener are wired, and
     * before initStackGroupView sets the title text. The attach listener sets up the indicator
     * once the view joins a window.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mStackRecyclerView = findViewById(R.id.stack_recycler_view)
        mTitle = findViewById(R.id.stack_group_name)
        mStackRecyclerView?.carouselAdapter = StackViewAdapter(this)
        mStackRecyclerView?.sceneListener = this
        mIndicatorHelper = StackIndicatorHelper(this)
        setOnClickListener(AccessibilityActionClickListener(this))
        addOnAttachStateChangeListener(InitializeIndicatorOnAttachListener(this, this))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels each child job but leaves the scope's own SupervisorJob active.
        stackGroupLifecycleScope.coroutineContext[kotlinx.coroutines.Job]?.children?.forEach { it.cancel() }
    }

    fun getStackViewConfig(): StackViewConfig? = mStackViewConfig

    /** Tells the card views of the stack whether a grid change animation runs on them. */
    fun setGridChangeAnimRunning(running: Boolean) {
        // Only children currently laid out that are LauncherCardView get the flag; other children
        // are skipped.
        val rv = mStackRecyclerView ?: return
        for (i in 0 until rv.childCount) {
            (rv.getChildAt(i) as? com.android.launcher3.card.LauncherCardView)?.setGridChangeAnimRunning(running)
        }
    }

    /**
     * Also keeps the background padding in configBgPadding for quick access.
     */
    fun setStackViewConfig(config: StackViewConfig) {
        mStackViewConfig = config
        configBgPadding = config.bgPadding
    }

    fun getIndicatorHelper(): StackIndicatorHelper = indicatorHelper

    /** Tells the user that a widget can't slide inside the stack. */
    fun showSlideLimitToast(): android.widget.Toast? = slideLimitToast()

    /** Tells the user when the widget (or else the first view) can't slide inside the stack. */
    suspend fun widgetSlideLimitToastIfNeed(widget: View?, firstView: View?): Any? =
        showWidgetSlideLimitToastIfNeed(widget, firstView)

    /**
     * Same check with no first view.
     */
    suspend fun widgetSlideLimitToastIfNeed(view: View?): Any? = showWidgetSlideLimitToastIfNeed(view, null)

    fun getIsStackEditViewOpen(): Boolean = mIsStackEditViewOpen

    fun isScrolling(): Boolean = mIsScrolling

    fun setScrolling(scrolling: Boolean) {
        mIsScrolling = scrolling
    }

    fun getMItemScrollY(): Int = mItemScrollY

    /**
     * The view itself does not scroll. For example, scrollY 30 sets the carousel's translationY to
     * -30, moving it up by 30 px.
     */
    fun setItemScrollY(scrollY: Int) {
        mItemScrollY = scrollY
        mStackRecyclerView?.translationY = -scrollY.toFloat()
    }

    /** Shows the item at [position] in the carousel. */
    fun scrollToTargetPosition(position: Int) {
        // The position is stored first, so getVisibleViewInGroup looks for it even before the
        // carousel has laid it out.
        mCurrentPosition = position
        mStackRecyclerView?.scrollToPosition(position)
    }

    /** The container of the item at [position], when it is laid out. */
    fun getTargetViewInGroup(position: Int): View? =
        mStackRecyclerView?.layoutManager?.findViewByPosition(position)

    /**
     * Falls back to the shown item, and from there to the carousel's first child, so it returns
     * null only when the carousel is missing or empty.
     */
    fun getSafeTargetViewInGroup(position: Int): View? =
        getTargetViewInGroup(position) ?: getVisibleViewInGroup()

    /** The container of the item now shown. */
    fun getVisibleViewInGroup(): View? = getTargetViewInGroup(mCurrentPosition)
        ?: mStackRecyclerView?.getChildAt(0)

    /** The item view now shown, inside its container when [inContainer] is false. */
    override fun getCurrentVisibleView(inContainer: Boolean): View? {
        // Returns the container itself when inContainer is true, when it is not a ViewGroup, or
        // when it has no children; otherwise it returns the container's first child.
        val container = getVisibleViewInGroup() ?: return null
        if (inContainer || container !is ViewGroup || container.childCount == 0) {
            return container
        }
        return container.getChildAt(0)
    }

    /**
     * Null when unbound, when mCurrentPosition is outside the contents (getOrNull), or when no
     * view is cached for that item.
     */
    fun getCurrentCardViewFromCaches(): View? = mInfo?.let { info ->
        info.mContents.getOrNull(mCurrentPosition)?.let { stackCacheManager.getCachedItemView(it) }
    }

    /** Resumes the card of [itemInfo] now shown in [view]; nothing to do for other items. */
    fun performCardResumeIfNeed(itemInfo: ItemInfo?, view: View?) {
    }

    /**
     * Compares with workspace.nextPage, not the current page, so during a page scroll it answers
     * for the page being scrolled to.
     */
    fun isShownOnCurrentPage(): Boolean {
        val launcher = getLauncher() ?: return false
        val info = mInfo ?: return false
        val workspace = launcher.workspace ?: return false
        return workspace.getPageIndexForScreenId(info.screenId) == workspace.nextPage
    }

    /**
     * False whenever no launcher activity has been created.
     */
    fun isInToggleBarOrPagePreViewState(): Boolean {
        val launcher = getLauncher() ?: return false
        return launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW)
    }

    fun isInToggleBarEffectState(): Boolean = getLauncher()?.isInState(LauncherState.TOGGLE_BAR) == true

    /** Lays the carousel's children out again on its next pass. */
    /** The carousel started or stopped scrolling. */
    fun onScrollStateChanged(isScrolling: Boolean) {
        // The flag is stored before the visibility change and the indicator update.
        mIsScrolling = isScrolling
        // While it scrolls, the items beside the shown one show too; at rest only the shown one
        StackCacheManager.setStackGroupChildrenVisibility(this, isScrolling)
        // The indicator is told after the children's visibility has been set.
        mIndicatorHelper?.onScrollStateChanged(isScrolling)
    }

    /** The carousel's item under the finger changes while it scrolls. */
    fun onSceneSwitching(item: CarouselItem) {
        // When the adapter or its items are null, the elvis returns early and currentPosition
        // keeps its old value.
        mInfo?.currentPosition = mStackRecyclerView?.carouselAdapter?.items?.indexOf(item) ?: return
    }

    /** The carousel settled on a new page. */
    fun onPageChanged(item: CarouselItem, position: Int, view: View?) {
        // Only the local position changes here; saving is left to onSwitchEnd.
        mCurrentPosition = position
    }

    /** The carousel came to rest on [item]. */
    fun onSwitchEnd(item: CarouselItem, type: AnimationType) {
        // The indicator updates first; then info.currentPosition, which onSceneSwitching kept
        // during the scroll, is saved through the model writer. A null writer is passed through as
        // it is.
        mIndicatorHelper?.onPageSwitched()
        mInfo?.let { it.savePosition(it.currentPosition, getLauncher()?.modelWriter) }
    }

    /** The carousel is pulled down by [passedY]; the stack follows at [scale]. */
    fun doPullDownAnimation(scale: Float, passedY: Float) {
        // Only the carousel is scaled, around its pivot; the title and the background keep their
        // size.
        mStackRecyclerView?.scaleX = scale
        mStackRecyclerView?.scaleY = scale
    }

    /** The scale the carousel's items settle at. */
    fun updateItemFinalScale(scale: Float) {
        // Same uniform scale as during the pull-down, applied to the whole carousel.
        mStackRecyclerView?.scaleX = scale
        mStackRecyclerView?.scaleY = scale
    }

    fun setCarouselLayoutManagerForceLayoutChildren() {
        mStackRecyclerView?.requestLayout()
    }

    fun setCarouselLayoutManagerIsStackCreateAnimRunning(running: Boolean) {
        // While suppressed, RecyclerView defers layout requests and runs one when suppression is
        // lifted, if a layout was asked for in the meantime.
        mStackRecyclerView?.suppressLayout(running)
    }

    /** Binds the items that waited for the create animation. */
    fun runInflateViewAfterCreateAnimation() {
        // The flag is cleared, every item is rebound, and the carousel is made fully opaque again.
        mNeedRunAfterCreateAnimation = false
        mStackRecyclerView?.adapter?.notifyDataSetChanged()
        mStackRecyclerView?.alpha = 1f
    }

    /** The stack's name takes the text size scale [textSizeScale] (of the font settings). */
    fun updateTextSize(launcher: Launcher?, childView: IBaseChildView?, textSizeScale: Float) {
        // Only the title is rescaled here; the carousel items get theirs in
        // updateGroupViewItemTextSize.
        mTitle?.mOPlusBtvExtV2?.updateTextSize(textSizeScale, true)
    }

    /** The items lay out again once, to take new sizes (of their text). */
    fun setForceRecomputeOnce(force: Boolean) {
        // Passing false does nothing; nothing here cancels an earlier request.
        if (force) {
            setCarouselLayoutManagerForceLayoutChildren()
        }
    }

    /** The items of the stack (cards and icons) take the text size scale [textSizeScale]. */
    fun updateGroupViewItemTextSize(launcher: Launcher?, textSizeScale: Float) {
        // Covers only children currently laid out in the carousel.
        val items = mStackRecyclerView ?: return
        for (i in 0 until items.childCount) {
            val child = items.getChildAt(i)
            // getItemView unwraps the item from its container, and the child itself is used when
            // it returns null. Icons and cards are rescaled, other views are skipped, and cards
            // are also skipped when launcher is null.
            when (val item = com.android.launcher3.stack.utils.StackUtils.Views.getItemView(child) ?: child) {
                is BubbleTextView -> item.mOPlusBtvExtV2?.updateTextSize(textSizeScale, true)
                is com.oplus.card.manager.domain.ICardView -> launcher?.let { item.updateTextSize(it, textSizeScale) }
            }
        }
    }

    /** Rescales the item views after the view's size changed. */
    fun updateViewsForScale() {
        mStackRecyclerView?.requestLayout()
    }

    /** A click on the stack's name opens the stack. */
    fun handleStackNameClick() {
        // Needs a created launcher activity; without one the click does nothing.
        getLauncher() ?: return
        mStack?.openStackEditView(Stack.OpenStackType.CLICK_STACK_NAME_NORMAL, false)
    }

    /** Shows the switch-state selection ([switchOn]) of the toggle bar. */
    override fun applySwitchState(switchOn: Boolean, duration: Int, animate: Boolean) {
        // Neither duration nor animate is read: the fraction jumps straight to its end value.
        mSwitchStateDrawParam?.mAnimationFraction = if (switchOn) 1f else 0f
        invalidate()
    }

    /** The widget layout of the toggle bar turned on or off. */
    fun onWidgetLayoutStateChange(isOn: Boolean, animate: Boolean) {
        // Passes a duration of 0.
        applySwitchState(isOn, 0, animate)
    }

    override fun setIconVisible(visible: Boolean) {
        // INVISIBLE keeps the carousel's layout space, so the title and the frame do not move.
        mStackRecyclerView?.visibility = if (visible) VISIBLE else INVISIBLE
    }

    override fun getIconVisible(): Boolean = mStackRecyclerView?.visibility != INVISIBLE

    override fun setForceHideDot(forceHideDot: Boolean) {
    }

    /**
     * Taken from the global activity tracker, not from this view's context, so it is null until a
     * launcher activity is created.
     */
    override fun getLauncher(): Launcher? = Launcher.ACTIVITY_TRACKER.getCreatedActivity()

    fun openStackEditView(openStackType: Stack.OpenStackType?, isToggleState: Boolean) {
        mStack?.openStackEditView(openStackType, isToggleState)
    }

    /** Rebinds the item at the position, e.g. after its cached view was dropped. */
    fun notifyItemChanged(position: Int) {
        // Rebinds only that adapter position.
        mStackRecyclerView?.carouselAdapter?.notifyItemChanged(position)
    }

    /** Gives the widget the clip of this stack: its outer radius, weight and smoothness. */
    fun updateClipInfoInStackForWidget(widget: com.android.launcher3.widget.CustomLauncherAppWidgetHostView) {
        // A missing radius or weight becomes 0.
        val stack = mStack ?: return
        widget.updateClipInfoInStack(stack.outerRadius ?: 0f, stack.weight ?: 0f,
            mStackViewConfig?.withoutSmooth != true)
    }

    // ---- IStackGroup ----

    override fun onOpenStackEditView() {
        // getIsStackEditViewOpen reads this flag.
        mIsStackEditViewOpen = true
    }

    override fun onCloseStackEditView() {
        mIsStackEditViewOpen = false
    }

    // ---- IGroupView and IBaseChildView ----

    override fun getVisibleItemViewInGroup(): View = getVisibleViewInGroup() ?: this

    /**
     * The LauncherStack stands in as the multiple-size group; null before binding.
     */
    override fun getMultipleSizeGroup(): MultipleSizeGroup? = mStack

    override fun removeListeners() {
        // Undoes both addListener calls made by initStackGroupView.
        mInfo?.removeListener(this)
        mStack?.let { mInfo?.removeListener(it) }
    }

    /** Shown again (the pop-up gives it back), the stack shows its name too, as a folder icon does. */
    override fun setVisibility(visibility: Int) {
        // Only VISIBLE shows the name again; hiding leaves the name's own visibility alone.
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            setTextVisible(true)
        }
    }

    override fun hideOrShowItemTitle(hide: Boolean) {
        // INVISIBLE keeps the title's space, so the carousel does not shift.
        mTitle?.visibility = if (hide) INVISIBLE else VISIBLE
    }

    override fun getSelfTitle(): BubbleTextView? = mTitle

    override fun getTitle(): BubbleTextView? = mTitle

    // ---- IDropToCreatableView ----

    override fun acceptDrop(dragInfo: ItemInfo): IDropToCreatableView? =
        if (willAcceptItem(dragInfo)) this else null

    /**
     * Refuses when unbound, when the dragged item is this stack's own info (by identity), or when
     * the stack is full. For example, 9 items accept a drop and 10 refuse it; items already in the
     * stack are not checked.
     */
    override fun willAcceptItem(dragInfo: ItemInfo): Boolean {
        val info = mInfo ?: return false
        return dragInfo !== info && info.mContents.size < MAX_ITEMS
    }

    override fun onDrop(target: View?, d: DropTarget.DragObject?, animate: Boolean, dstRect: Rect?) {
        // A drag object without drag info adds nothing.
        d?.dragInfo?.let { addDroppedItem(it) }
    }

    override fun onDropImpl(
        target: View?, itemInfo: ItemInfo?, source: View?, d: DropTarget.DragObject?, dstRect: Rect?,
        scaleRelativeToDragLayer: Float, cellLayoutChildId: Int, externalDrop: Boolean,
        onCompleteRunnable: Runnable?
    ) {
        // The completion runnable runs even when itemInfo is null, after any add.
        itemInfo?.let { addDroppedItem(it) }
        onCompleteRunnable?.run()
    }

    /**
     * The dropped item joins the stack in front, as a dropped one (a card carried out of this
     * stack and back too, whose container is still the stack), and the rows of its items follow
     * (the ranks move), with the item the stack shows.
     */
    private fun addDroppedItem(dragInfo: ItemInfo) {
        // Unbound views drop nothing.
        val stackInfo = mInfo ?: return
        // Index 0 puts the item in front of the list, before all existing items.
        stackInfo.add(dragInfo, 0, animate = true, isFromDrop = true)
        // The list is copied before it goes to the writer, and every item, old and new, is
        // rewritten with the stack's id as container.
        getLauncher()?.modelWriter?.moveItemsInDatabase(ArrayList(stackInfo.mContents), stackInfo.id, 0)
        // The shown position is saved after the rows, so it refers to the new list.
        stackInfo.savePosition(stackInfo.currentPosition, getLauncher()?.modelWriter)
    }

    override fun performCreateAnimation(
        info: ItemInfo?, child: View?, toMerge: ItemInfo?, destView: View?, d: DropTarget.DragObject?,
        dstRect: Rect?, scaleRelativeToDragLayer: Float
    ) {
        // The new stack is written first, so the items join it under its id; then their rows move
        val stackInfo = mInfo ?: return
        // With no launcher the writer is null: items join in memory only and nothing is saved.
        val writer = getLauncher()?.modelWriter
        writer?.addItemToDatabase(stackInfo, stackInfo.container, stackInfo.screenId,
            stackInfo.cellX, stackInfo.cellY)
        // The dropped item is added first and the merged one after it, each through addItem.
        info?.let { addItem(it) }
        toMerge?.let { addItem(it) }
        // The rows are moved after the stack's own row exists, so the items are written under its
        // id.
        writer?.moveItemsInDatabase(ArrayList(stackInfo.mContents), stackInfo.id, 0)
        stackInfo.savePosition(stackInfo.currentPosition, writer)
    }

    override fun addItem(dragInfo: ItemInfo) {
        // Unbound views ignore the add.
        mInfo?.add(dragInfo, true)
    }

    /** The stack's items changed: the carousel shows them, at the item the stack shows. */
    override fun onItemsChanged(animate: Boolean) {
        val info = mInfo ?: return
        // Each content item is wrapped in a new StackItem, and the whole carousel list is
        // replaced, keeping the position stored in the info.
        mStackRecyclerView?.setItems(info.mContents.map { StackItem(null, it) }, info.currentPosition)
    }

    override fun removeItem(dragInfo: ItemInfo, animate: Boolean) {
        // Unbound views ignore the removal.
        mInfo?.remove(dragInfo, animate)
    }

    override fun getFullHintText(): String = context.getString(R.string.stack_full_hint_text)

    override fun getPreviewBackground(): StackGroupBackground = mPreviewBackground

    /** A stack's background is always a [StackGroupBackground]; any other kind is ignored. */
    override fun setPreviewBackground(previewBackground: OplusPreviewBackground) {
        (previewBackground as? StackGroupBackground)?.let { mPreviewBackground = it }
    }

    // ---- IMultipleSizeGroupView and IAreaWidget ----

    override fun setGlobalLayoutListener(globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?) {
        // The view only stores it; getGlobalLayoutListener returns the same object.
        mGlobalLayoutListener = globalLayoutListener
    }

    override fun getGlobalLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener? = mGlobalLayoutListener

    /**
     * Bit test: any mask with the TYPE_STACK bit set matches, whatever its other bits.
     */
    override fun isOfAreaWidgetType(typeMask: Int): Boolean =
        (typeMask and com.android.launcher3.card.IAreaWidget.TYPE_STACK) != 0

    override fun getWidgetInset(profile: DeviceProfile, inset: Rect) {
        // A stack has no widget inset: the rect is always cleared.
        inset.setEmpty()
    }

    companion object {
        /**
         * The most items willAcceptItem lets a stack hold.
         */
        private const val MAX_ITEMS = 10

        /** Inflates an empty stack group view from [resId]. */
        @JvmStatic
        fun inflateStackGroupView(resId: Int, parent: ViewGroup): StackGroupView =
            LayoutInflater.from(parent.context).inflate(resId, parent, false) as StackGroupView

        /** Inflates a stack group view and binds it to [info]. */
        @JvmStatic
        fun inflateStackGroup(
            resId: Int, launcher: Launcher, parent: ViewGroup, info: StackInfo,
            isFromDragCreate: Boolean
        ): StackGroupView {
            // Inflated with attachToRoot false, so parent only supplies layout params and the
            // caller still has to add the view.
            val view = inflateStackGroupView(resId, parent)
            initStackGroupView(view, launcher, info, isFromDragCreate)
            return view
        }

        /** Binds [icon] to [info]: tag, name, items and the stack it opens. */
        @JvmStatic
        fun initStackGroupView(icon: StackGroupView, launcher: Launcher, info: StackInfo, isFromDragCreate: Boolean) {
            // mInfo must be set before onItemsChanged below, which returns early without it.
            icon.mInfo = info
            icon.tag = info
            icon.mTitle?.text = info.title
            icon.contentDescription = info.title
            icon.mNeedRunAfterCreateAnimation = isFromDragCreate
            info.addListener(icon)
            icon.onItemsChanged(false)
            // An existing LauncherStack is reused; either way it is pointed back at this view and
            // given the launcher's drag controller.
            val stack = icon.mStack ?: LauncherStack(icon.context).also { icon.mStack = it }
            stack.setGroupView(icon)
            stack.mDragController = launcher.dragController
            info.addListener(stack)
        }

        /**
         * Makes the spring that scales [view] during a pull-down, starting at [startScale];
         * [onUpdate] runs on every frame.
         */
        @JvmStatic
        fun setUpAnimationWrapper(
            view: View, startScale: Float, springType: ViewSpringAnimationHelper.SpringType,
            onUpdate: () -> Unit
        ): StackEditAnimationWrapper =
            view.getSpringScale(startScale, startScale, springType).apply {
                // The listener ignores the spring's three values and only runs onUpdate.
                addUpdateListenerForSpringAnim { _, _, _ -> onUpdate() }
            }

        /** Shows or hides [view] while its stack is opened or closed. */
        @JvmStatic
        fun showOrHideStackGroupView(view: View?, show: Boolean) {
            // Only alpha changes, so a hidden view keeps its layout space and still gets touches.
            view?.alpha = if (show) 1f else 0f
        }

        /**
         * Static, so one flag is shared by every stack group view in the process.
         */
        private var sIsDragging = false

        /** Whether a drag is running, so stack group views keep their carousel still. */
        @JvmStatic
        fun setDragState(isDragging: Boolean) {
            sIsDragging = isDragging
        }

        @JvmStatic
        fun isDragging(): Boolean = sIsDragging
    }
}
