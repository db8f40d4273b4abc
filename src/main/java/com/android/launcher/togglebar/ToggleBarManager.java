/*
 * Keeps a stack of toggle-bar sub-states (main, widget, layout, effect) and the toolbar row above
 * them in step with the launcher state. changeToggleBarState pauses the old top, then creates,
 * pushes and resumes the new one. finish and onBackPressed pop and destroy the top and resume the
 * state below, while clearStateStack empties the stack without resuming anything. After a stack
 * change, startToolbarAnimation recomputes each toolbar button's target alpha from the launcher
 * state and the top state. Each fade is kept as one runnable per button, so a later request or
 * cancelPendingAnimation replaces a fade still waiting on its delay.
 */
package com.android.launcher.togglebar;

import com.android.launcher.togglebar.arrange.ArrangeTips;
import android.animation.AnimatorSet;
import android.annotation.NonNull;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Debug;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.FloatDebugLog;
import androidx.compose.ui.text.input.ObjectDebugLog;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.ScreenUtils;
import com.android.common.util.CallersLogger;
import com.android.launcher.Launcher;
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarMainUIController;
import com.android.launcher.togglebar.controller.ToggleBarWidgetUIController;
import com.android.launcher.togglebar.item.ToggleBarEffectItem;
import com.android.launcher.togglebar.item.ToggleBarLayoutConfigItem;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarEffectState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher.togglebar.state.ToggleBarWidgetState;
import com.android.launcher.togglebar.views.ToggleStateToolbar;
import com.android.launcher.views.ISpringAnimHolder;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.anim.AlphaTarget;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackHolder;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.statistics.WidgetCardStatisticsManager;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 由 ToggleBarManager 统一管理Togglebar的各个功能，Manager中保存一个 ToggleBarBaseState 的栈， 在每个具体的 ToggleBarBaseState 中保存 ToggleBar 中具体区域的 UI 和
 * Controller
 */
public class ToggleBarManager {
    private static final String TAG = "ToggleBarManager";
    private Launcher mLauncher;
    private ToggleBarRootView mToggleBarView;
    private FrameLayout mToggleBarContainer;
    private ToggleStateToolbar mToggleStateToolbar;
    /**
     * The top is the visible sub-state. States below it were paused when something was pushed over
     * them, and stay created until they are popped.
     */
    private ToggleBarStateStack<ToggleBarBaseState> mStateStack;
    /**
     * Name of the sub-state to push once the toggle bar is entered, such as "widget" or "layout".
     * onToggleBarStateEnable pushes it on top of a fresh main state and then clears it. Null or
     * empty means none.
     */
    private String mPendingState;
    /**
     * Changed only through setCardStoreExpandState. While it is true, handleRightAnimation keeps
     * the right button hidden in TOGGLE_BAR.
     */
    private boolean mCardStorePanelExpand = false;
    /**
     * Action given to ToggleBarUtils.handleBackAction on the next back press, before any state is
     * popped. A card store expand is ignored while it is set, and every transition to NORMAL
     * clears it.
     */
    private String mBackAction;
    private int mOldOrientation;
    /**
     * Animator handed in by setCachedAnim. A running one is cancelled when it is replaced and by
     * cancelCachedAnim; destroy cancels and drops it.
     */
    private AnimatorSet mCachedAnim;
    private IconStyleFontSizeObserver mFontSizeObserver;
    private boolean mNeedLightWindowAnimatorWhenDragCard = false;
    private boolean mWorkSpaceScaling = false;
    private boolean mWorkSpaceSpringContinue = false;
    private float mScaleSpeed = 0.0f;
    /**
     * Runnable to run for each toolbar holder when its fade fires. executeAnimation copies all
     * five mHolder...Run fields into it on every call, so those fields are the real source and the
     * map mirrors them.
     */
    private Map<ISpringAnimHolder, Runnable> mAlphaAnimationRunMap;
    /**
     * Latest fade built for each holder. It is null until that holder's first executeAnimation,
     * and a no-op after cancelPendingAnimation.
     */
    private Runnable mHolderAddCardAlphaAnimationRun;
    private Runnable mHolderLeftAlphaAnimationRun;
    private Runnable mHolderRightAlphaAnimationRun;
    private Runnable mHolderCenterAlphaAnimationRun;
    private Runnable mHolderCancelAlphaAnimationRun;
    /**
     * Toolbar buttons whose alpha is animated, taken from the toolbar in the constructor.
     * executeAnimation and cancelPendingAnimation pick a slot by comparing against these by
     * identity.
     */
    private ISpringAnimHolder mAddCardAnim;
    private ISpringAnimHolder mLeftAnim;
    private ISpringAnimHolder mRightAnim;
    private ISpringAnimHolder mCenterAnim;
    private ISpringAnimHolder mDragCancelAnim;

    @SuppressLint("OLintNullPointCheckForParameter")
    private final ArrangeTips mArrangeTips = new ArrangeTips();

    /** The tips of the desktop arrangement shown from the toggle bar. */
    public ArrangeTips getArrangeTips() {
        return mArrangeTips;
    }

    /**
     * Drops the holder's alpha animation that is still waiting to run: a delayed run looks its
     * runnable up when it fires, so the holder's entry becomes a no-op.
     */
    public void cancelPendingAnimation(ISpringAnimHolder iSpringAnimHolder) {
        // The field slot is reset as well as the map entry. executeAnimation copies every field
        // back into the map, so changing only the map would let the next call for any other holder
        // bring the cancelled fade back.
        Runnable noOp = () -> { };
        if (iSpringAnimHolder == this.mAddCardAnim) {
            this.mHolderAddCardAlphaAnimationRun = noOp;
        } else if (iSpringAnimHolder == this.mLeftAnim) {
            this.mHolderLeftAlphaAnimationRun = noOp;
        } else if (iSpringAnimHolder == this.mRightAnim) {
            this.mHolderRightAlphaAnimationRun = noOp;
        } else if (iSpringAnimHolder == this.mCenterAnim) {
            this.mHolderCenterAlphaAnimationRun = noOp;
        } else if (iSpringAnimHolder == this.mDragCancelAnim) {
            this.mHolderCancelAlphaAnimationRun = noOp;
        }
        // The map is first filled by executeAnimation. Before that there is nothing pending, and
        // no entry is added here.
        if (this.mAlphaAnimationRunMap.containsKey(iSpringAnimHolder)) {
            this.mAlphaAnimationRunMap.put(iSpringAnimHolder, noOp);
        }
    }

