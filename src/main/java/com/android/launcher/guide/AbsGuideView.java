/*
 * Base LinearLayout for launcher guide screens. After inflation it calls the subclass's initViews.
 * finishGuide detaches the view from its parent, calls the subclass's release, and then passes the
 * end reason string to the OnGuideFinishCallback. interrupt is one route into finishGuide, with a
 * reason such as one of the INTERRUPT_BY constants. setInsets does nothing, so window insets do
 * not change this view's layout.
 */
package com.android.launcher.guide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.common.util.ExceptionLogger;
import com.android.launcher3.Insettable;
import com.android.launcher3.LauncherState;
import com.oplus.basecommon.log.LogUtils;

public abstract class AbsGuideView extends LinearLayout implements Insettable {
    private static final String TAG = "AbsGuideView";
    /**
     * These are reason strings passed to finishGuide and forwarded unchanged to onGuideFinished.
     */
    public static final String INTERRUPT_BY_BACK_KEY = "back_key";
    public static final String INTERRUPT_BY_HOME_KEY = "home_key";
    public static final String INTERRUPT_BY_OTHER_CASE = "other_case";
    public static final String INTERRUPT_BY_ON_PAUSE = "on_pause";
    public static final String CLICK_OK_OR_X = "click_ok_or_x";
    static final int SHOW_VIDEO_VIEW_DELAY = 200;
    static final float NEAR_PLAY_FINISH = 0.98f;

    private OnGuideFinishCallback mOnGuideFinishCallback;

    public AbsGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 空的点击监听，使整个引导视图可点击
        this.setOnClickListener(view -> onViewClick(view));
    }

    /**
     * Does nothing, so clicks on the view, and calls through handleViewClick, have no effect
     * beyond being consumed.
     */
    private static void onViewClick(View view) {

    }

    public void setOnGuideFinishCallback(OnGuideFinishCallback callback) {
        mOnGuideFinishCallback = callback;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs only when the view comes from inflation, after its children exist, so
        // subclasses can look up child views there.
        initViews();
    }

    @Override
    public void setInsets(Rect insets) {

    }

    /**
     * 执行guide view中的释放资源
     */
    public abstract void release();

    /**
     * 完成guide，移除guideView，如果父视图不为null的话。
     * 同时做相应的释放工作
     */
    public void finishGuide(String eventId) {
        try {
            ViewGroup parentView = (ViewGroup) this.getParent();
            if (parentView != null) {
                parentView.removeView(this);
                LogUtils.d(TAG, "finishGuide: removeView.");
            } else {
                LogUtils.i(TAG, "finishGuide: parentView is null!");
            }

            // release sits inside the try, so an exception from removeView skips release but is
            // logged rather than thrown.
            release();

        } catch (Exception e) {
            ExceptionLogger.logException("finishGuide exception: ", AbsGuideView.TAG, e);
        }

        // Because this is outside the try, the callback still fires when removal or release
        // failed.
        if (mOnGuideFinishCallback != null) {
            mOnGuideFinishCallback.onGuideFinished(eventId);
        }
    }

    /**
     * 显示view
     *
     * @return true if show the view
     */
    public abstract boolean showInState(LauncherState state);

    /**
     * Guide view的初始化
     */
    public abstract void initViews();

    /**
     * 打断启动引导
     *
     * @param reason 主动被打断的原因
     */
    public void interrupt(String reason) {
        // Same as finishGuide; subclasses can override it to react to interruption separately.
        finishGuide(reason);
    }

    /**
     * 视图被点击时调用
     */
    public static void handleViewClick(View view) {
        onViewClick(view);
    }

    public interface OnGuideFinishCallback {
        /**
         * 结束guide后的回调
         *
         * @param eventId guide结束的事件id
         */
        void onGuideFinished(String eventId);
    }
}
