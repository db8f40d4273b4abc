/*
 * Drives the all-apps panel between collapsed (progress 1) and expanded (progress 0), on top of
 * the base AllAppsTransitionController. setupViews resolves the panel's child views once. setState
 * jumps straight to a state. setStateWithAnimation adds alpha, scale and blur animators for the
 * content, background, search bar and color filter to a PendingAnimation. setProgress runs on
 * every frame: it snaps views to their rest state at either end, sets panel visibility and
 * status-bar foreground, and toggles a level-B hardware layer. Home-key intercept flags are set
 * from state changes and clicks, and callers read them back.
 */
package com.android.launcher3.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.FloatProperty;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.AnimationConstant;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FolerUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.custom.OplusGameBounceUtils;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher.predictedapps.PredictionAppsCommercialHelper;
import com.android.launcher.togglebar.ToggleBarAppTransitionManager;
import com.android.launcher.wallpaper.LauncherWallpaperManager;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceStateTransitionAnimation;
import com.android.launcher3.allapps.branch.BranchManager;
import com.android.launcher3.allapps.cluster.OplusClusterLayout;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPagedView;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.allapps.search.SearchListUtils;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.anim.light.AppLaunchAnimUtil;
import com.android.launcher3.appedit.AppCustomizerManager;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.utils.StackViewHelper;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.uioverrides.states.BackgroundAppState;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.android.launcher3.util.LauncherBoosterExtKt;
import com.android.launcher3.views.ScrimView;
import com.android.quickstep.TaskAnimationManager;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.garberex.appcompat.searchview.COUISearchBar;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.android.common.util.ColorUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.systemui.GlobalSearchAdServer;
import com.oplus.systemui.shared.system.RemoteScene;

public class OplusAllAppsTransitionController extends AllAppsTransitionController {

    private static final String TAG = "OplusAllAppsTransitionController";
    /**
     * Blur radius of the search bar and color filter when the panel is collapsed. It is also the
     * cap passed to the blur skip checks, and the value mSearchViewBlur returns to at progress 1.
     */
    private static final float SEARCH_VIEW_BLUR = 50.0F;


    private View mAllAppsBg;
    private View mAllAppsContent;
    /** The view the panel's content moves by (the content itself at level B). */
    private View mTranslateAppsView;
    private LauncherAppsSearchContainerLayout mSearchViewContainer;
    private View mClusterLayout;
    private View mColorFilterBgView;
    private OplusColorFilterContainerView mColorFilterContainerView;
    private OplusColorFilterPagedView mColorFilterPagedView;
    private View mFastScroller;
    private View mSearchListContainer;
    private COUISearchBar mSearchView;
    /**
     * Set when a home-key press should become a return to NORMAL. setInterceptFlagFromState,
     * setLastClickedView and setInterceptToNormal write it, and needInterceptToNormal reads it.
     */
    private boolean mNeedInterceptToNormalFromHomeKeyPressed = false;
    /**
     * Only its getter and setter touch it here, apart from setInterceptFlagFromState, which clears
     * it on each real state change.
     */
    private boolean mMayNeedInterceptToNormalWhenPaused = false;
    private boolean mHomeKeyToNormalFromAllApp = false;
    /**
     * Computed once in the constructor from the configuration's night bits. Nothing in this class
     * updates it afterwards.
     */
    protected boolean mIsNightMode;
    /**
     * True while setProgress sees progress rising strictly inside (0, 1), that is, while the panel
     * moves toward collapsed.
     */
    private boolean mIsDrawerExiting = false;
    /**
     * Current search-bar blur radius, owned by mSearchViewBlurProperty. It starts at
     * SEARCH_VIEW_BLUR, so the first open animates from full blur down to none.
     */
    private float mSearchViewBlur = SEARCH_VIEW_BLUR;
    /**
     * Current search background blur progress, owned by mSearchBgBlurProperty, which clamps every
     * write to be non-negative.
     */
    private float mSearchBgViewBlur = 0f;
    private View mSearchViewBg;
    /** Whether the search bar moves with the results list in the running transition. */
    private boolean mSearchFollowContainerAnim;

    /**
     * Holds the value from the latest setStateWithAnimation call that got past its early returns,
     * because each such build resets it to false before deciding.
     */
    public boolean shouldSearchFollowContainer() {
        return mSearchFollowContainerAnim;
    }

    /** Closes a category folder left open over the panel (the panel has closed under it). */
    private void closeOpenedCategoryFolder() {
        com.android.launcher3.allapps.categoryfolder.CategoryFolder folder =
                com.android.launcher3.allapps.categoryfolder.CategoryFolder.getOpen(mLauncher);
        if (folder != null) {
            // close(false) shuts the folder without its own closing animation.
            folder.close(false);
        }
    }
    /**
     * Set that getAllAppsContentAnimator returned last. It is kept so that a new ALL_APPS
     * transition can cancel it, and it is cleared when the set ends.
     */
    private AnimatorSet mAllAppsViewAnim = null;
    /**
     * Whether mAllAppsContent currently has a hardware layer, so that enable and release each
     * change the layer type only once per transition.
     */
    private boolean mBLevelTranslationHardwareLayerActive = false;

    public OplusAllAppsTransitionController(Launcher launcher) {
        super(launcher);
        // UI_MODE_NIGHT_MASK isolates the night bits of uiMode, and comparing them with
        // UI_MODE_NIGHT_YES tells whether dark mode is on.
        mIsNightMode = (mLauncher.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Stops a page-indicator press-drag once the panel's top edge, at getShiftRange() * mProgress
     * from the top, is above the indicator. For example, with shift range 2000 and progress 0.4
     * the edge sits at 800, so a drag on an indicator at y 1900 is cancelled. At progress 1
     * nothing happens.
     */
    private void cancelPressDraggingWhenDrawerIfNeed() {
        if (mLauncher == null) {
            return;
        }
        if (mLauncher.getWorkspace() == null || mLauncher.getWorkspace().getPageIndicator() == null) {
            return;
        }
        OplusPageIndicator pageIndicator = mLauncher.getWorkspace().getPageIndicator();
        // mProgress < 1 excludes the fully collapsed panel, which covers nothing.
        if (mProgress < 1.0f && pageIndicator.isPressDragging() && (getShiftRange() * mProgress) < pageIndicator.getY()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "cancelPressDraggingWhenOpenDrawerIfNeed : cancelPressDragging.");
            }
            pageIndicator.cancelPressDragging();
        }
    }

    /**
     * Builds the animator for one child of the apps view when an app launches from, or returns to,
     * the panel. The toggle-bar state, light-animation configs and game-bounce launches go to
     * shared helpers. Otherwise a ValueAnimator runs from the child's stored content progress to
     * 1, scaling the child between 1 and closingScale, fading it, and reporting each frame back to
     * appsView.
     */
    private Animator createAllAppsViewAnimator(ActivityAllAppsContainerView appsView,
                                               View childView, boolean isOpening, float closingScale, long duration) {
        if (mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
            return ToggleBarAppTransitionManager.createLauncherContentAnim(false,
                    (com.android.launcher.Launcher) mLauncher);
        } else if (LauncherAnimConfig.INSTANCE.isAppTransitionByLightAnim()) {
            return AppLaunchAnimUtil.getLightLauncherContentAnimation(childView, isOpening, closingScale, mLauncher, true);
        }
        if (AppFeatureUtils.INSTANCE.isSupportGameBounce()
                && OplusGameBounceUtils.getInstance().isGameOpenPackage(childView.getTag())) {
            // 需要重置游戏变量
            OplusGameBounceUtils.getInstance().resetGameBouncePackage();
            return AppLaunchAnimUtil.getLightLauncherContentAnimation(childView, isOpening, closingScale, mLauncher, true);
        }

        // Starting from the stored progress lets an interrupted run continue instead of jumping
        // back to its start.
        float currentProgress = appsView.getAllAppsContentAnimProgress(isOpening);
        float progress = 1 - currentProgress;
        // The duration is divided by the remaining fraction. With duration 300 and currentProgress
        // 0.4, progress is 0.6 and finalDuration is 500. When currentProgress is 1, the remaining
        // fraction is 0 and the raw duration is used, which avoids dividing by zero.
        long finalDuration = progress > 0 ? (long) (duration / progress) : duration;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentProgress, 1);

