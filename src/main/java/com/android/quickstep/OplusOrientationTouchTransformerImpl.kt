/*
 * Builds the bottom-edge gesture touch region for the current display and navigation mode, and
 * decides whether a later touch still falls in the last region touched. createRegionForDisplay
 * shapes the region and also pushes assistant height, one-hand height and touch-region updates
 * into the NavigationController singleton. resetSwipeRegionsForce refreshes mCachedDisplayInfo
 * first, then rebuilds the region and stores it as the only entry in mSwipeTouchRegions. On
 * ACTION_DOWN, checkSwipeRegions drops the last touched rect if rotation or size has changed.
 * Touch hits fall back to MistouchTracker, which onLastTouchRectChanged feeds in landscape,
 * unfolded or game-mode states.
 */
package com.android.quickstep

import android.content.res.Resources
import android.graphics.RectF
import android.graphics.Region
import android.os.Debug
import android.view.MotionEvent
import android.view.Surface

import com.android.common.util.ScreenUtils
import com.android.launcher3.util.DisplayController.Info
import com.android.launcher3.util.DisplayController.NavigationMode
import com.android.launcher3.util.window.CachedDisplayInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.OplusOneHandModeHelper

/**
 * Extends the base transformer; the base class owns the region map, cached display info, last
 * touched rect and active rotation that these overrides read and replace.
 */
