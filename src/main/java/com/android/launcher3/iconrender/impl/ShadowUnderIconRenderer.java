/*
 * Draws a fading shadow drawable below the host icon after the icon is drawn. The shadow's alpha
 * (0 to 1) and icon bounds live in a params object owned by the host view. setShadowVisible moves
 * to the main thread and either animates that alpha from its current value over 150 ms or sets it
 * at once; the animator's updates write the alpha back and invalidate the host. Drawing needs the
 * enabled flag and an alpha above 0. Each draw refreshes the icon bounds from the host, offsets by
 * the host's scroll and paints a shared cached drawable starting a fixed gap below the icon.
 */
package com.android.launcher3.iconrender.impl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;

import com.android.common.util.CacheUtils;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.IBubbleTextViewWrapper;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.iconrender.AbstractIconRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.icons.touch.ValidTouchAreaController;
import com.android.launcher3.model.data.ItemInfo;
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

/**
 * draw shadow under icon
 *
 */
public class ShadowUnderIconRenderer extends
        AbstractIconRenderer<ShadowUnderIconRenderer.ShadowUnderIconRenderParams>
        implements IShadowUnderIconRenderer {

    /**
     * Alpha differences smaller than this count as already at the target, so no animation starts.
     */
    private static final float ALPHA_THRESHOLD = 0.001f;
    private static final float VISIBILITY_THRESHOLD = 0.0f;
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;

    private static final String TAG = "ShadowUnderIconRenderer";
    private static final boolean DEBUG = false;
    /**
     * check is shadow is enabled, be drawn when this is true
     */
    private volatile boolean mEnableShadow;
    /**
     * the wrapper of the host BubbleTextView
     */
    private IBubbleTextViewWrapper mBubbleTextViewWrapper;
    /**
     * distance between icon and gradient shadow
     */
    private int mGapBetweenIconAndShadow;
    private int mDrawableWidth;
    /**
     * Maximum shadow height; the height actually drawn is capped by the space left in the clip.
     */
    private int mDrawableHeight;
    /**
     * animates the shadow alpha
     */
    private ValueAnimator mAlphaAnimator;

    public ShadowUnderIconRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
        if (renderManager != null) {
            // Exports this renderer under IShadowUnderIconRenderer so holders of the RenderManager
            // can toggle the shadow.
            renderManager.registerExport(IShadowUnderIconRenderer.class, this);
            mBubbleTextViewWrapper = renderManager.getHostView().getWrapper();
        } else {
            mBubbleTextViewWrapper = null;
        }

        final Resources resources
                = context.getResources();
        mGapBetweenIconAndShadow
                = resources.getDimensionPixelSize(R.dimen.shadow_under_BTV_gap);
        mDrawableWidth = resources.getDimensionPixelSize(R.dimen.shadow_under_BTV_width);
        mDrawableHeight = resources.getDimensionPixelSize(R.dimen.shadow_under_BTV_height);

        mAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlphaAnimator.setDuration(150);
        mAlphaAnimator.setInterpolator(new COUIMoveEaseInterpolator());
        // Each frame writes the animated value into the host-owned params and invalidates the
        // host, so the next draw uses the new alpha.
        mAlphaAnimator.addUpdateListener(valueAnimator -> {
            float alpha = (float) valueAnimator.getAnimatedValue();
            if (getParams() != null && renderManager != null) {
                getParams().alpha = alpha;
                if (renderManager.getHostView() != null) {
                    renderManager.getHostView().invalidate();
                }
            }
        });
    }

    @Override
    public void renderBeforeIconDrawn(Canvas canvas,
            RenderManager renderManager) {
        LogUtils.d(TAG, "renderBeforeIconDrawn");
    }

    @Override
    public void renderAfterIconDrawn(Canvas canvas,
            RenderManager renderManager) {
        LogUtils.d(TAG, "renderAfterIconDrawn");
        // Drawn after the icon, so the shadow is painted over whatever lies below the icon in that
        // region.
        drawShadowIfNecessary(canvas);
    }

    @Override
    public Drawable renderAsBitmapCover() {
        return null;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void resetShadowState() {
        mEnableShadow = false;
        // Only clears the flag and redraws; params.alpha is kept, so re-enabling shows the shadow
        // again at its previous alpha.
        mRenderManager.requestInvalidate();
    }

    @Override
    public boolean isShadowUnderIconEnable() {
        return mEnableShadow;
    }

    @Override
    public void setShadowUnderIconEnable(boolean enable) {
        mEnableShadow = enable;
    }

    @Override
    public void setShadowVisible(boolean visible, boolean animal) {
        LogUtils.d(TAG, "setShadowVisible " + this + ", visible: " + visible);
        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        // The null check runs before the thread switch, so a missing host is caught on the calling
        // thread.
        if (bubbleTextView == null) {
            LogUtils.e(TAG, "setShadowVisible: bubbleTextView is null");
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Re-posts itself with the same arguments so the animator and params are touched only
            // on the main thread.
            Executors.MAIN_EXECUTOR.getHandler().post(() -> setShadowVisible(visible, animal));
            return;
        }
        ShadowUnderIconRenderParams params = getParams();
        if (params == null) {
            LogUtils.e(TAG, "setShadowVisible: params is null");
            return;
        }
        float alpha = params.alpha;
        // Resolves to 1.0 when visible and 0.0 otherwise (255/255 and 0/255).
        float targetValue = visible ? (float) MAX_ALPHA / MAX_ALPHA : (float) MIN_ALPHA / MAX_ALPHA;
        // Cancelling first means a new fade starts from the alpha the last one stopped at. It also
        // runs when the check below returns early.
        cancelAlphaAnima();
        if (animal) {
            if (Math.abs(alpha - targetValue) < ALPHA_THRESHOLD) {
                return;
            }
            // For example, an alpha of 0.4 made visible animates 0.4 to 1 over 150 ms, while
            // 0.9995 made visible is within the threshold and stays as it is.
            mAlphaAnimator.setFloatValues(alpha, targetValue);
            mAlphaAnimator.start();
        } else {
            params.alpha = targetValue;
            mRenderManager.requestInvalidate();
        }
    }

    /**
     * whether the renderer should draw or not
     */
    @Override
    public boolean acceptDraw(final RenderManager renderManager,
            final BubbleTextView bubbleTextView,
            ShadowUnderIconRenderParams params) {
        if (bubbleTextView == null || params == null) {
            return false;
        }
        if (bubbleTextView.getVisibility() == View.INVISIBLE) {
            // An invisible host is invalidated and rejected, so no shadow is drawn while it is
            // hidden.
            bubbleTextView.invalidate();
            return false;
        }
        // A shadow that is enabled but fully faded still does not draw.
        return mEnableShadow && params.alpha > 0.0f;
    }

    @Override
    public boolean handleOnTouchEvent(BubbleTextView bubbleTextView, MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging outside the valid touch area stops any running fade at its current
                // alpha.
                if (!ValidTouchAreaController.isEventInValidTouchArea(mRenderManager.getHostView(),
                        event)) {
                    cancelAlphaAnima();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with more than one pointer, outside the valid area, or on a host laid out
                // horizontally also stops the fade.
                if (event.getPointerCount() > 1 || !ValidTouchAreaController.isEventInValidTouchArea(
                        mRenderManager.getHostView(), event) ||
                        mRenderManager.getHostView().mLayoutHorizontal) {
                    cancelAlphaAnima();
                }
                break;
            default:
        }
        // Never consumes the event, so other touch handling still runs.
        return false;
    }

    @Override
    public ShadowUnderIconRenderParams getParams() {
        // The host view owns the params, so every renderer call reads and writes the same object.
        return mRenderManager.getHostView().getShadowParams();
    }

    private void cancelAlphaAnima() {
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
    }

    /**
     * draw shadow
     */
    private void draw(Canvas canvas, ShadowUnderIconRenderParams shadowParams) {
        if (shadowParams == null || canvas == null) {
            LogUtils.e(TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }

        final Rect globalBtvBounds = getPositionForShadowUnderBTV(shadowParams.iconBounds,
                canvas.getClipBounds(), 0);
        // The height is capped by the space between the shadow's top and the clip's bottom.
        final int shadowDrawableHeight = Math.min(globalBtvBounds.height(),
                mDrawableHeight);

        // The shadow image rect
        final Rect shadowImageRect = new Rect(0, 0, shadowParams.iconBounds.width(),
                shadowDrawableHeight);
        // A shared cached drawable, so its bounds and alpha must be set on every draw.
        final Drawable shadowUnderIconDrawable
                = CacheUtils.INSTANCE.getShadowUnderIconDrawable();
        canvas.save();
        if (shadowUnderIconDrawable != null) {
            shadowUnderIconDrawable.setBounds(shadowImageRect);
            canvas.translate(globalBtvBounds.left, globalBtvBounds.top);
            // Converts alpha to 0–255, truncating: 0.5 gives 127.
            shadowUnderIconDrawable.setAlpha((int) (shadowParams.alpha * MAX_ALPHA));
            shadowUnderIconDrawable.draw(canvas);
        }
        // The save and restore keep the translation from leaking into later drawing.
        canvas.restore();
    }

    /**
     * draws shadow under the host icon if shadow params exist
     *
     * @param canvas The canvas to draw the bitmap on.
     */
    private void drawShadowIfNecessary(Canvas canvas) {
        if (getParams() == null) {
            LogUtils.e(TAG, "getParams() == null");
            return;
        }

        BubbleTextView clientBTV = mRenderManager.getHostView();
        // In super power mode the plain icon bounds are always used, even when the sprite
        // animation is on.
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()) {
            clientBTV.getIconBounds(getParams().iconBounds);
        } else {
            if (clientBTV instanceof OplusBubbleTextView) {
                final OplusBubbleTextView clientBTVForSpriteIcon = ((OplusBubbleTextView) clientBTV);
                if (clientBTVForSpriteIcon.mOPlusBtvExtV2.isSpiritAnimEnable()) {
                    RectF curArea = clientBTVForSpriteIcon.mOPlusBtvExtV2.getCurrentIconArea();
                    mRenderManager.getHostView().getIcon();
                    // While the sprite animation runs, the icon's current animated area is used,
                    // truncated to whole pixels, so the shadow follows the moving icon.
                    getParams().iconBounds.set((int) curArea.left, (int) curArea.top,
                            (int) curArea.right,
                            (int) curArea.bottom);
                } else {
                    clientBTV.getIconBounds(
                            getParams().iconBounds);
                }
            } else {
                clientBTV.getIconBounds(
                        getParams().iconBounds);
            }
        }

        int scrollX = clientBTV.getScrollX();
        int scrollY = clientBTV.getScrollY();
        // Shifting by the host's scroll lines the view-local icon bounds up with the scrolled
        // canvas; the same shift is undone after drawing.
        canvas.translate(scrollX, scrollY);

        draw(canvas, getParams());

        canvas.translate(-scrollX, -scrollY);
    }

    /**
     * Return a Rect which fits shadow under BTV.
     */
    private Rect getPositionForShadowUnderBTV(
            Rect bounds,
            Rect boundary, int paddingTop) {
        final Rect rect = new Rect();
        // With icon bounds (10, 10, 110, 110), a gap of 4 and a clip bottom of 150, the rect is
        // (10, 114, 110, 150), giving 36 px of available height.
        rect.set(bounds.left,
                bounds.bottom + mGapBetweenIconAndShadow,
                bounds.left + bounds.width(),
                boundary.bottom);
        return rect;
    }

    private boolean isAlphaAnimRunning() {
        if (mAlphaAnimator != null) {
            return mAlphaAnimator.isRunning();
        }
        return false;
    }

    /**
     * For items in container -100, returns whether the item's screen is the workspace's current
     * page. Otherwise, or when no launcher or workspace exists, the passed flag is returned
     * unchanged.
     */
    private static boolean isAnimate(ItemInfo itemInfo, boolean animate) {
        if (itemInfo == null) {
            return animate;
        }

        // -100 is the desktop container
        if (itemInfo.container == -100) {
            com.android.launcher.Launcher launcher =
                    (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (launcher != null) {
                OplusWorkspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    int page = workspace.getPageIndexForScreenId(itemInfo.screenId);
                    boolean pageMatch = page == workspace.mCurrentPage;
                    return pageMatch;
                }
            }
        }
        return animate;
    }

    /**
     * whether the toggle bar's top state is the layout state
     */
    private boolean isToggleBarLayoutState() {
        // Returns false as soon as the launcher, the toggle bar manager or its top state is
        // missing.
        com.android.launcher.Launcher launcher =
                (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return false;
        }
        ToggleBarManager dockHelper = launcher.getToggleBarManager();
        if (dockHelper == null) {
            return false;
        }
        ToggleBarBaseState topState = dockHelper.getTopState();
        if (topState == null) {
            return false;
        }
        return topState instanceof ToggleBarLayoutState;
    }

    public static class ShadowUnderIconRenderParams {

        /**
         * A constant of 1.0f; no code here reads it.
         */
        public static final float FLOAT_1 = 1.0f;

        @ViewDebug.ExportedProperty(category = "shadow under icon")
        public boolean leftAlign;
        @ViewDebug.ExportedProperty(category = "shadow under icon", formatToHexString = true)
        public int shadowColor;
        /**
         * Starts at 0, so the shadow stays hidden until setShadowVisible raises it. The setters
         * keep it between 0 and 1.
         */
        @ViewDebug.ExportedProperty(category = "shadow under icon")
        public float alpha = 0.0f;
        @ViewDebug.ExportedProperty(category = "shadow under icon")
        public float scale = 1.0f;
        /**
         * Overwritten on every draw from the host's current icon area, in view-local coordinates.
         */
        @ViewDebug.ExportedProperty(category = "shadow under icon")
        public Rect iconBounds = new Rect();
    }
}
