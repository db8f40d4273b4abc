/*
 * Holds the state shared by the launcher's remote app transitions: animation records for opening,
 * closing, recents and back, the list of running MultiAnimatorSets, and two callback lists.
 * recordTransition adds a set, makes its id current and attaches an end listener.
 * onAppTransitionEnded empties the list and drains the queued all-ended callbacks.
 * checkAllTransitionEnded prunes stopped sets and either runs a callback at once or queues it,
 * while endAppTransition ends every running set immediately. Many hooks here do nothing or return
 * false, so subclasses may override them; launch options fall back to a plain scale-up from the
 * clicked view.
 */
package com.android.launcher3;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.anim.OplusLauncherAppTransitionHelper;
import com.android.launcher3.util.ActivityOptionsWrapper;
import com.android.quickstep.LauncherBackAnimationController;
import com.android.quickstep.LauncherBackParams;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.quickstep.util.ToRecentsAnimationRecord;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.systemui.shared.system.RemoteScene;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Runs the launcher's app transitions: opening an app from an icon or widget, closing back to
 * home, launching from recents. It keeps the running transitions so they can be ended (for
 * example when the user touches the launcher again) and runs the callbacks of their end.
 */
public class QuickstepTransitionManager {

    public static final String TAG = "QuickstepTransitionManager";

    public static final long RECENTS_LAUNCH_NEW_DURATION = 450;
    /**
     * Cubic Bezier with control points (0,0) and (0,1): the value climbs steeply at the start and
     * settles slowly, a strong ease-out.
     */
    public static final Interpolator NAV_FADE_IN_INTERPOLATOR =
            new PathInterpolator(0f, 0f, 0f, 1f);
    /**
     * Control points (0.2,0) and (1,1): the value starts slowly and speeds up toward the end, an
     * ease-in.
     */
    public static final Interpolator NAV_FADE_OUT_INTERPOLATOR =
            new PathInterpolator(0.2f, 0f, 1f, 1f);

    protected final BaseQuickstepLauncher mLauncher;
    protected final OplusDragLayer mDragLayer;
    /**
     * Bound to the main looper whatever thread builds the manager, so posted launch callbacks and
     * the wallpaper-open runners' work run on the UI thread.
     */
    protected final Handler mHandler;
    /**
     * Taken once from the launcher at construction and reused for window bounds, closing bounds
     * and the transition helper.
     */
    protected final DeviceProfile mDeviceProfile;
    protected final OplusLauncherAppTransitionHelper mAppTransitionHelper;

    /** The scene of the remote transition that runs now. */
    public RemoteScene mScene;

    protected AnimationRecord mRecentAnimRecord;
    protected AnimationRecord mLauncherBackRecord;
    /**
     * The open and close records each also become mLastAnimRecord when set, so that field follows
     * whichever was set last.
     */
    private AnimationRecord mAppOpenAnimRecord;
    private AnimationRecord mAppCloseAnimRecord;
    private AnimationRecord mLastAnimRecord;
    private ToRecentsAnimationRecord mToRecentsAnimRecord;
    /**
     * Keeps the last non-null to-recents record after the current one is reset to null.
     */
    private ToRecentsAnimationRecord mLastToRecentsAnimRecord;

    /**
     * Sets added by recordTransition; stopped ones are pruned by checkAllTransitionEnded, and the
     * list is emptied when a transition ends or is ended.
     */
    private final ArrayList<MultiAnimatorSet> mRunningTransitions = new ArrayList<>();
    /**
     * Handed out live through getAnimationEndCallbacks; onActivityDestroyed drops whatever it
     * holds.
     */
    private final ArrayList<Runnable> mAnimationEndCallbacks = new ArrayList<>();
    /**
     * Callbacks waiting for every running set to stop; filled by checkAllTransitionEnded and
     * drained once by onAppTransitionEnded.
     */
    private final ArrayList<Runnable> mAllEndedCallbacks = new ArrayList<>();
    /**
     * Id of the set recorded last, or of the launcher-back animation when a record for it is set.
     */
    private int mCurrentAnimationId;
    private boolean mIsAppCloseAsyncAnimRunning;
    private boolean mPanoramicDragAreaNeedInject;
    private RecentTransitionProxy mRecentTransitionProxy;
    private LauncherBackAnimationController mBackAnimationController;

