/*
 * Shows a full-screen view as its own window through WindowManager and removes it again.
 * Subclasses supply the view and the window type. show builds the layout params, asks getView for
 * a view and adds it, and hide removes it. The stored view also serves as the displayed flag that
 * isDialogDisp reads. All three public methods lock the same instance, so a show and a hide on
 * different threads cannot interleave.
 */
package com.android.launcher2;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class AbstractBlueDialog {
    private final static String TAG = "Launch:AbsDlg";

    private WindowManager mWindowManager = null;
    private View mView = null;

    /**
     * 表示する.
     *
     * @param context
     * @return true: 表示成功, false: 表示失敗
     */
    public synchronized boolean show(Context context) {
        boolean rlt = false;
        // The do/while(false) block lets each failed check break out to the single return with rlt
        // still false.
        do {
            // check argument
            if (context == null) {
                Log.e(TAG, "invalid param: context is null");
                break;
            }

            // check dialog
            if (isDialogDisp()) {
                Log.e(TAG, "show skip: dialog is already disp");
                break;
            }

            Log.i(TAG, "show");

            // blueダイアログ前面表示
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = getWindowManagerLayerType();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            lp.gravity = Gravity.TOP | Gravity.LEFT;

            // getView runs on every show, so a subclass must return a view that is not still
            // attached to an earlier window.
            mView = getView(context);
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(mView, lp);

            rlt = true;
        } while(false);

        return rlt;
    }

    /**
     * 非表示にする.
     */
    public synchronized void hide() {
        if ((mWindowManager != null) && (mView != null)) {
            Log.i(TAG, "hide");
            mWindowManager.removeView(mView);
            // Clearing both fields makes isDialogDisp false, which lets the next show add a new
            // window; a second hide only logs.
            mWindowManager = null;
            mView = null;
        } else {
            Log.i(TAG, "hide skip: dialog is not exist");
        }
    }

    /**
     * ダイアログを表示中かを判定する.
     *
     * @return true: 表示中, false: 非表示中
     */
    public synchronized boolean isDialogDisp() {
        return (mView != null);
    }

    public abstract View getView(Context context);
    public abstract int getWindowManagerLayerType();
}
