/*
 * Shows a single shared error dialog at the priority-phone window layer with a fixed error message
 * and, when a user is logged in, a feedback line holding that user's name from AuthManager. Its
 * exit button plays an input sound, hides the dialog and starts the launcher's main activity in a
 * new task. Showing it through show(Context) also plays an invalidity sound, unless the launcher
 * model reports the panel as off.
 */
package com.android.launcher2.priorityapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher2.AbstractBlueDialog;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.SoundGenerator;

public class AclErrorDialog extends AbstractBlueDialog {
    private static final String TAG = "Launch:AclErDlg";

    /**
     * Created eagerly with the class, and the private constructor blocks other instances, so every
     * caller of getInstance gets this same object.
     */
    private static final AclErrorDialog INSTANCE = new AclErrorDialog();

    private AclErrorDialog() {
    }

    public static AclErrorDialog getInstance() {
        return INSTANCE;
    }

    @Override
    public View getView(Context context) {
        // Inflated without a parent, so the returned layout is not attached to anything until the
        // caller places it in a window.
        RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(context).inflate(R.layout.confirm_dialog, null);

        ImageButton button = (ImageButton) layout.findViewById(R.id.bt_exit);
        button.setOnClickListener(new ExitButtonClickListener(context));

        TextView textContent = (TextView)layout.findViewById(R.id.guidance_area);
        textContent.setText(R.string.msg_wakeup_error);

        // When nobody is logged in, getFeedbackText returns null and the feedback area keeps
        // whatever text the layout gives it.
        String feedback = getFeedbackText(context);
        if (feedback != null) {
            TextView feedbackArea = (TextView) layout.findViewById(R.id.feedback_area);
            feedbackArea.setText(feedback);
        }

        // The variable is reused for the button label; the guidance text set above stays on its
        // own view.
        textContent = (TextView)layout.findViewById(R.id.text_bt);
        textContent.setText(R.string.msg_confirm);

        return layout;
    }

    @Override
    public int getWindowManagerLayerType() {
        return WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
    }

    /**
     * Returns null rather than the title alone when AuthManager has no user name, which includes
     * the case where no auth state intent has arrived yet.
     */
    private String getFeedbackText(Context context) {
        String feedback = null;

        AuthManager authManager = AuthManager.getInstance();
        String userName = authManager.getCurrentUserName();
        if (userName != null) {
            Resources res = context.getResources();
            String feedbackTitle = res.getString(R.string.msg_dlgfeedbacktitle_login);
            feedback = feedbackTitle + userName;
        }

        return feedback;
    }

    /**
     * The explicit component picks the launcher activity, the new-task flag lets the start work
     * from a non-activity context, and the extra tells the launcher the start came from a back
     * key.
     */
    private void startLauncher(Context ctx) {
        Log.i(TAG, "startLauncher");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.android.launcher", "com.android.launcher2.Launcher"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_REASON", "BACK_KEY");

        LauncherApplication app = (LauncherApplication) ctx.getApplicationContext();
        app.startActivityNoDelay(ctx, intent);
    }

    private class ExitButtonClickListener implements View.OnClickListener {
        private final Context mContext;
        ExitButtonClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick exit");

            SoundGenerator.soundInput();

            // Hiding comes before the launcher start, so the dialog is dismissed even if starting
            // the launcher throws.
            hide();

            startLauncher(mContext);
        }
    }

    @Override
    public synchronized boolean show(Context context) {
        return show(context, true);
    }

    /**
     * The sound plays only when the superclass actually showed the dialog, sound was requested,
     * and the application model exists and says the panel is on; any missing link skips the sound
     * silently, and the show result is returned either way.
     */
    public synchronized boolean show(Context context, boolean isPlaySound) {
        boolean rlt = super.show(context);
        if (rlt) {
            if (isPlaySound && context != null) {
                LauncherApplication app = (LauncherApplication) context.getApplicationContext();
                if (app != null) {
                    LauncherModel model = app.getModel();
                    if (model != null) {
                        boolean isPanelOff = model.isPanelOff();
                        if (!isPanelOff) {
                            SoundGenerator.sountInvalidity();
                        }

                    }
                }
            }
        }

        return rlt;
    }
}
