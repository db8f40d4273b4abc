package com.oplus.splitscreen.util;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.view.View.LAYOUT_DIRECTION_RTL;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_DISPLAY;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;

import android.annotation.NonNull;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.OplusActivityManager;
import android.app.OplusUXIconLoader;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Slog;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.SurfaceControl.Transaction;
import android.view.WindowManager;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.TransitionInfo;
import android.window.TransitionInfo.Change;
import android.window.TransitionRequestInfo;
import android.window.WindowAnimationState;
import android.window.WindowContainerToken;

import com.android.wm.shell.shared.CounterRotator;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.Transitions;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.app.OplusAppInfo;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.support.appcompat.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplitScreen util.
 */
public class SplitScreenUtils {
    private static final String TAG = "SplitScreenUtils";
    public static final boolean ENABLE_SHELL_TRANSITIONS_SWITCH = false;
    /**
     * Both operands are compile-time constants, and the switch is false, so this is false whatever
     * Transitions.ENABLE_SHELL_TRANSITIONS holds.
     */
    public static final boolean ENABLE_SHELL_TRANSITIONS_IN_SPLIT_SIDE =
            Transitions.ENABLE_SHELL_TRANSITIONS && ENABLE_SHELL_TRANSITIONS_SWITCH;
    /**
     * The current user id is appended to this prefix to name the preferences file, so user 0 reads
     * and writes recommendApps_0 and each user keeps separate pairing data.
     */
    private static final String RECOMMEND_APPS = "recommendApps_";
    /**
     * Authority and method name for the ContentResolver.call that sendRecommendAppListToLauncher
     * makes with the JSON payload.
     */
    private static final String AUTHORITY = "com.android.launcher.OplusFavoritesProvider";
    private static final String METHOD_UPDATE_DOCKER_EXTRA_ITEM = "update_docker_extra_item";
    /**
     * Cap on packages collected from history and defaults together; hidden apps are removed after
     * the cap is reached.
     */
    private static final int SIZE_OF_LIST_SEND_TO_LAUNCHER = 9;
    /**
     * Fallback packages in priority order, used to pad the list when history yields fewer
     * installed, launchable entries than SIZE_OF_LIST_SEND_TO_LAUNCHER.
     */
    private static final String[] RECOMMEND_APP_LIST = new String[]{
            "com.tencent.mm",
            "com.ss.android.ugc.aweme",
            "com.tencent.mobileqq",
            "com.coloros.gallery3d",
            "com.coloros.calculator",
            "com.taobao.taobao",
            "com.heytap.browser",
            "com.tencent.qqlive",
            "com.qiyi.video",
            "com.google.android.youtube",
            "com.whatsapp",
            "com.facebook.katana",
            "com.android.chrome",
            "com.google.android.apps.messaging",
            "com.android.mms",
            "com.coloros.note",
            "com.coloros.filemanager"};
    /**
     * Written and read only through the two accessors below, and each of them ignores it without
     * the large-screen feature.
     */
    private static boolean mShouldUpdateRecommendAppLIst = false;
    /**
     * Keys are packages, and values are records of the packages paired with them;
     * updateRecommendAppList writes both directions, so pairing A with B adds a record under A and
     * one under B.
     */
    private static ConcurrentHashMap<String, List<Record>> mRecommendMap =
            new ConcurrentHashMap<>();
    /**
     * Set and read only through its accessors; nothing in this class clears it.
     */
    private static Pair<String, String> sPendingUpdateRecommendAppPair = null;

    /**
     * True only for the raw type codes 1102 and 1103; every other value returns false.
     */
    public static boolean isEnterMinimizedTransition(int type) {
        return type == 1102
                || type == 1103;
    }

    public static boolean isEnterMinimizedBySplitBarMenu(int type) {
        return type == 7
                || type == 8;
    }

    /**
     * Sets the same flag key that setTransitionNone(Bundle) nests; the caller's bundle is changed
     * in place.
     */
    public static void addExtraBundle(Bundle transitionInfo) {
        transitionInfo.putBoolean("SPLIT_SCREEN_TRANSITION_NONE", true);
    }

    /**
     * Both forwarders take the same leash2localMap, so calling them in turn for apps, wallpapers
     * and non-apps fills one shared map.
     */
    public static RemoteAnimationTarget[] getAppRemoteTargets(TransitionInfo transitionInfo,
            Transaction changeTransition, ArrayMap<SurfaceControl, SurfaceControl> leash2localMap) {
        return wrapApps(transitionInfo, changeTransition, leash2localMap);
    }

    public static RemoteAnimationTarget[] getNonAppRemoteTargets(TransitionInfo transitionInfo,
            boolean wallpapers, Transaction changeTransition,
            ArrayMap<SurfaceControl, SurfaceControl> leash2localMap) {
        return wrapNonApps(transitionInfo, wallpapers, changeTransition, leash2localMap);
    }

