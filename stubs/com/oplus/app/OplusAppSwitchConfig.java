// Stand-in for the phone maker's framework app switch config (com.oplus.app.OplusAppSwitchConfig):
// which packages (type 2) and activities (type 1) an app switch observer wants to hear about.
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_PACKAGE = 2;

    private final Map<Integer, List<String>> mConfigs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        List<String> list = mConfigs.computeIfAbsent(type, t -> new ArrayList<>());
        if (names != null) {
            list.addAll(names);
        }
    }
}
