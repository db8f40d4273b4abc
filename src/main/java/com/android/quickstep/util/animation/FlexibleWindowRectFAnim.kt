/*
 * Animates one task window's position, width, corner radius, alpha and angle with six independent
 * springs, each a SpringForce driven by a SpringHolder. start registers the shared FrameResult
 * under taskId, configures the springs from PanoramaAnimParams for the scene and starts them; the
 * caller then calls doAnimationFrame for each frame, which steps every holder and writes the
 * values into that same FrameResult. Height is never sprung: it is derived from width so the start
 * rectangle's aspect ratio is kept. animateToFinalPosition and reverseToApp retarget the running
 * springs, while connectAnim builds a new, unstarted instance that begins one frame ahead. The
 * radius, alpha, angle and velocity setters must run before start, because initAllAnimations reads
 * their values.
 */
package com.android.quickstep.util.animation

import android.graphics.RectF
import android.util.SparseArray
import com.android.common.LauncherApplication
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.util.window.RefreshRateTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaAnimParams
import com.oplus.systemui.shared.panoramic.AnimationFlag
import java.util.function.Consumer

/**
 * 单个窗口的位置、宽高、圆角、透明度以及角度动画：[AnimationFlag]
 */
class FlexibleWindowRectFAnim(
    startRectF: RectF,
    endRectF: RectF,
    val taskId: Int,
) {
    companion object {
        private const val TAG = "FlexibleWindowRectFAnim"

        /**
         * Sets the holder's thresholds before starting it. start uses it as the command applied to
         * every holder.
         */
        private fun startSpringHolder(springHolder: SpringHolder) {
            springHolder.setValuesThreshold()
            springHolder.onStartAnimation()
        }
    }

    /**
     * The constructor copies its arguments into these rectangles with set, so the caller's RectF
     * objects can change later without affecting the animation.
     */
    private val startRectF = RectF()

    private val endRectF = RectF()

    private var rectX = 0f
    /**
     * The velocity fields feed the springs' start velocities in initAllAnimations. Only
     * rectYVelocity has a setter (setVelocity), so the others stay 0.
     */
    private var rectXVelocity = 0f
    private val rectXSpringForce = SpringForce()
    private val rectXSpringHolder: SpringHolder = SpringHolder("flexible_rect_x", rectXSpringForce)

    private var rectY = 0f
    private var rectYVelocity = 0f
    private val rectYSpringForce = SpringForce()
    private val rectYSpringHolder: SpringHolder = SpringHolder("flexible_rect_y", rectYSpringForce)

    private var width = 0f
    private var widthVelocity = 0f
    private val widthSpringForce = SpringForce()
    private val widthSpringHolder: SpringHolder = SpringHolder("flexible_width", widthSpringForce)

    private var startRadius = 0f
    private var endRadius = 0f
    private var radius = 0f
    private var radiusVelocity = 0f
    private val radiusSpringForce = SpringForce()

    private val radiusSpringHolder = SpringHolder("flexible_radius", radiusSpringForce)

    private var alpha = 1f
    private var alphaVelocity = 0f
    private val alphaPair = android.graphics.PointF(1f, 1f) // start, end
    private val alphaSpringForce = SpringForce()
    private val alphaSpringHolder: SpringHolder =
        SpringHolder("flexible_alpha", alphaSpringForce)

    private var angle = 0f
    private var startAngel = 0f
    private var endAngel = 0f
    private var angleVelocity = 0f
    private val angleSpringForce = SpringForce()
    private val angleSpringHolder: SpringHolder =
        SpringHolder("flexible_angle", angleSpringForce)

    /**
     * Every listed holder is started together in start and stepped together in doAnimationFrame,
     * so all six values advance by the same deltaT.
     */
    private val holderList = arrayListOf(
        rectXSpringHolder,
        rectYSpringHolder,
        widthSpringHolder,
        radiusSpringHolder,
        alphaSpringHolder,
        angleSpringHolder
    )

    // 每个动画帧的结果
    private val frameResult = FrameResult(taskId)

    @Volatile
    private var mIsLogicallyEnd = false

    /**
     * Seeding curRectF means a FrameResult read before the first frame already shows the start
     * rectangle.
     */
    init {
        this.startRectF.set(startRectF)
        this.endRectF.set(endRectF)

        frameResult.curRectF.set(startRectF)
    }

    /**
     * The height scales with width by the ratio of the start rectangle. For example, a 200x400
     * start with width 100 gives a ratio of 0.5 and a height of 200. A start width of 0 makes the
     * ratio infinite or NaN.
     */
    private fun calculateFrameRect(outRectF: RectF, rectX: Float, rectY: Float, width: Float) {
        val widthRatio = width / startRectF.width() // startWidth 和 startNowWidth 比例等于高度比例
        outRectF.set(
            rectX,
            rectY,
            rectX + width,
            startRectF.height() * widthRatio + rectY
        )
    }

    private fun applyAllSpringHolders(command: Consumer<SpringHolder>) {
        for (holder in holderList) {
            command.accept(holder)
        }
    }

    /**
     * Returns the square of sDurationScale, or 1 when the scale is 0. The callers divide stiffness
     * by this value: a scale of 0.5 gives 0.25, which makes the springs 4 times stiffer, and a
     * scale of 2 gives 4, which quarters the stiffness.
     */
    private fun getSystemAnimDuration(): Float {
        return if (0.0f != AppLaunchAnimSpeedHandler.sDurationScale) {
            AppLaunchAnimSpeedHandler.sDurationScale * AppLaunchAnimSpeedHandler.sDurationScale
        } else {
            1f
        }
    }

    private fun initAllAnimations(animSceneFlag: AnimationFlag) {
        val animParams = PanoramaAnimParams.get(animSceneFlag)
        // With a scale of 1, SWIPE_TO_DRAG multiplies every stiffness by 5, while other scenes
        // leave it unchanged.
        val systemAnimDuration = getSystemAnimDuration()
        // SWIPE_TO_DRAG 场景刚度系数为5，其余为1，并按系统动画时长缩放
        val durationRatio =
            if (animSceneFlag == AnimationFlag.SWIPE_TO_DRAG) 5f / systemAnimDuration else 1f / systemAnimDuration
        val minimumVisibleChange = animParams.minVisibleChange

        // 参数数组：[0] 为刚度，[1] 为阻尼比
        // left
        rectX = startRectF.left
        rectXSpringForce.setFinalPosition(endRectF.left)
            .setDampingRatio(animParams.rectX[1])
            .setStiffness(animParams.rectX[0] * durationRatio)
        // Each spring starts from the start rectangle and carries over the stored velocity.
        rectXSpringHolder.setStartValue(rectX)
            .setStartVelocity(rectXVelocity)
            .setMinimumVisibleChange(minimumVisibleChange)

        // top
        rectY = startRectF.top
        rectYSpringForce.setFinalPosition(endRectF.top)
            .setDampingRatio(animParams.rectY[1])
            .setStiffness(animParams.rectY[0] * durationRatio)
        rectYSpringHolder.setStartValue(rectY)
            .setStartVelocity(rectYVelocity)
            .setMinimumVisibleChange(minimumVisibleChange)

        // width
        width = startRectF.width()
        widthSpringForce.setFinalPosition(endRectF.width())
            .setDampingRatio(animParams.width[1])
            .setStiffness(animParams.width[0] * durationRatio)
        widthSpringHolder.setStartValue(width)
            .setStartVelocity(widthVelocity)
            .setMinimumVisibleChange(minimumVisibleChange)

        // radius
        radius = startRadius
        // frameResult gets the start radius, alpha and angle here because init only seeds
        // curRectF.
        frameResult.radius = radius
        radiusSpringForce.setFinalPosition(endRadius)
            .setDampingRatio(animParams.radius[1])
            .setStiffness(animParams.radius[0] * durationRatio)
        // Radius, alpha and angle use fixed minimum visible changes (0.5, 0.01, 0.0001) instead of
        // the scene's minVisibleChange.
        radiusSpringHolder.setStartValue(startRadius)
            .setStartVelocity(radiusVelocity)
            .setMinimumVisibleChange(0.5f)

        // alpha
        alpha = alphaPair.x
        frameResult.alpha = alpha
        alphaSpringForce.setFinalPosition(alphaPair.y)
            .setDampingRatio(animParams.alpha[1])
            .setStiffness(animParams.alpha[0] * durationRatio)
        alphaSpringHolder.setStartValue(alphaPair.x)
            .setStartVelocity(alphaVelocity)
            .setMinimumVisibleChange(0.01f)

        // angle
        angle = startAngel
        frameResult.angle = angle
        angleSpringForce.setFinalPosition(endAngel)
            .setDampingRatio(animParams.angle[1])
            .setStiffness(animParams.angle[0] * durationRatio)
        angleSpringHolder.setStartValue(startAngel)
            .setStartVelocity(angleVelocity)
            .setMinimumVisibleChange(0.0001f)
    }

    // 更新当前动画的结果
    private fun onFrameUpdate() {
        // The fields are refreshed from the holders so that animateToFinalPosition, reverseToApp
        // and connectAnim can start from the current values.
        rectX = rectXSpringHolder.value
        rectY = rectYSpringHolder.value
        width = widthSpringHolder.value
        radius = radiusSpringHolder.value
        alpha = alphaSpringHolder.value
        angle = angleSpringHolder.value

        calculateFrameRect(frameResult.curRectF, rectX, rectY, width)
        frameResult.radius = radius
        frameResult.alpha = alpha
        frameResult.angle = angle
    }

    private fun onStartAnimation() {
        mIsLogicallyEnd = false
    }

    /**
     * Retargets the running springs by changing only their final positions. Start values,
     * velocities and stiffness stay as they are. Only the left, top and width of endRectF are
     * used, so the final height follows the start rectangle's aspect ratio and not endRectF's
     * height. Rebasing startRectF on the current rectangle keeps that ratio, because the current
     * rectangle already has it.
     */
    fun animateToFinalPosition(
        endRectF: RectF,
        endRadius: Float,
        endAlpha: Float,
        endAngel: Float
    ) {
        startRectF.set(frameResult.curRectF)
        this.endRectF.set(endRectF)

        startRadius = radius
        this.endRadius = endRadius

        alphaPair.set(alpha, endAlpha)

        startAngel = angle
        this.endAngel = endAngel

        rectXSpringForce.setFinalPosition(endRectF.left)
        rectYSpringForce.setFinalPosition(endRectF.top)
        widthSpringForce.setFinalPosition(endRectF.width())

        radiusSpringForce.setFinalPosition(endRadius)
        alphaSpringForce.setFinalPosition(endAlpha)
        angleSpringForce.setFinalPosition(endAngel)
    }

    fun connectAnim(
        endRectF: RectF,
        endRadius: Float,
        endAlpha: Float,
        endAngel: Float
    ): FlexibleWindowRectFAnim {
        // Looks one frame ahead using the display's frame duration, so the new animation starts
        // where this one would be next and the handoff does not repeat a frame.
        val frameDelta = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext())
        val nextFrameRectX = rectXSpringHolder.getNextFrameValue(frameDelta)
        val nextFrameRectY = rectYSpringHolder.getNextFrameValue(frameDelta)
        val nextFrameWidth = widthSpringHolder.getNextFrameValue(frameDelta)
        val nextFrameRadius = radiusSpringHolder.getNextFrameValue(frameDelta)
        val nextFrameAlpha = alphaSpringHolder.getNextFrameValue(frameDelta)
        val nextFrameAngle = angleSpringHolder.getNextFrameValue(frameDelta)

        val nextFrameRectF = RectF()
        calculateFrameRect(nextFrameRectF, nextFrameRectX, nextFrameRectY, nextFrameWidth)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "connectAnim, nextFrameRectF=$nextFrameRectF, endRectF=$endRectF," +
                        " radius=$nextFrameRadius, endRadius=$endRadius, " +
                        "alpha={$nextFrameAlpha -> $endAlpha}, " +
                        "endAngel={$nextFrameAngle -> $endAngel}"
            )
        }

        // The new instance keeps this taskId but has fresh springs with zero velocities. It is not
        // started here, so the caller must call start, which replaces this instance's FrameResult
        // under the same key.
        val newFlexiAnim =
            FlexibleWindowRectFAnim(nextFrameRectF, endRectF, taskId)
        newFlexiAnim.setAnimRadius(nextFrameRadius, endRadius)
        newFlexiAnim.setAnimAlpha(android.graphics.PointF(nextFrameAlpha, endAlpha))
        newFlexiAnim.setAnimAngel(nextFrameAngle, endAngel)
        return newFlexiAnim
    }

    /**
     * Stored only for the y spring and read in initAllAnimations, so it has an effect only when
     * called before start.
     */
    fun setVelocity(yVelocity: Float) {
        rectYVelocity = yVelocity
        FLogUtils.p(TAG, "setVelocity, rectYVelocity=$yVelocity")
    }

    /**
     * 开始动画帧
     */
    fun start(frameResults: SparseArray<FrameResult>, animSceneFlag: AnimationFlag) {
        // SparseArray.put replaces any earlier entry for this taskId. The same FrameResult object
        // is then updated every frame, so the array always holds live values without being put
        // again.
        frameResults.put(taskId, frameResult)

        // The springs must be configured before startSpringHolder runs on each holder, so this
        // call comes first.
        initAllAnimations(animSceneFlag)
        onStartAnimation()

        LogUtils.i(
            TAG,
            "Task=$taskId $animSceneFlag start anim. startRectF=$startRectF, endRectF=$endRectF"
        )
        applyAllSpringHolders(::startSpringHolder)
    }

    /**
     * Changes damping and stiffness while the springs are running, but leaves final positions and
     * minimum visible changes alone. Unlike initAllAnimations, stiffness here is divided by the
     * scale factor only, without the factor of 5 applied for SWIPE_TO_DRAG.
     */
    fun updateAnimParam(flag: AnimationFlag) {
        val systemAnimDuration = getSystemAnimDuration()
        val animParams = PanoramaAnimParams.get(flag)
        rectXSpringForce.setDampingRatio(animParams.rectX[1])
            .setStiffness(animParams.rectX[0] / systemAnimDuration)

        rectYSpringForce.setDampingRatio(animParams.rectY[1])
            .setStiffness(animParams.rectY[0] / systemAnimDuration)

        widthSpringForce.setDampingRatio(animParams.width[1])
            .setStiffness(animParams.width[0] / systemAnimDuration)

        radiusSpringForce.setDampingRatio(animParams.radius[1])
            .setStiffness(animParams.radius[0] / systemAnimDuration)

        alphaSpringForce.setDampingRatio(animParams.alpha[1])
            .setStiffness(animParams.alpha[0] / systemAnimDuration)

        angleSpringForce.setDampingRatio(animParams.angle[1])
            .setStiffness(animParams.angle[0] / systemAnimDuration)
    }

    /**
     * Also sets the current angle so that a retarget before the first frame starts from this
     * value.
     */
    fun setAnimAngel(startAngel: Float, endAngel: Float) {
        this.startAngel = startAngel
        this.endAngel = endAngel
        this.angle = startAngel
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setAnimAngel, startAngel=$startAngel, endAngel=$endAngel")
        }
    }

    fun setAnimRadius(startRadius: Float, endRadius: Float) {
        this.startRadius = startRadius
        this.endRadius = endRadius
        this.radius = startRadius
        LogUtils.d(TAG, "setAnimRadius, startRadius=$startRadius, endRadius=$endRadius")
    }

    /**
     * Copies the pair's values, so the caller's PointF is not kept. Its x is the start alpha and
     * its y the end alpha.
     */
    fun setAnimAlpha(alphaPair: android.graphics.PointF) {
        this.alphaPair.set(alphaPair)
        this.alpha = alphaPair.x
        LogUtils.d(TAG, "setAnimAlpha, startAlpha=$alpha, endAlpha=${alphaPair.y}")
    }

    /**
     * 执行一帧
     * @param endRequest 是否请求结束
     */
    fun doAnimationFrame(deltaT: Long, endRequest: Boolean): FrameResult {
        // Both flags start true, and any holder that has not finished clears them. If one of six
        // holders has not reached the end of its frame, frameEnd becomes false. When endRequest is
        // true neither flag is cleared, so both report true.
        val boolArray = booleanArrayOf(
            true, // 是否到了动画执行一帧的结束
            true
        ) // 是否到了动画逻辑上的结束

        applyAllSpringHolders { springHolder ->
            val frameEnd = springHolder.updateValueAndVelocity(deltaT, endRequest)
            if (!endRequest && !frameEnd) {
                boolArray[0] = false
            }
            if (!endRequest && !springHolder.isLogicEndReached) {
                boolArray[1] = false
            }
        }

        // Runs after every holder has stepped, so the rectangle, radius, alpha and angle all come
        // from the same frame.
        onFrameUpdate()

        frameResult.frameEnd = boolArray[0]
        frameResult.reachLogicEnd = boolArray[1]
        return frameResult
    }

    // 逆向退回手势，需要更改动画终点反向回去。
    fun reverseToApp(endRectF: RectF, endRadius: Float, endAlpha: Float, endAngel: Float) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "reverseToApp, $frameResult, endRectF=$endRectF, " +
                        "endRadius=$endRadius, endAlpha=$endAlpha, endAngel=$endAngel"
            )
        }
        // Applies the same retargeting steps as animateToFinalPosition: the current values become
        // the new start and only the springs' final positions change.
        startRectF.set(frameResult.curRectF)
        this.endRectF.set(endRectF)

        startRadius = radius
        this.endRadius = endRadius

        alphaPair.set(alpha, endAlpha) // start, end

        startAngel = angle
        this.endAngel = endAngel

        rectXSpringForce.setFinalPosition(endRectF.left)
        rectYSpringForce.setFinalPosition(endRectF.top)
        widthSpringForce.setFinalPosition(endRectF.width())

        radiusSpringForce.setFinalPosition(endRadius)
        alphaSpringForce.setFinalPosition(endAlpha)

        angleSpringForce.setFinalPosition(endAngel)
    }
}
