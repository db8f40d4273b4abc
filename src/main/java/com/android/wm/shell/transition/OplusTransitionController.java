/*
 * Serves as one process-wide hook point that the shell transition code calls at set stages of a
 * transition: abort and sync checks, animation loading, rotation, recents start and finish,
 * transaction finish and surface release. Most hooks forward to one of several helper managers
 * that init creates. These managers are shared state for every later hook. setTransitions must run
 * before init, because init passes mTransitions to the flexible task and window handlers,
 * registers the putt and flexible activity handlers with it, and hands it to the interrupt
 * manager. Several hooks also ask the split screen controller peeked from SplitToggleHelper, and
 * they skip that step when no controller is present.
 */
package com.android.wm.shell.transition;

import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_SHOW_WALLPAPER;

import android.annotation.NonNull;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;
import android.window.WindowOrganizer;

import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.TransactionPool;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionHandler;
import com.android.wm.shell.flexiblewindow.FlexibleWindowTransitionHandler;
import com.android.wm.shell.putt.OnePuttTransitionHandler;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.flexibleactivity.FlexibleActivityTransitionHandler;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.foldswitch.OplusFoldingSwitchAnimationManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.transition.FlexibleSubDisplayTransition;
import com.oplus.transition.OplusCompatModeAnimationManager;
import com.oplus.transition.OplusInterruptTransitionManager;
import com.oplus.transition.OplusLightOSTransition;
import com.oplus.transition.OplusRemoteInterruptManager;
import com.oplus.transition.OplusRotationAnimationManager;
import com.oplus.transition.OplusTransitionAnimationManager;
import com.oplus.view.inputmethod.OplusInputMethodManager;

import java.util.ArrayList;

/**
 * Holds no managers until init runs. Most hooks dereference manager fields without a null check,
 * so they depend on init having completed first.
 */
public class OplusTransitionController {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to threads that skip the synchronized block.
     */
    private static volatile OplusTransitionController sInstance;

    /**
     * Assigned only by setTransitions. init reads it to register handlers, so it must be set
     * before init is called.
     */
    private Transitions mTransitions;
    private TransactionPool mTransactionPool;
    private FlexibleTaskTransitionHandler mFlexibleTaskTransitionHandler;
    /**
     * Created only when the device supports pocket studio. When it is non-null,
     * skipDefaultTransition returns its answer outright and never reaches the wallpaper check that
     * follows.
     */
    private FlexibleWindowTransitionHandler mFlexibleWindowTransitionHandler;
    /**
     * Supplies fold rotation animations, skip-default and hide-surface decisions, and the folded
     * state. init registers its fold state observer right after creating it.
     */
    private OplusFoldingSwitchAnimationManager mFoldSwitchAnimation;
    private OplusRotationAnimationManager mRotationAnimation;
    private OplusTransitionAnimationManager mTransitionAnimation ;
    private OplusLightOSTransition mLightOSTransition;
    /**
     * Reset at the process ready stage, applies alpha fixes when recents starts, and may replace
     * the finish transaction in hookTransitionFinish.
     */
    private OplusRemoteInterruptManager mRemoteInterrupt;
    private FlexibleSubDisplayTransition mFlexibleSubDisplayTransition;
    /**
     * Always created in init, yet every hook null-checks it, so hooks that use it do nothing when
     * called before init.
     */
    private OplusCompatModeAnimationManager mOplusCompatModeAnimationManager;
    private Context mContext;
    private Handler mHandler;
    private DisplayController mDisplayController;
    private ShellExecutor mMainExecutor;

    static final int DELAY_RELEASE_TIME = 1000;
    /**
     * Change flag (bit 30 of the flags int) that releaseSurfaces requires before it releases a
     * change's leash.
     */
    private static final int FLAG_TRANSITION_FINISH_RELEASE = 0x40000000;

    /**
     * These static accessors let the anonymous listener in initDisplayListener read the enclosing
     * instance's fields when each callback fires. The listener therefore sees managers that init
     * assigns after it registers the listener.
     */
    public static DisplayController getDisplayController(OplusTransitionController controller) {
        return controller.mDisplayController;
    }

    public static OplusLightOSTransition getLightOSTransition(OplusTransitionController controller) {
        return controller.mLightOSTransition;
    }

