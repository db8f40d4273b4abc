/*
 * Base view for one gesture-guide page. It stores the state passed to init and calls the
 * subclass's initViews once inflation ends. A finished gesture is forwarded to the registered
 * listener. The lifecycle hooks are empty here, so subclasses override only what they need, and
 * every touch that reaches the page is consumed.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.oplus.basecommon.log.LogUtils;

public abstract class AbsSideSlipGesturesGuideView extends RelativeLayout {
    protected final String TAG = getClass().getSimpleName();
    protected SideSlipGesturesGuideListener mListener;
    protected int mCurrentState = 0;
    protected Context mContext;

    public AbsSideSlipGesturesGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void init(int currentState) {
        mCurrentState = currentState;
    }

    public void onBackPressed() {

    }

    public abstract void initViews();

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the children are inflated, so findViewById inside initViews can find
        // them.
        initViews();
    }

    public void onGestureFinished() {
        if (mListener != null) {
            mListener.startUsingSideSlipGestures();
        }
    }

    public void onPageFinished() {
        LogUtils.d("GesturesGuide", TAG, "onPageFinished");
    }

    public void onResume() {

    }

    public void onStop() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setGestureGuideListener(SideSlipGesturesGuideListener listener) {
        mListener = listener;
    }
}
