/*
 * Positions and fades the floating icon's SurfaceControl during launcher app transitions. Each
 * call to update() or updateClientIconSurface() first checks the surface and caches its size. It
 * then runs updateIconLayer, which picks an alpha, gets scale, crop and offsets from the companion
 * crop helpers, and writes alpha, matrix, crop and corner radius into a SurfaceTransaction.
 * mMatrix and mIconLayerCrop are reused on every call, and flags make reparenting and first show
 * happen once. When the holder asks to suppress icon alpha, an ObjectAnimator fades
 * blockableIconAlpha to zero, later calls read that value, and the original icon view fades in
 * when it ends.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.FloatProperty
import android.view.SurfaceControl
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.UiConfig
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.anim.floatingdrawable.IconCropWidthDirection
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.android.quickstep.util.animation.RectTransformHelper.AdaptiveAnimIconParams
import com.android.quickstep.util.animation.RectTransformHelper.IconCropParams
import com.android.quickstep.util.animation.RectTransformHelper.TransformParams
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * Holds state for one icon layer over one transition; animType decides whether the surface is
 * reparented and whether the animation counts as an open animation.
 */
class IconLayerUpdater(
    animType: AnimType,
    iconLayerHolder: IconHolder?,
    iconLayerManager: IconSurfaceManager?,
    distortScale: Boolean,
    hotseatIcon: Boolean
) {
    var mAnimType: AnimType = animType
    /**
     * Nullable; when null, reparenting, show callbacks, alpha suppression and original-icon fades
     * are skipped.
     */
    private var mIconLayerHolder: IconHolder?
    private var mIconLayerManager: IconSurfaceManager?
    private var mHasShowed = false
    /**
     * Latches true once the icon rect has scrolled fully off screen with the workspace; from then
     * on getIconAlpha returns 0 and the scroll check is not repeated.
     */
    private var mHidedByWpTransition = false
    /**
     * Overwritten on every updateIconLayer call from the computed IconCropParams.
     */
    private var mIconLayerCrop: Rect = Rect()
    /**
     * Reused transform; setScale at the start of each update resets it before translation and
     * rotation are appended.
     */
    private var mMatrix: Matrix = Matrix()
    /**
     * -1 means not yet known; initIconWidth fills both from the surface on first use and then
     * keeps them for the life of this updater.
     */
    private var mIconLayerWidth = -1
    private var mIconLayerHeight = -1
    /**
     * When set and pixel extension is off, the crop covers the whole layer with separate x and y
     * scales, and the corner radius is shrunk to almost nothing or a fixed value.
     */
    private var mDistortScale = false
    /**
     * Hotseat icons are never hidden by workspace scrolling.
     */
    private var mIsHotseatContainer = false
    /**
     * When true, first-show handling is skipped, and pixel-extended icons take their radius scale
     * from baseLauncherScale.
     */
    var clientAnim = false
    /**
     * Open animations skip setShow and onIconLayerShowed on the first update, and they hide the
     * icon once remoteBreakFinished is set and window alpha is above 0.15.
     */
    var mIsOpenTypeAnim = false
    private var isFadeInIconEarlyAnimRunning = false

    /**
     * Fade duration in milliseconds.
     */
    private val blockableAnimDuration: Long = 350
    /**
     * Built on the first suppressed update and then reused; it is cancelled only through
     * resetBlockableIconAlphaAnim.
     */
    private var blockableAnimator: ValueAnimator? = null
    /**
     * True only for REMOTE_CLOSE_TO_HOME and SWIPE_TO_HOME, and cleared after the first successful
     * reparent, so reparenting happens at most once.
     */
    private var needReparent = true
    /**
     * Once set it stays true, so the blockable fade is started at most once per updater.
     */
    private var isBlockableAnimatorRunning = false

    /**
     * Written by ALPHA_PROGRESS as the fade runs from its start alpha down to 0.
     */
    private var blockableIconAlpha = 1.0f

    // When set, distorted icons use a fixed corner radius instead of a near-zero one
    private var distortScaleUseFixedRadiusFlag = false

    init {
        mIconLayerHolder = iconLayerHolder
        mIconLayerManager = iconLayerManager
        mIsOpenTypeAnim = AnimationRecord.isOpenAnim(mAnimType)
        mDistortScale = distortScale
        mIsHotseatContainer = hotseatIcon
        isBlockableAnimatorRunning = false
        needReparent = (animType === AnimType.REMOTE_CLOSE_TO_HOME
                || animType === AnimType.SWIPE_TO_HOME)
    }

    val iconLayerHolder: IconHolder?
        get() = mIconLayerHolder

    /**
     * Returns only 1 or 0, in priority order: a running multi-open pre-start gives 1, a
     * workspace-scroll hide gives 0, and an open animation after remote break with window alpha
     * above 0.15 gives 0. Otherwise it is 1 while alpha is still below targetWindowAlpha, e.g. 0.4
     * of 1 gives progress 0.4, 1 - 0.4 > 0, so 1; alpha 1 gives 0.
     */
    private fun getIconAlpha(
        transformParams: TransformParams, remoteBreakFinished: Boolean
    ): Float {
        var alpha = 1f
        if (OplusAnimManager.getMultiOpenPreStartHelper()
                .isMultiOpenPreStartAnimRunning()
        ) {
            alpha = 1.0f
        } else if (mHidedByWpTransition) {
            alpha = 0f
        } else {
            val currentAlpha = transformParams.alpha
            if (remoteBreakFinished && mIsOpenTypeAnim && currentAlpha > 0.15f) {
                alpha = 0f
            } else {
                val progress = currentAlpha / transformParams.targetWindowAlpha
                alpha = if (1 - progress > 0) 1f else 0f
            }
        }
        return alpha
    }

    /**
     * Example: offset -500 with rect left 100 and width 200 gives 500 > 300, hidden off the left.
     * Screen 1080, left 900, offset 200 gives 200 > 180, hidden off the right. On hiding, the
     * original icon view is shown in its place.
     */
    private fun hideIcoLayerByWpTransitionIfNeeded(wpTranslationOffset: Int, curRectF: RectF) {
        if (mIsHotseatContainer) {
            return
        }
        if (mHidedByWpTransition) {
            return
        }
        val hideOnLeftOut = wpTranslationOffset < 0 &&
                abs(wpTranslationOffset) > curRectF.width() + curRectF.left
        val hideOnRightOut = wpTranslationOffset > 0 &&
                wpTranslationOffset > mIconLayerHolder!!.screenWidth - curRectF.left
        mHidedByWpTransition = hideOnLeftOut || hideOnRightOut
        if (mHidedByWpTransition) {
            LogUtils.i(TAG, "Icon layer hide by workspace transition")
            if (mIconLayerHolder != null) {
                mIconLayerHolder!!.showOriginalIconView()
            }
        }
    }

    /**
     * The cancel is posted to ANIM_EXECUTOR, so it runs later; an Android cancel also delivers
     * onAnimationEnd, which fades the original icon in.
     */
    fun resetBlockableIconAlphaAnim() {
        LogUtils.d(TAG, "resetBlockableIconAlphaAnim called.")
        OplusExecutors.ANIM_EXECUTOR.post {
            if (blockableAnimator != null && blockableAnimator!!.isRunning) {
                blockableAnimator?.cancel()
            }
        }
    }

    private fun setOriginalIconFadeIn() {
        LogUtils.d(TAG, "setOriginalIconFadeIn called")
        if (mIconLayerHolder != null) {
            mIconLayerHolder!!.fadeInOriginalIconView()
        }
    }

    /**
     * Order matters: alpha first, because reparenting waits for a visible alpha. Crop comes before
     * the radius scale, which needs the crop's scaleX. Surface writes happen last, under a lock on
     * sc.
     */
    private fun updateIconLayer(
        transformParams: TransformParams,
        remoteBreakFinished: Boolean,
        curRectF: RectF,
        sc: SurfaceControl,
        transaction: SurfaceTransaction,
        supportPixelExtend: Boolean,
        rotationMatrix: Matrix? = null
    ) {
        var alpha = getIconAlpha(transformParams, remoteBreakFinished)
        // Reparents only once the icon is visible and the manager still holds a valid record for
        // the holder's id (-1 without a holder). needReparent is cleared only on success, so a
        // failed check is retried on the next call.
        if (needReparent && alpha > 0) {
            if (mIconLayerManager != null &&
                mIconLayerManager!!.isIconRecordValid(
                    (if (mIconLayerHolder == null) -1 else mIconLayerHolder!!.iconRecordId)
                )
            ) {

                if (mIconLayerHolder != null) {
                    mIconLayerHolder!!.reparentIconSurface()
                }
                needReparent = false
                transaction.forSurface(sc).setShow()
            }
        }
        // Stays true when there is no floating surface; it only affects the radius scale of
        // pixel-extended icons.
        var supportMultiWindowTypeScale = true
        val curFicon = if (mIconLayerHolder == null) null else mIconLayerHolder!!.getCurrentFloatingIconSurface()
        if (curFicon != null) {
            supportMultiWindowTypeScale = curFicon.matchDevice
        }
        val mIconLayerWidth = mIconLayerWidth
        val mIconLayerHeight = mIconLayerHeight
        val mDistortScale = this.mDistortScale
        val cropWidthDirection = mIconLayerHolder?.getCurrentFloatingIconSurface()?.cropWidthDirection
        val iconCropParams = getIconLayerCrop(
            mIconLayerWidth, mIconLayerHeight,
            supportPixelExtend, mDistortScale, transformParams, curRectF, cropWidthDirection
        )
        val appWidthScale = iconCropParams.scaleX
        val scaleY = iconCropParams.scaleY
        mIconLayerCrop.set(iconCropParams.crop)
        val specialCrop = iconCropParams.isSpecialCrop
        val transOffsetFroCrop = iconCropParams.transOffsetFroCrop
        val transOffsetYFroCrop = iconCropParams.transOffsetYFroCrop

        val radioScale = getIconRadiusScale(
            supportPixelExtend, mDistortScale, clientAnim,
            supportMultiWindowTypeScale, appWidthScale, distortScaleUseFixedRadiusFlag,
            transformParams
        )
        // x removes the crop's horizontal offset so the cropped region lands at the rect's left,
        // then adds the workspace scroll; y adds the vertical margin and the drawer offset.
        val x = (curRectF.left - transOffsetFroCrop +
                transformParams.workspaceScrollOffset)
        val y = (curRectF.top + transOffsetYFroCrop +
                transformParams.drawerTranslateYOffset)
        val corner = transformParams.baseAppRadius * radioScale

        // setScale replaces the previous contents, so translation and rotation from earlier calls
        // do not pile up.
        mMatrix.setScale(appWidthScale, scaleY)
        mMatrix.postTranslate(x, y)

        synchronized(sc) {
            val isSuppress = if (mIconLayerHolder == null) false else mIconLayerHolder!!
                .shouldSuppressIconSurfaceAlpha()
            // The first suppressed call starts the fade from this call's alpha and still uses that
            // alpha now; later suppressed calls take the animated value. Without suppression,
            // while app-to-home and swipe-to-recents run together, alpha follows the drag layer's
            // alpha.
            if (isSuppress && !isBlockableAnimatorRunning) {
                startBlockableIconAlphaAnim(alpha)
                isBlockableAnimatorRunning = true
            } else if (isSuppress) {
                alpha = blockableIconAlpha
            } else if (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()) {
                val dragLayer: View? = mIconLayerHolder?.launcher?.getDragLayer()
                if (dragLayer != null) {
                    alpha = dragLayer.alpha
                }
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.d(
                    TAG, "Icon params: x: " + x + ", y: "
                            + y + ", scaleX: " + appWidthScale + ", scaleY: " + scaleY
                            + ", alpha: " + alpha + ", corner: " + corner + ", curRect: "
                            + curRectF + ", crop: " + mIconLayerCrop + ", width: "
                            + mIconLayerWidth + ", height: " + mIconLayerHeight
                            + ", sc: " + sc
                )
            }
            // Rotation is appended after scale and translation, so it acts in the
            // already-positioned space.
            if (rotationMatrix != null) {
                mMatrix.postConcat(rotationMatrix)
            }
            val surfaceParams = transaction.forSurface(sc)
                .setAlpha(alpha)
                .setMatrix(mMatrix)
            // Crop and corner radius are written only when radius animation is on or the crop is
            // marked special; otherwise this call sets neither.
            if (AnimationFeatureHelper.getInstance().getRadiusAnimationEnable() || (specialCrop)) {
                surfaceParams
                    .setWindowCrop(mIconLayerCrop)
                    .setCornerRadius(
                        corner, transformParams.iconRadiusWeight,
                        transformParams.iconCornerVersion
                    )
            }
            // mHasShowed makes this run once. Close animations show the surface here and notify
            // the holder unless the remote break has finished; open animations only mark the layer
            // as shown.
            if (!mHasShowed && !clientAnim) {
                if (!mIsOpenTypeAnim) {
                    surfaceParams.setShow()
                }
                mHasShowed = true
                if (!remoteBreakFinished && !mIsOpenTypeAnim && mIconLayerHolder != null) {
                    mIconLayerHolder!!.onIconLayerShowed(
                        sc, mIsOpenTypeAnim,
                        transformParams.isFlexibleWindowScene
                    )
                }
            }
        }
    }

    fun blockAnimatorIsRunning(): Boolean {
        return blockableAnimator != null && blockableAnimator!!.isRunning
    }

    /**
     * Returns true when the size is still unknown, telling callers to skip this call; the size is
     * read once, so later surface resizes are not seen.
     */
    fun initIconWidth(sc: SurfaceControl): Boolean {
        if (mIconLayerWidth == -1 || mIconLayerHeight == -1) {
            mIconLayerWidth = sc.width
            mIconLayerHeight = sc.height
        }
        if (mIconLayerWidth == -1 || mIconLayerHeight == -1) {
            LogUtils.e(TAG, "Invalid width or height of layer")
            return true
        }
        return false
    }

    /**
     * Caller-supplied leash path: unlike update(), it does no disableIconAnim or workspace-hide
     * check, and it assumes pixel extension unless told otherwise.
     */
    fun updateClientIconSurface(
        curRectF: RectF, transformParams: TransformParams, transaction: SurfaceTransaction,
        remoteBreakFinished: Boolean, iconLeash: SurfaceControl?,
        supportPixelExtend: Boolean = true, rotationMatrix: Matrix? = null
    ) {
        if (iconLeash == null) return
        if (!iconLeash.isValid) {
            LogUtils.e(TAG, "it.isValid.not()")
            return
        }
        if (initIconWidth(iconLeash)) {
            return
        }
        updateIconLayer(
            transformParams, remoteBreakFinished, curRectF, iconLeash, transaction,
            supportPixelExtend, rotationMatrix
        )
    }

    /**
     * The animator is built from the first fromAlpha only; the fromAlpha of a later call does not
     * change it, and a call while it runs returns early.
     */
    private fun startBlockableIconAlphaAnim(fromAlpha: Float) {
        LogUtils.d(TAG, "startBlockableIconAlphaAnim called, fromAlpha: $fromAlpha")
        if (blockableAnimator == null) {
            val alphaAnim = ObjectAnimator.ofFloat(this, ALPHA_PROGRESS, fromAlpha, 0f)
            alphaAnim.setDuration(this.blockableAnimDuration)
            alphaAnim.interpolator = OplusLauncherAppTransitionValueAnimator.APP_CLOSE_BLOCKABLE_ALPHA
            blockableAnimator = alphaAnim
        }

        if (blockableAnimator != null && blockableAnimator!!.isRunning) return

        // onAnimationEnd fades in the original icon and removes every listener, so a later start
        // does not pile up duplicate listeners.
        blockableAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "blockableAnimator start.")
                mIconLayerHolder?.mBlockableAnimatorRunning?.set(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "blockableAnimator ends.")
                setOriginalIconFadeIn()
                blockableAnimator?.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "blockableAnimator cancels.")
            }
        })
        // Started after the listener is added, as start() tells the start listeners at once.
        blockableAnimator?.start()
    }

    /**
     * Fixed radius is used only for icons without pixel extension whose itemType equals 3 and when
     * UiConfig.isYalaDomestic() is true.
     */
    fun updateDistortScaleRadius(isPixelExtendedIcon: Boolean, itemType: Int?) {
        distortScaleUseFixedRadiusFlag = (!isPixelExtendedIcon && itemType != null &&
                itemType == 3 &&
                UiConfig.isYalaDomestic())
        LogUtils.d(
            TAG, ("updateDistortScaleRadius distortScaleUseFixedRadiusFlag:" +
                    distortScaleUseFixedRadiusFlag)
        )
    }

    /**
     * Launcher-side path: returns early if the holder disables icon animation, or there is no
     * current floating surface, or it is invalid or its size is unknown. It runs the
     * workspace-hide check before drawing.
     */
    fun update(
        curRectF: RectF, transformParams: TransformParams,
        transaction: SurfaceTransaction, remoteBreakFinished: Boolean
    ) {
        if (mIconLayerHolder != null && mIconLayerHolder!!.disableIconAnim) {
            return
        }

        val currentFloatingIconSurface = mIconLayerHolder?.getCurrentFloatingIconSurface() ?: return
        val sc = currentFloatingIconSurface.sc
        if (sc == null || !sc.isValid()) {
            return
        }
        if (initIconWidth(sc)) {
            return
        }
        hideIcoLayerByWpTransitionIfNeeded(
            transformParams.workspaceScrollOffset,
            curRectF
        )
        val supportPixelExtend =
            mIconLayerHolder?.getCurrentFloatingIconSurface()?.supportIconExtended ?: false
        updateIconLayer(
            transformParams, remoteBreakFinished, curRectF, sc, transaction,
            supportPixelExtend
        )
    }

    companion object {
        private const val DEBUG = false
        private const val TAG = "IconLayerUpdater"

        /**
         * Lets the ObjectAnimator write blockableIconAlpha directly on the updater.
         */
        private val ALPHA_PROGRESS: FloatProperty<IconLayerUpdater> = object :
            FloatProperty<IconLayerUpdater>("iconLayerAlphaProgress") {
            override fun setValue(updater: IconLayerUpdater, progress: Float) {
                updater.blockableIconAlpha = progress
            }

            override fun get(updater: IconLayerUpdater): Float {
                return updater.blockableIconAlpha
            }
        }

        /**
         * Multiplier for baseAppRadius: 0.0001 by default, so the corner is almost zero. With the
         * flag, 1/baseAppRadius makes the corner exactly 1, e.g. 40 × 0.025; a zero radius gives 1
         * × 0 = 0.
         */
        @JvmStatic
        private fun getDistortScaleResultRadius(
            baseAppRadius: Float,
            distortScaleUseFixedRadiusFlag: Boolean
        ): Float {
            var scale = 0.0001f
            if (distortScaleUseFixedRadiusFlag) {
                scale = 1f
                if (baseAppRadius != 0f) {
                    // Scale the radius so that the icon keeps a fixed corner radius
                    scale = 1f / baseAppRadius
                }
            }
            return scale
        }

        /**
         * Uses the whole layer with separate axis scales, e.g. a 200x100 rect over a 100x100 layer
         * gives scaleX 2 and scaleY 1, with no offsets.
         */
        @JvmStatic
        private fun getIconLayerCropForDistorted(
            iconLayerWidth: Int,
            iconLayerHeight: Int,
            curRectF: RectF
        ): IconCropParams {
            val crop = Rect()
            val w = curRectF.width() / iconLayerWidth
            val h = curRectF.height() / iconLayerHeight
            crop[0, 0, iconLayerWidth] = iconLayerHeight
            return IconCropParams(w, h, crop, 0f, 0f, false)
        }

        /**
         * Picks the crop mode: pixel extension comes first, then distorted or adaptive-with-icon,
         * and otherwise scale mode.
         */
        @JvmStatic
        fun getIconLayerCrop(
            iconLayerWidth: Int,
            iconLayerHeight: Int,
            supportPixelExtend: Boolean,
            isDistortScale: Boolean,
            transformParams: TransformParams,
            curRectF: RectF,
            cropWidthDirection: IconCropWidthDirection?
        ): IconCropParams {
            return if (supportPixelExtend) {
                getIconLayerCropForPixel(
                    iconLayerWidth, iconLayerHeight, transformParams,
                    curRectF,
                    cropWidthDirection
                )
            } else if (isDistortScale || LauncherAnimConfig.isAdaptiveWithIconAnim()) {
                getIconLayerCropForDistorted(iconLayerWidth, iconLayerHeight, curRectF)
            } else {
                getIconLayerCropForScale(
                    iconLayerWidth, iconLayerHeight,
                    transformParams, curRectF
                )
            }
        }

        /**
         * With isCropHeight, the width fits the rect and the top part is kept; a layer 100 wide,
         * rect 200 wide and radio 1.5 give scale 2 and crop (0,0,100,150). CENTER on a 120x100
         * layer with radio 1.25 crops 20..100, so a 200-high rect gives scale 2 and x offset 40.
         * Otherwise a left-aligned crop, height/radio wide, is scaled from the height.
         */
        @JvmStatic
        private fun getIconLayerCropForPixel(
            iconLayerWidth: Int,
            iconLayerHeight: Int,
            transformParams: TransformParams,
            curRectF: RectF,
            cropWidthDirection: IconCropWidthDirection?
        ): IconCropParams {
            val crop = Rect()
            val isHeightMax = transformParams.isCropHeight

            val specialCrop: Boolean
            val w: Float
            val h: Float
            if (isHeightMax) { // height match max len
                w = curRectF.width() / iconLayerWidth
                h = w
                crop[0, 0, iconLayerWidth] = (iconLayerWidth * transformParams.radio).toInt()
                specialCrop = transformParams.isBreenoIndicator
            } else if (RectTransformHelper.supportCropWidthCenter(transformParams.isMorphIcon) && cropWidthDirection === IconCropWidthDirection.CENTER) {
                h = curRectF.height() / iconLayerHeight
                w = h
                var scaleWidth = iconLayerHeight / transformParams.radio
                var left = (iconLayerWidth - scaleWidth) / 2
                left = Math.max(left, 0f)
                val right = iconLayerWidth - left
                crop[ceil(left).toInt(), 0, right.toInt()] = iconLayerHeight
                scaleWidth = left * w
                return IconCropParams(w, h, crop, scaleWidth, 0f, false)
            } else { // width match max len
                w = curRectF.height() / iconLayerHeight
                h = w
                crop[0, 0, (iconLayerHeight / transformParams.radio).toInt()] = iconLayerHeight
                specialCrop = false
            }
            return IconCropParams(w, h, crop, 0f, 0f, specialCrop)
        }

        /**
         * With radius animation on, it uses the same centred crop as pixel CENTER mode. Otherwise
         * scale and offsets come from getIconLayerInitParams; the crop stays empty unless the
         * wide-icon rule below applies.
         */
        @JvmStatic
        private fun getIconLayerCropForScale(
            iconLayerWidth: Int,
            iconLayerHeight: Int,
            transformParams: TransformParams,
            curRectF: RectF
        ): IconCropParams {
            val crop = Rect()

            val useAdaptiveCrop: Boolean
            val w: Float
            val h: Float
            var transX: Float
            var transY: Float
            var specialCrop = false
            if (AnimationFeatureHelper.getInstance().getRadiusAnimationEnable()) {
                h = curRectF.height() / iconLayerHeight
                w = h
                var scaleWidth = iconLayerHeight / transformParams.radio
                var left = (iconLayerWidth - scaleWidth) / 2
                left = Math.max(left, 0f)
                val right = iconLayerWidth - left
                crop[ceil(left).toInt(), 0, right.toInt()] = iconLayerHeight
                transX = left * w
                transY = 0f
                return IconCropParams(w, h, crop, transX, transY, false)
            }

            // Light OS tablets use isVerticalClip; other devices use isCropHeight.
            useAdaptiveCrop = if (AppFeatureUtils.isLightOSTablet()) {
                // apply adaptive crop algorithm to scale anim
                transformParams.isVerticalClip
            } else {
                transformParams.isCropHeight
            }
            val adaptiveAnimIconParams = getIconLayerInitParams(
                curRectF, iconLayerWidth, iconLayerHeight, useAdaptiveCrop,
                transformParams.workspaceScrollOffset
            )
            transX = adaptiveAnimIconParams.transOffsetFroCrop
            transY = adaptiveAnimIconParams.transOffsetYFroCrop
            w = adaptiveAnimIconParams.scaleX
            h = adaptiveAnimIconParams.scaleY

            // For a wide icon (height / width below 0.6), crop its width to the
            // aspect ratio of the current rect
            if (AppFeatureUtils.isLightOSTablet() && !useAdaptiveCrop &&
                transformParams.originHeight / transformParams.originWidth
                < 0.6f
            ) {
                // Example: a 300x200 rect over a 400x100 layer gives cropWidth 150, start 125,
                // crop 125..275, and transX 125 × scale.
                val cropWidth = (curRectF.width() * iconLayerHeight
                        / curRectF.height()).toInt()
                val drawEnd = max((iconLayerWidth - cropWidth) / 2f, 0f)
                val l = ceil(drawEnd).toInt()
                crop[l, 0, l + cropWidth] = iconLayerHeight
                transX = l * w
                specialCrop = true
            }
            return IconCropParams(w, h, crop, transX, transY, specialCrop)
        }

        /**
         * Uses one uniform scale fitted to the width, or to the height when !isCropHeight, by
         * swapping axes. The leftover is centred on the other axis: a 200x300 rect over a 100x100
         * icon gives scale 2 and a top margin of 50. With axes swapped, that margin becomes a -50
         * x offset, which moves the left edge right by 50.
         */
        @JvmStatic
        fun getIconLayerInitParams(
            curRectF: RectF, iconWidth: Int, iconHeight: Int,
            isCropHeight: Boolean, workSpaceScrollOffSet: Int
        ): AdaptiveAnimIconParams {
            var curAppWidth = curRectF.width()
            var curAppHeight = curRectF.height()
            var appIconWidth = iconWidth
            var appIconHeight = iconHeight
            if (!isCropHeight) {
                val appTempSize = curAppHeight
                curAppHeight = curAppWidth
                curAppWidth = appTempSize

                val tempSize = appIconHeight
                appIconHeight = appIconWidth
                appIconWidth = tempSize
            }
            val appWidthScale = curAppWidth / appIconWidth
            val scaleY = appWidthScale
            val aspectWidth = appIconHeight * appWidthScale
            var marginH = max((curAppHeight - aspectWidth) / 2, 0f)
            var transOffsetFroCrop = 0f
            if (!isCropHeight) {
                transOffsetFroCrop = -1 * marginH
                marginH = 0f
            }
            val appTransformLeft = (curRectF.left - transOffsetFroCrop +
                    workSpaceScrollOffSet)
            val appTransformTop = curRectF.top + marginH
            val res = AdaptiveAnimIconParams()
            res.scaleX = appWidthScale
            res.scaleY = scaleY
            res.tranX = appTransformLeft
            res.tranY = appTransformTop
            res.transOffsetYFroCrop = marginH
            res.transOffsetFroCrop = transOffsetFroCrop
            return res
        }

        /**
         * Mostly divides by scaleX, e.g. scale 0.5 with scaleX 2 gives 0.25. Pixel-extended icons
         * on non-matching devices keep 1, and distorted or adaptive icons use the near-zero or
         * fixed-radius multiplier.
         */
        @JvmStatic
        fun getIconRadiusScale(
            supportPixelExtend: Boolean, isDistortScale: Boolean, clientAnim: Boolean, matchDevice: Boolean, scaleX: Float,
            distortScaleUseFixedRadiusFlag: Boolean, transformParams: TransformParams
        ): Float {
            return if (supportPixelExtend) {
                if (clientAnim) {
                    transformParams.baseLauncherScale / scaleX
                } else if (!matchDevice) {
                    1f
                } else {
                    transformParams.scale / scaleX
                }
            } else if (isDistortScale || LauncherAnimConfig.isAdaptiveWithIconAnim()) {
                getDistortScaleResultRadius(
                    transformParams.baseAppRadius, distortScaleUseFixedRadiusFlag
                )
            } else {
                transformParams.scale / scaleX
            }
        }
    }
}
