/*
 * Runs the side-swipe gesture tutorial: a view pager of guide pages, a prompt box with a step
 * title and message, and a success banner. The step is an integer kept in the
 * SideSlipGesturesGuideStateManager singleton; 0 and 6 are the non-practice pages and 1–5 are
 * practice steps. onCreate reads the intent and any saved state, may finish at once, and then
 * picks the first page. Listener callbacks (startGestures, onMotionEventSuccess, skip and the
 * startUsing* choices) move the state and swap the overlays; mRunnable advances the step 1.2 s
 * after each success. Every finish path ends in resetGesturesSettingsAndFinish, and a settings
 * observer can also force that finish when the navigation mode changes.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.common.config.ConfigLogUtils;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.LogBuilderAppender;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.android.launcher3.taskbar.OplusTaskbarStashController;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IntentUtils;
import com.oplus.quickstep.learning.NotificationHelper;
import com.oplus.quickstep.navigation.NavigationController;
import com.oplus.widget.OplusViewPager;

import logging.DebugLogger;

import java.lang.reflect.Field;

/**
 * Acts as the pager's SideSlipGesturesGuideListener, so page buttons and gesture detection call
 * back into this activity; the exit button uses onClick.
 */
public class SideSlipGesturesGuideActivity extends AppCompatActivity implements SideSlipGesturesGuideListener,
        View.OnClickListener {
    private static final String TAG = "SideSlipGesturesGuideActivity";
    private ImageButton mExitGesturesGuide;
    private SideSlipGesturesGuideViewPager mViewPager;
    private String[] mGuideMsg;
    private String[] mGuideTitle;
    private TextView mGuideMsgTextView;
    private TextView mGuideTitleTextView;
    private LinearLayout mPromptBox;
    private ScrollView mPromptBoxScrollView;
    private Animation mPromptBoxShowAnim;
    private Animation mPromptBoxHideAnim;
    private LinearLayout mSuccessLayout;
    private TextView mSuccessText;
    private Animation mSuccessLayoutShowAnim;
    private Animation mSuccessLayoutHideAnim;

    /**
     * Keys for onSaveInstanceState (state, gesture_origin, last_nav_state, taskbar_enable) and for
     * intent extras (origin, start_type, is_just_show_gestures_guide); start_type is used in both
     * places.
     */
    private static final String LAST_NAV_STATE = "last_nav_state";
    private static final String KEY_ORIGIN = "origin";
    private static final String KEY_GUIDE_HAS_COMPLETED_FROM_BOOT = "guide_has_completed_from_boot";
    private static final String KEY_TASKBAR_ENABLE = "taskbar_enable";
    private static final String KEY_GUIDE_START_TYPE = "start_type";
    private static final String IS_JUST_SHOW_GUIDE = "is_just_show_gestures_guide";
    private static final String GUIDE_STATE = "state";
    private static final String GESTURE_ORIGIN = "gesture_origin";
    private static final int OLD_GESTURE = 0;
    /**
     * Origin value checked in onCreate: a guide opened from this origin closes unless side
     * gestures are the current navigation mode.
     */
    private static final int GESTURE_ORIGIN_SETTINGS = 3;
    /**
     * Set from the intent; when true, the intro pages are skipped, practice starts immediately,
     * and skip or finishing step 5 closes the activity without recording a navigation choice.
     */
    private boolean mIsJustShowGuide;
    /**
     * True when the intent asked for a single step (start_type > 0); step counters are then
     * dropped from the messages, and the guide ends after that step.
     */
    private  boolean mIsLearningSingle;
    private final Handler mHandler = new Handler();
    /**
     * Makes the pager background black on practice pages and transparent on pages 0 and 6;
     * mLastState holds the previously selected (adjusted) position.
     */
    private final OplusViewPager.OnPageChangeListener mChangeViewPageBgListener = new OplusViewPager.OnPageChangeListener() {
        int mLastState = 0;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int postion, float positionOffset, int positionOffsetPx) {
        }

        @Override
        public void onPageSelected(int position) {
            // In just-show mode the position is incremented, so adapter position 0 counts as 1,
            // and the first selection seeds mLastState with 1 so black applies at once:
            // onPageSelected(0) gives position 1 with mLastState 1, which sets black.
            if (mIsJustShowGuide) {
                position++;
                if (mLastState == 0) {
                    mLastState = 1;
                }
            }
            // Black needs both the new and the previous position inside 1–5; going from 0 to 1
            // leaves the background unchanged, and going from 1 to 2 turns it black.
            if (position != 0 && position != 6) {
                if (mLastState != 0 && mLastState != 6) {
                    ((View) mViewPager).setBackgroundColor(Color.BLACK);
                }
            } else {
                ((View) mViewPager).setBackgroundColor(0);
            }

            // Keeps the adjusted position so the next selection can compare against it.
            mLastState = position;
        }
    };


    /**
     * Swaps in the context returned by DisplayDensityUtils.getFixedDensityContext before anything
     * else uses the base context, so resources resolve against that context's configuration.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context newLocalConfig = DisplayDensityUtils.getFixedDensityContext(newBase);
        super.attachBaseContext(newLocalConfig);
    }

    /**
     * Watches the hide_navigationbar_enable secure setting while the guide is open.
     */
    private NavStateContentObserver mContentOb;
    /**
     * Navigation result chosen by the user, -1 until a choice is made; at finish, only the value 3
     * re-enables system gestures, and onDestroy reports it to statistics.
     */
    private int mNavResult = -1;
    /**
     * Guards against a second unregister, since both resetGesturesSettingsAndFinish and onDestroy
     * unregister the observer.
     */
    private boolean mHasRegister;

    private static final int NAV_STATE_SWIPE_SIDE_GESTURE = 3;
    /**
     * Delay before mDelayFinish runs after the virtual-key choice.
     */
    private static final int COMPLETE_DELAY_TIME = 300;
    private int mGesturesOrigin = -1;
    private int mStartType = -1;
    private boolean mIsSwipeUpGestureBeforeClone = false;
    /**
     * Delay before finishing when the observer sees navigation state 1.
     */
    private static final int RESET_GESTUER_DELAY = 500;
    /**
     * Duration given to the reflected pager scroller for each page change.
     */
    private static final int GESTURES_VIEWPAGER_SHOW_TIME = 400;
    /**
     * How long the success banner stays up before mRunnable advances the step.
     */
    private static final int GESTURES_SUCCESS_SHOW_TIME = 1200;
    /**
     * Delay before system gestures are disabled at startup.
     */
    private static final int GESTURES_SETTINGS_DELAY = 250;
    /**
     * Restored from saved state instead of re-queried, so a recreated activity keeps the value it
     * saw at first creation.
     */
    private boolean mIsTaskbarPresent = false;
    /**
     * Posted 1.2 s after each success; it either ends the guide or swaps the banner for the next
     * prompt, then notifies the state manager and the pager.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // In single-step mode, any state other than 1 ends the guide here.
            if (mIsLearningSingle
                    && getCurrentState() != 1) {
                SideSlipGesturesGuideHelper.setSideGesturesRunning(false);
                finishGuideAfterDelay();
                return;
            }
            // On state 6 the overlays are only hidden, and the method returns before the state
            // manager is notified.
            if (getCurrentState() == 6) {
                if (mSuccessLayout.getVisibility() == View.VISIBLE) {
                    mSuccessLayout.startAnimation(mSuccessLayoutHideAnim);
                }
                if (mPromptBox.getVisibility() == View.VISIBLE) {
                    mPromptBox.startAnimation(mPromptBoxHideAnim);
                }
                return;
            } else if (getCurrentState() == 5) {
                if (mIsJustShowGuide) {
                    SideSlipGesturesGuideHelper.setSideGesturesRunning(false);
                    finishGuideAfterDelay();
                    return;
                }
                mSuccessLayout.startAnimation(mSuccessLayoutHideAnim);
                SideSlipGesturesGuideHelper.setFullScreen(SideSlipGesturesGuideActivity.this, false);
            } else {
                // The text index is the current state, not state - 1, which is the text
                // setPromptBoxVisible would show for state + 1. With the light animation feature,
                // state 2 maps to index 4, skipping entries 2 and 3. Non-positive states skip the
                // text update.
                int stateTemp = getCurrentState();
                if (AppFeatureUtils.INSTANCE.isHomeGestureLightAnimation() && stateTemp == 2){
                    stateTemp += 2;
                }
                if(stateTemp > 0 && stateTemp <= mGuideTitle.length){
                    mGuideMsgTextView.setText(mGuideMsg[stateTemp]);
                    mGuideTitleTextView.setText(mGuideTitle[stateTemp]);
                }
                mPromptBox.setVisibility(View.VISIBLE);
                mPromptBox.startAnimation(mPromptBoxShowAnim);
                mSuccessLayout.startAnimation(mSuccessLayoutHideAnim);
            }
            // The prompt text is chosen from the state before this notification, so the text is
            // already in place when the pager reacts.
            SideSlipGesturesGuideStateManager.getInstance().onMotionEventSuceess();
            mViewPager.onSideSlipGestureStateChanged();
        }
    };
    private static final String IS_MOVE_LAST_NAV_STATE = "extra_move_last_navigation_state";

    /**
     * One shared instance so that removeCallbacks can drop an earlier pending finish before a new
     * one is posted.
     */
    private Runnable mDelayFinish = () -> resetGesturesSettingsAndFinish();

    /**
     * Order matters: saved state is read first, then the intent, then the views; only after that
     * can the guide finish early or register the observer.
     */
    public void onCreate(Bundle savedInstanceState) {

        // Orientation is set before super.onCreate, and only on devices without large display
        // features.
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setTheme(R.style.DarkForceStyle);
        COUIThemeOverlay.d().a(this);

        mIsTaskbarPresent = TaskbarStateUtils.isTaskbarPresent();
        LogUtils.d(TAG, "onCreate: savedInstanceState: " + savedInstanceState);
        // For origins 1 and 2, a recreate resets the "guide showed" flag and restores the saved
        // last-navigation flag through the helper.
        if (savedInstanceState != null) {
            mIsTaskbarPresent = savedInstanceState.getBoolean(KEY_TASKBAR_ENABLE);
            mGesturesOrigin = savedInstanceState.getInt(GESTURE_ORIGIN);
            ConfigLogUtils.logWithValue(new StringBuilder("onCreate: mGesturesOrigin: "), mGesturesOrigin, TAG);
            if (mGesturesOrigin == 1 || mGesturesOrigin == 2) {
                SideSlipGesturesGuideHelper.setGestureGuideHasShowed(this, false);
                mIsSwipeUpGestureBeforeClone = savedInstanceState.getBoolean(LAST_NAV_STATE);
                SideSlipGesturesGuideHelper.setMoveLastNavigationState(this, mIsSwipeUpGestureBeforeClone);
            }
        }

        setContentView(R.layout.guide_page_sideslip_operation);

        SideSlipGesturesGuideHelper.setStatusBarTransparent(this);
        SideSlipGesturesGuideHelper.disableGesturesGuideHomeMenuKey(true);

        // Intent extras are read after the saved state, so mGesturesOrigin ends up as the intent's
        // value, or -1 if the extra is absent, even on recreate.
        Intent intent = getIntent();
        if (intent != null) {
            mIsSwipeUpGestureBeforeClone = IntentUtils.getBooleanExtra(intent,IS_MOVE_LAST_NAV_STATE, false);
            mIsJustShowGuide = IntentUtils.getBooleanExtra(intent,IS_JUST_SHOW_GUIDE, false);
            mGesturesOrigin = IntentUtils.getIntExtra(intent, KEY_ORIGIN, -1);
            mStartType = IntentUtils.getIntExtra(intent, KEY_GUIDE_START_TYPE, -1);
        }
        // Must be set before initViews, because getGuideMessages chooses its formatting from it.
        mIsLearningSingle = mStartType > 0;
        SideSlipGesturesGuideStateManager.getInstance().setIsJustShowGuide(mIsJustShowGuide);
        initViews();
        setFirstPage(savedInstanceState);

        boolean isAfterGuide  = LauncherSharedPrefs.getBoolean(this,KEY_GUIDE_HAS_COMPLETED_FROM_BOOT,false);
        StringBuilder builder = new StringBuilder("onCreate  ; is recreate = ");
        LogBuilderAppender.appendBooleans(builder, savedInstanceState != null, "; completedFromBoot = ", isAfterGuide,
                "; mIsJustShowGuide = ");
        ConfigLogUtils.logWithValue(builder.append(mIsJustShowGuide).append("; mGesturesOrigin = ").append(mGesturesOrigin)
                .append("; mStartType = "), mStartType, TAG);

        // Because && binds tighter than ||, this means: origin 1 with the clone flag set, or
        // origin 2 while the OTA guide hasn't shown yet.
        boolean shouldShow = mGesturesOrigin == 1
                && SideSlipGesturesGuideHelper.isSwipeUpGestureBeforeClone(getApplicationContext());

        shouldShow = shouldShow || mGesturesOrigin == 2
                && !SideSlipGesturesGuideHelper.isSwipeUpGestureGuideOTAHadShow(getApplicationContext());

        // Views are already built at this point, so the onDestroy that follows finish() can still
        // use mViewPager and the animations; the return also skips registering the observer.
        if (!mIsJustShowGuide && isAfterGuide && !shouldShow) {
            LogUtils.d(TAG, "already completed guide after boot wizard, mostly relaunch by change nav mode, ignore");
            finish();
            return;
        }

        // An origin of 3 (settings) closes the guide unless side gestures are the active
        // navigation mode.
        if (mGesturesOrigin == GESTURE_ORIGIN_SETTINGS && !shouldShow && !NavigationController.INSTANCE.get().isSwipeSideGesture()) {
            LogUtils.d(TAG, "it is`t side gesture when enter from Settings");
            finish();
            return;
        }

        // Origins 1 and 2 keep system gestures as they are; every other origin disables them after
        // 250 ms.
        if (!(mGesturesOrigin == 1
                || mGesturesOrigin == 2)) {
            setInitSystemState();
        }

        // Registered with notifyForDescendants set to true; mHasRegister pairs this with a single
        // unregister.
        if (!mHasRegister) {
            mContentOb = new NavStateContentObserver();
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("hide_navigationbar_enable"),
                    true, mContentOb);
            mHasRegister = true;
        }
    }

    /**
     * Both show animations are zoom-in fades. Only the hide animations have listeners, which set
     * the view to GONE when they end, so visibility flips after the fade and not before.
     */
    private void createAnimation() {
        mSuccessLayoutShowAnim = SideSlipGesturesAnimationUtils.createAlphaZoomInAnimation();
        mPromptBoxShowAnim = SideSlipGesturesAnimationUtils.createAlphaZoomInAnimation();

        mPromptBoxHideAnim = SideSlipGesturesAnimationUtils.createAlphaZoomOutAnimation();
        mPromptBoxHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Posting fullScroll to the scroll view resets the prompt to the top, so the next
            // step's text opens unscrolled.
            @Override
            public void onAnimationEnd(Animation animation) {
                mPromptBox.setVisibility(View.GONE);
                mPromptBoxScrollView.post(() -> mPromptBoxScrollView.fullScroll(View.FOCUS_UP));
            }
        });

        mSuccessLayoutHideAnim = SideSlipGesturesAnimationUtils.createAlphaZoomOutAnimation();
        mSuccessLayoutHideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSuccessLayout.setVisibility(View.GONE);
            }
        });
    }

    private int getCurrentState() {
        return SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
    }

    /**
     * Adds step counters to the message array. Full guide, 4 steps: indices 0 and 1 get "1/4", and
     * index i ≥ 2 gets "i/4". With the light animation feature: 0 and 1 get "1/2", 2 gets "0/2", 3
     * gets "1/2" and 4 gets "2/2". Single-step mode returns the raw array.
     */
    private String[] getGuideMessages() {
        String[] state_msg = getResources().getStringArray(R.array.side_slip_gestures_msg);
        if (mIsLearningSingle) {
            return state_msg;
        }

        // The result has the same length as the resource array, so index lookups line up with the
        // title array's entries.
        String[] guideMessages = new String[state_msg.length];
        for (int i = 0; i < state_msg.length; i++) {
            if (i == 0 || i == 1) {
                guideMessages[i] = "1/4 " + state_msg[i];
                if(AppFeatureUtils.INSTANCE.isHomeGestureLightAnimation()){
                    guideMessages[i] = "1/2 " +state_msg[i];
                }
            } else {
                guideMessages[i] = i + "/4 " + state_msg[i];
                if(AppFeatureUtils.INSTANCE.isHomeGestureLightAnimation()){
                    guideMessages[i] = (i - 2) + "/2 " +state_msg[i];
                }
            }
        }
        return guideMessages;
    }

    /**
     * Binds the views and loads the texts, and sets this activity as both the adapter's and the
     * pager's listener.
     */
    private void initViews() {
        mExitGesturesGuide = findViewById(R.id.side_gestures_guide_action_exit);
        mExitGesturesGuide.setOnClickListener(this);
        mPromptBox = findViewById(R.id.side_gestures_guide_prompt_box);
        mSuccessLayout = findViewById(R.id.side_slip_guide_success);
        mGuideTitle = getResources().getStringArray(R.array.side_slip_gestures_title);
        mGuideMsg = getGuideMessages();
        mSuccessText = findViewById(R.id.success_text);
        mGuideTitleTextView = findViewById(R.id.side_gestures_guide_action_title);
        mGuideMsgTextView = findViewById(R.id.side_gestures_guide_action_msg);
        mPromptBoxScrollView = findViewById(R.id.side_gestures_guide_prompt_box_scroll_view);

        SideSlipGesturesGuidePageAdapter adapter = new SideSlipGesturesGuidePageAdapter(this, (SideSlipGesturesGuideListener) this);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(mChangeViewPageBgListener);
        mViewPager.setAdapter(adapter);
        ((View) mViewPager).setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setListener(this);
        // Replaces OplusViewPager's private mScroller with a FixedSpeedScroller (400 ms,
        // accelerating). If reflection throws, the stack trace is printed and the pager keeps its
        // own scroller.
        try {
            Field mScroller = OplusViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(((View) mViewPager).getContext()
                    , new AccelerateInterpolator());
            scroller.setmDuration(GESTURES_VIEWPAGER_SHOW_TIME);
            mScroller.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The animations must exist before setFirstPage, because setPromptBoxVisible starts
        // mPromptBoxShowAnim.
        createAnimation();
    }

    /**
     * The exit button is disabled at once so repeated taps can't skip twice; startGestures and the
     * single-step start enable it again.
     */
    @Override
    public void onClick(View v) {
        mExitGesturesGuide.setEnabled(false);
        skipGesturesGuideSteps();
    }

    /**
     * Outside just-show mode, skipping leaves full screen, moves to state 6 and fades out the
     * prompt; the activity stays open on that page.
     */
    @Override
    public void skipGesturesGuideSteps() {
        DebugLogger.logBoolean(TAG, new StringBuilder("skipGesturesGuideSteps mIsJustShowGuide:"), mIsJustShowGuide);
        if (mIsJustShowGuide) {
            finishGuideAfterDelay();
            return;
        }
        SideSlipGesturesGuideHelper.setSideGesturesRunning(false);
        SideSlipGesturesGuideHelper.setFullScreen(SideSlipGesturesGuideActivity.this, false);
        SideSlipGesturesGuideStateManager.getInstance().setState(6);
        mViewPager.onSideSlipGestureStateChanged();
        mPromptBox.startAnimation(mPromptBoxHideAnim);
    }

    /**
     * Starts practice at state 1 in full screen, sets navigation state 3 through the helper, and
     * shows the first prompt (index 0).
     */
    @Override
    public void startGestures() {
        LogUtils.d(TAG, "startGestures");
        SideSlipGesturesGuideHelper.setFullScreen(this, true);
        mExitGesturesGuide.setEnabled(true);
        mViewPager.onPageStop();
        SideSlipGesturesGuideStateManager.getInstance().setState(1);
        SideSlipGesturesGuideHelper.setNavState(this, 3);
        setPromptBoxVisible();
    }

    /**
     * Records result 0, so finishing disables system gestures; also restores the saved navigation
     * state and marks the guide as completed after boot.
     */
    @Override
    public void notUsingSideSlipGestures() {
        LogUtils.d(TAG, "notUsingSideSlipGestures");
        mNavResult = 0;
        SideSlipGesturesGuideHelper.restoreNavState(this);
        SideSlipGesturesGuideHelper.setSwipeUpGestureShow(this, true);
        NavigationController.INSTANCE.get().reInitNavState(getApplicationContext());
        NavigationController.INSTANCE.get().notifyModeChange();
        SideSlipGesturesGuideHelper.setSwipeUpGestureShow(this, true);

        LauncherSharedPrefs.putBoolean(this, KEY_GUIDE_HAS_COMPLETED_FROM_BOOT, true);
        finishGuideAfterDelay();
    }

    /**
     * Shows the success banner in place of the prompt and schedules mRunnable to advance the step.
     */
    @Override
    public void onMotionEventSuccess() {
        LogUtils.d(TAG, "onMotionEventSuccess");
        // On state 6 this only hides whichever overlay is visible and posts nothing.
        if (getCurrentState() == 6) {
            if (mSuccessLayout.getVisibility() == View.VISIBLE) {
                mSuccessLayout.startAnimation(mSuccessLayoutHideAnim);
            }
            if (mPromptBox.getVisibility() == View.VISIBLE) {
                mPromptBox.startAnimation(mPromptBoxHideAnim);
            }
            return;
        }
        mPromptBox.startAnimation(mPromptBoxHideAnim);
        mSuccessLayout.setVisibility(View.VISIBLE);
        mSuccessLayout.startAnimation(mSuccessLayoutShowAnim);
        // Step 5 of the full guide shows the completion text and updates the learning-notification
        // preference; every other success shows the generic text.
        if(!mIsLearningSingle && getCurrentState() == 5){
            mSuccessText.setText((R.string.side_gestures_completed));
            LogUtils.d("", TAG, "learning gesture completed, so we should not show learning notification later");
            NotificationHelper.INSTANCE.updatePreference(getApplicationContext());
        } else {
            mSuccessText.setText(R.string.side_gestures_success);
        }

        // Posted without removing any earlier post; onDestroy clears the handler.
        mHandler.postDelayed(mRunnable, GESTURES_SUCCESS_SHOW_TIME);
    }

    /**
     * Result 0 goes through the delayed-finish path (300 ms).
     */
    @Override
    public void startUsingVirtualKey(boolean isJustShow) {
        LogUtils.d(TAG, "startUsingVirtualKey");
        mNavResult = 0;

        LauncherSharedPrefs.putBoolean(this, KEY_GUIDE_HAS_COMPLETED_FROM_BOOT, true);
        updateGestureGuideResult(0, true);
    }

    /**
     * Result 2 finishes immediately.
     */
    @Override
    public void startUsingSwipeUpKey() {
        LogUtils.d(TAG, "startUsingVirtualKey");
        mNavResult = 2;
        LauncherSharedPrefs.putBoolean(this, KEY_GUIDE_HAS_COMPLETED_FROM_BOOT, true);
        updateGestureGuideResult(2, false);
    }

    /**
     * Result 3 re-enables system gestures at finish, and the saved navigation state is cleared to
     * -1.
     */
    @Override
    public void startUsingSideSlipGestures() {
        LogUtils.d(TAG, "startUsingSideSlipGestures");
        mNavResult = 3;
        SideSlipGesturesGuideHelper.saveNavState(this, -1);
        LauncherSharedPrefs.putBoolean(this, KEY_GUIDE_HAS_COMPLETED_FROM_BOOT, true);
        // For origins 1 and 2, the result becomes the current navigation state, so system gestures
        // are re-enabled only if that state is 3.
        if (mGesturesOrigin == 1
                || mGesturesOrigin == 2) {
            mNavResult = SideSlipGesturesGuideHelper.getNavState(this);
        }
        ConfigLogUtils.logWithValue(new StringBuilder("startUsingSideSlipGestures: mGesturesOrigin: ").append(mGesturesOrigin)
                .append(", mNavResult: "), mNavResult, TAG);
        updateGestureGuideResult(mNavResult, false);
    }

    /**
     * Writes the result as the navigation state and as the guide result, then finishes either
     * after a delay or immediately.
     */
    public void updateGestureGuideResult(int result, boolean isJustShow) {
        LogUtils.d(TAG, "updateGestureGuideResult state："+result);
        SideSlipGesturesGuideHelper.setNavState(this, result);
        SideSlipGesturesGuideHelper.updateGestureGuideResult(this, result);
        // Any pending mDelayFinish is removed first, so only one delayed finish is ever queued.
        if (isJustShow) {
            if (mHandler.hasCallbacks(mDelayFinish)) {
                mHandler.removeCallbacks(mDelayFinish);
            }
            mHandler.postDelayed(mDelayFinish, COMPLETE_DELAY_TIME);
        } else {
            finishGuideAfterDelay();
        }
    }

    /**
     * Chooses the starting state from the saved bundle on recreate, or else from the single-step,
     * just-show or device type flags.
     */
    private void setFirstPage(Bundle savedInstanceState) {
        DebugLogger.logBoolean(TAG, new StringBuilder("setFirstPage mIsJustShowGuide:"), mIsJustShowGuide);
        // On recreate, the single-step flag comes from the saved start_type, and a saved state of
        // 1–5 re-enters full screen with its prompt.
        if (savedInstanceState != null) {
            int state = savedInstanceState.getInt(GUIDE_STATE, 0);
            mIsLearningSingle = savedInstanceState.getInt(KEY_GUIDE_START_TYPE,-1) > 0;
            SideSlipGesturesGuideStateManager.getInstance().setState(state);
            LogUtils.d(TAG, "bundle state:" + state);
            if (state >= 1 && state <= 5) {
                SideSlipGesturesGuideHelper.setFullScreen(SideSlipGesturesGuideActivity.this, true);
                setPromptBoxVisible();
            }
            mViewPager.onSideSlipGestureStateChanged();
            return;
        }
        // Single-step mode starts directly at the requested step, like startGestures, but it
        // doesn't set the navigation state.
        if (mIsLearningSingle && mStartType > 0) {
            LogUtils.d(TAG, "startGestures");
            SideSlipGesturesGuideHelper.setFullScreen(this, true);
            mExitGesturesGuide.setEnabled(true);
            mViewPager.onPageStop();
            SideSlipGesturesGuideStateManager.getInstance().setState(mStartType);
            setPromptBoxVisible();
        } else {
            if (mIsJustShowGuide) {
                startGestures();
            } else {
                // Phones open on the intro page (state 0); fold and tablet devices open on state
                // 6.
                if (!AppFeatureUtils.isFoldScreen() && !AppFeatureUtils.isTablet()) {
                    SideSlipGesturesGuideStateManager.getInstance().setState(0);
                    mViewPager.onSideSlipGestureStateChanged();
                } else {
                    SideSlipGesturesGuideStateManager.getInstance().setState(6);
                    mViewPager.onSideSlipGestureStateChanged();
                }
            }
        }
    }

    /**
     * Finishes synchronously; nothing is delayed here.
     */
    private void finishGuideAfterDelay() {
        resetGesturesSettingsAndFinish();
    }

    private void disableSystemGestures() {
        SideSlipGesturesGuideHelper.enableSystemGestures(this, false);
    }

    /**
     * The shared teardown for every finish path: unregister the observer, mark the guide page
     * done, stop the running flag, reset state, set system gestures from mNavResult, leave full
     * screen, then finish.
     */
    private void resetGesturesSettingsAndFinish() {
        int result;
        if (mHasRegister) {
            getContentResolver().unregisterContentObserver(mContentOb);
            mHasRegister = false;
        }

        SideSlipGesturesGuideHelper.setShowGuidePageDone(getApplicationContext());

        SideSlipGesturesGuideHelper.setSideGesturesRunning(false);
        // The state manager is a singleton, so the state is reset to 0 here; otherwise the next
        // guide would start from this one's last step.
        SideSlipGesturesGuideStateManager.getInstance().setState(0);
        result = mNavResult;
        // Only a side-gesture result (3) turns system gestures on; -1, 0, 2 or any other
        // navigation state turns them off.
        if (result == 3) {
            SideSlipGesturesGuideHelper.enableSystemGestures(this, true);
        } else {
            disableSystemGestures();
        }
        SideSlipGesturesGuideHelper.setFullScreen(this, false);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    /**
     * Undoes what onResume set: the home/menu key and taskbar settings come back while the guide
     * isn't in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        SideSlipGesturesGuideHelper.disableGesturesGuideHomeMenuKey(false);
        setInSpecialPageAndHidden(false);
    }

    /**
     * Every finish path, including the early ones in onCreate, applies this slide transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.coui_open_slide_enter,
                R.anim.coui_close_slide_exit);
    }

    /**
     * Each resume marks the guide running, blocks the home/menu key, disables the toggle state,
     * hides the taskbar and sets the "guide showed" flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume, mGesturesOrigin: " + mGesturesOrigin);
        SideSlipGesturesGuideHelper.setSideGesturesRunning(true);
        SideSlipGesturesGuideHelper.disableGesturesGuideHomeMenuKey(true);
        SideSlipGesturesGuideHelper.disableToggleState(this);
        mViewPager.onPageResume();
        setInSpecialPageAndHidden(true);

        SideSlipGesturesGuideHelper.setGestureGuideHasShowed(this, true);
    }

    /**
     * Restores the toggle state disabled in onResume and allows the status bar to expand again;
     * onWindowFocusChanged blocks expansion only while the window has focus.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
        SideSlipGesturesGuideHelper.restoreToggleState(this);
        SideSlipGesturesGuideHelper.disableStatusBarExpand(this, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SideSlipGesturesGuideHelper.disableStatusBarExpand(this, hasFocus);
    }

    /**
     * Reports origin and result to statistics; the result is -1 if the user made no choice.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy mGesturesOrigin:" + mGesturesOrigin + " mNavResult:" + mNavResult + "; " + this);
        setInSpecialPageAndHidden(false);
        if (mHasRegister) {
            getContentResolver().unregisterContentObserver(mContentOb);
            mHasRegister = false;
        }
        SideSlipGesturesGuideHelper.disableGesturesGuideHomeMenuKey(false);
        ButtonGesturesStatisticsManager.getInstance().statUsingSideGestures(mGesturesOrigin, mNavResult);
        mViewPager.onPageStop();
        ((OplusViewPager) mViewPager).removeOnPageChangeListener(mChangeViewPageBgListener);
        // Pending runnables are removed before mViewPager is cleared, so mRunnable or mDelayFinish
        // can't run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mPromptBoxHideAnim.setAnimationListener(null);
        mSuccessLayoutHideAnim.setAnimationListener(null);
        mViewPager = null;
        SideSlipGesturesGuideHelper.onSideGesturesGuideActivityDestroyed();
        super.onDestroy();
    }

    /**
     * mStartType is saved under start_type so that setFirstPage can rebuild the single-step flag
     * on recreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();
        bundle.putInt(GUIDE_STATE, getCurrentState());
        bundle.putInt(KEY_GUIDE_START_TYPE, mStartType);
        bundle.putInt(GESTURE_ORIGIN, mGesturesOrigin);
        bundle.putBoolean(LAST_NAV_STATE, mIsSwipeUpGestureBeforeClone);
        bundle.putBoolean(KEY_TASKBAR_ENABLE, mIsTaskbarPresent); //存储导航栏的状态
        outState.putAll(bundle);
        LogUtils.d(TAG, "onSaveInstanceState: outState: " + outState);
    }

    /**
     * Back is handed to the pager instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed");

        mViewPager.onBackPressed();
    }

    /**
     * System gestures are turned off 250 ms after creation through the handler; onDestroy cancels
     * this if it is still pending.
     */
    private void setInitSystemState() {
        LogUtils.d(TAG, "setInitSystemState");

        mHandler.postDelayed(() -> disableSystemGestures(), GESTURES_SETTINGS_DELAY); //250 ms
    }

    /**
     * Hides the banner and then shows the prompt for the current state; text is set only for
     * states 1–5.
     */
    private void setPromptBoxVisible() {
        int state = getCurrentState();
        mSuccessLayout.setVisibility(View.GONE);
        mViewPager.onSideSlipGestureStateChanged();
        if(state >= 1 && state <= 5){
            // Entries are zero-based, so state 1 shows index 0 and state 5 shows index 4.
            mGuideMsgTextView.setText(mGuideMsg[state - 1]);
            mGuideTitleTextView.setText(mGuideTitle[state - 1]);
        }
        mPromptBox.setVisibility(View.VISIBLE);
        mPromptBox.startAnimation(mPromptBoxShowAnim);
    }

    /**
     * Does nothing when no taskbar was present; hiding stashes the taskbar if it isn't stashed,
     * and both directions set the taskbar-setting enable flag to the opposite of isSetHidden.
     */
    private void setInSpecialPageAndHidden(boolean isSetHidden) {
        if (!mIsTaskbarPresent) {
            return;
        }
        if (isSetHidden) {
            TaskbarActivityContext taskbar = TaskbarUtils.getTaskbarActivityContext();
            OplusTaskbarStashController oplusStashDelegate = taskbar != null ? taskbar.getTaskbarStashController() : null;
            // The stash controller is fetched through the taskbar activity context, and either may
            // be null, in which case no stash is applied.
            if (oplusStashDelegate != null && !(TaskbarStateUtils.isTaskbarStashed())){
                oplusStashDelegate.updateStateForFlag(2048L, true);
                oplusStashDelegate.applyState(200);
            }
        }
        // Written on both hide and restore, so onPause and onDestroy turn the taskbar setting back
        // on.
        TaskbarSettingsConfig.get(this).setTaskbarSettingEnable(!isSetHidden);
    }

    /**
     * Callbacks are delivered on a Handler created on the thread that constructs the observer,
     * which here is the activity's onCreate thread.
     */
    public class NavStateContentObserver extends ContentObserver {
        public NavStateContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int newNavState = SideSlipGesturesGuideHelper.getNavState(SideSlipGesturesGuideActivity.this);
            // Any navigation state other than 3 ends the guide and clears the saved state to -1;
            // mNavResult isn't touched, so system gestures follow the choice made earlier, if any.
            if (newNavState != 3) {
                DumpSizeLogHelper.logValue(newNavState, "3 changed, new value = ", TAG);
                SideSlipGesturesGuideHelper.saveNavState(SideSlipGesturesGuideActivity.this, -1);
                // State 1 finishes after 500 ms, replacing any pending finish; every other state
                // finishes at once.
                if (newNavState == 1) {
                    if (mHandler.hasCallbacks(SideSlipGesturesGuideActivity.this.mDelayFinish)) {
                        mHandler.removeCallbacks(SideSlipGesturesGuideActivity.this.mDelayFinish);
                    }
                    mHandler.postDelayed(SideSlipGesturesGuideActivity.this.mDelayFinish, RESET_GESTUER_DELAY);
                } else {
                    resetGesturesSettingsAndFinish();
                }
            }
        }
    }
}