class OplusOrientationTouchTransformerImpl(
    resources: Resources, mode: NavigationMode, contractInfo: OrientationTouchTransformer.QuickStepContractInfo
) : OrientationTouchTransformer(resources, mode, contractInfo) {

    private companion object {
        private const val TAG = "OplusOrientationTouchTransformerImpl"
    }

    /**
     * A RectF that keeps a second copy of its starting bounds in originRectF, so the starting
     * bounds survive later edits to left, top, right or bottom.
     */
    open class OplusOrientationRectF(left: Float, top: Float, right: Float, bottom: Float) :
        RectF(left, top, right, bottom) {
        val originRectF = RectF()
        var width: Float = 0f
        var height: Float = 0f

        init {
            // Kotlin's indexed-set convention turns this into originRectF.set(left, top, right,
            // bottom).
            originRectF[left, top, right] = bottom
            // width and height store the right and bottom edges as passed, not right minus left or
            // bottom minus top.
            width = right
            height = bottom
        }
    }

    /**
     * Lazy, so the dimension is read from mResources on first use rather than during construction.
     */
    private val mAssistantWidth by lazy {
        mResources.getDimensionPixelSize(com.android.launcher3.R.dimen.gestures_assistant_width)
    }
    private val mAssistantHeight by lazy {
        mResources.getDimensionPixelSize(com.android.launcher3.R.dimen.gestures_assistant_height)
    }

    /**
     * False when the last touched rect was made for another rotation, or when the saved display
     * info differs in rotation or size; with nothing recorded it is true, so no reset follows.
     */
    private val isLastTouchDisplayMatchWithCurrent: Boolean
        get() {
            val lastRect = mLastRectTouched
            if (lastRect != null && lastRect.mRotation != mCachedDisplayInfo.rotation) {
                return false
            }
            if (mLastTouchedDisplayInfo != null) {
                return (mLastTouchedDisplayInfo!!.rotation == mCachedDisplayInfo.rotation
                        && mLastTouchedDisplayInfo!!.size == mCachedDisplayInfo.size)
            }
            return true
        }

    /**
     * A point outside the last rect still counts as inside if MistouchTracker is enabled and
     * reports that it holds the point.
     */
    private fun isTouchInLastRect(x: Float, y: Float): Boolean {
        var inLastRect = mLastRectTouched?.contains(x, y) == true
        if (!inLastRect && MistouchTracker.getEnabled()) {
            inLastRect = MistouchTracker.containPoint(x, y)
        }
        return inLastRect
    }

    /**
     * Only a new gesture (ACTION_DOWN) can drop a stale last rect, so moves within a gesture keep
     * the rect chosen at its start.
     */
    fun checkSwipeRegions(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN && !isLastTouchDisplayMatchWithCurrent) {
            resetLastTouchRect()
        }
    }

    /**
     * Each mode takes its own path: NO_BUTTON and THREE_BUTTONS with a valid assistant build their
     * own strip, and every other case syncs NavigationController and defers to the base class.
     */
    override fun createRegionForDisplay(display: Info): OrientationRectF {
        val size = mCachedDisplayInfo.size
        val currentRotation = mCachedDisplayInfo.rotation
        val deviceProfile = display.currentSize
        val rotation = display.rotation
        val navigationMode = mMode
        val isAssitantValid = mIsAssitantValid
        val isOneHandledValid = mIsOneHandledValid
        LogUtils.i(
            "", TAG, "createRegionForDisplay: currentSize = " + size
                    + ", currentRotation = " + currentRotation
                    + ", size = " + deviceProfile
                    + ", rotation = " + rotation
                    + ", mMode = " + navigationMode
                    + ", mIsAssitantValid = " + isAssitantValid
                    + ", mIsOneHandledValid = " + isOneHandledValid
        )
        // Gestural mode publishes assistant and one-hand heights to NavigationController, or 0
        // when that feature is not valid.
        if (mMode == NavigationMode.NO_BUTTON) {
            NavigationController.INSTANCE.get().setMAssistantHeight(if (mIsAssitantValid) mAssistantHeight else 0)
            NavigationController.INSTANCE.get()
                .setMOneHandModeHeight(if (mIsOneHandledValid) mNavBarLargerGesturalHeight else 0)
            val p = display.currentSize
            val orientationRectF = OrientationRectF(
                0f, 0f,
                p.x.toFloat(), p.y.toFloat(),
                display.rotation
            )
            val isSwipeUpGestureWithKeysModeSideBack =
                NavigationController.INSTANCE.get().isSwipeUpGestureWithKeysModeSideBack
            val inMistouch = NavigationController.INSTANCE.get()
                .getGestureAreaSizeInMistouch(mResources, orientationRectF)
            // Shrinks the full-screen rect to a bottom strip; for a 1080x2400 display and a
            // mistouch size of 48, top becomes 2352.
            orientationRectF.top = orientationRectF.bottom - inMistouch
            // In side-back mode only the middle third takes swipe-up; for right 1080 this gives
            // left 360 and right 720.
            if (isSwipeUpGestureWithKeysModeSideBack) {
                orientationRectF.left = orientationRectF.right / 3f
                orientationRectF.right = orientationRectF.right * 2 / 3f
            }
            // Runs after the strip is sized, so the assistant corners use its final bottom and
            // right edges.
            updateAssistantRegions(orientationRectF)
            // Indexed set, as RectF.set: a full-width strip of height mNavBarLargerGesturalHeight
            // at the display bottom, copied to OplusOneHandModeHelper on the next line.
            mOneHandedModeRegion[0f, orientationRectF.bottom - mNavBarLargerGesturalHeight.toFloat(), p.x.toFloat()] =
                p.y.toFloat()
            OplusOneHandModeHelper.oneHandModeRegion.set(mOneHandedModeRegion)
            val assistantLeftRegion = mAssistantLeftRegion.toShortString()
            val assistantRightRegion = mAssistantRightRegion.toShortString()
            val mOneHandedModeRegion = mOneHandedModeRegion.toShortString()
            val navBarLargerGesturalHeight = mNavBarLargerGesturalHeight
            val assistantHeight = mAssistantHeight
            LogUtils.i(
                "", TAG,
                "createRegionForDisplay: orientationRectF = $orientationRectF, mAssistantLeftRegion = $assistantLeftRegion, mAssistantRightRegion = $assistantRightRegion, mOneHandedModeRegion = $mOneHandedModeRegion, mNavBarLargerGesturalHeight = $navBarLargerGesturalHeight, mAssistantHeight = $assistantHeight"
            )
            return orientationRectF
        }
        // Button mode builds its own strip only when the assistant gesture is valid; otherwise
        // NavigationController is cleared and refreshed and the base region is used.
        if (mMode == NavigationMode.THREE_BUTTONS) {
            NavigationController.INSTANCE.get()
                .setMAssistantHeight(if (mIsAssitantValid) mAssistantHeight else 0)
            if (mIsAssitantValid) {
                val orientationRectF = OrientationRectF(
                    0f, 0f,
                    display.currentSize.x.toFloat(), display.currentSize.y.toFloat(),
                    display.rotation
                )
                val height =
                    NavigationController.INSTANCE.get().getGestureAreaSizeInVirtualKey(mResources, orientationRectF)
                // The map is cleared before the new strip is returned; resetSwipeRegionsForce
                // clears it again and stores the result.
                mSwipeTouchRegions.clear()
                orientationRectF.top = orientationRectF.bottom - height

                updateVitualKeyAssistantRegions(orientationRectF)
                val updateAssistantLeft = mAssistantLeftRegion
                val updateAssistantRight = mAssistantRightRegion
                LogUtils.d("", TAG, "original region updateAssistantRegions: orientationRectF = $orientationRectF" + " mAssistantLeftRegion: $updateAssistantLeft mAssistantRightRegion: $updateAssistantRight")
                return orientationRectF
            } else {
                NavigationController.INSTANCE.get().cleanGestureAreaSizeVirtualKey()
                NavigationController.INSTANCE.get().updateTouchRegion()
            }
        } else {
            // Modes other than gestural and three-button only refresh NavigationController's touch
            // region before deferring to the base class.
            NavigationController.INSTANCE.get().updateTouchRegion()
        }
        return super.createRegionForDisplay(display)
    }

    /**
     * With forceUpdate false this calls the inherited two-argument variant, which Kotlin picks
     * over this one because it needs no default; otherwise the regions are rebuilt at once.
     */
    fun enableMultipleRegions(
        enableMultipleRegions: Boolean,
        info: Info,
        forceUpdate: Boolean = true
    ) {
        if (!forceUpdate) {
            enableMultipleRegions(enableMultipleRegions, info)
        } else {
            // Multiple regions are never enabled in TWO_BUTTONS mode; when disabled, the starting
            // rotation is set to -1.
            mEnableMultipleRegions = enableMultipleRegions && mMode != NavigationMode.TWO_BUTTONS
            if (mEnableMultipleRegions) {
                mQuickStepStartingRotation = info.rotation
            } else {
                mQuickStepStartingRotation = -1
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "", TAG, "enableMultipleRegions mActiveTouchRotation = " +
                                "$mActiveTouchRotation" + "  callers:${Debug.getCallers(20)}"
                    )
                }
            }
            // Rebuilds regions for info even when the flag did not change.
            resetSwipeRegionsForce(info)
        }
    }

    override fun getVitualKeyDefferRegions(display: Info): Region {
        return NavigationController.INSTANCE.get().getVitualKeyDefferRegions(mResources, display)
    }

    val isTouchRotationSameAsDisplayRotation: Boolean get() = mCachedDisplayInfo.rotation == mActiveTouchRotation

    /**
     * Only landscape rects, or any rect while a foldable is unfolded or game mode is on, go to
     * MistouchTracker for the fallback hit test in isTouchInLastRect.
     */
    override fun onLastTouchRectChanged() {
        // Nothing to pass on once the rect has been reset.
        val lastRect = mLastRectTouched ?: return
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "onLastTouchRectChanged: mLastRectTouched = " + lastRect.toShortString())
        }
        val rotation = lastRect.mRotation
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            || ScreenUtils.isFoldScreenExpanded() || NavigationController.INSTANCE.get().isGameMode
        ) {
            MistouchTracker.setCurrentActiveTouchedRectf(lastRect)
        }
    }

    /**
     * Brings the active touch rotation in line with the cached display rotation; nothing happens
     * if they already match.
     */
    fun resetActiveRotation() {
        val currentRotation = mCachedDisplayInfo.rotation
        if (currentRotation != mActiveTouchRotation) {
            mActiveTouchRotation = currentRotation
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "", TAG, "resetActiveRotation mActiveTouchRotation = " +
                            "$mActiveTouchRotation" + "  callers:${Debug.getCallers(20)}"
                )
            }
        }
    }

    /**
     * Clearing both fields makes isLastTouchDisplayMatchWithCurrent true and makes
     * touchInValidSwipeRegions return false until a new rect is recorded.
     */
    override fun resetLastTouchRect() {
        LogUtils.i("", TAG, "resetLastTouchRect()")
        mLastRectTouched = null
        mLastTouchedDisplayInfo = null
    }

    /**
     * Rebuilds only on a rotation change; a size change at the same rotation does not trigger a
     * rebuild here.
     */
    fun resetSwipeRegionNeeded(info: Info) {
        val currentRotation = mCachedDisplayInfo.rotation
        if (currentRotation != info.rotation) {
            resetSwipeRegionsForce(info)
        }
    }

    /**
     * Clears NavigationController's touch region and virtual-key gesture size before the base
     * class clears its own regions.
     */
    override fun resetSwipeRegions(region: Info?) {
        when {
            LogUtils.isLoggableInfo() -> {
                LogUtils.i(
                    TAG,
                    "clearing all regions" + " except rotation: " + mCachedDisplayInfo.rotation
                            + ", caller= " + Debug.getCallers(10)
                )
            }
        }
        NavigationController.INSTANCE.get().clearTouchRegion()
        NavigationController.INSTANCE.get().cleanGestureAreaSizeVirtualKey()
        super.resetSwipeRegions(region)
    }

    /**
     * Order matters: mCachedDisplayInfo is replaced before createRegionForDisplay reads it, and
     * the new value is also the map key for the single stored region.
     */
    fun resetSwipeRegionsForce(info: Info) {
        val currentRotation = mCachedDisplayInfo.rotation
        val newRotation = info.rotation
        LogUtils.i("", TAG, "resetSwipeRegionsForce(), current rotation is: $currentRotation, set to: $newRotation")
        NavigationController.INSTANCE.get().clearTouchRegion()
        mCachedDisplayInfo = CachedDisplayInfo(info.currentSize, info.rotation)
        val r = createRegionForDisplay(info)
        // Cleared after the region is built, so the map ends with exactly one entry whatever
        // createRegionForDisplay left in it.
        mSwipeTouchRegions.clear()
        mSwipeTouchRegions[mCachedDisplayInfo] = r
    }

    /**
     * With no last touched rect nothing is valid, and MistouchTracker is not consulted; otherwise
     * isTouchInLastRect decides.
     */
    override fun touchInValidSwipeRegions(x: Float, y: Float): Boolean {
        val toString = mLastRectTouched?.toString()
        LogUtils.i("", TAG, "touchInValidSwipeRegions(), x=$x, y=$y, rect=$toString")
        return if (mLastRectTouched != null) {
            isTouchInLastRect(x, y)
        } else {
            false
        }
    }


    /**
     * Places square corner zones at the bottom-left and bottom-right of the region; button mode
     * uses the clamped virtual-key sizes instead.
     */
    override fun updateAssistantRegions(orientationRectF: OrientationRectF) {
        var rectF: RectF = orientationRectF
        if (mMode == NavigationMode.THREE_BUTTONS) {
            LogUtils.d(
                "", TAG,
                "updateAssistantRegions oplus: orientationRectF = $orientationRectF"
            )
            updateVitualKeyAssistantRegions(orientationRectF)
            return
        }
        // A non-empty originRectF is used instead of the adjusted rect, so corner zones follow the
        // starting bounds rather than a narrowed or shortened strip.
        if (!orientationRectF.originRectF.isEmpty) {
            rectF = orientationRectF.originRectF
        }
        // For bottom 2400, right 1080, width 200 and height 100: left zone is 0,2300,200,2400 and
        // right zone is 880,2300,1080,2400.
        with(mAssistantLeftRegion) {
            left = 0f
            top = rectF.bottom - mAssistantHeight
            right = mAssistantWidth.toFloat()
            bottom = rectF.bottom
        }

        with(mAssistantRightRegion) {
            left = rectF.right - mAssistantWidth
            top = rectF.bottom - mAssistantHeight
            right = rectF.right
            bottom = rectF.bottom
        }
    }

    /**
     * Same corner layout as updateAssistantRegions, but each size is capped by
     * NavigationController's navbar gesture width and height.
     */
    fun updateVitualKeyAssistantRegions(orientationRectF: OrientationRectF) {
        var rectF: RectF = orientationRectF
        if (!orientationRectF.originRectF.isEmpty) {
            rectF = orientationRectF.originRectF
        }

        // Takes the smaller value: a gesture width of 150 against an assistant width of 200 gives
        // 150; the height is chosen the same way below.
        val realAssistwidth =  if(NavigationController.INSTANCE.get().mNavbarGestureWidth < mAssistantWidth){
            NavigationController.INSTANCE.get().mNavbarGestureWidth
        }else{
            mAssistantWidth
        }

        val realAssistHeight = if(NavigationController.INSTANCE.get().mNavbarGestureHeight < mAssistantHeight){
            NavigationController.INSTANCE.get().mNavbarGestureHeight
        }else{
            mAssistantHeight
        }
        with(mAssistantLeftRegion) {
            left = 0f
            top = rectF.bottom - realAssistHeight
            right = realAssistwidth.toFloat()
            bottom = rectF.bottom
        }

        with(mAssistantRightRegion) {
            left = rectF.right - realAssistwidth
            top = rectF.bottom - realAssistHeight
            right = rectF.right
            bottom = rectF.bottom
        }
    }

    /**
     * The no-argument form does the same NavigationController cleanup as the Info overload before
     * the base reset.
     */
    override fun resetSwipeRegions() {
        LogUtils.i("", TAG, "resetSwipeRegions: " + mCachedDisplayInfo.rotation)
        NavigationController.INSTANCE.get().clearTouchRegion()
        NavigationController.INSTANCE.get().cleanGestureAreaSizeVirtualKey()
        super.resetSwipeRegions()
    }
}
