/*
 * Shows a small popup near the bottom of the screen whose text link opens the lock setting
 * activity. show inflates the layout, picks a vertical offset by orientation and displays the
 * window. It then sets up three ways to close it: tapping the link, a timed dismiss on the main
 * looper, and any layout change of the anchor. Each of these goes through dismissPopup, which
 * skips windows that are already closed.
 */
package com.oplus.quickstep.locksetting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher3.R;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.locksetting.ui.LockSettingActivity;

public class LockSettingPopupUtil {
    private static final String TAG = "LockSettingPopupUtil";
    /**
     * Delay in milliseconds, so the popup closes by itself about three seconds after it is shown.
     */
    private static final long POP_WIN_DISMISS_DELAY = 3000;

    /**
     * The isShowing check lets the click, the timer and the layout listener all call this without
     * dismissing the same window twice.
     */
    private static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void show(Context context, View anchor) {
        if (context == null || anchor == null) {
            return;
        }
        final LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = layoutInflater.inflate(R.layout.oplus_lock_setting_popup, null, false);
        TextView textView = contentView.findViewById(R.id.tv_manage);
        textView.setTextColor(COUIContextUtil.b(context, R.attr.couiColorPrimary, 0));
        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait uses the margin dimension and any other orientation uses the padding one; the
        // value becomes the y offset from the bottom edge.
        int resId = orientation == Configuration.ORIENTATION_PORTRAIT
        ? R.dimen.color_lock_setting_popup_margin : R.dimen.color_lock_setting_popup_padding;
        int margin = (int) context.getResources().getDimension(resId);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Replaces the WRAP_CONTENT width passed to the constructor with a fixed dimension.
        int width = (int) context.getResources().getDimension(R.dimen.color_lock_setting_popup_width);
        window.setWidth(width);
        LogUtils.d(TAG, "show(), popupWindow window ready add.");
        window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
        textView.setOnClickListener(view -> {
            context.startActivity(LockSettingActivity.newIntent(context));
            dismissPopup(window);
        });

        // Dismiss the popup automatically after a delay
        new Handler(context.getMainLooper()).postDelayed(
                () -> dismissPopup(window), POP_WIN_DISMISS_DELAY);

        anchor.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            dismissPopup(window);
            LogUtils.d(TAG, "onLayoutChange");
        });
    }
}
