/*
 * Draws a compact-window control overlay made of four move buttons, four to-fullscreen buttons, an
 * info button and a hint panel whose text links into system settings. Button clicks go through a
 * null compat-info check and a fast-click filter, then to an OnBtnClickListener. The window
 * manager passed to inject supplies the compat info and is asked to relayout after every layout
 * pass, so inject must run before the first layout. While attached, the view narrows its window's
 * touchable region to the visible buttons, or widens it to the whole root while the hint shows. A
 * touch-down outside a shown hint is consumed and fades the hint out.
 */
package com.oplus.compatui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.util.ExceptionLogUtil;
import com.android.wm.shell.R;
import com.garberex.appcompat.clickablespan.COUIClickableSpan;
import com.oplus.compactwindow.OplusCompactWindowInfo;

/**
 * Serves as the click listener for all nine buttons and as the inset listener for its own view
 * tree, so both kinds of callback share the same fields.
 */
public class OplusCompatUILayout extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnComputeInternalInsetsListener {
    private static final String TAG = "OplusCompatUILayout";

    /**
     * Scratch rect and location pair, reused by the touchable-region helpers,
     * onComputeInternalInsets and both touch handlers; each use overwrites the previous values.
     */
    private final Rect mTmpRect = new Rect();
    private final int[] mTmpLocation = new int[2];
    private LinearLayout mInfoLayout;
    private ImageButton mInfoBtn;
    private View mInfoHintLayout;
    /**
     * Last orientation applied by updateInfoLayout. It starts at 0, which matches neither the
     * portrait nor the landscape constant, so the first call always rebuilds the hint.
     */
    private int mOrientation;
    private ImageButton mMoveLeftBtn;
    private ImageButton mMoveRightBtn;
    private ImageButton mMoveTopBtn;
    private ImageButton mMoveBottomBtn;
    private ImageButton mToFullscreenLeftBtn;
    private ImageButton mToFullscreenRightBtn;
    private ImageButton mToFullscreenTopBtn;
    private ImageButton mToFullscreenBottomBtn;

    private OplusCompatUIWindowManager mWindowManager;

    /**
     * These initializers read mContext, which the View superclass constructor has already set
     * before field initializers run. getDimension returns float pixels, and the cast truncates
     * them.
     */
    private int mInfoHintHorizontalMarginRight = (int) mContext.getResources().getDimension(R.dimen.compact_info_detail_h_gap_right);
    private int mInfoHintHorizontalMarginBottom = (int) mContext.getResources().getDimension(R.dimen.compact_info_detail_h_gap_bottom);
    private int mInfoBtnHorizontalMarginRight = (int) mContext.getResources().getDimension(R.dimen.compact_window_info_btn_h_right);
    private int mInfoBtnHorizontalMarginBottom = (int) mContext.getResources().getDimension(R.dimen.compact_window_info_btn_h_bottom);
    private int mInfoHintVerticalMarginRight = (int) mContext.getResources().getDimension(R.dimen.compact_info_detail_v_gap_right);
    private int mInfoHintVerticalMarginBottom = (int) mContext.getResources().getDimension(R.dimen.compact_info_detail_v_gap_bottom);
    private int mInfoBtnVerticalMarginRight = (int) mContext.getResources().getDimension(R.dimen.compact_window_info_btn_v_right);
    private int mInfoBtnVerticalMarginBottom = (int) mContext.getResources().getDimension(R.dimen.compact_window_info_btn_v_bottom);
    /**
     * The top and bottom margins read the same dimension resource, and so do the two 4_3 margins
     * below, so each pair is always equal.
     */
    private int mTopBtnMarginTop = (int) mContext.getResources().getDimension(R.dimen.compact_button_margin_vertical_16_9);
    private int mBottomBtnMarginBottom = (int) mContext.getResources().getDimension(R.dimen.compact_button_margin_vertical_16_9);
    private int mTopBtnMarginTop4_3 = (int) mContext.getResources().getDimension(R.dimen.compact_operate_button_margin_vertical4_3);
    private int mBottomBtnMarginBottom4_3 = (int) mContext.getResources().getDimension(R.dimen.compact_operate_button_margin_vertical4_3);
    /**
     * Captured from the inflated hint in onFinishInflate and reused for every hint that
     * updateInfoView inflates, so margins written there carry over to each new hint view.
     */
    private ViewGroup.MarginLayoutParams mInfoHintParams;
    private OnBtnClickListener mOnBtnClickListener;

