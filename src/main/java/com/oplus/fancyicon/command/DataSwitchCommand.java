/*
 * Switches mobile data on, off or to the opposite state, reading and setting it through reflective
 * calls on ConnectivityManager. update() copies the current state into the "data_state" variable
 * as 1 or 0, and doPerform decides the new state from the parsed on/off/toggle value.
 */
package com.oplus.fancyicon.command;

import android.net.ConnectivityManager;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.util.ReflectUtil;

public class DataSwitchCommand extends ActionCommand {
    public static final String PROPERTY_NAME = "Data";
    private boolean mApnEnable;
    private ConnectivityManager mCm;
    private OnOffCommandHelper mOnOffHelper;

    public DataSwitchCommand(ScreenElementRoot root, String val) {
        super(root, "data_state", "MobileData");
        this.mOnOffHelper = new OnOffCommandHelper(val);
    }

    private boolean ensureConnectivityManager() {
        if (this.mCm == null) {
            // The manager is fetched lazily and kept, so later calls reuse it; a null result makes
            // update and doPerform skip their work.
            this.mCm = (ConnectivityManager) this.mRoot.getContext().getSystemService("connectivity");
        }
        return this.mCm != null;
    }

    @Override
    public void update() {
        if (ensureConnectivityManager()) {
            // The reflective result is cast to Boolean and unboxed, so this line relies on the
            // call returning a non-null Boolean.
            this.mApnEnable = ((Boolean) ReflectUtil.processFun(this.mCm, "getMobileDataEnabled", new Object[0])).booleanValue();
            updateState(this.mApnEnable ? 1 : 0);
        }
    }

    @Override
    public void doPerform() {
        if (ensureConnectivityManager()) {
            boolean enable;
            if (this.mOnOffHelper.mIsToggle) {
                // Toggle flips the state cached by the last update(), not a fresh reading of the
                // system.
                enable = !this.mApnEnable;
            } else {
                enable = this.mOnOffHelper.mIsOn;
            }
            // The setter is called only when the state would change.
            if (this.mApnEnable != enable) {
                ReflectUtil.processFun(this.mCm, "setMobileDataEnabled", Boolean.valueOf(enable));
            }
        }
    }
}
