/*
 * Turns remote window-transition callbacks from the system into launcher animations.
 * onAnimationStart wraps the raw targets, then runs or posts runDeferredAnimationStart on the
 * handler, which builds a fresh AnimationResult and asks the current RemoteAnimationFactory to
 * fill it in. The factory is reached only through a Reference, and getFactory falls back to a
 * default that supplies no animator when that reference is cleared. AnimationResult owns the
 * finish path: when its animator ends, it runs one finish runnable on the calling thread, another
 * on a background executor, and posts the completion callback to the main thread. During open
 * animations a key-event input callback is registered, so a key can either turn the launch back
 * into the recents gesture or be sent back to the app as a back key.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.window.IRemoteTransitionInputCallback;
import android.window.TransitionInfo;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FreezeSFFrameUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.DebugLogUtils;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.window.RefreshRateTracker;
import com.android.quickstep.OplusBaseTouchInteractionService;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.animation.AnimationRecord;
import com.android.quickstep.util.animation.CustomRectFSpringAnim;
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.AnimSeqTimeStamp;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.RunningTaskInfoExt;
import com.android.wm.shell.recents.IRecentsAnimationController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.LooperExecutor;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper;
import com.oplus.quickstep.integration.ClientAnimationRecord;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.AnimationFeatureHelper;
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.systemui.shared.system.LeashManager;
import com.oplus.systemui.shared.system.MergeTaskInfo;
import com.oplus.systemui.shared.system.RemoteAnimFinishCbCompat;
import com.oplus.systemui.shared.system.RemoteAnimSceneUtil;
import com.oplus.systemui.shared.system.RemoteScene;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public class LauncherAnimationRunner extends RemoteAnimationRunnerCompat {
	private static final String TAG = "LauncherAnimationRunner";
    /**
     * Read once when the class loads and defaults to true; runDeferredAnimationStart registers the
     * key-intercept callback only when this is set.
     */
    private static final boolean SUPPORT_REMOTE_INTERCEPT_KEYEVENT = SystemProperties.getBoolean("support_remote_intercept_keyevent", true);
	/**
	 * Fallback used by getFactory once the factory reference is cleared: it hands AnimationResult
	 * a null animator, which schedules finish after DELAY_EMPTY_ANIMATOR_FINISH so the transition
	 * still completes.
	 */
	private static final RemoteAnimationFactory DEFAULT_FACTORY = (animationFinishedCallback, iRemoteAnimationFinishedCallback, animationResult) -> {
        animationResult.setAnimation(null, null);
    };
	private boolean mIsFromToggleBar;
	private final Handler mHandler;
	/**
	 * Result of the start currently in flight; replaced on each deferred start, finished by
	 * finishExistingAnimation and nulled by runPreAnimationStart once it runs.
	 */
	private AnimationResult mAnimationResult;
	/**
	 * The factory is never held strongly here; every access goes through getFactory, so a cleared
	 * reference falls back to DEFAULT_FACTORY instead of throwing.
	 */
	private Reference<RemoteAnimationFactory> mFactory;
	/**
	 * Set in onAnimationStart only when a remote app target was found; mergeTask consumes it once
	 * and clears it, so a second merge for the same start does nothing.
	 */
	private Consumer<MergeTaskInfo> mMergeTaskOpts;
	/**
	 * When true and onAnimationStart is already on the handler's looper, the deferred start runs
	 * inline rather than being posted.
	 */
	private final boolean mStartAtFrontOfQueue;
	/**
	 * Written from the binder input callback. On level-B devices a DOWN sets it and is handled at
	 * once, and the next non-DOWN event clears it and is dropped, so a press acts only once.
	 */
	private volatile boolean mInterceptKeyEventFlag;
	/**
	 * Held weakly; when the listener is still alive and the launcher is not yet initialized,
	 * animation creation waits for its init callback.
	 */
	private WeakReference<ActivityInitListener> activityInitListenerRef;

	@FunctionalInterface
	public static interface RemoteAnimationFactory {
		/**
		 * Implementations must call one of the AnimationResult.setAnimation overloads exactly
		 * once; a second call throws IllegalStateException, and not calling it leaves the
		 * transition unfinished.
		 */
		void onCreateAnimation(int appTransitionId, RemoteAnimationTargets targets, AnimationResult animationResult);

		default void onAnimationCancelled() {

		}

		default View getAnimatingView() {
			return null;
		}

		default void resetAppLeashMap() {

		}

		default void addAppLeashMap(int from, SurfaceControl workLaunchParent,
				ArrayMap<SurfaceControl, SurfaceControl> appLeashMap) {

		}

		default void startClientAppAnim(Runnable onAnimationStart, RemoteAnimationTargetCompat[] targets) {

		}

		default boolean isCapsuleAnim() {
			return false;
		}

		default boolean isClientAppAnim() {
			return false;
		}

		default boolean initClientProxyIfNeeded() {
			return false;
		}

		default void preLoadIcon(View view) {

		}

		default void setLoadIconRecordId(int id) {

		}

		default int getIconSurfaceRecordId() {
			return -1;
		}

		default boolean isSameIcon(View view) {
			return false;
		}

		default CustomRectFSpringAnim getAnimation() {
			return null;
		}

		default void invokeReverseContentAnimation(RemoteAnimationTargetCompat appTargetCompat) {

		}

		default void onTransitionAbort() {

		}

		default void addReverseToOpenRunnable(Runnable invokeReverse, int transitionId) {

		}

		default void setReverseToOpenTransitionId(int transitionId) {

		}

		default boolean isReverseToOpenAnimRunning() {
			return false;
		}

		default RemoteAnimationTargetCompat.BreakParam getReverseToOpenBreakParam() {
			return null;
		}

		default int getReverseToOpenTransitionId() {
			return -1;
		}

		default Runnable getOrExecReverseToOpenRemoteRunnable(boolean exec) {
			return null;
		}

		default void appLaunchAnimStartOrEnd(boolean preAnimStart, RemoteAnimationTarget[] apps) {
		}

		default MultiAnimatorSet getAnimSet() {
			return null;
		}

		default void setMultiOpenTransitionId(int transitionId) {
			// The default keeps the id in the shared manager, so the default
			// getMultiOpenTransitionId reads back the same value.
			OplusAnimManager.INSTANCE.setMultiOpenTransitionId(transitionId);
		}

		default void setResidentRemoteMerged() {
		}

		default boolean continueNextAnimDirectlyIfCould(TransitionInfo info, SurfaceControl.Transaction t,
				RemoteAnimationTargetCompat.BreakParam breakParam, IRecentsAnimationController controller) {
			return false;
		}

		default boolean supportPreReady() {
			return AppFeatureUtils.INSTANCE.isSupportPreStart2();
		}

		default int getMultiOpenTransitionId() {
			return OplusAnimManager.INSTANCE.getMultiOpenTransitionId();
		}

		default boolean continueNextRemoteAnimDirectly(IBinder transition, TransitionInfo info,
				SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction, boolean isReversToRecentsTransition,
				Runnable onAnimationStart, Runnable onAnimationEnd, Runnable syncFinishRunnable) {
			return false;
		}

		/**
		 * The default completes the transition itself by running the finish runnable, if given,
		 * and reports it as handled.
		 */
		default boolean finishOpenRemoteTransitionIfNeeded(Runnable syncFinishRunnable) {
			if (syncFinishRunnable != null) {
				syncFinishRunnable.run();
			}
			return true;
		}

		default boolean supportInterruption() {
			return false;
		}

		default boolean supportInterruptionNaviMode() {
			return OplusAnimManager.INSTANCE.supportInterruptionNaviMode();
		}

		default boolean supportPredictBackBlockableAnim() {
			return false;
		}

		default int getMatchViewId() {
			return -1;
		}

		default boolean supportParallelAnimByView() {
			return true;
		}
	}

	/**
	 * Finishes the previous result, which runs its finish runnables if they have not run yet, then
	 * drops it, so a new start or a cancel never leaves an earlier transition waiting.
	 */
	private void finishExistingAnimation() {
		if (mAnimationResult != null) {
			mAnimationResult.finish();
			this.mAnimationResult = null;
		}
	}

	/**
	 * Never returns null: a cleared reference is logged and replaced by DEFAULT_FACTORY, so
	 * callers can chain calls without null checks.
	 */
	private RemoteAnimationFactory getFactory() {
		RemoteAnimationFactory factory = mFactory.get();
		if (factory == null) {
            Log.i(TAG, "getFactory: " + factory);
        }
		return factory == null ? DEFAULT_FACTORY : factory;
	}

	/**
	 * Returns null when the target, its task info or its base activity is missing.
	 */
	private String getPackageNameWithTargetApp(RemoteAnimationTargetCompat appTarget) {
		return (appTarget == null || appTarget.taskInfo == null || appTarget.taskInfo.baseActivity == null) ? null
				: appTarget.taskInfo.baseActivity.getPackageName();
	}

	/**
	 * ACTION_DOWN is ignored. On ACTION_UP nothing happens unless the factory has a spring
	 * animation whose flexible window animation has reached its logical end; then the app
	 * transition is ended on the main thread, and its end callback sends the back key.
	 */
	private void handleKeyEventRecentToEar(KeyEvent event) {
		CustomRectFSpringAnim anim;
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				return;
			case KeyEvent.ACTION_UP:
				anim = getFactory().getAnimation();
				if (anim == null) {
					if (LogUtils.isLoggableInfo()) {
						LogUtils.i(TAG,
								"notifyInterceptKeyEvent, handleKeyEventRecentToEar, don't handle, animation is null");
					}
					return;
				}
				FlexibleWindowAnimatorSet flexibleAnim = anim.getFlexibleWindowAnim();
				if (flexibleAnim == null || !flexibleAnim.isLogicEnd()) {
					if (LogUtils.isLoggableInfo()) {
						LogUtils.i(TAG, "notifyInterceptKeyEvent, handleKeyEventRecentToEar, flexibleWindowAnim is null or not logic end: "
								+ (flexibleAnim == null));
					}
					return;
				}
				if (LogUtils.isLoggableInfo()) {
					LogUtils.i(TAG, "notifyInterceptKeyEvent, handleKeyEventRecentToEar, ACTION_UP, sendBackKeyEvent");
				}
				Executors.MAIN_EXECUTOR.execute(() -> endAppTransitionOnCreatedActivity());
				return;
			default:
				return;
		}
	}

	/**
	 * Applies only to client-side app animations: if the running open record is a client record
	 * that does not support blocking, all of its animators are ended at once.
	 */
	private void interceptAssistantScreenBigCard() {
		if (getFactory().isClientAppAnim()) {
			AnimationRecord nearestAnim = IntegrationRemoteAnimManager.INSTANCE.get().getRunningOpenAnimRecord();
			if ((nearestAnim instanceof ClientAnimationRecord)) {
				ClientAnimationRecord animationRecord = (ClientAnimationRecord) nearestAnim;
				if (!animationRecord.getSupportAnimBlock()) {
					LogUtils.i(TAG, "interceptAssistantScreenBigCard, end all open anima");
					animationRecord.getAnimatorSet().end(15);
				}
			}

		}
	}

	/**
	 * True only when the launch extras carry isOnTasksAppearedCallback set to true; it decides
	 * which finish runnable AnimationResult runs on the calling thread.
	 */
	private boolean isFromOnTasksAppearedCallback() {
		return this.mLaunchExtras != null && this.mLaunchExtras.getBoolean("isOnTasksAppearedCallback", false);
	}

	/**
	 * True for a launch from recents whose extras hold finish type 1; a missing key reads as 0
	 * from Bundle.getInt, so the answer is then false.
	 */
	private boolean isFromRecentAndToEar() {
		if (this.mLaunchExtras != null && RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(this.mScene)) {
			int type = this.mLaunchExtras.getInt("EXTRA_KEY_LAUNCH_REMOTE_FINISH_TYPE");
			if (type == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if any target is opening (mode 0, MODE_OPENING) and belongs to a standard
	 * activity (type 1, ACTIVITY_TYPE_STANDARD); null or empty input gives false.
	 */
	private boolean isOpenAnimation(RemoteAnimationTarget[] unfilteredApp) {
		if (!(unfilteredApp == null || unfilteredApp.length == 0)) {
			for (RemoteAnimationTarget app : unfilteredApp) {
				if (app.mode == 0 && app.taskInfo != null && app.taskInfo.getActivityType() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only in the resident remote transition scene when at least one unfiltered app target
	 * has mode 0 (opening); it lets that scene count as panoramic-capable in
	 * runDeferredAnimationStart.
	 */
	private static boolean isResidentRemoteUnfilteredOpeningFullscreen(RemoteScene mScene,
			RemoteAnimationTargets wrappedTargets) {
		if (mScene != RemoteScene.RESIDENT_REMOTE_TRANSITION || wrappedTargets == null) {
			return false;
		}
		if (wrappedTargets.unfilteredApps == null) {
			return false;
		}
		for (RemoteAnimationTargetCompat app : wrappedTargets.unfilteredApps) {
			if (app.mode == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Run on the UI thread after an open from recents: an overview-style or toggle-bar state is
	 * moved, without animation, to all apps if the overview was entered from all apps, otherwise
	 * to normal.
	 */
	private static void correctLauncherStateAfterRecents(Launcher launcher) {
		LauncherState startState = launcher.getStateManager().getState();
		if (startState.overviewUi || launcher.isInState(LauncherState.TOGGLE_BAR)) {
			if ((startState instanceof OverviewState)
					&& ((OverviewState) startState).getIsLastStateAllApps()) {
				launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
			} else {
				LogUtils.e(TAG, "Current error state: $state, correct it to NORMAL");
				launcher.getStateManager().goToState(LauncherState.NORMAL, false);
			}
		}
	}

	/**
	 * The isEnded flag from endAppTransition is not consulted; the back key is sent in every case.
	 */
	private static void sendBackKeyEventOnLaunch(Launcher launcher, Boolean isEnded) {
		OplusAnimManager.INSTANCE.getInterceptKeyHelper().sendBackKeyEvent(launcher);
	}

	/**
	 * Does nothing unless the created activity is a BaseQuickstepLauncher with a transition
	 * manager.
	 */
	private static void endAppTransitionOnCreatedActivity() {
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher instanceof BaseQuickstepLauncher) {
			QuickstepTransitionManager appTransitionManager = ((BaseQuickstepLauncher) launcher)
					.getAppTransitionManager();
			if (appTransitionManager != null) {
				appTransitionManager.endAppTransition(false,
						isEnded -> sendBackKeyEventOnLaunch((BaseQuickstepLauncher) launcher, isEnded));
			}
		}
	}

	/**
	 * Used as the transition-complete step of a reverse-to-open: it marks the reverse as running,
	 * enables key interception again, starts the factory's content animation, then calls
	 * freezeSFFrame with false for the opening app's package, logging a warning instead when no
	 * package name can be found.
	 */
	private void runInvokeReverse(RemoteAnimationTargetCompat openingApp) {
		OplusAnimManager.INSTANCE.setReverseToOpenAnimRunning(true);
		OplusAnimManager.INSTANCE.getInterceptKeyHelper().setInterceptKeyEventEnabled(true, getInputCallback());
		invokeReverseContentAnimation(openingApp);
		String packageName = getPackageNameWithTargetApp(openingApp);
		if (TextUtils.isEmpty(packageName)) {
			LogUtils.w(TAG, "unfreezeSFFrameForApp: unable to get package name for freezeFrame");
		} else {
		    FreezeSFFrameUtils.freezeSFFrame(packageName, false);
		}
	}

	/**
	 * Called on the handler thread from onAnimationCancelled; the current result is finished
	 * before the factory hears of the cancel.
	 */
	private void runCancelledAnimation() {
		finishExistingAnimation();
		getFactory().onAnimationCancelled();
	}

	/**
	 * Acts only when both the merged task leash and the opening app's leash are valid. It records
	 * the merged task id, reparents the task leash under the app leash and raises it to the top
	 * layer; the changes go into the MergeTaskInfo's transaction and are not applied here.
	 */
	private static void reparentTaskLeash(SurfaceControl leash, RemoteAnimationTargetCompat openingApp,
			MergeTaskInfo opts) {
		if (leash != null && leash.isValid()) {
			SurfaceControl surfaceControl = openingApp.leash;
			if (surfaceControl != null && surfaceControl.isValid()) {
				openingApp.mergedTaskId = opts.getTaskId();
				opts.getT().reparent(opts.getTaskLeash(), openingApp.leash);
				opts.getT().setLayer(opts.getTaskLeash(), Integer.MAX_VALUE);
			}
		}
	}

	/**
	 * Defers the reparent until the app target runs its surface update, capturing the task leash
	 * from the merge info.
	 */
	private static void updateTaskSurface(RemoteAnimationTargetCompat app, MergeTaskInfo opts) {
		SurfaceControl surfaceControl = opts.getTaskLeash();
		app.updateSurfaceAsync(() -> reparentTaskLeash(surfaceControl, app, opts));
	}

	/**
	 * Runs as one of the two AnimationResult finish runnables. It clears mAnimationResult, resets
	 * the adaptive interrupt flag when no recents animation is running, and, except for a launch
	 * from recents without the spring-rect animation, marks the pre-animation as done, tells the
	 * factory the launch has ended and turns key interception off for open, reverse or
	 * recent-to-ear launches.
	 */
	private void runPreAnimationStart(boolean[] preAnimationStart, RemoteAnimationTarget[] unfilteredApp,
			boolean isOpenAnimation, boolean fromRecentAndToEar) {
		RecentsViewAnimUtil.setLaunchTaskFromClearAllButtonRunning(false);
		// Once cleared, a later invokeReverse finds no result and finishes at once instead of
		// reversing.
		this.mAnimationResult = null;
		if (AppFeatureUtils.INSTANCE.isAdaptiveSmoothAnim()
				&& !OplusAnimManager.getAnimController().hasRecentsAnim()) {
			RunningTaskInfoExt.setInterrupt(false);
		}
		if (!AppFeatureUtils.enableRecentsViewSpringRectAnim() && RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(mScene)) {
			return;
		}
		// The flag sits in a one-element array shared with runOnCreateAnimation, so it can tell
		// whether finish already ran during onCreateAnimation.
		preAnimationStart[0] = true;
		getFactory().appLaunchAnimStartOrEnd(true, unfilteredApp);
		boolean isReverseToOpen = getFactory().getAnimation() != null && getFactory().getAnimation().isReverseToOpen();
		LogUtils.i(TAG, "AnimationResult.syncFinishRunnable run, isOpenAnimation: " + isOpenAnimation
				+ ", isReverseToOpen: " + isReverseToOpen + ", isFromRecentAndToEar: " + fromRecentAndToEar);
		if (isOpenAnimation || isReverseToOpen || fromRecentAndToEar) {
			OplusAnimManager.INSTANCE.getInterceptKeyHelper().setInterceptKeyEventEnabled(false,
					getInputCallback());
		}
	}

	/**
	 * Asks the factory to build the animation into mAnimationResult. If finish already ran during
	 * that call, which sets preAnimationStart[0], the start/end notice is skipped; otherwise the
	 * factory is told the launch animation is running. A listener then turns key interception off
	 * once the opening window passes the interrupt threshold.
	 */
	private void runOnCreateAnimation(int appTransitionId, RemoteAnimationTargets targets, boolean[] preAnimationStart,
			RemoteAnimationTarget[] unfilteredApp, boolean isOpenAnimation) {
		getFactory().onCreateAnimation(appTransitionId, targets, this.mAnimationResult);
		if ((!AppFeatureUtils.enableRecentsViewSpringRectAnim() && RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(mScene))
				|| preAnimationStart[0]) {
			if (preAnimationStart[0]) {
				LogUtils.i(TAG, "pre-animation has been ended!!");
			}
		} else {
			getFactory().appLaunchAnimStartOrEnd(false, unfilteredApp);
		}
		CustomRectFSpringAnim anim = getFactory().getAnimation();
		if (anim != null) {
			float interruptThreshold = AnimationFeatureHelper.getInstance().getInterruptThreshold();
			// One one-shot flag per case, index 0 for open and index 1 for reverse-to-open. With a
			// threshold of 0.5, progress 0.3 returns early; at 0.6 an open animation sets index 0,
			// logs and disables interception, and later frames do nothing more.
			boolean[] curProgress = new boolean[]{false, false};
			anim.addOnUpdateListener((matrix, alpha, matrix2,
					keepClearRects, syncPointX, syncPointY) -> {
                if (anim.getOpeningWindowProgress() < interruptThreshold) {
                    return;
                }
                String log = null;
                if (isOpenAnimation && !curProgress[0]) {
                    curProgress[0] = true;
                    log = "open anim progress exceeds threshold, disable intercept key event";
                } else if (anim.isReverseToOpen() && !curProgress[1]) {
                    curProgress[1] = true;
                    log = "revertOpen anim progress exceeds threshold, disable intercept key event";
                }
                if (log != null) {
                    LogUtils.i(TAG, log);
                    OplusAnimManager.INSTANCE.getInterceptKeyHelper().setInterceptKeyEventEnabled(false, getInputCallback());
                }
            });
		}
	}

	/**
	 * Run on the UI thread when a consumed transition aborts. It clears the app-to-overview flags
	 * and, if the first task view holds the quick search box package, removes it and steps back
	 * one page, so page 3 becomes 2 and page 0 stays 0.
	 */
	private static void removeQuickSearchTaskView(Launcher launcher) {
		OplusRecentsViewImpl recentsView = (OplusRecentsViewImpl) launcher.getOverviewPanel();
		recentsView.setAppToOverviewActive(false);
		recentsView.setNoAnimationToRecents(true);
		TaskView quickSearchBoxTask = recentsView.getTaskViewAt(0);
		if (!(quickSearchBoxTask == null || quickSearchBoxTask.getTask() == null
				|| !OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(quickSearchBoxTask.getTask()))) {
			int currentPage = recentsView.getCurrentPage();
			int newPage = Math.max(0, currentPage > 0 ? currentPage - 1 : 0);
			recentsView.setCurrentPage(newPage);
			recentsView.removeView(quickSearchBoxTask);
		}
	}

	/**
	 * Appends the extra compat targets after the wrapped apps; with two apps and one extra the
	 * result has three entries. When extras are null or empty, the first array is returned as is.
	 */
	private RemoteAnimationTargetCompat[] plusTargets(RemoteAnimationTargetCompat[] pre,
			RemoteAnimationTargetCompat[] nonApps) {
		if (nonApps == null || nonApps.length == 0) {
			return pre;
		}
		RemoteAnimationTargetCompat[] newCompat = new RemoteAnimationTargetCompat[(pre.length + nonApps.length)];
		System.arraycopy(pre, 0, newCompat, 0, pre.length);
		System.arraycopy(nonApps, 0, newCompat, pre.length, nonApps.length);
		return newCompat;
	}

	/**
	 * Holds a single transition's animation and its completion. setAnimation may be called once,
	 * and finish acts only once, guarded by mFinished; finish can run before an animator is
	 * supplied, in which case setAnimation jumps straight to the end.
	 */
	public static final class AnimationResult {
		private AnimatorSet mAnimator;
		private MultiAnimatorSet mMultiAnimatorSet;
		private Runnable mOnCompleteCallback;
		/**
		 * Runs on the thread that calls finish, before anything is handed to an executor.
		 */
		private final Runnable mSyncFinishRunnable;
		/**
		 * Runs on a background executor after the synchronous runnable.
		 */
		private final Runnable mASyncFinishRunnable;
		private boolean mFinished;
		private boolean mInitialized;
		/**
		 * Opening app target used by the runner's invokeReverse to start the content animation.
		 */
		private RemoteAnimationTargetCompat mAppTarget;
		private RemoteAnimationTargetCompat.BreakParam mBreakParam;
		/**
		 * Window bounds that a reverse-to-open animates back from; runDeferredAnimationStart fills
		 * them from the app's start bounds or the display size.
		 */
		private RectF mScreenSpaceBounds;
		public boolean mRecentsParallelOpen;
		public RemoteScene mRemoteScene;
		public boolean mResidentRemoteWithFullScreen;
		/**
		 * Delay in milliseconds before finishing when setAnimation receives a null animator.
		 */
		private static final long DELAY_EMPTY_ANIMATOR_FINISH = 20;

		/**
		 * With isRunSyncFirst true the caller's sync runnable runs first on the calling thread;
		 * with false the roles swap and the async argument runs synchronously instead.
		 */
		private AnimationResult(Runnable asyncFinishRunnable, Runnable syncFinishRunnable, boolean isRunSyncFirst) {
			mFinished = false;
			mInitialized = false;
			mScreenSpaceBounds = new RectF();
			mRecentsParallelOpen = false;
			mResidentRemoteWithFullScreen = false;
			// The two runnables swap roles depending on which one has to run synchronously on finish.
			if (isRunSyncFirst) {
				this.mSyncFinishRunnable = syncFinishRunnable;
				this.mASyncFinishRunnable = asyncFinishRunnable;
				return;
			}
			this.mSyncFinishRunnable = asyncFinishRunnable;
			this.mASyncFinishRunnable = syncFinishRunnable;
		}

		/**
		 * The executor is the UI helper executor when system animations are disabled, otherwise
		 * the UX task executor. mFinished is set only after the work is scheduled, and later calls
		 * do nothing.
		 */
		private void finish() {
			LooperExecutor executor;
			if (!(this.mFinished)) {
				mSyncFinishRunnable.run();
				if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
					executor = OplusExecutors.getUI_HELPER_EXECUTOR();
				} else {
					executor = OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR();
				}
				// On the other-desk layout the async finish runnable is posted and the completion
				// callback is posted to the main thread directly; on every other layout both run on
				// the executor, the callback being reposted to the main thread.
				if (OplusStackRecentsConfig.isOtherDesk()) {
					executor.execute(() -> runAsyncFinish());
					runMainCompleteCallback();
				} else {
					executor.execute(() -> runFinishCallbacks());
				}
				this.mFinished = true;
			}
		}

		private void runAsyncFinish() {
			if (this.mASyncFinishRunnable != null) {
				this.mASyncFinishRunnable.run();
			}
		}

		private void runMainCompleteCallback() {
			if (this.mOnCompleteCallback != null) {
				Executors.MAIN_EXECUTOR.execute(this.mOnCompleteCallback);
			}
		}

		private void runFinishCallbacks() {
			if (this.mASyncFinishRunnable != null) {
				this.mASyncFinishRunnable.run();
			}
			if (this.mOnCompleteCallback != null) {
				Executors.MAIN_EXECUTOR.execute(this.mOnCompleteCallback);
			}
		}

		private void runSetAnimationFinish() {
			finish();
		}

		/**
		 * Shorthand with no completion callback and the one-frame start enabled.
		 */
		public void setAnimation(AnimatorSet a, Context context) {
			setAnimation(a, context, null, true);
		}

		/**
		 * Three cases: a null animator finishes after 20 ms on the main thread; an animator given
		 * after finish already ran is started and ended at once, with the callback run inline;
		 * otherwise finish is tied to its end and it starts. Any exception is caught and logged.
		 */
		public void setAnimation(AnimatorSet a, Context context, Runnable onCompleteCallback, boolean allowMinSpeedLimit) {
			if (this.mInitialized) {
				throw new IllegalStateException("Animation already initialized");
			}
			this.mInitialized = true;
			this.mAnimator = a;
			this.mOnCompleteCallback = onCompleteCallback;
			try {
				if (this.mAnimator == null) {
					Log.e(TAG, "mAnimator is null, finish immediately");
					Executors.MAIN_EXECUTOR.postDelayed(() -> runSetAnimationFinish(), DELAY_EMPTY_ANIMATOR_FINISH);
					return;
				} else if (this.mFinished) {
					this.mAnimator.start();
					this.mAnimator.end();
					if (this.mOnCompleteCallback != null) {
						this.mOnCompleteCallback.run();
					}
				} else {
					this.mAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							LogUtils.i(TAG, "Animator set end");
							finish();
						}
					});
					this.mAnimator.start();
				}
				// Jumps the first frame forward so the animation does not begin on a still frame,
				// capped at its total duration: at 60 Hz this is about 16 ms, and a 10 ms animator
				// is set to 10 ms. Skipped when a start delay is set.
				if (allowMinSpeedLimit && this.mAnimator.getStartDelay() == 0) {
					try {
						this.mAnimator.setCurrentPlayTime(Math.min(RefreshRateTracker.getSingleFrameMs(context),
								this.mAnimator.getTotalDuration()));
					} catch (UnsupportedOperationException e) {
						Log.e(TAG, "setCurrentPlayTime error! Children must be initialized.", e);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "Crash error", ex);
			}
		}

		/**
		 * A null set finishes at once on the calling thread. If finish already ran, the set is
		 * started and ended immediately and the callback runs. Otherwise finish is tied to the
		 * spring animation's end, or to the whole set when there is no spring animation, and
		 * finishes at once if the spring has already ended.
		 */
		public void setAnimation(MultiAnimatorSet multiAnim, Runnable onCompleteCallback, boolean forcePlayAnim) {
			if (this.mInitialized) {
				throw new IllegalStateException("Animation already initialized");
			}
			this.mInitialized = true;
			mMultiAnimatorSet = multiAnim;
			if (multiAnim == null) {
				finish();
				Log.e(TAG, "RectFSpringAnim is null");
				return;
			}
			if (this.mFinished) {
				this.mMultiAnimatorSet.start();
				this.mMultiAnimatorSet.end(15);
				if (onCompleteCallback != null) {
					onCompleteCallback.run();
				}
				return;
			}
			int animId = this.mMultiAnimatorSet.getAnimationId();
			NullableAnimatorListenerAdapter listener = new NullableAnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d(TAG, "Window anim ended, try to finish #" + animId);
					finish();
				}
			};
			this.mMultiAnimatorSet.setRecentsParallelOpen(mRecentsParallelOpen);
			CustomRectFSpringAnim anim = this.mMultiAnimatorSet.getRectFSpringAnim();
			if (anim != null) {
				if (anim.isEnded()) {
					Log.i(TAG, "preStartAnim Window anim ended, try to finish #" + animId);
					finish();
				} else {
					anim.addAnimatorListener(listener);
				}
			} else {
				this.mMultiAnimatorSet.addListener(listener);
			}
			this.mMultiAnimatorSet.start();
		}

		/**
		 * Runs on the main thread. Without a spring animation it clears the reverse transition id
		 * to -1 and runs the end runnable if one was given. Otherwise it reverses from
		 * mScreenSpaceBounds using the launcher's window corner radius, 0 when no launcher exists,
		 * and records the break param.
		 */
		public void invokeReverse(Runnable transitionComplete, Runnable onAnimEndRunnable) {
			Executors.MAIN_EXECUTOR.execute(() -> {
				if (mMultiAnimatorSet == null || mMultiAnimatorSet.getRectFSpringAnim() == null) {
					Log.e(TAG, "invokeReverse, RectFSpringAnim is null");
					OplusAnimManager.INSTANCE.setReverseToOpenTransitionId(-1);
					if (onAnimEndRunnable != null) {
						onAnimEndRunnable.run();
						return;
					} else {
						LogUtils.d(TAG, "invokeReverse: finish runnable is null,cannot complete animation call back");
						return;
					}
				}
				float cornerRadius = 0.0f;
				if (Launcher.ACTIVITY_TRACKER.getCreatedActivity() != null) {
					cornerRadius = LauncherRemoteAnimUtil.getWindowCorner(Launcher.ACTIVITY_TRACKER.getCreatedActivity(), true);
				}
				this.mMultiAnimatorSet.getRectFSpringAnim().reverseToOpen(mScreenSpaceBounds, cornerRadius, transitionComplete, true, onAnimEndRunnable, null, true, null);
				this.mMultiAnimatorSet.updateAnimType(CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN_REMOTE);
				OplusAnimManager.INSTANCE.setReverseToOpenBreakParam(this.mBreakParam);
			});
		}

		public MultiAnimatorSet getMultiAnimatorSet() {
			return this.mMultiAnimatorSet;
		}

		/**
		 * Maps the stored bounds in place, changing the RectF object that setScreenSpaceBounds
		 * stored.
		 */
		public void adjustScreenSpaceBounds(Matrix whMatrix) {
			whMatrix.mapRect(this.mScreenSpaceBounds);
		}

		/**
		 * Stores the given object itself, not a copy, so later mapping changes it;
		 * runDeferredAnimationStart passes a new RectF each time.
		 */
		public void setScreenSpaceBounds(RectF screenSpaceBounds) {
			this.mScreenSpaceBounds = screenSpaceBounds;
		}

		public void setBreakParam(RemoteAnimationTargetCompat.BreakParam breakParam) {
			this.mBreakParam = breakParam;
		}

		public RemoteAnimationTargetCompat.BreakParam getBreakParam() {
			return this.mBreakParam;
		}
	}

	public enum Scenes {
		COMMON,
		APP_TO_OVERVIEW_BY_VIRTUAL_KEY
	}

	/**
	 * Binder callback handed to the key-intercept helper while an open or reverse animation may be
	 * interrupted; home-key hooks do nothing.
	 */
	private IRemoteTransitionInputCallback mInputCallback = new IRemoteTransitionInputCallback.Stub() { 

		@Override
		public boolean notifyInterceptHomeKeyEvent(KeyEvent event) throws RemoteException {
			return false;
		}

		@Override
		public void notifyInterceptHomeKeyEventV2(KeyEvent event) throws RemoteException {
			
		}

		@Override
		public void notifyInterceptKeyEvent(KeyEvent event, boolean flags) throws RemoteException {
			if(event == null) {
				LogUtils.i("LauncherAnimationRunner", "notifyInterceptKeyEvent, ev == null, return");
				return;
			} 
			if(isFromRecentAndToEar()) {
				handleKeyEventRecentToEar(event);
			} else {
				Log.i(TAG, "notifyInterceptKeyEvent: " + event.getAction() + ", ignoreThreshold=" + flags);
				if (LauncherAnimConfig.isLevelBOrBPlus()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						mInterceptKeyEventFlag = true;
					} else if(mInterceptKeyEventFlag){
						mInterceptKeyEventFlag = false;
						return;
					}
					interceptKeyEvent(flags);
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					interceptKeyEvent(flags);
				}
			}
		}
	};

	public IRemoteTransitionInputCallback getInputCallback() {
		return this.mInputCallback;
	}

	/**
	 * Decided on the main thread: if an animation exists and either the threshold is ignored or
	 * opening progress has not passed it, an up-slide is simulated to take the launch back into
	 * the recents gesture; otherwise the back key goes to the app, after ending open client
	 * animations that cannot block.
	 */
	public void interceptKeyEvent(boolean ignoreThreshold) {
		Executors.MAIN_EXECUTOR.execute(() -> {
            CustomRectFSpringAnim animation = getFactory().getAnimation();
            LogUtils.d(TAG, "interceptKeyEvent, open anim progress: " + (animation == null ? null : Float.valueOf(animation.getOpeningWindowProgress())) + ", ignoreThreshold=" + ignoreThreshold);
            Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (animation != null && (ignoreThreshold || !(animation.getOpeningWindowProgress() > AnimationFeatureHelper.getInstance().getInterruptThreshold()))) {
                if (DisplayController.hasNavigationBar()) {
                    isClientAppAnim();
                }
                if (OplusBaseTouchInteractionService.getInstance() != null) {
                    OplusBaseTouchInteractionService.getInstance().simulateUpSlide(false);
                }
            } else {
                LogUtils.i(TAG, "interceptKeyEvent, send back to app");
                if (launcher != null) {
                    interceptAssistantScreenBigCard();
                    OplusAnimManager.INSTANCE.getInterceptKeyHelper().sendBackKeyEvent(launcher);
                }
            }
        });
	}

	@Override
	public boolean canRecentsViewAnimInterrupt() {
		return AppFeatureUtils.enableRecentsViewSpringRectAnim();
	}

	/**
	 * Posted to the handler so the cancel runs in order after any deferred start already queued
	 * there.
	 */
	@Override
	public void onAnimationCancelled() {
		Utilities.postAsyncCallback(this.mHandler, () -> runCancelledAnimation());
	}

	@Override
	public void resetAppLeashMap() {
		getFactory().resetAppLeashMap();
	}

	@Override
	public void addAppLeashMap(int from, SurfaceControl workLaunchParent,
			ArrayMap<SurfaceControl, SurfaceControl> appLeashMap) {
		getFactory().addAppLeashMap(from, workLaunchParent, appLeashMap);
	}

	/**
	 * Wraps the targets, records panoramic apps, prepares merge and break-param state, then starts
	 * the deferred creation. The start goes through the factory for client-proxy animations, runs
	 * inline when front-of-queue is requested and this is the handler's looper, and is posted
	 * otherwise.
	 */
	@Override
	public void onAnimationStart(int appTransitionId, RemoteAnimationTarget[] appApps,
			RemoteAnimationTarget[] wallpaperApps, RemoteAnimationTarget[] nonAppTargets,
			RemoteAnimationTargetCompat[] compats, Runnable finishedCallback,
			RemoteAnimationTargetCompat.BreakParam breakParam, RemoteAnimFinishCbCompat finishCallback) {
		if (AppFeatureUtils.INSTANCE.isAdaptiveSmoothAnim()) {
			RunningTaskInfoExt.setCatchTarget(appApps);
			RunningTaskInfoExt.setInterrupt(true);
		}
		boolean initClientProxyIfNeeded = getFactory().initClientProxyIfNeeded();
		// Whether the factory sets up a client proxy decides how targets are wrapped and how the
		// start is dispatched further down.
		RemoteAnimationTargetCompat[] wrappedApps = RemoteAnimationTargetCompat.wrap(appApps, false, initClientProxyIfNeeded,
                null);
		OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().setAppTargetCompats(wrappedApps);

		TransitionInfo transitionInfo = finishCallback != null ? finishCallback.getInfo() : null;
		Bundle bundle = new Bundle();
		// The scene's ordinal travels with the targets under flag_key.
		bundle.putInt("flag_key", mScene.ordinal());
		RemoteAnimationTargets wrappedTargets = new RemoteAnimationTargets(plusTargets(wrappedApps, compats),
                RemoteAnimationTargetCompat.wrap(wallpaperApps), RemoteAnimationTargetCompat.wrap(nonAppTargets),
                RemoteAnimSceneUtil.getTargetModeByScene(mScene), transitionInfo, bundle);
		if (finishCallback != null) {
			finishCallback.initPanoramicApps(wrappedTargets.panoramicApps);
            finishCallback.checkIsOpenFullScreenWithResidentRemote(wrappedTargets.unfilteredApps, wrappedTargets.panoramicApps);
			mPanoramicAppInfoList.addAll(finishCallback.getPanoramicAppList());
		}
		// For client-proxy transitions that open no standard activity, each target's task, app and
		// client leashes are registered with the leash manager.
		if (initClientProxyIfNeeded && !isOpenAnimation(appApps)) {
			for (RemoteAnimationTargetCompat targetCompat : wrappedApps) {
                LeashManager.addAnimLeashMap(targetCompat.taskLeash, targetCompat.leash, targetCompat.appLeashForClientOpt);
            }
		}
		RemoteAnimationTargetCompat remoteApp = LauncherRemoteAnimUtil.getRemoteAppTargets(wrappedApps, false);
		if (remoteApp != null) {
			this.mMergeTaskOpts = opts -> updateTaskSurface(remoteApp, opts);
		}
		RemoteAnimationTargetCompat.BreakParam recentsBreakParam;
		// With no break param from the system, the break param of the running recents animation is
		// used, and the remote app becomes the target for later task-appeared merging.
		if (breakParam == null) {
			recentsBreakParam = OplusAnimManager.getAnimController().getRecentsAnimBreakParam();
			OplusAnimManager.INSTANCE.getMultiAppAnimMergeHelper().setOnTaskAppearedTarget(remoteApp);
		} else {
			recentsBreakParam = null;
		}
		Runnable asr = () -> runDeferredAnimationStart(wrappedTargets, appTransitionId, appApps, finishedCallback,
                breakParam, recentsBreakParam, finishCallback, remoteApp);
		if (initClientProxyIfNeeded) {
			getFactory().startClientAppAnim(asr, wrappedApps);
		} else if (!this.mStartAtFrontOfQueue || this.mHandler.getLooper() != Looper.myLooper()) {
			if (this.mStartAtFrontOfQueue) {
				com.android.systemui.shared.recents.utilities.Utilities.postAtFrontOfQueueAsynchronously(this.mHandler, asr);
			} else {
				Utilities.postAsyncCallback(this.mHandler, asr);
			}
		} else {
			LogUtils.i(TAG, "onAnimationStart executed immediately");
			asr.run();
		}
	}

	@Override
	public void onTransitionAbortLocal() {
		getFactory().onTransitionAbort();
	}

	@Override
	public void onTransitionConsumedAbort() {
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher != null) {
			launcher.runOnUiThread(() -> removeQuickSearchTaskView(launcher));
		}
	}

	/**
	 * Applies the pending reparent at most once per start; without a remote app target the merge
	 * is ignored.
	 */
	@Override
	public void mergeTask(MergeTaskInfo info) {
		if (this.mMergeTaskOpts != null) {
			this.mMergeTaskOpts.accept(info);
			this.mMergeTaskOpts = null;
		}
	}

	@Override
	public void addReverseToOpenRunnable(Runnable runnable, int transitionId) {
		getFactory().addReverseToOpenRunnable(runnable, transitionId);
	}

	@Override
	public boolean isReverseToOpenAnimRunning() {
		return getFactory().isReverseToOpenAnimRunning();
	}

	/**
	 * With a live result, reverses its animation and runs runInvokeReverse for the stored app
	 * target when the transition completes. Without one, it clears the reverse id to -1 and runs
	 * finishRunnable directly, so that runnable must not be null.
	 */
	@Override
	public void invokeReverse(Runnable finishRunnable) {
		if (this.mAnimationResult != null) {
			RemoteAnimationTargetCompat appTarget = this.mAnimationResult.mAppTarget;
			this.mAnimationResult.invokeReverse(() -> runInvokeReverse(appTarget), finishRunnable);
		} else {
			LogUtils.e(TAG, " invokeReverse Shouldn't walked in, needs positive repair question !!!! ");
			OplusAnimManager.INSTANCE.setReverseToOpenTransitionId(-1);
			finishRunnable.run();
		}
	}

	@Override
	public void setReverseToOpenTransitionId(int reverseToOpenTransitionId) {
		getFactory().setReverseToOpenTransitionId(reverseToOpenTransitionId);
	}

	@Override
	public Runnable getOrExecReverseToOpenRemoteRunnable(boolean isExecRunnable) {
		return getFactory().getOrExecReverseToOpenRemoteRunnable(isExecRunnable);
	}

	@Override
	public RemoteAnimationTargetCompat.BreakParam getReverseToOpenBreakParam() {
		return getFactory().getReverseToOpenBreakParam();
	}

	@Override
	public int getReverseToOpenTransitionId() {
		return getFactory().getReverseToOpenTransitionId();
	}

	@Override
	public int getMatchViewId() {
		RemoteAnimationFactory factory = getFactory();
		if (factory != null) {
			return factory.getMatchViewId();
		}
		return -1;
	}

	@Override
	public void invokeReverseContentAnimation(RemoteAnimationTargetCompat openingApp) {
		getFactory().invokeReverseContentAnimation(openingApp);
	}

	@Override
	public void setResidentRemoteMerged() {
		getFactory().setResidentRemoteMerged();
	}

	@Override
	public boolean isRecentsRunning() {
		return RecentsViewAnimUtil.INSTANCE.isRecentsAnimationRunning();
	}

	/**
	 * Only launches from home, from recents when the spring-rect animation is on, or the resident
	 * remote scene may continue into the next animation, and only if the factory agrees; any other
	 * answer cleans up the recents animation first.
	 */
	@Override
	public boolean continueNextAnimDirectlyIfCould(TransitionInfo info, SurfaceControl.Transaction t,
			RemoteAnimationTargetCompat.BreakParam breakParam, IRecentsAnimationController controller) {
		boolean isLaunchFromRecent = AppFeatureUtils.enableRecentsViewSpringRectAnim() ? RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(this.mScene) : false;
		boolean continueParallelOpenDirectly = (RemoteAnimSceneUtil.isAppLaunchFromHomeAnim(this.mScene) || isLaunchFromRecent
				|| this.mScene == RemoteScene.RESIDENT_REMOTE_TRANSITION)
				&& getFactory().continueNextAnimDirectlyIfCould(info, t, breakParam, controller);
		DebugLogUtils.log("Continue recents result = ", TAG, continueParallelOpenDirectly);
		if (!continueParallelOpenDirectly) {
			OplusAnimManager.INSTANCE.getAppOpenAnimMergeHelper().cleanUpRecentsAnim();
		}
		return continueParallelOpenDirectly;
	}

	@Override
	public void setMultiOpenTransitionId(int multiOpenTransitionId) {
		getFactory().setMultiOpenTransitionId(multiOpenTransitionId);
	}

	@Override
	public int getMultiOpenTransitionId() {
		return getFactory().getMultiOpenTransitionId();
	}

	@Override
	public boolean continueNextRemoteAnimDirectly(IBinder transition, TransitionInfo info, SurfaceControl.Transaction startTransaction, SurfaceControl.Transaction finishTransaction, boolean isReversToRecentsTransition, Runnable onAnimationStart, Runnable onAnimationEnd, Runnable syncFinishRunnable) {
		return getFactory().continueNextRemoteAnimDirectly(transition, info, startTransaction, finishTransaction, isReversToRecentsTransition, onAnimationStart, onAnimationEnd, syncFinishRunnable);
	}

	/**
	 * Does nothing for launches from home; otherwise corrects the launcher state on the UI thread,
	 * or logs when there is no launcher.
	 */
	@Override
	public void endOpenRemoteFromRecentsIfNeed() {
		if (RemoteAnimSceneUtil.isAppLaunchFromHomeAnim(this.mScene)) {
			return;
		}
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher != null) {
			launcher.runOnUiThread(() -> correctLauncherStateAfterRecents(launcher));
		} else {
			LogUtils.w(TAG, "endOpenRemoteFromRecentsIfNeed, launcher is null");
		}
	}

	@Override
	public boolean finishOpenRemoteTransitionIfNeeded(Runnable syncFinishRunnable) {
		return getFactory().finishOpenRemoteTransitionIfNeeded(syncFinishRunnable);
	}

	@Override
	public boolean supportLightOsPreStart() {
		return getFactory().supportPreReady();
	}

	@Override
	public boolean isMultiOpenAnimStart(int enterTransitionId) {
		return OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().isMultiOpenAnimStarted(enterTransitionId);
	}

	@Override
	public void abortPreStartMultiOpenAnim(int enterTransitionId) {
		OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().abortPreStartMultiOpenAnim(enterTransitionId);
	}

	@Override
	public void updateMultiOpenTaskInfoOnPreStart(RemoteAnimationTarget[] appsInfos) {
		OplusAnimManager.getAnimController().updateRunningRemoteTarget(appsInfos);
	}

	@Override
	public void multiOpenAnimStart(RemoteAnimationTarget target) {
		OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().multiOpenAnimStart(target);
	}

	@Override
	public boolean preStartMultiOpenAnim(int transition, SurfaceControl.Transaction tX, SurfaceControl.Transaction mT, RemoteAnimationTarget[] appInfos, TransitionInfo fullInfo, RemoteAnimFinishCbCompat finishCallback) {
		return OplusAnimManager.INSTANCE.getMultiOpenPreStartHelper().preStartMultiOpenAnim(transition, tX, mT, appInfos, fullInfo, finishCallback);
	}

	@Override
	public boolean isAppTransitionDisableInterruption() {
		return LauncherAnimConfig.INSTANCE.isDisableIconAnim();
	}

	public void setActivityInitListener(ActivityInitListener activityInitListener) {
		this.activityInitListenerRef = new WeakReference<>(activityInitListener);
	}

	@Override
	public boolean assistantScreenRemoteAnimRunning() {
		return AssistantScreenRemoteAnimUtil.INSTANCE.assistantRemoteAnimaRunning();
	}

	public void setIsFromToggleBar(boolean isFromToggleBar) {
		this.mIsFromToggleBar = isFromToggleBar;
	}

	@Override
	public boolean isFromToggleBar() {
		LogUtils.i(TAG, "isFromToggleBar:" + mIsFromToggleBar);
		return this.mIsFromToggleBar;
	}

	/**
	 * Non-system animations in three-button navigation with the multi-tap menu keep their
	 * timestamps; every other case resets both last-start times.
	 */
	@Override
	public void resetLastStartAppTimeIfNeed(boolean isSystemAnim) {
		if (!isSystemAnim) {
			if (DisplayController.getNavigationMode(Launcher.ACTIVITY_TRACKER.getCreatedActivity()) == DisplayController.NavigationMode.THREE_BUTTONS && 
					AppFeatureUtils.INSTANCE.isSupportMultiTapMenu()) {
				return;
			}
		}
		AnimSeqTimeStamp.resetLastStartAppTime();
		AnimSeqTimeStamp.resetLastLaunchTaskTime();
	}

	/**
	 * Passes the flag on to the running close record too, but only while its animators run and it
	 * is a client record.
	 */
	@Override
	public void setSameTaskMultiBlock(boolean sameTaskMultiBlock) {
		super.setSameTaskMultiBlock(sameTaskMultiBlock);
		AnimationRecord closeAnimRecord = IntegrationRemoteAnimManager.INSTANCE.get().getRunningCloseAnimRecord();
		if (closeAnimRecord != null && closeAnimRecord.getAnimatorSet().isRunning()
				&& closeAnimRecord instanceof ClientAnimationRecord) {
			((ClientAnimationRecord) closeAnimRecord).setSameTaskMultiBlock(sameTaskMultiBlock);
		}
	}

    @Override
    public boolean isCapsuleAnim() {
        return getFactory().isCapsuleAnim();
    }

	@Override
    public boolean isClientAppAnim() {
        return getFactory().isClientAppAnim();
    }

	@Override
	public boolean supportParallelAnimByView() {
		return getFactory().supportParallelAnimByView();
	}

   @Override
   public boolean supportInterruptionNaviMode() {
       return getFactory().supportInterruptionNaviMode();
   }

   @Override
   public boolean supportInterruption() {
       return getFactory().supportInterruption();
   }

   @Override
   public boolean supportPredictBackBlockableAnim() {
       return getFactory().supportPredictBackBlockableAnim();
   }

   @Override
   public boolean shouldInterceptBackEvent() {
       return false;
   }
   
   @Override
   public boolean isSupportedPanoram() {
       return PanoramaUtil.supportPanoramic();
   }

   @Override
   public boolean isAssistantScreenShowing() {
       Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
       return launcher != null && launcher.isAssistantScreenVisible();
   }

   /**
    * Only while interrupted with adaptive smooth animation: narrows the cached catch targets to
    * the first one whose task id appears in the transition's changes, scanning changes in order.
    */
   @Override
   public void setRunningTaskInfo(TransitionInfo info) {
       if (info != null && RunningTaskInfoExt.isInterrupt() && AppFeatureUtils.INSTANCE.isAdaptiveSmoothAnim()) {
           RemoteAnimationTarget[] catchTargets = RunningTaskInfoExt.getCatchTargets();
           if (catchTargets == null) {
               return;
           }
           for (int i = 0; i < info.getChanges().size(); ++i) {
               ActivityManager.RunningTaskInfo taskInfo = info.getChanges().get(i).getTaskInfo();
               if (taskInfo != null) {
                   int taskId = taskInfo.taskId;
                   for (RemoteAnimationTarget catchTarget : catchTargets) {
                       if (catchTarget != null && taskId == catchTarget.taskId) {
                           RunningTaskInfoExt.setCatchTarget(new RemoteAnimationTarget[]{catchTarget});
                           return;
                       }
                   }
               }
           }
       }
   }

	@Override
	public void updateOrientationIfNeed(TransitionInfo info) {
		// Type 4 is WindowManager.TRANSIT_TO_BACK; only those transitions request an orientation.
		if (info != null && info.getType() == 4) {
			SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2);
		}
	}

	/**
	 * Takes the caller's Reference as given, so the caller decides whether the factory is held
	 * weakly or strongly.
	 */
	public LauncherAnimationRunner(Handler handler, Reference<RemoteAnimationFactory> factory, boolean startAtFrontOfQueue, RemoteScene scene) {
		this(handler, startAtFrontOfQueue, scene, null);
		this.mFactory = factory;
	}

	public LauncherAnimationRunner(Handler handler, RemoteAnimationFactory factory, boolean startAtFrontOfQueue,
			RemoteScene scene) {
		this(handler, factory, startAtFrontOfQueue, scene, null);
	}

	/**
	 * Wraps the factory in a WeakReference, so the caller must keep it alive for the length of the
	 * transition.
	 */
	public LauncherAnimationRunner(Handler handler, RemoteAnimationFactory factory, boolean startAtFrontOfQueue,
			RemoteScene scene, Bundle launchExtras) {
		this(handler, startAtFrontOfQueue, scene, launchExtras);
		mFactory = new WeakReference<>(factory);
	}

	/**
	 * The scene and launch extras set here decide the intercept, panoramic and finish-order
	 * behaviour later; the launcher's overview is also allowed to animate to recents again.
	 */
	private LauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue, RemoteScene scene, Bundle launchExtras) {
		this.mMergeTaskOpts = null;
		this.mScene = scene;
		this.mHandler = handler;
		this.mStartAtFrontOfQueue = startAtFrontOfQueue;
		this.mIsFromToggleBar = false;
		this.mLaunchExtras = launchExtras;
		Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		if (launcher != null) {
			((OplusRecentsViewImpl) launcher.getOverviewPanel()).setNoAnimationToRecents(false);
		}
	}

	/**
	 * Runs on the handler thread, or inline, for each start. It finishes any earlier result,
	 * decides on key interception, builds the AnimationResult with its finish runnables and
	 * bounds, then creates the animation now or once the launcher has initialized.
	 */
	private void runDeferredAnimationStart(RemoteAnimationTargets wrappedTargets, int appTransitionId,
			RemoteAnimationTarget[] unfilteredOriginalApps, Runnable finishedCallback,
			final RemoteAnimationTargetCompat.BreakParam breakParam, RemoteAnimationTargetCompat.BreakParam recentsBreakParam,
			RemoteAnimFinishCbCompat finishCallback, RemoteAnimationTargetCompat remoteApp) {
		// The clear-all launch flag is set only when this runner's identity hash matches the one
		// recorded for that launch; any other runner clears it.
		if (System.identityHashCode(this) == RecentsViewAnimUtil.getLauncherTaskFromClearAllButtonAnim()) {
			RecentsViewAnimUtil.setLaunchTaskFromClearAllButtonRunning(true);
		} else {
			RecentsViewAnimUtil.setLaunchTaskFromClearAllButtonRunning(false);
		}
		final boolean[] preAnimationStart = new boolean[]{false};
		finishExistingAnimation();
		boolean isResidentRemoteUnfilteredOpeningFullscreen = isResidentRemoteUnfilteredOpeningFullscreen(mScene,
                wrappedTargets);
		boolean isSupportPanoramic = RemoteAnimSceneUtil.isAppLaunchFromHomeAnim(mScene)
				|| ((RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(mScene) || isResidentRemoteUnfilteredOpeningFullscreen)
				&& PanoramaUtil.supportPanoramic());
		boolean isOpenAnimation;
		boolean fromRecentAndToEar;
		// Interception needs the system property, a panoramic-capable scene, a transition id other
		// than 1, and either no navigation bar or a factory that supports interruption in
		// navigation-bar mode; otherwise both flags stay false.
		if (SUPPORT_REMOTE_INTERCEPT_KEYEVENT && isSupportPanoramic && appTransitionId != 1
				&& (!DisplayController.hasNavigationBar() || (DisplayController.hasNavigationBar()
				&& supportInterruptionNaviMode()))) {
            isOpenAnimation = isOpenAnimation(unfilteredOriginalApps);
            fromRecentAndToEar = isFromRecentAndToEar();
            if (isOpenAnimation || fromRecentAndToEar) {
                OplusAnimManager.INSTANCE.getInterceptKeyHelper().setInterceptKeyEventEnabled(true, getInputCallback());
            }
        } else {
			fromRecentAndToEar = false;
			isOpenAnimation = false;
		}
        Runnable preAnimationStartRunnable = () -> runPreAnimationStart(preAnimationStart,
                unfilteredOriginalApps, isOpenAnimation, fromRecentAndToEar);
		// runPreAnimationStart and the system's finishedCallback become the two finish runnables;
		// which of them runs synchronously depends on the on-tasks-appeared extra.
		mAnimationResult = new AnimationResult(preAnimationStartRunnable, finishedCallback,
                isFromOnTasksAppearedCallback());

		LogUtils.d(TAG, "onAnimationStart, breakParam: " + breakParam + ", recentsBP: " + recentsBreakParam);
		// True when the system gave no break param, meaning this open runs in parallel with
		// recents.
		mAnimationResult.mRecentsParallelOpen = breakParam == null;
		mAnimationResult.mRemoteScene = mScene;
		mAnimationResult.mResidentRemoteWithFullScreen = finishCallback != null
				&& finishCallback.checkIsResidentRemoteWithFullScreen();
		mAnimationResult.mAppTarget = remoteApp;
		// The system's break param wins; otherwise the recents break param from onAnimationStart
		// is stored, which may itself be null.
		mAnimationResult.setBreakParam(breakParam != null ? breakParam : recentsBreakParam);
		// Bounds come from the remote app's start bounds when known, otherwise from the launcher's
		// configured display size; with neither, the empty RectF from the constructor stays.
		if (remoteApp != null) {
            this.mAnimationResult.setScreenSpaceBounds(new RectF(remoteApp.startScreenSpaceBounds));
        } else {
            BaseActivity baseLauncher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            if (baseLauncher != null) {
				float width = (float) baseLauncher.getDeviceProfile().mConfig.getWidthPx();
                float height = (float) baseLauncher.getDeviceProfile().mConfig.getWidthPx();
                this.mAnimationResult.setScreenSpaceBounds(new RectF(0.0f, 0.0f, width, height));
			}
		}

        StringBuilder stringBuilder = new StringBuilder("onAnimationStart(), ");
        stringBuilder.append("r");
        // finalized=true means the factory reference was cleared and DEFAULT_FACTORY will answer.
        stringBuilder.append(", finalized=").append(this.mFactory.get() == null);
		LogUtils.i(TAG, stringBuilder.toString());
        Runnable runnable = () -> runOnCreateAnimation(appTransitionId, wrappedTargets, preAnimationStart, unfilteredOriginalApps, isOpenAnimation);
        // If the listener is gone or the launcher is initialized, the animation is created now;
        // otherwise creation is queued on the handler for the launcher's init.
        Reference<ActivityInitListener> reference = this.activityInitListenerRef;
        ActivityInitListener listener = reference != null ? reference.get() : null;
        if (listener != null && !listener.isHasLauncherInit()) {
            LogUtils.i(TAG, "onAnimationStart(), Launcher has not init");
            listener.registerLauncherInitListener(this.mHandler, runnable);
        } else {
            runnable.run();
        }
	}
}
