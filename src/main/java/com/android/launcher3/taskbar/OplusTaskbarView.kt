/*
 * Lays out and animates a taskbar's icon row: it turns ItemInfo lists into child views, places
 * them right to left inside a centred icon region that can leave room for navigation buttons, and
 * animates adds, removes and in-place replacements. Every mutation (addItems, removeItems,
 * replaceItems, updateHotseatItems) first ends the previous animator. The add, remove and replace
 * paths then work out a cloned TaskbarViewAutoParams for the new child set and commit it through
 * updateTaskbarParamData, so the next onMeasure re-applies sizes, margins and paddings to every
 * child. Expandable items sit inside a FrameLayout container, and a replacement cross-fades two
 * children inside that container. Removed views are reset and returned to the activity view cache,
 * except folders.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.children
import androidx.core.view.forEach
import androidx.core.view.get
import androidx.core.view.iterator

import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.util.ThemeUtils
import com.android.launcher.Launcher
import com.android.launcher.layoutparam.TaskBarParam.TaskbarViewAutoParams
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.folder.taskbar.TaskBarFolder
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon
import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController
import com.android.launcher3.taskbar.cui.CuiConversationListenHelper
import com.android.launcher3.taskbar.filemanager.FileManagerIconSwitchUtils
import com.android.launcher3.taskbar.filemanager.FileManagerStateListenHelper
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.android.statistics.TaskbarStatisticsRecorder
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.wrapper.os.Debug

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.math.min

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

import java.util.function.Consumer

/**
 * Taskbar icon container that also listens for file-manager visibility, conversation state,
 * all-apps visibility and launcher availability. Its state comes from TaskbarViewAutoParams plus
 * the nav-button flags; the layout and animation helpers below read both.
 */
class OplusTaskbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TaskbarView(context, attrs), ITaskbarView, FileManagerStateListenHelper.FileManagerVisibilityChangeListener,
    CuiConversationListenHelper.CuiConversationStateListener,
    OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener, TaskbarUtils.ILauncherAvailableObserver {

    companion object {
        private const val TAG = "OplusTaskbarView"
        private const val DEBUG_ANIMATOR = false
        /**
         * The add and remove animations last 300 ms. The start delay is applied to the fade of
         * added views and to the slide of remaining views during removal, so those parts end 100
         * ms after their partner.
         */
        private const val ANIM_ADD_DURATION = 300L
        private const val ANIM_REMOVE_DURATION = 300L
        private const val ANIM_REPLACE_DURATION = 500L
        /**
         * Replace animations scale between 0.9 and 1 with alpha between 0 and 1. Add and remove
         * animations scale between 0.8 and 1.
         */
        private const val ANIM_REPLACE_SCALE_NORMAL = 1f
        private const val ANIM_REPLACE_ALPHA_NORMAL = 1f
        private const val ANIM_REPLACE_SCALE = 0.9f
        private const val ANIM_ADD_OR_REMOVE_SCALE = 0.8f
        private const val ANIM_START_DELAY = 100L

        const val ITEM_TYPE_ALL_APPS = 205
        const val ITEM_TYPE_FILE_MANAGER = 206

        const val ITEM_TYPE_CUI = 204
        const val ITEM_TYPE_DIVIDER_1 = 203
        const val ITEM_TYPE_DIVIDER_2 = 201;
        const val ITEM_TYPE_FOLDER = 3
        const val ITEM_TYPE_EXPAND_CONTAINER = 2000
        private const val LONG_PRESS_TIMEOUT = 300

    }

    /**
     * Corner radius of the rounded background drawn in onDraw, read from resources in init.
     */
    private var mRadius: Float
    /**
     * Bottom margin pushed into this view's MarginLayoutParams during a full re-measure; set from
     * the device profile's taskbar values in updateTaskbarParams.
     */
    private var mTaskbarViewMarginBottomPx = 0
    private val mRes = context.resources

    /**
     * Passed to every calculateTaskbarParam call so icon sizes can be derived from the child set
     * and the available width.
     */
    private val mHotseatResizeHelper: HotseatResizeHelper = HotseatResizeHelper(mContext)

    /**
     * Parameters currently applied to the children. Mutations compute a clone and copy it back
     * here through updateTaskbarParamData rather than editing it in place.
     */
    val mTaskbarViewAutoParams = TaskbarViewAutoParams(context)
    /**
     * Hover listener taken from the controller callbacks; dispatchHoverEvent forwards every hover
     * event to it before normal dispatch. Cleared on detach.
     */
    private var taskViewOnHoverListener: View.OnHoverListener? = null
    /**
     * Mirrors DisplayController.isTransientTaskbar and selects the transient or fixed variant of
     * layout, paddings, divider layout and background bounds.
     */
    private var mIsTransientTaskbarLayout = false

    /**
     * Background bounds reported by getBgLayoutBounds while a remove animation runs, so the
     * background can follow the target size instead of the committed params.
     */
    private val mTargetTaskbarBgRect: Rect = Rect()
    /**
     * Vertical offset of icons in the fixed (non-transient) layout; onLayout pins icon tops to
     * this value.
     */
    private val mIconMarginVer: Int =
        mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_margin_ver)
    /**
     * Top offset of dividers in the fixed layout, used instead of the icon offset.
     */
    private val mDividerMarginTop: Int =
        mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_divider_margin_top)
    /**
     * Margin on each side of the icon region when no nav buttons are shown. onLayout,
     * layoutChildCenter and maxIconRegionWidth use it as the left inset as well as the right
     * inset.
     */
    private var mIconRightRegionMarginHorWithNoNavButtons =
        mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_right_margin_with_gesture)

    /**
     * The left and right margin pairs below are re-read in updateTaskbarSpacing, so they can
     * change after construction.
     */
    private var mIconLeftRegionMarginWithNavButtonsInLeft =
        mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin)
    private var mIconLeftRegionMarginWithNavButtonsInRight =
        mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin)

    private var mIconRightRegionMarginWithNavButtonsInLeft =
        mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin)
    private var mIconRightRegionMarginWithNavButtonsInRight =
        mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin)

    /**
     * Gap between the nav button panel and the icon region, one for each side the panel can sit
     * on.
     */
    private var mIconRegionNavButtonsSpaceWithNavLeft =
        mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_nav_in_left_mid_interval)

    private var mIconRegionNavButtonsSpaceWithNavRight =
        mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_nav_in_right_mid_interval)

    /**
     * Read through showNavButtons(); changing it via setShowNavButtons triggers a new layout.
     */
    private var mIsShowNavButtons = false
    /**
     * Set to true in init; setNavButtonsShowAtRight flips it and requests layout.
     */
    private var mShowNavBtnAtRight = false

    /**
     * Last add, remove or replace animator started. endLastAnimator clears it and ends it if it is
     * still running.
     */
    private var mAnimator: Animator? = null
    /**
     * True between the start and end of a remove animation. While set, getBgLayoutBounds returns
     * mTargetTaskbarBgRect, and clearing it drops the shadow layer's hardware layer.
     */
    private var mIsRemoveAnimRunning = false
    /**
     * Forces onMeasure to recalculate params and re-apply layout params to every child even when
     * needChangeParam reports no change.
     */
    private var mRenewAllChildrenOnNextLayout = false
    /**
     * Chooses the fixed-layout divider drawable. It starts from a stored preference and is updated
     * by updateDividerBg.
     */
    private var mIsDarkMode = false

    /**
     * Path, rect and paint reused by onDraw so no objects are allocated per frame except the
     * RectF.
     */
    private var mPath = Path()
    private var mBgRect = Rect()
    private var mPaint = Paint()
    /**
     * Callbacks that receive every alpha value passed to setAlpha; duplicates are rejected in
     * addAlphaLinker.
     */
    private var alphaAlignLinkers = ArrayList<Consumer<Float?>>()

    /**
     * Continuation of a folder-view creation that is waiting for a launcher; onLauncherAvailable
     * resumes it, and it is nulled once creation proceeds.
     */
    private var deferTask: CancellableContinuation<Launcher>? = null

    /**
     * Reads resources and preferences, then applies the current device profile, which also decides
     * the transient flag before the first measure.
     */
    init {
        mRadius = mRes.getDimensionPixelSize(R.dimen.task_bar_bg_radius).toFloat()

        mShowNavBtnAtRight = true

        mIsDarkMode =
            Utilities.getPrefs(context).getBoolean("taskbar_region_is_dark", false)
        updateTaskbarParams(
            InvariantDeviceProfile.INSTANCE[context].getDeviceProfile(
                context
            )
        )
    }

    /**
     * Read-only access to the last started animator; used by endLastAnimator.
     */
    val animator: Animator?
        get() = mAnimator

    /**
     * Snapshot of the direct children that are folder icons. Folders nested inside expand
     * containers are not reached because only direct children are iterated.
     */
    val foldIcons: List<TaskBarFolderIcon>
        get() {
            val list = mutableListOf<TaskBarFolderIcon>()
            for (child in this) {
                if (child is TaskBarFolderIcon) {
                    list.add(child)
                }
            }
            return list.toList()
        }

    /**
     * 获取导航条宽度
     */
    private val mNavButtonsPanelWidth: Int
        get() = OplusNavbarButtonsViewController.getNavButtonsPanelWidthInTaskBar(mRes)

    /**
     * 图标正常摆放的区域的最大宽度
     */
    private val maxIconRegionWidth: Int
        get() {
            // Uses the full display width rather than this view's width, so the value is known
            // before layout. Example with buttons at the right: screen 2000, panel 300, right
            // margin 24, gap 16 gives iconRight 1660; with a left margin of 24 the width is 1636.
            val screenSize = ScreenInfo.getDisplayScreenSize(
                mContext
            )
            val maxIconRegionWidth = screenSize[0]
            // In the transient layout the whole screen width is the icon region and the nav-button
            // insets are ignored.
            if (mIsTransientTaskbarLayout) {
                return maxIconRegionWidth
            } else {
                val showNavButtons = showNavButtons()
                val showNavBtnAtRight = mShowNavBtnAtRight
                val iconRight = if (showNavButtons) {
                    if (showNavBtnAtRight) {
                        maxIconRegionWidth - mNavButtonsPanelWidth - mIconRightRegionMarginWithNavButtonsInRight - mIconRegionNavButtonsSpaceWithNavRight
                    } else {
                        maxIconRegionWidth - mIconRightRegionMarginWithNavButtonsInLeft
                    }
                } else {
                    if (mIsTransientTaskbarLayout) {
                        maxIconRegionWidth
                    } else {
                        maxIconRegionWidth - mIconRightRegionMarginHorWithNoNavButtons
                    }
                }

                val iconLeft = if (showNavButtons) {
                    if (showNavBtnAtRight) {
                        mIconLeftRegionMarginWithNavButtonsInRight
                    } else {
                        mNavButtonsPanelWidth + mIconLeftRegionMarginWithNavButtonsInLeft + mIconRegionNavButtonsSpaceWithNavLeft
                    }
                } else {
                    if (mIsTransientTaskbarLayout) {
                        0
                    } else {
                        mIconRightRegionMarginHorWithNoNavButtons
                    }
                }
                return iconRight - iconLeft
            }
        }


    /**
     * Plain items get a single view. Expandable items are wrapped in a container built from a
     * synthetic container ItemInfo, and the real item view becomes its only child, which is the
     * shape replaceItems and updateHotseatItems expect.
     */
    private fun createItemViewContainer(item: ItemInfo, applyData: Boolean): View {
        if (!HotseatItemUtils.isExpandItem(item)) {
            return createViewByItemInfo(item, applyData)
        }
        // The container is created with applyData false so no click listeners or workspace data
        // are bound to it; only the inner child receives data.
        val fakeContainer = TaskbarUtils.makeExpandItemContainerInfo()
        val container = createViewByItemInfo(fakeContainer, false)

        val child = createViewByItemInfo(item, true)
        (container as FrameLayout).addView(child)
        return container
    }

    /**
     * Chooses the layout from the item type, then delegates to the overload that builds the view.
     */
    private fun createViewByItemInfo(item: ItemInfo, applyData: Boolean): View {
        val layoutResId = getExpectedLayoutResId(item)
        return createViewByItemInfo(item, layoutResId, applyData)
    }

    /**
     * Folders are built from XML with a launcher instance, the blur-aware divider layout is
     * constructed directly, and everything else is inflated from the resource. In every case the
     * item is stored as the tag and the current params are applied.
     */
    private fun createViewByItemInfo(item: ItemInfo, layoutResId: Int, applyData: Boolean): View {
        val view = if (item is FolderInfo) {
            // A folder icon cannot be built without a launcher, so when none exists yet the
            // current thread waits here until one is delivered.
            var launcher = TaskbarUtils.getOplusLauncher()
            if (launcher == null) {
                // launcher 尚未创建时挂起，等待 onLauncherAvailable 恢复
                launcher = runBlocking(EmptyCoroutineContext) {
                    // Registering the observer before suspending lets onLauncherAvailable find
                    // deferTask and resume it with the launcher, which becomes runBlocking's
                    // result.
                    TaskbarUtils.addObserverForObtainLauncher(this@OplusTaskbarView)
                    suspendCancellableCoroutine<Launcher> { continuation ->
                        LogUtils.d("Taskbar", TAG, "create folder is suspend for launcher is null")
                        deferTask = continuation
                    }
                }
            }
            // Cleared whether or not waiting was needed, so a later onLauncherAvailable call does
            // not resume a finished continuation.
            deferTask = null
            TaskBarFolderIcon.fromXml(layoutResId, launcher!!, this, item, mActivityContext)
        } else if (layoutResId == R.layout.docker_divider_view) {
            val backgroundView =
                mActivityContext.controllers.transientTaskbarBackgroundController.backgroundView
            val isBlurBackground = backgroundView?.isBlurBackground() ?: false
            HotseatDividerView(context, isBlurBackground)
        } else {
            inflate(layoutResId)
        }

        // The tag is the ItemInfo that layout, counting, mapping, recycling and reuse checks all
        // read back from the view.
        view.tag = item
        updateItemViewLayoutParams(view, item, applyData)

        return view
    }

    /**
     * Only the hover listener is taken from the callbacks; a null argument clears it.
     */
    private fun updateTaskbarViewCallbacks(taskbarViewCallbacks: TaskbarViewController.TaskbarViewCallbacks?) {
        taskViewOnHoverListener = taskbarViewCallbacks?.taskViewOnHoverListener
    }


    /**
     * Builds the add animation: new views fade and grow from 0.8 to full size, while existing
     * views slide from their old centres to their new ones and rescale from the old icon size.
     * Both maps hold centre points keyed by child index, as produced by layoutChildCenter.
     */
    private fun getAddAnimator(
        originChildCount: Int,
        startAddIndex: Int,
        addCount: Int,
        oldChildLefts: SparseArray<Point>,
        newChildLefts: SparseArray<Point>,
        oldIconVisualSize: Int,
        newIconVisualSize: Int
    ): Animator {
        // Unlike removal, the add path uses the committed params' background rect, because
        // addItems has already copied the new params in before building the animator.
        mTargetTaskbarBgRect.set(mTaskbarViewAutoParams.mTaskbarBgRect)
        val newChildCount = originChildCount + addCount
        val newItemXDeltas = SparseArray<Point>()
        // Old children before the insertion point keep their index; later ones move up by
        // addCount. Example: 4 children, 2 added at index 1, so old index 2 maps to new index 4.
        for (originIndex in 0..<originChildCount) {
            val targetIndex = if (originIndex < startAddIndex) originIndex else originIndex + addCount
            val oldPoint = oldChildLefts[originIndex]
            val newPoint = newChildLefts[targetIndex]
            // Delta is new centre minus old centre, stored under the new index so the update loop
            // can look it up by current child position.
            val delta = Point(newPoint.x, newPoint.y)
            delta.offset(-oldPoint.x, -oldPoint.y)
            newItemXDeltas.put(targetIndex, delta)
        }
        // Ratio used to start remaining icons at their old visual size. Example: old 48, new 40
        // gives 1.2, so they start at 1.2 scale and settle at 1. A zero new size falls back to 1
        // so nothing is divided by zero.
        val imageOldVsLast =
            if (newIconVisualSize != 0) oldIconVisualSize.toFloat() / newIconVisualSize else 1f

        val addedViewAnimator = ValueAnimator.ofFloat(0f, 1f)
        addedViewAnimator.duration = ANIM_ADD_DURATION
        addedViewAnimator.interpolator = COUIMoveEaseInterpolator()
        addedViewAnimator.startDelay = ANIM_START_DELAY
        addedViewAnimator.addUpdateListener { animation: ValueAnimator ->
            val rate = animation.animatedValue as Float
            // If another change altered the child count, the indexes no longer match and this
            // frame is skipped rather than touching the wrong views.
            val curChildCount = childCount
            if (curChildCount != newChildCount) {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "addItems addedViewAnimator#${animation.hashCode()} return. rate: $rate, curChildCount: $curChildCount, newChildCount: $newChildCount"
                )
                return@addUpdateListener
            }

            for (i in 0..<newChildCount) {
                val child = getChildAt(i)
                if (i >= startAddIndex && i < startAddIndex + addCount) {
                    child.alpha = rate
                    // Scale goes linearly from 0.8 at rate 0 to 1 at rate 1, with alpha rising in
                    // step.
                    val scale = ANIM_ADD_OR_REMOVE_SCALE + (1 - ANIM_ADD_OR_REMOVE_SCALE) * rate
                    child.scaleX = scale
                    child.scaleY = scale
                }
            }
        }


        val transAnimator = ValueAnimator.ofFloat(0f, 1f)
        transAnimator.duration = ANIM_ADD_DURATION
        transAnimator.interpolator = COUIMoveEaseInterpolator()
        transAnimator.addUpdateListener { animation: ValueAnimator ->
            val rate = animation.animatedValue as Float
            val curChildCount = childCount
            if (curChildCount != newChildCount) {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "addItems transAnimator#${animation.hashCode()} return. rate: $rate, curChildCount: $curChildCount, newChildCount: $newChildCount"
                )
                return@addUpdateListener
            }
            for (i in 0..<newChildCount) {
                val child = getChildAt(i)

                // Added views are handled by the other animator; here only the views that existed
                // before are moved.
                if (i < startAddIndex || i >= startAddIndex + addCount) {
                    // The last frame clears every transform so the views rest exactly where
                    // onLayout puts them.
                    if (rate >= 1f) {
                        child.translationX = 0f
                        child.translationY = 0f
                        child.scaleX = 1f
                        child.scaleY = 1f
                    } else {
                        // Translation shrinks from the full delta to zero. With delta.x 64 at rate
                        // 0.25 the view is shifted by -48, i.e. still three quarters of the way
                        // back toward its old centre.
                        val posScaleRate = (1 - rate)
                        val delta = newItemXDeltas[i]
                        child.setTranslationX(-delta.x * posScaleRate)
                        child.setTranslationY(delta.y * posScaleRate)
                        // Dividers are only moved, not rescaled, because the size ratio describes
                        // icons.
                        if (!HotseatItemUtils.isDividerItem(child.getTag() as? ItemInfo)) {
                            val sizeScale = (1 + (imageOldVsLast - 1) * posScaleRate)
                            child.scaleX = sizeScale
                            child.scaleY = sizeScale
                        }
                    }
                }
            }
        }
        val addAnimator = AnimatorSet()
        // Both parts start together; the added-view fade begins after its own start delay.
        addAnimator.play(transAnimator).with(addedViewAnimator)
        return addAnimator
    }

    /**
     * 获取去除一些元素后的 子View列表
     *
     * @param mainContainer container
     * @param startIden     起始位置
     * @param count         个数
     * @return Sequence
     */
    private fun getChildrenAfterRemove(
        mainContainer: ViewGroup,
        startIden: Int, count: Int
    ): Sequence<View> {
        val result: MutableList<View> = ArrayList<View>()

        val totalCount = mainContainer.childCount
        // Rejects ranges outside the container. Example: 5 children, startIden 1, count 2 returns
        // children 0, 3 and 4.
        require(!(startIden < 0 || count < 0 || startIden + count > totalCount)) { "invalid params. totalCount: $totalCount, startIndex: $startIden, count: $count" }

        val startChildIndex = startIden
        val endChildIndex = startIden + count
        for (i in 0..<totalCount) {
            if (i < startChildIndex || i >= endChildIndex) {
                val child = mainContainer.getChildAt(i)
                result.add(child)
            }
        }
        // A snapshot list is returned, so later changes to the container do not alter the sequence
        // used for measuring the future layout.
        return result.asSequence()
    }


    /**
     * The order of checks decides the layout: a predicted item wins over every other type, then
     * folder, divider, expand container and subscribe item, with the normal app icon as the
     * fallback.
     */
    private fun getExpectedLayoutResId(item: ItemInfo): Int {
        val layoutResId: Int

        if (item.isPredictedItem) {
            return R.layout.taskbar_predicted_app_icon
        }

        if (item is FolderInfo) {
            layoutResId = R.layout.task_bar_folder_icon
        } else if (HotseatItemUtils.isDividerItem(item)) {
            // The transient taskbar uses the docker divider, which createViewByItemInfo builds
            // directly instead of inflating; the fixed taskbar inflates a vertical divider.
            layoutResId = if (mIsTransientTaskbarLayout) {
                R.layout.docker_divider_view
            } else {
                R.layout.oplus_taskbar_vertical_divider
            }
        } else if (TaskbarUtils.isExpandContainer(item)) {
            layoutResId = R.layout.oplus_taskbar_expand_container;
        } else if (HotseatItemUtils.isSubscribeItem(item)) {
            layoutResId = R.layout.oplus_taskbar_subscribe_app_icon;
        } else {
            layoutResId = R.layout.oplus_taskbar_app_icon;
        }
        return layoutResId
    }

    /**
     * Builds the remove animation: removed views fade and shrink to 0.8 while the remaining views
     * slide toward their post-removal centres and rescale to the new icon size. The removed views
     * are detached, and the new params committed, only on the final frame of the slide.
     */
    private fun getRemoveAnimator(
        originChildCount: Int, startRemoveIndex: Int, removeCount: Int,
        oldChildLefts: SparseArray<Point>, newChildLefts: SparseArray<Point>,
        oldIconVisualSize: Int, newTbAutoParams: TaskbarViewAutoParams
    ): Animator {
        // Starts from the target background; onAnimationStart later keeps only its top and bottom
        // and takes left and right from the current rect.
        mTargetTaskbarBgRect.set(newTbAutoParams.mTaskbarBgRect)

        val newItemXDeltas = SparseArray<Point>()
        // Only surviving children get a delta, keyed by their index after removal. Example:
        // removing 2 at index 1 maps old index 4 to new index 2.
        for (i in 0..<originChildCount) {
            if (i < startRemoveIndex || i >= startRemoveIndex + removeCount) {
                val j = if (i < startRemoveIndex) i else i - removeCount
                val delta = Point(newChildLefts[j])
                delta.offset(-oldChildLefts[i].x, -oldChildLefts[i].y)
                newItemXDeltas.put(j, delta)
            }
        }

        // Ratio from the old visual size to the new one. Example: old 40, new 48 gives 1.2, so
        // survivors grow from 1 to 1.2 and snap back to 1 once the new params apply. It falls back
        // to 1 when the old size is zero.
        val imageLastVsOld =
            if (oldIconVisualSize != 0) newTbAutoParams.mIconVisibleSize.toFloat() / oldIconVisualSize else 1f
        val removeAnimator = AnimatorSet()
        // Unlike the add case, the views stay attached during the animation, so both update
        // listeners index the original child count.
        val removedViewAnimator = ValueAnimator.ofFloat(0f, 1f)
        removedViewAnimator.duration = ANIM_REMOVE_DURATION
        removedViewAnimator.interpolator = COUIMoveEaseInterpolator()
        removedViewAnimator.addUpdateListener { animation: ValueAnimator ->
            val rate = animation.animatedValue as Float
            val curChildCount = childCount
            if (curChildCount != originChildCount) {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "removeItems removeViewAnimator#${animation.hashCode()} return. rate: $rate, curChildCount: $curChildCount, oldChildCount: $originChildCount"
                )
                return@addUpdateListener
            }
            for (i in 0..<originChildCount) {
                val child = getChildAt(i)
                if (i >= startRemoveIndex && i < startRemoveIndex + removeCount) {
                    child.alpha = 1 - rate
                    // Scale goes from 1 at rate 0 down to 0.8 at rate 1, with alpha falling to 0.
                    val scale = 1 - (1 - ANIM_ADD_OR_REMOVE_SCALE) * rate
                    child.scaleX = scale
                    child.scaleY = scale
                }
            }
        }

        // This slide starts 100 ms later than the fade, so it ends last and its final frame is
        // where the removed views can be detached.
        val transAnimator = ValueAnimator.ofFloat(0f, 1f)
        transAnimator.duration = ANIM_REMOVE_DURATION
        transAnimator.interpolator = COUIMoveEaseInterpolator()
        transAnimator.addUpdateListener { animation: ValueAnimator ->
            val rate = animation.animatedValue as Float
            val curChildCount = childCount
            // When the child count changed under the animator, the running flag is still cleared
            // so background bounds and the shadow layer do not stay in removal mode.
            if (curChildCount != originChildCount) {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "removeItems transAnimator#${animation.hashCode()} return. rate: $rate, curChildCount: $curChildCount, oldChildCount: $originChildCount"
                )
                setMIsRemoveAnimRunning(false)
                return@addUpdateListener
            }
            if (rate >= 1f) {
                // Removal runs from the highest index down so the indices still to be removed do
                // not shift.
                for (i in startRemoveIndex + removeCount - 1 downTo startRemoveIndex) {
                    val child = this@OplusTaskbarView[i]
                    removeAndRecycle(child)
                }

                // Transforms are reset after detaching so the survivors are not left offset before
                // the re-layout.
                for (view in this@OplusTaskbarView) {
                    view.translationX = 0f
                    view.translationY = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                }

                setMIsRemoveAnimRunning(false)
                // Committing the params here sets the renew flag, so the next measure and layout
                // re-apply sizes to the remaining children.
                updateTaskbarParamData(newTbAutoParams)
            } else {
                // Survivors move toward their new centre: with delta.x -64 at rate 0.5 the view is
                // shifted by -32.
                for (i in 0..<originChildCount) {
                    val child = getChildAt(i)
                    if (i < startRemoveIndex || i >= startRemoveIndex + removeCount) {
                        val j = if (i < startRemoveIndex) i else i - removeCount
                        child.translationX = newItemXDeltas[j].x * rate
                        child.translationY = -newItemXDeltas[j].y * rate
                        if (!HotseatItemUtils.isDividerItem(child.getTag() as? ItemInfo)) {
                            val scale = 1 + (imageLastVsOld - 1) * rate
                            child.scaleX = scale
                            child.scaleY = scale
                        }
                    }
                }
            }
        }
        // Delay set after the listener is attached; it applies to the slide only, not to the fade.
        transAnimator.startDelay = ANIM_START_DELAY
        removeAnimator.play(removedViewAnimator).with(transAnimator)
        removeAnimator.addListener(object : AnimatorListenerAdapter() {
            // Marks the removal as running first, so getBgLayoutBounds switches to
            // mTargetTaskbarBgRect as the rect is adjusted here.
            override fun onAnimationStart(animation: Animator) {
                setMIsRemoveAnimRunning(true)

                // 动画开始前先更新背景区域的左右边界
                val bgRect = Rect(mTaskbarViewAutoParams.mTaskbarBgRect)
                // Result: the background keeps the current left and right edges and takes the
                // target top and bottom.
                bgRect.top = mTargetTaskbarBgRect.top
                bgRect.bottom = mTargetTaskbarBgRect.bottom
                mTargetTaskbarBgRect.set(bgRect)
                // 动画期间阴影层使用硬件层
                mActivityContext?.controllers?.transientTaskbarBackgroundController?.backgroundView?.apply {
                    shadowLayer?.setLayerType(
                        View.LAYER_TYPE_HARDWARE,
                        null
                    )
                    base.tryRenewBackgroundViewFallbackState()
                }
            }

            // End and cancel both clear the running flag, which also removes the shadow layer's
            // hardware layer.
            override fun onAnimationEnd(animation: Animator) {
                setMIsRemoveAnimRunning(false)
            }

            override fun onAnimationCancel(animation: Animator) {
                setMIsRemoveAnimRunning(false)
            }
        })
        return removeAnimator
    }


    /**
     * Cross-fades each expand container that holds two children: the child at index 0 is the old
     * view and fades and shrinks to 0.9, and the child at index 1 is the new view and fades in and
     * grows from 0.9. The old view is detached and recycled on the final frame.
     */
    private fun getReplaceAnimator(startReplaceIndex: Int, replaceCount: Int): Animator {
        val replaceAnimator = ValueAnimator.ofFloat(0f, 1f)
        replaceAnimator.duration = ANIM_REPLACE_DURATION
        replaceAnimator.interpolator = COUIMoveEaseInterpolator()
        // The replaced range is exclusive at endIndex, matching the range replaceItems filled.
        val endIndex = startReplaceIndex + replaceCount
        replaceAnimator.addUpdateListener { animation: ValueAnimator ->
            val rate = animation.animatedValue as Float
            for (i in startReplaceIndex..<endIndex) {
                val oldContainer = getChildAt(i)
                val oldItem = oldContainer.tag as ItemInfo
                // Only expand containers can be cross-faded; anything else is logged and skipped
                // for this frame.
                if (!TaskbarUtils.isExpandContainer(oldItem)) {
                    //按理不会走到这个分支，这里只作为最后一道防护
                    LogUtils.w(
                        "Taskbar",
                        TAG,
                        "getReplaceAnimator wrong item type. please debug this. " + oldItem + ", i: " + i
                    )
                    continue
                }

                val c = oldContainer as FrameLayout
                // Containers with one child were swapped without animation (no animation, or the
                // same app), so there is nothing to fade.
                if (c.childCount == 2) {
                    val oldView = c.getChildAt(0)
                    val newView = c.getChildAt(1)

                    newView.alpha = ANIM_REPLACE_ALPHA_NORMAL * rate
                    var scale = ANIM_REPLACE_SCALE + (ANIM_REPLACE_SCALE_NORMAL - ANIM_REPLACE_SCALE) * rate
                    newView.scaleX = scale
                    newView.scaleY = scale

                    oldView.alpha = ANIM_REPLACE_ALPHA_NORMAL * (1 - rate)
                    scale = ANIM_REPLACE_SCALE_NORMAL - (ANIM_REPLACE_SCALE_NORMAL - ANIM_REPLACE_SCALE) * rate
                    oldView.scaleX = scale
                    oldView.scaleY = scale

                    // Recycling at the final frame leaves exactly one child, which replaceItems
                    // requires of every container it touches later.
                    if (rate >= 1f) {
                        c.removeView(oldView)
                        recycleView(oldView)
                    }
                }
            }
        }
        //动画结束时复位容器及其子View的alpha和缩放
        replaceAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
            }

            // Resets the scale of the expand containers and the alpha and scale of their children
            // once the cross-fade ends. Dividers and untagged views are skipped.
            override fun onAnimationEnd(animation: Animator) {
                val isTransientTaskbar = DisplayController.isTransientTaskbar(context)
                val taskbarLauncherStateController = mActivityContext.controllers.taskbarLauncherStateController
                val isIconAlignmentAnimating = taskbarLauncherStateController?.isIconAlignmentAnimating ?: false
                val isTransIconAligned = mActivityContext.taskbarViewController.isTransIconAligned
                // True only for the fixed taskbar while an icon alignment animation runs without
                // trans icon alignment; the container alpha is then left as it is, while its scale
                // and its children are still reset.
                val notUpdate =
                    !isTransientTaskbar && isIconAlignmentAnimating && !isTransIconAligned
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "replaceItems anim notUpdate=$notUpdate, isTransientTaskbar=$isTransientTaskbar, isIconAlignmentAnimating=$isIconAlignmentAnimating, isTransYIconAligned=$isTransIconAligned"
                )

                val childCount = getChildCount()
                for (i in 0..<childCount) {
                    val child = getChildAt(i)
                    // Views without an ItemInfo tag are skipped rather than failing the cast.
                    val item = child.tag as? ItemInfo ?: continue
                    if (HotseatItemUtils.isDividerItem(item)) {
                        continue
                    }
                    if (TaskbarUtils.isExpandContainer(item) && child is ViewGroup) {
                        LogUtils.d(
                            "Taskbar",
                            TAG,
                            "replaceItems anim end ${animation.debugFormat()} onAnimationEnd, childCount:${child.childCount}, expandContainer:${child}"
                        )

                        if (!notUpdate) {
                            child.alpha = 1f
                        }

                        child.scaleX = 1f
                        child.scaleY = 1f
                        for (view in child) {
                            view.alpha = 1f

                            view.scaleX = 1f
                            view.scaleY = 1f
                        }

                    }
                }
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        return replaceAnimator
    }


    /**
     * 居中排布
     */
    private fun layoutChildCenter(
        children: Sequence<View>,
        showNavButtons: Boolean, showNavBtnAtRight: Boolean,
        params: TaskbarViewAutoParams
    ): SparseArray<Point> {
        // Computes the centre of every child for a centred row using the given params, keyed by
        // child position. These centres are the old and new positions the add and remove
        // animations interpolate between.
        val left = getLeft()
        val right = getRight()
        val rst = SparseArray<Point>()
        // An empty sequence yields an empty map, so no size is read from params.
        if (children.count() == 0) return rst

        // Example: touch width 48, margin 8, 3 icons gives (48+16)*3 = 192; one divider of width 4
        // with margin 6 adds 16, so widthNeed is 208.
        val iconWidth =
            (params.mIconTouchSize!!.x + params.mIconMarginHorizontal * 2) * params.mIconCount
        val widthNeed =
            iconWidth + (params.mDividerIconSize!!.x + params.mDividerMarginHor * 2) * params.mDividerCount

        // The same left inset that onLayout uses, so the centres line up with the real layout.
        val startPos = if (showNavButtons) {
            if (showNavBtnAtRight) {
                mIconLeftRegionMarginWithNavButtonsInRight
            } else {
                mIconLeftRegionMarginWithNavButtonsInLeft + mNavButtonsPanelWidth + mIconRegionNavButtonsSpaceWithNavLeft
            }
        } else {
            mIconRightRegionMarginHorWithNoNavButtons
        }

        // Example: width 1000, widthNeed 208, inset 20 gives cur 416; the first icon spans 416 to
        // 480 and is recorded at x 448.
        var cur = (right - left - widthNeed) / 2 + startPos
        // Every centre gets the same y, half the touch height, so vertical deltas only come from a
        // change in touch height between the two param sets.
        val highBottom = params.mIconTouchSize!!.y / 2

        var index = 0
        for (view in children) {
            // Untagged views take no horizontal space, but index still advances so keys stay
            // aligned with child positions.
            if (view.getTag() is ItemInfo) {
                val item = view.getTag() as ItemInfo
                val next = if (HotseatItemUtils.isDividerItem(item)) {
                    cur + params.mDividerIconSize!!.x + params.mDividerMarginHor * 2
                } else {
                    cur + params.mIconTouchSize!!.x + params.mIconMarginHorizontal * 2
                }
                rst.set(index, Point((cur + next) / 2, highBottom))
                cur = next
            }
            index++
        }

        return rst
    }


    /**
     * 复用
     */
    private fun recycleView(child: View) {
        // Resets every transform an animation may have left on the view so a reused view starts
        // clean.
        child.alpha = 1f
        child.scaleX = 1f
        child.scaleY = 1f
        child.translationX = 0f
        child.translationY = 0f

        // Listeners are dropped so a recycled view cannot act for its old item.
        child.setOnClickListener(null)
        child.setOnLongClickListener(null)
        // Folder views are not handed to the view cache, only detached and reset.
        if (child.tag !is FolderInfo) {
            mActivityContext!!.viewCache.recycleView(child.sourceLayoutResId, child)
        }
        // The tag is cleared last because the folder check above reads it.
        child.tag = null
    }

    private fun setMIsRemoveAnimRunning(isRunning: Boolean) {
        // Setting the same state twice is ignored, so the shadow-layer reset runs once per run of
        // the animation.
        if (mIsRemoveAnimRunning == isRunning) {
            return
        }
        mIsRemoveAnimRunning = isRunning
        // The hardware layer turned on for the shadow in onAnimationStart is removed when the run
        // ends.
        if (!isRunning) {
            //恢复
            mActivityContext?.controllers?.transientTaskbarBackgroundController?.backgroundView?.apply {
                shadowLayer?.setLayerType(
                    View.LAYER_TYPE_NONE,
                    null
                )
            }
        }
    }

    private fun showNavButtons() = mIsShowNavButtons

    /**
     * Applies the current params to one view: divider or icon size, horizontal margins, paddings
     * that depend on the transient flag and item type, and, when applyData is true, workspace data
     * and click listeners. It runs at creation and again for every child on a full re-measure.
     */
    private fun updateItemViewLayoutParams(
        view: View,
        item: ItemInfo,
        @Suppress("SameParameterValue") applyData: Boolean
    ) {
        val folder = item is FolderInfo
        val divider = HotseatItemUtils.isDividerItem(item)
        val container = TaskbarUtils.isExpandContainer(item)
        // Children of an expand container get no horizontal margin; the container itself carries
        // it.
        val isChild = HotseatItemUtils.isExpandItem(item)
        // Dividers refresh their background each time, so a re-measure also picks up dark mode or
        // blur changes.
        if (divider) {
            updateDividerBackground(view)
        }
        val layoutParams: FrameLayout.LayoutParams
        if (divider) {
            layoutParams = FrameLayout.LayoutParams(
                mTaskbarViewAutoParams.mDividerIconSize!!.x,
                mTaskbarViewAutoParams.mDividerIconSize!!.y
            )
        } else {
            layoutParams = FrameLayout.LayoutParams(
                mTaskbarViewAutoParams.mIconTouchSize!!.x,
                mTaskbarViewAutoParams.mIconTouchSize!!.y
            )
        }
        // The params object stays referenced by the view, so the margins set below apply to it
        // without another setLayoutParams call.
        view.setLayoutParams(layoutParams)

        if (divider) {
            layoutParams.setMarginStart(mTaskbarViewAutoParams.mDividerMarginHor)
            layoutParams.setMarginEnd(mTaskbarViewAutoParams.mDividerMarginHor)
        } else {
            val hMargin = if (isChild) 0 else mTaskbarViewAutoParams.mIconMarginHorizontal
            layoutParams.setMarginStart(hMargin)
            layoutParams.setMarginEnd(hMargin)
        }

        if (mIsTransientTaskbarLayout) {
            var paddings: Rect? = null
            if (divider) {
                paddings =
                    mTaskbarViewAutoParams.mTransientTaskbarIemPaddings.dividerIcon
            } else if (folder && view is TaskBarFolderIcon) {
                paddings =
                    mTaskbarViewAutoParams.mTransientTaskbarIemPaddings.folderIcon
                view.setInitPadding(
                    paddings.left, paddings.top,
                    paddings.right, paddings.bottom
                )
                view.setTextVisible(false)
                view.mHotseatIconSize = mTaskbarViewAutoParams.mIconVisibleSize!!
                paddings = null
            } else if (container) {
                // Expand containers keep whatever padding they have in the transient layout.
                paddings = null
            } else if (HotseatItemUtils.isSubscribeItem(item)) {
                paddings =
                    mTaskbarViewAutoParams.mTransientTaskbarIemPaddings.subscribeIconBtv
            } else if (HotseatItemUtils.isExpandItem(item)) {
                paddings =
                    mTaskbarViewAutoParams.mTransientTaskbarIemPaddings.expandIconBtv
            } else if (HotseatItemUtils.isNormalItem(item)) {
                paddings =
                    mTaskbarViewAutoParams.mTransientTaskbarIemPaddings.hotseatIconBtv
            } else {
                LogUtils.e(TAG, "Illegal item type to update paddings. type:${item}")
                paddings = null
            }
            // Setting the icon again after changing mIconSize makes the view apply the new size to
            // the current drawable.
            if (view is BubbleTextView) {
                view.mIconSize = mTaskbarViewAutoParams.mIconVisibleSize!!
                view.setIcon(view.getIcon())
            }
            paddings?.let {
                view.setPadding(
                    paddings.left, paddings.top,
                    paddings.right, paddings.bottom
                )
            }
        } else if (!divider) {
            // In the fixed layout a folder gets the icon paddings through setInitPadding too, and
            // then also through setPadding below.
            if (folder && view is TaskBarFolderIcon) {
                val hPadding = mTaskbarViewAutoParams.mIconPaddingHor
                val vPadding = mTaskbarViewAutoParams.mIconPaddingVer
                view.setInitPadding(
                    hPadding, vPadding,
                    hPadding, vPadding
                )
                view.setTextVisible(false)
            }
            // Containers get zero padding so their inner icon, which carries its own padding, is
            // not inset twice.
            if (!container) {
                view.setPadding(
                    mTaskbarViewAutoParams.mIconPaddingHor,
                    mTaskbarViewAutoParams.mIconPaddingVer,
                    mTaskbarViewAutoParams.mIconPaddingHor,
                    mTaskbarViewAutoParams.mIconPaddingVer
                )
            } else {
                view.setPadding(0, 0, 0, 0)
            }
        }

        // Binding data hides the label, and listeners are attached to everything except dividers.
        if (applyData) {
            if (view is BubbleTextView && item is WorkspaceItemInfo) {
                (view as BubbleTextView).applyFromWorkspaceItem(item)
                (view as BubbleTextView).setTextVisibility(false)
            }
            if (!divider) {
                this.setClickAndLongClickListenersForIcon(view)
            }
        }
    }

    /**
     * 更新图标个数统计
     */
    private fun updateTaskbarItemsCount() {
        // Counts subscribe items, normal containers and expand containers among direct children
        // and reports them to the statistics recorder. A child matching none of the three is not
        // counted.
        val totalCount = childCount
        var subscribeCount = 0
        var residentCount = 0
        var expandCount = 0
        (0 until totalCount).forEach { index ->
            val child = getChildAt(index)

            (child?.tag as? ItemInfo)?.let { info ->
                when {
                    // The when picks the first match, so a subscribe item is never also counted as
                    // a container.
                    HotseatItemUtils.isSubscribeItem(info) -> subscribeCount++
                    TaskbarUtils.isNormalContainer(info) -> residentCount++
                    TaskbarUtils.isExpandContainer(info) -> expandCount++
                }
            }
        }
        // Runs after every completed change, including at the end of each animation.
        TaskbarStatisticsRecorder.updateTaskbarItemsCount(subscribeCount, residentCount, expandCount)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateTaskbarItemsCount: subscribeCount=$subscribeCount, residentCount=$residentCount, expandCount=$expandCount")
        }
    }

    private fun updateTaskbarParamData(newTbAutoParams: TaskbarViewAutoParams) {
        // Setting the renew flag makes the next onMeasure recalculate and re-apply params to all
        // children, so a commit only needs a new layout pass to take effect.
        mRenewAllChildrenOnNextLayout = true
        mTaskbarViewAutoParams.copy(newTbAutoParams)
    }

    /**
     * 添加跟随本视图 alpha 变化的回调
     */
    fun addAlphaLinker(alphaAlignLinker: Consumer<Float?>) {
        // A repeated registration is ignored, so one linker is never called twice per change.
        if (alphaAlignLinkers.contains(alphaAlignLinker)) {
            return
        }
        LogUtils.d(TAG, "addAlphaLinker: linker=$alphaAlignLinker")
        alphaAlignLinkers.add(alphaAlignLinker)
        // The new linker gets the current alpha at once, so it starts in sync before the next
        // setAlpha.
        alphaAlignLinker.accept(alpha)
    }

    /**
     * Inserts views for addedItems at startIndex, or at the end when startIndex is negative,
     * optionally animating the shift of existing icons. Items are inserted in reverse at the same
     * index, so they end up in list order.
     */
    override fun addItems(addedItems: MutableList<out ItemInfo>, startIndex: Int, showAnim: Boolean) {

        // Nothing happens for an empty list or an index past the last child; a negative index
        // means append.
        if (addedItems.isEmpty() || childCount < startIndex) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "addItems  return addedItems.isEmpty():${addedItems.isEmpty()}, startIndex: $startIndex, childCount: $childCount, showAnim: $showAnim"
            )
            return
        }
        // Ends the previous animation first so pending removals and transforms settle before child
        // indexes are captured.
        endLastAnimator()
        val newItemCnt = addedItems.size
        val showNavButtons = showNavButtons()
        val showNavBtnAtRight = mShowNavBtnAtRight
        val originChildCount = childCount
        // Example: 5 children and startIndex -1 gives realStartIndex 5.
        val realStartIndex = if (startIndex < 0) originChildCount else startIndex
        // The clone is first sized from the current children, so oldLefts describe the row before
        // insertion.
        val newTbAutoParams = mTaskbarViewAutoParams.clone()
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper, children,
            maxIconRegionWidth
        )
        //  添加动画：原来位置在动画后变为了新位置，中间图标用当前视图的图标大小



        val oldLefts = if (showAnim) layoutChildCenter(
            children,
            showNavButtons, showNavBtnAtRight, newTbAutoParams
        ) else SparseArray<Point>()
        // Old visual size is taken from the committed params, before this change is applied.
        val oldIconVisualSize = mTaskbarViewAutoParams.mIconVisibleSize

        // Adding in reverse at the same index keeps the list order; with items A and B at index 2,
        // B goes in first and A then pushes it to index 3.
        for (i in newItemCnt - 1 downTo 0) {
            val item = addedItems[i]
            val view = createItemViewContainer(item, true)
            if (showAnim) {
                view.alpha = 0f
            }
            // Added views start invisible when animated; the add animator fades them in.
            addView(view, realStartIndex)
        }
        // Recomputed with the new children before commit, so sizes fit the grown row.
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper, children,
            maxIconRegionWidth
        )
        updateTaskbarParamData(newTbAutoParams)

        // Without animation only the statistics are refreshed; the committed params apply on the
        // next measure.
        if (!showAnim) {
            updateTaskbarItemsCount()
            return
        }


        // New centres come from the updated children and params, giving the animator its end
        // positions.
        val newLefts = layoutChildCenter(
            children,
            showNavButtons, showNavBtnAtRight, newTbAutoParams
        )
        val addAnimator = getAddAnimator(
            originChildCount, realStartIndex, newItemCnt, oldLefts, newLefts,
            oldIconVisualSize, newTbAutoParams.mIconVisibleSize
        )

        addAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_ADD_VIEWS)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_ADD_VIEWS)
                updateTaskbarItemsCount()
            }
        })
        // Stored so the next mutation can end this animation first.
        mAnimator = addAnimator
        addAnimator.start()
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        taskViewOnHoverListener?.onHover(this, event)
        return super.dispatchHoverEvent(event)
    }

    /**
     * ValueAnimator and AnimatorSet end() jump to the final values, so update listeners see rate
     * 1: pending removals detach, transforms reset and params commit before the caller changes
     * children.
     */
    fun endLastAnimator() {
        val animator = this.animator

        // The reference is cleared before end(), so listeners run by end() see no current
        // animator.
        mAnimator = null
        // Only a running animator is ended; a finished one is just forgotten.
        if (animator != null && animator.isRunning) {
            LogUtils.i("Taskbar", TAG, "end last animator")
            animator.end()
        }
    }

    /**
     * Transient: during a removal the background follows mTargetTaskbarBgRect, otherwise the
     * committed params' rect. Fixed: the icon bounds set in onLayout.
     */
    override fun getBgLayoutBounds(): Rect {
        return if (mIsTransientTaskbarLayout) {
            if (mIsRemoveAnimRunning) mTargetTaskbarBgRect else mTaskbarViewAutoParams.mTaskbarBgRect
        } else {
            iconLayoutBounds
        }
    }

    /**
     * Returns the width of the touch size from the committed params.
     */
    override fun getIconTouchSize(): Int {
        return mTaskbarViewAutoParams.mIconTouchSize!!.x
    }

    /**
     * Calls the base init first, then takes the hover listener from the same callbacks.
     */
    override fun init(activityContext: TaskbarViewController.TaskbarViewCallbacks) {
        super.init(activityContext)
        updateTaskbarViewCallbacks(activityContext)
    }

    /**
     * Visits items in child order, skipping dividers. For an expand container its inner children
     * are visited before the container itself, and a true result from op stops the whole walk.
     */
    override fun mapOverItems(op: LauncherBindableItemsContainer.ItemOperator) {
        val childCount = getChildCount()
        for (i in 0..<childCount) {
            val v = getChildAt(i)
            val item = v.tag
            if (item is ItemInfo) {
                if (HotseatItemUtils.isDividerItem(item)) {
                    continue
                }
                // Inner views are reached only through containers; a true result from any of them
                // ends the walk before the container is evaluated.
                if (TaskbarUtils.isExpandContainer(item) && v is ViewGroup) {
                    for (child in v) {
                        val childItem = child.getTag()
                        if (childItem is ItemInfo) {
                            if (op.evaluate(childItem, child)) {
                                return
                            }
                        }
                    }
                }

                if (op.evaluate(item, v)) {
                    return
                }
            }
        }
    }

    /**
     * The hover listener is taken again on attach because onDetachedFromWindow clears it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        updateTaskbarViewCallbacks(mControllerCallbacks)
    }

    /**
     * A UI-mode change is passed to every folder that is a TaskBarFolder; every change is also
     * forwarded to the guide helper.
     */
    fun onConfigurationChanged(configChanges: Int) {
        val configHasFlags =
            { configChanges: Int, flags: Int -> (configChanges and flags) != 0 }
        // The lambda tests whether any of the given bits is set in the change mask.
        if (configHasFlags(configChanges, ActivityInfo.CONFIG_UI_MODE)) {
            for (folderIcon in foldIcons.map { it.folder }.filterIsInstance<TaskBarFolder>()) {
                folderIcon.onDarkModeChanged()
            }
        }

        TaskbarGuideHelper.updateWhenOnConfigurationChanged(mActivityContext, configChanges)
    }


    /**
     * State 1 stashes the taskbar when it is not already stashed; other states do nothing here.
     */
    override fun onConversationStateChange(state: Int) {
        // The stash check runs on the calling thread, while the animated stash is posted to the
        // main executor.
        if (state == 1) {
            if (!mActivityContext.getTaskbarStashController().isStashed()) {
                Executors.MAIN_EXECUTOR.execute {
                    LogUtils.d(TAG, "stash taskbar cause cui in foreground")
                    mActivityContext.getTaskbarStashController().updateAndAnimateTransientTaskbar(true)
                }
            }
        }
    }

    /**
     * Dropping the listener on detach keeps hover events from reaching a stale controller;
     * onAttachedToWindow restores it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        taskViewOnHoverListener = null
    }

    /**
     * The rounded background is drawn before the base class draws, so it sits beneath whatever the
     * base onDraw paints.
     */
    override fun onDraw(canvas: Canvas) {
        mPath.reset()
        mPath.addRoundRect(RectF(mBgRect), mRadius, mRadius, Path.Direction.CW)
        canvas.drawPath(mPath, mPaint)
        super.onDraw(canvas)
    }


    /**
     * Notifies the running-task listener, forwards the state to the file-manager switch helper,
     * then stashes or unstashes the taskbar depending on the state and on whether the launcher is
     * resumed.
     */
    override fun onFileManagerVisibilityChange(key: String, state: Int) {
        LogUtils.d(TAG, "onFileManagerVisibilityChange dispatch begin!")
        mActivityContext.taskbarViewController?.subscribeIconRunningTaskChangedListener?.onShow(
            mActivityContext
        )

        FileManagerIconSwitchUtils.openOrCloseFileManagerCallBack(state, key, mActivityContext)

        // Null when no Launcher activity exists, in which case neither stash branch runs.
        val launcherResumed =
            (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.isResumed()
        // States 2 and 3 stash the taskbar and state 1 unstashes it, both only while the launcher
        // is not resumed and only when the stash state differs.
        if ((launcherResumed == false) && !mActivityContext.getTaskbarStashController().isStashed()
            && (state == 3 || state == 2)
        ) {
            // launcher 不在前台时收起小任务栏
            Executors.MAIN_EXECUTOR.execute {
                mActivityContext.getTaskbarStashController().updateAndAnimateTransientTaskbar(true)
            }
        } else if ((launcherResumed == false) && (state == 1) && mActivityContext.getTaskbarStashController().isStashed()){
            // launcher 不在前台时展开小任务栏
            Executors.MAIN_EXECUTOR.execute {
                mActivityContext.getTaskbarStashController()
                    .updateAndAnimateTransientTaskbar(false, true, true, 0f)
            }
        }

        // The auto-hide suspend flag 16 is set while the state is 1 and cleared for every other
        // state, regardless of the launcher's state.
        Executors.MAIN_EXECUTOR.execute {
            mActivityContext.getControllers().taskbarAutohideSuspendController.updateFlag(
                16,
                state == 1
            )
        }
    }


    /**
     * Turning off force-dark keeps the system from recolouring the taskbar in dark mode.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        //禁止taskbar取色
        setForceDarkAllowed(false)

    }

    /**
     * Any event whose acting pointer has an id above 0 is intercepted and so never reaches the
     * icons; the first pointer is left to the base logic.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val index = event.actionIndex
        if (event.getPointerId(index) > 0) {
            LogUtils.d("TaskbarDragLayer", "prevent multi point event")
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * Resumes the folder creation waiting in createViewByItemInfo with the newly available
     * launcher; when nothing waits, it does nothing.
     */
    override fun onLauncherAvailable(launcher: Launcher) {
        // Copied into a local first, because the resumed code sets the field to null.
        val deferTask = this.deferTask
        if (deferTask != null) {
            LogUtils.d("Taskbar", TAG, "resume suspended folder created task")
            deferTask.resume(launcher)
        }
    }

    /**
     * Gives each direct folder icon the new launcher.
     */
    fun onLauncherCreate(launcher: Launcher) {
        for (folderIcon in foldIcons) {
            folderIcon.setLauncher(launcher)
        }
    }

    /**
     * Takes the launcher back from every direct folder icon.
     */
    fun onLauncherDestroy() {
        for (folderIcon in foldIcons) {
            folderIcon.setLauncher(null)
        }
    }


    /**
     * Recomputes params and re-applies every child's layout params when a commit requested it or
     * the icon and divider counts call for new params; otherwise it only fixes the height to the
     * current touch height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val children = this.children
        // Pair of icon count and divider count for the current children, checked against the
        // params.
        val counts = TaskbarUtils.getIconAndDividerCount(children)
        if (mRenewAllChildrenOnNextLayout || mTaskbarViewAutoParams.needChangeParam(
                counts.first,
                counts.second
            )
        ) {
            mRenewAllChildrenOnNextLayout = false

            //重新计算taskbar参数以生成新的布局参数
            mTaskbarViewAutoParams.calculateTaskbarParam(
                mHotseatResizeHelper, children, maxIconRegionWidth
            )

            // The height spec keeps the caller's mode but uses the params' taskbar height.
            var usedHeightSpec = heightMeasureSpec
            val layoutParams = getLayoutParams()
            // The bottom margin and height are written only when the parent uses margin layout
            // params.
            if (layoutParams is MarginLayoutParams) {
                layoutParams.bottomMargin = mTaskbarViewMarginBottomPx
                layoutParams.height = mTaskbarViewAutoParams.mTaskbarViewHeight
                usedHeightSpec = MeasureSpec.makeMeasureSpec(
                    layoutParams.height,
                    MeasureSpec.getMode(heightMeasureSpec)
                )
            }

            //一次性更新最新的布局参数
            val updateAll = { v: View ->
                if (v.getTag() is ItemInfo) {
                    val item = v.getTag() as ItemInfo
                    this.updateItemViewLayoutParams(v, item, false)
                }
            }
            // Expand containers are refreshed along with their inner views, so nested icons take
            // the new size and padding too.
            for (i in 0..<getChildCount()) {
                val view = getChildAt(i)
                updateAll(view)
                if (TaskbarUtils.isExpandContainer(view)) {
                    (view as? ViewGroup)?.forEach { itemview ->
                        updateAll(itemview)
                    }
                }
            }

            // Measuring happens after the children's layout params are updated, so the children
            // are measured at their new sizes.
            super.onMeasure(widthMeasureSpec, usedHeightSpec)
        } else {
            // Without a param change the height is just the touch height, in the caller's mode.
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mTaskbarViewAutoParams.mIconTouchSize!!.y, mode)
            )
        }
    }

    /**
     * Open and close callbacks are only logged here.
     */
    override fun onOpenCloseComplete(opening: Boolean) {
        LogUtils.i(TAG, "onOpenCloseComplete open: $opening")
    }

    override fun onOpenCloseStart(opening: Boolean) {
        LogUtils.i(TAG, "onOpenCloseStart open: $opening")
    }

    /**
     * Folders refresh their preview background colour filter; subscribe items have their tag set
     * again, cast to WorkspaceItemInfo.
     */
    override fun onWallpaperBrightnessChanged() {
        for (i in 0..<getChildCount()) {
            val child = getChildAt(i)
            val itemInfo = child.tag
            if (itemInfo != null && itemInfo is ItemInfo) {
                if (itemInfo is FolderInfo) {
                    val folderIcon = child as TaskBarFolderIcon
                    folderIcon.getPreviewBackground()
                        ?.updateBgColorFilter(child as IGroupView)
                } else if (HotseatItemUtils.isSubscribeItem(itemInfo)) {
                    child.tag = itemInfo as WorkspaceItemInfo
                }
            }
        }
    }

    /**
     * Logs only when the linker was actually registered.
     */
    fun removeAlphaLinker(alphaAlignLinker: Consumer<Float?>) {
        if (alphaAlignLinkers.remove(alphaAlignLinker)) {
            LogUtils.d(TAG, "removeAlphaLinker: linker=$alphaAlignLinker")
        }
    }

    /**
     * Expand containers are emptied first, their children removed from last to first and recycled
     * one by one, then the view itself is removed and recycled.
     */
    override fun removeAndRecycle(child: View) {
        if (child is FrameLayout) {
            if (child.tag is ItemInfo && TaskbarUtils.isExpandContainer(child.tag as ItemInfo)) {
                for (i in child.childCount - 1 downTo 0) {
                    val view = child.getChildAt(i)
                    child.removeViewAt(i)
                    recycleView(view)
                }
            }
        }
        removeView(child)
        recycleView(child)
    }

    /**
     * Removes count children starting at startIndex. Without animation the views are dropped at
     * once; with it they stay attached until the remove animator's final frame.
     */
    override fun removeItems(startIndex: Int, count: Int, showAnim: Boolean) {
        // Ends the previous animation before checking counts, since a pending removal would change
        // them.
        endLastAnimator()
        val originChildCount = getChildCount()
        if (originChildCount == 0) {
            LogUtils.w("Taskbar", TAG, "removeItems return, taskbar view is empty")
            return
        }
        // Rejects ranges that don't fit: with 5 children, startIndex 4 and count 2 is refused.
        if (startIndex < 0 || count <= 0 || startIndex + count > originChildCount) {
            LogUtils.w(
                "Taskbar", TAG, "removeItems return, invalid params. startIndex: $startIndex, " +
                        "count: $count, oldChildCount: $originChildCount"
            )
            return
        }
        val showNavButtons = showNavButtons()
        val showNavBtnAtRight = mShowNavBtnAtRight

        // The clone sized from the current children gives the starting centres for the animation.
        val newTbAutoParams = mTaskbarViewAutoParams.clone()
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper, children,
            maxIconRegionWidth
        )
        val oldLefts = if (showAnim) layoutChildCenter(
            children,
            showNavButtons, showNavBtnAtRight, newTbAutoParams
        ) else SparseArray<Point>()
        // Immediate path: remove from the end of the range backwards, recompute params for what
        // remains and commit.
        if (!showAnim) {
            val c = startIndex + count - 1
            for (index in c downTo startIndex) {
                val changeView = this[index]
                removeAndRecycle(changeView)
            }

            newTbAutoParams.calculateTaskbarParam(
                mHotseatResizeHelper, children,
                maxIconRegionWidth
            )
            updateTaskbarParamData(newTbAutoParams)
            updateTaskbarItemsCount()
            return
        }
        // Params and centres for the end state are computed from a snapshot without the removed
        // views, which stay attached until the animation ends.
        val iterableAfterRemove = getChildrenAfterRemove(this, startIndex, count)
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper,
            iterableAfterRemove,
            maxIconRegionWidth
        )
        val newLefts = layoutChildCenter(
            iterableAfterRemove, showNavButtons, showNavBtnAtRight,
            newTbAutoParams
        )

        // The old visual size comes from the committed params, which remain in effect until the
        // animator's final frame.
        val removeAnim = getRemoveAnimator(
            originChildCount, startIndex, count, oldLefts, newLefts,
            mTaskbarViewAutoParams.mIconVisibleSize, newTbAutoParams
        )
        removeAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_REMOVE_VIEWS)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_REMOVE_VIEWS)
                updateTaskbarItemsCount()
            }
        })
        // Stored so the next mutation ends this removal first, which also detaches the views and
        // commits the params.
        mAnimator = removeAnim
        removeAnim.start()
        LogUtils.d(
            "Taskbar",
            TAG,
            "removeItems startIndex: $startIndex, count: $count start animator"
        )
    }

    /**
     * Every call, even with an unchanged value, is forwarded to each linker after the base alpha
     * is set.
     */
    override fun setAlpha(alpha: Float) {
        val previous = getAlpha()
        val sameAlpha = alpha == previous
        super.setAlpha(alpha)
        for (alphaAlignLinker in alphaAlignLinkers) {
            alphaAlignLinker.accept(alpha)
        }
        // Logs with callers only when alpha actually changes to fully hidden or fully shown.
        if (!sameAlpha && (alpha == 0f || alpha == 1f) && LogUtils.isLoggableInfo()) {
            val vis = getVisibility()
            val caller = Debug.getCallers(7)
            LogUtils.i(
                TAG,
                "setAlpha:${alpha}, previous:${previous}, visibility=${vis}, caller:${caller}"
            )
        }

    }

    /**
     * Keeps the base click handling but moves long-press to the view's long-press helper and turns
     * off haptic feedback.
     */
    override fun setClickAndLongClickListenersForIcon(child: View) {
        super.setClickAndLongClickListenersForIcon(child)
        child.setOnLongClickListener(null)
        child.setHapticFeedbackEnabled(false)

        // 长按由 longPressHelper 处理，长按时长固定为 300ms
        (child as? BubbleTextView)?.longPressHelper?.let {
            it.setOnLongClickListener(mIconLongClickListener)
            // 始终触发长按
            it.setForceTrigger(true)
            // Example: with a system long-press timeout of 400 ms the factor is 300/400 = 0.75.
            val longPressTimeoutFactor = 300f / ViewConfiguration.getLongPressTimeout()
            it.longPressTimeoutFactor = longPressTimeoutFactor
        }
    }


    /**
     * Only a real change triggers a new layout.
     */
    fun setNavButtonsShowAtRight(showAtRight: Boolean) {
        if (mShowNavBtnAtRight != showAtRight) {
            mShowNavBtnAtRight = showAtRight
            requestLayout()
        }
    }

    /**
     * Only a real change triggers a new layout.
     */
    fun setShowNavButtons(showNavButtons: Boolean) {
        if (mIsShowNavButtons != showNavButtons) {
            mIsShowNavButtons = showNavButtons
            requestLayout()
        }
    }

    /**
     * Logs callers only when the visibility actually changes, then sets it unchanged.
     */
    override fun setVisibility(visibility: Int) {
        if (getVisibility() != visibility && LogUtils.isLoggableInfo()) {
            val alpha: Float = getAlpha()
            val caller = Debug.getCallers(7)
            LogUtils.i(
                TAG, " setVisibility:${visibility}, alpha=${alpha}, caller:${caller}"
            )
        }
        super.setVisibility(visibility)
    }

    /**
     * Rebuilds all views through the same reuse path as updateHotseatItems.
     */
    override fun updateAll(allItems: MutableList<out ItemInfo>) {
        updateHotseatItems(allItems.toTypedArray<ItemInfo?>())
    }

    /**
     * @param dividerView 分割线布局
     */
    fun updateDividerBackground(dividerView: View) {
        // Transient: the divider background follows the blur state, or the theme when not blurred,
        // and the inner divider height comes from the params. Fixed: a light or night drawable is
        // chosen from mIsDarkMode.
        if (mIsTransientTaskbarLayout) {
            val backgroundView =
                mActivityContext.controllers.transientTaskbarBackgroundController.backgroundView
            val isBlurBackground = backgroundView?.isBlurBackground() ?: false
            // A missing background view counts as not blurred, using the theme-based colour.
            if (isBlurBackground) {
                (dividerView as? HotseatDividerView)?.updateDividerBg()
            } else {
                (dividerView as? HotseatDividerView)?.updateDividerBg(
                    !ThemeUtils.isDarkMode(mActivityContext), true
                )
            }
            // The inner divider may be missing, in which case only the background is updated.
            dividerView.findViewById<View>(R.id.divider)?.apply {
                layoutParams.height = mTaskbarViewAutoParams.mDividerDrawableSize!!.y
            }
        } else {
            dividerView.findViewById<View>(R.id.divider)?.apply {
                // 按照深色模式设置背景
                if (mIsDarkMode) {
                    background =
                        LauncherApplication.getAppContext()
                            .getDrawable(R.drawable.oplus_taskbar_divider_bg_night)
                } else {
                    background =
                        LauncherApplication.getAppContext()
                            .getDrawable(R.drawable.oplus_taskbar_divider_bg_light)
                }
            }
        }
    }

    /**
     * Refreshes divider backgrounds only when the night mode state differs from the stored one.
     */
    fun updateDividerBg(isNightMode: Boolean) {
        if (isNightMode != mIsDarkMode) {
            mIsDarkMode = isNightMode
            val childCount = getChildCount()
            for (index in 0..<childCount) {
                val child = getChildAt(index)
                val itemInfo = child.getTag()
                if (itemInfo == null || itemInfo !is ItemInfo) {
                    continue
                }
                if (HotseatItemUtils.isDividerItem(itemInfo)) {
                    updateDividerBackground(child)
                }
            }
        }
    }

    /**
     * Only divider views whose tag is a divider item are updated.
     */
    fun updateDividerDarknessSamplingState(enableDarknessSampling: Boolean) {
        forEach { child ->
            if (child is HotseatDividerView && HotseatItemUtils.isDividerItem(child.tag as? ItemInfo)) {
                child.updateSampling(enableDarknessSampling)
            }
        }
    }

    /**
     * Re-reads the transient mode, takes the taskbar bottom margin and requests a full re-measure
     * when the profile has taskbar values, and always requests layout.
     */
    fun updateTaskbarParams(dp: DeviceProfile?) {
        mIsTransientTaskbarLayout = DisplayController.isTransientTaskbar(getContext())

        dp?.taskbar()?.let {
            mRenewAllChildrenOnNextLayout = true
            mTaskbarViewMarginBottomPx = it.taskbarBottomMargin
            LogUtils.i(
                TAG,
                "updateTaskbarParams. changeId:${it.getParamsChangeId()},isTransientTaskbarLayout:${mIsTransientTaskbarLayout}"
            )
        }
        requestLayout()
    }


    /**
     * Re-reads every region margin from resources so later layouts use current dimensions.
     */
    fun updateTaskbarSpacing() {
        mIconRightRegionMarginHorWithNoNavButtons =
            mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_right_margin_with_gesture)

        mIconLeftRegionMarginWithNavButtonsInLeft =
            mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin)
        mIconLeftRegionMarginWithNavButtonsInRight =
            mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin)

        mIconRightRegionMarginWithNavButtonsInLeft =
            mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin)
        mIconRightRegionMarginWithNavButtonsInRight =
            mRes.getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin)

        mIconRegionNavButtonsSpaceWithNavLeft =
            mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_nav_in_left_mid_interval)
        mIconRegionNavButtonsSpaceWithNavRight =
            mRes.getDimensionPixelSize(R.dimen.oplus_taskbar_nav_in_right_mid_interval)
    }

    /**
     * 比较包名（去除 "_splitScreen" 后缀）和用户是否一致
     */
    private fun isSameExpandItem(oldThis: View?, newItemInfo: ItemInfo?): Boolean {
        // Expand containers are compared through their first child; any other view is compared
        // through its own tag.
        if (oldThis == null) {
            return false
        }
        val child = if (oldThis is FrameLayout && oldThis.childCount > 0) {
            oldThis.getChildAt(0) ?: oldThis
        } else {
            oldThis
        }
        val oldItemInfo = child.tag as ItemInfo
        var oldPkg: String? = oldItemInfo.targetPackage
        var newPkg: String? = newItemInfo?.targetPackage
        val oldUser = oldItemInfo.user?.identifier
        val newUser = newItemInfo?.user?.identifier
        // An empty or null package on either side means no match.
        if (!TextUtils.isEmpty(oldPkg) && !TextUtils.isEmpty(newPkg)) {
            val suffix = "_splitScreen"
            val oldThisRegex = oldPkg!!.indexOf(suffix)
            val newThisRegex = newPkg!!.indexOf(suffix)
            if (oldThisRegex != -1) {
                oldPkg = oldPkg.substring(0, oldThisRegex)
            }
            if (newThisRegex != -1) {
                newPkg = newPkg.substring(0, newThisRegex)
            }
            // Example: "pkg.x_splitScreen" and "pkg.x" both become "pkg.x" and match when the user
            // identifiers are equal.
            return TextUtils.equals(oldPkg, newPkg) && (oldUser == newUser)
        }
        return false
    }

    /**
     * 由新item列表刷新所有view
     */
    override fun updateHotseatItems(@Suppress("SameParameterValue") hotseatItems: Array<ItemInfo?>) {
        // Rebuilds the children to match hotseatItems in order, reusing the view at each position
        // when its layout, folder instance or expand content still fits, and removing or creating
        // views otherwise. Null entries are skipped without taking a position.
        endLastAnimator()
        // With alignment animation type 1 active, that animation is finished before the children
        // change.
        val controller = mActivityContext?.taskbarViewController?.currentIconAlignmentAnimationType
        if (controller == 1) {
            mActivityContext.taskbarLauncherStateController?.finishIconAlignmentAnimation()
        }

        // w is the write position: the next child to reuse or the index where a new view goes.
        var w = 0
        // Counts icons that animate their change, so each one gets its own sequential index.
        var iconAnimIndex = 0
        for (origItem in hotseatItems) {
            if (origItem == null) {
                continue
            }

            val origResId = getExpectedLayoutResId(origItem)
            val expandableItem = HotseatItemUtils.isExpandItem(origItem)

            //容器
            val item = if (expandableItem) TaskbarUtils.makeExpandItemContainerInfo() else origItem
            // Expandable items are matched by the container layout; their own layout is used only
            // for the inner child.
            val resId = if (expandableItem) getExpectedLayoutResId(item) else origResId

            val isFolderItem = origItem is FolderInfo
            val isDivider = HotseatItemUtils.isDividerItem(origItem)
            var reuseView: View? = null

            // Examines the child at w until it can be reused or none are left; each removal shifts
            // the next child into w.
            while (true) {
                if (w >= getChildCount()) {
                    reuseView = null
                    break
                }
                reuseView = getChildAt(w)
                // Docker dividers are matched by type, not by resource id, since they are built
                // without inflation.
                val newIsDockerDivider = resId == R.layout.docker_divider_view
                val isOldViewDockerDivider =
                    HotseatItemUtils.isDividerItem(reuseView.getTag() as? ItemInfo) && reuseView.getSourceLayoutResId() != R.layout.oplus_taskbar_vertical_divider
                val childSourceResIdChanged = !newIsDockerDivider && reuseView.getSourceLayoutResId() != resId
                val dividerChangedLayout = newIsDockerDivider && !isOldViewDockerDivider
                // Folders are reused only for the very same FolderInfo instance.
                val folderInfoPointerChanged = isFolderItem && reuseView.getTag() !== origItem

                //1、位置上已有视图，但是不匹配，需要移除
                if (childSourceResIdChanged || dividerChangedLayout || folderInfoPointerChanged) {
                    removeAndRecycle(reuseView)
                    // After removing, the loop checks whichever child now sits at w.
                    continue
                }
                // 可展开项需要容器内唯一子元素与新item一致才能复用
                if (!expandableItem || (reuseView is FrameLayout && reuseView.childCount == 1
                            && origItem == reuseView[0].tag)
                ) {
                    break
                }
                // An expand container whose single child holds a different item is removed as
                // well, and the next child is tried.
                removeAndRecycle(reuseView)
            }

            //2、位置上还没有视图，则需要指定位置添加新view
            if (reuseView == null) {
                // The container is created without data; only the inner item view gets data bound.
                reuseView = createViewByItemInfo(item, resId, false)
                if (expandableItem) {
                    val child = createViewByItemInfo(origItem, origResId, true)
                    (reuseView as FrameLayout).addView(child)
                }
                // A reused divider keeps its view, but its background is refreshed.
                addView(reuseView, w)
            } else if (isDivider) {
                // 变更背景颜色
                updateDividerBackground(reuseView)
            }
            // Reused and new icons both get the item's data; the change-animation index grows only
            // when this icon animates.
            if (reuseView is BubbleTextView && origItem is WorkspaceItemInfo) {
                val shouldAnimateIcon = reuseView.shouldAnimateIconChange(origItem)
                reuseView.applyFromWorkspaceItem(origItem, shouldAnimateIcon, iconAnimIndex)
                reuseView.setTextVisibility(false)
                if (shouldAnimateIcon) {
                    iconAnimIndex++
                }
            }

            // 图标统一更新点击事件
            if (!isDivider) {
                setClickAndLongClickListenersForIcon(reuseView)
            }
            w++
        }
        //不需要的全部移除并添加到重用池
        val count = this.childCount
        // Removes every child past the last written position.
        for (i in w..<count) {
            // Always index w, because each removal moves the next child down into w.
            val child = this.getChildAt(w)
            removeAndRecycle(child)
        }
        // The theme background is recomputed for the new child set and applied to the icons.
        mThemeIconsBackground = calculateThemeIconsBackground()
        //主题更新
        setThemedIconsBackgroundColor(mThemeIconsBackground)
        updateTaskbarItemsCount()
    }

    /**
     * Places children right to left inside the icon region, moving the starting edge left so the
     * row is centred when it fits. The final left edge becomes mIconLayoutBounds.left.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val showNavButtons = this.showNavButtons()
        val showNavBtnAtRight = this.mShowNavBtnAtRight
        val isTransientTaskbarLayout = this.mIsTransientTaskbarLayout
        val layoutWidth = r - l
        // Same right and left edges as maxIconRegionWidth, but taken from the layout width instead
        // of the screen width.
        var maxIconRightEdge = if (showNavButtons) {
            if (showNavBtnAtRight) {
                layoutWidth - mNavButtonsPanelWidth - mIconRightRegionMarginWithNavButtonsInRight - mIconRegionNavButtonsSpaceWithNavRight
            } else {
                layoutWidth - mIconRightRegionMarginWithNavButtonsInLeft
            }
        } else {
            if (isTransientTaskbarLayout) {
                layoutWidth
            } else {
                layoutWidth - mIconRightRegionMarginHorWithNoNavButtons
            }
        }

        val minIconLeftEdge = if (showNavButtons) {
            if (showNavBtnAtRight) {
                mIconLeftRegionMarginWithNavButtonsInRight
            } else {
                mIconLeftRegionMarginWithNavButtonsInLeft + mNavButtonsPanelWidth + mIconRegionNavButtonsSpaceWithNavLeft
            }
        } else {
            if (isTransientTaskbarLayout) {
                0
            } else {
                mIconRightRegionMarginHorWithNoNavButtons
            }
        }

        val maxIconRegionWidth = maxIconRightEdge - minIconLeftEdge

        // Counts only tagged children, split into dividers and icons, to size the row.
        var dividerCount = 0
        var iconCount = 0
        for (index in getChildCount() - 1 downTo 0) {
            val tagItem =
                getChildAt(index).tag as? ItemInfo
            if (tagItem != null) {
                if (HotseatItemUtils.isDividerItem(tagItem)) {
                    dividerCount++
                } else {
                    iconCount++
                }
            }
        }
        val iconWidth =
            (mTaskbarViewAutoParams.mIconTouchSize!!.x + mTaskbarViewAutoParams.mIconMarginHorizontal * 2) * iconCount
        val spaceNeed =
            iconWidth + (mTaskbarViewAutoParams.mDividerIconSize!!.x + mTaskbarViewAutoParams.mDividerMarginHor * 2) * dividerCount
        // Example: region 20 to 980 (960 wide) and spaceNeed 208 give free 752, so the right edge
        // becomes 980 - 376 = 604 and the row ends up spanning 396 to 604.
        if (spaceNeed <= maxIconRegionWidth) { //居中排布
            val free = maxIconRegionWidth - spaceNeed
            // An odd free space puts the extra pixel on the right side: free 753 gives right edge
            // 603, leaving 377 pixels on the right and 376 on the left.
            maxIconRightEdge = maxIconRightEdge - free / 2 - (free and 1)
        } else {
            val spaceNeedMidValue = spaceNeed - maxIconRegionWidth
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Taskbar", TAG, "space need is bigger than valid region\n" +
                            "  Layout bounds: left=$l, top=$t, right=$r, bottom=$b, layoutWidth=$layoutWidth\n" +
                            "  Icon region: maxIconRight=$maxIconRightEdge, minIconLeft=$minIconLeftEdge, maxIconRegionWidth=$maxIconRegionWidth\n" +
                            "  Space calculation: spaceNeed=$spaceNeed, diff=$spaceNeedMidValue (spaceNeed - maxIconRegionWidth)\n" +
                            "  Item counts: iconCount=$iconCount, dividerCount=$dividerCount, childCount=${getChildCount()}\n" +
                            "  Icon params: mIconTouchSize=${mTaskbarViewAutoParams.mIconTouchSize}, mIconMarginHorizontal=${mTaskbarViewAutoParams.mIconMarginHorizontal}, mIconVisibleSize=${mTaskbarViewAutoParams.mIconVisibleSize}, mIconPaddingHor=${mTaskbarViewAutoParams.mIconPaddingHor}\n" +
                            "  Divider params: mDividerIconSize=${mTaskbarViewAutoParams.mDividerIconSize}, mDividerMarginHor=${mTaskbarViewAutoParams.mDividerMarginHor}\n" +
                            "  Nav buttons: showNavButtons=$showNavButtons, showNavButtonsAtRight=$showNavBtnAtRight, mNavButtonsPanelWidth=$mNavButtonsPanelWidth\n" +
                            "  Margins: mIconRightRegionMarginHorWithNoNavButtons=${mIconRightRegionMarginHorWithNoNavButtons}, mIconRightRegionMarginWithNavButtonsInLeft=${mIconRightRegionMarginWithNavButtonsInLeft}, mIconRightRegionMarginWithNavButtonsInRight=${mIconRightRegionMarginWithNavButtonsInRight}, mIconLeftRegionMarginWithNavButtonsInRight=${mIconLeftRegionMarginWithNavButtonsInRight}, mIconLeftRegionMarginWithNavButtonsInLeft=${mIconLeftRegionMarginWithNavButtonsInLeft}\n" +
                            "  Nav space: mIconRegionNavButtonsSpaceWithNavLeft=$mIconRegionNavButtonsSpaceWithNavLeft, mIconRegionNavButtonsSpaceWithNavRight=$mIconRegionNavButtonsSpaceWithNavRight\n" +
                            "  Mode: isTransientTaskbar=$isTransientTaskbarLayout"
                )
            }
        }
        this.mIconLayoutBounds.right = maxIconRightEdge
        // The transient layout centres icons vertically in the view; the fixed layout pins them to
        // the top offset.
        if (isTransientTaskbarLayout) { //居中
            this.mIconLayoutBounds.top = (b - t - mTaskbarViewAutoParams.mIconTouchSize!!.y) / 2
        } else { //固定图标y轴位置在顶边
            this.mIconLayoutBounds.top = mIconMarginVer
        }

        this.mIconLayoutBounds.bottom =
            this.mIconLayoutBounds.top + mTaskbarViewAutoParams.mIconTouchSize!!.y

        // Walking from the last child to the first lets each child take the space left of the
        // previous one.
        for (index in getChildCount() - 1 downTo 0) {
            val child = getChildAt(index)
            val item = child.tag as? ItemInfo
            if (item != null) {
                if (isTransientTaskbarLayout) {
                    val isDivider = HotseatItemUtils.isDividerItem(item)
                    val marginHorizontal = if (isDivider) {
                        mTaskbarViewAutoParams.mDividerMarginHor
                    } else {
                        mTaskbarViewAutoParams.mIconMarginHorizontal
                    }
                    // Each child uses its margin on both sides: the edge moves left by the margin,
                    // the view width and the margin again. Example: edge 604, icon 48, margin 8
                    // places the icon at 548 to 596 and leaves the edge at 540.
                    maxIconRightEdge -= marginHorizontal
                    val childRight = maxIconRightEdge
                    val childLeft =
                        maxIconRightEdge - (if (isDivider) mTaskbarViewAutoParams.mDividerIconSize!!.x else mTaskbarViewAutoParams.mIconTouchSize!!.x)
                    maxIconRightEdge = childLeft - marginHorizontal
                    child.layout(
                        childLeft, this.mIconLayoutBounds.top, childRight,
                        this.mIconLayoutBounds.bottom
                    )
                } else {
                    val isDivider = HotseatItemUtils.isDividerItem(item)
                    val marginHorizontal = if (isDivider) {
                        mTaskbarViewAutoParams.mDividerMarginHor
                    } else {
                        mTaskbarViewAutoParams.mIconMarginHorizontal
                    }
                    maxIconRightEdge -= marginHorizontal
                    val childRight = maxIconRightEdge
                    val childWidth =
                        if (isDivider) mTaskbarViewAutoParams.mDividerIconSize!!.x else mTaskbarViewAutoParams.mIconTouchSize!!.x
                    val childHeight =
                        if (isDivider) mTaskbarViewAutoParams.mDividerIconSize!!.y else mTaskbarViewAutoParams.mIconTouchSize!!.y
                    // In the fixed layout, dividers use their own size and top offset instead of
                    // the icon bounds.
                    val childTop = if (isDivider) mDividerMarginTop else mIconMarginVer
                    val childLeft = maxIconRightEdge - childWidth
                    child.layout(childLeft, childTop, childRight, childTop + childHeight)
                    maxIconRightEdge = childLeft - marginHorizontal
                }
            }
        }
        // After the loop the edge sits at the left margin of the first child, so the bounds
        // include the outer margins.
        this.mIconLayoutBounds.left = maxIconRightEdge
    }

    /**
     * 1、只允许修改items对应的view，而且位置和数量要连续
     * 2、位于 [startReplaceIndex, startReplaceIndex + newReplaceItems.size) 的旧View 会被替换
     * 3、replaceAll 时，其后多余的旧View会被移除
     * 4、替换动画：旧View溶解、新View凝结
     */
    override fun replaceItems(
        startReplaceIndex: Int,
        newReplaceItems: MutableList<out ItemInfo>,
        replaceAll: Boolean,
        showAnim: Boolean
    ) {
        // Ends the previous animation so child indexes and container contents are settled before
        // replacing.
        endLastAnimator()
        val oldChildCount = getChildCount()
        LogUtils.i(
            "Taskbar",
            TAG,
            "replaceItems startReplaceIndex: $startReplaceIndex, newReplaceItems size: ${newReplaceItems.size}, replaceAll: $replaceAll, showAnim: $showAnim, oldChildCount:${oldChildCount}"
        )

        // startReplaceIndex may equal the child count, which means appending.
        if (startReplaceIndex < 0 || startReplaceIndex > oldChildCount) {
            throw IllegalArgumentException("invalid params. startReplaceIndex: $startReplaceIndex, oldChildCount: $oldChildCount")
        }

        val newItemCount = newReplaceItems.size
        // Nothing to replace at the end, so this is a plain add.
        if (startReplaceIndex == oldChildCount) {
            addItems(newReplaceItems, oldChildCount, showAnim)
            return
        }

        // An empty list either does nothing or, with replaceAll, removes every child from
        // startReplaceIndex to the end.
        if (newItemCount == 0) {
            if (!replaceAll) {
                LogUtils.w("Taskbar", TAG, "replaceItems return. replace nothing")
                return
            }
            removeItems(startReplaceIndex, getChildCount() - startReplaceIndex, showAnim)
            return
        }

        // Example: 5 children and start 2 give replaceCnt 3; with 4 new items, 3 are swapped in
        // place and 1 is appended. With 1 new item and replaceAll, 1 is swapped and 2 are removed.
        val replaceCnt = oldChildCount - startReplaceIndex
        val updateAndReplaceCnt = min(replaceCnt, newItemCount)
        val needAdd = updateAndReplaceCnt < newItemCount
        // Extra old views are removed only when replaceAll is set; otherwise they stay.
        val needRemove = replaceAll && updateAndReplaceCnt < replaceCnt
        val newAddItems: MutableList<ItemInfo?> = ArrayList<ItemInfo?>()

        // Centres for a slide are needed only when the row length changes.
        val needAnim = needAdd || needRemove

        val showNavButtons = showNavButtons()
        val showNavBtnAtRight = mShowNavBtnAtRight
        val newTbAutoParams = mTaskbarViewAutoParams.clone()
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper, children,
            maxIconRegionWidth
        )
        //  添加动画：原来位置在动画后变为了新位置，中间图标用当前视图的图标大小
        val oldLefts = if (showAnim && needAnim) layoutChildCenter(
            children,
            showNavButtons, showNavBtnAtRight, newTbAutoParams
        ) else SparseArray<Point>()
        // The old visual size is read before any params are committed.
        val oldIconVisualSize = mTaskbarViewAutoParams.mIconVisibleSize


        val endReplaceIndex = startReplaceIndex + updateAndReplaceCnt

        // Each old container gets the new view as an extra child; the old child stays for the
        // cross-fade unless it is removed right away.
        for (i in startReplaceIndex..<endReplaceIndex) {
            val oldChild = getChildAt(i)
            val oldItem = oldChild.tag as ItemInfo

            val newItem: ItemInfo? =
                newReplaceItems[i - startReplaceIndex]
            // A non-container at this position is replaced outright with a fresh view for the new
            // item, without any cross-fade.
            if (!TaskbarUtils.isExpandContainer(oldItem)) {
                //按理不会走到这个分支，这里只作为最后一道防护
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "replaceItems wrong item, not container, this should not happen, please debug this. $oldItem"
                )
                removeAndRecycle(oldChild)
                addView(createItemViewContainer(newItem!!, true), i)
                continue
            }

            val newView = createViewByItemInfo(newItem!!, true)
            val oldThis = oldChild as FrameLayout
            // Every replaced container must hold exactly one child at this point, which the
            // two-child cross-fade relies on.
            if (oldThis.getChildCount() != 1) {
                throw IllegalStateException("container must have and only have one child!")
            }

            // 无动画或是同一应用时直接移除旧View
            if (!showAnim || isSameExpandItem(oldChild, newItem)) {
                // The old view is recycled and removed at once when there is no animation or the
                // item is the same app, so no cross-fade happens.
                val oldView = oldThis.getChildAt(0)
                recycleView(oldView)
                oldThis.removeView(oldView)
            }
            // When the old view stays, it is at index 0 and the new one at index 1, the order
            // getReplaceAnimator expects.
            oldThis.addView(newView)
        }
        // Params are committed after the in-place swaps, before any add or remove.
        newTbAutoParams.calculateTaskbarParam(
            mHotseatResizeHelper, children,
            maxIconRegionWidth
        )
        updateTaskbarParamData(newTbAutoParams)

        val animList: MutableList<Animator> = ArrayList<Animator>()
        //host视图在动画结束后再移除
        if (needAdd) {
            // Items beyond the replaced ones are appended at the end, faded out when animated.
            for (i in updateAndReplaceCnt..<newItemCount) {
                val item = newReplaceItems[i]!!
                newAddItems.add(item)
                val view = createItemViewContainer(item, true)
                if (showAnim) {
                    view.alpha = 0f
                }
                addView(view)
            }
            newTbAutoParams.calculateTaskbarParam(
                mHotseatResizeHelper, children,
                maxIconRegionWidth
            )
            updateTaskbarParamData(newTbAutoParams)

            // Without animation the add is already complete, and the replace animator is never
            // started.
            if (!showAnim) {
                updateTaskbarItemsCount()
                return
            }


            val newLefts = layoutChildCenter(
                children,
                showNavButtons, showNavBtnAtRight, newTbAutoParams
            )

            // Insertion starts at the old child count, so no existing view changes index, but all
            // can move and rescale because the row is centred again.
            val addAnim = getAddAnimator(
                oldChildCount,
                oldChildCount, getChildCount() - oldChildCount,
                oldLefts, newLefts, oldIconVisualSize, newTbAutoParams.mIconVisibleSize
            )

            animList.add(addAnim)
        } else if (needRemove) {
            // Views from endReplaceIndex to the end are removed; with 5 children and
            // endReplaceIndex 3 that is 2 views.
            val toRemoveCount = oldChildCount - endReplaceIndex
            if (!showAnim) {
                // Immediate path removes from the end backwards, then recomputes and commits
                // params.
                for (index in oldChildCount - 1 downTo endReplaceIndex) {
                    val changeView = getChildAt(index)
                    removeAndRecycle(changeView)
                }

                newTbAutoParams.calculateTaskbarParam(
                    mHotseatResizeHelper, children,
                    maxIconRegionWidth
                )
                updateTaskbarParamData(newTbAutoParams)
                updateTaskbarItemsCount()
                return
            }
            // End-state params and centres come from a snapshot without the trailing views, which
            // stay attached until the remove animator's final frame.
            val iterableAfterRemove =
                getChildrenAfterRemove(this, endReplaceIndex, toRemoveCount)
            newTbAutoParams.calculateTaskbarParam(
                mHotseatResizeHelper, iterableAfterRemove,
                maxIconRegionWidth
            )
            val newLefts = layoutChildCenter(
                iterableAfterRemove,
                showNavButtons, showNavBtnAtRight, newTbAutoParams
            )

            // The old visual size still comes from the committed params, which were recomputed
            // after the in-place swaps.
            val removeAnim = getRemoveAnimator(
                oldChildCount, endReplaceIndex, toRemoveCount,
                oldLefts, newLefts, mTaskbarViewAutoParams.mIconVisibleSize, newTbAutoParams
            )

            animList.add(removeAnim)
        }

        // 无论是否需要添加或者移除，都需要执行替换动画
        animList.add(getReplaceAnimator(startReplaceIndex, updateAndReplaceCnt))
        // The add or remove animation runs together with the cross-fade; item statistics update
        // once the whole set ends.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animList)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_REPLACE_VIEWS)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_REPLACE_VIEWS)
                updateTaskbarItemsCount()
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
            }
        })
        // Stored so the next mutation ends this set first, which completes the cross-fade and any
        // removal.
        mAnimator = animatorSet
        animatorSet.start()
    }
}