    public static OplusRotationAnimationManager getRotationAnimation(
            OplusTransitionController controller) {
        return controller.mRotationAnimation;
    }

    public static OplusTransitionAnimationManager getTransitionAnimation(
            OplusTransitionController controller) {
        return controller.mTransitionAnimation;
    }

    /**
     * Double-checked locking: the unsynchronized first test avoids locking once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static OplusTransitionController getInstance() {
        if (sInstance == null) {
            synchronized (OplusTransitionController.class) {
                if (sInstance == null) {
                    sInstance = new OplusTransitionController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Aborts an incoming transition of type 5 while a recents transition is playing.
     */
    public boolean abortTransitionIfNeeded(Transitions.ActiveTransition incoming,
            Transitions.ActiveTransition playing) {
        // A null playing transition never aborts. Type 5 is compared as a raw value, and it leads
        // to an abort only while the playing transition's handler is a RecentsTransitionHandler.
        if (incoming.mInfo.getType() == 5 && playing != null
                && playing.mHandler instanceof RecentsTransitionHandler) {
            TransitionLog.always(
                    "Abort transition " + incoming + " when recent " + playing + " is playing");
            return true;
        }
        return false;
    }

    public void adjustDefaultTransitionStartState(int type, Animation a,
            TransitionInfo.Change change, TransitionInfo info, SurfaceControl.Transaction t) {
        // The layer is adjusted before the start alpha. Both changes are written into the caller's
        // transaction t, which this method does not apply.
        mTransitionAnimation.adjustAnimHierarchyLayer(type, a, change, info, t);
        mTransitionAnimation.adjustAnimStartAlpha(info, change, t);
    }

    public void adjustWsnHierarchyLayer(TransitionInfo info, SurfaceControl.Transaction t) {
        mTransitionAnimation.adjustWsnHierarchyLayer(info, t);
    }

    public void adjustZBoostForLayer(int changeFlag, @NonNull TransitionInfo info,
            @NonNull SurfaceControl.Transaction t) {
        mTransitionAnimation.adjustZBoostForLayer(changeFlag, info, t);
    }

    public boolean buildFoldAnimIfNeed() {
        // True only when the fold manager wants a fold animation and the device is not folded. For
        // example, wanted and folded gives false, and wanted and unfolded gives true.
        return mFoldSwitchAnimation.buildFoldAnimIfNeed()
                && !mFoldSwitchAnimation.getDeviceFolded();
    }

    public boolean canCustomizeAppTransition(TransitionInfo.AnimationOptions animationOptions,
            int overrideType, TransitionInfo.Change mainTaskChange) {
        // Set only for override type 2 or 4 when the main task change also has flag bit 4. For
        // example, type 2 with flags 0x4 allows customization even for a non-system package that
        // has no task override.
        boolean shouldSetAnimation = false;
        if ((overrideType == 2 || overrideType == 4)
                && (mainTaskChange.getFlags() & 4) != 0) {
            shouldSetAnimation = true;
        }
        // Any one of the three conditions is enough. The override check comes first, so the system
        // app lookup is skipped when the options already override the task transition.
        return animationOptions.getOverrideTaskTransition()
                || TransitionAnimationUtil.isSystemApp(animationOptions.getPackageName())
                || shouldSetAnimation;
    }

    public boolean disableForceSyncIfNeed(int flags, IBinder currentTransit, IBinder mRequestedTransition,
            Transitions.TransitionHandler handler,
            Transitions.TransitionHandler mRequestedHandler, TransitionInfo info,
            TransitionInfo readyInfo) {
        // The whole decision belongs to the split screen extension. With no split controller or no
        // extension, the method returns false and force sync stays enabled.
        SplitScreenController splitController = SplitToggleHelper.getInstance().peekDivider();
        if (splitController != null && splitController.getExtImpl() != null) {
            return splitController.getExtImpl().disableForceSyncIfNeed(flags,
                    currentTransit, mRequestedTransition, handler, mRequestedHandler, info,
                    readyInfo);
        }
        return false;
    }

    public boolean disableTaskBackgroundColor() {
        // Returns true after a debug log on every call, so the caller disables the task background
        // color in all cases.
        TransitionLog.debug("disable task background color");
        return true;
    }