    public QuickstepTransitionManager(Context context) {
        // The context must resolve to a launcher; the drag layer, device profile and transition
        // helper are all derived from it below.
        mLauncher = Launcher.cast(Launcher.getLauncher(context));
        mDragLayer = mLauncher.getDragLayer();
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceProfile = mLauncher.getDeviceProfile();
        mAppTransitionHelper = new OplusLauncherAppTransitionHelper(mLauncher, mDeviceProfile);
    }

    /**
     * The task views the remote targets launch (or close into), looked up in the launcher's recents
     * view and then its panorama layout; the mode selects which targets count.
     */
    public static com.android.quickstep.TaskViewUtils.LaunchTaskViews getLaunchTaskViewsCompat(
            Launcher launcher, RemoteAnimationTargets targets, int mode) {
        // Only containers that exist are added, recents view first and panorama layout second;
        // with neither, an empty list is passed on.
        ArrayList<com.android.quickstep.views.ITaskViewContainer> containers = new ArrayList<>();
        View overview = launcher.getOverviewPanel();
        if (overview instanceof com.android.quickstep.views.ITaskViewContainer) {
            containers.add((com.android.quickstep.views.ITaskViewContainer) overview);
        }
        if (launcher.getOplusPanoramaLayout() != null) {
            containers.add(launcher.getOplusPanoramaLayout());
        }
        return com.android.quickstep.TaskViewUtils.findTaskViewsToLaunch(containers, targets, mode);
    }

    public static int getCurrentAnimationId(QuickstepTransitionManager manager) {
        return manager.mCurrentAnimationId;
    }

    public static LauncherBackAnimationController getBackAnimationController(
            QuickstepTransitionManager manager) {
        return manager.mBackAnimationController;
    }

    /**
     * Returns the field itself, not a copy, so what a caller adds here is what onActivityDestroyed
     * later clears.
     */
    public static ArrayList<Runnable> getAnimationEndCallbacks(QuickstepTransitionManager manager) {
        return manager.mAnimationEndCallbacks;
    }

