/*
 * Singleton that shows a floating seek bar window over a flexible task and turns the slider
 * position into that task's window alpha. init must run first to create the handlers, and a 1001
 * event through notifySystemEvent must come before showSeekBarView, since it records the task id,
 * leash, scale, bounds and shadow radius the window and animation use. Slider changes drive a
 * spring whose updates set alpha and shadow on the leash and whose end notifies the task with
 * event 2200 and stores the alpha in mAlphaMap by task id. The window closes after two seconds
 * without dragging, on touches delivered to it, or on event 2203, fading out before removal.
 * Setting changes, user switches and event 2204 reset every stored alpha to 1.
 */
package com.oplus.flexibletask.seekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowManager;

import com.android.wm.shell.R;
import com.garberex.appcompat.seekbar.COUISeekBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.animation.COUISpringInterpolator;
import com.oplus.animation.DynamicAnimation;
import com.oplus.animation.FloatValueHolder;
import com.oplus.animation.SpringAnimation;
import com.oplus.animation.SpringForce;
import com.oplus.flexibletask.settings.FlexibleSettingsObserver;
import com.oplus.flexibletask.utils.FlexibleUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FlexibleSeekBarManager {
    private static final String TAG = "FlexibleSeekBarManager";
    /**
     * Only gates the per-frame log in the spring update listener.
     */
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    /**
     * Top of the slider range; progress 0..100 maps to alpha MINI_ALPHA..MINI_ALPHA+BAR_ALPHA,
     * that is 0.4..1.0.
     */
    private static final float DEFAULT_PROGRESS = 100.0f;
    private static final float BAR_ALPHA = 0.6f;
    private static final float MINI_ALPHA = 0.4f;
    private static final int DISMISS_DELAY = 2000;
    private static final int DISMISS_MSG = 10;
    private static final int DISMISS_ANIM_TME = 150;
    private static final float RESPONSE = 0.5f;
    /**
     * Read once when the class loads and treated as a percent: the default 15 gives a 0.15 factor
     * applied to the alpha for the shadow spot alpha.
     */
    private static final float FLEXIBLE_SHADOW_SPOT_ALPHA_ADJUST_ALPHA = SystemProperties
            .getInt("persist.flexible.shadows.spotAlpha.adjustAlpha", 15) / 100.0f;

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile FlexibleSeekBarManager sSeekBarManager;
    private Context mContext;
    private Handler mMainHandler;
    private SeekBarView mView;
    private WindowManager mWm;
    private Rect mTaskBounds;
    private SpringAnimation mSpringAnimation;

    private float mShadowRadius;
    private SeekBarHandler mHandler;
    private SurfaceControl mLeash;
    private final COUISpringInterpolator mCOUIMoveEaseInterpolator = new COUISpringInterpolator(40, 1, 0, 1, 6666f);
    private final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    /**
     * Alpha per task id; a missing entry means fully opaque. Entries outlive the window, so
     * reopening the bar for the same task starts from its last value.
     */
    private final ConcurrentHashMap<Integer, Float> mAlphaMap = new ConcurrentHashMap<>();
    /**
     * One set is reused for every animated dismiss; its listener and fade are added only once.
     */
    private final AnimatorSet mHideAnimSet = new AnimatorSet();
    private float mAlpha = 1f;
    private float mScale = 1f;
    private int mProgress = (int) DEFAULT_PROGRESS;
    private int mTaskId = -1;

    /**
     * Creates SeekBarHandler with the no-argument Handler constructor, so it binds to the calling
     * thread's Looper and all delayed dismissals run there.
     */
    public void init(Context context, Handler mainHandler) {
        mContext = context;
        mMainHandler = mainHandler;
        mHandler = new SeekBarHandler();
        addSettingListener();
    }

    public class SeekBarHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS_MSG) {
                dismissView(true);
            }
        }
    }

    private void initSeekBar(final float scale) {
        final COUISeekBar seekBar = mView.getSeekBar();
        // The int cast truncates, so a stored 0.7 gives (0.3 / 0.6) * 100, roughly 50, possibly
        // one step lower after float rounding.
        mAlpha = mAlphaMap.getOrDefault(mTaskId, 1f);
        // Map the stored alpha (MINI_ALPHA..1.0) onto the seek bar range (0..100)
        mProgress = (int) (((mAlpha - MINI_ALPHA) / BAR_ALPHA) * DEFAULT_PROGRESS);
        seekBar.setScaleX(scale);
        seekBar.setScaleY(scale);
        seekBar.setProgress(mProgress);
        // The listener is attached after setProgress, so setting the starting position does not
        // start a spring.
        seekBar.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                initSpringAnimation(progress);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                Slog.d(TAG, "onStartTrackingTouch ***");
                // Dropping the pending dismiss keeps the window open while the user drags;
                // onStopTrackingTouch restarts the two-second countdown.
                mHandler.removeMessages(DISMISS_MSG);
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                Slog.d(TAG, "onStopTrackingTouch ***");
                mHandler.sendMessageDelayed(mHandler.obtainMessage(DISMISS_MSG), DISMISS_DELAY);
            }
        });
    }

    private void initSpringAnimation(int finalPosition) {
        // A running spring is only retargeted, so quick slider moves keep one animation and one
        // set of listeners instead of stacking new ones.
        if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
            mSpringAnimation.animateToFinalPosition(finalPosition);
            Slog.d(TAG, "animation is running animate to final position=" + finalPosition);
            return;
        }
        SpringForce springForce = new SpringForce();
        // A damping ratio of 1 makes the spring settle without oscillating around the target.
        springForce.setStiffness(FlexibleUtils.getStiffnessFromResponse(RESPONSE)).setDampingRatio(1);
        // The holder's initial value is replaced by setStartValue(mProgress) below, so the spring
        // starts from the current progress and moves to the new one.
        mSpringAnimation = new SpringAnimation(new FloatValueHolder(finalPosition));
        mSpringAnimation.setSpring(springForce);
        final com.oplus.wrapper.view.SurfaceControl.Transaction transaction = new com.oplus.wrapper.view.SurfaceControl.Transaction(mTransaction);
        DynamicAnimation.OnAnimationUpdateListener updateListener = (animation, value, velocity) -> {
            mProgress = (int) value;
            // Example: progress 50 gives (int) (0.6 * 50) = 30, so alpha is 0.4 + 30 / 100 = 0.7;
            // the int cast limits alpha to steps of 0.01.
            mAlpha = MINI_ALPHA + ((int) (BAR_ALPHA * mProgress)) / DEFAULT_PROGRESS;
            // Without a valid leash only mProgress and mAlpha move, so the value stored at the end
            // still follows the slider.
            if (mLeash != null && mLeash.isValid()) {
                transaction.setShadowParams(mLeash, mShadowRadius, 0, 0,
                        mAlpha * FLEXIBLE_SHADOW_SPOT_ALPHA_ADJUST_ALPHA);
                mTransaction.setAlpha(mLeash, mAlpha).apply();
            }
            if (DEBUG) {
                Slog.d(TAG, "updateListener current progress=" + value + " ,alpha=" + mAlpha);
            }
        };
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            // Uses mTaskId and mAlpha as they are when the spring ends, sends event 2200 so the
            // task applies the alpha, then remembers it for the next opening.
            updateTaskAlpha(mTaskId, mAlpha);
            mAlphaMap.put(mTaskId, mAlpha);
            Slog.d(TAG, "endListener ***");
        };
        mSpringAnimation.addUpdateListener(updateListener);
        mSpringAnimation.addEndListener(endListener);
        mSpringAnimation.setStartValue(mProgress);
        mSpringAnimation.animateToFinalPosition(finalPosition);
        mSpringAnimation.start();
    }

    /**
     * Returns false so the touch is not consumed; every touch that reaches this listener starts an
     * animated dismiss.
     */
    private boolean onTouchDismiss(View v, MotionEvent event) {
        dismissView(true);
        return false;
    }

    private void dismissView(boolean dismissAnim) {
        // Cleared first so a delayed dismiss already queued does not run this again.
        mHandler.removeMessages(DISMISS_MSG);
        if (mView == null) {
            return;
        }
        if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
            // Ends a running spring so its end listener still stores and reports the chosen alpha.
            mSpringAnimation.skipToEnd();
        }
        // Cancelling an AnimatorSet also calls onAnimationEnd on its listeners, so the removal is
        // still posted.
        if (mHideAnimSet.isRunning()) {
            mHideAnimSet.cancel();
            return;
        }
        if (!dismissAnim) {
            // Posted at the front of the main queue so the window is removed before other pending
            // main-thread work.
            mMainHandler.postAtFrontOfQueue(() -> dismissViewInner());
            return;
        }
        // An empty touchable region lets touches pass through the window while it fades.
        mView.getViewRootImpl().setTouchableRegion(new Region(0, 0, 0, 0));
        mHideAnimSet.setDuration(DISMISS_ANIM_TME);
        mHideAnimSet.setInterpolator(mCOUIMoveEaseInterpolator);
        // The listener and the fade are added to the shared set once, then retargeted to the
        // current view on each animated dismiss.
        if (mHideAnimSet.getChildAnimations().isEmpty()) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mView, View.ALPHA, 1.0f, 0.0f);
            mHideAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mMainHandler.postAtFrontOfQueue(() -> dismissViewInner());
                }
            });
            mHideAnimSet.play(alpha);
        }
        // setTarget on the set retargets its fade to the current view, since each show inflates a
        // new one.
        mHideAnimSet.setTarget(mView);
        mHideAnimSet.start();
    }

    private void dismissViewInner() {
        // A no-op once the view is removed and mView is null, so a second posted removal does
        // nothing.
        if (mWm != null && mView != null && mView.isAttachedToWindow()) {
            mView.setVisibility(View.GONE);
            mWm.removeView(mView);
            mView = null;
            // Event 2202 reports the window closing; showSeekBarView sends 2201 when it opens.
            FlexibleUtils.notifyFlexibleTaskEvent(mTaskId, 2202, null);
            Slog.d(TAG, "remove seekBar view.");
        }
    }

    private void prepareTaskInfo(ActivityManager.RunningTaskInfo taskInfo) {
        mTaskId = taskInfo.taskId;
        mLeash = FlexibleUtils.getFleixbleTaskSurfaceControl(taskInfo);
        // Capped at 1 so a task drawn larger than normal gets no offset in
        // SeekBarView.initWindowParams.
        mScale = Math.min(1, FlexibleUtils.getFlexibleTaskScale(taskInfo));
        mTaskBounds = FlexibleUtils.getFlexibleTaskRealBounds(taskInfo);
        mShadowRadius = FlexibleUtils.getFlexibleTaskShadowRadius(taskInfo);
    }

    private void updateTaskAlpha(int taskId, float alpha) {
        Bundle bundle = new Bundle();
        bundle.putFloat("androidx.flexible.Alpha", alpha);
        FlexibleUtils.notifyFlexibleTaskEvent(taskId, 2200, bundle);
    }

    /**
     * Each stored task is sent alpha 1 through event 2200 and then removed, so getAlpha afterwards
     * returns 1 for all of them.
     */
    private void clearAllAlpha(String reason) {
        Iterator<Integer> iterator = mAlphaMap.keySet().iterator();
        while (iterator.hasNext()) {
            int taskId = iterator.next();
            updateTaskAlpha(taskId, 1f);
            iterator.remove();
        }
        Slog.d(TAG, "clearAllAlpha for " + reason);
    }

    public void notifySystemEvent(ActivityManager.RunningTaskInfo taskInfo, int action) {
        if (taskInfo == null) {
            return;
        }
        // Any other action is ignored.
        switch (action) {
            case 1001:
                prepareTaskInfo(taskInfo);
                break;
            case 2203:
                dismissSeekBar();
                break;
            case 2204:
                clearAllAlpha("onSystemEvent");
                break;
        }
    }

    public void addSettingListener() {
        FlexibleSettingsObserver.CallbackListener listener = new FlexibleSettingsObserver.CallbackListener() {
            @Override
            public void onSettingChanged() {
                // Stored alphas are kept only while both alpha adjustment and simple mode are on;
                // any other setting change resets them.
                if (FlexibleSettingsObserver.getInstance().getAlphaAdjustEnable()
                        && FlexibleSettingsObserver.getInstance().getSimpleModeEnable()) {
                    return;
                }
                clearAllAlpha("onSettingChanged");
            }

            @Override
            public void onUserSwitched() {
                clearAllAlpha("onUserSwitched");
            }
        };
        FlexibleSettingsObserver.getInstance().addCallbackListener(listener);
    }

    public void dismissSeekBar() {
        // Goes through the handler so the dismissal runs on its thread, with the fade animation.
        if (mView != null && mView.isAttachedToWindow()) {
            mHandler.sendMessage(mHandler.obtainMessage(DISMISS_MSG));
        }
    }

    public float getAlpha(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return 1;
        }
        // Tasks that are not flexible or have no caption report 1 whatever the map holds.
        return FlexibleUtils.isFlexibleTaskAndHasCaption(taskInfo) ? getAlpha(taskInfo.taskId) : 1;
    }

    public float getAlpha(int taskId) {
        return mAlphaMap.getOrDefault(taskId, 1f);
    }

    /**
     * Drops the entry without sending event 2200, unlike clearAllAlpha.
     */
    public void removeAlpha(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        mAlphaMap.remove(taskInfo.taskId);
        Slog.d(TAG, "removeAlpha for taskId=" + taskInfo.taskId);
    }

    public void showSeekBarView() {
        // Only one window exists at a time; a call while it is shown returns early and does not
        // restart the timer.
        if (mView != null) {
            return;
        }
        // Wraps the current mContext in the COUI theme and stores the wrapper back in mContext
        // before inflating.
        mContext = new ContextThemeWrapper(mContext, com.support.appcompat.R.style.Theme_COUI);
        COUIThemeOverlay.d().a(mContext);
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mView = (SeekBarView) LayoutInflater.from(mContext).inflate(R.layout.seek_bar_view, null);
        // Depends on mTaskBounds and mScale from an earlier 1001 event.
        mView.initWindowParams(mContext, mTaskBounds, mScale);
        initSeekBar(mScale);
        mView.setOnTouchListener((v, event) -> onTouchDismiss(v, event));
        if (mWm != null && !mView.isAttachedToWindow()) {
            mWm.addView(mView, mView.getWindowParams());
            FlexibleUtils.notifyFlexibleTaskEvent(mTaskId, 2201, null);
            Slog.d(TAG, "add seekBar view.");
        }
        mHandler.removeMessages(DISMISS_MSG);
        // Starts the two-second auto-dismiss; any earlier pending dismiss is removed first so only
        // one is queued.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DISMISS_MSG), DISMISS_DELAY);
    }

    public static FlexibleSeekBarManager getInstance() {
        if (sSeekBarManager == null) {
            synchronized (FlexibleSeekBarManager.class) {
                if (sSeekBarManager == null) {
                    sSeekBarManager = new FlexibleSeekBarManager();
                }
            }
        }
        return sSeekBarManager;
    }
}
