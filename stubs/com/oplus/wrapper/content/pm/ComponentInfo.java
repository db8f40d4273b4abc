// Stand-in for the phone maker's wrapper around a framework ComponentInfo: it names the component.
package com.oplus.wrapper.content.pm;

import android.content.ComponentName;

public class ComponentInfo {
    private final android.content.pm.ComponentInfo mInfo;

    public ComponentInfo(android.content.pm.ComponentInfo info) {
        mInfo = info;
    }

    public ComponentName getComponentName() {
        return new ComponentName(mInfo.packageName, mInfo.name);
    }
}
