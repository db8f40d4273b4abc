// Stand-in for the sign-in SDK's MessageProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class MessageProtocol extends NoServerTask {
    public MessageProtocol(Context context) {
        super(context);
    }

    public void reportRead(String id, String type) {
        start(id);
    }
}
