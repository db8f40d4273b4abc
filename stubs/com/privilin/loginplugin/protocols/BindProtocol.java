// Stand-in for the sign-in SDK's BindProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class BindProtocol extends NoServerTask {
    public BindProtocol(Context context) {
        super(context);
    }

    public void resume() {
    }
}
