// Stand-in for the sign-in SDK's UpdateRequest request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

public class UpdateRequest extends NoServerTask {
    public UpdateRequest(Context context) {
        super(context);
    }
}
