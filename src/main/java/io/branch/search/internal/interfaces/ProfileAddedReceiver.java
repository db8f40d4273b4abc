/*
 * Handles a managed profile being added by reading the new user from the intent and passing the
 * event to the usage manager on that manager's handler.
 */
package io.branch.search.internal.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.os.UserManager;

public class ProfileAddedReceiver extends BroadcastReceiver {

    public final LocalInterface owner;

    public ProfileAddedReceiver(LocalInterface owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final UserHandle newUser = intent.getParcelableExtra(Intent.EXTRA_USER);
        UserManager um = context.getSystemService(UserManager.class);
        final long userSerialNumber = um.getSerialNumberForUser(newUser);
        // Posting to the usage manager's handler makes onProfileAdded run on that handler's thread
        // instead of inside the broadcast callback.
        owner.usageManager.getHandler().post(new Runnable() {
            @Override public void run() {
                owner.usageManager.onProfileAdded();
            }
        });
    }

}