    public static SurfaceControl findLeashByToken(TransitionInfo transitionInfo,
            WindowContainerToken token) {
        // Null info, null token and a token with no change in this transition all return null, so
        // callers must check before using the leash.
        if (transitionInfo == null || token == null) {
            return null;
        }
        Change change = transitionInfo.getChange(token);
        if (change == null) {
            return null;
        }
        return change.getLeash();
    }

    /**
     * Looks at every change, display or not, and returns on the first whose start and end rotation
     * differ; hasRotationTransition is stricter and also needs TRANSIT_CHANGE and FLAG_IS_DISPLAY.
     */
    public static boolean containsRotationActionInTransition(TransitionInfo info) {
        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            final Change change = info.getChanges().get(i);
            if (change.getStartRotation() != change.getEndRotation()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRotationTransition(@NonNull TransitionInfo info) {
        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            final Change change = info.getChanges().get(i);
            // 当发生屏幕旋转,TransitionInfo.Change#getMode会返回TRANSIT_CHANGE
            // 且此时change会带有FLAG_IS_DISPLAY标识
            // getStartRotation和getEndRotation表示Change旋转的角度
            if (change.getMode() == TRANSIT_CHANGE && change.hasFlags(FLAG_IS_DISPLAY)
                    && change.getStartRotation() != change.getEndRotation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps TRANSIT_CHANGE changes that carry flag bit 1048576 and adds whatever getTaskInfo
     * returns for them, null included, walking from the last change to the first so the list is in
     * reverse change order.
     */
    public static ArrayList<ActivityManager.RunningTaskInfo>
    getToTopTaskInfoFromTransitionInfo(TransitionInfo info) {
        final ArrayList<ActivityManager.RunningTaskInfo> toTopTaskList = new ArrayList<>();
        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            Change change = info.getChanges().get(i);
            if (change.getMode() == TRANSIT_CHANGE && change.hasFlags(1048576)) {
                toTopTaskList.add(change.getTaskInfo());
            }
        }
        return toTopTaskList;
    }

    public static SurfaceControl getToTopLeashWhenDismissUncheck(TransitionInfo info) {
        // Only closing transition types are searched; because the loop runs backward, the matching
        // change with the highest index wins, and null means no match or a non-closing type.
        if (TransitionUtil.isClosingType(info.getType())) {
            for (int i = info.getChanges().size() - 1; i >= 0; i--) {
                Change change = info.getChanges().get(i);
                if (change.getMode() == TRANSIT_CHANGE
                        && change.hasFlags(1048576)) {
                    return change.getLeash();
                }
            }
        }
        return null;
    }

    /**
     * Adapts a RemoteAnimationTarget-based runner to the shell transition interface;
     * mFinishRunnables maps each transition token to its cleanup so that cleanup runs at most
     * once, whether the runner finishes first or the transition is merged first.
     */
    private static IRemoteTransition wrap(IRemoteAnimationRunner runner) {
        return new IRemoteTransition.Stub() {
            final ArrayMap<IBinder, Runnable> mFinishRunnables = new ArrayMap<>();

            @Override
            public void startAnimation(IBinder transition, TransitionInfo info,
                    Transaction t, IRemoteTransitionFinishedCallback finishCallback)
                    throws RemoteException {
                // wrap up the parameters needed for AnimationRunner#onAnimationStart
                final ArrayMap<SurfaceControl, SurfaceControl> leashMap = new ArrayMap<>();
                // All three wrap calls fill the same leashMap, so afterwards it holds every change
                // that became a target, and the scan below skips changes not in it.
                final RemoteAnimationTarget[] apps = SplitScreenUtils.getAppRemoteTargets(info, t,
                        leashMap);
                final RemoteAnimationTarget[] wallpapers = SplitScreenUtils.getNonAppRemoteTargets(
                        info, true, t, leashMap);
                final RemoteAnimationTarget[] nonApps = SplitScreenUtils.getNonAppRemoteTargets(info,
                        false, t, leashMap);
                // Scanning backward with overwrites leaves changeToBack as the lowest-index home
                // task change, changeToFront as the lowest-index wallpaper change, and the
                // rotation values from the lowest-index rotating root change.
                final int numFinal = info.getChanges().size();
                Change changeToBack = null;
                int changeToBackLayer = 0;
                boolean isChangeToBackOpening = false;
                Change changeToFront = null;
                int rotateDelta = 0;
                float displayW = 0;
                float displayH = 0;
                for (int i = numFinal - 1; i >= 0; --i) {
                    final Change change = info.getChanges().get(i);
                    if (!leashMap.containsKey(change.getLeash())) continue;
                    if (change.getTaskInfo() != null && change.getTaskInfo().getActivityType()
                            == ACTIVITY_TYPE_HOME) {
                        isChangeToBackOpening = change.getMode() == TRANSIT_OPEN
                                || change.getMode() == TRANSIT_TO_FRONT;
                        // The layer counts from the end, the same order wrap gives newTarget: with
                        // 5 changes and home at i = 3, changeToBackLayer is 2.
                        changeToBackLayer = info.getChanges().size() - i;
                        changeToBack = change;
                    } else if ((change.getFlags() & FLAG_IS_WALLPAPER) != 0) {
                        changeToFront = change;
                    }
                    // Only a root change with a valid end rotation supplies the delta and the
                    // post-rotation display size; turning from 1 to 3 gives rotateDelta 2, and 3
                    // to 0 gives -3.
                    if (change.getParent() == null && change.getEndRotation() >= 0
                            && change.getEndRotation() != change.getStartRotation()) {
                        rotateDelta = change.getEndRotation() - change.getStartRotation();
                        displayW = change.getEndAbsBounds().width();
                        displayH = change.getEndAbsBounds().height();
                    }
                }
                // One rotator for home and closing siblings, one for the wallpaper; finish calls
                // cleanUp on both whether or not setup ran.
                final CounterRotator shellRotator = new CounterRotator();
                final CounterRotator shellRotatorWallpaper = new CounterRotator();
                if (changeToBack != null) {
                    // Home's rotator is set up on its parent's leash only when the display rotates
                    // and home has a parent, and it is layered where home's own target would sit.
                    if (rotateDelta != 0 && changeToBack.getParent() != null) {
                        final Change parentChange = info.getChange(changeToBack.getParent());
                        if (parentChange != null) {
                            shellRotator.setup(t, parentChange.getLeash(), rotateDelta,
                                    displayW, displayH);
                        } else {
                            Log.e(TAG, "Malformed: " + changeToBack
                                    + " has parent=" + changeToBack.getParent()
                                    + " but it's not in info.");
                        }
                        if (shellRotator.getSurface() != null) {
                            t.setLayer(shellRotator.getSurface(), changeToBackLayer);
                        }
                    }
                }
                // When home opens, its rotator goes to three times the change count, above every
                // layer wrap assigns (at most the change count); with 5 changes it sits at 15, and
                // an independent closing leash at i = 1 gets 14.
                if (isChangeToBackOpening) {
                    // opening case: bring the opening home to front of all animating apps
                    if (shellRotator.getSurface() != null) {
                        t.setLayer(shellRotator.getSurface(), info.getChanges().size() * 3);
                    }
                    for (int i = numFinal - 1; i >= 0; --i) {
                        final Change change = info.getChanges().get(i);
                        final SurfaceControl leash = leashMap.get(change.getLeash());
                        if (leash == null) continue;
                        final int mode = info.getChanges().get(i).getMode();
                        // Only independent closing layers are reparented to the rotator.
                        if (TransitionInfo.isIndependent(change, info) && (mode == TRANSIT_CLOSE
                                || mode == TRANSIT_TO_BACK)) {
                            t.setLayer(leash, info.getChanges().size() * 3 - i);
                            shellRotator.addChild(t, leash);
                        }
                    }
                    // In the opening case every wallpaper target is shown at full alpha.
                    for (int i = wallpapers.length - 1; i >= 0; --i) {
                        t.show(wallpapers[i].leash);
                        t.setAlpha(wallpapers[i].leash, 1.f);
                    }
                } else {
                    // for non-opening or invalid case: bring the to-back home layer to the bottom
                    if (changeToBack != null) {
                        // The home leash joins the rotator, which has a surface only if setup ran
                        // above; leashMap.get returns a leash here because the scan only picked
                        // changes present in leashMap.
                        shellRotator.addChild(t, leashMap.get(changeToBack.getLeash()));
                    }
                    if (changeToFront != null) {
                        // The wallpaper gets its own rotator at layer -1 only when the display
                        // rotates and the wallpaper has a parent; otherwise its leash keeps the
                        // layer wrap gave it.
                        if (rotateDelta != 0 && changeToFront.getParent() != null) {
                            final Change parentChange = info.getChange(changeToFront.getParent());
                            if (parentChange != null) {
                                shellRotatorWallpaper.setup(t, parentChange.getLeash(),
                                        rotateDelta, displayW, displayH);
                            } else {
                                Log.e(TAG, "Malformed: " + changeToFront
                                        + " has parent=" + changeToFront.getParent()
                                        + " but it's not in info.");
                            }
                            if (shellRotatorWallpaper.getSurface() != null) {
                                t.setLayer(shellRotatorWallpaper.getSurface(), -1);
                                shellRotatorWallpaper.addChild(t,
                                        leashMap.get(changeToFront.getLeash()));
                            }
                        }
                    }
                }
                // All layering, rotation and visibility set above is applied in one transaction
                // before the runner receives the targets.
                t.apply();

                // Shared cleanup for normal finish and merge: it collects rotator resets in a
                // fresh transaction, releases the info's surfaces, empties leashMap, and reports
                // finish with that transaction and no WindowContainerTransaction.
                final Runnable finish = () -> {
                    // reset surface transform set by shell
                    final Transaction finishT = new Transaction();
                    shellRotator.cleanUp(finishT);
                    shellRotatorWallpaper.cleanUp(finishT);
                    // release all our surfaces immediately
                    info.releaseAllSurfaces();
                    leashMap.clear();
                    try {
                        finishCallback.onTransitionFinished(null /* wct */, finishT);
                        finishT.close();
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to call app controlled animation finished callback", e);
                    }
                };
                // The entry is stored before onAnimationStart, so a runner that finishes during
                // that call still finds it.
                synchronized (mFinishRunnables) {
                    mFinishRunnables.put(transition, finish);
                }
                runner.onAnimationStart(0 /* transit */, apps, wallpapers, nonApps,
                        new IRemoteAnimationFinishedCallback.Default() {
                            @Override
                            public void onAnimationFinished() {
                                // Removing under the lock before running means a second
                                // onAnimationFinished, or one after mergeAnimation already took
                                // the entry, does nothing.
                                synchronized (mFinishRunnables) {
                                    if (mFinishRunnables.remove(transition) == null) return;
                                }
                                finish.run();
                            }
                        });
            }

            @Override
            public void mergeAnimation(IBinder incoming, TransitionInfo info,
                    SurfaceControl.Transaction t, IBinder mergeTarget,
                    IRemoteTransitionFinishedCallback finishCallback) throws RemoteException {
                final Runnable finishRunnable;
                // The merge target's cleanup is taken out under the lock; the incoming transaction
                // and info are discarded either way, and if the target already finished nothing
                // more happens.
                synchronized (mFinishRunnables) {
                    finishRunnable = mFinishRunnables.remove(mergeTarget);
                }
                t.close();
                info.releaseAllSurfaces();
                if (finishRunnable == null) {
                    return;
                }
                // The runner is told to cancel, then the cleanup runs, which reports to the finish
                // callback captured in startAnimation, not the one passed here.
                runner.onAnimationCancelled();
                finishRunnable.run();
            }

            // Takeover, consumption and abort notifications are accepted and ignored; cleanup
            // happens only through onAnimationFinished or mergeAnimation.
            @Override
            public void takeOverAnimation(IBinder iBinder, TransitionInfo transitionInfo,
                    Transaction transaction, IRemoteTransitionFinishedCallback callback,
                    WindowAnimationState[]  states) throws RemoteException {
            }

            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted)
                    throws RemoteException {
            }

            public void onTransitionAbort() {
            }
        };
    }

    /**
     * Each call builds a new stub with its own finish map, so runners never share pending
     * cleanups.
     */
    public static IRemoteTransition toRemoteTransition(IRemoteAnimationRunner runner) {
        return wrap(runner);
    }

    /**
     * Processes LeafTaskFilter by wrapping to Remote AnimationTarget.
     *
     * @param info            the info to associate the surface with
     * @param t               the transaction to use when changing the surface properly
     * @param leash2localMap  maps the leash to actual local Surface
     * @return the wrapped remote animation targets
     */
    private static RemoteAnimationTarget[] wrapApps(@NonNull TransitionInfo info,
            @NonNull SurfaceControl.Transaction t, @NonNull ArrayMap<SurfaceControl,
            SurfaceControl> leash2localMap) {
        return wrap(info, t, leash2localMap, new TransitionUtil.LeafTaskFilter());
    }

    /**
     * Wraps the wallpaper or non-app changes to Remote AnimationTarget.
     *
     * @param info           the info to associate the surface with
     * @param wallpapers     true for wallpaper change and false for non-app change
     * @param t              the transaction to use when changing the surface properly
     * @param leash2localMap maps the leash to actual local Surface
     * @return the wrapped remote animation targets
     */
    private static RemoteAnimationTarget[] wrapNonApps(@NonNull TransitionInfo info,
            boolean wallpapers, @NonNull SurfaceControl.Transaction t, @NonNull ArrayMap<SurfaceControl,
            SurfaceControl> leash2localMap) {
        return wrap(info, t, leash2localMap, (change) ->
                wallpapers ? TransitionUtil.isWallpaper(change) : TransitionUtil.isNonApp(change));
    }

    /**
     * Wraps the changes accepted by the filter to Remote AnimationTarget.
     *
     * @param leash2localMap maps the leash to actual local Surface
     * @param filter         selects the changes to wrap
     * @return the wrapped remote animation targets
     */
    private static RemoteAnimationTarget[] wrap(@NonNull TransitionInfo info,
            @NonNull SurfaceControl.Transaction t,
            @NonNull ArrayMap<SurfaceControl, SurfaceControl> leash2localMap,
            @NonNull Predicate<TransitionInfo.Change> filter) {
        // Order-only changes are dropped before the filter runs; each kept change gets layer size
        // - i, so with 4 changes index 0 gets 4 and index 3 gets 1, and earlier changes sit on
        // top; leash2localMap goes to newTarget, and startAnimation later checks it with
        // containsKey.
        final ArrayList<RemoteAnimationTarget> out = new ArrayList<>();
        for (int i = 0; i < info.getChanges().size(); ++i) {
            if (TransitionUtil.isOrderOnly(info.getChanges().get(i))) continue;
            if (filter.test(info.getChanges().get(i))) {
                out.add(TransitionUtil.newTarget(info.getChanges().get(i), info.getChanges().size() - i,
                        info, t, leash2localMap));
            }
        }
        return out.toArray(new RemoteAnimationTarget[out.size()]);
    }

    /**
     * Gets the info of all top apps.
     */
    public static List<OplusAppInfo> getAllTopAppInfo() {
        OplusActivityManager oplusAm = new OplusActivityManager();
        List<OplusAppInfo> oplusAppInfoList = null;
        try {
            // Any Throwable from the call is logged and swallowed, so the result is null on
            // failure and callers must handle null.
            oplusAppInfoList = oplusAm.getAllTopAppInfos();
        } catch (Throwable t) {
            LogUtil.debugD(TAG, "getAllTopAppInfo t:" + t.getMessage());
        }

        return oplusAppInfoList;
    }

    public static int getCouiDimColor(Context context) {
        return COUIContextUtil.getAttrColor(context, R.attr.couiColorBackgroundWithCard);
    }

    public static String getCurrentTopActivityNameInActivityStack(Context context) {
        OplusActivityManager oplusAm = new OplusActivityManager();
        ComponentName componentName = null;
        try {
            // A RemoteException or a null component gives an empty string rather than null.
            componentName = oplusAm.getTopActivityComponentName();
        } catch (RemoteException e) {
            LogUtil.debugD(TAG, "getCurrentTopActivityNameInActivityStack: " + e.getMessage());
        }
        return componentName != null ? componentName.getClassName() : "";
    }

    public static String getCurrentTopAppLabel(Context context) {
        // Reads the running task from the wrapper instead of asking for the top component; a null
        // task, a home task or any exception during the label lookup all give an empty label.
        final OplusActivityManagerWrapper amWrapper = OplusActivityManagerWrapper.getInstance();
        final ActivityManager.RunningTaskInfo user = amWrapper.getRunningTask();
        String label = "";
        if (null == user) {
            return label;
        }

        try {
            if (user.topActivityType != ACTIVITY_TYPE_HOME) {
                final CharSequence seq = context.getPackageManager().getApplicationLabel(
                        user.topActivityInfo.applicationInfo);
                if (null != seq) {
                    label = seq.toString();
                }
            }
        } catch (Exception ex) {
            LogUtil.debugD(TAG, "getCurrentTopAppLabel" + ex);
        }

        return label;
    }

    public static String getCurrentTopPackageName(Context context) {
        OplusActivityManager oplusAm = new OplusActivityManager();
        ComponentName componentName = null;
        try {
            // Same lookup as getCurrentTopActivityNameInActivityStack but returns the package; a
            // failure or a null component gives an empty string.
            componentName = oplusAm.getTopActivityComponentName();
        } catch (RemoteException e) {
            LogUtil.debugD(TAG, "getCurrentTopPackageName: " + e.getMessage());
        }
        return componentName != null ? componentName.getPackageName() : "";
    }

    public static Rect getScreenRect(Context context) {
        // Width and height are whatever this context's DisplayMetrics report, and the origin is
        // always 0,0.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static String getRunningTaskLabel(Context context,
            ActivityManager.RunningTaskInfo runningTaskInfo) {
        String label = "";
        // Same rules as getCurrentTopAppLabel for a given task: null input, a home task or an
        // exception during the lookup all yield an empty string.
        if (null == runningTaskInfo) {
            return label;
        }

        try {
            if (runningTaskInfo.topActivityType != ACTIVITY_TYPE_HOME) {
                final CharSequence seq = context.getPackageManager().getApplicationLabel(
                        runningTaskInfo.topActivityInfo.applicationInfo);
                if (null != seq) {
                    label = seq.toString();
                }
            }
        } catch (Exception ex) {
            LogUtil.debugD(TAG, "getRunningTaskLabel" + ex);
        }

        return label;
    }

    public static String getRunningTaskPackageName(ActivityManager.RunningTaskInfo info) {
        String pkg = "";
        // Null input and home tasks give an empty string; otherwise the package comes straight
        // from the top activity's application info, with no exception handling.
        if (null == info) {
            return pkg;
        }

        if (info.topActivityType != ACTIVITY_TYPE_HOME) {
            pkg = info.topActivityInfo.applicationInfo.packageName;
        }

        return pkg;
    }

    public static Drawable getApplicationIcon(Context context, String packageName) {
        PackageManager pm;
        Drawable icon = null;
        // Returns null when the package is not found; a found icon is tinted in place for dark
        // mode before it is returned.
        try {
            pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            icon = info.loadIcon(pm);
            setDarkFilter(context, icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    private static void setDarkFilter(Context context, Drawable drawable) {
        // Night mode is read from a context created for ActivityManager.getCurrentUser(), so it
        // follows that user's configuration rather than the passed context's.
        int useId = ActivityManager.getCurrentUser();
        UserHandle willChangeUserHandle = new UserHandle(useId);
        Context userContext = context.createContextAsUser(willChangeUserHandle, 0);
        int currentNightMode = userContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        LogUtil.debugD(TAG, "setDarkFilter: isDarkMode = " + isDarkMode);
        if (isDarkMode) {
            try {
                // setDarkFilterToDrawable is reached by reflection and made accessible; any
                // failure is only logged and leaves the drawable untinted.
                Class oplusUXIconLoaderClass = Class.forName("android.app.OplusUXIconLoader");
                Method setDarkFilterToDrawableMethod = oplusUXIconLoaderClass.
                        getDeclaredMethod("setDarkFilterToDrawable",
                                Drawable.class, boolean.class);
                setDarkFilterToDrawableMethod.setAccessible(true);
                setDarkFilterToDrawableMethod.invoke(OplusUXIconLoader.getLoader(),
                        drawable, isDarkMode);
            } catch (Exception e) {
                LogUtil.debugD(TAG, "setDarkFilter: Exception = " + e.toString());
            }
        }
    }

    public static boolean isUserSetup(Context context) {
        final ContentResolver cr = context.getContentResolver();
        // Both DEVICE_PROVISIONED and USER_SETUP_COMPLETE must be nonzero, and a missing setting
        // reads as 0, which counts as not set up.
        return Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0) != 0
                && Settings.Secure.getInt(cr,
                Settings.Secure.USER_SETUP_COMPLETE, 0) != 0;
    }

    public static String getPackageName(Intent intent) {
        if (null == intent) {
            return null;
        }

        // An explicit component wins over the package; an intent with neither, or with an empty
        // package, gives null.
        if (null != intent.getComponent()) {
            return intent.getComponent().getPackageName();
        } else if (!TextUtils.isEmpty(intent.getPackage())) {
            return intent.getPackage();
        }

        return null;
    }

    public static void setShouldUpdateRecommendAppList(boolean value) {
        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return ;
        }
        mShouldUpdateRecommendAppLIst = value;
    }

    public static boolean shouldupdateRecommendAppList() {
        // Reports false without the large-screen feature, even if the flag was set to true
        // earlier.
        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return false;
        }
        return mShouldUpdateRecommendAppLIst;
    }

    public static boolean isChangingFocusedTaskTransition(TransitionRequestInfo requestInfo) {
        // 隐藏键盘时会切换到任务空间的最上面一个任务,情景切模式会进入切换最上面任务的流程
        // 不过,该transition没有其它功能,比如进入后台浮窗,分屏等等,只用来切换最上面的任务
        // 此时的特征就是执行到Shell过程不会带有trigger task,mDisplayChange也为空
        return requestInfo.getType() == WindowManager.TRANSIT_TO_FRONT
                && requestInfo.getTriggerTask() == null
                && requestInfo.getRemoteTransition() == null
                && requestInfo.getDisplayChange() == null;
    }

    public static void setTransitionNone(ActivityOptions activityOptions) {
        // Builds the same flag bundle as addExtraBundle and attaches it to the options through
        // FlexibleWindowManager.
        Bundle bundle = new Bundle();
        addExtraBundle(bundle);
        FlexibleWindowManager.getInstance().setExtraBundle(activityOptions, bundle);
    }

    public static void setTransitionNone(Bundle bundle) {
        Bundle transitionBundle = new Bundle();
        // Nests the flag under the androidx.activity.extra key, replacing any bundle already
        // stored there.
        transitionBundle.putBoolean("SPLIT_SCREEN_TRANSITION_NONE", true);
        bundle.putBundle("androidx.activity.extra", transitionBundle);
    }

    /**
     * @param packageName 主应用包名
     * @param sidePkgName 副应用包名，两者互相记录对方的使用次数和最近访问时间
     */
    public static void updateRecommendAppList(String packageName, String sidePkgName) {

        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return ;
        }

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(sidePkgName)) {
            return;
        }
        if (mRecommendMap == null) {
            return;
        }

        // A package paired with itself is ignored, so no record ever names its own key.
        if (packageName.equals(sidePkgName)) {
            return;
        }
        // Both directions of the pair get the same timestamp.
        long accessTime = System.currentTimeMillis();

        // First half: under sidePkgName, bump or add the record for packageName; pairing A with B
        // twice leaves A mapped to B with count 2 and B mapped to A with count 2.
        if (mRecommendMap.isEmpty() || !mRecommendMap.containsKey(sidePkgName)) {
            Slog.d(TAG,"create new record");
            Record record = new Record(packageName, 1, accessTime);
            List<Record> list = new ArrayList<>();
            list.add(record);
            mRecommendMap.put(sidePkgName, list);
        } else {
            Slog.d(TAG,"update record");
            List<Record> list = mRecommendMap.get(sidePkgName);

            // A key with a null or empty list ends the update before the reverse direction is
            // written.
            if (list == null || list.isEmpty()) {
                return;
            }
            boolean found = false;
            for (Record item : list) {
                if (item.packageName.equals(packageName)) {
                    item.count += 1;
                    item.accessTime = accessTime;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Record anotherRecord = new Record(packageName, 1, accessTime);
                list.add(anotherRecord);
            }
        }

        // Mirrors the first half with the roles swapped; returning from inside the loop ends the
        // method after a bump, and a new record is added only when no match was found.
        if (mRecommendMap.isEmpty() || !mRecommendMap.containsKey(packageName)) {
            Slog.d(TAG,"create new record");
            Record record = new Record(sidePkgName, 1, accessTime);
            List<Record> list = new ArrayList<>();
            list.add(record);
            mRecommendMap.put(packageName, list);
        } else {
            Slog.d(TAG,"update record");
            List<Record> list = mRecommendMap.get(packageName);

            if (list == null || list.isEmpty()) {
                return;
            }
            for (Record item : list) {
                if (item.packageName.equals(sidePkgName)) {
                    item.count += 1;
                    item.accessTime = accessTime;
                    return;
                }
            }
            Record anotherRecord = new Record(sidePkgName, 1, accessTime);
            list.add(anotherRecord);
        }
    }

    /**
     * 保存待更新的推荐应用对
     */
    public static void setPendingUpdateRecommendAppPair(Pair<String, String> value) {
        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return ;
        }
        sPendingUpdateRecommendAppPair = value;
    }

