/*
 * A FrameLayout that inflates split_tips_container, keeps its tips child and builds the overlay
 * window parameters returned by getWindowParams. Attach and detach events are forwarded to the
 * SplitTipsManager given through setTipsManager. After a detach the manager reference is dropped,
 * so it must be set again to receive later callbacks.
 */
package com.android.wm.shell.splitscreen.tips;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.wm.shell.R;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.SplitScreenUtils;

public class SplitTipsContainerView extends FrameLayout {
    private static final String TAG = "TipsContainerView";
    // 上下文
    private Context mContext;
    // Tips视图
    private FrameLayout mTipsView;
    // TipsManager
    private SplitTipsManager mTipsManager;
    // WindowParam
    private WindowManager.LayoutParams mWindowParams;

    public SplitTipsContainerView(Context context) {
        super(context);
        mContext = context;
        init(mContext);
        initLayoutParam();
    }

    public FrameLayout getTipsView() {
        return mTipsView;
    }

    public View getView() {
        return this;
    }

    /**
     * 获取当前container的windowParam
     *
     * @return mWindowParams
     */
    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    public void init(Context context) {
        inflate(context, R.layout.split_tips_container, this);
        mTipsView = this.findViewById(R.id.tips_base_pixel);
        // Copies the inflated layout params into FrameLayout params so that a gravity can be set
        // on them.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                mTipsView.getLayoutParams());
        // END in RTL layouts and START otherwise both resolve to the left edge, which the screen
        // coordinates that SplitTipsManager passes to setX are measured from.
        lp.gravity = SplitScreenUtils.isLayoutDirectionRtl() ? Gravity.END : Gravity.START;
        mTipsView.setLayoutParams(lp);
    }

    public void initLayoutParam() {
        // An application overlay window. The flags keep it from taking focus or touches, so input
        // reaches the windows beneath.
        mWindowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mWindowParams.flags |= (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.privateFlags |= 0x10;
        mWindowParams.setTitle("SplitTipsContainer");
    }

    @Override
    public void onAttachedToWindow() {
        LogUtil.debugD(TAG, "onAttachedWindow");
        super.onAttachedToWindow();
        // A manager set only after the attach gets no attach callback.
        if (mTipsManager != null) {
            mTipsManager.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTipsManager != null) {
            mTipsManager.onDetachedFromWindow();
            // Cleared after forwarding, so setTipsManager must be called again before the next
            // attach.
            mTipsManager = null;
        }
    }

    public void setTipsManager(SplitTipsManager manager) {
        mTipsManager = manager;
    }
}
