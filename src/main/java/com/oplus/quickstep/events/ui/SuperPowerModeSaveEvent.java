/*
 * Event that reports the super power save mode state and an integer type, both fixed at
 * construction, plus a default home component that can be set later.
 */
package com.oplus.quickstep.events.ui;

import android.content.ComponentName;

import com.oplus.quickstep.events.EventBus;

public class SuperPowerModeSaveEvent extends EventBus.Event {
    /**
     * The constructor leaves this unset, so getDefaultHome returns null until setDefaultHome
     * stores a value on this same event object.
     */
    private ComponentName mDefaultHome;
    private final boolean mInSuperPowerSaveMode;
    private final int mType;

    public SuperPowerModeSaveEvent(boolean inSuperPowerSaveMode, int type) {
        this.mInSuperPowerSaveMode = inSuperPowerSaveMode;
        this.mType = type;
    }

    public ComponentName getDefaultHome() {
        return this.mDefaultHome;
    }

    public int getType() {
        return this.mType;
    }

    public boolean isInSuperPowerSaveMode() {
        return this.mInSuperPowerSaveMode;
    }

    public void setDefaultHome(ComponentName componentName) {
        this.mDefaultHome = componentName;
    }
}
