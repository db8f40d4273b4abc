// Stand-in for the phone maker's resource-sense service client (osense, not served): one event state change
// (event type, state type and extra values).
package com.oplus.osense.eventinfo;

import android.os.Bundle;

public class OsenseEventResult {
    private final int mEventType;
    private final int mEventStateType;
    private final Bundle mExtraData;

    public OsenseEventResult(int eventType, int eventStateType, Bundle extraData) {
        mEventType = eventType;
        mEventStateType = eventStateType;
        mExtraData = extraData;
    }

    public int getEventType() {
        return mEventType;
    }

    public int getEventStateType() {
        return mEventStateType;
    }

    public Bundle getExtraData() {
        return mExtraData;
    }

    @Override
    public String toString() {
        return "OsenseEventResult{type=" + mEventType + ", state=" + mEventStateType
                + ", extra=" + mExtraData + "}";
    }
}
