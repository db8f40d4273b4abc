/*
 * Guides the user to the work-profile folder on the workspace once, then pulses its icon.
 * snapToPageToWorkPage runs only when FeatureOption.isExp is set, the folder was not yet recorded
 * as created, the launcher is in standard mode, the profile is managed, and a non-empty folder
 * with the localized work-folder title exists. It then posts a snap to that folder's page 1.5 s
 * later and registers startWorkPageAnim as the page-transition-end callback. startAnim checks and
 * clears the static snap flag, stores the created preference, finds the matching
 * FlexibleFolderIcon and starts doWorkFeedbackAnim 200 ms later. The animator, step counter and
 * snap flag are static, so one sequence is shared by every caller.
 */
package com.android.launcher3.workprofile;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.android.common.config.FeatureOption;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.ConfigLogUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.Launcher;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.statemanager.StatefulActivity;
import com.oplus.basecommon.log.LogUtils;

public class OplusWorkFileUtils {
    private static final String TAG = "OplusPersonalWorkTip";
    /**
     * Step index of the feedback pulse: 0 to 3 play a step, and the call that sees 4 ends the
     * sequence and resets it to 0.
     */
    private static int mPlayCount = 0;
    /**
     * Animator of the current pulse step; a new one replaces it at each step, and it is set to
     * null when the sequence ends.
     */
    private static ObjectAnimator mWorkFileTipAnim;
    /**
     * Compared with the top activity's class name in the delayed snap runnable, so the snap
     * happens only while that class is on top.
     */
    private static final String PACKAGE_NAME = "com.android.launcher.Launcher";
    /**
     * Set by the delayed snap runnable and cleared by startAnim, so the pulse follows only a snap
     * started from this class.
     */
    private static boolean mIsSnapToWorkFolderPage = false;
    /**
     * Preference key; once it is true, neither the snap nor the pulse runs again.
     */
    private static final String WORK_FOLDER_CREATE = "work_folder_create";

