/*
 * Does all its work in onCreate and finishes before showing any UI. Only an intent with the action
 * action_dismiss triggers work: the notification whose id is in the notification_id extra is
 * cancelled, then the Wi-Fi settings screen is launched. Any other intent, or none, just finishes.
 */
package com.android.launcher.backup.backrestore.restore;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Opened from the turn-on-Wi-Fi notification: dismisses the notification, opens the Wi-Fi
 * settings and finishes at once.
 */
public class NotificationActionActivity extends Activity {
    private static final String TAG = "NotificationAction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && "action_dismiss".equals(intent.getAction())) {
            // When no manager is returned, cancelling is skipped but the settings screen is still
            // opened.
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                // A missing extra gives -1, which is then passed to cancel as the id.
                manager.cancel(intent.getIntExtra("notification_id", -1));
            }
            try {
                // NEW_TASK starts the settings screen in its own task, so it stays on screen after
                // this activity finishes.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // A device without the Wi-Fi settings screen only logs a warning; the activity
                // still finishes.
                Log.w(TAG, "no Wi-Fi settings screen", e);
            }
        }
        finish();
    }
}
