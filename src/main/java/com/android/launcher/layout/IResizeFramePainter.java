/*
 * Draws the resize frame of a resizable workspace item onto its host view's canvas: the outlined
 * rounded stroke, the corner handle arc and a backdrop blur on the frame's first child, and it
 * clips card and drag views to a rounded outline. Implementers supply the frame bounds, corner
 * radius and a ResizeFrameStrokeManager, and drawResizeFrame is the entry that calls the rest.
 * Depending on launcher state, it either only clips, or strokes the frame, then draws the handle,
 * then updates the blur. The static IVariableSizeHostViewBase.mParams is shared state holding the
 * active frame, blur radius and remove-blur animation; countBlurRadius writes it and
 * drawResizeFrame reads it.
 */
package com.android.launcher.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Debug;
import android.view.View;

import com.android.common.util.IconUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.graphics.OplusPath;
import com.oplus.graphics.OplusPathAdapter;

import java.lang.ref.Reference;
import java.util.Arrays;

/**
 * Mixin for host views; isRightHostView compares the stroke manager's host view with this, so an
 * implementer is expected to be that View itself.
 */
public interface IResizeFramePainter {
    String TAG = "IResizeFramePainter";

    /**
     * Whether to disable the resize frame
     */
    default boolean disableResizeFrame() {
        return false;
    }

    ResizeFrameStrokeManager getStrokeManager();

    void setStrokeManager(ResizeFrameStrokeManager strokeManager);

