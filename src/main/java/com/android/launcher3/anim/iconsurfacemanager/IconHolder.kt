/*
 * Coordinates the icon shown during app open and close animations for one clicked launcher view,
 * choosing between two paths. If the icon manager says the view supports it, an async icon surface
 * is used; otherwise a synchronous floating icon view is used. setUpFloatingIconSurface must run
 * first, because it fixes isViewSupportAsync and creates the respondent that most later calls
 * delegate to. State shared across calls (the clicked view, its id at setup, suppression flags and
 * hasReset) decides whether the original icon is hidden, faded back in or reset. Teardown goes
 * through endWindowAnim, releaseIconSurface or onFinish, which release the surface kept under
 * iconRecordId.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceControl
import android.view.View

import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper
import com.android.launcher3.anim.floatingdrawable.IconSurface
import com.android.launcher3.anim.floatingdrawable.LoadSurfaceSizeParams
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.SmoothRoundedManager
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CloseAppFadeInAnimUpdater
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.ChoreographerUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil

import callback.RecentClickCallback
import callback.RecentTouchCallback

import java.util.concurrent.atomic.AtomicBoolean

/**
 * for oplus open or close app anim
 */
class IconHolder @JvmOverloads constructor(
    val launcher: Launcher,
    private val deviceProfile: DeviceProfile,
    recordId: Int = -1
) : IconSurfaceOnFivAction {
    /**
     * Shared manager obtained from a singleton holder. Every surface operation here passes
     * iconRecordId, so surfaces of different holders are kept apart by that key.
     */
    private val iconSurfaceManager: IconSurfaceManager = IconSurfaceManager.INSTANCE.get()

    /**
     * Key for this holder's surface in the manager, fixed in init and never changed afterwards.
     */
    val iconRecordId: Int

    /**
     * Only read in log messages in this class. It is set from outside through
     * setAnimationRecordId.
     */
    private var animationRecordId: Int = -1

    /**
     * Set by setUpFloatingIconSurface to an async or sync respondent, then recycled and nulled by
     * endWindowAnim and releaseIconSurface. While it is null, every delegating method below
     * silently does nothing.
     */
    private var fivActionRespond: FivAction? = null
    var lastClickedView: View? = null
    /**
     * Explicit Java-style getter. The property's own getter is renamed through JvmName so the two
     * JVM signatures do not clash.
     */
    fun getCurrentFloatingIconSurface(): IconSurface? = currentFloatingIconSurface

    /**
     * Assigned when the manager reports the surface drawn, and cleared to null on every release
     * path.
     */
    @get:JvmName("currentFloatingIconSurfaceProp")
    var currentFloatingIconSurface: IconSurface? = null
    /**
     * Set to true by resetIconToVisibleImp and cleared only by resetIconToVisibleFlag. While true,
     * startBlockableAnim no longer arms suppression and onIconLayerShowed does nothing.
     */
    private var hasReset = false
    /**
     * Written only in setUpFloatingIconSurface. Most methods branch on it, and several do nothing
     * on the sync path.
     */
    @get:JvmName("getIsViewSupportAsync")
    var isViewSupportAsync = false
        private set

    //record click view id when icon is create
    private var originalIconViewId = -1
    /**
     * Armed by startBlockableAnim, and cleared by startWindowAnim and
     * resetShouldSuppressOriginalIconSurfaceAlpha.
     */
    private val mShouldSuppressOriginalIconSurfaceAlpha = AtomicBoolean(false)
    /**
     * Set when the clicked view's id no longer matches the id recorded at setup. Nothing in this
     * class sets it back to false, so it stays on for the rest of this holder's life.
     */
    private val suppressIconSurfaceAlphaWhenIdChanged = AtomicBoolean(false)
    /**
     * This flag and the radius, type and disable fields below are read when the surface is drawn
     * to build the first static transform.
     */
    var mDistortScale = false
    /**
     * Only ever reset to false within this class.
     */
    var mBlockableAnimatorRunning = AtomicBoolean(false)
    var mDisableRadiusWeight = false
    var mIconType = -1
    var mStartRadius = 0f
    var disableIconAnim = false
    var isBreenoIndicator = false
        private set
    init {
        // A caller-given id is kept as is; the default -1 asks IconSurfaceRecord for a fresh id.
        this.iconRecordId = if (recordId != -1) recordId else IconSurfaceRecord.createAnimationId()
    }

    /**
     * Width in pixels taken from the constructor's device profile configuration.
     */
    val screenWidth: Int
        get() = deviceProfile.config().widthPx

    fun setAnimationRecordId(id: Int) {
        animationRecordId = id
    }

    /**
     * Does nothing until a surface has been drawn for this holder.
     */
    fun reuseIconSurface() {
        if (currentFloatingIconSurface != null) {
            iconSurfaceManager.reuseIconSurface(iconRecordId)
        }
    }

    /**
     * start blockable anim and disable icon surface alpha
     */
    fun startBlockableAnim(launcher: Launcher?,suppressBlur: Boolean) {
        // Already suppressing, so there is nothing more to do.
        if (mShouldSuppressOriginalIconSurfaceAlpha.get()) {
            return
        }
        // Only the async path suppresses surface alpha or stops the blur.
        if (isViewSupportAsync) {
            LogUtils.d(TAG, "startBlockableAnim called, hasReset: $hasReset")
            // After the icon was already reset to visible, suppression is not armed again.
            // Otherwise the surface would stay hidden while the original icon is already shown.
            if (!hasReset) {
                mShouldSuppressOriginalIconSurfaceAlpha.set(true)
            }
            // Stopping the continued blur needs both the flag and a non-null launcher; a null
            // depth controller is skipped.
            if(suppressBlur && launcher != null) {
                val depthController = launcher.depthController
                depthController?.setShouldContinueBlurAnim(false)
            }
        }
    }

    /**
     * if original icon view(fiv) id is changed or should suppress it, we don't show icon surface and
     * release it immediately
     */
    fun shouldSuppressIconSurfaceAlpha(): Boolean {
        // The id check is skipped once the flag is set or when no id was recorded (-1, the sync
        // path). For example, with 5 recorded and 7 now found, the flag is set, the icon is reset
        // and true is returned.
        val needSuppress = suppressIconSurfaceAlphaWhenIdChanged.get()
        if (!needSuppress && originalIconViewId != -1 && iconSurfaceManager.getViewIdFromView(
                lastClickedView
            ) != originalIconViewId
        ) {
            // Checking has side effects: on a mismatch it sets the sticky flag and resets the
            // original icon to visible.
            LogUtils.d(
                TAG,
                "shouldSuppressIconSurfaceAlpha " + originalIconViewId + ", " +
                        iconSurfaceManager.getViewIdFromView(lastClickedView)
            )
            //icon view is modified, icon surface alpha should be zero
            suppressIconSurfaceAlphaWhenIdChanged.set(true)
            resetIconToVisible(lastClickedView)
        }
        // True if either the blockable suppression or the id-change suppression is active.
        return mShouldSuppressOriginalIconSurfaceAlpha.get() || suppressIconSurfaceAlphaWhenIdChanged.get()
    }

    /**
     * Clears blockable suppression so the surface alpha can be shown again; the id-change flag is
     * left alone.
     */
    fun resetShouldSuppressOriginalIconSurfaceAlpha() {
        mShouldSuppressOriginalIconSurfaceAlpha.set(false)
        mBlockableAnimatorRunning.set(false)
        LogUtils.i(TAG, "resetShouldSuppressOriginalIconSurfaceAlpha")
    }

    /**
     * Callback from the respondent when the animation becomes blockable.
     */
    override fun onBlockable(suppressBlur: Boolean) {
        LogUtils.d(TAG, "setUpFloatingIconSurface onBlockable called, suppressBlur: $suppressBlur")
        val blockableRunnable = {
            LogUtils.d(TAG, "setUpFloatingIconSurface, blockable anim start.")
            startBlockableAnim(launcher, suppressBlur)
        }
        // When the launcher is resumed, the work is posted as a frame callback with zero delay so
        // it runs on an upcoming frame. Otherwise it runs at once on the caller's thread.
        if (launcher.isResumed) {
            ChoreographerUtil.postFrameCallbackDelay({ blockableRunnable() }, 0)
        } else {
            blockableRunnable()
        }
    }

    /**
     * Callback from the respondent at the end of the animation. It restores the icon and releases
     * the surface, but leaves the respondent itself in place.
     */
    override fun onFinish() {
        // Collecting caller frames costs time, so it only happens when debug logging is enabled.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "setUpFloatingIconSurface onFinish called, callers: " + Debug.getCallers(20)
            )
        }
        // Order matters: the original view is made visible before its surface is released, then
        // the reference is dropped.
        val finishSurfaceRunnable = {
            LogUtils.d(TAG, "setUpFloatingIconSurface release last icon now")
            resetIconToVisible(lastClickedView)
            iconSurfaceManager.releaseIconSurface(iconRecordId, lastClickedView, false) {
                LogUtils.d(TAG, "setUpFloatingIconSurface onFinish resetIconToVisible finish")
            }
            currentFloatingIconSurface = null
        }
        // Same frame-deferral rule as onBlockable.
        if (launcher.isResumed) {
            ChoreographerUtil.postFrameCallbackDelay({ finishSurfaceRunnable() }, 0)
        } else {
            finishSurfaceRunnable()
        }
    }

    /**
     * Only the async path re-records the clicked view and clears both blockable flags for the new
     * animation; the sync path is left untouched.
     */
    fun startWindowAnim(clickedView: View?, isOpen: Boolean) {
        LogUtils.d(TAG, "startWindowAnim, animation id = $animationRecordId")
        if (isViewSupportAsync) {
            lastClickedView = clickedView
            mShouldSuppressOriginalIconSurfaceAlpha.set(false)
            mBlockableAnimatorRunning.set(false)
            isBreenoIndicator = IndicatorEntry.isBreenoIndicator(clickedView)
        }
    }

    /**
     * The default size params take the launcher's current device profile, not the one passed to
     * this holder.
     */
    fun preLoadIcon(
        clickedView: View?,
        hideOriginal: Boolean,
        animType: CustomRectFSpringAnim.AnimType,
        startRectF: RectF = RectF(),
        needPreDraw: Boolean = false,
        loadSizeParams: LoadSurfaceSizeParams = LoadSurfaceSizeParams(
            false,
            RectF(),
            launcher.deviceProfile
        )
    ) {
        // Preloading only happens for views the manager accepts for the async path.
        // isViewSupportAsync is not changed here.
        if (iconSurfaceManager.isViewSupportAsync(clickedView)) {
            iconSurfaceManager.preLoadIcon(
                iconRecordId,
                clickedView,
                hideOriginal,
                startRectF,
                loadSizeParams,
                launcher,
                animType,
                needPreDraw
            )
        }
    }

    /**
     * Ends the window animation and tears down the surface. It returns false without doing
     * anything on the sync path, and true after cleanup on the async path.
     */
    fun endWindowAnim(animRecord: AnimationRecord, releaseDirectly: Boolean): Boolean {
        val clickedId: Int = iconSurfaceManager.getViewIdFromView(lastClickedView)
        val isOpen: Boolean = AnimationRecord.isOpenAnim(animRecord.animatorSet.animType)
        // The log string calls shouldSuppressIconSurfaceAlpha, so even this line can set the
        // id-change flag and reset the icon.
        LogUtils.d(
            TAG,
            ("endWindowAnim, animation id = " + animationRecordId + ", iconRecordId: " + iconRecordId + ", isOpen: "
                    + isOpen + ", releaseDirectly: " + releaseDirectly
                    + ", suppressIconSurfaceAlphaWhenIdChanged: " + suppressIconSurfaceAlphaWhenIdChanged.get()
                    + ", shouldSuppressIconSurfaceAlpha: " + shouldSuppressIconSurfaceAlpha()) +
                    ", originalIconViewId: " + originalIconViewId
                    + "  allAppsId: " + clickedId + " ,isAppToHomeSwipeToRecentTogetherRunning = " + RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
        )
        if (!isViewSupportAsync) {
            return false
        }

        //original icon view id is changed, we should release it
        val iconIdChange = (originalIconViewId != -1) && (clickedId != originalIconViewId)
        // Any one of the three conditions makes the release immediate.
        val shouldReleaseNow =
            releaseDirectly || suppressIconSurfaceAlphaWhenIdChanged.get() || iconIdChange
        // The suppression result tells the reset whether to skip restoring title alpha.
        resetIconToVisible(lastClickedView, isOpen, shouldSuppressIconSurfaceAlpha())

        // Closing while the combined app-to-home and recents swipe is running also fades the
        // original icon back in.
        if (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning && !isOpen) {
            fadeInOriginalIconView()
        }
        // After the release, the respondent is recycled and all references are dropped, so a later
        // setup starts fresh.
        iconSurfaceManager.releaseIconSurface(iconRecordId, lastClickedView, shouldReleaseNow)
        fivActionRespond?.recycle()
        fivActionRespond = null
        currentFloatingIconSurface = null
        return true
    }

    /**
     * The open transition of [targets] ended: the icon layer is hidden in [transaction], which is
     * applied in step with the clicked view's frames.
     */
    fun endAnim(targets: RemoteAnimationTargets?, transaction: SurfaceTransaction) {
        // The hide is added to the caller's transaction only if a surface exists. The transaction
        // is then scheduled through an applier tied to the clicked view, so it lands with that
        // view's frames.
        LogUtils.d(TAG, "endAnim, iconRecordId = $iconRecordId, targets = $targets")
        currentFloatingIconSurface?.sc?.let { transaction.forSurface(it).setHide() }
        SurfaceTransactionApplier(lastClickedView).scheduleApply(transaction)
    }

    /**
     * 恢复原图标显示和触发播放动画
     */
    fun fadeInOriginalIconView() {
        // A null view logs as -1's string form at most; the branch below does nothing when the
        // view is null.
        val lastClickedViewId = iconSurfaceManager.getViewIdFromView(lastClickedView).toString()
        LogUtils.d(
            TAG,
            "$iconRecordId, fadeInOriginalIconView originalIconViewId:" + originalIconViewId +
                    " , lastClickedViewId = " + lastClickedViewId
        )
        lastClickedView?.let {
            // Fades in only when the view still carries the id recorded at setup.
            if (originalIconViewId == iconSurfaceManager.getViewIdFromView(it)) {
                Executors.MAIN_EXECUTOR.execute { fadeInIconToVisibleImp(it) }
            } else if (it.alpha == 0f) {
                LogUtils.d(
                    TAG,
                    "fadeInOriginalIconView, view id not match, but origin view alpha is 0, reset it. view=$it"
                )
                Executors.MAIN_EXECUTOR.execute {
                    it.visibility = View.VISIBLE
                    it.alpha = 1f
                }
            }
        }
    }

    /**
     * Forwarded to the respondent; this and the delegating methods that follow do nothing while no
     * respondent is set.
     */
    fun prepareForRecentAnimReverse(
        downTouchOps: RecentTouchCallback<MotionEvent>,
        clickOpts: RecentClickCallback<Any>
    ) {
        fivActionRespond?.prepareForRecentAnimReverse(downTouchOps, clickOpts)
    }

    fun resetRecentReverseOpts() {
        fivActionRespond?.resetRecentReverseOpts()
    }

    fun setOnTouchListener(listener: View.OnTouchListener) {
        fivActionRespond?.setTouchListener(listener)
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        fivActionRespond?.setClickListener(listener)
    }


    /**
     * Same value as the floatingIconView property.
     */
    fun getFloatingIconView(): FloatingIconView? = floatingIconView

    /**
     * Only the sync respondent holds a floating view, so this is null on the async path or before
     * setup.
     */
    @get:JvmName("floatingIconViewProp")
    val floatingIconView: FloatingIconView?
        get() {
            return if (!isViewSupportAsync) {
                (fivActionRespond as? SyncFIVRespondent)?.floatingIconView
            } else null
        }

    /**
     * Reports whether there is no usable icon layer for the current path.
     */
    fun isInvalidIconLayer(): Boolean {
        val isInvalid: Boolean
        if (isViewSupportAsync) {
            // Async path: invalid when the surface, its control or its validity is missing or
            // false, because a null compares unequal to true.
            isInvalid = currentFloatingIconSurface?.sc?.isValid != true
        } else {
            // Sync path: invalid without a floating view. As a side effect, this also clears that
            // view's recents reverse options.
            isInvalid = floatingIconView == null
            (floatingIconView as? OplusFloatingIconView)?.resetRecentReverseOpts()
        }
        if (isInvalid) {
            LogUtils.d(
                TAG,
                "isInvalidIconLayer, " + isViewSupportAsync + ", " + (floatingIconView == null) +
                        ", " + (currentFloatingIconSurface == null)
            )
        }
        return isInvalid
    }

    fun reparentIconSurface() {
        // Moves this holder's surface under the drag layer's view root.
        iconSurfaceManager.reparentIconSurface(iconRecordId,lastClickedView,launcher.dragLayer.viewRootImpl)
    }

    @get:JvmName("getIsHideOriginal")
    val isHideOriginal: Boolean
        get() {
            return if (isViewSupportAsync) {
                // Sync path defaults to true when no floating view exists.
                iconSurfaceManager.getIsHideOriginal(iconRecordId)
            } else {
                floatingIconView?.getHideOriginal() ?: true
            }
        }

    fun hideOriginalIcon(originalView: View?, isOpen: Boolean) {
        if (isViewSupportAsync) {
            // Async path hides through the manager by record id. The sync path asks the floating
            // view subclass to hide originalView and ignores isOpen.
            iconSurfaceManager.hideIcon(iconRecordId, launcher, isOpen)
        } else {
            floatingIconView?.let {
                (it as? OplusFloatingIconView)?.hideOriginalIcon(originalView)
            }
        }
    }

    fun releaseIconSurface() {
        LogUtils.d(TAG, "releaseIconSurface, iconRecordId = $iconRecordId")
        // Immediate release (true) followed by the same teardown as endWindowAnim, but the
        // original icon is not reset first.
        if (iconRecordId != -1) {
            iconSurfaceManager.releaseIconSurface(iconRecordId, lastClickedView, true)
            fivActionRespond?.recycle()
            fivActionRespond = null
            currentFloatingIconSurface = null
        }
    }

    fun setFastFinishRunnable(runnable: Runnable?) {
        fivActionRespond?.setFastFinishRunnable(runnable)
    }

    fun fastFinish() {
        fivActionRespond?.fastFinish()
    }

    fun updateForBlockReuse(isOpening: Boolean) {
        fivActionRespond?.updateForBlockReuse(isOpening)
    }

    /**
     * Restores the last clicked view through the shared reset path, which also sets hasReset.
     */
    fun showOriginalIconView() {
        LogUtils.d(TAG, "showOriginalIconView")
        resetIconToVisible(lastClickedView)
    }

    /**
     * Must run before the other calls. It decides the path from the clicked view and builds the
     * matching respondent; on the async path it also starts surface creation.
     */
    fun setUpFloatingIconSurface(
        floatingIconView: FloatingIconView?, clickedView: View?, cropHeight: Boolean,
        iconId: Int, radiusEnable: Boolean, hideOriginal: Boolean, isOpen: Boolean = true,
        startRectF: RectF = RectF(), endRectF: RectF = RectF(),
        helper: RectTransformHelper.TransformParams? = null, notFullScreenAnim: Boolean = false,
        loadSize: RectF = RectF()
    ) {
        isViewSupportAsync = iconSurfaceManager.isViewSupportAsync(clickedView)
        if (isViewSupportAsync) {
            LogUtils.d(TAG, "setUpFloatingIconSurface, " + animationRecordId + ", " + iconRecordId)
            lastClickedView = clickedView
            isBreenoIndicator = IndicatorEntry.isBreenoIndicator(clickedView)
            originalIconViewId = iconSurfaceManager.getViewIdFromView(lastClickedView)
            // The launcher is cast to the subclass that owns the floating icon container; any
            // other Launcher type throws ClassCastException here.
            fivActionRespond =
                AsyncFIVRespondent().apply {
                    init(iconRecordId, this@IconHolder, launcher, clickedView, isOpen,
                        (launcher as com.android.launcher.Launcher).floatingIconContainer)
                }
            // The callback below may fire later, so currentFloatingIconSurface stays null until
            // then.
            iconSurfaceManager.createIconSurface(
                iconRecordId, clickedView, launcher, cropHeight,
                LoadSurfaceSizeParams(notFullScreenAnim, loadSize, deviceProfile),
                radiusEnable, hideOriginal,
                object : IconSurfaceCallback {
                    override fun onIconSurfaceDrawn(iconSurface: IconSurface?) {
                        // The surface is stored even when no static transform is applied below.
                        currentFloatingIconSurface = iconSurface
                        currentFloatingIconSurface?.sc?.let { surfaceControl ->
                            if (helper != null && isOpen && !endRectF.isEmpty && !startRectF.isEmpty && !disableIconAnim) {
                                // Aspect ratio height over width, for example a 120 by 180 start
                                // rect gives 1.5.
                                helper.setRadio(startRectF.height() / startRectF.width())
                                val endRect = Rect()
                                // roundOut expands outward, for example (0.4, 0.6, 1079.5, 2399.2)
                                // becomes (0, 0, 1080, 2400).
                                endRectF.roundOut(endRect)
                                val windowScale = RectTransformHelper.calculateWindowScale(
                                    helper,
                                    startRectF,
                                    false,
                                    endRect
                                )
                                helper.setScale(windowScale)
                                helper.setBaseAppRadius(mStartRadius)
                                val surfaceDeviceWidth = surfaceControl.width
                                val surfaceDeviceHeight = surfaceControl.height

                                val crop: Rect?
                                val cornerRadius: Float?

                                // 获取动画时的窗口正确大小（缩放）
                                val iconLayerCrop =
                                    IconLayerUpdater.getIconLayerCrop(
                                        surfaceDeviceWidth, surfaceDeviceHeight,
                                        currentFloatingIconSurface?.supportIconExtended ?: false,
                                        mDistortScale, helper, startRectF,
                                        currentFloatingIconSurface?.cropWidthDirection
                                    )
                                // 获取动画时的圆角大小（缩放）
                                val radiusScale = IconLayerUpdater.getIconRadiusScale(
                                    currentFloatingIconSurface?.supportIconExtended ?: false, mDistortScale,
                                    false, currentFloatingIconSurface?.matchDevice != false,
                                    iconLayerCrop.scaleX, false, helper
                                )
                                // Without the radius feature or a special crop, crop and radius
                                // stay null, so onIconLayerShowed applies neither.
                                if (AnimationFeatureHelper.getInstance().radiusAnimationEnable || iconLayerCrop.isSpecialCrop) {
                                    crop = iconLayerCrop.crop
                                    cornerRadius = mStartRadius * radiusScale
                                } else {
                                    crop = null
                                    cornerRadius = null
                                }
                                // The radius weight depends on the icon type unless radius weight
                                // is disabled, in which case the non-window weight is used.
                                val startWeight =
                                    if (!mDisableRadiusWeight) OplusLauncherRadiusWeightHelper.getStartRadiusWeight(
                                        mIconType
                                    ) else SmoothRoundedManager.getNonWindowWeight()
                                // Start position corrected by the crop offsets: left minus the x
                                // offset, top plus the y offset. For example, left 100 with offset
                                // 10 gives 90.
                                val transX = (
                                        startRectF.left - iconLayerCrop.transOffsetFroCrop)
                                val transY = (
                                        startRectF.top + iconLayerCrop.transOffsetYFroCrop)

                                //这里先在iconSurface上应用缩放+平移+圆角+裁切（静态），
                                val matrix =
                                    Matrix().apply {
                                        // Scaling comes first, then postTranslate, so the
                                        // translation itself is not scaled. With scale 0.5 and
                                        // translation (90, 300), the point (200, 200) maps to
                                        // (190, 400).
                                        setScale(iconLayerCrop.scaleX, iconLayerCrop.scaleY)
                                        postTranslate(transX, transY)
                                    }
                                // In the flexible window scene, the original icon is not hidden.
                                onIconLayerShowed(
                                    surfaceControl,
                                    isOpen,
                                    helper.isFlexibleWindowScene,
                                    matrix,
                                    cornerRadius,
                                    startWeight,
                                    crop
                                )
                            }
                        }
                        // Logged on every draw callback, whether or not a transform was applied.
                        LogUtils.i(
                            TAG, "iconRecord: " + iconRecordId +
                                    ", iconId: " + iconId + ", setUpFloatingIconSurface set here: " + currentFloatingIconSurface
                        )
                    }
                })
        } else {
            // Sync path: only the given floating view is wrapped. The clicked view and the
            // recorded id stay as they were.
            fivActionRespond = SyncFIVRespondent().apply {
                setFloatingIconView(floatingIconView)
            }
        }
    }

    /**
     * Hides the original icon and shows the icon layer, always on the main thread.
     */
    fun onIconLayerShowed(
        surfaceControl: SurfaceControl,
        isOpen: Boolean,
        noNeedHideOriginalIcon: Boolean = false,
        matrix: Matrix? = null,
        cornerRadius: Float? = null, cornerWeight: Float? = null,
        crop: Rect? = null
    ) {
        // 这里抽出runnable，共用一份逻辑
        val action = Runnable {
            // Does nothing once hasReset is true, so a late draw callback cannot hide an icon that
            // was already restored.
            LogUtils.d(
                TAG, "onIconLayerShowed, isAsync: "
                        + isViewSupportAsync + ", noNeedHideOriginalIcon: " + noNeedHideOriginalIcon
                        + " null fiv ? " + (floatingIconView == null) + ", hasReset: " + hasReset
            )
            if (!hasReset) {
                if (!noNeedHideOriginalIcon) {
                    // The original is hidden for both open and close; the surface is only shown
                    // for open.
                    hideOriginalIcon(lastClickedView, isOpen)
                }
                if (isOpen) {
                    val tx = SurfaceTransaction()
                    // If there is no matrix, or the chained call yields null, the surface is shown
                    // without matrix or alpha.
                    if (matrix == null || tx.forSurface(surfaceControl).setShow()
                            .setMatrix(matrix).setAlpha(1.0f) == null
                    ) {
                        tx.forSurface(surfaceControl).setShow()
                    }
                    if (cornerRadius != null) {
                        // The weighted radius is tried first, then the plain radius is the
                        // fallback when there is no weight or the weighted call yields null.
                        if (cornerWeight == null ||
                            tx.forSurface(surfaceControl)
                                .setCornerRadius(cornerRadius, cornerWeight, 1) == null
                        ) {
                            tx.forSurface(surfaceControl).setCornerRadius(cornerRadius)
                        }
                    }
                    if (crop != null) tx.forSurface(surfaceControl).setWindowCrop(crop)
                    // Show is set again after crop, so the transaction always ends with the
                    // surface shown.
                    tx.forSurface(surfaceControl).setShow()
                    // Applied in step with the clicked view's frames.
                    SurfaceTransactionApplier(lastClickedView).scheduleApply(tx)
                }
            }
        }

        // 判断在子线程调用还是主线程调用
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            // 在子线程运行时，重构到主线程执行
            Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously(action)
        }
    }

    /**
     * A null view does nothing, leaving hasReset unchanged.
     */
    private fun resetIconToVisible(
        clickedView: View?,
        isOpen: Boolean = false,
        isNeedSkipTitleAlpha: Boolean = false
    ) {
        LogUtils.i(TAG, "reset icon when anim exception")
        clickedView?.let { view ->
            if (Looper.getMainLooper() != Looper.myLooper()) {
                //回到主线程再刷一遍
                Executors.MAIN_EXECUTOR.handler.post {
                    resetIconToVisibleImp(view, isOpen, isNeedSkipTitleAlpha)
                }
            } else {
                resetIconToVisibleImp(view, isOpen, isNeedSkipTitleAlpha)
            }
        }
    }

    /**
     * Re-arms the flag so blockable suppression and onIconLayerShowed work again.
     */
    fun resetIconToVisibleFlag(){
        hasReset = false
    }

    private fun resetIconToVisibleImp(
        clickedView: View?,
        isOpen: Boolean,
        isNeedSkipTitleAlpha: Boolean = false
    ) {
        // The visibility argument is true only when the original view passes the check and is not
        // being dragged. It is computed twice, once for the log and once for the call.
        LogUtils.d(
            TAG,
            "resetIconToVisibleImp: needSetVisible: " +
                    (OplusFloatingIconView.checkShowOriginalView(
                        clickedView,
                        launcher
                    ) && !launcher.dragLayer.isDragging(clickedView))
        )
        iconSurfaceManager.showIcon(
            iconRecordId,
            launcher,
            isOpen,
            (OplusFloatingIconView.checkShowOriginalView(
                clickedView,
                launcher
            ) && !launcher.dragLayer.isDragging(clickedView)),
            isNeedSkipTitleAlpha = isNeedSkipTitleAlpha
        )
        // Marks the reset; it stays in effect until resetIconToVisibleFlag.
        hasReset = true
    }

    /**
     * Must run on the main thread; fadeInOriginalIconView posts it there. The branches are checked
     * in order and the first matching type wins.
     */
    private fun fadeInIconToVisibleImp(view: View) {
        LogUtils.d(TAG, "fadeInIconToVisibleImp, view: $view")
        // Bubble text views have their press animation, badge dot scale and badge state cleared
        // before being made visible.
        if (view is OplusBubbleTextView) {
            view.visibility = View.VISIBLE
            view.mOPlusBtvExtV2?.resetPressAnimStateForFloating()
            view.mOPlusBtvExtV2?.resetPressAnimState()
            view.dotParams?.scale = 0f
            view.resetBadgeState(true)
            view.setIconToVisibleForFIView()
        } else if (view is FolderIcon) {
            // nothing to do for folder icon
        } else if (view is CustomLauncherAppWidgetHostView) {
            // Widget host views get the close fade-in animation without a visibility change.
            CloseAppFadeInAnimUpdater.startCloseAppFadeInAnim(view)
        } else if (view is BigFolderItemIcon) {
            LogUtils.i(TAG, "fadeInIconToVisibleImp, unsupported fade in for BigFolderItemIcon")
            view.visibility = View.VISIBLE
        } else if (view is OplusPageIndicator) {
            // A page indicator is restored through its own visibility setter.
            view.setVisibleForBreeno(true)
        } else {
            // Any other view gets the fade-in animation and is then forced visible.
            CloseAppFadeInAnimUpdater.startCloseAppFadeInAnim(view)
            view.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Log tag used by every message in this class.
         */
        private const val TAG: String = "IconHolder"
    }
}