    public static boolean isLeashValid(SurfaceControl leash) {
        // A null leash counts as invalid, so results such as findLeashByToken can be passed
        // straight in.
        if (leash == null) {
            return false;
        }

        return leash.isValid();
    }

    public static boolean isReplaceByZoomDrag(int type) {
        // The check runs on the decoded low part; 44 decodes to 12 and passes, and a plain 12
        // decodes to itself and passes too.
        type = getReplaceByZoomDragType(type);
        return type == 12
                || type == 13;
    }

    public static int getReplaceByZoomDragType(int type) {
        // Removes the bits above the low four: for 44, getTaskIdForZoomDrag gives 44 >> 4 = 2, and
        // 44 - (2 << 4) = 44 - 32 = 12.
        return type - (getTaskIdForZoomDrag(type) << 4);
    }

    public static int getTaskIdForZoomDrag(int type) {
        return type >> 4;
    }

    public static boolean isLayoutDirectionRtl() {
        // Depends only on the default locale, not on any view's or configuration's layout
        // direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == LAYOUT_DIRECTION_RTL;
    }

    public static Pair<String, String> getPendingUpdateRecommendAppPair() {
        return sPendingUpdateRecommendAppPair;
    }

    public static void initRecommendAppList(Context context) {

        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return ;
        }
        Slog.d(TAG, "initRecommendAppList in user " + ActivityManager.getCurrentUser());
        // Clearing first means loading for another user replaces the in-memory data instead of
        // merging it.
        mRecommendMap.clear();
        SharedPreferences sharedPreferences = context.getSharedPreferences(RECOMMEND_APPS
                + ActivityManager.getCurrentUser(), Context.MODE_PRIVATE);
        // Every stored value is cast to a string set as saveRecommendAppList writes it; each entry
        // splits into package, count and time, so com.a|3|5000 becomes a Record with count 3 and
        // time 5000.
        Map<String, Set<String>> map = (Map<String, Set<String>>) sharedPreferences.getAll();
        if (map == null || map.isEmpty()) {
            return;
        }
        for (String key: map.keySet()) {
            Set<String> set = map.get(key);
            List<Record> list = new ArrayList<>();
            for (String recordNew: set) {
                String [] split = recordNew.split("\\|",3);

                Record record = new Record(split[0],split[1],split[2]);
                list.add(record);
                // Each pass stores the same list object, so the key ends up with the full list; a
                // key whose set is empty never enters the map.
                mRecommendMap.put(key,list);
            }
        }
    }

    /**
     * Stores each key as a string set of package|count|accessTime entries in the current user's
     * file; apply writes asynchronously.
     */
    public static void saveRecommendAppList(Context context) {
        if (!SplitToggleHelper.getInstance().hasLargeScreenFeature()) {
            return ;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(RECOMMEND_APPS
                + ActivityManager.getCurrentUser(), Context.MODE_PRIVATE);
        if (sharedPreferences == null || mRecommendMap == null || mRecommendMap.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (String key: mRecommendMap.keySet()) {
            Set<String> setList = new HashSet<>();
            List<Record> list = mRecommendMap.get(key);
            if (list == null || list.isEmpty()) {
                break;
            }
            for (Record record: list) {
                String recordNew = record.packageName + "|" + record.count + "|" + record.accessTime;
                setList.add(recordNew);
                Slog.d(TAG,"save in user " + ActivityManager.getCurrentUser() +
                        " sidepkg = " + key + " record is mainpkg is " + record.packageName + "  count is " + record.count + " accesstime is " + record.accessTime + " to  xml");
            }

            // putStringSet replaces the whole set for that key; keys present in the file but
            // absent from the map are left untouched.
            editor.putStringSet(key, setList);
        }

        editor.apply();
    }

    public static void sendRecommendAppListToLauncher(String sidePkgName, Context context) {

        if (mRecommendMap == null) {
            return;
        }
        Slog.i(TAG, "sendRecommendAppListToLauncher sidePkgName =" + sidePkgName);
        List<Record> recordList = new ArrayList<>();

        // The stored list is sorted in place, by count and then by most recent access, both
        // descending: (3, time 10), (3, time 20), (1, time 30) become (3, 20), (3, 10), (1, 30);
        // without a key the list stays empty.
        if (!mRecommendMap.isEmpty() && mRecommendMap.containsKey(sidePkgName)) {
            recordList = mRecommendMap.get(sidePkgName);

            if (recordList == null) {
                return ;
            }

            Collections.sort(recordList, (o1, o2) -> {
                if (o1.count != o2.count) {
                    return (Long.compare(o2.count, o1.count));
                } else {
                    return (Long.compare(o2.accessTime, o1.accessTime));
                }
            });
        }

        List<String> packageName = new ArrayList<>();

        // History packages are taken in that order, skipping the side package and any not
        // installed or without a launch intent, until the cap is reached.
        for (int i = 0; i < recordList.size(); i ++) {
            String recordPackage = recordList.get(i).packageName;

            if (!recordPackage.equals(sidePkgName) && isAppInstalled(context, recordPackage)
                    && context.getPackageManager() .
                    getLaunchIntentForPackage(recordPackage) != null) {
                packageName.add(recordPackage);
            }

            if (packageName.size() >= SIZE_OF_LIST_SEND_TO_LAUNCHER) {
                break;
            }
        }
        // Pads from RECOMMEND_APP_LIST in order: with 4 history entries num is 5, so the first
        // five installed defaults that are not already listed and are not the side package get
        // added; once num hits 0 the loop adds nothing more.
        if (packageName.size() < SIZE_OF_LIST_SEND_TO_LAUNCHER) {
            int num = SIZE_OF_LIST_SEND_TO_LAUNCHER - packageName.size();
            for (int i = 0; i < RECOMMEND_APP_LIST.length; i ++) {
                String pkg = RECOMMEND_APP_LIST[i];
                if (!isAppInstalled(context, pkg)) {
                    continue;
                }

                if (!packageName.contains(pkg)) {
                    if (num <= 0) {
                        continue;
                    }
                    if (!sidePkgName.equals(pkg)) {
                        packageName.add(pkg);
                        num --;
                    }
                }
            }
        }
        // Hidden apps are filtered only here, after the cap was applied, so the payload can carry
        // fewer than SIZE_OF_LIST_SEND_TO_LAUNCHER packages.
        List<String> hideApps = getHideAppsInfo();

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < packageName.size(); ++ i) {
                if (hideApps.contains(packageName.get(i))) {
                    continue;
                }
                JSONObject packageEntry = new JSONObject();
                packageEntry.put("package",packageName.get(i));
                jsonArray.put(packageEntry);
            }
            // Payload shape: a numeric source, a receive_click_event flag and a data array holding
            // one object with a package field for each app.
            jsonObject.put("source", 3);
            jsonObject.put("receive_click_event",true);
            jsonObject.put("data",jsonArray);
        } catch (JSONException e) {
            LogUtil.debugE(TAG, "error in jsonobject");
            return;
        }
        Slog.d(TAG," jsondata is " + jsonObject.toString());
        // Any failure of the provider call is only logged; the method neither retries nor reports
        // it.
        try {
            context.getContentResolver().call(AUTHORITY,
                    METHOD_UPDATE_DOCKER_EXTRA_ITEM, jsonObject.toString(), new Bundle());
        } catch (Exception t) {
            LogUtil.debugE(TAG, "sendRecommendAppListToLauncher " + t);
        }
    }

    private static List<String> getHideAppsInfo() {
        final List<String> apps = new ArrayList<String>();
        //获取安全应用中已隐身的应用列表
        int userId = ActivityManager.getCurrentUser();
        // Asks for the current user's apps of type type_hide and uses only the map's keys, taken
        // as package names; a null or empty map gives an empty list.
        Map userMap = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo(
                "type_hide", userId);
        if (userMap != null && !userMap.isEmpty()){
            if (userMap.keySet() == null || userMap.keySet().isEmpty()) { //hidelist empty
                return apps;
            }
            for (String hiddenApp : (Set<String>) userMap.keySet()) {
                apps.add(hiddenApp);
            }
        }
        return apps;
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        // An empty name or null context means not installed; otherwise a NameNotFoundException
        // from getPackageInfo with no flags is logged and also reported as not installed.
        if (context == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debugE(TAG, "package name not found");
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * One pairing entry: the partner package, how many times the pair was recorded, and the time
     * of the last recording, taken from System.currentTimeMillis in updateRecommendAppList.
     */
    public static class Record {
        String packageName;
        long count;
        long accessTime;

        /**
         * Parses the text form written by saveRecommendAppList; a non-numeric count or time throws
         * NumberFormatException, which propagates out of initRecommendAppList.
         */
        public Record(String name, String count, String accessTime) {
            this.packageName = name;
            this.count = Long.parseLong(count);
            this.accessTime = Long.parseLong(accessTime);
        }

        public Record(String name, long count, long accessTime) {
            this.packageName = name;
            this.count = count;
            this.accessTime = accessTime;
        }
    }
}
