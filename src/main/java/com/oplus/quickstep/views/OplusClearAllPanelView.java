/*
 * Runs the bottom panel of the recents screen: the clear-all button, a memory-info line and a
 * clean-storage entrance. After inflation wires the child views and the long-click route, the
 * state machinery drives the panel through playEnterAnimation and playExitAnimator, which fade or
 * slide it by the target launcher state. Three animator fields keep each other in check: entering
 * cancels a running exit or rotate animator, and exiting ends or cancels the enter animator.
 * updateMeminfo reads memory on a background executor and posts the text or a counting animation
 * back to the view. The focus and hover callbacks near the end describe the clear button's
 * geometry to FocusHoverAnimManager.
 */
package com.oplus.quickstep.views;

import static com.android.launcher3.BaseActivity.fromContext;
import static com.android.launcher3.LauncherState.ALL_APPS;
import static com.android.launcher3.LauncherState.NORMAL;
import static com.android.launcher3.LauncherState.OVERVIEW;
import static com.android.launcher3.util.DisplayController.NavigationMode.NO_BUTTON;
import static com.android.launcher3.util.DisplayController.NavigationMode.THREE_BUTTONS;
import static com.oplus.quickstep.utils.TracePrintUtil.asyncTraceBegin;
import static com.oplus.quickstep.utils.TracePrintUtil.asyncTraceEnd;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.OplusLauncherAnimUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ThemeUtils;
import com.android.launcher.Launcher;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.layout.IGainFocusOrHoverPainter;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher.wallpaper.WallpaperResolver;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.RecentContainerView;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.light.RecentsLightAnimUtil;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.OplusMBAStartActivityHelper;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.fallback.RecentsState;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.garberex.appcompat.animation.COUISpringInterpolator;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy;
import com.oplus.quickstep.dock.DockView;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig;
import com.oplus.quickstep.locksetting.ui.LockSettingActivity;
import com.oplus.quickstep.memory.KillAppWrapper;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceGuide;
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger;
import com.oplus.quickstep.relay.data.RelayState.EnterRecent;
import com.oplus.quickstep.relay.data.RelayState.ExitRecent;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TracePrintUtil.Type;
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate;

import browserlauncher.BrowserLauncherCycleCallbacks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements IGainFocusOrHoverPainter so that FocusHoverAnimManager can draw a focus or hover
 * frame around mClearAllBtn, using the rectangle, radius and color callbacks near the end of the
 * class.
 */
public class OplusClearAllPanelView extends LinearLayout implements IGainFocusOrHoverPainter {
    private static final String TAG = "OplusClearAllPanelView";
    public static final String ATHENA_PACKAGE = "com.oplus.athena";
    /**
     * Alpha threshold for the phone-manager guide: the guide appears after the enter animation
     * only if the panel's alpha is above one half.
     */
    private static final float ALPHA_FLAG = 0.5f;
    /**
     * Spring settings and duration for the alpha part of the default enter animation built in
     * createEnterAnimation.
     */
    private static final long ENTER_ALPHA_ANIMATION_DURATION = 600;
    private static final float ENTER_ALPHA_ANIMATION_BOUNCE = 0.0f;
    private static final float ENTER_ALPHA_ANIMATION_RESPONSE = 0.65f;
    /**
     * Spring settings and duration for the optional translation part of the default enter
     * animation.
     */
    private static final long ENTER_TRANSITION_ANIMATION_DURATION = 750;
    private static final float ENTER_TRANSITION_ANIMATION_BOUNCE = 0.0f;
    private static final float ENTER_TRANSITION_ANIMATION_RESPONSE = 0.65f;
    public static final long ENTER_ANIMATION_DURATION = 300;
    /**
     * Delay in milliseconds before mClearAllBtn.animateNormal() is re-run when the enter animation
     * starts while the button is still animating.
     */
    private static final long START_ANIMATION_DELAY = 20;
    public static final long QUICK_ENTER_ANIMATION_DURATION = 200;
    /**
     * Length of the count-up animation that playMemoryChangeAnimation runs on the memory text.
     */
    private static final long MEMORY_CHANGE_ANIMATION_DURATION = 300;
    /**
     * Share of the bottom space given to the dock in the non-grid branch of onInsetsChanged; the
     * smaller share applies when ScreenUtils.isLargeDisplayDeviceInSmall() is true.
     */
    private static final float DOCK_SPACE_PERCENT = 0.55f;
    private static final float DOCK_SPACE_PERCENT_SMALL = 0.45f;

    /**
     * Reason tags passed to setClearAllPanelViewTranslationZ and kept in mLastSetPanelViewZReason;
     * the enter animation's start callback checks the last tag against REASON_ON_DRAG_START and
     * REASON_LAUNCH_TASK_ASYNC to decide whether to restore the panel's Z.
     */
    public static final String REASON_APP_TO_OVERVIEW_WINDOW_ANIM_END = "createWindowAnimation#onAnimationEnd";
    public static final String REASON_APP_TO_OVERVIEW_WINDOW_ANIM_START = "createWindowAnimation#onAnimationStart";
    public static final String REASON_CONTINUE_DRAG_END = "contineDragEnd";
    public static final String REASON_ENTER_ANIMATION_START = "playEnterAnimation#onAnimationStart";
    public static final String REASON_HANDLE_AFTER_ALL_ANIM_END = "finalHandleAfterAllAnimEnd";
    public static final String REASON_LAUNCH_TASK = "launchTaskAnimated";
    public static final String REASON_LAUNCH_TASK_ASYNC = "launchTaskAnimatedAsync";
    public static final String REASON_ON_DRAG_END = "onDragEnd";
    public static final String REASON_ON_DRAG_START = "onDragStart";
    public static final String REASON_POST_DISMISS = "applyPostDismissZResetAndActions";
    public static final String REASON_SLIDE_CONTROLLER_ON_DRAG = "SlideController#onDrag";
    public static final String REASON_SLIDE_CONTROLLER_ON_DRAG_START = "SlideController#onDragStart";
    public static final String REASON_TILE_CARD_FIRST_KEEP_BELOW = "tileCardFirstKeepBelowCard";

