/*
 * Tracks a setting whose on/off changes take time, and makes sure only one change request is under
 * way at a time. toggleState records the wanted direction in mIntendedState. It calls the
 * subclass's requestStateChange only when no change is already running. Subclasses pass system
 * reports to setCurrentState, which sets or clears mInTransition; when a change ends away from the
 * wanted state, it sends the waiting request. While mInTransition is set, getTriState answers
 * STATE_INTERMEDIATE whatever getActualState says.
 */
package com.oplus.fancyicon.command.tracker;

import android.content.Context;
import android.content.Intent;

/**
 * Follows an on/off setting that takes a while to switch: off (0), on (1) or in transition (5),
 * remembering which way a requested change goes until the system reports the new state.
 */
public abstract class StateTracker {
    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_TURNING_ON = 2;
    public static final int STATE_TURNING_OFF = 3;
    public static final int STATE_UNKNOWN = 4;
    public static final int STATE_INTERMEDIATE = 5;

    /**
     * Set when a request goes out or a TURNING_ report arrives; only a DISABLED or ENABLED report
     * passed to setCurrentState clears it.
     */
    private boolean mInTransition;
    /**
     * Null until setCurrentState first receives one of the codes 0 to 3; the pending-request check
     * skips a null value.
     */
    private Boolean mActualState;
    private Boolean mIntendedState;

    /** The state read from the system now: one of the STATE_ constants. */
    public abstract int getActualState(Context context);

    public abstract void requestStateChange(Context context, boolean desiredState);

    public abstract void onActualStateChange(Context context, Intent intent);

    /**
     * Example: while on (1), a toggle asks for off. A second toggle during that change flips
     * mIntendedState to true but sends nothing; setCurrentState sends it once off is reported.
     */
    public final void toggleState(Context context) {
        int current = getTriState(context);
        boolean newState;
        if (current == STATE_ENABLED) {
            newState = false;
        } else if (current == STATE_DISABLED) {
            newState = true;
        } else {
            // in transition: go the other way than the change under way
            newState = mIntendedState == null || !mIntendedState;
        }
        mIntendedState = newState;
        if (mInTransition) {
            return;
        }
        mInTransition = true;
        requestStateChange(context, newState);
    }

    public final int getTriState(Context context) {
        if (mInTransition) {
            return STATE_INTERMEDIATE;
        }
        switch (getActualState(context)) {
            case STATE_DISABLED:
                return STATE_DISABLED;
            case STATE_ENABLED:
                return STATE_ENABLED;
            default:
                return STATE_INTERMEDIATE;
        }
    }

    /**
     * True only after a toggle whose target was on; before any toggle mIntendedState is null and
     * this gives false.
     */
    public final boolean isTurningOn() {
        return mIntendedState != null && mIntendedState;
    }

    /** Called by subclasses with the state the system reported. */
    protected final void setCurrentState(Context context, int newState) {
        boolean wasInTransition = mInTransition;
        switch (newState) {
            case STATE_DISABLED:
                mInTransition = false;
                mActualState = false;
                break;
            case STATE_ENABLED:
                mInTransition = false;
                mActualState = true;
                break;
            case STATE_TURNING_ON:
                mInTransition = true;
                mActualState = false;
                break;
            case STATE_TURNING_OFF:
                mInTransition = true;
                mActualState = true;
                break;
            // STATE_UNKNOWN and any other value leave both fields as they were.
            default:
                break;
        }
        // A change asked for while another was under way is sent once the first one ends.
        if (wasInTransition && !mInTransition && mIntendedState != null && mActualState != null
                && !mIntendedState.equals(mActualState)) {
            mInTransition = true;
            requestStateChange(context, mIntendedState);
        }
    }
}