    /**
     * Compared against LayoutInfoParams.compatRatio with a tolerance of 0.1. For example, 1.75 is
     * 0.03 from 1.78 and takes the 16:9 branch. A value of 1.5 is 0.28 and 0.17 away from the two
     * constants, so it matches neither and the margins stay unchanged.
     */
    private static final float RATIO_16_9 = 1.78F;
    private static final float RATIO_4_3 = 1.33F;

    /**
     * Read once at construction. It keys the per-user preference flag that setInfoButtonVisibility
     * uses to show the hint only the first time.
     */
    private int mUserId = ActivityManager.getCurrentUser();

    public OplusCompatUILayout(Context context) {
        this(context, null);
    }

    public OplusCompatUILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusCompatUILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OplusCompatUILayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds the view's window-relative bounds to the touchable region, and skips views that are
     * invisible or gone. For example, a 48x48 button at (100,200) adds the rect [100,200,148,248].
     */
    private void getViewTouchableRegion(View view, ViewTreeObserver.InternalInsetsInfo internalInsetsInfo) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.getLocationInWindow(mTmpLocation);
        mTmpRect.set(mTmpLocation[0],
                mTmpLocation[1],
                mTmpLocation[0] + view.getWidth(),
                mTmpLocation[1] + view.getHeight());
        internalInsetsInfo.touchableRegion.op(mTmpRect, Region.Op.UNION);
        logV("getViewTouchableRegion view " + view + " " + "rect=" + mTmpRect + " inoutInfo " + (internalInsetsInfo.touchableRegion));
    }

    /**
     * Treats the view's window location as its right edge and extends the rect leftwards by the
     * view's width. For example, a location of (300,50) with width 40 and height 40 gives
     * [260,50,300,90].
     */
    private void getViewTouchableRegionRotation(View view, ViewTreeObserver.InternalInsetsInfo internalInsetsInfo) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.getLocationInWindow(mTmpLocation);
        mTmpRect.set(mTmpLocation[0] - view.getWidth(),
                mTmpLocation[1],
                mTmpLocation[0],
                mTmpLocation[1] + view.getHeight());
        internalInsetsInfo.touchableRegion.op(mTmpRect, Region.Op.UNION);
        logV("getViewTouchableRegion rotation view " + view + " " + "rect=" + mTmpRect + " inoutInfo " + (internalInsetsInfo.touchableRegion));
    }

    /**
     * Formats the link label into the content string, then finds the label with indexOf so that
     * the span covers exactly that substring. If the label text also appears earlier in the
     * template, the first occurrence is the one spanned.
     */
    private SpannableString initStateText() {
        String totalText = mContext.getString(R.string.switch_scale_popup_info_content, mContext.getString(R.string.switch_scale_info_detail_jump_setting));
        int pos = totalText.indexOf(mContext.getString(R.string.switch_scale_info_detail_jump_setting));
        int length = mContext.getString(R.string.switch_scale_info_detail_jump_setting).length();
        COUIClickableSpan span = new COUIClickableSpan(mContext);
        SpannableString spannableString = new SpannableString(totalText);
        spannableString.setSpan(span, pos, pos + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.a(() -> startCompatibleActivityInSettings());
        return spannableString;
    }

    /**
     * Passes TAG only when LogUtil.getTagWithClassName() returns true. logV below follows the same
     * rule at verbose level.
     */
    private void logD(String msg) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logD(TAG, msg);
        } else {
            LogUtil.logD(msg);
        }
    }

    private void logV(String msg) {
        if (LogUtil.getTagWithClassName()) {
            LogUtil.logV(TAG, msg);
        } else {
            LogUtil.logV(msg);
        }
    }

    /**
     * Fades the hint in over 1000 ms, but only when it is not already visible. Repeated taps
     * therefore do not restart the animation.
     */
    private void onInfoClick() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        if (mInfoHintLayout != null && mInfoHintLayout.getVisibility() != View.VISIBLE) {
            mInfoHintLayout.startAnimation(alphaAnimation);
            mInfoHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the settings screen for the current compact package as the current user. NEW_TASK is
     * set because the start comes from a non-activity context, and CLEAR_TASK resets any existing
     * settings task. Returns early without compat info, and logs any exception instead of
     * propagating it, for example when no activity matches.
     */
    private void startCompatibleActivityInSettings() {
        if (mWindowManager.getCompatInfo() == null) {
            return;
        }
        logV("startCompatibleActivityInSettings: " + mWindowManager.getCompatInfo().compactPkg);
        try {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage("com.android.settings");
            intent.setAction("oplus.intent.action.settings.COMPATIBLE_SETTINGS");
            Bundle data = new Bundle();
            data.putString("launch_extra_pkg_key", mWindowManager.getCompatInfo().compactPkg);
            intent.putExtras(data);
            mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        } catch (Exception e) {
            ExceptionLogUtil.logException("Start compact settings activity error:", TAG, e);
        }
    }

    /**
     * Replaces the hint panel with an orientation-specific one. Portrait stacks the hint above the
     * info button and applies the vertical-named margins, while landscape places them side by side
     * with the horizontal-named margins. Both cases also set the info layout's bottom margin and
     * the info button's margins. For any other orientation only a log is written, and the hint
     * that was just removed is added back because mInfoHintLayout still refers to it.
     */
    private void updateInfoView(int orientation, int infoLayoutBottomMargin) {
        if (mInfoHintLayout != null) {
            mInfoLayout.removeView(mInfoHintLayout);
        }
        TextView stateTextView = null;
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Inflated without a parent, so the layout's own params are discarded and
                // mInfoHintParams is used instead.
                mInfoHintLayout = LayoutInflater.from(mContext).inflate((R.layout.compact_alert_detail_h_layout), null);
                stateTextView = mInfoHintLayout.findViewById(R.id.compact_alert_detail_description_h);
                mInfoLayout.setOrientation(LinearLayout.VERTICAL);
                MarginLayoutParams mlp = (MarginLayoutParams) mInfoLayout.getLayoutParams();
                mlp.bottomMargin = infoLayoutBottomMargin;
                mInfoLayout.setLayoutParams(mlp);
                mInfoHintParams.rightMargin = mInfoHintVerticalMarginRight;
                mInfoHintParams.bottomMargin = mInfoHintVerticalMarginBottom;
                mInfoHintLayout.setLayoutParams(mInfoHintParams);
                MarginLayoutParams infoBtnMlp = (MarginLayoutParams) mInfoBtn.getLayoutParams();
                infoBtnMlp.rightMargin = mInfoBtnVerticalMarginRight;
                infoBtnMlp.bottomMargin = mInfoBtnVerticalMarginBottom;
                mInfoBtn.setLayoutParams(infoBtnMlp);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mInfoHintLayout = LayoutInflater.from(mContext).inflate((R.layout.compact_alert_detail_v_layout), null);
                stateTextView = mInfoHintLayout.findViewById(R.id.compact_alert_detail_description_v);
                mInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
                MarginLayoutParams mlpH = (MarginLayoutParams) mInfoLayout.getLayoutParams();
                mlpH.bottomMargin = infoLayoutBottomMargin;
                mInfoLayout.setLayoutParams(mlpH);
                mInfoHintParams.rightMargin = mInfoHintHorizontalMarginRight;
                mInfoHintParams.bottomMargin = mInfoHintHorizontalMarginBottom;
                mInfoHintLayout.setLayoutParams(mInfoHintParams);
                MarginLayoutParams infoBtnMlpH = (MarginLayoutParams) mInfoBtn.getLayoutParams();
                infoBtnMlpH.rightMargin = mInfoBtnHorizontalMarginRight;
                infoBtnMlpH.bottomMargin = mInfoBtnHorizontalMarginBottom;
                mInfoBtn.setLayoutParams(infoBtnMlpH);
                break;
            default:
                logD("updateVI unexpected orientation " + orientation);
        }
        if (mInfoHintLayout != null) {
            // Index 0 puts the hint before the info button within mInfoLayout.
            mInfoLayout.addView(mInfoHintLayout, 0, mInfoHintParams);
        }
        // stateTextView stays null only in the default branch. LinkMovementMethod is what lets the
        // clickable span receive taps inside the TextView.
        if (stateTextView != null) {
            stateTextView.setText(initStateText());
            stateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public String getCurrentPackage() {
        return mWindowManager.getCompatInfo().compactPkg;
    }

    public void inject(OplusCompatUIWindowManager windowManager) {
        mWindowManager = windowManager;
    }

    /**
     * Registers for inset computation while attached. onDetachedFromWindow removes the
     * registration so the observer stops calling back into a detached view.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnComputeInternalInsetsListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without compat info or without a listener, every click is dropped, including the info
        // button's. Clicks are also dropped whenever FastClickUtil.isFastClick() returns true. All
        // four fullscreen buttons call the same callback with the package read at click time.
        OplusCompactWindowInfo info = mWindowManager.getCompatInfo();
        if (info == null) {
            Log.e(TAG, "onClick...the compatInfo is null");
            return;
        }
        if (mOnBtnClickListener != null) {
            if (FastClickUtil.isFastClick()) {
                return;
            }
            if (v == mMoveLeftBtn) {
                mOnBtnClickListener.onMoveLeftClick();
                logV("onClick move left");
            } else if (v == mMoveRightBtn) {
                mOnBtnClickListener.onMoveRightClick();
                logV("onClick move right");
            } else if (v == mMoveTopBtn) {
                mOnBtnClickListener.onMoveTopClick();
                logV("onClick move top");
            } else if (v == mMoveBottomBtn) {
                mOnBtnClickListener.onMoveBottomClick();
                logV("onClick move bottom");
            } else if (v == mToFullscreenLeftBtn) {
                mOnBtnClickListener.onFullscreenClick(info.compactPkg);
                logV("onClick fullscreen left");
            } else if (v == mToFullscreenRightBtn) {
                mOnBtnClickListener.onFullscreenClick(info.compactPkg);
                logV("onClick fullscreen right");
            } else if (v == mToFullscreenTopBtn) {
                mOnBtnClickListener.onFullscreenClick(info.compactPkg);
                logV("onClick fullscreen top");
            } else if (v == mToFullscreenBottomBtn) {
                mOnBtnClickListener.onFullscreenClick(info.compactPkg);
                logV("onClick fullscreen bottom");
            } else if (v == mInfoBtn) {
                onInfoClick();
                logV("onInfoClick");
            }
        }
    }

    @Override
    public void onComputeInternalInsets(ViewTreeObserver.InternalInsetsInfo internalInsetsInfo) {
        // Switches to region mode only when the region is empty on entry, so that the region built
        // below decides which touches the window takes.
        if (internalInsetsInfo.touchableRegion.isEmpty()) {
            internalInsetsInfo.setTouchableInsets(
                    ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
        }

        // The rect spans from the root's window location using the root's width and height.
        View root = getRootView();
        root.getLocationInWindow(mTmpLocation);
        mTmpRect.set(mTmpLocation[0],
                mTmpLocation[1],
                root.getWidth(),
                root.getHeight());
        // With the hint hidden, the root rect is subtracted first and each visible button is added
        // back, so only the buttons take touches and the rest passes through. With the hint shown,
        // the whole rect becomes touchable so that a tap anywhere can reach the dismissal logic in
        // the touch handlers.
        if (mInfoHintLayout.getVisibility() != View.VISIBLE) {
            internalInsetsInfo.touchableRegion.op(mTmpRect, Region.Op.DIFFERENCE);
            logV("onComputeInternalInsets root " + mTmpRect + " inoutInfo " + (internalInsetsInfo.touchableRegion));
            getViewTouchableRegion(mMoveLeftBtn, internalInsetsInfo);
            getViewTouchableRegion(mMoveRightBtn, internalInsetsInfo);
            getViewTouchableRegion(mMoveTopBtn, internalInsetsInfo);
            getViewTouchableRegion(mMoveBottomBtn, internalInsetsInfo);
            getViewTouchableRegion(mToFullscreenLeftBtn, internalInsetsInfo);
            getViewTouchableRegion(mToFullscreenRightBtn, internalInsetsInfo);
            getViewTouchableRegion(mToFullscreenTopBtn, internalInsetsInfo);
            getViewTouchableRegion(mToFullscreenBottomBtn, internalInsetsInfo);
            getViewTouchableRegion(mInfoBtn, internalInsetsInfo);
        }
        else {
            internalInsetsInfo.touchableRegion.op(mTmpRect, Region.Op.UNION);
        }
        logD("onComputeInternalInsets inoutInfo " + (internalInsetsInfo.touchableRegion));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logV("onConfigurationChanged " + newConfig);
        // Hides the hint at once, without animation, on any configuration change. updateInfoLayout
        // may rebuild it afterwards.
        mInfoHintLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnComputeInternalInsetsListener(this);
    }

    /**
     * Binds the nine buttons to this view as their click listener and captures the hint's params,
     * which onComputeInternalInsets, updateInfoView and the touch handlers all rely on.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mMoveLeftBtn = findViewById(R.id.size_compat_move_position_button_left);
        mMoveRightBtn = findViewById(R.id.size_compat_move_position_button_right);
        mMoveTopBtn = findViewById(R.id.size_compat_move_position_button_top);
        mMoveBottomBtn = findViewById(R.id.size_compat_move_position_button_bottom);
        mToFullscreenLeftBtn = findViewById(R.id.size_compat_to_full_button_left);
        mToFullscreenRightBtn = findViewById(R.id.size_compat_to_full_button_right);
        mToFullscreenTopBtn = findViewById(R.id.size_compat_to_full_button_top);
        mToFullscreenBottomBtn = findViewById(R.id.size_compat_to_full_button_bottom);
        mInfoLayout = findViewById(R.id.size_compat_info);
        mInfoHintLayout = findViewById(R.id.size_compat_info_hint);
        mInfoHintParams = (ViewGroup.MarginLayoutParams) mInfoHintLayout.getLayoutParams();
        mInfoBtn = findViewById(R.id.size_compat_info_button);
        mMoveLeftBtn.setOnClickListener(this);
        mMoveRightBtn.setOnClickListener(this);
        mMoveTopBtn.setOnClickListener(this);
        mMoveBottomBtn.setOnClickListener(this);
        mToFullscreenLeftBtn.setOnClickListener(this);
        mToFullscreenRightBtn.setOnClickListener(this);
        mToFullscreenTopBtn.setOnClickListener(this);
        mToFullscreenBottomBtn.setOnClickListener(this);
        mInfoBtn.setOnClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInfoHintLayout == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (mInfoHintLayout.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInfoHintLayout.getLocationOnScreen(mTmpLocation);
            mTmpRect.set(mTmpLocation[0],
                    mTmpLocation[1],
                    mTmpLocation[0] + mInfoHintLayout.getWidth(),
                    mTmpLocation[1] + mInfoHintLayout.getHeight());
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            boolean touchOutside = !(mTmpRect.contains(x, y));
            logD("onInterceptTouchEvent: infohint Rect " + mTmpRect + " xy " + x + "," + y + " touchoutside " + touchOutside);
            if (touchOutside) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass triggers the manager's relayout, so mWindowManager must already be
        // injected.
        mWindowManager.relayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mInfoHintLayout == null) {
            return super.onTouchEvent(ev);
        }
        if (mInfoHintLayout.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInfoHintLayout.getLocationOnScreen(mTmpLocation);
            mTmpRect.set(mTmpLocation[0],
                    mTmpLocation[1],
                    mTmpLocation[0] + mInfoHintLayout.getWidth(),
                    mTmpLocation[1] + mInfoHintLayout.getHeight());
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mInfoHintLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            boolean touchOutside = !(mTmpRect.contains(x, y));
            logD("onTouchEvent: infohint Rect " + mTmpRect + " xy" + x + "," + y + " touchoutside " + touchOutside);
            if (touchOutside) {
                if (mInfoHintLayout.getAnimation() == null) {
                    mInfoHintLayout.startAnimation(alphaAnimation);
                } else {
                    mInfoHintLayout.getAnimation().cancel();
                    mInfoHintLayout.setVisibility(View.GONE);
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hiding the info button also hides the hint. Showing it opens the hint automatically the
     * first time for this user, then stores the flag as true so later calls leave the hint closed.
     * The flag is written only when a hint view exists.
     */
    public void setInfoButtonVisibility(boolean visible) {
        mInfoBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible && mInfoHintLayout != null) {
            mInfoHintLayout.setVisibility(View.GONE);
        }
        if (visible && !OplusSharedPrefHelper.getBoolean(mContext, "compact_window_switch_info_detail", mUserId, false)) {
            if(mInfoHintLayout != null) {
                mInfoHintLayout.setVisibility(View.VISIBLE);
                OplusSharedPrefHelper.putBoolean(mContext, "compact_window_switch_info_detail", mUserId, true);
            }
        }
    }

    /**
     * The parameter order is left, top, right, bottom, which differs from
     * setToFullButtonVisibility's left, right, top, bottom, so callers must match each order.
     */
    public void setMovePosBtnVisibility(boolean left, boolean top, boolean right, boolean bottom) {
        logV("setMovePosBtnVisibility left=" + left +" top=" + top +" right=" + right +" bottom=" + bottom);
        mMoveLeftBtn.setVisibility(left ? View.VISIBLE : View.GONE);
        mMoveTopBtn.setVisibility(top ? View.VISIBLE : View.GONE);
        mMoveRightBtn.setVisibility(right ? View.VISIBLE : View.GONE);
        mMoveBottomBtn.setVisibility(bottom ? View.VISIBLE : View.GONE);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    public void setToFullButtonVisibility(boolean left, boolean right, boolean top, boolean bottom) {
        mToFullscreenLeftBtn.setVisibility(left ? View.VISIBLE : View.GONE);
        mToFullscreenRightBtn.setVisibility(right ? View.VISIBLE : View.GONE);
        mToFullscreenTopBtn.setVisibility(top ? View.VISIBLE : View.GONE);
        mToFullscreenBottomBtn.setVisibility(bottom ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the hint only when the orientation changes. A second call with the same orientation
     * but a different margin is ignored, for example portrait with 40 followed by portrait with
     * 60.
     */
    public void updateInfoLayout(int orientation, int infoLayoutBottomMargin) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            updateInfoView(orientation, infoLayoutBottomMargin);
        }
    }

    /**
     * Adjusts only the top and bottom move buttons. At 16:9, landscape with topInFullScreen uses
     * the 4_3 margins, and every other case uses the 16:9 margins. At 4:3 the 4_3 margins always
     * apply, and for any other ratio nothing changes.
     */
    public void updateMovePosBtnLayout(OplusCompatUIWindowManager.LayoutInfoParams params) {
        if (Math.abs(RATIO_16_9 - params.compatRatio) < 0.1) {
            MarginLayoutParams topBtnLp = (MarginLayoutParams) mMoveTopBtn.getLayoutParams();
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (params.topInFullScreen) {
                    topBtnLp.topMargin = mTopBtnMarginTop4_3;
                } else {
                    topBtnLp.topMargin = mTopBtnMarginTop;
                }
            } else {
                topBtnLp.topMargin = mTopBtnMarginTop;
            }
            mMoveTopBtn.setLayoutParams(topBtnLp);

            MarginLayoutParams bottomBtnLp = (MarginLayoutParams) mMoveBottomBtn.getLayoutParams();
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (params.topInFullScreen) {
                    bottomBtnLp.bottomMargin = mBottomBtnMarginBottom4_3;
                } else {
                    bottomBtnLp.bottomMargin = mBottomBtnMarginBottom;
                }
            } else {
                bottomBtnLp.bottomMargin = mBottomBtnMarginBottom;
            }
            mMoveBottomBtn.setLayoutParams(bottomBtnLp);
        } else if (Math.abs(RATIO_4_3 - params.compatRatio) < 0.1) {
            MarginLayoutParams topBtnLp = (MarginLayoutParams) mMoveTopBtn.getLayoutParams();
            topBtnLp.topMargin = mTopBtnMarginTop4_3;
            mMoveTopBtn.setLayoutParams(topBtnLp);

            MarginLayoutParams bottomBtnLp = (MarginLayoutParams) mMoveBottomBtn.getLayoutParams();
            bottomBtnLp.bottomMargin = mBottomBtnMarginBottom4_3;
            mMoveBottomBtn.setLayoutParams(bottomBtnLp);
        }
    }

    /**
     * Works like updateMovePosBtnLayout for the fullscreen buttons, and in landscape also sets the
     * top button's left margin from the rotation. For example, at 16:9 in landscape with
     * topInFullScreen true, rotation 90 gives a left margin of mTopBtnMarginTop, while rotation
     * 270 gives mTopBtnMarginTop4_3. In portrait at 16:9 the left margin keeps whatever value it
     * had before.
     */
    public void updateToFullBtnLayout(int rotation, OplusCompatUIWindowManager.LayoutInfoParams params) {
        if (Math.abs(RATIO_16_9 - params.compatRatio) < 0.1) {
            MarginLayoutParams topBtnLp = (MarginLayoutParams) mToFullscreenTopBtn.getLayoutParams();
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (params.topInFullScreen) {
                    topBtnLp.topMargin = mTopBtnMarginTop4_3;
                } else {
                    topBtnLp.topMargin = mTopBtnMarginTop;
                }
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    if (params.topInFullScreen) {
                        topBtnLp.leftMargin = mTopBtnMarginTop;
                    } else {
                        topBtnLp.leftMargin = mTopBtnMarginTop4_3;
                    }
                } else {
                    topBtnLp.leftMargin = mTopBtnMarginTop4_3;
                }
            } else {
                topBtnLp.topMargin = mTopBtnMarginTop;
            }
            mToFullscreenTopBtn.setLayoutParams(topBtnLp);

            MarginLayoutParams bottomBtnLp = (MarginLayoutParams) mToFullscreenBottomBtn.getLayoutParams();
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (params.topInFullScreen) {
                    bottomBtnLp.bottomMargin = mBottomBtnMarginBottom4_3;
                } else {
                    bottomBtnLp.bottomMargin = mBottomBtnMarginBottom;
                }
            } else {
                bottomBtnLp.bottomMargin = mBottomBtnMarginBottom;
            }
            mToFullscreenBottomBtn.setLayoutParams(bottomBtnLp);
        } else if (Math.abs(RATIO_4_3 - params.compatRatio) < 0.1) {
            MarginLayoutParams topBtnLp = (MarginLayoutParams) mToFullscreenTopBtn.getLayoutParams();
            topBtnLp.topMargin = mTopBtnMarginTop4_3;
            // At 4:3 the 16:9 margin is used for the left margin only in landscape at rotation 0
            // or 90, and the 4_3 margin is used otherwise.
            if (params.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)) {
                topBtnLp.leftMargin = mTopBtnMarginTop;
            } else {
                topBtnLp.leftMargin = mTopBtnMarginTop4_3;
            }
            mToFullscreenTopBtn.setLayoutParams(topBtnLp);

            MarginLayoutParams bottomBtnLp = (MarginLayoutParams) mToFullscreenBottomBtn.getLayoutParams();
            bottomBtnLp.bottomMargin = mBottomBtnMarginBottom4_3;
            mToFullscreenBottomBtn.setLayoutParams(bottomBtnLp);
        }
    }

    /**
     * The move callbacks take no arguments. onFullscreenClick receives the compat info's package
     * as read when the click happened.
     */
    public interface OnBtnClickListener {
        void onMoveLeftClick();
        void onMoveRightClick();
        void onMoveTopClick();
        void onMoveBottomClick();
        void onFullscreenClick(String pkgName);
    }
}
