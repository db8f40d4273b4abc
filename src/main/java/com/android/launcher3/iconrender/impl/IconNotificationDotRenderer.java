/*
 * Draws a notification dot or number badge on a launcher icon after the icon itself is drawn, as
 * one renderer attached to the host view's render manager and exported under the notification-dot
 * interface. Badge changes come in through applyColorDotState. It refreshes the host's DotInfo
 * from the activity, picks a dot renderer for the icon's location (taskbar, hotseat or workspace),
 * and then either sets the dot's scale or springs it toward 0 or 1. The draw params belong to the
 * host view, so the scale and alpha written by spring callbacks, the force-hide path and the reset
 * methods are what drawDotIfNecessary reads on the next invalidate. The renderer holds at most one
 * scale spring and one alpha spring, and each animate call replaces the one it holds.
 * drawDotIfNecessary returns without drawing while no dot renderer has been chosen.
 */
package com.android.launcher3.iconrender.impl;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.common.util.RenderNodeHelper;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.IBubbleTextViewWrapper;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusAppFilter;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dot.OplusCategoryDotInfo;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.iconrender.AbstractIconRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.icons.OplusDotRenderer;
import com.android.launcher3.icons.touch.ValidTouchAreaController;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContainerView;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContext;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;

import java.util.ArrayList;

/**
 * Registers itself with the render manager under the dot export interface at construction, so the
 * host and other renderers can reach its apply and animate methods through that interface.
 */
