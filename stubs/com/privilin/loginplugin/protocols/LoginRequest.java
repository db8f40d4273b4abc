// Stand-in for the sign-in SDK's LoginRequest request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class LoginRequest extends NoServerTask {
    public LoginRequest(Context context) {
        super(context);
    }
}
