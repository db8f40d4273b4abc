package com.android.wm.shell.splitscreen.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;

import com.android.wm.shell.R;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.splitscreen.util.LogUtil;

/**
 * Shows a one-time split-screen hint tooltip over the task that sits at the top-left of the
 * screen; once shown and dismissed, a shared-preference flag stops it from appearing again.
 */
public class SplitTipsManager {
    private static final String TAG = "TipsManager";
    private static final int MSG_SHOW_SPLIT_TIPS = 1;
    private static final int MSG_HIDE_SPLIT_TIPS = 2;
    public static final String AUTO_SHOW_SPLIT_TIP = "split_tip";

    private Context mContext;
    private WindowManager mWM;
    private SplitTipsContainerView mTipsContainerView;
    private static SplitTipsManager sDefaultTipsManager;
    private COUIToolTips mTips;
    private int mTipsDerection;
    private Rect mBounds;
    private float mPositionX;
    private float mPositionY;
    private int mBarHeight;
    private String mText;
    private int mTaskId = -1;
    private boolean mShouldRecord = false;

    private PopupWindow.OnDismissListener mDismissListener = new TipsDismissListener();
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_SPLIT_TIPS:
                showTips();
                break;
            case MSG_HIDE_SPLIT_TIPS:
                hideTips();
                break;
            default:
                break;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.debugD(TAG, "TipsManager: onGlobalLayout");
                showTipsImpl();
            }
        };

    private SplitTipsManager(Context context) {
        mContext = context;
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Get the default tips instance.
     *
     * @param context the context for the window.
     * @return the default Instance for the SplitTipsManager.
     */
    public static SplitTipsManager getInstance(Context context) {
        synchronized (SplitTipsManager.class) {
            if (sDefaultTipsManager == null) {
                sDefaultTipsManager = new SplitTipsManager(context);
            }
            return sDefaultTipsManager;
        }
    }

    /**
     * Listen for layout of the tips container once it is attached to the window.
     */
    public void onAttachedToWindow() {
        if (mTipsContainerView != null && mTipsContainerView.getView() != null) {
            mTipsContainerView.getView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Called when the tips container leaves the window; only logs.
     */
    public void onDetachedFromWindow() {
        LogUtil.debugD(TAG, "onDetachedFromWindow");
    }

    /**
     * show the tip message.
     */
    public void showTips() {
        if (mTipsContainerView == null) {
            LogUtil.debugD(TAG, "showTips, mTipsContainerView need create");
            addTipsContainerView();
            computePosition(mBounds);
        } else {
            LogUtil.debugD(TAG, "showTips, mTipsContainerView != null, removeView");
            if (!mTips.isShowing()) {
                removeView();
            }
        }
    }

    /**
     * Show the tip message.
     *
     * @param leftTopTaskBounds the bounds of the leftTopTask.
     * @param rightTopTaskBounds the bounds of the rightTopTask.
     * @param leftTopTaskId the task id fo the left task.
     * @param rightTopTaskId the task id fo the right task.
     */
    public void showTipsIfNeed(Rect leftTopTaskBounds, Rect rightTopTaskBounds,
            int leftTopTaskId, int rightTopTaskId) {
        // The hint is only offered while the preference still holds 0, so once a dismissal records
        // 1 this method does nothing.
        if (!isFirstShow()) {
            return;
        }
        // Both bounds are checked, and the second match wins if both start at (0,0); if neither
        // does, mBounds keeps its earlier value, and nothing is posted while it is still null.
        if (isLeftOrTopBounds(leftTopTaskBounds)) {
            mBounds = leftTopTaskBounds;
            mTaskId = leftTopTaskId;
        }
        if (isLeftOrTopBounds(rightTopTaskBounds)) {
            mBounds = rightTopTaskBounds;
            mTaskId = rightTopTaskId;
        }
        if (mBounds == null) {
            return;
        }
        // Posting through mHandler moves the window work onto the handler's thread and runs it
        // after the current call returns.
        mHandler.sendEmptyMessage(MSG_SHOW_SPLIT_TIPS);
    }

    /**
     * Hide the tip message.
     */
    public void hideTips() {
        try {
            if (mTipsContainerView != null) {
                LogUtil.debugD(TAG, "hideTips final dismiss caller"
                        + Log.getStackTraceString(new Throwable()));
                // Unless a dismissal should be recorded, the listener is cleared first so this
                // dismiss() does not go through tipsDismiss() and mark the hint as shown.
                if (!mShouldRecord) {
                    mTips.setOnDismissListener(null);
                }
                mTips.dismiss();
                deleteTipsContainerView();
            }
        } catch (Exception e) {
            LogUtil.debugE(TAG, "hideTips error, e = " + e);
            deleteTipsContainerView();
        }
    }

    /**
     * Hide the tip message.
     * if the tip show the first time is true.
     */
    public void hideTipsIfNeed(boolean record) {
        // Only acts while the hint has not yet been recorded; with record set, the flag is written
        // before the hide message is posted.
        if (isFirstShow()) {
            mShouldRecord = record;
            if (record) {
                recordSharedPrefenceData(AUTO_SHOW_SPLIT_TIP, 1);
            }
            mHandler.sendEmptyMessage(MSG_HIDE_SPLIT_TIPS);
        }
    }

    /**
     * Store an int value in the default shared preferences.
     *
     * @param keyName the key value for the sharedPreference.
     * @param value the value to store.
     */
    public void recordSharedPrefenceData(String keyName, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(keyName, value);
        // commit() writes synchronously, so the flag is on disk before the hide is posted.
        editor.commit();
    }

    /**
     * add view for the tipsContainer.
     */
    private void addTipsContainerView() {
        createView();
        LogUtil.debugD(TAG, "TipsContainerView addView");
        if (mTipsContainerView != null) {
            // The container is added to the window manager here; its global layout listener,
            // registered in onAttachedToWindow, later calls showTipsImpl.
            mWM.addView(mTipsContainerView.getView(), mTipsContainerView.getWindowParams());
        }
    }

    /**
     * Set the bar height value for the bar position.
     *
     * @param height the height of the bar.
     */
    public void setBarHeight(int height) {
        mBarHeight = height;
    }

    /**
     * Create view for the tips container.
     *
     * @return view the TipsContainer view.
     */
    private SplitTipsContainerView createView() {
        mTips = new COUIToolTips(mContext);
        mTips.setOnDismissListener(mDismissListener);
        mTipsContainerView = new SplitTipsContainerView(mContext);
        mTipsContainerView.setTipsManager(this);
        LogUtil.debugD(TAG, "TipsContainerView createView start" + mTipsContainerView);
        return mTipsContainerView;
    }

    /**
     * Show tips implement.
     */
    public void showTipsImpl() {
        // The tooltip is only shown on the inner screen and not in pocket studio mode; otherwise
        // the container stays added without a tooltip.
        if (!DisplayFoldObserver.getInstance().isInnerScreen()) {
            LogUtil.debugD(TAG, "showTipsImpl return if fold");
            return;
        }
        if (ReflectionHelper.FlexibleWindowManager_isInPocketStudio(0)) {
            LogUtil.debugD(TAG, "showTipsImpl return if in pocket studio");
            return;
        }
        if (null == mTipsContainerView) {
            return;
        }
        mTips.setContent(mText);
        if (mTipsContainerView.getTipsView() != null) {
            mTips.showWithDirection(mTipsContainerView.getTipsView(), mTipsDerection);
            LogUtil.debugD(TAG, "showTipsImpl");
        }
    }

    /**
     * Places the tooltip anchor at the horizontal centre of the task, 80% of the bar height below
     * its top; for bounds left 0, top 0, width 1000 and a bar height of 50 that gives (500, 40).
     */
    private void computePosition(Rect mTaskBounds) {
        if (mTipsContainerView == null) {
            LogUtil.debugD(TAG, "mTipsContainerView null, computePosition error");
        }

        mText = mContext.getString(R.string.oplus_split_control_bar_hint);

        setPosition(mTaskBounds.width() / 2 + mTaskBounds.left,
                mTaskBounds.top + mBarHeight * 0.8f);
        mTipsDerection = 128;
    }

    private boolean isFirstShow() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(AUTO_SHOW_SPLIT_TIP, 0)
                == 0;
    }

    /**
     * A task counts as left or top when its bounds start at the screen origin (0,0).
     */
    private boolean isLeftOrTopBounds(Rect taskBounds) {
        return taskBounds.left == 0 && taskBounds.top == 0;
    }

    private void setPosition(float xPosition, float yPosition) {
        mPositionX = xPosition;
        mPositionY = yPosition;
        if (mTipsContainerView != null) {
            mTipsContainerView.getTipsView().setX(mPositionX);
            mTipsContainerView.getTipsView().setY(mPositionY);
        }
    }

    private void deleteTipsContainerView() {
        LogUtil.debugD(TAG, "TipsContainerView removeView");
        if (mTipsContainerView != null && mTipsContainerView.getTipsView() != null
                && mTipsContainerView.getTipsView().isAttachedToWindow()) {
            mTipsContainerView.getTipsView().removeAllViews();
        }
        removeView();

    }

    /**
     * Runs when the tooltip is dismissed through the listener: it marks the hint as shown for
     * good, then tears the window down.
     */
    private void tipsDismiss() {
        mShouldRecord = true;
        recordSharedPrefenceData(AUTO_SHOW_SPLIT_TIP, 1);
        hideTips();
    }

    /**
     * Remove the view
     */
    private void removeView() {
        if (mTipsContainerView == null) {
            return;
        }
        LogUtil.debugD(TAG, "removeView() WM removes view : " + mTipsContainerView.getView());
        // The container is removed from the window manager and the layout listener is detached, so
        // showTipsImpl is not triggered by later layouts.
        mWM.removeView(mTipsContainerView.getView());
        mTipsContainerView.getTipsView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(mGlobalLayoutListener);
        mTipsContainerView = null;
    }

    /**
     * Records the tip as shown and hides it when the tooltip is dismissed.
     */
    private class TipsDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            tipsDismiss();
        }
    }
}
