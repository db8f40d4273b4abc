/*
 * Hosts a touch search (fast scroll) view, keeps its height fitted to this layout, and routes
 * drawer touches into it. Layout changes of this view and of the launcher's main apps recycler
 * view both post a resize onto the scroller. The resize sizes the scroller from this layout's
 * measured height. When the drawer flag is set, every touch is intercepted, shifted into the
 * scroller's coordinates and forwarded, and a callback reports each forwarded action. Outside the
 * drawer, a move made while the launcher goes from all apps to overview is intercepted and
 * swallowed once. Detaching removes both listeners and drops the scroller and launcher references.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher.Launcher;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;
import com.oplus.basecommon.log.LogUtils;

import java.util.Locale;

public class OplusFastScrollLayout extends FrameLayout {
    protected static final String TAG = "OplusFastScrollLayout";

    /**
     * Receives the action and raw coordinates of each touch forwarded in drawer mode, after any
     * move-to-down rewrite.
     */
    public interface TouchCallBack{
        void onTouchEvent(int action, float rawX, float rawY);
    }

    private COUITouchSearchView mFastScroller = null;
    private TouchCallBack mTouchCallBack;

    private View.OnLayoutChangeListener mSelfLayoutChangeListener;
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private Launcher mLauncher;
    private boolean mInterceptFastTouch;

    /**
     * Set when a down arrives and cleared once the scroller gets a down. It lets the first move
     * inside the scroller's band be sent as a down.
     */
    private boolean mHasNotConsumeDownEvent = false;
    /**
     * True while a forwarded down or move gesture is ongoing, and cleared on up or cancel. Callers
     * read it through isInContinueEvent.
     */
    private boolean mIsInContinueEvent = false;
    private boolean mIsInDrawerContainer;

    /**
     * Static entry used by the posted runnable; it only delegates to the instance method.
     */
    public static void applyFastScrollerMargin(OplusFastScrollLayout layout){
        layout.applyFastScrollerMarginInternal();
    }

    private void applyFastScrollerMarginInternal(){
        if (mFastScroller == null) {
            LogUtils.i(TAG,"applyFastScrollerMarginInternal mFastScroller == null return");
            return;
        }

        int parentHeight = getMeasuredHeight();
        // When no measure pass has run yet, measure(0, 0) uses unspecified specs, so the layout
        // reports its natural height.
        if (parentHeight == 0) {
            measure(0, 0);
            parentHeight = getMeasuredHeight();
        }
        if (parentHeight <= 0) {
            LogUtils.i(TAG,"applyFastScrollerMarginInternal parentHeight <= 0 return");
            return;
        }
        int measureHeight = mFastScroller.makeTouchSearchLimitHeight(parentHeight);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFastScroller.getLayoutParams();
        int exactHeight = measureHeight;
        // Locales other than Chinese and English are capped to a maximum height
        if (!isLocaleZhOrEn()) {
            LogUtils.i(TAG, "updateFastScrollerMargin() adjust measure height");
            exactHeight = mFastScroller.getResources().getDimensionPixelSize(R.dimen.fastscroll_layout_height_max);
            // Keeps the smaller of the two. For example, a limit of 1500 px with a 1200 px maximum
            // gives 1200, while 1000 px stays 1000.
            if(measureHeight <= exactHeight) {
                exactHeight = measureHeight;
            }
        }

        if (LogUtils.isLoggableInfo()){
            LogUtils.i(TAG, "updateFastScrollerMargin() measureHeight=" + measureHeight + " exactHeight="+exactHeight
                    + " lp.height=" + lp.height + " parentHeight=" + parentHeight);
        }

        lp.height = exactHeight;
        // Any earlier top margin is dropped on each resize.
        lp.topMargin = 0;
        mFastScroller.setLayoutParams(lp);
        mFastScroller.requestLayout();
    }

    /**
     * Compares only the default locale's language code, so any region of English or Chinese
     * counts.
     */
    private boolean isLocaleZhOrEn(){
        String language = Locale.getDefault().getLanguage();
        return ("en".equalsIgnoreCase(language) || "zh".equalsIgnoreCase(language));
    }

    public OplusFastScrollLayout(Context context) {
        super(context);
    }

    public OplusFastScrollLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSelfLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            final int newH = bottom - top;
            final int oldH = oldBottom - oldTop;
            if (newH <= 0) {
                LogUtils.i(TAG, "SelfLayoutChangeListener onLayoutChange newH <= 0 return");
                return;
            }

            // Schedules a resize only when the height changed, or on the first layout after a zero
            // height. Layouts that only move the view are skipped.
            if (newH != oldH || oldH == 0) {
                scheduleApplyFastScrollerMargin();
            }
        };
        addOnLayoutChangeListener(mSelfLayoutChangeListener);

        try{
            BaseActivity baseActivity = BaseActivity.fromContext(getContext());
            if(baseActivity instanceof Launcher){
                mLauncher = (Launcher) baseActivity;
                if (mLauncher.getAppsView() != null && mLauncher.getAppsView().getMainRecyclerView() != null) {
                    // This listener resizes on every layout of the main recycler view, with no
                    // height check.
                    mLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateFastScrollerMargin();
                    mLauncher.getAppsView().getMainRecyclerView().addOnLayoutChangeListener(mLayoutChangeListener);
                }
            }
        }catch (Exception e){
            // A failure while looking up the activity is only logged, and the recycler listener
            // stays unregistered.
            LogUtils.e("OplusFastScrollLayout","Maybe both are BaseActivity types", e);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow()");
        if (mSelfLayoutChangeListener != null) {
            removeOnLayoutChangeListener(mSelfLayoutChangeListener);
            mSelfLayoutChangeListener = null;
        }
        super.onDetachedFromWindow();
        if (mLauncher != null && mLauncher.getAppsView() != null && mLayoutChangeListener != null) {
            View facsView = mLauncher.getAppsView().getMainRecyclerView();
            if(facsView != null){
                facsView.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
            mLayoutChangeListener = null;
        }
        if (mFastScroller instanceof OplusCOUITouchSearchView) {
            ((OplusCOUITouchSearchView) mFastScroller).onDetachedFromWindow();
        }
        // A posted resize that runs after this returns early, because the scroller is now null.
        mFastScroller = null;
        mLauncher = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The scroller is looked up once after inflation. Until then, and after detach, resize
        // requests do nothing.
        mFastScroller = findViewById(R.id.coui_fast_scroller);
    }

    public void setOnTouchCallBack(TouchCallBack callBack){
        mTouchCallBack = callBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In drawer mode this layout takes every event, so children never see touches and
        // onTouchEvent decides where each one goes.
        if (mIsInDrawerContainer){
            return true;
        }
        if (ev != null) {
            // A move during the change from all apps to overview is claimed. mInterceptFastTouch
            // then makes onTouchEvent swallow the next event it receives.
            if (mLauncher != null && ev.getAction() == MotionEvent.ACTION_MOVE
                    && mLauncher.getStateManager().getLastState() == LauncherState.ALL_APPS
                    && mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
                mInterceptFastTouch = true;
                LogUtils.d(TAG," Need to close the search bar on non-drawer pages , intercept touch event. ");
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            // Cleared before forwarding. A forwarded up does not set it again, since only a down
            // or a move does.
            mIsInContinueEvent = false;
        }
        if (mIsInDrawerContainer && mFastScroller instanceof OplusCOUITouchSearchView) {
            // A touch counts as inside when its y lies between the scroller's top and bottom edges
            // inclusive, or when its x is negative.
            boolean insideScroller = ((event.getY() >= mFastScroller.getTop()) && (event.getY() <= mFastScroller.getBottom())) || (event.getX() < 0);
            // Compares the apps view's recorded should-scroll event time with this event's time. A
            // match sends the event to the default handling instead.
            boolean isScrollContainer = mLauncher != null && mLauncher.getAppsView() != null && mLauncher.getAppsView().getShouldScrollEventTime() == event.getEventTime();
            if (isScrollContainer) {
                if (LogUtils.isLoggableInfo()){
                    LogUtils.i(TAG, "do not open cluster when the touch down should scroll container.");
                }
            }
            if (mFastScroller.getVisibility() == VISIBLE && insideScroller &&
                    mLauncher != null && !mLauncher.isAllAppsViewInSelectState() && !isScrollContainer) {
                onDrawerContainTouch(event);
                return true;
            }
            return super.onTouchEvent(event);
        }
        // Consumes exactly one event after an intercepted move, then resets.
        if (mInterceptFastTouch){
            mInterceptFastTouch = false;
            return true;
        }
        return super.onTouchEvent(event);
    }
    private void onDrawerContainTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHasNotConsumeDownEvent = true;
        }

        // Works on a copy, so the original event keeps this layout's coordinates.
        MotionEvent ev = MotionEvent.obtain(event);
        int left = mFastScroller.getLeft();
        int top = mFastScroller.getTop();
        int bottom = mFastScroller.getBottom();

        // convert touch coordinate from this event coordinate to the scroller's coordinates
        ev.setLocation(event.getX() - left, event.getY() - top);
        // The bounds here are strict, so a touch exactly on the top or bottom edge is not passed
        // to the scroller, though the callback still fires.
        if ((event.getY() > top) && (event.getY() < bottom)) {
            // Down event is consumed by FastScroller to distinguish which view intercepts ActionDown.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mHasNotConsumeDownEvent = false;
            }
            // Example: a down above the scroller leaves the flag set. The first move inside the
            // band is then sent as a down so the scroller starts a gesture, and later moves pass
            // through unchanged.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && mHasNotConsumeDownEvent) {
                mHasNotConsumeDownEvent = false;
                ev.setAction(MotionEvent.ACTION_DOWN);
            }

            mFastScroller.onTouchEvent(ev);
        }

        if (mTouchCallBack != null){
            // Reports the copy's action, so a rewritten move is reported as a down.
            mTouchCallBack.onTouchEvent(ev.getAction(), ev.getRawX(), ev.getRawY());
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIsInContinueEvent = true;
        }
    }

    public boolean isInContinueEvent(){
        return mIsInContinueEvent;
    }

    public void isInDrawerContainer(boolean isIn){
        mIsInDrawerContainer = isIn;
    }

    private void scheduleApplyFastScrollerMargin() {
        if (mFastScroller != null) {
            // Posting defers the resize to the scroller's message queue, after the layout pass
            // that triggered it.
            mFastScroller.post(() -> applyFastScrollerMargin(this));
        }
    }

    public void updateFastScrollerMargin() {
        scheduleApplyFastScrollerMargin();
    }
}
