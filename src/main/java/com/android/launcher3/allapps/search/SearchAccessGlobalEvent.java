/*
 * Event posted on the event bus that carries a method name string, which is set by the constructor
 * and can be replaced later.
 */
package com.android.launcher3.allapps.search;

import com.oplus.quickstep.events.EventBus;

public class SearchAccessGlobalEvent extends EventBus.Event {
    private String mMethod;

    public SearchAccessGlobalEvent(String event) {
        this.mMethod = event;
    }

    public String getMethod() {
        return this.mMethod;
    }

    public void setMethod(String event) {
        this.mMethod = event;
    }
}
