/*
 * Animates a folder icon's preview background from its old cell footprint to its new one when the
 * folder is resized. buildConvertAnim records the starting offset, radius and size, then lets
 * doPreviewSpringAnim lay out the target so the end values can be read back. It fills one
 * ConvertBgParams that every spring mutates each frame. A single combined spring is used unless
 * isConvertUseAdjustResponse is set, in which case separate size, radius and title-alpha springs
 * take direction-dependent responses. Listeners on the shared set toggle FolderManager's animating
 * flag, persist the folder info, and restore drawable, dot and indicator state when the set ends.
 */
package com.android.launcher3.folder.resizeanimaton

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.launcher.SpringForceFactory
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.LayerNormalDrawable
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.quickstep.utils.TracePrintUtil

object ResizeFolderByMenuAnimUtils {
    /**
     * Background and size responses swap between directions: the background uses 0.5 when growing
     * and 0.62 when shrinking, while icon size uses 0.62 when growing and 0.5 when shrinking.
     */
    private const val RESIZE_BACKGROUND_SPRING_RESPONSE_TO_BIG_BY_MENU = 0.5f
    private const val RESIZE_BACKGROUND_SPRING_RESPONSE_TO_SMALL_BY_MENU = 0.62f
    private const val RESIZE_SIZE_SPRING_RESPONSE_TO_BIG_BY_MENU = 0.62f
    private const val RESIZE_SIZE_SPRING_RESPONSE_TO_SMALL_BY_MENU = 0.5f
    private const val RESIZE_SIZE_SPRING_RESPONSE_BY_MENU = 0.56f
    const val RESIZE_SIZE_SPRING_BOUNCE_BY_MENU = 0.25f
    private const val RESIZE_FOLDER_TITLE_ALPHA_SPRING_TO_SMALL_RESPONSE = 1.5f
    private const val RESIZE_FOLDER_TITLE_ALPHA_SPRING_TO_BIG_RESPONSE = 1.0f
    /**
     * Per-step offset that adjustIconSpringResponse adds to or subtracts from the base size
     * response for each row or column away from the first preview slot.
     */
    private const val RESPONSE_ADJUST_BASE = 0.03f


    /**
     * Staggers the spring response by grid distance from the first slot. Example:
     * mFolderMaxColOrRow 3, maxNumItemsInPreview 9, index 4, shrinking gives indexX 1, indexY 1,
     * so 0.03 * 2 + 0.5 = 0.56. Growing gives -0.03 * 2 + 0.62 = 0.56. mFolderMaxColOrRow must be
     * non-zero because it is used as a divisor.
     */
    @JvmStatic
    fun adjustIconSpringResponse(index: Int, isToSmall: Boolean, info: FolderInfo): Float {
        val spanX = info.mFolderMaxColOrRow
        val spanY: Int = info.maxNumItemsInPreview
        // Shrinking adds the offset and growing subtracts it, so the responses spread away from
        // their base values in opposite directions.
        val ratio = if (isToSmall) 1 else -1
        val start = if (isToSmall) RESIZE_SIZE_SPRING_RESPONSE_TO_SMALL_BY_MENU else RESIZE_SIZE_SPRING_RESPONSE_TO_BIG_BY_MENU
        val resultPos = RESPONSE_ADJUST_BASE * ratio
        val finalPos = spanY - 1
        // An index beyond the preview capacity is clamped to the last preview slot, so overflow
        // items share its response.
        val currentPos = minOf(index, finalPos)
        val indexX = currentPos % spanX
        val indexY = currentPos / spanX
        return resultPos * (indexY + indexX) + start
    }

