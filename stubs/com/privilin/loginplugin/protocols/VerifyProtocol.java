// Stand-in for the sign-in SDK's VerifyProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class VerifyProtocol extends NoServerTask {
    public VerifyProtocol(Context context) {
        super(context);
    }
}