    public static void playWorkFeedbackAnim(FlexibleFolderIcon flexibleFlexibleFolderIcon) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "running work folder feedback anim.");
        }
        doWorkFeedbackAnim(flexibleFlexibleFolderIcon);
    }

    public static void startWorkPageAnim(Launcher launcher, Context context) {
        startAnim(launcher.getWorkspace(), context);
    }

    /**
     * Each started step gets an update listener that recalls this method when the step reaches its
     * duration. The sequence is up 252 ms, down 180 ms, up 252 ms, down 180 ms, then a fifth call
     * with count 4 stops it, about 864 ms in all.
     */
    public static void doWorkFeedbackAnim(final FlexibleFolderIcon folderIcon) {
        // Steps 0 and 2 scale the icon up, steps 1 and 3 scale it back; any later step ends the sequence.
        int playCount = mPlayCount;
        if (playCount == 0 || playCount == 2) {
            ObjectAnimator scaleUpAnim = ObjectAnimator.ofFloat(folderIcon, LauncherAnimUtils.SCALE_PROPERTY, new float[]{1.1f});
            mWorkFileTipAnim = scaleUpAnim;
            scaleUpAnim.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            mWorkFileTipAnim.setDuration(252);
            mWorkFileTipAnim.start();
        } else if (playCount == 1 || playCount == 3) {
            mWorkFileTipAnim = ObjectAnimator.ofFloat(folderIcon, LauncherAnimUtils.SCALE_PROPERTY, new float[]{1.0f});
            mWorkFileTipAnim.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            mWorkFileTipAnim.setDuration(180);
            mWorkFileTipAnim.start();
        } else {
            if (mWorkFileTipAnim != null && mWorkFileTipAnim.isStarted()) {
                mWorkFileTipAnim.cancel();
            }
            mWorkFileTipAnim = null;
            // Resetting lets a later call start a fresh sequence with a scale-up.
            mPlayCount = 0;
        }
        // On the ending branch the animator is null, so the counter stays at 0 and no listener is
        // added.
        if (mWorkFileTipAnim != null) {
            mPlayCount++;
            mWorkFileTipAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Completion is detected from an update callback. Cancelling stops further
                    // updates, so each animator advances the sequence only once.
                    if (animator.getCurrentPlayTime() >= animator.getTotalDuration()) {
                        animator.cancel();
                        OplusWorkFileUtils.doWorkFeedbackAnim(folderIcon);
                    }
                }
            });
        }
    }

    /**
     * Returns the class name of the top activity in the most recent running task, or null when
     * there is no ActivityManager or no task entry; "activity" is the ACTIVITY_SERVICE name.
     */
    public static String getRunningActivityName(Launcher launcher) {
        String className;
        ActivityManager activityManager = (ActivityManager) launcher.getSystemService("activity");
        if (activityManager == null || activityManager.getRunningTasks(1) == null || activityManager.getRunningTasks(1).isEmpty() || activityManager.getRunningTasks(1).get(0) == null) {
            className = null;
        } else {
            className = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        }
        return className;
    }

    /**
     * Runs at the end of the page transition that snapToPageToWorkPage sets up.
     */
    public static void startAnim(OplusWorkspace oplusWorkspace, Context context) {
        if (mIsSnapToWorkFolderPage) {
            // Cleared before the other checks, so a failed check still uses up the flag.
            mIsSnapToWorkFolderPage = false;
            // Goes on only with a non-null workspace and context, the folder not yet recorded,
            // standard mode and a managed profile.
            if (!(oplusWorkspace == null || context == null || isWorkFolderCreated(context) || !LauncherModeManager.getInstance().isStandardMode() || !ProvisionManager.getInstance().isProfileManage())) {
                // Stored before the icon lookup, so the tip is not offered again even when no
                // matching icon is found.
                setWorkFolderCreated(context, true);
                CharSequence text = context.getText(R.string.work_folder_name);
                // Found by the localized title text, so a folder whose title differs from
                // R.string.work_folder_name is not matched.
                FolderInfo findFolderByTitle = oplusWorkspace.getLauncher().getModel().mBgDataModel.findFolderByTitle(text.toString());
                if (findFolderByTitle != null && !findFolderByTitle.contents.isEmpty()) {
                    if (LogUtils.isLoggableDebug()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("onStart otherAppFolderInfo =");
                        sb.append(findFolderByTitle);
                        sb.append(", curPage=");
                        DumpSizeLogHelper.log(sb, oplusWorkspace.mCurrentPage, TAG);
                    }
                    // Scans only the children of the screen that holds the folder's screenId.
                    ViewGroup shortcutsAndWidgets = oplusWorkspace.getScreenWithId(findFolderByTitle.screenId).getShortcutsAndWidgets();
                    int childCount = shortcutsAndWidgets.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = shortcutsAndWidgets.getChildAt(i);
                        if (childAt.getTag() instanceof FolderInfo) {
                            View view = childAt;
                            if ((childAt instanceof FlexibleFolderIcon)) {
                                FlexibleFolderIcon flexibleFlexibleFolderIcon = (FlexibleFolderIcon) view;
                                // Matches on the shown label against the same localized title.
                                if (flexibleFlexibleFolderIcon.getFolderName().getText().toString().equals(text.toString())) {
                                    ((StatefulActivity) oplusWorkspace.getLauncher()).mHandler.postDelayed(() -> playWorkFeedbackAnim(flexibleFlexibleFolderIcon), 200);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing with a null context.
     */
    public static void setWorkFolderCreated(Context context, boolean created) {
        if (context != null) {
            LauncherSharedPrefs.putBoolean(context, WORK_FOLDER_CREATE, created);
        }
    }

    /**
     * Returns false for a null context or when the key was never written.
     */
    private static boolean isWorkFolderCreated(Context context) {
        if (context != null) {
            return LauncherSharedPrefs.getBoolean(context, WORK_FOLDER_CREATE, false);
        }
        return false;
    }

    public static void snapToPageToWorkPage(final Launcher launcher, final Context context) {
        if (launcher != null && context != null) {
            // With isExp false, it only logs and returns without snapping.
            if (!FeatureOption.isExp) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "domestic version, don't need to auto change the screen.");
                }
                return;
            }
            boolean shouldSnap = true;
            // Same gating as startAnim, but nothing is written here; the preference is stored only
            // by startAnim, so repeated calls before that can snap again.
            if (!isWorkFolderCreated(context) && LauncherModeManager.getInstance().isStandardMode() && ProvisionManager.getInstance().isProfileManage()) {
                CharSequence text = context.getText(R.string.work_folder_name);
                FolderInfo findFolderByTitle = launcher.getModel().mBgDataModel.findFolderByTitle(text.toString());
                if (findFolderByTitle != null && !findFolderByTitle.contents.isEmpty()) {
                    final int pageIndexForScreenId = launcher.getWorkspace().getPageIndexForScreenId(findFolderByTitle.screenId);
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "snapToPageToWorkPage, folderInfo =" + findFolderByTitle + ", to page = " + pageIndexForScreenId);
                    }
                    // Any index of -1 or lower skips the snap.
                    if (pageIndexForScreenId <= -1) {
                        shouldSnap = false;
                    }
                    if (shouldSnap) {
                        launcher.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the delay ends, not when the snap is posted, so the
                                // snap is skipped if another activity has come to the top by then.
                                if (OplusWorkFileUtils.PACKAGE_NAME.equals(OplusWorkFileUtils.getRunningActivityName(launcher))) {
                                    if (LogUtils.isLoggableDebug()) {
                                        ConfigLogUtils.log(pageIndexForScreenId, "snapping to page of work folder, page = ", OplusWorkFileUtils.TAG);
                                    }
                                    launcher.getWorkspace().snapToPage(pageIndexForScreenId);
                                    // The flag set on the next line is what lets startAnim go on
                                    // when this callback fires.
                                    launcher.getWorkspace().setOnPageTransitionEndCallback(() -> startWorkPageAnim(launcher, context));
                                    OplusWorkFileUtils.mIsSnapToWorkFolderPage = true;
                                }
                            }
                        }, 1500L);
                        return;
                    }
                    return;
                }
            }
        }
    }
}
