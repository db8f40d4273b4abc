/*
 * Gives a BubbleTextView one object for all its icon animations by forwarding each IIconAnimators
 * and ITouchProcessor call to one of five helper animators built for that view. The spirit
 * animator owns hover and pointer movement, translation, the background paint and icon area. The
 * scale animator plays the scale animation and draws the scaled canvas. The press animator keeps
 * press state and may take touch events. The fade animator handles view alpha, and the text
 * animator handles label alpha. Each helper is created only when a call first needs it.
 */
package com.android.launcher3.icons.anim

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.animation.Interpolator

import com.android.launcher3.BubbleTextView
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.icons.touch.ITouchProcessor

class OplusIconAnimators(private val mView: BubbleTextView) : IIconAnimators, ITouchProcessor {
    companion object {
        private const val LOG_TAG = "OplusIconAnimators"
    }

    /**
     * LazyThreadSafetyMode.NONE does no locking, so concurrent first access from two threads could
     * build two helpers.
     */
    private val iconViewFadeAnimator: IIconViewFadeAnimator by lazy(LazyThreadSafetyMode.NONE) {
        IconViewFadeAnimatorImpl(mView)
    }

    private val textAlphaAnimator: ITextAlphaAnimator by lazy(LazyThreadSafetyMode.NONE) {
        OplusTextAlphaAnimatorImpl(mView)
    }

    private val iconScaleAnimator: IIconScaleAnimator by lazy(LazyThreadSafetyMode.NONE) {
        OplusIconScaleAnimatorImpl(mView)
    }

    private val iconViewPressAnimator: IIconViewPressAnimator by lazy(LazyThreadSafetyMode.NONE) {
        IconViewPressAnimatorImpl(mView)
    }

    private val iconSpiritAnimator: IconSpiritAnimatorImpl by lazy(LazyThreadSafetyMode.NONE) {
        IconSpiritAnimatorImpl(mView)
    }

    override fun applyViewFadeState(
        isFadeIn: Boolean,
        animatorDelay: Int,
        animate: Boolean,
        callBacks: ViewAlphaAnimatorCallBacks?
    )
            : Boolean = iconViewFadeAnimator.applyViewFadeState(
        isFadeIn, animatorDelay, animate, callBacks
    )

    override fun cancelPointerAnim() {
        iconSpiritAnimator.cancelPointerAnim()
    }

    override fun cancelTextAlphaAnimator() {
        textAlphaAnimator.cancelTextAlphaAnimator()
    }

    override fun enableBackGroundShadow(): Boolean {
        return iconSpiritAnimator.enableBackGroundShadow()
    }

    override fun enableHardwareLayer(hasLayer: Boolean) {
        iconSpiritAnimator.enableHardwareLayer(hasLayer)
    }

    /**
     * Nothing is drawn after the icon; the call has no effect.
     */
    override fun executeAfterIconDraw(canvas: Canvas?) {
    }

    /**
     * This getter and the ones that follow read live state from the spirit animator, creating it
     * if no earlier call has.
     */
    override fun getBGPaint(): Paint {
        return iconSpiritAnimator.bgPaint
    }

    override fun getCurrentIconArea(): RectF {
        return iconSpiritAnimator.currentIconArea
    }

    override fun getCurrentTranslationX(): Float {
        return iconSpiritAnimator.currentTranslationX
    }

    override fun getCurrentTranslationY(): Float {
        return iconSpiritAnimator.currentTranslationY
    }

    override fun getEventX(): Float {
        return iconSpiritAnimator.eventX
    }

    override fun getEventY(): Float {
        return iconSpiritAnimator.eventY
    }

    override fun getIconRadius(): Float {
        return iconSpiritAnimator.iconRadius
    }

    override fun getPressAnimationCurrentValue(): Float {
        return iconViewPressAnimator.getPressAnimationCurrentValue()
    }

    override fun getTransAnimator(): ResizeSpringAnimationSet {
        return iconScaleAnimator.getTransAnimator()
    }

