// Stand-in for the phone maker's OS SDK wrapper com.oplus.wrapper.content.res.Configuration: the
// framework configuration's hidden window configuration.
package com.oplus.wrapper.content.res;

import android.app.WindowConfiguration;

public class Configuration {
    private final android.content.res.Configuration mConfiguration;

    public Configuration(android.content.res.Configuration configuration) {
        mConfiguration = configuration;
    }

    public WindowConfiguration getWindowConfiguration() {
        return mConfiguration.windowConfiguration;
    }
}
