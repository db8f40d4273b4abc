// Stand-in for the phone maker's framework common config service (com.oplus.util.OplusCommonConfig):
// named config bundles per type and user. The stand-in keeps what it is given in memory.
package com.oplus.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class OplusCommonConfig {
    private static final OplusCommonConfig INSTANCE = new OplusCommonConfig();

    private final Map<String, Bundle> mConfigs = new HashMap<>();

    private OplusCommonConfig() {
    }

    public static OplusCommonConfig getInstance() {
        return INSTANCE;
    }

    /** The config stored under the key and type; an empty bundle when there is none. */
    public synchronized Bundle getConfigInfo(String key, int type) {
        Bundle config = mConfigs.get(key + "#" + type);
        return config == null ? new Bundle() : new Bundle(config);
    }

    public synchronized boolean putConfigInfoAsUser(String key, Bundle config, int type, int userId) {
        mConfigs.put(key + "#" + type, config == null ? new Bundle() : new Bundle(config));
        return true;
    }

    /** Stores the config under the key and type for the current user. */
    public synchronized boolean putConfigInfo(String key, Bundle config, int type) {
        mConfigs.put(key + "#" + type, config == null ? new Bundle() : new Bundle(config));
        return true;
    }
}