    /**
     * Method for drawing the resize Frame of the {@code v} ourselves
     */
    default void drawResizeFrame(Canvas c, Launcher launcher, ItemInfo info, final View v) {
        if (disableResizeFrame()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "drawResizeFrame return disableResizeFrame");
            }
            return;
        }
        if (!shouldDrawResizeFrame()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "drawResizeFrame return !shouldDrawResizeFrame");
            }
            return;
        }

        // Invalidates the shared frame on every host draw so that the frame redraws in step with
        // the host.
        if (IVariableSizeHostViewBase.mParams.mFrame != null) {
            IVariableSizeHostViewBase.mParams.mFrame.invalidate();
        }

        Rect itemRealFrame = getResizeFrameBounds();
        // Mirrors the bounds horizontally inside the view for RTL. Example: view width 200, left
        // 10, width 100 gives left 200-10-100 = 90 and right 200-10 = 190.
        if (Utilities.isRtl(launcher.getResources())) {
            itemRealFrame = new Rect(v.getWidth() - itemRealFrame.left - itemRealFrame.width(),
                    itemRealFrame.top,
                    v.getWidth() - itemRealFrame.left,
                    itemRealFrame.bottom);
        }

        if (ItemsRippleAnimator.isAnimating()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "ItemsRippleAnimator.isAnimating()");
            }
            return;
        }

        // Workspace scaling, overview, page preview, the toggle bar or a state switch only clip
        // the content to the rounded outline; no stroke, handle or blur is drawn.
        if(launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.OVERVIEW) || launcher.isInState(LauncherState.PAGE_PREVIEW) ||
                ((com.android.launcher.Launcher)launcher).getToggleBarManager().getWorkSpaceScaling() || launcher.getWorkspace().isSwitchingState()){
            clipSmoothRound(
                    c,
                    itemRealFrame,
                    v,
                    getResizeFrameRadius());
            return;
        }
        // The stroke is drawn only when a stroke manager exists, the item supports resizing and
        // this view is the manager's current host; otherwise it falls through to the final clip.
        if (getStrokeManager() != null && ItemResizeFrame.isSupportReSizeItemIcon(launcher, info) && isRightHostView()) {
            // Drag views and flexible folder icons never drive or apply the backdrop blur.
            boolean shouldCountBlurRadius = !(v instanceof OplusDragView || v instanceof FlexibleFolderIcon);
            float width = getStrokeManager().getMFrameStrokeWidth();
            // The stroke is centred on a path pushed outward by half its width, so the corner
            // radius grows by that half. Example: stroke 4 and radius 20 give 22.
            float itemFrameRadius = width / 2 + getResizeFrameRadius();
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.d(TAG, "drawResizeFrame: host = " + getStrokeManager().getHostView().getClass().getName() + ", width = " +
                        getStrokeManager().getMFrameStrokeWidth() + ", getStrokeManager() = " + getStrokeManager().hashCode() + ", itemFrameRadius = " + itemFrameRadius + ", itemRealFrame = " + itemRealFrame +
                        ", cwh = " + c.getWidth() + ", " + c.getHeight()
                        + ", caller = " + Debug.getCallers(10));
            }
            float handleStrokeWidth = getStrokeManager().getMHandleStrokeWidth();
            float strokeAlpha = getStrokeManager().getMStrokeAlpha();
            Paint paint = new Paint();
            paint.setStrokeWidth(width);
            int itemFrameColor = getItemFrameColor(launcher);
            paint.setColor(itemFrameColor);
            paint.setStyle(Paint.Style.STROKE);
            // Combines the animated stroke alpha with the colour's own alpha. Example: 0.5 times
            // 255 gives 127.
            paint.setAlpha((int) (getStrokeManager().getMStrokeAlpha() * Color.alpha(itemFrameColor)));
            RectF rectFView = new RectF(itemRealFrame);
            // Fitted round icon shapes take a separate outline with its own inset, radius and
            // smoothing.
            if (ItemResizeFrameAnimUtils.needFittingResizeFrame(info)
                    && (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius())) {
                drawOOSPath(c, info, paint, itemFrameRadius, rectFView, width);
            } else {
                // A negative inset enlarges the rect. Oval icons at animation level 4 grow by 0.4
                // of the stroke per side, others by half. With stroke 4 that is 1.6 px versus 2
                // px.
                if (IconUtils.isIconRadiusOval() && PlatformLevelUtils.isAnimationLevel(4)) {
                    rectFView.inset(-width * 0.4f, -width * 0.4f);
                } else {
                    rectFView.inset(-width / 2, -width / 2);
                }
                Path path = new Path();
                new OplusPath(path).addSmoothRoundRect(rectFView,
                        itemFrameRadius, itemFrameRadius,
                        info.hasExtendedGrids() ? 1.1f : LauncherIconConfig.getInstance().getSettingWeight(), Path.Direction.CCW);
                c.drawPath(path, paint);
            }

            if (drawHandleInView()) {
                drawResizeHandle(c, launcher, itemRealFrame, handleStrokeWidth, strokeAlpha, width, info);
            }

            if (shouldCountBlurRadius) {
                // Blur needs an open frame with at least one child, because the effect is set on
                // child 0.
                ItemResizeFrame frame = IVariableSizeHostViewBase.mParams.mFrame;
                if (frame != null && frame.getChildCount() > 0) {
                    if (itemRealFrame == null || IVariableSizeHostViewBase.mParams.mFrame.getBounds() == null) {
                        LogUtils.w(TAG, " itemRealFrame:" + itemRealFrame + " ItemResizeFrame.getBounds():" + IVariableSizeHostViewBase.mParams.mFrame.getBounds());
                        return;
                    }
                    View hostView = getStrokeManager().getHostView();
                    // Recomputes the blur when the host is not a card container. For a card
                    // container, it recomputes only when no convert animation is running and the
                    // frame is open. Otherwise the last stored radius is reused.
                    if (!(hostView instanceof WrapCardViewContainerBase) || !((WrapCardViewContainerBase) hostView).isInConvertAnim() && frame.isOpen()) {
                        countBlurRadius(itemRealFrame, info, v);
                    }
                    float blurRadius = IVariableSizeHostViewBase.mParams.mBlurRadius;

                    ResizeFrameStrokeManager resizeFrameStrokeManager = getStrokeManager();
                    if (resizeFrameStrokeManager != null) {
                        View strokeHostView = resizeFrameStrokeManager.getHostView();
                        if (strokeHostView instanceof IGainFocusOrHoverPainter) {
                            // A hovered or focused host turns the blur off for this draw without
                            // changing the stored radius.
                            if (((IGainFocusOrHoverPainter) strokeHostView).hasHoverFlag()) {
                                blurRadius = 0f;
                            }
                        }
                    }

                    // The stored radius in [0, 1] is scaled to a blur of 0 to 20 px, and 0 clears it. DECAL leaves
                    // pixels outside the source transparent.
                    RenderEffect blurEffect = blurRadius > 0f ? RenderEffect.createBlurEffect(blurRadius * 20, blurRadius * 20, Shader.TileMode.DECAL) : null;
                    frame.getChildAt(0).setBackdropRenderEffect(blurEffect);
                }
            }
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.d(TAG, "drawResizeFrame return getStrokeManager:" + getStrokeManager() + " info:" + info + " isRightHostView:" + isRightHostView());
            }
        }

        // Reached both after stroking and when the stroke was skipped, so the content is clipped
        // in either case.
        clipSmoothRound(
                c,
                itemRealFrame,
                v,
                getResizeFrameRadius());
    }

    /**
     * Ensures that only the view the stroke manager currently tracks draws the frame, so no other
     * host draws a second stroke.
     */
    private boolean isRightHostView() {
        return getStrokeManager() != null && getStrokeManager().getHostView() == this;
    }

    /**
     * Updates the backdrop blur radius of the resize frame according to how far the item is being resized.
     */
    private void countBlurRadius(Rect itemRealFrame, ItemInfo info, View view) {
        int frameWidth = itemRealFrame.width();
        IVariableSizeHostViewBase.ParametersOfHostView params = IVariableSizeHostViewBase.mParams;
        float sizeChange = Math.max(Math.abs(frameWidth - params.mFrame.getBounds().width()),
                Math.abs(itemRealFrame.height() - params.mFrame.getBounds().height()));
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.d(TAG, "countBlurRadius: mParams = " + params + ", itemRealFrame = " + itemRealFrame
                    + ", mParams.mFrame.getBounds() = " + params.mFrame.getBounds() + ", mParams = " + params);
        }
        Reference<?> removeBlurAnim = params.mRemoveBlurAnim;
        // The remove-blur animator is held through a Reference, so it is created again when
        // missing or already cleared.
        if (removeBlurAnim == null || removeBlurAnim.get() == null) {
            getStrokeManager().initBlurAnim(params, view);
        }
        boolean shouldUseBlurRadius = true;
        // This is the live-resize path. It applies when nothing blocks the animation, the resize
        // is not forced, and either no switch is in progress or the switch has finished with a
        // resize change.
        if (!params.mIsAnimBlock && !params.mIsForceResize
                && (!params.mSwitch || params.mItemView.finishSwitch() && params.mIsResizeChange)) {
            // While the fade-out animation runs, it is cancelled only if the new size-based radius
            // exceeds the current one. Otherwise the decaying value is kept and nothing is
            // written.
            if (params.mRemoveBlurAnim.get() != null && params.mRemoveBlurAnim.get().running) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, " mParams.removeBlurAnim.cancel()");
                }
                if (Math.abs(sizeChange / 40.0f) > params.mBlurRadius) {
                    params.mRemoveBlurAnim.get().cancel();
                } else {
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.d(TAG, "shouldUseBlurRadius false");
                    }
                    shouldUseBlurRadius = false;
                }
            }
            // Clears the flag so the fade-out can start again once live resizing stops.
            if (params.mIsRemoveBlurAnimRunning) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, " mParams.hasRemoveBlurAnim set false");
                }
                params.mIsRemoveBlurAnimRunning = false;
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.d(TAG, "countBlurRadius: setBlurRadius = " + Math.abs(sizeChange / 40.0f));
            }
            if (shouldUseBlurRadius) {
                params.setBlurRadius(Math.abs(sizeChange / 40.0f));
                float blurRadius = params.mBlurRadius;
                if (blurRadius >= 1.0f) {
                    params.setBlurRadius(1.0f);
                } else if (blurRadius <= 0.0f) {
                    params.setBlurRadius(0.0f);
                }
            }
        } else {
            // This holds while blocked, while the item view is missing, failed to load or is
            // mid-switch, and the resize is not forced. For a 1x1 item with a frame it holds only
            // when blocked.
            if ((params.mIsAnimBlock || params.mItemView == null || params.mItemView.loadNetWorkError()
                    || !params.mItemView.finishSwitch())
                    && !params.mIsForceResize
                    && (params.mIsAnimBlock || params.mFrame == null || info.getSpanX() != 1 || info.getSpanY() != 1)) {
                // An item view that is missing or has finished switching, with nothing blocking,
                // leaves the blur unchanged.
                if (!params.mIsAnimBlock && (params.mItemView == null || params.mItemView.finishSwitch())) {
                    return;
                }
                if (params.mIsRemoveBlurAnimRunning) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, " mParams.hasRemoveBlurAnim set false");
                    }
                    params.mIsRemoveBlurAnimRunning = false;
                    if (params.mRemoveBlurAnim.get() != null) {
                        params.mRemoveBlurAnim.get().cancel();
                    }
                }
                // Holds the blur at full strength, after stopping any fade-out, until the blocking
                // or switching ends.
                params.setBlurRadius(1.0f);
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.d(TAG, "countBlurRadius: condition 3: mParams.mIsAnimBlock:" + params.mIsAnimBlock);
                }
                return;
            }
            // Starts the fade-out once. The flag prevents a restart on each draw, and the running
            // check avoids starting it twice.
            if (!params.mIsRemoveBlurAnimRunning) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "countBlurRadius: condition 2 !mParams.mIsRemoveBlurAnimRunning");
                }
                params.mIsRemoveBlurAnimRunning = true;
                if (params.mRemoveBlurAnim.get() != null && !params.mRemoveBlurAnim.get().running) {
                    params.mRemoveBlurAnim.get().start();
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "countBlurRadius: condition 2: ");
                    }
                }
            }
        }
    }

    /**
     * Whether to draw resize Frame, and non-mandatory implementation
     */
    default boolean shouldDrawResizeFrame() {
        return true;
    }

    /**
     * Method for clipping the View using resize radius
     */
    private void clipSmoothRound(Canvas canvas, Rect targetRect, View view, float radius) {
        if (view instanceof WrapCardViewContainerBase && !((WrapCardViewContainerBase) view).getClipToOutline()
                || view instanceof OplusDragView) {
            canvas.clipPath(getCardDragClipPath(targetRect, radius));
        }
    }

    /**
     * Get the bounds of the resize frame
     */
    Rect getResizeFrameBounds();

    /**
     * Get the radius of the resize frame
     */
    float getResizeFrameRadius();

    /**
     * Method for drawing the resize handle of the {@code v} ourselves
     */
    default void drawResizeHandle(Canvas canvas, Launcher launcher, Rect itemRealFrame, float handleStrokeWidth,
                                  float strokeAlpha, float frameStrokeWidth, ItemInfo info) {
        float handleRadius = getResizeFrameRadius();
        float angle = getAngle(info);
        float offsetAngle = getOffsetAngle(info);
        // Fitted non-rectangular shapes keep the frame radius and animate the arc while the
        // frame's radius animation runs. Other items use a computed handle radius and a full
        // 90-degree arc.
        if (ItemResizeFrameAnimUtils.needFittingResizeFrame(info) &&
                (!IconUtils.isIconRadiusRectangle() || IconUtils.isOOSDefaultRoundRadius())) {
            if (IVariableSizeHostViewBase.mParams.mFrame != null && IVariableSizeHostViewBase.mParams.mFrame.getResizeFrameAnimManager() != null) {
                float[] anglePair = getAnglePair(info);
                angle = anglePair[0];
                offsetAngle = anglePair[1];
            }
        } else {
            handleRadius = ItemResizeFrameAnimUtils.getHandleRadius(launcher, info);

            if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
                LogUtils.d(TAG, "drawResizeHandle,handleRadius=" + handleRadius + ",offsetAngle=" + offsetAngle + ",angle=90.0");
            }
            angle = 90.0f;
        }

        Path handlePath = new Path();
        if (Utilities.isRtl(launcher.getResources())) {
            RectF sectorRectF = new RectF(
                    itemRealFrame.left,
                    itemRealFrame.bottom - handleRadius * 2,
                    itemRealFrame.left + handleRadius * 2,
                    itemRealFrame.bottom);
            sectorRectF.offset(-frameStrokeWidth / 2, frameStrokeWidth / 2);
            handlePath.reset();
            // In Android's arc angles, 90 is the bottom of the oval and sweeping positive moves
            // toward 180 at the left. With offset 20 and angle 50, the arc runs from 110 to 160.
            handlePath.addArc(sectorRectF, 90 + offsetAngle, angle);
        } else {
            RectF sectorRectF = new RectF(
                    itemRealFrame.right - handleRadius * 2,
                    itemRealFrame.bottom - handleRadius * 2,
                    itemRealFrame.right,
                    itemRealFrame.bottom);
            sectorRectF.offset(frameStrokeWidth / 2, frameStrokeWidth / 2);
            handlePath.reset();
            // Starting at 90 and sweeping negative moves toward 0 at the right. With offset 0 and
            // angle 90, the arc covers the whole bottom-right quarter.
            handlePath.addArc(sectorRectF, 90 - offsetAngle, -angle);
        }

        Paint handlePaint = new Paint();
        handlePaint.setStrokeWidth(handleStrokeWidth);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setColor(getHandleColor(launcher));
        handlePaint.setStyle(Paint.Style.STROKE);
        // While the load animation runs, the handle is fully opaque; otherwise it fades with the
        // stroke alpha.
        if (getStrokeManager() != null && getStrokeManager().isLoadAnimating()) {
            handlePaint.setAlpha(255);
        } else {
            handlePaint.setAlpha((int) (255 * strokeAlpha));
        }
        canvas.drawPath(handlePath, handlePaint);
    }

    default boolean drawHandleInView() {
        return true;
    }

    /**
     * Pushes the rect out by 0.2 of the stroke and adds 2 dp to the corner radius, then uses a
     * fixed smoothing of 1.1. Example: stroke 5 gives 1 px per side.
     */
    private void drawOOSPath(Canvas canvas, ItemInfo launcherItemInfo, Paint paint, float corner, RectF rectFView, float strokeWidth) {
        float padding = -strokeWidth * 0.2f;
        rectFView.inset(padding, padding);
        Path path = new Path();
        float radius = corner + Utilities.dpToPx(2f);
        new OplusPathAdapter(path, 1).addSmoothRoundRect(rectFView, radius, radius, 1.1f, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    /**
     * Color of the resize handle, depending on the wallpaper brightness.
     */
    private int getHandleColor(Context context) {
        return context.getColor(WallpaperResolver.isWorkspaceWpBright() ? R.color.item_resize_handle_bright_color : R.color.item_resize_handle_dark_color);
    }

    /**
     * Color of the resize Frame, depending on the wallpaper brightness.
     */
    private int getItemFrameColor(Context context) {
        return context.getColor(WallpaperResolver.isWorkspaceWpBright() ? R.color.item_resize_frame_bright_color : R.color.item_resize_frame_dark_color);
    }

    /**
     * Get the clip path used while dragging a card; empty by default.
     */
    default Path getCardDragClipPath(Rect targetRect, float radius) {
        Path cardDragClipPath = new Path();
        return cardDragClipPath;
    }

    /**
     * Arc sweep in degrees: 50 for the special 1x2 card and for small, fitted, round default-theme
     * icons; 70 for fitted, non-extended, oval default-theme icons; 90 otherwise.
     */
    private float getAngle(ItemInfo itemInfo) {
        if (is1x2OPExpCard(itemInfo)) {
            return 50;
        }

        if (IconUtils.isIconRadiusRound() && IconUtils.isSmallerThan2X2(itemInfo.getSpanX(), itemInfo.getSpanY())
                && LauncherIconConfig.getInstance().isDefaultTheme() && ItemResizeFrameAnimUtils.needFittingResizeFrame(itemInfo)) {
            return 50;
        } else if (IconUtils.isIconRadiusOval() && !itemInfo.hasExtendedGrids() && LauncherIconConfig.getInstance().isDefaultTheme() &&
                ItemResizeFrameAnimUtils.needFittingResizeFrame(itemInfo)) {
            return 70;
        } else {
            return 90;
        }
    }

    /**
     * Start offset in degrees that centres a shortened arc: 20 for the 1x2 card and small round
     * cases, 10 for the oval case and 0 for a full arc.
     */
    private float getOffsetAngle(ItemInfo itemInfo) {
        if (is1x2OPExpCard(itemInfo)) {
            return 20;
        }
        if (IconUtils.isIconRadiusRound() && IconUtils.isSmallerThan2X2(itemInfo.getSpanX(), itemInfo.getSpanY()) &&
                LauncherIconConfig.getInstance().isDefaultTheme() && ItemResizeFrameAnimUtils.needFittingResizeFrame(itemInfo)) {
            return 20;
        } else if (!IconUtils.isIconRadiusRound() && IconUtils.isIconRadiusOval() && !itemInfo.hasExtendedGrids() && LauncherIconConfig.getInstance().isDefaultTheme() &&
                ItemResizeFrameAnimUtils.needFittingResizeFrame(itemInfo)) {
            return 10;
        } else {
            return 0;
        }
    }

    /**
     * Interpolates sweep and offset between the shortened values and the full 90 and 0. Progress
     * is (current radius - start) / (end - start), clamped to [0, 1], or 0 when start equals end.
     * Example, for a round shape from 1x1 to 2x2 at progress 0.5: angle 50+40*0.5 = 70 and offset
     * 20-20*0.5 = 10.
     */
    private float[] getAnglePair(ItemInfo itemInfo) {
        float offsetAngle = getOffsetAngle(itemInfo);
        float offsetAngleToRound = 10.0f;
        float angleToRound = 70.0f;
        // Round shapes use 50/20 and others use 70/10. The direction follows crossing the 2x2 size
        // for round shapes, and crossing extended grids for others.
        if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
            offsetAngleToRound = 20.0f;
            angleToRound = 50.0f;
        }
        float angle;
        float radiusNow = getResizeFrameRadius();
        float startRadiusValue = IVariableSizeHostViewBase.mParams.mFrame.getResizeFrameAnimManager().getStartRadiusValue();
        float endRadiusValue = IVariableSizeHostViewBase.mParams.mFrame.getResizeFrameAnimManager().getEndRadiusValue();
        int[] spanXYNew = IVariableSizeHostViewBase.mParams.mFrame.getNewSpanXY();
        int[] spanXYOld = IVariableSizeHostViewBase.mParams.mFrame.getOldSpanXY();
        float realRadius = startRadiusValue == endRadiusValue ? 0f : Math.max(0, Math.min(1f, (radiusNow - startRadiusValue) / (endRadiusValue - startRadiusValue)));
        if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
            if (IconUtils.isSmallerThan2X2(spanXYOld[0], spanXYOld[1]) && !IconUtils.isSmallerThan2X2(spanXYNew[0], spanXYNew[1])) {
                angle = angleToRound + (90.0f - angleToRound) * realRadius;
                offsetAngle = offsetAngleToRound + (0f - offsetAngleToRound) * realRadius;
            } else if (!IconUtils.isSmallerThan2X2(spanXYOld[0], spanXYOld[1]) && IconUtils.isSmallerThan2X2(spanXYNew[0], spanXYNew[1])) {
                angle = 90.0f + (angleToRound - 90.0f) * realRadius;
                offsetAngle = 0f + (offsetAngleToRound - 0f) * realRadius;
            } else {
                // When the span does not cross the threshold, only the sweep is recomputed; the
                // offset keeps its getOffsetAngle value.
                angle = getAngle(itemInfo);
            }
        } else {
            if (!ItemInfo.hasExtendedGrids(spanXYOld[0], spanXYOld[1]) && ItemInfo.hasExtendedGrids(spanXYNew[0], spanXYNew[1])) {
                angle = angleToRound + (90.0f - angleToRound) * realRadius;
                offsetAngle = offsetAngleToRound + (0f - offsetAngleToRound) * realRadius;
            } else if (ItemInfo.hasExtendedGrids(spanXYOld[0], spanXYOld[1]) && !ItemInfo.hasExtendedGrids(spanXYNew[0], spanXYNew[1])) {
                angle = 90.0f + (angleToRound - 90.0f) * realRadius;
                offsetAngle = 0f + (offsetAngleToRound - 0f) * realRadius;
            } else {
                angle = getAngle(itemInfo);
            }
        }

        float[] pair = {angle, offsetAngle};
        if(LogUtilsConfig.DEBUG_ICON_RESIZE){
            LogUtils.d(TAG, "drawResizeHandle,handleRadius=" + radiusNow + ",start=" + startRadiusValue + ",end=" + endRadiusValue
                    + ",progress=" + realRadius + ",oldSpanXY=" + Arrays.toString(spanXYOld) + ",newSpan=" + Arrays.toString(spanXYNew)
                    + ",angle=" + angle + ",offsetAngle=" + offsetAngle);
        }
        return pair;
    }

    /**
     * 判断是否为1*2运营位的卡片
     */
    private boolean is1x2OPExpCard(ItemInfo itemInfo) {
        return (IconUtils.isOOSDefaultRoundRadius() && IconUtils.isMiddle(itemInfo.getSpanX(), itemInfo.getSpanY())) && itemInfo.itemType == 100;
    }

}
