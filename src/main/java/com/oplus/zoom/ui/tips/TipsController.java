/*
 * Shows one-time onboarding tips for the zoom window, keeping a separate record for each user, and
 * shows only one tip at a time. Each tip is shown only while its SharedPreferences status, keyed
 * by name plus the current user id, is 0, and showing it stores 1. showTipsOnZoomWindowShow picks
 * the first step. When a tip goes away, its listener starts the next one: handle tip to scale tip
 * to flexible long-click tip to snack bar, simple mode tip to flexible tip, or mini tip to mini
 * gesture close tip. hideAllTipsView sets mHideAllTips, which blocks those chained steps until the
 * next window show.
 */
package com.oplus.zoom.ui.tips;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.wm.shell.common.ShellExecutor;
import com.oplus.flexible.ScreenUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.util.OplusActivityManagerWrapper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomSettingsObserver;
import com.oplus.zoom.ui.ZoomUiManager;
import com.oplus.zoom.ui.common.UiLogUtils;
import com.oplus.zoom.ui.common.ZoomSharedPrefHelper;

import java.util.concurrent.Executor;

/**
 * A tips controller to judge which tips is shown
 */
public class TipsController {
    private static final String TAG = "Tips";
    private Context mContext;
    private ZoomUiManager mUiManager;
    /**
     * Tied to the main looper in initManager, it delivers WHAT messages whose obj is the
     * ZoomPositionInfo for a delayed flexible long-click tip.
     */
    private Handler mHandler;

    /**
     * Message code for the delayed flexible tip, so removeMessages(WHAT) cancels every pending
     * one.
     */
    private static final int WHAT = 1;
    private TipsManager mHandleTipsManager;
    private TipsManager mFlexibleLongClickManager;
    private SnackBarManager mSnackBarManager;
    private ToastManager mToastManager;
    private TipsManager mScaleTipsManager;
    private TipsManager mMiniTipsManager;
    private TipsManager mSimpleModeTipsManager;
    
    private int mIsTipsViewShowing = 0; //Is showing tips view
    private boolean mIsNeedShowGestureTips = false; // need show mini gesture tips
    private TipsManager mMiniGestureCloseTipsManager;
    /**
     * Read again on each window show and added to the end of every preference key, so tip status
     * is kept per user.
     */
    private int mCurrentUserId;
    private boolean mIsMini;
    /**
     * Set by hideAllTipsView and cleared on window show and in showTipsView; while it is true,
     * showScaleTips, showFlexibleLongClickTip and showMiniGestureCloseTips return without showing
     * anything.
     */
    private boolean mHideAllTips = false;

    private Executor mMainExecutor = null;

    public TipsController(Context context, Handler handler, ZoomUiManager uiManager, ShellExecutor executor) {
        mContext = context;
        mUiManager = uiManager;
        initManager(context);
        mMainExecutor = mContext.getMainExecutor();
    }

