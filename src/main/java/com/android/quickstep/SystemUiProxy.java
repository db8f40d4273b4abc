/*
 * A process-wide object, made once on the main thread through INSTANCE, that records what the
 * launcher registers with system UI and forwards calls to the system UI binder once setProxy has
 * supplied one. Each forwarding method checks that binder for null first and drops the call when
 * it is missing, so callers need not know whether system UI is bound. The back-to-launcher
 * callback, runner and transition are stored and cleared together. Task and recent-task listeners
 * sit in copy-on-write lists. The callbacks last passed to startRecentsActivity are the ones that
 * disableInputConsumer later reaches.
 */
package com.android.quickstep;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.IRemoteAnimationRunner;
import android.window.IOnBackInvokedCallback;
import android.window.IRemoteTransitionInputCallback;
import android.window.RemoteTransition;

import androidx.annotation.Nullable;

import com.android.internal.view.AppearanceRegion;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.proxy.OplusSystemUiProxyImpl;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.shared.GroupedTaskInfo;
import com.android.wm.shell.transition.OplusTaskListener;
import com.oplus.blocksdk.common.IBlockAnimClient;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher's side of the connection to system UI: keeps what the launcher registered (back
 * callback, task listeners, recent-task listeners) and forwards requests once system UI is bound.
 */
public class SystemUiProxy extends OplusSystemUiProxyImpl {

    private static final String TAG = "SystemUiProxy";

    /**
     * Created on first use from the main thread, and shared by every caller after that.
     */
    public static final MainThreadInitializedObject<SystemUiProxy> INSTANCE =
            new MainThreadInitializedObject<>(SystemUiProxy::new);

    private final Context mContext;
    /**
     * Copy-on-write, so notifyRecentTasksChanged walks a snapshot, and a listener may unregister
     * itself during its callback without disturbing the loop.
     */
    private final CopyOnWriteArrayList<IRecentTasksListener> mRecentTasksListeners =
            new CopyOnWriteArrayList<>();
    /**
     * addIfAbsent turns a second add of the same listener into a no-op, so each listener appears
     * once.
     */
    private final CopyOnWriteArrayList<OplusTaskListener> mTaskListeners =
            new CopyOnWriteArrayList<>();

    @Nullable
    private IOnBackInvokedCallback mBackToLauncherCallback;
    @Nullable
    private IRemoteAnimationRunner mBackToLauncherRunner;
    @Nullable
    private RemoteTransition mBackToLauncherTransition;
    @Nullable
    private AppearanceRegion mStatusBarAppearance;

    private RecentsAnimationCallbacks mCurrentRecentCallback;
    private boolean mIsStartingMultipleTasks;
    private boolean mIsToucheServiceDestroyed;
    private boolean mPipAnimationTypeAlpha;
    /**
     * -1 means no task is pinned; stopScreenPinning restores that value.
     */
    private int mPinnedTaskId = -1;
    private int mLastLauncherState;
    private boolean mOverviewShown;

    public SystemUiProxy(Context context) {
        mContext = context;
        // Non-null from the start, so getCurrentRecentCallback and disableInputConsumer never
        // dereference null before the first recents start.
        mCurrentRecentCallback = new RecentsAnimationCallbacks(this, false);
    }

    /** Takes system UI's proxy from the bundle the service was initialized with. */
    public void setProxy(@Nullable Bundle bundle) {
        // A null bundle, or one without the binder, leaves the proxy null, and every forwarding
        // call then does nothing.
        mSystemUiProxy = bundle == null ? null : ISystemUiProxy.Stub.asInterface(
                bundle.getBinder(QuickStepContract.KEY_EXTRA_SYSUI_PROXY));
    }

    /** The callbacks of the recents animation started last. */
    public RecentsAnimationCallbacks getCurrentRecentCallback() {
        return mCurrentRecentCallback;
    }

