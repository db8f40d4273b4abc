/*
 * Shows a high-temperature prompt offering to exit a task, or a long toast, in response to system
 * events passed to notifySystemEvent. init must run before any event arrives, because the events
 * are posted to the stored handler and the dialog and toast use the stored context. The dialog is
 * throttled: it is skipped while one is still showing, or when the last one appeared less than
 * five minutes earlier. Choosing the positive button reports event 2017 for that task id through
 * FlexibleUtils.
 */
package com.oplus.flexibletask;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.android.wm.shell.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.flexibletask.utils.FlexibleUtils;

public class FlexibleThermalDialogManager {

    private static final String TAG = "FlexibleThermalDialog";
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    /**
     * 1000 * 60 * 5 = 300000 ms (five minutes), the minimum gap between two dialogs.
     */
    private static final long MIN_INTERVAL = 1000L * 60 * 5;
    /**
     * Wall-clock time of the last dialog that was actually shown. It starts at 0, so the first
     * request always passes the interval check.
     */
    private static long lastShowTime = 0;

    private static volatile FlexibleThermalDialogManager sThermalDialog = null;
    private Context mContext;
    private Handler mMainHandler;
    /**
     * Set when the dialog is shown and cleared when it is dismissed, so a second dialog is blocked
     * even after the interval has passed.
     */
    private boolean hasShown = false;

    /**
     * Double-checked locking; the volatile field lets the unsynchronized first check see a fully
     * constructed instance.
     */
    public static FlexibleThermalDialogManager getInstance() {
        if (sThermalDialog == null) {
            synchronized (FlexibleThermalDialogManager.class) {
                if (sThermalDialog == null) {
                    sThermalDialog = new FlexibleThermalDialogManager();
                }
            }
        }
        return sThermalDialog;
    }

    /**
     * Must run before notifySystemEvent, since that method posts straight to mMainHandler.
     */
    public void init(Context context, Handler handler) {
        mContext = context;
        mMainHandler = handler;
    }

    /**
     * Null task info is ignored, so no dialog is shown.
     */
    private void showExitTaskDialog(RunningTaskInfo runningTaskInfo) {
        if (runningTaskInfo != null) {
            showDialogToExitTask(runningTaskInfo.taskId);
        }
    }

    /**
     * Events 1013 and 1014 are posted to the handler given to init, so the UI work runs on that
     * handler's thread. Any other event is only logged.
     */
    public void notifySystemEvent(RunningTaskInfo runningTaskInfo, int eventType) {
        switch (eventType) {
            case 1013:
                mMainHandler.post(() -> showExitTaskDialog(runningTaskInfo));
                break;

            case 1014:
                mMainHandler.post(() -> showExitTaskToast());
                break;

            default:
                Log.d(TAG, "another event" + eventType);
                break;
        }
    }

    private void showExitTaskToast() {
        Toast.makeText(mContext, R.string.high_thermal_exit_task_hint, Toast.LENGTH_LONG).show();
    }

    /**
     * Example: a dialog shown at time t and then dismissed makes a request at t + 120000 return
     * early, since 120000 < 300000. A request at t + 300000 gets through.
     */
    private void showDialogToExitTask(int exitTaskId) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastShowTime < MIN_INTERVAL || hasShown) {
            Log.d(TAG, "Dialog has shown within 5 minutes, show:" + hasShown);
            return;
        }
        final COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(mContext);
        // Uses a system dialog window type instead of attaching to an activity window.
        builder.setWindowType(LayoutParams.TYPE_SYSTEM_DIALOG);
        builder.setTitle(R.string.high_thermal_title)
                .setMessage(R.string.high_thermal_message)
                .setPositiveButton(R.string.high_thermal_positive_button,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Reports event 2017 with the task id captured when the dialog was
                            // built.
                            FlexibleUtils.notifyFlexibleTaskEvent(exitTaskId, 2017, null);
                        })
                .setNegativeButton(R.string.high_thermal_negative_button,
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .setOnDismissListener(dialog -> hasShown = false);
        Dialog dialog = builder.create();
        Log.d(TAG, "High temperature! Hint for close all task");

        // If the window is null, nothing is shown and neither hasShown nor lastShowTime changes,
        // so the next request can try again.
        if (dialog.getWindow() != null) {
            // Places the dialog at the bottom only on a fold device that is not a flip device and
            // is currently unfolded.
            if (FlexibleUtils.isFoldDevice() && !FlexibleUtils.isFlipDevice() && FlexibleUtils.isFoldOpenMode(mContext)) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            // The private flag makes the window show for all users, not only the current one.
            dialog.getWindow().addPrivateFlags(LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS);
            dialog.show();
            builder.updateViewAfterShown();
            hasShown = true;
            lastShowTime = currentTime;
            Log.d(TAG, "Dialog shown");
        }
    }
}
