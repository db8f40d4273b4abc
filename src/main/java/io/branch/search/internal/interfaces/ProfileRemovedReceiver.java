/*
 * Handles a managed profile being removed by passing its user id to the usage manager on that
 * manager's handler.
 */
package io.branch.search.internal.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileRemovedReceiver extends BroadcastReceiver {

    public final LocalInterface owner;

    public ProfileRemovedReceiver(LocalInterface owner) {
        this.owner = owner;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Uses -1 when the extra is absent, and such broadcasts are ignored.
        final int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
        if (userId != -1) {
            owner.usageManager.getHandler().post(new Runnable() {
                @Override public void run() {
                    owner.usageManager.onProfileRemoved(userId);
                }
            });
        }
    }

}