    public Bundle getAnimExtraBundle(TransitionInfo info, TransitionInfo.Change change) {
        // The info argument is ignored. Only the change reaches the sub-display transition.
        return mFlexibleSubDisplayTransition.getAnimExtraBundle(change);
    }

    public float getRoundedCornersIfNeed(int index, int changeFlags, boolean isOpen,
            Animation anim, TransitionInfo.AnimationOptions animationOptions) {
        return mTransitionAnimation.getRoundedCornersIfNeed(index, changeFlags, isOpen, anim,
                animationOptions);
    }

    public Bundle getTaskAnimExtraBundle(TransitionInfo info) {
        return mFlexibleSubDisplayTransition.getTaskAnimExtraBundle(info);
    }

    public Animation hookCustomAnimation(TransitionInfo.AnimationOptions options, int type,
            boolean isEnter) {
        // The options, transition type and enter direction go straight to the animation manager,
        // which decides whether a custom animation is loaded.
        return mTransitionAnimation.checkAndLoadCustomAnimation(options, type, isEnter);
    }

    /**
     * at the process ready stage, we reset the remote interrupt state
     */
    public void hookProcessReady() {
        mRemoteInterrupt.reset();
    }

    /**
     * Notifies the compat mode animation manager that the recents animation has ended.
     */
    public void hookRecentFinish() {
        // A call made before init skips the notification instead of failing.
        if (mOplusCompatModeAnimationManager != null) {
            mOplusCompatModeAnimationManager.onRecentAnimationEnd();
        }
    }

