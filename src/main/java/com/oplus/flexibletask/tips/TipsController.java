/*
 * Decides when to show, and shows, one-time guidance tips for the flexible task window, a bottom
 * dialog for choosing between button and gesture mode, and a notification that points to a
 * community article. Task-state changes arrive through showTipsInFlexibleTaskIfNeed. It picks a
 * tip from the new state, the previous state and per-user shared-preference flags, then hands that
 * tip to one of several TipsManager instances or to the LingGuang tips manager. Before any tip is
 * shown, hideAllTipsView clears every tip. mIsTipsViewShowing, mHideAllTips and
 * mLastFlexibleTaskState are the state these paths share. Clicks on the notification come back
 * through the static NotificationClickReceiver and a weak reference to the last constructed
 * controller.
 */
package com.oplus.flexibletask.tips;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.wm.shell.R;
import com.coloros.operationmanual.sdk.OperationManualHelper;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.flexibletask.common.FlexibleTaskPositionInfo;
import com.oplus.flexibletask.common.FlexibleTaskSharedPrefHelper;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomInsetsController;
import com.oplus.zoom.common.ZoomSettingDispatcher;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 提示管理
 */
public class TipsController implements ZoomSettingDispatcher.CallbackListener, ZoomInsetsController.ImePositionListener,
        FlexibleUtils.NotificationClickListener {
    /**
     * 点击微体验的最大次数值
     */
    private static final int Max_FLEXIBLE_COUNT = 49;
    private static final String TAG = "TipsController";
    /**
     * Heights in dp for the mode-choice animation views; adjustParamForAnimView converts them to
     * pixels (pad, unfolded fold, other devices).
     */
    private static final int ANIM_VIEW_HEIGHT = 240;
    private static final int ANIM_VIEW_HEIGHT_FOLD = 179;
    private static final int ANIM_VIEW_HEIGHT_PAD = 178;
    /**
     * The two values of the "setting_zoom_simple_mode" system setting that this class reads and
     * writes; when the setting is missing it reads the default 1, which is gesture mode.
     */
    private static final int FLEXIBLE_BUTTON_MODE = 0;
    private static final int FLEXIBLE_GESTURE_MODE = 1;
    private static final String FREEFORM_RECOMMEND_TAG = "FZTJ0051";
    /**
     * Notification channel id; createChannel creates it once and reuses it after that.
     */
    private static final String FLEXIBLE_CHANNEL = "FLEXIBLE";
    /**
     * The child and the group summary notifications are both posted under this tag, with ids 1 and
     * 0.
     */
    private static final String NOTIFICATION_TAG = "FLEXIBLE_USAGE_GUIDE";
    private static final String COMMUNITY_GROUP = "community";
    private static final String OPPO_COMMUNITY = "com.oppo.community";
    private static final String COMMUNITY_URI =
            "opluscommunity://www.community.com/detail?article_id=402473478";
    private static final String COMMUNITY_URI_NEW =
            "opluscommunity://www.community.com/detail?article_id=402639046";
    private static final String COMMUNITY_KEY = "community";
    /**
     * Extra keys that pass the activity intent and the user id from the notification's
     * PendingIntent to NotificationClickReceiver.
     */
    private static final String NOTIFICATION_ACTIVITY_KEY = "notification_activity";
    private static final String NOTIFICATION_USERID_KEY = "notification_userid";
    /**
     * Written after the notification is posted; the key has no user id suffix, unlike the other
     * preference keys here.
     */
    private static final String FLEXIBLE_FIRST_EXIT = "FlexibleFirstExit";
    /**
     * When a task's top activity belongs to this package, isAppLock suppresses all tips for that
     * task.
     */
    private static final String PACKAGE_SAFECONTROL_APP = "com.oplus.safecenter";

    private final Context mContext;
    private final android.os.Handler mMainHandler;
    /**
     * Type id of the tip currently shown (for example 102 or 105), or 0 when none is shown;
     * showTipsView and showLingGuangTipsView skip a request whose type equals it.
     */
    private int mIsTipsViewShowing = 0;
    /**
     * True after hideAllTipsView runs and until a tip is shown again; showTipsInFlexibleTaskIfNeed
     * reads it so it does not hide tips that are already hidden.
     */
    private boolean mHideAllTips = false;
    /**
     * The last flexible-task view state that was handled; a repeated state is ignored, and state 4
     * as the previous state triggers the fling-to-float tip.
     */
    private int mLastFlexibleTaskState = 0;
    private int mCurrentUserId;
    /**
     * Cached value of the simple-mode setting, refreshed from Settings before each decision; the
     * dialog's positive button compares it with mNextFreeformMode.
     */
    private int mCurrentMode = FLEXIBLE_GESTURE_MODE;
    /**
     * Static so the static NotificationClickReceiver can reach a controller. The reference is
     * weak, so the receiver does not keep the controller alive.
     */
    private static WeakReference<FlexibleUtils.NotificationClickListener> sListenerRef;
    /**
     * Fetched lazily in showNotification; createChannel depends on it being set first.
     */
    private NotificationManager mNotificationManager;

    private FlexibleTaskLingGuangTipsManager mFlexibleTaskLingGuangTipsManager;

    /**
     * Mode picked in the dialog's radio group; starts as gesture mode to match the gesture button
     * that is checked by default.
     */
    private int mNextFreeformMode = FLEXIBLE_GESTURE_MODE;
    private Dialog mModeChooseBottomDialog = null;

    /**
     * The tip managers are created before the controller registers for settings and IME callbacks,
     * so hideAllTipsView finds them non-null when a callback arrives. The controller also becomes
     * the static notification-click listener.
     */
    public TipsController(Context context, android.os.Handler mainHandler) {
        mContext = context;
        mCurrentUserId = ActivityManager.getCurrentUser();
        mMainHandler = mainHandler;
        initManager(context);
        ZoomSettingDispatcher.getInstance().addCallbackListener(this);
        ZoomInsetsController.getInstance().addImePositionListener(this);
        mFlexibleTaskLingGuangTipsManager = new FlexibleTaskLingGuangTipsManager(context, mainHandler);
        setClickListener(this);
    }

    /**
     * Becomes true after the first handled entry into state 2, so the mini gesture-close tip can
     * appear only from the second such entry onward within this instance.
     */
    private boolean mHaveShowMini = false;

    private boolean mHaveFlingToFloat = false;

    /**
     * There is one TipsManager per tip type, so each tip has its own view; hideAllTipsView hides
     * them all together.
     */
    private TipsManager mMiniTipsManager;

    private TipsManager mMiniGestureCloseTipsManager;

    private TipsManager mFlingToFloatTipsManager;

    private TipsManager mNormalLowerHandleTipsManager;

    private TipsManager mDragToFloatTipsManager;

    private TipsManager mDoubleTapSwitchAppTipsManager;

    /**
     * Picks the animation resources and height for three device classes. The tablet check runs
     * first, then an unfolded fold device that is not a flip, then the default. Both animations
     * loop forever and get the same pixel height, for example 240 dp through dip2px on a phone.
     */
    private void adjustParamForAnimView(EffectiveAnimationView buttonModeAnim, EffectiveAnimationView gestureModeAnim) {
        int buttonModeAnimId;
        int gestureModeAnimId;
        int animViewHeight;

        if (FlexibleUtils.isTabletDevice()) {
            buttonModeAnimId = R.raw.button_mode_anim_pad;
            gestureModeAnimId = R.raw.gesture_mode_anim_pad;
            animViewHeight = FlexibleUtils.dip2px(mContext, ANIM_VIEW_HEIGHT_PAD);
        } else if (FlexibleUtils.isFoldDevice() && !FlexibleUtils.isFlipDevice() && FlexibleUtils.isFoldOpenMode(mContext)) {
            buttonModeAnimId = R.raw.button_mode_anim_fold;
            gestureModeAnimId = R.raw.gesture_mode_anim_fold;
            animViewHeight = FlexibleUtils.dip2px(mContext, ANIM_VIEW_HEIGHT_FOLD);
        } else {
            buttonModeAnimId = R.raw.button_mode_anim;
            gestureModeAnimId = R.raw.gesture_mode_anim;
            animViewHeight = FlexibleUtils.dip2px(mContext, ANIM_VIEW_HEIGHT);
        }

        buttonModeAnim.setAnimation(buttonModeAnimId);
        gestureModeAnim.setAnimation(gestureModeAnimId);
        buttonModeAnim.setRepeatCount(ValueAnimator.INFINITE);
        gestureModeAnim.setRepeatCount(ValueAnimator.INFINITE);

        // The height only takes effect once the modified params are set back on each view.
        ViewGroup.LayoutParams buttonModeLP = buttonModeAnim.getLayoutParams();
        ViewGroup.LayoutParams gestureModeLP = gestureModeAnim.getLayoutParams();
        buttonModeLP.height = animViewHeight;
        gestureModeLP.height = animViewHeight;
        buttonModeAnim.setLayoutParams(buttonModeLP);
        gestureModeAnim.setLayoutParams(gestureModeLP);
    }

    /**
     * 初始化TipsManager
     *
     * @param context 上下文
     */
    public void initManager(Context context) {
        // Replaces every manager with a new one and does not hide the old managers, so calling
        // this while a tip is visible loses the handle to that view.
        mMiniTipsManager = new TipsManager(context);
        mMiniGestureCloseTipsManager = new TipsManager(context);
        mFlingToFloatTipsManager = new TipsManager(context);
        mNormalLowerHandleTipsManager = new TipsManager(context);
        mDragToFloatTipsManager = new TipsManager(context);
        mDoubleTapSwitchAppTipsManager = new TipsManager(context);
    }

    /**
     * Besides tip type ids, updateHideAllTipsTag also passes a task view state through here.
     */
    public void setIsTipsViewShowing(int isTipsViewShowing) {
        mIsTipsViewShowing = isTipsViewShowing;
    }

    public void setLastFlexibleTaskState(int lastFlexibleTaskState) {
        // Only stores the state; the equality check in showTipsInFlexibleTaskIfNeed compares
        // against this value.
        if (lastFlexibleTaskState != mLastFlexibleTaskState) {
            mLastFlexibleTaskState = lastFlexibleTaskState;
        }
    }

    /**
     * Reads the per-user flag "FlingToFloat_<userId>"; any value other than 1, including the
     * default 0, means the user has not flung to float yet.
     */
    public boolean haveFlingToFloat() {
        return FlexibleTaskSharedPrefHelper.getInt(mContext,
                "FlingToFloat_" + mCurrentUserId, 0)
                == 1;
    }

    /**
     * Writes the flag at most once per instance; mHaveFlingToFloat stops repeated preference
     * writes.
     */
    public void updateFlingToFloat() {
        if (!mHaveFlingToFloat) {
            FlexibleTaskSharedPrefHelper.putInt(mContext, "FlingToFloat_" + mCurrentUserId, 1);
            mHaveFlingToFloat = true;
        }

    }

    /**
     * Clears the hidden marker only when tips were hidden, and stores the given view state as the
     * showing value.
     */
    public void updateHideAllTipsTag(int flexibleTaskViewState) {
        if (mHideAllTips) {
            mHideAllTips = false;
            setIsTipsViewShowing(flexibleTaskViewState);
            LogUtils.d(TAG,
                    "updateHideAllTipsTag will update mHideAllTips false reason:last hide lingguang but not" +
                            " hide ");
        }
    }

    /**
     * 微体验任务栏状态变更时处理tips
     *
     * @param flexibleBounds             微体验bounds
     * @param flexibleTaskViewState      微体验状态
     * @param flexibleTaskRunningTaskInfo 微体验TaskInfo
     */
    public void showTipsInFlexibleTaskIfNeed(FlexibleTaskPositionInfo flexibleBounds,
                                             int flexibleTaskViewState,
                                             ActivityManager.RunningTaskInfo flexibleTaskRunningTaskInfo) {
        // Returns early, without recording the state, when the data is missing, when the state has
        // not changed, or when the task is the app-lock screen; the next report of the same state
        // is therefore evaluated again.
        if (flexibleBounds == null || flexibleTaskViewState == mLastFlexibleTaskState
                || flexibleTaskRunningTaskInfo == null || isAppLock(flexibleTaskRunningTaskInfo)) {
            return;
        }
        // Clears whatever tip is up before deciding on a new one; mHideAllTips avoids a second
        // hide when everything is already hidden.
        if (!mHideAllTips) {
            hideAllTipsView(0);
        }
        LogUtils.d(TAG,
                "showTipsInFlexibleTaskIfNeed currentState:" + flexibleTaskViewState);
        // Only states 1 and 2 show anything; any other state just falls through to
        // setLastFlexibleTaskState.
        switch (flexibleTaskViewState) {
            case 1:
                // The caption's max scale is stored on the bounds before they are passed to the
                // tip views posted below.
                flexibleBounds.setFlexibleTaskCaptionViewMaxScale(FlexibleUtils.getFlexibleTaskCaptionViewMaxScale(flexibleTaskRunningTaskInfo));
                int lingGuangTipsTag =
                        mFlexibleTaskLingGuangTipsManager.getLingGuangTipsTag(mCurrentUserId, mContext);
                LogUtils.d(TAG,
                        "showTipsInFlexibleTaskIfNeed tag=" + lingGuangTipsTag + " userId=" + mCurrentUserId);
                int needShowChooseBottomDialog = FlexibleTaskSharedPrefHelper.getInt(mContext,
                        "ModeChooseBottomDialog_" + mCurrentUserId, 0);
                // A LingGuang tag of -1 means no LingGuang tip applies. Otherwise the bottom
                // handle tip (type 105) is shown, and only in gesture mode.
                if (lingGuangTipsTag != -1) {
                    mCurrentMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                            "setting_zoom_simple_mode", 1, UserHandle.USER_CURRENT);
                    if (mCurrentMode == FLEXIBLE_GESTURE_MODE) {
                        LogUtils.d(TAG,
                                "showTipsInFlexibleTaskIfNeed bottom handle tips");
                        // Posted to the main handler, so it runs after this method returns, and
                        // after setLastFlexibleTaskState has stored the new state.
                        mMainHandler.post(() -> showLingGuangTipsView(flexibleBounds,
                                105, mFlexibleTaskLingGuangTipsManager,
                                lingGuangTipsTag));
                    }
                }
                // The mode dialog shows only while its per-user flag is 0, and only on a large
                // screen or when the display is not landscape; on a landscape phone it waits for a
                // later state-1 event.
                if (needShowChooseBottomDialog == 0 &&
                        (isLargeScreenDisplay() || !(ZoomDisplayController.getInstance().isLandscape()))) {
                    mMainHandler.post(() -> showModeChooseBottomDialog(flexibleBounds));
                    LogUtils.d(TAG,
                            "showTipsInFlexibleTaskIfNeed show mode switch Dialog");
                }
                // The fling-to-float tip (type 102) follows only a change from state 4 to state 1.
                // It needs its tip flag to be unset, the user never to have flung, and gesture
                // mode. Because of short-circuit evaluation, the setting is re-read into
                // mCurrentMode only when the first two checks pass.
                if (mLastFlexibleTaskState == 4) {
                    String flingToFloatTipsName =
                            TipsManager.getTipsFlagName(102) + "_" + mCurrentUserId;
                    int flingToFloatTipsTag =
                            FlexibleTaskSharedPrefHelper.getInt(mContext, flingToFloatTipsName, 0);
                    if (flingToFloatTipsTag == 0 && !haveFlingToFloat()
                            && (mCurrentMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                            "setting_zoom_simple_mode", 1, UserHandle.USER_CURRENT)) == FLEXIBLE_GESTURE_MODE) {
                        LogUtils.d(TAG,
                                "showTipsInFlexibleTaskIfNeed fling" + " to float tips");
                        showTipsView(flexibleBounds, 102,
                                mFlingToFloatTipsManager);
                    }
                }
                break;
            case 2:
                // This return also skips setLastFlexibleTaskState, so leaving super mini does not
                // update the last state.
                if (FlexibleUtils.isStateFromSuperMini(flexibleTaskRunningTaskInfo)) {
                    return;
                }
                // Animating type 101 marks a change from full use to mini. In that case the
                // double-tap switch-app tip (106) wins. Otherwise the gesture-close tip (101) is
                // shown, if this is not the first mini entry.
                boolean isBigUseToMini =
                        FlexibleUtils.getFlexibleAnimatingType(flexibleTaskRunningTaskInfo) == 101;
                String doubleTapToSwitchAppTipsFlag =
                        TipsManager.getTipsFlagName(106) + "_" + mCurrentUserId;
                int doubleTapTipsTag =
                        FlexibleTaskSharedPrefHelper.getInt(mContext, doubleTapToSwitchAppTipsFlag, 0);
                String miniGestureCloseTipsFlag =
                        TipsManager.getTipsFlagName(101) + "_" + mCurrentUserId;
                int miniGestureCloseTipsTag =
                        FlexibleTaskSharedPrefHelper.getInt(mContext, miniGestureCloseTipsFlag, 0);
                if (isBigUseToMini && doubleTapTipsTag == 0) {
                    LogUtils.d(TAG,
                            "showTipsInFlexibleTaskIfNeed double tap to switch app tips");
                    showTipsView(flexibleBounds, 106, mDoubleTapSwitchAppTipsManager);
                } else if ((miniGestureCloseTipsTag == 0 && mHaveShowMini)) {
                    LogUtils.d(TAG,
                            "showTipsInFlexibleTaskIfNeed mini state gesture close");
                    showTipsView(flexibleBounds, 101, mMiniGestureCloseTipsManager);
                }
                // Set after the checks, so on the first mini entry the gesture-close branch always
                // sees false.
                mHaveShowMini = true;
                break;
        }

        setLastFlexibleTaskState(flexibleTaskViewState);
    }

    /**
     * True for an unfolded non-flip fold device or a tablet, the same device classes that get
     * their own animations in adjustParamForAnimView.
     */
    private boolean isLargeScreenDisplay() {
        if (FlexibleUtils.isFoldDevice() && !FlexibleUtils.isFlipDevice() &&
                FlexibleUtils.isFoldOpenMode(mContext)) {
            return true;
        }
        return FlexibleUtils.isTabletDevice();
    }

    private void showTipsView(FlexibleTaskPositionInfo flexibleBounds,
                              int tipsType, TipsManager tipsManager) {
        if (tipsManager == null) {
            return;
        }
        // A tip of the same type already on screen is left alone rather than re-created.
        if (mIsTipsViewShowing == tipsType) {
            LogUtils.w(TAG,
                    "is tip view showing on zoom show");
            return;
        }
        // Hides every tip, which also sets mHideAllTips to true, so the flag is reset right after.
        hideAllTipsView(0);
        mHideAllTips = false;
        LogUtils.d(TAG,
                "showTipsView:" + flexibleBounds + " flag :" + tipsType);
        setIsTipsViewShowing(tipsType);
        tipsManager.showTips(flexibleBounds, tipsType);
        // Marks this tip type as shown for the current user, so each tip type normally appears
        // once per user; callers check this key before calling.
        FlexibleTaskSharedPrefHelper.putInt(mContext,
                TipsManager.getTipsFlagName(tipsType) + "_" + mCurrentUserId, 1);
    }

    /**
     * 展示拖动切换的气泡
     *
     * @param flexibleBounds FlexibleTaskPositionInfo
     */
    public void showDragToFloatTips(FlexibleTaskPositionInfo flexibleBounds) {
        // The drag-to-float tip (type 104) is shown once per user, guarded by its own tip flag.
        if (flexibleBounds == null) {
            return;
        }
        String dragToFloatTipsFlag =
                TipsManager.getTipsFlagName(104) + "_" + mCurrentUserId;
        int dragToFloatTipsFlagTag =
                FlexibleTaskSharedPrefHelper.getInt(mContext, dragToFloatTipsFlag, 0);
        if (dragToFloatTipsFlagTag == 0) {
            showTipsView(flexibleBounds, 104, mDragToFloatTipsManager);
            LogUtils.d(TAG,
                    "showDragToFloatTips drag to float tips");
        }
    }

    private void showLingGuangTipsView(FlexibleTaskPositionInfo flexibleBounds,
                                       int tipsType, FlexibleTaskLingGuangTipsManager tipsManager, int tag) {
        if (tipsManager == null) {
            return;
        }
        // Follows the same steps as showTipsView but always goes through the LingGuang manager
        // field. It writes no shown-flag here; the LingGuang manager receives the tag and user id
        // and handles that itself.
        if (mIsTipsViewShowing == tipsType) {
            LogUtils.w(TAG,
                    "is tip view showing on zoom show");
            return;
        }
        hideAllTipsView(0);
        mHideAllTips = false;
        LogUtils.d(TAG,
                "showLingGuangTipsView:" + flexibleBounds + " flag :" + tipsType + " tag=" + tag);
        setIsTipsViewShowing(tipsType);
        mFlexibleTaskLingGuangTipsManager.showLingGuangTipsIfNeed(flexibleBounds, tag, mCurrentUserId, this);
    }


    /**
     * 隐藏全部提示气泡
     *
     * @param tipsHideReason 隐藏气泡的原因
     */
    public void hideAllTipsView(int tipsHideReason) {
        // Returns without changing any state if a manager is missing, such as before initManager
        // has run.
        if (mDragToFloatTipsManager == null || mMiniTipsManager == null
                || mMiniGestureCloseTipsManager == null
                || mFlingToFloatTipsManager == null
                || mNormalLowerHandleTipsManager == null
                || mDoubleTapSwitchAppTipsManager == null) {
            LogUtils.w(TAG, "hideAllTipsView error, manager null");
            return;
        }
        LogUtils.d(TAG, "hideAllTipsView reason:" + tipsHideReason +
                " caller:" + Debug.getCallers(6));
        // Set before hiding, so mHideAllTips is true even while the managers run their hide calls.
        mHideAllTips = true;
        mMiniTipsManager.hideTips();
        mMiniGestureCloseTipsManager.hideTips();
        mFlingToFloatTipsManager.hideTips();
        mNormalLowerHandleTipsManager.hideTips();
        mDragToFloatTipsManager.hideTips();
        mDoubleTapSwitchAppTipsManager.hideTips();

        // The LingGuang manager gets the hide reason and this controller; the other managers are
        // hidden with no reason.
        mFlexibleTaskLingGuangTipsManager.hideLingGuangTips(tipsHideReason, this);
        setIsTipsViewShowing(0);
    }

    @Override
    public void onUserSwitched(int newUserId) {
        // Only the user id changes; every per-user preference key built after this uses the new
        // id.
        mCurrentUserId = newUserId;
    }

    @Override
    public void onImePositionChanged(int imeDisplayId, boolean imeShowing, int imeHeight,
                                     boolean topCaptionVisible) {
        // Tips are hidden when the IME appears while the top caption is not visible, and stay as
        // they are otherwise.
        if (imeShowing && !topCaptionVisible) {
            hideAllTipsView(0);
        }
    }

    /**
     * 展示切换模式底部弹框
     *
     * @param flexibleBounds FlexibleTaskPositionInfo
     */
    public void showModeChooseBottomDialog(FlexibleTaskPositionInfo flexibleBounds) {
        // Aging and auto-test builds never show the dialog, and neither do API levels above
        // UPSIDE_DOWN_CAKE (34); none of these paths set the shown flag.
        if (FlexibleUtils.isAgingVersion() || FlexibleUtils.isAutoTest()) {
            return;
        }
        if (FlexibleUtils.getSystemApiLevel() > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }
        // A user already in gesture mode is marked as having seen the dialog without showing it,
        // so only users in another mode (such as button mode, 0) are asked.
        mCurrentMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                "setting_zoom_simple_mode", 1, UserHandle.USER_CURRENT);
        if (mCurrentMode == FLEXIBLE_GESTURE_MODE) {
            FlexibleTaskSharedPrefHelper.putInt(mContext,
                    "ModeChooseBottomDialog_" + mCurrentUserId, 1);
            return;
        }
        // Inflated with a null parent because the view goes into a dialog, not into an existing
        // hierarchy.
        View modeChooseBottomDialogView =
                LayoutInflater.from(mContext).inflate(R.layout.mode_switch_view, null);
        if (modeChooseBottomDialogView != null) {
            EffectiveAnimationView buttonModeAnim = modeChooseBottomDialogView.findViewById(R.id.button_mode_anim);
            EffectiveAnimationView gestureModeAnim = modeChooseBottomDialogView.findViewById(R.id.gesture_mode_anim);
            RadioGroup modeSwitchRG = modeChooseBottomDialogView.findViewById(R.id.mode_switch_group);
            RadioButton buttonModeRB = modeChooseBottomDialogView.findViewById(R.id.button_mode_btn);
            RadioButton gestureModeRB = modeChooseBottomDialogView.findViewById(R.id.gesture_mode_btn);

            if (buttonModeAnim != null && gestureModeAnim != null && modeSwitchRG != null
                    && gestureModeRB != null && buttonModeRB != null) {
                adjustParamForAnimView(buttonModeAnim, gestureModeAnim);
                // Starts on the gesture option with its animation playing; the change listener is
                // attached after check(), so this initial check does not change mNextFreeformMode.
                modeSwitchRG.check(R.id.gesture_mode_btn);
                gestureModeAnim.playAnimation();
                setRadioGroupListener(modeSwitchRG, buttonModeAnim, gestureModeAnim,
                        buttonModeRB, gestureModeRB);
            }

            // The negative button has no listener and only dismisses; only the positive button
            // applies the chosen mode.
            mModeChooseBottomDialog = new COUIAlertDialogBuilder(mContext,
                    com.support.dialog.R.style.COUIAlertDialog_BottomAssignment)
                    .setView(modeChooseBottomDialogView)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(getString(mContext), setPositiveButtonListener(flexibleBounds))
                    .create();
            // The window type and the show-for-all-users private flag let this non-activity
            // context display the dialog. The shown flag is written only when the dialog was
            // actually shown.
            if (mModeChooseBottomDialog.getWindow() != null) {
                mModeChooseBottomDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                mModeChooseBottomDialog.getWindow().addPrivateFlags(WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS);
                mModeChooseBottomDialog.show();
                FlexibleTaskSharedPrefHelper.putInt(mContext,
                        "ModeChooseBottomDialog_" + mCurrentUserId, 1);
            }
        }

    }

    /**
     * 关闭模式切换弹框
     */
    public void dismissModeChooseBottomDialogIfNeed() {
        // Safe to call at any time; nothing happens when the dialog was never built or is already
        // closed.
        if (mModeChooseBottomDialog != null && mModeChooseBottomDialog.isShowing()) {
            mModeChooseBottomDialog.dismiss();
            LogUtils.d(TAG,
                    "dismiss ModeChooseBottomDialog");
        }
    }

    /**
     * Returns the label id for the positive button: the platform OK string in most locales, and
     * the app's own OK string when the locale's language starts with "ka".
     */
    private int getString(Context context) {
        int textId = android.R.string.ok;
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = null;
        if (configuration != null) {
            locale = configuration.locale;
        }
        if (locale != null && (locale.getLanguage().startsWith("ka"))) {
            textId = R.string.ok;
        }
        return textId;
    }

    private void setRadioGroupListener(RadioGroup modeRadioGroup,
                                       EffectiveAnimationView buttonModeAnim,
                                       EffectiveAnimationView gestureModeAnim,
                                       RadioButton buttonModeRB,
                                       RadioButton gestureModeRB) {
        if (modeRadioGroup == null) {
            return;
        }
        // Switching options records the next mode and swaps which animation plays; the stopped
        // animation is reset to progress 0 so it starts from its first frame next time.
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_mode_btn) {
                    mNextFreeformMode = FLEXIBLE_BUTTON_MODE;
                    buttonModeAnim.playAnimation();
                    gestureModeAnim.cancelAnimation();
                    gestureModeAnim.setProgress(0);
                } else if (checkedId == R.id.gesture_mode_btn) {
                    mNextFreeformMode = FLEXIBLE_GESTURE_MODE;
                    gestureModeAnim.playAnimation();
                    buttonModeAnim.cancelAnimation();
                    buttonModeAnim.setProgress(0);
                }
            }
        });
    }

    private DialogInterface.OnClickListener setPositiveButtonListener(
            FlexibleTaskPositionInfo flexibleBounds) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing happens when the chosen mode equals the mode read when the dialog was
                // built. Otherwise the setting is written. A switch to gesture mode may then show
                // the LingGuang bottom handle tip, and a switch to button mode hides every tip.
                if (mCurrentMode != mNextFreeformMode) {
                    changeSimpleModeBehavior(mNextFreeformMode);
                    if (mNextFreeformMode == FLEXIBLE_GESTURE_MODE) {
                        int lingGuangTipsTag =
                                mFlexibleTaskLingGuangTipsManager.getLingGuangTipsTag(mCurrentUserId, mContext);
                        LogUtils.d(TAG,
                                "switch gesture LingGuangTipsTag=" + lingGuangTipsTag);
                        if (lingGuangTipsTag != -1) {
                            LogUtils.d(TAG,
                                    "switch gesture mode to show bottom handle tips");
                            showLingGuangTipsView(flexibleBounds,
                                    105, mFlexibleTaskLingGuangTipsManager,
                                    lingGuangTipsTag);
                        }
                    } else {
                        hideAllTipsView(0);
                    }
                }
            }
        };
    }

    /**
     * Writes the mode to the system setting that showModeChooseBottomDialog and
     * showTipsInFlexibleTaskIfNeed read back.
     */
    private void changeSimpleModeBehavior(int simpleMode) {
        if (mContext == null) {
            LogUtils.w(TAG,
                    "changeSimpleModeBehavior fail for context is null");
            return;
        }
        Settings.System.putInt(mContext.getContentResolver(),
                "setting_zoom_simple_mode", simpleMode);
        LogUtils.d(TAG,
                "Change SimpleMode to " + simpleMode);
    }

    /**
     * Uses the task's top activity package to detect the lock screen; a null topActivity counts as
     * not locked.
     */
    private boolean isAppLock(ActivityManager.RunningTaskInfo taskInfo) {
        ComponentName componentName = taskInfo.topActivity;
        if (componentName != null && PACKAGE_SAFECONTROL_APP.equals(componentName.getPackageName())) {
            LogUtils.d(TAG,
                    "isAppLock we will not show tips componentName:" + componentName);
            return true;
        }
        return false;
    }

    /**
     * 在合适的场景上报推荐
     */
    public void sendTagToBreenoRecommendIfNeed() {
        // A per-user counter of calls, which is also read by showNotificationWhenFirstExit.
        String breenoRecommendTipsName =
                "BreenoRecommend_" + mCurrentUserId;
        int breenoRecommendTipsTag =
                FlexibleTaskSharedPrefHelper.getInt(mContext, breenoRecommendTipsName, 0);
        // Counts 0 through 49 are processed, 50 calls in all. For example, a stored 49 is handled
        // and becomes 50, and every later call returns here.
        if (breenoRecommendTipsTag > Max_FLEXIBLE_COUNT) {
            return;
        }
        // FlexibleUtils maps the counter and the fold flag to a tag; the literal "NULL" means no
        // tag for this count, but the counter still increases.
        String recommendTag = FlexibleUtils.getTagByVersionAndCount(breenoRecommendTipsTag,
                FlexibleUtils.isFoldDevice());
        if (!recommendTag.equals("NULL")) {
            sendTagAndClear(mContext, recommendTag);
        }
        FlexibleTaskSharedPrefHelper.putInt(mContext, breenoRecommendTipsName,
                breenoRecommendTipsTag + 1);
    }

    /**
     * Clearing the stored tag list may fail; the failure is logged, and the finally block still
     * sends the tag.
     */
    private void sendTagAndClear(Context context, String tag) {
        try {
            FlexibleTaskSharedPrefHelper.clearTagList(context);
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "sendTagAndClear error:" + e.toString());
        } finally {
            OperationManualHelper.INSTANCE.sendTag(context, tag);
            LogUtils.d(TAG,
                    "sendTagAndClear send tag: " + tag);
        }
    }

    @Override
    public void onNotificationClicked(int userId) {
        // A per-user clicked flag; once it is 1, showNotificationWhenFirstExit never posts the
        // notification for that user again.
        FlexibleTaskSharedPrefHelper.putInt(mContext, "NOTIFICATION_CLICKED_" + userId,
                1);
    }

    /**
     * 首次退出微体验发送通知引导用户
     *
     * @param id 微体验点击id
     */
    public void showNotificationWhenFirstExit(int id) {
        String breenoRecommendTipsName =
                "BreenoRecommend_" + mCurrentUserId;
        int breenoRecommendTipsTag =
                FlexibleTaskSharedPrefHelper.getInt(mContext, breenoRecommendTipsName, 0);
        int notificationClickTag =
                FlexibleTaskSharedPrefHelper.getInt(mContext, "NOTIFICATION_CLICKED_" + mCurrentUserId, 0);
        boolean isUnclicked = notificationClickTag == 0;
        LogUtils.d(TAG, "showNotificationWhenFirstExit count = " + breenoRecommendTipsTag
                + ",isUnclicked = " + isUnclicked);
        // The notification is posted only when id is 0, the user has not clicked it before, the
        // counter is exactly 0 or 49, and isExpRegion is true. For example, a counter of 3 makes
        // the middle clause true, so nothing is shown.
        if (!(id != 0 || !isUnclicked ||
                (breenoRecommendTipsTag != 0 && breenoRecommendTipsTag != Max_FLEXIBLE_COUNT) ||
                !FlexibleUtils.isExpRegion())) {
            showNotification();
        }
    }

    private void showNotification() {
        LogUtils.d(TAG, "showNotification");
        // Posting is limited to the user this process context runs as.
        if (mCurrentUserId != mContext.getUserId()) {
            LogUtils.w(TAG, "showNotification not support multi-user");
            return;
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        PackageManager packageManager = mContext.getPackageManager();
        if (mNotificationManager == null || packageManager == null) {
            LogUtils.e(TAG, "showNotification error, manager null");
            return;
        }
        ApplicationInfo applicationInfo;
        Icon communityIcon;
        try {
            // The icon is loaded from the community package's own resources; if that package or
            // its resources are missing, no notification is posted.
            applicationInfo = packageManager.getApplicationInfo(OPPO_COMMUNITY, 0);
            communityIcon = Icon.createWithResource(
                    packageManager.getResourcesForApplication(applicationInfo), applicationInfo.iconRes);
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            LogUtils.e(TAG, "showNotification error, can't find oppo community");
            return;
        }
        // createChannel needs mNotificationManager, which was set above.
        NotificationChannel communityChannel = createChannel();
        if (communityChannel == null) {
            LogUtils.e(TAG, "showNotification error, communityChannel null");
            return;
        }
        String title = mContext.getString(R.string.flexible_notification_usage_guide_title);
        String content = mContext.getString(R.string.flexible_notification_click_to_community);
        // A URI from FlexibleUtils is preferred; the built-in COMMUNITY_URI_NEW is used only when
        // that lookup returns null.
        String communityUri = FlexibleUtils.getUriForFlexibleWindow(COMMUNITY_KEY);
        if (communityUri == null) {
            LogUtils.e(TAG,
                    "showNotification error, communityUri from RUS null, try local uri");
            communityUri = COMMUNITY_URI_NEW;
        }
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(communityUri));
        // The click goes to NotificationClickReceiver, not straight to the activity, so the click
        // can be recorded for the user before the view intent is launched.
        Intent clickIntent = new Intent(mContext, NotificationClickReceiver.class)
                .putExtra(NOTIFICATION_ACTIVITY_KEY, activityIntent)
                .putExtra(NOTIFICATION_USERID_KEY, mCurrentUserId);
        // FLAG_IMMUTABLE keeps the extras fixed. With request code 0, this app has a single such
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent,
                PendingIntent.FLAG_IMMUTABLE);
        Bundle appNameBundle = new Bundle();
        // The substitute app name extra makes the notification show the community app's label
        // instead of this app's name.
        appNameBundle.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME,
                packageManager.getApplicationLabel(applicationInfo).toString());
        // The child carries the click intent and auto-cancels. The summary below has no content
        // intent and only groups it, so both need the same group key.
        Notification child = new Notification.Builder(mContext, communityChannel.getId())
                .setSmallIcon(communityIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setCategory(Notification.CATEGORY_SYSTEM)
                .setGroup(COMMUNITY_GROUP)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setExtras(appNameBundle)
                .build();

        Notification group = new Notification.Builder(mContext, communityChannel.getId())
                .setSmallIcon(communityIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setGroup(COMMUNITY_GROUP)
                .setGroupSummary(true)
                .setExtras(appNameBundle)
                .build();

        // The child is posted before the summary; both use the same tag and the current user's
        // handle.
        mNotificationManager.notifyAsUser(NOTIFICATION_TAG, 1, child,
                UserHandle.of(mCurrentUserId));
        mNotificationManager.notifyAsUser(NOTIFICATION_TAG, 0, group,
                UserHandle.of(mCurrentUserId));
        FlexibleTaskSharedPrefHelper.putInt(mContext, FLEXIBLE_FIRST_EXIT, 1);
    }

    /**
     * Declared static and with a public no-arg constructor, so the system can create the receiver
     * from the broadcast PendingIntent without a controller instance.
     */
    public static class NotificationClickReceiver extends BroadcastReceiver {
        public NotificationClickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the extra is missing, and then no click is recorded; the activity is still
            // started.
            int userId = intent.getIntExtra(NOTIFICATION_USERID_KEY, -1);
            LogUtils.d(TAG, "notification clicked, userid: " + userId);
            // The weak reference may be cleared, so get() is called again after the null check and
            // can still return null.
            if (userId != -1 && sListenerRef != null && sListenerRef.get() != null) {
                sListenerRef.get().onNotificationClicked(userId);
            }
            Intent activityIntent = intent.getParcelableExtra(NOTIFICATION_ACTIVITY_KEY);
            if (activityIntent != null) {
                // A receiver context has no task of its own, so NEW_TASK is needed to start the
                // activity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            }
        }
    }

    /**
     * Each new controller replaces the static reference, so clicks reach the most recently
     * constructed instance.
     */
    private void setClickListener(FlexibleUtils.NotificationClickListener listener) {
        sListenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns the existing channel when there is one. Otherwise it creates one with high
     * importance and no sound; it returns null only when the notification manager is missing.
     */
    private NotificationChannel createChannel() {
        if (mNotificationManager == null) {
            LogUtils.e(TAG, "createChannel error,NotificationManager null");
            return null;
        }
        NotificationChannel notificationChannel =
                mNotificationManager.getNotificationChannel(FLEXIBLE_CHANNEL);
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(FLEXIBLE_CHANNEL,
                    mContext.getString(R.string.flexible_notification_usage_guide_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

}
