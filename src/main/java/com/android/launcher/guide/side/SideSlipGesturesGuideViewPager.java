/*
 * A pager that refuses all touch input, so pages change only when code calls setCurrentItem. It
 * follows the state manager: a state change is mapped to a page, that page becomes current, and
 * the page is resumed with the listener. Lifecycle and back events are passed on to the current
 * page, cast to AbsSideSlipGesturesGuideView. Side slip is set through the helper on attach and on
 * each valid state change.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.common.config.ConfigLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.widget.OplusViewPager;

public class SideSlipGesturesGuideViewPager extends OplusViewPager {

    private static final String TAG = "SideGesturesViewPager";
    private final SideSlipGesturesGuidePageTransformer mTransFormer =
            new SideSlipGesturesGuidePageTransformer();
    private SideSlipGesturesGuideListener mListener;

    public SideSlipGesturesGuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideSlipGesturesGuideViewPager(Context context) {
        super(context);
    }

    /**
     * Undoes the adapter's shift: in just-show mode state 1 maps to page 0 and state 5 to page 4;
     * otherwise state and page are equal.
     */
    private int getPositionFromState(int state) {
        return SideSlipGesturesGuideStateManager.getInstance().isJustShowGuide()
            ? state - 1 : state;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
        // Applies the current state to the helper when the pager is attached, which covers state
        // changes made while it was detached.
        SideSlipGesturesGuideHelper.setSideSlipEnable(mContext, state);
    }

    public void onBackPressed() {
        LogUtils.d("GesturesGuide", TAG, "onBackPressed " + getCurrent());
        if (getCurrent() != null) {
            ((AbsSideSlipGesturesGuideView) getCurrent()).onBackPressed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent stops the user from swiping between pages.
        return false;
    }

    public void onPageResume() {
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
        LogUtils.d("GesturesGuide", TAG, "onPageResume " + getCurrent() + " state:" + state);
        if (getCurrent() != null) {
            AbsSideSlipGesturesGuideView absView = (AbsSideSlipGesturesGuideView) getCurrent();
            absView.onResume();
            // Resume and stop are paired: the listener is attached on resume and removed on stop,
            // so a stopped page has no listener to report to.
            absView.setGestureGuideListener(mListener);
        }
    }

    public void onPageStop() {
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
        LogUtils.d("GesturesGuide", TAG, "onPageStop " + getCurrent() + " state:" + state);
        if (getCurrent() != null) {
            AbsSideSlipGesturesGuideView absView = (AbsSideSlipGesturesGuideView) getCurrent();
            absView.onStop();
            absView.setGestureGuideListener(null);
        }
    }

    public void onSideSlipGestureStateChanged() {
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();

        // Invalid states are ignored, so no page change, resume or helper update happens for them.
        if (!SideSlipGesturesGuideStateManager.getInstance().isValidState(state)) {
            return;
        }

        ConfigLogger.logValue("setCurrentItem:", state, "GesturesGuide", TAG);
        setCurrentItem(getPositionFromState(state));
        LogUtils.d("GesturesGuide", TAG, "setCurrentItem end:" + getCurrentItem());
        // Resumes the page that getCurrent returns after the switch, and sets its listener again.
        onPageResume();
        // The helper is only called while attached; when detached, onAttachedToWindow applies the
        // state later.
        if (isAttachedToWindow()) {
            SideSlipGesturesGuideHelper.setSideSlipEnable(mContext, state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        LogUtils.d("GesturesGuide", TAG, "setCurrentItem:  item:" + item);
        // Compares the manager's current and previous states, not pager positions. A jump of more
        // than one step, such as 2 to 5 under the light-animation skip, switches instantly with no
        // transformer. A single step cross-fades through the transformer with a smooth scroll.
        if (Math.abs(SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState()
            - SideSlipGesturesGuideStateManager.getInstance().getLastState()) > 1) {
            setPageTransformer(true, null);
            super.setCurrentItem(item, false);
        } else {
            setPageTransformer(true, mTransFormer);
            super.setCurrentItem(item, true);
        }
    }

    public void setListener(SideSlipGesturesGuideListener listener) {
        this.mListener = listener;
    }
}
