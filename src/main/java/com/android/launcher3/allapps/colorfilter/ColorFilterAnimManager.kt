/*
 * Drives the spring animations of a color filter control hosted by OplusColorFilterContainerView:
 * expanding and collapsing it, selecting or unselecting a sub button, and morphing the row of sub
 * buttons when its color list changes. Each animated property is a progress value held in a
 * FloatValueHolder whose setValue override maps that progress onto a host or SubButtonInfo field
 * and requests a redraw; main-button progresses are also recorded in animationProgresses. A
 * non-reverse createExpandCollapseAnimations call must come before any reverse call, because only
 * that path assigns the holders the reverse animations reuse. Device tier, read from
 * LauncherAnimConfig.isLevelAOrAPlus, picks which keys are built, and a simplified mode trims the
 * returned maps to width and sub button position.
 */
package com.android.launcher3.allapps.colorfilter

import androidx.dynamicanimation.animation.FloatValueHolder

import com.android.common.util.LauncherAnimConfig
import com.android.launcher.SpringForceFactory
import com.android.launcher3.allapps.colorfilter.ColorFilterAnimManager.AnimValueChangeDirection.LARGE2SMALL
import com.android.launcher3.allapps.colorfilter.ColorFilterAnimManager.AnimValueChangeDirection.SMALL2LARGE
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView.ColorFilterState
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

/**
 * ColorFilterAnimManager Color Filter Animation Manager
 *
 * Responsibilities:
 * Manage the expand/collapse, color update and sub button selection spring animations of the color filter
 *
 * Implementation:
 * - Spring animation progress management (0-1 per key)
 * - Map storage for expand, collapse and reverse animations
 * - Progress monitoring and debug logging
 */
