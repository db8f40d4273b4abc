/*
 * Drives the spring scale animation of a DragView during drag-and-drop, sizing it against the
 * content of the drop target. animateDragViewScale reads the destination's content size through
 * getDestViewContentWidthAndHeight and getTargetViewContentRect. It reads the dragged content's
 * size from the drag surface or from getDragViewContentWidthAndHeight and getDragViewContentRect.
 * It then springs scaleX and scaleY toward an end scale on the view's spring helper, copying each
 * scaleX frame onto the SurfaceControl. getDragViewScaleAnimator sets up cached scale springs with
 * explicit start and end values and attaches listeners, while cancelDragViewScaleAnim and
 * resetDragViewScale stop the springs or set the scale directly.
 */
package com.android.launcher3.dragndrop

import android.graphics.Rect
import android.graphics.RectF
import android.view.SurfaceControl
import android.view.View
import android.widget.ImageView
import com.android.launcher3.Launcher
import com.android.launcher3.Workspace
import com.android.launcher3.WrapWidgetViewContainer
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.StackGroupDrawable
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.WidgetAlignUtils
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

/**
 * Holds no mutable state, only constants, so every call works from its arguments alone.
 */
object DragViewAnimHelper {
    private const val TAG: String = "DragViewAnimHelper"

    /**
     * When a drop is accepted, the dragged content shrinks to this fraction of the destination's
     * content size; it is also used directly as the end scale when no destination size is
     * available.
     */
    private val DRAG_VIEW_SCALE_ACCEPT = 0.85f
    /**
     * Passed as the spring type for both scale axes in getDragViewScaleAnimator.
     */
    private val DRAG_VIEW_TRANSLATION_SPRING =
        ViewSpringAnimationHelper.SpringType(0.0f, 0.5f)