    /**
     * Touch is forwarded only when the press animator also implements ITouchProcessor. Otherwise
     * false is returned, so the event is reported as not consumed.
     */
    override fun handleOnTouchEvent(view: BubbleTextView, event: MotionEvent?): Boolean {
        // The local copy is needed for the smart cast, since a delegated property cannot be smart
        // cast.
        val pressAnimator = iconViewPressAnimator
        return if (pressAnimator is ITouchProcessor) {
            pressAnimator.handleOnTouchEvent(view, event)
        } else {
            false
        }
    }

    /**
     * The spirit animator names this step initSpiritTransAnimParams.
     */
    override fun initSpiritAnimParams() {
        iconSpiritAnimator.initSpiritTransAnimParams()
    }

    override fun isEnterAnim(): Boolean {
        return iconSpiritAnimator.isEnterAnim
    }

    override fun isPointerAnimRunning(): Boolean {
        return iconSpiritAnimator.isPointerAnimRunning()
    }

    override fun isSimpleExitAnim(): Boolean {
        return iconSpiritAnimator.isSimpleExitAnim
    }

    override fun isSpiritAnimEnable(): Boolean {
        return iconSpiritAnimator.isSpiritAnimEnable()
    }

    /**
     * The drawing step is handed to the scale animator. Its Boolean result is returned unchanged
     * to the caller of onInterceptIconDraw.
     */
    override fun onInterceptIconDraw(canvas: Canvas?): Boolean {
        return iconScaleAnimator.drawCanvasScale(canvas)
    }

    override fun playIconScaleAnimation(params: IconAnimationParams?, isHoming: Boolean) {
        iconScaleAnimator.playIconScaleAnimation(params, isHoming)
    }

    /**
     * The spirit animation is played as the hover animation. isEnter and isSlow are passed through
     * unchanged.
     */
    override fun playSpiritAnimation(isEnter: Boolean, isSlow: Boolean) {
        iconSpiritAnimator.playHoverAnimation(isEnter, isSlow)
    }

    override fun playTextAlphaAnimation(duration: Long, path: Interpolator?, show: Boolean) {
        textAlphaAnimator.playTextAlphaAnimation(duration, path, show)
    }

    override fun recoveryIconWhenEnterToggleBar() {
        iconSpiritAnimator.recoveryIconWhenEnterToggleBar()
    }

    override fun resetAllFlagImmediately(needRecover: Boolean) {
        iconSpiritAnimator.resetAllFlagImmediately(needRecover)
    }

    override fun resetPressAnimStateForFloating() {
        iconViewPressAnimator.resetPressAnimStateForFloating()
    }

    override fun resetPressAnimStateForLongClick() {
        iconViewPressAnimator.resetPressAnimStateForLongClick()
    }

    override fun resetPressAnimatorStateForTouch(animate: Boolean) {
        iconViewPressAnimator.resetPressAnimatorStateForTouch(animate)
    }

    override fun setLeftLocation(ev: MotionEvent?) {
        iconSpiritAnimator.setLeftLocation(ev)
    }

    override fun setTranslationTo(position: Float) {
        iconSpiritAnimator.setTranslationTo(position)
    }

    override fun textInVisibleAnimation(): Boolean {
        return textAlphaAnimator.textInVisibleAnimation()
    }

    /**
     * Icon bounds are refreshed through the spirit animator's hover bounds.
     */
    override fun updateIconBounds() {
        iconSpiritAnimator.updateHoverBounds()
    }

    override fun upgradeTranslation(ev: MotionEvent?) {
        iconSpiritAnimator.upgradeTranslation(ev)
    }

    /**
     * The Int result comes unchanged from the spirit animator's check of the pointer against the
     * view.
     */
    override fun whereIsThePointer(view: BubbleTextView?, ev: MotionEvent): Int {
        return iconSpiritAnimator.whereIsThePointer(view, ev)
    }
}
