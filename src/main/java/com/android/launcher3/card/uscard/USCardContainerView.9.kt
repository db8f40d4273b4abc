package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.RectEvaluator
import android.content.ComponentName
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.android.common.debug.LogUtils
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.GridOccupancy
import com.oplus.card.manager.domain.CardManager
import kotlinx.coroutines.sync.Mutex

class USCardContainerView : LauncherCardView,
    StateManager.StateListener<LauncherState?>, DefaultLifecycleObserver {

    val coroutineScope: LifecycleCoroutineScope

    private var mCardRefreshAnimatorList = ArrayList<Animator>()
    /**
     * The LinkedHashMap keeps the insertion order of views, so iterating the animators follows the
     * order in which the cards were added.
     */
    private var mCardRefreshMap: MutableMap<View, List<Animator>> = LinkedHashMap()

    private var mCardAlpha = 1.0f

    private val mBgDrawRectOnAnimStart = Rect() // 卡片容器背景绘制Rect, anim start
    private val mBgDrawRectOnAnimEnd = Rect() // 卡片容器背景绘制Rect, anim end
    private val mCardEdge = Rect()
    private var mPath = Path() // 用于背景的裁剪

    private val mInnerRadius: Float =
        resources.getDimensionPixelSize(R.dimen.USCard_item_radius).toFloat()
    private var mOuterRadius: Float =
        resources.getDimensionPixelSize(R.dimen.USCard_container_radius).toFloat() // 卡片容器的背景区域的圆角大小
    private var mBgRadius: Float =
        resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius).toFloat() //自绘背景区域的圆角大小

    private val mCardGap: Int = resources.getDimensionPixelSize(R.dimen.USCard_card_gap) //卡片之间的间隔
    private val mInnerMargin: Int = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin)
    private val mCardBoundsMarginForShortCut: Int =
        resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)

    private var mItemList: MutableList<View> = ArrayList() // 当前容器中有几个Item，用于记录SourceView。
    private var mPendingItemList: MutableList<View> = ArrayList()

    private val mTouchDownPos = Point()

    private val mEvaluator = RectEvaluator() // 默认是通过属性动画实现。

    private val mDp: OplusInvariantDeviceProfile

    private val mPaint = Paint()
    private val mShadowColor =
        resources.getColor(R.color.USCard_container_bg_color, context.theme)

    private val mRefreshMutex = Mutex()
    private val mMutexBetweenRefreshAndLongPress = Mutex()

    protected var mOccupied: GridOccupancy

    private val mCardNamePaddingTop: Int

    private val cardLoadChecker by lazy { USCardLoadChecker(this) }
    private val mStatisticsRecorder by lazy { USStatisticsRecorder() }

    private val mCardSizeMap: CardSizeMap = CardSizeMap(
        LinkedHashMap(),
        LinkedHashMap()
    )

    /**
     * Runnables queued here are meant to run once the current animation has finished.
     */
    private var mDuringAnimationPendingRunnable: MutableList<Runnable> = ArrayList()

    private var longPressObserver: MutableLiveData<Boolean> = MutableLiveData(false)

    private var mUpdateAnimHelper: USUpdateAnimHelper

    private var mIsNeedDrawBg: Boolean = false

    init {
        coroutineScope = Launcher.getLauncher(getContext()).lifecycleScope
        mDp = LauncherAppState.getIDP(getContext())
        // 初始态的大小
        mOccupied = GridOccupancy(4, 2)
        mCardNamePaddingTop = mLauncher.getResources()
            .getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)

        mPaint.style = Paint.Style.FILL
        mPaint.setColor(mShadowColor)

        // The helper receives the same size map and refresh map instances that this view uses.
        // Size updates made here are therefore visible to the helper without being passed again.
        mUpdateAnimHelper = USUpdateAnimHelper(mCardSizeMap, mCardGap, mCardRefreshMap)

        // The background is drawn only when the launcher is already in the toggle-bar state at
        // construction time.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            mIsNeedDrawBg = true
        }
        val visibleIconSize = IconUtils.getIconVisibleSize(getContext())
        // This replaces the radius read from resources at declaration. The icon-based radius
        // always wins.
        mOuterRadius = IconUtils.getBigFolderOrCardRadius(getContext(), visibleIconSize)
        // The background radius keeps the same ratio to the outer radius as the two dimension
        // resources have to each other, so it scales with the icon-derived outer radius. For
        // example, resources of 30 and 20 with an outer radius of 24 give a background radius of
        // 36.
        mBgRadius = (resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius)
            .toFloat() / resources.getDimensionPixelSize(R.dimen.USCard_container_radius)
            .toFloat()) * mOuterRadius
    }

    override fun setScaleToFit(scale: Float) {
    }

    /**
     * The container acts as its own smart view, which is consistent with hasSmartView returning
     * true.
     */
    override fun getSmartView(): View? {
        return this
    }

    /**
     * This is intentionally left empty. No shadow is drawn for this container, and its background
     * is handled separately.
     */
    override fun drawShadowIfNecessary(canvas: Canvas?) {
    }

    override fun hasSmartView(): Boolean {
        return true
    }

    override fun noPermissionViewShowing(): Boolean {
        return false
    }

    inner class CardSizeMap(widthMap: MutableMap<Int, Int>, heightMap: MutableMap<Int, Int>) {

        val widthMap: MutableMap<Int, Int> = widthMap

        val heightMap: MutableMap<Int, Int> = heightMap

        fun recordWidth(key: Int, width: Int) {
            widthMap[key] = width
        }

        fun recordHeight(key: Int, height: Int) {
            heightMap[key] = height
        }


        /**
         * Keys that were never recorded read as 0, so callers get a zero size before updateSize
         * has run.
         */
        fun getWidth(key: Int): Int {
            return widthMap[key] ?: 0
        }

        fun getHeight(key: Int): Int {
            return heightMap[key] ?: 0
        }

        // 减去padding后，按间隔平分宽高，记录各尺寸对应的宽度和高度
        fun updateSize(width: Int, height: Int, gap: Int, paddingRect: Rect) {
            // A negative result here is not clamped, so padding wider than the view yields
            // negative sizes.
            val containerContentWidth = width - paddingRect.left - paddingRect.right
            val containerContentHeight = height - paddingRect.top - paddingRect.bottom

            // Two cells share the content area with one gap between them, so each cell gets half
            // of what remains. For example, a content width of 300 with a gap of 12 gives 144 per
            // cell. Integer division drops an odd leftover pixel.
            val eachWidth = (containerContentWidth - gap) / 2
            val eachHeight = (containerContentHeight - gap) / 2

            // Heights are keyed 1 for a half-height cell and 2 for the full content height. Widths
            // are keyed 2 for a half-width cell and 4 for the full content width. This matches the
            // 4 by 2 grid set in init.
            recordHeight(1, eachHeight)
            recordHeight(2, containerContentHeight)
            recordWidth(2, eachWidth)
            recordWidth(4, containerContentWidth)

            if (LogUtils.isLogOpen()) {
                LogUtils.usDebug(
                    "LauncherCardView-USCardContainerView",
                    "updateSize (" + width + ", " + height
                            + "), gap: " + gap
                            + " (" + containerContentWidth + ", " + containerContentHeight
                            + "), heightMap: (" + eachHeight + ", " + containerContentHeight
                            + "), widthMap: (" + eachWidth + ", " + containerContentWidth
                            + ")，" +
                            " paddingRect: " + paddingRect
                            + "， Columns*Rows: " + mDp!!.numColumns + '*'
                            + mDp.numRows
                )
            }
        }


    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    companion object {

        @JvmStatic
        fun fromXml(wp: Workspace<*>, info: LauncherCardInfo): USCardContainerView {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "create new universal_service container")
            val view = LayoutInflater.from(wp.context).inflate(
                R.layout.universal_service_card_container,
                wp,
                false
            )
            // The cast fails if the layout's root view is not a USCardContainerView.
            val view1: USCardContainerView = view as USCardContainerView

            // A card without a target component gets a fixed inner-card provider name. This
            // happens before the config is registered, so the registration always carries a
            // provider.
            if (info.targetComponent == null) {
                info.mProviderName = ComponentName(
                    "com.android.launcher",
                    "com.android.launcher.InnerCard"
                )
            }
            // The card config is registered with CardManager on every inflation. Repeated calls
            // for the same info register it again.
            CardManager.getInstance()
                .addCardConfigInfoOfInnerCard(LauncherCardInfo.asCardConfigInfo(info))

            view1.setTag(info)
            return view1
        }
    }
}