    /**
     * Animates the drag view toward its accept scale when isAccept is true, or back to its
     * targetScale otherwise. Listeners are attached before the animations start, so the first
     * scaleX frame already reaches the surface.
     */
    @JvmStatic
    fun animateDragViewScale(
        pendingGroup: StackGroupView?,
        destView: View?,
        srcView: View?,
        dragView: DragView<*>?,
        isAccept: Boolean = false,
        launcher: Launcher? = null,
        dragSurfaceAnimHelper: DragSurfaceAnimHelper? = null,
        surfaceControl: SurfaceControl? = null
    ) {
        // A null drag view has nothing to animate.
        if (dragView == null) {
            return
        }
        val springAnimationHelper = dragView.springAnimationHelper
        // Without a spring helper no animation runs and the current scale stays as it is.
        if (springAnimationHelper == null) {
            return
        }
        // A pending stack group, when present, takes precedence over destView as the size
        // reference.
        val finalDestView = pendingGroup ?: destView
        var destViewContentWidthAndHeight: IntArray?
        if (finalDestView != null) {
            destViewContentWidthAndHeight = getDestViewContentWidthAndHeight(finalDestView, launcher)
        } else {
            destViewContentWidthAndHeight = null
        }
        var surfaceWidthAndHeight: FloatArray? = null
        if (dragSurfaceAnimHelper != null) {
            // The surface size is only queried when a surface helper was passed in.
            surfaceWidthAndHeight =
                dragSurfaceAnimHelper.getSurfaceWidthAndWidth(surfaceControl)
        }
        val dragContentWidthAndHeight =
            getDragViewContentWidthAndHeight(dragView, srcView, launcher)
        // This is null when launcher or its workspace is null, which counts as not false in the
        // check below.
        val isSystemCardDrag = launcher?.workspace?.isSystemCardDrag
        // The surface size wins only when it is known and the drag is explicitly not a system card
        // drag; in every other case, including a null launcher, the drag content size is used.
        val contentWidthAndHeight =
            if (surfaceWidthAndHeight != null && isSystemCardDrag == false) {
                surfaceWidthAndHeight
            } else {
                dragContentWidthAndHeight
            }
        val oldPivotX = dragView.pivotX
        val oldPivotY = dragView.pivotY
        // Without acceptance both axes simply return to the view's targetScale.
        var endScaleX = dragView.targetScale
        var endScaleY = dragView.targetScale
        if (isAccept) {
            if (destViewContentWidthAndHeight != null) {
                // For example, a destination of 200x100 and content of 400x100 give X =
                // 0.85*200/400 = 0.425 and Y = 0.85*100/100 = 0.85.
                endScaleX =
                    DRAG_VIEW_SCALE_ACCEPT * destViewContentWidthAndHeight[0] / contentWidthAndHeight[0]
                endScaleY =
                    DRAG_VIEW_SCALE_ACCEPT * destViewContentWidthAndHeight[1] / contentWidthAndHeight[1]
            } else {
                endScaleX = DRAG_VIEW_SCALE_ACCEPT
                endScaleY = DRAG_VIEW_SCALE_ACCEPT
            }
            // Taking the smaller factor keeps the scale uniform, so the content fits inside the
            // destination on both axes; in the example above both axes become 0.425.
            val endScale = Math.min(endScaleX, endScaleY)
            endScaleX = endScale
            endScaleY = endScale
        }
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG, "animateDragViewScale isAccept:" + isAccept +
                        ", fromScale:" + dragView.scaleX + "-" + dragView.scaleY + ", toScale:" + endScaleX + "-" + endScaleY +
                        ", isSpringAnimRunning:" + dragView.isSpringAnimRunning +
                        ", oldPivot:" + oldPivotX + "-" + oldPivotY +
                        ", destViewContentWidthAndHeight:" + (if (destViewContentWidthAndHeight != null) destViewContentWidthAndHeight.contentToString() else null) +
                        ", dragViewContentWidthAndHeight:" + contentWidthAndHeight.contentToString() +
                        ", surfaceWidthAndHeight:" + (if (surfaceWidthAndHeight != null) surfaceWidthAndHeight.contentToString() else null) +
                        ", dragContentWidthAndHeight:" + dragContentWidthAndHeight.contentToString() +
                        ", finalDestView:" + finalDestView + ", dragView:" + dragView +
                        ", dragSurfaceAnimHelper:" + dragSurfaceAnimHelper
            )
        }
        // This listener only logs the animation lifecycle when stack debugging is on; it changes
        // no state.
        springAnimationHelper.addListener(
            dragView,
            object : ViewSpringAnimationHelper.ViewSpringAnimSet.Listener() {
                public override fun onAnimationCancel(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "dragViewScaleAnimator isAccept:" + isAccept + " cancel!"
                        )
                    }
                }

                public override fun onAnimationEnd(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "dragViewScaleAnimator isAccept:" + isAccept + " end!"
                        )
                    }
                }

                public override fun onAnimationStart(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "dragViewScaleAnimator isAccept:" + isAccept + " start!"
                        )
                    }
                }

                public override fun onAnimationSuccess(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "dragViewScaleAnimator isAccept:" + isAccept + " success!"
                        )
                    }
                }
            })
        // 监听SCALE_X属性动画变化，同步设置DragView外部Surface对应X轴缩放的实现，确保DragView跟上层显示界面的缩放一致
        springAnimationHelper.addScaleXListener(dragView, null,
            COUIDynamicAnimation.OnAnimationUpdateListener { _, value, _ ->
                if (dragSurfaceAnimHelper != null) {
                    // Only scaleX frames trigger this call, so the Y value pushed to the surface
                    // is whatever dragView.scaleY reads at that moment.
                    dragSurfaceAnimHelper.updateDragViewScaleAnim(
                        value,
                        dragView.scaleY,
                        surfaceControl
                    )
                }
            })
        // Both axes spring independently toward the same uniform end scale when accepted.
        springAnimationHelper.animateScaleXToFinalPosition(dragView, endScaleX)
        springAnimationHelper.animateScaleYToFinalPosition(dragView, endScaleY)
    }

    /**
     * Stops any running spring scale animation on the drag view; a null view is ignored.
     */
    @JvmStatic
    fun cancelDragViewScaleAnim(dragView: DragView<*>?) {
        if (dragView == null) {
            return
        }
        dragView.cancelSpringAnim()
    }

    /**
     * 获取目标View的内容(不包括padding)占宽和高，具体参见{@link #getTargetViewContentRect(View, Launcher)}方法
     */
    @JvmStatic
    fun getDestViewContentWidthAndHeight(destView: View, launcher: Launcher?): IntArray {
        // Stays [0, 0] when the content rect is empty, so callers get zeros rather than a stale
        // size.
        val widthAndHeight = IntArray(2)
        val outRect = getTargetViewContentRect(destView, launcher)
        if (!outRect.isEmpty) {
            widthAndHeight[0] = outRect.width()
            widthAndHeight[1] = outRect.height()
        }
        if (LogUtilsConfig.DEBUG_STACK) {
            // The item view lookup is only used to build the debug message.
            val destItemView = StackUtils.Views.getItemView(destView)
            var destViewStr: String
            if (destItemView != null) {
                destViewStr =
                    "destItemView:" + destItemView + "--tag:" + destItemView.tag
            } else {
                destViewStr =
                    "destView:" + destView + "--tag:" + destView.tag
            }
            LogUtils.d(
                "STACK-StackGroupBackground", "getDestViewContentWidthAndHeight, widthAndHeight:" +
                        widthAndHeight.contentToString() + ", outRect:" + outRect + ", " + destViewStr
            )
        }
        return widthAndHeight
    }

    /**
     * 返回DragView内容contentView的内容矩形
     */
    @JvmStatic
    private fun getDragViewContentRect(
        contentView: View,
        srcView: View?,
        launcher: Launcher?
    ): RectF {
        // Stays empty when no branch below fills it, and the caller then keeps the measured size.
        val outRect = RectF()
        // For a widget host the rect comes from the workspace widget layout, which depends on the
        // span alignment; with no launcher the rect stays empty.
        if (contentView is CustomLauncherAppWidgetHostView) {
            val spanInfo = WidgetAlignUtils.isAlignSpan(contentView)
            launcher?.workspace?.getWidgetLayoutRect(contentView, spanInfo)?.let {
                outRect.set(it)
            }
        } else if (contentView is WrapWidgetViewContainer) {
            // Any exception from fetching the wrapped widget or its layout rect is logged, and the
            // empty rect is returned, so sizing falls back to the measured size.
            runCatching {
                val hostView = contentView.curWidgetView()
                val spanInfo = WidgetAlignUtils.isAlignSpan(hostView)
                launcher?.workspace?.getWidgetLayoutRect(hostView, spanInfo)?.let {
                    outRect.set(it)
                }
            }.onFailure { e ->
                LogUtils.w(
                    TAG,
                    "getDragViewContentRect WrapWidgetViewContainer failed, content=$contentView",
                    e
                )
            }
        } else if (contentView is ImageView) {
            val iv = contentView
            // The drawable type decides where the content bounds come from: the smart card, the
            // launcher card's bounds, or the stack group's content bounds.
            if (iv.getDrawable() is SmartCardDrawable) {
                outRect.set((iv.getDrawable() as SmartCardDrawable).cardContentRect)
            } else if (iv.getDrawable() is LauncherCardDrawable) {
                (iv.getDrawable() as LauncherCardDrawable).mCardView?.cardBounds?.let {
                    outRect.set(it)
                }
            } else if (iv.getDrawable() is StackGroupDrawable) {
                // If the drawable has no stack group view, stackRect stays empty and so does the
                // result.
                val stackRect = Rect()
                (iv.getDrawable() as StackGroupDrawable).mStackGroupView?.getGroupContentBounds(
                    stackRect
                )
                outRect.set(stackRect)
            } else if (srcView != null) {
                getTargetViewContentRect(srcView, launcher)?.let {
                    outRect.set(it)
                }
            }
        }
        return outRect
    }

    /**
     * 获取拖动view的内容(不包括padding)占宽和高
     */
    @JvmStatic
    fun getDragViewContentWidthAndHeight(
        dragView: DragView<*>,
        srcView: View?,
        launcher: Launcher?
    ): FloatArray {
        // Starts from the drag view's measured size; only an OplusDragView can replace it with its
        // content size.
        val widthAndHeight =
            floatArrayOf(dragView.measuredWidth.toFloat(), dragView.measuredHeight.toFloat())
        // 特殊处理OplusDragView下的contentView，计算大小用contentView占宽和高
        if (dragView is OplusDragView) {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(
                    TAG, "getDragViewContentWidthAndHeight widthAndHeight:" + widthAndHeight.contentToString() +
                            ", contentView:" + dragView.getContentView() + ", srcView:" + srcView
                )
            }
            val outRect = getDragViewContentRect(dragView.getContentView(), srcView, launcher)
            // Only a non-empty rect replaces the measured size, so a failed or unmatched lookup
            // keeps measuredWidth and measuredHeight.
            if (outRect != null && !outRect.isEmpty) {
                widthAndHeight[0] = outRect.width()
                widthAndHeight[1] = outRect.height()
            }
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(
                    TAG,
                    "getDragViewContentWidthAndHeight widthAndHeight:" + widthAndHeight.contentToString()
                            + ", outRect:" + outRect
                )
            }
        }
        return widthAndHeight
    }

    /**
     * Returns the content bounds of a drop or source view, choosing the source by the first
     * matching type in this order. Views matching none of the types fall back to a padding-offset
     * rect.
     */
    private fun getTargetViewContentRect(targetView: View, launcher: Launcher?): Rect {
        val outRect = Rect()
        if (targetView is LauncherCardView) {
            outRect.set(targetView.cardBounds)
        } else if (targetView is StackGroupView) {
            targetView.getGroupContentBounds(outRect)
        } else if (targetView is CustomLauncherAppWidgetHostView) {
            val spanInfo = WidgetAlignUtils.isAlignSpan(targetView)
            // With no launcher or workspace, or a null layout rect, the result stays empty.
            launcher?.workspace?.getWidgetLayoutRect(targetView, spanInfo)?.let {
                outRect.set(it)
            }
        } else if (targetView is DraggableView) {
            (targetView as DraggableView).getWorkspaceVisualDragBounds(outRect)
        } else {
            // The rect is shifted by the padding but keeps the full measured size; padding 8 and a
            // measured size of 100x80 give (8, 8, 108, 88), whose width and height are 100 and 80.
            outRect.set(
                targetView.paddingLeft,
                targetView.paddingTop,
                targetView.paddingLeft + targetView.measuredWidth,
                targetView.paddingTop + targetView.measuredHeight
            )
        }
        return outRect
    }

    /**
     * Sets both axes straight to targetScale without animating; a null view is ignored.
     */
    @JvmStatic
    fun resetDragViewScale(dragView: DragView<*>?) {
        if (dragView != null) {
            dragView.scaleX = dragView.targetScale
            dragView.scaleY = dragView.targetScale
        }
    }

    /**
     * Builds the scale springs for a drag view from explicit start and end values and attaches the
     * given or default listeners; a null drag view does nothing.
     */
    @JvmStatic
    fun getDragViewScaleAnimator(
        springAnimationHelper: ViewSpringAnimationHelper,
        dragView: DragView<*>?,
        startScaleX: Float,
        startScaleY: Float,
        endScaleX: Float,
        endScaleY: Float,
        listener: ViewSpringAnimationHelper.ViewSpringAnimSet.Listener? = null,
        scaleXUpdateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null
    ) {
        if (dragView == null) {
            return
        }
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG, ("getDragViewScaleAnimator startScale:" + startScaleX + "-" + startScaleY + ", endScale:" + endScaleX + "-" + endScaleY +
                        ", currentScale:" + dragView.scaleX + "-" + dragView.scaleY)
            )
        }
        // The with block puts the helper's view extension functions in scope; each one gets or
        // caches the scale spring for that axis on this view.
        with(springAnimationHelper) {
            dragView.getOrCacheSpringScaleXAnim(startScaleX, endScaleX, DRAG_VIEW_TRANSLATION_SPRING)
            dragView.getOrCacheSpringScaleYAnim(startScaleY, endScaleY, DRAG_VIEW_TRANSLATION_SPRING)
        }
        // A caller-supplied listener replaces the default, which only logs lifecycle events.
        val tmpListener: ViewSpringAnimationHelper.ViewSpringAnimSet.Listener =
            listener ?: object : ViewSpringAnimationHelper.ViewSpringAnimSet.Listener() {
                override fun onAnimationCancel(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(TAG, "dragView scale animator cancel!")
                    }
                }

                override fun onAnimationEnd(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(TAG, "dragView scale animator end!")
                    }
                }

                override fun onAnimationStart(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(TAG, "dragView scale animator start!")
                    }
                }

                override fun onAnimationSuccess(view: View) {
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(TAG, "dragView scale animator success!")
                    }
                }
            }
        springAnimationHelper.addListener(dragView, tmpListener)
        // The end listener tells apart a canceled run and a finished one in the debug log, while
        // the optional update listener is passed through unchanged to receive scaleX frames.
        springAnimationHelper.addScaleXListener(
            dragView,
            COUIDynamicAnimation.OnAnimationEndListener { _, isCanceled, _, _ ->
                if (LogUtilsConfig.DEBUG_STACK) {
                    LogUtils.d(
                        TAG,
                        "dragView scaleX animator " + (if (isCanceled) "canceled!" else "end!")
                    )
                }
            },
            scaleXUpdateListener
        )
    }
}