    /**
     * Builds a new handler and a new set of managers and rewires their listeners; it runs from the
     * constructor, on user switch and on UI style change, and the show paths rely on the managers
     * it creates.
     */
    public void initManager(Context context) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only WHAT messages that carry a ZoomPositionInfo lead to a tip, which is shown
                // without force, so the running-task check still applies.
                if (msg != null && msg.what == WHAT) {
                    Object obj = msg.obj;
                    if (obj instanceof ZoomPositionInfo) {
                        showFlexibleLongClickTip((ZoomPositionInfo) obj);
                    }
                }
            }
        };

        mHandleTipsManager = new TipsManager(context);
        mScaleTipsManager = new TipsManager(context);
        mMiniTipsManager = new TipsManager(context);
        mSimpleModeTipsManager = new TipsManager(context);
        mSnackBarManager = new SnackBarManager(this,context);
        mToastManager = new ToastManager(context);
        initFlexibleTips(context);
        mMiniGestureCloseTipsManager = new TipsManager(context);
        // The handle tip going away moves straight to the scale tip, with force set so any
        // flexible tip that follows is shown at once instead of after the delay.
        mHandleTipsManager.setTipsChangeListener(info -> {
            //handle tips gone,show scale tips
            UiLogUtils.d(TAG,"mHandleTipsManager gone");
            showScaleTips(info,true);
        });
        
        mScaleTipsManager.setTipsChangeListener(info -> {
            //scale tips gone,show flexible long tips or snack bar
            UiLogUtils.d(TAG,"mScaleTipsManager gone");
            // The flexible tip comes next only if pocket studio is supported, the device is
            // unfolded and a running non-zoom task exists whose activity type is not 2; if any
            // check fails, the snack bar is shown directly.
            if (ReflectionHelper.FlexibleWindowManager_isSupportPocketStudio(mContext)
                    && !ScreenUtils.getInstance().isFolded()) {
                if(mFlexibleLongClickManager != null){
                    ActivityManager.RunningTaskInfo runningTask = OplusActivityManagerWrapper.getInstance().getRunningTaskWithoutZoom();
                    UiLogUtils.d(TAG,"mScaleTipsManager runningTask:"+runningTask+",info:"+info);
                    if(runningTask != null && runningTask.getActivityType() != 2){
                        showFlexibleLongClickTip(info,true);
                        return;
                    }
                }
            }
            mSnackBarManager.showSnackBar();
        });

        // The gesture close tip follows only when the latest showMiniTipsOnZoomWindowShow call
        // asked for it.
        mMiniTipsManager.setTipsChangeListener(info -> {
            //mini tips gone,need show mini gesture close tips
            if (mIsNeedShowGestureTips) {
                showMiniGestureCloseTips(info);
            }
        });

        // Shown without force, so showFlexibleLongClickTip makes its own running-task check.
        mSimpleModeTipsManager.setTipsChangeListener(info -> {
            //simple mode tips gone,show flexible long tips
            UiLogUtils.d(TAG,"mSimpleModeTipsManager gone");
            showFlexibleLongClickTip(info);
        });
    }

    private void initFlexibleTips(Context context) {
        //init flexible tips
        ScreenUtils.getInstance().initAndRegisterFoldingModeChangeObserver(context.getApplicationContext());
        mFlexibleLongClickManager = new TipsManager(context);
        mFlexibleLongClickManager.setTipsChangeListener(info -> {
            //flexible long click tips gone,show snack bar
            UiLogUtils.d(TAG,"mFlexibleLongClickManager gone");
            mSnackBarManager.showSnackBar();
        });
    }

    /**
     * Rebuilding is enough, since the user id is read again at the next window show.
     */
    public void onUserSwitch(int newUserId) {
        initManager(mContext);
    }

    public void setIsTipsViewShowing(int flag) {
        mIsTipsViewShowing = flag;
    }

    public void showMiniTipsOnZoomWindowShow(ZoomPositionInfo info, boolean isMini, boolean isNeedShowGestureTips) {
        mIsNeedShowGestureTips = isNeedShowGestureTips;
        showTipsOnZoomWindowShow(info, isMini);
    }

    /**
     * show tips on zoom window show
     */
    public void showTipsOnZoomWindowShow(ZoomPositionInfo info, Boolean isMini) {
        // mHideAllTips is reset so a hide from the previous window does not block this window's
        // chain.
        mCurrentUserId = ActivityManager.getCurrentUser();
        mIsMini = isMini;
        mHideAllTips = false;
        if (!isMini) {
            mHideAllTips = false;
            // In simple mode the handle and scale tips are skipped: the simple mode tip shows on
            // first use, and after that only the delayed flexible tip is tried.
            if(ZoomSettingsObserver.getInstance().getSimpleModeEnable()){
                int simpleModeStatus = ZoomSharedPrefHelper.getInt(mContext, "simple_mode_tip_" + mCurrentUserId, 0);
                if (simpleModeStatus == 0) {//not shown yet
                    UiLogUtils.d(TAG, "showSimpleModeTip");
                    showTipsView(info, 101, mSimpleModeTipsManager);
                    return;
                }
                showFlexibleLongClickTipDelay(info);
                return;
            }

            // For example, on the first show the status is 0, so flag 100 is shown and 1 is
            // stored; on the next show the status is 1 and the scale step runs. Any other value
            // goes straight to the delayed flexible tip.
            int handleLongPressTipStatus = ZoomSharedPrefHelper.getInt(mContext, "handle_tip_" + mCurrentUserId, 0);
            if (handleLongPressTipStatus == 0) {
                UiLogUtils.d(TAG, "showTipsOnZoomWindowShow TIP_HANDLE_LONG_PRESS");
                showTipsView(info, 100, mHandleTipsManager);
            } else if (handleLongPressTipStatus == 1) {
                UiLogUtils.d(TAG, "showTipsOnZoomWindowShow showScaleTips");
                showScaleTips(info, false);
            } else {
                showFlexibleLongClickTipDelay(info);
                return;
            }
        } else {
            showMiniTip(info);
        }
    }

    /**
     * Clearing the queue first means repeated calls within 300 ms leave only the latest position
     * pending.
     */
    private void showFlexibleLongClickTipDelay(ZoomPositionInfo info) {
        mHandler.removeMessages(WHAT);
        Message msg = Message.obtain();
        msg.obj = info;
        msg.what = WHAT;
        mHandler.sendMessageDelayed(msg, 300);
    }

    private void showFlexibleLongClickTip(ZoomPositionInfo info) {
        showFlexibleLongClickTip(info, false);
    }

    //mini window: first show mini tip, then mini gesture close tips
    private void showMiniTip(ZoomPositionInfo info) {
        int miniTipStatus = ZoomSharedPrefHelper.getInt(mContext, "mini_tip_" + mCurrentUserId, 0);
        if (miniTipStatus == 0) {
            UiLogUtils.d(TAG, "showMiniTips");
            showTipsView(info, 103, mMiniTipsManager);
        } else {
            if (mIsNeedShowGestureTips) {
                showMiniGestureCloseTips(info);
            } else {
                // Once no mini tip is due, the normal-window tips are removed, including a
                // flexible tip still waiting in the handler.
                if (mFlexibleLongClickManager != null) {
                    mHandler.removeMessages(WHAT);
                    mFlexibleLongClickManager.hideTips();
                }
                if (mScaleTipsManager != null) {
                    mScaleTipsManager.hideTips();
                }
            }
        }
    }

    /**
     * Runs only for a normal window that has not been hidden.
     */
    private void showScaleTips(ZoomPositionInfo info, boolean isNeedShowFlexibleTipForce) {
        if(mHideAllTips || mIsMini){
            UiLogUtils.d(TAG, "call last tip hide, dont show");
            return;
        }
        int sharpHoverCompatibilityTipStatus = ZoomSharedPrefHelper.getInt(mContext, "scale_tip_" + mCurrentUserId, 0);
        if (sharpHoverCompatibilityTipStatus == 0) {
            showTipsView(info, 102, mScaleTipsManager);
        } else {
            // The scale tip was seen before, so its manager only gets the new position, and the
            // chain moves on to the flexible tip: at once when called from the handle tip's
            // listener, otherwise after the delay.
            mScaleTipsManager.updateZoom(info);
            if(isNeedShowFlexibleTipForce){
                showFlexibleLongClickTip(info);
            }else{
                showFlexibleLongClickTipDelay(info);
            }
        }
    }

    //mini window: second show mini gesture close tips
    private void showMiniGestureCloseTips(ZoomPositionInfo info) {
        // This tip belongs to the mini window only, and nothing follows it in the chain.
        if (mHideAllTips || !mIsMini) {
            UiLogUtils.d(TAG, "call last tip hide, dont show gesture close tips");
            return;
        }
        int miniGestureCloseTipStatus = ZoomSharedPrefHelper.getInt(mContext, "mini_gesture_close_tip_" + mCurrentUserId, 0);
        if (miniGestureCloseTipStatus == 0) { //not shown yet
            UiLogUtils.d(TAG, "showMiniGestureCloseTips");
            showTipsView(info, 105, mMiniGestureCloseTipsManager);
        }
    }

    private void showFlexibleLongClickTip(ZoomPositionInfo info,boolean isShowForce) {
        if (mHideAllTips || mIsMini) {
            UiLogUtils.d(TAG, "showFlexibleLongClickTip mHideAllTips:"+mHideAllTips+",mIsMini:"+mIsMini);
            return;
        }

        if (ReflectionHelper.FlexibleWindowManager_isSupportPocketStudio(mContext)
                && !ScreenUtils.getInstance().isFolded()) {
            int flexibletipStatus = ZoomSharedPrefHelper.getInt(mContext, "flexible_long_tip_" + mCurrentUserId, 0);
            // The forced path skips the running-task query because the scale listener already made
            // it, but it still shows only while the status is 0.
            if (isShowForce) {
                if (flexibletipStatus == 0) {
                    UiLogUtils.d(TAG, "showFlexibleLongClickTip isShowForce");
                    showTipsView(info, 104, mFlexibleLongClickManager);
                }
            } else {
                if(flexibletipStatus != 0) {
                    UiLogUtils.d(TAG, "showFlexibleLongClickTip has shown");
                    return;
                }
                ActivityManager.RunningTaskInfo runningTask = OplusActivityManagerWrapper.getInstance().getRunningTaskWithoutZoom();
                UiLogUtils.d(TAG, "showFlexibleLongClickTip runningTask:" + runningTask+",info:"+info);
                if(runningTask != null && runningTask.getActivityType() != 2){
                    UiLogUtils.d(TAG, "showFlexibleLongClickTip");
                    showTipsView(info, 104, mFlexibleLongClickManager);
                }
            }
        } else {
            UiLogUtils.d(TAG, "showFlexibleLongClickTip ignore");
        }
    }

    /**
     * The only place a tip is shown; it records the tip in mIsTipsViewShowing and stores its
     * status as 1 so it is not offered again.
     */
    private void showTipsView(ZoomPositionInfo info, int tipsFlag, TipsManager tipsManager) {
        if (tipsManager == null) {
            return;
        }
        // Asking again for the tip already on screen changes nothing.
        if (mIsTipsViewShowing == tipsFlag) {
            UiLogUtils.w(TAG, "is tip view showing on zoom show");
        } else {
            // hideAllTipsView sets mHideAllTips to true, so it is cleared right after; otherwise
            // the tips chained from this one would be blocked.
            hideAllTipsView();
            mHideAllTips = false;
            UiLogUtils.d(TAG, "showTipsView:" + info + " flag :" + tipsFlag);
            setIsTipsViewShowing(tipsFlag);
            tipsManager.showTips(info, tipsFlag);
            // Flags 100 to 105 map to the same preference keys that the show methods read.
            if (tipsFlag == 101) {
                ZoomSharedPrefHelper.putInt(mContext, "simple_mode_tip_" + mCurrentUserId, 1);
            } else if (tipsFlag == 100) {
                ZoomSharedPrefHelper.putInt(mContext, "handle_tip_" + mCurrentUserId, 1);
            } else if (tipsFlag == 102) {
                ZoomSharedPrefHelper.putInt(mContext, "scale_tip_" + mCurrentUserId, 1);
            } else if (tipsFlag == 103) {
                ZoomSharedPrefHelper.putInt(mContext, "mini_tip_" + mCurrentUserId, 1);
            } else if (tipsFlag == 104) {
                ZoomSharedPrefHelper.putInt(mContext, "flexible_long_tip_" + mCurrentUserId, 1);
            } else if (tipsFlag == 105) {
                ZoomSharedPrefHelper.putInt(mContext, "mini_gesture_close_tip_" + mCurrentUserId, 1);
            }
        }
    }

    public void updateUiStyle(Configuration newConfig) {
        // rebuild the tips managers so they pick up the new ui style
        mMainExecutor.execute(() -> initManager(mContext));
    }

    public void showCompatibilityToast(int tips, int duration, String compatibilityContent, String pkgName, Bundle bundle) {
        // Posted to the main executor so callers on other threads can request the toast.
        mMainExecutor.execute(() ->
            mToastManager.showCompatibilityToast(tips,duration,compatibilityContent,pkgName,bundle)
        );
    }

    public void dismissSnackBar() {
        if(mSnackBarManager != null) {
            mMainExecutor.execute(() -> mSnackBarManager.dismissSnackBar());
        }
    }

    /**
     * Hides every tip, cancels a pending delayed flexible tip and blocks chained tips until the
     * next window show or showTipsView call.
     */
    public void hideAllTipsView() {
        // With nothing recorded as showing, it returns early, leaving mHideAllTips and any pending
        // message as they were.
        if (mIsTipsViewShowing == 0) {
            return;
        }
        // The flexible manager is left out of this check and tested on its own below.
        if (mHandleTipsManager == null || mScaleTipsManager == null || mSimpleModeTipsManager == null || mMiniTipsManager == null || mMiniGestureCloseTipsManager == null) {
            UiLogUtils.w(TAG, "hideAllTipsView error, manager null");
            return;
        }
        UiLogUtils.d(TAG, "hideAllTipsView");
        mHideAllTips = true;
        mHandleTipsManager.hideTips();
        mScaleTipsManager.hideTips();
        mMiniTipsManager.hideTips();
        mSimpleModeTipsManager.hideTips();
        if(mFlexibleLongClickManager != null){
            mHandler.removeMessages(WHAT);
            mFlexibleLongClickManager.hideTips();
        }
        mMiniGestureCloseTipsManager.hideTips();

        setIsTipsViewShowing(0);
    }

    public ZoomUiManager getUiManager() {
        return mUiManager;
    }
}