    /**
     * Starts the recents activity with the animation reported to the callbacks. Returns false
     * when system UI is not bound.
     */
    public boolean startRecentsActivity(Intent intent, ActivityOptions options,
            RecentsAnimationCallbacks listener) {
        // Stored before the bound check, so even when this returns false, these callbacks become
        // the current ones that disableInputConsumer reaches.
        mCurrentRecentCallback = listener;
        if (mSystemUiProxy == null) {
            Log.w(TAG, "startRecentsActivity: system UI is not bound");
            return false;
        }
        try {
            // Null options pass a null bundle. Any runtime failure, such as the activity not being
            // found, is logged and reported as false.
            mContext.startActivity(intent, options == null ? null : options.toBundle());
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "startRecentsActivity failed", e);
            return false;
        }
    }

    public void startScreenPinning(int taskId) {
        mPinnedTaskId = taskId;
    }

    public void stopScreenPinning() {
        mPinnedTaskId = -1;
    }

    public int getPinnedTaskId() {
        return mPinnedTaskId;
    }

    public void startAssistant(Bundle args) {
        // NEW_TASK lets the activity start from a context that need not be an activity.
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras are optional; with null args the bare voice command intent is started.
        if (args != null) {
            intent.putExtras(args);
        }
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            // Only logs; the caller gets no sign that the start failed.
            Log.w(TAG, "startAssistant failed", e);
        }
    }

    public void setPipAnimationTypeToAlpha() {
        mPipAnimationTypeAlpha = true;
    }

    public void setIsToucheServiceDestroyed(boolean destroyed) {
        mIsToucheServiceDestroyed = destroyed;
    }

    public void setIsStartingMultipleTasks() {
        mIsStartingMultipleTasks = true;
    }

    public void resetStartingMultipleTasks() {
        mIsStartingMultipleTasks = false;
    }

    /** Whether the proxy is connected to the system UI. */
    public boolean isActive() {
        return mSystemUiProxy != null;
    }

    public boolean isStartingMultipleTasks() {
        return mIsStartingMultipleTasks;
    }

    public void setBackToLauncherCallback(IOnBackInvokedCallback callback,
            IRemoteAnimationRunner runner, RemoteTransition transition) {
        mBackToLauncherCallback = callback;
        mBackToLauncherRunner = runner;
        mBackToLauncherTransition = transition;
    }

    /**
     * The status bar appearance the back animation asks for while the launcher shows behind the
     * closing app; null gives the status bar back to the app.
     */
    public void customizeStatusBarAppearance(@Nullable AppearanceRegion appearance) {
        mStatusBarAppearance = appearance;
    }

    /** Clears the back callback if it is still the given one. */
    public void clearBackToLauncherCallback(IOnBackInvokedCallback callback) {
        // An identity check: if an older callback is cleared after a newer one was set, the newer
        // callback, runner and transition stay in place.
        if (mBackToLauncherCallback != callback) {
            return;
        }
        mBackToLauncherCallback = null;
        mBackToLauncherRunner = null;
        mBackToLauncherTransition = null;
    }

    /** Adds the task listener; returns whether it was not registered before. */
    public boolean addTaskListener(OplusTaskListener listener) {
        // Returns false for a listener already present, so a second add changes nothing.
        return mTaskListeners.addIfAbsent(listener);
    }

    public void removeTaskListener(OplusTaskListener listener) {
        mTaskListeners.remove(listener);
    }

    public void registerRecentTasksListener(IRecentTasksListener listener) {
        // Duplicates are ignored here too, but the result is not returned.
        mRecentTasksListeners.addIfAbsent(listener);
    }

    public void unregisterRecentTasksListener(IRecentTasksListener listener) {
        mRecentTasksListeners.remove(listener);
    }

    /** Tells every registered recent-tasks listener that the recent tasks changed. */
    public void notifyRecentTasksChanged() {
        for (IRecentTasksListener listener : mRecentTasksListeners) {
            // Listeners are called on the caller's thread in the order they registered; if one
            // throws, the rest are not called.
            listener.onRecentTasksChanged();
        }
    }

    /** Hands a touch on the status bar to the system UI (it pulls its panel down). */
    public void onStatusBarMotionEvent(MotionEvent event) {
        // Without a binder, the touch is dropped with no log.
        if (mSystemUiProxy == null) {
            return;
        }
        try {
            mSystemUiProxy.onStatusBarTouchEvent(event);
        } catch (RuntimeException e) {
            Log.w(TAG, "onStatusBarMotionEvent failed", e);
        }
    }

    public void onOverviewShown(boolean fromHome, String tag) {
        mOverviewShown = true;
        Log.d(TAG, "onOverviewShown fromHome=" + fromHome + " by " + tag);
    }

    public void notifyTaskbarStatus(boolean visible, boolean stashed) {
        Log.d(TAG, "notifyTaskbarStatus visible=" + visible + " stashed=" + stashed);
    }

    public void notifyLauncherStateChange(int state, @Nullable Bundle extras) {
        mLastLauncherState = state;
    }

    /** The recent tasks of the user, the most recent first, as the shell reports them. */
    public ArrayList<GroupedTaskInfo> getRecentTasks(int numTasks, int userId) {
        // Does not check the binder, so it is reached even when system UI is not bound.
        return RecentTasksController.getInstance().getRecentTasks(numTasks, userId);
    }

    @Override
    public void onBackPressed() {
        // Like the forwards below it, this drops the call when no binder is set.
        if (mSystemUiProxy != null) {
            mSystemUiProxy.onBackPressed();
        }
    }

    @Override
    public void onImeSwitcherPressed() {
        if (mSystemUiProxy != null) {
            mSystemUiProxy.onImeSwitcherPressed();
        }
    }

    @Override
    public void notifyAccessibilityButtonClicked(int displayId) {
        if (mSystemUiProxy != null) {
            mSystemUiProxy.notifyAccessibilityButtonClicked(displayId);
        }
    }

    @Override
    public void notifyAccessibilityButtonLongClicked() {
        if (mSystemUiProxy != null) {
            mSystemUiProxy.notifyAccessibilityButtonLongClicked();
        }
    }

    @Override
    public void notifyTaskbarAutohideSuspend(boolean suspend) {
        if (mSystemUiProxy != null) {
            mSystemUiProxy.notifyTaskbarAutohideSuspend(suspend);
        }
    }

    /** Stops system UI's input consumer of the recents animation. */
    public void disableInputConsumer() {
        // Uses the callbacks of the latest recents start; if no controller has reached them yet,
        // nothing happens.
        RecentsAnimationController controller = mCurrentRecentCallback.getController();
        if (controller != null) {
            controller.disableInputConsumer();
        }
    }

    /**
     * The runner of one recents animation as the system holds it, with the key-event input
     * callback and the block-animation client it was started with.
     */
    public static class RecentsAnimationRunner {

        /**
         * Both fields are public and may be null or reassigned after construction.
         */
        @Nullable
        public IRemoteTransitionInputCallback inputCallback;
        @Nullable
        public IBlockAnimClient clientAnimProxy;

        public RecentsAnimationRunner(@Nullable IRemoteTransitionInputCallback inputCallback,
                @Nullable IBlockAnimClient clientAnimProxy) {
            this.inputCallback = inputCallback;
            this.clientAnimProxy = clientAnimProxy;
        }
    }
}
