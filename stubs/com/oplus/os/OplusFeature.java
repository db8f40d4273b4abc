// Stand-in for the phone maker's framework feature entry: asks the feature configuration service,
// which answers false for features it doesn't know.
package com.oplus.os;

import com.oplus.content.OplusFeatureConfigManager;

public class OplusFeature {
    private final String mName;

    public OplusFeature(String name) {
        mName = name;
    }

    public boolean isSupport() {
        try {
            return OplusFeatureConfigManager.getInstance().hasFeature(mName);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