    /**
     * Fixes the alpha of each change when the recents animation starts.
     */
    public void hookRecentStart(TransitionInfo info,
            ArrayMap<SurfaceControl, SurfaceControl> layers, SurfaceControl.Transaction t, SurfaceControl.Transaction mFinishTransaction) {
        // Makes sure the input method is hidden at most once per call, even when several task
        // changes report scenario 3.
        boolean imeHidden = false;
        for (int i = 0; i < info.getChanges().size(); ++i) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            // The alpha fix applies to every change, including non-task ones, before the scenario
            // test below.
            mRemoteInterrupt.fixAlphaInRecentStart(change, layers, t);
            // hide the input method once for a task in scenario 3
            if (!imeHidden && change.getTaskInfo() != null && TransitionAnimationUtil.getScenario(
                    change.getTaskInfo().getConfiguration()) == 3) {
                OplusInputMethodManager.getInstance().hideCurrentInputMethod();
                imeHidden = true;
            }
        }
        // The compat manager is notified only after every change has been processed. The singleton
        // interrupt manager is then reset last.
        if (mOplusCompatModeAnimationManager != null) {
            mOplusCompatModeAnimationManager.onRecentAnimationStart();
        }
        OplusInterruptTransitionManager.getInstance().resetRemoteInterrupt();
    }

    public Animation[] hookRotationAnimation(int from, int to, int rootWidth,
            int rootHeight, int changeFlags, SurfaceControl rootLeash) {
        Animation[] anmations;
        // The light animations are chosen whenever loadLightScreenRotationAnimations is true;
        // otherwise the defaults are used. Either result can still be replaced by the fold
        // animations below.
        if (loadLightScreenRotationAnimations()) {
            anmations = mRotationAnimation.getLightScreenRotationAnimations(from, to, rootWidth,
                    rootHeight, changeFlags);
            // Consumes the one-shot request from loadLightScreenRotationForApp, so the next
            // rotation falls back to the defaults unless the request is set again or IS_LIGHTOS
            // holds.
            mLoadLightScreenRotation = false;
        } else {
            anmations = mRotationAnimation.getDefaultRotationAnimations(from, to, rootWidth,
                    rootHeight, changeFlags);
        }
        // Runs after the light branch, so mLoadLightScreenRotation is already cleared even when
        // the fold animations replace the light ones. Flip devices never reach the fold
        // animations.
        if (TransitionAnimationUtil.isFoldDevice() &&
                !TransitionAnimationUtil.isFlipDevice() && mFoldSwitchAnimation.buildFoldAnimIfNeed()) {
            anmations = mFoldSwitchAnimation.getDeviceFoldingRotationAnimations(from, to, rootWidth,
                    rootHeight, changeFlags);
        }
        return anmations;
    }

    public boolean hookScreenRotateBackColor(TransitionInfo.Change change) {
       // True on devices that are not a non-flip fold device and are not tablets. On non-flip fold
       // devices or tablets, true only when the change lacks FLAG_SHOW_WALLPAPER. For example, a
       // tablet with a wallpaper-showing change gives false.
       boolean modeChange = ((!TransitionAnimationUtil.isFoldDevice() ||
               TransitionAnimationUtil.isFlipDevice()) && !TransitionAnimationUtil.isTabletDevice())
               || !change.hasFlags(FLAG_SHOW_WALLPAPER);
       return modeChange;
    }

    public boolean hookScreenRotateBackColorAnimation(float[] mBackColorSurfaceVals,
            Animation animation, SurfaceControl mBackColorSurface, TransactionPool mTransactionPool) {
        // Delegates the animation of the back color surface to the rotation manager, using the
        // caller's pool to obtain transactions.
        return mRotationAnimation.startScreenRotateBackColorAnimation(mBackColorSurfaceVals,
                animation, mBackColorSurface, mTransactionPool);
    }

    // returns false when the recents transition start is cancelled
    public boolean hookStartRecentsTransiton(RecentsTransitionHandler.RecentsController controller,
            WindowContainerTransaction recentTaskChanges) {
        // When the manager cancels the start, recentTaskChanges is returned without the recents
        // mark.
        if (mTransitionAnimation.cancelStartRecentsTransition(controller, mTransitions)) {
            return false;
        }
        // Marks the transaction as belonging to a recents transition through a reflection helper,
        // before the caller submits it.
        OplusRemoteInterruptManager.ReflectionHelper.setRecentTransition(recentTaskChanges, true);
        return true;
    }

    public Animation hookTransitionAnimation(TransitionInfo info,
            @android.annotation.NonNull TransitionInfo.Change change, boolean isEnter,
            int displayW, int displayH) {
        // Each source is tried in a fixed priority order and the first non-null animation wins:
        // wsn switch, large screen switch, light compact window, compat mode, then the default.
        // The default's result is returned as it is.
        final boolean isTask = change.getTaskInfo() != null;
        final int type = info.getType();
        // enter is derived from the change mode and is separate from the caller's isEnter. The
        // compat and default paths receive both values.
        final boolean enter = TransitionUtil.isOpeningType(change.getMode());
        Animation a;
        if (mTransitionAnimation.isWsnSwitch(info.getType(), change)) {
            a = mTransitionAnimation.loadWsnTaskSwitchAnimation(type, enter);
            if (a != null) return a;
        }
        if (mTransitionAnimation.isLargeScreenTaskSwitch(type, change)) {
            a = mTransitionAnimation.loadLargeScreenTaskSwitchAnimation(type, enter);
            if (a != null) return a;
        }
        // load compact light os window
        if (mLightOSTransition != null) {
            // The light compact window animation depends only on the info's animation options and
            // enter, not on the change itself.
            a = mLightOSTransition.loadLightCompactWindowAnimation(info.getAnimationOptions(),
                    enter);
            if (a != null) return a;
        }
        if (mOplusCompatModeAnimationManager != null) {
            a = mOplusCompatModeAnimationManager.getOplusCompatModeAnimation(info, enter, isTask,
                    isEnter, displayW);
            if (a != null) return a;
        }
        // use default ANIMATION
        return mTransitionAnimation.getOplusDefaultTransition(info, change, enter, isEnter,
                displayW, displayH);
    }

    public SurfaceControl.Transaction hookTransitionFinish(TransitionInfo info,
            SurfaceControl.Transaction finishTransaction, TransitionInfo mInfo,
            WindowContainerTransaction wct, WindowOrganizer mOrganizer) {
        // The split stage coordinator gets to adjust finishTransaction first. This code assumes
        // that a non-null organizer is a ShellTaskOrganizer.
        if (mOrganizer != null
                && ((ShellTaskOrganizer)mOrganizer).getStageCoordinator() != null) {
            ((ShellTaskOrganizer)mOrganizer).getStageCoordinator().hookFinishTransactionOnFinish(info, finishTransaction);
        }
        // The interrupt manager may return a different transaction. When it does, that one
        // replaces the original and is returned; a null result keeps the original.
        SurfaceControl.Transaction finishT = mRemoteInterrupt.fixFinishTransaction(info,
                finishTransaction, mInfo, wct);
        if (finishT != null) {
            finishTransaction = finishT;
        }
        return finishTransaction;
    }

    public void hookTransitionFinishForFlexibleMinimize(Transitions.ActiveTransition activeTransition,
            SurfaceControl.Transaction finishTransaction) {
        // The active transition's own info is collected whatever its type. Merged transitions add
        // their info only for TRANSIT_OPEN or TRANSIT_TO_FRONT, and null entries are skipped.
        ArrayList<TransitionInfo> readyInfos = new ArrayList<>();
        if (activeTransition.mInfo != null) {
            readyInfos.add(activeTransition.mInfo);
        }
        if (activeTransition.mMerged != null) {
            for (Transitions.ActiveTransition active : activeTransition.mMerged) {
                if (active == null || active.mInfo == null) {
                    continue;
                }
                TransitionInfo info = active.mInfo;
                if (info != null && (info.getType() == TRANSIT_OPEN || info.getType() == TRANSIT_TO_FRONT)) {
                    readyInfos.add(active.mInfo);
                }
            }
        }
        SplitScreenController splitController = SplitToggleHelper.getInstance().peekDivider();
        // Nothing is adjusted when there is no split controller or no info was collected.
        if (splitController != null && !readyInfos.isEmpty()) {
            splitController.adjustChangeForFlexibleMinimizeIfNeed(activeTransition.mHandler,
                    readyInfos, finishTransaction);
        }
    }

    public boolean ignoreAbort(@android.annotation.NonNull TransitionInfo info) {
        return mTransitionAnimation.ignoreAbort(info);
    }

    public void init(Context context, Handler handler, DisplayController displayController,
            ShellExecutor mainExecutor, ShellExecutor animExecutor, TransactionPool pool) {
        mContext = context;
        mHandler = handler;
        mDisplayController = displayController;
        mTransactionPool = pool;
        // The listener is registered before the managers below exist. It reads them through the
        // static getters only when a configuration change arrives.
        initDisplayListener();
        mTransitionAnimation = new OplusTransitionAnimationManager(mContext);
        mRotationAnimation = new OplusRotationAnimationManager(context, mainExecutor, animExecutor);
        // Created only on light OS. Otherwise mLightOSTransition stays null, and
        // hookTransitionAnimation and the display listener null-check it.
        if (OplusLightOSTransition.IS_LIGHTOS) {
            mLightOSTransition = new OplusLightOSTransition(mContext);
        }
        mRemoteInterrupt = new OplusRemoteInterruptManager();
        mFlexibleTaskTransitionHandler = new FlexibleTaskTransitionHandler(mainExecutor,
                animExecutor, mTransactionPool, mContext, mTransitions);
        mFoldSwitchAnimation = new OplusFoldingSwitchAnimationManager(mContext, mainExecutor);
        // The observer is registered right away, so isDeviceFolded and the fold checks follow fold
        // state changes from this point on.
        mFoldSwitchAnimation.registerOplusFoldSwitchStateObserver();

        // Put in charge of Putt specific transitions.
        OnePuttTransitionHandler puttTransitionHandler = new OnePuttTransitionHandler(mainExecutor,
                animExecutor, mTransactionPool, mDisplayController);

        // Registers the putt handler with Transitions. This is one reason mTransitions must
        // already be set when init runs.
        mTransitions.addHandler(puttTransitionHandler);

        if (FlexibleWindowManager.getInstance().isSupportPocketStudio(mContext)) {
            mFlexibleWindowTransitionHandler = new FlexibleWindowTransitionHandler(mainExecutor,
                    animExecutor, mTransactionPool, mContext, mTransitions);
        }

        final FlexibleActivityTransitionHandler flexibleActivityTransitionHandler =
                new FlexibleActivityTransitionHandler(mainExecutor, animExecutor, mTransactionPool,
                        displayController, mContext);
        mTransitions.addHandler(flexibleActivityTransitionHandler);

        mFlexibleSubDisplayTransition = new FlexibleSubDisplayTransition(mContext);

        mOplusCompatModeAnimationManager = new OplusCompatModeAnimationManager(mContext);
        // The singleton interrupt manager receives the same Transitions instance this controller
        // registers handlers with.
        OplusInterruptTransitionManager.getInstance().init(mTransitions);
    }

    // determine whether the current device is in a folded state.
    public boolean isDeviceFolded() {
        return mFoldSwitchAnimation.getDeviceFolded();
    }

    public boolean isLightOSAppType(@NonNull TransitionInfo.Change change) {
        // Non-task changes and tasks without realActivity have no package, so they return false.
        ComponentName top = change.getTaskInfo() != null ? change.getTaskInfo().realActivity : null;
        if (top != null) {
            String topPkg = top.getPackageName();
            for (String sRestrictedPackage
                    : OplusTransitionAnimationManager.NO_BACKCOLOR_PACKAGE_IN_SCREEN_ROTATION) {
                // Uses exact string equality against the restricted list. A package whose name
                // only starts with a listed name does not match.
                if (sRestrictedPackage.equals(topPkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRemoteInterrupt() {
        // Returns false when called before init.
        return mRemoteInterrupt != null ? mRemoteInterrupt.isRemoteInterrupt() : false;
    }

    public boolean isWallpaperTransitionIntraClose(@android.annotation.NonNull TransitionInfo info) {
        return mTransitionAnimation.isWallpaperTransitionIntraClose(info);
    }

    // set when the next rotation should use the light screen rotation animations
    private boolean mLoadLightScreenRotation = false;

    // light screen rotation is used on light os or when requested for an app
    public boolean loadLightScreenRotationAnimations() {
        return OplusLightOSTransition.IS_LIGHTOS || mLoadLightScreenRotation;
    }

    public void loadLightScreenRotationForApp(@android.annotation.NonNull TransitionInfo info) {
        // Scans the changes from last to first. The first change that meets all three conditions
        // sets the flag and ends the scan. This method never clears the flag; only
        // hookRotationAnimation clears it.
        for (int i = info.getChanges().size() - 1; i >= 0; --i) {
            TransitionInfo.Change change = info.getChanges().get(i);
            // a change of a TRANSIT_CHANGE transition that rotates a listed app
            boolean isKeyguardDismiss = change.getMode() == TRANSIT_CHANGE
                    && info.getType() == TRANSIT_CHANGE;
            // For example, a start rotation of 0 and an end rotation of 1 pass this check, while
            // equal rotations never set the flag.
            boolean changeInHouseModeValid = change.getStartRotation() != change.getEndRotation();
            boolean lightOSAppType = isLightOSAppType(change);
            if (isKeyguardDismiss && changeInHouseModeValid && lightOSAppType) {
                mLoadLightScreenRotation = true;
                // there is no use to check others
                return;
            }
        }
    }

    public boolean matchCustomFilter(@android.annotation.NonNull TransitionInfo info) {
        return mTransitionAnimation.isCustomFilter(info);
    }

    public boolean matchRemoteFilter(@android.annotation.NonNull TransitionInfo info) {
        return mTransitionAnimation.matchRemoteFilter(info);
    }

    public void onAnimationStart() {
        mFoldSwitchAnimation.onAnimationStart();
    }

    public void registerReceiverForPkgRemoved(){
        mTransitionAnimation.registerReceiverForPkgRemoved();
    }

    public void releaseSurfaces(TransitionInfo info) {
        // A null info is ignored.
        if (info == null) {
            return;
        }
        for (int i = info.getChanges().size() - 1; i >= 0; i--) {
            final TransitionInfo.Change change = info.getChanges().get(i);
            // A leash is released only when it is flagged, still valid, belongs to a transition
            // whose raw type is below 1000, and either has no task or a fullscreen task. Changes
            // that fail any test keep their leash.
            if (change.hasFlags(FLAG_TRANSITION_FINISH_RELEASE)
                    && change.getLeash() != null
                    && change.getLeash().isValid()
                    && info.getType() < 1000
                    && (change.getTaskInfo() == null || (change.getTaskInfo() != null
                    && change.getTaskInfo().getWindowingMode() == WINDOWING_MODE_FULLSCREEN))) {
                // After this, the leash is invalid, so skipDefaultTransition's validity check
                // later skips any animation for it.
                change.getLeash().release();
            }
        }
    }

    public void setAlphaForCustom(@android.annotation.NonNull TransitionInfo info,
            @android.annotation.NonNull TransitionInfo.Change change,
            SurfaceControl.Transaction t, Animation anim) {
        mTransitionAnimation.setAlphaForCustom(info, change, t, anim);
    }

    public void setTransitions(Transitions transitions) {
        // Must be called before init, which registers handlers on this instance and passes it on
        // to other components.
        mTransitions = transitions;
    }

    public boolean shouldHideSurface(@android.annotation.NonNull TransitionInfo.Change change,
            int flags) {
        // The fold manager is passed along so that hide decisions can take fold state into
        // account.
        return mTransitionAnimation.shouldHideSurface(change, flags, mFoldSwitchAnimation);
    }

    public boolean shouldLoadCustomAnimation(TransitionInfo.AnimationOptions options, int changeFlags) {
        return TransitionAnimationUtil.shouldLoadCustomAnimation(options, changeFlags);
    }

    /**
     * Skip defaultTransition
     */
    public boolean skipDefaultTransition(TransitionInfo info, TransitionInfo.Change change) {
        TransitionLog.debug("load DefaultTransition, info.getType = "
                + WindowManager.transitTypeToString(info.getType())
                + ", info.flag = " + Integer.toHexString(info.getFlags())
                + ", isTask = " + (change.getTaskInfo() != null)
                + "\n-- change = " + change + " " + change.getFlags()
                + "\n-- animationoptions = " + info.getAnimationOptions()
        );
        // A released or missing leash is checked first, because the later checks assume the change
        // can still be animated.
        if (change.getLeash() == null || !change.getLeash().isValid()) {
            TransitionLog.w("skipDefaultTransition, leash has been released");
            return true;
        }
        if (mFoldSwitchAnimation.skipDefaultTransitionIfNeed(info, change)) {
            return true;
        }
        // When the flexible window handler exists, its answer is final, and the wallpaper rule
        // below is never evaluated.
        if (mFlexibleWindowTransitionHandler != null) {
            return mFlexibleWindowTransitionHandler.skipDefaultTransition(info, change);
        }
        // A TRANSIT_CHANGE change that shows wallpaper, with animation options present, is skipped
        // when any other non-CHANGE change that has flag bit 4 is closing.
        if (change.getMode() == TRANSIT_CHANGE
                && ((change.getFlags() & FLAG_SHOW_WALLPAPER) != 0)
                && (info.getAnimationOptions() != null)) {
            for (int j = info.getChanges().size() - 1; j >= 0; j--) {
                final TransitionInfo.Change otherChange = info.getChanges().get(j);
                if (otherChange.getMode() != TRANSIT_CHANGE
                        && otherChange.hasFlags(4)) {
                    if (TransitionUtil.isClosingType(otherChange.getMode())) {
                        TransitionLog.debug("skip TRANSIT_CHANGE "
                                + "and FLAG_SHOW_WALLPAPER animation ");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean skipFinishForSync(Transitions.TransitionHandler handler, TransitionInfo readyInfo) {
        // Track 10 is compared as a raw value and always skips, whatever the handler.
        if (readyInfo.getTrack() == 10) {
            TransitionLog.always("skipFinishForSync when interrupt track");
            return true;
        }

        // For a recents handler, a ready transition of type TRANSIT_TO_FRONT or TRANSIT_OPEN skips
        // the finish. Any other type falls through to false.
        if (handler != null && handler instanceof RecentsTransitionHandler) {
            if (readyInfo.getType() == TRANSIT_TO_FRONT || readyInfo.getType() == TRANSIT_OPEN) {
                TransitionLog.w("skipFinishForSync readyInfo.getType:" + readyInfo.getType());
                return true;
            }
        }
        return false;
    }

    private void initDisplayListener() {
        // One listener covers all displays. Each configuration change goes to the rotation manager
        // and, when present, the light manager. The animation manager receives the display id
        // together with the display controller.
        mDisplayController.addDisplayWindowListener(new DisplayController.OnDisplaysChangedListener() {

            @Override
            public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
                getRotationAnimation(OplusTransitionController.this).onConfigurationChanged(
                        newConfig);
                if (getLightOSTransition(OplusTransitionController.this) != null) {
                    getLightOSTransition(OplusTransitionController.this).onConfigurationChanged(
                            newConfig);
                }
                if (getTransitionAnimation(OplusTransitionController.this) != null) {
                    getTransitionAnimation(OplusTransitionController.this).onConfigurationChanged(
                            displayId, getDisplayController(OplusTransitionController.this));
                }
            }
        });
    }

}