    /**
     * Runs the resize conversion for one folder icon. originalCell and targetCell are [x, y] cell
     * coordinates. bounce and response are passed only to doPreviewSpringAnim. resizeState selects
     * the direction on the adjusted path.
     */
    @JvmStatic
    fun buildConvertAnim(
        folderIcon: FlexibleFolderIcon,
        originalCell: IntArray, targetCell: IntArray, cellLayout: CellLayout,
        endRunnable: Runnable?,
        resizeState: Int,
        bounce: Float,
        response: Float,
    ) {
        folderIcon.mResizeState = resizeState
        // mResizeState is already written before this early return, so a non-Launcher context
        // leaves that state set without starting any animation.
        val launcher = BaseActivity.fromContext(folderIcon.context) as? Launcher ?: return
        val folderInfo = folderIcon.info
        val finalX = folderIcon.previewBackground.offsetX.toFloat()
        val finalY = folderIcon.previewBackground.offsetY.toFloat()
        // The start offset is the cell delta times cell size. Example: originalCell [1,2],
        // targetCell [0,2] and cellWidth 200 give cellTransX 200 and transY 0. In RTL this becomes
        // -200.
        val cellTransX = (originalCell[0] - targetCell[0]).toFloat() * cellLayout.cellWidth
        val transY = (originalCell[1] - targetCell[1]).toFloat() * cellLayout.cellHeight
        val transX = if (Utilities.isRtl(folderIcon.resources)) -cellTransX else cellTransX
        folderIcon.mFolderTransX = transX
        folderIcon.mFolderTransY = transY
        val initX = finalX + transX
        val initY = finalY + transY
        val initRadius = folderIcon.previewBackground.backgroundRadius
        val initSizeX = folderIcon.previewBackground.getScaleSize(true)
        val initSizeY = folderIcon.previewBackground.getScaleSize(false)
        folderIcon.inConvertAnim = true
        // Closes open floating views of the given type without animating them.
        AbstractFloatingView.closeOpenViews(launcher, false, 0x2000000)
        folderIcon.applyItemInfoToIconParams()
        val convertSpringAnim = ResizeSpringAnimationSet()
        // The preview springs are added to convertSpringAnim instead of starting on their own, so
        // they start together with the background springs at startAnimations.
        folderIcon.doPreviewSpringAnim(folderInfo.spanX, folderInfo.spanY, 0F, 0F, false, convertSpringAnim, bounce, response, true)
        val endX = folderIcon.previewBackground.offsetX.toFloat()
        val endY = folderIcon.previewBackground.offsetY.toFloat()
        val endRadius = folderIcon.previewBackground.backgroundRadius
        val endSizeX = folderIcon.previewBackground.getScaleSize(true).toFloat()
        val endSizeY = folderIcon.previewBackground.getScaleSize(false).toFloat()
        // This single object is stored on the icon and mutated by every frame setter. The end
        // listener compares identity to decide whether to clear it.
        val params = ConvertBgParams(initRadius, initSizeX, initSizeY, initX, initY, 0F, 0F)
        folderIcon.bgParams = params
        if (!folderIcon.isConvertUseAdjustResponse) {
            doNormalConvertAnim(
                folderIcon, endRunnable, convertSpringAnim, params, launcher,
                ConvertAnimParams(
                    transX,
                    transY,
                    initX,
                    initY,
                    initRadius,
                    endRadius,
                    initSizeX,
                    endSizeX,
                    initSizeY,
                    endSizeY,
                    endX,
                    endY
                )
            )
            return
        }
        val isMenuToSmall = resizeState == ResizeStateByMenu.TO_SMALL.state
        // Only an RTL shrink keeps the horizontal offset. This path never animates the
        // translation, so the value set here holds for the whole run.
        if (Utilities.isRtl(folderIcon.resources) && isMenuToSmall) {
            params.updateTrans(transX, 0f)
        } else {
            params.updateTrans(0f, 0f)
        }

        val bgAnimResponse = if (isMenuToSmall) {
            RESIZE_BACKGROUND_SPRING_RESPONSE_TO_SMALL_BY_MENU
        } else {
            RESIZE_BACKGROUND_SPRING_RESPONSE_TO_BIG_BY_MENU
        }
        val titleAlphaResponse = if (isMenuToSmall) {
            RESIZE_FOLDER_TITLE_ALPHA_SPRING_TO_SMALL_RESPONSE
        } else {
            RESIZE_FOLDER_TITLE_ALPHA_SPRING_TO_BIG_RESPONSE
        }
        // 背景Size
        createConvertAnim(bgAnimResponse, object : FloatValueHolder() {
            // Each setter maps the spring value with Utilities.mapRange from the init to the end
            // value. For example, initSizeX 100, endSizeX 200 and value 0.5 give 150. Sizes are
            // truncated to Int.
            override fun setValue(value: Float) {
                super.setValue(value)
                // The radius is left out here because it has its own spring below with a different
                // response.
                params.updateBgWithoutRadius(
                    Utilities.mapRange(value, initSizeX.toFloat(), endSizeX).toInt(),
                    Utilities.mapRange(value, initSizeY.toFloat(), endSizeY).toInt(),
                    Utilities.mapRange(value, initX, endX),
                    Utilities.mapRange(value, initY, endY)
                )
                // The radius setter does not invalidate, so its changes are drawn when this or
                // another invalidation happens.
                folderIcon.invalidate()
            }
        }, convertSpringAnim, "backgroundSpringAnim")
        // 背景圆角半径
        createConvertAnim(RESIZE_SIZE_SPRING_RESPONSE_BY_MENU, object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                params.updateRadiusByMenu(Utilities.mapRange(value, initRadius, endRadius))
            }
        }, convertSpringAnim, "radiusSpringAnim")


        // The title alpha spring is not part of convertSpringAnim. It is started only from
        // onAnimStart, and the set's end listener does not wait for it.
        val titleAlphaAnim = createFolderTitleAnim(titleAlphaResponse, object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                folderIcon.folderName.alpha = value
            }
        })

        convertSpringAnim.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                // The animating flag is raised before the database write and the clipping and dot
                // changes.
                FolderManager.setIsFolderConvertAnimating(true)
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
                FolderManager.updateDatabase(launcher, folderInfo)
                super.onAnimStart()
                folderIcon.setClipChildren(false)
                folderIcon.forceHideParamsDot(true)
                folderIcon.supportClick = false
                // The title fade is skipped while the indicator is showing.
                if (!folderIcon.indicatorShowing) {
                    titleAlphaAnim.v()
                }
            }

            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float,
            ) {
                // This cleanup runs whether or not the set was canceled.
                folderIcon.inConvertAnim = false
                if (endRunnable != null) {
                    endRunnable.run()
                }
                // bgParams is cleared only if it is still the object created here, so a newer
                // conversion that replaced it keeps its own. The exception is when the resize
                // frame is hidden, in which case it is cleared regardless.
                if (params === folderIcon.bgParams || !folderIcon.mIsResizeFrameShow) {
                    folderIcon.bgParams = null
                }
                folderIcon.previewItemManager.recreateCurrentPage()
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
                folderIcon.forceHideParamsDot(false)
                folderIcon.updateIndicator()
                FolderManager.setIsFolderConvertAnimating(false)
                folderIcon.supportClick = true
                // These resets make the next conversion take the normal path in the default state
                // unless a caller sets them again.
                folderIcon.isConvertUseAdjustResponse = false
                folderIcon.mResizeState = ResizeStateByMenu.DEFAULT.state
                folderIcon.previewBackground.mBgView.visibility = View.VISIBLE
                // The final radius is written into the drawable itself, so it survives after
                // bgParams is cleared.
                if (folderIcon.previewBackground.mBgDrawable is GradientDrawable) {
                    (folderIcon.previewBackground.mBgDrawable as GradientDrawable).setCornerRadius(endRadius)
                } else if (folderIcon.previewBackground.mBgDrawable is LayerBlurDrawable) {
                    (folderIcon.previewBackground.mBgDrawable as LayerBlurDrawable)
                        .setCornerRadius(endRadius, true, folderIcon.info)
                }
            }
        })
        val bgDrawable = folderIcon.previewBackground.mBgDrawable
        if (bgDrawable is LayerNormalDrawable) {
            bgDrawable.starDrawableAlphaAnim(true)
        }
        // Starts every spring in the set, including those added by doPreviewSpringAnim.
        convertSpringAnim.startAnimations()
    }

    /**
     * Builds an unstarted spring with fixed first arguments 1.0 and 0.25 and the given response.
     * It is not added to any set, so the caller must start it.
     */
    @JvmStatic
    private fun createFolderTitleAnim(response: Float, bgAnimListener: FloatValueHolder): COUISpringAnimation {
        val spring = SpringForceFactory.create(1.0f, 0.25f, response)
        val springAnim = COUISpringAnimation(bgAnimListener)
        springAnim.m(0F)
        springAnim.A = spring
        springAnim.k(0.00390625f)
        return springAnim
    }

    /**
     * Uses the same spring setup as the title spring, but with the menu bounce constant. It
     * registers the spring under tagName; each caller here passes a distinct tag.
     */
    @JvmStatic
    private fun createConvertAnim(
        response: Float,
        animListener: FloatValueHolder,
        convertSpringAnim: ResizeSpringAnimationSet,
        tagName: String,
    ) {
        val spring = SpringForceFactory.create(1.0f, RESIZE_SIZE_SPRING_BOUNCE_BY_MENU, response)
        val springAnim = COUISpringAnimation(animListener)
        springAnim.m(0F)
        springAnim.A = spring
        springAnim.k(0.00390625f)
        convertSpringAnim.addAnimationWithTag(springAnim, tagName)
    }

    /**
     * Holds the start and end values for the normal path. Start sizes are Int from getScaleSize,
     * while end sizes are Float.
     */
    data class ConvertAnimParams(
        val transX: Float, val transY: Float,
        val initX: Float, val initY: Float,
        val initRadius: Float, val toRadius: Float,
        val initSizeX: Int, val toSizeX: Float,
        val initSizeY: Int, val toSizeY: Float,
        val toX: Float, val toY: Float,
    )

    /**
     * Drives radius, size, position and translation from one spring with fixed values 0.15 and
     * 0.45, ignoring the menu constants. The translation eases from transX and transY back to
     * zero.
     */
    @JvmStatic
    private fun doNormalConvertAnim(
        folderIcon: FlexibleFolderIcon,
        endRunnable: Runnable?,
        convertSpringAnim: ResizeSpringAnimationSet,
        bgParams: ConvertBgParams,
        launcher: Launcher,
        params: ConvertAnimParams,
    ) {
        val convertAnim = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                bgParams.updateBg(
                    Utilities.mapRange(value, params.initRadius, params.toRadius),
                    Utilities.mapRange(value, params.initSizeX.toFloat(), params.toSizeX).toInt(),
                    Utilities.mapRange(value, params.initSizeY.toFloat(), params.toSizeY).toInt(),
                    Utilities.mapRange(value, params.initX, params.toX),
                    Utilities.mapRange(value, params.initY, params.toY)
                )
                // When both offsets are zero, the translation is not touched, so it keeps the
                // zeros ConvertBgParams was built with.
                if (params.transX != 0f || params.transY != 0f) {
                    bgParams.updateTrans(
                        Utilities.mapRange(value, params.transX, 0f),
                        Utilities.mapRange(value, params.transY, 0f)
                    )
                }
                folderIcon.invalidate()
            }
        }
        val spring = SpringForceFactory.create(1.0f, 0.15f, 0.45f)
        val springAnim = COUISpringAnimation(convertAnim)
        springAnim.m(0F)
        springAnim.A = spring
        springAnim.k(0.00390625f)
        convertSpringAnim.addAnimationWithTag(springAnim, "pageSpringAnim")
        /**
         * Unlike the adjusted path, this listener does not change clipping or supportClick, and it
         * leaves mResizeState and isConvertUseAdjustResponse as they were.
         */
        convertSpringAnim.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                FolderManager.setIsFolderConvertAnimating(true)
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
                FolderManager.updateDatabase(launcher, folderIcon.info)
                super.onAnimStart()
                folderIcon.forceHideParamsDot(true)
            }

            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float,
            ) {
                folderIcon.inConvertAnim = false
                if (endRunnable != null) {
                    endRunnable.run()
                }
                // The same identity check as the adjusted path: only this run's bgParams is
                // cleared, unless the resize frame is hidden.
                if (bgParams === folderIcon.bgParams || !folderIcon.mIsResizeFrameShow) {
                    folderIcon.bgParams = null
                }
                folderIcon.previewBackground.mBgView.visibility = View.VISIBLE
                if (folderIcon.previewBackground.mBgDrawable is GradientDrawable) {
                    (folderIcon.previewBackground.mBgDrawable as GradientDrawable).setCornerRadius(params.toRadius)
                } else if (folderIcon.previewBackground.mBgDrawable is LayerBlurDrawable) {
                    (folderIcon.previewBackground.mBgDrawable as LayerBlurDrawable)
                        .setCornerRadius(params.toRadius, true, folderIcon.info)
                }
                val iconsRect = folderIcon.previewBackground.mIconsRect
                folderIcon.previewItemManager.recreateCurrentPage()
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
                folderIcon.forceHideParamsDot(false)
                folderIcon.updateIndicator()
                FolderManager.setIsFolderConvertAnimating(false)
            }
        })
        val bgDrawable = folderIcon.previewBackground.mBgDrawable
        if (bgDrawable is LayerNormalDrawable) {
            bgDrawable.starDrawableAlphaAnim(true)
        }
        /**
         * Starts the combined spring together with the preview springs that buildConvertAnim added
         * to the same set.
         */
        convertSpringAnim.startAnimations()
    }

}