    /** Called when the last recorded transition has ended. */
    public static void onAppTransitionEnded(QuickstepTransitionManager manager) {
        // The running list and the async close flag are reset before any callback runs, so a
        // callback that asks checkAllTransitionEnded finds nothing running and has its own
        // callback run at once.
        manager.mRunningTransitions.clear();
        manager.mIsAppCloseAsyncAnimRunning = false;
        // Copied and cleared first, so a callback that adds to mAllEndedCallbacks does not alter
        // the list being looped over and is not run in this pass.
        ArrayList<Runnable> callbacks = new ArrayList<>(manager.mAllEndedCallbacks);
        manager.mAllEndedCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    /** The rotation between the launcher and the opening app (0: none known). */
    public static int getRotationChange(RemoteAnimationTargetCompat[] appTargets) {
        // Returns 0 for any targets.
        return 0;
    }

    /** The bounds of the app window, in the launcher's coordinates. */
    public static Rect getWindowTargetBounds(RemoteAnimationTargetCompat[] appTargets,
            int rotationChange, DeviceProfile deviceProfile) {
        if (appTargets != null) {
            for (RemoteAnimationTargetCompat target : appTargets) {
                // The first non-null target carrying flexible bounds decides, and a copy is
                // returned so callers may change it freely.
                if (target != null && target.flexibleTargetBounds != null) {
                    return new Rect(target.flexibleTargetBounds);
                }
            }
        }
        // Without such a target the full screen of the profile is used; for example, a 1080x2400
        // profile gives Rect(0, 0, 1080, 2400).
        return new Rect(0, 0, deviceProfile.config().getWidthPx(),
                deviceProfile.config().getHeightPx());
    }

    public OplusLauncherAppTransitionHelper getAppTransitionHelper() {
        return mAppTransitionHelper;
    }

    public BaseQuickstepLauncher getLauncher() {
        return mLauncher;
    }

    public LauncherBackAnimationController getBackAnimationController() {
        return mBackAnimationController;
    }

    /** Whether the back gesture's animation (the app going back home) runs now. */
    public boolean isBackGestureAnimationRunning() {
        // With no controller set, no back animation counts as running.
        return mBackAnimationController != null && mBackAnimationController.isAnimaRunning();
    }

    public void setBackAnimationController(LauncherBackAnimationController controller) {
        mBackAnimationController = controller;
    }

    /**
     * Keeps the transition as the current one; when it ends, the end callbacks run (only if no
     * later transition replaced it).
     */
    public void recordTransition(MultiAnimatorSet animatorSet) {
        // A null set is ignored and leaves the current id unchanged.
        if (animatorSet == null) {
            return;
        }
        // The id is taken over even while earlier sets still run, so the current id always names
        // the newest recorded set.
        mCurrentAnimationId = animatorSet.getAnimationId();
        mRunningTransitions.add(animatorSet);
        animatorSet.addListener(new QuickstepTransitionManager$20(this, animatorSet));
    }

    public int getLatestAnimationId() {
        return mCurrentAnimationId;
    }

    /**
     * Whether every recorded transition has ended; if not, the callback runs once they have.
     */
    /** Whether every recorded transition has ended. */
    public boolean checkAllTransitionEnded() {
        // Passing null only prunes the list and reports; nothing is queued.
        return checkAllTransitionEnded(null);
    }

    public boolean checkAllTransitionEnded(Runnable callback) {
        // Stopped sets are dropped first, so a list holding only finished sets counts as ended.
        mRunningTransitions.removeIf(set -> !set.isRunning());
        if (mRunningTransitions.isEmpty()) {
            if (callback != null) {
                // With nothing running the callback runs right away on the calling thread instead
                // of being queued.
                callback.run();
            }
            return true;
        }
        if (callback != null) {
            // Otherwise it waits for onAppTransitionEnded; the same Runnable added twice runs
            // twice.
            mAllEndedCallbacks.add(callback);
        }
        return false;
    }

    public void endAppTransition(boolean isRecent, Consumer<Boolean> callback) {
        // Uses START_NEW_APP as the reason.
        endAppTransition(SpringAnimConstants.ReasonEndTransition.START_NEW_APP, isRecent, callback);
    }

    /**
     * Ends the running transitions at once (for the reason given); the callback learns whether
     * a recents transition was among them.
     */
    public void endAppTransition(SpringAnimConstants.ReasonEndTransition reason, boolean isRecent,
            Consumer<Boolean> callback) {
        // Read from the records, which this method leaves set; the callback gets true when either
        // recents record exists or the caller passes isRecent.
        boolean hadRecent = mRecentAnimRecord != null || mToRecentsAnimRecord != null;
        // Loops over a copy, because ending a set can fire its end listener, which may clear or
        // change mRunningTransitions.
        ArrayList<MultiAnimatorSet> running = new ArrayList<>(mRunningTransitions);
        for (MultiAnimatorSet set : running) {
            if (set.isRunning()) {
                set.end(0);
            }
        }
        mRunningTransitions.clear();
        // Reset here too, since ended close animations must not be reported as still running.
        mIsAppCloseAsyncAnimRunning = false;
        if (callback != null) {
            callback.accept(hadRecent || isRecent);
        }
    }

    public boolean isAppCloseAsyncAnimRunning() {
        return mIsAppCloseAsyncAnimRunning;
    }

    public void setIsAppCloseAsyncAniRunning(boolean running) {
        mIsAppCloseAsyncAnimRunning = running;
    }

    public boolean isPreStartAnimRunning() {
        // True while any recorded app-open set still runs; unlike checkAllTransitionEnded, this
        // does not prune the list.
        for (MultiAnimatorSet set : mRunningTransitions) {
            if (set.isAppOpenType() && set.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRecentAnimRunning() {
        // Only checks that a recents record is set; unlike isBackAnimationRunning, the record's
        // set is not asked whether it runs.
        return mRecentAnimRecord != null;
    }

    public boolean isParallelOpenDisabled() {
        // Always false here, so the first condition of checkSupportParallelAnimByPkg holds unless
        // a subclass overrides this.
        return false;
    }

    public AnimationRecord getRecentAnimRecord() {
        return mRecentAnimRecord;
    }

    public void setRecentAnimRecord(AnimationRecord record) {
        mRecentAnimRecord = record;
    }

    /**
     * The launcher's view of the target's app: its first icon on the workspace or the hotseat
     * for the same package and user, or null.
     */
    public View findLauncherView(RemoteAnimationTargetCompat target) {
        android.content.ComponentName component =
                OplusQuickstepTransitionManagerImpl.findComponent(target);
        // No component for the target, or no workspace yet, means no view can be matched.
        if (component == null || mLauncher.getWorkspace() == null) {
            return null;
        }
        // Without task info the user is unknown, and an item of any user may match.
        android.os.UserHandle user = target.taskInfo == null ? null
                : android.os.UserHandle.of(target.taskInfo.userId);
        // A one-element array lets the lambda hand its match back out of mapOverItems.
        View[] result = new View[1];
        mLauncher.getWorkspace().mapOverItems((info, v) -> {
            android.content.ComponentName itemComponent =
                    info == null ? null : info.getTargetComponent();
            // Only the package is compared, not the class, so a target com.example/.Main matches
            // an icon for com.example/.Settings of the same user.
            if (itemComponent != null
                    && component.getPackageName().equals(itemComponent.getPackageName())
                    && (user == null || user.equals(info.user))) {
                result[0] = v;
                return true;
            }
            return false;
        });
        return result[0];
    }

    /** The launcher's view of the first closing target's app, or null. */
    public View findLauncherView(RemoteAnimationTargetCompat[] apps) {
        if (apps == null) {
            return null;
        }
        for (RemoteAnimationTargetCompat target : apps) {
            // Only closing targets are looked up; the first of them with a launcher view wins.
            if (target != null && target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                View v = findLauncherView(target);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Whether one of the targets is the launcher's own task in the given mode. */
    public boolean launcherIsATargetWithMode(RemoteAnimationTargetCompat[] targets, int mode) {
        if (targets == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            // The launcher is recognised by its own task id.
            if (target != null && target.mode == mode && target.taskId == mLauncher.getTaskId()) {
                return true;
            }
        }
        return false;
    }

    /** The package of the target's task, or null. */
    public String getPkgFromRemoteTask(RemoteAnimationTargetCompat target) {
        android.content.ComponentName component =
                OplusQuickstepTransitionManagerImpl.findComponent(target);
        return component == null ? null : component.getPackageName();
    }

    /** The bounds of the closing window, in the launcher's coordinates. */
    public android.graphics.RectF getClosingSourceWinBounds(RemoteAnimationTargetCompat[] apps,
            int rotationChange) {
        // Delegates to AppLaunchAnimUtil with this manager's device profile.
        return com.android.launcher3.anim.light.AppLaunchAnimUtil.getClosingSourceWinBounds(apps,
                mDeviceProfile);
    }

    /** The bounds of the app window with this launcher's device profile. */
    public Rect getWindowTargetBounds(RemoteAnimationTargetCompat[] appTargets,
            int rotationChange) {
        return getWindowTargetBounds(appTargets, rotationChange, mDeviceProfile);
    }

    /**
     * Shows (or hides) the launcher views that the back animation hid: the view it flies to and
     * the hotseat.
     */
    protected void setBackAnimViewVisibility(boolean visible) {
        // With no controller nothing changes; otherwise the target view and the hotseat get the
        // same visibility.
        if (mBackAnimationController != null) {
            mBackAnimationController.setCurrentViewVisibility(visible);
            mBackAnimationController.setHotseatVisibility(visible);
        }
    }

    /** Whether the launcher-back animation (an app closing home by back) runs now. */
    public boolean isBackAnimationRunning() {
        // The record can outlive its animation, so the set itself must also still be running.
        return mLauncherBackRecord != null && mLauncherBackRecord.getAnimatorSet().isRunning();
    }

    /** Whether the app closing in the running launcher-back animation is of the package. */
    public boolean isSamePackageRunningInLauncherBack(String pkg) {
        // A null package never matches; the comparison ignores case, so "Com.Example" matches
        // "com.example".
        return pkg != null && isBackAnimationRunning()
                && pkg.equalsIgnoreCase(mLauncherBackRecord.getMViewInfo().getMPackageName());
    }

    /**
     * Whether an app of the package may open while the launcher's own animation still runs:
     * parallel opening is on, animations can be interrupted and the package is not blacklisted.
     */
    public boolean checkSupportParallelAnimByPkg(String pkg, int taskId, boolean fromCard) {
        // All three must hold: parallel opening allowed, interruption supported by the animation
        // manager, and the package absent from its parallel blacklist.
        return !isParallelOpenDisabled() && com.oplus.quickstep.utils.OplusAnimManager.INSTANCE.supportInterruption()
                && !com.oplus.quickstep.utils.OplusAnimManager.parallelAnimBlackListContains(pkg, null);
    }

    /** Ends the running launcher-back animation at once. */
    public void stopBackAnimationRunning() {
        if (mLauncherBackRecord != null) {
            // The set is ended before the record is dropped, so isBackAnimationRunning reads false
            // afterwards.
            mLauncherBackRecord.getAnimatorSet().end(0);
            mLauncherBackRecord = null;
        }
    }

    public AnimationRecord getLauncherBackAnimRecord() {
        return mLauncherBackRecord;
    }

    public void setLauncherBackAnimRecord(AnimationRecord record, int animationId) {
        mLauncherBackRecord = record;
        // A null record clears the back record but keeps the current animation id.
        if (record != null) {
            mCurrentAnimationId = animationId;
        }
    }

    public AnimationRecord getAppOpenAnimRecord() {
        return mAppOpenAnimRecord;
    }

    public void setAppOpenAnimRecord(AnimationRecord record) {
        // Passing null also clears mLastAnimRecord, even if it held the close record.
        mAppOpenAnimRecord = record;
        mLastAnimRecord = record;
    }

    public AnimationRecord getAppCloseAnimRecord() {
        return mAppCloseAnimRecord;
    }

    public void setAppCloseAnimRecord(AnimationRecord record) {
        mAppCloseAnimRecord = record;
        // Passing null clears mLastAnimRecord as well, even if it held the open record.
        mLastAnimRecord = record;
    }

    public AnimationRecord getLastAnimRecord() {
        return mLastAnimRecord;
    }

    public void setLastAnimRecord(AnimationRecord record) {
        mLastAnimRecord = record;
    }

    public ToRecentsAnimationRecord getToRecentsAnimRecord() {
        return mToRecentsAnimRecord;
    }

    public void setToRecentsAnimRecord(ToRecentsAnimationRecord record) {
        mToRecentsAnimRecord = record;
        // A null record clears the current one while mLastToRecentsAnimRecord keeps the previous
        // record.
        if (record != null) {
            mLastToRecentsAnimRecord = record;
        }
    }

    public ToRecentsAnimationRecord getLastToRecentsAnimRecord() {
        return mLastToRecentsAnimRecord;
    }

    public boolean getPanoramicDragAreaNeedInject() {
        return mPanoramicDragAreaNeedInject;
    }

    public void setPanoramicDragAreaNeedInject(boolean needInject) {
        mPanoramicDragAreaNeedInject = needInject;
    }

    public void setRecentTransitionProxy(RecentTransitionProxy proxy) {
        mRecentTransitionProxy = proxy;
    }

    public RecentTransitionProxy getRecentTransitionProxy() {
        return mRecentTransitionProxy;
    }

    /** Switches all apps to the drawer mode layout once the transition has ended. */
    public void executeDrawerModeTransition(boolean isAppOpen) {
    }

    /**
     * Plain options for a launch from the view: the app scales up from the view's bounds (basic
     * options without a view). No remote animation reports an end, so the end callbacks run on
     * the main thread right after the launch.
     */
    public ActivityOptionsWrapper getActivityLaunchOptions(View v, Bundle extra) {
        android.app.ActivityOptions options;
        // A view with real size scales the app up from its own bounds, for example a 96x96 icon
        // from (0, 0, 96, 96) in view coordinates; a null or zero-sized view gets basic options.
        if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
            options = android.app.ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                    v.getWidth(), v.getHeight());
        } else {
            options = android.app.ActivityOptions.makeBasic();
        }
        com.oplus.basecommon.util.RunnableList onEndCallback =
                new com.oplus.basecommon.util.RunnableList();
        // Posting instead of running lets the caller add its end callbacks to the returned wrapper
        // on this same main-thread turn, before the list is executed.
        mHandler.post(onEndCallback::executeAllAndDestroy);
        return new ActivityOptionsWrapper(options, onEndCallback);
    }

    /** The options of a launch, as a bundle, or null when there are none. */
    public Bundle getActivityLaunchOptionsAsBundle(View v) {
        ActivityOptionsWrapper wrapper = getActivityLaunchOptions(v, null);
        // Converts the wrapper built above for a launch without extras.
        return wrapper == null ? null : wrapper.toBundle();
    }

    /** The factory animating the app launch under way, or null while no launch animates. */
    protected LauncherAnimationRunner.RemoteAnimationFactory mAppLaunchRunner;

    public LauncherAnimationRunner.RemoteAnimationFactory getAppLaunchRunner() {
        return mAppLaunchRunner;
    }

    public LauncherAnimationRunner.RemoteAnimationFactory createWallpaperOpenRunner(
            boolean fromUnlock) {
        // Each call builds a new runner that shares this manager's main handler.
        return new WallpaperOpenLauncherAnimationRunner(this, mHandler, fromUnlock);
    }

    public boolean hasControlRemoteAppTransitionPermission() {
        // True only when this permission is granted to the launcher itself.
        return mLauncher.checkSelfPermission(
                "android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS")
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAppStartFromAssistantScreen(RemoteAnimationTargetCompat[] apps) {
        return false;
    }

    public boolean isLaunchingFromRecents(View v, RemoteAnimationTargetCompat[] apps) {
        return false;
    }

    public boolean isTranslucentActivityFromClassList(String className) {
        return false;
    }

    public boolean isPanelActivity(RemoteAnimationTargetCompat[] apps) {
        return false;
    }

    public boolean isTranslucentActivityWithoutAnimate(RemoteAnimationTargetCompat[] apps) {
        return false;
    }

    public void onActivityDestroyed() {
        // Running sets are ended first with no callback, then both callback lists are dropped, so
        // no queued callback runs after the activity is gone.
        endAppTransition(false, null);
        mAnimationEndCallbacks.clear();
        mAllEndedCallbacks.clear();
    }

    /** Prepares the launch animation before the activity is started. */
    public void preStartActivity(Intent intent, View v) {
    }

    public void composeRecentsLaunchAnimator(AnimatorSet anim, View v,
            RemoteAnimationTargets targets, boolean launcherClosing,
            MultiAnimatorSet multiAnimatorSet, Bundle resultSurface,
            LauncherAnimationRunner.AnimationResult result) {
    }

    public void startLauncherContentAnimation(MultiAnimatorSet multiAnimatorSet, View v,
            Boolean isFromLauncherBack, Boolean isStrategyContinueAnyway,
            Boolean isFlexibleWindowScene) {
    }

    /** Plays the launcher content's part of a transition, when there is a view to play it on. */
    public void startLauncherContentAnimationIfNeed(MultiAnimatorSet multiAnimatorSet, View v,
            RemoteAnimationTargets targets, boolean isFromLauncherBack,
            boolean isStrategyContinueAnyway, boolean isFlexibleWindowScene) {
        // Everything except the targets is passed on; the primitive flags are boxed into the
        // Boolean parameters, so that overload never gets null from here.
        startLauncherContentAnimation(multiAnimatorSet, v, isFromLauncherBack,
                isStrategyContinueAnyway, isFlexibleWindowScene);
    }

    /**
     * The animations of the launcher coming back as the closing targets go: the window's way home
     * in a set of its own (no separate rect spring is made here, so the first is null).
     */
    public android.util.Pair<com.android.quickstep.util.RectFSpringAnim, MultiAnimatorSet>
            createWallpaperOpenAnimations(RemoteAnimationTargets targets, boolean fromUnlock,
            LauncherBackParams launcherBackParams, LauncherAnimationRunner.AnimationResult result,
            boolean hasValidRect, com.oplus.blocksdk.common.IBlockAnimClient clientProxy,
            com.oplus.quickstep.integration.IconSurfaceInfoWrapper iconSurfaceInfo) {
        MultiAnimatorSet anim = new MultiAnimatorSet(
                com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
                        .REMOTE_CLOSE_TO_HOME);
        // The isFromLauncherBackRunner value true, together with the back params, tells the close
        // animator it runs for the back path; the caller receives the set to play or record.
        startAppCloseAnimator(targets, result, anim, launcherBackParams, true);
        return new android.util.Pair<>(null, anim);
    }

    public void startAppCloseAnimator(RemoteAnimationTargets targets,
            LauncherAnimationRunner.AnimationResult result, MultiAnimatorSet systemAnim,
            LauncherBackParams launcherBackParams, boolean isFromLauncherBackRunner) {
    }

    public void startIconLaunchAnimator(View v, RemoteAnimationTargets targets,
            LauncherAnimationRunner.AnimationResult result, MultiAnimatorSet anim,
            int launchType) {
    }

    /** Forwards the recents launch animation between the launcher and the recents view. */
    /** What the launcher asks the gesture that runs recents while an app opens or closes. */
    public interface RecentTransitionProxy {
        /** Whether the closing app is the assistant or share page of that user. */
        boolean isBreenoOrSharePage(int userId, boolean ignoreUser);

        /** Whether the package is the app the gesture closes. */
        boolean isSameApp(String pkgName, int userId, boolean ignoreUser);

        /** Whether an app may not open while recents shows. */
        boolean isParallelOpenDisabled();

        /** Ends the gesture's recents transition for the reason given. */
        void finishRecent(SpringAnimConstants.ReasonEndTransition reason, boolean keepContentAnim);
    }

    /**
     * The animation of the launcher coming back when an app closes (or the device unlocks).
     */
    public static class WallpaperOpenLauncherAnimationRunner
            implements LauncherAnimationRunner.RemoteAnimationFactory {

        private final QuickstepTransitionManager mTransitionManager;
        protected final Handler mHandler;
        protected final boolean mFromUnlock;
        /** The set of the animation this runner plays now. */
        protected MultiAnimatorSet mAnimSet;

        public WallpaperOpenLauncherAnimationRunner(QuickstepTransitionManager transitionManager,
                Handler handler, boolean fromUnlock) {
            mTransitionManager = transitionManager;
            mHandler = handler;
            mFromUnlock = fromUnlock;
        }

        public QuickstepTransitionManager getTransitionManager() {
            return mTransitionManager;
        }

        public BaseQuickstepLauncher getLauncher() {
            return mTransitionManager.mLauncher;
        }

        @Override
        public void onCreateAnimation(int transit, RemoteAnimationTargets targets,
                LauncherAnimationRunner.AnimationResult result) {
            MultiAnimatorSet anim = new MultiAnimatorSet(
                    com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
                            .REMOTE_CLOSE_TO_HOME);
            // Each call makes a fresh close-to-home set and passes no back params with false,
            // marking the ordinary app-close or unlock path.
            mTransitionManager.startAppCloseAnimator(targets, result, anim, null, false);
        }

        /** Whether a client proxy takes over the animation. */
        public boolean initClientProxyIfNeeded() {
            return false;
        }

        public void invokeReverseContentAnimation(RemoteAnimationTargetCompat app) {
        }

        public boolean isCapsuleAnim() {
            return false;
        }

        public boolean isClientAppAnim() {
            return false;
        }

        public void startClientAppAnim(Runnable runningAnim, RemoteAnimationTargetCompat[] apps) {
            // Runs the given animation directly on the calling thread.
            runningAnim.run();
        }

        /** The id of the view the animation goes back to. */
        public int getMatchViewId() {
            // Returns 0.
            return 0;
        }
    }

    /** The fade of the task views that leave recents while the app launched from it opens. */
    private android.animation.Animator mAlphaAnimForNeedExitTaskView;

    public void setAlphaAnimForNeedExitTaskView(android.animation.Animator anim) {
        mAlphaAnimForNeedExitTaskView = anim;
    }

    /** Stops that fade, so it does not fight an animation back into recents. */
    public void cancelAlphaAnimForNeedExitTaskView() {
        if (mAlphaAnimForNeedExitTaskView != null) {
            // Cancelled and then forgotten, so a second call does nothing.
            mAlphaAnimForNeedExitTaskView.cancel();
            mAlphaAnimForNeedExitTaskView = null;
        }
    }

    /** A runner for an app launched from [appIcon], started alongside a gesture's animation. */
    public AppLaunchAnimationRunner createAppLaunchAnimRunner(android.view.View appIcon,
            boolean startingWindow) {
        return new AppLaunchAnimationRunner(appIcon, startingWindow);
    }

    /** Opens an app from its icon while the recents animation of a gesture still runs. */
    public class AppLaunchAnimationRunner {
        AppLaunchAnimationRunner(android.view.View appIcon, boolean startingWindow) {
        }

        /** The window is handed over as it is; the transition is reported finished at once. */
        public void startParallelOpenAnim(int type, android.view.RemoteAnimationTarget[] appTargets,
                RemoteAnimationTargetCompat[] panoramicTargets, android.window.TransitionInfo info,
                android.window.IRemoteTransitionFinishedCallback finishedCallback) {
            // Without a callback there is nobody to tell, and nothing happens.
            if (finishedCallback == null) {
                return;
            }
            try {
                // Reporting with null transactions hands back the windows as the system set them;
                // a failed binder call is only logged.
                finishedCallback.onTransitionFinished(null, null);
            } catch (android.os.RemoteException e) {
                android.util.Log.w(TAG, "startParallelOpenAnim: finish failed", e);
            }
        }
    }

    /**
     * Plays the launcher content's way back in all apps for a back gesture, when this manager
     * has such an animation; false tells the caller to play it itself (none is kept here).
     */
    public boolean playBackContentAnimationInAllApps() {
        // Returns false, so the caller always plays the animation itself.
        return false;
    }
}
