// Stand-in for the sign-in SDK's UserInfoProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class UserInfoProtocol extends NoServerTask {
    public UserInfoProtocol(Context context) {
        super(context);
    }
}
