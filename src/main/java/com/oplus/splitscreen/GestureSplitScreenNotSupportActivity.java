/*
 * Hosts a non-cancelable guide dialog over a transparent activity, explaining how to change the
 * split-screen gesture. onCreate sets the content and theme, then calls showDialog, which swaps in
 * a different text and animation when the navigation mode is not gesture. Pressing confirm
 * dismisses the dialog, waits 240 ms, starts a data-collection foreground service from one of two
 * packages for the current user, and finishes the activity.
 */
package com.oplus.splitscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.launcher.receiver.StatusBarBitmapLogRunnable;
import com.android.wm.shell.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.anim.EffectiveAnimationView;

public class GestureSplitScreenNotSupportActivity extends Activity {
    public static final float DIM_ALPHA = 0.5f;
    public static final int FINISH_DELAY = 240;
    public static final int SET_BACKGROUND_DELAY = 50;
    /**
     * Confirm-button handler; collection and finish run 240 ms after the dismiss rather than at
     * once.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            GestureSplitScreenNotSupportActivity.this.getMainThreadHandler().postDelayed(new Runnable() {

                @Override
                public final void run() {
                    collectDataAndFinish();
                }
            }, 240);
        }

        // Targets the gleaner package when it is installed and the other package otherwise, each
        // with triggerType 2. A failed start is only logged, and the activity finishes in either
        // case.
        private void collectDataAndFinish() {
            try {
                Intent intent = new Intent();
                if (GestureSplitScreenNotSupportActivity.this.isGleanerInstalled(GestureSplitScreenNotSupportActivity.this.getApplicationContext())) {
                    intent.setAction("oplus.gleanerservice.intent.action.COLLECT_DATA");
                    intent.setPackage("com.oplus.gleanerservice");
                } else {
                    intent.setAction("coloros.colordirectservice.intent.action.COLLECT_DATA");
                    intent.setPackage("com.coloros.colordirectservice");
                }
                intent.putExtra("triggerType", 2);
                GestureSplitScreenNotSupportActivity.this.startForegroundServiceAsUser(intent, new UserHandle(ActivityManager.getCurrentUser()));
            } catch (Exception e) {
                Log.w("GestureSplitScreenNotSupport", "start colordirectservice failed " + e);
            }
            GestureSplitScreenNotSupportActivity.this.finish();
        }
    };

    /**
     * Paints the given view with the dialog root background colour; a null view is ignored.
     */
    public static void applyRootViewBackground(GestureSplitScreenNotSupportActivity gestureSplitScreenNotSupportActivity, View view) {
        if (view != null) {
            view.setBackgroundColor(gestureSplitScreenNotSupportActivity.getResources().getColor(R.color.color_dialog_root_view_background, null));
        }
    }

    private void showDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_finger_change, null);
        COUIAlertDialogBuilder cOUIAlertDialogBuilder = new COUIAlertDialogBuilder(this);
        cOUIAlertDialogBuilder.setView(dialogView).setPositiveButton(getString(R.string.split_screen_finger_guide_dialog_button_confirm_text), this.mOnClickListener);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_content);
        EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) dialogView.findViewById(R.id.effect_view);
        // The layout's own text and animation serve gesture mode; any other mode switches both to
        // the recents variant.
        if (!isGestureNavMode()) {
            textView.setText(R.string.split_screen_gesture_change_recent);
            effectiveAnimationView.setAnimation(R.raw.split_screen_setting_guide_pull_click);
        }
        cOUIAlertDialogBuilder.setBlurBackgroundDrawable(true);
        AlertDialog dialog = cOUIAlertDialogBuilder.show();
        // When the custom panel is present, it is made to match the dialog's width and wrap its
        // content height.
        View customPanel = dialog.findViewById(com.support.dialog.R.id.customPanel);
        if (customPanel != null) {
            customPanel.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        }
        // Together with setCanceledOnTouchOutside(false) below, neither back nor an outside tap
        // closes the dialog, so leaving goes through the confirm button.
        dialog.setCancelable(false);
        // Posts a runnable built with this activity and the dialog's root view, to run 50 ms after
        // the dialog is shown.
        getMainThreadHandler().postDelayed(new StatusBarBitmapLogRunnable(2, this, dialog.findViewById(com.support.dialog.R.id.rootView)), 50);
        Window window = dialog.getWindow();
        if (window != null) {
            // Dims the content behind the dialog by half, the same value as DIM_ALPHA.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.5f;
            window.setAttributes(attributes);
        }
        dialog.setCanceledOnTouchOutside(false);
    }

    public boolean isGestureNavMode() {
        // Setting values 2 and 3 count as gesture navigation; a missing setting reads as 0, which
        // is not gesture.
        int hideNavigationBarMode = Settings.Secure.getInt(getContentResolver(), "hide_navigationbar_enable", 0);
        return hideNavigationBarMode == 2 || hideNavigationBarMode == 3;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transparent);
        COUIThemeOverlay.d().a(this);
        showDialog();
    }

    /**
     * Returns true only if the package manager finds the gleaner package; a null context, a null
     * manager or an unknown package gives false.
     */
    private boolean isGleanerInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo("com.oplus.gleanerservice", 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("GestureSplitScreenNotSupport", "package name not found");
            return false;
        }
    }
}
