// Stand-in for the sign-in SDK's LoginProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

import com.privilin.loginplugin.ZHUserInfo;

public class LoginProtocol extends NoServerTask {
    public LoginProtocol(Context context) {
        super(context);
    }

    public void login(ZHUserInfo user, String token) {
        start(user);
    }
}
