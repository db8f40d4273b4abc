// Stand-in for the phone maker's feature configuration service interface.
package com.oplus.content;

public interface IOplusFeatureConfigManager {
    enum FeatureID {
        DYNAMIC_SIMSLOT_1, DYNAMIC_SIMSLOT_2
    }

    boolean hasFeature(String name);
}
