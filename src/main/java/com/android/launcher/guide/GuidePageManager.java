/*
 * Tracks which one-time guide panel is showing in the launcher, and hides it on the back and home
 * keys, on launcher state transitions, on pause and resume, and on destroy. The panel is a
 * CoordinatorLayout whose bottom-sheet behavior holds a ViewPager2 of animated pages and a dot
 * indicator. initView attaches the panel to the drag layer, wires the page and sheet callbacks,
 * and runs a hide-then-expand animation. When the sheet reaches the hidden state, the panel is
 * detached, the guide is recorded as seen, and release() drops every view reference. Alongside
 * this, the class writes a secure setting for launcher side slip gestures as states change, and it
 * watches a gestures-guide setting so it can show the side slip guide. init must run before the
 * lifecycle callbacks, because the launcher is only reachable through the weak reference it sets.
 */
package com.android.launcher.guide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import logging.DebugLogger;

import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.logcontroller.LogControllerWriter;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.guide.appguide.AppGuideManager;
import com.android.launcher.guide.side.SideSlipGesturesGuideHelper;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.util.DisplayController;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.panel.COUIGuideBehavior;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * Holds the guide page which is currently showing (NO_GUIDE initially) and handles
 * hiding it on launcher state changes and key events.
 */
public class GuidePageManager implements AbsGuideView.OnGuideFinishCallback, ILauncherLifecycleObserver, StateManager.StateListener<LauncherState>,
                                    BaseNavGesturesHelper.OnNavigationFinishedListener {

    /**
     * Control points of the cubic path interpolator used by doCollapsedAnim: (0,0) and (0.15,1),
     * so progress rises steeply and then eases into its end value.
     */
    private static final float _FLOAT_0 = 0f;
    private static final float _FLOAT_0_15 = 0.15f;
    private static final float _FLOAT_1 = 1f;
    /**
     * The guide page which is currently showing.
     */
    public enum Page{
        /**
         * NO_GUIDE means no panel is expanded; isGuideShowing compares the current page against
         * it.
         */
        NO_GUIDE, MULTI_FINGER, ENTER_TOGGLE_BAR,
    }
    /**
     * Whether the multi-finger operation guide still needs to be shown.
     */
    public boolean mIsFirstDrag;
    /**
     * Gates the ENTER_TOGGLE_BAR page in showGuidePage; changeSettings clears it and persists
     * false when that page closes.
     */
    private boolean mIsFirstEnterTogglebar;
    /**
     * Values written to the secure setting by setSlideSlipSettings: enabled=false writes 1, and
     * enabled=true writes 0.
     */
    private static final int SLIDE_SLIP_DISABLE = 1;
    private static final int SLIDE_SLIP_ENABLE = 0;
    /**
     * Delay before re-expanding the sheet when system animations are removed; the pending post can
     * be cancelled through mHandler.
     */
    private static final long DELAY_WITHOUT_ANIMATION = 50L;
    private static final String LAUNCHER_SLID_SLIP_ENABLE_STATE = "launcher_slid_slip_enable_state";
    /**
     * The bottom sheet is made visible 310 ms after the 300 ms collapse animator starts, which is
     * 10 ms after the animator's end listener has requested expansion.
     */
    private static final Long DURATION_DO_COLLAPSED_ANIM = 300L;
    private static final Long BOTTOMSHEET_SHOW = 310L;

    private static final int FIRST_PAGE_BULB_ANIM = 500 + 200;
    private static final int OTHER_PAGE_BULB_ANIM = 500;
    /**
     * Weak so the manager does not keep the activity alive; getLauncher returns null before init
     * or once the launcher is collected.
     */
    private WeakReference<Launcher> mLauncherRef;
    /**
     * Set to the requested page only when the sheet reaches STATE_EXPANDED; changeSettings,
     * onGuideFinished and the on-pause hide path reset it to NO_GUIDE.
     */
    private Page mCurrentGuidePage = Page.NO_GUIDE;
    private GuidePagerAdapter mGuidePagerAdapter;
    private AbsGuideView mGuideView;
    /**
     * Set by onPause only while no guide is showing; onResume uses it to tell a guide shown before
     * the pause from one that appeared afterwards.
     */
    private boolean mIsOnPause = false;
    /**
     * Created lazily in onAnimationEnd; forceHideGuidePage removes its pending expand post and
     * sets it back to null.
     */
    private Handler mHandler;
    /**
     * Set by init; checkInitState only logs when it is false and does not stop the caller.
     */
    private boolean mInited;

    /**
     * Views found inside mGuideViewPanel by initViewId; release sets all of them, plus the adapter
     * and drag layer, to null.
     */
    private ConstraintLayout mBottemSheet;
    private ViewPager2 mGuidContent;
    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;
    private COUIPageIndicator mColorPageIndicator;
    private DragLayer mDragLayer;
    private CoordinatorLayout mGuideViewPanel;
    private COUIGuideBehavior<FrameLayout> mPanelGuideBehavior;

    private static final String TAG = "GuidePageManager";
    /**
     * Whether the bracket space is running; slide slip settings are left unchanged while it is.
     */
    private static boolean sIsBracketSpaceRunning = false;
    /**
     * While true, showAppGuideViewIfNeeded does nothing; onNavGuideFinished clears it.
     */
    private boolean mIsShowingNavGestures;
    private BaseNavGesturesHelper mNavGesturesHelper;
    /**
     * Computed once in the constructor; while it is set, an ENTER_TOGGLE_BAR request shows the
     * toggle bar tooltips instead of the guide panel.
     */
    private boolean mNeedShowWidgetMoveGuide;

    private static final Long SLIDE_ANIMATION_SHOW_TIME = 3400L;
    private static final Long SLIDE_GUIDE_DELAY_TIME = 100L;

    private EffectiveAnimationView mGuideSlideView;
    private COUIToolTips mSlidGuideTips;

    /**
     * content observer for navigation gestures guiding
     */
    ContentObserver mNeedShowGestureContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.d(TAG, "onChange," + "showGestureViewIfNeeded");
            // May be null before init; it is passed on unchanged.
            Launcher launcher = getLauncher();
            showGestureViewIfNeeded(launcher);
        }
    };

    /**
     * Only reads preferences; no launcher reference is held until init is called.
     */
    public GuidePageManager(Context context) {
        mIsFirstDrag = GuidePrefUtils.getShowMultiFingerOperationGuide(context);
        mIsFirstEnterTogglebar = GuidePrefUtils.getShowBatchProcessIconsGuide(context);
        // The widget move guide is pending only when the preference asks for it, cards are
        // supported, and the current launcher mode allows tooltips.
        mNeedShowWidgetMoveGuide = GuidePrefUtils.needShowWidgetMoveGuide(context)
            && FeatureOption.getSIsSupportCard()
            && LauncherModeManager.getInstance().shouldShowToolTips();
    }

    /**
     * Runs when a page closes. It persists that the closed page was seen, writes the side slip
     * setting with false, and resets the current page. forceHideGuidePage calls it first, and the
     * STATE_HIDDEN callback calls it again. On the second call the page is already NO_GUIDE, so
     * only the side slip write is repeated.
     */
    private void changeSettings() {
        Launcher launcher = getLauncher();
        DebugLogger.logBoolean(TAG, new StringBuilder("mIsOnPause"), mIsOnPause);
        if (mCurrentGuidePage == Page.MULTI_FINGER) {
            GuidePrefUtils.setShowMultiFingerOperationGuide(launcher, false);
            mIsFirstDrag = false;
        }
        if (mCurrentGuidePage == Page.ENTER_TOGGLE_BAR) {
            GuidePrefUtils.setShowBatchProcessIconsGuide(launcher, false);
            mIsFirstEnterTogglebar = false;
        }
        // The side slip write happens only on the plain workspace; in other states or with a
        // folder open, the setting is left as it is.
        if ((launcher != null) && launcher.isInState(LauncherState.NORMAL) &&
            Folder.getOpen(launcher) == null) {
            setSlideSlipSettings(launcher, false);
        }
        mCurrentGuidePage = Page.NO_GUIDE;
    }

    /**
     * Only logs a warning; callers continue whether or not init has run.
     */
    private void checkInitState() {
        if (!mInited) {
            LogUtils.w(TAG, "The guidepage manager has not been inited yet!");
        }
    }

    /**
     * Returns early if any of the panel views is missing. No update listener is attached, so the
     * 0-to-height animator acts as a 300 ms timer: it hides the sheet on start and expands it on
     * end.
     */
    private void doCollapsedAnim() {
        if (mBottemSheet == null || mGuideViewPanel == null || mPanelGuideBehavior == null) {
            return;
        }

        // The end value is the second element of the panel size returned by getDisplayViewSize.
        final ValueAnimator valueAnimator =
            ValueAnimator.ofInt(0, GuidePrefUtils.getDisplayViewSize(mGuideViewPanel)[1]);
        valueAnimator.setDuration(DURATION_DO_COLLAPSED_ANIM);
        valueAnimator.setInterpolator(new PathInterpolator(_FLOAT_0, _FLOAT_0, _FLOAT_0_15, _FLOAT_1));
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Forcing the hidden state at the start means the later expand always begins from
                // hidden.
                if (null != mPanelGuideBehavior) {
                    //noinspection MagicConstant
                    mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, " onAnimationEnd");
                if (mPanelGuideBehavior == null) {
                    return;
                }
                // With animations removed, the expand is posted through mHandler after 50 ms, so
                // forceHideGuidePage can cancel it. Otherwise it is posted on the panel's own
                // queue, to run after the current frame.
                if (GuidePrefUtils.isRemoveAnimationOn(getLauncher())) {
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }

                    mHandler.postDelayed(() -> {
                        if (mPanelGuideBehavior != null) {
                            //noinspection MagicConstant
                            mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_EXPANDED);
                        }
                    }, DELAY_WITHOUT_ANIMATION);
                } else if (mGuideViewPanel != null) {
                    mGuideViewPanel.post(() -> {
                        if (mPanelGuideBehavior != null) {
                            //noinspection MagicConstant
                            mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_EXPANDED);
                        }
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator.start();

        // The sheet container stays hidden until after the expand has been requested.
        if (mBottemSheet != null) {
            mBottemSheet.postDelayed(() -> showBottomSheetView(), BOTTOMSHEET_SHOW);
        }

    }

    private Launcher getLauncher() {
        return mLauncherRef == null ? null : mLauncherRef.get();
    }

    /**
     * The order matters: set the adapter, size the indicator, attach the panel, register the page
     * callback, hook the sheet states, and only then start the animation. With zero or one pages,
     * the indicator shows one dot and is made invisible; with three pages it shows three dots.
     */
    private void initView(Page whichPage) {
        GuidePrefUtils.removeOverScrollShade(mGuidContent);
        if(mGuidContent != null) {
            mGuidContent.setAdapter(mGuidePagerAdapter);

        }
        if(mGuidePagerAdapter != null && mColorPageIndicator != null) {
            if(mGuidePagerAdapter.getItemCount() <= 1) {
                mColorPageIndicator.setDotsCount(1);
                mColorPageIndicator.setVisibility(View.INVISIBLE);

            } else {
                mColorPageIndicator.setDotsCount(mGuidePagerAdapter.getItemCount());
            }
        }
        LogUtils.d(TAG, "dragLayer.addView(mGuidViewPanel)");
        if (mDragLayer != null) {
            mDragLayer.addView(mGuideViewPanel);
        }
        setColorGuidePagerCall();
        if (mPanelGuideBehavior != null) {
            mPanelGuideBehavior.setHideable(true);
            mPanelGuideBehavior.setSkipCollapsed(true);
            // Collapsed and settling only recolor the navigation bar. Expanded also records
            // whichPage, which is what makes isGuideShowing true. Hidden detaches the panel,
            // persists the page as seen, restores the navigation color, and releases the views.
            mPanelGuideBehavior.addBottomSheetCallback(new COUIGuideBehavior.COUIBottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case COUIGuideBehavior.STATE_COLLAPSED: {
                            setBackgroundWhenNeed();
                            LogUtils.d(TAG, " case COUIGuideBehavior.STATE_COLLAPSED");
                            break;
                        }
                        case COUIGuideBehavior.STATE_EXPANDED: {
                            setBackgroundWhenNeed();
                            mCurrentGuidePage = whichPage;
                            LogUtils.d(TAG, " case COUIGuideBehavior.STATE_EXPANDED, whichPage=" + whichPage);
                            break;
                        }
                        case COUIGuideBehavior.STATE_SETTLING: {
                            setBackgroundWhenNeed();
                            break;
                        }
                        case COUIGuideBehavior.STATE_HIDDEN: {
                            mDragLayer.removeView(mGuideViewPanel);
                            changeSettings();
                            GuidePrefUtils.changeNavigationColor(getLauncher());
                            // release sets mPanelGuideBehavior to null, so every later setState
                            // call in this class is skipped until the views are set up again.
                            release();
                            LogUtils.d(TAG, " case COUIGuideBehavior.STATE_HIDDEN");
                            break;
                        }
                        case COUIGuideBehavior.STATE_HALF_EXPANDED:
                        default:
                            break;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });

        }
        doCollapsedAnim();
    }


    /**
     * Finds the panel's child views, or sets them all to null when there is no panel. It then
     * creates the sheet behavior in the hidden state.
     */
    private void initViewId(com.android.launcher3.Launcher launcher) {
        FrameLayout guideContentParent = null;
        if (mGuideViewPanel != null) {
            guideContentParent = mGuideViewPanel.findViewById(R.id.guide_content_parent);
            mBottemSheet = mGuideViewPanel.findViewById(R.id.bottom_sheet_cv);
            mGuidContent = mGuideViewPanel.findViewById(R.id.guide_content_container);
            mColorPageIndicator = mGuideViewPanel.findViewById(R.id.guide_content_indicator);
        } else {
            mBottemSheet = null;
            mGuidContent = null;
            mColorPageIndicator = null;
        }

        // With a navigation bar present, the sheet gets bottom padding equal to the bar height, so
        // its content sits above the bar.
        if (null != mBottemSheet && DisplayController.hasNavigationBar()) {
            mBottemSheet.setPadding(mBottemSheet.getPaddingLeft(),
                    mBottemSheet.getPaddingTop(),
                    mBottemSheet.getPaddingRight(),
                    ScreenInfo.getNavBarHeightByWindowInsets(launcher));
        }

        if (mGuidContent != null) {
            mGuidContent.setFocusable(true);
        }
        mPanelGuideBehavior = COUIGuideBehavior.from(guideContentParent);
        //noinspection MagicConstant
        mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_HIDDEN);
        // An empty list removes every system gesture exclusion rectangle from the root view, so
        // system edge gestures apply across the whole window.
        getLauncher().getRootView().setSystemGestureExclusionRects(Collections.emptyList());
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "exclusion_rect-10：empty");
        }


    }

    private void showBottomSheetView() {
        if (mBottemSheet != null) {
            mBottemSheet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by indicator dot clicks to jump to a page.
     */
    private void selectGuidePage(int position) {
        mGuidContent.setCurrentItem(position);
    }

    /**
     * Resizes the guide content to the measured height of the given page view.
     */
    private void updateGuidContentHeight(View view) {
        // Measures with the current width as exact and the height unspecified, so the page reports
        // its natural height. The container is resized only when the height differs; for example,
        // a page measuring 480 px in a 600 px container sets the height to 480.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams layoutParams = mGuidContent != null ? mGuidContent.getLayoutParams() : null;
        if (layoutParams != null && layoutParams.height != view.getMeasuredHeight()) {
            layoutParams.height = view.getMeasuredHeight();
            mGuidContent.setLayoutParams(layoutParams);
            LogUtils.d(TAG, " mGuidContent lp " + layoutParams + " view " + view);
        }
    }


    /**
     * Recolors the navigation bar only when no taskbar is present.
     */
    private void setBackgroundWhenNeed() {
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            getLauncher().getWindow().setNavigationBarColor(getLauncher().getColor(R.color.guide_panel_navigation_bar_background_color));
        }

    }

    /**
     * Needs both the indicator and the pager. The callback is kept in a field so release can
     * unregister it.
     */
    private void setColorGuidePagerCall() {

        if (null == mColorPageIndicator || null == mGuidContent) {
            return;
        }
        mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                if (mColorPageIndicator != null) {
                    mColorPageIndicator.b(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);

                // Resizes the container to fit the newly selected page.
                setGuidContentHeight(position);


                if (mColorPageIndicator != null) {
                    mColorPageIndicator.a(position);
                }

                if (null == mGuidePagerAdapter) {
                    LogUtils.i(TAG, "mGuidePagerAdapter == null,return");
                    return;
                }

                // Guards the lookup in the adapter's animation-view array, which can be shorter
                // than the page count.
                if (position >= mGuidePagerAdapter.getGuidImageView().length) {
                    LogUtils.i(TAG, "position >= mGuidePagerAdapter.getGuidImageView().length, return");
                    return;
                }

                if (mGuidePagerAdapter.getGuidImageView()[position] != null) {
                    EffectiveAnimationView toFadeInAnimationView = mGuidePagerAdapter.getGuidImageView()[position];
                    EffectiveAnimationView toFadeOutAnimationView = mGuidePagerAdapter.getGuidImageView()[position];
                    toFadeInAnimationView.playAnimation();
                    toFadeOutAnimationView.playAnimation();
                }

            }
        };

        mGuidContent.registerOnPageChangeCallback(mOnPageChangeCallback);
        // Dot clicks move the pager, which then fires onPageSelected.
        mColorPageIndicator.setOnDotClickListener(position -> selectGuidePage(position));
    }

    /**
     * Does nothing with a single page, so one-page guides keep their layout height. The measured
     * view is the parent of the page's animation view. The measurement is posted so it runs after
     * layout has given that view a width.
     */
    private void setGuidContentHeight(final int position) {

        if (null == mGuidePagerAdapter) {
            LogUtils.i(TAG, "mGuidePagerAdapter == null,return");
            return;
        }
        if(mGuidePagerAdapter.getItemCount() <= 1) {
            return;
        }
        if(position >= mGuidePagerAdapter.getGuidImageView().length
                || mGuidePagerAdapter.getGuidImageView()[position] == null) {
            LogUtils.i(TAG, "mGuidePagerAdapter.getGuidImageView()[" + position + "] == null,return");
            return;
        }

        final View view = (View) mGuidePagerAdapter.getGuidImageView()[position].getParent();
        view.post(() -> updateGuidContentHeight(view));

    }

    /**
     * Static, so it can be called without a manager. It skips the write while the side slip
     * gesture guide runs, in three-button navigation mode, or while the bracket space runs. The
     * write to Settings.Secure is done on a background executor.
     */
    public static void setSlideSlipSettings(Context context, boolean enabled) {
        if (SideSlipGesturesGuideHelper.isSideGesturesRunning()) {
            LogUtils.i(TAG, "setSlideSlipSettings, gestures guide is running...");
            return;
        }
        if(DisplayController.getNavigationMode(context) == DisplayController.NavigationMode.THREE_BUTTONS) {
            LogUtils.i(TAG, "setSlideSlipSettings, ignore change state, because of the nav mode is not gesture");
            return;
        }
        if (sIsBracketSpaceRunning) {
            LogUtils.i(TAG, "setSlideSlipSettings, ignore change state, because of the bracket space is running");
            return;
        }
        LogUtils.d(TAG, "setBackGesture enabled : " + enabled);
        OplusExecutors.getBACKGROUND_EXECUTOR().submit(() ->
            Settings.Secure.putInt(context.getContentResolver(), LAUNCHER_SLID_SLIP_ENABLE_STATE,
                (!enabled) ? SLIDE_SLIP_DISABLE : SLIDE_SLIP_ENABLE));
    }

    /**
     * Returns true, consuming the back key, only when a guide was showing and was hidden.
     */
    @Override
    public boolean onBackPressed(Launcher launcher) {
        return hideGuidePage("back_key");
    }

    /**
     * If init has not run, the launcher is null and neither the state listener nor the settings
     * observer is registered.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        final Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.getStateManager().addStateListener(this);
            registerNeedShowGestureListener(launcher);
        }
    }

    /**
     * Assumes the lifecycle owner is the Launcher. It hides any guide first, then unregisters the
     * listeners and detaches and releases the panel.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        hideGuidePage("other_case");
        Launcher launcher = (Launcher) owner;

        LogUtils.d(TAG, "onDestroy: Launcher: " + launcher);
        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.removeGuidePage(launcher);
        }
        unRegisterNeedShowGestureListener(launcher);
        launcher.getStateManager().removeStateListener(this);
        if (mDragLayer != null && mGuideViewPanel != null) {
            LogUtils.d(TAG, "remove  GuideViewPanel");
            mDragLayer.removeView(mGuideViewPanel);
        }
        release();
    }

    /**
     * Re-reads both first-time flags from preferences instead of clearing them, so they match
     * whatever the finished guide persisted.
     */
    @Override
    public void onGuideFinished(String tag) {
        checkInitState();
        StatefulActivity launcher = getLauncher();
        if (launcher != null) {
            mIsFirstDrag = GuidePrefUtils.getShowMultiFingerOperationGuide(launcher);
            mIsFirstEnterTogglebar = GuidePrefUtils.getShowBatchProcessIconsGuide(launcher);
            mCurrentGuidePage = Page.NO_GUIDE;
            if (launcher.isInState(LauncherState.NORMAL)) {
                setSlideSlipSettings(launcher, false);
            }
        }
        if (mGuideView != null) {
            mGuideView = null;
        }
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        LogUtils.d(TAG, "onHomeKeyPressed!");
        hideGuidePage("home_key");
    }

    /**
     * Detaches itself from the helper before showing the app guide; the cleared flag is what lets
     * showAppGuideViewIfNeeded proceed.
     */
    @Override
    public void onNavGuideFinished(BaseNavGesturesHelper helper) {
        mIsShowingNavGestures = false;
        if (helper != null) {
            helper.setOnNavGuideFinishedListener(null);
        }
        showAppGuideViewIfNeeded();
    }

    /**
     * when overlay hide and meet conditions, show widget move guide
     */
    public void onOverlayHidden() {
        if(mNeedShowWidgetMoveGuide) {
            Launcher launcher = getLauncher();
            if(launcher != null) {
                if (launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState) {
                    launcher.getToggleBarManager().showOrDismissMainUIControllerToolTips(true);
                }
            }
        }
    }

    /**
     * With a guide visible, the flag stays false, and onResume hides that guide.
     */
    @Override
    public void onPause(LifecycleOwner owner) {

        if (!isGuideShowing()) {
            mIsOnPause = true; //record the state
        }
        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.onPause();
        }

    }

    /**
     * If a guide is showing and the pause flag is false, the guide was visible before the pause,
     * so it is hidden with the on-pause reason. Otherwise the flag is cleared, and any guide that
     * appeared after the pause is expanded again.
     */
    @Override
    public void onResume(LifecycleOwner owner) {

        if (mNavGesturesHelper != null) {
            mNavGesturesHelper.onResume();
        }
        if (isGuideShowing() && !mIsOnPause) {
            hideGuidePage(AbsGuideView.INTERRUPT_BY_ON_PAUSE);
        } else {
            if (isGuideShowing()) {
                if (mPanelGuideBehavior != null) {
                    //noinspection MagicConstant
                    mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_EXPANDED);
                }
            }
            mIsOnPause = false;
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    /**
     * Sets whether the bracket space is running.
     */
    public void setBracketSpaceRunning(boolean running) {
        LogControllerWriter.logBoolean("setBracketSpaceRunning: running = ", "TaskView", TAG, running);
        sIsBracketSpaceRunning = running;
    }

    /**
     * Show appGuideView if navGestureGuide is not showing.
     */
    public void showAppGuideViewIfNeeded() {
        if (!mIsShowingNavGestures) {
            AppGuideManager.getInstance().showAppGuideView(getLauncher());
        }
    }

    /**
     * Shows the side slip gesture guide if it is needed.
     */
    public void showGestureViewIfNeeded(Launcher launcher) {
        SideSlipGesturesGuideHelper.showGestureViewIfNeeded(launcher);
    }

    /**
     * Checks whether the given guide page can be shown and prepares the drag layer for it.
     */
    public void showGuidePage(com.android.launcher3.Launcher launcher, Page whichPage) {
        if (launcher == null) {
            LogUtils.w(TAG, "showGuidePage: launcher is null!");
            return;
        }
        if (launcher.isInMultiWindowMode()) {
            LogUtils.w(TAG, "showGuidePage: in multi mode!");
            return;
        }
        if (launcher.getWorkspace().isOverlayShown()) {
            LogUtils.w(TAG, "showGuidePage: Overlay is showing!");
            return;
        }

        View view = launcher.findViewById(R.id.deep_shortcuts_container);
        if (view != null && view instanceof OplusPopupContainerWithArrow) {
            LogUtils.d(TAG, "Popup Window is showing!");
            return;
        }
        if(Folder.getOpen(launcher) != null) {
            LogUtils.d(TAG, "Can't show guide page as folder opening");
            return;
        }
        if (whichPage == mCurrentGuidePage) {
            LogUtils.d(TAG, "showGuidePage: " + whichPage + " is showing already!");
            return;
        }

        if (whichPage == Page.ENTER_TOGGLE_BAR) {
            if (mNeedShowWidgetMoveGuide) {
                Launcher mLauncher = getLauncher();
                if(mLauncher != null) {
                    mLauncher.getToggleBarManager().showOrDismissMainUIControllerToolTips(true);
                }
                return;
            }
            if (!mIsFirstEnterTogglebar) {
                LogUtils.d(TAG, "!mIsFirstEnterTogglebar");
                return;
            }
        }

        if (mDragLayer == null) {
            mDragLayer = launcher.getDragLayer();
        }
        if (mDragLayer.indexOfChild(mGuideViewPanel) != -1) {
            LogUtils.w(TAG, "showGuidePage: has added mGuideViewPanel");
        }

    }

    /**
     * TOGGLE_BAR is the only state in which a guide panel may stay up.
     */
    private boolean showInState(LauncherState state) {
        if (state == LauncherState.TOGGLE_BAR) {
            return true;
        }
        return false;
    }

    /**
     * The hide condition is computed first: a panel exists, and either the final state does not
     * allow guides or a guide is already showing. The side slip setting is written with false only
     * in NORMAL with no floating view open, and with true in every other state. Entering
     * TOGGLE_BAR from NORMAL with the main toggle state on top then requests the ENTER_TOGGLE_BAR
     * guide.
     */
    @Override
    public void onStateTransitionComplete(LauncherState finalState) {

        boolean b = (mGuideViewPanel != null && (!showInState(finalState) || isGuideShowing()));
        Launcher launcher = getLauncher();
        if (launcher != null) {
            LauncherState toState = finalState;
            LogUtils.d(TAG, "onStateTransitionComplete: LauncherState: " + toState.ordinal);
            /* sideslip is enabled again when back in NORMAL state with no floating view open */
            if (toState == LauncherState.NORMAL) {
                if (AbstractFloatingView.getTopOpenView(launcher) == null) {
                    setSlideSlipSettings(launcher, false);
                }
            } else {
                setSlideSlipSettings(launcher, true);
            }
            if(b) {
                hideGuidePage("other_case");
            }
            if (toState == LauncherState.TOGGLE_BAR && launcher.getStateManager() != null) {
                if (launcher.getStateManager().getLastColorState() == LauncherState.NORMAL) {
                    if (launcher.getToggleBarManager() != null &&
                            (launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState)) {
                        showGuidePage(launcher, GuidePageManager.Page.ENTER_TOGGLE_BAR);
                    }
                }
            }
        }
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        LogUtils.d(TAG, "onStateTransitionStart, toState" + toState);
        // Uses the same condition as onStateTransitionComplete, so the panel can be hidden before
        // the transition animates.
        if(mGuideViewPanel != null && (!showInState(toState) || isGuideShowing())) {
            hideGuidePage("other_case");
        }
    }


    /**
     * Unregisters the page callback before setting the pager to null, because afterwards there is
     * no way to reach it. It leaves mCurrentGuidePage and mHandler unchanged.
     */
    private void release () {

        if (null != mGuidContent && (mOnPageChangeCallback != null)) {
            mGuidContent.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        }
        mBottemSheet = null;
        mGuidContent = null;
        mColorPageIndicator = null;
        mPanelGuideBehavior = null;
        mGuidePagerAdapter = null;
        mDragLayer = null;
        mGuideViewPanel = null;
        LogUtils.d(TAG, "release");
    }

    /**
     * GuidePageManager should hide the Guide Page.
     *
     * @param interruptType the reason for hiding; on pause the resources are released as well
     */
    public boolean forceHideGuidePage(String interruptType) {
        Launcher launcher = getLauncher();

        changeSettings();
        if (interruptType != null && !interruptType.equals(AbsGuideView.INTERRUPT_BY_ON_PAUSE)) {
            LogUtils.d(TAG, "!interruptType.equals(AbsGuideView.INTERRUPT_BY_ON_PAUSE)");

            if (null != mPanelGuideBehavior) {
                //noinspection MagicConstant
                mPanelGuideBehavior.setState(COUIGuideBehavior.STATE_HIDDEN);
            }
        } else {
            LogUtils.d(TAG, "AbsGuideView.INTERRUPT_BY_ON_PAUSE");
            mDragLayer.removeView(mGuideViewPanel);
            mCurrentGuidePage = Page.NO_GUIDE;
            GuidePrefUtils.changeNavigationColor(launcher);
        }
        checkInitState();

        // Stop the animation of guide view first.
        if (mGuidePagerAdapter != null) {
            EffectiveAnimationView[] views = mGuidePagerAdapter.getGuidImageView();
            for (EffectiveAnimationView v : views) {
                if (v != null) {
                    v.cancelAnimation();
                }
            }
        }

        // Reset mIsOnPause to false when hiding the guide page.
        mIsOnPause = false;
        if(launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState) {
            launcher.getToggleBarManager().getToggleBarView().setVisibility(View.VISIBLE);
        }
        if (interruptType != null && interruptType.equals(AbsGuideView.INTERRUPT_BY_ON_PAUSE)) {
            release();
        }
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        return true;
    }

    /**
     * Hide guide pages if has shown, otherwise do nothing
     *
     * @param interruptType the reason for hiding
     */
    public boolean hideGuidePage(String interruptType) {

        if (!isGuideShowing()) {
            return false;
        }
       LogUtils.d(TAG, " hideGuidePage,interruptType" + interruptType + ", mCurrentGuidePage = " + mCurrentGuidePage);
       return forceHideGuidePage(interruptType);
    }

    /**
     * Stops showing the widget move guide.
     */
    public void hideWidgetMoveTip(Context context) {
        GuidePrefUtils.setWidgetMoveGuide(context, false);
        mNeedShowWidgetMoveGuide = false;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public GuidePageManager init(Launcher launcher) {
        mLauncherRef = new WeakReference<>(launcher);
        mInited = true;
        DebugLogger.logBoolean(TAG, new StringBuilder("GuidePageManager: init mIsFirstEnterTogglebar: ")
               .append(mIsFirstEnterTogglebar).append(", mIsFirstDrag: "), mIsFirstDrag);
        return this;
    }


    /**
     * True only from STATE_EXPANDED until a hide resets the page; a panel that is still animating
     * in does not count.
     */
    public boolean isGuideShowing() {
        return mCurrentGuidePage != Page.NO_GUIDE;
    }

    /**
     * Return true once if mIsOnPause is true, then it will turn false again for next utility.
     */
    public boolean isOnPause() {
        if (mIsOnPause) {
            mIsOnPause = false;
            return true;
        }
        return false;
    }


    /**
     * Unregisters asynchronously; it is a no-op for a null launcher.
     */
    private void unRegisterNeedShowGestureListener(Launcher launcher) {
        if (launcher != null) {
            LogUtils.d(TAG, "unRegisterNeedShowGestureListener");
            ContentResolverExtKt.asyncUnregisterObserverPurely(
                    launcher.getContentResolver(), mNeedShowGestureContentObserver);
        }
    }

    /**
     * Watches the show_navigation_gestures_guide secure setting, including descendant URIs, for
     * the current user, and registers asynchronously.
     */
    public void registerNeedShowGestureListener(Launcher launcher) {
        if (launcher != null) {
            LogUtils.d(TAG, "registerNeedShowGestureListener");
            ContentResolverExtKt.asyncRegisterContentObserverPurely(
                    launcher.getContentResolver(),
                    Settings.Secure.getUriFor("show_navigation_gestures_guide"),
                            true, mNeedShowGestureContentObserver, ActivityManager.getCurrentUser());
        }
    }
}
