// Stand-in for the phone maker's resource-sense service client (osense, not served): told when the state of a
// registered event changes.
package com.oplus.osense.eventinfo;

public abstract class OsenseEventCallback {
    public OsenseEventCallback() {
    }

    public abstract void onEventSceneChanged(OsenseEventResult eventResult);
}