        // -1 means the caller gave no duration. The app-launch default for that direction is used
        // instead, and finalDuration is ignored.
        valueAnimator.setDuration(duration == -1 ? OplusLauncherAppTransitionValueAnimator
                .getAppLaunchContentAnimDuration(isOpening) :
                finalDuration);
        // An explicit duration gets the overview-to-home curve. The default path picks an open or
        // close scale curve by direction.
        if (duration != -1) {
            valueAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OVERVIEW_TO_HOME);
        } else if (isOpening) {
            valueAnimator.setInterpolator(OplusLauncherAppTransitionValueAnimator.CONTENT_OPEN_SCALE);
        } else {
            valueAnimator.setInterpolator(OplusLauncherAppTransitionValueAnimator.CONTENT_CLOSE_SCALE);
        }

        // Opening runs from full size and opaque to closingScale and transparent, and closing runs
        // the reverse, so one 0..1 value serves both directions.
        float startScaleX = isOpening ? 1f : closingScale;
        float startScaleY = isOpening ? 1f : closingScale;
        float startAlpha = isOpening ? 1f : 0f;

        float endScaleX = isOpening ? closingScale : 1f;
        float endScaleY = isOpening ? closingScale : 1f;
        float endAlpha = isOpening ? 0f : 1f;

        // Set pivot
        childView.setPivotX(childView.getWidth() / 2.0f);
        childView.setPivotY(childView.getHeight() / 2.0f);
        // Utilities.mapRange interpolates linearly between start and end. With closingScale 0.85
        // and value 0.5 while opening, scale is 1 + (0.85 - 1) * 0.5 = 0.925 and alpha is 0.5.
        valueAnimator.addUpdateListener(animation -> {
            if (animation.getAnimatedValue() != null) {
                float animatedProgress = (float) animation.getAnimatedValue();
                childView.setScaleX(Utilities.mapRange(animatedProgress, startScaleX,
                        endScaleX));
                childView.setScaleY(Utilities.mapRange(animatedProgress, startScaleY,
                        endScaleY));
                childView.setAlpha(Utilities.mapRange(animatedProgress, startAlpha, endAlpha));
                // Stores the progress so that a later getAllAppsContentAnimProgress call can
                // resume from it.
                appsView.updateAllAppsContentAnimProgress(isOpening, animatedProgress);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the update listener on end stops the finished animator from writing to
                // the child again.
                valueAnimator.removeAllUpdateListeners();
            }
        });
        return valueAnimator;
    }

    /**
     * Alpha animator that uses the config's duration. Only mAllAppsContent forwards each value to
     * mAllAppUXUpdateListener, and for it a transition that is not user-controlled uses the drawer
     * exit curve. Every other case uses the config's interpolator for flag, with linear as the
     * fallback.
     */
    private ObjectAnimator createAlphaAnimator(StateAnimationConfig config, float startValue, float endValue, View target, int flag) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", startValue, endValue);
        if (target == mAllAppsContent) {
            anim.addUpdateListener((animator) -> {
                if (this.mAllAppUXUpdateListener != null)
                    this.mAllAppUXUpdateListener.onAlphaUpdate(((Float) animator.getAnimatedValue()));
            });
            if (config.userControlled) {
                anim.setInterpolator(config.getInterpolator(flag, Interpolators.LINEAR));
            } else {
                anim.setInterpolator(Interpolators.DRAWER_CONTENT_EXIT_ALPHA);
            }
        } else {
            anim.setInterpolator(config.getInterpolator(flag, Interpolators.LINEAR));
        }
        anim.setDuration(config.duration);
        return anim;
    }

    /**
     * Wraps createAlphaAnimator for the fast scroller and repairs its alpha after a cancel. A
     * cancelled fade to 0 puts the scroller back at 1 unless color mode is on. A cancelled fade to
     * 1 that stopped short sets it to 0. In those cases the scroller rests at an end value rather
     * than a partial one.
     */
    private ObjectAnimator createScrollerAlphaAnimator(StateAnimationConfig config, float startValue, float endValue, View target, int flag) {
        ObjectAnimator anim = createAlphaAnimator(config, startValue, endValue, target, flag);
        anim.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag. Android calls onAnimationEnd after onAnimationCancel too, so the
            // end handler reads this to tell a cancel from a normal finish.
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                boolean hasEnterColorMode = mAppsView.hasEnterColorMode();
                LogUtils.d(TAG, "ScrollerAlphaAnimator onAnimationEnd targetAlpha="
                        + endValue + " isCanceled=" + isCanceled + " hasEnterColorMode=" + hasEnterColorMode);

                if (isCanceled && endValue == 0 && !hasEnterColorMode) {
                    getFastScroller(OplusAllAppsTransitionController.this).setAlpha(1.0f);
                }
                if (isCanceled && endValue == 1 && getFastScroller(OplusAllAppsTransitionController.this).getAlpha() != 1) {
                    getFastScroller(OplusAllAppsTransitionController.this).setAlpha(0.0f);
                }
            }
        });
        return anim;
    }

    /**
     * Ends the running app-window transition when the launcher moves to NORMAL from the panel,
     * either from ALL_APPS itself or from a BACKGROUND_APP state entered from the panel. It does
     * nothing when the app transition scene is the resident remote transition, when the panel is
     * being opened and closed quickly, or when the animation controller does not report its
     * closing animation as closed. When it does act, open floating views of the listener type are
     * closed without animation.
     */
    private void endRunningWindowAnim(LauncherState toState) {
        LauncherState currentStableState = mLauncher.getStateManager().getCurrentStableState();
        // The == check selects BACKGROUND_APP, and instanceof guards the cast before asking
        // whether that state was entered from the panel.
        boolean isLastStateAllAppsFromBody = currentStableState == LauncherState.BACKGROUND_APP
                && currentStableState instanceof BackgroundAppState
                && ((BackgroundAppState) currentStableState).getIsLastStateAllApps();
        boolean isAllAppsToState = currentStableState == LauncherState.ALL_APPS
                || isLastStateAllAppsFromBody;
        boolean isLastStateNormal = ((BaseQuickstepLauncher) mLauncher).getAppTransitionManager().mScene
                == RemoteScene.RESIDENT_REMOTE_TRANSITION;
        boolean needEndWindowAnim = toState == LauncherState.NORMAL && isAllAppsToState && !isLastStateNormal;
        boolean isClosingAnimAndAnimClosed = OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed();
        if (needEndWindowAnim && !isOpenAndCloseDrawersQuickly(toState) && isClosingAnimAndAnimClosed) {
            ((com.android.launcher.Launcher) mLauncher).getAppTransitionManager().endAppTransition(SpringAnimConstants.ReasonEndTransition.ENTER_OR_EXIT_ALL_APPS, false, null);
            AbstractFloatingView.closeOpenViews(mLauncher, false, AbstractFloatingView.TYPE_LISTENER);
        }
    }

    /**
     * The color's alpha is scaled by 1 - fraction and RGB is kept; for example fraction = 0.25 on alpha 200
     * gives (int) 150.
     */
    private int getNavigationBarColor(float fraction, int color) {
        // The scaled alpha is truncated to int. Fraction 1 gives alpha 0, and fraction 0 keeps the
        // original.
        return Color.argb((int) ((1 - fraction) * Color.alpha(color)), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Puts the color filter container into its rest state for an end progress, and ignores values
     * in between. At 1 the filter is reset to collapsed and the search box to expanded, and the
     * filter is prepared for the next open according to the animation level. At 0 it is made
     * opaque, unblurred and full size, unless the overview is showing or a floating view of the
     * checked type is open.
     */
    private void initColorFilter(float progress) {
        if (mColorFilterContainerView == null) {
            return;
        }
        LogUtils.d(TAG, "initColorFilter: progress = " + progress);
        if (progress == 1f) {
            // Only an enabled filter is made visible. A disabled one keeps its current visibility.
            if (mColorFilterContainerView.getColorFilterEnabled()) {
                mColorFilterContainerView.setVisibility(View.VISIBLE);
            }
            mColorFilterContainerView.setAlpha(1.0f);
            mColorFilterContainerView.resetToCollapseState();
            if (mSearchViewContainer != null) {
                mSearchViewContainer.resetSearchBoxToExpandState(false);
            }
            // On level A or A+ only the buttons fade and everything is blurred to
            // SEARCH_VIEW_BLUR. Full-enter devices instead hide the container and shrink it to
            // 0.8. Elsewhere it stays opaque.
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                mColorFilterContainerView.getBtnsView().setAlpha(0f);
                // The background blur is touched only at level A+ with the system material blur
                // switch on, the same condition under which setStateWithAnimation animates it.
                if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                    mColorFilterContainerView.setColorFilterBgBlur(0f);
                }
                mColorFilterContainerView.setColorFilterBlur(SEARCH_VIEW_BLUR);
                // Clears render effects on the container, buttons and background, so only the
                // stored blur values carry over to the next animation.
                mColorFilterContainerView.setRenderEffect(null);
                mColorFilterContainerView.getBtnsView().setRenderEffect(null);
                mColorFilterContainerView.getBgView().setRenderEffect(null);
            } else if (FeatureOption.isSupportFullEnterDrawerAnim()) {
                mColorFilterContainerView.setAlpha(0.0f);
                mColorFilterContainerView.setScaleX(0.8f);
                mColorFilterContainerView.setScaleY(0.8f);
            } else {
                mColorFilterContainerView.setAlpha(1.0f);
            }
        } else if (progress == 0f) {
            // While the overview is showing, the expanded visuals are not applied even at progress
            // 0.
            if (!(mLauncher.getStateManager().getState() instanceof OverviewState)) {
                if (AbstractFloatingView.getOpenView(mLauncher, 1073741824) == null) {
                    mColorFilterContainerView.setAlpha(1.0f);
                    if (LauncherAnimConfig.isLevelAOrAPlus()) {
                        mColorFilterContainerView.getBtnsView().setAlpha(1.0f);
                        if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                            mColorFilterContainerView.setColorFilterBgBlur(1f);
                        }
                        mColorFilterContainerView.setColorFilterBlur(0f);
                        mColorFilterContainerView.setRenderEffect(null);
                        mColorFilterContainerView.getBtnsView().setRenderEffect(null);
                        mColorFilterContainerView.getBgView().setRenderEffect(null);
                    } else {
                        mColorFilterContainerView.setScaleX(1.0F);
                        mColorFilterContainerView.setScaleY(1.0F);
                    }
                }
            }
            // An expanded filter hides the search box whenever progress is 0, including while the
            // overview is showing.
            if (mColorFilterContainerView.getCurrentColorFilterState() == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
                mSearchViewContainer.hideSearchBox();
            }
        }
    }

    /**
     * Rest state of the search bar for an end progress, mirroring initColorFilter. At 1 the bar is
     * faded out and shrunk to 0.8 (the container on level A or A+, the bar itself on full-enter
     * devices), and its background blur is zeroed. It is then shown and reset to state 0, ready
     * for the next open. At 0 it is made opaque, full size and unblurred, unless the overview or
     * the checked floating view is showing; in that case only the background blur is restored.
     */
    private void initSearchView(float progress) {
        if (progress == 1f) {
            // The bar is looked up lazily in setStateWithAnimation, so there is nothing to reset
            // before the first animated transition.
            if(mSearchView == null){
                return;
            }
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                mSearchView.setAlpha(0f);
                mSearchViewContainer.setScaleX(0.8F);
                mSearchViewContainer.setScaleY(0.8F);
                if (mSearchViewBg != null && OplusBlurProperties.isSupportDrawerBlur()) {
                    OplusBlurProperties.setBlurProgress(mSearchViewBg, 0f);
                }
            } else if (FeatureOption.isSupportFullEnterDrawerAnim()) {
                mSearchView.setAlpha(0.0F);
                mSearchView.setScaleX(0.8F);
                mSearchView.setScaleY(0.8F);
            } else {
                mSearchView.setAlpha(1.0F);
            }
            mSearchView.setVisibility(View.VISIBLE);
            // The same call that resetDrawerState makes after leaving search mode, so the bar
            // reopens in that state.
            mSearchView.changeStateImmediately(0);
            if (mSearchViewContainer != null) {
                mSearchViewContainer.setVisibility(View.VISIBLE);
                mSearchViewContainer.setTranslationY(0.0F);
            }
        } else if (progress == 0f) {
            if (!(mLauncher.getStateManager().getState() instanceof OverviewState)
                    && AbstractFloatingView.getOpenView(mLauncher, 1073741824) == null) {
                if (mSearchView != null) {
                    mSearchView.setAlpha(1.0F);
                    // The background blur is restored only when the bar is visible and the
                    // launcher is actually in ALL_APPS.
                    if (mSearchViewBg != null && OplusBlurProperties.isSupportDrawerBlur() && mSearchView.getVisibility() == View.VISIBLE
                            && mLauncher.getStateManager().getState() == LauncherState.ALL_APPS) {
                        OplusBlurProperties.setBlurProgress(mSearchViewBg, 1.0f);
                    }
                    if (LauncherAnimConfig.isLevelAOrAPlus()) {
                        mSearchViewContainer.setScaleX(1.0F);
                        mSearchViewContainer.setScaleY(1.0F);
                    } else {
                        mSearchView.setScaleX(1.0F);
                        mSearchView.setScaleY(1.0F);
                    }
                    // Writing 0 through the property also updates mSearchViewBlur, so the next
                    // collapse starts from no blur. The render effect is then cleared directly.
                    mSearchViewBlurProperty.setValue(mSearchView, 0f);
                    mSearchView.setRenderEffect(null);
                }
                if (mSearchViewContainer != null) {
                    mSearchViewContainer.setAlpha(1.0F);
                }
            } else {
                // With the overview or the floating view showing, only the background blur comes
                // back, and only if the bar is visible.
                if (OplusBlurProperties.isSupportDrawerBlur()
                        && mSearchView != null
                        && mSearchView.getVisibility() == View.VISIBLE) {
                    OplusBlurProperties.setBlurProgress(mSearchViewBg, 1.0f);
                }
            }
        }
    }

    /**
     * Returns mAllAppsContent to no layer. The flag check makes repeated calls from setProgress,
     * cancel and end do nothing after the first.
     */
    private void releaseBLevelTranslationHardwareLayer() {
        if (!mBLevelTranslationHardwareLayerActive || mAllAppsContent == null) {
            return;
        }
        mBLevelTranslationHardwareLayerActive = false;
        mAllAppsContent.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Recomputes the home-key intercept flag on a real state change. BACKGROUND_APP, or a request
     * for the current stable state, leaves both flags unchanged. Otherwise both are cleared, and
     * only OVERVIEW or ALL_APPS can set the first again. Entering an overview that came from the
     * panel sets it. Entering ALL_APPS from such an overview while the launcher is not resumed
     * also sets it.
     */
    private void setInterceptFlagFromState(LauncherState toState) {
        LauncherState currentStableState = mLauncher.getStateManager().getCurrentStableState();
        if (toState == LauncherState.BACKGROUND_APP || toState == currentStableState) {
            return;
        }
        mNeedInterceptToNormalFromHomeKeyPressed = false;
        mMayNeedInterceptToNormalWhenPaused = false;
        boolean isLastStateAllAppsFromBody = (toState instanceof OverviewState)
                && ((OverviewState) toState).getIsLastStateAllApps();
        if (toState == LauncherState.OVERVIEW) {
            mNeedInterceptToNormalFromHomeKeyPressed = isLastStateAllAppsFromBody;
        } else if (toState == LauncherState.ALL_APPS) {
            mNeedInterceptToNormalFromHomeKeyPressed =
                    (currentStableState instanceof OverviewState) && !mLauncher.isResumed()
                            && ((OverviewState) currentStableState).getIsLastStateAllApps();
        }
    }

    /**
     * Logs only changes of the flag, so the per-frame calls from setProgress do not flood the log.
     */
    private void setIsDrawerExiting(boolean isExiting) {
        if (LogUtils.isLoggableDebug() && isExiting != mIsDrawerExiting) {
            LogUtils.d(TAG, "setIsDrawerExiting : " + mIsDrawerExiting + " --> " + isExiting);
        }
        mIsDrawerExiting = isExiting;
    }

    private void setPageIndicatorFocusable(boolean isFocusable) {
        if (mLauncher.getWorkspace() != null && mLauncher.getWorkspace().getPageIndicator() != null) {
            mLauncher.getWorkspace().getPageIndicator().setFocusable(isFocusable);
        }
    }

    /**
     * The hardware layer is used only on level B without the full-enter animation. That is where
     * setupViews makes mAllAppsContent the same view that is translated.
     */
    private boolean shouldUseBLevelTranslationHardwareLayer() {
        return !FeatureOption.isSupportFullEnterDrawerAnim()
                && LauncherAnimConfig.isLevelB()
                && mAllAppsContent != null;
    }

    /**
     * Pauses animation views in the search results when the panel is heading to collapsed while
     * results are shown. Only attached children with item view type 4 are checked, and within them
     * only an R.id.img child that is an EffectiveAnimationView.
     */
    private void tryPauseLottieAnimation(float progress) {
        if (mSearchListContainer != null
                && mSearchListContainer.getVisibility() == View.VISIBLE
                && progress == 1) {
            AllAppsRecyclerView searchRecyclerView = mAppsView.getActiveSearchRecyclerView();
            if (searchRecyclerView != null) {
                for (int i = 0; i < searchRecyclerView.getChildCount(); i++) {
                    View view = searchRecyclerView.getChildAt(i);
                    RecyclerView.ViewHolder holderView = searchRecyclerView.getChildViewHolder(view);
                    if (holderView.getItemViewType() == 4) {
                        View imageView = holderView.itemView.findViewById(R.id.img);
                        if (imageView instanceof EffectiveAnimationView) {
                            ((EffectiveAnimationView) imageView).pauseAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds a hardware layer only strictly between 0 and 1. The layer exists while the panel moves
     * and is dropped at either rest position.
     */
    private void updateBLevelTranslationHardwareLayer(float progress) {
        if (!shouldUseBLevelTranslationHardwareLayer()) {
            return;
        }
        if (progress > 0f && progress < 1f) {
            enableBLevelTranslationHardwareLayer();
        } else {
            releaseBLevelTranslationHardwareLayer();
        }
    }

    /**
     * Returns the content view that setupViews picked for the current animation mode.
     */
    public View getAllAppContent() {
        return mAllAppsContent;
    }

    @Override
    public AnimatorSet getAllAppsContentAnimator(boolean isAppOpening, long duration) {
        ActivityAllAppsContainerView appsView = mLauncher.getAppsView();
        appsView.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "getAllAppsContentAnimator for apps view, child count = "
                + appsView.getChildCount() + ", isAppOpening: " + isAppOpening);
        boolean useNoAnimation = AppCustomizerManager.getInstance().isShowAppEdit() && TaskAnimationManager.ENABLE_SHELL_TRANSITIONS;
        final AnimatorSet set = new AnimatorSet();
        for (int i = 0; !useNoAnimation && i < appsView.getChildCount(); i++) {
            View childView = appsView.getChildAt(i);
            if (childView.getId() == R.id.fast_scroller_popup
                    || childView.getId() == R.id.fast_scroller
                    || childView.getId() == R.id.all_apps_bg_layer
                    || childView.getId() == R.id.search_container_all_apps) {
                continue;
            }
            // On its default path, createAllAppsViewAnimator overwrites this with the child's
            // centre, so the apps-view pivot holds only for the helper paths.
            childView.setPivotX(appsView.getPivotX());
            childView.setPivotY(appsView.getPivotY());

            // 0.85 is the scale a child shrinks to while an app opens, and the scale it starts
            // from while the app returns.
            set.play(createAllAppsViewAnimator(appsView, childView, isAppOpening, 0.85F, duration));
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is reset only when no earlier animation is flagged as running. The flag
                // is then cleared either way.
                if (!ismHasPreAnimrunning()) {
                    appsView.resetAllAppsView();
                }
                setmHasPreAnimrunning(false);
                clearAllAppsViewAnim(OplusAllAppsTransitionController.this);
            }
        });
        mAllAppsViewAnim = set;
        return set;
    }

    @Override
    public boolean getMayInterceptToNormal() {
        return mMayNeedInterceptToNormalWhenPaused;
    }

    public boolean isAllAppsCollapsed() {
        // Exact comparison, so 0.9999 counts as neither collapsed nor expanded.
        return Float.compare(mProgress, 1.0f) == 0;
    }

    public boolean isAllAppsExpanded() {
        return Float.compare(mProgress, 0.0f) == 0;
    }

    public boolean isDrawerExiting() {
        return this.mIsDrawerExiting;
    }

    @Override
    public boolean isHomeKeyToNormalFromAllApps() {
        return mHomeKeyToNormalFromAllApp;
    }

    /**
     * True when a return to NORMAL is requested while the stable state is still ALL_APPS, the
     * previous state was NORMAL, the launcher already reports NORMAL, and progress is above 0. In
     * other words, the panel is closing before it finished opening. A missing launcher or state
     * manager gives false.
     */
    public boolean isOpenAndCloseDrawersQuickly(LauncherState toState) {
        if (mLauncher == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isOpenAndCloseDrawersQuickly : mLauncher == null");
            }
            return false;
        }
        StateManager stateManager = mLauncher.getStateManager();
        if (stateManager == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isOpenAndCloseDrawersQuickly : stateManager == null");
            }
            return false;
        }
        boolean result = false;
        if (stateManager.getCurrentStableState() == LauncherState.ALL_APPS
                && toState == LauncherState.NORMAL
                && stateManager.getLastState() == LauncherState.NORMAL
                && mLauncher.isInState(LauncherState.NORMAL)
                && getProgress() > 0.0f) {
            result = true;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, ("isOpenAndCloseDrawersQuickly = ") + result + ", CurrentStableState = "
                    + stateManager.getCurrentStableState() + ", mLauncher.isInState(NORMAL) = "
                    + mLauncher.isInState(LauncherState.NORMAL) + ", LastState = " + stateManager.getLastState()
                    + ", toState = " + toState + ", getProgress = " + getProgress());
        }
        return result;
    }

    @Override
    public boolean needInterceptToNormal() {
        return mNeedInterceptToNormalFromHomeKeyPressed;
    }

    @Override
    public void onProgressAnimationEnd() {
        releaseBLevelTranslationHardwareLayer();
        if (FeatureFlags.ENABLE_DEVICE_SEARCH.get()) {
            return;
        }
        if (Float.compare(mProgress, 1f) == 0) {
            mAppsView.reset(false /* animate */);
            if (mAppsView instanceof OplusLauncherAllAppsContainerView) {
                ((OplusLauncherAllAppsContainerView) mAppsView).
                        updateCategoryTabVisibility(false, false);
            }
            if (mFastScroller != null && !FeatureOption.isSupportFullEnterDrawerAnim()
                    && mFastScroller.getAlpha() != 1) {
                mFastScroller.setAlpha(1.0F);
            }
            setPageIndicatorFocusable(true);
        } else if (isAllAppsExpanded()) {
            if (mAppsView instanceof OplusLauncherAllAppsContainerView) {
                ((OplusLauncherAllAppsContainerView) mAppsView).onScrollUpEnd();
            }
            setPageIndicatorFocusable(false);
        }
    }

    /**
     * Overridden with an empty body, so no alphas are set through the property setter here.
     * setStateWithAnimation builds the alpha animators itself.
     */
    @Override
    public void setAlphas(LauncherState toState, StateAnimationConfig config,
                          PropertySetter setter) {
    }

    @Override
    public void setHomeKeyToNormalFromAllApp(boolean homeKeyToNormalFromAllApp) {
        this.mHomeKeyToNormalFromAllApp = homeKeyToNormalFromAllApp;
    }

    @Override
    public void setInterceptToNormal(boolean intercepted) {
        mNeedInterceptToNormalFromHomeKeyPressed = intercepted;
    }

    @Override
    public void setLastClickedView(View lastClickedView) {
        // Intercept is armed only for a bubble text view whose tag is an item in the all-apps
        // container. Any other view, including null, leaves it cleared.
        mNeedInterceptToNormalFromHomeKeyPressed = false;
        if (!(lastClickedView instanceof OplusBubbleTextView) || !(lastClickedView.getTag() instanceof ItemInfoWithIcon)) {
            return;
        }
        mNeedInterceptToNormalFromHomeKeyPressed = ((ItemInfoWithIcon) lastClickedView.getTag()).container == LauncherSettings.Favorites.CONTAINER_ALL_APPS;
    }

    @Override
    public void setMayInterceptToNormal(boolean intercepted) {
        mMayNeedInterceptToNormalWhenPaused = intercepted;
    }

    @Override
    public void setShiftRange(float shiftRange) {
        super.setShiftRange(shiftRange);
        boolean isNarBarShowing = mLauncher.getDeviceProfile().config().isNarBarShowingInNavMode();
        if (mLauncher.getDeviceProfile().config().isMultiWindowMode() && mLauncher.getDeviceProfile().config().isLandscape()) {
            // 应用在多窗口状态下，底部图标shiftY需要减去top
            mShiftRange -= mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_nav_margin_top_landscape);
        } else if (mLauncher.getDeviceProfile().config().isMultiWindowMode() && isNarBarShowing && !mLauncher.getDeviceProfile().config().isLandscape()) {
            // 应用在多窗口状态下，底部图标shiftY需要减去NavHeight
            mShiftRange -= mLauncher.getDeviceProfile().config().getNavBarHeight();
        } else if (mLauncher.getDeviceProfile().config().isMultiWindowMode() && !isNarBarShowing && !mLauncher.getDeviceProfile().config().isLandscape()) {
            mShiftRange -= mLauncher.getResources().getDimensionPixelOffset(R.dimen.all_apps_indicator_margin_for_multiwindow);
        }
    }

    @Override
    public void setupViews(ScrimView scrimView, ActivityAllAppsContainerView<Launcher> appsView) {
        super.setupViews(scrimView, appsView);
        scrimView.setVisibility(View.GONE);
        mAllAppsBg = appsView.findViewById(R.id.all_apps_bg_layer);
        if (FeatureOption.isSupportFullEnterDrawerAnim()) {
            mAllAppsContent = appsView.findViewById(R.id.all_apps_content);
            mTranslateAppsView = appsView.findViewById(R.id.apps_view_translate);
        } else {
            mAllAppsContent = appsView.findViewById(R.id.b_level_apps_view_translate);
            mTranslateAppsView = mAllAppsContent;
        }
        mSearchViewContainer =
                (LauncherAppsSearchContainerLayout) appsView
                        .findViewById(R.id.search_container_all_apps);
        mSearchListContainer = appsView.findViewById(R.id.all_apps_search);
        mFastScroller = appsView.findViewById(R.id.coui_fast_scroller);
        mClusterLayout = appsView.findViewById(R.id.cluster_layout);
        mColorFilterPagedView = (OplusColorFilterPagedView) appsView
                .findViewById(R.id.all_apps_color_filter_paged_view);
        // Looked up through mAppsView, which the base setupViews set, rather than through the
        // appsView argument.
        mColorFilterContainerView = (OplusColorFilterContainerView) mAppsView
                .findViewById(R.id.color_filter_container_view);
        // mColorFilterBgView is set only on level A or A+, the only branch that animates it.
        if (LauncherAnimConfig.isLevelAOrAPlus()) {
            mColorFilterBgView = mColorFilterContainerView.getBgView();
        }
    }

    /**
     * Puts mAllAppsContent on a hardware layer while a level-B move runs. The active flag makes
     * repeated calls harmless and pairs each enable with one release.
     */
    private void enableBLevelTranslationHardwareLayer() {
        if (!shouldUseBLevelTranslationHardwareLayer() || mBLevelTranslationHardwareLayerActive) {
            return;
        }
        mBLevelTranslationHardwareLayerActive = true;
        mAllAppsContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public AnimatorListenerAdapter getProgressAnimatorListener() {
        mLauncher.getApplicationContext();
        return new AnimationSuccessListener() {
            // Booster handle opened in onAnimationStart and released in onAnimationEnd. It stays
            // -1 until a start has run.
            private long mGpuBoostFd = -1;

            @Override
            public void onAnimationCancel(Animator animation) {
                releaseBLevelHardwareLayer(OplusAllAppsTransitionController.this);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "oplus onAnimationCancel, Progress = " + getProgress());
                }
                // Above 0.5 the panel was closer to collapsed, so search and color modes are
                // dropped as if it had closed.
                if (getProgress() > 0.5F) {
                    resetDrawerStateOf(OplusAllAppsTransitionController.this);
                }
                restoreShortcutAlphaOnCancel(OplusAllAppsTransitionController.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                releaseBLevelHardwareLayer(OplusAllAppsTransitionController.this);

                // Reaching NORMAL collapsed resumes guide animations. If the commercial binding
                // succeeded, it also ends any current exposure and requests a fresh ad list.
                // Reaching ALL_APPS expanded records whether predictions were shown.
                if ((mProgress == 1.0F) && (mLauncher.getStateManager().getState() == LauncherState.NORMAL)) {
                    DrawerGuideManager.INSTANCE.resumeAllAnim();
                    if (PredictionAppsCommercialHelper.isBindCommercialSuccess()) {
                        if (PredictedAppManager.getInstance().getSystemUiAdList() != null
                                && PredictedAppManager.getInstance().getExposureApp() != null) {
                            GlobalSearchAdServer.getsInstance().onExposureEnd();
                        }
                        PredictionAppsCommercialHelper.globalSearchRequestAdList();
                    }
                } else if ((mProgress == 0.0F) && (mLauncher.getStateManager().getState() == LauncherState.ALL_APPS)) {
                    AppIconShortcutStatisticsManager.getInstance().statsEnterDrawerIsShowPredictionApps();
                }

                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.DRAG_ALL_APPS_PANEL);
                if (UiConfig.is22pPlatformProject()) {
                    LauncherBooster.getSf().notifySFAnimating(false);
                }
                // The release must use the API that onAnimationStart used: closeAction for a
                // scroll action, releaseEvent for an event. The branch condition is the same in
                // both places.
                if (!ScreenUtils.isFoldScreenExpanded()
                        && !UiConfig.isBaikalB4()) {
                    LauncherBooster.getGpu().closeAction(mGpuBoostFd);
                } else {
                    LauncherBooster.getGpu().releaseEvent((int) mGpuBoostFd);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                enableBLevelHardwareLayer(OplusAllAppsTransitionController.this);
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.DRAG_ALL_APPS_PANEL);

                if (UiConfig.is22pPlatformProject()) {
                    LauncherBooster.getSf().notifySFAnimating(true);
                }
                if (!ScreenUtils.isFoldScreenExpanded()
                        && !UiConfig.isBaikalB4()) {
                    mGpuBoostFd = LauncherBoosterExtKt.openScrollAction(LauncherBooster.getGpu(), false);
                } else {
                    mGpuBoostFd = LauncherBooster.getGpu().requestEvent(408);
                }

                // A shortcut popup left open would float over the moving panel, so it is closed
                // and removed unless a drag is using it.
                if (mLauncher instanceof com.android.launcher.Launcher) {
                    com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) mLauncher;
                    if (OplusPopupContainerWithArrow.getPopupContainer(mLauncher) != null && mLauncher.getDragController() != null
                            && !mLauncher.getDragController().isDragging()) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "getProgressAnimatorListener : need to close shortcut when sliding drawer.");
                        }
                        OplusPopupContainerWithArrow.closeContainerImmediately(launcher);
                        OplusPopupContainerWithArrow.tryRemoveViewFromContainer(launcher);
                    }
                }
                // Stack-creation animated views are cleared only when the panel is not exiting.
                if (!isDrawerExitingOf(OplusAllAppsTransitionController.this)) {
                    StackViewHelper.clearAnimatedViewWhenStackCreate(mLauncher.getDragLayer());
                }
                FolerUtils.notifyORMSAnimation();
                super.onAnimationStart(animation);
                cancelPressDraggingWhenDrawer(OplusAllAppsTransitionController.this);
                // At start, mProgress still holds the starting value: 1 means the panel is about
                // to open, and 0 means it is about to close, so an open category folder is closed
                // first.
                if (mProgress == 1.0f) {
                    if (mAppsView instanceof OplusLauncherAllAppsContainerView) {
                        ((OplusLauncherAllAppsContainerView) mAppsView).onScrollUpStart();
                    }
                }
                if (mProgress == 0f) {
                    closeOpenedCategoryFolder();
                }
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                onProgressAnimationEnd();
            }
        };
    }

    /**
     * Re-applies workspace page, hotseat and page indicator alphas after a progress animation is
     * cancelled short of 1. It acts only when the stable state is ALL_APPS, the launcher is
     * spring-loaded and the target is NORMAL, or when both stable and target states are NORMAL.
     * Any other combination returns without touching alphas.
     */
    private void restoreShortcutAndWidgetContainerAlphaOnCancel() {
        float progress = getProgress();
        if (progress >= 1) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "[restoreAlpha] progress >= 1f, skip restore. Progress = " + getProgress());
            }
            return;
        }
        if (mLauncher == null) {
            return;
        }
        LauncherState state = mLauncher.getStateManager().getState();
        LauncherState currentState = mLauncher.getStateManager().getCurrentStableState();
        OPlusBaseState targetState = OPlusBaseState.getTargetLauncherState();
        if (!((currentState == LauncherState.ALL_APPS
                && mLauncher.isInState(LauncherState.SPRING_LOADED)
                && targetState == LauncherState.NORMAL)
                || (currentState == LauncherState.NORMAL
                && (targetState instanceof LauncherState)
                && (LauncherState) targetState == LauncherState.NORMAL))) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "[restoreAlpha] state mismatch, skip restore. Progress = " + getProgress()
                        + ", CurrentState = " + currentState + ", TargetState = " + targetState);
            }
            return;
        }
        if (mLauncher == null) {
            return;
        }
        Launcher launcher = mLauncher;
        if ((launcher) == null) {
            return;
        }
        OplusWorkspace workspace = launcher.getWorkspace();
        if ((workspace) == null) {
            return;
        }
        WorkspaceStateTransitionAnimation wsAnimation = workspace.getStateTransitionAnimation();
        if (wsAnimation == null) {
            return;
        }
        int pageCount = workspace.getChildCount();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            View child = workspace.getChildAt(pageIndex);
            if (child instanceof CellLayout) {
                // Each CellLayout page gets the current state's child state, with the page index
                // looked up through its screen id.
                wsAnimation.applyChildState(state, (CellLayout) child,
                        workspace.getPageIndexForScreenId(workspace.getScreenIdForPageIndex(pageIndex)));
            }
        }
        int shellState = state.getVisibleElements(launcher);
        OplusHotseat hotseat = launcher.getHotseat();
        float hotseatAlpha = 0f;
        if (hotseat != null) {
            // These alphas are all-or-nothing: each is 1 when the state's visible-elements mask
            // has the tested bit and 0 otherwise, so no partial fade survives the cancel.
            hotseatAlpha = (shellState & 1) != 0 ? 1f : 0f;
            hotseat.setAlpha(hotseatAlpha);
        }
        OplusPageIndicator pageIndicator = workspace.getPageIndicator();
        float pageIndicatorAlpha = 0f;
        if (pageIndicator != null) {
            pageIndicatorAlpha = (shellState & 0x80) != 0 ? 1f : 0f;
            pageIndicator.setAlpha(pageIndicatorAlpha);
        }
        LogUtils.toFile(TAG, "[restoreAlpha] ALL_APPS->NORMAL animation canceled, Progress = " + getProgress()
                + ", restored alpha for " + pageCount + " pages, Hotseat alpha = " + hotseatAlpha
                + ", PageIndicator alpha = " + pageIndicatorAlpha);
    }

    @Override
    public void setProgress(float progress) {
        final float finalProgress = progress;
        // Compared with mProgress before super.setProgress updates it. For example, 0.4 after 0.3
        // marks exiting, while 0.3 after 0.4 does not.
        setIsDrawerExiting(finalProgress > 0 && finalProgress < 1 && finalProgress > this.mProgress);
        super.setProgress(finalProgress);
        if (finalProgress == 1f) {
            if (mAllAppsBg != null) {
                mAllAppsBg.setAlpha(0.0F);
            }
            // Collapsed content stays at full scale but transparent, ready to fade in on the next
            // open.
            mAllAppsContent.setScaleX(1.0F);
            mAllAppsContent.setScaleY(1.0F);
            mAllAppsContent.setAlpha(0.0F);
            // The blur goes back to its maximum, so the next open animates from SEARCH_VIEW_BLUR
            // down to 0.
            mSearchViewBlur = SEARCH_VIEW_BLUR;
            initSearchView(progress);
            initColorFilter(progress);
            if (mAppsView instanceof OplusLauncherAllAppsContainerView) {
                ((OplusLauncherAllAppsContainerView) mAppsView).closSearchViewPop();
            }
            // Color mode is exited without animation, and only once its first page has loaded.
            if (mColorFilterPagedView != null && mColorFilterPagedView.hasFirstPageLoaded()) {
                mAppsView.exitColorMode(false /*animate*/, false /*removePage*/);
            }
        } else if (finalProgress == 0f) {
            // While the overview is showing, the expanded visuals are not forced, but the guide
            // counter still starts.
            if (!(mLauncher.getStateManager().getState() instanceof OverviewState)) {
                if (mAllAppsBg != null) {
                    mAllAppsBg.setAlpha(1f);
                }
                // Content keeps its alpha while search results are active or the checked floating
                // view is open, so it does not show through them.
                if (mAppsView.getActiveSearchRecyclerView() == null && AbstractFloatingView.getOpenView(mLauncher, 1073741824) == null) {
                    mAllAppsContent.setAlpha(1.0F);
                }
                initSearchView(progress);
                initColorFilter(progress);
            }
            DrawerGuideManager.INSTANCE.startGuideCount(mLauncher);
        }
        // Below level B+ the collapsed panel is INVISIBLE; at B+ or higher it is GONE. Any
        // progress below 1 shows it.
        final boolean isAllAppsLevelB = !LauncherAnimConfig.isLevelBPlusOrHigher();
        int visibility;
        if (isAllAppsLevelB) {
            visibility = finalProgress == 1.0F ? View.INVISIBLE : View.VISIBLE;
        } else {
            visibility = finalProgress == 1.0F ? View.GONE : View.VISIBLE;
        }
        mAppsView.setVisibility(visibility);
        if(LogUtils.isLoggableInfo() && (progress == 0.0F || progress == 1.0F)) {
            LogUtils.i(TAG, "setProgress: " + progress + ", appsViewVisibility: " + mAppsView.getVisibility()
                    + ", isLevelB: " + isAllAppsLevelB);
        }

        // The panel top is the smaller of its offset, mShiftRange * progress, and the scrim's
        // visual top. Within half the top inset, the panel counts as covering the status bar. For
        // example, with a top inset of 100 this holds once the top is at 50 or less.
        boolean isTopProgressZoneToHome = Math.min(mShiftRange * finalProgress, mScrimView.getVisualTop())
                <= mLauncher.getDeviceProfile().config().getInsets().top / 2.0F;

        boolean isDarkBackground = ColorUtils.isColorDark(mLauncher.getColor(R.color.launcher_all_apps_container_background_color));
        if (isTopProgressZoneToHome) {
            LogUtils.d(TAG, "isDarkBackground: " + isDarkBackground);
            // Over the panel, dark status-bar icons are used only on a light background in day
            // mode. Elsewhere they follow whether the wallpaper under the status bar is bright.
            boolean useDarkForegroundForTopZone = !isDarkBackground && !mIsNightMode;
            mLauncher.getSystemUiController().updateUiState(1, useDarkForegroundForTopZone);
        } else {
            LauncherWallpaperManager wallpaperManager = ((com.android.launcher.Launcher) mLauncher).getWallpaperManager();
            boolean useDarkForegroundForOthers = wallpaperManager != null ? wallpaperManager.isStatusBarWpBright() : false;
            mLauncher.getSystemUiController().updateUiState(1, useDarkForegroundForOthers);
        }
        // The up arrow's alpha follows progress only when the branch supports drawer or global
        // search.
        if (BranchManager.INSTANCE.launcherSupport(mLauncher)) {
            if (BranchManager.INSTANCE.supportDrawerSearch() || BranchManager.INSTANCE.supportGlobalSearch()) {
                UpArrowHelper.INSTANCE.setUpArrowAlpha(progress);
            }
        }
        updateBLevelTranslationHardwareLayer(progress);
    }

    @Override
    public void setState(LauncherState toState) {
        endRunningWindowAnim(toState);
        setInterceptFlagFromState(toState);
        if (toState instanceof BackgroundAppState
                && ((BackgroundAppState) toState).getIsLastStateAllApps()) {
            return;
        }
        if (toState == LauncherState.OVERVIEW) {
            return;
        }
        if ((toState == LauncherState.BACKGROUND_APP) && (Float.compare(mProgress, toState.getVerticalProgress(mLauncher)) == 0)) {
            return;
        }
        super.setState(toState);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
                                      StateAnimationConfig config, PendingAnimation anim) {
        LauncherState currentState = mLauncher.getStateManager().getCurrentStableState();
        // This exit adds nothing here and skips even the window and intercept updates.
        if (toState == LauncherState.NORMAL && currentState == LauncherState.TOGGLE_BAR) {
            LogUtils.i(TAG, "exit toggle_bar return");
            return;
        }
        endRunningWindowAnim(toState);
        setInterceptFlagFromState(toState);
        if (toState == LauncherState.OVERVIEW
                || (toState == LauncherState.NORMAL && currentState == LauncherState.OVERVIEW)) {
            setState(toState);
            return;
        }

        if (!mLauncher.getStateManager().isDragLayerInternalAnimateAllowed(toState)) {
            return;
        }
        if (toState == null || toState == LauncherState.QUICK_SWITCH) {
            LogUtils.d(TAG, "setStateWithAnimation, toState == null or toState == QUICK_SWITCH, return");
            return;
        }
        // when drawer opened, do not play animation when state set again
        if (toState == LauncherState.ALL_APPS && mTranslateAppsView.getTranslationY() == 0f &&
                mAllAppsContent.getScaleX() != 1f) {
            // Only the content zoom-back is queued, with the config's duration.
            if (mLauncher instanceof com.android.launcher.Launcher & anim != null) {
                Animator animator = getAllAppsContentAnimator(false, config.duration);
                anim.add(animator);
            }
            LogUtils.d(TAG, "no need to do state transition anim as drawer already shown: " +
                    mTranslateAppsView.getTranslationY() + ", " + mAllAppsContent.getScaleX());
            return;
        }

        if (toState == LauncherState.ALL_APPS) {
            // A still-running app launch or return zoom is cancelled first, and its end listener
            // then clears mAllAppsViewAnim.
            if (mAllAppsViewAnim != null && mAllAppsViewAnim.isRunning()) {
                mAllAppsViewAnim.cancel();
            }
            mAppsView.resetAllAppsView();
            mAppsView.resetScrollState();
            // A progress strictly between the ends means an earlier transition was interrupted, so
            // search and color modes are dropped.
            if ((mProgress != 1.0F) && (mProgress != 0f)) {
                resetDrawerState();
            }
        }

        // With adaptive animation, a list that is still scrolling (scroll state not idle) is
        // stopped before the panel closes.
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            if (toState == LauncherState.NORMAL) {
                COUIRecyclerView recyclerView = mAppsView.getActiveRecyclerView();
                if (recyclerView != null) {
                    if (recyclerView.getScrollState() != 0) {
                        recyclerView.stopScroll();
                    }
                }
            }
        }
        // A running color-filter mode change is cancelled only once the paged view has finished
        // initialising.
        if (toState == LauncherState.NORMAL && mColorFilterPagedView != null) {
            if (mColorFilterPagedView.hasInitComplete()) {
                if (mAppsView instanceof OplusLauncherAllAppsContainerView) {
                    ((OplusLauncherAllAppsContainerView) mAppsView).cancelColorFilterModeChangeAnim();
                }
            }
        }

        if (toState == LauncherState.NORMAL &&
                (mSearchViewContainer != null) &&
                mSearchViewContainer.isColorFilterCollapseAnimRunning()) {
            mSearchViewContainer.cancelColorFilterCollapseAnimAndResetToTarget();
        }

        super.setStateWithAnimation(toState, config, anim);
        // Target panel progress. 0 selects the opening values below, and any other value is
        // treated as a collapse.
        float endProgress = toState.getVerticalProgress(mLauncher);

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setStateWithAnimation " + endProgress);
        }

        // Optimization, no need to start animation
        if (Float.compare(mProgress, endProgress) == 0) {
            return;
        }

        Interpolator linearInterpolator = Interpolators.LINEAR;

        // The search bar is inflated on first use (with its search controller), and both views
        // are then put into their rest state for the current progress before anything reads
        // their values.
        if (mSearchView == null) {
            mSearchViewContainer.updateQueryUi();
            mSearchView = (COUISearchBar) mAppsView.findViewById(R.id.search_box_input);
            mSearchViewBg = mAppsView.findViewById(R.id.drawer_search_container_bg);
            initSearchView(mProgress);
            mSearchViewContainer.setupColorFilter();
            initColorFilter(mProgress);
        }
        float contentEndAlpha;
        float endAlpha;
        float endScale;
        float endBlur;
        float endBgAlpha;
        // Opening makes content opaque, with scale 1, blur 0 and background blur 1. Collapsing
        // fades content, shrinks it to 0.8, blurs it to SEARCH_VIEW_BLUR, and takes the search
        // bar's current alpha as the background start. Negative values are clamped to 0 by the
        // background blur properties. For example, an animator from -0.8 to 1 stays at 0 for the
        // first 0.8 / 1.8, about 44 percent, of its value range.
        if (Float.compare(endProgress, 0) == 0) {
            contentEndAlpha = 1.0F;
            endAlpha = -0.8F;
            endScale = endBgAlpha = 1;
            endBlur = 0;
        } else {
            contentEndAlpha = 0.0F;
            endBgAlpha = -0.2F;
            endScale = 0.8F;
            endBlur = SEARCH_VIEW_BLUR;
            endAlpha = mSearchView.getAlpha();
        }

        // Without a PendingAnimation, only the lazy search-bar setup above has taken effect.
        if (anim == null) {
            return;
        }
        if (mAllAppsContent != null && (mAllAppsContent.getVisibility() == View.VISIBLE
                || mAppsView.getActiveSearchRecyclerView() == null)) {
            // 10 and 17 are the keys passed to config.getInterpolator through createAlphaAnimator.
            Animator contentAlphaAnim = createAlphaAnimator(config, mAllAppsContent.getAlpha(), contentEndAlpha, mAllAppsContent,
                    10);
            anim.add(contentAlphaAnim);
        }
        if (FeatureOption.isSupportFullEnterDrawerAnim()) {
            if (mFastScroller != null && (mFastScroller.getVisibility() == View.VISIBLE
                    || mAppsView.getActiveSearchRecyclerView() == null)) {
                ObjectAnimator scrollerAlphaAnim = createScrollerAlphaAnimator(config,
                        mFastScroller.getAlpha(), contentEndAlpha, mFastScroller, 10);
                anim.add(scrollerAlphaAnim);
            }
        }

        // After a fade-out ends with the panel collapsed, an OplusClusterLayout is switched back
        // to the drawer layout.
        if (mClusterLayout != null && mClusterLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator clusterAlphaAnim = createAlphaAnimator(config, mClusterLayout.getAlpha(), contentEndAlpha, mClusterLayout,
                    10);
            float finalContentEndAlpha = contentEndAlpha;
            clusterAlphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finalContentEndAlpha == 0 &&
                            getClusterLayout(OplusAllAppsTransitionController.this) instanceof OplusClusterLayout
                            && mProgress == 1f) {
                        ((OplusClusterLayout) getClusterLayout(OplusAllAppsTransitionController.this)).backToDrawerLayout();
                    }
                }
            });
            anim.add(clusterAlphaAnim);
        }

        if (mColorFilterPagedView != null && (mColorFilterPagedView.getVisibility() == View.VISIBLE)) {
            ObjectAnimator colorFilterAlphaAnim = createAlphaAnimator(config,
                    mColorFilterPagedView.getAlpha(), contentEndAlpha, mColorFilterPagedView, 10);
            anim.add(colorFilterAlphaAnim);
        }
        if (mAllAppsBg != null) {
            ObjectAnimator bgAlphaAnim = createAlphaAnimator(config, mAllAppsBg.getAlpha(), contentEndAlpha, mAllAppsBg, 17);
            anim.add(bgAlphaAnim);
        }
        // Reset before deciding whether the search bar moves with the results list in this run.
        mSearchFollowContainerAnim = false;
        if (mSearchListContainer != null && mSearchListContainer.getVisibility() == View.VISIBLE) {
            // Outside search mode, visible results are hidden at once when collapsing, so the
            // checks below see them as gone.
            if (!mAppsView.hasEnterSearchMode()) {
                if (endProgress == 1f) {
                    mSearchListContainer.setAlpha(0f);
                    mSearchListContainer.setVisibility(View.GONE);
                }
            }
        }
        if (FeatureOption.isSupportFullEnterDrawerAnim()) {
            if (mSearchListContainer != null && mSearchListContainer.getVisibility() == View.VISIBLE) {
                if (endProgress == 1f) {
                    ObjectAnimator searchListAlphaAnim = createAlphaAnimator(config,
                            1f, contentEndAlpha, mSearchListContainer, 10);
                    anim.add(searchListAlphaAnim);
                }
                // Not while the apps view is being dragged; in that case the search bar keeps its
                // own animators instead of following the list.
                if (endProgress == 1f) {
                    if (!mAppsView.isDragging()) {
                        anim.add(createAlphaAnimator(config, mSearchView.getAlpha(), contentEndAlpha, mSearchView, 10));
                        if (OplusBlurProperties.isSupportDrawerBlur() && mAllAppsBg != null) {
                            // The background blur starts from the panel background's alpha, so the
                            // two fade together.
                            ObjectAnimator searchBgViewAnimator = ObjectAnimator.ofFloat(mSearchViewBg, mSearchBgBlurProperty,
                                    mAllAppsBg.getAlpha(), contentEndAlpha);
                            searchBgViewAnimator.setDuration(config.duration);
                            searchBgViewAnimator.setInterpolator(config.getInterpolator(10, linearInterpolator));
                            anim.add(searchBgViewAnimator);
                        }
                        mSearchFollowContainerAnim = true;
                    }
                }
            }
        } else {
            if (mSearchListContainer != null && mSearchListContainer.getVisibility() == View.VISIBLE && endProgress == 1f) {
                if (!mAppsView.isDragging()) {
                    mSearchFollowContainerAnim = true;
                }
            }
        }

        tryPauseLottieAnimation(endProgress);
        // When the bar does not follow the list it gets its own animators. The holders start from
        // current values, so an interrupted run continues from where it stopped.
        if (!mSearchFollowContainerAnim) {
            mSearchViewContainer.clearDrawerSelectAnimations();
            PropertyValuesHolder searchViewAlphaHolder = PropertyValuesHolder.ofFloat("alpha", mSearchView.getAlpha(),
                    contentEndAlpha);
            PropertyValuesHolder searchViewScaleXHolder = PropertyValuesHolder.ofFloat("scaleX",
                    mSearchView.getScaleX(), endScale);
            PropertyValuesHolder searchViewScaleYHolder = PropertyValuesHolder.ofFloat("scaleY",
                    mSearchView.getScaleY(), endScale);

            // On level A or A+ only the filter buttons fade; elsewhere the whole container does,
            // matching mColorFilterAlphaProperty.
            float colorFilterPreAlpha = 0f;
            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                colorFilterPreAlpha = mColorFilterContainerView.getBtnsView().getAlpha();
            } else {
                colorFilterPreAlpha = mColorFilterContainerView.getAlpha();
            }
            PropertyValuesHolder colorFilterAlphaHolder =
                    PropertyValuesHolder.ofFloat(mColorFilterAlphaProperty, colorFilterPreAlpha, contentEndAlpha);

            PropertyValuesHolder mColorFilterContainerScaleX =
                    PropertyValuesHolder.ofFloat("scaleX",
                            mColorFilterContainerView.getScaleX(), endScale);
            PropertyValuesHolder mColorFilterContainerScaleY =
                    PropertyValuesHolder.ofFloat("scaleY",
                            mColorFilterContainerView.getScaleY(), endScale);

            if (LauncherAnimConfig.isLevelAOrAPlus()) {
                PropertyValuesHolder searchViewContainerAlphaHolder = PropertyValuesHolder.ofFloat("scaleX",
                        mSearchViewContainer.getScaleX(), endScale);
                PropertyValuesHolder searchViewContainerScaleYHolder = PropertyValuesHolder.ofFloat("scaleY",
                        mSearchViewContainer.getScaleY(), endScale);
                PropertyValuesHolder searchViewBlurHolder = PropertyValuesHolder.ofFloat(mSearchViewBlurProperty,
                        mSearchViewBlur, endBlur);
                PropertyValuesHolder searchViewBgBlurHolder = PropertyValuesHolder.ofFloat(mSearchBgBlurProperty,
                        endAlpha, endBgAlpha);
                float colorFilterPreBlur;
                // Opening starts the filter background blur from endAlpha, like the search
                // background. Collapsing starts it from the buttons' alpha.
                if (Float.compare(endProgress, 0) == 0) {
                    colorFilterPreBlur = endAlpha;
                } else {
                    colorFilterPreBlur = colorFilterPreAlpha;
                }
                float colorFilterContainerBlur = mColorFilterContainerView.getColorFilterBlur();
                PropertyValuesHolder colorFilterContainerBlurHolders = PropertyValuesHolder.ofFloat(mColorFilterBlurProperty,
                        colorFilterContainerBlur, endBlur);
                PropertyValuesHolder colorFilterBgBlurHolders = PropertyValuesHolder.ofFloat(mColorFilterBgBlurProperty,
                        colorFilterPreBlur, endBgAlpha);
                ObjectAnimator searchViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchView,
                        searchViewAlphaHolder,
                        searchViewBlurHolder
                );
                ObjectAnimator searchViewContainerAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchViewContainer,
                        searchViewContainerAlphaHolder,
                        searchViewContainerScaleYHolder);
                ObjectAnimator searchBgViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchViewBg,
                        searchViewBgBlurHolder);
                ObjectAnimator colorFilterAnimator = ObjectAnimator.ofPropertyValuesHolder(mColorFilterContainerView.getBtnsView(),
                        colorFilterAlphaHolder);
                ObjectAnimator colorFilterContainerBlurAnimator = ObjectAnimator.ofPropertyValuesHolder(mColorFilterContainerView,
                        colorFilterContainerBlurHolders);
                ObjectAnimator colorFilterBgBlurAnimator = ObjectAnimator.ofPropertyValuesHolder(mColorFilterBgView,
                        colorFilterBgBlurHolders);
                searchViewAnimator.setDuration(config.duration);
                searchViewAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));

                searchBgViewAnimator.setDuration(config.duration);
                searchBgViewAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));

                searchViewContainerAnimator.setDuration(config.duration);
                searchViewContainerAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                colorFilterAnimator.setDuration(config.duration);
                colorFilterAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                colorFilterContainerBlurAnimator.setDuration(config.duration);
                colorFilterContainerBlurAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                colorFilterBgBlurAnimator.setDuration(config.duration);
                colorFilterBgBlurAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                // isDisableAnim is true on tablets, on expanded foldables, or when the filter is
                // not expanded. Only then are the search bar and its background animated, and the
                // background also needs a visible bar and drawer blur. The container scale
                // animator and the filter animators are added in every case.
                boolean isDisableAnim = AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded();
                isDisableAnim = isDisableAnim ||
                        mColorFilterContainerView.getCurrentColorFilterState() !=
                                OplusColorFilterContainerView.ColorFilterState.EXPANDED;
                if (!(mSearchView.getVisibility() != View.VISIBLE || !OplusBlurProperties.isSupportDrawerBlur()) && isDisableAnim) {
                    anim.add(searchBgViewAnimator);
                }
                anim.add(searchViewContainerAnimator);
                if (isDisableAnim) {
                    anim.add(searchViewAnimator);
                }
                anim.add(colorFilterAnimator);
                anim.add(colorFilterContainerBlurAnimator);
                if (LauncherAnimConfig.isLevelAPlus() && OplusBlurProperties.getSysMaterialBlurSwitchEnable()) {
                    anim.add(colorFilterBgBlurAnimator);
                }
            } else if (PlatformLevelUtils.isDynamicBlurAvailable(mLauncher.getApplicationContext())) {
                PropertyValuesHolder searchViewBlurHolder = PropertyValuesHolder.ofFloat(mSearchViewBlurProperty, mSearchViewBlur, endBlur);
                ObjectAnimator searchViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchView, searchViewAlphaHolder,
                        searchViewScaleXHolder, searchViewScaleYHolder, searchViewBlurHolder);
                searchViewAnimator.setDuration(config.duration);
                searchViewAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                anim.add(searchViewAnimator);
                float colorFilterContainerBlur = mColorFilterContainerView.getColorFilterBlur();
                PropertyValuesHolder colorFilterContainerBlurHolders = PropertyValuesHolder.ofFloat(mColorFilterBlurProperty,
                        colorFilterContainerBlur, endBlur);
                ObjectAnimator colorFilterAnimator = ObjectAnimator.ofPropertyValuesHolder(mColorFilterContainerView, colorFilterAlphaHolder,
                        mColorFilterContainerScaleX, mColorFilterContainerScaleY,
                        colorFilterContainerBlurHolders);
                colorFilterAnimator.setDuration(config.duration);
                colorFilterAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                anim.add(colorFilterAnimator);
            } else if (FeatureOption.isSupportFullEnterDrawerAnim()) {
                ObjectAnimator searchViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchView, searchViewAlphaHolder,
                        searchViewScaleXHolder, searchViewScaleYHolder);
                searchViewAnimator.setDuration(config.duration);
                searchViewAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                anim.add(searchViewAnimator);

                ObjectAnimator colorFilterAnimator = ObjectAnimator.ofPropertyValuesHolder(mColorFilterContainerView, colorFilterAlphaHolder,
                        mColorFilterContainerScaleX, mColorFilterContainerScaleY);
                colorFilterAnimator.setDuration(config.duration);
                colorFilterAnimator.setInterpolator(config.getInterpolator(18, linearInterpolator));
                anim.add(colorFilterAnimator);
            }
        }
    }

    /**
     * Returns the panel to its plain list. With category support it goes back to the main page,
     * search mode is left without animation and its result data reset, and color mode is exited
     * without animation. Used when a transition starts from an interrupted progress, and when a
     * progress animation is cancelled past 0.5.
     */
    private void resetDrawerState() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resetDrawerState hasEnterSearchMode = " + mAppsView.hasEnterSearchMode()
                    + ", hasEnterColorMode = " + mAppsView.hasEnterColorMode());
        }
        mAppsView.resetToMainPageWhenSupportCategory();
        if (mAppsView.hasEnterSearchMode()) {
            mAppsView.animateForSearch(false, null, null, true);
            SearchListUtils.resetSearchListData(mAppsView.getSearchAdapterHolder(), mAppsView.getSearchAdapterHolderForAnimate());
            // The search bar is still null if no animated transition has looked it up yet.
            if (mSearchView != null) {
                mSearchView.changeStateImmediately(0);
                mSearchViewContainer.setTranslationY(0.0F);
            }
        }
        if (mAppsView.hasEnterColorMode()) {
            mAppsView.exitColorMode(false /*animate*/, false /*removePage*/);
        }
    }

    /**
     * Animates the search bar's blur radius and stores it in mSearchViewBlur; get ignores the view
     * and returns that field. Small changes are dropped by shouldSkipBlurUpdate with step 4 and
     * cap SEARCH_VIEW_BLUR. A radius of 0 clears the render effect instead of creating a blur.
     */
    private FloatProperty<View> mSearchViewBlurProperty =
            new FloatProperty<View>("searchViewBlur") {
                @Override
                public Float get(View view) {
                    return mSearchViewBlur;
                }

                @Override
                public void setValue(View holderView, float progress) {
                    if (OplusBlurProperties.shouldSkipBlurUpdate(mSearchViewBlur, progress,
                            4.0F, SEARCH_VIEW_BLUR)) {
                        return;
                    }
                    mSearchViewBlur = progress;
                    if (holderView != null) {
                        holderView.setRenderEffect(mSearchViewBlur > 0f ? RenderEffect.createBlurEffect(mSearchViewBlur,
                                mSearchViewBlur, Shader.TileMode.DECAL) : null);
                    }
                }
            };

    /**
     * Animates the search background's blur progress. Negative inputs are clamped to 0 before the
     * 0.05 skip check, and the value is applied through OplusBlurProperties.setBlurProgress.
     */
    private FloatProperty<View> mSearchBgBlurProperty =
            new FloatProperty<View>("searchBgViewBlur") {
                @Override
                public Float get(View view) {
                    return mSearchBgViewBlur;
                }

                @Override
                public void setValue(View holderView, float progress) {
                    progress = Math.max(progress, 0f);
                    if (OplusBlurProperties.shouldSkipBlurUpdate(mSearchBgViewBlur, progress,
                            0.05F)) {
                        return;
                    }
                    mSearchBgViewBlur = progress;
                    if (holderView == null) {
                        return;
                    }
                    OplusBlurProperties.setBlurProgress(holderView, mSearchBgViewBlur);
                }
            };

    /**
     * Filter alpha, on the buttons for level A or A+ and on the whole container otherwise. The
     * animated view argument is ignored.
     */
    private FloatProperty<View> mColorFilterAlphaProperty =
            new FloatProperty<View>("colorFilterAlpha") {
                @Override
                public Float get(View view) {
                    if (LauncherAnimConfig.isLevelAOrAPlus()) {
                        return mColorFilterContainerView.getBtnsView().getAlpha();
                    } else {
                        return mColorFilterContainerView.getAlpha();
                    }
                }

                @Override
                public void setValue(View holderView, float progress) {
                    if (LauncherAnimConfig.isLevelAOrAPlus()) {
                        mColorFilterContainerView.getBtnsView().setAlpha(progress);
                    } else {
                        mColorFilterContainerView.setAlpha(progress);
                    }
                }
            };

    /**
     * Blur of the filter container, stored in the view itself, with the same step 4 and cap as the
     * search-bar blur.
     */
    private FloatProperty<View> mColorFilterBlurProperty =
            new FloatProperty<View>("colorFilterBlur") {
                @Override
                public Float get(View view) {
                    return mColorFilterContainerView.getColorFilterBlur();
                }

                @Override
                public void setValue(View holderView, float progress) {
                    if (OplusBlurProperties.shouldSkipBlurUpdate(mColorFilterContainerView.getColorFilterBlur(),
                            progress, 4.0F, SEARCH_VIEW_BLUR)) {
                        return;
                    }
                    mColorFilterContainerView.setColorFilterBlur(progress);
                }
            };

    /**
     * Filter background blur, clamped to be non-negative and checked with the 0.05 skip step, like
     * the search background.
     */
    private FloatProperty<View> mColorFilterBgBlurProperty =
            new FloatProperty<View>("colorFilterBgBlur") {
                @Override
                public Float get(View view) {
                    return mColorFilterContainerView.getColorFilterBgBlur();
                }

                @Override
                public void setValue(View holderView, float progress) {
                    float oldValue = mColorFilterContainerView.getColorFilterBgBlur();
                    float newValue = Math.max(progress, 0f);
                    if (OplusBlurProperties.shouldSkipBlurUpdate(oldValue, newValue,
                            0.05F)) {
                        return;
                    }
                    mColorFilterContainerView.setColorFilterBgBlur(newValue);
                }
            };

    /**
     * These static accessors let other classes reach this controller's private fields and methods
     * by passing the controller explicitly.
     */
    public static void setSearchViewBlur(OplusAllAppsTransitionController mAllAppsTransitionController, float blur) {
        mAllAppsTransitionController.mSearchViewBlur = blur;
    }

    public static OplusColorFilterContainerView getColorFilterContainerView(OplusAllAppsTransitionController mAllAppsTransitionController) {
        return mAllAppsTransitionController.mColorFilterContainerView;
    }

    public static View getFastScroller(OplusAllAppsTransitionController mAllAppsTransitionController) {
        return mAllAppsTransitionController.mFastScroller;
    }

    public static View getClusterLayout(OplusAllAppsTransitionController mAllAppsTransitionController) {
        return mAllAppsTransitionController.mClusterLayout;
    }

    public static void setSearchBgViewBlur(OplusAllAppsTransitionController mAllAppsTransitionController, float blur) {
        mAllAppsTransitionController.mSearchBgViewBlur = blur;
    }

    public static boolean isDrawerExitingOf(OplusAllAppsTransitionController oplusAllAppsTransitionController) {
        return oplusAllAppsTransitionController.mIsDrawerExiting;
    }

    public static float getSearchViewBlur(OplusAllAppsTransitionController mAllAppsTransitionController) {
        return mAllAppsTransitionController.mSearchViewBlur;
    }

    public static float getSearchBgViewBlur(OplusAllAppsTransitionController mAllAppsTransitionController) {
        return mAllAppsTransitionController.mSearchBgViewBlur;
    }

    public static void resetDrawerStateOf(OplusAllAppsTransitionController mAllAppsTransitionController) {
        mAllAppsTransitionController.resetDrawerState();
    }

    public static void cancelPressDraggingWhenDrawer(OplusAllAppsTransitionController mAllAppsTransitionController) {
        mAllAppsTransitionController.cancelPressDraggingWhenDrawerIfNeed();
    }

    public static void restoreShortcutAlphaOnCancel(OplusAllAppsTransitionController mAllAppsTransitionController) {
        mAllAppsTransitionController.restoreShortcutAndWidgetContainerAlphaOnCancel();
    }

    public static void releaseBLevelHardwareLayer(OplusAllAppsTransitionController mAllAppsTransitionController) {
        mAllAppsTransitionController.releaseBLevelTranslationHardwareLayer();
    }

    public static void enableBLevelHardwareLayer(OplusAllAppsTransitionController mAllAppsTransitionController) {
        mAllAppsTransitionController.enableBLevelTranslationHardwareLayer();
    }

    /**
     * Called from the content set's end listener, so a finished set is no longer cancelled by the
     * next ALL_APPS transition.
     */
    public static void clearAllAppsViewAnim(OplusAllAppsTransitionController oplusAllAppsTransitionController) {
        oplusAllAppsTransitionController.mAllAppsViewAnim = null;
    }
}
