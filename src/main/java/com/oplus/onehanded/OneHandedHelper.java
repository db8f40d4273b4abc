/*
 * Process-wide access point that stores the one-handed controller, window manager and main-thread
 * handles. init must run before controlOneHandedMode or getOneHandedOffsetY, because both use
 * those fields without a null check. isInOneHanded is the only method that handles a missing
 * controller, by returning false.
 */
package com.oplus.onehanded;

import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.view.WindowManager;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.onehanded.OneHanded;
import com.android.wm.shell.onehanded.OneHandedController;
import com.oplus.onehanded.utils.OneHandedLogUtil;

public class OneHandedHelper {
    private static final String TAG = OneHandedHelper.class.getName();
    private static OneHandedHelper mInstance = null;
    private OneHandedController mOneHandedController = null;
    private WindowManager mWindowManager = null;
    private OneHanded mOneHanded = null;
    private ShellExecutor mMainExecutor;
    private Handler mMainHandler;

    private OneHandedHelper() {
    }

    /**
     * The synchronized method and the inner block both lock the class object, so only one helper
     * is ever created.
     */
    public static synchronized OneHandedHelper getInstance() {
        OneHandedHelper oneHandedHelper;
        synchronized (OneHandedHelper.class) {
            if (mInstance == null) {
                mInstance = new OneHandedHelper();
            }
            oneHandedHelper = mInstance;
        }
        return oneHandedHelper;
    }

    /**
     * cmd 1 starts one-handed mode and cmd 2 stops it; other values do nothing, and packageName is
     * used only in logs.
     */
    public void controlOneHandedMode(int cmd, String packageName) throws RemoteException {
        boolean isEnabled = mOneHanded.isOneHandedEnabled();
        OneHandedLogUtil.debugD(TAG,
                "controlOneHandedMode cmd=" + cmd + ",packageName=" + packageName + ",isEnabled=" + isEnabled);
        // When the feature is disabled, only a warning is logged and no command runs.
        if (!isEnabled) {
            Log.w(TAG, "controlOneHandedMode  no enable,cmd=" + cmd + ",packageName=" + packageName);
        } else if (cmd == 1) {
            Slog.d(TAG, "controlOneHandedMode startOneHanded");
            mOneHanded.startOneHanded();
        } else if (cmd == 2) {
            Slog.d(TAG, "controlOneHandedMode stopOneHanded");
            mOneHanded.stopOneHanded();
        }
    }

    public int getOneHandedOffsetY() {
        // Half of the current window height, for example 2412 gives 1206.
        return Math.round(((float) mWindowManager.getCurrentWindowMetrics().getBounds().height()) * 0.5f);
    }

    public int getTutorialAreaHeight(Rect displayLayoutBounds) {
        return Math.round(((float) displayLayoutBounds.height()) * 0.5f);
    }

    public void init(OneHandedController oneHandedController, ShellExecutor shellExecutor, Handler handler,
                     WindowManager windowManager) {
        mWindowManager = windowManager;
        mOneHandedController = oneHandedController;
        mMainExecutor = shellExecutor;
        mMainHandler = handler;
        // Must follow the controller assignment, since the OneHanded interface comes from it.
        mOneHanded = mOneHandedController.asOneHanded();
    }

    public boolean isInOneHanded() {
        OneHandedController oneHandedController = mOneHandedController;
        if (oneHandedController != null) {
            return oneHandedController.isInOneHanded();
        }
        return false;
    }

    public boolean isWallpaperSurface(SurfaceControl surfaceControl) {
        // Matches on the surface's string form; a null surface becomes "null" and does not match.
        if (("" + surfaceControl).contains("OneHanded:0:1")) {
            return true;
        }
        return false;
    }
}