public class IconNotificationDotRenderer extends AbstractIconRenderer<DotRenderer.DrawParams>
        implements IIconNotificationDotExport {

    private static final String TAG = "OplusIconNotificationDotRenderer";
    private static final boolean DEBUG = false;
    /**
     * Alpha runs on a 0 to 255 scale here, unlike scale, which runs from 0 to 1.
     */
    private static final int MAX_ALPHA = 255;
    /**
     * Also serves as the zero alpha in updateDotaAlphaWhenFolderUnfold's early-return check.
     */
    private static final float MIN_SCALE = 0.0f;
    private static final float MAX_SCALE = 1.0f;
    /**
     * Passed to the spring force of the scale animation started by animateDotScale.
     */
    private static final float SCALE_RESPONSE = 0.3f;
    /**
     * Passed to the spring force of the alpha animation started by animateDotAlpha.
     */
    private static final float ALPHA_RESPONSE = 0.2f;
    /**
     * Returned by priority(), the largest int value.
     */
    private static final int PRIORITY = Integer.MAX_VALUE;
    private static final long PRESS_ANIMATION_DOT_DURATION = 100;
    /**
     * Number-badge scale used when the host belongs to a taskbar activity and its wrapper reports
     * display 2; every other case uses 1.
     */
    private static final float ICON_SCALE_ON_TASKBAR = 0.89f;

    /**
     * Exposes the shared params' alpha as an animatable property; the setter ignores a null
     * renderer and requests an invalidate after every write so the new alpha reaches the screen.
     */
    private static final Property<IconNotificationDotRenderer, Float> DOT_ALPHA_PROPERTY =
            new Property<>(Float.TYPE, "dotAlpha") {
                @Override
                public Float get(IconNotificationDotRenderer dotRenderer) {
                    return dotRenderer.getParams().alpha;
                }

                @Override
                public void set(IconNotificationDotRenderer dotRenderer, Float alpha) {
                    if (dotRenderer != null) {
                        dotRenderer.getParams().alpha = alpha;
                        dotRenderer.mRenderManager.requestInvalidate();
                    }
                }
            };
    /**
     * Spring for the dot's alpha; null when none is held. The end listener and the touch handler
     * both reset it, and isDotAnimRunning reads it.
     */
    private COUISpringAnimation mDotAlphaSpringAnim;
    /**
     * Spring for the dot's scale; its end listener sets the field back to null.
     */
    private COUISpringAnimation mDotScaleSpringAnim;
    /**
     * Renderer for the icon's current location; null until an apply method or drawDotIfNecessary
     * picks one, and drawing does nothing while it is null.
     */
    private OplusDotRenderer mDotRenderer;
    /**
     * Params of the select-state renderer, looked up lazily on the first draw; once found they are
     * kept for the renderer's lifetime.
     */
    private SwitchStateRenderer.SelectIconDrawParams mSelectIconDrawParams;

    /**
     * Wrapper of the host view; null when constructed without a render manager, which is why most
     * paths check it before use.
     */
    private IBubbleTextViewWrapper mBubbleTextViewWrapper;

    /**
     * A null render manager skips export registration and leaves the wrapper null.
     */
    public IconNotificationDotRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
        if (renderManager != null) {
            renderManager.registerExport(IIconNotificationDotExport.class, this);
            mBubbleTextViewWrapper = renderManager.getHostView().getWrapper();
        } else {
            mBubbleTextViewWrapper = null;
        }
    }

    /**
     * The params object is owned by the host view, so values written here are the same ones the
     * host returns from getDotParams.
     */
    @Override
    public DotRenderer.DrawParams getParams() {
        return mRenderManager.getHostView().getDotParams();
    }

    /**
     * Draws only outside the toggle-bar layout and arrange states, when no resize frame is shown,
     * when the display is not 12, and when the icon is visible. A force-hidden dot is allowed only
     * while its animation runs. The dot must either exist or still have a scale above 0, so a dot
     * whose info was just removed, for example at scale 0.4 mid-disappear, is still drawn until it
     * reaches 0.
     */
    @Override
    public boolean acceptDraw(RenderManager renderManager, BubbleTextView bubbleTextView, DotRenderer.DrawParams params) {
        Launcher launcher = CommonUtils.getLauncher();
        boolean toggleBarLayoutState = isToggleBarLayoutState();
        return !toggleBarLayoutState && (launcher == null || !launcher.inToggleBarArrangeState())
                && !bubbleTextView.mIsResizeFrameShow
                && (bubbleTextView.getWrapper().getDisplay() != 12)
                && (this.mBubbleTextViewWrapper == null || this.mBubbleTextViewWrapper.getIsIconVisible())
                && (!bubbleTextView.mForceHideDot || isDotAnimRunning())
                && (bubbleTextView.hasDot() || params != null && params.scale > 0.0F);
    }

    @Override
    public void renderAfterIconDrawn(Canvas canvas, RenderManager renderManager) {
        // With the dot's own render node enabled, drawing is recorded into that node between begin
        // and end recording. This lets updateDotaAlphaWhenFolderUnfold fade the node without
        // redrawing, and endRecording must follow every beginRecording.
        if (mRenderManager.getHostView() != null && mRenderManager.getHostView().getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)) {
            RenderNodeHelper helper = RenderNodeHelper.INSTANCE;
            drawDotIfNecessary(helper.beginRecording(canvas, mRenderManager.getHostView(),
                    mRenderManager.getHostView().getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)));
            helper.endRecording(canvas, mRenderManager.getHostView(),
                    mRenderManager.getHostView().getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT));
        } else {
            drawDotIfNecessary(canvas);
        }
    }

    /**
     * Nothing is drawn beneath the icon.
     */
    @Override
    public void renderBeforeIconDrawn(Canvas canvas, RenderManager renderManager) {

    }

    @Override
    public Drawable renderAsBitmapCover() {
        // Provides no bitmap cover.
        return null;
    }

    @Override
    public  int priority() {
        return PRIORITY;
    }

    /**
     * Restores full alpha and scale directly; running springs are left alone, and their update
     * listeners will overwrite these values on their next frame.
     */
    @Override
    public void resetPressAnimState() {
        getParams().alpha = MAX_ALPHA;
        getParams().scale = MAX_SCALE;
    }

    @Override
    public void updateDotaAlphaWhenFolderUnfold(float alpha) {
        if (getParams().alpha == MIN_SCALE && getParams().scale == MIN_SCALE) {
            return;
        }
        getParams().alpha = (int) (alpha * MAX_ALPHA);
        if (mRenderManager.getHostView() != null && mRenderManager.getHostView().getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)) {
            // The render node gets the raw fraction, not the 0 to 255 value.
            RenderNodeHelper.INSTANCE.setRenderNodeAlpha(mRenderManager.getHostView().getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT), alpha, mRenderManager.getHostView());
        }
    }

    @Override
    public boolean handleOnTouchEvent(BubbleTextView view, MotionEvent event) {
        if (event != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (event.getPointerCount() > 1
                        || !ValidTouchAreaController.isEventInValidTouchArea(mRenderManager.getHostView(), event)
                        || mRenderManager.getHostView().mLayoutHorizontal) {
                    clearDotAlphaAnima();
                }
            } else if (action == MotionEvent.ACTION_MOVE
                    && !ValidTouchAreaController.isEventInValidTouchArea(mRenderManager.getHostView(), event)) {
                clearDotAlphaAnima();
            }
        }
        return false;
    }

    @Override
    public void forceHideDot(boolean forceHide, boolean animate) {
        OplusDragView dragView = null;
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && launcher.getDragController() != null &&
                launcher.getDragController().isDragViewShowing() && launcher.getDragLayer() != null) {
            View view = launcher.getDragLayer().findViewById(R.id.desktop_drag_view);
            if (view instanceof OplusDragView) {
                dragView = (OplusDragView) view;
            }
        }
        if (dragView == null) {
            oldForceHideDot(forceHide, animate);
            return;
        }
        View bubbleTextView = mRenderManager.getHostView();
        if (bubbleTextView != null && bubbleTextView.getTag() != null && bubbleTextView.getTag() instanceof AppInfo) {
            oldForceHideDot(forceHide, animate);
        } else {
            // Plain assignment replaces any runnable stored by an earlier call, so only the latest
            // forceHide and animate pair is kept.
            dragView.dettachHideDotRunnale = () -> oldForceHideDot(forceHide, animate);
        }
    }

    private void oldForceHideDot(boolean forceHide, boolean animate) {
        // Sets the host's force-hide flag and moves the dot to match, returning early when the
        // flag already equals forceHide.
        boolean shouldUpdateColorDot;
        final BubbleTextView bubbleTextView;

        bubbleTextView = mRenderManager.getHostView();
        shouldUpdateColorDot = bubbleTextView.mForceHideDot;

        if (mBubbleTextViewWrapper != null) {
            mBubbleTextViewWrapper.getIsIconVisible();
        }

        // An unchanged flag means the dot is already in the requested state, so nothing is
        // restarted.
        if (shouldUpdateColorDot == forceHide) {
            return;
        }
        // The flag is written before the animated branch checks for a DotInfo, so it changes even
        // when that branch returns without animating.
        bubbleTextView.mForceHideDot = forceHide;
        // Hiding targets scale 0 and alpha 0; showing targets scale 1 and alpha 255.
        float endScale = forceHide ? MIN_SCALE : MAX_SCALE;
        float dotAlpha = forceHide ? 0f : 255f;
        if (!animate) {
            // The springs and the host's scale animation are only touched when a wrapper exists.
            if (mBubbleTextViewWrapper != null) {
                mBubbleTextViewWrapper.cancelDotScaleAnim();
                cancelScaleAlphaAnim();
                cancelDotAlphaAnim();
            }
            // Only scale is set in the non-animated path; alpha keeps whatever value it had.
            final DotRenderer.DrawParams dotParams = getParams();
            if (forceHide) {
                dotParams.scale = MIN_SCALE;
            } else {
                dotParams.scale = MAX_SCALE;
            }
            mRenderManager.requestInvalidate();
        } else {
            if (!bubbleTextView.hasDot()) {
                LogUtils.d("Badge", TAG, "ERROR!! bubbletextview's Dotinfo is null");
                return;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "endScale = " + endScale);
            }
            // Only dot and number badge types animate; for any other type the flag changes without
            // moving the dot. The first argument does not set the start value:
            // animateDotScale(1.0f, 0) starts from the current scale and uses only the last value,
            // 0, as its target.
            if (forceHide) {
                if (bubbleTextView.mDotInfo.canShowDot()) {
                    animateDotScale(1.0f, endScale);
                    animateDotAlpha(1.0f, dotAlpha);
                } else if (bubbleTextView.mDotInfo.canShowBadgeNumber()) {
                    animateDotScale(1.0f, endScale);
                    animateDotAlpha(1.0f, dotAlpha);
                }
            } else {
                if (bubbleTextView.mDotInfo.canShowDot()) {
                    animateDotScale(0.0f, endScale);
                    animateDotAlpha(0.0f, dotAlpha);
                } else if (bubbleTextView.mDotInfo.canShowBadgeNumber()) {
                    animateDotScale(0.0f, endScale);
                    animateDotAlpha(0.0f, dotAlpha);
                }
            }
        }
    }

    /**
     * True only while an alpha spring is held and either that spring is running or the host's
     * scale animator is running; a running host animator with no alpha spring gives false.
     */
    private boolean isDotAnimRunning() {
        Animator animator = mRenderManager.getHostView().mDotScaleAnim;
        return mDotAlphaSpringAnim != null
                && (mDotAlphaSpringAnim.running || animator != null && animator.isRunning());
    }

    /**
     * Unlike cancelDotAlphaAnim, this also drops the reference, so isDotAnimRunning reports false
     * afterwards.
     */
    private void clearDotAlphaAnima() {
        if (mDotAlphaSpringAnim != null) {
            mDotAlphaSpringAnim.c();
            mDotAlphaSpringAnim = null;
        }
    }

    /**
     * Keeps the reference; only the spring's end listener or a later animate call replaces it.
     */
    private void cancelScaleAlphaAnim() {
        if (mDotScaleSpringAnim != null) {
            mDotScaleSpringAnim.c();
        }
    }

    @Override
    public void animateDotScale(float... dotScales) {
        DotRenderer.DrawParams dotParams = getParams();
        // Logs up to five caller frames on every call, without a loggable check.
        LogUtils.d(TAG, "animateDotScale" +
                ": scale = " + dotParams.scale + ", dotScales = " + dotScales[dotScales.length - 1] +
                ", caller = " + Debug.getCallers(5));
        if (mDotScaleSpringAnim != null) {
            mDotScaleSpringAnim.c();
        }
        mDotScaleSpringAnim = new COUISpringAnimation(new FloatValueHolder(dotParams.scale));
        final COUISpringForce springForce = new COUISpringForce(dotScales[dotScales.length - 1]);
        springForce.a(0);
        springForce.d(SCALE_RESPONSE);
        mDotScaleSpringAnim.t(springForce);
        mDotScaleSpringAnim.k(0.002f);
        // The end listener clears the field so a later call starts with no held spring.
        mDotScaleSpringAnim.a((animation, canceled, value, velocity) -> mDotScaleSpringAnim = null);
        // Each frame writes the spring value into the shared params and invalidates, which is how
        // the animation reaches drawDotIfNecessary.
        mDotScaleSpringAnim.b((animation, value, velocity) -> {
            getParams().scale = value;
            mRenderManager.requestInvalidate();
        });
        mDotScaleSpringAnim.v();
    }

    @Override
    public void animateDotAlpha(final float... dotAlphas) {
        LogUtils.d(TAG, "animateDotAlpha: caller =  " + Debug.getCallers(5));
        cancelDotAlphaAnim();
        mDotAlphaSpringAnim = new COUISpringAnimation(new FloatValueHolder(getParams().alpha));
        final COUISpringForce springForce = new COUISpringForce(dotAlphas[dotAlphas.length - 1]);
        springForce.a(0.0f);
        springForce.d(ALPHA_RESPONSE);
        mDotAlphaSpringAnim.t(springForce);
        mDotAlphaSpringAnim.k(0.00390625f);
        mDotAlphaSpringAnim.a(new COUIDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
                clearDotAlphaSpringAnim(IconNotificationDotRenderer.this);
            }
        });
        mDotAlphaSpringAnim.b((animation, value, velocity) -> {
            getParams().alpha = value;
            mRenderManager.requestInvalidate();
        });
        mDotAlphaSpringAnim.v();
    }

    private void cancelDotAlphaAnim() {
        if (mDotAlphaSpringAnim != null) {
            mDotAlphaSpringAnim.c();
        }
    }

    @Override
    public void animateDotScaleForFingerClearBadge(float response, float dampingRatio) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateDotScaleForFingerClearBadge: " +
                    "response = " + response + ", bounce = " + dampingRatio +
                    ", caller = " + Debug.getCallers(5));
        }
        if (mDotScaleSpringAnim != null) {
            mDotScaleSpringAnim.c();
        }
        mDotScaleSpringAnim = new COUISpringAnimation(new FloatValueHolder(getParams().scale));
        final COUISpringForce springForce = new COUISpringForce(0f);
        springForce.a(dampingRatio);
        springForce.d(response);
        mDotScaleSpringAnim.t(springForce);
        mDotScaleSpringAnim.k(0.002f);
        mDotScaleSpringAnim.a((animation, canceled, value, velocity) -> mDotScaleSpringAnim = null);
        mDotScaleSpringAnim.b((animation, value, velocity) ->
                updateDotScaleFromClearAnim(this, animation, value, velocity));
        mDotScaleSpringAnim.v();
    }

    @Override
    public void animateDotAlphaForFingerClearBadge(float response, float dampingRatio) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateDotAlphaForFingerClearBadge: " +
                    "response = " + response + ", bounce = " + dampingRatio +
                    ", caller = " + Debug.getCallers(5));
        }
        if (mDotScaleSpringAnim != null) {
            mDotScaleSpringAnim.c();
            mDotScaleSpringAnim = null;
        }
        cancelDotAlphaAnim();

        float alpha = getParams().alpha;
        if (alpha > 0) {
            mDotAlphaSpringAnim = new COUISpringAnimation(new FloatValueHolder(alpha));
            final COUISpringForce springForce = new COUISpringForce(0f);
            springForce.a(dampingRatio);
            springForce.d(response);
            mDotAlphaSpringAnim.t(springForce);
            mDotAlphaSpringAnim.k(0.00390625f);
            mDotAlphaSpringAnim.a(((animation, canceled, value, velocity) ->
                    mDotAlphaSpringAnim = null));
            mDotAlphaSpringAnim.b((animation, value, velocity) -> {
                getParams().alpha = value;
                mRenderManager.requestInvalidate();
            });
            mDotAlphaSpringAnim.v();
        }
    }

    @Override
    public void animateDotScaleAndAlphaForFingerClearBadge(float response, float dampingRatio) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateDotScaleAndAlphaForFingerClearBadge: " +
                    "response = " + response + ", bounce = " + dampingRatio +
                    ", caller = " + Debug.getCallers(5));
        }
        if (mDotScaleSpringAnim != null) {
            mDotScaleSpringAnim.c();
            mDotScaleSpringAnim = null;
        }
        cancelDotAlphaAnim();

        float scale = getParams().scale;
        float alpha = getParams().alpha;
        if (scale > 0) {
            mDotScaleSpringAnim = new COUISpringAnimation(new FloatValueHolder(scale));
            final COUISpringForce springForce = new COUISpringForce(0f);
            springForce.a(dampingRatio);
            springForce.d(response);
            mDotScaleSpringAnim.t(springForce);
            mDotScaleSpringAnim.k(0.002f);
            mDotScaleSpringAnim.a((animation, canceled, value, velocity) -> mDotScaleSpringAnim = null);
            mDotScaleSpringAnim.b((animation, value, velocity) ->
                    updateDotScaleForClearAnim(this, animation, value, velocity));
            mDotScaleSpringAnim.v();
        }
        if (alpha > 0) {
            mDotAlphaSpringAnim = new COUISpringAnimation(new FloatValueHolder(alpha));
            final COUISpringForce springForce = new COUISpringForce(0f);
            springForce.a(dampingRatio);
            springForce.d(response);
            mDotAlphaSpringAnim.t(springForce);
            mDotAlphaSpringAnim.k(0.00390625f);
            mDotAlphaSpringAnim.a(((animation, canceled, value, velocity) ->
                    mDotAlphaSpringAnim = null));
            mDotAlphaSpringAnim.b((animation, value, velocity) -> {
                getParams().alpha = value;
                mRenderManager.requestInvalidate();
            });
            mDotAlphaSpringAnim.v();
        }
    }

    /**
     * Handles a number badge. The old state counts as a number only if its type was 1 and its
     * scale is still above 0. The scale animates only when visibility flips and the host is shown
     * or holds category info. Example: a color dot (type 2) becoming a number gives wasNumber
     * false and isNumber true, so the scale springs to 1. A number staying a number gives false
     * for the XOR, so the scale is set to 1 directly.
     */
    private void applyBadgeNumberState(ItemInfo info, int oldBadgeType, int newBadgeType, final boolean animate) {
        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        final DotRenderer.DrawParams params = getParams();
        final DotInfo dotInfo = bubbleTextView.mDotInfo;
        // isAnimate is consulted only when animate is true; it can turn true into false but never
        // false into true.
        final boolean animateForDeviceVisible = animate ? isAnimate(info, animate) : animate;
        // badge type 1: number badge
        final boolean wasNumber = oldBadgeType == 1 && params.scale > MIN_SCALE;
        final boolean isNumber = dotInfo != null && dotInfo.canShowBadgeNumber();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG, "applyBadgeNumberState: oldBadgeType: " + oldBadgeType +
                    ", newBadgeType: " + newBadgeType +
                    ", wasBadgeNumber: " + wasNumber +
                    ", isBadgeNumber: " + isNumber +
                    ", oldAnimate: " + animate +
                    "animate = " + animateForDeviceVisible
            );
        }

        final float newScale = isNumber ? MAX_SCALE : MIN_SCALE;
        if (wasNumber || isNumber) {

            if (animateForDeviceVisible && (wasNumber ^ isNumber) &&
                    (bubbleTextView.isShown() || isInCategory())) {
                animateDotScale(newScale);
            } else {
                // If the AnimatorSet is running,
                // update the dot's scale when the AnimatorSet ends, or the animation of the dot scale
                // won't happen.
                if (bubbleTextView.mDotScaleAnim != null && bubbleTextView.mDotScaleAnim.isRunning()) {
                    bubbleTextView.mOPlusBtvExtV2.setCallBackForDotScale(() -> {
                        params.scale = newScale;
                        mRenderManager.requestInvalidate();
                    });
                } else {
                    if (mBubbleTextViewWrapper != null) {
                        mBubbleTextViewWrapper.cancelDotScaleAnim();
                    }
                    params.scale = newScale;
                    mRenderManager.requestInvalidate();
                }
            }

        } else if (oldBadgeType != newBadgeType) {
            params.scale = MIN_SCALE;
            mRenderManager.requestInvalidate();
        }

        // Category updates pass a null info, so they never change the content description.
        if (info != null && info.contentDescription != null) {
            if (bubbleTextView.hasDot() && dotInfo != null && dotInfo.canShowBadgeNumber()) {
                int count = dotInfo.getNumberCount();
                // Without a wrapper, the description is left as it was rather than reset to the
                // plain label.
                if (mBubbleTextViewWrapper != null) {
                    bubbleTextView.setContentDescription(mBubbleTextViewWrapper.getAppLabelPluralString(
                            info.contentDescription.toString(), count));
                }
            } else {
                bubbleTextView.setContentDescription(info.contentDescription);
            }
        }
    }

    /**
     * Mirrors applyBadgeNumberState for the color dot (type 2), using the notification count
     * instead of the number count in the description; the force-hide flag is only logged here.
     */
    private void applyColorDotBadgeState(ItemInfo info, int oldBadgeType, int newBadgeType, final boolean animate) {
        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        final DotRenderer.DrawParams params = getParams();
        final DotInfo dotInfo = bubbleTextView.mDotInfo;
        final boolean forceHideDot = bubbleTextView.mForceHideDot;
        final boolean animateForDeviceVisible = animate ? isAnimate(info, animate) : animate;
        // badge type 2: color dot
        final boolean wasDotted = oldBadgeType == 2 && params.scale > MIN_SCALE;
        final boolean isDotted = dotInfo != null && dotInfo.canShowDot();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG, "applyColorDotBadgeState: oldBadgeType: " + oldBadgeType +
                    ", newBadgeType: " + newBadgeType +
                    ", wasDotted: " + wasDotted +
                    ", isDotted: " + isDotted +
                    ", oldAnimate: " + animate +
                    ", animate = " + animateForDeviceVisible +
                    ", mForceHideDot = " + forceHideDot);
        }

        final float newScale = isDotted ? MAX_SCALE : MIN_SCALE;
        if (wasDotted || isDotted) {

            if (animateForDeviceVisible && (wasDotted ^ isDotted) &&
                    (bubbleTextView.isShown() || isInCategory())) {
                animateDotScale(newScale);
            } else {
                // If the AnimatorSet is running,
                // update the dot's scale when the AnimatorSet ends, or the animation of the dot scale
                // won't happen.
                if (bubbleTextView.mDotScaleAnim != null && bubbleTextView.mDotScaleAnim.isRunning()) {
                    bubbleTextView.mOPlusBtvExtV2.setCallBackForDotScale(() -> {
                        params.scale = newScale;
                        mRenderManager.requestInvalidate();
                    });
                } else {
                    if (mBubbleTextViewWrapper != null) {
                        mBubbleTextViewWrapper.cancelDotScaleAnim();
                    }
                    params.scale = newScale;
                    mRenderManager.requestInvalidate();
                }
            }
        } else if (oldBadgeType != newBadgeType) {
            params.scale = MIN_SCALE;
            mRenderManager.requestInvalidate();
        }

        if (info != null && info.contentDescription != null) {
            if (bubbleTextView.hasDot() && dotInfo != null && dotInfo.canShowDot()) {
                int count = dotInfo.getNotificationCount();
                if (mBubbleTextViewWrapper != null) {
                    bubbleTextView.setContentDescription(mBubbleTextViewWrapper.getAppLabelPluralString(
                            info.contentDescription.toString(), count));
                }
            } else {
                bubbleTextView.setContentDescription(info.contentDescription);
            }
        }
    }

    private void applyColorDotStateForShortcut(ItemInfo info, final boolean animate) {
        // Unlike the app path, a hidden-dot component returns here before anything changes, so an
        // existing dot keeps its scale rather than springing away.
        if (OplusAppFilter.isHideDot(mContext, info.getTargetComponent())) {
            return;
        }
        final BubbleTextView bubbleTextView = mRenderManager.getHostView();

        // Hosts tagged with AppInfo inside the taskbar all-apps context never show dots.
        if (bubbleTextView.getTag() instanceof AppInfo
                && bubbleTextView.getContext() instanceof OplusTaskbarAllAppsContext) {
            return;
        }

        DotInfo dotInfo = bubbleTextView.mDotInfo;
        ActivityContext mActivity = mBubbleTextViewWrapper != null ? mBubbleTextViewWrapper.getActivity() : null;
        final DotRenderer.DrawParams params = getParams();
        // The old type is read before the DotInfo is refreshed, so the apply methods compare the
        // previous state with the new one.
        final int oldBadgeType = dotInfo == null ? 0 : (dotInfo.getBadgeType());

        // Without an activity, the host keeps its previous DotInfo and the renderer stays
        // unchanged.
        if (mActivity != null) {
            dotInfo = mActivity.getDotInfoForItem(info);
            bubbleTextView.mDotInfo = dotInfo;
            if (bubbleTextView.getContext() instanceof TaskbarActivityContext
                    && (bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 5)) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererTaskbar();
            } else if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererHotseat();
            } else {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererWorkSpace();
            }
        }

        final int newBadgeType = dotInfo == null ? 0 : (dotInfo.getBadgeType());
        
        // Alpha is reset to full before branching, so an earlier fade does not leave a returning
        // dot invisible.
        params.alpha = MAX_ALPHA;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG,"applyColorDotState -- this: " + info.getTargetComponent() +
                    "/user:" + info.user +
                    ", oldBadgeType = " + oldBadgeType +
                    ", mDotInfo = " + dotInfo +
                    ", newBadgeType = " + newBadgeType +
                    ", current dot scale = " + params.scale);
        }

        switch (newBadgeType) {
            case 2: // color dot
                applyColorDotBadgeState(info, oldBadgeType, newBadgeType, animate);
                break;
            case 1: // number badge
                applyBadgeNumberState(info, oldBadgeType, newBadgeType, animate);
                break;
            // With no badge, the dot springs to scale 0 if it is visible or the host has a scale
            // animator; otherwise a plain invalidate is enough.
            case 0: // no badge
                // after dot disappear animation end, it will stop.
                if (bubbleTextView.mDotScaleAnim != null || params.scale > MIN_SCALE) {
                    animateDotScale(MIN_SCALE);
                } else {
                    mRenderManager.requestInvalidate();
                }
                break;
            default:
                LogUtils.w("Badge", TAG,"applyColorDotStates -- illegal badge type: " + newBadgeType);
        }

    }

    @Override
    public void applyColorDotState(ItemInfo info, final boolean animate) {

        // AppInfo items inside the taskbar all-apps context return without any update.
        if ((info instanceof AppInfo) && (mRenderManager.getHostView().getContext() instanceof OplusTaskbarAllAppsContext)) {
            // if info instanceof AppInfo and is in allapp, no need to check the dot
            return;
        }
        // Shortcuts take their own path, which handles hidden components differently.
        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            applyColorDotStateForShortcut(info, animate);
            return;
        }

        final BubbleTextView bubbleTextView = mRenderManager.getHostView();
        DotInfo dotInfo = bubbleTextView.mDotInfo;
        ActivityContext mActivity = mBubbleTextViewWrapper != null ? mBubbleTextViewWrapper.getActivity() : null;
        final DotRenderer.DrawParams params = getParams();
        final int oldBadgeType = dotInfo == null ? 0 : (dotInfo.getBadgeType());

        if (mActivity != null) {
            dotInfo = mActivity.getDotInfoForItem(info);
            bubbleTextView.mDotInfo = dotInfo;
            if (bubbleTextView.getContext() instanceof TaskbarActivityContext
                    && (bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 5)) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererTaskbar();
            } else if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererHotseat();
            } else {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererWorkSpace();
            }
        }

        // Hidden components are treated as type 0, so any dot they show springs away in the
        // no-badge case.
        final boolean needHideDot = OplusAppFilter.isHideDot(mContext, info.getTargetComponent());
        final int newBadgeType = (needHideDot || dotInfo == null) ? 0 :
                (dotInfo.getBadgeType());
        
        params.alpha = MAX_ALPHA;

        if (LogUtils.isLoggableVerbose() && oldBadgeType != newBadgeType) {
            LogUtils.v("Badge", TAG, "applyColorDotState -- this: " + info.getTargetComponent() +
                    "/user:" + info.user +
                    ", needHideDot = " + needHideDot +
                    ", oldBadgeType = " + oldBadgeType +
                    ", mDotInfo = " + dotInfo +
                    ", newBadgeType = " + newBadgeType +
                    ", current dot scale = " + params.scale);
        }

        switch (newBadgeType) {
            case 2: // color dot
                applyColorDotBadgeState(info, oldBadgeType, newBadgeType, animate);
                break;
            case 1: // number badge
                applyBadgeNumberState(info, oldBadgeType, newBadgeType, animate);
                break;
            case 0: // no badge
                // after dot disappear animation end, it will stop.
                if (bubbleTextView.mDotScaleAnim != null || params.scale > MIN_SCALE) {
                    animateDotScale(MIN_SCALE);
                } else {
                    mRenderManager.requestInvalidate();
                }
                break;
            default:
                LogUtils.w("Badge", TAG, "applyColorDotStates -- illegal badge type: " + newBadgeType);
        }
    }

    @Override
    public void applyColorDotState(ArrayList<AppInfo> allItems, final boolean animate) {
       applyColorDotStateForCategory(allItems, animate);
    }

    /**
     * The DotInfo is built from the whole list, and null is passed as the item, so isAnimate
     * returns the caller's flag unchanged and the content description is not touched. The hotseat
     * check reads the host's tag because there is no single item to ask.
     */
    private void applyColorDotStateForCategory(ArrayList<AppInfo> allItems, final boolean animate) {
        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        DotInfo dotInfo = bubbleTextView.mDotInfo;
        ActivityContext mActivity = mBubbleTextViewWrapper != null ? mBubbleTextViewWrapper.getActivity() : null;
        final DotRenderer.DrawParams params = getParams();
        final int oldBadgeType = dotInfo == null ? 0 : (dotInfo.getBadgeType());

        if (mActivity != null) {
            // A null or empty list, or a missing activity context, yields a null DotInfo, which
            // maps to type 0.
            dotInfo = getDotInfoFromList(allItems, mActivity, dotInfo);
            bubbleTextView.mDotInfo = dotInfo;
            // need check weather the getTag() is null in case NPE happens
            if (bubbleTextView.getContext() instanceof TaskbarActivityContext
                    && (bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 5)) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererTaskbar();
            } else if (bubbleTextView.getTag() instanceof ItemInfo
                    && ((ItemInfo) bubbleTextView.getTag()).container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererHotseat();
            } else {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererWorkSpace();
            }
        }

        final int newBadgeType = dotInfo == null ? 0 : (dotInfo.getBadgeType());

        params.alpha = MAX_ALPHA;
        if (LogUtils.isLoggableDebug() && (oldBadgeType != newBadgeType)) {
            LogUtils.d("Badge", TAG, "applyColorDotStateForCategory -- this: " + ", oldBadgeType = " + oldBadgeType +
                    ", mDotInfo = " + dotInfo +
                    ", newBadgeType = " + newBadgeType +
                    ", current dot scale = " + params.scale);
        }

        switch (newBadgeType) {
            case 2: // color dot
                applyColorDotBadgeState(null, oldBadgeType, newBadgeType, animate);
                break;
            case 1: // number badge
                applyBadgeNumberState(null, oldBadgeType, newBadgeType, animate);
                break;
            case 0: // no badge
                // after dot disappear animation end, it will stop.
                if (mRenderManager.getHostView().mDotScaleAnim != null || params.scale > MIN_SCALE) {
                    animateDotScale(MIN_SCALE);
                } else {
                    mRenderManager.requestInvalidate();
                }
                break;
            default:
                LogUtils.w("Badge", TAG, "applyColorDotStates -- illegal badge type: " + newBadgeType);
        }
    }

    /**
     * Adds each non-null, non-hidden app's DotInfo to a new category info. It copies the fold-open
     * and select-state flags from the previous category info so they survive a refresh, and
     * returns null rather than an empty aggregate for a null or empty list or a null context.
     */
    private OplusCategoryDotInfo getDotInfoFromList(ArrayList<AppInfo> list, ActivityContext context, DotInfo orginalDotInfo) {
        if (list == null || list.isEmpty() || context == null) {
            return null;
        }
        OplusCategoryDotInfo dotInfo = new OplusCategoryDotInfo();
        for (int i = 0; i < list.size(); i++) {
            AppInfo item = list.get(i);
            if (item != null) {
                if (!OplusAppFilter.isHideDot(this.mContext, item.getTargetComponent())) {
                    dotInfo.addDotInfo(context.getDotInfoForItem(item));
                }
            }
        }
        if (orginalDotInfo != null && orginalDotInfo instanceof OplusCategoryDotInfo) {
            dotInfo.setIsFoldOpened(((OplusCategoryDotInfo) orginalDotInfo).getIsFoldOpened());
            dotInfo.setIsInSelectState(((OplusCategoryDotInfo) orginalDotInfo).getIsInSelectState());
        }
        return dotInfo;
    }

    /**
     * Only desktop items can lose the animation: they animate only when their screen's page is the
     * current workspace page. For example, an item whose screen maps to page 2 while page 0 shows
     * gives false. When no launcher or workspace exists, the caller's flag is returned.
     */
    private static boolean isAnimate(ItemInfo items, boolean animate) {
        if (items == null) {
            return animate;
        }
        if (items.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (launcher != null) {
                OplusWorkspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    return workspace.getPageIndexForScreenId(items.screenId) == workspace.getCurrentPage();
                }
            }
        }
        return animate;
    }

    /**
     * Category icons hold the aggregated category dot info, so this type check identifies them.
     */
    private boolean isInCategory(){
        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        return bubbleTextView.mDotInfo instanceof OplusCategoryDotInfo;
    }
    /**
     * True while the launcher is in the toggle-bar or page-preview state; false when the host has
     * no launcher.
     */
    private boolean dontShowDotInfo() {
        boolean isHide = false;
        StatefulActivity launcher = mRenderManager.getHostView().mOPlusBtvExtV2.getLauncher();
        if (launcher != null) {
            boolean isToggleBarState = launcher.isInState(LauncherState.TOGGLE_BAR);
            boolean isPreviewState = launcher.isInState(LauncherState.PAGE_PREVIEW);
            if (isToggleBarState || isPreviewState) {
                isHide = true;
            }
        }
        return isHide;
    }

    /**
     * Writes a spring frame into the shared scale and invalidates; used by
     * animateDotScaleAndAlphaForFingerClearBadge.
     */
    public static void updateDotScaleForClearAnim(IconNotificationDotRenderer dotRenderer,COUIDynamicAnimation animation, float value, float velocity){
        DotRenderer.DrawParams dotRendererParams = dotRenderer.getParams();
        dotRendererParams.scale = value;
        dotRenderer.mRenderManager.requestInvalidate();
    }

    /**
     * Same write as updateDotScaleForClearAnim; used by animateDotScaleForFingerClearBadge.
     */
    public static void updateDotScaleFromClearAnim(IconNotificationDotRenderer dotRenderer,COUIDynamicAnimation animation, float value, float velocity){
        DotRenderer.DrawParams dotRendererParams = dotRenderer.getParams();
        dotRendererParams.scale = value;
        dotRenderer.mRenderManager.requestInvalidate();
    }

    /**
     * Called from animateDotAlpha's end listener so a finished alpha spring no longer counts as
     * running.
     */
    public static void clearDotAlphaSpringAnim(IconNotificationDotRenderer dotRenderer){
        dotRenderer.mDotAlphaSpringAnim = null;
    }

    private void drawDotIfNecessary(Canvas canvas) {
        // With no renderer chosen yet, there is nothing to draw with.
        if (mDotRenderer == null) {
            return;
        }
        // Dots are skipped for AppInfo icons under the taskbar all-apps container. An exception
        // here is logged and drawing continues.
        try {
            if (mRenderManager.getHostView().getTag() instanceof AppInfo &&
                    isTaskbarView(mRenderManager.getHostView())) {
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getParent == null", e);
        }

        // The select-state renderer is looked up only once, and only if it is the expected
        // implementation.
        if (mSelectIconDrawParams == null) {
            Object selectIconRenderer = mRenderManager.findExportImpl(ISelectRender.class);
            if (selectIconRenderer instanceof SelectStateIconRenderer) {
                mSelectIconDrawParams = ((SelectStateIconRenderer) selectIconRenderer).getParams();
            }
        }

        // don't need to draw dot when select icon is working.
        if (mSelectIconDrawParams != null && mSelectIconDrawParams.alpha >= 255) {
            return;
        }

        BubbleTextView bubbleTextView = mRenderManager.getHostView();
        // A force-hidden dot is drawn only while its animation runs and it either still has a
        // DotInfo or a scale above 0; every other force-hidden case returns.
        if (bubbleTextView.mForceHideDot && (!isDotAnimRunning() || !bubbleTextView.hasDot()
                && !(bubbleTextView.getDotParams() != null
                && bubbleTextView.getDotParams().scale > MIN_SCALE))) {
            return;
        }

        // The renderer is chosen again on every draw, so an icon moved between hotseat and
        // workspace uses the right one even without an apply call.
        ActivityContext mActivity = mBubbleTextViewWrapper != null ? mBubbleTextViewWrapper.getActivity() : null;
        if (bubbleTextView.getWrapper().getActivity() instanceof TaskbarActivityContext
                && (bubbleTextView.mOPlusBtvExtV2.getIconDisplay() == 5)) {
            mDotRenderer = ((TaskbarActivityContext) bubbleTextView.getContext())
                    .getDeviceProfile().icon().getMDotRendererTaskbar();
        } else if (mActivity != null) {
            if (bubbleTextView.getTag() instanceof ItemInfo
                    && ((ItemInfo) bubbleTextView.getTag()).container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererHotseat();
            } else {
                mDotRenderer = mActivity.getDeviceProfile().icon()
                        .getMDotRendererWorkSpace();
            }
        }

        DotRenderer.DrawParams params = getParams();
        final DotInfo dotInfo = bubbleTextView.mDotInfo;

        //save power mode not support fancy icon
        SuperPowerModeManager powerModeManager = SuperPowerModeManager.getInstance(mContext);
        // In super power mode the hover path is skipped and the plain icon bounds are used.
        boolean isSuperMode = powerModeManager.isInSuperPowerMode();
        // While hovered, the bounds come from the focus frame's current icon area, truncated to
        // ints. The scale is taken from the icon drawable's own scale, which overrides any spring
        // value for this frame.
        if (!isSuperMode && bubbleTextView instanceof OplusBubbleTextView && bubbleTextView.hasHoverFlag()) {
            RectF iconHoverArea = bubbleTextView.getFocusFrameAnimManager().getCurrentIconArea();
            // 1.get new dotIcon here
            Drawable iconForgDrawBadge = mRenderManager.getHostView().getIcon();
            params.iconBounds.set((int) iconHoverArea.left,
                (int) iconHoverArea.top,
                (int) iconHoverArea.right,
                (int) iconHoverArea.bottom);

            // 2.0 set Scale
            if (iconForgDrawBadge instanceof IconFancyDrawable) {
                IconFancyDrawable iconFancyDrawable = (IconFancyDrawable) iconForgDrawBadge;
                params.scale = iconFancyDrawable.getScaleX();

            } else if (iconForgDrawBadge instanceof OplusFastBitmapDrawable) {
                params.scale = ((OplusFastBitmapDrawable) iconForgDrawBadge).getScale();
            } else {
                LogUtils.d(TAG, "no need scale!!");
            }

        } else {
            bubbleTextView.getIconBounds(params.iconBounds);
        }

        // An invisible host draws at scale 0, keeps invalidating and returns before the scroll
        // translation is applied.
        if (mRenderManager.getHostView().getVisibility() == View.INVISIBLE) {
            params.scale = MIN_SCALE;
            if (mDotRenderer != null) {
                mDotRenderer.draw(canvas, params);
            }
            mRenderManager.requestInvalidate();
            return;
        }

        int scrollX = bubbleTextView.getScrollX();
        int scrollY = bubbleTextView.getScrollY();
        // Shifts the canvas by the host's scroll, so the dot stays on the icon when the view
        // content is scrolled; the last line undoes it.
        canvas.translate(scrollX, scrollY);

        if (dotInfo == null) {
            params.scale = MIN_SCALE;
            if (mDotRenderer != null) {
                mDotRenderer.draw(canvas, params);
            }
            return;
        }
        final int customBadge = dotInfo.getBadgeType();

        // A color dot is drawn only while its scale is above 0. The number badge branch is keyed
        // only on type 1, and the params are passed to drawNumber.
        if (dotInfo.canShowDot() && params.scale > MIN_SCALE && mDotRenderer != null) {
            if (bubbleTextView.getTag() instanceof ArrayList) {
                // icons tagged with a list of apps draw the dot in folder mode
                mDotRenderer.setDrawDotView(mRenderManager.getHostView());
                mDotRenderer.draw(canvas, params, true);
            } else {
                mDotRenderer.setDrawDotView(mRenderManager.getHostView());
                mDotRenderer.draw(canvas, params);
            }
        } else if (customBadge == 1 && mDotRenderer != null) {
            // Shrinks the number badge to 0.89 in a taskbar activity when the wrapper reports
            // display 2; otherwise it is drawn at 1.
            if (bubbleTextView.mActivity instanceof TaskbarActivityContext
                    && bubbleTextView.getWrapper().getDisplay() == 2) {
                mDotRenderer.setNumberDotScale(ICON_SCALE_ON_TASKBAR);
            } else {
                mDotRenderer.setNumberDotScale(1);
            }

            // Tells drawNumber whether the dot is being recorded into its own render node.
            if (mRenderManager.getHostView() != null && mRenderManager.getHostView().getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)) {
                mDotRenderer.drawNumber(canvas, dotInfo.getNumberCount(), params, true, bubbleTextView);
            } else {
                mDotRenderer.drawNumber(canvas, dotInfo.getNumberCount(), params, false, bubbleTextView);
            }
        }
        canvas.translate(-scrollX, -scrollY);
    }

    /**
     * Returns false if the launcher, its toggle-bar manager or the top state is missing; otherwise
     * it reports whether the top state is the layout state.
     */
    private boolean isToggleBarLayoutState() {
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return false;
        }
        ToggleBarManager toggleBarManager = launcher.getToggleBarManager();
        if (toggleBarManager == null) {
            return false;
        }
        ToggleBarBaseState topState = toggleBarManager.getTopState();
        if (topState == null) {
            return false;
        }
        return topState instanceof ToggleBarLayoutState;
    }

    /**
     * Looks for the all-apps container three and four levels up the parent chain. A missing parent
     * throws NullPointerException, which is logged and results in false.
     */
    private boolean isTaskbarView(View view) {
        try {
            ViewParent parent = view.getParent().getParent().getParent();
            return parent instanceof OplusTaskbarAllAppsContainerView ||
                    parent.getParent() instanceof OplusTaskbarAllAppsContainerView;
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to get parent layout", e);
        }
        return false;
    }
}
