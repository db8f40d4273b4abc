/*
 * An abstract BroadcastReceiver that remembers whether it is registered. Registering or
 * unregistering twice in a row then has no effect, and unregistering uses the Context saved at
 * registration.
 */
package com.android.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BroadcastReceiver extends android.content.BroadcastReceiver {


    /**
     * BroadcastReceiver 注册状态
     */
    private boolean registered = false;

    /**
     * 上下文信息
     */
    private Context context;

    public BroadcastReceiver() {
        super();
    }

    @Override
    public abstract void onReceive(Context context, Intent intent);

    /**
     * Registers only with a non-null context and only while unregistered, and keeps that context
     * for unregisterReceiver.
     */
    public void registerReceiver(Context context, IntentFilter intentFilter) {
        if (context != null && !registered) {
            context.registerReceiver(this, intentFilter);
            this.context = context;
            // The flag is false here, so flipping it sets it to true.
            registered = !registered;
        }
    }

    /**
     * Does nothing unless it is registered, so calling it before registerReceiver or twice in a
     * row is harmless.
     */
    public void unregisterReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = !registered;
        }
    }

    /**
     * BroadcastReceiver 注册状态
     */
    public boolean isRegistered() {
        return registered;
    }
}
