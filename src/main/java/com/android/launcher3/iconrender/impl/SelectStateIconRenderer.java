/*
 * Draws and animates two marks over a launcher icon view: a selection mark shown in multi-select
 * or page-preview mode, and a remove mark shown when the view puts its remove button in the
 * background container. Each mark has its own parameter object whose alpha (0 to 255) and scale (0
 * to 1) are driven by spring animations or set directly, and every change calls invalidate on the
 * host view. acceptDraw decides whether a mark should be drawn and fills its icon bounds.
 * renderAfterIconDrawn then hands both parameter objects to the shared SwitchStateRenderer,
 * recording into the dot render node when the host enables one. registerExport must run first
 * because applySelectedState passes the stored manager back into acceptDraw.
 */
package com.android.launcher3.iconrender.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.fragment.app.ErrorAndDebugLog;
import androidx.room.BooleanInfoLogAndAppender;

import com.android.common.config.AnimationConstant;
import com.android.common.util.RenderNodeHelper;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateRenderer;
import com.android.launcher.SwitchStateRenderer.SelectIconDrawParams;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.Utilities;
import com.android.launcher3.iconrender.AbstractIconRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.taskbar.BaseTaskbarContext;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;

/**
 * 显示选中态图标
 */
public class SelectStateIconRenderer extends AbstractIconRenderer<SelectIconDrawParams>
        implements ISelectRender {

    /**
     * Returns the highest possible int, so this renderer sorts at the extreme of whatever ordering
     * the RenderManager applies to priorities.
     */
    public static final int PRIORITY = Integer.MAX_VALUE;
    private static final String TAG = "SelectStateIconRenderer";

    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;
    private static final float ALPHA_RESPONSE = 0.2f;
    private static final float SCALE_RESPONSE = 0.3f;
    private static final float SELECT_ICON_MAX_SCALE = 1.0f;
    private static final float SELECT_ICON_NORMAL_SCALE = 1.0f;
    private static final int SELECT_MARK_SCALE_UP_DURATION = 33;
    private static final int SELECT_MARK_SCALE_DOWN_DURATION = 147;


    /**
     * Supplies the host view and the dot hide/show calls that are kept in step with the select
     * mark.
     */
    private final ISelectable<View> mViewISelectable;
    /**
     * Parameters for the selection mark; getParams returns this object, and the select animations
     * write to it.
     */
    private final SelectIconDrawParams mDrawParams;
    /**
     * Parameters for the remove mark, driven only by setRemoveStateAnim and filled with icon
     * bounds by acceptDraw.
     */
    private final SelectIconDrawParams mDrawRemoveParams;

    protected View mHostView;
    /**
     * Each of these four animator fields is non-null only between the point where its spring is
     * built and the moment its end lambda clears it, or until the no-animation branch drops it;
     * the early-return checks rely on this.
     */
    private COUISpringAnimation mSpringSelectAlphaAnimator;
    private COUISpringAnimation mSpringSelectScaleAnimator;
    private COUISpringAnimation mSpringrRemoveAlphaAnimator;
    private COUISpringAnimation mSpringRemoveScaleAnimator;

    private Float mRemoveBitmapScale;

    private OplusBubbleTextView mOplusBubbleTextView;

    /**
     * Taken from the device profile when the context is an ActivityContext; otherwise it stays
     * null until a draw method fetches it.
     */
    private SwitchStateRenderer mSwitchStateRenderer;

    public SelectStateIconRenderer(Context context, ISelectable<View> selectable) {
        super(context);
        mViewISelectable = selectable;
        View originalView = selectable.getOriginalView();
        mHostView = originalView;
        if (originalView instanceof OplusBubbleTextView) {
            mOplusBubbleTextView = (OplusBubbleTextView) originalView;
        }
        // Both parameter objects read the RTL flag from the same resources, because mHostView was
        // just set to originalView.
        mDrawParams = new SwitchStateRenderer.SelectIconDrawParams(Utilities.isRtl(originalView.getResources()));
        mDrawRemoveParams = new SwitchStateRenderer.SelectIconDrawParams(Utilities.isRtl(mHostView.getResources()));
        if (context instanceof ActivityContext) {
            ActivityContext internal = (ActivityContext) context;
            mSwitchStateRenderer = internal.getDeviceProfile().icon().getMSwitchStateRenderer();
        }
    }

    /**
     * 更新静态资源
     */
    public static void updateStaticResources(Context context) {
    }


    @Override
    public int priority() {
        return PRIORITY;
    }

    /**
     * Stores the manager because applySelectedState later passes mRenderManager to acceptDraw,
     * then exports this object under ISelectRender so other renderers can reach it.
     */
    public void registerExport(RenderManager manager) {
        mRenderManager = manager;
        manager.registerExport(ISelectRender.class, this);
    }

    @Override
    public void renderBeforeIconDrawn(Canvas canvas, RenderManager manager) {
    }

    @Override
    public Drawable renderAsBitmapCover() {
        return null;
    }

    @Override
    public SelectIconDrawParams getParams() {
        return mDrawParams;
    }

    /**
     * Returns true when a mark should be drawn, and as a side effect copies the view's icon bounds
     * into the matching parameter object.
     */
    @Override
    public boolean acceptDraw(RenderManager manager, BubbleTextView bubbleTextView,
                              SelectIconDrawParams params) {

        if (params == null || bubbleTextView == null) {
            return false;
        }
        //remove image
        if (bubbleTextView instanceof OplusBubbleTextView) {
            OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) bubbleTextView;
            // Checked before any filter below, so the remove mark is accepted even for views the
            // select mark would reject; only the remove params get the bounds here.
            if (oplusBubbleTextView.isShowRemoveButtonInBgContainer()) {
                oplusBubbleTextView.getIconBounds(mDrawRemoveParams.iconBounds);
                return true;
            }
        }
        // A wrapper reporting display 12 gets no select mark.
        if (bubbleTextView.getWrapper() != null && bubbleTextView.getWrapper()
                .getDisplay() == 12) {
            return false;
        }
        ItemInfoWithIcon info =
                (bubbleTextView.getTag() != null && bubbleTextView.getTag() instanceof ItemInfoWithIcon)
                        ? (ItemInfoWithIcon) bubbleTextView.getTag() : null;
        // Items with container -101 are excluded.
        if (info != null && (info.container == -101)) {
            return false;
        }
        //过滤非AppStore的推荐文件夹
        if (info != null && FolderRecommendUtils.isRecommendItemInfo(info) && !info.mInstallState.isFromOplusAppStore()) {
            return false;
        }
        if (bubbleTextView.isAddFoAnimation()) {
            LogUtils.i(TAG, "no need draw select state icon when add animation");
            return false;
        }
        //多选或页面预览状态下, 或仍有透明度时绘制此标识
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // Operator precedence makes this (launcher present and in TOGGLE_BAR or PAGE_PREVIEW) or
        // alpha above 0. A mark that is still fading out, for example at alpha 40 after leaving
        // page preview, keeps being drawn until alpha reaches 0.
        boolean isShowSelectIcon = launcher != null && (launcher.isInState(LauncherState.TOGGLE_BAR)
                || launcher.isInState(LauncherState.PAGE_PREVIEW)) || params.alpha > 0;
        if (isShowSelectIcon && bubbleTextView.getVisibility() == View.VISIBLE) {
            bubbleTextView.getIconBounds(params.iconBounds);
            return true;
        }
        return false;
    }

    @Override
    public void onViewSelectStateChanged(boolean selectIconDark) {
        // Only stores the flag; startClickBatchAnim reads it to decide whether its spring runs.
        mDrawParams.selected = selectIconDark;
    }

    /**
     * Animates or snaps the select mark to alpha 255 and scale 1 when select is true, or to 0 and
     * 0 when false, and shows or hides the dot to match.
     */
    @Override
    public void applySelectedState(boolean select, int delay, boolean anim) {
        // Taskbar icons never show the select mark, so neither params nor the dot change.
        if (mContext instanceof BaseTaskbarContext) {
            return;
        }
        //计算select icon 的目标alpha值
        int endAlpha = select ? MAX_ALPHA : MIN_ALPHA;
        //获取参数的实例
        SelectIconDrawParams params = getParams();
        //不可见, 不需要动画
        if (mHostView.getVisibility() != View.VISIBLE) {
            // A hidden view gets no animation: any running springs are stopped and the end values
            // are written straight into params.
            if (mSpringSelectAlphaAnimator != null) {
                if (mSpringSelectAlphaAnimator.running) {
                    mSpringSelectAlphaAnimator.c();
                }
            }
            if (mSpringSelectScaleAnimator != null) {
                if (mSpringSelectScaleAnimator.running) {
                    mSpringSelectScaleAnimator.c();
                }
            }
            params.alpha = endAlpha;
            params.scale = (select ? 1.0f : 0.0f);
            // 不是选中状态, 恢复dot
            if (!select && mHostView.getTag() instanceof AppInfo) {
                mViewISelectable.hideDot(false, false);
            }
            return;
        }
        //快速操作, 已处于状态, return
        if ((mSpringSelectAlphaAnimator != null || mSpringSelectScaleAnimator != null) &&
                params.isFadeAnimating && params.lastFadeState == select) {
            return;
        }
        // Recorded before the springs are rebuilt; the scale end lambda reads it to choose the
        // final scale.
        params.lastFadeState = select;
        // Becomes true if either spring was interrupted, which stops the two already-at-target
        // checks below from returning early.
        boolean isAnimating = false;
        //停止动画
        if (mSpringSelectAlphaAnimator != null) {
            if (mSpringSelectAlphaAnimator.running) {
                mSpringSelectAlphaAnimator.c();
                isAnimating = true;
            }
        }
        if (mSpringSelectScaleAnimator != null) {
            if (mSpringSelectScaleAnimator.running) {
                mSpringSelectScaleAnimator.c();
                isAnimating = true;
            }
        }
        // Already at the target with nothing interrupted: while the popup is not dismissed (for
        // example during a long press) the state and dot are left untouched.
        if (params.alpha == endAlpha && params.scale == (select ? 1.0f : 0.0f)
                && !isAnimating && !OplusPopupContainerWithArrow.isPopupDismissed()) {
            LogUtils.i(TAG, "remain select state when long press!");
            return;
        }
        // 已经处于目标状态
        if (params.alpha == endAlpha && params.scale == (select ? 1.0f : 0.0f) && !isAnimating) {
            // Keeps the dot in step with the state. acceptDraw also refreshes the icon bounds, and
            // a redraw is requested when the mark is drawable or the target alpha is 255.
            mViewISelectable.hideDot(select, true);
            if (acceptDraw(mRenderManager, mOplusBubbleTextView, params) || endAlpha != MIN_ALPHA) {
                requestInvalidate();
            }
            return;
        }
        if (select) {
            Launcher launcher = CommonUtils.getLauncher();
            // When selecting, the dot hides with animation only outside TOGGLE_BAR and when
            // all-apps is not in select state; otherwise it hides without animation.
            boolean toggleDotVis = launcher != null
                    && !launcher.isInState(LauncherState.TOGGLE_BAR)
                    && !launcher.isAllAppsViewInSelectState();
            // 隐藏dot
            mViewISelectable.hideDot(true/*hide*/, toggleDotVis/*anim*/);
        }
        if (anim) {
            //取消动画
            if (mSpringSelectAlphaAnimator != null) {
                mSpringSelectAlphaAnimator.c();
            }
            if (mSpringSelectScaleAnimator != null) {
                mSpringSelectScaleAnimator.c();
            }
            //配置动画alpha属性
            COUIDynamicAnimation springAlphaFloatAnimation = new COUISpringAnimation(new FloatValueHolder(0.0f));
            COUISpringForce forceSpringAlpha = new COUISpringForce(endAlpha);
            forceSpringAlpha.a(0.0f);
            forceSpringAlpha.d(ALPHA_RESPONSE);
            ((COUISpringAnimation) springAlphaFloatAnimation).A = forceSpringAlpha;
            ((COUISpringAnimation) springAlphaFloatAnimation).value = params.alpha;
            ((COUISpringAnimation) springAlphaFloatAnimation).startValueSet = true;
            ((COUISpringAnimation) springAlphaFloatAnimation).k(1.0f);
            springAlphaFloatAnimation.b((dynamicAnimation, value, velocity) -> {
                // The spring value is a float and params.alpha an int, so the comparison counts
                // any fractional value as a change; for example 127.4 against 127 still
                // invalidates.
                boolean isVisChange = value != params.alpha;
                params.alpha = (int) value;
                if (isVisChange) {
                    requestInvalidate();
                }
            });
            // The end lambda clears the field and snaps alpha to endAlpha, for example exactly
            // 255, whatever value the spring ended on.
            springAlphaFloatAnimation.a((dynamicAnimation, canceled, value, velocity) -> {
                mSpringSelectAlphaAnimator = null;
                params.alpha = endAlpha;
                requestInvalidate();
            });
            mSpringSelectAlphaAnimator = (COUISpringAnimation) (springAlphaFloatAnimation);
            //配置scale参数动画
            COUIDynamicAnimation springScaleFloatAnimation = new COUISpringAnimation(new FloatValueHolder(0.0f));
            COUISpringForce forceSpringScale = new COUISpringForce(select ? 1.0f : 0.0f);
            forceSpringScale.a(0.0f);
            forceSpringScale.d(SCALE_RESPONSE);
            ((COUISpringAnimation) springScaleFloatAnimation).A = forceSpringScale;
            ((COUISpringAnimation) springScaleFloatAnimation).value = select ? 0.0f : 1.0f;
            ((COUISpringAnimation) springScaleFloatAnimation).startValueSet = true;
            ((COUISpringAnimation) springScaleFloatAnimation).k(0.002f);
            springScaleFloatAnimation.b((dynamicAnimation, value, velocity) -> {
                boolean isScaleChange = value != params.scale;
                params.scale = value;
                if (isScaleChange) {
                    requestInvalidate();
                }
            });
            // The end lambda clears isFadeAnimating, which lets the early-return guard above pass
            // again.
            springScaleFloatAnimation.a((dynamicAnimation, canceled, value, velocity) -> {
                mSpringSelectScaleAnimator = null;
                params.isFadeAnimating = false;
                BooleanInfoLogAndAppender.logInfo(TAG, IntLineAndSizeLog.lineWithInt(select ? 1 : 0, "applySelectedState addEndListener endScale = ",
                        ", lastFadeState = "), params.lastFadeState);
                //可能scale分发了多次，直接取终止值为最后一次的即可
                params.scale = params.lastFadeState ? 1.0f : (select ? 1.0f : 0.0f);
                requestInvalidate();
            });
            mSpringSelectScaleAnimator = (COUISpringAnimation) (springScaleFloatAnimation);

            //动画开始
            if (params.alpha == MIN_ALPHA || params.alpha == MAX_ALPHA) {
                params.isFadeAnimating = true;
                mSpringSelectAlphaAnimator.v();
                mSpringSelectScaleAnimator.v();
            }
            if (!select) {
                //取消选中状态，显示dot动画
                mViewISelectable.hideDot(false, true);
            }
        } else {
            //无动画, 直接情况animator引用
            mSpringSelectScaleAnimator = null;
            // Dropping both references makes the guard at the top treat the next call as fresh.
            mSpringSelectAlphaAnimator = null;
            //无动画, 显示隐藏dot
            mViewISelectable.hideDot(select, true);
            params.alpha = endAlpha;
            params.scale = select ? 1.0f : 0.0f;
            requestInvalidate();
        }
    }

    /**
     * Draws both marks after the icon. When the host enables the DRAW_DOT render node, they are
     * recorded into that node so updateSelectDotAlpha can change the node's alpha without
     * redrawing the view.
     */
    @Override
    public void renderAfterIconDrawn(Canvas canvas, RenderManager manager) {
        if (manager.getHostView() != null &&
                manager.getHostView().getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT)) {
            RenderNodeHelper renderNodeHelper = RenderNodeHelper.INSTANCE;
            Canvas renderNodeCanvas = renderNodeHelper.beginRecording(canvas, manager.getHostView(),
                    manager.getHostView().getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT));
            drawSelectIconIfNecessary(renderNodeCanvas);
            drawRemoveIconInBigShortcutIfNecessary(renderNodeCanvas);
            renderNodeHelper.endRecording(canvas, manager.getHostView(),
                    manager.getHostView().getRenDerNode(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT));
        } else {
            drawSelectIconIfNecessary(canvas);
            drawRemoveIconInBigShortcutIfNecessary(canvas);
        }
    }

    /**
     * Draws the remove mark from mDrawRemoveParams only when the host view currently shows its
     * remove button in the background container.
     */
    public void drawRemoveIconInBigShortcutIfNecessary(Canvas canvas) {
        if (mSwitchStateRenderer == null){
            // Lazy fallback for hosts whose context was not an ActivityContext at construction;
            // Launcher.getLauncher resolves a launcher from mContext.
            mSwitchStateRenderer = Launcher.getLauncher(mContext).getDeviceProfile().icon().getMSwitchStateRenderer();
        }
        boolean multiNode = mOplusBubbleTextView != null && mOplusBubbleTextView.
                getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT);
        if (mSwitchStateRenderer != null) {
            if (mHostView instanceof OplusBubbleTextView) {
                OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) mHostView;
                if(LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "drawRemoveIconInBigShortcut isShowRemoveButtonInBgContainer " + oplusBubbleTextView.isShowRemoveButtonInBgContainer()
                                    + " oplusBubbleTextView " + oplusBubbleTextView);
                }
                if (oplusBubbleTextView.isShowRemoveButtonInBgContainer()) {
                    mSwitchStateRenderer.
                            drawRemoveIconInBigShortcut(mContext, canvas, mDrawRemoveParams, multiNode);
                }
            }
        } else {
            LogUtils.i(TAG, "drawrRemoveIconInBigShortcutIfNecessary render is null");
        }
    }

    /**
     * Fetches the renderer again from the host's own context on every draw, so it follows the
     * current device profile rather than the one seen at construction.
     */
    public void drawSelectIconIfNecessary(Canvas canvas) {
        Context context = mHostView.getContext();
        if (context instanceof ActivityContext) {
            ActivityContext internal = (ActivityContext) context;
            DeviceProfile deviceProfile = internal.getDeviceProfile();
            if (deviceProfile != null) {
                mSwitchStateRenderer = deviceProfile.icon().getMSwitchStateRenderer();
            }
        }
        if (mContext != null && mContext instanceof Launcher) {
            Launcher launcher = (Launcher) mContext;
            // In the stable NORMAL state, or while the toggle bar's top-state layout is changing,
            // the select mark is never drawn, whatever its alpha.
            if (launcher.getStateManager().isInStableState(LauncherState.NORMAL) || launcher.getToggleBarManager().isTopStateLayoutChange()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "drawSelectIconIfNecessary ,normal or layout change ,not draw select icon");
                }
                return;
            }
        }
        boolean multiNode = mOplusBubbleTextView != null && mOplusBubbleTextView.
                getMultiNodeEnable(BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT);
        if (!(mContext instanceof BaseTaskbarContext)
                && mSwitchStateRenderer != null && mHostView instanceof OplusBubbleTextView) {
            // The cache flag is set only around this one draw, so the renderer records the select
            // icon rectangle, which is handed to the view before the flag is cleared again.
            mSwitchStateRenderer.setCacheSelectIconRectFlag(true);
            mSwitchStateRenderer.drawSelectIcon(mContext, canvas, mDrawParams, multiNode, mHostView);
            ((OplusBubbleTextView)mHostView).setSelectedIconRect(mSwitchStateRenderer.getSelectIconRect());
            mSwitchStateRenderer.setCacheSelectIconRectFlag(false);
        } else if (!(mContext instanceof BaseTaskbarContext) && mSwitchStateRenderer != null) {
            mSwitchStateRenderer.drawSelectIcon(mContext, canvas, mDrawParams, multiNode, mHostView);
        } else {
            LogUtils.i(TAG, "drawSelectIconIfNecessary render is null");
        }
    }

    @Override
    public boolean isStateSwitching() {
        return getParams().stateSwitching;
    }

    @Override
    public boolean isStateSwitchingAnimaRunning() {
        // Stays true for the whole two-stage setSelectedWithAnim sequence, including the first
        // stage before stateSwitching is set.
        return isStateSwitching() || getParams().stateSwitchingAnimaRunning;
    }

    /**
     * Resetting scale and alpha to 0 makes the already-at-target checks fail and puts alpha at an
     * endpoint, so the animated select path runs from fully hidden. The guard at the top can still
     * return early if a fade toward selected is in progress.
     */
    @Override
    public void reapplySelectState() {
        getParams().scale = 0.0f;
        getParams().alpha = 0;
        applySelectedState(true, 0, true);
    }

    @Override
    public void startClickBatchAnim() {
        SelectIconDrawParams selectStateDrawParams = getParams();
        // Each spring value is mirrored into both fields, for example 0.5 gives scale 0.5 and
        // alpha (int) 127.5 = 127, followed by a redraw.
        FloatValueHolder floatValueHolder = new FloatValueHolder() {
            @Override
            public void setValue(float value) {
                super.setValue(value);
                selectStateDrawParams.scale = value;
                selectStateDrawParams.alpha = (int) (value * 255);
                requestInvalidate();
            }
        };

        COUISpringForce springForceTemp = new COUISpringForce();
        springForceTemp.d(0.3f);

        COUISpringAnimation springAnimation = new COUISpringAnimation(floatValueHolder);
        springAnimation.A = springForceTemp;
        springAnimation.value = 1.0f;
        springAnimation.startValueSet = true;
        // The end lambda pins the mark at full scale and alpha 255.
        springAnimation.a((dynamicAnimation, canceled, value, velocity) -> {
            selectStateDrawParams.scale = 1.0f;
            selectStateDrawParams.alpha = 255;
        });
        //如果当前正处于多选状态, 则开始动画
        if (selectStateDrawParams.selected) {
            springAnimation.p(0);
        }
    }

    /**
     * Scales the select mark's alpha by a 0 to 1 factor, for example 0.4 gives (int) 102.0 = 102.
     */
    @Override
    public void updateSelectDotAlpha(float alpha) {
        SelectIconDrawParams drawParams = getParams();
        // A mark that is fully hidden (alpha and scale both 0) is left alone, so fading the
        // surroundings cannot make it reappear.
        if (drawParams.alpha == 0 && drawParams.scale == 0) {
            return;
        }
        drawParams.alpha = (int) (255.0f * alpha);
        BubbleTextView.MULTI_NODE_TYPE multiNodeType = BubbleTextView.MULTI_NODE_TYPE.DRAW_DOT;
        //hardware accelerate
        if (mOplusBubbleTextView != null && mOplusBubbleTextView.
                getMultiNodeEnable(multiNodeType)) {
            // When the dot render node is in use, the recorded mark is faded through the node's
            // alpha as well, because the node is not re-recorded for this change.
            RenderNodeHelper.INSTANCE.setRenderNodeAlpha(mOplusBubbleTextView.
                    getRenDerNode(multiNodeType), alpha, mOplusBubbleTextView);
        }
    }

    /**
     * Copies the view's icon scale into the remove params so the remove mark is sized like the
     * icon currently shown.
     */
    private void initRemoveParams() {
        if (mHostView instanceof OplusBubbleTextView) {
            OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) mHostView;
            mDrawRemoveParams.iconScale = oplusBubbleTextView.getIconScale();
        }
    }

    /**
     * Same shape as applySelectedState for the remove mark: isRTL true targets alpha 255 and scale
     * 1, false targets 0 and 0. It has no duplicate-call guard, and any existing springs are
     * always handled first.
     */
    @Override
    public void setRemoveStateAnim(boolean isRTL, boolean anim) {
        int endAlpha = isRTL ? MAX_ALPHA : MIN_ALPHA;
        //不可见, 不需要动画
        if (mHostView.getVisibility() != View.VISIBLE) {
            // A hidden view skips animation: the old values are logged, then the end values are
            // written without a redraw.
            ErrorAndDebugLog.logDebug(new StringBuilder("setRemoveStateAnim: return alpha = ").append(mDrawRemoveParams.alpha)
                    .append(", scale = "), mDrawRemoveParams.scale, TAG);
            mDrawRemoveParams.alpha = endAlpha;
            mDrawRemoveParams.scale = (isRTL ? 1.0f : 0.0f);
            return;
        }
        initRemoveParams();
        if (mSpringrRemoveAlphaAnimator != null) {
            mSpringrRemoveAlphaAnimator.c();
        }
        if (mSpringRemoveScaleAnimator != null) {
            mSpringRemoveScaleAnimator.c();
        }
        if (anim) {
            //配置动画alpha属性
            if (isRTL) {
                // When showing, the view's remove button is made visible before the fade-in
                // begins, so it is visible while the mark animates in.
                if (mHostView instanceof OplusBubbleTextView) {
                    OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) mHostView;
                    oplusBubbleTextView.setRemoveButtonVisible(isRTL);
                }
            }
            COUIDynamicAnimation springAlphaFloatAnimation = new COUISpringAnimation(new FloatValueHolder(0.0f));
            COUISpringForce forceSpringAlpha = new COUISpringForce(endAlpha);
            forceSpringAlpha.a(0.0f);
            forceSpringAlpha.d(SCALE_RESPONSE);
            ((COUISpringAnimation) springAlphaFloatAnimation).A = forceSpringAlpha;
            ((COUISpringAnimation) springAlphaFloatAnimation).value = mDrawRemoveParams.alpha;
            ((COUISpringAnimation) springAlphaFloatAnimation).startValueSet = true;
            ((COUISpringAnimation) springAlphaFloatAnimation).k(1.0f);
            springAlphaFloatAnimation.b((dynamicAnimation, value, velocity) -> {
                boolean isVisChange = value != mDrawRemoveParams.alpha;
                mDrawRemoveParams.alpha = (int) value;
                if (isVisChange) {
                    requestInvalidate();
                }
            });
            springAlphaFloatAnimation.a((dynamicAnimation, canceled, value, velocity) -> {
                mSpringrRemoveAlphaAnimator = null;
                mDrawRemoveParams.alpha = endAlpha;
                requestInvalidate();
                // When hiding, the view's remove button is turned off only after the alpha spring
                // ends, so it stays visible throughout the fade-out.
                if (!isRTL) {
                    if (mHostView instanceof OplusBubbleTextView) {
                        OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) mHostView;
                        oplusBubbleTextView.setRemoveButtonVisible(false);
                    }
                }
            });
            mSpringrRemoveAlphaAnimator = (COUISpringAnimation) (springAlphaFloatAnimation);
            //配置scale参数动画
            COUIDynamicAnimation springScaleFloatAnimation = new COUISpringAnimation(new FloatValueHolder(0.0f));
            COUISpringForce forceSpringScale = new COUISpringForce(isRTL ? 1.0f : 0.0f);
            forceSpringScale.a(0.0f);
            forceSpringScale.d(SCALE_RESPONSE);
            ((COUISpringAnimation) springScaleFloatAnimation).A = forceSpringScale;
            ((COUISpringAnimation) springScaleFloatAnimation).value = mDrawRemoveParams.scale;
            ((COUISpringAnimation) springScaleFloatAnimation).startValueSet = true;
            ((COUISpringAnimation) springScaleFloatAnimation).k(0.002f);
            springScaleFloatAnimation.b((dynamicAnimation, value, velocity) -> {
                boolean isScaleChange = value != mDrawRemoveParams.scale;
                mDrawRemoveParams.scale = value;
                if (isScaleChange) {
                    requestInvalidate();
                }
            });
            springScaleFloatAnimation.a((dynamicAnimation, canceled, value, velocity) -> {
                mSpringRemoveScaleAnimator = null;
                mDrawRemoveParams.isFadeAnimating = false;
                mDrawRemoveParams.scale = isRTL ? 1.0f : 0.0f;
                requestInvalidate();
            });
            mSpringRemoveScaleAnimator = (COUISpringAnimation) (springScaleFloatAnimation);

            //动画开始
            if (mDrawRemoveParams.alpha == MIN_ALPHA || mDrawRemoveParams.alpha == MAX_ALPHA) {
                mDrawRemoveParams.isFadeAnimating = true;
                mSpringrRemoveAlphaAnimator.v();
                mSpringRemoveScaleAnimator.v();
            }
        } else {
            //无动画, 直接设置终止值
            mDrawRemoveParams.alpha = endAlpha;
            mDrawRemoveParams.scale = isRTL ? 1.0f : 0.0f;
            requestInvalidate();
        }
    }

    /**
     * Interpolates between SELECT_ICON_MAX_SCALE and SELECT_ICON_NORMAL_SCALE. Both are 1.0, so
     * for example a fraction of 0.3 gives 0.3 + 0.7 = 1.0, and the result is 1.0 for every
     * fraction.
     */
    private void updateScaleForSelectAnim(@NonNull SelectIconDrawParams selectStateDrawParams, ValueAnimator animator) {
        final float value = (float) animator.getAnimatedValue();
        selectStateDrawParams.scale = SELECT_ICON_MAX_SCALE * value + SELECT_ICON_NORMAL_SCALE * (1 - value);
        requestInvalidate();
    }


    /**
     * Every parameter change ends here, because the marks are only drawn as part of the host
     * view's own draw pass.
     */
    private void requestInvalidate() {
        if (mHostView != null) {
            mHostView.invalidate();
        }
    }

    /**
     * Two-stage selection toggle: the up animator moves scale to 1.0, its end switches the
     * selected state on params and the view, and then the down animator runs.
     */
    @Override
    public void setSelectedWithAnim(boolean selected) {
        // Nothing happens when the view already has the requested selected state; at debug level
        // the call is logged with its five nearest callers.
        if (selected == this.mHostView.isSelected()) {
            if (LogUtils.isLoggableDebug()) {
                StringBuilder builder = new StringBuilder();
                builder.append("setSelectedWithAnim return ").append("selected=")
                        .append(selected).append(" ").append("oplusBubbleTextView=")
                        .append(mOplusBubbleTextView).append(" ").append("getCallers=")
                        .append(Debug.getCallers(5));
                LogUtils.d(TAG, builder.toString());
            }
            return;
        }
        Launcher launcher = CommonUtils.getLauncher();
        if (launcher != null && launcher.getPagePreviewManager() != null) {
            // The page preview refreshes this view's select state before any animation starts.
            launcher.getPagePreviewManager().refreshIconSelectState(this.mHostView);
        }
        SelectIconDrawParams selectStateDrawParams = getParams();
        final float startScale = selectStateDrawParams.scale;
        final float endScale = SELECT_ICON_MAX_SCALE;
        ValueAnimator valueAnimatorUp = ValueAnimator.ofFloat(0.0f, 1.0f);
        ValueAnimator valueAnimatorDown = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorUp.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2);
        // Worked durations: starting from scale 0.0, the up stage runs 33 ms from 0 to 1. Starting
        // from 1.0, it runs 0 ms, and the down stage also gets 0 ms, because its duration is read
        // here while scale still equals startScale.
        valueAnimatorUp.setDuration(startScale == endScale ? 0 : SELECT_MARK_SCALE_UP_DURATION);
        valueAnimatorUp.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            selectStateDrawParams.scale = startScale * (1 - value) + endScale * value;
            requestInvalidate();
        });
        valueAnimatorUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boolean nextState = selected;
                selectStateDrawParams.selected = nextState;
                // stateSwitching is set only once the up stage ends, so isStateSwitching reports
                // false during the up stage while isStateSwitchingAnimaRunning already reports
                // true.
                selectStateDrawParams.stateSwitching = true;
                mHostView.setSelected(nextState);
                valueAnimatorDown.start();
            }
        });
        valueAnimatorDown.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_6);
        // Evaluated now, at setup time, not when the down stage starts.
        valueAnimatorDown.setDuration(selectStateDrawParams.scale == endScale ? 0 : SELECT_MARK_SCALE_DOWN_DURATION);
        valueAnimatorDown.addUpdateListener(animation -> updateScaleForSelectAnim(selectStateDrawParams, animation));
        valueAnimatorDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both flags are cleared only at the end of the down stage, so the switching state
                // covers the full sequence.
                selectStateDrawParams.stateSwitching = false;
                selectStateDrawParams.stateSwitchingAnimaRunning = false;
            }
        });
        // Set before start so isStateSwitchingAnimaRunning is true from the first frame of the up
        // stage.
        selectStateDrawParams.stateSwitchingAnimaRunning = true;
        valueAnimatorUp.start();
    }

}
