/*
 * Coordinates shell transitions when a new transition interrupts or merges into a running recents
 * or remote animation, and makes related background-color, leash and visibility adjustments. One
 * lazily created instance holds state shared across calls: the remote interrupt flag, the
 * recents-finished-to-home flag, a stored remote transition token and a landscape-exit latch. init
 * must supply the Transitions object before any method that reads mTransitions runs. Many entry
 * points return early unless ENABLE_INTERRUPT_TRANSITION is set. Results leave through
 * SurfaceControl transactions, WindowContainerTransactions and calls on the organizer objects
 * passed in, with reflection helpers reading or writing extra fields on TransitionInfo and
 * RemoteAnimationTarget.
 */
package com.oplus.transition;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD;
import static android.view.RemoteAnimationTarget.MODE_OPENING;
import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT;
import static android.window.TransitionInfo.FLAG_TRANSLUCENT;

import android.annotation.NonNull;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.Log;
import android.view.IRecentsAnimationController;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.animation.Animation;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;
import android.window.WindowOrganizer;

import com.android.internal.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.DefaultTransitionHandler;
import com.android.wm.shell.transition.RemoteTransitionHandler;
import com.android.wm.shell.transition.TransitionAnimationHelper;
import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.transition.Transitions;
import com.android.wm.shell.transition.Transitions.ActiveTransition;
import com.android.wm.shell.util.ReflectionUtils;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.uifirst.OplusUIFirstManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OplusInterruptTransitionManager {
    /**
     * Debug switch that turns the feature on whatever the feature flag says; it is read once, when
     * the class loads.
     */
    public static final boolean DEBUG_INTERRUPT_TRANSITION_PROP =
            SystemProperties.getBoolean("persist.wm.debug.interrupt_transition", false);

    /**
     * Feature name checked only when the gate below is computed.
     */
    public static final String OPLUS_FEATURE_INTERRUPT_TRANSITION =
            "oplus.software.support_blockable_animation";

    /**
     * Computed once when the class initializes: true if either the debug property or the named
     * device feature is present. Later changes to either are not seen by this process.
     */
    public static final boolean ENABLE_INTERRUPT_TRANSITION = DEBUG_INTERRUPT_TRANSITION_PROP || (
            OplusFeatureConfigManager.getInstance().hasFeature(
                    OPLUS_FEATURE_INTERRUPT_TRANSITION));

    public static final String TAG = "OplusInterruptTransitionManager";

    private static final String SET_RECENTS_CONTROLLER = "setRecentsController";

    public static final int INTERRUPT_TRACK = 10;
    private static final int STATE_NEW_TASK = 1;
    /**
     * Names looked up by reflection in setRecentsController: the TransitionInfo extension field
     * and its accessor.
     */
    private static final String EXT = "mExt";
    private static final String GET_EXTENDED_INFO = "getExtendedInfo";
    /**
     * Substring matched against a leash's toString() in continueRecents, so that task-fragment
     * leashes are not hidden.
     */
    private static final String TASKFRAGMENT = "TaskFragment";
    /**
     * Display ids skipped in updateMergeRemoteTaskVisible: any end display id at or above this
     * value, or equal to the next constant.
     */
    private static final int OPLUS_MIRAGE_DISPLAY = 10000;
    private static final int OPLUS_MIRAGE_TVDISPLAY = 2020;

    private long mRecentFinishSeqId;
    /**
     * Stored by setRemoteTransitionToken and compared by reference in isLandScapeExitScene to
     * recognize the registered remote open transition.
     */
    private IBinder mRemoteTransitionToken;
    /**
     * Set to true by reorderHomeWhenFinish and gates updateMergeRemoteTaskVisible. Only
     * setRecentFinishToHome sets it back to false.
     */
    private boolean mRecentFinishToHome;
    /**
     * Set by continueRecents and cleared by resetRemoteInterrupt. Reads through isRemoteInterrupt
     * report false whenever the feature gate is off.
     */
    private boolean mRemoteInterrupt;
    /**
     * Latched by isLandScapeExitScene and consumed by notifyLauncherStartActivity, which resets it
     * to false.
     */
    private boolean mIsLandScapeExitScene;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile OplusInterruptTransitionManager sInstance = null;
    /**
     * Assigned by init and null until then.
     */
    private Transitions mTransitions;

    /**
     * 获取OplusInterruptTransitionManager单例
     * @return OplusInterruptTransitionManager
     */
    public static OplusInterruptTransitionManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each constructing one.
        if (sInstance == null) {
            synchronized (OplusInterruptTransitionManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusInterruptTransitionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加activity动画时底色作用于task上
     * @param info 动画中的TransitionInfo
     * @param startT
     * @param finishT
     */
    public void addBackgroundColorOnTask(TransitionInfo info,
            SurfaceControl.Transaction startT, SurfaceControl.Transaction finishT) {
        if (!ENABLE_INTERRUPT_TRANSITION) {
            return;
        }

        // Used only in the log line below; it does not change what is drawn.
        boolean isOplusAnimRes = OplusTransitionReflectionHelper.isOplusAnimRes(info);
        boolean isAnimatingType = info.getType() == TRANSIT_OPEN
                || info.getType() == TRANSIT_CLOSE;

        // Black converted to the float RGB triple that setColor takes, here {0, 0, 0}.
        Color bgColor = Color.valueOf(Color.BLACK);
        float[] machineColor = new float[]{bgColor.red(), bgColor.green(), bgColor.blue()};
        // The parent comes from a reflection helper; when it is null no layers are added.
        SurfaceControl parentSC =
                OplusTransitionReflectionHelper.getParentLeashForBgColor(info);

        // Only OPEN and CLOSE transition types get the backdrop. One color layer is built per
        // root, and every one of them is parented to the same parentSC.
        if (parentSC != null && isAnimatingType) {
            for (int i = 0; i < info.getRootCount(); i++) {
                SurfaceControl.Builder colorLayerBuilder = new SurfaceControl
                        .Builder()
                        .setName("activity-level-anim-background")
                        .setCallsite("DefaultTransitionHandler")
                        .setColorLayer();
                colorLayerBuilder.setParent(parentSC);
                TransitionLog.always("addBackgroundColorOnTask bgColor=" + bgColor
                        +", parentSC=" + parentSC
                        +", isOplusAnimRes=" + isOplusAnimRes
                        +", info=" + info
                        +", colorLayerBuilder=" + colorLayerBuilder);

                SurfaceControl colorLayer = colorLayerBuilder.build();
                // Integer.MIN_VALUE puts the layer under every sibling below parentSC, so it shows
                // only where animating windows leave gaps. finishT removes it, so it is gone once
                // the finish transaction applies.
                startT.setColor(colorLayer, machineColor)
                        .setLayer(colorLayer, Integer.MIN_VALUE)
                        .show(colorLayer);
                finishT.remove(colorLayer);
            }
        }
    }

    /**
     * 在上报Recents动画开始前针对手势结束动画类型进行leash的处理，自顶向下获取target的leash
     * @param change 需要重定向到Recents动画上的窗口
     * @param startT TransitionManager的transaction
     * @param changeToLeash 窗口和leash的map
     * @return 需要添加的leash
     */
    public SurfaceControl adjustLeashAtRecentStart(TransitionInfo.Change change,
            SurfaceControl.Transaction startT,
            ArrayMap<SurfaceControl, SurfaceControl> changeToLeash) {
        // No new leash is made: the change's own leash is forced opaque and visible in startT and
        // returned. When a map is given, the leash is recorded as mapping to itself, so lookups
        // keyed by the change leash still find it.
        final SurfaceControl leash = change.getLeash();
        startT.setAlpha(change.getLeash(), 1.0f);
        startT.show(change.getLeash());
        if (changeToLeash != null) {
            changeToLeash.put(change.getLeash(), leash);
        }
        return leash;
    }

    /**
    * 判断abort的动画是否能触发applyStartTransaction去 show 里面的root，
    * 如果abort的动画是defaultHandler，那么不应该把它的startT merge到新的动画里
    * @param toBeMergedTransition 即将插入后面的动画
    * @param transition 里面的root需要被show的动画
    */
    public void applyStartTransactionOnAbortIfNeed(@NonNull ActiveTransition toBeMergedTransition,
            @NonNull ActiveTransition transition) {
        if (!ENABLE_INTERRUPT_TRANSITION) {
            return;
        }

        // Skipped when the incoming handler is null or a DefaultTransitionHandler. Otherwise the
        // aborted transition's startT is applied right away, which reveals its roots before the
        // merge.
        if (toBeMergedTransition.mHandler != null
                && !(toBeMergedTransition.mHandler instanceof DefaultTransitionHandler)
                && transition.mStartT != null) {
            transition.mStartT.apply();
            TransitionLog.always("apply startT of aborted "
                    + transition
                    +";  before merged into "
                    + toBeMergedTransition);
        }
    }

    /**
     * 触发闭合动画前，让约束层创建关闭的远端动画对象包含winId和taskInfo
     * @param closingWindowTargets 创建的winId和taskInfo
     * @param closingChanges 闭合目标
     */
    public void constructCloseRemoteAnimationTarget(RemoteAnimationTarget[] closingWindowTargets,
            ArrayList<TransitionInfo.Change> closingChanges) {
        // A target is built only when exactly one change closes. With none or several closing
        // changes, closingWindowTargets is left untouched. The caller must pass an array of length
        // at least 1.
        if (closingChanges != null && closingChanges.size() == 1) {
            //仅有一个窗口闭合时
            final TransitionInfo.Change change = closingChanges.get(0);
            final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();

            // The target carries only the task id, the window configuration and taskInfo. Leash,
            // bounds and insets are null and both indices are -1, so it identifies the task rather
            // than supplying a surface.
            RemoteAnimationTarget target = new RemoteAnimationTarget(
                    taskInfo.taskId, -1, null, false,
                    null /* clip rect */, null /* content insets */, -1 /* prefix order index */,
                    null /* position */, null /* source container bounds */,
                    null, taskInfo.configuration.windowConfiguration,
                    /* isNotInRecents */ false, null /* startLeash */,
                    null /* startBounds */, taskInfo,  false);

            closingWindowTargets[0] = target;

            // Marks the target through reflection before it reaches the caller.
            OplusTransitionReflectionHelper.setMergeBackAnimationToRecents(target, true);
            TransitionLog.debug("setMergeBackAnimationToRecents true");
        }
    }

    /**
     * 触发前序动画继续Recents中断打开动界面
     * @param handler 关闭前序动画的handler
     * @param mainTrack mTransitions.mMainTrack
     * @param mActiveTransition 前序未结束的动画
     * @param businessDepartment wmShell层的远端
     */
    public void continueRecents(ActiveTransition mainTrack,
            ActiveTransition mActiveTransition,
            RecentsTransitionHandler handler,
            WindowOrganizer businessDepartment){
        if(handler == null){
            return;
        }
        // The controller is found by the token of the unfinished transition. If there is none, the
        // hiding step is skipped, but the interrupt is still flagged and reported.
        RecentsTransitionHandler.RecentsController controller =
                handler.getRecentController(mActiveTransition.mToken);

        TransitionLog.always("continueRecent track.mActiveTransition: "
                + mActiveTransition + ", controller: " + controller);

        if (controller != null) {
            // mainTrack becomes the controller's temporary remote. That transition's finishT then
            // hides each valid OPEN or TO_FRONT leash whose string lacks TaskFragment, so those
            // windows end hidden once the finish transaction applies.
            controller.setTmpRemote(mainTrack);
            for (TransitionInfo.Change change :
                    controller.getTmpRemote().mInfo.getChanges()) {
                if(change == null || change.getLeash() == null) {
                    continue;
                }
                if (change.getLeash().isValid()
                        && (change.getMode() == TRANSIT_OPEN
                        || change.getMode() == TRANSIT_TO_FRONT)){
                    if(!change.getLeash().toString().contains(TASKFRAGMENT)) {
                        controller.getTmpRemote().mFinishT.hide(change.getLeash());
                    }
                }
            }
        }

        // The flag is set before notifying, so isRemoteInterrupt already reads true during the
        // call. mainTrack's token is passed as remoteToken and the unfinished transition's token
        // as mainTrackToken.
        setInterrupt(true);
        notifyRemoteInterrupt(mainTrack.mToken,
                mActiveTransition.mToken, businessDepartment);
    }

    /**
     * 结束等待中的Recents动画
     * @param mainTrack mTransitions.mMainTrack
     * @param currentFinishT 开启下个远端动画的transaction
     * @param handler 启动WM Transition的远端
     * @param finishWct 结束recents时需要的wct
     * @param runnables runnables
     * @param boss wmShell层的远端
     */
    public void finishTmpRemoteTransition(ActiveTransition mainTrack,
            SurfaceControl.Transaction currentFinishT,
            RecentsTransitionHandler handler,
            WindowContainerTransaction finishWct,
            ArrayList<Transitions.TransitionObserver> runnables, ShellTaskOrganizer boss){
        // Does nothing unless a controller exists for mainTrack's token and holds a temporary
        // remote placed there by continueRecents.
        if(handler == null || handler.getRecentController(mainTrack.mToken) == null){
            return;
        }
        ActiveTransition tmpRemote = handler.getRecentController(mainTrack.mToken).getTmpRemote();
        if(tmpRemote == null){
            return;
        }

        // The to-home flag and sequence id read from finishWct are recorded again on a fresh wct
        // below, and only that fresh wct is sent.
        boolean isToHome = OplusRemoteInterruptManager.ReflectionHelper.isRecentFinishToHome(finishWct);
        long seqId = OplusRemoteInterruptManager.ReflectionHelper.getRecentFinishSeq(finishWct);
        TransitionLog.always("finishTmpRemoteTransition " + tmpRemote
                + ", wct=" + finishWct + ", isRecentToHome=" + isToHome
                + ", seqId=" + seqId);

        // Observers are told that the temporary remote finished, with its aborted flag, before any
        // surface or finish work happens.
        for (int i = 0; i < runnables.size(); ++i) {
            runnables.get(i).onTransitionFinished(tmpRemote.mToken, tmpRemote.mAborted);
        }

        // The start and finish transactions of every merged transition are folded into
        // currentFinishT. Their surface changes take effect when the caller applies
        // currentFinishT, not one by one.
        if (tmpRemote.mMerged != null) {
            for (int i = 0; i < tmpRemote.mMerged.size(); ++i) {
                final Transitions.ActiveTransition mergedActive = tmpRemote.mMerged.get(i);
                if (mergedActive.mStartT != null) {
                    currentFinishT.merge(mergedActive.mStartT);
                }
                if (mergedActive.mFinishT != null) {
                    currentFinishT.merge(mergedActive.mFinishT);
                }
            }
        }

        WindowContainerTransaction wct = new WindowContainerTransaction();
        OplusRemoteInterruptManager.ReflectionHelper.recordRecentFinishState(
                wct, isToHome, seqId);

        // The temporary remote's animation surfaces are released before its finishTransition is
        // sent.
        tmpRemote.mInfo.releaseAnimSurfaces();

        // 通过反射设置binder线程的ux标记
        ReflectionUtils.methodInvoke(OplusUIFirstManager.getInstance(), "setBinderThreadUxFlag",
                new Class[]{int.class, int.class}, Integer.valueOf(-1), Integer.valueOf(1));
        // The temporary remote, and then each merged transition, are finished with the same wct
        // carrying the recorded to-home state and sequence id.
        boss.finishTransition(tmpRemote.mToken, wct);

        if(tmpRemote.mMerged != null){
            for(int i = 0; i < tmpRemote.mMerged.size(); ++i){
                final Transitions.ActiveTransition mergedActive = tmpRemote.mMerged.get(i);
                boss.finishTransition(mergedActive.mToken, wct);
                mergedActive.mInfo.releaseAnimSurfaces();
            }
            // Clearing the merged list keeps a later pass from finishing those transitions again.
            tmpRemote.mMerged.clear();
        }
        // Dropping the temporary remote makes a repeated call return early at the tmpRemote null
        // check.
        handler.getRecentController(mainTrack.mToken).setTmpRemote(null);
    }

    /**
     * 从app动画获取背景色
     * @param info Transitions传给app的TransitionInfo
     * @param change app动画所在的change
     * @param a 具体动画
     * @return 背景色的rgb值
     */
    public int getBgColorForActivityTransition(TransitionInfo info,
            TransitionInfo.Change change, Animation a) {
        // Transparent when the feature is off. Otherwise the color comes from
        // TransitionAnimationHelper, with the system UI context's overview_background color passed
        // as the fallback.
        if (!ENABLE_INTERRUPT_TRANSITION) {
            return Color.TRANSPARENT;
        }

        return TransitionAnimationHelper.getTransitionBackgroundColorIfSet(info,
                change, a, ActivityThread.currentActivityThread()
                        .getSystemUiContext().getColor(R.color.overview_background));
    }


    /**
     * 隐藏合入远端的recents Task
     * @param info  远端动画上显示的Info
     * @param taskId recents动画的taskId
     */
    public void hideMergedToRecentsTask(TransitionInfo info, int taskId){
        // taskId must be positive and info non-null, or nothing is hidden.
        if (info == null || taskId <= 0) {
            return;
        }
        // Needs init to have run. The active transition on info's track must be a recents
        // transition with a merged list.
        ActiveTransition active = mTransitions.getActiveTransition(info.getTrack());
        if (active != null && active.mHandler instanceof RecentsTransitionHandler
                && active.mMerged != null) {
            // Walks merged transitions from the end of the list and stops at the first valid OPEN
            // or TO_FRONT leash whose task id equals taskId. That leash is hidden in its own
            // transition's finishT; any other matches stay visible.
            for (int i = active.mMerged.size() - 1; i >= 0; i--) {
                Transitions.ActiveTransition mergedActive = active.mMerged.get(i);
                for (TransitionInfo.Change change : mergedActive.mInfo.getChanges()) {
                    if (change == null || change.getLeash() == null
                            || !change.getLeash().isValid()) {
                        continue;
                    }
                    int mode = change.getMode();
                    if (change.getTaskInfo() != null && change.getTaskInfo().taskId == taskId) {
                        if (mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT) {
                            mergedActive.mFinishT.hide(change.getLeash());
                            TransitionLog.always("hide closing task: "
                                    + change.getLeash()
                                    + "in transition: "
                                    + mergedActive.mInfo.getDebugId());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 因为不同动画变更时序不同，实现统一recents动画合入远端动画的流程，提升流畅度
     * @param info  远端动画上需要合并的Info
     * @param t 远端动画使用的Transaction
     * @param targets 合并入远端的窗口
     * @param collecting 合并入远端的动画Token
     */
    public void hookRecentsMerge(TransitionInfo info, SurfaceControl.Transaction t,
            RemoteAnimationTarget[] targets, IBinder collecting) {
        // Start-transaction fixes run first, then the opening targets are tagged. The fixes only
        // apply when targets is null (see fixStartTOnRecentsMerge).
        fixStartTOnRecentsMerge(info, t ,targets);
        adjustAppearedTargets(targets, info, collecting);
    }

    /**
     * 判断Info合入远端动画是否合入远端
     * @param info 远端Info
     * @param startT 远端的Transaction
     * @param mergeCallback 回调
     * @param remoteIsTransient 远端是否为transient
     * @return 是否合入远端动画
     */
    public boolean ifMergeIntoRemote(TransitionInfo info,
            SurfaceControl.Transaction startT,
            Transitions.TransitionFinishCallback mergeCallback,
            boolean remoteIsTransient){
        if(!ENABLE_INTERRUPT_TRANSITION){
            return false;
        }
        // Any change that has task info rules out the merge, so only transitions whose changes all
        // lack task info can qualify.
        for(TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() != null) {
                return false;
            }
        }
        // Launcher-only transitions are declined. An empty change list counts as launcher-only, so
        // it also returns false here.
        if (isPureLauncherTransition(info)) {
            return false;
        }
        // willMergeIntoRemote turns true if at least one change is not wallpaper. Meanwhile,
        // opening changes in an opening transition are made opaque in startT, and that queued
        // alpha stays even when the merge is then declined.
        boolean willMergeIntoRemote = false;
        for(TransitionInfo.Change change : info.getChanges()){
            if (change.getTaskInfo() == null && !change.hasFlags(FLAG_IS_WALLPAPER)) {
                willMergeIntoRemote = true;
            }
            if(TransitionUtil.isOpeningType(info.getType())
                    && TransitionUtil.isOpeningType(change.getMode())){
                startT.setAlpha(change.getLeash(), 1.f);
            }
        }
        // On merge, startT is applied and cleared, so the caller applying it later adds nothing.
        // The merged transition is then finished at once with a null wct.
        if (willMergeIntoRemote && remoteIsTransient) {
            startT.apply();
            startT.clear();
            TransitionLog.debug("remote mergeAnimation, " + info.getDebugId()
                    + " merged into remote");
            mergeCallback.onTransitionFinished(null);
            return true;
        }
        return false;
    }

    /**
     * 初始化方法
     * @param transitions  mTransitions的对象
     */
    public  void init(Transitions transitions){
        // Must run before hideMergedToRecentsTask, isToHomeAnimation, skipMergeIntoRecentsIfNeed,
        // hookRecentsMerge or updateMergeRemoteTaskVisible, which read mTransitions.
        mTransitions = transitions;
    }

    /**
     * 创建target，将其leash挂到远端对应root的leash下并隐藏
     * @param change 盲区创建的窗口
     * @param order 盲区创建时的layer
     * @param info 远端Info
     * @param t 远端Transaction
     * @param leashMap 远端所有窗口的leashMap
     * @param remoteInfo 远端信息
     * @return 自定义的RemoteAnimationTarget
     */
    public RemoteAnimationTarget initTargetWithTaskLeash(
            TransitionInfo.Change change,
            int order,
            TransitionInfo info,
            SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap,
            TransitionInfo remoteInfo){
        // TransitionUtil builds the target using the remote's leash map. Its leash is then
        // reparented under the root of remoteInfo that rootIndexFor picks for this change, layered
        // at order, and kept hidden until something shows it.
        RemoteAnimationTarget target =
                TransitionUtil.newTarget(change, order, info, t, leashMap);
        int rootIdx = TransitionUtil.rootIndexFor(change, remoteInfo);
        t.reparent(target.leash, remoteInfo.getRoot(rootIdx).getLeash());
        t.setLayer(target.leash, order);
        t.hide(target.leash);
        return target;
    }

    /**
     * 判断是否为横屏退出场景
     * @param transition
     * @param recentsHandler
     * @param remoteHandler
     * @param info
     * @param context
     * @return 是否为横屏退出场景
     */
    public boolean isLandScapeExitScene(IBinder transition,
            Transitions.TransitionHandler recentsHandler,
            RemoteTransitionHandler remoteHandler,
            TransitionInfo info,
            Context context){
        // Returns false when the recents handler or the context is null.
        if (recentsHandler == null || context == null){
            return false;
        }else {
            // A recents handler qualifies on its own. Otherwise the info must be OPEN and its
            // token must be the very object stored by setRemoteTransitionToken.
            boolean isRecentsAnimation = recentsHandler instanceof RecentsTransitionHandler;
            boolean isRemoteAnimation = false;
            if (!isRecentsAnimation
                    && info.getType() == TRANSIT_OPEN
                    && mRemoteTransitionToken == transition){
                isRemoteAnimation = true;
            }
            boolean isLandscape = false;
            if (isRecentsAnimation || isRemoteAnimation) {
                TransitionLog.always("isRecentsAnimation is: " + isRecentsAnimation
                        + " isRemoteAnimation " + isRemoteAnimation);
                // Landscape means the context's current rotation is 90 or 270, or a change in an
                // OPEN info ends at a fixed rotation of 90 or 270.
                int rot = context.getResources().getConfiguration().windowConfiguration.getRotation();
                isLandscape = rot == ROTATION_90 || rot == ROTATION_270 || isLandAppOpen(info);
                if (isLandscape){
                    // A true result latches mIsLandScapeExitScene for notifyLauncherStartActivity.
                    // A false result never clears it.
                    mIsLandScapeExitScene = true;
                    TransitionLog.always("isLandScapeExitScene and mIsLandScapeExitScene is: "
                            + mIsLandScapeExitScene);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 判断是否是PureLauncherTransition
     * @param info 远端Info
     * @return 是否是PureLauncherTransition
     */
    public boolean isPureLauncherTransition(TransitionInfo info) {
        // Starts true and turns false on any change that is not an OPEN or TO_BACK leash whose
        // name contains the launcher package. An empty list therefore yields true. Every change
        // must have a non-null leash, because toString is called on it.
        boolean isPureLauncherTransition = true;
        for(TransitionInfo.Change change : info.getChanges()){
            if(change.getLeash().toString().contains("com.android.launcher")
                    && (change.getMode() == TRANSIT_OPEN || change.getMode() ==
                    TRANSIT_TO_BACK)){
            }else{
                isPureLauncherTransition = false;
            }
        }
        return isPureLauncherTransition;
    }

    public boolean isRecentFinishToHome(){
        return mRecentFinishToHome;
    }

    /**
     * 判断当前的动画是否是中断远端的动画
     * @return 是否是中断当前远端的动画
     */
    public boolean isRemoteInterrupt() {
        if(!ENABLE_INTERRUPT_TRANSITION){
            return false;
        }
        return mRemoteInterrupt;
    }

    /**
     * 判断是否是回桌面动画
     * @param mergeWith 前序动画
     * @param info 当前动画信息
     * @return 是否是回桌面动画
     */
    public boolean isToHomeAnimation(TransitionInfo mergeWith, TransitionInfo info){
        // Returns false whenever the feature is off.
        if(!ENABLE_INTERRUPT_TRANSITION){
            return false;
        }
        // Shortcut: true when the earlier transition has exactly one change, that change is a
        // closing task, and info's track has an active transition.
        final List<TransitionInfo.Change> changes = mergeWith.getChanges();
        final ActiveTransition activeTransition = mTransitions
                .getActiveTransition(info.getTrack());
        if(changes.size() == 1 && activeTransition != null) {
            TransitionInfo.Change change = changes.get(0);
            if (change.getTaskInfo() != null && TransitionUtil.isClosingType(change.getMode())){
                return true;
            }
        }
        // all changes are closing the current task or open home.
        boolean toHome = false;
        // Otherwise true only if some home task opens or changes and no other change opens. For
        // example, [home TO_FRONT, app CLOSE] gives true, [home OPEN, app OPEN] gives false, and
        // [app CLOSE] with no active track gives false.
        for (TransitionInfo.Change change : changes) {
            if (change.getTaskInfo() != null
                    && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME
                    && (TransitionUtil.isOpeningType(change.getMode())
                    || change.getMode() == TRANSIT_CHANGE)) {
                toHome = true;
            } else if (TransitionUtil.isOpeningType(change.getMode())) {
                return false;
            }
        }
        return toHome;
    }

    /**
     * 针对向Transition中仅存在launcher切换时，计算出是否触发返回桌面动画。
     * @param info 需要判断的Info
     * @return 是否拦截KeyBack事件
     */
    public boolean keyBackPressWithAvoidQuickBack(TransitionInfo info){
        if(!ENABLE_INTERRUPT_TRANSITION){
            return false;
        }
        // True when info's reflected flag asks for it, or when it is a two-change close that
        // brings the home task to front.
        return OplusTransitionReflectionHelper.getAvoidInterceptKeyEventToHome(info) || isBackToHome(info);
    }

    /**
     * 将远端状态还原到启动远端动画前
     * @param info 远端动画信息
     * @param boss wmShell层的远端
     * @param token wmShell层的远端的动画token
     * @param handler 启动WM Transition的远端
     * @return 是否是需要约束层需要自己启动Activity
     */
    public boolean notifyLauncherStartActivity(TransitionInfo info, ShellTaskOrganizer boss,
            IBinder token, RemoteTransitionHandler handler){
        // Acts only while the landscape-exit latch is set.
        if(mIsLandScapeExitScene){
            // A CHANGE transition clears the latch and tells boss that the landscape scene has
            // exited.
            if(info.getType() == TRANSIT_CHANGE){
                TransitionLog.always("Transition Change excuted by last landscape application " +
                        " and transition type is: " + info.getType());
                mIsLandScapeExitScene = false;
                boss.onLandScapeSceneExit(true);
                return true;
            }
            // An OPEN transition whose token has a requested remote in handler also clears the
            // latch, without telling boss. Anything else keeps the latch and returns false.
            // handler must be non-null on this path.
            ArrayMap<IBinder, RemoteTransition> remotes =
                    handler.getRequestedRemotes();
            boolean isForLauncher = info.getType() == TRANSIT_OPEN
                    && remotes != null && remotes.get(token) != null;
            if (isForLauncher) {
                mIsLandScapeExitScene = false;
                TransitionLog.always("reset mIsLandScapeExitScene");
                return true;
            }
        }
        return false;
    }

    /**
     * 通知约束层远端中断远端动画
     * @param remoteToken 当前的远端切换动画
     * @param mainTrackToken 前序未结束的远端动画
     * @param boss wmShell层的远端
     */
    public void notifyRemoteInterrupt(IBinder remoteToken, IBinder mainTrackToken,
            WindowOrganizer boss){
        // Forwarded as is, with no feature gate, unlike the notify methods below.
        boss.notifyRemoteInterrupt(remoteToken, mainTrackToken);
    }

    /**
     * 通知约束层将WMTransition与当前远端动画进行合并
     * @param remoteToken 当前的远端切换动画
     * @param mergeToken 插入当前的最早WMTransition动画
     * @param pending 是否需要插入
     * @param boss wmShell层的远端
     */
    public void notifyTransitionMerged(IBinder remoteToken, IBinder mergeToken,
            boolean pending, WindowOrganizer boss){
        if(!ENABLE_INTERRUPT_TRANSITION){
            return;
        }

        // Sent only when both tokens are non-null and pending is true.
        if (remoteToken != null && mergeToken != null && pending) {
            boss.notifyTransitionMerged(remoteToken, mergeToken);
        }
    }

    /**
     * 通知约束层立即移除关闭WMTransition闭合的Task，通知远端中含有某个窗口的关闭是被中断的
     * @param remoteToken 当前的远端切换动画
     * @param runningTmpTransition 是否有中途插入的窗口关闭动画
     * @param mergeToken 中途插入的动画Token
     * @param tmpRemote 中途插入动画中的TransitionInfo
     * @param tmpClosingTaskId 中途插入动画中闭合的TaskId
     * @param boss wmShell层的远端
     */
    public void notifyTransitionRemoveTask(IBinder remoteToken,
            boolean runningTmpTransition, IBinder mergeToken, TransitionInfo tmpRemote,
            int tmpClosingTaskId, WindowOrganizer boss){
        if(!ENABLE_INTERRUPT_TRANSITION){
            return;
        }

        // Sent only when both tokens and tmpRemote are non-null and a temporary transition is
        // running. tmpRemote itself is only null-checked here.
        if (remoteToken != null && mergeToken != null &&
                tmpRemote != null && runningTmpTransition) {
            boss.notifyTransitionRemoveTask(remoteToken, mergeToken, tmpClosingTaskId);
        }
    }

    /**
     * 通知约束层将返回桌面动画在动画结束后由中断远端自己此次该动画的回桌面动画的层次
     * @param finishType 结束该动画的执行指令
     * @param topHomeToken 结束回桌面动画后的Token
     * @param runningRecents 当前的WMTransition请求id
     * @param updateWCT 更新windowContainer的集合
     */
    public void reorderHomeWhenFinish(int finishType,
            WindowContainerToken topHomeToken, int runningRecents,
            WindowContainerTransaction updateWCT) {
        if (!ENABLE_INTERRUPT_TRANSITION) {
            return;
        }
        // The to-home flag is set before the early-return checks, so it reads true even when no
        // reorder is added.
        setRecentFinishToHome(true);
        // The reorder is added only when finishType is 1 and a home token exists, and not when the
        // transition ready after runningRecents would close or cover the launcher.
        if (finishType != 1 || topHomeToken == null ||
                nextWillCloseLauncher(runningRecents)) return;

        TransitionLog.always("recents reorderHomeWhenFinish");
        // Puts home on top in the caller's wct, which the caller still has to send.
        updateWCT.reorder(topHomeToken, true /* onTop */);
    }

    public void resetRemoteInterrupt(){
        // Because it goes through isRemoteInterrupt, the flag is cleared only while the feature is
        // on.
        if(isRemoteInterrupt()){
            setInterrupt(false);
        }
    }

    /**
     * 在中断远端前向约束层设置controller
     * @param token 远端启动动画的token
     * @param handler controller所在的handler
     * @param info 约束层TransitionInfo
     */
    public void sendRecentsController(IBinder token, RecentsTransitionHandler handler,
            TransitionInfo info){
        if(!ENABLE_INTERRUPT_TRANSITION){
            return;
        }

        // Pushes the controller for token into info's extension object by reflection. It does
        // nothing when there is no handler or controller.
        if(handler != null){
            RecentsTransitionHandler.RecentsController recentsController =
                    handler.getRecentController(token);
            if(recentsController != null){
                setRecentsController(info, recentsController);
                TransitionLog.debug("sendRecentsController, info:"+info);
            }
        }
    }

    /**
     * 设置是否是中断远端
     * @param isRemoteInterrupt 是否是中断远端
     */
    public void setInterrupt(boolean isRemoteInterrupt){
        mRemoteInterrupt = isRemoteInterrupt;
    }

    public void setRecentFinishToHome(boolean isToHome){
        mRecentFinishToHome = isToHome;
    }

    public void setRemoteTransitionToken(IBinder token){
        mRemoteTransitionToken = token;
    }

    /**
     * 有些场景下的动画不需要反复merge和finish，检查是否需要跳过插入到recents动画
     * @param transition 需要合并到recents的动画
     * @param recentsTask 需要打开的recent
     * @param controller recentsHandler的controller
     */
    public boolean skipMergeIntoRecentsIfNeed(IBinder transition,
            WindowContainerToken recentsTask,
            RecentsTransitionHandler.RecentsController controller){
        // A missing recents task cancels the controller with reason cancel_by_interrupt and skips
        // the merge. In that case controller must be non-null.
        if (recentsTask == null) {
            controller.cancel("cancel_by_interrupt");
            TransitionLog.always("OplusInterruptTransitionManager skip merge into recents,"
                    + " when recentsTask is null");
            return true;
        }

        // A remote open requested under the debug name SysUIPluginLaunch is skipped without
        // cancelling anything.
        if (mTransitions.isRemoteOpenRequestedFrom(transition, "SysUIPluginLaunch")) {
            TransitionLog.always("OplusInterruptTransitionManager skip merge into recents,"
                    + " when remote open debugname is SysUIPluginLaunch");
            return true;
        }
        return false;
    }

    /**
     * 检查销毁待结束的返回桌面动画的动画动画可见状态
     * @param info 远端的TransitionInfo
     * @param mFinishT 动画的Transaction
     * @param triggerTaskId 触发该动画的App
     */
    public void updateMergeRemoteTaskVisible(TransitionInfo info,
            SurfaceControl.Transaction mFinishT, int triggerTaskId){
        // Runs only after recents finished to home, the flag set by reorderHomeWhenFinish.
        if (!isRecentFinishToHome()) {
            return;
        }
        // Further limited to OPEN or TO_FRONT infos that have a finish transaction.
        if (((info.getType() == TRANSIT_OPEN || info.getType() == TRANSIT_TO_FRONT))
                && mFinishT != null) {
            TransitionLog.always("not apply merge finishT");
            for (TransitionInfo.Change change: info.getChanges()) {
                if (change.getEndDisplayId() >= OPLUS_MIRAGE_DISPLAY
                        || change.getEndDisplayId() == OPLUS_MIRAGE_TVDISPLAY) {
                    continue;
                }
                if (change.getLeash() == null || !change.getLeash().isValid()) {
                    continue;
                }
                // Opening changes that are non-home tasks, or activity-level changes with a
                // component, are hidden in finishT. Tasks that the next ready remote open from
                // home will open again are left alone.
                if (TransitionUtil.isOpeningType(change.getMode())
                        && !inRemoteOpenFromHome(triggerTaskId, change)
                        && ((change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() != ACTIVITY_TYPE_HOME)
                        || change.getActivityComponent() != null)) {
                    mFinishT.hide(change.getLeash());
                }
                // Closing home tasks are shown again in finishT, so home stays visible once that
                // transaction applies.
                if (TransitionUtil.isClosingType(change.getMode())
                        && change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    mFinishT.show(change.getLeash());
                }
            }
        }
    }


    /**
     * 远端合并到远端的recent动画时，为打开的标准应用target标记balallow
     * @param appearedTargets 合并入远端的窗口
     * @param info appearedTargets代表的info
     * @param collecting 合并入远端的动画Token
     */
    private void adjustAppearedTargets(RemoteAnimationTarget[] appearedTargets,
            TransitionInfo info, IBinder collecting) {
        // Returns early when the feature is off.
        if(!ENABLE_INTERRUPT_TRANSITION){
            return;
        }
        if (appearedTargets == null || info == null) {
            return;
        }
        // Tagging needs info's reflected flag to be set and the collecting transition not to be a
        // remote open requested as QuickstepLaunch.
        boolean isBalAllow = OplusRemoteInterruptManager
                .ReflectionHelper.getIsBalAllow(info);
        boolean isFromQuickstepLaunch = mTransitions
                .isRemoteOpenRequestedFrom(collecting, "QuickstepLaunch");
        if (isBalAllow && !isFromQuickstepLaunch) {
            // Each MODE_OPENING target whose task's top activity is standard is marked through
            // setIsBalAllow. Opening targets must carry taskInfo.
            for (RemoteAnimationTarget target : appearedTargets) {
                if (target.mode != MODE_OPENING) {
                    continue;
                }
                if (target.taskInfo.topActivityType == ACTIVITY_TYPE_STANDARD) {
                    OplusTransitionReflectionHelper.setIsBalAllow(target, true);
                    TransitionLog.debug("set remoteTarget: " + target + " is balallow");
                }
            }
        }
    }

    /**
     * recents合并时修正startT中窗口的透明度和位置
     * @param info 远端动画信息
     * @param t 远端动画使用的Transaction
     * @param targets 合并入远端的窗口
     */
    private void fixStartTOnRecentsMerge(TransitionInfo info,
            SurfaceControl.Transaction t,
            RemoteAnimationTarget[] targets) {
        if (info == null) {
            return;
        }
        // Fixes apply only when targets is null; when targets are supplied, startT is left as is.
        if (targets == null) {
            // For each change, opaque alpha is applied first and then the fixed-rotation position.
            for (TransitionInfo.Change change : info.getChanges()) {
                setAlphaForOpenActivityIfNeeded(info, change, t);
                setPositionForFixRotation(info, change, t);
            }
        }
    }

    /**
     * 判断是否是返回桌面场景
     * @param info 远端Info
     * @return 是否是返回桌面场景
     */
    private boolean isBackToHome(TransitionInfo info) {
        // A null info or change list counts as not going home.
        if (info == null || info.getChanges() == null) {
            return false;
        }
        boolean isHomeToFront = false;
        boolean isOpeningAppToClose = false;
        int countChange = info.getChanges().size();
        // Requires exactly two changes in a CLOSE transition: one home task moving to front and
        // one change closing. For example, [app CLOSE, home TO_FRONT] gives true, while three
        // changes or an app going TO_BACK gives false.
        if (countChange == 2 && info.getType() == TRANSIT_CLOSE) {
            for (int i = countChange - 1; i >= 0; i--) {
                TransitionInfo.Change change = info.getChanges().get(i);
                // A null change ends the check with false, even if the other change matched.
                if (change == null) {
                    return false;
                } else if (change.getMode() == TRANSIT_TO_FRONT
                        && change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    isHomeToFront = true;
                    TransitionLog.debug("isHomeToFront");
                } else if (change.getMode() == TRANSIT_CLOSE) {
                    isOpeningAppToClose = true;
                    TransitionLog.debug("isOpeningAppToClose");
                }
            }
        }
        if (isHomeToFront && isOpeningAppToClose) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是横屏应用打开动画
     * @param info 远端Info
     * @return 是否是横屏应用打开动画
     */
    private boolean isLandAppOpen(TransitionInfo info) {
        // Scans from the last change and returns true at the first change ending at a fixed
        // rotation of 90 or 270 in an OPEN info. Because the type check sits inside the loop,
        // non-OPEN infos scan fully and return false.
        if (info != null) {
            int idx = info.getChanges().size() - 1;
            for (int i = idx; i >= 0; i--) {
                int endFixedRotation = info.getChanges().get(i).getEndFixedRotation();
                if (info.getType() == TRANSIT_OPEN
                        && ((endFixedRotation == ROTATION_90) || (endFixedRotation == ROTATION_270))) {
                    TransitionLog.debug("isLandAppOpen: endFixedRotation = "
                            + endFixedRotation);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean inRemoteOpenFromHome(int triggerTaskId,
                                         TransitionInfo.Change triggerChange) {
        // A negative id or a null change gives false.
        if (triggerTaskId < 0 || triggerChange == null) {
            return false;
        }
        // Reads the transition ready after triggerTaskId; init must have run.
        TransitionInfo nextReadyInfo = mTransitions.nextReadyTransition(triggerTaskId);
        if (nextReadyInfo == null) {
            return false;
        }

        // That transition must carry the reflected from-home flag.
        boolean isRemoteOpenFromHome = OplusRemoteInterruptManager
                .ReflectionHelper.getIsFromHome(nextReadyInfo);
        if (!isRemoteOpenFromHome) {
            return false;
        }

        ActivityManager.RunningTaskInfo triggerTaskInfo = triggerChange.getTaskInfo();

        // Matches by task id. Changes without task info, on either side, never match.
        for (TransitionInfo.Change nextReadyChange : nextReadyInfo.getChanges()) {
            ActivityManager.RunningTaskInfo nextReadyTaskInfo = nextReadyChange.getTaskInfo();
            if (triggerTaskInfo != null
                    && nextReadyTaskInfo != null
                    && triggerTaskInfo.taskId == nextReadyTaskInfo.taskId) {
                TransitionLog.always("inRemoteOpenFromHome, the task " + triggerTaskInfo.taskId
                        + " is in next remote open transition from home");
                return true;
            }
        }
        return false;
    }

    /**
     * RecentsController中添加自定义Transition，解决合入RecentController问题
     * @param info 远端Info
     * @param controller RecentController对象
     */
    private static void setRecentsController(
            TransitionInfo info, RecentsTransitionHandler.RecentsController controller) {
        // Returns quietly if either argument is null.
        if (info == null || controller == null) {
            return;
        }
        try {
            // Reflection chain: info's mExt field, then its getExtendedInfo(), then
            // setRecentsController on the result, with controller passed as the
            // IRecentsAnimationController argument. A null at any step stops quietly.
            Field extFiled = info.getClass().getDeclaredField(EXT);
            extFiled.setAccessible(true);
            Object extInfoObj = extFiled.get(info);

            if (extInfoObj != null) {
                Class<?> extInfoCls = extInfoObj.getClass();
                Method getExtendInfoMethod = extInfoCls.getDeclaredMethod(GET_EXTENDED_INFO);
                getExtendInfoMethod.setAccessible(true);
                Object extendInfoObj = getExtendInfoMethod.invoke(extInfoObj);

                if (extendInfoObj != null) {
                    Class<?> extendedTransitionInfoCls = extendInfoObj.getClass();
                    Method setRecentsControllerMethod = extendedTransitionInfoCls
                            .getDeclaredMethod(
                                    SET_RECENTS_CONTROLLER, IRecentsAnimationController.class);
                    setRecentsControllerMethod.setAccessible(true);
                    setRecentsControllerMethod.invoke(extendInfoObj, controller);
                }
            }
        } catch (Exception e) {
            // Reflection failures are logged rather than thrown, so the caller goes on without the
            // controller attached.
            Log.e(TAG, "setRecentsController error : ", e);
        }
    }

    /**
     * 判断该远端后是否会关闭launcher界面
     * @param runningRecents 当前的WMTransition请求id
     * @return 判断该远端后是否会关闭launcher界面
     */
    private boolean nextWillCloseLauncher(int runningRecents){
        // A negative id means there is no transition to look ahead to.
        if(runningRecents < 0){
            return false;
        }
        // Looks at the transition ready after runningRecents; init must have run.
        TransitionInfo nextReadyInfo = mTransitions.nextReadyTransition(runningRecents);
        if (nextReadyInfo != null) {
            List<TransitionInfo.Change> nextReadyChanges = nextReadyInfo.getChanges();
            // First rule: an OPEN info with at most two changes whose first change is an opaque,
            // non-closing, non-home task. It counts as closing the launcher when that change is
            // the only one, or when there are two changes and the info is flagged from overlay.
            if (nextReadyChanges.size() <= 2
                    && nextReadyInfo.getType() == TRANSIT_OPEN) {
                TransitionInfo.Change firstChange = nextReadyChanges.get(0);
                ActivityManager.RunningTaskInfo taskInfo = firstChange.getTaskInfo();
                if (taskInfo != null
                        && taskInfo.getActivityType() != ACTIVITY_TYPE_HOME
                        && !TransitionUtil.isClosingType(firstChange.getMode())
                        && !firstChange.hasFlags(FLAG_TRANSLUCENT)) {
                    if ((nextReadyChanges.size() == 2
                            && OplusRemoteInterruptManager
                            .ReflectionHelper.getIsFromOverlay(nextReadyInfo))
                            || nextReadyChanges.size() == 1){
                        TransitionLog.always("nextWillCloseLauncher, "
                                + "Prevent reorder launcherTask");
                        return true;
                    }
                }
            }
            // Second rule: any home task that closes in the next transition also counts.
            for (int i = 0; i < nextReadyChanges.size(); i++) {
                TransitionInfo.Change lastChange = nextReadyChanges.get(i);
                if(lastChange.getTaskInfo() != null
                        && lastChange.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME
                        && TransitionUtil.isClosingType(lastChange.getMode())){
                    return true;
                }
            }
        }
        return false;
    }

    private void notifyStartCompleted(TransitionInfo info,
            boolean isPendingMerge, WindowOrganizer boss) {
        // Applies only to opening transition types.
        if (TransitionUtil.isOpeningType(info.getType())) {
            ActivityManager.RunningTaskInfo noticeTaskInfo = null;
            // Changes without task info are skipped. The loop keeps the first task change that
            // opens, is visible-requested and whose top activity is not home, and stops at the
            // next task change after that.
            for (int i = 0; i < info.getChanges().size(); ++i) {
                final TransitionInfo.Change change = info.getChanges().get(i);
                final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo == null) {
                    continue;
                }
                if (noticeTaskInfo != null) {
                    break;
                }
                if (TransitionUtil.isOpeningType(change.getMode()) && taskInfo.isVisibleRequested
                        && taskInfo.topActivityType != ACTIVITY_TYPE_HOME) {
                    noticeTaskInfo = taskInfo;
                }
            }
            if (noticeTaskInfo != null) {
                // Reports that task's token, with isPendingMerge passed through unchanged.
                boss.notifyStartCompleted(noticeTaskInfo.token, isPendingMerge);
            }
        }
    }

    private void setAlphaForOpenActivityIfNeeded(TransitionInfo info,
                                            TransitionInfo.Change change,
                                            SurfaceControl.Transaction t) {
        // Applies only to activity-level changes (no task info) that open or come to front inside
        // an opening transition.
        final boolean isActivityType = change.getMode() == TRANSIT_OPEN
                || change.getMode() == TRANSIT_TO_FRONT;
        // A change that receives a transferred starting window is excluded. Every other match is
        // forced opaque.
        if (isActivityType && TransitionUtil.isOpeningType(info.getType())
                && (change.getFlags() & FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT) == 0
                && change.getTaskInfo() == null) {
            TransitionLog.debug("set alpha 1 of activity:" + change);
            t.setAlpha(change.getLeash(), 1f);
        }
    }

    private void setPositionForFixRotation(TransitionInfo info,
                                           TransitionInfo.Change change,
                                           SurfaceControl.Transaction t) {
        // Equal start and end rotations mean no fix is needed.
        if (change.getStartRotation() == change.getEndRotation()) {
            return;
        }
        if (OplusTransitionReflectionHelper.getHasFixRotationLeashFromChange(change)) {
            final SurfaceControl leash = change.getLeash();
            // Only independent changes that have no parent are moved; dependent changes follow
            // their parent.
            if (!TransitionInfo.isIndependent(change, info)) {
                return;
            }
            boolean hasParent = change.getParent() != null;
            final int rootIdx = TransitionUtil.rootIndexFor(change, info);
            if (!hasParent) {
                // Places the leash at its start bounds relative to its root's offset. For example,
                // a start left of 100 and top of 200 with a root offset of (0, 50) puts it at
                // (100, 150).
                t.setPosition(leash, change.getStartAbsBounds().left
                        - info.getRoot(rootIdx).getOffset().x, change.getStartAbsBounds().top
                        - info.getRoot(rootIdx).getOffset().y);
                TransitionLog.debug("set position for " + change + ", when has fix rotation");
            }
        }
    }
}
