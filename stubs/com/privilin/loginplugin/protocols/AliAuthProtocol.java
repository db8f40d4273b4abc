// Stand-in for the sign-in SDK's AliAuthProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class AliAuthProtocol extends NoServerTask {
    public AliAuthProtocol(Context context) {
        super(context);
    }

    public void requestAuth(String userId) {
        start(userId);
    }
}
