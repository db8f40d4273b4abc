/*
 * Holds the per-task UI state for one flexible task: a popup menu manager and a record of the
 * display layout and configuration the task was last seen with. onFlexibleTaskAppeared has to come
 * first, since it creates the menu manager and display record that the other callbacks check for.
 * System events are dispatched by numeric code to the menu, the shared tips controller, toasts or
 * the thermal dialog manager. Display changes are compared against the record to decide whether
 * transient UI is dismissed. Vanishing tears down the menu and resets the tips state.
 */
package com.oplus.flexibletask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.SurfaceControl;
import android.widget.Toast;

import com.android.wm.shell.R;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.common.DisplayLayout;
import com.oplus.flexibletask.animation.FlexibleAnimationManager;
import com.oplus.flexibletask.common.FlexibleTaskPositionInfo;
import com.oplus.flexibletask.menu.FlexibleMenuManager;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.tips.TipsController;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;

public class FlexibleTaskManager implements IFlexibleManager {

    public static final String TAG = "FlexibleTaskManager";

    private final Context mContext;
    private Handler mMainHandler;
    /**
     * Snapshot taken on appearance or after the last significant display change. It is null until
     * onFlexibleTaskAppeared runs.
     */
    private DisplayRecord mDisplayRecord;
    private DisplayController mDisplayController;
    /**
     * Non-null only between onFlexibleTaskAppeared and onFlexibleTaskVanished, and several methods
     * use it as the sign that the task is live.
     */
    private FlexibleMenuManager mMenuManager;
    /**
     * FlexibleController passes the same instance to every manager.
     */
    private TipsController mTipsController;
    private FlexibleAnimationManager mAnimationManager;
    private FlexibleController mController;

    public FlexibleTaskManager(Context context, Handler mainHandler,
                               DisplayController displayController, TipsController tipsController,
                               FlexibleAnimationManager animationManager,
                               FlexibleController controller) {
        mContext = context;
        mMainHandler = mainHandler;
        mDisplayController = displayController;
        mTipsController = tipsController;
        mAnimationManager = animationManager;
        mController = controller;
    }

    @Override
    public void notifySystemEvent(ActivityManager.RunningTaskInfo taskInfo, int event) {
        // Events are ignored before appearance and after vanishing, when mMenuManager is null.
        // Unknown codes fall through to default but are still logged.
        if (mMenuManager != null && taskInfo != null) {
            switch (event) {
                case 1001:
                    mMenuManager.showPopupWindowMenu(taskInfo);
                    break;
                case 1002:
                    mMenuManager.dismissPopupWindowMenu();
                    break;
                case 1003:
                    mTipsController.hideAllTipsView(1003);
                    break;
                case 1004:
                    mTipsController.updateFlingToFloat();
                    break;
                // Both codes share one branch that hides tips with argument 0, whereas 1003 passes
                // its own code.
                case 1005:
                case 1006:
                    mTipsController.hideAllTipsView(0);
                    break;
                case 1007:
                    Toast.makeText(mContext, R.string.insensible_task_unsupport_cast,
                            Toast.LENGTH_LONG).show();
                    break;
                case 1008:
                    Toast.makeText(mContext, R.string.cast_task_unsupport_insensible,
                            Toast.LENGTH_LONG).show();
                    break;
                // Both thermal codes are forwarded unchanged to the singleton thermal dialog
                // manager.
                case 1013:
                    FlexibleThermalDialogManager.getInstance().notifySystemEvent(taskInfo, 1013);
                    break;
                case 1014:
                    FlexibleThermalDialogManager.getInstance().notifySystemEvent(taskInfo, 1014);
                    break;
                default:
                    break;
            }
            LogUtils.d(TAG, taskInfo.taskId, "notifySystemEvent: event = " + event + " ," +
                    "taskId = " + taskInfo.taskId);
        }
    }

    @Override
    public void onFlexibleTaskAppeared(ActivityManager.RunningTaskInfo taskInfo,
                                       SurfaceControl leash) {
        // When called again for a task that is already tracked, this builds a fresh menu manager
        // and display record.
        mMenuManager = new FlexibleMenuManager(mContext, mMainHandler,
                taskInfo, mAnimationManager, mController);
        int displayId = taskInfo.displayId;
        // The layout and configuration captured here are the baseline that
        // onDisplayConfigurationChanged compares against.
        mDisplayRecord = new DisplayRecord(displayId, mDisplayController.getDisplayLayout(displayId),
                taskInfo.configuration);
        int taskState = FlexibleUtils.getFlexibleTaskState(taskInfo);
        FlexibleTaskPositionInfo taskPositionInfo =
                FlexibleUtils.getFlexibleTaskPositionInfo(taskInfo, leash);
        // Tips are shown from the task's current state and position. onFlexibleTaskChanged repeats
        // only this step, without rebuilding the menu or record.
        mTipsController.showTipsInFlexibleTaskIfNeed(taskPositionInfo, taskState, taskInfo);
    }

