/*
 * Animates a group of selected views so they spring toward the position of the view under the
 * touch point, and reports the progress of the farthest view. getSpringAnimationList must run
 * first: getStartView finds the touched view and records the touch offset inside it,
 * getMaxDistanceView then picks the view farthest from the target, and X and Y translation springs
 * are built for each view. Those springs are kept in a shared list that cancelAnimation and
 * isAnimating read later. Every translation update goes through updateAnimationPercent, which
 * reports only for the farthest view to the listener set with addPercentListener.
 */
package com.android.launcher.batchdrag

import android.graphics.Rect
import android.view.View
import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.launcher.SpringForceFactory
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectable
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs
import kotlin.math.sqrt

class AdsorptionSpringAnimation(
    private val mViewList: List<ISelectable<View>>,
    private val mMotionX: Int,
    private val mMotionY: Int
) {

    companion object {
        private const val TAG = "AdsorptionAnimation"
        /**
         * 50 * 0.06 evaluates to a response of 3.0.
         */
        private const val ADSORP_ANIMATION_RESPONSE = (50 * (60 / 1000.0f)).toFloat()
        private const val TRANSLATION_MIN_VISIBLE_CHANGE = 1f
        private const val GO_BACK_ADSORP_ANIMATION_RESPONSE: Float = 0.35f
        private const val GO_BACK_ADSORP_ANIMATION_BOUNCE: Float = 0f
    }

    private val mResizeSpringAnimationSetList =
        mutableListOf<ResizeSpringAnimationSet>()

    //Maximum motion distance of view Move X\Y
    private var mMaxDistanceView: View? = null
    /**
     * Spring of the farthest view, chosen in getSpringAnimationList; until it is set,
     * addPercentListener ignores its argument.
     */
    private var mMaxDistanceAnimation: COUISpringAnimation? = null

    var mPercentCallBack: PercentCallback? = null

    /**
     * Offset of the touch point from the touched view's x/y, set by getStartView; mMotionX and
     * mMotionY minus these offsets give the target every view moves to, which is the touched
     * view's own position.
     */
    private var mMotionSpaceX: Float = 0f
    private var mMotionSpaceY: Float = 0f

    var mAdsorptionSpringAnimationCancelCallback: AdsorptionSpringAnimationCancelCallback? = null

    interface PercentCallback {
        fun onPercentChange(percent: Float)
    }

    /**
     * Obtain the View with the maximum moving distance
     */
    private fun getMaxDistanceView(): View {
        // first() throws on an empty list; getSpringAnimationList only reaches here after
        // getStartView found a view, so the list has at least one entry.
        val firstView = mViewList.first().getOriginalView()
        //Get the maximum moving distance
        var maxDistance = 0.0
        var maxDistanceView: View = firstView
        mViewList.forEach { i ->
            val distanceX = mMotionX - mMotionSpaceX - i.getOriginalView().x
            val distanceY = mMotionY - mMotionSpaceY - i.getOriginalView().y
            val currentDistance = (Math.pow(distanceX.toDouble(), 2.0) +
                    Math.pow(distanceY.toDouble(), 2.0)).let { sqrt(it) }
            // Using >= lets a later view win ties, so with equal distances the last one in the
            // list is chosen.
            if (currentDistance >= maxDistance) {
                maxDistance = currentDistance
                maxDistanceView = i.getOriginalView()
            }
        }
        return maxDistanceView
    }

    private fun getStartView(): View? {
        val rect = Rect()
        mViewList.forEach {
            val view = it.getOriginalView()
            view.getGlobalVisibleRect(rect)
            // The first view whose visible rectangle holds the touch point wins. Example: a touch
            // at (300, 500) on a view at x=250, y=450 stores offsets (50, 50), so the target
            // becomes (250, 450).
            if (rect.contains(mMotionX, mMotionY)) {
                mMotionSpaceX = mMotionX - view.x
                mMotionSpaceY = mMotionY - view.y
                return view
            }
        }
        return null
    }

    private fun getTranslateXCouiSpringAnimation(
        viewISelectable: ISelectable<View>,
        originalView: View,
        start: Float,
        end: Float,
        response: Float
    ): COUISpringAnimation {
        // Each animated value is written straight into translationX and then fed to the progress
        // calculation, so progress follows every frame of the spring.
        val translateXVH = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                originalView.translationX = value
                updateAnimationPercent(originalView)
            }
        }
        val springForce = SpringForceFactory.createSpringForce(end, GO_BACK_ADSORP_ANIMATION_BOUNCE, response)
        return COUISpringAnimation(translateXVH).apply {
            k(TRANSLATION_MIN_VISIBLE_CHANGE)
            A = springForce
            d = start
            e = true
            // When the animation ends, the selectable's text alpha is restored to 1 in every case,
            // and the cancel callback fires only if the animation ended by cancellation.
            a { _, canceled, _, _ ->
                viewISelectable.setSelectableTextAlpha(1f)
                if (canceled) {
                    mAdsorptionSpringAnimationCancelCallback?.animationCancel()
                }
            }
        }
    }

    private fun getTranslateYCouiSpringAnimation(
        viewISelectable: ISelectable<View>,
        originalView: View,
        start: Float,
        end: Float,
        response: Float
    ): COUISpringAnimation {
        // Mirrors the X builder but writes translationY; both builders report progress for the
        // same view.
        val translateYVH = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                originalView.translationY = value
                updateAnimationPercent(originalView)
            }
        }
        val springForce = SpringForceFactory.createSpringForce(end, GO_BACK_ADSORP_ANIMATION_BOUNCE, response)
        return COUISpringAnimation(translateYVH).apply {
            k(TRANSLATION_MIN_VISIBLE_CHANGE)
            A = springForce
            d = start
            e = true
            a { _, canceled, _, _ ->
                viewISelectable.setSelectableTextAlpha(1f)
                if (canceled) {
                    mAdsorptionSpringAnimationCancelCallback?.animationCancel()
                }
            }
        }
    }


    /**
     * Update the animation progress and pass out the callback
     *
     * originalView Origin view for adsorption animation
     */
    internal fun updateAnimationPercent(originalView: View) {
        // Progress comes only from the farthest view, so both its X and Y springs trigger
        // callbacks, while updates from other views are ignored.
        if (originalView != mMaxDistanceView) return
        //Calculate progress: get the motion distance (x\y) of the original object
        val distanceX = mMotionX - mMotionSpaceX - (originalView.x - originalView.translationX)
        val distanceY = mMotionY - mMotionSpaceY - (originalView.y - originalView.translationY)
        //Calculate the current displacement distance of the original object maxView
        val transition = (Math.pow(originalView.translationX.toDouble(), 2.0) +
                Math.pow(originalView.translationY.toDouble(), 2.0)).let { sqrt(it) }
        val transitionRemain: Double = (Math.pow(distanceX.toDouble(), 2.0) +
                Math.pow(distanceY.toDouble(), 2.0)).let { sqrt(it) }
        //Calculate progress
        val percent: Float = if (transitionRemain == 0.0) {
            LogUtils.w(
                TAG, "updateAnimationPercent: "
                        + "icons in the same location but on different pages. "
            )
            1f
        } else {
            abs((transition.div(transitionRemain))).toFloat()
        }
        mPercentCallBack?.onPercentChange(percent)
    }

    fun addAdsorptionSpringAnimationCancelCallback(callback: AdsorptionSpringAnimationCancelCallback) {
        mAdsorptionSpringAnimationCancelCallback = callback
    }

    fun addPercentListener(percentCallBack: PercentCallback) {
        // Must be called after getSpringAnimationList; before that, the listener is dropped
        // silently.
        if (mMaxDistanceAnimation == null || mMaxDistanceView == null) return
        this.mPercentCallBack = percentCallBack
    }

    fun removePercentListener() {
        this.mPercentCallBack = null
    }

    fun cancelAnimation() {
        // Cancels only the sets built by getSpringAnimationList; with an empty list this does
        // nothing.
        mResizeSpringAnimationSetList.forEach {
            it.cancelAnimations()
        }
    }

    fun doResetAdsorptionSpringAnimation() {
        var xSpringAnimation: COUISpringAnimation
        var ySpringAnimation: COUISpringAnimation
        // For each view, builds one spring on COUIDynamicAnimation.s and one on
        // COUIDynamicAnimation.t for its original view, with response 0.35 and bounce 0, both
        // passed through p(0f).
        mViewList.forEach {
            xSpringAnimation =
                COUISpringAnimation(it.getOriginalView(), COUIDynamicAnimation.s).apply {
                    A = SpringForceHelper.createSpringForce(
                        GO_BACK_ADSORP_ANIMATION_RESPONSE,
                        GO_BACK_ADSORP_ANIMATION_BOUNCE
                    )
                    k(TRANSLATION_MIN_VISIBLE_CHANGE)
                    p(0f)
                }
            ySpringAnimation =
                COUISpringAnimation(it.getOriginalView(), COUIDynamicAnimation.t).apply {
                    A = SpringForceHelper.createSpringForce(
                        GO_BACK_ADSORP_ANIMATION_RESPONSE,
                        GO_BACK_ADSORP_ANIMATION_BOUNCE
                    )
                    k(TRANSLATION_MIN_VISIBLE_CHANGE)
                    p(0f)
                }
        }
    }

    fun getSpringAnimationList(): List<ResizeSpringAnimationSet> {
        // Without a view under the touch point no offsets are known, so a fresh empty list is
        // returned and no fields are changed.
        if (getStartView() == null) return mutableListOf()
        //Find the maximum moving distance View, and find its moving distance
        mMaxDistanceView = getMaxDistanceView()
        //Obtain Spring Animation Set, including two directions Spring Animation
        var xSpringAnimation: COUISpringAnimation
        var ySpringAnimation: COUISpringAnimation
        for (index in 0 until mViewList.size) {
            val iSelectable = mViewList[index]
            val view = iSelectable.getOriginalView()
            //Calculate the distance from view to the final display position
            val distanceX = mMotionX - mMotionSpaceX - view.x
            val distanceY = mMotionY - mMotionSpaceY - view.y
            //Create a Spring Animation along the X-axis
            xSpringAnimation = getTranslateXCouiSpringAnimation(
                iSelectable,
                view,
                0f,
                distanceX,
                ADSORP_ANIMATION_RESPONSE
            )
            //Create Spring Animation along the Y-axis
            ySpringAnimation = getTranslateYCouiSpringAnimation(
                iSelectable,
                view,
                0f,
                distanceY,
                ADSORP_ANIMATION_RESPONSE
            )
            //Record the Spring Animation of the maximum moving distance, which is used for the progress bar callback
            if (view == mMaxDistanceView) mMaxDistanceAnimation =
                if (distanceX > distanceY) xSpringAnimation else ySpringAnimation
            //Encapsulates Spring Animation into the final ResizeSpringAnimationSet
            val springAnimationSet = ResizeSpringAnimationSet().apply {
                addAnimationWithTag(xSpringAnimation, "springAnimationX")
                addAnimationWithTag(ySpringAnimation, "springAnimationY")
            }
            // Sets are appended to the shared list that cancelAnimation and isAnimating use.
            mResizeSpringAnimationSetList.add(springAnimationSet)
        }
        return mResizeSpringAnimationSetList
    }

    fun isAnimating(): Boolean {
        // True while any set built so far is still running; false for an empty list.
        return mResizeSpringAnimationSetList.any {
            it.isRunning
        }
    }

    interface AdsorptionSpringAnimationCancelCallback {
        fun animationCancel()
    }
}