    /**
     * The three views are looked up by id in the launcher's current content, so the layout must
     * already hold them. The font-size observer registered here is unregistered in destroy.
     */
    public ToggleBarManager(Launcher launcher) {
        mAlphaAnimationRunMap = new HashMap<>();
        mHolderAddCardAlphaAnimationRun = null;
        mHolderLeftAlphaAnimationRun = null;
        mHolderRightAlphaAnimationRun = null;
        mHolderCenterAlphaAnimationRun = null;
        mHolderCancelAlphaAnimationRun = null;
        mLauncher = launcher;
        mToggleStateToolbar = launcher.findViewById(R.id.toggle_state_toolbar);
        mToggleBarContainer = launcher.findViewById(R.id.toggle_bar_root_top);
        mToggleBarView = launcher.findViewById(R.id.toggle_bar_root);
        mStateStack = new ToggleBarStateStack<>(launcher);
        mFontSizeObserver = new IconStyleFontSizeObserver();
        mFontSizeObserver.registerContentObserver(mLauncher.getApplicationContext());
        mOldOrientation = mLauncher.getResources().getConfiguration().orientation;
        mAddCardAnim = mToggleStateToolbar.getAddCardBtn();
        mLeftAnim = mToggleStateToolbar.getBackToMainPage();
        mCenterAnim = mToggleStateToolbar.getSecondaryTitleContainer();
        mRightAnim = mToggleStateToolbar.getExitToNormal();
        mDragCancelAnim = mToggleStateToolbar.getDragCancelButton();
    }

    /**
     * Listeners receive true with the new state. changeToggleBarState sends this for every push of
     * a non-main state.
     */
    public static void notifyMainToggleBarEntered(ToggleBarBaseState state,
            StackHolder.IStackListener iStackListener) {
        iStackListener.onMainToggleBarStateChange(true, state);
    }

    /**
     * Goes straight to the widget panel when the launcher is stable in TOGGLE_BAR. A non-main top
     * is finished first, so the widget state can land on main, which isOrderLegal requires.
     * Otherwise "widget" is left pending, the stack is emptied and the launcher is sent to
     * TOGGLE_BAR, for onToggleBarStateEnable to push main and then the widget state.
     */
    public static void startWidgetPanelFromState(ToggleBarManager toggleBarManager,
            ToggleBarBaseState toggleBarBaseState) {
        if (toggleBarBaseState != null && toggleBarManager.mLauncher.getStateManager()
                .isInStableState(LauncherState.TOGGLE_BAR)) {
            if (!toggleBarBaseState.isInMainState()) {
                // The state was captured before this ran. If it is no longer the top, finish only
                // logs, and the order check may then refuse the push below.
                toggleBarManager.finish(toggleBarBaseState, false, false);
            }
            toggleBarManager.changeToggleBarState(
                    new ToggleBarWidgetState(toggleBarManager.mLauncher), -1);
            // Cleared because the push is already done; a leftover name would be pushed again by
            // the next onToggleBarStateEnable.
            toggleBarManager.mPendingState = null;
        } else {
            toggleBarManager.setPendingState("widget");
            toggleBarManager.clearStateStack();
            toggleBarManager.mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
        }
    }

    /**
     * Builds a new alpha spring for a holder's view. It starts from the view's current alpha and
     * targets targetAlpha.
     */
    private COUISpringAnimation createAnimation(ISpringAnimHolder iSpringAnimHolder, float targetAlpha) {
        // AlphaTarget wraps the holder view, and AlphaTarget.getALPHA() is the property the spring
        // drives.
        AlphaTarget alphaTarget = new AlphaTarget(iSpringAnimHolder.getHodler());
        COUISpringAnimation cOUISpringAnimation = new COUISpringAnimation(alphaTarget,
                AlphaTarget.getALPHA());
        COUISpringForce cOUISpringForce = new COUISpringForce(targetAlpha);
        // The value from getForceResponseValue is passed on to the force: 0.3 for a fade-in to 1,
        // otherwise 0.15.
        cOUISpringForce.d(getForceResponseValue(targetAlpha));
        cOUISpringForce.a(0.0f);
        cOUISpringAnimation.setSpring(cOUISpringForce);
        // The spring treats alpha changes below 0.00390625, which is 1/256, as not visible.
        cOUISpringAnimation.setMinVisibleChange(0.00390625f);
        // Starting from the view's current alpha lets a fade that interrupts another go on from
        // where the view is, instead of jumping.
        cOUISpringAnimation.setStartValue(alphaTarget.getAlpha());
        return cOUISpringAnimation;
    }

    /**
     * Listeners receive false with the state that was finished. finish sends this once main is the
     * top again.
     */
    public static void notifyMainToggleBarExited(ToggleBarBaseState toggleBarBaseState,
            StackHolder.IStackListener iStackListener) {
        iStackListener.onMainToggleBarStateChange(false, toggleBarBaseState);
    }