    /**
     * Animatable alpha property used by the alpha-only exit animator and the rotate animator.
     * Writes go through setVisibilityAlpha, which skips setAlpha when the value is unchanged, so
     * the 0 and 1 logging in setAlpha does not fire repeatedly for the same value.
     */
    public static final FloatProperty<OplusClearAllPanelView> VISIBILITY_ALPHA =
            new FloatProperty<OplusClearAllPanelView>("visibilityAlpha"){
        @Override
        public Float get(OplusClearAllPanelView view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(OplusClearAllPanelView view, float v) {
            view.setVisibilityAlpha(v);
        }
    };

    public PressFeedbackButton mClearAllBtn;
    private TextView mMemoryInfoTv;
    /**
     * Grant dialog shown by the clear click when the helper package is unavailable; cleared by its
     * dismiss callback and dismissed on detach or when the panel is hidden.
     */
    private Dialog mShowingDialog;
    /**
     * Passed to the RecentsViewAnimUtil and RecentsLightAnimUtil helpers that compute the enter
     * and exit translations.
     */
    private boolean mIsRecentsViewPortrait = true;
    /**
     * Enter animator from the last playEnterAnimation; exit and rotate animators that may run
     * against it are kept in the next two fields.
     */
    private Animator mEnterAnim;
    private Animator mExitAnimator;
    private Animator mRotateAnim;
    public OplusCleanStorageView mCleanStorage;
    /**
     * Tag from the last setClearAllPanelViewTranslationZ call; reset() clears it.
     */
    private String mLastSetPanelViewZReason;
    public FrameLayout.LayoutParams mClearAllPanelParams;
    private ValueAnimator mMemoryChangeAnimation;
    /**
     * Memory count animation state: the current shown number and progress, the number and progress
     * it counts from, and the target number. The end listener resets all of them to 0, so the next
     * count starts from 0.
     */
    private float mCurrentMemoryNumber = 0f;
    private float mCurrentAnimationProgress = 0f;
    private float mAnimationStartNumber = 0f;
    private float mAnimationStartProgress = 0f;
    private float mNewMemoryNumber = 0f;
    /**
     * Exact memory text shown when the count animation ends, so the last requested value wins even
     * if it changed mid-run.
     */
    private String mFinalMemoryStr;
    /**
     * Translation Z captured at inflation; setClearAllPanelViewTranslationZ(true, ...) restores
     * this value.
     */
    private float mOriginalZ = 0f;

    /**
     * True only while the translation-based exit set from createExitAnimation runs;
     * startExitAnimator refuses to start another exit while it is set.
     */
    private boolean mQuickExitAnimaingFlag = false;
    /**
     * Results of onInsetsChanged: the margin exposed by getBottomMargin and the raw space below
     * the insets rectangle.
     */
    private int mBottomMargin;
    private int mBottomSpace;

    /**
     * Target state and requested state from the previous playEnterAnimation call, used to spot a
     * repeated transition into overview.
     */
    private OPlusBaseState mLastTargetState;
    private LauncherState mLastState;

    /**
     * Formats the animated memory number with exactly two decimals, e.g. 3.5 becomes "3.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

    private boolean mDrawFocusFlag = false;
    private boolean mDrawHoverFlag = false;
    private FocusHoverAnimManager mFocusHoverAnimManager;
    private StatefulActivity mStatefulActivity;
    /**
     * Cached display height; 0 means not read yet (see getScreenHeight).
     */
    private int mScreenHeight;

    private View.OnClickListener mClearClickListener;

    public OplusClearAllPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dismisses any open grant dialog before detaching, so the dialog does not outlive the panel.
     */
    @Override
    public void onDetachedFromWindow() {
        dismissShowingGrantDialog();
        super.onDetachedFromWindow();
    }

    /**
     * Recomputes the clear button's top margin. In landscape with a home package other than
     * "com.android.launcher", the other-desktop padding is used, but only when hosted in a
     * Launcher. Otherwise the standard padding applies unless the grid layout is enabled. Every
     * other case leaves the margin at 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int topMargin = 0;
        int orit = newConfig.orientation;
        boolean isPortrait = orit == Configuration.ORIENTATION_PORTRAIT;
        // The cached screen height is refreshed before the null check, so it stays current even
        // when the button is missing.
        getScreenHeight(true);
        if (mClearAllBtn == null) {
            return;
        }
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mClearAllBtn.getLayoutParams();
        ComponentName componentName = PackageManagerWrapper.getInstance().getHomeActivities(new ArrayList<>());
        // A null home component counts as unchanged, which selects the standard-padding branch.
        boolean isHomeScreenChanged = componentName != null && !TextUtils.equals(componentName.getPackageName(),
                "com.android.launcher") && !isPortrait;
        if (isHomeScreenChanged) {
            if (mContext instanceof Launcher) {
                topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.color_clear_btn_other_desktop_padding);
            }
        } else {
            if (!OplusGridRecentsConfig.isEnable()) {
                topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.color_clear_btn_padding);
            }
        }
        lp.topMargin = topMargin;
        mClearAllBtn.setLayoutParams(lp);
    }

    /**
     * Returns the cached height and reads it from the default display only when the cache is empty
     * or isUpdate is true; getEndLoaction passes false and uses the cache.
     */
    private int getScreenHeight(boolean isUpdate) {
        if (mScreenHeight == 0 || isUpdate) {
            mScreenHeight = ((WindowManager)getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        return mScreenHeight;
    }

    /**
     * Binds the child views and listeners after inflation. The layout params must be FrameLayout
     * params, because the cast and the bottom gravity assume a FrameLayout parent. The original Z
     * is captured here, before any Z changes.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mClearAllBtn = findViewById(R.id.btn_clear);
        LogUtils.printContextLocal(getContext(), mClearAllBtn.getText().toString());
        mMemoryInfoTv = findViewById(R.id.tv_memory_info);
        mClearAllPanelParams = (FrameLayout.LayoutParams) getLayoutParams();
        mClearAllPanelParams.gravity = Gravity.BOTTOM;
        mOriginalZ = getTranslationZ();
        getScreenHeight(true);
        mCleanStorage = findViewById(R.id.clean_storage_button);
        PhoneManagerEntranceManger phoneManagerEntranceManger = PhoneManagerEntranceManger.Companion.getInstance(mContext);
        phoneManagerEntranceManger.initPhoneManagerEntranceState();
        // The clean-storage button gets its click listener only when the phone-manager clean
        // switch is shown.
        if (PhoneManagerEntranceManger.Companion.shouldShowPhoneManagerCleanSwitch()) {
            phoneManagerEntranceManger.setCleanStorageButtonClickListen(mCleanStorage);
        }
        // Long-click route to the lock settings screen. Inside a created RecentsActivity it only
        // goes home and records the statistic. Otherwise the recents animation is finished first
        // and the intent starts once it has ended, or starts at once when there is no recents
        // view.
        mClearAllBtn.setOnLongClickListener(v -> {
            LogUtils.d(TAG, "----- longClick enter recent manager");
            Intent intent = LockSettingActivity.newIntent(mContext);
            if (fromContext(mContext) instanceof RecentsActivity) {
                RecentsActivity recentsActivity = RecentsActivity.ACTIVITY_TRACKER.
                        getCreatedActivity();
                if (recentsActivity != null) {
                    recentsActivity.startHome();
                    ButtonGesturesStatisticsManager.getInstance().statClearButtonLongClick();
                    return true;
                }
            }

            final Launcher launcher = Launcher.getLauncher(mContext);
            OplusRecentsViewImpl recents = (OplusRecentsViewImpl) Launcher.getLauncher(mContext).
                   getOverviewPanel();
            Runnable onHomeAppToOverviewEndRunnableEffect = () -> startIntentWithOptions(launcher, intent);
            if (recents != null) {
                recents.finishRecentsAnimationAndRunOnceOnEnd(onHomeAppToOverviewEndRunnableEffect);
            } else {
                onHomeAppToOverviewEndRunnableEffect.run();
            }
            return true;
        });

        mFocusHoverAnimManager = new FocusHoverAnimManager(this);

        // Cached for hover handling; dispatchHoverEvent fetches it again if it is still null.
        mStatefulActivity = (StatefulActivity) fromContext(mContext);
    }

    /**
     * Starts the intent with the launcher's resident options, or with basic options when there is
     * no launcher, and records the long-click statistic.
     */
    private void startIntentWithOptions(final Launcher launcher, Intent intent) {
        ActivityOptions options;
        if (launcher == null) {
            options = ActivityOptions.makeBasic();
        } else {
            options = launcher.getResidentActivityOptions();
        }
        mContext.startActivity(intent, options.toBundle());
        ButtonGesturesStatisticsManager.getInstance().statClearButtonLongClick();
    }

    /**
     * Passes !gainFocus to the frame animation, so it receives true when focus is lost.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
                                  @Nullable Rect previouslyFocusedRect) {
        if (mFocusHoverAnimManager != null){
            mFocusHoverAnimManager.startFocusFrameAnim(!gainFocus);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Draws the children first and then the focus frame, so the frame lies on top of the button.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mClearAllBtn!=null){
            drawFocusFrame(canvas, com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity(), null, false);
        }
    }

    /**
     * Consumes hover events while the enter animation runs or the recents view is dragging or
     * animating to overview. On tablets without accessibility, hover in overview, current or
     * targeted, goes only to FocusHoverAnimManager and not to the child views.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (mStatefulActivity == null) {
            mStatefulActivity = (StatefulActivity) fromContext(mContext);
        }
        boolean OplusSpringToHome = false;
        if (getRecentsView() != null) {
            RecentsView recentsView = getRecentsView();
            if (recentsView instanceof OplusRecentsViewImpl) {
                OplusSpringToHome = ((OplusRecentsViewImpl) recentsView).isDraggingStateOrAnimatingToOverview();
            }
        }
        if (isEnterAnimatorRunning() || OplusSpringToHome) {
            return true;
        }
        if (mFocusHoverAnimManager != null && mClearAllBtn != null) {
            if (AppFeatureUtils.isTablet() && !AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                if (mStatefulActivity.getStateManager() != null
                        && (mStatefulActivity.getStateManager().getState() == OVERVIEW
                        || OPlusBaseState.getTargetLauncherState() == OVERVIEW)) {
                    return mFocusHoverAnimManager.handleHoverEvent(event);
                }
            }
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * On tablets without accessibility, key-down events are forwarded to the recents view while
     * the launcher's mKeyEventDownInOverviewTablet flag is set. Every other event, including
     * key-up, takes the normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (AppFeatureUtils.isTablet() && !AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
            ViewParent parent = getParent();
            if (parent instanceof RecentContainerView) {
                RecentContainerView recentContainerView = (RecentContainerView) parent;
                if (recentContainerView.getMLauncher()
                        .mKeyEventDownInOverviewTablet && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (recentContainerView.getMRecentView() != null) {
                        return recentContainerView.getMRecentView().dispatchKeyEvent(event);
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public View getClearPressButton() {
        return mClearAllBtn;
    }

    public int getMemInfoLineHeight() {
        return mMemoryInfoTv.getLineHeight();
    }

    /**
     * Returns 0 when the button is missing; otherwise the last measured height, which is 0 before
     * the first measure.
     */
    public int getClearButtonHeight() {
        return mClearAllBtn == null ? 0 : mClearAllBtn.getMeasuredHeight();
    }

    public boolean getIsMem() {
        return MemoryInfoManager.getInstance(mContext).needMemoryDetail();
    }

    public boolean getIsGesture() {
        return DisplayController.getNavigationMode(getContext()) == NO_BUTTON;
    }

    /**
     * Builds the accessibility text: the button label, a comma, then the memory phrase filled with
     * the total and free strings.
     */
    private String getDescriptionString(String totalStr, String freeStr) {
        String buttonDescription = mContext.getString(R.string.oplus_talkback_memory_clear);
        String memoryInfo = mContext.getString(R.string.oplus_talkback_memory, totalStr, freeStr);
        String descriptionString = buttonDescription + ", "
                + memoryInfo;
        LogUtils.d(TAG, "getMemoryClearButtonDescriptionString: " + descriptionString);
        return descriptionString;
    }

    /**
     * Reads widths from a fixed-density context; the grid panel width replaces the default button
     * width when the grid layout is enabled.
     */
    public void updateClearAllSize() {
        Context context = DisplayDensityUtils.getFixedDensityContext(mContext);
        Resources res = context.getResources();
        ViewGroup.LayoutParams layoutParams = mClearAllBtn.getLayoutParams();
        layoutParams.width = res.getDimensionPixelSize(R.dimen.clear_all_button_width);
        if (OplusGridRecentsConfig.isEnable()) {
            layoutParams.width = res.getDimensionPixelSize(R.dimen.oplus_overview_grid_clear_panel_width);
        }
        mClearAllBtn.setLayoutParams(layoutParams);
    }

    public int getBottomMargin() {
        return mBottomMargin;
    }

    /**
     * Computes the bottom margin from the space between the insets rectangle and the cutout.
     * Example, non-grid at 0.55: fullInsetsBottom 2400, cutout bottom 100, tempRect bottom 2000
     * give 300 space; dockSpace 165, half 82, so the dock centre is 2082 and the margin is
     * (300-165+83)/2 = 109. The navigation-mode dimension is then subtracted for three buttons or
     * added otherwise.
     */
    public void onInsetsChanged(int fullInsetsBottom, Rect cutoutRect, Rect tempRect, boolean isGridType,
                                DockView<?> dockView) {
        int bottomSpace = fullInsetsBottom - cutoutRect.bottom - tempRect.bottom;
        // Stored before the grid branch adds the navigation bar height, so mBottomSpace never
        // includes it.
        mBottomSpace = bottomSpace;
        if (isGridType) {
            if (ScreenUtils.isFoldScreenExpanded()) {
                bottomSpace = bottomSpace + ScreenInfo.getNavigationBarHeight(mContext, true);
            }
            // The grid branch halves the space, and unlike the other branch it applies no
            // navigation-mode adjustment.
            mBottomMargin = bottomSpace / 2;
        } else {
            int dockSpace = (int) (mBottomSpace * (ScreenUtils.isLargeDisplayDeviceInSmall()
                    ? DOCK_SPACE_PERCENT_SMALL : DOCK_SPACE_PERCENT));
            int dockLocationY = tempRect.bottom + (dockSpace / 2);
            mBottomMargin = (mBottomSpace - dockSpace + (dockSpace - (dockSpace / 2))) / 2;
            MemoryInfoManager manager = MemoryInfoManager.getInstance(mContext);
            if (DisplayController.getNavigationMode(getContext()) == THREE_BUTTONS) {
                mBottomMargin = mBottomMargin - getContext().getResources().getDimensionPixelSize(
                        R.dimen.three_bottom_margin);
            } else {
                mBottomMargin = mBottomMargin + getContext().getResources().getDimensionPixelSize(
                        R.dimen.gesture_bottom_margin);
            }
            // The dock is placed only when a dock view is given; the margin is computed either
            // way.
            if (dockView != null) {
                dockView.calculateLocation(cutoutRect, dockLocationY, tempRect.width());
            }
        }

        LogUtils.d("", TAG, "setInsets: bottomSpace = " + bottomSpace
                + " heightPx = " + fullInsetsBottom + " insets.bottom = " + cutoutRect.bottom
                + " mTempRect.bottom = " + tempRect.bottom + " bottomMargin = " + mBottomMargin
                + " height() = " + getHeight() + " ,tempRect" + tempRect);
    }

    /**
     * Sets the memory text's top margin from the landscape dimension; the next method does the
     * same with the portrait dimension.
     */
    public void updateDistanceBetweenClearCleanLandscape() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMemoryInfoTv.getLayoutParams();
        lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen
                .color_recents_meminfo_top_margin_landscape);
        mMemoryInfoTv.setLayoutParams(lp);
    }

    public void updateDistanceBetweenClearCleanPortrait() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mMemoryInfoTv.getLayoutParams();
        lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen
                .color_recents_meminfo_top_margin_portrait);
        mMemoryInfoTv.setLayoutParams(lp);
    }

    /**
     * Applies only when the phone-manager entrance is shown last. The left margin is reset to the
     * base dimension each time, and the navigation bar height is added only for three-button
     * navigation at ROTATION_270.
     */
    public void updatePhoneManagerPosition(int newRotation) {
        if (PhoneManagerEntranceManger.Companion.needShowPhoneManagerEntranceAtLast()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCleanStorage.getLayoutParams();
            lp.leftMargin = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.color_clean_memory_margin_left);
            if (DisplayController.getNavigationMode(mContext) == DisplayController.NavigationMode.THREE_BUTTONS) {
                if (newRotation == Surface.ROTATION_270) {
                    lp.leftMargin += ScreenInfo.getNavigationBarHeight(mContext);
                }
            }
            mCleanStorage.setLayoutParams(lp);
        }
    }

    /**
     * When memory detail is needed, it reads memory on the background executor and posts the
     * result to the UI thread. There it animates the number only if isResumed and the manager
     * allows it; otherwise it sets the text directly, then updates the content description. When
     * detail is not needed, it clears and hides the text, but returns early if the text is already
     * empty.
     */
    public void updateMeminfo(boolean isResumed) {
        MemoryInfoManager instance = MemoryInfoManager.getInstance(mContext);
        if (instance.needMemoryDetail()) {
            OplusExecutors.getBACKGROUND_EXECUTOR().submit(() -> {
                boolean isRtl = Utilities.isRtl(getResources());
                MemoryInfoManager.MemoryInfoWrapper memoryInWrapper = instance.getMemoryInfo(isRtl);
                this.post(() -> {
                    setTextDirection(memoryInWrapper.textDirectionFlag);
                    mMemoryInfoTv.setVisibility(View.VISIBLE);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateMeminfo: new memory is " + memoryInWrapper.desc);
                    }
                    if (isResumed && instance.canPlayAnimation()) {
                        playMemoryChangeAnimation(instance.getMemoryAvailableWithoutUnit(),
                                instance.getMemoryUnit(), instance.getStrMemoryTotalSuffix(),
                                memoryInWrapper.desc, instance.isNeedLtrMark());
                    } else {
                        mMemoryInfoTv.setText(memoryInWrapper.desc);
                    }
                    String strMemoryAvailable = instance.getStrMemoryAvailable();
                    String strEnLargeSize = instance.getStrEnLargeSize();
                    String mCombineStr = "";
                    // With expanded RAM the total reads as total plus the enlarged size joined by
                    // " + "; otherwise it is the plain total.
                    if (instance.mExpandRam != 0) {
                        mCombineStr = instance.getStrMemoryTotal() + " + " + strEnLargeSize;
                    } else {
                        mCombineStr = instance.getStrMemoryTotal();
                    }
                    String descriptionString = getDescriptionString(mCombineStr, strMemoryAvailable);
                    setContentDescription(descriptionString);
                });
            });
        } else {
            if (TextUtils.isEmpty(mMemoryInfoTv.getText())) {
                return;
            }
            mMemoryInfoTv.setText("");
            mMemoryInfoTv.setVisibility(View.GONE);
        }
    }

    public void playExitAnimator(boolean animate, String invokeFrom) {
        playExitAnimator(animate, invokeFrom, false);
    }

    /**
     * Despite the name, this method also makes the panel visible: the target alpha is 1 when the
     * target state is overview or recents DEFAULT, and 0 otherwise. Without animation, or when
     * alpha already equals the target, it is applied at once. Otherwise startExitAnimator fades
     * out, provided the panel is showing or the target is not overview.
     */
    public void playExitAnimator(boolean animate, String invokeFrom, boolean useTranslation) {
        final OPlusBaseState targetLauncherState = OPlusBaseState.getTargetLauncherState();
        boolean isVisible = isVisibleState(targetLauncherState);
        boolean enterAnimatorRunning = isEnterAnimatorRunning();
        BaseActivity launcher = BaseActivity.fromContext(getContext());
        boolean isSpringToHome = false;
        BaseDraggingActivity baseDraggingActivity = (launcher instanceof BaseDraggingActivity)
                ? (BaseDraggingActivity)launcher : null;
        OplusRecentsViewImpl oplusRecentsViewImpl = null;
        View recentView = baseDraggingActivity != null ? baseDraggingActivity.getOverviewPanel() : null;
        if (recentView instanceof OplusRecentsViewImpl) {
            oplusRecentsViewImpl = (OplusRecentsViewImpl) recentView;
        }

        if (oplusRecentsViewImpl != null && oplusRecentsViewImpl.getSpringAnimToRecent()) {
            isSpringToHome = true;
        }
        boolean isAppToHomeSwipeToRecentTogetherRunning = RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "playExitAnimator(), visible=" + isVisible + ", animate=" + animate
                + ", invokeFrom=" + invokeFrom + ", alpha=" + getAlpha() + " , targetState = " + targetLauncherState
                + ", isAppToHomeSwipeToRecentTogetherRunning=" + isAppToHomeSwipeToRecentTogetherRunning
                + "; isSpringAnimToRecent=" + isSpringToHome + ", isEnterAnimatorRunning=" + enterAnimatorRunning);
        }

        //  isAppToHomeSwipeToRecentTogetherRunning && targetLauncherState = OVERVIEW && isSpringAnimToRecent
        if (isAppToHomeSwipeToRecentTogetherRunning && targetLauncherState == OVERVIEW
                && isSpringToHome && enterAnimatorRunning) {
            return;
        }
        // In the same combined case with no enter animation and no animation requested, the panel
        // is forced hidden even though the target is overview.
        if (isAppToHomeSwipeToRecentTogetherRunning && targetLauncherState == OVERVIEW && isSpringToHome
                && !enterAnimatorRunning && !animate && isVisible) {
            isVisible = false;
        }
        // end() jumps the enter animator to its final values, and alpha is set to 1, so any later
        // fade starts from full opacity.
        if (!isVisible && enterAnimatorRunning) {
            if (mEnterAnim != null) {
                mEnterAnim.end();
                setAlpha(1.0f);
            }
        }

        if (!isVisible) {
            dismissShowingGrantDialog();
        }
        // The phone-manager guide is dismissed on every call, whether the panel ends up visible or
        // hidden.
        PhoneManagerEntranceGuide.INSTANCE.dismiss();

        float targetAlpha = isVisible ? 1 : 0;
        if (!animate || targetAlpha == getAlpha()) {
            cancelExitAnimator();
            setVisibilityAlpha(targetAlpha);
            setViewClickable(targetAlpha);
            // Outside the other-desk case, a visible target is still set back to alpha 0 right
            // away, and the hidden button stops taking clicks.
            if (!OplusStackRecentsConfig.isOtherDesk()) {
                if (targetAlpha > 0) {
                    setVisibilityAlpha(0.0f);
                    setViewClickable(0.0f);
                }
            }
            return;
        }

        // && binds tighter than ||, so the fade runs either when the panel is visible with alpha
        // above 0, or whenever the target state is not overview.
        if (getVisibility() == View.VISIBLE && getAlpha() > 0 || targetLauncherState != OVERVIEW) {
            startExitAnimator(this, VISIBILITY_ALPHA, useTranslation);
        } else {
            LogUtils.d("", TAG, "playExitAnimator(), return because OplusClearAllPanelView"
                    + " not visible, no need exit");
        }
    }

    /**
     * Cancels rather than ends the enter animator, so the exit starts from the partly-entered
     * alpha and translation. It then runs the translation-based exit and disables clicks. The
     * rotate animation is cancelled only for NORMAL.
     */
    public void quickPlayExitAnimator(LauncherState state) {
        boolean running = isEnterAnimatorRunning();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "quickPlayExitAnimator: " + running);
        }
        if (running && mEnterAnim != null) {
            mEnterAnim.cancel();
        }
        cancelRotateAnimation(state);
        playExitAnimator(true, "quickExitAnima", true);
        setViewClickable(0f);
    }

    /**
     * Builds and starts the exit. It is skipped, apart from dismissing the guide, while a
     * translation exit is in flight. The translation variant lasts 240 ms; the alpha-only variant
     * fades to 0 in 150 ms. In stack layout the recents relay interaction is told that recents is
     * exiting.
     */
    private void startExitAnimator(View view, FloatProperty property, boolean useTranslation) {
        if (mQuickExitAnimaingFlag) {
            LogUtils.w("", TAG, "startExitAnimator now is exit animating and return");
            PhoneManagerEntranceGuide.INSTANCE.dismiss();
            return;
        }
        cancelExitAnimator();
        if (useTranslation) {
            mExitAnimator = createExitAnimation(view, getAlpha(), getTranslationY());
        } else {
            mExitAnimator = ObjectAnimator.ofFloat(view, property, getAlpha(), 0.0f);
            mExitAnimator.setInterpolator(OplusLauncherAnimUtils.Interpolators.CURVE_OPACITY_IN);
            mExitAnimator.setDuration(150);
        }
        if ((getParent() instanceof RecentContainerView) && CommonSettingsValueProxy.isStackLayout()) {
            ((RecentContainerView) getParent()).getMRecentView().getRelayInteraction()
                    .update(ExitRecent.INSTANCE);
        }
        mExitAnimator.start();
    }

    private void cancelExitAnimator() {
        if (mExitAnimator != null && mExitAnimator.isStarted()) {
            mExitAnimator.cancel();
        }
    }

    /** Whether the enter animation of the panel is running. */
    public boolean isEnterAnimatorRunning() {
        return mEnterAnim != null && mEnterAnim.isRunning();
    }

    /**
     * Checks isStarted rather than isRunning, so an animator that has started but is still in its
     * start delay is cancelled too.
     */
    public void cancelEnterAnimator() {
        if (mEnterAnim != null && mEnterAnim.isStarted()) {
            mEnterAnim.cancel();
        }
    }

    /**
     * Uses end() rather than cancel(), so the panel jumps to the enter animation's final values.
     */
    public void clearEnterAnim() {
        boolean running = isEnterAnimatorRunning();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearEnterAnim: " + running);
        }
        if (running && mEnterAnim != null) {
            mEnterAnim.end();
        }
    }

    /**
     * Builds, without starting, an alpha animator from the current alpha to 0 for gesture
     * navigation or to 1 otherwise. Because an Animator's end callback also runs after cancel,
     * both finishing and cancelling end any enter animator and clear mRotateAnim.
     */
    public Animator createRotateAnimation(boolean isGesture) {
        float alpha = isGesture ? 0f : 1f;
        mRotateAnim = ObjectAnimator.ofFloat(this, VISIBILITY_ALPHA, alpha);
        mRotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mEnterAnim != null) {
                    mEnterAnim.end();
                }
                mRotateAnim = null;
            }
        });
        return mRotateAnim;
    }

    /** Shows the panel fully again after a rotate animation faded it. */
    public void resetRotateAlpha() {
        setVisibilityAlpha(1f);
    }

    /**
     * Only a move to NORMAL cancels a running rotate animation; any other state lets it finish.
     */
    public void cancelRotateAnimation(LauncherState toState) {
        if (toState == NORMAL && mRotateAnim != null && mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
        }
    }

    /**
     * Decides whether to animate the panel in. It skips when the target is not overview, or, with
     * isTransitionCheck, when the last call also targeted overview and the current state already
     * equals the target. A skipped overview-to-overview call is still replayed unless the button
     * is on screen, visible and not transparent; e.g. a screen location of (-50, 2000) is off
     * screen, so the animation replays.
     */
    public void playEnterAnimation(final LauncherState toState, boolean isTransitionCheck,
                                   int rotation, StateAnimationConfig config) {
        final OPlusBaseState tragetState = OPlusBaseState.getTargetLauncherState();
        boolean needReturn = !(tragetState == OVERVIEW);
        StatefulActivity launcher = (StatefulActivity) fromContext(mContext);
        if (isTransitionCheck && !needReturn) {
            needReturn = mLastState == OVERVIEW
                    && launcher.getStateManager().getState() == tragetState
                    && mLastTargetState == OVERVIEW;
        }
        if (needReturn && tragetState == OVERVIEW && toState == OVERVIEW) {
            int[] loc = getClearPressButton().getLocationOnScreen();
            if (!(loc[0] < 0 || loc[0] > TaskbarUtils.getScreenWidth(mContext) ||
                    loc[1] < 0 || loc[1] > TaskbarUtils.getScreenHeight(mContext)) &&
                    getVisibility() == View.VISIBLE && getAlpha() != 0) {
                needReturn = true;
            } else {
                needReturn = false;
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "playEnterAnimation(), check=" + isTransitionCheck
                    + ", rotation=" + rotation + ", needReturn=" + needReturn + ", toState=" + toState
                    + ", mLastState=" + mLastState + ", curState=" + launcher.getStateManager().getState()
                    + ", tragetState=" + tragetState + ", mLastTargetState=" + mLastTargetState);
        }

        mLastState = toState;
        mLastTargetState = tragetState;
        // A target LauncherState without overview UI counts as a settings entrance; together with
        // NORMAL and ALL_APPS, it turns a skipped enter into an animated exit.
        boolean isSettingEntrance = (tragetState instanceof LauncherState)
                && !((LauncherState)tragetState).overviewUi;
        // NORMAL and ALL_APPS always take this branch, so they never start the enter animation.
        if (needReturn || toState == NORMAL || toState == ALL_APPS) {
            if (isSettingEntrance || toState == NORMAL || toState == ALL_APPS) {
                if (isEnterAnimatorRunning() && mEnterAnim != null) {
                    mEnterAnim.cancel();
                }
                cancelRotateAnimation(toState);
                playExitAnimator(true, "playEnterAnimation");
                setViewClickable(0f);
            }
            return;
        }

        // Entering first stops any rotate and exit animators, so they cannot fight the new enter
        // animator over alpha.
        cancelRotateAnimation(toState);
        cancelExitAnimator();
        setViewClickable(1.0f);
        if (toState == OVERVIEW) {
            setVisibility(View.VISIBLE);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "playEnterAnimation(), setVisibility(VISIBLE)");
            }
        }
        cancelEnterAnimator();
        mEnterAnim = createEnterAnimation(config, rotation);
        // The end callback also runs after cancel. The phone-manager guide is shown only if the
        // entrance is shown last, alpha is above half, the recents view has at least one task, the
        // guide has not been shown yet and the rotation is 0.
        mEnterAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mClearAllBtn != null) {
                    mClearAllBtn.setLayerType(LAYER_TYPE_NONE, null);
                    mClearAllBtn.setForceBlockDraw(false);
                }
                super.onAnimationEnd(animation);
                asyncTraceEnd(Type.ENTER_CLEAR_BUTTON_VIEW);
                if (PhoneManagerEntranceManger.Companion.needShowPhoneManagerEntranceAtLast()) {
                    if (getAlpha() > ALPHA_FLAG) {
                        RecentsView recentsView = getRecentsView();
                        if (recentsView != null && recentsView.getTaskViewCount() > 0 &&
                                mCleanStorage != null) {
                            if (!PhoneManagerEntranceGuide.INSTANCE.hasShowGuide() &&
                                    (rotation == Surface.ROTATION_0)) {
                                LogUtils.d(TAG, "showPhoneManagerEntranceTip "
                                        + " getAlpha:" + getAlpha());
                                PhoneManagerEntranceGuide.INSTANCE
                                        .showPhoneManagerEntranceTip(mCleanStorage);
                            }
                        } else {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "playEnterAnimation recentsView:" + recentsView);
                            }
                        }
                    }
                }
            }
            @Override
            public void onAnimationStart(Animator animation) {
                if (mClearAllBtn != null) {
                    mClearAllBtn.setLayerType(LAYER_TYPE_HARDWARE,null);
                    mClearAllBtn.setForceBlockDraw(true);
                }
                asyncTraceBegin(Type.ENTER_CLEAR_BUTTON_VIEW);
                if (toState == LauncherState.OVERVIEW
                        && TileCardFirstLaunchGate.isCardAnimPhase(getRecentsView())) {
                    setClearAllPanelViewTranslationZ(false,
                            REASON_TILE_CARD_FIRST_KEEP_BELOW);
                } else if (!REASON_ON_DRAG_START.equals(mLastSetPanelViewZReason)
                        && (DisplayController.getNavigationMode(mContext) !=
                        THREE_BUTTONS
                        || !REASON_LAUNCH_TASK_ASYNC.equals(mLastSetPanelViewZReason)
                        || AppFeatureUtils.enableTaskViewInterruptSpringAnim())) {
                    setClearAllPanelViewTranslationZ(true,
                            REASON_ENTER_ANIMATION_START);
                }
                super.onAnimationStart(animation);
                if (mClearAllBtn != null) {
                    LogUtils.d(TAG,"mClearAllBtn isAnimationEnd:" + mClearAllBtn.isAnimating());
                }
                // If the button is still mid-animation, its animation is cleared and returned to
                // normal after START_ANIMATION_DELAY.
                if (mClearAllBtn != null &&
                        mClearAllBtn.isAnimating()) {
                    mClearAllBtn.clearAnimation();
                    mClearAllBtn.postDelayed(() -> {
                        mClearAllBtn.animateNormal();
                    }, START_ANIMATION_DELAY);
                }
            }
        });
        mEnterAnim.start();
        // In stack layout the recents relay interaction is told that recents is being entered,
        // after the animator has started.
        if (getParent() instanceof RecentContainerView
                && CommonSettingsValueProxy.isStackLayout()) {
            ((RecentContainerView) getParent()).getMRecentView().getRelayInteraction()
                    .update(EnterRecent.INSTANCE);
        }
    }

    /**
     * Null, and any state other than launcher OVERVIEW or recents DEFAULT, counts as hidden.
     */
    public static boolean isVisibleState(OPlusBaseState state) {
        if (state == null) {
            return false;
        }
        return state == LauncherState.OVERVIEW
                || state == RecentsState.DEFAULT;
    }

    /**
     * Uses the light animation when the config asks for it. Otherwise an optional spring
     * translation of 750 ms and a spring alpha of 600 ms start together, since each is added with
     * play() and no ordering. The alpha starts from an explicit 0, so the panel becomes
     * transparent at once when the animation starts.
     */
    private Animator createEnterAnimation(StateAnimationConfig config, int rotation) {
        if (RecentsLightAnimUtil.isDockIconAndClearAllPanelLightAnim(config)) {
            return RecentsLightAnimUtil.alphaTransYForClearAllPanelView(config, rotation,
                    mIsRecentsViewPortrait, this, getIsGesture());
        }
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder propertyValuesHolder = RecentsViewAnimUtil.getTranslationPropForClearAllPanel(rotation,
                mIsRecentsViewPortrait, config);
        if (null != propertyValuesHolder) {
            ObjectAnimator translationYTo0Animator = ObjectAnimator.ofPropertyValuesHolder(
                    this, propertyValuesHolder);
            translationYTo0Animator.setInterpolator(new COUISpringInterpolator(ENTER_TRANSITION_ANIMATION_RESPONSE,
                    ENTER_TRANSITION_ANIMATION_BOUNCE));
            translationYTo0Animator.setDuration(ENTER_TRANSITION_ANIMATION_DURATION);
            animatorSet.play(translationYTo0Animator);
        }
        ObjectAnimator alphaTo1Animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f);
        alphaTo1Animator.setInterpolator(new COUISpringInterpolator(ENTER_ALPHA_ANIMATION_RESPONSE,
                ENTER_ALPHA_ANIMATION_BOUNCE));
        alphaTo1Animator.setDuration(ENTER_ALPHA_ANIMATION_DURATION);
        animatorSet.play(alphaTo1Animator);
        return animatorSet;
    }

    /**
     * Slides the view from its current translation toward getEndLoaction with the PATH_4 curve,
     * while alpha falls linearly from start to 0. The set's 240 ms overrides both children. The
     * listener keeps mQuickExitAnimaingFlag true only between start and cancel or end.
     */
    private Animator createExitAnimation(View view, float start, float startStranslationY) {
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder propertyValuesHolder = RecentsViewAnimUtil.getTranslationPropForClearAllPanel(0,
                mIsRecentsViewPortrait, startStranslationY, getEndLoaction(view));
        if (null != propertyValuesHolder) {
            Animator translationAnimator1 = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder);
            translationAnimator1.setInterpolator(OplusLauncherAnimUtils.Interpolators.PATH_4);
            animatorSet.play(translationAnimator1);
        }
        Animator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, start, 0f);
        alphaAnimator.setInterpolator(Interpolators.LINEAR);
        animatorSet.play(alphaAnimator);
        animatorSet.setDuration(240);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mQuickExitAnimaingFlag = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mQuickExitAnimaingFlag = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mQuickExitAnimaingFlag = false;
            }
        });
        return animatorSet;
    }

    /**
     * Distance from the panel's top in the window to the cached screen bottom, plus the view
     * height. For example, screen 2400, top 2100 and height 200 give 300 + 200 = 500.
     */
    private int getEndLoaction(View view) {
        int[] location = new int[2];
        getLocationInWindow(location);
        int result =  (getScreenHeight(false) - location[1])
                + view.getHeight();
        return result;
    }

    /**
     * At info level, logs the caller stack only for alpha exactly 0 or 1, so visibility flips can
     * be traced without logging every animation frame.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (LogUtils.isLoggableInfo()) {
            if (alpha == 0 || alpha == 1) {
                LogUtils.i("", TAG, "alpha: " + alpha + ", caller=" + Debug.getCallers(10));
            }
        }
    }

    /**
     * When hosted outside a Launcher with a rotation other than 0, the other-desktop padding is
     * added to every value set here. A value read back from getTranslationY then already includes
     * that padding.
     */
    public void setTranslationY(float y) {
        int rotation = DisplayController.INSTANCE.get(getContext()).getInfo().rotation;
        if (!(mContext instanceof Launcher) && rotation != 0) {
            y += mContext.getResources()
                    .getDimensionPixelSize(R.dimen.color_clear_btn_other_desktop_padding);
        }
        super.setTranslationY(y);
    }

    public void setVisibilityAlpha(float alpha) {
        if (getAlpha() != alpha) {
            setAlpha(alpha);
        }
    }

    /**
     * The button takes clicks and long clicks only when the given alpha is above 0.
     */
    public void setViewClickable(float alpha) {
        if (mClearAllBtn != null) {
            mClearAllBtn.setClickable(alpha > 0);
            mClearAllBtn.setLongClickable(alpha > 0);
        }
    }

    /**
     * Clearing the tag means the next enter animation start restores the original Z, unless the
     * tile-card-first phase applies.
     */
    public void reset() {
        mLastSetPanelViewZReason = null;
    }

    /**
     * Recover puts back the Z captured at inflation; otherwise Z is set to the most negative int
     * value as a float, which orders the panel below siblings with higher Z. The reason tag is
     * stored in both cases, even when Z did not change.
     */
    public void setClearAllPanelViewTranslationZ(boolean recover, String reason) {
        LogUtils.i(TAG, "setClearAllPanelViewTranslationZ isRecover=" + recover
                + ", translationZ=" + getTranslationZ() + ", reason=" + reason);
        final float DEFAULT_TRANSLATION_Z = -2147483648;
        if (recover) {
            if (getTranslationZ() != mOriginalZ) {
                setTranslationZ(mOriginalZ);
            }
        } else {
            if (getTranslationZ() != DEFAULT_TRANSLATION_Z) {
                setTranslationZ(DEFAULT_TRANSLATION_Z);
            }
        }
        mLastSetPanelViewZReason = reason;
    }

    public void animateNormal() {
        if (mClearAllBtn != null) {
            mClearAllBtn.animateNormal();
        }
    }

    public void animatePress() {
        if (mClearAllBtn != null) {
            mClearAllBtn.animatePress();
        }
    }

    /**
     * A null listener clears the field but leaves any previously set listener on the button. When
     * the helper package is unavailable, a click shows a grant dialog whose confirm action runs
     * the dry-run clear and closes the browser. Otherwise the given listener runs and the browser
     * is destroyed afterwards.
     */
    public void setOnClearClickListener(View.OnClickListener listener) {
        if (listener == null) {
            this.mClearClickListener = null;
            return;
        }

        this.mClearClickListener = v -> {
            if (!OplusMBAStartActivityHelper.checkAppAvailable(mContext, ATHENA_PACKAGE)) {
                LogUtils.d(TAG, "----- onClick clear all app");
                mShowingDialog = OplusMBAStartActivityHelper.getGrantDialog(Launcher.getLauncher(mContext),
                        ATHENA_PACKAGE, true, () -> {
                            clearAllTasksAndBrowser();
                }, this::clearShowingDialog);
                if (mShowingDialog != null) {;
                    mShowingDialog.show();
                }
            } else {
                LogUtils.d(TAG, "----- else onClick clear all app");
                listener.onClick(v);
                destroyBrowser();
            }
        };
        mClearAllBtn.setOnClickListener(this.mClearClickListener);
    }

    /**
     * Clears tasks through the dry-run path and then closes the browser overlay.
     */
    private void clearAllTasksAndBrowser() {
        KillAppWrapper.clearAllTasksDryRun(mContext);
        destroyBrowser();
    }

    /**
     * Acts only when the tracked activity is a Launcher; its browser overlay manager is cast to
     * BrowserLauncherCycleCallbacks and told that the clear button destroyed it.
     */
    private void destroyBrowser() {
        BaseActivity baseActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (baseActivity instanceof Launcher) {
            LogUtils.d(TAG, "clear all app, destroyBrowser");
            Launcher launcher = (Launcher) baseActivity;
            ((BrowserLauncherCycleCallbacks) launcher.getBrowserOverlayManager()).onDestroyByClearButton();
        }
    }

    private void clearShowingDialog() {
        mShowingDialog = null;
    }

    /**
     * Dismisses and forgets the dialog; does nothing when none is showing.
     */
    private void dismissShowingGrantDialog() {
        if (mShowingDialog != null) {
            mShowingDialog.dismiss();
            mShowingDialog = null;
        }
    }

    /**
     * Leaves outRect unchanged when the button is missing and returns the same rectangle.
     */
    public Rect getClearAllBtnBoundsOnScreen(Rect outRect) {
        if (mClearAllBtn != null) {
            mClearAllBtn.getBoundsOnScreen(outRect);
        }
        return outRect;
    }

    @Override
    public void drawShadow(Canvas canvas, Context context) {}

    /**
     * Button bounds in panel coordinates, expanded through FocusHoverAnimManager while hovering.
     */
    @Override
    public RectF getItemShadowRect() {
        float containerStartY = mClearAllBtn.getTop();
        float shapeStartX = mClearAllBtn.getLeft();
        float shapeEndX = shapeStartX + mClearAllBtn.getWidth();
        float shapeEndY = containerStartY + mClearAllBtn.getHeight();

        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            RectF itemRectF = mFocusHoverAnimManager.getHoverAreaRectF(new RectF(shapeStartX, containerStartY, shapeEndX, shapeEndY));
            return itemRectF;
        }
        return new RectF(shapeStartX, containerStartY, shapeEndX, shapeEndY);
    }

    @Override
    public boolean shouldUseStandardRoundRect() {
        return true;
    }

    /**
     * Uses the bright-wallpaper frame color only for a bright workspace wallpaper in light mode;
     * every other case uses the dark-wallpaper color.
     */
    @Override
    public int getItemFrameColor(Context context) {
        if (WallpaperResolver.Companion.getSIsWorkspaceBA()
                && !ThemeUtils.isDarkMode(context)) {
            return context.getColor(R.color.focus_frame_color_bright_wallpaper);
        }
        return context.getColor(R.color.focus_frame_color_dark_wallpaper);
    }

    @Override
    public boolean isFocusFrameOutOnItem() {
        return false;
    }

    @Override
    public FocusHoverAnimManager getFocusFrameAnimManager() {
        return mFocusHoverAnimManager;
    }

    @Override
    public boolean hasFocusFlag() {
        return mDrawFocusFlag;
    }

    @Override
    public void setDrawFocusFlag(boolean drawFlag) {
        this.mDrawFocusFlag = drawFlag;
    }

    @Override
    public boolean hasHoverFlag() {
        return mDrawHoverFlag;
    }

    @Override
    public void setDrawHoverFlag(boolean hoverFlag) {
        this.mDrawHoverFlag = hoverFlag;
    }

    /**
     * The frame radius is the button's drawable radius, multiplied by the hover scale while
     * hovering if that scale is positive.
     */
    @Override
    public float getItemFocusOrHoverRadius() {
        float focusRadius = mClearAllBtn.getMDrawableRadius();
        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            float hoverScale = mFocusHoverAnimManager.getIsHoveringScale();
            if (hoverScale > 0) {
                focusRadius = focusRadius * hoverScale;
            }
        }
        return focusRadius;
    }

    /**
     * Insets the button, or its hover-expanded area, by the widest frame stroke on every side. For
     * example, bounds (0, 0, 300, 100) with a stroke of 4 give (4, 4, 296, 96).
     */
    @Override
    public RectF getItemFocusOrHoverRect() {
        float maxWidth = 0;
        if (mFocusHoverAnimManager != null) {
            maxWidth = mFocusHoverAnimManager.getMaxFocusFrameStrokeWidth();
        }
        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            RectF rectF = new RectF(mClearAllBtn.getLeft(), mClearAllBtn.getTop(),
                    mClearAllBtn.getRight(),
                    mClearAllBtn.getBottom());
            RectF itemRectF = mFocusHoverAnimManager.getHoverAreaRectF(rectF);
            return new RectF(itemRectF.left + maxWidth,
                    itemRectF.top + maxWidth,
                    itemRectF.right - maxWidth,
                    itemRectF.bottom - maxWidth);
        }
        return new RectF(mClearAllBtn.getLeft() + maxWidth,
                mClearAllBtn.getTop() + maxWidth,
                mClearAllBtn.getRight() - maxWidth,
                mClearAllBtn.getBottom() - maxWidth);
    }

    @Override
    public float getHoverScale() {
        return 1.2f;
    }

    @Override
    public View getHoverScaleView() {
        return mClearAllBtn;
    }

    public void setIsRecentsViewPortrait(boolean isRecentsViewPortrait) {
        mIsRecentsViewPortrait = isRecentsViewPortrait;
    }

    /**
     * Adds the three translations to the default view string for logging.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        stringBuilder.append("{");
        stringBuilder.append("transX=")
                .append(getTranslationX());
        stringBuilder.append(", transY=")
                .append(getTranslationY());
        stringBuilder.append(", transZ=")
                .append(getTranslationZ());
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * These setters accept the recents layout values and ignore them; calls have no effect on this
     * panel.
     */
    public void setOrientationState(RecentsOrientedState state) {
    }

    public void setGridProgress(float progress) {
    }

    public void setGridScrollOffset(float v) {
    }

    public void setGridTranslationPrimary(float v) {
    }

    public void setGridTranslationSecondary(float v) {
    }

    public void setOffsetTranslationPrimary(float v) {
    }

    public void setContentAlpha(float alpha) {
    }

    /**
     * Returns null unless the parent is a RecentContainerView.
     */
    private RecentsView getRecentsView() {
        ViewParent viewParent = getParent();
        if (viewParent != null && viewParent instanceof RecentContainerView) {
            RecentContainerView containerView = (RecentContainerView) viewParent;
            RecentsView recentsView = containerView.getMRecentView();
            return recentsView;
        }
        return null;
    }

    public void clearAllBtnPerformClick() {
        if (mClearAllBtn != null) {
            mClearAllBtn.performClick();
        }
    }

    /**
     * Counts the memory number up with mapToRange from the start number and progress to the
     * target. A call during a run only rebases the start to the current number and progress; the
     * running listener reads the new target every frame. Example: at progress 0.4 showing 1.40, a
     * new target 4.0 shows 1.40 + (0.3/0.6) * 2.6 = 2.70 at progress 0.7.
     */
    private void playMemoryChangeAnimation(float newMemoryNumber, String unit,
                                          String totalSuffixStr, String finalMemoryStr, boolean isNeedLtrMark) {
        float oldMemoryNumber = mNewMemoryNumber;
        mNewMemoryNumber = newMemoryNumber;
        String oldFinalMemoryStr = mFinalMemoryStr;
        mFinalMemoryStr = finalMemoryStr;

        if (isMemoryChangeAnimationRunning()) {
            mAnimationStartNumber = mCurrentMemoryNumber;
            mAnimationStartProgress = mCurrentAnimationProgress;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "playMemoryChangeAnimation: mNewMemoryNumber = "
                        + mNewMemoryNumber + ", oldMemory = " + oldMemoryNumber + ", mAnimationStartNumber = "
                        + mAnimationStartNumber + ", mAnimationStartProgress = " + mAnimationStartProgress
                        + ", oldFinalMemoryStr = " + oldFinalMemoryStr);
            }
            return;
        }

        // A new run starts from the fields left by the last end, so a fresh count begins at number
        // 0 and progress 0.
        mMemoryChangeAnimation = ValueAnimator.ofFloat(0, 1);
        mMemoryChangeAnimation.setDuration(MEMORY_CHANGE_ANIMATION_DURATION);
        mMemoryChangeAnimation.addUpdateListener(animation -> {
            Object animValueObj = animation.getAnimatedValue();
            if (animation.getAnimatedValue() == null) {
                return;
            }
            mCurrentAnimationProgress = (float) animValueObj;
            mCurrentMemoryNumber = Utilities.mapToRange(mCurrentAnimationProgress, mAnimationStartProgress,
                    1, mAnimationStartNumber, mNewMemoryNumber, Interpolators.LINEAR);
            String newMemoryDesc = mDecimalFormat.format(mCurrentMemoryNumber) + unit;
            // U+200E, the left-to-right mark, is put in front of the number when the manager asks
            // for it, so the number and unit keep left-to-right order.
            newMemoryDesc = isNeedLtrMark ? ("\u200e" + newMemoryDesc) :
                    newMemoryDesc;
            newMemoryDesc = newMemoryDesc + totalSuffixStr;
            mMemoryInfoTv.setText(newMemoryDesc);
        });
        mMemoryChangeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end replaces the formatted number with the exact final string and resets
                // every field to 0.
                mMemoryInfoTv.setText(mFinalMemoryStr);
                mMemoryChangeAnimation = null;
                mAnimationStartNumber = 0f;
                mAnimationStartProgress = 0f;
                mCurrentMemoryNumber = 0f;
                mCurrentAnimationProgress = 0f;
                mNewMemoryNumber = 0f;
            }
        });
        mMemoryChangeAnimation.start();
    }

    private boolean isMemoryChangeAnimationRunning() {
        return mMemoryChangeAnimation != null && mMemoryChangeAnimation.isRunning();
    }

    /**
     * Source-only annotation, so it is absent from the compiled class and cannot be read at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReasonSetPanelViewZ {}
}