    @Override
    public void onFlexibleTaskChanged(ActivityManager.RunningTaskInfo taskInfo,
                                      SurfaceControl leash) {
        int taskState = FlexibleUtils.getFlexibleTaskState(taskInfo);
        FlexibleTaskPositionInfo taskPositionInfo =
                FlexibleUtils.getFlexibleTaskPositionInfo(taskInfo, leash);
        mTipsController.showTipsInFlexibleTaskIfNeed(taskPositionInfo, taskState, taskInfo);
    }

    @Override
    public void onFlexibleTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        // Guarded by mMenuManager, so a second vanish call does nothing. Clearing it also turns
        // later notifySystemEvent calls into no-ops.
        if (mMenuManager != null && taskInfo != null) {
            mMenuManager.dismissPopupWindowMenu();
            mMenuManager = null;
            // Tips are hidden with 1006 when the task is still visible as it leaves, otherwise
            // with 0.
            int event = 0;
            if (taskInfo.isVisible()) {
                event = 1006;
            }
            mTipsController.hideAllTipsView(event);
            mTipsController.showNotificationWhenFirstExit(
                    FlexibleUtils.getFlexibleTaskState(taskInfo));
            mTipsController.sendTagToBreenoRecommendIfNeed();
            // Resets the shared tips state to 0 only after the exit notification has read the
            // task's state.
            mTipsController.setLastFlexibleTaskState(0);
        }
    }

    @Override
    public void onUserSwitchComplete(int userId) {
        // Dismisses transient UI but keeps the menu manager, so the task stays live and still
        // accepts events.
        if (mMenuManager != null) {
            mMenuManager.dismissPopupWindowMenu();
        }
        FlexibleSeekBarManager.getInstance().dismissSeekBar();
        mTipsController.hideAllTipsView(0);
        mTipsController.dismissModeChooseBottomDialogIfNeed();
    }

    @Override
    public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
        DisplayLayout layout = mDisplayController.getDisplayLayout(displayId);
        // Skips silently when the display has no layout or this manager has no record yet.
        if (layout != null && mDisplayRecord != null && mDisplayRecord.mDisplayLayout != null) {
            int oldWidth = mDisplayRecord.mDisplayLayout.width();
            int oldHeight = mDisplayRecord.mDisplayLayout.height();
            int oldRotation = mDisplayRecord.mConfiguration.windowConfiguration.getDisplayRotation();
            int oldUiMode = mDisplayRecord.mConfiguration.uiMode;
            float oldDensity = mDisplayRecord.mDisplayLayout.density();
            int newWidth = layout.width();
            int newHeight = layout.height();
            int newRotation = newConfig.windowConfiguration.getDisplayRotation();
            int newUiMode = newConfig.uiMode;
            float newDensity = layout.density();

            LogUtils.d(TAG, "onDisplayConfigurationChanged, w:" + oldWidth + ", h:" + oldHeight +
                    ", new w:" + newWidth + ", new h:" + newHeight + ", oldRotation :" + oldRotation +
                    ", newRotation :" + newRotation + ", oldUiMode :" + oldUiMode + ", newUiMode :"
                    + newUiMode + ",oldDensity:" + oldDensity + ", newDensity:" + newDensity +
                    ",displayRotation: " + newConfig.windowConfiguration.getDisplayRotation());

            // A density change invalidates the menu size shared through FlexibleController, so it
            // is cleared and this task's menu manager runs initMenuSize.
            if (oldDensity != newDensity) {
                mController.setMenuSize(null);
                if (mMenuManager != null) {
                    mMenuManager.initMenuSize();
                }
            }
            // Height is not compared. For example, 1080x2400 becoming 1080x2200 with the same
            // rotation, uiMode and density only swaps in the new configuration and keeps the old
            // layout. Any change in width, rotation, uiMode or density dismisses the seek bar,
            // tips, mode dialog and menu, then rebuilds the record.
            if (oldRotation == newRotation && oldUiMode == newUiMode && oldDensity == newDensity &&
                    oldWidth == newWidth) {
                mDisplayRecord.mConfiguration = newConfig;
            } else {
                FlexibleSeekBarManager.getInstance().dismissSeekBar();
                mTipsController.hideAllTipsView(0);
                mTipsController.dismissModeChooseBottomDialogIfNeed();
                if (mMenuManager != null) {
                    mMenuManager.dismissPopupWindowMenu();
                }
                mDisplayRecord = new DisplayRecord(displayId, layout, newConfig);
            }
        }
    }

    /**
     * Holder that onDisplayConfigurationChanged updates in place for minor changes. mConfiguration
     * is replaced directly, while the layout and display id change only through a new record.
     */
    public static class DisplayRecord {

        Configuration mConfiguration;
        DisplayLayout mDisplayLayout;
        int mDisPlayId;

        public DisplayRecord(int displayId, DisplayLayout displayLayout, Configuration configuration) {
            mDisPlayId = displayId;
            mDisplayLayout = displayLayout;
            mConfiguration = configuration;
        }
    }
}
