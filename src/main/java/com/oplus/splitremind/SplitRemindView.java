/*
 * Shows a small overlay window with text naming two apps, and reports one answer through the split
 * recommendation callback. Every show and dismiss is posted to the given handler, so the status
 * moves from init to showing to dismissed in that handler's order. OnDismissCallback hears the end
 * after the window is removed.
 */
package com.oplus.splitremind;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Slog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.oplus.splitscreen.ISplitRecommendationCallback;

/**
 * The reminder window that offers to open two apps in split screen. A tap confirms it; a dismiss
 * that is not a confirmation cancels it. The callback hears one answer.
 */
public class SplitRemindView extends FrameLayout {
    private static final String TAG = "SplitRemindView";
    /**
     * The status only moves forward: from init to showing in show, and from either one to
     * dismissed in dismiss.
     */
    public static final int STATUS_INIT = 0;
    public static final int STATUS_SHOWING = 1;
    public static final int STATUS_DISMISSED = 2;

    public interface OnDismissCallback {
        void onDismiss();
    }

    private final WindowManager mWindowManager;
    private final ISplitRecommendationCallback mCallback;
    private final Handler mHandler;
    private OnDismissCallback mOnDismissCallback;
    private int mStatus = STATUS_INIT;

    public SplitRemindView(Context context, WindowManager windowManager,
            SplitRemindController controller, String topPackageName, String bottomPackageName,
            ISplitRecommendationCallback callback, Bundle options, Handler handler) {
        super(context);
        mWindowManager = windowManager;
        mCallback = callback;
        mHandler = handler;
        TextView text = new TextView(context);
        // Each app is named by its label, or by its package name when the package cannot be found.
        text.setText(context.getString(R.string.split_remind_message,
                getLabel(context, topPackageName), getLabel(context, bottomPackageName)));
        addView(text);
        // A tap on any part of the view confirms and tells the callback.
        setOnClickListener(v -> dismiss(true, true));
    }

    private static CharSequence getLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setOnDismissCallback(OnDismissCallback callback) {
        mOnDismissCallback = callback;
    }

    public void show() {
        mHandler.post(() -> {
            // Only an unshown view is added, so a second show, or a show after a dismiss, does
            // nothing.
            if (mStatus != STATUS_INIT) {
                return;
            }
            // The window is an application overlay that takes no focus, so keys keep going to the
            // apps beneath. It wraps its text and sits at the top centre.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.setTitle(TAG);
            mWindowManager.addView(this, lp);
            mStatus = STATUS_SHOWING;
        });
    }

    /** Tells the callback the answer when notify is set, removes the window, then reports. */
    public void dismiss(boolean notify, boolean confirmed) {
        mHandler.post(() -> {
            if (mStatus == STATUS_DISMISSED) {
                return;
            }
            // With notify false, the window goes away and the callback hears nothing. A callback
            // that died is logged, and the window is still removed.
            if (notify && mCallback != null) {
                try {
                    if (confirmed) {
                        mCallback.onConfirmed();
                    } else {
                        mCallback.onCanceled();
                    }
                } catch (RemoteException e) {
                    Slog.w(TAG, "split recommendation callback died", e);
                }
            }
            // A view dismissed before show never had a window, so only a showing one is removed.
            if (mStatus == STATUS_SHOWING) {
                mWindowManager.removeViewImmediate(this);
            }
            // Dismissed is set before onDismiss runs, so any later dismiss returns early.
            mStatus = STATUS_DISMISSED;
            if (mOnDismissCallback != null) {
                mOnDismissCallback.onDismiss();
            }
        });
    }
}
