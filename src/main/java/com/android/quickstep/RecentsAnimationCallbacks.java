/*
 * Relays the system's recents animation events to a set of listeners. onAnimationStart wraps the
 * system controller in a RecentsAnimationController, whose finish reports back through
 * onAnimationFinished, and builds the targets for the listeners. Cancel, appeared tasks, reverse
 * to home and finish are each posted to the main executor and sent to a snapshot of the listeners.
 * A cancel that comes before the start sets mCancelled, and the start then finishes straight back
 * to the app without telling listeners it started. Only onTasksAppearedCallback runs on the
 * caller's thread, and it stops at the first listener that takes the tasks.
 */
package com.android.quickstep;

import android.graphics.Rect;
import android.view.RemoteAnimationTarget;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;

import androidx.annotation.Nullable;

import com.android.launcher3.util.Executors;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives the system's recents animation callbacks and passes them on, on the main thread, to
 * every registered listener.
 */
public class RecentsAnimationCallbacks {

    /**
     * Copy-on-write, so listeners may be added or removed while a posted loop is running. A
     * listener added twice is kept once, and iteration follows insertion order.
     */
    private final Set<RecentsAnimationListener> mListeners = new CopyOnWriteArraySet<>();
    private final SystemUiProxy mSystemUiProxy;
    private final boolean mAllowMinimizeSplitScreen;

    @Nullable
    private RecentsAnimationController mController;
    @Nullable
    private SystemUiProxy.RecentsAnimationRunner mRecentsRunner;
    /**
     * Set by notifyAnimationCanceled and never cleared here, so every later onAnimationStart on
     * this object finishes to the app.
     */
    private boolean mCancelled;
    /**
     * Set only when a start goes on to the listeners. A start that follows a cancel leaves it
     * false.
     */
    private boolean mAnimationStarted;
    private boolean mReuseLastAnimation;

    public RecentsAnimationCallbacks(SystemUiProxy systemUiProxy,
            boolean allowMinimizeSplitScreen) {
        mSystemUiProxy = systemUiProxy;
        mAllowMinimizeSplitScreen = allowMinimizeSplitScreen;
    }

    public void addListener(RecentsAnimationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(RecentsAnimationListener listener) {
        mListeners.remove(listener);
    }

    public boolean hasListener(RecentsAnimationListener listener) {
        return mListeners.contains(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    @Nullable
    public RecentsAnimationController getController() {
        return mController;
    }

    public boolean isAnimationStarted() {
        return mAnimationStarted;
    }

    /** Whether this animation stands in for the one of the previous gesture. */
    public boolean isReuseLastAnimation() {
        return mReuseLastAnimation;
    }

    public void setReuseLastAnimation(boolean reuseLastAnimation) {
        mReuseLastAnimation = reuseLastAnimation;
    }

    @Nullable
    public SystemUiProxy.RecentsAnimationRunner getRecentsRunner() {
        return mRecentsRunner;
    }

    public void setRecentsRunner(@Nullable SystemUiProxy.RecentsAnimationRunner runner) {
        mRecentsRunner = runner;
    }

    /** Called by the system once the recents animation runs. */
    public final void onAnimationStart(RecentsAnimationControllerCompat animationController,
            RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            Rect homeContentInsets, Rect minimizedHomeBounds, @Nullable TransitionInfo info) {
        // The non-app targets are always empty here. The targets are built before the cancel
        // check, but only the non-cancelled path hands them to listeners.
        RecentsAnimationTargets targets = new RecentsAnimationTargets(appTargets,
                wallpaperTargets, new RemoteAnimationTargetCompat[0], homeContentInsets,
                minimizedHomeBounds, info);
        // Created and stored even when cancelled, so getController returns it either way. Its
        // finish calls onAnimationFinished.
        mController = new RecentsAnimationController(animationController,
                this::onAnimationFinished);
        // Only a runner set before the start reaches the new controller; one set later is not
        // passed on here.
        if (mRecentsRunner != null) {
            mController.setRecentsAnimationRunner(mRecentsRunner);
        }
        if (mCancelled) {
            // The finish is posted so that it runs on the main thread like the other events.
            // Listeners never get onRecentsAnimationStart for this start, but the finish still
            // calls onAnimationFinished, so they do get onRecentsAnimationFinished.
            Executors.MAIN_EXECUTOR.execute(mController::finishAnimationToApp);
            return;
        }
        mAnimationStarted = true;
        // getListeners runs when the post executes, not when it is queued, so a listener added in
        // between is included.
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationStart(mController, targets);
            }
        });
    }

    /** Called by the system when it cancels the animation. */
    public final void onAnimationCanceled(HashMap<Integer, ThumbnailData> thumbnailDatas) {
        // The same map goes to every listener.
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationCanceled(thumbnailDatas);
            }
        });
    }

    /**
     * Tells the listeners that the animation is cancelled; with no controller yet, the start
     * that may still come is finished back to the app at once.
     */
    public void notifyAnimationCanceled(@Nullable RecentsAnimationController controller,
            boolean toRecents) {
        // Marked before the post, so a start that arrives after this call finishes to the app.
        mCancelled = true;
        // An empty map, so listeners get no thumbnails from this path.
        onAnimationCanceled(new HashMap<>());
    }

    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        // Every listener is called, and the booleans they return are not collected here.
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onTasksAppeared(apps);
            }
        });
    }

    /** Asks each listener in turn; returns true once one of them took the appeared tasks. */
    public boolean onTasksAppearedCallback(RemoteAnimationTarget[] apps,
            @Nullable TransitionInfo info, @Nullable IRemoteTransitionFinishedCallback callback) {
        // Not posted, because the answer must be known before returning. Listeners after the first
        // one that returns true are not asked. With A returning false and B returning true, A and
        // then B are asked and true comes back; with no listeners the result is false.
        for (RecentsAnimationListener listener : getListeners()) {
            if (listener.onTasksAppearedCallback(apps, info, callback)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the listeners to turn the running animation back towards home. */
    public void reverseCurrentToHomeAnim() {
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.reverseCurrentToHomeAnim();
            }
        });
    }

    /**
     * The finish callback given to each controller. It runs on whichever thread called
     * finishController and posts the notice to the main thread.
     */
    private void onAnimationFinished(RecentsAnimationController controller) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationFinished(controller);
            }
        });
    }

    /**
     * A snapshot array, so a listener that removes itself during a loop does not disturb that
     * loop.
     */
    private RecentsAnimationListener[] getListeners() {
        return mListeners.toArray(new RecentsAnimationListener[0]);
    }

    /** What a party to the recents animation hears of it. */
    public interface RecentsAnimationListener {
        default void onRecentsAnimationStart(RecentsAnimationController controller,
                RecentsAnimationTargets targets) { }

        default void onRecentsAnimationCanceled(HashMap<Integer, ThumbnailData> thumbnailDatas) {
        }

        default void onRecentsAnimationFinished(RecentsAnimationController controller) { }

        /** Returns whether the appeared tasks were handled. */
        default boolean onTasksAppeared(RemoteAnimationTargetCompat[] appearedTaskTargets) {
            return false;
        }

        /** Returns whether the appeared tasks were handled. */
        default boolean onTasksAppearedCallback(RemoteAnimationTarget[] appearedTaskTargets,
                @Nullable TransitionInfo info,
                @Nullable IRemoteTransitionFinishedCallback finishedCallback) {
            return false;
        }

        default void reverseCurrentToHomeAnim() { }
    }
}
