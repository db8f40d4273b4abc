/*
 * Bridges window-manager transitions to an abstract animation runner that subclasses implement
 * through the extended onAnimationStart. The legacy IRemoteAnimationRunner entry point forwards
 * straight to that method, while toRemoteTransition builds an IRemoteTransition whose
 * startAnimation wraps TransitionInfo changes into RemoteAnimationTarget arrays, prepares leash
 * layers and counter-rotation, and registers a per-token finish runnable before starting the
 * subclass animation. mergeAnimation later takes that runnable back out of the token map to decide
 * whether to interrupt, continue, reverse to open or fall back. Static state shared by all runners
 * (running transition ids, early-finished multi-open ids and a surface-release lock) coordinates
 * concurrent transitions. Pre-start opens arrive twice for one token: the first run records leash
 * pairs, and the full-ready run restores those leashes instead of starting a second animation.
 */
package com.android.systemui.shared.system;

import android.app.WindowConfiguration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.SurfaceControl.Transaction;
import android.view.WindowManager;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.recents.IRecentsAnimationController;
import com.android.wm.shell.shared.CounterRotator;
import com.android.wm.shell.shared.TransitionUtil;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ReflectUtil;
import com.oplus.systemui.shared.panoramic.PanoramicAppInfo;
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil;
import com.oplus.systemui.shared.system.CapsuleAnimationUtil;
import com.oplus.systemui.shared.system.IAnimationRunner;
import com.oplus.systemui.shared.system.LeashManager;
import com.oplus.systemui.shared.system.RemoteAnimFinishCbCompat;
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager;
import com.oplus.systemui.shared.system.RemoteAnimInflectUtil;
import com.oplus.systemui.shared.system.RemoteAnimRunnerExt;
import com.oplus.systemui.shared.system.RemoteAnimSceneUtil;
import com.oplus.systemui.shared.system.RemoteAnimationUtil;
import com.oplus.systemui.shared.system.RemoteScene;
import com.oplus.systemui.shared.system.TransitionInfoCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Contains logic to convert remote app transition whose Activity is in the other process into the
 * IRemoteTransition.
 */
