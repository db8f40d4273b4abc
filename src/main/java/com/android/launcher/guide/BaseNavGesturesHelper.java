/*
 * Shows a navigation-gesture guide page as a full-screen overlay window and later tears it down.
 * showGuidePageInner checks a secure-settings flag, builds the view with the subclass's
 * createGuideView, prepares window params, adds the view through WindowManager, then blocks status
 * bar expansion and listens for call state. When the guide view reports completion, the flag is
 * cleared and the view fades out; it is then released and removed, and a finish broadcast and the
 * listener notify others. A ringing or active call also clears the flag and removes the page,
 * skipping the fade and the finish notification. sGuideShowing is static and shared by every
 * helper instance, while the view, params and managers belong to each instance.
 */
package com.android.launcher.guide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.common.config.Constants;
import com.android.common.debug.DebugLog2;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.GenericUtils;
import com.android.launcher.CallerLog;
import com.android.launcher.Launcher;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.PropertySetter;
import com.oplus.basecommon.log.LogUtils;

import logging.DebugLogger;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

public abstract class BaseNavGesturesHelper {
    public static final String TAG = "BaseNavGesturesHelper";

    public static final String SHOW_NAVIGATION_GESTURES_GUIDE = "show_navigation_gestures_guide";

    private static final int GUIDE_VIEW_ANIMATION_TIME = 300;

    private static final String INTENT_NAV_GESTURES_GUIDE_COMPLETE = "com.android.launcher.action.NAV_GESTURES_GUIDE_FINISHED";

    private static final String OPLUS_BACKUPRESTORE_PACKAGENAME = Constants.Packages.OPLUS_BACKUPRESTORE_PACKAGENAME;
    private static final float FLOAT_ZERO = 0.0f;
    private static final float FLOAT_ONE = 1.0f;
    protected SlideSlipGuidePage mGuideView;
    protected WindowManager.LayoutParams mParams;

    /**
     * Static, so once one helper has added its page, showGuidePageInner on any instance skips
     * creating another.
     */
    private static boolean sGuideShowing = false;

    private StatusBarManager mStatusBarManager;
    private PhoneStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    protected WindowManager mWindowManager;

    private OnNavigationFinishedListener mOnNavigationFinishedListener;

    public abstract SlideSlipGuidePage createGuideView(final Launcher launcher);

    public void configView(Launcher launcher) {

    }