class ColorFilterAnimManager(
    val host: OplusColorFilterContainerView
) {

    // Value holders for animation
    // Progress-based animation value holders (spring animation + value holder)
    private lateinit var widthValueHolder: FloatValueHolder
    /**
     * These lateinit holders are assigned only in the non-reverse branch of their create
     * functions, so a non-reverse createExpandCollapseAnimations call has to run before a reverse
     * one can reference them.
     */
    private lateinit var colorFilterIconScaleValueHolder: FloatValueHolder
    private lateinit var colorFilterIconAlphaValueHolder: FloatValueHolder
    private lateinit var clearIconScaleValueHolder: FloatValueHolder
    private lateinit var clearIconAlphaValueHolder: FloatValueHolder
    /**
     * This holder maps progress 0 to 1 onto a blur of 0 to 50 passed to host.setSubButtonsBlur;
     * unlike the other main-button holders its setValue does not call host.invalidate itself.
     */
    private lateinit var subButtonsBlurValueHolder: FloatValueHolder
    
    // Value holders for low-end devices
    private lateinit var mainBtnAndBgViewAlphaValueHolder: FloatValueHolder
    /**
     * These two holders are only created when isLevelAOrAPlus is false; they map progress to view
     * alpha over 0 to 1, so the progress and the alpha written to the view are equal.
     */
    private lateinit var subBtnsAndBgViewAlphaValueHolder: FloatValueHolder

    // Sub-button information list
    val subButtonInfoList = mutableListOf<SubButtonInfo>()

    // Multiple animations - Map storing expand and collapse animations
    private val expandAnimations: MutableMap<String, COUISpringAnimation> = mutableMapOf()
    /**
     * Keys are the KEY_ constants plus "subBtn_<index>_Position" and "subBtn_<index>_Alpha"; for
     * each key the expand and collapse entries share one value holder, and a non-reverse
     * createExpandCollapseAnimations clears and rebuilds both maps together.
     */
    private val collapseAnimations: MutableMap<String, COUISpringAnimation> = mutableMapOf()

    /**
     * Uses the same keys, but is cleared and rebuilt on its own by a reverse call; its animations
     * start from the live progress instead of from 0 or 1.
     */
    private val reverseAnimations : MutableMap<String, COUISpringAnimation> = mutableMapOf()

    /** When enabled, only the width and subBtn position animations are used; icons and blur are set to their targets directly */
    private var useSimplifiedExpandCollapseAnim: Boolean = false

    // Instead of storing the smaller, middle and larger end target values
    // Only store the current progress value (0-1) for all animations
    val animationProgresses: MutableMap<String, Float> = mutableMapOf()

    // Color update animation
    var selectSubButtonAnimSet = ResizeSpringAnimationSet()
    /**
     * colorUpdateAnimSet is replaced by a fresh set on every createColorUpdateAnimation.
     * selectSubButtonAnimSet is replaced only when a retained selected button has its select
     * animation replayed there, so createSubButtonSelectAnim and createSubButtonUnselectAnim add
     * to whichever set it holds at that moment.
     */
    var colorUpdateAnimSet = ResizeSpringAnimationSet()

    // ==================== Animation Logic Constants ====================
    // All available animation value keys:
    // high-end definition
    // KEY_WIDTH, KEY_CLEAR_ICON_ALPHA, KEY_CLEAR_ICON_SCALE, KEY_COLOR_FILTER_ICON_SCALE, KEY_COLOR_FILTER_ICON_ALPHA are 0-1
    // KEY_SUB_BUTTONS_BLUR progress is 0-1 and maps to a blur of 0-50

    // subBtn_X_Position and subBtn_X_Alpha are 0-1, X represents the index of the subBtn in the list

    // low-end definition
    // KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA and KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA are 0-1

    companion object {
        // Log tag used by every LogUtils call in this class.
        private const val TAG = "ColorFilterAnimManager"

        // Animation progress keys
        // High-end definition
        const val KEY_WIDTH = "width"
        // These strings serve as keys in animationProgresses and in the three animation maps;
        // filterSimplifiedAnimations keeps only KEY_WIDTH and keys that start with "subBtn_" and
        // end with "_Position", so any new key that matches neither is dropped in simplified mode.
        const val KEY_SUB_BUTTONS_BLUR = "subButtonsBlur"
        const val KEY_COLOR_FILTER_ICON_SCALE = "colorFilterIconScale"
        const val KEY_COLOR_FILTER_ICON_ALPHA = "colorFilterIconAlpha"
        const val KEY_CLEAR_ICON_SCALE = "clearIconScale"
        const val KEY_CLEAR_ICON_ALPHA = "clearIconAlpha"

        // Low-end definition
        const val KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA = "mainBtnAndBgViewAlpha"
        // Low-end keys are seeded and animated only when isLevelAOrAPlus is false; on high-end
        // devices they appear in animationProgresses only if getProgressOrDefault is asked for
        // them.
        const val KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA = "subBtnsAndBgViewAlpha"

        /**
         * Minimum change value threshold, used when creating the color update spring animations
         * Animation stops when change is less than threshold to improve performance
         */
        private const val MINIUM_CHANGE = 0.01f

        /**
         * Minimum scale value, used so that a fading sub button never reaches a zero scale
         */
        private const val MINIUM_SCALE = 0.01f

        /**
         * Bounce parameter of the scale spring animation
         */
        private const val SCALE_BOUNCE = 0.3f
        // Passed as the third createSpringForce argument of both the fade-out and the fade-in
        // alpha animations of a color update, each time with zero bounce.
        private const val ALPHA_RESPONSE = 0.3f

        /**
         * Translate animation bounce
         */
        private const val TRANSLATE_BOUNCE = 0.2f
        // Shared by the move animation of retained buttons and by the fade-in scale animation,
        // where it is paired with SCALE_BOUNCE.
        private const val TRANSLATE_RESPONSE = 0.4f
    }

    /**
     * Direction of value change during animation
     */
    enum class AnimValueChangeDirection {
        /**
         * In both createProgressAnimation overloads SMALL2LARGE heads toward progress 1 and
         * LARGE2SMALL toward progress 0. The direction refers to progress, not to the drawn value:
         * the color filter icon's LARGE2SMALL expand takes its scale from 1.0 down to 0.8.
         */
        SMALL2LARGE, LARGE2SMALL
    }

    /**
     * Returns at once on non-high-end devices, since every key and view it writes belongs to the
     * high-end tier. Otherwise it snaps icon scale, icon alpha, blur and sub button alpha to the
     * endpoints of host.currentColorFilterState, both in animationProgresses and on the views, so
     * the width and position springs are left as the only motion. For EXPANDED it yields color
     * filter icon scale 0.8 and alpha 0, clear icon scale 1.0 and alpha 255, blur 0; COLLAPSED
     * yields the opposite ends.
     */
    private fun applySimplifiedScaleAlphaAndBlurTargets() {
        if (!LauncherAnimConfig.isLevelAOrAPlus) return
        // Reset the progresses to the defaults of the current state
        val state = host.currentColorFilterState
        val colorFilterIconScaleProgress = defaultProgressForState(KEY_COLOR_FILTER_ICON_SCALE, state)
        val colorFilterIconAlphaProgress = defaultProgressForState(KEY_COLOR_FILTER_ICON_ALPHA, state)
        val clearIconScaleProgress = defaultProgressForState(KEY_CLEAR_ICON_SCALE, state)
        val clearIconAlphaProgress = defaultProgressForState(KEY_CLEAR_ICON_ALPHA, state)
        val subButtonsBlurProgress = defaultProgressForState(KEY_SUB_BUTTONS_BLUR, state)
        animationProgresses[KEY_COLOR_FILTER_ICON_SCALE] = colorFilterIconScaleProgress
        animationProgresses[KEY_COLOR_FILTER_ICON_ALPHA] = colorFilterIconAlphaProgress
        animationProgresses[KEY_CLEAR_ICON_SCALE] = clearIconScaleProgress
        animationProgresses[KEY_CLEAR_ICON_ALPHA] = clearIconAlphaProgress
        animationProgresses[KEY_SUB_BUTTONS_BLUR] = subButtonsBlurProgress

        // Directly write endpoint values to View
        host.mainBtnView.colorFilterIconScale = getTargetValueByProgress(0.8f, 1.0f, colorFilterIconScaleProgress)
        host.mainBtnView.colorFilterIconAlpha = getTargetValueByProgress(0f, 255f, colorFilterIconAlphaProgress)
        host.mainBtnView.clearIconScale = getTargetValueByProgress(0.7f, 1.0f, clearIconScaleProgress)
        host.mainBtnView.clearIconAlpha = getTargetValueByProgress(0f, 255f, clearIconAlphaProgress)
        host.setSubButtonsBlur(getTargetValueByProgress(0f, 50f, subButtonsBlurProgress))

        // Sub button alpha is chosen from the state directly rather than through
        // defaultProgressForState: EXPANDED gives progress 1 and alpha 255, any other state
        // progress 0 and alpha 0. Both fields are written, so a later reverse alpha animation
        // starts from the snapped progress.
        val targetAlpha = getTargetValueByProgress(0f, 255f, if (state == ColorFilterState.EXPANDED) 1f else 0f)
        subButtonInfoList.forEach { subButtonInfo ->
            subButtonInfo.alphaProgress = if (state == ColorFilterState.EXPANDED) 1f else 0f
            subButtonInfo.currentAlpha  = targetAlpha
        }

        // Refresh UI
        host.invalidateSubButtons()
        host.invalidate()
    }

    // ==================== Create Animations ====================

    /**
     * Create spring animation set for color update
     *
     * Architecture:
     * 1. Save old button state
     * 2. Identify color changes (removed, added, retained)
     * 3. Create fade out animations (removed colors)
     * 4. Update sub button info list
     * 5. Create move animations (retained colors from old position to new position)
     * 6. Create fade in animations (added colors from alpha 0 to 255, scale 0 to 1.0)
     * 7. Start all animations together
     *
     * @param oldColors List of old colors
     * @param newColors List of new colors
     * @param selectedColor Currently selected color
     * @param onAnimEnd Animation end callback
     */
    fun createColorUpdateAnimation(
        oldColors: List<SubBtnColor>,
        newColors: List<SubBtnColor>,
        selectedColor: SubBtnColor?,
        onAnimEnd: () -> Unit,
    ) {
        // Old positions are read from subButtonInfoList, while removed, added and retained colors
        // come from comparing oldColors with newColors. Steps run in a fixed order: snapshot,
        // diff, removal copies, fade-outs, list rebuild, moves, fade-ins, then start. The moves
        // and fade-ins must follow the rebuild because they walk the new list and read its new
        // distances. onAnimEnd runs either from the set's end listener or at once when nothing was
        // queued.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createColorUpdateAnimation: oldColors=${oldColors.size}, " +
                    "newColors=${newColors.size}, selectedColor=$selectedColor")
        }

        // Cancel currently running animations to prevent animation conflicts
        if (selectSubButtonAnimSet.isRunning) {
            selectSubButtonAnimSet.cancelAnimations()
        }
        if (colorUpdateAnimSet.isRunning) {
            colorUpdateAnimSet.skipToEnd()
        }

        // ========== 1. Save old button state ==========
        val (oldButtonPositions, oldButtonInfoMap, oldButtonCenterX) = saveOldButtonStates()

        // ========== 2. Identify color changes (removed, added, retained) ==========
        val colorChanges = identifyColorChanges(oldColors, newColors)

        // ========== 3. Prepare removing button information ==========
        prepareRemovingButtons(colorChanges.removedColors, oldButtonInfoMap)

        // ========== 4. Create animations ==========
        colorUpdateAnimSet = ResizeSpringAnimationSet()
        // 4.1 Create fade out animations (removed colors)
        var animCount = createFadeOutAnimations(colorUpdateAnimSet)

        // 4.2 Update sub button info list
        updateSubButtonInfoList(newColors, colorChanges, oldButtonInfoMap, selectedColor)

        // 4.3 Create move animations (retained colors from old position to new position)
        // Note: Must first update subButtonInfoList and call host.initSubButtonsPositionProperties()
        // to calculate correct target position
        animCount += createMoveAnimations(colorUpdateAnimSet, colorChanges.retainedColors, oldButtonPositions, oldButtonCenterX)

        // 4.4 Create fade in animations (added colors from alpha 0 to 255, scale 0 to 1.0)
        animCount += createFadeInAnimations(colorUpdateAnimSet, colorChanges.addedColors)

        // A retained button that is still selected gets a fresh selectSubButtonAnimSet and has its
        // select scale and blow-alpha animations replayed. This is needed because
        // initSubButtonValueHolders gave the rebuilt SubButtonInfo new holders, and the old
        // animations still point at the old ones. The animations start from the progresses
        // inherited in inheritOldButtonState: a selected button whose scaleProgress was 1 is
        // already at its target.
        for (index in 0..< subButtonInfoList.size) {
            val subButtonInfo = subButtonInfoList[index]
            if (colorChanges.retainedColors.contains(subButtonInfo.color)
                && selectedColor == subButtonInfo.color
                && subButtonInfo.isSelected
            ) {
                selectSubButtonAnimSet = ResizeSpringAnimationSet()
                val currentIndex = subButtonInfoList.indexOfFirst { it.color == selectedColor }
                createSubButtonSelectAnim(currentIndex)
                selectSubButtonAnimSet.startAnimations()
            }
        }

        // ========== 5. Start all animations together ==========
        startColorUpdateAnimations(colorUpdateAnimSet, animCount, onAnimEnd)
    }

    /**
     * Color change identification result
     */
    data class ColorChanges(
        val removedColors: List<SubBtnColor>,
        val addedColors: List<SubBtnColor>,
        val retainedColors: List<SubBtnColor>
    )

    /**
     * Save old button state
     *
     * @return Triple<old button position map, old button info map, old button center X coordinate>
     */
    private fun saveOldButtonStates(): Triple<Map<SubBtnColor, Float>, Map<SubBtnColor, SubButtonInfo>, Float> {
        /**
         * Both maps are keyed by color, so if two entries in subButtonInfoList share a color, the
         * later entry overwrites the earlier one.
         */
        val oldButtonPositions = mutableMapOf<SubBtnColor, Float>()
        val oldButtonInfoMap = mutableMapOf<SubBtnColor, SubButtonInfo>()

        /**
         * The main button's center is taken at the trailing end in LTR and the leading end in RTL:
         * width 500 with radius 40 gives 460 in LTR and 40 in RTL.
         */
        val oldButtonCenterX = if (host.isLTR) {
            host.width - host.mainButtonRadius
        } else {
            host.mainButtonRadius.toFloat()
        }

        for (oldButtonInfo in subButtonInfoList) {
            // High-end devices read curXDistToMainBtn, the distance written by the position
            // holder, so a half-expanded row is captured where it is drawn. With center 460 and
            // distance 120, LTR gives 340 and RTL from center 40 gives 160. Low-end devices use
            // targetCenterX instead.
            val oldButtonX = if (LauncherAnimConfig.isLevelAOrAPlus) {
                if (host.isLTR) {
                    oldButtonCenterX - oldButtonInfo.curXDistToMainBtn
                } else {
                    oldButtonCenterX + oldButtonInfo.curXDistToMainBtn
                }
            } else {
                oldButtonInfo.targetCenterX
            }
            oldButtonPositions[oldButtonInfo.color] = oldButtonX
            oldButtonInfoMap[oldButtonInfo.color] = oldButtonInfo
        }

        return Triple(oldButtonPositions, oldButtonInfoMap, oldButtonCenterX)
    }

    /**
     * Identify color changes: removed, added, and retained colors
     */
    private fun identifyColorChanges(
        oldColors: List<SubBtnColor>,
        newColors: List<SubBtnColor>
    ): ColorChanges {
        // Colors to be removed (exist in old colors, don't exist in new colors)
        val removedColors = oldColors.filter { it !in newColors }
        // Colors to be added (exist in new colors, don't exist in old colors)
        val addedColors = newColors.filter { it !in oldColors }
        // Colors to be retained (exist in old colors, also exist in new colors)
        val retainedColors = oldColors.filter { it in newColors }

        // Example: old [R, G, B] and new [G, B, Y] give removed [R], added [Y] and retained [G,
        // B]. Retained keeps the order of oldColors, and membership uses SubBtnColor equality with
        // a linear scan per element.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removed=${removedColors.size}, added=${addedColors.size}, " +
                    "retained=${retainedColors.size}")
        }
        return ColorChanges(removedColors, addedColors, retainedColors)
    }

    /**
     * Prepare removing button information
     */
    private fun prepareRemovingButtons(
        removedColors: List<SubBtnColor>,
        oldButtonInfoMap: Map<SubBtnColor, SubButtonInfo>
    ) {
        // The list is cleared first, so buttons left over from an earlier update are not faded a
        // second time. A removed color with no entry in oldButtonInfoMap is skipped and gets no
        // fade. Each new entry starts with update alpha and scale at 1, so it is drawn as before
        // until the fade lowers them.
        host.removingSubButtonInfoList.clear()
        for (removingColor in removedColors) {
            oldButtonInfoMap[removingColor]?.let { oldButtonInfo ->
                val removingButtonInfo = oldButtonInfo.copy()
                removingButtonInfo.updateAnimAlpha = 1f
                removingButtonInfo.updateAnimScale = 1f
                host.removingSubButtonInfoList.add(removingButtonInfo)
            }
        }
    }

    /**
     * Create fade out animations for removed colors
     */
    private fun createFadeOutAnimations(
        animSet: ResizeSpringAnimationSet
    ): Int {
        // Two animations, alpha and scale, are queued for each removing button and both are
        // counted, so two removed colors return 4. Their holders write updateAnimAlpha and
        // updateAnimScale on the removing copy, not on subButtonInfoList, and the tags embed the
        // color so that each removed color's tags differ.
        var animCount = 0
        // Create fade out animations for removing buttons
        for (removingButtonInfo in host.removingSubButtonInfoList) {
            // Fade out alpha animation
            val fadeOutAlphaValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    removingButtonInfo.updateAnimAlpha = value
                    host.invalidateSubButtons()
                }
            }
            val alphaAnimation = COUISpringAnimation(fadeOutAlphaValueHolder)
            alphaAnimation.k(MINIUM_CHANGE)
            // The first createSpringForce argument is 0f here, which is the argument position
            // where createProgressAnimation passes its final progress.
            alphaAnimation.A = SpringForceFactory.createSpringForce(0f, 0.0f, ALPHA_RESPONSE)
            alphaAnimation.d = 1f
            alphaAnimation.e = true
            val fadeOutAlphaTag = "fadeOut_alpha_${removingButtonInfo.color}"
            animSet.addAnimationWithTag(alphaAnimation, fadeOutAlphaTag)
            animCount++

            // Fade out scale animation
            val fadeOutScaleValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    removingButtonInfo.updateAnimScale = value
                    host.invalidateSubButtons()
                }
            }
            val scaleAnimation = COUISpringAnimation(fadeOutScaleValueHolder)
            scaleAnimation.k(MINIUM_CHANGE)
            // The first argument here is MINIUM_SCALE rather than 0f, which matches the constant's
            // doc about never reaching a zero scale.
            scaleAnimation.A = SpringForceFactory.createSpringForce(MINIUM_SCALE, 0.0f, SCALE_BOUNCE)
            scaleAnimation.d = 1f
            scaleAnimation.e = true
            val fadeOutScaleTag = "fadeOut_scale_${removingButtonInfo.color}"
            animSet.addAnimationWithTag(scaleAnimation, fadeOutScaleTag)
            animCount++
        }
        return animCount
    }

    /**
     * Update sub button info list
     */
    private fun updateSubButtonInfoList(
        newColors: List<SubBtnColor>,
        colorChanges: ColorChanges,
        oldButtonInfoMap: Map<SubBtnColor, SubButtonInfo>,
        selectedColor: SubBtnColor?
    ) {
        // The list is rebuilt in newColors order, so a retained color can change index. Every
        // entry gets scale and blow-alpha holders bound to itself. Position and alpha holders are
        // assigned only by createExpandCollapseAnimations, so that call is what binds them to the
        // new entries.
        subButtonInfoList.clear()
        for (newColor in newColors) {
            val newButtonInfo = createNewSubButtonInfo(
                newColor, colorChanges, oldButtonInfoMap, selectedColor)
            initSubButtonValueHolders(newButtonInfo)
            subButtonInfoList.add(newButtonInfo)
        }
        // After updating subButtonInfoList, we need to recalculate position properties
        host.initSubButtonsPositionProperties()
        // After recalculating position properties, we need to update all new buttons' current positions
        // This ensures that buttons are correctly positioned at their target progress positions
        subButtonInfoList.forEach {
            // Only entries with a positive positionProgress are rescaled. With totalXDistToMainBtn
            // 240, progress 1 gives 240 and progress 0.5 gives 120, while an entry at 0 keeps its
            // current value. createMoveAnimation then reads this distance as the button's new X.
            if (it.positionProgress > 0) {
                val currentDistance = it.totalXDistToMainBtn * it.positionProgress
                it.curXDistToMainBtn = currentDistance
            }
        }
    }

    /**
     * Create move animations for retained colors
     */
    private fun createMoveAnimations(
        animSet: ResizeSpringAnimationSet, retainedColors: List<SubBtnColor>, oldButtonPositions: Map<SubBtnColor, Float>,
        oldButtonCenterX: Float
    ): Int {
        // Runs after the rebuild, so index and distance are those of the new list; each retained
        // color adds exactly one translate animation.
        var animCount = 0
        // Create move animations for retained colors
        subButtonInfoList.forEachIndexed { index, buttonInfo ->
            if (buttonInfo.color in retainedColors) {
                animCount += createMoveAnimation(
                    animSet, buttonInfo, index, oldButtonPositions,
                    oldButtonCenterX)
            }
        }
        return animCount
    }

    /**
     * Create fade in animations for added colors
     */
    private fun createFadeInAnimations(
        animSet: ResizeSpringAnimationSet, addedColors: List<SubBtnColor>
    ): Int {
        // Added colors enter with update alpha and scale 0, set by initNewButtonState. Each one
        // queues an alpha spring whose first createSpringForce argument is 1f, and a scale spring
        // toward 1f using SCALE_BOUNCE and TRANSLATE_RESPONSE, which adds two to the count. The
        // tags include the index as well as the color.
        var animCount = 0
        subButtonInfoList.forEachIndexed { index, buttonInfo ->
            if (buttonInfo.color in addedColors) {
                // Fade in alpha animation
                val fadeInAlphaValueHolder = object : FloatValueHolder() {
                    override fun setValue(value: Float) {
                        super.setValue(value)
                        buttonInfo.updateAnimAlpha = value
                        host.invalidateSubButtons()
                    }
                }
                val alphaAnimation = COUISpringAnimation(fadeInAlphaValueHolder)
                alphaAnimation.k(MINIUM_CHANGE)
                alphaAnimation.A = SpringForceFactory.createSpringForce(1f, 0.0f, ALPHA_RESPONSE)
                alphaAnimation.d = 0f
                alphaAnimation.e = true
                val fadeInAlphaTag = "fadeIn_alpha_${buttonInfo.color}_$index"
                animSet.addAnimationWithTag(alphaAnimation, fadeInAlphaTag)
                animCount++

                // Fade in scale animation
                val fadeInScaleValueHolder = object : FloatValueHolder() {
                    override fun setValue(value: Float) {
                        super.setValue(value)
                        buttonInfo.updateAnimScale = value
                        host.invalidateSubButtons()
                    }
                }
                val scaleAnimation = COUISpringAnimation(fadeInScaleValueHolder)
                scaleAnimation.k(MINIUM_CHANGE)
                scaleAnimation.A = SpringForceFactory.createSpringForce(1f, SCALE_BOUNCE, TRANSLATE_RESPONSE)
                scaleAnimation.d = MINIUM_SCALE
                scaleAnimation.e = true
                val fadeInScaleTag = "fadeIn_scale_${buttonInfo.color}_$index"
                animSet.addAnimationWithTag(scaleAnimation, fadeInScaleTag)
                animCount++
            }
        }
        return animCount
    }

    /**
     * Start all color update animations
     */
    private fun startColorUpdateAnimations(
        animSet: ResizeSpringAnimationSet,
        animCount: Int,
        onAnimEnd: () -> Unit
    ) {
        // Set animation end callback
        if (animCount > 0) {
            // When the listener fires it resets translateX to 0 and update alpha and scale to 1 on
            // every current sub button, so they are drawn at rest, and it drops the removing
            // copies before calling onAnimEnd.
            animSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
                override fun onAnimEnd(couiDynamicAnimation: COUIDynamicAnimation<*>, cancel: Boolean, value: Float,
                                       velocity: Float) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "color update animation ended")
                    }
                    // Clear removing button animation state
                    for (subButtonInfo in subButtonInfoList) {
                        subButtonInfo.translateX = 0f
                        subButtonInfo.updateAnimAlpha = 1f
                        subButtonInfo.updateAnimScale = 1f
                    }
                    host.removingSubButtonInfoList.clear()
                    host.invalidateSubButtons()
                    onAnimEnd()
                }
            })
            animSet.startAnimations()
        } else {
            // The count is zero when newColors is empty and no removed color had a SubButtonInfo,
            // for example when both lists are empty. Because any retained color queues a move,
            // even one with deltaX 0, this is the only way to reach zero. In that case onAnimEnd
            // runs synchronously and no listener is added.
            onAnimEnd()
        }
    }

    /**
     * Create new sub button information
     */
    private fun createNewSubButtonInfo(
        color: SubBtnColor,
        colorChanges: ColorChanges,
        oldButtonInfoMap: Map<SubBtnColor, SubButtonInfo>,
        selectedColor: SubBtnColor?
    ): SubButtonInfo {
        // A retained color takes over the old state and is forced to full update alpha and scale,
        // so it never fades. An added color gets the preset state of initNewButtonState.
        val newButtonInfo = SubButtonInfo(color)

        if (color in colorChanges.retainedColors) {
            // Retain old button state
            inheritOldButtonState(newButtonInfo, oldButtonInfoMap[color], selectedColor)
            newButtonInfo.updateAnimAlpha = 1f
            newButtonInfo.updateAnimScale = 1f
        } else {
            initNewButtonState(newButtonInfo)
        }

        return newButtonInfo
    }

    /**
     * Inherit old button state (for retained buttons)
     */
    private fun inheritOldButtonState(
        newButtonInfo: SubButtonInfo,
        oldButtonInfo: SubButtonInfo?,
        selectedColor: SubBtnColor?
    ) {
        // When there is no old info, for example a color listed in oldColors but absent from
        // subButtonInfoList, the new entry keeps its constructor defaults. isSelected is forced
        // true for selectedColor and otherwise copied; update alpha and scale are left to the
        // caller.
        oldButtonInfo?.let { old ->
            newButtonInfo.currentAlpha = old.currentAlpha
            newButtonInfo.positionProgress = old.positionProgress
            newButtonInfo.alphaProgress = old.alphaProgress
            newButtonInfo.isSelected = if (newButtonInfo.color == selectedColor) true else old.isSelected
            newButtonInfo.currentScale = old.currentScale
            newButtonInfo.currentBlowAlpha = old.currentBlowAlpha
            newButtonInfo.scaleProgress = old.scaleProgress
            newButtonInfo.blowAlphaProgress = old.blowAlphaProgress
        }
    }

    /**
     * Initialize new button state (for newly added buttons)
     */
    private fun initNewButtonState(newButtonInfo: SubButtonInfo) {
        // A new button is placed fully out and opaque (positionProgress 1, alpha 255) and
        // unselected. It is hidden only through update alpha and scale at 0, which the fade-in
        // springs raise to 1.
        newButtonInfo.currentAlpha = 255f
        newButtonInfo.positionProgress = 1f
        newButtonInfo.alphaProgress = 1f
        newButtonInfo.isSelected = false
        newButtonInfo.currentScale = 1f
        newButtonInfo.currentBlowAlpha = 0f
        newButtonInfo.updateAnimAlpha = 0f
        newButtonInfo.updateAnimScale = 0f
    }

    /**
     * Initialize sub button value holders: scale, blowAlpha
     */
    private fun initSubButtonValueHolders(
        newButtonInfo: SubButtonInfo
    ) {
        // Scale progress maps 0 to 1 onto scale 1.0 to 1.1, so 0.5 gives 1.05. Blow-alpha progress
        // maps onto 0 to 255, so 0.5 gives 127.5. Each write stores the progress too, so the next
        // select or unselect animation can start from it.
        newButtonInfo.scaleValueHolder = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                newButtonInfo.scaleProgress = value
                newButtonInfo.currentScale = getTargetValueByProgress(1f, 1.1f, value)
                host.invalidateSubButtons()
            }
        }
        newButtonInfo.blowAlphaValueHolder = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                newButtonInfo.blowAlphaProgress = value
                newButtonInfo.currentBlowAlpha = getTargetValueByProgress(0f, 255f, value)
                host.invalidateSubButtons()
            }
        }
    }

    /**
     * Create move animation for a single button
     *
     * Note: Need to calculate old and new positions by curXDistToMainBtn instead of positionProgress
     * Because positionProgress is only for animation interpolation,
     * curXDistToMainBtn is the actual position value
     */
    private fun createMoveAnimation(
        animSet: ResizeSpringAnimationSet,
        buttonInfo: SubButtonInfo,
        index: Int,
        oldButtonPositions: Map<SubBtnColor, Float>,
        oldButtonCenterX: Float
    ): Int {
        // Only retained colors reach this point; a color missing from the snapshot falls back to
        // an old X of 0f.
        val oldButtonX = oldButtonPositions[buttonInfo.color] ?: 0f

        // The new X is measured from oldButtonCenterX, the center captured before the update,
        // using the curXDistToMainBtn that updateSubButtonInfoList just recomputed.
        val newButtonX = if (LauncherAnimConfig.isLevelAOrAPlus) {
            if (host.isLTR) {
                oldButtonCenterX - buttonInfo.curXDistToMainBtn
            } else {
                oldButtonCenterX + buttonInfo.curXDistToMainBtn
            }
        } else {
            buttonInfo.targetCenterX
        }

        // Example: old X 300 and new X 250 give deltaX -50, and -deltaX is 50; added to the new
        // 250 that lands on the old 300.
        val deltaX = newButtonX - oldButtonX

        val translateXValueHolder = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                buttonInfo.translateX = value
                host.invalidateSubButtons()
            }
        }
        val translateXAnimation = COUISpringAnimation(translateXValueHolder)
        translateXAnimation.k(MINIUM_CHANGE)
        // The spring's first argument is 0f, so translateX settles at zero, which leaves the
        // button at its new position.
        translateXAnimation.A = SpringForceFactory.createSpringForce(0f, TRANSLATE_BOUNCE, TRANSLATE_RESPONSE)

        translateXAnimation.d = -deltaX  // Start at the old position and spring back to the new one
        translateXAnimation.e = true

        // The tag combines color and index, so two retained colors never share a tag.
        val translateXTag = "move_${buttonInfo.color}_$index"
        animSet.addAnimationWithTag(translateXAnimation, translateXTag)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "Color ${buttonInfo.color}: oldX=$oldButtonX, newX=$newButtonX, " +
                    "deltaX=$deltaX")
        }
        // Each call queues exactly one animation, which createMoveAnimations adds to its count.
        return 1
    }

    // ==================== Create Expand Collapse Animations ====================

    /**
     * Create spring animations (expand and collapse)
     */
    fun createExpandCollapseAnimations(isReverseAnim: Boolean = false) {
        // The non-reverse path clears the expand and collapse maps and builds new holders with
        // both animations for every key. The reverse path clears only reverseAnimations and reuses
        // those holders. This log is written at debug level without an isLoggableDebug check.
        LogUtils.d(TAG, "createExpandCollapseAnimations(isReverseAnim=$isReverseAnim)")

        // Ensure all progresses exist in map, avoid silent skipping when encountering missing
        ensureProgressesInitialized()

        // Clear old animations
        if (isReverseAnim) {
            reverseAnimations.clear()
        } else {
            expandAnimations.clear()
            collapseAnimations.clear()
        }

        // The two sub button builders loop over subButtonInfoList, so they only cover the entries
        // present when this runs and must be called again after the list changes for new entries
        // to get position and alpha animations.
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            // High-end devices: create progress-based animations
            createHighEndWidthValueHolderAndAnims(isReverseAnim)
            createHighEndColorFilterIconScaleValueHolderAndAnims(isReverseAnim)
            createHighEndColorFilterIconAlphaValueHolderAndAnims(isReverseAnim)
            createHighEndClearIconScaleValueHolderAndAnims(isReverseAnim)
            createHighEndClearIconAlphaValueHolderAndAnims(isReverseAnim)
            createHighEndSubButtonsBlurValueHolderAndAnims(isReverseAnim)

            // High-end: sub button position and alpha to be animated
            createHighEndSubButtonPositionValueHoldersAndAnims(isReverseAnim)
            createHighEndSubButtonAlphaValueHoldersAndAnims(isReverseAnim)
        } else {
            createLowEndMainBtnAndBgViewAlphaValueHolderAndAnims(isReverseAnim)
            createLowEndSubBtnsAndBgViewAlphaValueHolderAndAnims(isReverseAnim)
        }
    }

    // ==================== Create Expand/Collapse Animation Helper Methods ====================


    private fun createHighEndWidthValueHolderAndAnims(isReverseAnim: Boolean = false) {
        // A reverse animation reuses the parameters of whichever normal animation matches the
        // current state, but starts from the live progress. For EXPANDED the width heads toward 1
        // with bounce 0.2 and response 0.48, exactly as widthExpandAnim does; for COLLAPSED it
        // heads toward 0 with response 0.25. A width interrupted at 0.6 therefore springs on from
        // 0.6.
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0.2f, 0.48f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.25f, LARGE2SMALL)
            }
            val progress = getProgressOrDefault(KEY_WIDTH)
            val widthReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = widthValueHolder
            )
            reverseAnimations[KEY_WIDTH] = widthReverseAnim
        } else {
            // Progress is mapped from the collapsed width, mainButtonRadius * 2, to
            // colorFilterTotalWidth and truncated to Int: radius 40 and total 400 at progress 0.5
            // give 80 + 320 × 0.5 = 240. requestLayout is called rather than invalidate because
            // the control's width changes.
            widthValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_WIDTH] = value
                    host.currentColorFilterWidth = getTargetValueByProgress(
                        host.mainButtonRadius * 2,
                        host.colorFilterTotalWidth, value
                    ).toInt()
                    host.requestLayout()
                }
            }
            val widthExpandAnim = createProgressAnimation(
                bounce = 0.2f,
                response = 0.48f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = widthValueHolder)
            // With positional arguments this call resolves to the overload without curProgress,
            // since LARGE2SMALL cannot fill the other overload's Float response slot. It therefore
            // means bounce 0f, response 0.25f, direction LARGE2SMALL.
            val widthCollapseAnim = createProgressAnimation(
                0f, 0.25f, LARGE2SMALL,
                progressValueHolder = widthValueHolder
            )
            expandAnimations[KEY_WIDTH] = widthExpandAnim
            collapseAnimations[KEY_WIDTH] = widthCollapseAnim
        }
    }

    /**
     * On expand the main button and its background fade from alpha 1 to 0 with response 0.15;
     * collapse fades them back in with response 0.3. The reverse path picks the same pair by
     * state.
     */
    private fun createLowEndMainBtnAndBgViewAlphaValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.15f, LARGE2SMALL)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.3f, SMALL2LARGE)
            }
            val progress = getProgressOrDefault(KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA)
            val mainAlphaReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = mainBtnAndBgViewAlphaValueHolder)
            reverseAnimations[KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA] = mainAlphaReverseAnim
        } else {
            mainBtnAndBgViewAlphaValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA] = value
                    host.lowEndDeviceMainBtnAndBgView.alpha = getTargetValueByProgress(0f, 1f, value)
                    host.invalidate()
                }
            }
            val mainAlphaExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.15f,
                valueChangeDirection = LARGE2SMALL,
                progressValueHolder = mainBtnAndBgViewAlphaValueHolder
            )
            val mainAlphaCollapseAnim = createProgressAnimation(
                0f, 0.3f, SMALL2LARGE,
                progressValueHolder = mainBtnAndBgViewAlphaValueHolder
            )
            expandAnimations[KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA] = mainAlphaExpandAnim
            collapseAnimations[KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA] = mainAlphaCollapseAnim
        }
    }

    /**
     * Mirrors the main view: on expand the sub buttons view fades in with response 0.3 while the
     * main view fades out at 0.15, and on collapse the responses swap.
     */
    private fun createLowEndSubBtnsAndBgViewAlphaValueHolderAndAnims(
        isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.3f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.15f, LARGE2SMALL)
            }
            val progress = getProgressOrDefault(KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA)
            val subAlphaReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = subBtnsAndBgViewAlphaValueHolder
            )
            reverseAnimations[KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA] = subAlphaReverseAnim
        } else {
            subBtnsAndBgViewAlphaValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA] = value
                    host.lowEndDeviceSubBtnsAndBgView.alpha = getTargetValueByProgress(0f, 1f, value)
                    host.invalidate()
                }
            }
            val subAlphaExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.3f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = subBtnsAndBgViewAlphaValueHolder
            )
            val subAlphaCollapseAnim = createProgressAnimation(
                0f, 0.15f, LARGE2SMALL,
                progressValueHolder = subBtnsAndBgViewAlphaValueHolder
            )
            expandAnimations[KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA] = subAlphaExpandAnim
            collapseAnimations[KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA] = subAlphaCollapseAnim
        }
    }

    /**
     * Queues but does not start two animations in selectSubButtonAnimSet, scale and blow alpha,
     * both heading toward 1 from the button's current progress; the caller starts the set. index
     * must lie within subButtonInfoList, otherwise the list access throws. The holders come from
     * initSubButtonValueHolders.
     */
    fun createSubButtonSelectAnim(index: Int) {
        val subButtonInfo = subButtonInfoList[index]
        val scaleProgress = subButtonInfo.scaleProgress
        val scaleAnimation = createProgressAnimation(
            curProgress = scaleProgress,
            bounce = 0f,
            response = 0.3f,
            valueChangeDirection = SMALL2LARGE,
            progressValueHolder = subButtonInfo.scaleValueHolder
        )
        selectSubButtonAnimSet.addAnimationWithTag(scaleAnimation, "selectScaleAnim_$index")

        val blowAlphaProgress = subButtonInfo.blowAlphaProgress
        val blowAlphaAnim = createProgressAnimation(
            curProgress = blowAlphaProgress,
            bounce = 0f,
            response = 0.3f,
            valueChangeDirection = SMALL2LARGE,
            progressValueHolder = subButtonInfo.blowAlphaValueHolder
        )
        selectSubButtonAnimSet.addAnimationWithTag(blowAlphaAnim, "selectBlowAlphaAnim_$index")
    }

    /**
     * Same as selecting but heading toward 0. The "unselect" tags differ from the "select" ones,
     * so both kinds of animation can sit in one set.
     */
    fun createSubButtonUnselectAnim(index: Int) {
        val subButtonInfo = subButtonInfoList[index]
        val scaleProgress = subButtonInfo.scaleProgress
        val scaleAnimation = createProgressAnimation(
            curProgress = scaleProgress,
            bounce = 0f,
            response = 0.3f,
            valueChangeDirection = LARGE2SMALL,
            progressValueHolder = subButtonInfo.scaleValueHolder
        )
        selectSubButtonAnimSet.addAnimationWithTag(scaleAnimation, "unselectScaleAnim_$index")

        val blowAlphaProgress = subButtonInfo.blowAlphaProgress
        val blowAlphaAnim = createProgressAnimation(
            curProgress = blowAlphaProgress,
            bounce = 0f,
            response = 0.3f,
            valueChangeDirection = LARGE2SMALL,
            progressValueHolder = subButtonInfo.blowAlphaValueHolder
        )
        selectSubButtonAnimSet.addAnimationWithTag(blowAlphaAnim, "unselectBlowAlphaAnim_$index")
    }

    /**
     * The non-reverse path installs a holder on each sub button that writes positionProgress and
     * sets curXDistToMainBtn to totalXDistToMainBtn × progress, so total 200 at progress 0.25
     * gives 50. The reverse path reuses the holders already installed.
     */
    private fun createHighEndSubButtonPositionValueHoldersAndAnims(isReverseAnim: Boolean = false) {
        if (!LauncherAnimConfig.isLevelAOrAPlus) return
        subButtonInfoList.forEachIndexed { index, subButtonInfo ->
            if (!isReverseAnim) {
                // Normal animation: Create value holder for position
                subButtonInfo.positionValueHolder = object : FloatValueHolder() {
                    override fun setValue(value: Float) {
                        super.setValue(value)
                        subButtonInfo.positionProgress = value
                        subButtonInfo.curXDistToMainBtn = subButtonInfo.totalXDistToMainBtn * value
                        host.invalidateSubButtons()
                    }
                }
            }
            createHighEndSubButtonPositionAnim(index, subButtonInfo, isReverseAnim)
        }
    }

    /**
     * The expand response grows with index to stagger the buttons: index 0 gets 0.5 and index 4
     * gets 0.58, so buttons farther along settle later. Collapse uses response 0.25 for every
     * button, and the reverse path picks between these two by state.
     */
    private fun createHighEndSubButtonPositionAnim(index: Int, subButtonInfo: SubButtonInfo,
                                                   isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            // Reverse animation: Create reverse animation for position
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(
                    0.2f, index * 0.02f + 0.5f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.25f, LARGE2SMALL)
            }
            val positionReverseAnim = createProgressAnimation(
                curProgress = subButtonInfo.positionProgress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = subButtonInfo.positionValueHolder
            )
            reverseAnimations["subBtn_${index}_Position"] = positionReverseAnim
        } else {
            // Normal animation: Create normal expand/collapse animation for position
            val positionExpandAnim = createProgressAnimation(
                bounce = 0.2f,
                response = index * 0.02f + 0.5f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = subButtonInfo.positionValueHolder
            )
            val positionCollapseAnim = createProgressAnimation(
                0f, 0.25f, LARGE2SMALL,
                progressValueHolder = subButtonInfo.positionValueHolder
            )
            expandAnimations["subBtn_${index}_Position"] = positionExpandAnim
            collapseAnimations["subBtn_${index}_Position"] = positionCollapseAnim
        }
    }

    /**
     * Create sub button alpha value holders and animations (high-end devices)
     *
     * Purpose: Control the opacity of sub buttons
     * Animation parameters differ for expand/collapse states to achieve distinct visual effects
     */
    private fun createHighEndSubButtonAlphaValueHoldersAndAnims(isReverseAnim: Boolean = false) {
        // The non-reverse path installs a holder that maps progress onto alpha 0 to 255 and stores
        // both; expand uses response 0.5 and collapse 0.25.
        if (!LauncherAnimConfig.isLevelAOrAPlus) return
        subButtonInfoList.forEachIndexed { index, subButtonInfo ->
            // Reverse animation: Create reverse animation for alpha
            if (isReverseAnim) createHighEndSubButtonAlphaAnim(index, subButtonInfo, true)
            else {
                // Normal animation: Create value holder and normal expand/collapse animations
                subButtonInfo.alphaValueHolder = object : FloatValueHolder() {
                    override fun setValue(value: Float) {
                        super.setValue(value)
                        subButtonInfo.alphaProgress = value
                        subButtonInfo.currentAlpha = getTargetValueByProgress(0f, 255f, value)
                        host.invalidateSubButtons()
                    }
                }
                createHighEndSubButtonAlphaAnim(index, subButtonInfo, false)
            }
        }
    }

    /**
     * Keys follow the "subBtn_<index>_Alpha" pattern, which filterSimplifiedAnimations does not
     * keep; in simplified mode applySimplifiedScaleAlphaAndBlurTargets sets these alphas directly
     * instead.
     */
    private fun createHighEndSubButtonAlphaAnim(index: Int, subButtonInfo: SubButtonInfo,
                                                isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.5f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.25f, LARGE2SMALL)
            }
            val alphaReverseAnim = createProgressAnimation(
                curProgress = subButtonInfo.alphaProgress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = subButtonInfo.alphaValueHolder)
            reverseAnimations["subBtn_${index}_Alpha"] = alphaReverseAnim
        } else {
            val alphaExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.5f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = subButtonInfo.alphaValueHolder)
            val alphaCollapseAnim = createProgressAnimation(
                0f, 0.25f, LARGE2SMALL,
                progressValueHolder = subButtonInfo.alphaValueHolder)
            expandAnimations["subBtn_${index}_Alpha"] = alphaExpandAnim
            collapseAnimations["subBtn_${index}_Alpha"] = alphaCollapseAnim
        }
    }

    /**
     * On expand the clear icon fades in from alpha 0 to 255 with response 0.5; on collapse it
     * fades out with response 0.25.
     */
    private fun createHighEndClearIconAlphaValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when (host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.5f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.25f, LARGE2SMALL)
            }
            val progress = getProgressOrDefault(KEY_CLEAR_ICON_ALPHA)
            val clearIconAlphaReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = clearIconAlphaValueHolder
            )
            reverseAnimations[KEY_CLEAR_ICON_ALPHA] = clearIconAlphaReverseAnim
        } else {
            clearIconAlphaValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_CLEAR_ICON_ALPHA] = value
                    host.mainBtnView.clearIconAlpha = getTargetValueByProgress(0f, 255f, value)
                    host.invalidate()
                }
            }
            val clearIconAlphaExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.5f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = clearIconAlphaValueHolder
            )
            val clearIconAlphaCollapseAnim = createProgressAnimation(
                0f, 0.25f, LARGE2SMALL,
                progressValueHolder = clearIconAlphaValueHolder
            )
            expandAnimations[KEY_CLEAR_ICON_ALPHA] = clearIconAlphaExpandAnim
            collapseAnimations[KEY_CLEAR_ICON_ALPHA] = clearIconAlphaCollapseAnim
        }
    }

    /**
     * Clear icon scale goes from 0.7 to 1.0 on expand, so progress 0.5 gives 0.85; the responses
     * match those of the clear icon alpha animations.
     */
    private fun createHighEndClearIconScaleValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.5f, SMALL2LARGE)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.25f, LARGE2SMALL)
            }
            val progress = getProgressOrDefault(KEY_CLEAR_ICON_SCALE)
            val clearIconScaleReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = clearIconScaleValueHolder)
            reverseAnimations[KEY_CLEAR_ICON_SCALE] = clearIconScaleReverseAnim
        } else {
            clearIconScaleValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_CLEAR_ICON_SCALE] = value
                    host.mainBtnView.clearIconScale = getTargetValueByProgress(0.7f, 1f, value)
                    host.invalidate()
                }
            }
            val clearIconScaleExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.5f,
                valueChangeDirection = SMALL2LARGE,
                progressValueHolder = clearIconScaleValueHolder
            )
            val clearIconScaleCollapseAnim = createProgressAnimation(
                0f, 0.25f, LARGE2SMALL,
                progressValueHolder = clearIconScaleValueHolder
            )
            expandAnimations[KEY_CLEAR_ICON_SCALE] = clearIconScaleExpandAnim
            collapseAnimations[KEY_CLEAR_ICON_SCALE] = clearIconScaleCollapseAnim
        }
    }

    /**
     * The color filter icon runs opposite to the clear icon: expand fades it out through
     * LARGE2SMALL and collapse fades it in, both with response 0.2.
     */
    private fun createHighEndColorFilterIconAlphaValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when (host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.2f, LARGE2SMALL)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.2f, SMALL2LARGE)
            }
            val progress = getProgressOrDefault(KEY_COLOR_FILTER_ICON_ALPHA)
            val colorFilterIconAlphaReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = colorFilterIconAlphaValueHolder)
            reverseAnimations[KEY_COLOR_FILTER_ICON_ALPHA] = colorFilterIconAlphaReverseAnim
        } else {
            colorFilterIconAlphaValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_COLOR_FILTER_ICON_ALPHA] = value
                    host.mainBtnView.colorFilterIconAlpha = getTargetValueByProgress(0f, 255f, value)
                    host.invalidate()
                }
            }
            val colorFilterIconAlphaExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.2f,
                valueChangeDirection = LARGE2SMALL,
                progressValueHolder = colorFilterIconAlphaValueHolder)
            val colorFilterIconAlphaCollapseAnim = createProgressAnimation(
                0f,
                0.2f, SMALL2LARGE,
                progressValueHolder = colorFilterIconAlphaValueHolder
            )
            expandAnimations[KEY_COLOR_FILTER_ICON_ALPHA] = colorFilterIconAlphaExpandAnim
            collapseAnimations[KEY_COLOR_FILTER_ICON_ALPHA] = colorFilterIconAlphaCollapseAnim
        }
    }

    /**
     * Expand shrinks the icon from scale 1.0 to 0.8 and collapse grows it back, both with response
     * 0.3; progress 0.5 gives scale 0.9.
     */
    private fun createHighEndColorFilterIconScaleValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.3f, LARGE2SMALL)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.3f, SMALL2LARGE)
            }
            val progress = getProgressOrDefault(KEY_COLOR_FILTER_ICON_SCALE)
            val colorFilterIconScaleReverseAnim = createProgressAnimation(
                curProgress = progress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = colorFilterIconScaleValueHolder)
            reverseAnimations[KEY_COLOR_FILTER_ICON_SCALE] = colorFilterIconScaleReverseAnim
        } else {
            colorFilterIconScaleValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_COLOR_FILTER_ICON_SCALE] = value
                    host.mainBtnView.colorFilterIconScale = getTargetValueByProgress(0.8f, 1f, value)
                    host.invalidate()
                }
            }
            val colorFilterIconScaleExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.3f,
                valueChangeDirection = LARGE2SMALL,
                progressValueHolder = colorFilterIconScaleValueHolder)
            val colorFilterIconScaleCollapseAnim = createProgressAnimation(
                0f,
                0.3f, SMALL2LARGE,
                progressValueHolder = colorFilterIconScaleValueHolder
            )
            expandAnimations[KEY_COLOR_FILTER_ICON_SCALE] = colorFilterIconScaleExpandAnim
            collapseAnimations[KEY_COLOR_FILTER_ICON_SCALE] = colorFilterIconScaleCollapseAnim
        }
    }

    // ==================== Animation Progress Management ====================

    /**
     * Get animation progress by key, use default progress if missing
     * Solves the problem of silent skipping when progress key is missing but animation exists
     */
    fun getProgressOrDefault(key: String): Float {
        // A missing key is filled with the default for the current state and stored, so later
        // reads see the same value until a holder overwrites it. For example, KEY_WIDTH while
        // COLLAPSED yields 0 and is saved as 0.
        val progress = animationProgresses[key]
        if (progress != null) return progress
        val defaultProgress = defaultProgressForState(key, host.currentColorFilterState)
        animationProgresses[key] = defaultProgress
        if (LogUtils.isLoggableInfo()) {
            LogUtils.d(TAG, "progress missing for key=$key, fallback=$defaultProgress, " +
                    "state=${host.currentColorFilterState}")
        }
        return defaultProgress
    }

    /**
     * Ensure all progress keys that may be involved in current animation state have initial values
     * This avoids missing keys in subsequent progress calculations
     */
    fun ensureProgressesInitialized() {
        // Seeds only the keys of the active tier. Sub button progresses live on SubButtonInfo and
        // are not kept here. Values already written by a holder are left as they are.
        val state = host.currentColorFilterState
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            putIfAbsent(KEY_WIDTH, defaultProgressForState(KEY_WIDTH, state))
            putIfAbsent(KEY_COLOR_FILTER_ICON_SCALE, defaultProgressForState(KEY_COLOR_FILTER_ICON_SCALE, state))
            putIfAbsent(KEY_COLOR_FILTER_ICON_ALPHA, defaultProgressForState(KEY_COLOR_FILTER_ICON_ALPHA, state))
            putIfAbsent(KEY_CLEAR_ICON_SCALE, defaultProgressForState(KEY_CLEAR_ICON_SCALE, state))
            putIfAbsent(KEY_CLEAR_ICON_ALPHA, defaultProgressForState(KEY_CLEAR_ICON_ALPHA, state))
            putIfAbsent(KEY_SUB_BUTTONS_BLUR, defaultProgressForState(KEY_SUB_BUTTONS_BLUR, state))
        } else {
            putIfAbsent(KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA,
                defaultProgressForState(KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA, state))
            putIfAbsent(KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA,
                defaultProgressForState(KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA, state))
        }
    }

    /**
     * Put only if key doesn't exist, to avoid overwriting animation-updated real progress
     */
    private fun putIfAbsent(key: String, value: Float) {
        // Uses containsKey, so an existing entry is never overwritten, whatever its value.
        if (!animationProgresses.containsKey(key)) {
            animationProgresses[key] = value
        }
    }

    /**
     * Filter animations used in simplified expand/collapse mode, only keep width and subBtn position
     */
    private fun filterSimplifiedAnimations(
        source: Map<String, COUISpringAnimation>
    ): Map<String, COUISpringAnimation> {
        // Example: keys width, subBtn_0_Position, subBtn_0_Alpha and clearIconAlpha keep only
        // width and subBtn_0_Position. Each call builds a new map, so changing the result does not
        // touch the stored maps.
        val result = mutableMapOf<String, COUISpringAnimation>()
        for ((key, animation) in source) {
            if (key == KEY_WIDTH || (key.startsWith("subBtn_") && key.endsWith("_Position"))) {
                result[key] = animation
            }
        }
        return result
    }

    /**
     * Get initial progress value based on current state for specified property key
     * expanded: width, clear icon, low-end sub buttons and any other key default to 1f;
     * color filter icon, blur and low-end main button default to 0f
     * collapsed: Reverse logic
     */
    private fun defaultProgressForState(
        key: String,
        state: ColorFilterState
    ): Float {
        // For COLLAPSED the result is: width 0; color filter icon scale, color filter icon alpha
        // and blur 1; clear icon 0; low-end main 1; low-end sub 0. Any unknown key, including a
        // "subBtn_" one, gets 1 when expanded and 0 otherwise.
        val expanded = state == ColorFilterState.EXPANDED
        return when (key) {
            KEY_WIDTH -> if (expanded) 1f else 0f
            KEY_COLOR_FILTER_ICON_SCALE,
            KEY_COLOR_FILTER_ICON_ALPHA,
            KEY_SUB_BUTTONS_BLUR -> if (expanded) 0f else 1f
            KEY_LOW_END_MAIN_BTN_AND_BG_ALPHA -> if (expanded) 0f else 1f
            KEY_CLEAR_ICON_ALPHA,
            KEY_CLEAR_ICON_SCALE -> if (expanded) 1f else 0f
            KEY_LOW_END_SUB_BTNS_AND_BG_ALPHA -> if (expanded) 1f else 0f
            else -> if (expanded) 1f else 0f
        }
    }

    /**
     * Get collapse animations (filtered when simplified mode is enabled)
     */
    fun getCollapseAnimations(): Map<String, COUISpringAnimation> {
        // In simplified high-end mode this getter has side effects: each call snaps icons, blur
        // and sub button alpha to the current state before returning a filtered copy. Otherwise it
        // returns the stored map itself.
        if (useSimplifiedExpandCollapseAnim && LauncherAnimConfig.isLevelAOrAPlus) {
            applySimplifiedScaleAlphaAndBlurTargets()
            return filterSimplifiedAnimations(collapseAnimations)
        }
        return collapseAnimations
    }

    /**
     * Get expand animations (filtered when simplified mode is enabled)
     */
    fun getExpandAnimations(): Map<String, COUISpringAnimation> {
        // Same behaviour as getCollapseAnimations, including the snap to the current state's
        // targets, applied to the expand map.
        if (useSimplifiedExpandCollapseAnim && LauncherAnimConfig.isLevelAOrAPlus) {
            applySimplifiedScaleAlphaAndBlurTargets()
            return filterSimplifiedAnimations(expandAnimations)
        }
        return expandAnimations
    }

    /**
     * Get reverse animations (filtered when simplified mode is enabled)
     */
    fun getReverseAnimations(): Map<String, COUISpringAnimation> {
        // Same behaviour again for reverse animations; only width and sub button position reverse
        // springs survive the filter.
        if (useSimplifiedExpandCollapseAnim && LauncherAnimConfig.isLevelAOrAPlus) {
            applySimplifiedScaleAlphaAndBlurTargets()
            return filterSimplifiedAnimations(reverseAnimations)
        }
        return reverseAnimations
    }

    /**
     * Linear interpolation that is not clamped: a spring overshoot carries through, so range 0.8
     * to 1.0 at progress 1.05 gives 1.01.
     */
    fun getTargetValueByProgress(rangeStart: Float, rangeEnd: Float, progress: Float): Float {
        return rangeStart + (rangeEnd - rangeStart) * progress
    }

    /**
     * Only affects later calls to the three getters; animations that are already built or running
     * are not rebuilt or cancelled.
     */
    fun setSimplifiedExpandCollapseAnimEnabled(enabled: Boolean) {
        this.useSimplifiedExpandCollapseAnim = enabled
    }

    /**
     * On expand the blur goes from 50 to 0 through LARGE2SMALL with response 0.5; on collapse it
     * goes from 0 back to 50 with response 0.3. Redrawing is left to host.setSubButtonsBlur.
     */
    private fun createHighEndSubButtonsBlurValueHolderAndAnims(isReverseAnim: Boolean = false) {
        if (isReverseAnim) {
            // Reverse animation: Create reverse animation for blur
            val (bounce, response, direction) = when(host.currentColorFilterState) {
                ColorFilterState.EXPANDED -> Triple(0f, 0.5f, LARGE2SMALL)
                ColorFilterState.COLLAPSED -> Triple(0f, 0.3f, SMALL2LARGE)
            }
            val blurProgress = getProgressOrDefault(KEY_SUB_BUTTONS_BLUR)
            val blurReverseAnim = createProgressAnimation(
                curProgress = blurProgress,
                bounce = bounce,
                response = response,
                valueChangeDirection = direction,
                progressValueHolder = subButtonsBlurValueHolder)
            reverseAnimations[KEY_SUB_BUTTONS_BLUR] = blurReverseAnim
        } else {
            // Normal animation: Initialize object and create normal expand/collapse animations for blur
            subButtonsBlurValueHolder = object : FloatValueHolder() {
                override fun setValue(value: Float) {
                    super.setValue(value)
                    animationProgresses[KEY_SUB_BUTTONS_BLUR] = value
                    host.setSubButtonsBlur(getTargetValueByProgress(0f, 50f, value))
                }
            }
            val blurExpandAnim = createProgressAnimation(
                bounce = 0f,
                response = 0.5f,
                valueChangeDirection = LARGE2SMALL,
                progressValueHolder = subButtonsBlurValueHolder)
            val blurCollapseAnim = createProgressAnimation(
                0f, 0.3f, SMALL2LARGE,
                progressValueHolder = subButtonsBlurValueHolder)
            expandAnimations[KEY_SUB_BUTTONS_BLUR] = blurExpandAnim
            collapseAnimations[KEY_SUB_BUTTONS_BLUR] = blurCollapseAnim
        }
    }

    /**
     * Passes 0f as the first createSpringForce argument for LARGE2SMALL and 1f otherwise.
     * curProgress goes into the same animation member that the other overload fills with its start
     * progress, so an interrupted animation resumes from the live value.
     */
    private fun createProgressAnimation(
        curProgress: Float,
        bounce: Float = 0f,
        response: Float = 0f,
        valueChangeDirection: AnimValueChangeDirection,
        minVisibleChange: Float = 0.001f,
        progressValueHolder: FloatValueHolder
    ): COUISpringAnimation {
        val forceFactory = SpringForceFactory.createSpringForce(
            if (valueChangeDirection == LARGE2SMALL) 0f
            else 1f,
            bounce, response)

        // Create SpringAnimation
        val springAnim = COUISpringAnimation(progressValueHolder)

        // minVisibleChange defaults to 0.001 for the expand, collapse and select springs; the
        // color update springs pass MINIUM_CHANGE, 0.01, instead.
        springAnim.k(minVisibleChange)
        springAnim.A = forceFactory
        springAnim.d = curProgress
        springAnim.e = true

        return springAnim
    }

    /**
     * Create a progress animation that starts from the end opposite to its direction's target
     */
    private fun createProgressAnimation(
        bounce: Float = 0f,
        response: Float = 0f,
        valueChangeDirection: AnimValueChangeDirection,
        minVisibleChange: Float = 0.001f,
        progressValueHolder: FloatValueHolder
    ): COUISpringAnimation {
        // LARGE2SMALL starts at 1 and ends at 0; SMALL2LARGE starts at 0 and ends at 1, whatever
        // progress the holder currently has.
        var finalProgress = 0f
        var startProgress = 1f
        if (valueChangeDirection != LARGE2SMALL) {
            startProgress = 0f
            finalProgress = 1f
        }
        val forceFactory = SpringForceFactory.createSpringForce(finalProgress, bounce, response)

        val springAnim = COUISpringAnimation(progressValueHolder)

        springAnim.k(minVisibleChange)
        springAnim.A = forceFactory
        springAnim.d = startProgress
        springAnim.e = true

        return springAnim
    }
}