public abstract class RemoteAnimationRunnerCompat extends IRemoteAnimationRunner.Stub
        implements IAnimationRunner {
    private static final String TAG = "RemoteAnimationRunnerCompat";
    /**
     * Lock held around each releaseAllSurfaces call in this file and around the leash restore for
     * a pre-start token, so that surface release from different transitions and threads is
     * serialized.
     */
    public static final Object SURFACE_RELEASE_LOCK = new Object();
    /**
     * Transition ids whose remote animation is in flight, shared by every runner and guarded by
     * synchronizing on the set itself. startAnimation and the deferred-finish paths add the id,
     * the finish runnable and mergeAnimation remove it, and startAnimation rejects a pre-start
     * request while the set is non-empty unless recents is running.
     */
    public static final ArraySet<Integer> remoteRunningIdList = new ArraySet<>();
    /**
     * Ids of multi-open transitions whose finish runnable fired before the real startAnimation
     * supplied a finish callback; the finish runnable adds the id under the mFinishRunnables lock,
     * and the list is handed to mExt.handleNavBlockableAnimation so that later start can complete
     * the deferred finish.
     */
    static final ArrayList<Integer> mMultiOpenFinishedAnims = new ArrayList<>();

    /**
     * Scene of the current launch; copied into each RemoteAnimFinishCbCompat and
     * TransitionInfoCompat, and it steers branches such as the recent-launch merge checks, the
     * launch-from-home abort and the resident-transition case in startParallelOpenAnim.
     */
    protected RemoteScene mScene;
    protected Bundle mLaunchExtras;

    /**
     * Panoramic apps handed to mFinishCallback when a pre-start open is completed by preStartOpen;
     * the list is cleared in both branches after preStartOpen returns, so entries live for one
     * startAnimation only.
     */
    protected List<PanoramicAppInfo> mPanoramicAppInfoList = new ArrayList<>();

    /**
     * Extension helper built around this runner; startAnimation and mergeAnimation delegate
     * validation, nav-blockable handling, task merging and safe finishing to it.
     */
    public final RemoteAnimRunnerExt mExt = new RemoteAnimRunnerExt(this);

    /**
     * Copied into RemoteAnimationUtil at the start of each remote startAnimation, then set back to
     * false on the early-exit paths and when the finish runnable runs.
     */
    public boolean isAppToRecentFromVirtualBtn = false;

    /**
     * Subclass entry point for both the legacy and the transition paths. appsCompat, breakParam
     * and remoteAnimFinishCbCompat are null on the legacy path; runnable is what the subclass
     * calls when its animation ends, and on the transition path it routes through
     * onAnimationEndBody so a merge that already claimed the finish is respected.
     */
    public abstract void onAnimationStart(@WindowManager.TransitionOldType int transit,
            RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers, RemoteAnimationTarget[] nonApps,
            RemoteAnimationTargetCompat[] appsCompat,
            Runnable runnable, RemoteAnimationTargetCompat.BreakParam breakParam, RemoteAnimFinishCbCompat remoteAnimFinishCbCompat);

    /**
     * Legacy runner callback: forwards with null compat arguments and a runnable that notifies the
     * window manager's finished callback.
     */
    @Override
    public final void onAnimationStart(@WindowManager.TransitionOldType int transit,
            RemoteAnimationTarget[] appsCompat, RemoteAnimationTarget[] wallpapersCompat,
            RemoteAnimationTarget[] nonAppsCompat,
            final IRemoteAnimationFinishedCallback finishedCallback) {
        Log.i(TAG, "Remote animation runner onAnimationStart");
        onAnimationStart(transit, appsCompat, wallpapersCompat, nonAppsCompat,
                null /* appsCompat */, () -> notifyAnimationFinished(finishedCallback), null /* breakParam */,
                null /* remoteAnimFinishCbCompat */);
    }

    public static void finishCompatCallback(final RemoteAnimFinishCbCompat finishCompat) {
        finishCompatBody(finishCompat);
    }
    public static void notifyAnimationFinished(IRemoteAnimationFinishedCallback finishedCallback) {
        notifyAnimationFinishedBody(finishedCallback);
    }
    /**
     * A null callback is ignored; a RemoteException from the binder call is logged instead of
     * propagated, so a failed notification does not break the caller's animation teardown.
     */
    private static void notifyAnimationFinishedBody(IRemoteAnimationFinishedCallback finishedCallback) {
        if (finishedCallback != null) {
            try {
                finishedCallback.onAnimationFinished();
            } catch (RemoteException e) {
                Log.e("ActivityOptionsCompat", "Failed to call app controlled animation "
                        + "finished callback", e);
            }
        }
    }
    /**
     * Finishes with a null WindowContainerTransaction and a null transaction; a null compat
     * callback is ignored.
     */
    private static void finishCompatBody(RemoteAnimFinishCbCompat finishCompat) {
        if (finishCompat != null) {
            finishCompat.finish(null, null);
        }
    }

    /**
     * Default of false; shouldInterrupt reads it, together with the client-app and
     * assistant-screen checks, to refuse interruption while an assistant-screen animation is
     * running.
     */
    @Override
    public boolean assistantScreenRemoteAnimRunning() {
        return false;
    }

    /**
     * Hook run by onTransitionConsumed after its own abort handling; empty by default.
     */
    public void onTransitionConsumedAbort() {
    }

    /**
     * Hook run by mergeAnimation with whether the next animation was continued directly; empty by
     * default.
     */
    public void resetLastStartAppTimeIfNeed(boolean isContinued) {
    }

    /**
     * Hook receiving the same-task, different-view result computed in mergeAnimation; empty by
     * default.
     */
    @Override
    public void setSameTaskMultiBlock(boolean isSameTaskMultiBlock){
    }

    /**
     * Starts one opening animation in parallel with another transition. A finish callback with an
     * empty Bundle is built first, so that every exit can finish; the target comes from
     * PanoramicReflectUtil.getNewTarget. Without a target the transition is finished at once,
     * except in the resident remote-transition scene, where the subclass is still started, with a
     * null apps array.
     */
    public final void startParallelOpenAnim(int transit, RemoteAnimationTarget[] targetsFilterHome,
                                      RemoteAnimationTargetCompat[] targetsCompat,
                                      TransitionInfo transitionInfo,
                                      IRemoteTransitionFinishedCallback finishCallback) {
        LogUtils.i(TAG,"startParallelOpenAnim");
        final RemoteAnimFinishCbCompat finishCompat = new RemoteAnimFinishCbCompat(finishCallback,
                transitionInfo, mScene, new Bundle());
        final RemoteAnimationTarget animationTargetRemoteTransition = PanoramicReflectUtil.getNewTarget(targetsFilterHome);
        if (null == animationTargetRemoteTransition && mScene != RemoteScene.RESIDENT_REMOTE_TRANSITION) {
            LogUtils.w(TAG, "new Target is null, just call finish");
            finishCompat.finish(null, null);
            return;
        }
        // Registers the multi-open start for this target before the subclass runs, so that the
        // multi-open state is already set when the animation begins.
        multiOpenAnimStart(animationTargetRemoteTransition);
        RemoteAnimationTarget[] appTarget = {animationTargetRemoteTransition};
        // For a non-null target the array holds just that one target; for a null target (resident
        // scene only) the subclass receives null rather than an array containing null.
        appTarget = animationTargetRemoteTransition != null ? appTarget : null;
        onAnimationStart(transit, appTarget, null,
                null, targetsCompat, () -> finishCompatCallback(finishCompat),
                null, finishCompat);
    }

    /**
     * Base for the transitions returned by toRemoteTransition; the defaults here (-1 view id,
     * parallel allowed) are replaced there by delegation to the enclosing runner.
     */
    public abstract class AbsIRemoteTransition extends IRemoteTransition.Stub {


        public int getMatchClickedViewId() {
            return -1;
        }

        public boolean supportParallelByView() {
            return true;
        }
    }

    /**
     * Each call returns a new transition object whose fields below hold the state of that object's
     * starts and merges, while the static fields and the enclosing runner's state are shared
     * across transitions.
     */
    public IRemoteTransition toRemoteTransition() {
        return new AbsIRemoteTransition() {
            // Cleared when startAnimation launches an animation and set by the finish runnable at
            // its end; passed to mExt so merge and finish paths can tell whether this transition
            // has already finished.
            private AtomicBoolean isRemoteAnimFinish = new AtomicBoolean(false);
            // Callback that finishes the current transition. It is replaced only when
            // startAnimation receives a non-null callback (preStartOpen skips it otherwise), and
            // is cleared after the finish runnable or finishRemoteWhenPreStartEnd uses it.
            private RemoteAnimFinishCbCompat mFinishCallback;
            // Maps a transition token to the runnable that finishes it, guarded by synchronizing
            // on the map. onAnimationEndBody removes and runs an entry; mergeAnimation removes the
            // merge target's entry to take over finishing, so whichever removes it first owns the
            // finish.
            final ArrayMap<IBinder, Runnable> mFinishRunnables = new ArrayMap<>();
            // Per pre-start token, pairs of change leash and wrapped leash recorded on the first
            // run; the full-ready run passes them to resetTaskLeash. WeakReference keeps the pairs
            // from holding the surfaces reachable, and resetTaskLeash skips pairs whose referents
            // are cleared or invalid.
            final ArrayMap<IBinder, ArrayMap<WeakReference<SurfaceControl>, WeakReference<SurfaceControl>>> preStartTransition =
                    new ArrayMap<>();
            // Built by mergeAnimation when it decides to interrupt and passed to the finish
            // callbacks; set back to null after each finish so the next transition starts without
            // it.
            WindowContainerTransaction mWCT = null;
            // Set by mergeAnimation on interruption; the finish runnable reads it to apply break
            // parameters to the app task leash, then clears it.
            private boolean mInterruptScene = false;
            private boolean mIsSpruceLaunch = false;
            // Set when a pre-start open begins; makes startAnimation show the root leash and
            // record leash pairs for the token.
            private boolean mIsPreStart = false;
            // Set when a pre-start open begins while recents is running; startAnimation then takes
            // the multi-open branch instead of the normal onAnimationStart path.
            private boolean mIsMultiOpenPreStart = false;
            // Whether resetTaskLeash should move the home task leash under the root leash;
            // startAnimation keeps it only while a home change is present.
            private boolean mNeedReparentLauncher = false;
            // Finish callback for a multi-open transition, created through mExt; used by the
            // finish runnable when mFinishCallback is null.
            private RemoteAnimFinishCbCompat mMultiRemoteCallback = null;
            // Finish callback for a reverse-to-open interruption; created through mExt, handed to
            // handleReverseToOpenInterruption on merge, and then dropped.
            private RemoteAnimFinishCbCompat mReverseToOpenCallback = null;
            // Merged finish transaction parked by the finish runnable when no callback exists yet;
            // finishRemoteWhenPreStartEnd passes it to the finish callback and clears it.
            private SurfaceControl.Transaction mPreEndFinishMergeTransaction = null;
            // Finish transaction parked by the finish runnable in the same case;
            // finishRemoteWhenPreStartEnd closes it.
            private SurfaceControl.Transaction mPreFinishTransaction = null;
            // TransitionInfo of the full-ready start of a pre-start open; its surfaces are
            // released by releasePreStartFullReadyInfo.
            private TransitionInfo mPreStartFullReadyInfo = null;
            // Transition id of the latest start, -1 until one is read; compared with the
            // multi-open and reverse-to-open ids and kept in remoteRunningIdList.
            private int mRemoteTransitionId = -1;
            // Task id of the app task found at start, 0 when none; mergeAnimation compares it with
            // mMergedTaskId to detect interruption by the same task.
            private int mTaskId = 0;
            // Change of that app task; captured by the finish runnable and passed to the
            // reverse-to-open handling on merge.
            private TransitionInfo.Change mAppTask = null;
            // Task id of the app task inside a merging transition, reset to 0 at each
            // shouldInterrupt call.
            private int mMergedTaskId = 0;
            // Set from the home change's mode: true when home is opening, coming to front or
            // changing, i.e. the transition returns to home.
            private boolean isReturnToHome = false;
            // True when a merging panorama transition carries a full-screen resident remote; used
            // to force the fallback merge when returning to home.
            private boolean isSecondResidentRemote = false;
            // Set by shouldInterrupt when a home-opening merge arrives while already returning to
            // home; forces the fallback merge.
            private boolean isReturnToHomeWithMerge = false;
            private boolean isInterruptBySameTask = false;
            private boolean isInterruptBySameView = false;
            // Extra transaction created when a merge reverses to open; the finish runnable merges
            // it into the final finish transaction when the transition was interrupted, then
            // closes it.
            private SurfaceControl.Transaction mergeTransition = null;
            private boolean isSupportInterruptionNaviMode = false;
            // Set by onAnimationEndBody and cleared at each start; multiOpenRunnableBody uses it
            // to run a finish immediately if the subclass already ended.
            private boolean mAnimEndCalled = false;
            // Written on the binder thread in startAnimation and read elsewhere, hence volatile;
            // true for the multi-open transition id or a predictive-back blockable animation.
            private volatile boolean isBackBlockableAnim = false;
            // Break parameters shared with the subclass animation: cleared at each start, read by
            // shouldInterrupt and the predictive-back merge, and applied to the app task leash by
            // the finish runnable on interruption.
            final RemoteAnimationTargetCompat.BreakParam mBreakParam =
                    new RemoteAnimationTargetCompat.BreakParam();

            private boolean isNaviBlockable() {
                return checkNaviBlockablePrecondition();
            }

            private void releasePreStartInfo() {
                releasePreStartFullReadyInfo();
            }

            private void fallbackInterrupt(SurfaceControl.Transaction tx, TransitionInfo changeAll, Runnable finishRunnable, boolean toFallBack) {
                fallbackInterruptBody(tx, changeAll, finishRunnable, toFallBack);
            }

            // Accessors and clearers used by the finish runnable, an anonymous object nested in
            // this one, to read and reset this transition's state.
            boolean isInterruptBySameTask() {
                return isInterruptBySameTask;
            }

            AtomicBoolean getRemoteAnimFinish() {
                return isRemoteAnimFinish;
            }

            boolean isSupportInterruptionNaviMode() {
                return isSupportInterruptionNaviMode;
            }

            RemoteAnimFinishCbCompat getFinishCallback() {
                return mFinishCallback;
            }

            boolean isInterruptScene() {
                return mInterruptScene;
            }

            boolean isSpruceLaunch() {
                return mIsSpruceLaunch;
            }

            RemoteAnimFinishCbCompat getMultiRemoteCallback() {
                return mMultiRemoteCallback;
            }

            int getRemoteTransitionId() {
                return mRemoteTransitionId;
            }

            Transaction getMergeTransition() {
                return mergeTransition;
            }

            void clearFinishCallback() {
                mFinishCallback = null;
            }

            void clearInterruptScene() {
                mInterruptScene = false;
            }

            void clearSpruceLaunch() {
                mIsSpruceLaunch = false;
            }

            void clearMultiRemoteCallback() {
                mMultiRemoteCallback = null;
            }

            void setPreEndFinishMergeTransaction(Transaction transaction) {
                mPreEndFinishMergeTransaction = transaction;
            }

            void setPreFinishTransaction(Transaction transaction) {
                mPreFinishTransaction = transaction;
            }

            void clearPreStartFullReadyInfo() {
                mPreStartFullReadyInfo = null;
            }

            void resetTaskId() {
                mTaskId = 0;
            }

            void clearMergeTransition() {
                mergeTransition = null;
            }

            // Reverse to open needs all three: the transition returns to home and the merge comes
            // from the same task and the same view.
            private boolean canReverseToOpen() {
                return isReturnToHome && isInterruptBySameTask && isInterruptBySameView;
            }
            // Navigation-blockable handling needs interruption nav mode and a return to home, and
            // is excluded for capsule animations.
            private boolean checkNaviBlockablePrecondition() {
                return isSupportInterruptionNaviMode && isReturnToHome && !isCapsuleAnim();
            }
            // Fallback for a merge that is not continued. The merge transaction is closed rather
            // than applied and the merged info's surfaces are released. With no finish runnable
            // (the animation already finished), only a running reverse-to-open runnable is
            // executed. Otherwise the subclass is cancelled unless this is a reverse-to-open
            // fallback with a live reverse id, and the finish runnable runs in finally so the
            // transition finishes even if cancelling throws.
            private void fallbackInterruptBody(SurfaceControl.Transaction tx, TransitionInfo changeAll, Runnable finishRunnable, boolean toFallBack) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "fallbackInterruptRunnable called");
                }
                tx.close();
                synchronized (SURFACE_RELEASE_LOCK) {
                    changeAll.releaseAllSurfaces();
                }
                if (finishRunnable == null) {
                    Log.i(TAG, "finishRunnable is null, try return");
                    if (isReverseToOpenAnimRunning()) {
                        getOrExecReverseToOpenRemoteRunnable(true);
                    }
                    return;
                }
                try {
                    // Example: toFallBack false cancels; toFallBack true with reverse id -1 also
                    // cancels; toFallBack true with reverse id 5 skips the cancel.
                    if (!toFallBack || getReverseToOpenTransitionId() == -1) {
                        onAnimationCancelled();
                    } else {
                        Log.i(TAG, "fallbackInterruptRunnable, ingore cancel since reverseToOpen starts");
                    }
                } catch (RemoteException e) {
                    Log.i(TAG, "fallbackInterruptRunnable, cancel error msg: " + e.getMessage());
                } finally {
                    finishRunnable.run();
                }
            }
            // Completes a pre-start open whose animation state is already settled. The transaction
            // is applied before finishing so the leash resets reach the screen first; the finish
            // carries mWCT and the parked pre-end transaction. The parked pre-finish transaction
            // is closed and all per-finish state is reset even when there is no callback.
            private void finishRemoteWhenPreStartEnd(SurfaceControl.Transaction transaction,
                                                     RemoteAnimFinishCbCompat finishCallback) {
                if (finishCallback != null) {
                    transaction.apply();
                    finishCallback.finish(mWCT, mPreEndFinishMergeTransaction);
                }
                if (this.mPreFinishTransaction != null) {
                    this.mPreFinishTransaction.close();
                }
                mWCT = null;
                mPreEndFinishMergeTransaction = null;
                mPreFinishTransaction = null;
                mFinishCallback = null;
                releasePreStartFullReadyInfo();
            }

            // Returns null when interruption is not supported or the lookup throws, so callers
            // treat both as "no recents controller".
            private IRecentsAnimationController getRecentsController(TransitionInfo changeAll) {
                IRecentsAnimationController rc = null;
                try {
                    if (supportInterruption()) {
                        rc = RemoteAnimationUtil.getRecentsController(changeAll);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error occur while getRecentsController, ", e);
                }
                return rc;
            }

            // Multi-open is decided from the runner's recents state.
            private boolean isMultiOpen(TransitionInfo changeAll) {
                return RemoteAnimationRunnerCompat.this.isRecentsRunning();
            }

            private void invokeReverseBody(Runnable reverseRunnable) {
                invokeReverse(reverseRunnable);
            }

            // Runs when a multi-open continuation completes. If the subclass already ended
            // (mAnimEndCalled) and a runnable exists, the finish runs at once; otherwise the
            // runnable is put back under the merge token so the later end finishes it, and the id
            // is marked running again.
            private void multiOpenRunnableBody(Runnable finishRunnable, IBinder token) {
                synchronized (mFinishRunnables) {
                    if (mAnimEndCalled && finishRunnable != null) {
                        finishRunnable.run();
                        return;
                    } else {
                        Log.i(TAG, "multiOpenRunnable run, put finishRunnable back");
                        mFinishRunnables.put(token, finishRunnable);
                    }
                }
                synchronized (remoteRunningIdList) {
                    remoteRunningIdList.add(mRemoteTransitionId);
                }
            }
            // The following three setters build finish callbacks from the current callback and
            // info; startAnimation hands them to mExt as lambdas so mExt decides which one
            // applies.
            private void setReverseToOpenCallback(IRemoteTransitionFinishedCallback finishCallback, TransitionInfo changeAll) {
                mReverseToOpenCallback = new RemoteAnimFinishCbCompat(finishCallback, changeAll,
                        mScene, mLaunchExtras);
            }

            private void clearReverseToOpenCallback() {
                mReverseToOpenCallback = null;
            }

            private void setMultiRemoteCallback(IRemoteTransitionFinishedCallback finishCallback, TransitionInfo changeAll) {
                mMultiRemoteCallback = new RemoteAnimFinishCbCompat(
                        finishCallback,
                        changeAll, mScene, mLaunchExtras);
                Log.d(TAG, "mMultiRemoteCallback is set: " + mMultiRemoteCallback);
            }

            private void setFinishCallbackForPredictBack(IRemoteTransitionFinishedCallback finishCallback, TransitionInfo changeAll) {
                mFinishCallback = new RemoteAnimFinishCbCompat(
                        finishCallback,
                        changeAll, mScene, mLaunchExtras);
                Log.d(TAG, "mFinishCallback is set for predict back open: " + mFinishCallback);
            }

            // End signal from the subclass. The end flag is set and the token removed under the
            // map lock; if mergeAnimation already removed the runnable the finish is skipped,
            // which prevents finishing twice. The finish itself runs under the class lock,
            // serializing finishes across runners.
            private void onAnimationEndBody(IBinder token, Runnable finishRunnable) {
                synchronized (mFinishRunnables) {
                    mAnimEndCalled = true;
                    if (mFinishRunnables.remove(token) == null) {
                        Log.i(TAG, "remove token is null, return");
                        return;
                    }
                }
                synchronized (RemoteAnimationRunnerCompat.class) {
                    finishRunnable.run();
                }
            }

            // Returns true when the pre-start path has fully handled this start and startAnimation
            // must stop. A pre-start run from home only sets flags and returns false so the
            // animation starts. The full-ready run stores the info and, when isOpenHome (passed
            // the startFromLauncher value) is false, the callback; it then either restores leashes
            // for a recorded token or completes a started multi-open. Outside pre-start, stale
            // leash records are dropped and the callback taken.
            private boolean preStartOpen(IBinder token, TransitionInfo changeAll, SurfaceControl.Transaction tx, boolean isPreStart, RemoteAnimFinishCbCompat finishCallback, boolean isOpenHome) {
                boolean isFromHome = getIsOpenRemote(changeAll);
                Log.d(TAG, "Remote transition preStartOpen" + ", supportPreStart: " + supportLightOsPreStart() + ", isPreStart: " + isPreStart + ", isOpenFromHome: " + isFromHome + ", is map contains: " + preStartTransition.containsKey(token));
                if (supportLightOsPreStart() && isFromHome) {
                    if (isPreStart) {
                        if (isMultiOpen(changeAll)) {
                            mIsMultiOpenPreStart = true;
                        }
                        mIsPreStart = true;
                        mNeedReparentLauncher = true;
                    } else {
                        mPreStartFullReadyInfo = changeAll;
                        if (!isOpenHome) {
                            mFinishCallback = finishCallback;
                        }
                        if (preStartTransition.containsKey(token)) {
                            // Runnable still registered means the pre-start animation is running:
                            // restore the recorded leashes and forget the token. Otherwise the
                            // animation already ended, so only alpha is reset and the transition
                            // is finished now.
                            if (mFinishRunnables.containsKey(token)) {
                                synchronized (SURFACE_RELEASE_LOCK) {
                                    resetTaskLeash(mPreStartFullReadyInfo, preStartTransition.get(token), tx);
                                }
                                preStartTransition.remove(token);
                            } else {
                                Log.i(TAG, "Remote transition preStartOpen real open anim called but animation already end");
                                resetTaskLeash(mPreStartFullReadyInfo, tx);
                                finishRemoteWhenPreStartEnd(tx, finishCallback);
                            }
                            return true;
                        } else if (mIsMultiOpenPreStart) {
                            // If the multi-open animation for this id has started, its leashes are
                            // made opaque and the transition finished; otherwise the flag is
                            // cleared and the start falls through to a normal animation.
                            if (isMultiOpenAnimStart(mRemoteTransitionId)) {
                                resetTaskLeashOnMultiOpen(mPreStartFullReadyInfo, tx);
                                Log.i(TAG, "resetTaskLeashOnMultiOpen finish");
                                finishRemoteWhenPreStartEnd(tx, finishCallback);
                                return true;
                            } else {
                                Log.i(TAG, "multi open does not start, so do normal remote here");
                                mIsMultiOpenPreStart = false;
                            }
                        }
                    }
                } else { // do normal remote
                    if (!preStartTransition.isEmpty()) {
                        Log.d(TAG, "Remote transition preStartOpen clear map");
                        preStartTransition.clear();
                    }
                    if (!isOpenHome) {
                        mFinishCallback = finishCallback;
                    }
                }
                return false;
            }

            // The field is nulled before releasing, under the lock, so a second call sees null and
            // the surfaces are released at most once.
            private void releasePreStartFullReadyInfo() {
                synchronized (SURFACE_RELEASE_LOCK) {
                    if (mPreStartFullReadyInfo != null) {
                        TransitionInfo info = mPreStartFullReadyInfo;
                        mPreStartFullReadyInfo = null;
                        info.releaseAllSurfaces();
                    }
                }
            }

            // Restores full alpha on leaf task leashes only; nothing is applied here, the caller
            // applies the transaction.
            private void resetTaskLeash(TransitionInfo info, SurfaceControl.Transaction t) {
                Predicate<TransitionInfo.Change> predicate = new TransitionUtil.LeafTaskFilter();
                for (int changeIdx = 0; changeIdx < info.getChanges().size(); ++changeIdx) {
                    final TransitionInfo.Change c = info.getChanges().get(changeIdx);
                    if (c == null) {
                        continue;
                    }

                    if (predicate.test(c)) {
                        t.setAlpha(c.getLeash(), 1.f);
                    }
                }
            }

            // Unlike the leaf-task version, restores alpha on the leash of every non-null change.
            private void resetTaskLeashOnMultiOpen(TransitionInfo info, SurfaceControl.Transaction t) {
                for (int changeIdx = 0; changeIdx < info.getChanges().size(); ++changeIdx) {
                    final TransitionInfo.Change c = info.getChanges().get(changeIdx);
                    if (c != null) {
                        t.setAlpha(c.getLeash(), 1.f);
                    }
                }

            }

            // Fresh start and finish transactions are created for the multi-open pre-start
            // animation, separate from the incoming transaction.
            private void startMultiOpenPreStartAnim(TransitionInfo info, SurfaceControl chosenLeash, RemoteAnimationTarget[] apps, RemoteAnimFinishCbCompat finishCallback) {
                SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                SurfaceControl.Transaction finish = new SurfaceControl.Transaction();
                preStartMultiOpenAnim(mRemoteTransitionId, t, finish, apps, info, finishCallback);
            }


            @Override
            public int getMatchClickedViewId() {
                return RemoteAnimationRunnerCompat.this.getMatchViewId();
            }

            // Asks the runner to abort the multi-open pre-start animation of the current
            // transition id.
            public void onTransitionAbort() {
                Log.i(TAG, "onTransitionAbort, about to reverse anim in remote, transition id " +
                        "is: " + mRemoteTransitionId);
                abortPreStartMultiOpenAnim(mRemoteTransitionId);
            }

            // Local abort runs only for an aborted transition of a client app animation in a
            // launch-from-home scene; the runner hook runs in all cases.
            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted) throws RemoteException {
                Log.i(TAG, "onTransitionConsumed, aborted: " + aborted);
                if (aborted && isClientAppAnim() &&
                        RemoteAnimSceneUtil.isAppLaunchFromHomeAnim(mScene)) {
                    onTransitionAbortLocal();
                }
                onTransitionConsumedAbort();
            }

            // Main start path. Order matters: validate, record the id, reject unsupported or
            // blocked pre-starts, let mExt take over nav-blockable animations, resolve pre-start
            // state, wrap targets, arrange layers and rotation, build and register the finish
            // runnable, mark the id running, and only then call the subclass, so that an end or
            // merge arriving during the animation finds the runnable.
            @Override
            public void startAnimation(IBinder token, TransitionInfo changeAll,
                                       SurfaceControl.Transaction tx,
                                       IRemoteTransitionFinishedCallback finishCallback) {
                // Built before any early exit so that mExt and the empty-changes path can finish
                // with it.
                final RemoteAnimFinishCbCompat finishCompat = new RemoteAnimFinishCbCompat(
                        finishCallback,
                        changeAll, mScene, mLaunchExtras);
                // Invalid transitions return here; the compat callback was handed to mExt for
                // whatever finishing it does.
                if (mExt.isInvalidRemoteAnimation(changeAll, tx, finishCompat)) {
                    Log.e(TAG, "do not start, only launcher in change.");
                    RemoteAnimationUtil.INSTANCE.setBeingPreparedGotoRecentFromButton(false);
                    return;
                }
                final TransitionInfoCompat changeCompat = new TransitionInfoCompat(changeAll);
                changeCompat.setRemoteScene(mScene);
                final RemoteAnimationUtil remoteAnimationUtilInstance =
                        RemoteAnimationUtil.INSTANCE;
                remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(
                        isAppToRecentFromVirtualBtn);
                // The pre-start flag is read reflectively from the TransitionInfo extension,
                // defaulting to false on any failure.
                final boolean isPreStart = getIsPreStart(changeCompat.getInfo());
                mRemoteTransitionId = changeCompat.getTransitionId();

                // A pre-start request is dropped when pre-start is unsupported, without starting
                // an animation.
                if (!supportLightOsPreStart() && isPreStart) {
                    Log.e(TAG, "Error occur while startAnimation");
                    remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                    return;
                }
                CapsuleAnimationUtil.Companion.setupCapsuleAnimMergeParams(changeAll);
                if (CapsuleAnimationUtil.Companion.isCapsuleMergeAnim()) {
                    RemoteAnimationTargetCompat.sInterruptScene = true;
                }
                isSupportInterruptionNaviMode = supportInterruptionNaviMode();
                // The window manager supplies no finish callback in this case; the value is passed
                // to preStartOpen so it keeps the existing callback.
                final boolean startFromLauncher = finishCallback == null;
                final boolean isPredictiveBackBlockablAnim = RemoteAnimRunnerExt.Companion.isPredictiveBackBlockablAnimRunning(mRemoteTransitionId);
                Log.d(TAG, "Remote transition startAnimation, startFromLauncher: " + startFromLauncher + ", support nav anim: " + isSupportInterruptionNaviMode + ", isPredictiveBackBlockablAnim: " + isPredictiveBackBlockablAnim + ", scene: " + mScene + ", info = " + changeAll + " obj=" + this);
                // When mExt takes over the nav-blockable animation, only home and app task state
                // is recorded before returning. The scan runs from the last change down, so the
                // lowest-index match wins: for changes [app, home] the home change sets
                // isReturnToHome first, then the app sets mTaskId.
                if (isSupportInterruptionNaviMode || isPredictiveBackBlockablAnim) {
                    if (mExt.handleNavBlockableAnimation(
                            token,
                            finishCompat,
                            mRemoteTransitionId,
                            mFinishRunnables,
                            mMultiOpenFinishedAnims,
                                () -> setReverseToOpenCallback(finishCallback, changeAll),
                                () -> clearReverseToOpenCallback(),
                                () -> setMultiRemoteCallback(finishCallback, changeAll),
                                () -> setFinishCallbackForPredictBack(finishCallback, changeAll)
                        )) {
                        mExt.setRunningTaskInfo(changeAll);
                        // 检查toHome，iterate一下
                        for (int i = changeAll.getChanges().size() - 1; i >= 0; --i) {
                            TransitionInfo.Change change = changeAll.getChanges().get(i);
                            if (change.getTaskInfo() != null && change.getTaskInfo().getActivityType() == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                                isReturnToHome = (change.getMode() == WindowManager.TRANSIT_OPEN
                                        || change.getMode() == WindowManager.TRANSIT_TO_FRONT
                                        || change.getMode() == WindowManager.TRANSIT_CHANGE);
                            } else if (change.getTaskInfo() != null
                                    && !PanoramicReflectUtil.isFlexibleApp(change.getTaskInfo())
                                    && change.getTaskInfo().getActivityType() == WindowConfiguration.ACTIVITY_TYPE_STANDARD) {
                                mTaskId = change.getTaskInfo().taskId;
                                mAppTask = change;
                                Log.i(TAG, "startAnimation handleNavBlockableAnimation set taskId: " + mTaskId);
                            }

                        }
                        AnimSeqTimeStamp.resetLastStartAppTime();
                        return;
                    }
                }
                synchronized (remoteRunningIdList) {
                    // A pre-start open is refused while another remote transition is running,
                    // unless recents is running; pending transaction work is cleared and the
                    // info's surfaces released so nothing leaks from the dropped start.
                    if (supportLightOsPreStart() && isPreStart && !remoteRunningIdList.isEmpty() && !isMultiOpen(changeAll)) {
                        LogUtils.i(TAG, "preStart blocked,"
                                + " incomingTransitionId=" + mRemoteTransitionId
                                + ", remoteRunningIdList=" + remoteRunningIdList);
                        Log.e(TAG, "do not pre start as previous remote not finished");
                        AnimSeqTimeStamp.resetLastStartAppTime();
                        remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                        tx.clear();
                        synchronized (SURFACE_RELEASE_LOCK) {
                            changeAll.releaseAllSurfaces();
                        }
                        return;
                    }
                }

                // Keep reparenting the launcher only if a home task is part of this transition.
                if (mIsPreStart && mNeedReparentLauncher) {
                    mNeedReparentLauncher = false;
                    for (int i = changeAll.getChanges().size() - 1; i >= 0; --i) {
                        final TransitionInfo.Change ch = changeAll.getChanges().get(i);
                        if (ch.getTaskInfo() != null && ch.getTaskInfo().getActivityType() == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                            mNeedReparentLauncher = true;
                            break;
                        }
                    }
                }

                // True means preStartOpen finished or restored the pre-start itself; the panoramic
                // apps then go to the current callback and the start ends.
                final boolean isOpenHome = preStartOpen(token, changeAll, tx, isPreStart, finishCompat, startFromLauncher);
                Log.d(TAG, "Remote transition startAnimation, isPreStart: " + isPreStart + ", isPreStartAnimRunning: " + isOpenHome + ", mIsMultiOpenPreStart: " + mIsMultiOpenPreStart + ", mNeedReparentLauncher: " + mNeedReparentLauncher + ", mRemoteTransitionId: " + mRemoteTransitionId + ", finish cb == null: " + (finishCallback == null));
                if (isOpenHome) {
                    if (mFinishCallback != null) {
                        mFinishCallback.initPanoramicApps(mPanoramicAppInfoList);
                        mPanoramicAppInfoList.clear();
                    }
                    remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                    return;
                } else {
                    mPanoramicAppInfoList.clear();
                }
                // Empty changes finish the transition immediately with no transactions, since
                // there is nothing to animate.
                if (changeAll.getChanges().isEmpty()) {
                    Log.e(TAG, "Remote transition startAnimation fail, changes isEmpty");
                    remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                    finishCompat.finish(null, null);
                    return;
                }
                updateOrientationIfNeed(changeAll);
                // Example: id 7 equal to the multi-open id 7 makes this a back-blockable animation
                // and parallel start true; with id -1, parallel start depends only on
                // mIsMultiOpenPreStart.
                isBackBlockableAnim = mRemoteTransitionId == getMultiOpenTransitionId() || isPredictiveBackBlockablAnim;
                boolean parallelStart = mIsMultiOpenPreStart || (mRemoteTransitionId != -1 && isBackBlockableAnim);
                changeCompat.setParallelStart(parallelStart);
                // Filled by the wrap calls with change leash to wrapped leash; changes absent from
                // it are skipped below, and its values are the surfaces that get layered and
                // rotated.
                final ArrayMap<SurfaceControl, SurfaceControl> wrapLeashMap = new ArrayMap<>();

                final RemoteAnimationTarget[] apps = RemoteAnimationTargetCompat.wrapApps(
                        changeCompat, tx, wrapLeashMap);
                final RemoteAnimationTarget[] wallpapers = RemoteAnimationTargetCompat.wrapNonApps(
                        changeCompat, true /* wallpapers */, tx, wrapLeashMap);
                final RemoteAnimationTarget[] nonApps = RemoteAnimationTargetCompat.wrapNonApps(
                        changeCompat, false /* wallpapers */, tx, wrapLeashMap);

                SurfaceControl.Transaction prepareOpenAnimTransaction = tx;
                // Root of the first change; its leash is shown for pre-start opens.
                TransitionInfo.Root root = changeAll.getRoot(
                        TransitionUtil.rootIndexFor(changeAll.getChanges().get(0),
                                changeAll));
                SurfaceControl leash = root.getLeash();
                // show the root leash for pre-start open anims
                if (mIsPreStart || mIsMultiOpenPreStart) {
                    prepareOpenAnimTransaction.show(leash);
                }
                // Multi-open pre-start: the prepared transaction is applied and cleared now, and
                // the multi-open pre-start animation replaces the normal path, so no finish
                // runnable is registered for this token.
                if (mIsMultiOpenPreStart) {
                    Log.i(TAG, "multi open, transition id is: " + mRemoteTransitionId);
                    remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                    wrapLeashMap.clear();
                    prepareOpenAnimTransaction.apply();
                    prepareOpenAnimTransaction.clear();
                    updateMultiOpenTaskInfoOnPreStart(apps);
                    startMultiOpenPreStartAnim(changeAll, leash, apps, finishCompat);
                    return;
                }
                // Frame-rate target set with -1 here; the finish runnable sets -2 with the same
                // second argument.
                RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201);
                if (RemoteAnimSceneUtil.isAppLaunchFromRecentAnim(mScene)) {
                    AnimSeqTimeStamp.markRecentLaunchRemoteAnimStart();
                }
                AnimSeqTimeStamp.resetLastStartAppTime();
                AnimSeqTimeStamp.resetLastRecentFinishTime();
                updateOrientationIfNeed(changeAll);
                // Records weak leash pairs for this token so the later full-ready start can
                // restore them.
                if (mIsPreStart) {
                    ArrayMap<WeakReference<SurfaceControl>, WeakReference<SurfaceControl>> tmpMap = new ArrayMap<>();
                    for (Map.Entry<SurfaceControl, SurfaceControl> entry : wrapLeashMap.entrySet()) {
                        tmpMap.put(new WeakReference<>(entry.getKey()), new WeakReference<>(entry.getValue()));
                    }
                    preStartTransition.put(token, tmpMap);
                }

                // Reset here for normal open cases
                RemoteAnimationTargetCompat.sInterruptScene = false;
                // Break parameters are reset per start; app-launch alpha is initialised only for
                // launch-from-home scenes with interruption enabled.
                mBreakParam.clear();
                if (RemoteAnimSceneUtil.isAppLaunchFromHomeAnim(mScene)
                        && !isAppTransitionDisableInterruption()) {
                    mBreakParam.initAlphaForAppLaunch();
                }
                // Scan from the top change down. Example: 4 changes with home at index 1 gives
                // layerIdxForMergeHome 4 - 1 = 3.
                TransitionInfo.Change mergeHomeCh = null;
                TransitionInfo.Change mergeWPCh = null;
                TransitionInfo.Change mergedLockScreenWPCh = null;
                int layerIdxForMergeHome = 0;
                int homeRotateDiff = 0;
                float homeBoundsWidth = 0F;
                float homeBoundsHeight = 0F;
                for (int i = changeAll.getChanges().size() - 1; i >= 0; --i) {
                    final TransitionInfo.Change ch = changeAll.getChanges().get(i);
                    // Don't animate anything not included in the TransitionInfoCompat
                    if (!wrapLeashMap.containsKey(ch.getLeash())) {
                        continue;
                    }

                    // Home change: a pre-start no longer needs the launcher reparented,
                    // return-to-home is taken from its mode, and its leash is registered by task
                    // id.
                    if (ch.getTaskInfo() != null &&
                            ch.getTaskInfo().getActivityType() ==
                                    WindowConfiguration.ACTIVITY_TYPE_HOME) {
                        if (mIsPreStart) {
                            mNeedReparentLauncher = false;
                        }
                        isReturnToHome =
                                (ch.getMode() == WindowManager.TRANSIT_OPEN
                                        || ch.getMode() == WindowManager.TRANSIT_TO_FRONT
                                        || ch.getMode() == WindowManager.TRANSIT_CHANGE);
                        mergeHomeCh = ch;
                        layerIdxForMergeHome = changeAll.getChanges().size() - i;
                        addAppLeashMap(ch.getTaskInfo().taskId, ch.getLeash(),
                                wrapLeashMap);
                    } else if (((ch.getFlags() & TransitionInfo.FLAG_IS_WALLPAPER) != 0)) {
                        mergeWPCh = ch;

                        if (RemoteAnimInflectUtil.isLockScreenWallpaper(ch)) {
                            mergedLockScreenWPCh = ch;
                        }
                    } else if (ch.getTaskInfo() != null &&
                            !PanoramicReflectUtil.isFlexibleApp(ch.getTaskInfo()) &&
                            ch.getTaskInfo().getActivityType() ==
                                    WindowConfiguration.ACTIVITY_TYPE_STANDARD) {
                        mTaskId = ch.getTaskInfo().taskId;
                        Log.i(TAG, "Got app task " + mTaskId);
                        mAppTask = ch;
                        addAppLeashMap(mTaskId, ch.getLeash(), wrapLeashMap);
                    }

                    // A root change whose rotation changed sets the counter-rotation. Example:
                    // start rotation 1, end rotation 3 gives a diff of 2, with width and height
                    // from the end bounds.
                    if (ch.getParent() == null && ch.getEndRotation() >= 0 &&
                            ch.getEndRotation() != ch.getStartRotation()) {
                        homeRotateDiff = ch.getEndRotation() - ch.getStartRotation();
                        homeBoundsWidth = ch.getEndAbsBounds().width();
                        homeBoundsHeight = ch.getEndAbsBounds().height();
                    }

                }
                final CounterRotator homeRotator = new CounterRotator();
                final CounterRotator wallpaperRotator = new CounterRotator();
                // The home parent is counter-rotated only when home has a parent present in this
                // transition; the rotator surface takes the home layer index.
                if (mergeHomeCh != null && homeRotateDiff != 0 && mergeHomeCh.getParent() != null
                        && changeAll.getChange(mergeHomeCh.getParent()) != null) {
                    // Counter-rotate the parent
                    homeRotator.setup(tx,
                            changeAll.getChange(mergeHomeCh.getParent()).getLeash(),
                            homeRotateDiff, homeBoundsWidth, homeBoundsHeight);
                    if (homeRotator.getSurface() != null) {
                        tx.setLayer(homeRotator.getSurface(), layerIdxForMergeHome);
                    }
                }
                // Returning to home puts the home rotator at changes.size() * 3. Independent
                // closing or to-back changes go below it at size * 3 - i and join the rotator;
                // with 3 changes, the one at index 1 gets layer 8. Wallpapers are shown at full
                // alpha, except one whose mode matches the lock-screen wallpaper change going to
                // back, which is hidden.
                if (isReturnToHome) {
                    if (homeRotator.getSurface() != null) {
                        tx.setLayer(homeRotator.getSurface(), changeAll.getChanges().size() * 3);
                    }
                    for (int i = changeAll.getChanges().size() - 1; i >= 0; --i) {
                        final TransitionInfo.Change change = changeAll.getChanges().get(i);
                        final SurfaceControl leashSurface = wrapLeashMap.get(change.getLeash());
                        if (leashSurface == null) {
                            continue;
                        }

                        final int mode = changeAll.getChanges().get(i).getMode();
                        if (TransitionInfo.isIndependent(change, changeAll) &&
                                (mode == WindowManager.TRANSIT_CLOSE ||
                                        mode == WindowManager.TRANSIT_TO_BACK)) {
                            tx.setLayer(leashSurface, changeAll.getChanges().size() * 3 - i);
                            homeRotator.addChild(tx, leashSurface);
                        }
                    }
                    for (int i = wallpapers.length - 1; i >= 0; --i) {
                        if (mergedLockScreenWPCh != null
                                && mergedLockScreenWPCh.getMode() == wallpapers[i].mode
                                && mergedLockScreenWPCh.getMode() == WindowManager.TRANSIT_TO_BACK) {
                            tx.hide(wallpapers[i].leash);
                        } else {
                            tx.show(wallpapers[i].leash);
                            tx.setAlpha(wallpapers[i].leash, 1);
                        }
                    }
                } else {
                    // Opening away from home: the home wrapper joins the rotator, and the
                    // wallpaper's parent gets its own counter-rotation at layer -1, below the
                    // other surfaces.
                    if (mergeHomeCh != null) {
                        homeRotator.addChild(tx, wrapLeashMap.get(mergeHomeCh.getLeash()));
                    }
                    if (mergeWPCh != null && homeRotateDiff != 0 && mergeWPCh.getParent() != null
                            && changeAll.getChange(mergeWPCh.getParent()) != null) {
                        // Counter-rotate the parents of the wallpaper.
                        wallpaperRotator.setup(tx,
                                changeAll.getChange(mergeWPCh.getParent()).getLeash(),
                                homeRotateDiff, homeBoundsWidth,
                                homeBoundsHeight);
                        if (wallpaperRotator.getSurface() != null) {
                            tx.setLayer(wallpaperRotator.getSurface(), -1);
                            wallpaperRotator.addChild(tx, wrapLeashMap.get(mergeWPCh.getLeash()));
                        }
                    }
                }
                // Applied before the subclass starts so the layers and rotation are in place for
                // its first frame.
                tx.apply();
                // App leashes that are still valid are detached at finish by reparenting them to
                // null.
                final SurfaceControl.Transaction finishTransaction = new SurfaceControl.Transaction();
                for (int i = apps.length - 1; i >= 0; --i) {
                    if (apps[i].leash != null && apps[i].leash.isValid()) {
                        finishTransaction.reparent(apps[i].leash, null);
                    }
                }
                // mAppTask is captured now because a later start can replace the field before this
                // finish runs.
                final TransitionInfo.Change openingCloseCloseCh = mAppTask;
                isRemoteAnimFinish.set(false);
                mInterruptScene = false;
                // Finishes this start. It may defer itself, applies break parameters after an
                // interruption, cleans up rotators, surfaces and ids, chooses which callback and
                // transaction finish the transition, and finally marks the transition finished.
                final Runnable finishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int multiOpenId = getMultiOpenTransitionId();
                        Log.d(TAG, "animationFinishedCallback start, transition id: " +
                                getRemoteTransitionId() + ", multiOpenId: " + multiOpenId
                                + ", isPredictiveBackBlockablAnim: " + isPredictiveBackBlockablAnim + ", mFinishCallback: " + getFinishCallback() + ", mMultiRemoteCallback: " + getMultiRemoteCallback());
                        remoteAnimationUtilInstance.setBeingPreparedGotoRecentFromButton(false);
                        // Deferred finish: a multi-open transition with no callback yet, or a
                        // predictive-back blockable one without mFinishCallback, re-registers
                        // itself under its token, records the id as finished early and keeps it
                        // marked running, so the later real start can run it again.
                        if ((getRemoteTransitionId() == multiOpenId
                                && getRemoteTransitionId() != -1
                                && getFinishCallback() == null
                                && getMultiRemoteCallback() == null) || (isPredictiveBackBlockablAnim && getRemoteTransitionId() != -1 && getFinishCallback() == null)) {
                            Log.i(TAG, "animationFinishedCallback, "
                                    + "return due to no callback, do it until real startAnimation "
                                    + "is called ");
                            synchronized (mFinishRunnables) {
                                mFinishRunnables.put(token, this);
                                // add a flag, means the transition executed before start animation returned;
                                mMultiOpenFinishedAnims.add(getRemoteTransitionId());
                            }
                            synchronized (remoteRunningIdList) {
                                remoteRunningIdList.add(getRemoteTransitionId());
                            }
                            return;
                        }
                        final SurfaceControl.Transaction mergedFinishTransaction = new SurfaceControl.
                                Transaction();
                        final SurfaceControl.Transaction mergedAbortTransaction = new SurfaceControl.
                                Transaction();
                        // Captured before clearInterruptScene runs below, so the choice of finish
                        // transaction still sees the interruption.
                        final boolean needMergeTransition = isInterruptScene();
                        RemoteAnimFrameRateManager.setFrameRateTarget(-2, 20201);
                        // After an interruption (not a spruce launch), break parameters go onto
                        // the app task leash, except when a nav-blockable same-task interruption
                        // already built mWCT.
                        if (!isSpruceLaunch() && isInterruptScene()) {
                            if (openingCloseCloseCh != null && !PanoramicReflectUtil.isFlexibleApp(openingCloseCloseCh.getTaskInfo())) {
                                clearInterruptScene();
                                if (isNaviBlockable()) {
                                    if (isInterruptBySameTask() && mWCT != null) {
                                        Log.d(TAG, "not need apply to task leash for break.");
                                    } else {
                                        mBreakParam.applyToTaskLeashForBreak(openingCloseCloseCh.getLeash(), mergedAbortTransaction);
                                    }
                                } else {
                                    mBreakParam.applyToTaskLeashForBreak(openingCloseCloseCh.getLeash(), mergedAbortTransaction);
                                }
                            }
                        }
                        clearSpruceLaunch();
                        mBreakParam.remoteFinish = true;
                        homeRotator.cleanUp(mergedFinishTransaction);
                        wallpaperRotator.cleanUp(mergedFinishTransaction);
                        // Surfaces are released now unless nav mode holds a merge transaction; in
                        // that case the pre-start info reference is dropped without releasing it.
                        if (!isSupportInterruptionNaviMode()) {
                            synchronized (SURFACE_RELEASE_LOCK) {
                                changeAll.releaseAllSurfaces();
                            }
                            releasePreStartInfo();
                        } else if (getMergeTransition() == null) {
                            synchronized (RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
                                changeAll.releaseAllSurfaces();
                            }
                            releasePreStartInfo();
                        } else {
                            clearPreStartFullReadyInfo();
                        }
                        wrapLeashMap.clear();
                        resetAppLeashMap();
                        // Clears the predictive-back pair, resets the multi-open id when it was
                        // this transition, and removes the id from the running set.
                        RemoteAnimRunnerExt.Companion.setPredictiveBackBlockablAnimPair(getRemoteTransitionId(), false);
                        if (getRemoteTransitionId() != -1 && multiOpenId == getRemoteTransitionId()) {
                            setMultiOpenTransitionId(-1);

                        }
                        synchronized (remoteRunningIdList) {
                            remoteRunningIdList.remove(getRemoteTransitionId());
                        }
                        Log.d(TAG, "animationFinishedCallback call, transition id: " + getRemoteTransitionId() + ", needMergeT: " + needMergeTransition + ", mergeTransition: " + getMergeTransition());
                        // With a callback, the finish transaction is the abort and finish
                        // transactions merged with mergeTransition after an interruption, else
                        // with finishTransaction. Without one, a multi-open transition uses the
                        // multi-open callback; otherwise the merged transaction is parked for
                        // finishRemoteWhenPreStartEnd.
                        if (getFinishCallback() != null) {
                            if (needMergeTransition && getMergeTransition() != null) {
                                getFinishCallback().finish(mWCT, mergedAbortTransaction.merge(mergedFinishTransaction).merge(getMergeTransition()));
                            } else {
                                getFinishCallback().finish(mWCT, mergedAbortTransaction.merge(mergedFinishTransaction).merge(finishTransaction));
                            }

                        } else {
                            if (getRemoteTransitionId() == multiOpenId) {
                                if (getMultiRemoteCallback() != null) {
                                    getMultiRemoteCallback().finish(
                                            mWCT, mergedAbortTransaction.merge(mergedFinishTransaction).merge(finishTransaction));
                                }
                            } else {
                                final Transaction preEndFinishMergeTransaction = mergedAbortTransaction.merge(mergedFinishTransaction).merge(finishTransaction);
                                setPreEndFinishMergeTransaction(preEndFinishMergeTransaction);
                            }
                        }
                        // When a callback consumed the transaction it is closed and mWCT cleared;
                        // otherwise it is parked as the pre-finish transaction, which
                        // finishRemoteWhenPreStartEnd closes later.
                        resetTaskId();
                        if (getFinishCallback() != null) {
                            if (getMergeTransition() != null) {
                                getMergeTransition().close();
                                clearMergeTransition();
                            }
                            mergedFinishTransaction.close();
                            mWCT = null;
                            clearFinishCallback();
                        } else if (getMultiRemoteCallback() != null) {
                            mergedFinishTransaction.close();
                            mWCT = null;
                            clearMultiRemoteCallback();
                        } else {
                            setPreFinishTransaction(mergedFinishTransaction);
                        }
                        getRemoteAnimFinish().set(true);
                    }
                };

                // Registered before the subclass starts so that an end or a merge arriving during
                // onAnimationStart finds it.
                synchronized (mFinishRunnables) {
                    mFinishRunnables.put(token, finishRunnable);
                }

                synchronized (remoteRunningIdList) {
                    remoteRunningIdList.add(mRemoteTransitionId);
                }
                // Cleared so multiOpenRunnableBody does not treat a previous end as this start's
                // end.
                mAnimEndCalled = false;

                Log.i(TAG, "onAnimationStart, is calling, apps size: " + apps.length);
                // The end lambda goes through onAnimationEndBody, so an end after a merge has
                // taken the runnable is ignored.
                onAnimationStart(WindowManager.TRANSIT_OLD_NONE, apps, wallpapers, nonApps,
                        null,
                        () -> {
                            onAnimationEndBody(token, finishRunnable);
                        }, mBreakParam, finishCompat);
            }

            @Override
            public boolean supportParallelByView() {
                return RemoteAnimationRunnerCompat.this.supportParallelAnimByView();
            }

            // Logs the call and returns.
            @Override
            public void takeOverAnimation(IBinder transition, TransitionInfo info,
                                          SurfaceControl.Transaction t,
                                          IRemoteTransitionFinishedCallback finishCallback,
                                          WindowAnimationState[] states) throws RemoteException {
                Log.i(TAG, "takeOverAnimation");
            }

            // Decides whether a merging transition may interrupt this one; true only when a home
            // change is found and no rule refuses. It resets and records mMergedTaskId, and sets
            // isReturnToHomeWithMerge when home reopens during a return to home.
            private boolean shouldInterrupt(TransitionInfo info,
                                            RemoteAnimationTargetCompat.BreakParam breakParam) {
                // reset param for new start.
                mMergedTaskId = 0;
                if (info.getType() == 3) {
                    // 解锁没有原始的任务界面，不需要执行打断动画
                    if ((info.getFlags() & 0x800) != 0) {
                        Log.d(TAG, "keygurad type not need interrupt");
                        return false;
                    }
                }
                // Interruption disabled for app transitions, or flagged off in the break
                // parameters, refuses it outright.
                if (isAppTransitionDisableInterruption()
                        || breakParam.noNeedInterrupt) {
                    Log.i(TAG, "shouldInterrupt: param for interrupt is null");
                    return false;
                }
                TransitionInfo.Change launcherTask = null;
                Log.i(TAG, "shouldInterrupt: changes size " +
                        info.getChanges().size());
                for (int i = info.getChanges().size() - 1; i >= 0; --i) {
                    final TransitionInfo.Change change = info.getChanges().get(i);
                    if (change.getTaskInfo() == null) {
                        Log.i(TAG, "shouldInterrupt: task info is null for task " +
                                i);
                        continue;
                    }
                    final String baseActivityPackage = (change.getTaskInfo().baseActivity != null)
                            ? change.getTaskInfo().baseActivity.flattenToShortString() : "null";
                    Log.i(TAG, "shouldInterrupt: taskId = " + change.getTaskInfo().taskId +
                            ", task = " + baseActivityPackage + ", activityType = " +
                            change.getTaskInfo().getActivityType());
                    if (change.getTaskInfo().getActivityType() ==
                            WindowConfiguration.ACTIVITY_TYPE_HOME) {
                        // A closing home while launching from home is not an inner interrupt.
                        if (TransitionUtil.isClosingType(change.getMode())
                                && RemoteAnimSceneUtil
                                .isAppLaunchFromHomeAnim(mScene)) {
                            Log.e(TAG, "Not inner interrupt scene");
                            return false;
                        }

                        if ((isReturnToHome && (change.getMode() == WindowManager.TRANSIT_OPEN
                                || change.getMode() == WindowManager
                                .TRANSIT_TO_FRONT
                                || change.getMode() ==
                                        WindowManager.TRANSIT_CHANGE))) {
                            isReturnToHomeWithMerge = true;
                            Log.e(TAG, "Not inner interrupt scene(close merge close)");
                            return false;
                        }
                        isReturnToHomeWithMerge = false;
                        Log.i(TAG, "Found launcher task");
                        launcherTask = change;
                    } else if (change.getTaskInfo().getActivityType() ==
                            WindowConfiguration.ACTIVITY_TYPE_STANDARD
                            && !PanoramicReflectUtil.isFlexibleApp(change.getTaskInfo())) {
                        mMergedTaskId = change.getTaskInfo().taskId;
                        Log.i(TAG, "Found app task");
                    }
                }

                // 非转场动画在运行/助手显示的时候，和默认动画merge时不进行interrupt
                if (!isClientAppAnim() && isAssistantScreenShowing()
                        && assistantScreenRemoteAnimRunning()) {
                    Log.w(TAG, "NOT client app anim and assistant screen showing, "
                            + "should not interrupt!");
                    return false;
                }

                return launcherTask != null;
            }

            // Restores a pre-start's leashes. If the launcher needs reparenting, the home leash
            // goes under the first valid root leash reached at or after the home change, at layer
            // 0. Each live pair then has its change leash reparented to the parent LeashManager
            // derives from the pair, at full alpha, and the result is merged into t and applied.
            private void resetTaskLeash(TransitionInfo info,
                                        ArrayMap<WeakReference<SurfaceControl>, WeakReference<SurfaceControl>> leashMap,
                                        SurfaceControl.Transaction t) {
                TransitionInfo.Root root;
                final Transaction tmpTransaction = new Transaction();
                SurfaceControl chosenLeash = null;
                if (mNeedReparentLauncher) {
                    int launcherTaskIndex = -1;
                    for (int changeIdx = 0; changeIdx < info.getChanges().size(); ++changeIdx) {
                        final TransitionInfo.Change c = info.getChanges().get(changeIdx);
                        if (c == null) {
                            continue;
                        }
                        root = info.getRoot(TransitionUtil.rootIndexFor(c, info));

                        chosenLeash = root.getLeash();
                        if (c.getTaskInfo() != null && c.getTaskInfo().getActivityType() == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                            launcherTaskIndex = changeIdx;
                        }

                        if (chosenLeash != null && chosenLeash.isValid()) {
                            if (launcherTaskIndex != -1) {
                                t.reparent(info.getChanges().get(launcherTaskIndex).getLeash(), chosenLeash);
                                t.setLayer(info.getChanges().get(launcherTaskIndex).getLeash(), 0);
                                break;
                            }
                        }
                    }

                }
                Log.d(TAG, "resetTaskLeash maxOrder: " + (leashMap.keySet().size() + 1) + ", reparentLauncher: " + mNeedReparentLauncher);
                for (Map.Entry<WeakReference<SurfaceControl>, WeakReference<SurfaceControl>> entry : leashMap.entrySet()) {
                    if (entry.getKey().get() != null && entry.getKey().get().isValid() && entry.getValue().get() != null && entry.getValue().get().isValid()) {
                        SurfaceControl parent = LeashManager.getTaskLeashParent(entry.getKey().get(), entry.getValue().get());
                        tmpTransaction.reparent(entry.getKey().get(), parent);
                        tmpTransaction.setAlpha(entry.getKey().get(), 1);
                    }
                    if (chosenLeash != null && entry.getValue().get() != null) {
                        entry.getValue().get().isValid();
                    }
                }
                t.merge(tmpTransaction);
                tmpTransaction.close();
                t.apply();
            }

            // Handles a transition merged into this one. Order: empty or mExt-merged cases,
            // predictive-back and recent-scene shortcuts, claiming the target's finish runnable,
            // deciding interruption, trying a direct continuation, then fallback, parallel
            // continuation or finishing the continued case.
            @Override
            public void mergeAnimation(IBinder token, TransitionInfo changeAll, SurfaceControl.Transaction tx,
                                       IBinder mergeTarget, IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "Remote transition mergeAnimation, info = " + changeAll +
                            ", hashCode : "  + hashCode() + ", this :" + this);
                }
                AnimSeqTimeStamp.resetLastRecentFinishTime();
                // No changes: timestamps are reset and the method returns.
                if (changeAll.getChanges().isEmpty()) {
                    Log.e(TAG, "Null changes merge animation occur");
                    AnimSeqTimeStamp.resetLastStartAppTime();
                    AnimSeqTimeStamp.resetLastLaunchTaskTime();
                    return;
                }
                // mExt may merge the task itself and handle the callback, ending the merge here.
                final boolean isMergeTaskRet = mExt.mergeTask(changeAll, tx, finishCallback, isRemoteAnimFinish);
                if (isMergeTaskRet) {
                    Log.d(TAG, "Task merged.");
                    return;
                }
                // A type value of 13 takes the predict-back branch.
                final boolean isPredictBackMerge = changeAll.getType() == 13;
                if (isPredictBackMerge) {
                    // Intercepting returns the back event to the app: the merge is finished with
                    // the launcher-back transaction and this transition keeps running.
                    if (shouldInterceptBackEvent()){
                        Log.d(TAG, "Merge from launcher back and send event back to app since anim"
                                + " progress is over 98%");
                        SurfaceControl.Transaction t = mExt.requestLauncherBackTransactionForIntercept(changeAll);
                        mExt.remoteTransitionFinishSafely(isRemoteAnimFinish, finishCallback, null, t);
                        return;
                    }
                    Log.d(TAG, "Merge from launcher back and about to continue");
                    // The reverse-to-open break parameters are used when that animation runs and
                    // has not finished; otherwise this transition's own.
                    RemoteAnimationTargetCompat.BreakParam interruptParam = mBreakParam;
                    if (isReverseToOpenAnimRunning()) {
                        interruptParam = getReverseToOpenBreakParam();
                        if (interruptParam == null || interruptParam.remoteFinish) {
                            interruptParam = mBreakParam;
                        }
                    }
                    final SurfaceControl.Transaction breakTransaction =
                            new SurfaceControl.Transaction();
                    // Standard task leashes are restored and break parameters applied to the
                    // predict leash in one transaction, then the window manager is notified and
                    // the merge finished with both.
                    for (int i = changeAll.getChanges().size() - 1; i >= 0; --i) {
                        final TransitionInfo.Change change = changeAll.getChanges().get(i);
                        if (change.getTaskInfo() == null) {
                            Log.i(TAG, "Merge from launcher back: task info is null for "
                                    + "task " + i);
                            continue;
                        }
                        if (change.getTaskInfo().getActivityType() ==
                                WindowConfiguration.ACTIVITY_TYPE_STANDARD) {
                            Log.i(TAG, "Found open about to predict back task");
                            interruptParam.restoreTaskLeash(change.getLeash(),
                                    breakTransaction);
                        }
                    }
                    interruptParam.applyToTaskLeashForBreak(
                            RemoteAnimInflectUtil.getPredictLeash(changeAll), breakTransaction);
                    interruptParam.needForBidUpdate = true;
                    final WindowContainerTransaction wct = new WindowContainerTransaction();
                    // WindowManager merge predict back animation
                    try {
                        RemoteAnimationUtil.notifyPredictMerge(wct);
                    } catch (Exception e) {
                        Log.e(TAG, "Error occur while notifyPredictMerge, ", e);
                    }
                    mExt.remoteTransitionFinishSafely(isRemoteAnimFinish, finishCallback, wct, breakTransaction);
                } else if (mScene == RemoteScene.APP_LAUNCH_FROM_RECENT && !changeAll.getChanges().isEmpty()) {
                    final TransitionInfo.Change firstChange = changeAll.getChanges().get(0);
                    boolean primaryCheck = false;
                    if (changeAll.getType() == 4 &&
                            PanoramicReflectUtil.isExceedLimitChange(firstChange)) {
                        LogUtils.i(TAG, "RemoteScene.APP_LAUNCH_FROM_RECENT on mergeAnimation. merging exceed limit change:" + firstChange);
                        primaryCheck = true;
                    }

                    if (changeAll.getType() == 2 && PanoramicReflectUtil.isFlexibleApp(firstChange.getTaskInfo()))
                    {
                        LogUtils.i(TAG, "RemoteScene.APP_LAUNCH_FROM_RECENT on mergeAnimation. merging other close FlexibleWindow:" + firstChange);
                        primaryCheck = true;
                    }

                    if (primaryCheck) {
                        final SurfaceControl.Transaction finishT = new SurfaceControl.Transaction();
                        final WindowContainerTransaction wct = new WindowContainerTransaction();
                        mExt.remoteTransitionFinishSafely(isRemoteAnimFinish, finishCallback, wct, finishT);
                        return;
                    } else {
                        LogUtils.i(TAG, "RemoteScene.APP_LAUNCH_FROM_RECENT on mergeAnimation.");
                    }
                }

                Runnable finishRunnable;

                // Taking the target's runnable moves finishing to this merge: a later
                // onAnimationEndBody finds no entry and returns.
                synchronized (mFinishRunnables) {
                    finishRunnable = mFinishRunnables.remove(mergeTarget);
                }
                synchronized (remoteRunningIdList) {
                    remoteRunningIdList.remove(mRemoteTransitionId);
                }
                // Nothing left to finish and no reverse-to-open means the recents lookup and
                // interrupt check are skipped.
                final boolean finished = finishRunnable == null && !isReverseToOpenAnimRunning();
                final IRecentsAnimationController rc = finished ? null : getRecentsController(changeAll);
                final boolean shouldInterrupt = finished ? false : shouldInterrupt(changeAll,
                        mBreakParam);
                // Example: mTaskId 12 and merged task 12 counts as same task; with mTaskId 0 it
                // never does.
                boolean interruptBySameTask = mTaskId == mMergedTaskId && mTaskId != 0;
                isInterruptBySameTask = interruptBySameTask;
                boolean enableMD = false;
                // Same task but a different view enables enableMD, which then excludes the normal
                // interruption.
                if (interruptBySameTask) {
                    isInterruptBySameView = mExt.isSameView(RemoteAnimationUtil.getMergedTransition(changeAll));
                    enableMD = interruptBySameTask && !isInterruptBySameView;
                } else {
                    isInterruptBySameView = false;
                }
                setSameTaskMultiBlock(enableMD);
                boolean isPocketStudioAnim = true;
                if (mScene == RemoteScene.APP_LAUNCH_FROM_RECENT) {
                    isPocketStudioAnim = canRecentsViewAnimInterrupt();
                }
                // Interruption needs a non-toggle-bar source, a recents animation that allows it,
                // and either a recents controller or a permitted interrupt.
                if (!isFromToggleBar() && isPocketStudioAnim && (rc != null || (shouldInterrupt && !enableMD))) {
                    mWCT = new WindowContainerTransaction();
                    try {
                        RemoteAnimationUtil.notifyInterruptScene(mWCT);
                    } catch (Exception e) {
                        Log.e(TAG, "Error occur while notifyInterruptScene, ", e);
                    }
                    RemoteAnimationTargetCompat.sInterruptScene = true;
                    mInterruptScene = true;
                    mIsSpruceLaunch = RemoteAnimInflectUtil.getIsLaunchFromSpruce(changeAll);
                    // Without a recents controller, reverse-to-open handling gets the callback; it
                    // is dropped afterwards either way.
                    if (rc == null) {
                        mExt.handleReverseToOpenInterruption(mRemoteTransitionId, mAppTask, mWCT, mReverseToOpenCallback);
                    }
                    mReverseToOpenCallback = null;
                }
                // transit_flag_panorama_remote
                if (isSupportedPanoram()) {
                    final Integer remoteFlag =
                            ReflectUtil.getRefStaticInt(WindowManager.class, "TRANSIT_FLAG_PANORAMA_REMOTE");
                    final boolean isPanoramaTransition =
                            (remoteFlag != null && (remoteFlag & changeAll.getFlags()) != 0);
                    isSecondResidentRemote = isPanoramaTransition
                            && RemoteAnimInflectUtil.getResidentRemoteWithFullScreen(changeAll);
                    if (isPanoramaTransition) {
                        setResidentRemoteMerged();
                    }
                } else {
                    isSecondResidentRemote = false;
                }
                RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201);
                boolean isContinued = false;
                try {
                    // Exceptions from the continuation attempt are logged and treated as not
                    // continued.
                    isContinued = continueNextAnimDirectlyIfCould(changeAll, tx, mBreakParam, rc);
                } catch (Exception e) {
                    if (LogUtils.isLoggableError()) {
                        LogUtils.e(TAG, "mergeAnimation: error ", e);
                    }
                }
                final boolean isAnimType = rc != null || RemoteAnimInflectUtil.getIsFromHome(changeAll);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "shouldInterrupt = " + shouldInterrupt + ", finished = " + finished + ", rc = " + rc + ", animContinued = " + isContinued + ", interruptBySameTask: " + interruptBySameTask + ", toHome: " + isReturnToHome + ", isInterruptBySameView = " + isInterruptBySameView + ", getIsFromHome = " + isAnimType);
                }
                resetLastStartAppTimeIfNeed(isContinued);
                // Reverse to open needs a recents controller or a from-home merge, plus
                // canReverseToOpen.
                final boolean reverseToOpen = isAnimType && canReverseToOpen();
                final Runnable fallbackRunnable = () -> fallbackInterrupt(tx, changeAll, finishRunnable, reverseToOpen);
                if (!isContinued) {
                    // Any listed condition falls back: no nav-blockable precondition,
                    // predict-back, no interrupt, same-task multi-block, a home-reopening or
                    // resident merge while returning home, or mExt disabling the parallel
                    // animation.
                    if (!checkNaviBlockablePrecondition() || isPredictBackMerge || !shouldInterrupt || enableMD
                            || ((isReturnToHomeWithMerge || isSecondResidentRemote) && isReturnToHome)
                            || mExt.disableParallelAnim(changeAll, reverseToOpen)) {
                        isSecondResidentRemote = false;
                        mExt.handleFallbackMerge(isPredictBackMerge, fallbackRunnable);
                    } else {
                        // Parallel continuation: reverse to open gets its own merge transaction,
                        // and continueNextRemoteAnimDirectly receives the fallback, the multi-open
                        // completion and the finish runnable; if it declines, mWCT is dropped and
                        // the fallback runs.
                        if (reverseToOpen) {
                            mergeTransition = new SurfaceControl.Transaction();
                        }
                        if (!continueNextRemoteAnimDirectly(token, changeAll, tx, mergeTransition, reverseToOpen, () -> {
                            invokeReverseBody(fallbackRunnable);
                        }, () -> {
                            multiOpenRunnableBody(finishRunnable, mergeTarget);
                        }, finishRunnable)) {
                            mWCT = null;
                            fallbackRunnable.run();
                        }
                    }
                } else {
                    // Continued directly: interrupt flags are cleared, the merge transaction
                    // applied and this animation cancelled; the claimed and reverse-to-open
                    // runnables finish the open transition if needed, and the merge is finished
                    // with mWCT.
                    mInterruptScene = false;
                    RemoteAnimationTargetCompat.sInterruptScene = false;
                    tx.apply();
                    onAnimationCancelled();
                    boolean hasReverseOpen = false;
                    if (finishRunnable != null) {
                        hasReverseOpen = finishOpenRemoteTransitionIfNeeded(finishRunnable);
                    }
                    if (mRemoteTransitionId == getReverseToOpenTransitionId()) {
                        hasReverseOpen = finishOpenRemoteTransitionIfNeeded(getOrExecReverseToOpenRemoteRunnable(false));
                    }
                    if (!hasReverseOpen) {
                        if (mFinishCallback != null) {
                            mFinishCallback.clearPanoramicFlag();
                        }
                    }
                    mExt.remoteTransitionFinishSafely(isRemoteAnimFinish, finishCallback, mWCT, null);
                }
            }

        };
    }

    /**
     * Hook called during startAnimation with the transition info; empty by default.
     */
    public void updateOrientationIfNeed(TransitionInfo changeAll) {
    }

    /**
     * Reads a flag through TransitionInfo's mExt field, its getExtendedInfo result and a getter on
     * that object. Null info, a null link in the chain, or any reflection failure (including
     * unboxing a null result) yields false, with failures logged.
     */
    public static boolean getInRemoteScene(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        boolean inRemoteScene = false;
        try {
            final Field mExt = info.getClass().getDeclaredField("mExt");
            mExt.setAccessible(true);
            final Object extendedInfo = mExt.get(info);
            if (extendedInfo != null) {
                final Method getExtendedInfo = extendedInfo.getClass().getDeclaredMethod("getExtendedInfo");
                getExtendedInfo.setAccessible(true);
                Object objectExtend = getExtendedInfo.invoke(extendedInfo);
                if (objectExtend != null) {
                    final Method getInRemoteSceneMethod = objectExtend.getClass().getDeclaredMethod("getInRemoteScene");
                    inRemoteScene = (Boolean) getInRemoteSceneMethod.invoke(objectExtend);
                }
            }
        } catch (Exception error) {
            Log.e(TAG, "getInRemoteScene error : ", error);
        }
        return inRemoteScene;
    }
    /**
     * Same reflective chain as getInRemoteScene, reading getIsFromHome; false on null info or any
     * failure.
     */
    public static boolean getIsOpenRemote(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        boolean result = false;
        try {
            final Field mExt = info.getClass().getDeclaredField("mExt");
            mExt.setAccessible(true);
            final Object extendedInfo = mExt.get(info);
            if (extendedInfo != null) {
                final Method getExtendedInfo = extendedInfo.getClass().getDeclaredMethod("getExtendedInfo");
                getExtendedInfo.setAccessible(true);
                Object objectExtend = getExtendedInfo.invoke(extendedInfo);
                if (objectExtend != null) {
                    final Method getIsFromHome = objectExtend.getClass().getDeclaredMethod("getIsFromHome");
                    result = (Boolean) getIsFromHome.invoke(objectExtend);
                }
            }
        } catch (Exception error) {
            Log.e(TAG, "getIsFromHome error : ", error);
        }
        return result;
    }
    /**
     * Same reflective chain, reading getPreStart; false on null info or any failure.
     */
    public static boolean getIsPreStart(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        boolean isPreStart = false;
        try {
            final Field mExt = info.getClass().getDeclaredField("mExt");
            mExt.setAccessible(true);
            final Object extendedInfo = mExt.get(info);
            if (extendedInfo != null) {
                final Method getExtendedInfo = extendedInfo.getClass().getDeclaredMethod("getExtendedInfo");
                getExtendedInfo.setAccessible(true);
                Object objectExtend = getExtendedInfo.invoke(extendedInfo);
                if (objectExtend != null) {
                    final Method isOpenHomeToNomalApp = objectExtend.getClass().getDeclaredMethod("getPreStart");
                    isPreStart = (Boolean) isOpenHomeToNomalApp.invoke(objectExtend);
                }
            }
        } catch (Exception error) {
            Log.e(TAG, "getInRemoteScene error : ", error);
        }
        return isPreStart;
    }
}