    /**
     * The setting is cleared before the fade, so needShowGuidePage already returns false even if
     * cleanup never completes.
     */
    public void onGuideShowFinished(final Launcher launcher) {
        setNavigationGesturesGuideHasShowed(launcher);
        // This fades the view out (alpha 1 to 0) and does cleanup in onAnimationEnd. With no view,
        // startGuideViewAnimation calls onAnimationEnd directly with null, so removal and
        // notification still run.
        startGuideViewAnimation(false, new NullableAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@Nullable Animator animation) {
                if (mGuideView != null) {
                    mGuideView.release();
                }
                removeGuidePage(launcher);
                notifyGuideFinished(BaseNavGesturesHelper.this, launcher);
            }
        });
    }

    public void onGuideShowing(Launcher launcher) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Does nothing unless the page is marked showing. A removeView failure is printed and
     * swallowed, so the flag reset, the status bar restore and the listener unregistering still
     * happen.
     */
    public void removeGuidePage(Context context) {
        DebugLogger.logBoolean(TAG, new StringBuilder("removeGuidePage sGuideShowing ="), sGuideShowing);
        if (sGuideShowing) {
            try {
                mWindowManager.removeView(mGuideView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGuideView = null;
            sGuideShowing = false;
            disableStatusBarExpand(context, false);
            unregisterPhoneStateListener();
        }
    }

    /**
     * These static helpers forward to private instance methods so callers outside the instance can
     * reach them.
     */
    public static void applyGuideAnimationAlpha(BaseNavGesturesHelper helper, ValueAnimator valueAnimator) {
        helper.setGuideAlpha(valueAnimator);
    }

    public static void notifyGuideFinished(BaseNavGesturesHelper helper, Context context) {
        helper.notifyFinished(context);
    }

    public static void markNavigationGuideShowed(BaseNavGesturesHelper helper, Context context) {
        helper.setNavigationGesturesGuideHasShowed(context);
    }

    public void setOnNavGuideFinishedListener(OnNavigationFinishedListener onNavigationFinishedListener) {
        mOnNavigationFinishedListener = onNavigationFinishedListener;
    }

    public void showGuidePage(Launcher launcher) {
        showGuidePageInner(launcher);
    }

    public void showGuidePageInner(final Launcher launcher) {
        // Reads the secure setting; a value of 0 or a missing value means the guide is not wanted.
        if (!needShowGuidePage(launcher)) {
            LogUtils.i(TAG, "showGuidePage need not to show return");
            return;
        }
        DebugLogger.logBoolean(TAG, new StringBuilder("showGuidePage sGuideShowing ="), sGuideShowing);

        // If the page is already showing, creation is skipped, but the block below still runs
        // again.
        if (!sGuideShowing) {
            try {
                mGuideView = createGuideView(launcher);
                // Completion reported by the guide view starts the fade-out and cleanup in
                // onGuideShowFinished.
                mGuideView.setGestureGuideFinishListener(() -> {
                    onGuideShowFinished(launcher);
                });

                // initGuideView must run before addView because it creates mWindowManager and
                // mParams. configView runs next, so a subclass override finds the params already
                // built.
                initGuideView(launcher);
                configView(launcher);

                mWindowManager.addView(mGuideView, mParams);
                mGuideView.requestFocus();
                // The flag is set only after addView succeeds. Any exception during creation
                // leaves it false, and none of the follow-up steps run.
                sGuideShowing = true;
            } catch (Exception e) {
                sGuideShowing = false;
                e.printStackTrace();
            }
        }

        if (sGuideShowing) {
            onGuideShowing(launcher);
            disableStatusBarExpand(launcher, true);
            registerPhoneStateListener(launcher);
        }
    }

    /**
     * Passing true applies DISABLE_EXPAND so the status bar cannot be pulled down. Passing false
     * clears all flags with DISABLE_NONE. The manager is fetched lazily and cached, and failures
     * are only logged.
     */
    private void disableStatusBarExpand(Context context, boolean expand) {
        if (mStatusBarManager == null) {
            mStatusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        }
        if (mStatusBarManager != null) {
            try {
                if (expand) {
                    mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
                } else {
                    mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
                }
            } catch (Exception e) {
                ExceptionLogger.logException("disableStatusBarExpand failed: ", TAG, e);
            }
        }
    }

    private void initGuideView(Launcher launcher) {
        mWindowManager = (WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE);
        // Builds a full-screen, translucent window of type TYPE_APPLICATION_OVERLAY.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        try {
            // Uses reflection to copy the short-edges cutout constant into
            // layoutInDisplayCutoutMode. If anything fails, including missing fields, it is logged
            // and the default cutout mode stays.
            Field layoutInCutoutField = mParams.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            Field layoutInCutoutMode = mParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
            layoutInCutoutMode.setAccessible(true);
            layoutInCutoutField.setAccessible(true);
            layoutInCutoutMode.set(mParams, layoutInCutoutField.get(null));
        } catch (Throwable e) {
            DebugLog2.logError("initGuideView e:", TAG, e);
        }
        // Locks the overlay window to portrait orientation.
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        GenericUtils.setHomeAndMenuKeyStateFlag(null, mParams, 1);
    }

    public static boolean isShowing() {
        return sGuideShowing;
    }

    private void setGuideAlpha(ValueAnimator valueAnimator) {
        // The cast holds because startGuideViewAnimation builds float animators.
        float alpha = (Float) valueAnimator.getAnimatedValue();
        PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(mGuideView, alpha, null);
    }

    public static boolean needShowGuidePage(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), SHOW_NAVIGATION_GESTURES_GUIDE, 0) != 0;
    }

    private void registerPhoneStateListener(final Context hostContext) {
        // The call-state listener captures this context, so the application context is used rather
        // than the host activity.
        final Context context = hostContext.getApplicationContext();
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mTelephonyManager == null) {
            return;
        }
        // The listener is created once and reused; each show registers that same object again.
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    CallerLog.logTwoValues("registerPhoneStateListener onCallStateChanged = ", " incomingNumber = ",
                            state, incomingNumber, TAG);
                    // Ringing or off-hook marks the guide as shown so it will not reappear, then
                    // removes it at once without the fade or notifyFinished.
                    if ((state == TelephonyManager.CALL_STATE_RINGING) || (state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        markNavigationGuideShowed(BaseNavGesturesHelper.this, context);
                        removeGuidePage(context);
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void setNavigationGesturesGuideHasShowed(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), SHOW_NAVIGATION_GESTURES_GUIDE, 0);
    }

    private void startGuideViewAnimation(boolean fadeIn, NullableAnimatorListenerAdapter animatorListenerAdapter) {
        if (mGuideView != null) {
            ValueAnimator animator;
            if (fadeIn) {
                // fadeIn animates 0 to 1, otherwise 1 to 0; this class only calls it with false.
                animator = ValueAnimator.ofFloat(FLOAT_ZERO, FLOAT_ONE);
            } else {
                animator = ValueAnimator.ofFloat(FLOAT_ONE, FLOAT_ZERO);
            }
            // The alpha update listener is added only when an adapter is given. With a null
            // adapter the animator runs with no visible effect.
            if (animatorListenerAdapter != null) {
                animator.addListener(animatorListenerAdapter);
                animator.addUpdateListener(valueAnimator -> setGuideAlpha(valueAnimator));
            }
            // Runs for 300 ms.
            animator.setDuration(GUIDE_VIEW_ANIMATION_TIME).start();
        } else {
            LogUtils.d(TAG, "startGuideViewAnimation but guideview is null");
            if (animatorListenerAdapter != null) {
                animatorListenerAdapter.onAnimationEnd(null);
            }
        }
    }

    private void unregisterPhoneStateListener() {
        // LISTEN_NONE stops callbacks; the manager and listener are kept for the next show.
        if ((mTelephonyManager != null) && (mPhoneStateListener != null)) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void notifyFinished(Context context) {
        // The broadcast is limited to the backup-restore package, and its receivers must hold the
        // named permission. The else branch also runs when that package constant is empty.
        if (context != null && !TextUtils.isEmpty(OPLUS_BACKUPRESTORE_PACKAGENAME)) {
            Intent intent = new Intent(INTENT_NAV_GESTURES_GUIDE_COMPLETE);
            intent.setPackage(OPLUS_BACKUPRESTORE_PACKAGENAME);
            context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        } else {
            LogUtils.w(TAG, "notifyFinished, context == null, should not happen");
        }
        // The listener is told regardless of whether the broadcast was sent.
        if (mOnNavigationFinishedListener != null) {
            mOnNavigationFinishedListener.onNavGuideFinished(this);
        }
    }

    public interface OnNavigationFinishedListener {
        void onNavGuideFinished(BaseNavGesturesHelper helper);
    }
}
