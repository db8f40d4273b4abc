// Stand-in for the sign-in SDK's PayProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class PayProtocol extends NoServerTask {
    public PayProtocol(Context context) {
        super(context);
    }
}
