/*
 * Keeps one caption decoration per qualifying fullscreen task, keyed by task id, and creates,
 * relays out or closes it as task callbacks arrive, with shouldShowWindowDecor as the gate before
 * each create. Touches on a caption handle go through TouchEventListener: a long press builds the
 * shared drag positioner, handleCaptionThroughStatusBar drives it until UP or CANCEL, and a click
 * toggles the handle menu, whose actions run on the shell main executor. Lock-task mode, keyguard
 * and a settings-backed card state decide force hiding, and display rotation feeds
 * ScreenHoleHolder, which sets handle padding. Listeners are registered in onInit, which runs only
 * when the feature is enabled.
 */
package com.android.wm.shell.windowdecor;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.app.TaskStackListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewConfiguration;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.DisplayInsetsController;
import com.android.wm.shell.common.DisplayLayout;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.TaskStackListenerCallback;
import com.android.wm.shell.common.TaskStackListenerImpl;
import com.android.wm.shell.desktopmode.DesktopWallpaperActivity;
import com.android.wm.shell.fullscreen.FullscreenCaptionHandleMenu;
import com.android.wm.shell.fullscreen.FullscreenTaskDragPositioner;
import com.android.wm.shell.fullscreen.FullscreenTaskOperations;
import com.android.wm.shell.fullscreen.SmartMultiWindowStatisticHelper;
import com.android.wm.shell.shared.annotations.ShellBackgroundThread;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.sysui.KeyguardChangeListener;
import com.android.wm.shell.sysui.ShellController;
import com.android.wm.shell.sysui.ShellInit;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.Transitions;
import com.android.wm.shell.windowdecor.common.viewhost.WindowDecorViewHost;
import com.android.wm.shell.windowdecor.common.viewhost.WindowDecorViewHostSupplier;
import com.oplus.common.observer.AggregationSettingsObserver;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitremind.SplitRemindController;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitScreenAppConfig;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FullscreenTaskWindowDecorController {
    /**
     * Feature name checked once in the constructor with PackageManager.hasSystemFeature; when it
     * is absent, no switch observer is registered.
     */
    private static final String FEATURE_GEMINI_EXPERIENCE = "com.google.android.feature.GEMINI_EXPERIENCE";
    /**
     * Preference key holding how many times the single-split button has been highlighted;
     * shouldSingleSplitBtnHighLight reads and writes it.
     */
    private static final String PREFERENCE_SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT = "fullscreen_caption_single_split_high_light_show_cnt";
    private static final String TAG = "FullscreenTaskHandleController";
    private static final int WINDOWING_MODE_BRACKET = 115;
    /**
     * Read once when the class loads and defaults to true; fullscreenWindowDecorEnabled consults
     * it only after the device-type checks.
     */
    public static final boolean ENABLE_FULLSCREEN_WINDOW_DECOR = SystemProperties.getBoolean("debug.fullscreendecor.enable", true);
    /**
     * Written by updateGeminiEnable, including from ContentObserver callbacks, and shared by every
     * instance in the process; volatile makes each write visible to other threads.
     */
    public static volatile boolean sGeminiSwitchEnable = false;
    /**
     * When true, fullscreenWindowDecorEnabled returns false whatever the device type.
     */
    private static final boolean IS_LIGHT_OS = SystemProperties.getBoolean("ro.oplus.lightos", false);
    /**
     * -1 means the count has not been loaded yet. shouldSingleSplitBtnHighLight loads it on first
     * use and keeps it in memory, so later calls do not read preferences again.
     */
    private static int sSingleSplitHighLightCnt = -1;

    /**
     * Created only when the feature is present; see checkGeminiSwitchStatus.
     */
    private ContentObserver mGeminiObserver;
    private final ActivityManager mActivityManager;
    private final Context mContext;
    private final DisplayController mDisplayController;
    private final DisplayInsetsController mDisplayInsetsController;
    private final TaskStackListenerImpl mTaskStackListener;
    /**
     * Holds the last keyguard visibility and occlusion; createWindowDecoration reads both so a new
     * decoration starts with the current keyguard state.
     */
    private final InnerKeyguardChangeListener mKeyguardChangeListener;
    private final InputManager mInputManager;
    private final FullscreenTaskWindowDecoration.Factory mFullscreenWindowDecorFactory;
    /**
     * Reports whether the card state disables captions, and hides or restores the card around
     * handle menus and drags; its change callback reapplies force hiding to every decoration.
     */
    private final SystemUISeedlingCard mSystemUISeedlingCard;
    /**
     * Supplies the current hole rect, rotation and status bar height used by
     * calculateWindowDecorHandleViewBottomPadding.
     */
    private final ScreenHoleHolder mScreenHoleHolder;
    @ShellMainThread
    private final Handler mShellMainHandler;
    @ShellMainThread
    private final ShellExecutor mShellMainExecutor;
    @ShellBackgroundThread
    private final ShellExecutor mBgExecutor;
    private final ShellController mShellController;
    /**
     * Non-null only while a caption drag runs: a long press on a handle sets it and
     * handleCaptionThroughStatusBar clears it when the drag ends. All decorations share it, so
     * there is at most one drag, and onLongPress will not start another while it is set.
     */
    private FullscreenTaskDragPositioner mTaskDragPositioner;
    private final FullscreenTaskOperations mTaskOperations;
    private final ShellTaskOrganizer mTaskOrganizer;
    /**
     * True while the system is in any lock-task mode; the extra task stack listener writes it and
     * setWindowDecorForceHidden reads it.
     */
    private boolean mInLockTaskMode;
    /**
     * Token of the transition in flight. startTransition and updateTransition set it, and
     * finishTransition clears it only when the same token finishes; a long press starts no drag
     * while it is non-null.
     */
    private IBinder mTransition;
    /**
     * Set on ACTION_DOWN over a handle and cleared on UP or CANCEL. While it is true and a
     * positioner exists, task callbacks that bring up another task interrupt the drag.
     */
    private boolean mTransitionDragActive;
    private boolean mIsSupportGemini;
    /**
     * Cached result of fullscreenWindowDecorEnabled, taken in the constructor; onTaskAppeared,
     * onTaskInfoChanged and onTaskVanished do nothing when it is false.
     */
    private final boolean mFullscreenWindowDecorEnabled;
    private final WindowDecorViewHostSupplier<WindowDecorViewHost> mWindowDecorViewHostSupplier;
    private final Transitions mTransitions;
    /**
     * At most one decoration per task id; createWindowDecoration closes any previous one before it
     * puts the replacement.
     */
    private final SparseArray<FullscreenTaskWindowDecoration> mWindowDecorByTaskId;
    /**
     * Maximum number of times the single-split button is highlighted; the constructor sets it to
     * 3.
     */
    private final int SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT_MAX;

    /**
     * Listens only for lock-task mode changes; onInit registers it with the activity manager
     * service.
     */
    private final TaskStackListener mExtraTaskStackListener;

    /**
     * Builds the collaborators the decorations need and wires each state-change callback to rerun
     * setWindowDecorsForceHiddenIfNeed on the shell main executor. The init callback, and with it
     * all listener registration, is added only when the feature is enabled. The animation manager
     * registration and the feature check run in every case.
     */
    public FullscreenTaskWindowDecorController(Context context, @ShellMainThread Handler shellMainHandler, @ShellBackgroundThread ShellExecutor bgExecutor, ShellInit shellInit, ShellTaskOrganizer taskOrganizer, Transitions transitions, DisplayController displayController, ShellController shellController, DisplayInsetsController displayInsetsController, TaskStackListenerImpl taskStackListener, WindowDecorViewHostSupplier<WindowDecorViewHost> windowDecorViewHostSupplier) {
        SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT_MAX = 3;
        mInLockTaskMode = false;
        mWindowDecorByTaskId = new SparseArray<>();
        mFullscreenWindowDecorFactory = new FullscreenTaskWindowDecoration.Factory();
        mExtraTaskStackListener = new TaskStackListener() {
            @Override
            public void onLockTaskModeChanged(int mode) {
                // Any mode other than 0 (LOCK_TASK_MODE_NONE) counts as locked, so both locked and
                // pinned modes hide decorations.
                FullscreenTaskWindowDecorController.this.mInLockTaskMode = mode != 0;
                // The flag is written on the listener's thread, but the decorations are updated
                // only on the shell main executor.
                FullscreenTaskWindowDecorController.this.mShellMainExecutor.execute(() -> {
                    FullscreenTaskWindowDecorController.this.setWindowDecorsForceHiddenIfNeed();
                });
            }
        };
        this.mContext = context;
        this.mShellMainHandler = shellMainHandler;
        this.mShellMainExecutor = com.android.wm.shell.ShellMainThread.getExecutor();
        this.mBgExecutor = bgExecutor;
        this.mTaskOrganizer = taskOrganizer;
        this.mTransitions = transitions;
        this.mShellController = shellController;
        this.mDisplayController = displayController;
        this.mDisplayInsetsController = displayInsetsController;
        this.mTaskStackListener = taskStackListener;
        this.mTaskOperations = new FullscreenTaskOperations(taskOrganizer, transitions);
        this.mKeyguardChangeListener = new InnerKeyguardChangeListener(
                () -> this.mShellMainExecutor.execute(this::setWindowDecorsForceHiddenIfNeed));
        this.mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        this.mActivityManager = (ActivityManager) context.getSystemService(ActivityManager.class);
        this.mSystemUISeedlingCard = new SystemUISeedlingCard(context,
                () -> this.mShellMainExecutor.execute(this::setWindowDecorsForceHiddenIfNeed));
        this.mScreenHoleHolder = new ScreenHoleHolder();
        this.mWindowDecorViewHostSupplier = windowDecorViewHostSupplier;
        // Evaluated only once, so later changes to the device checks or the debug property take
        // effect only in a new controller.
        this.mFullscreenWindowDecorEnabled = fullscreenWindowDecorEnabled();
        if (this.mFullscreenWindowDecorEnabled) {
            shellInit.addInitCallback(this::onInit, this);
        }
        // Registers this controller with the animation manager singleton even when decorations are
        // disabled.
        AdaptiveSmoothShellAnimManager.getInstance().setFullscreenTaskWindowDecorController(this);
        this.mIsSupportGemini = context.getPackageManager().hasSystemFeature(FEATURE_GEMINI_EXPERIENCE);
        // Without the feature, sGeminiSwitchEnable keeps its false default, because no observer is
        // registered and updateGeminiEnable is not called.
        if (this.mIsSupportGemini) {
            checkGeminiSwitchStatus();
        }
    }

    /**
     * Returns the bottom padding that places the 26dp handle relative to the screen hole. In
     * rotation 0, with a hole below the top edge, the handle's center is aimed at the hole's
     * center: a 100px status bar, a 52px handle (26dp at density 2) and a hole centered at y 40
     * give 100 - 26 - 40 = 34. In other rotations, or when that result is negative (a hole
     * centered at y 90 gives -16), the handle is centered in the status bar instead: (100 - 52) /
     * 2 = 24.
     */
    private int calculateWindowDecorHandleViewBottomPadding() {
        int bottomPadding;
        Rect curHoleRect = this.mScreenHoleHolder.mCurHoleRect;
        int statusBarHeight = this.mScreenHoleHolder.mStatusBarHeight;
        int handleHeight = DividerUtils.dpToPx(26.0f, this.mContext.getResources());
        // centerY() > 0 rules out an empty hole rect, which ScreenHoleHolder keeps when the
        // property is empty or malformed and before the first rotation update.
        if (this.mScreenHoleHolder.mCurRotation == 0 && curHoleRect.centerY() > 0) {
            bottomPadding = (statusBarHeight - (handleHeight / 2)) - curHoleRect.centerY();
        } else {
            bottomPadding = -1;
        }
        // Without a usable hole position, center the handle in the status bar
        if (bottomPadding < 0) {
            bottomPadding = (statusBarHeight - handleHeight) / 2;
        }
        if (LogUtils.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("calculateWindowDecorHandleViewBottomPadding:");
            sb.append("mCurHoleRect=");
            sb.append(curHoleRect);
            sb.append("mStatusBarHeight=");
            sb.append(statusBarHeight);
            sb.append("bottomPadding=");
            sb.append(bottomPadding);
            Log.d(ScreenHoleHolder.TAG, sb.toString());
        }
        // The fallback is itself negative when the status bar is shorter than the handle, so the
        // result is clamped at 0.
        return Math.max(bottomPadding, 0);
    }

    /**
     * One observer watches three secure settings, and the flag is computed once right away, so it
     * is correct before any of them changes.
     */
    private void checkGeminiSwitchStatus() {
        this.mGeminiObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri, int flags) {
                super.onChange(selfChange, uri, flags);
                updateGeminiEnable();
            }
        };
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_mode"), false, this.mGeminiObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("circle_to_search_corner_assist_enable"), false, this.mGeminiObserver);
        this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("circle_to_search_corner_assist_enable_navi"), false, this.mGeminiObserver);
        updateGeminiEnable();
    }

    /**
     * Replaces the decoration for this task. It closes the old one, drops decorations whose tasks
     * the organizer no longer reports, and then creates and registers a new one. The listener,
     * keyguard state, force-hidden state and handle padding are set before the first relayout.
     * Both transactions go straight to relayout, and callers that pass one transaction twice apply
     * it themselves afterwards.
     */
    private void createWindowDecoration(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2, boolean indicatorTransitionRunning) {
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration != null) {
            // The old decoration is closed here, and the put below overwrites its map entry.
            fullscreenTaskWindowDecoration.close();
        }
        // getAllDecors returns a copy, so removing map entries inside this loop does not disturb
        // the iteration.
        List<FullscreenTaskWindowDecoration> allDecors = getAllDecors();
        if (!allDecors.isEmpty()) {
            for (FullscreenTaskWindowDecoration otherDecoration : allDecors) {
                ActivityManager.RunningTaskInfo otherTaskInfo = otherDecoration.mTaskInfo;
                if (otherTaskInfo != null) {
                    int otherTaskId = otherTaskInfo.taskId;
                    // A decoration is stale when it belongs to a different task and
                    // getRunningTaskInfo returns null for that task; it is closed and removed from
                    // the map.
                    if (runningTaskInfo.taskId != otherTaskId && this.mTaskOrganizer.getRunningTaskInfo(otherTaskId) == null) {
                        if (LogUtils.DEBUG) {
                            Log.d("createWindowDecoration", "find Decoration not with RunningTaskInfo, we need to close it. taskId = " + otherTaskId);
                        }
                        otherDecoration.close();
                        this.mWindowDecorByTaskId.remove(otherTaskId);
                    }
                }
            }
        }
        FullscreenTaskWindowDecoration windowDecoration = this.mFullscreenWindowDecorFactory.create(this.mContext, this.mDisplayController, this.mTaskOrganizer, runningTaskInfo, surfaceControl, this.mShellMainHandler, this.mBgExecutor, this.mWindowDecorViewHostSupplier);
        this.mWindowDecorByTaskId.put(runningTaskInfo.taskId, windowDecoration);
        // One listener serves as both the click and the touch listener for this task's caption. It
        // looks the decoration up by task id on every event rather than holding a reference to it.
        TouchEventListener touchEventListener = new TouchEventListener(runningTaskInfo);
        windowDecoration.setIndicatorTransitionRunning(indicatorTransitionRunning);
        windowDecoration.setCaptionListeners(touchEventListener, touchEventListener);
        windowDecoration.onKeyguardStateChanged(this.mKeyguardChangeListener.isKeyguardVisible(), this.mKeyguardChangeListener.mIsKeyguardOccluded);
        // Applies lock-task and card-based hiding at once; when the keyguard is showing and a drag
        // runs, this also tells the positioner that this task vanished.
        setWindowDecorForceHidden(windowDecoration);
        // The padding comes from the current hole state; later changes reach existing decorations
        // through onScreenHoleRectChanged.
        windowDecoration.setHandleViewBottomPadding(calculateWindowDecorHandleViewBottomPadding());
        windowDecoration.relayout(runningTaskInfo, transaction, transaction2, runningTaskInfo.isFocused);
    }

    /**
     * Closes and unregisters the task's decoration; a task without one is ignored, so repeated
     * calls do nothing more.
     */
    public void destroyWindowDecoration(ActivityManager.RunningTaskInfo runningTaskInfo) {
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration == null) {
            return;
        }
        fullscreenTaskWindowDecoration.close();
        this.mWindowDecorByTaskId.remove(runningTaskInfo.taskId);
    }

    /**
     * Decorations are off on light OS builds. Tablets follow the debug property alone, while other
     * devices must also be foldable and not a flip device. For example, a phone that is neither a
     * fold nor a tablet gets false whatever the property holds.
     */
    public static boolean fullscreenWindowDecorEnabled() {
        if (IS_LIGHT_OS) {
            return false;
        }
        return SplitToggleHelper.getInstance().isTabletDevice() ? ENABLE_FULLSCREEN_WINDOW_DECOR : SplitToggleHelper.getInstance().isFoldDevice() && !SplitToggleHelper.getInstance().isFlipDevice() && ENABLE_FULLSCREEN_WINDOW_DECOR;
    }

    /**
     * Copies the map into a list, from the highest index down, so callers can close or remove
     * entries while they iterate over the result; null values are skipped.
     */
    private List<FullscreenTaskWindowDecoration> getAllDecors() {
        ArrayList<FullscreenTaskWindowDecoration> arrayList = new ArrayList<>();
        for (int size = this.mWindowDecorByTaskId.size() - 1; size >= 0; size--) {
            FullscreenTaskWindowDecoration decoration = this.mWindowDecorByTaskId.valueAt(size);
            if (decoration != null) {
                arrayList.add(decoration);
            }
        }
        return arrayList;
    }

    /**
     * Reads an int from the default shared preferences and returns defaultValue when the key is
     * absent.
     */
    private int getIntSharedPreferences(String str, int defaultValue) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.mContext).getInt(str, defaultValue);
    }

    private List<FullscreenTaskWindowDecoration> getVisibleDecors() {
        ArrayList<FullscreenTaskWindowDecoration> arrayList = new ArrayList<>();
        for (int size = this.mWindowDecorByTaskId.size() - 1; size >= 0; size--) {
            FullscreenTaskWindowDecoration decoration = this.mWindowDecorByTaskId.valueAt(size);
            if (decoration != null && decoration.mTaskInfo.isVisible()) {
                arrayList.add(decoration);
            }
        }
        return arrayList;
    }

    /**
     * Drives a drag that began on the caption handle. ACTION_DOWN (0) marks a drag active on both
     * the controller and the decoration. MOVE (2) moves the positioner once a long press has
     * created one; before that, an active MOVE is passed to the status bar through
     * ReflectionHelper. UP (1) or CANCEL (3) ends an active drag, finishes the positioner and
     * shows the card again. Other actions are ignored.
     */
    private void handleCaptionThroughStatusBar(MotionEvent motionEvent, FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration) {
        FullscreenTaskDragPositioner dragPositioner;
        if (fullscreenTaskWindowDecoration == null) {
            // With no decoration, only UP or CANCEL clears the drag state. This stops a stale
            // positioner from surviving after the decoration has gone.
            if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
                if (this.mTaskDragPositioner != null) {
                    // The card is shown again only if a drag positioner was running.
                    this.mSystemUISeedlingCard.setSystemUISeedlingCardVisible(true);
                }
                this.mTaskDragPositioner = null;
                this.mTransitionDragActive = false;
                return;
            }
            return;
        }
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                // An UP or CANCEL with no active drag changes nothing, and the positioner field is
                // left as it is.
                if (this.mTransitionDragActive) {
                    this.mTransitionDragActive = false;
                    fullscreenTaskWindowDecoration.setDragActive(false);
                    // Kept in a local so onDragEnd reaches the positioner even though the field is
                    // cleared right after.
                    FullscreenTaskDragPositioner endingPositioner = this.mTaskDragPositioner;
                    if (endingPositioner != null) {
                        endingPositioner.onDragEnd(motionEvent);
                        this.mSystemUISeedlingCard.setSystemUISeedlingCardVisible(true);
                        this.mTaskDragPositioner = null;
                    }
                    return;
                }
                return;
            } else if (actionMasked != 2) {
                return;
            } else {
                // A MOVE reaches the positioner only after a long press has created it; until then
                // the event is passed to the status bar.
                if (this.mTransitionDragActive && (dragPositioner = this.mTaskDragPositioner) != null) {
                    dragPositioner.onDragMove(motionEvent);
                    return;
                } else if (this.mTransitionDragActive) {
                    ReflectionHelper.OplusSplitScreenManager_transferTouchToStatusBar();
                    return;
                } else {
                    return;
                }
            }
        }
        this.mTransitionDragActive = true;
        fullscreenTaskWindowDecoration.setDragActive(true);
    }

    /**
     * A smallest width of 600dp is the threshold; a null task counts as not large enough.
     */
    private static boolean isLargeEnough(ActivityManager.RunningTaskInfo runningTaskInfo) {
        return runningTaskInfo != null && runningTaskInfo.configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * Matches when the component's package is "com.android.launcher" or, with no component, when
     * the intent's package is; a null intent never matches.
     */
    private boolean isLauncher(Intent intent) {
        return (intent == null || intent.getComponent() == null) ? (intent == null || !"com.android.launcher".equals(intent.getPackage())) ? false : true : "com.android.launcher".equals(intent.getComponent().getPackageName());
    }

    /**
     * Runs once through ShellInit and only when the feature is enabled. It gives the display
     * controller to the observer singleton, then registers for keyguard changes, insets on this
     * context's display, display changes, task description changes and lock-task changes.
     */
    private void onInit() {
        DisplayConfigurationObserver.getInstance().setDisplayController(this.mDisplayController);
        this.mShellController.addKeyguardChangeListener(this.mKeyguardChangeListener);
        // Insets are observed only for the display this context belongs to, and
        // OnInsetsChangedListener also filters decorations by display id.
        this.mDisplayInsetsController.addInsetsChangedListener(this.mContext.getDisplayId(), new OnInsetsChangedListener());
        this.mDisplayController.addDisplayWindowListener(new OnDisplaysChangedListener());
        this.mTaskStackListener.addListener(new TaskStackListenerCallback() {
            @Override
            public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo runningTaskInfo) {
                FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
                if (fullscreenTaskWindowDecoration != null) {
                    fullscreenTaskWindowDecoration.onTaskDescriptionChanged(runningTaskInfo);
                }
            }
        });
        // The activity manager service is reached over binder. Any exception is swallowed, and
        // mInLockTaskMode then stays false.
        try {
            ActivityManager.getService().registerTaskStackListener(this.mExtraTaskStackListener);
        } catch (Exception unused) {
        }
    }

    /**
     * Computes the handle padding once and gives it to every decoration; with no decorations it
     * does nothing.
     */
    private void onScreenHoleRectChanged() {
        List<FullscreenTaskWindowDecoration> allDecors = getAllDecors();
        if (allDecors.isEmpty()) {
            return;
        }
        int calculateWindowDecorHandleViewBottomPadding = calculateWindowDecorHandleViewBottomPadding();
        for (FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration : allDecors) {
            fullscreenTaskWindowDecoration.setHandleViewBottomPadding(calculateWindowDecorHandleViewBottomPadding);
        }
    }

    /**
     * apply writes asynchronously, so the stored count may land after this call returns; the
     * in-memory counter already holds the new value.
     */
    private void putIntSharedPreferences(String str, int value) {
        SharedPreferences.Editor edit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.mContext).edit();
        edit.putInt(str, value);
        edit.apply();
    }

    /**
     * A decoration is force hidden while in lock-task mode or while the card state disables the
     * caption; otherwise the flag is cleared, so this call both hides and unhides. A null
     * decoration skips both steps.
     */
    private void setWindowDecorForceHidden(FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration) {
        if (fullscreenTaskWindowDecoration != null) {
            fullscreenTaskWindowDecoration.setForceHidden(this.mInLockTaskMode || this.mSystemUISeedlingCard.isSeedlingCardDisableCaption());
        }
        // With the keyguard visible, a running drag is told that this decoration's task vanished.
        if (this.mKeyguardChangeListener.isKeyguardVisible() && this.mTaskDragPositioner != null && fullscreenTaskWindowDecoration != null) {
            this.mTaskDragPositioner.onTaskVanished(fullscreenTaskWindowDecoration.mTaskInfo);
        }
    }

    /**
     * Reapplies force hiding to every decoration; the keyguard, lock-task and card callbacks all
     * post this to the shell main executor.
     */
    private void setWindowDecorsForceHiddenIfNeed() {
        List<FullscreenTaskWindowDecoration> allDecors = getAllDecors();
        if (allDecors.isEmpty()) {
            return;
        }
        for (FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration : allDecors) {
            setWindowDecorForceHidden(fullscreenTaskWindowDecoration);
        }
    }

    /**
     * The check made before each create or relayout. The task must be in windowing mode 1
     * (WINDOWING_MODE_FULLSCREEN) or 120, and none of the power-save, kids or zen modes may be on.
     * A task with a non-zero scenario shows a caption only when it is launched to fullscreen. It
     * also needs a top activity that is not on the disable list, must not be the wallpaper task,
     * must be of standard type on display 0, needs a smallest width of at least 600dp, and must
     * not be always on top.
     */
    private boolean shouldShowWindowDecor(ActivityManager.RunningTaskInfo runningTaskInfo) {
        boolean shouldShow = true;
        if (runningTaskInfo.getWindowingMode() != 1 && runningTaskInfo.getWindowingMode() != 120) {
            return false;
        }
        if (AggregationSettingsObserver.getInstance().inSuperPowerSaveMode()) {
            return false;
        }
        if (AggregationSettingsObserver.getInstance().inKidsMode()) {
            return false;
        }
        if (AggregationSettingsObserver.getInstance().inZenMode()) {
            return false;
        }
        boolean launchTaskToFullscreen = FlexibleUtils.getLaunchTaskToFullscreen(runningTaskInfo);
        // Example: a task with scenario 2 and launchTaskToFullscreen false gets no caption; with
        // launchTaskToFullscreen true it goes on to the remaining checks.
        if (TransitionAnimationUtil.getScenario(runningTaskInfo.getConfiguration()) != 0 && !launchTaskToFullscreen) {
            return false;
        }
        ComponentName topActivity = FlexibleUtils.getTopActivity(runningTaskInfo);
        if (topActivity != null && SplitScreenAppConfig.getInstance().inDisableFullscreenCaptionList(topActivity)) {
            return false;
        }
        // Activity type 1 is ACTIVITY_TYPE_STANDARD and display 0 is the default display, so home,
        // recents and secondary-display tasks are excluded.
        if (DesktopWallpaperActivity.isWallpaperTask(runningTaskInfo) || runningTaskInfo.getActivityType() != 1 || runningTaskInfo.displayId != 0 || !isLargeEnough(runningTaskInfo) || runningTaskInfo.configuration.windowConfiguration.isAlwaysOnTop()) {
            shouldShow = false;
        }
        return shouldShow;
    }

    /**
     * Passes the notice only to decorations whose task is visible; decorations without task info
     * are skipped.
     */
    public void notifyOpenTransitionCanBeCancel() {
        List<FullscreenTaskWindowDecoration> allDecors = getAllDecors();
        if (allDecors.isEmpty()) {
            return;
        }
        for (FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration : allDecors) {
            TaskInfo taskInfo = fullscreenTaskWindowDecoration.mTaskInfo;
            if (taskInfo != null && taskInfo.isVisible()) {
                fullscreenTaskWindowDecoration.notifyOpenTransitionCanBeCancel();
            }
        }
    }

    /**
     * Recomputes the static switch for the current user. In gestural navigation (navigation_mode
     * 2) the _navi key decides; in any other mode, including the unset value -1, the plain key
     * decides. Both keys default to 1, so a missing key counts as enabled: a user in gestural mode
     * with no key set gets true.
     */
    private void updateGeminiEnable() {
        if (!this.mIsSupportGemini) {
            sGeminiSwitchEnable = false;
            return;
        }
        boolean enabled = true;
        int currentUser = ActivityManager.getCurrentUser();
        boolean isInGesturalNavigation = Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "navigation_mode", -1, currentUser) == 2;
        if (isInGesturalNavigation) {
            sGeminiSwitchEnable = Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "circle_to_search_corner_assist_enable_navi", 1, currentUser) == 1;
        } else {
            if (Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "circle_to_search_corner_assist_enable", 1, currentUser) != 1) {
                enabled = false;
            }
            sGeminiSwitchEnable = enabled;
        }
        if (LogUtils.DEBUG) {
            Slog.d(TAG, "updateGeminiEnable user = " + currentUser + " isInGesturalNavigation = " + isInGesturalNavigation + " sGeminiSwitchEnable = " + sGeminiSwitchEnable);
        }
    }

    /**
     * Clears the in-flight token only if it is the one that finished; any other token leaves the
     * tracked transition in place.
     */
    public void finishTransition(IBinder iBinder) {
        if (this.mTransition == iBinder) {
            this.mTransition = null;
        }
    }

    /**
     * Ends the indicator-transition state that onTaskOpening, onToFronting, onToBacking and
     * onTaskClosing set; a task without a decoration is ignored.
     */
    public void onIndicatorTransitionFinished(ActivityManager.RunningTaskInfo runningTaskInfo) {
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration == null) {
            return;
        }
        fullscreenTaskWindowDecoration.setIndicatorTransitionRunning(false);
        fullscreenTaskWindowDecoration.onIndicatorTransitionFinished();
    }

    /**
     * Looks for the first change moving to back (mode 4, TRANSIT_TO_BACK) whose task is visible
     * and supports in-app split, and notifies that task's decoration. The scan stops at that
     * change even when it has no decoration; a null info is ignored.
     */
    public void onRecentAnimationStart(TransitionInfo transitionInfo) {
        if (transitionInfo == null) {
            return;
        }
        for (int i = 0; i < transitionInfo.getChanges().size(); i++) {
            TransitionInfo.Change change = transitionInfo.getChanges().get(i);
            if (change != null && change.getMode() == 4) {
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo != null && taskInfo.isVisible && FlexibleUtils.isTopSupportAppInnerSplit(taskInfo)) {
                    FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(taskInfo.taskId);
                    if (fullscreenTaskWindowDecoration != null) {
                        fullscreenTaskWindowDecoration.onRecentAnimationStart();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns true at most SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT_MAX times across process restarts,
     * because each true result is counted and stored. With a stored count of 2 the call returns
     * true and stores 3, and every later call returns false. Each true result uses up one of the
     * allowed highlights.
     */
    public boolean shouldSingleSplitBtnHighLight() {
        if (sSingleSplitHighLightCnt < 0) {
            sSingleSplitHighLightCnt = getIntSharedPreferences(PREFERENCE_SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT, 0);
        }
        if (this.SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT_MAX <= sSingleSplitHighLightCnt) {
            return false;
        }
        int i = sSingleSplitHighLightCnt + 1;
        sSingleSplitHighLightCnt = i;
        putIntSharedPreferences(PREFERENCE_SINGLE_SPLIT_BTN_HIGH_LIGHT_CNT, i);
        return true;
    }

    /**
     * Acts only when the feature is enabled and the clone-task check in FlexibleUtils accepts the
     * task. It then destroys, creates or relays out the decoration and applies its own transaction
     * at once.
     */
    public void onTaskAppeared(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl) {
        if (this.mFullscreenWindowDecorEnabled && runningTaskInfo != null && FlexibleUtils.isOplusCloneTask(runningTaskInfo)) {
            FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
            if (!shouldShowWindowDecor(runningTaskInfo)) {
                if (fullscreenTaskWindowDecoration != null) {
                    destroyWindowDecoration(runningTaskInfo);
                    return;
                }
                return;
            }
            // The same transaction is passed as both start and finish transaction and is applied
            // right after, so the layout takes effect immediately rather than with a transition.
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            if (fullscreenTaskWindowDecoration == null) {
                createWindowDecoration(runningTaskInfo, surfaceControl, transaction, transaction, false);
            } else {
                fullscreenTaskWindowDecoration.relayout(runningTaskInfo, transaction, transaction, runningTaskInfo.isFocused);
            }
            transaction.apply();
        }
    }

    /**
     * Interrupts a running drag when another visible, non-launcher task changes, then brings the
     * decoration in line with shouldShowWindowDecor. Unlike onTaskAppeared, it writes into the
     * caller's transactions and applies nothing itself.
     */
    public void onTaskChanging(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2) {
        FullscreenTaskDragPositioner fullscreenTaskDragPositioner;
        if (this.mTransitionDragActive && (fullscreenTaskDragPositioner = this.mTaskDragPositioner) != null && runningTaskInfo.taskId != fullscreenTaskDragPositioner.getDragTaskId() && runningTaskInfo.isVisible && !isLauncher(runningTaskInfo.baseIntent)) {
            this.mTaskDragPositioner.interruptDrag();
        }
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (!shouldShowWindowDecor(runningTaskInfo)) {
            if (fullscreenTaskWindowDecoration != null) {
                destroyWindowDecoration(runningTaskInfo);
                return;
            }
            return;
        }
        if (fullscreenTaskWindowDecoration == null) {
            createWindowDecoration(runningTaskInfo, surfaceControl, transaction, transaction2, false);
        } else {
            fullscreenTaskWindowDecoration.relayout(runningTaskInfo, transaction, transaction2, runningTaskInfo.isFocused);
        }
    }

    /**
     * Keeps the decoration while the task closes: the decoration is told the task is closing,
     * marked as in an indicator transition and relaid out into the given transactions. Removal is
     * left to onTaskVanished or destroyWindowDecoration.
     */
    public void onTaskClosing(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2) {
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration == null) {
            return;
        }
        fullscreenTaskWindowDecoration.onTaskClosing();
        fullscreenTaskWindowDecoration.setIndicatorTransitionRunning(true);
        fullscreenTaskWindowDecoration.relayout(runningTaskInfo, transaction, transaction2, runningTaskInfo.isFocused);
    }

    /**
     * runningTaskInfo is the previous info and runningTaskInfo2 the new one for the same task;
     * mismatched ids are ignored, and the new info must be non-null. The task is checked again
     * with shouldShowWindowDecor when the scenario changes, when its size crosses 600dp at
     * scenario 0, when the top activity enters or leaves the disable list, when the windowing mode
     * enters or leaves 115, or when the display changes. Otherwise the decoration only receives
     * the new info.
     */
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo runningTaskInfo, ActivityManager.RunningTaskInfo runningTaskInfo2) {
        if (this.mFullscreenWindowDecorEnabled && runningTaskInfo != null && runningTaskInfo2.taskId == runningTaskInfo.taskId) {
            FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo2.taskId);
            int scenario = TransitionAnimationUtil.getScenario(runningTaskInfo.getConfiguration());
            int scenario2 = TransitionAnimationUtil.getScenario(runningTaskInfo2.getConfiguration());
            boolean needsRecreate = scenario != scenario2;
            if (!needsRecreate) {
                // Example: scenario 0 before and after with smallest width going from 720dp to
                // 480dp flips isLargeEnough, so the task is checked again and its decoration is
                // destroyed.
                needsRecreate = scenario2 == 0 && isLargeEnough(runningTaskInfo) != isLargeEnough(runningTaskInfo2);
            }
            if (!needsRecreate) {
                ComponentName topActivity = FlexibleUtils.getTopActivity(runningTaskInfo);
                ComponentName topActivity2 = FlexibleUtils.getTopActivity(runningTaskInfo2);
                // Membership is compared only when both top activities are known; a change to or
                // from no top activity does not trigger this check.
                if (!(topActivity == null || topActivity2 == null)) {
                    if (SplitScreenAppConfig.getInstance().inDisableFullscreenCaptionList(topActivity) != SplitScreenAppConfig.getInstance().inDisableFullscreenCaptionList(topActivity2)) {
                        needsRecreate = true;
                    }
                }
            }
            int windowingMode = runningTaskInfo.getWindowingMode();
            int windowingMode2 = runningTaskInfo2.getWindowingMode();
            if (!needsRecreate) {
                // 115 is the WINDOWING_MODE_BRACKET value; a move between two other modes, such as
                // 1 and 120, does not force a new check here.
                needsRecreate = windowingMode != windowingMode2 && (windowingMode == 115 || windowingMode2 == 115);
            }
            int displayId = runningTaskInfo.getDisplayId();
            int displayId2 = runningTaskInfo2.getDisplayId();
            if (needsRecreate || displayId != displayId2) {
                if (!shouldShowWindowDecor(runningTaskInfo2)) {
                    if (fullscreenTaskWindowDecoration != null) {
                        destroyWindowDecoration(runningTaskInfo2);
                        return;
                    }
                    return;
                }
                // A fresh transaction that is applied right away, as in onTaskAppeared; the task
                // surface comes from the organizer because this callback carries none.
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                if (fullscreenTaskWindowDecoration == null) {
                    createWindowDecoration(runningTaskInfo2, this.mTaskOrganizer.getTaskSurface(runningTaskInfo2.taskId), transaction, transaction, false);
                } else {
                    fullscreenTaskWindowDecoration.relayout(runningTaskInfo2, transaction, transaction, runningTaskInfo2.isFocused);
                }
                transaction.apply();
            } else if (fullscreenTaskWindowDecoration != null) {
                // No change that affects whether the decoration is shown was found, so it gets the
                // new info through the single-argument relayout, without a transaction.
                fullscreenTaskWindowDecoration.relayout(runningTaskInfo2);
            }
            int oldTopRunningActivityHash = FlexibleUtils.getTopRunningActivityHash(runningTaskInfo);
            int newTopRunningActivityHash = FlexibleUtils.getTopRunningActivityHash(runningTaskInfo2);
            // When the top running activity changes, any open handle menu is closed.
            if (oldTopRunningActivityHash != newTopRunningActivityHash && fullscreenTaskWindowDecoration != null) {
                fullscreenTaskWindowDecoration.closeHandleMenu();
            }
        }
    }

    /**
     * Returns whether a decoration was created. A drag on another task is interrupted whatever
     * that task's visibility or package. The decoration starts in the indicator-transition state,
     * and createWindowDecoration closes any previous one for the task.
     */
    public boolean onTaskOpening(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2) {
        FullscreenTaskDragPositioner fullscreenTaskDragPositioner;
        if (this.mTransitionDragActive && (fullscreenTaskDragPositioner = this.mTaskDragPositioner) != null && runningTaskInfo.taskId != fullscreenTaskDragPositioner.getDragTaskId()) {
            this.mTaskDragPositioner.interruptDrag();
        }
        if (!shouldShowWindowDecor(runningTaskInfo)) {
            return false;
        }
        createWindowDecoration(runningTaskInfo, surfaceControl, transaction, transaction2, true);
        return true;
    }

    /**
     * Notifies the decoration, removes it and then lets a running drag react; the positioner gets
     * the info even when the task had no decoration.
     */
    public void onTaskVanished(ActivityManager.RunningTaskInfo runningTaskInfo) {
        FullscreenTaskDragPositioner fullscreenTaskDragPositioner;
        if (!this.mFullscreenWindowDecorEnabled) {
            return;
        }
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration != null) {
            fullscreenTaskWindowDecoration.onTaskVanished();
        }
        destroyWindowDecoration(runningTaskInfo);
        if ((fullscreenTaskDragPositioner = this.mTaskDragPositioner) != null) {
            fullscreenTaskDragPositioner.onTaskVanished(runningTaskInfo);
        }
    }

    /**
     * Touches only tasks that already have a decoration. The decoration is kept, marked as in an
     * indicator transition and relaid out, and shouldShowWindowDecor is not consulted.
     */
    public void onToBacking(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2) {
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (fullscreenTaskWindowDecoration != null) {
            fullscreenTaskWindowDecoration.setIndicatorTransitionRunning(true);
            fullscreenTaskWindowDecoration.relayout(runningTaskInfo, transaction, transaction2, runningTaskInfo.isFocused);
        }
    }

    /**
     * Same flow as onTaskChanging, except that the decoration, new or existing, is put into the
     * indicator-transition state.
     */
    public void onToFronting(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl surfaceControl, SurfaceControl.Transaction transaction, SurfaceControl.Transaction transaction2) {
        FullscreenTaskDragPositioner fullscreenTaskDragPositioner;
        if (this.mTransitionDragActive && (fullscreenTaskDragPositioner = this.mTaskDragPositioner) != null && runningTaskInfo.taskId != fullscreenTaskDragPositioner.getDragTaskId() && runningTaskInfo.isVisible && !isLauncher(runningTaskInfo.baseIntent)) {
            this.mTaskDragPositioner.interruptDrag();
        }
        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = this.mWindowDecorByTaskId.get(runningTaskInfo.taskId);
        if (!shouldShowWindowDecor(runningTaskInfo)) {
            if (fullscreenTaskWindowDecoration != null) {
                destroyWindowDecoration(runningTaskInfo);
                return;
            }
            return;
        }
        if (fullscreenTaskWindowDecoration == null) {
            createWindowDecoration(runningTaskInfo, surfaceControl, transaction, transaction2, true);
        } else {
            fullscreenTaskWindowDecoration.setIndicatorTransitionRunning(true);
            fullscreenTaskWindowDecoration.relayout(runningTaskInfo, transaction, transaction2, runningTaskInfo.isFocused);
        }
    }

    /**
     * Tracks only display 0 and refreshes the screen hole data when that display is added or its
     * configuration changes.
     */
    public class OnDisplaysChangedListener implements DisplayController.OnDisplaysChangedListener {
        private OnDisplaysChangedListener() {
        }

        private void updateScreenHoleHolder() {
            // Layout of the default display; a null layout leaves the hole state unchanged.
            DisplayLayout displayLayout = FullscreenTaskWindowDecorController.this.mDisplayController.getDisplayLayout(0);
            if (displayLayout != null) {
                FullscreenTaskWindowDecorController.this.mScreenHoleHolder.updateScreenHoleRect(displayLayout.rotation(), displayLayout.width(), displayLayout.height());
            }
        }

        @Override
        public void onDisplayAdded(int displayId) {
            if (displayId != 0) {
                return;
            }
            updateScreenHoleHolder();
        }

        @Override
        public void onDisplayConfigurationChanged(int displayId, Configuration configuration) {
            if (displayId != 0) {
                return;
            }
            updateScreenHoleHolder();
        }
    }

    /**
     * Maps the hole rect, given in natural orientation, into the current rotation and keeps the
     * status bar height; both feed calculateWindowDecorHandleViewBottomPadding.
     */
    public class ScreenHoleHolder {
        private static final String RO_OPLUS_SCREEN_HOLE_POSITION = "ro.oplus.display.screenhole.positon";
        private static final String TAG = "ScreenHoleHolder";
        /**
         * -1 makes the first updateScreenHoleRect call compute, whatever rotation it receives.
         */
        private int mCurRotation = -1;
        private int mStatusBarHeight = 0;
        private final Rect mCurHoleRect = new Rect();
        /**
         * Parsed once when the holder is built; an empty or malformed property gives an empty
         * rect.
         */
        private final Rect mNatureHoleRect = parseScreenHoleRegion(SystemProperties.get(RO_OPLUS_SCREEN_HOLE_POSITION, "").strip());

        ScreenHoleHolder() {
        }

        /**
         * Splits on commas or colons and accepts exactly four integers as left, top, right,
         * bottom: "10,20:30,40" gives Rect(10, 20, 30, 40). Any other count, or a value that is
         * not a number, leaves the rect empty.
         */
        private Rect parseScreenHoleRegion(String str) {
            Rect rect = new Rect();
            if (TextUtils.isEmpty(str)) {
                return rect;
            }
            String[] split = str.split("[,:]");
            if (split != null) {
                try {
                    if (split.length == 4) {
                        rect.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
                    }
                } catch (NumberFormatException e) {
                    Slog.d(TAG, "NumberFormatException " + str);
                }
            }
            return rect;
        }

        /**
         * Recomputes only when the rotation differs from the last one, so a configuration change
         * at the same rotation keeps the old status bar height and hole rect. The height comes
         * from the platform dimen status_bar_height. After the mapping, every decoration gets new
         * handle padding.
         */
        public void updateScreenHoleRect(int rotation, int width, int height) {
            if (this.mCurRotation == rotation) {
                return;
            }
            this.mCurRotation = rotation;
            int dimensionPixelSize = FullscreenTaskWindowDecorController.this.mContext.getResources().getDimensionPixelSize(FullscreenTaskWindowDecorController.this.mContext.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            this.mStatusBarHeight = dimensionPixelSize;
            Rect rect = this.mNatureHoleRect;
            int left = rect.left;
            int top = rect.top;
            int right = rect.right;
            int bottom = rect.bottom;
            // Rotation values 0 to 3 are Surface.ROTATION_0 to ROTATION_270, and width and height
            // describe the rotated display. For rotation 1, a natural hole (100, 20, 140, 60) with
            // height 2000 becomes (20, 1860, 60, 1900). Any other value keeps the previous rect.
            int curRotation = this.mCurRotation;
            // Map the hole from natural orientation into the current rotation
            if (curRotation != 0) {
                if (curRotation == 1) {
                    this.mCurHoleRect.set(top, height - right, bottom, height - left);
                } else if (curRotation == 2) {
                    this.mCurHoleRect.set(width - right, height - bottom, width - left, height - top);
                } else if (curRotation == 3) {
                    this.mCurHoleRect.set(width - bottom, left, width - top, right);
                }
            } else {
                this.mCurHoleRect.set(left, top, right, bottom);
            }
            FullscreenTaskWindowDecorController.this.onScreenHoleRectChanged();
        }
    }

    /**
     * Passes insets changes to decorations whose task is on the reporting display.
     */
    public class OnInsetsChangedListener implements DisplayInsetsController.OnInsetsChangedListener {
        private OnInsetsChangedListener() {
        }

        @Override
        public void insetsChanged(int displayId, InsetsState insetsState) {
            for (int size = FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.size() - 1; size >= 0; size--) {
                FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.valueAt(size);
                if (fullscreenTaskWindowDecoration != null && fullscreenTaskWindowDecoration.mTaskInfo.displayId == displayId) {
                    fullscreenTaskWindowDecoration.onInsetsStateChanged(insetsState);
                }
            }
        }
    }

    /**
     * Reads the card state from a global setting that holds JSON, and calls the card provider to
     * hide or restore the card. The change callback passed to the constructor runs after each
     * parse.
     */
    public static class SystemUISeedlingCard {
        private static final String EXTRA_KEY_COLLAPSE_PANEL = "collapsePanel";
        private static final String EXTRA_KEY_HIDE_CAPSULE = "hideCapsule";
        private static final String KEY_CAPSULE_EXPAND = "curState";
        private static final String KEY_DISABLE_FULLSCREEN_CAPTION = "enable";
        private static final String METHOD_SET_SEEDLING_CARD_VISIBLE = "transfer_to_fluid";
        private static final String SYSTEM_UI_SEEDLING_CARD = "statusbar_input_transfer";
        private static final String SYSTEM_UI_SEEDLING_CARD_AUTHORITY = "com.oplus.card.server.systemui.provider";
        /**
         * True when the JSON "enable" field is "0"; setWindowDecorForceHidden reads it.
         */
        private boolean mDisableFullscreenCaption;
        /**
         * Records whether this class hid the card, so a later show request is sent only to undo
         * that hide.
         */
        private final AtomicBoolean mHideSeedlingCard = new AtomicBoolean(false);
        /**
         * True when the "curState" field is "21", "31" or "1"; a hide request is sent only then.
         */
        private boolean mIsCapsuleExpand;
        private final Context mContext;

        /**
         * Sends one provider call in which collapsePanel and hideCapsule are both the inverse of
         * visible; any exception from the call is caught and dropped.
         */
        private void callSetSeedlingCardVisible(boolean visible) {
            try {
                Bundle bundle = new Bundle(2);
                boolean hideCapsule = false;
                bundle.putBoolean(EXTRA_KEY_COLLAPSE_PANEL, !visible);
                if (!visible) {
                    hideCapsule = true;
                }
                bundle.putBoolean(EXTRA_KEY_HIDE_CAPSULE, hideCapsule);
                this.mContext.getContentResolver().call(SYSTEM_UI_SEEDLING_CARD_AUTHORITY, METHOD_SET_SEEDLING_CARD_VISIBLE, "", bundle);
            } catch (Exception unused) {
            }
        }

        /**
         * Registers the observer first, then parses the current value once so the flags are set
         * before the first change.
         */
        public SystemUISeedlingCard(Context context, Runnable runnable) {
            this.mContext = context;
            ContentObserver contentObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri, int flags) {
                    super.onChange(selfChange, uri, flags);
                    updateSeedlingCardState(mContext);
                    Runnable runnable2 = runnable;
                    if (runnable2 != null) {
                        runnable2.run();
                    }
                }
            };
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(SYSTEM_UI_SEEDLING_CARD), false, contentObserver);
            updateSeedlingCardState(context);
        }

        /**
         * An empty or missing value leaves the previous flags unchanged. A missing "enable" field
         * defaults to "1", so the caption is not disabled, and a missing "curState" defaults to
         * "-1", which counts as collapsed. Malformed JSON is caught and also leaves the flags
         * unchanged.
         */
        private void updateSeedlingCardState(Context context) {
            String seedlingCardState = Settings.Global.getString(context.getContentResolver(), SYSTEM_UI_SEEDLING_CARD);
            if (LogUtils.DEBUG) {
                Log.d("SystemUISeedlingCard", "on seedlingCardState changed:" + seedlingCardState);
            }
            if (TextUtils.isEmpty(seedlingCardState)) {
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(seedlingCardState);
                this.mDisableFullscreenCaption = "0".equals(jSONObject.optString(KEY_DISABLE_FULLSCREEN_CAPTION, "1"));
                String optString = jSONObject.optString(KEY_CAPSULE_EXPAND, "-1");
                this.mIsCapsuleExpand = "21".equals(optString) || "31".equals(optString) || "1".equals(optString);
            } catch (Exception unused) {
            }
        }

        public boolean isSeedlingCardDisableCaption() {
            return this.mDisableFullscreenCaption;
        }

        /**
         * A show request does nothing unless this class hid the card, and a hide request does
         * nothing unless the capsule is expanded. For example, a long press with a collapsed
         * capsule sends no hide, and the drag end that follows sends no show. The provider call
         * runs on the shell background executor.
         */
        public void setSystemUISeedlingCardVisible(boolean visible) {
            if (visible) {
                if (!this.mHideSeedlingCard.get()) {
                    return;
                }
                this.mHideSeedlingCard.set(false);
            } else if (!this.mIsCapsuleExpand) {
                return;
            } else {
                this.mHideSeedlingCard.set(true);
            }
            if (LogUtils.DEBUG) {
                Log.d("SystemUISeedlingCard", "setSystemUISeedlingCardVisible:" + visible);
            }
            com.android.wm.shell.ShellBackgroundThread.getExecutor().execute(() -> callSetSeedlingCardVisible(visible));
        }
    }

    /**
     * Caption listener for one task. Handle touches go to a GestureDetector for long press and to
     * a DragDetector that calls back into handleMotionEvent, and clicks toggle the handle menu.
     * mIsDragging is shared by these paths, so a click that ends a drag is swallowed.
     */
    public class TouchEventListener implements View.OnClickListener, View.OnTouchListener, DragDetector.MotionEventHandler {
        private boolean mIsDragging;
        private final DragDetector mDragDetector;
        private final GestureDetector mGestureDetector;
        private final int mTaskId;

        TouchEventListener(ActivityManager.RunningTaskInfo runningTaskInfo) {
            this.mTaskId = runningTaskInfo.taskId;
            // DragDetector gets a hold of 0 ms and the platform touch slop.
            this.mDragDetector = new DragDetector(this, 0L, ViewConfiguration.get(FullscreenTaskWindowDecorController.this.mContext).getScaledTouchSlop());
            this.mGestureDetector = new GestureDetector(FullscreenTaskWindowDecorController.this.mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    // A long press starts a drag only when no positioner exists, so a second
                    // handle cannot start a parallel drag.
                    if (FullscreenTaskWindowDecorController.this.mTaskDragPositioner == null) {
                        FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.get(TouchEventListener.this.mTaskId);
                        // No drag starts while the decoration is gone or a transition is tracked
                        // in mTransition; the refusal is logged.
                        if (fullscreenTaskWindowDecoration == null || FullscreenTaskWindowDecorController.this.mTransition != null) {
                            Log.w(FullscreenTaskWindowDecorController.TAG, "invalid status decoration:" + fullscreenTaskWindowDecoration + " transition:" + FullscreenTaskWindowDecorController.this.mTransition);
                            return;
                        }
                        // mIsDragging is set before the menu closes, so onHandleMenuClosed, if it
                        // runs, sees a drag and leaves the card hidden; the following click is
                        // also ignored.
                        TouchEventListener.this.mIsDragging = true;
                        fullscreenTaskWindowDecoration.closeHandleMenu();
                        FullscreenTaskWindowDecorController.this.mTaskDragPositioner = new FullscreenTaskDragPositioner(FullscreenTaskWindowDecorController.this.mContext, fullscreenTaskWindowDecoration.mTaskInfo, fullscreenTaskWindowDecoration.mTaskSurface, FullscreenTaskWindowDecorController.this.mTaskOrganizer);
                        FullscreenTaskWindowDecorController.this.mTaskDragPositioner.onDragStart(motionEvent, true);
                        FullscreenTaskWindowDecorController.this.mSystemUISeedlingCard.setSystemUISeedlingCardVisible(false);
                    }
                }
            });
        }

        /**
         * Reorders the task to the top only when it is not focused; a focused task needs no
         * transaction.
         */
        private void moveTaskToFront(ActivityManager.RunningTaskInfo runningTaskInfo) {
            if (!runningTaskInfo.isFocused) {
                WindowContainerTransaction windowContainerTransaction = new WindowContainerTransaction();
                windowContainerTransaction.reorder(runningTaskInfo.token, true);
                FullscreenTaskWindowDecorController.this.mTaskOrganizer.applyTransaction(windowContainerTransaction);
            }
        }

        /**
         * DOWN, UP and CANCEL clear the flag and MOVE sets it, so any move over the handle counts
         * as dragging until the next DOWN, UP or CANCEL.
         */
        private void updateDragStatus(int action) {
            if (action == 0 || action == 1 || action == 3) {
                this.mIsDragging = false;
            } else if (action == 2) {
                this.mIsDragging = true;
            }
        }

        /**
         * Handles only the caption handle. It returns the drag state from before this event, so an
         * event not preceded by a move or a long press reports not consumed; updateDragStatus then
         * records this event.
         */
        @Override
        public boolean handleMotionEvent(View view, MotionEvent motionEvent) {
            if (view == null) {
                return false;
            }
            FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.get(this.mTaskId);
            if (view.getId() != R.id.caption_handle) {
                return false;
            }
            boolean wasDragging = this.mIsDragging;
            FullscreenTaskWindowDecorController.this.handleCaptionThroughStatusBar(motionEvent, fullscreenTaskWindowDecoration);
            updateDragStatus(motionEvent.getActionMasked());
            return wasDragging;
        }

        /**
         * Toggles the handle menu for this task's caption handle; clicks on other views do
         * nothing.
         */
        @Override
        public void onClick(View view) {
            // A click that arrives after a drag is consumed here only to clear the flag.
            if (this.mIsDragging) {
                this.mIsDragging = false;
                return;
            }
            FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.get(this.mTaskId);
            if (fullscreenTaskWindowDecoration == null) {
                return;
            }
            if (fullscreenTaskWindowDecoration.isTaskIndicatorDragging()) {
                Slog.d(FullscreenTaskWindowDecorController.TAG, "Task Indicator is dragging");
                return;
            }
            int id = view.getId();
            if (id == R.id.caption_handle) {
                // For an unfocused task, the menu opens only if no task was last focused or the
                // last focused task's scenario is 1.
                if (!fullscreenTaskWindowDecoration.mTaskInfo.isFocused) {
                    ActivityManager.RunningTaskInfo lastFocusedTaskInfo = FullscreenTaskWindowDecorController.this.mTaskOrganizer.getLastFocusedTaskInfo();
                    if (lastFocusedTaskInfo != null && TransitionAnimationUtil.getScenario(lastFocusedTaskInfo.getConfiguration()) != 1) {
                        return;
                    }
                }
                // The menu opens when none is shown and closes when one is shown, but only while
                // no drag runs; during a drag, clicks do nothing.
                if (!fullscreenTaskWindowDecoration.isHandleMenuActive() && FullscreenTaskWindowDecorController.this.mTaskDragPositioner == null) {
                    // The policy decides which buttons are enabled or shown, each checked against
                    // the task info the decoration holds.
                    fullscreenTaskWindowDecoration.createHandleMenu(new FullscreenCaptionHandleMenu.MenuPolicy() {

                        @Override
                        public boolean shouldEnableFreeformBtn() {
                            return FlexibleUtils.isSupportFreeform(fullscreenTaskWindowDecoration.mTaskInfo, fullscreenTaskWindowDecoration.mTaskInfo.userId, null);
                        }

                        @Override
                        public boolean shouldEnableSplitscreenBtn() {
                            // Split screen needs multi-window support for the task and no
                            // split-screen restriction from the customize restriction manager.
                            return FlexibleWindowManager.getInstance().isPocketStudioMultiWindowSupported(fullscreenTaskWindowDecoration.mTaskInfo)
                                    && !OplusCustomizeRestrictionManager.getInstance(FullscreenTaskWindowDecorController.this.mContext).getSplitScreenDisable(null);
                        }

                        @Override
                        public boolean shouldShowSingleSplitBtn() {
                            return FlexibleUtils.isTopSupportAppInnerSplit(fullscreenTaskWindowDecoration.mTaskInfo);
                        }

                        @Override
                        public boolean shouldSingleSplitBtnHighLight() {
                            // Delegates to the controller, so each time the menu asks, one of the
                            // limited highlights may be used up.
                            return FullscreenTaskWindowDecorController.this.shouldSingleSplitBtnHighLight();
                        }
                    }, new FullscreenCaptionHandleMenu.MenuHandler() {
                        // Each button posts its task operation to the shell main executor and
                        // records its statistics event immediately.
                        @Override
                        public void onFreeformBtnClick(int taskId) {
                            FullscreenTaskWindowDecorController.this.mShellMainExecutor.execute(() -> {
                                FullscreenTaskWindowDecorController.this.mTaskOperations.moveTaskToFreeform(taskId);
                            });
                            SmartMultiWindowStatisticHelper.eventTrackingFullWindowBarMenu(FullscreenTaskWindowDecorController.this.mContext, "FloatingWindow");
                        }

                        @Override
                        public void onSplitScreenBtnClick(int taskId) {
                            FullscreenTaskWindowDecorController.this.mShellMainExecutor.execute(() -> {
                                FullscreenTaskWindowDecorController.this.mTaskOperations.moveTaskToSplitScreen(taskId);
                            });
                            SmartMultiWindowStatisticHelper.eventTrackingFullWindowBarMenu(FullscreenTaskWindowDecorController.this.mContext, "SplitView");
                        }

                        @Override
                        public void onSingleSplitBtnClick(int taskId) {
                            FullscreenTaskWindowDecorController.this.mShellMainExecutor.execute(() -> {
                                FullscreenTaskWindowDecorController.this.mTaskOperations.requestToAppInnerSplit(taskId);
                            });
                            SmartMultiWindowStatisticHelper.eventTrackingFullWindowBarMenu(FullscreenTaskWindowDecorController.this.mContext, "In-appSplitView");
                            SmartMultiWindowStatisticHelper.eventTrackingInsideAppPs(FullscreenTaskWindowDecorController.this.mContext, fullscreenTaskWindowDecoration.mTaskInfo.topActivity);
                        }

                        @Override
                        public void onCloseBtnClick(int taskId) {
                            FullscreenTaskWindowDecorController.this.mShellMainExecutor.execute(() -> {
                                FullscreenTaskWindowDecorController.this.mTaskOperations.closeTask(taskId);
                            });
                            SmartMultiWindowStatisticHelper.eventTrackingFullWindowBarMenu(FullscreenTaskWindowDecorController.this.mContext, "Close");
                        }

                        @Override
                        public void onHandleMenuOpened() {
                            // Opening the menu removes any pending split recommendation and hides
                            // the card.
                            SplitRemindController.getInstance().removeSplitRecommendation(null, "menu_show");
                            FullscreenTaskWindowDecorController.this.mSystemUISeedlingCard.setSystemUISeedlingCardVisible(false);
                        }

                        @Override
                        public void onHandleMenuClosed() {
                            // While a drag runs the card stays hidden, and the drag end restores
                            // it.
                            if (!TouchEventListener.this.mIsDragging) {
                                FullscreenTaskWindowDecorController.this.mSystemUISeedlingCard.setSystemUISeedlingCardVisible(true);
                            }
                        }

                    });
                } else if (fullscreenTaskWindowDecoration.isHandleMenuActive() && FullscreenTaskWindowDecorController.this.mTaskDragPositioner == null) {
                    fullscreenTaskWindowDecoration.closeHandleMenu();
                }
            }
        }

        /**
         * Handles touches on the caption handle only. If the decoration is gone, the event still
         * goes to handleCaptionThroughStatusBar with null so that an UP or CANCEL clears drag
         * state. When no drag runs, an unfocused task accepts touches only if no task was last
         * focused, or if the last focused one is always on top or a flexible task with a caption.
         * ACTION_DOWN brings the task to front, each accepted event feeds the long-press detector,
         * and DragDetector's result is returned.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration;
            if (view.getId() != R.id.caption_handle || (fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.get(this.mTaskId)) == null) {
                if (view.getId() == R.id.caption_handle) {
                    FullscreenTaskWindowDecorController.this.handleCaptionThroughStatusBar(motionEvent, null);
                    updateDragStatus(motionEvent.getActionMasked());
                }
                return false;
            }
            // Handle touches are ignored while the task indicator is dragging.
            if (fullscreenTaskWindowDecoration.isTaskIndicatorDragging()) {
                Slog.d(FullscreenTaskWindowDecorController.TAG, "Task Indicator is dragging");
                return false;
            }
            if (!fullscreenTaskWindowDecoration.mTaskInfo.isFocused && !this.mIsDragging) {
                ActivityManager.RunningTaskInfo lastFocusedTaskInfo = FullscreenTaskWindowDecorController.this.mTaskOrganizer.getLastFocusedTaskInfo();
                if (lastFocusedTaskInfo != null && !lastFocusedTaskInfo.configuration.windowConfiguration.isAlwaysOnTop() && !FlexibleUtils.isFlexibleTaskAndHasCaption(lastFocusedTaskInfo)) {
                    return false;
                }
            }
            if (motionEvent.getActionMasked() == 0) {
                moveTaskToFront(fullscreenTaskWindowDecoration.mTaskInfo);
            }
            this.mGestureDetector.onTouchEvent(motionEvent);
            return this.mDragDetector.onMotionEvent(view, motionEvent);
        }
    }

    /**
     * Records the transition token; long-press drags are refused until finishTransition receives
     * the same token.
     */
    public void startTransition(IBinder iBinder) {
        this.mTransition = iBinder;
    }

    /**
     * Replaces the tracked token with the new one whether or not the first argument matches it.
     */
    public void updateTransition(IBinder iBinder, IBinder iBinder2) {
        this.mTransition = iBinder2;
    }

    /**
     * Keeps the latest keyguard state for new decorations, passes it to the existing ones and then
     * runs the change callback, which reapplies force hiding on the main executor.
     */
    public class InnerKeyguardChangeListener implements KeyguardChangeListener {
        private boolean mIsKeyguardOccluded;
        private boolean mIsKeyguardVisible;
        private Runnable mOnChanged;

        public InnerKeyguardChangeListener(Runnable runnable) {
            this.mOnChanged = runnable;
        }

        public boolean isKeyguardVisible() {
            return this.mIsKeyguardVisible;
        }

        /**
         * True only when the keyguard is both visible and occluded.
         */
        public boolean isKeyguardVisibleAndOccluded() {
            return this.mIsKeyguardVisible && this.mIsKeyguardOccluded;
        }

        @Override
        public void onKeyguardVisibilityChanged(boolean visible, boolean occluded, boolean animatingDismiss) {
            this.mIsKeyguardVisible = visible;
            this.mIsKeyguardOccluded = occluded;
            // Walks the live map from the highest index down; nothing is removed during the loop.
            for (int size = FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.size() - 1; size >= 0; size--) {
                FullscreenTaskWindowDecoration fullscreenTaskWindowDecoration = (FullscreenTaskWindowDecoration) FullscreenTaskWindowDecorController.this.mWindowDecorByTaskId.valueAt(size);
                if (fullscreenTaskWindowDecoration != null) {
                    fullscreenTaskWindowDecoration.onKeyguardStateChanged(visible, occluded);
                }
            }
            if (this.mOnChanged != null) {
                this.mOnChanged.run();
            }
        }
    }
}
