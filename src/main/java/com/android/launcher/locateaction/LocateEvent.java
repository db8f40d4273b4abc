/*
 * Event posted on the quickstep EventBus that carries a method name and an optional message; both
 * fields can be changed after construction.
 */
package com.android.launcher.locateaction;

import com.oplus.quickstep.events.EventBus;

public class LocateEvent extends EventBus.Event {
    private String mMessage;
    private String mMethod;

    public LocateEvent(String message, String method) {
        this.mMessage = message;
        this.mMethod = method;
    }

    /**
     * Leaves mMessage null, so getMessage returns null until setMessage is called.
     */
    public LocateEvent(String method) {
        this.mMethod = method;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public String getMethod() {
        return this.mMethod;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }
}
