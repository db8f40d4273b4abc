// Stand-in for the phone maker's feature registry com.oplus.content.OplusFeatureConfigManager. This
// host declares none of the maker's features.
package com.oplus.content;

import java.util.HashSet;
import java.util.Set;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager sInstance = new OplusFeatureConfigManager();
    private final Set<String> mFeatures = new HashSet<>();

    public static OplusFeatureConfigManager getInstance() {
        return sInstance;
    }

    public boolean hasFeature(String name) {
        return mFeatures.contains(name);
    }
}
