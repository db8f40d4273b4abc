/*
 * Switches wifi on or off, or toggles it, through a WifiStateTracker, then publishes the resulting
 * state through updateState. Broadcasts arriving in onNotify feed the tracker so that update reads
 * the actual state.
 */
package com.oplus.fancyicon.command;

import android.content.Context;
import android.content.Intent;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.command.tracker.StateTracker;
import com.oplus.fancyicon.command.tracker.WifiStateTracker;

class WifiSwitchCommand extends ActionCommand {
    public static final String PROPERTY_NAME = "Wifi";
    private final StateTracker mWifiState = new WifiStateTracker();
    private OnOffCommandHelper mOnOffHelper;

    public WifiSwitchCommand(ScreenElementRoot root, String value) {
        super(root, "wifi_state", "WifiState");
        // This runs before mOnOffHelper exists, which works because update reads only the tracker.
        update();
        mOnOffHelper = new OnOffCommandHelper(value);
    }

    @Override
    public void doPerform() {
        if (mOnOffHelper.mIsToggle) {
            mWifiState.toggleState(mRoot.getContext());
        } else {
            int wifiState = mWifiState.getTriState(mRoot.getContext());
            // only request a change when the current state (0 = off, 1 = on) differs from the wanted one
            boolean needsChange;
            if (wifiState == 0) {
                needsChange = mOnOffHelper.mIsOn;
            } else if (wifiState == 1) {
                needsChange = !mOnOffHelper.mIsOn;
            } else {
                // Any other tri-state, such as 5 while switching, requests no change.
                needsChange = false;
            }

            if (needsChange) {
                mWifiState.requestStateChange(mRoot.getContext(), mOnOffHelper.mIsOn);
            }
        }
        update();
    }

    @Override
    public void onNotify(Context context, Intent intent, Object object) {
        // The tracker is updated before the superclass handles the notification.
        mWifiState.onActualStateChange(context, intent);
        super.onNotify(context, intent, object);
    }

    @Override
    public void update() {
        // Published codes are 0 off, 1 on and connected, 2 on but not connected, and 3 turning on.
        // A transition that is not turning on reports 0, and any other tri-state leaves the last
        // published value.
        switch (mWifiState.getTriState(mRoot.getContext())) {
        case 0:
            // off
            updateState(0);
            break;
        case 1:
            // on, connected or not
            updateState(((WifiStateTracker) mWifiState).mConnected ? 1 : 2);
            break;
        case 5:
            // in transition
            updateState(mWifiState.isTurningOn() ? 3 : 0);
            break;
        default:
            break;
        }
    }
}
