/*
 * Moves the three-button navigation bar between the left and right sides of the taskbar and shows
 * the switch buttons that trigger the move. A tap on a switch runs a combined switch animation and
 * horizontal slide, saves the chosen side to navigation settings and flags an animation as
 * running. While that flag is set, layout resets, side changes and further taps are not applied.
 * Outside animations, setNavbarLayout fixes the side through gravity and margins and clears any
 * translation. Taskbar alignment updates decide whether workspace or taskbar margins apply and
 * whether the switches show at all.
 */
package com.android.launcher3.taskbar.navbar;

import logging.DebugLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.compose.runtime.ReversedPairAppender;

import com.android.common.config.DebugLog2;
import com.android.common.config.LogMessageBuilder;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.taskbar.NavbarButtonsViewController;
import com.android.launcher3.taskbar.OplusNavbarButtonsViewController;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy;

import strings.MessageFormatter;

/**
 * Registered as the click listener on both switch views and as the darkness listener, so one
 * instance serves both switches.
 */
public class TaskbarNavbarPositionSwitchViewController implements NavbarColorChangeListener, 
                                                                   View.OnClickListener{
    private static final String TAG = "TaskbarNavbarPositionSwitchViewController";
    /**
     * Curve for the nav buttons slide; the switch animators use their own ease curve over a
     * shorter duration (283 ms against 350 ms).
     */
    private static final Interpolator ANIMATION_INTERPOLATOR = new PathInterpolator(0.3f, 0.f, 0.1f, 1.f);
    private static final Interpolator ALPHA_ANIMATION_INTERPOLATOR = new PathInterpolator(0.33f, 0.f, 0.67f, 1.f);
    private static final int TRANS_ANIM_DURATION = 350;
    private static final int ALPHA_ANIM_DURATION = 283;
    /**
     * Alignment end points compared exactly in updateTaskbarAlignment: 0 sets the taskbar state
     * and 1 the workspace state; values between are treated as mid-transition.
     */
    private static final float LIMIT_TASKBAR = 0f;
    private static final float LIMIT_WORKSPACE = 1f;

    private TaskbarNavbarPositionSwitchView mLeftSwitchView, mRightSwitchView;
    private FrameLayout mNavButtonsView;
    private LinearLayout mNavButtons;
    private ImageView mA11yButton = null;
    /**
     * Copied from the buttons controller at construction and replaced through updateSysuiFlags;
     * read only in getMarginDistance.
     */
    private long mSysuiStateFlags;
    private boolean mIsNavbarAtLeft;
    /**
     * Set and cleared by the AnimatorSet listener in startAnimation; it gates onClick,
     * onDirectChanged and setNavbarLayout so a running slide is not disturbed.
     */
    private boolean mIsAnimRunning = false;
    private int mLeftWorkspaceMargin;
    private int mRightWorkspaceMargin;
    private int mLeftTaskbarMargin;
    private int mRightTaskbarMargin;
    /**
     * Last margin chosen by getMarginDistance, applied to whichever side the buttons sit on.
     */
    private int mMarginDistance;
    /**
     * Previous alignment seen by updateTaskbarAlignment; it starts at 0, so the first nonzero
     * value reads as moving toward the workspace.
     */
    private float mTempalignment;
    /**
     * True selects workspace margins and lets setVisible show a switch; false selects taskbar
     * margins and hides both switches.
     */
    private boolean mTempIsWorkspace = false;
    private int mTaskbarRtlMargin;
    private int mNavButtonContainerWidth;

    /**
     * navButtonsView must be a FrameLayout holding a LinearLayout with id end_nav_buttons, or the
     * casts throw. init runs before updateLayout because the margins that the layout applies are
     * read in init.
     */
    public TaskbarNavbarPositionSwitchViewController(NavbarButtonsViewController defNavbarButtonsViewController, TaskbarNavbarPositionSwitchView leftSwitchView, TaskbarNavbarPositionSwitchView rightSwitchView,
                                                     ViewGroup navButtonsView) {
        mLeftSwitchView = leftSwitchView;
        mRightSwitchView = rightSwitchView;
        mNavButtonsView = (FrameLayout)navButtonsView;
        mNavButtons = (LinearLayout)navButtonsView.findViewById(R.id.end_nav_buttons);
        mSysuiStateFlags = defNavbarButtonsViewController.mSysuiStateFlags;
        init();
        updateLayout();
    }

    private int getMarginDistance() {
        // 0x10 is the accessibility button flag in the sysui state
        boolean a11yVisible = (mSysuiStateFlags & 0x10L) != 0;
        DebugLogger.logWithFlag(TAG, MessageFormatter.concatFlag("getMarginDistance  ---->a11yVisible:", " ,mTempIsWorkspace:", a11yVisible), mTempIsWorkspace);
        // Four cases from side and state; for example, buttons on the right in workspace state
        // give mRightWorkspaceMargin. The result is also kept in mMarginDistance.
        if (mIsNavbarAtLeft) {
            mMarginDistance = mTempIsWorkspace ? (mLeftWorkspaceMargin) : (mLeftTaskbarMargin);
        } else {
            mMarginDistance = mTempIsWorkspace ? (mRightWorkspaceMargin) : (mRightTaskbarMargin);
        }
        DumpSizeLogHelper.appendIntAndLog(new StringBuilder("getMarginDistance  ---->mMarginDistance:"), mMarginDistance, TAG);
        return mMarginDistance;
    }

    private void init() {
        if( mLeftSwitchView != null ){
            mLeftSwitchView.setOnClickListener(this);
        }
        if( mRightSwitchView != null ){
            mRightSwitchView.setOnClickListener(this);
        }
        initUpdateTaskbarNavSpacing();
    }

    /**
     * hide means moving to the left (logged as isGotoLeft). The target depends on where gravity
     * already put the buttons: with screen 1000 px, margins 40 and 40 and container 200, width is
     * 720. Buttons laid out at START moving right go to +720, and moving left return to 0. Laid
     * out at END, moving left they go to -720. The animation starts from the current translation,
     * so a jump continues from wherever the buttons are.
     */
    public Animator translationXAnim(boolean hide, int duration) {
        // Travel distance: the span between the two workspace margins minus the panel's own width.
        final int width = TaskbarUtils.getScreenWidth(TaskbarUtils.getTaskbarContext()) - mLeftWorkspaceMargin
                            - mRightWorkspaceMargin - mNavButtonContainerWidth;
        boolean isStart = ((FrameLayout.LayoutParams)mNavButtons.getLayoutParams()).gravity == Gravity.START;
        boolean isLayoutRtl = mNavButtons.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Only used in the debug log below.
        boolean isTaskbarEnableWithNavbar = (DisplayController.getNavigationMode(mNavButtons.getContext()) == DisplayController.NavigationMode.THREE_BUTTONS) && TaskbarSettingsConfig.get(mNavButtons.getContext()).isTaskbarSettingEnable();
        // In RTL, start is on the right, so both the direction and the layout side are flipped
        // before choosing the target.
        if(isLayoutRtl){
            hide = !hide;
            isStart = !isStart;
        }
        if(LogUtils.isLoggableDebug()){
            StringBuilder builder = LogMessageBuilder.appendFlags("translationXAnim --->mIsStart:", isStart,
                    "  ,isGotoLeft:", hide, " ,isLayoutRtl:");
            ReversedPairAppender.appendReversedPair(width, " ,mWidth:", " ,mNavButtons.getWidth():", builder, isLayoutRtl);
            AnimSpeedLogHelper.appendFlagsAndLog(builder.append(mNavButtons.getWidth()).append(", mTempIsWorkspace="),
                    mTempIsWorkspace, ", isTaskbarEnableWithNavbar=", isTaskbarEnableWithNavbar, TAG);
        }
        View view = mNavButtons;
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator
                .ofFloat(view, "translationX",
                        view.getTranslationX(), hide ? (isStart ? 0 : (-width)) : (isStart ? (width) : 0));

        objectAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
        objectAnimator.setDuration(duration);

        return objectAnimator;
    }

    /**
     * Visibility is switched by the listener: a hiding switch becomes GONE when the animation ends
     * and a showing one becomes VISIBLE when it starts, so a hidden switch takes no layout room.
     */
    private Animator alphaAnimation(final View view, final boolean hide) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", (hide ? 1f : 0f), ((!hide) ? 1f : 0f));
        DebugLog2.logFlag("alphaAnimation(): hide = ", TAG, hide);
        alphaAnim.setInterpolator(ALPHA_ANIMATION_INTERPOLATOR);
        alphaAnim.setDuration(ALPHA_ANIM_DURATION);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hide) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!hide) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        return alphaAnim;
    }

    /**
     * Moving left hides the left switch and shows the right one, which matches what setVisible
     * shows for a left-docked bar, while the buttons slide. Pending view property animations on
     * all three views are cancelled first.
     */
    private void startAnimation(final View leftSwitchView, final View rightSwitchView, final View navButtons, final boolean isLeft) {
        leftSwitchView.animate().cancel();
        rightSwitchView.animate().cancel();
        navButtons.animate().cancel();
        final Animator leftSwitchViewAlphaAnim = alphaAnimation(mLeftSwitchView, isLeft);
        final Animator rightSwitchViewAlphaAnim = alphaAnimation(mRightSwitchView, !isLeft);
        final Animator navButtonsTranslateX = translationXAnim(isLeft, TRANS_ANIM_DURATION);

        // The three animators run together; mIsAnimRunning spans from the set's start to its end,
        // which covers the longer 350 ms slide.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(leftSwitchViewAlphaAnim, rightSwitchViewAlphaAnim, navButtonsTranslateX);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d("TaskbarNavbarPositionSwitchViewController", "startAnimation onAnimationEnd navButtonsTranslateX=" + navButtonsTranslateX.hashCode());
                mIsAnimRunning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d("TaskbarNavbarPositionSwitchViewController", "startAnimation onAnimationStart navButtonsTranslateX=" + navButtonsTranslateX.hashCode());
                mIsAnimRunning = true;
            }
        });
        animatorSet.start();
    }


    /**
     * Reads the margins and the panel width in pixels; translationXAnim, getMarginDistance and
     * setNavbarLayout depend on these values.
     */
    public void initUpdateTaskbarNavSpacing() {

        Resources res = mNavButtonsView.getResources();
        mLeftWorkspaceMargin = res
                .getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin);
        mRightWorkspaceMargin = res
                .getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin);
        mLeftTaskbarMargin = res
                .getDimensionPixelSize(R.dimen.taskbar_navbar_left_margin);
        mRightTaskbarMargin = res
                .getDimensionPixelSize(R.dimen.taskbar_navbar_right_margin);
        mTaskbarRtlMargin = res
                .getDimensionPixelSize(R.dimen.taskbar_navbar_taskbar_rtl_margin);
        mNavButtonContainerWidth = OplusNavbarButtonsViewController.getNavButtonsPanelWidthInWorkspace(res);
    }

    /**
     * The side is recorded even while an animation runs, but the jump is skipped then. Otherwise a
     * zero-duration translation moves the buttons to the new side at once, without touching
     * gravity or margins.
     */
    public void onDirectChanged(boolean isNavbarAtLeft){
        DebugLog2.logFlag("---->Taskbar  onDirectChanged isNavbarAtLeft:",TAG, isNavbarAtLeft);
        mIsNavbarAtLeft = isNavbarAtLeft;
        if(mIsAnimRunning){
            LogUtils.d(TAG, "---->Taskbar  onDirectChanged return for the anim is running");
            return;
        }
        mNavButtons.animate().cancel();
        translationXAnim(isNavbarAtLeft, 0).start();
    }

    @Override
    public void onNavbarColorChange(float darkness){
        if(mLeftSwitchView != null) {
            mLeftSwitchView.updateDarkness(darkness);
        }
        if(mRightSwitchView != null) {
            mRightSwitchView.updateDarkness(darkness);
        }
    }

    /**
     * Reads the side from navigation settings (0 means left), then places the buttons through
     * gravity and margins rather than translation. In RTL, the margin on the side away from the
     * buttons gets mTaskbarRtlMargin instead of 0.
     */
    public void setNavbarLayout(){
        if(mIsAnimRunning){
            DebugLogger.appendFlagAndLog(TAG, new StringBuilder("setNavbarLayout return because mIsAnimRunning="), mIsAnimRunning);
            return;
        }
        mIsNavbarAtLeft = NavigationSettingsValueProxy.getNavButtonsSwitchDirect(mNavButtons.getContext()) == 0;
        // Gravity now places the buttons, so a translation left over from a slide would shift them
        // twice.
        mNavButtons.setTranslationX(0f);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mNavButtons.getLayoutParams();
        flp.gravity = mIsNavbarAtLeft ? Gravity.START : Gravity.END;
        mMarginDistance = getMarginDistance();
        boolean isLayoutRtl = Utilities.isRtl(mNavButtons.getResources());
        if (mIsNavbarAtLeft) {
            flp.setMarginStart(mMarginDistance);
            flp.setMarginEnd(isLayoutRtl ? mTaskbarRtlMargin : 0);
        } else {
            flp.setMarginEnd(mMarginDistance);
            flp.setMarginStart(isLayoutRtl ? mTaskbarRtlMargin : 0);
        }
        if (LogUtils.isLoggableDebug()) {
            DumpSizeLogHelper.appendIntAndLog(new StringBuilder("updateLayout()  ---->mIsNavbarAtLeft:").append(mIsNavbarAtLeft)
                    .append(" ,mMarginDistance:"), mMarginDistance, TAG);
        }
        // Aligns the children inside the LinearLayout toward the same side as the layout gravity.
        mNavButtons.setGravity(mIsNavbarAtLeft?Gravity.START:Gravity.END);
        mNavButtons.setLayoutParams(flp);
    }

    public void setTempIsWorkspace(boolean TempIsWorkspace) {
        mTempIsWorkspace = TempIsWorkspace;
    }

    /**
     * In workspace state, only the switch on the side opposite the buttons shows; for example,
     * buttons at left show the right switch and the left one is GONE. Outside that state both are
     * INVISIBLE, which keeps their space.
     */
    public void setVisible(boolean isNavbarAtLeft) {
        if (!mTempIsWorkspace) {
            if( mLeftSwitchView != null ){
                mLeftSwitchView.setVisibility(View.INVISIBLE);
            }
            if( mRightSwitchView != null ){
                mRightSwitchView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if( mLeftSwitchView != null ){
            mLeftSwitchView.setVisibility(isNavbarAtLeft ? View.GONE : View.VISIBLE);
        }
        if( mRightSwitchView != null ){
            mRightSwitchView.setVisibility(isNavbarAtLeft ? View.VISIBLE : View.GONE);
        }
    }

    public void updateImageResource(boolean isNightMode) {
        if( mLeftSwitchView != null ){
            mLeftSwitchView.setImageResource(isNightMode ? (R.drawable.navbar_buttons_position_switch_night) : (R.drawable.navbar_buttons_position_switch_light));
        }
        if( mRightSwitchView != null ){
            mRightSwitchView.setImageResource(isNightMode ? (R.drawable.navbar_buttons_position_switch_night) : (R.drawable.navbar_buttons_position_switch_light));
        }
    }

    /**
     * Order matters: setNavbarLayout refreshes mIsNavbarAtLeft from settings before setVisible
     * reads it, unless an animation is running.
     */
    public void updateLayout() {
        setNavbarLayout();
        setVisible(mIsNavbarAtLeft);
    }

    public void updateSysuiFlags(long systemUiStateFlags) {
        mSysuiStateFlags = systemUiStateFlags;
    }

    /**
     * A rising alignment marks the workspace state, and a falling one marks the taskbar state and
     * hides the switches at once. Only the exact end points 1 and 0 redo the layout. For example,
     * 0.4 then 0.7 sets workspace state without relayout, then 1.0 relays out with workspace
     * margins and shows the switch.
     */
    public void updateTaskbarAlignment(float alignment) {
        if (mTempalignment != alignment) {
            mTempIsWorkspace = (mTempalignment < alignment);
            if (!mTempIsWorkspace) {
                setVisible(mIsNavbarAtLeft);
            }
        }
        if (alignment == LIMIT_WORKSPACE) {
            mTempIsWorkspace = true;
            updateLayout();
            setVisible(mIsNavbarAtLeft);
            DebugLogger.appendFlagAndLog(TAG, new StringBuilder("---->Workspace  mIsNavbarAtLeft:"), mIsNavbarAtLeft);
        }
        if (alignment == LIMIT_TASKBAR) {
            mTempIsWorkspace = false;
            // updateLayout also hides both switches here, because the state is now taskbar.
            updateLayout();
            LogUtils.d(TAG, "---->Taskbar  SwitchView:View.INVISIBLE");
        }
        mTempalignment = alignment;
    }

    /**
     * Ignored while a slide runs. The saved setting is 0 for left and 1 for right, the same value
     * setNavbarLayout later reads back. mIsNavbarAtLeft is updated after startAnimation, which
     * takes the side as an argument instead of reading the field.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();

        if (mIsAnimRunning) {
            return;
        }
        boolean isNavbarAtLeft = true;
        if ((id == R.id.switch_left) || (id == R.id.switch_right)) {
            if (id == R.id.switch_left) {
                LogUtils.d("TaskbarNavbarPositionSwitchViewController", "onClick--->R.id.switch_left");
                isNavbarAtLeft = true;
                startAnimation(mLeftSwitchView, mRightSwitchView, mNavButtons, isNavbarAtLeft);
                NavigationSettingsValueProxy.setNavButtonsSwitchDirect(v.getContext(), 0);
                mIsNavbarAtLeft = isNavbarAtLeft;
            } else if (id == R.id.switch_right) {
                LogUtils.d("TaskbarNavbarPositionSwitchViewController", "onClick--->R.id.switch_right");
                isNavbarAtLeft = false;
                startAnimation(mLeftSwitchView, mRightSwitchView, mNavButtons, isNavbarAtLeft);
                NavigationSettingsValueProxy.setNavButtonsSwitchDirect(v.getContext(), 1);
                mIsNavbarAtLeft = isNavbarAtLeft;
            }
        }
    }
}
