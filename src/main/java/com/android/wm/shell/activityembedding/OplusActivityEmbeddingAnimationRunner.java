/*
 * Decides, for shell transitions that involve embedded activities and task fragments, whether
 * special handling applies and which animation to load. Most decisions inspect each
 * TransitionInfo.Change: its window mode (read through a reflection helper and compared with the
 * compact value 120), its package name, whether its leash's string form contains "TaskFragment" or
 * "ActivityRecord", its flags, and whether its start and end bounds differ. Callers share one
 * instance from getInstance and must call init with a Context before setBackdropColor, which reads
 * the night-mode bit from it. The predicates feed both the animation loaders and the helpers that
 * hide leashes or set alpha to 1 on a caller's SurfaceControl.Transaction. All Settings-specific
 * decisions are turned off when the persist.sys.opae.func_enable property, read once at class
 * load, is false.
 */
package com.android.wm.shell.activityembedding;

import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateXAnimation;
import android.window.TransitionInfo;

import com.android.common.config.ConfigLogger;
import com.android.internal.policy.TransitionAnimation;
import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.R;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.DefaultTransitionHandler;
import com.android.wm.shell.transition.Transitions;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.transition.OplusTransitionReflectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OplusActivityEmbeddingAnimationRunner {
    private static final String TAG = "OplusActivityEmbeddingAnimationRunner";
    /**
     * Set only by init; setBackdropColor dereferences it, so it throws until init has run.
     */
    private Context mContext;
    /**
     * Packages for which shouldResetCropAnimLeashInEmbedding returns true; matched against the
     * package name read from the change.
     */
    private final List<String> mActivityEmbeddingSplitsEnabledApps =
            Arrays.asList("com.android.settings", "com.coloros.bootreg");
    /**
     * Packages whose compact-mode task fragments isPermisstionTaskFragment reports; matched
     * against the task fragment's component package, not the change's own package.
     */
    private final List<String> mActivityAdjustEnabledApps =
            Arrays.asList("com.android.permissioncontroller");
    /**
     * Activity class names that needAdjustAnimIfNeed accepts when choosing the slide animation for
     * a closing compact change.
     */
    private final List<String> mAdjustActivityAnima = Arrays.asList(
            "com.sina.weibo.preview.MediaPreviewActivity");
    /**
     * Activity class names for which hookTaskFragmentOpenAnimation may build a fade-out when a
     * compact change is not opening.
     */
    private final List<String> mUseAlphaAnimation = Arrays.asList(
            "com.android.intentresolver.ChooserActivity",
            "com.fltrp.organ.librarymodule.ui.BoxActivity");
    private static final String COMPACT_MODE = "oplus-magic-window";
    /**
     * Matched against SurfaceControl.toString() of a leash to tell task-fragment surfaces apart;
     * ACTIVITY_RECORD below is used the same way for activity surfaces.
     */
    private static final String TASK_FRAGMENT = "TaskFragment";
    private static final String ACTIVITY_RECORD = "ActivityRecord";
    /**
     * Boolean keys read from the change's private bundle; a missing bundle or key reads as false.
     */
    private static final String KEY_TF_IS_EMBEDDED = "tf_is_embedded";
    private static final String KEY_TF_HAS_FULLSCREEN_DIALOG = "tf_has_fullscreen_dialog";
    private static final String LAUNCHER_PKG_STRING = "com.android.launcher";
    private static final String SETTINGS_PKG_STRING = "com.android.settings";
    private static final String FUNC_ENABLE_STRING = "persist.sys.opae.func_enable";
    private static final String PHONE_MANAGER_PKG_STRING = "com.coloros.phonemanager";
    public static final int TASKFRAGMENT_COUNT = 3;

    /**
     * Display ids at or above this base count as mirage displays in isMirageCompact.
     */
    private static final int OPLUS_MIRAGE_DISPLAY_ID_BASE = 10000;
    /**
     * Window mode value compared against the mode the reflection helper extracts from a change;
     * every compact check in this class relies on it.
     */
    private static final int WINDOWING_MODE_COMPACTWINDOW = 120;
    /**
     * Read once when the class loads and defaults to true, so changing the property at runtime has
     * no effect until the process restarts. When false, every Settings and phone-manager predicate
     * below returns false.
     */
    private static final boolean SETTINGS_CUSTON_FUNC_ENABLE = SystemProperties.getBoolean(
            FUNC_ENABLE_STRING, true);
    /**
     * Backdrop colours as signed ARGB ints, chosen in setBackdropColor by night mode.
     */
    private static final int DARK_MODE_COLOR = -14277082;
    private static final int DEFAULT_COLOR = -2302756;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile OplusActivityEmbeddingAnimationRunner sInstance;

    /**
     * Lazily creates the shared instance. The second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static OplusActivityEmbeddingAnimationRunner getInstance() {
        if (sInstance == null) {
            synchronized (OplusActivityEmbeddingAnimationRunner.class) {
                if (sInstance == null) {
                    sInstance = new OplusActivityEmbeddingAnimationRunner();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null change counts as not compact. Example: a change whose extracted mode is 120 returns
     * true; any other mode returns false.
     */
    private boolean isCompactWindowMode(TransitionInfo.Change change) {
        return change != null
                && (OplusEmbedReflectionUtils.getWindowModeFromChange(change)
                        == WINDOWING_MODE_COMPACTWINDOW);
    }

    /**
     * Scans backward from the index ChangeIndexHelper.getLastIndex gives, down to 0, and returns
     * true at the first compact change. A null info, a null list and an empty list all return
     * false.
     */
    public boolean isCompactWindowMode(TransitionInfo info) {
        if (info != null && info.getChanges() != null && info.getChanges().size() > 0) {
            for (int i = ChangeIndexHelper.getLastIndex(info, 1); i >= 0; i--) {
                if (isCompactWindowMode(info.getChanges().get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads KEY_TF_IS_EMBEDDED from the bundle the reflection helper pulls out of the change; a
     * null change, a null bundle or an absent key all give false.
     */
    private boolean isEmbedded(TransitionInfo.Change change) {
        boolean isEmbedded = false;

        if (change != null) {
            android.os.BaseBundle bundle =
                    OplusEmbedReflectionUtils.TransitionInfo_Change_PriBundle(change);

            if (bundle != null) {
                isEmbedded = bundle.getBoolean(KEY_TF_IS_EMBEDDED);
            }
        }

        return isEmbedded;
    }

    /**
     * Returns true as soon as any scanned change is flagged as embedded. Unlike
     * isCompactWindowMode(TransitionInfo), it calls getChanges().size() without first checking the
     * list for null.
     */
    private boolean isTaskFragmentEmbedded(TransitionInfo info) {
        boolean isEmbedded = false;
        if (info != null && info.getChanges().size() > 0) {
            for (int i = ChangeIndexHelper.getLastIndex(info, 1); i >= 0; i--) {
                isEmbedded |= isEmbedded(info.getChanges().get(i));
                if (isEmbedded) {
                    return true;
                }
            }
        }
        return isEmbedded;
    }

    /**
     * Returns true only when every change is a compact task fragment without flag 16384, and at
     * least one of them is closing while another changes bounds. Only runs on tablets.
     */
    private boolean isTfCloseWithChangeSceneNeedRejectMerge(TransitionInfo info,
            final SurfaceControl.Transaction startT) {
        boolean needReject = false;

        // A non-tablet device, or a null change list, leaves needReject false without any
        // scanning.
        if (info.getChanges() != null && SplitToggleHelper.getInstance().isTabletDevice()) {
            boolean hasUnResizedCompactClosingTf = false;
            boolean hasResizedCompactTf = false;
            SurfaceControl leashNeedHide = null;

            for (TransitionInfo.Change change : info.getChanges()) {
                // Any change that fails one of these tests ends the whole check with false, even
                // if earlier changes qualified. A null leash would throw here, because the null
                // test covers only the change.
                if (change == null
                        || !change.getLeash().toString().contains(TASK_FRAGMENT)
                        || change.hasFlags(16384)
                        || OplusEmbedReflectionUtils.getWindowModeFromChange(change)
                                != WINDOWING_MODE_COMPACTWINDOW) {
                    return needReject;
                }

                // Closing changes are remembered; when several close, only the last one's leash is
                // kept for hiding.
                if (TransitionUtil.isClosingMode(change.getMode())) {
                    hasUnResizedCompactClosingTf = true;
                    leashNeedHide = change.getLeash();
                } else {
                    final Rect start = change.getStartAbsBounds();
                    final Rect end = change.getEndAbsBounds();
                    // Any difference in position or size counts as a resize. Example: start
                    // (0,0,1200,800) and end (0,0,2400,800) differ, so the fragment is marked as
                    // resized.
                    boolean hasResized = !start.equals(end);
                    if (hasResized) {
                        hasResizedCompactTf = true;
                    }
                }
            }
            // Example: one closing compact fragment plus one that grows from 1200 to 2400 wide
            // gives true; two closing fragments with no resize give false.
            needReject = hasUnResizedCompactClosingTf && hasResizedCompactTf;

            // 需要拒绝合并时，在startT上隐藏关闭的TF的leash
            if (needReject && leashNeedHide != null && leashNeedHide.isValid()) {
                // This side effect happens while the predicate is evaluated, so callers that only
                // want the answer still change startT.
                startT.hide(leashNeedHide);
            }
        }
        return needReject;
    }

    /**
     * Mirrors the close check for Settings task fragments when one opens. It also runs on folding
     * devices that are not flip devices, and it never touches a transaction.
     */
    private boolean isTfOpenWithChangeSceneNeedRejectMerge(TransitionInfo info) {
        boolean needReject = false;
        final boolean isFold = SplitToggleHelper.getInstance().isFoldDevice()
                && !SplitToggleHelper.getInstance().isFlipDevice();

        if (info != null && info.getChanges() != null
                && (SplitToggleHelper.getInstance().isTabletDevice() || isFold)) {
            boolean hasUnResizedSettingsOpeningTf = false;
            boolean hasResizedSettingsTf = false;

            for (TransitionInfo.Change change : info.getChanges()) {
                // As in the close check, a single change that is not a Settings task-fragment
                // leash without flag 16384 makes the whole result false.
                if (change == null
                        || !change.getLeash().toString().contains(TASK_FRAGMENT)
                        || change.hasFlags(16384)
                        || !isSettingsTaskFragment(change)) {
                    return needReject;
                }

                // Note that isOpeningType is applied to the change's mode here, while the close
                // check uses isClosingMode.
                if (TransitionUtil.isOpeningType(change.getMode())) {
                    hasUnResizedSettingsOpeningTf = true;
                } else {
                    final Rect start = change.getStartAbsBounds();
                    final Rect end = change.getEndAbsBounds();
                    boolean hasResized = !start.equals(end);
                    if (hasResized) {
                        hasResizedSettingsTf = true;
                    }
                }
            }
            needReject = hasUnResizedSettingsOpeningTf && hasResizedSettingsTf;
        }
        return needReject;
    }

    /**
     * TF打开或关闭的同时有TF的bounds发生变化时返回true，拒绝合并，并提前设置可见
     */
    public boolean isTfAnimationNeedMergeRemote(TransitionInfo info,
            final SurfaceControl.Transaction startT) {
        // Because of the short-circuit, the open check is skipped when the close check already
        // returned true. The close check may have hidden a leash on startT before this returns.
        boolean tfNeedResizeAnimation = isTfCloseWithChangeSceneNeedRejectMerge(info, startT)
                || isTfOpenWithChangeSceneNeedRejectMerge(info);
        if (tfNeedResizeAnimation) {
            // Forces opening changes visible on the same startT, so the caller sees them at once
            // when it declines the merge.
            setVisibleForApplyStartT(info, startT);
        }
        return tfNeedResizeAnimation;
    }

    /**
     * Reads KEY_TF_HAS_FULLSCREEN_DIALOG from the change's private bundle; a null change or a null
     * bundle gives false.
     */
    public boolean isFullscreenDialogInTaskFragment(TransitionInfo.Change change) {
        boolean hasFullscreenDialogInTaskFragment = false;

        if (change != null) {
            android.os.BaseBundle bundle =
                    OplusEmbedReflectionUtils.TransitionInfo_Change_PriBundle(change);

            if (bundle != null) {
                hasFullscreenDialogInTaskFragment =
                        bundle.getBoolean(KEY_TF_HAS_FULLSCREEN_DIALOG);
            }
        }

        return hasFullscreenDialogInTaskFragment;
    }

    /**
     * 打开类型的过渡中，将打开或移到前台的change的leash的alpha置为1
     */
    private void setVisibleForApplyStartT(TransitionInfo info,
            final SurfaceControl.Transaction startT) {
        // Does nothing unless the transition type itself is an opening type; only the individual
        // change modes are tested after that.
        if (info == null || startT == null || !TransitionUtil.isOpeningType(info.getType())) {
            return;
        }

        List<TransitionInfo.Change> changes = info.getChanges();
        int changesSize = changes.size();

        // Every change is visited. Those whose flags have bit 8 set are left untouched even when
        // they are opening.
        for (int i = changesSize - 1; i >= 0; i--) {
            TransitionInfo.Change change = changes.get(i);
            SurfaceControl leash = change.getLeash();
            final int mode = change.getMode();
            final int flags = change.getFlags();

            // 1: TRANSIT_OPEN, 3: TRANSIT_TO_FRONT
            if ((mode == 1 || mode == 3)
                    && (flags & 8) == 0) {
                startT.setAlpha(leash, 1.0f);
            }
        }
    }

    /**
     * Gated by SETTINGS_CUSTON_FUNC_ENABLE. Otherwise it returns true once any change, scanned
     * backward from the ChangeIndexHelper index, belongs to the Settings package.
     */
    public boolean isSettingsTaskFragment(TransitionInfo info) {
        if (!SETTINGS_CUSTON_FUNC_ENABLE) {
            return false;
        }

        boolean isSettings = false;

        if (info != null && info.getChanges() != null && info.getChanges().size() > 0) {
            for (int i = ChangeIndexHelper.getLastIndex(info, 1); i >= 0; i--) {
                isSettings |= isSettingsTaskFragment(info.getChanges().get(i));
                if (isSettings) {
                    return true;
                }
            }
        }
        return isSettings;
    }

    public void setWindowCrop(SurfaceControl.Transaction t, final TransitionInfo info,
            final TransitionInfo.Change change) {
        // 过渡类型为打开或移到前台、桌面change移到后台且发生旋转时，按结束bounds裁剪桌面的leash
        if (info == null || change == null
                || (info.getType() != 1
                        && info.getType() != 3)
                || change.getMode() != 4
                || !LAUNCHER_PKG_STRING.equals(
                        OplusEmbedReflectionUtils.getPkgNameFromChange(change))
                || change.getStartRotation() == change.getEndRotation()) {
            return;
        }

        // After the launcher-rotation filter above, the crop applies only if the transition has a
        // compact or embedded change. Example: end bounds of 1080x2400 crop the launcher leash to
        // 1080 by 2400 from its origin.
        if (isCompactWindowMode(info) || isTaskFragmentEmbedded(info)) {
            t.setWindowCrop(change.getLeash(),
                    change.getEndAbsBounds().width(), change.getEndAbsBounds().height());
        }
    }

    /**
     * 平板上，被中断的设置相关过渡合并到非默认handler的过渡之前，提前apply被中断过渡的startT
     */
    public void settingsArAnimApplyStartTWhenAbortIfNeed(
            Transitions.ActiveTransition active, Transitions.ActiveTransition aborted) {
        // Applies only on tablets, and only when the active transition's handler is present and is
        // not the default handler, and the aborted transition still has both its start transaction
        // and its info.
        if (active == null || aborted == null
                || !SplitToggleHelper.getInstance().isTabletDevice()
                || active.mHandler == null
                || active.mHandler instanceof DefaultTransitionHandler
                || aborted.mStartT == null
                || aborted.mInfo == null) {
            return;
        }

        boolean hasSettingsChange = false;
        // Starts true and becomes false at the first change that fails the test below. An empty
        // change list also leaves hasSettingsChange false, so nothing is applied.
        boolean hasNonAppOrSnapShotChange = true;
        // A change counts toward hasSettingsChange when its leash string contains the Settings
        // package name.
        for (TransitionInfo.Change c : aborted.mInfo.getChanges()) {
            if (c.getLeash() != null) {
                String leashStr = c.getLeash().toString();
                if (leashStr.contains(SETTINGS_PKG_STRING)) {
                    hasSettingsChange = true;
                }
            }

            // Each change must carry flag 512, and its leash, when present, must be an
            // activity-record surface; otherwise the scan stops and nothing is applied.
            if (!c.hasFlags(512)
                    || (c.getLeash() != null
                            && !c.getLeash().toString().contains(ACTIVITY_RECORD))) {
                // 存在不满足条件的change，不apply
                hasNonAppOrSnapShotChange = false;
                break;
            }
        }
        if (hasSettingsChange && hasNonAppOrSnapShotChange) {
            // Applies the aborted transition's start transaction right away, before it is merged
            // into the active one, and logs both transitions.
            aborted.mStartT.apply();
            ConfigLogger.log(" for settings in LargeScreen", TAG,
                    new StringBuilder("apply startT of aborted ").append(aborted)
                            .append(";  before merged into ").append(active));
        }
    }

    /**
     * Example: a compact change that stays on display 10001 returns true; one on display 0, or one
     * that moves between displays, returns false.
     */
    public boolean isMirageCompact(TransitionInfo.Change change) {
        return change != null
                && change.getStartDisplayId() == change.getEndDisplayId()
                && change.getEndDisplayId() >= OPLUS_MIRAGE_DISPLAY_ID_BASE
                && OplusEmbedReflectionUtils.getWindowModeFromChange(change)
                == WINDOWING_MODE_COMPACTWINDOW;
    }

    /**
     * Only compact changes are considered. A missing component gives a null package, which the
     * list does not contain, so the result is false.
     */
    public boolean isPermisstionTaskFragment(TransitionInfo.Change change) {
        if (change != null && isCompactWindowMode(change)) {
            ComponentName tfComponentName =
                    OplusEmbedReflectionUtils.getTfComponentNameFromChange(change);
            String packageName = tfComponentName != null ? tfComponentName.getPackageName() : null;
            if (mActivityAdjustEnabledApps.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires exactly two changes in the transition, with this change closing, compact, lacking
     * flag 1024, and its activity class listed in mAdjustActivityAnima.
     */
    private boolean needAdjustAnimIfNeed(TransitionInfo info, TransitionInfo.Change change) {
        return info != null
                && info.getChanges() != null
                && info.getChanges().size() == 2
                && change != null
                && TransitionUtil.isClosingType(change.getMode())
                && isCompactWindowMode(change)
                && change.getActivityComponent() != null
                && mAdjustActivityAnima.contains(change.getActivityComponent().getClassName())
                && !change.hasFlags(1024);
    }

    /**
     * Settings and phone-manager changes always qualify. Otherwise the result is true only when no
     * change has an activity-record leash and the transition has a compact change. Past the first
     * test, info must be non-null.
     */
    public boolean canUseCustomCloseTaskFragmentAnimation(TransitionInfo.Change change,
            TransitionInfo info) {
        if (!SETTINGS_CUSTON_FUNC_ENABLE) {
            return false;
        } else {
            final boolean exec = change != null
                    && (SETTINGS_PKG_STRING.equals(
                            OplusEmbedReflectionUtils.getPkgNameFromChange(change))
                    || PHONE_MANAGER_PKG_STRING.equals(
                            OplusEmbedReflectionUtils.getPkgNameFromChange(change)));
            if (exec) {
                return true;
            }

            List<TransitionInfo.Change> changes = info.getChanges();
            boolean hasActivityRecord = false;
            // The loop keeps scanning after a match; it only records whether any activity-record
            // leash exists.
            for (int i = changes.size() - 1; i >= 0; i--) {
                TransitionInfo.Change changeInfo = changes.get(i);
                if (changeInfo != null && changeInfo.getLeash().toString().contains(ACTIVITY_RECORD)) {
                    hasActivityRecord = true;
                }
            }
            if (!hasActivityRecord && isCompactWindowMode(info)) {
                Log.d(TAG, "UseCustomCloseTaskFragmentAnimation changes:" + change);
                return true;
            }
            return false;
        }
    }

    /**
     * True only for changes from the Settings or phone-manager package, and only while the feature
     * property is enabled.
     */
    public boolean canUseCustomOpenTaskFragmentAnimation(TransitionInfo.Change change) {
        if (!SETTINGS_CUSTON_FUNC_ENABLE) {
            return false;
        } else {
            return change != null
                    && (SETTINGS_PKG_STRING.equals(
                            OplusEmbedReflectionUtils.getPkgNameFromChange(change))
                    || PHONE_MANAGER_PKG_STRING.equals(
                            OplusEmbedReflectionUtils.getPkgNameFromChange(change)));
        }
    }

    public boolean shouldResetCropAnimLeashInEmbedding(TransitionInfo.Change change) {
        if (!SETTINGS_CUSTON_FUNC_ENABLE) {
            return false;
        } else {
            return change != null
                    && mActivityEmbeddingSplitsEnabledApps.contains(
                            OplusEmbedReflectionUtils.getPkgNameFromChange(change));
        }
    }

    /**
     * Applies only to single-change transitions where both the change's animation options type and
     * the transition type are 1. The result is true when that change is a Settings activity-record
     * surface. A null info throws.
     */
    public boolean useDefaultActivityAnimation(TransitionInfo info) {
        List<TransitionInfo.Change> changes = info.getChanges();
        TransitionInfo.Change needAdapterChange = changes.size() == 1 ? changes.get(0) : null;
        TransitionInfo.AnimationOptions options =
                needAdapterChange != null ? needAdapterChange.getAnimationOptions() : null;
        if (options != null && options.getType() == 1
                && info.getType() == 1) {
            boolean isActivity = needAdapterChange != null
                    && needAdapterChange.getLeash() != null
                    && needAdapterChange.getLeash().toString().contains(ACTIVITY_RECORD);
            if (isSettingsTaskFragment(info) && isActivity) {
                Log.i(TAG, "useDefaultActivityAnimation info=" + info);
                return true;
            }
        }
        return false;
    }

    /**
     * Counterpart of the close merge check for an aborted merge. Here every change must carry flag
     * 16384, while the close check rejects such changes. All closing fragments found are hidden,
     * not just the last one.
     */
    public void hideTaskFragmentSurfaceOnAbortIfNeed(SurfaceControl.Transaction mergedStartT,
            TransitionInfo info) {
        if (info.getChanges() != null && SplitToggleHelper.getInstance().isTabletDevice()) {
            boolean hasUnResizedCompactClosingTf = false;
            boolean hasResizedCompactTf = false;
            ArrayList<TransitionInfo.Change> needHideTf = new ArrayList<>();

            for (TransitionInfo.Change change : info.getChanges()) {
                // One change that is not a compact task fragment with flag 16384 returns early
                // with nothing hidden.
                if (change == null
                        || !change.getLeash().toString().contains(TASK_FRAGMENT)
                        || !change.hasFlags(16384)
                        || OplusEmbedReflectionUtils.getWindowModeFromChange(change)
                                != WINDOWING_MODE_COMPACTWINDOW) {
                    return;
                }

                if (TransitionUtil.isClosingMode(change.getMode())) {
                    hasUnResizedCompactClosingTf = true;
                    needHideTf.add(change);
                } else {
                    final Rect start = change.getStartAbsBounds();
                    final Rect end = change.getEndAbsBounds();
                    boolean hasResized = !start.equals(end);
                    if (hasResized) {
                        hasResizedCompactTf = true;
                    }
                }
            }

            // Hides the closing fragments only when some other fragment changed bounds in the same
            // transition; the leashes are re-checked for validity before hiding.
            if (hasUnResizedCompactClosingTf && hasResizedCompactTf) {
                Log.i(TAG, "hideTaskFragmentSurfaceOnAbortIfNeed " + needHideTf);
                for (TransitionInfo.Change change : needHideTf) {
                    if (change.getLeash() != null && change.getLeash().isValid()) {
                        mergedStartT.hide(change.getLeash());
                    }
                }
            }
        }
    }

    /**
     * Compares the package name the reflection helper extracts from the change; null change or a
     * disabled property gives false.
     */
    public boolean isSettingsTaskFragment(TransitionInfo.Change change) {
        if (!SETTINGS_CUSTON_FUNC_ENABLE) {
            return false;
        } else {
            return change != null
                    && SETTINGS_PKG_STRING.equals(OplusEmbedReflectionUtils
                    .getPkgNameFromChange(change));
        }
    }

    /**
     * Must run before setBackdropColor; it only stores the context reference.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Grows enterBounds in place when the wallpaper change is compact and the target is an
     * activity-record leash with mode 6. Example: enterBounds (0,0,100,100) joined with wallpaper
     * bounds (0,0,200,100) becomes (0,0,200,100).
     */
    public void useUnionBoundsIfNeeded(TransitionInfo.Change change,
            TransitionInfo.Change wallPaperChange, Rect enterBounds) {
        if (change == null || wallPaperChange == null || enterBounds == null) {
            return;
        }

        if (shouldUseUnionBounds(change, wallPaperChange)) {
            enterBounds.union(wallPaperChange.getStartAbsBounds());
            enterBounds.union(wallPaperChange.getEndAbsBounds());
            // When both arguments are the same change, its start bounds were already merged above,
            // so the extra union is skipped.
            if (wallPaperChange != change) {
                enterBounds.union(change.getStartAbsBounds());
            }
        }
    }

    /**
     * Passing the same change as both arguments is allowed; the compact test runs on background
     * and the leash test runs on target.
     */
    private boolean shouldUseUnionBounds(TransitionInfo.Change target,
            TransitionInfo.Change background) {
        if (target == null || background == null) {
            return false;
        }

        boolean fixed = false;

        if (target.getLeash() != null) {
            fixed |= target.getLeash().toString().contains(ACTIVITY_RECORD);
        }
        boolean ret = isCompactWindowMode(background)
                && fixed
                && target.getMode() == 6;
        return ret;
    }

    /**
     * Off tablets the answer is always true. On tablets only a change in width or height counts,
     * so a pure move such as (0,0,800,600) to (100,0,900,600) returns false. The change must be
     * non-null.
     */
    public boolean shouldUseSnapshotAnimationForChange(TransitionInfo.Change change) {
        boolean tablet = SplitToggleHelper.getInstance().isTabletDevice();
        if (!tablet) {
            return true;
        }
        final Rect start = change.getStartAbsBounds();
        final Rect end = change.getEndAbsBounds();
        boolean hasResized = start.width() != end.width() || start.height() != end.height();
        return hasResized;
    }

    /**
     * True when any change has animation options that the default handler supports as an override,
     * and the transition has a compact or Settings change. It goes through getInstance rather than
     * this, so it consults the shared instance.
     */
    public boolean needUserActivityEmbeddingScene(TransitionInfo info) {
        List<TransitionInfo.Change> changes = info.getChanges();
        for (TransitionInfo.Change c : changes) {
            if (c.getAnimationOptions() != null
                    && DefaultTransitionHandler.isSupportedOverrideAnimation(
                            c.getAnimationOptions())
                    && (getInstance().isCompactWindowMode(info)
                    || getInstance().isSettingsTaskFragment(info))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the keyguard-start flag from the opening transition by reflection, then scans the
     * merged transition. Changes with task info and Settings changes with flag 512 are counted
     * separately.
     */
    public boolean shouldApplyStartTInAdvance(TransitionInfo openInfo,
            TransitionInfo mergedInfo, SurfaceControl.Transaction startT) {
        if (openInfo == null || mergedInfo == null) {
            return false;
        }
        Boolean isFromKeyguardStartActivity = (Boolean) OplusTransitionReflectionHelper.
                methodInvokeOnExt(openInfo, "getIsFromKeyguardStartActivity", null);

        boolean hasActivityRecordChange = false;
        boolean hasSettingsTaskFragment = false;
        List<TransitionInfo.Change> changes = mergedInfo.getChanges();
        for (int i = changes.size() - 1; i >= 0; i--) {
            final TransitionInfo.Change change = changes.get(i);
            if (change.getTaskInfo() != null) {
                hasActivityRecordChange = true;
            } else if (change.hasFlags(512) && isSettingsTaskFragment(change)) {
                hasSettingsTaskFragment = true;
            }
        }
        // Requires a keyguard start, a Settings task fragment, and no change that carries task
        // info. In that case the opening changes of mergedInfo are made visible on startT before
        // it returns true.
        if (isFromKeyguardStartActivity && hasSettingsTaskFragment
                && !hasActivityRecordChange) {
            Log.d(TAG, "isFromKeyguardStartActivity, shouldApplyStartTInAdvance");
            setVisibleForApplyStartT(mergedInfo, startT);
            return true;
        }
        return false;
    }

    /**
     * Only alpha animations qualify, and only for open transitions with exactly two changes. Every
     * change with a leash must then be a compact activity-record surface.
     */
    public boolean needAnimCustomPageWhenCompactModeIfNeed(TransitionInfo info, Animation a) {
        if (!(a instanceof AlphaAnimation)) {
            return false;
        }

        if (info != null && info.getChanges() != null && info.getChanges().size() == 2
                && info.getType() == 1) {
            int firstChangeIndex = ChangeIndexHelper.getLastIndex(info, 1);
            boolean needUseAnimCustomPage = true;
            for (int index = firstChangeIndex; index >= 0; index--) {
                TransitionInfo.Change change = info.getChanges().get(index);
                // Null changes and changes without leashes are skipped and do not veto, so if both
                // are skipped the answer stays true.
                if (change != null && change.getLeash() != null) {
                    boolean isActivityRecord = change.getLeash().toString().contains(ACTIVITY_RECORD);
                    boolean isCompactInfo = isCompactWindowMode(change);
                    needUseAnimCustomPage = needUseAnimCustomPage && isActivityRecord
                            && isCompactInfo;
                }
            }
            if (needUseAnimCustomPage) {
                return true;
            }
        }

        return false;
    }

    /**
     * Non-compact changes, null included, always allow the custom animation. Compact changes allow
     * it only when the candidate is not an AlphaAnimation.
     */
    public boolean needCustomAnimWhenCompactModeIfNeed(TransitionInfo.Change change, Animation a) {
        if (!isCompactWindowMode(change)) {
            return true;
        }

        final boolean isAlphaAnimation = a instanceof AlphaAnimation;

        if (isAlphaAnimation) {
            Log.d(TAG, "Did not load custom animation, isAlphaAnimation, change=" + change);
        }

        return !isAlphaAnimation;
    }

    /**
     * Chooses an open or close animation for a task-fragment change. Later rules override earlier
     * ones in this order: the fade for listed activities, then the slide pair, then the
     * phone-manager pair or the bare task-fragment pair. Returns null when nothing applies or any
     * argument is null.
     */
    public Animation hookTaskFragmentOpenAnimation(TransitionInfo info, float animationScale,
                                                   TransitionInfo.Change change, Rect frame, TransitionAnimation mTransitionAnimation) {
        if (info == null || change == null || frame == null || mTransitionAnimation == null) {
            return null;
        }

        List<TransitionInfo.Change> changes = info.getChanges();
        boolean allActivityRecord = true;
        boolean hasOplusFlag = false;
        boolean hasActivityRecord = false;
        // One pass records three facts. Any change has flag 1024; any change has an
        // activity-record leash; whether every change does. A null entry clears allActivityRecord,
        // and an empty list leaves it true.
        for (int i = changes.size() - 1; i >= 0; i--) {
            TransitionInfo.Change changeInfo = changes.get(i);
            if (changeInfo != null && changeInfo.hasFlags(1024)) {
                hasOplusFlag = true;
            }

            if (changeInfo != null && changeInfo.getLeash().toString().contains(ACTIVITY_RECORD)) {
                hasActivityRecord = true;
            } else {
                allActivityRecord = false;
            }
        }

        boolean isOpen = TransitionUtil.isOpeningType(change.getMode());
        Animation customAnimation = null;
        if (!isOpen && isCompactWindowMode(info) && change.getActivityComponent() != null
                && mUseAlphaAnimation.contains(change.getActivityComponent().getClassName())) {
            // 窗口配置的宽度大于起始宽度时，关闭时使用透明度渐隐动画
            WindowConfiguration wc = OplusEmbedReflectionUtils.getWinConfigFromChange(change);
            Rect startBounds = change.getStartAbsBounds();
            Rect endBounds = new Rect();
            if (wc != null) {
                endBounds = wc.getBounds();
            }
            // Example: a listed activity whose start bounds are 1200 wide and whose window
            // configuration is 2400 wide gets a 1-to-0 alpha fade.
            if (endBounds != null && wc != null && endBounds.width() > startBounds.width()) {
                Log.d(TAG, "hookTaskFragmentOpenAnimation modify ChooserActivityLauncher anim for compact");
                customAnimation = new AlphaAnimation(1.0f, 0.0f);
            }
        }

        Animation a = customAnimation;
        // This replaces the fade chosen above whenever it applies.
        if ((allActivityRecord && isCompactWindowMode(info)) || needAdjustAnimIfNeed(info, change)) {
            Log.d(TAG, "hookTaskFragmentOpenAnimation needAdjustAnimIfNeed");
            a =
                    mTransitionAnimation.loadDefaultAnimationRes(
                            isOpen
                                    ? R.anim.oplus_open_slide_enter
                                    : R.anim.oplus_task_fragment_activity_open_slide_exit);
        }

        // The phone-manager case needs flag 1024 somewhere in the transition. Otherwise, a compact
        // transition without any activity-record leash uses the plain task-fragment pair, again
        // overriding earlier picks.
        if (PHONE_MANAGER_PKG_STRING.equals(
                OplusEmbedReflectionUtils.getPkgNameFromChange(change))
                && hasOplusFlag) {
            a =
                    mTransitionAnimation.loadDefaultAnimationRes(
                            isOpen
                                    ? R.anim.oplus_open_slide_enter
                                    : R.anim.oplus_open_slide_exit);
        } else if (!hasActivityRecord && isCompactWindowMode(info)) {
            a =
                    mTransitionAnimation.loadDefaultAnimationRes(
                            isOpen
                                    ? R.anim.task_fragment_open_enter
                                    : R.anim.task_fragment_open_exit);
        }
        if (a != null) {
            Log.d(TAG, "hookTaskFragmentOpenAnimation, change:" + change);

            // Uses the frame's size for both the animated object and its parent, then scales the
            // duration by animationScale.
            a.initialize(frame.width(), frame.height(), frame.width(), frame.height());
            a.scaleCurrentDuration(animationScale);
            return a;
        }
        return null;
    }

    /**
     * For Settings and phone-manager changes, the exit animation depends on the leash type; the
     * enter side is always task_fragment_close_enter. Every other package gets the default
     * task-fragment close pair directly.
     */
    public Animation hookTaskFragmentCloseAnimation(TransitionInfo.Change change,
                                                    TransitionAnimation loader, boolean enter) {
        if (change != null
                && (SETTINGS_PKG_STRING.equals(
                        OplusEmbedReflectionUtils.getPkgNameFromChange(change))
                || PHONE_MANAGER_PKG_STRING.equals(
                        OplusEmbedReflectionUtils.getPkgNameFromChange(change)))) {
            Animation a = null;

            if (change.getLeash() != null
                    && change.getLeash().toString().contains(ACTIVITY_RECORD)) {
                a =
                        loader.loadDefaultAnimationRes(
                                enter
                                        ? R.anim.task_fragment_close_enter
                                        : R.anim.oplus_close_slide_exit);
            } else if (change.getLeash() != null
                    && change.getLeash().toString().contains(TASK_FRAGMENT)
                    && change.getMode() == 4) {
                Rect end = change.getEndAbsBounds();
                Rect dside = new Rect();
                WindowConfiguration wc = OplusEmbedReflectionUtils.getWinConfigFromChange(change);
                if (wc != null) {
                    dside = wc.getBounds();
                }
                if (end != null && end.equals(dside)) {
                    // 结束bounds与窗口配置bounds相同时，使用滑出动画
                    a =
                            loader.loadDefaultAnimationRes(
                                    enter
                                            ? R.anim.task_fragment_close_enter
                                            : R.anim.oplus_close_slide_exit);
                } else {
                    a =
                            loader.loadDefaultAnimationRes(
                                    enter
                                            ? R.anim.task_fragment_close_enter
                                            : R.anim.task_fragment_close_exit);
                }
            } else {
                a =
                        loader.loadDefaultAnimationRes(
                                enter
                                        ? R.anim.task_fragment_close_enter
                                        : R.anim.task_fragment_close_exit);
            }
            return a;
        }
        // loader is dereferenced without a null check on every path.
        return loader.loadDefaultAnimationRes(
                enter ? R.anim.task_fragment_close_enter : R.anim.task_fragment_close_exit);
    }

    /**
     * Changes that are not compact, and null animations, are left unchanged. Otherwise the
     * backdrop colour follows the night bit of the context's current configuration.
     */
    public void setBackdropColor(TransitionInfo.Change change, Animation animation) {
        if (animation != null && isCompactWindowMode(change)) {
            // 根据当前深浅色模式，设置打开或关闭界面的背景色（0x20: UI_MODE_NIGHT_YES）
            boolean isDarkMode = (mContext.getResources().getConfiguration().uiMode
                    & 0x20) != 0;
            animation.setBackdropColor(isDarkMode ? DARK_MODE_COLOR : DEFAULT_COLOR);
            animation.setShowBackdrop(true);
        }
    }

    /** 为设置加载tf打开动画 */
    public Animation loadSettingsTaskFragmentOpenAnimation(
            TransitionInfo.Change change, Rect frame, TransitionAnimation loader,
            float animationScale) {
        // change, loader and frame must be non-null. An activity-record leash takes precedence
        // over the phone-manager package, and end bounds equal to the window configuration bounds
        // are checked only after both.
        Rect start = change.getStartAbsBounds();
        Rect end = change.getEndAbsBounds();
        Rect dside = new Rect();
        WindowConfiguration wc = OplusEmbedReflectionUtils.getWinConfigFromChange(change);
        if (wc != null) {
            dside = wc.getBounds();
        }
        boolean isOpen = TransitionUtil.isOpeningType(change.getMode());
        boolean isAr = false;
        if (change.getLeash() != null) {
            isAr = change.getLeash().toString().contains(ACTIVITY_RECORD);
        }
        boolean isPm =
                PHONE_MANAGER_PKG_STRING.equals(
                        OplusEmbedReflectionUtils.getPkgNameFromChange(change));

        if (end != null && (isAr || isPm)) {
            if (isAr) {
                Animation a =
                        loader.loadDefaultAnimationRes(
                                isOpen
                                        ? R.anim.oplus_open_slide_enter
                                        : R.anim.oplus_task_fragment_activity_open_slide_exit);
                // Sizes the animation by the change's end bounds, with the frame as the parent
                // size, then scales its duration by animationScale.
                a.initialize(end.width(), end.height(), frame.width(), frame.height());
                a.scaleCurrentDuration(animationScale);
                return a;
            } else {
                Animation a =
                        loader.loadDefaultAnimationRes(
                                isOpen
                                        ? R.anim.task_fragment_open_enter
                                        : R.anim.task_fragment_open_exit);
                a.initialize(end.width(), end.height(), frame.width(), frame.height());
                a.scaleCurrentDuration(animationScale);
                return a;
            }

        } else if (end != null && end.equals(dside)) {
            Animation a =
                    loader.loadDefaultAnimationRes(
                            isOpen
                                    ? R.anim.oplus_open_slide_enter
                                    : R.anim.oplus_task_fragment_activity_open_slide_exit);
            // In this case the object size comes from the window configuration bounds, which equal
            // the end bounds here.
            a.initialize(dside.width(), dside.height(), frame.width(), frame.height());
            a.scaleCurrentDuration(animationScale);
            return a;
        }

        // 其余情况返回一个几乎立即结束的空动画
        Animation a = new TranslateXAnimation(0, 0);
        // A 1 ms duration lets the transition finish almost at once. This fallback is neither
        // initialized nor scaled by animationScale.
        a.setDuration(1);
        return a;
    }
}
