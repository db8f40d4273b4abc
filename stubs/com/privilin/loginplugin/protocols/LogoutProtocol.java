// Stand-in for the sign-in SDK's LogoutProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class LogoutProtocol extends NoServerTask {
    public LogoutProtocol(Context context) {
        super(context);
    }
}