    /**
     * delayMs of 0 runs the fade now on the calling thread; any other value posts it to the main
     * executor.
     */
    private void executeAnimation(ISpringAnimHolder iSpringAnimHolder, float targetAlpha, int delayMs) {
        Runnable runnable = this.mAlphaAnimationRunMap.get(iSpringAnimHolder);
        if (runnable != null) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(runnable);
        }
        // Only the slot of the matching holder is rebuilt. The holder and targetAlpha are captured
        // in the lambda, so the fade uses this call's values.
        if (iSpringAnimHolder == this.mAddCardAnim) {
            this.mHolderAddCardAlphaAnimationRun = () -> {
                // Before a fade-in of the add-card button, setVisibilityByForce(View.VISIBLE) is
                // applied when the holder is a PressFeedbackButton. The other holders rely on
                // startHolderAlphaAnimation setting VISIBLE.
                if (targetAlpha == 1.0f && (iSpringAnimHolder instanceof PressFeedbackButton)) {
                    ((PressFeedbackButton) iSpringAnimHolder).setVisibilityByForce(View.VISIBLE);
                }

                startHolderAlphaAnimation(iSpringAnimHolder, targetAlpha);
            };
        } else if (iSpringAnimHolder == this.mLeftAnim) {
            this.mHolderLeftAlphaAnimationRun = () ->
            {
                startHolderAlphaAnimation(iSpringAnimHolder, targetAlpha);
            };
        } else if (iSpringAnimHolder == this.mRightAnim) {
            this.mHolderRightAlphaAnimationRun = () -> {
                startHolderAlphaAnimation(iSpringAnimHolder, targetAlpha);
            };
        } else if (iSpringAnimHolder == this.mCenterAnim) {
            this.mHolderCenterAlphaAnimationRun = () -> {
                startHolderAlphaAnimation(iSpringAnimHolder, targetAlpha);
            };
        } else if (iSpringAnimHolder == this.mDragCancelAnim) {
            this.mHolderCancelAlphaAnimationRun = () -> {
                startHolderAlphaAnimation(iSpringAnimHolder, targetAlpha);
            };
        }
        // All five slots are copied in on every call, so the map always matches the fields. A slot
        // not built yet is stored as null.
        this.mAlphaAnimationRunMap.put(this.mAddCardAnim, this.mHolderAddCardAlphaAnimationRun);
        this.mAlphaAnimationRunMap.put(this.mLeftAnim, this.mHolderLeftAlphaAnimationRun);
        this.mAlphaAnimationRunMap.put(this.mRightAnim, this.mHolderRightAlphaAnimationRun);
        this.mAlphaAnimationRunMap.put(this.mCenterAnim, this.mHolderCenterAlphaAnimationRun);
        this.mAlphaAnimationRunMap.put(this.mDragCancelAnim, this.mHolderCancelAlphaAnimationRun);
        // The holder is expected to be one of the five toolbar holders, whose entry was just set
        // above.
        if (delayMs == 0) {
            this.mAlphaAnimationRunMap.get(iSpringAnimHolder).run();
        } else {
            // The posted lambda reads the map when it fires, so it runs whatever fade is stored
            // for the holder at that moment. A later executeAnimation or cancelPendingAnimation
            // before the delay ends changes what runs.
            Executors.MAIN_EXECUTOR.postDelayed(
                    () -> runHolderAlphaAnimation(this, iSpringAnimHolder), delayMs);
        }
    }

    /**
     * The comparison is exact: only a target of 1.0 gets 0.3, while 0, 0.5 or 0.99 all get 0.15.
     */
    private float getForceResponseValue(float targetAlpha) {
        return targetAlpha == 1.0f ? 0.3f : 0.15f;
    }

    /**
     * Picks the center title's alpha and fades it after launcherState.getDelayForOpsBtn(). In
     * PAGE_PREVIEW it shows unless a drag is under way with the widget state on top, or stacks
     * support widgets and a stack is open. In TOGGLE_BAR it shows only for the layout or effect
     * states, so the main state on top gives 0. Every other launcher state hides it.
     */
    private void handleCenterAnimation(LauncherState launcherState) {
        float targetAlpha;
        ToggleBarBaseState topState = getTopState();
        if (launcherState == LauncherState.PAGE_PREVIEW) {
            if ((!(topState instanceof ToggleBarWidgetState) || !isLauncherDragging())
                    && (!StackUtils.Func.isStackSupportWidget() || !Stack.isAnyStackOpen())) {
                targetAlpha = 1.0f;
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG,
                            "handleCenterAnimation do not show when drag widget or stack open!");
                }
                targetAlpha = 0.0f;
            }
        } else if (launcherState == LauncherState.TOGGLE_BAR) {
            targetAlpha = (!(topState instanceof ToggleBarLayoutState)
                    && !(topState instanceof ToggleBarEffectState)) ? 0.0f : 1.0f;
        } else {
            targetAlpha = 0.0f;
            // Entering NORMAL also stops the toolbar's own running animation before the fade to 0.
            if (launcherState == LauncherState.NORMAL && this.mToggleStateToolbar != null) {
                this.mToggleStateToolbar.cancelAnimation();
            }
        }
        executeAnimation(this.mCenterAnim, targetAlpha, launcherState.getDelayForOpsBtn());
    }

    /**
     * Shows the drag-cancel button only in PAGE_PREVIEW, while a drag is under way with the widget
     * state on top. For example, the same drag with the layout state on top gives 0.
     */
    private void handleDragCancelAnimation(LauncherState launcherState) {
        executeAnimation(this.mDragCancelAnim,
                (launcherState != LauncherState.PAGE_PREVIEW || !(getTopState()
                        instanceof ToggleBarWidgetState) || !isLauncherDragging()) ? 0.0f : 1.0f,
                launcherState.getDelayForOpsBtn());
    }

    /**
     * Follows the same PAGE_PREVIEW rule as the center title. In any other launcher state the back
     * button shows only in TOGGLE_BAR with the layout or effect state on top. Unlike
     * handleCenterAnimation, entering NORMAL does not cancel the toolbar's animation here.
     */
    private void handleLeftAnimation(LauncherState launcherState) {
        float targetAlpha;
        ToggleBarBaseState topState = getTopState();
        if (launcherState == LauncherState.PAGE_PREVIEW) {
            if ((!(topState instanceof ToggleBarWidgetState) || !isLauncherDragging())
                    && (!StackUtils.Func.isStackSupportWidget() || !Stack.isAnyStackOpen())) {
                targetAlpha = 1.0f;
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG,
                            "handleLeftAnimation do not show when drag widget or stack open!");
                }
                targetAlpha = 0.0f;
            }
        } else {
            targetAlpha = (launcherState == LauncherState.TOGGLE_BAR && ((topState
                    instanceof ToggleBarLayoutState) || (topState
                            instanceof ToggleBarEffectState)
            )) ? 1.0f : 0.0f;
        }
        executeAnimation(this.mLeftAnim, targetAlpha, launcherState.getDelayForOpsBtn());
    }

    /**
     * Fades the right button and sets its text. In PAGE_PREVIEW only a drag with the widget state
     * on top hides it; an open stack does not. In TOGGLE_BAR it is hidden while the card store
     * panel is expanded.
     */
    private void handleRightAnimation(LauncherState launcherState) {
        float targetAlpha;
        String rightText;
        int delayForOpsBtn = launcherState.getDelayForOpsBtn();
        ToggleBarBaseState topState = getTopState();
        if (launcherState == LauncherState.PAGE_PREVIEW) {
            targetAlpha = (!(topState instanceof ToggleBarWidgetState) || !isLauncherDragging()) ? 1.0f : 0.0f;
        } else if (launcherState == LauncherState.TOGGLE_BAR) {
            // When the launcher comes into TOGGLE_BAR from a stable NORMAL state, the button fades
            // without the state's delay.
            if (this.mLauncher.getStateManager() != null
                    && this.mLauncher.getStateManager().getCurrentStableState() == LauncherState.NORMAL) {
                delayForOpsBtn = 0;
            }
            // The flag is read through the launcher's manager rather than this instance's field. A
            // null manager counts as not expanded.
            ToggleBarManager toggleBarManager = this.mLauncher.getToggleBarManager();
            targetAlpha = (toggleBarManager == null || !toggleBarManager.isCardStorePanelExpand()) ? 1.0f : 0.0f;
        } else {
            targetAlpha = 0.0f;
        }
        // The label is "apply" only for the layout or effect states outside NORMAL. For example,
        // the layout state during a change to NORMAL gets the complete label.
        if ((!(topState instanceof ToggleBarLayoutState) && !(topState instanceof ToggleBarEffectState))
                || launcherState == LauncherState.NORMAL) {
            rightText = this.mLauncher.getString(R.string.toggle_bar_complete);
        } else {
            rightText = this.mLauncher.getString(R.string.apply);
        }
        this.mToggleStateToolbar.setRightTextWithAnimation(rightText);
        executeAnimation(this.mRightAnim, targetAlpha, delayForOpsBtn);
        // An open stack shows its own add-card button exactly when the right button is heading for
        // a non-zero alpha.
        Stack stack = AbstractFloatingView.getOpenStack(this.mLauncher);
        if (stack != null) {
            stack.showOrHideAddCardBtn(targetAlpha != 0.0f, true, launcherState);
        }
    }

    /**
     * Looks up the holder's runnable when it runs, not when it was posted. The fade that runs is
     * the latest one stored, or a no-op after cancelPendingAnimation.
     */
    public static void runHolderAlphaAnimation(ToggleBarManager toggleBarManager,
            ISpringAnimHolder iSpringAnimHolder) {
        toggleBarManager.mAlphaAnimationRunMap.get(iSpringAnimHolder).run();
    }

    /**
     * A missing drag layer counts as not dragging.
     */
    private boolean isLauncherDragging() {
        if (this.mLauncher.getDragLayer() == null) {
            return false;
        }
        return this.mLauncher.getDragLayer().isDragging();
    }

    /**
     * A push is accepted when either the current top or the new state is the main state. For
     * example, layout on top of main passes and effect on top of layout does not. A widget state
     * onto an empty stack also fails, because a null top is not a main state, so an empty stack
     * must first receive main.
     */
    private boolean isOrderLegal(ToggleBarBaseState toggleBarBaseState,
            ToggleBarBaseState toggleBarBaseState2) {
        if ((toggleBarBaseState instanceof ToggleBarMainState)
                || (toggleBarBaseState2 instanceof ToggleBarMainState)) {
            return true;
        }
        return false;
    }

    /**
     * Called from a lambda posted in gotoToggleBarOnLauncherNewIntent, so the pending name stays
     * readable until the current message ends.
     */
    public static void clearPendingState(ToggleBarManager toggleBarManager) {
        toggleBarManager.mPendingState = null;
    }

    /**
     * Runs one fade on the holder's spring. The spring is created on first use and kept on the
     * holder for later calls.
     */
    private void startHolderAlphaAnimation(ISpringAnimHolder iSpringAnimHolder,
            float targetAlpha) {
        COUISpringAnimation springAnim = iSpringAnimHolder.getSpringAnim();
        View holderView = iSpringAnimHolder.getHodler();
        // Only the drag-cancel button skips a fade to the alpha it already has, and its visibility
        // stays as it is. Every other holder still goes through the visibility steps below.
        if (iSpringAnimHolder == this.mDragCancelAnim && holderView.getAlpha() == targetAlpha) {
            if (LogUtils.isLoggableDebug()) {
                FloatDebugLog.log("startHolderAlphaAnimation the animHolder is mDragCancelAnim, finalAlpha:", targetAlpha,
                        TAG);
            }
            return;
        }
        // The view is made visible first, so a fade-in out of INVISIBLE can be seen. The end
        // listener sets the final visibility.
        holderView.setVisibility(View.VISIBLE);
        // A new spring is built by createAnimation and stored on the holder. Otherwise the stored
        // spring is reused for the new target.
        if (springAnim == null) {
            springAnim = createAnimation(iSpringAnimHolder, targetAlpha);
            iSpringAnimHolder.setSpringAnim(springAnim);
            springAnim.q();
        } else {
            springAnim.A.d(getForceResponseValue(targetAlpha));
            springAnim.l(targetAlpha);
        }
        // The listener sets the final visibility by the target, not by the value reached, so a
        // target of 0 ends INVISIBLE even when the fade was cancelled midway. It removes itself,
        // so a reused spring holds one listener per call instead of piling them up.
        springAnim.a(new COUIDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(
                    COUIDynamicAnimation cOUIDynamicAnimation, boolean canceled, float value, float velocity) {
                if (targetAlpha == 0.0f) {
                    holderView.setVisibility(View.INVISIBLE);
                } else {
                    holderView.setVisibility(View.VISIBLE);
                }
                cOUIDynamicAnimation.removeEndListener(this);
            }
        });
    }

    /**
     * expand is true for an expand. An expand is ignored while a back action is pending; a collapse always
     * goes through. The toolbar animates only for the main or widget top states, and never during
     * a drag.
     */
    public void animCardStoreExpandCollapse(boolean expand, boolean z2) {
        boolean isMainOrWidgetTop;
        if (this.mBackAction == null || !expand) {
            // The expand flag is stored even when no animation follows, because
            // handleRightAnimation reads it later.
            setCardStoreExpandState(expand);
            ToggleBarBaseState topState = mStateStack.isEmpty() ? null : mStateStack.peek();
            if (topState instanceof ToggleBarMainState || (topState instanceof ToggleBarWidgetState)) {
                isMainOrWidgetTop = true;
            } else {
                isMainOrWidgetTop = false;
            }
            // For example, an expand with the main state on top and no drag fades to 0 after 200
            // ms and dismisses the tooltip. A collapse fades to 1 with no delay.
            if (!mLauncher.getDragController().isDragging() && isMainOrWidgetTop) {
                int delay = 0;
                if (expand) {
                    delay = 200;
                }
                float targetAlpha = expand ? 0.0f : 1.0f;
                if (expand) {
                    mToggleStateToolbar.dismissToolTip();
                }
                // The add-card button only fades while a stack is open.
                if (AbstractFloatingView.getOpenStack(this.mLauncher) != null) {
                    executeAnimation(this.mAddCardAnim, targetAlpha, delay);
                }
                executeAnimation(this.mRightAnim, targetAlpha, delay);
                return;
            }
            return;
        }
        LogUtils.i(TAG, "No need to animCardStoreExpandCollapse as had back action");
    }

    /**
     * Fades the back, center and right buttons now, with no delay. Any delayed fades of these
     * three are replaced through the map. The drag-cancel and add-card buttons are left alone.
     */
    public void animateTopViewAlpha(float targetAlpha) {
        executeAnimation(this.mLeftAnim, targetAlpha, 0);
        executeAnimation(this.mCenterAnim, targetAlpha, 0);
        executeAnimation(this.mRightAnim, targetAlpha, 0);
    }

    /**
     * An animator that is not running is left as it is, and the field keeps it.
     */
    public void cancelCachedAnim() {
        if (this.mCachedAnim != null && AnimationConstant.isAnimatorRunning(
                this.mCachedAnim)) {
            this.mCachedAnim.cancel();
        }
    }

    /**
     * Uses layoutId 0.
     */
    public void changeToggleBarState(ToggleBarBaseState toggleBarBaseState, int index) {
        changeToggleBarState(toggleBarBaseState, index, 0);
    }

    public void clearBackAction() {
        this.mBackAction = null;
    }

    /**
     * Destroys the states without animation.
     */
    public void clearStateStack() {
        clearStateStack(false);
    }

    /**
     * Closes the panel with true only when the top is the widget state and its controller is a
     * ToggleBarWidgetUIController. In every other case nothing happens.
     */
    public void closePanelIfWidgetStateTop() {
        if (!mStateStack.isEmpty()) {
            ToggleBarBaseState peek = mStateStack.peek();
            if (peek instanceof ToggleBarWidgetState) {
                ToggleBarBaseUIController uiController =
                        ((ToggleBarWidgetState) peek).getUiController();
                if (uiController instanceof ToggleBarWidgetUIController) {
                    ((ToggleBarWidgetUIController) uiController).closePanel(true);
                }
            }
        }
    }

    /**
     * Tears down in this order: states are destroyed without animation, the back action is
     * dropped, the root view's children are removed, the cached animator is cancelled and dropped,
     * and the font-size observer from the constructor is unregistered.
     */
    public void destroy() {
        LogUtils.d("Togglebar", TAG, "destroy");
        clearStateStack();
        this.mBackAction = null;
        if (this.mToggleBarView != null) {
            this.mToggleBarView.removeAllViews();
        }
        if (this.mCachedAnim != null) {
            this.mCachedAnim.cancel();
            this.mCachedAnim = null;
        }
        this.mFontSizeObserver.unregisterContentObserver(this.mLauncher.getApplicationContext());
    }

    /**
     * Writes the card-store expand flag under a ToggleBar heading. A null writer writes nothing.
     */
    public void dump(String prefix, PrintWriter printWriter) {
        if (printWriter != null) {
            printWriter.println(androidx.compose.animation.DumpHeading.printHeadingAndStartLine(prefix, "ToggleBar:", printWriter, prefix,
                    "\tmCardStorePanelExpand = ").append(this.mCardStorePanelExpand).toString());
        }
    }

    /**
     * Appends one ", state = ..." segment per state, in the stack's iteration order. An empty
     * stack gives an empty string.
     */
    public String dumpStateStack() {
        StringBuilder sb = new StringBuilder();
        for (ToggleBarBaseState toggleBarBaseState : this.mStateStack) {
            sb.append(", state = " + toggleBarBaseState);
        }
        return sb.toString();
    }

    /**
     * Removes the given state only if it is the top. With exactly one state, it is paused with -1
     * and false, destroyed and popped, and nothing is resumed. With more, the top is popped and
     * destroyed and the new top resumed. A state that is not the top is only logged, and the
     * method returns before the toolbar update. With an empty stack the state is still destroyed,
     * and widget, card and app exposure statistics are recorded.
     */
    public void finish(ToggleBarBaseState toggleBarBaseState, boolean animate, boolean animationContinued) {
        LogUtils.d("Togglebar", TAG, "finish state = " + toggleBarBaseState);
        if (toggleBarBaseState == null) {
            LogUtils.i("Togglebar", TAG, "finish, null state!");
            return;
        }
        // The single-state path pauses, then destroys before popping. The multi-state path pops
        // before destroying and does not pause.
        if (this.mStateStack.size() == 1) {
            if (toggleBarBaseState == this.mStateStack.peek()) {
                toggleBarBaseState.pause(-1, false);
                toggleBarBaseState.destroy(animate, animationContinued);
                this.mStateStack.pop(false);
            } else {
                LogUtils.i("Togglebar", TAG, "finish, state error! state = "
                        + toggleBarBaseState + ", peekState = " + mStateStack.peek());
            }
        } else {
            ToggleBarBaseState topState = getTopState();
            if (topState == null) {
                WidgetCardStatisticsManager.getInstance().statWidgetsAndCardsExposure();
                WorkspaceHelper.recordAppsExposureIfNeed(this.mLauncher);
                toggleBarBaseState.destroy(animate, animationContinued);
            } else if (topState != toggleBarBaseState) {
                LogUtils.i("Togglebar", TAG, "finish, The editor state to be finished "
                        + "is not at the top of the stack: " + toggleBarBaseState
                        + ", topState: " + topState);
                return;
            } else {
                if (!this.mStateStack.isEmpty()) {
                    this.mStateStack.pop(false);
                }
                toggleBarBaseState.destroy(animate, animationContinued);
                if (!this.mStateStack.isEmpty()) {
                    ToggleBarBaseState topState2 = getTopState();
                    if (topState2 != null) {
                        // The same flag animate is passed for both resume arguments.
                        topState2.resume(animate, animate);
                    }
                }
            }
        }
        // Toolbar alphas are recomputed for the launcher's current state whenever control reaches
        // here, including a single-state mismatch.
        startToolbarAnimation(this.mLauncher.getStateManager().getState());
        // Back at the main state, resize frames are hidden with false and every stack group view
        // is told false with the finished state. This mirrors the true that changeToggleBarState
        // sends on a non-main push.
        if (!this.mStateStack.isEmpty() && (
                this.mStateStack.peek() instanceof ToggleBarMainState)) {
            ResizeFrameStrokeManager.hideResizeFrameOnAllHostView(false);
            this.mLauncher.getStackHolder().getStackGroupViews().forEach(
                    listener -> notifyMainToggleBarExited(toggleBarBaseState, listener));
        }
    }

    public String getBackAction() {
        return this.mBackAction;
    }

    public IconStyleFontSizeObserver getFontSizeObserver() {
        return this.mFontSizeObserver;
    }

    public boolean getNeedLightWindowAnimatorFlag() {
        return this.mNeedLightWindowAnimatorWhenDragCard;
    }

    public float getScaleSpeed() {
        return this.mScaleSpeed;
    }

    public View getToggleBarContainer() {
        return this.mToggleBarContainer;
    }

    /**
     * Returns the root view's bounds in drag-layer coordinates, so the drag layer must exist.
     */
    public Rect getToggleBarRootViewRect() {
        Rect rect = new Rect();
        this.mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this.mToggleBarView, rect);
        return rect;
    }

    public ToggleBarRootView getToggleBarView() {
        return this.mToggleBarView;
    }

    /**
     * For example, a top state whose content is 300 px tall, a bottom margin of 20 px and a margin
     * dimension of 16 px give 336. With an empty stack the second-level height dimension takes the
     * content height's place. The layout params are cast to FrameLayout.LayoutParams, so the root
     * must sit in a FrameLayout.
     */
    public int getToggleBarViewHeight() {
        if (this.mToggleBarView == null) {
            return 0;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mToggleBarView.getLayoutParams();
        ToggleBarBaseState topState = getTopState();
        int layoutMarginBottom = this.mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_layout_margin_bottom);
        if (topState != null) {
            return topState.getToggleBarContentHeight() + layoutParams.bottomMargin
                    + layoutMarginBottom;
        }
        return this.mLauncher.getResources().getDimensionPixelSize(
                R.dimen.togglebar_second_level_view_height) + layoutParams.bottomMargin
                + layoutMarginBottom;
    }

    /**
     * Uses the same drag-layer coordinates as getToggleBarRootViewRect, for the toolbar row.
     */
    public Rect getToggleStateToolbarRect() {
        Rect rect = new Rect();
        this.mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this.mToggleStateToolbar,
                rect);
        return rect;
    }

    /**
     * The fade of the toolbar to the alpha a state gives it: alphaToolbar for the toolbar row,
     * alphaNavBar for the navigation buttons in it (back to the main page). Null when there is no
     * toolbar.
     */
    public android.animation.Animator toolbarAnimation(float alphaToolbar, float alphaNavBar) {
        if (mToggleStateToolbar == null) {
            return null;
        }
        // The fades play together and are not started here. Each ObjectAnimator has a single
        // value, so it runs from the view's alpha at the moment it starts.
        AnimatorSet set = new AnimatorSet();
        set.play(android.animation.ObjectAnimator.ofFloat(mToggleStateToolbar, View.ALPHA,
                alphaToolbar));
        View back = mToggleStateToolbar.getBackToMainPage();
        if (back != null) {
            set.play(android.animation.ObjectAnimator.ofFloat(back, View.ALPHA, alphaNavBar));
        }
        return set;
    }

    /** Whether the arrange page opens on the history layouts (cleared once it did). */
    private boolean mShowHistoryLayout;

    public boolean getShowHistoryLayout() {
        return mShowHistoryLayout;
    }

    public void setShowHistoryLayout(boolean showHistoryLayout) {
        mShowHistoryLayout = showHistoryLayout;
    }

        public ToggleStateToolbar getToggleToolbar() {
        return this.mToggleStateToolbar;
    }

    /**
     * Returns null when the stack is empty; an instanceof test on that null is false.
     */
    public ToggleBarBaseState getTopState() {
        if (this.mStateStack.isEmpty()) {
            return null;
        }
        return this.mStateStack.peek();
    }

    public boolean getWorkSpaceScaling() {
        return this.mWorkSpaceScaling;
    }

    public boolean getWorkSpaceSpringContinue() {
        return this.mWorkSpaceSpringContinue;
    }

    /**
     * stateName names the target sub-state and backAction the back action. "layout" is refused while the
     * launcher is locked. If the toggle bar is not already showing, the stack is cleared and the
     * pending state is applied on entry. Otherwise the current non-main top is finished and the
     * target is pushed straight away.
     */
    public void gotoToggleBarOnLauncherNewIntent(String stateName, String backAction) {
        if ("layout".equals(stateName)) {
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(this.mLauncher)) {
                return;
            }
        }
        // The name is set even when the toggle bar is already showing. In that case the posted
        // clearPendingState below clears it once the current message ends.
        setPendingState(stateName);
        ToggleBarBaseState topState = getTopState();
        // The hotseat is hidden at once, before any state change.
        this.mLauncher.getWorkspace().getHotseat().setAlpha(0.0f);
        this.mBackAction = backAction;
        LogUtils.w("Togglebar", TAG, "gotoToggleBarOnLauncherNewIntent:\n  topState = "
                + topState + "\n  stableState = " + this.mLauncher.getStateManager()
                .getCurrentStableState() + "\n  currentState = "
                + this.mLauncher.getStateManager().getState());
        // This is a fresh entry when there is no top, or when the launcher is in TOGGLE_BAR by
        // neither check.
        if (topState == null || (!((StatefulActivity) this.mLauncher).isInStableState(
                LauncherState.TOGGLE_BAR) && !this.mLauncher.isInState(
                LauncherState.TOGGLE_BAR))) {
            clearStateStack();
            if (this.mLauncher.getIntegrationUIManager() != null) {
                this.mLauncher.getIntegrationUIManager().closeTaskViewWithoutAnim();
            }
            // A running app-close animation of type REMOTE_CLOSE_TO_HOME is ended with false
            // before the launcher changes state. Other close animations are left running.
            if (this.mLauncher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                AnimationRecord appCloseAnimRecord = this.mLauncher.getAppTransitionManager()
                        .getAppCloseAnimRecord();
                if (appCloseAnimRecord != null && appCloseAnimRecord.getAnimatorSet()
                        .getRectFSpringAnim().getAnimType() == CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME) {
                    this.mLauncher.getAppTransitionManager().endAppTransition(false, null);
                }
            }
            this.mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
        } else {
            if (!topState.isInMainState()) {
                finish(topState, false, false);
            }
            // ToggleBarUtils turns the target name into a state. It lands on main when the
            // finished non-main top sat directly on it, which isOrderLegal needs. The pending name
            // is cleared in a later message.
            changeToggleBarState(ToggleBarUtils.stringValueOfState(stateName, this.mLauncher), -1);
            ((StatefulActivity) this.mLauncher).mHandler.post(() -> clearPendingState(this));
        }
        LogUtils.i("Togglebar", TAG,
                "gotoToggleBarOnLauncherNewIntent: backAction= " + this.mBackAction);
    }

    /**
     * Null and empty both count as no pending state.
     */
    public boolean hasPendingState() {
        return !TextUtils.isEmpty(this.mPendingState);
    }

    public boolean isCardStorePanelExpand() {
        return this.mCardStorePanelExpand;
    }

    /**
     * Requires both the launcher in TOGGLE_BAR and a layout or effect state on top. A null
     * launcher gives false.
     */
    public boolean isInLayoutOrEffectState() {
        boolean isLayoutOrEffect;
        ToggleBarBaseState topState;
        Launcher launcher = this.mLauncher;
        if (launcher == null || !launcher.isInState(LauncherState.TOGGLE_BAR) || (
                !((topState =
                        getTopState()) instanceof ToggleBarLayoutState) && !(topState instanceof ToggleBarEffectState))) {
            isLayoutOrEffect = false;
        } else {
            isLayoutOrEffect = true;
        }
        return isLayoutOrEffect;
    }

    /** Whether the toggle bar shows its layout state, or no state at all. */
    public boolean isInLayoutOrNotShowState() {
        return isStackEmpty() || getTopState() instanceof ToggleBarLayoutState;
    }

    /**
     * A null stateName never matches.
     */
    public boolean isPendingState(String stateName) {
        return !TextUtils.isEmpty(this.mPendingState) && this.mPendingState.equals(stateName);
    }

    public boolean isStackEmpty() {
        return this.mStateStack.isEmpty();
    }

    public boolean isTopStateLayoutChange() {
        return getTopState() instanceof ToggleBarLayoutState;
    }

    public boolean isWidgetStateTop() {
        if (this.mStateStack.isEmpty()) {
            return false;
        }
        return this.mStateStack.peek() instanceof ToggleBarWidgetState;
    }

    /**
     * Acts only with the main state on top. With animate, its content view fades in after the
     * delay; otherwise the content alpha is set to 1 at once. Any other top is ignored.
     */
    public void mainUiResumeContentAlphaAnimation(boolean animate, long delay) {
        ToggleBarBaseState topState = getTopState();
        if (topState instanceof ToggleBarMainState) {
            ToggleBarMainUIController uiController =
                    ((ToggleBarMainState) topState).getUiController();
            if (animate) {
                uiController.animationContentAlpha(true, delay);
            } else {
                uiController.getContentView().setAlpha(1.0f);
            }
        }
    }

    public void notifyDragButtonState(boolean showDragCancelButton) {
        this.mToggleStateToolbar.notifyDragButtonState(showDragCancelButton);
    }

    /**
     * Runs the back action first.
     */
    public boolean onBackPressed(boolean withAnimator) {
        return onBackPressed(withAnimator, false);
    }

    /**
     * Refreshes the layout page only when the launcher is in TOGGLE_BAR, the layout state is on
     * top, the screen has large-display features and configChanges shares a bit with the mask
     * 1152.
     */
    @SuppressLint("OLintNullPointCheckForParameter")
    public void onConfigurationChanged(int configChanges, Launcher launcher) {
        if (launcher.getStateManager().getState() == LauncherState.TOGGLE_BAR) {
            ToggleBarBaseState topState = getTopState();
            if ((topState instanceof ToggleBarLayoutState) && ScreenUtils.hasLargeDisplayFeatures()
                    && (configChanges & 1152) != 0) {
                LayoutSettingsHelper.refreshToggleBarLayout(launcher);
            }
        }
    }

    /**
     * For a change to NORMAL from a stable PAGE_PREVIEW, the toolbar's animation is cancelled, its
     * container set to GONE and the back, center and right buttons faded to 0 at once. The back
     * action is dropped on every change to NORMAL. toState is compared by identity.
     */
    public void onStateTransitionStart(Object toState) {
        ObjectDebugLog.log(toState, "onStateTransitionStart state:", TAG);
        if (toState == LauncherState.NORMAL) {
            FrameLayout frameLayout = this.mToggleBarContainer;
            if (frameLayout != null && this.mToggleStateToolbar != null && this.mLauncher.getStateManager().getCurrentStableState()
                    == LauncherState.PAGE_PREVIEW) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onStateTransitionStart cancelToolbar anim");
                }
                this.mToggleStateToolbar.cancelAnimation();
                frameLayout.setVisibility(View.GONE);
                animateTopViewAlpha(0.0f);
            }
            clearBackAction();
        }
    }

    /**
     * Only type 0 is handled; it opens the widget panel the way the card store does.
     */
    public void onSyncEvent(int type) {
        if (type == 0) {
            startWidgetPanelFromCardStore();
        }
    }

    /**
     * Ignored outside TOGGLE_BAR. Every state in the stack is told, not just the top, so paused
     * states below it also get the change.
     */
    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {
        if (!mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            LogUtils.i("Togglebar", TAG, "not in togglebar state, itemInfo = "
                    + itemInfo);
            return;
        }
        for (ToggleBarBaseState toggleBarBaseState : this.mStateStack) {
            toggleBarBaseState.onToggleBarItemParamsChanged(itemInfo);
        }
    }

    /**
     * Sets the status bar color from the wallpaper's brightness. While a widget is being added by
     * drag, the back action and the waiting result are kept.
     */
    public void onToggleBarStateDisableTransitionEnd() {
        LogUtils.d("Togglebar", TAG, "onToggleBarStateDisableTransitionEnd");
        if (this.mLauncher.getWallpaperManager() != null) {
            Launcher launcher = this.mLauncher;
            WallpaperUtil.setStatusBarColor(launcher,
                    launcher.getWallpaperManager().isStatusBarWpBright());
        }
        if (!this.mLauncher.dragAddWidget) {
            clearBackAction();
            this.mLauncher.setWaitingForResult(null);
        }
    }

    /**
     * The argument only decides layoutId and is not itself pushed: a main state gives -2147483647,
     * and anything else gives 0.
     */
    public void onToggleBarStateEnable(ToggleBarBaseState toggleBarBaseState) {
        if (this.mToggleBarView != null) {
            this.mToggleBarView.setVisibility(View.VISIBLE);
        }
        LogUtils.d("Togglebar", TAG, "onToggleBarStateEnable ");
        int layoutId = 0;
        if (toggleBarBaseState instanceof ToggleBarMainState) {
            layoutId = -2147483647;
        }
        // With a pending name, main is created and pushed directly, without the pause, toolbar and
        // resume steps of changeToggleBarState. Then the pending state goes through
        // changeToggleBarState, where isOrderLegal passes because main is on top. Both get the
        // same layoutId, so pending "widget" leaves the stack as main with widget above it.
        if (!TextUtils.isEmpty(this.mPendingState)) {
            ToggleBarMainState toggleBarMainState = new ToggleBarMainState(this.mLauncher);
            toggleBarMainState.create(layoutId);
            this.mStateStack.push(toggleBarMainState);
            changeToggleBarState(
                    ToggleBarUtils.stringValueOfState(this.mPendingState, this.mLauncher), -1, layoutId);
            this.mPendingState = null;
            return;
        }
        // Without a pending name, a new main state is pushed. isOrderLegal always passes for it,
        // and equals decides whether it counts as the current top.
        changeToggleBarState(new ToggleBarMainState(this.mLauncher), -1, layoutId);
    }

    /**
     * Updates the toolbar first, then every state in the stack, top or not.
     */
    public void onWallpaperBrightnessChanged() {
        this.mToggleStateToolbar.onWallpaperBrightnessChanged();
        for (ToggleBarBaseState toggleBarBaseState : this.mStateStack) {
            toggleBarBaseState.onWallpaperBrightnessChanged();
        }
    }

    /**
     * skipBackAction skips the external back action. A top state that does not consume back is popped and
     * destroyed. Returning false means the stack is now empty and back should go further. The
     * state below is resumed with its second flag false only when a widget state was popped.
     */
    public boolean onBackPressed(boolean withAnimator, boolean skipBackAction) {
        LogUtils.d("Togglebar", TAG, "onBackPressed -- mBackAction = " + this.mBackAction);
        ToggleBarBaseState topState = getTopState();
        // Leaving from the main state drops the waiting result, unless a widget is being added by
        // drag.
        if ((topState instanceof ToggleBarMainState) && !this.mLauncher.dragAddWidget) {
            this.mLauncher.setWaitingForResult(null);
        }
        // A handled back action is used up once: it is cleared and the stack is not touched.
        if (!skipBackAction && ToggleBarUtils.handleBackAction(this.mBackAction, this.mLauncher)) {
            this.mBackAction = null;
            return true;
        } else if (this.mStateStack.isEmpty()) {
            return false;
        } else {
            // A top whose onBackPressed returns true keeps the stack unchanged, and true is
            // returned.
            if (!(topState == null || topState.onBackPressed(withAnimator))) {
                ToggleBarBaseState pop = this.mStateStack.pop(false);
                topState.destroy(true, true);
                if (this.mStateStack.isEmpty()) {
                    return false;
                }
                // For example, with main under widget and the widget state not consuming back, the
                // widget is popped and destroyed with true and true, and main resumes with true
                // and false. With main under layout, main resumes with true and true. Unlike
                // finish, no toolbar fade starts here.
                this.mStateStack.peek().resume(true, !(pop instanceof ToggleBarWidgetState));
                return true;
            }
            return true;
        }
    }

    /**
     * The previous animator is cancelled only if it is still running. The new one is stored, not
     * started.
     */
    public void setCachedAnim(AnimatorSet animatorSet) {
        if (this.mCachedAnim != null && AnimationConstant.isAnimatorRunning(
                this.mCachedAnim)) {
            this.mCachedAnim.cancel();
        }
        this.mCachedAnim = animatorSet;
    }

    /**
     * With debug logging on, up to 10 caller frames are logged on each change.
     */
    public void setCardStoreExpandState(boolean expand) {
        if (LogUtils.isLoggableDebug()) {
            CallersLogger.logCallers(new StringBuilder("Caller: "), 10, TAG);
        }
        this.mCardStorePanelExpand = expand;
    }

    public void setNeedLightWindowAnimatorFlag(boolean need) {
        this.mNeedLightWindowAnimatorWhenDragCard = need;
    }

    public void setPendingState(String pendingState) {
        this.mPendingState = pendingState;
    }

    public void setScaleSpeed(float scaleSpeed) {
        this.mScaleSpeed = scaleSpeed;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden toolbar gives up its layout space.
     */
    public void setToggleBarVisible(boolean visible) {
        this.mToggleStateToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Alpha falls linearly as progress rises from 0 to 0.3 and is clamped. For example, progress = 0.15 gives
     * 0.5, and progress = 0.3 or more gives 0.
     */
    public void setToggleStateToolbarAlpha(float progress) {
        this.mToggleStateToolbar.setAlpha(
                Utilities.boundToRange(1.0f - (progress / 0.3f), 0.0f, 1.0f));
    }

    /**
     * With info logging on, the new and old values and 5 caller frames are logged.
     */
    public void setWorkSpaceScaling(boolean scaling) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                    androidx.slice.widget.BooleanLines.lineWithBoolean("setWorkSpaceScaling scaling: ", " old value: ", scaling)
                            .append(this.mWorkSpaceScaling)
                            .toString(),
                    Debug.getCallers(5));
        }
        this.mWorkSpaceScaling = scaling;
    }

    public void setWorkSpaceSpringContinue(boolean springContinue) {
        this.mWorkSpaceSpringContinue = springContinue;
    }

    /**
     * Shows or dismisses tooltips only when the main state is on top.
     */
    public void showOrDismissMainUIControllerToolTips(boolean show) {
        ToggleBarBaseState topState = getTopState();
        if (topState instanceof ToggleBarMainState) {
            ToggleBarMainUIController uiController =
                    ((ToggleBarMainState) topState).getUiController();
            if (show) {
                uiController.showToolTips();
            } else {
                uiController.dismissToolTip();
            }
        }
    }

    /**
     * Each handler reads getTopState, so this must run after a push or pop; finish and
     * changeToggleBarState call it then. The add-card button is not handled here, since it follows
     * the card store panel and the open stack instead.
     */
    public void startToolbarAnimation(LauncherState launcherState) {
        handleLeftAnimation(launcherState);
        handleCenterAnimation(launcherState);
        handleRightAnimation(launcherState);
        handleDragCancelAnimation(launcherState);
    }

    public void startWidgetPanelFromCardStore() {
        this.mLauncher.overridePendingTransition(R.anim.activity_alpha_in,
                R.anim.activity_alpha_out);
        // The top state is captured now, and startWidgetPanelFromState runs in a later message.
        // The card store back action is set before that, so a back press in between goes to it.
        ToggleBarBaseState topState = getTopState();
        LogUtils.i(TAG,
                "startWidgetPanelFromCardStore: topState=" + topState);
        ((StatefulActivity) this.mLauncher).mHandler.post(
                () -> startWidgetPanelFromState(this, topState));
        this.mBackAction = "com.oplus.cardStore.ACTION_CARD_STORE";
    }

    /**
     * Logs the effect's title together with the button code.
     */
    @SuppressLint("OLintNullPointCheckForParameter")
    public void stateToggleBarEffectClickEvent(ToggleBarEffectItem toggleBarEffectItem, int btnClick) {
        ButtonGesturesStatisticsManager.getInstance().statsEventRotateDetailspageClick(
                toggleBarEffectItem.getTitle(this.mLauncher).toString(), btnClick);
    }

    /**
     * Logs the layout as columns by shown rows; for example, 4 columns and 6 rows give "4 x 6".
     */
    @SuppressLint("OLintNullPointCheckForParameter")
    public void stateToggleBarLayoutClickEvent(
            @NonNull ToggleBarLayoutConfigItem toggleBarLayoutConfigItem, int btnClick) {
        int mColumn = toggleBarLayoutConfigItem.getMColumn();
        int realShowRow = toggleBarLayoutConfigItem.getRealShowRow();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mColumn).append(" x ").append(realShowRow);
        ButtonGesturesStatisticsManager.getInstance()
                .statsEventLayoutDetailspageClick(stringBuffer.toString(), btnClick);
    }

    /**
     * index is passed to the old top's pause, and layoutId to the new state's create. A state equal to the
     * current top is not pushed twice. A push that fails the order check is dropped silently.
     */
    public void changeToggleBarState(ToggleBarBaseState toggleBarBaseState, int index, int layoutId) {
        ToggleBarBaseState topState = getTopState();
        LogUtils.d("Togglebar", TAG,
                "changeToggleBarState: state=" + toggleBarBaseState + "; topState = " + topState);
        // A null state is ignored.
        if (toggleBarBaseState != null) {
            if (topState == null || !topState.equals(toggleBarBaseState)) {
                // The order check is bypassed while stacks support widgets and any stack is open.
                if (isOrderLegal(topState, toggleBarBaseState) ||
                        (StackUtils.Func.isStackSupportWidget() && Stack.isAnyStackOpen())) {
                    setToggleBarVisible(true);
                    // Any non-main push hides resize frames with true and tells each stack group
                    // view true with the new state.
                    if (!(toggleBarBaseState instanceof ToggleBarMainState)) {
                        ResizeFrameStrokeManager.hideResizeFrameOnAllHostView(true);
                        this.mLauncher.getStackHolder().getStackGroupViews().forEach(
                                listener -> notifyMainToggleBarEntered(toggleBarBaseState, listener));
                    }
                    if (topState != null) {
                        // The second pause flag is true unless the new state is a layout state or
                        // card dragging is ruled out. For example, a widget state with global card
                        // drag supported and not started by the toggle bar gives pause(index,
                        // true), and the same state started by the toggle bar gives false. The
                        // cast assumes a widget state's controller is a
                        // ToggleBarWidgetUIController.
                        boolean supportCardDragOutsideBoard = (FeatureOption.getSIsSupportCardGlobalDrag() || !(
                                toggleBarBaseState instanceof ToggleBarWidgetState));
                        if ((toggleBarBaseState instanceof ToggleBarWidgetState)
                                && ((ToggleBarWidgetUIController) ((ToggleBarWidgetState) toggleBarBaseState).getUiController()).isStartByToggleBar()) {
                            supportCardDragOutsideBoard = false;
                        }
                        topState.pause(index,
                                !(toggleBarBaseState instanceof ToggleBarLayoutState) && supportCardDragOutsideBoard);
                    }
                    // The steps run in this order: create, push, the toolbar fade so its handlers
                    // see the new top, then resume with false and true.
                    toggleBarBaseState.create(layoutId);
                    this.mStateStack.push(toggleBarBaseState);
                    startToolbarAnimation(this.mLauncher.getStateManager().getState());
                    toggleBarBaseState.resume(false, true);
                }
            } else {
                LogUtils.i("Togglebar", TAG,
                        "changeToggleBarState, topState = " + topState + ", state = "
                                + toggleBarBaseState);
            }
        }
    }

    /**
     * Pops from the top and destroys each state, never resuming the ones underneath. The animate flag is
     * passed through to destroy.
     */
    public void clearStateStack(boolean animate) {
        LogUtils.d(TAG, "clearStateStack");
        while (!this.mStateStack.isEmpty()) {
            // pop is called with true here, where finish and onBackPressed pass false. Each state
            // is destroyed right after it is popped, so nothing below is resumed.
            this.mStateStack.pop(true).destroy(animate, false);
        }
        this.mStateStack.clear();
    }
}
