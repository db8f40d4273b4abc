/*
 * Shows, dismisses and updates a split-screen finger guide dialog through a process-wide instance.
 * init must run first: it keeps the controller's application context, takes its main executor and
 * builds the dialog. Until then, dismiss requests and configuration changes are logged and
 * dropped. handleToggleSplitScreenMode shows the guide for type 2 in portrait unless the dialog
 * reports itself disabled. The key, rotation and display-configuration listeners installed by
 * registerObserver dismiss or update it, and showing, dismissing and configuration updates are all
 * posted to the main executor.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.window.DisplayAreaInfo;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.DisplayChangeController;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.util.LogUtil;

import java.util.concurrent.Executor;

public class SplitScreenGuideManager {
    public static final String TAG = SplitScreenGuideManager.class.getName();
    /**
     * Volatile so a thread that skips the lock in getInstance's first null check still sees a
     * fully built instance.
     */
    private static volatile SplitScreenGuideManager sInstance;

    /**
     * Only read in registerObserver and unRegisterObserver; the display and rotation listeners are
     * added or removed only when it is non-null.
     */
    private DisplayController mDisplayController;

    private SplitScreenController mDivider;
    /**
     * mUiContext, mFingerGuideDialog and mMainExecutor are set together by init, and their null
     * values serve as the "not initialised" signal in the checks below.
     */
    private Context mUiContext = null;
    private SplitScreenFingerGuideDialog mFingerGuideDialog = null;
    private Executor mMainExecutor = null;

    /**
     * Hands newConfig to the dialog on the main thread; before init the change is only logged.
     */
    private final DisplayController.OnDisplaysChangedListener mDisplaysChanged = new DisplayController.OnDisplaysChangedListener() {
        @Override
        public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
            if (mMainExecutor == null || mFingerGuideDialog == null) {
                LogUtil.d(TAG, "onDisplayConfigurationChanged() no init.");
                return;
            }
            mMainExecutor.execute(() -> {
                mFingerGuideDialog.handleConfigChange(newConfig);
            });
        }
    };

    /**
     * Dismisses only on a real rotation, e.g. 0 to 1; a display change that keeps the same
     * rotation leaves the dialog up.
     */
    private final DisplayChangeController.OnDisplayChangingListener mRotationController = new DisplayChangeController.OnDisplayChangingListener() {
        @Override
        public void onDisplayChange(int displayId, int fromRotation,
                                    int toRotation, DisplayAreaInfo displayAreaInfo, WindowContainerTransaction t) {
            if (fromRotation != toRotation) {
                dismissGuidDialog("onDisplayChange");
            }
        }
    };

    /**
     * Only ACTION_DOWN events act; key-up events are just logged.
     */
    private OplusKeyEventManager.OnKeyEventObserver mKeyEventCallback = new OplusKeyEventManager.OnKeyEventObserver() {
        @Override
        public void onKeyEvent(KeyEvent keyEvent) {
            int action = keyEvent.getAction();
            int keycode = keyEvent.getKeyCode();
            int repeatCount = keyEvent.getRepeatCount();
            LogUtil.d(TAG, "onKeyEvent action=" + action + ",keycode=" + keycode + ",repeatCount=" + repeatCount);
            if (action == KeyEvent.ACTION_DOWN) {
                // HOME dismisses on every down event, auto-repeats included.
                if (keycode == KeyEvent.KEYCODE_HOME) {
                    dismissGuidDialog("KEYCODE_HOME");
                }
                // APP_SWITCH dismisses only on the first press (repeatCount 0), so holding the key
                // does not queue repeated dismissals.
                if (keycode == KeyEvent.KEYCODE_APP_SWITCH && repeatCount == 0) {
                    dismissGuidDialog("KEYCODE_APP_SWITCH");
                }
            }
        }
    };

    public SplitScreenGuideManager() {

    }

    /**
     * Double-checked creation: the unlocked check avoids locking once the instance exists, and the
     * check inside the lock stops two threads from both creating one.
     */
    public static SplitScreenGuideManager getInstance() {
        if (sInstance == null) {
            synchronized (SplitToggleHelper.class) {
                if (sInstance == null) {
                    sInstance = new SplitScreenGuideManager();
                }
            }
        }
        return sInstance;
    }

    private void showFingerGuide() {
        mFingerGuideDialog.showGuideDialog();
    }

    private void dismissFingerGuide(String caller) {
        mFingerGuideDialog.dismissDialog(caller);
    }

    /**
     * Returns at once and posts the dismissal to the main thread; caller is passed through to the
     * dialog to identify who asked.
     */
    public void dismissGuidDialog(final String caller) {
        if (mMainExecutor == null || mFingerGuideDialog == null) {
            LogUtil.d(TAG, "dismissGuidDialog() no init." + caller);
            return;
        }
        mMainExecutor.execute(() -> dismissFingerGuide(caller));
    }

    /**
     * Returns true for type 2 whether or not the guide is shown, and false for any other type.
     * hasDisabled and the orientation are read on the calling thread, and only the show is posted.
     * Any exception, such as a NullPointerException before init, is caught and printed.
     */
    public boolean handleToggleSplitScreenMode(int type) {
        boolean handled = true;
        int orientation = 0;
        switch (type) {
            case 2:
                boolean disabled = false;
                try {
                    disabled = mFingerGuideDialog.hasDisabled();
                    orientation = mUiContext.getResources().getConfiguration().orientation;
                    if (!disabled && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mMainExecutor.execute(() -> showFingerGuide());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If an exception hit first, disabled and orientation are logged with their
                // defaults, false and 0.
                LogUtil.d(TAG, "handleToggleSplitScreenMode ,Status=" + 0 + ",type=" + type + ",orientation=" + orientation + ",disable=" + disabled);

                return true;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Must precede registerObserver and any show or dismiss. The application context is kept
     * instead of the controller's own context.
     */
    public void init(SplitScreenController divider) {
        mDivider = divider;
        mUiContext = divider.getContext().getApplicationContext();

        mMainExecutor = mUiContext.getMainExecutor();
        mFingerGuideDialog = new SplitScreenFingerGuideDialog(mUiContext, this);
    }

    /**
     * A failure registering the key observer is caught and printed, so the display listeners are
     * still added.
     */
    public void registerObserver() {
        try {
            // 4112 is the observer flag mask passed to OplusKeyEventManager
            boolean registered = OplusKeyEventManager.getInstance().registerKeyEventObserver(mUiContext, mKeyEventCallback, 4112);
            LogUtil.d(TAG, "registerKeyEventObserver result=" + registered);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDisplayController != null) {
            mDisplayController.addDisplayWindowListener(mDisplaysChanged);
            mDisplayController.addDisplayChangingController(mRotationController);
        }
    }

    /**
     * Removes the same final listener objects that registerObserver added; a key-observer failure
     * does not stop the display listeners from being removed.
     */
    public void unRegisterObserver() {
        try {
            boolean unregistered = OplusKeyEventManager.getInstance().unregisterKeyEventObserver(mUiContext, mKeyEventCallback);
            LogUtil.d(TAG, "unRegisterKeyEventObserver result=" + unregistered);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDisplayController != null) {
            mDisplayController.removeDisplayWindowListener(mDisplaysChanged);
            mDisplayController.removeDisplayChangingController(mRotationController);
        }
    }
}
