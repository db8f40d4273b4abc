/*
 * Each observer owns at most one receiver: startListen creates and registers it, and stopListen
 * unregisters it. The receiver maps the broadcast's reason extra to the listener's callbacks. The
 * listener is read when each broadcast arrives, so it can be set or swapped before or after
 * starting.
 */
package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses or holds home, from the system's close
 * dialogs broadcast, so that a dialog can close itself.
 */
public class HomeKeyObserver {

    /**
     * The extra's key and the reason values that trigger callbacks; any other reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    private final Context mContext;
    private OnHomeKeyListener mListener;
    /**
     * Non-null exactly while registered, which is what stops startListen and stopListen from
     * registering or unregistering twice.
     */
    private BroadcastReceiver mReceiver;

    public HomeKeyObserver(Context context) {
        mContext = context;
    }

    public void setHomeKeyListener(OnHomeKeyListener listener) {
        mListener = listener;
    }

    /** Starts listening; calling it again while listening does nothing. */
    public void startListen() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action; the check also drops the broadcast while no
                // listener is set.
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                        || mListener == null) {
                    return;
                }
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // "homekey" maps to a press and "assist" to a hold; a missing extra is null and
                // matches neither.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomeKeyPressed();
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    mListener.onHomeKeyLongPressed();
                }
            }
        };
        // RECEIVER_EXPORTED lets broadcasts sent from outside this app reach the receiver.
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS),
                Context.RECEIVER_EXPORTED);
    }

    public void stopListen() {
        // Does nothing when not listening; clearing the field lets a later startListen register
        // again.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /** Told when home (or recents) is pressed. */
    public interface OnHomeKeyListener {
        void onHomeKeyPressed();

        /** Told when home is held (the assistant is asked for). */
        default void onHomeKeyLongPressed() {
        }
    }
}
