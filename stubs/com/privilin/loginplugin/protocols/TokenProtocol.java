// Stand-in for the sign-in SDK's TokenProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class TokenProtocol extends NoServerTask {
    public TokenProtocol(Context context) {
        super(context);
    }
}
