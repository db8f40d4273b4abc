// Stand-in for the sign-in SDK's bind (email or phone) request to its account server: there is
// no server, so nothing is bound.
package com.privilin.loginplugin.tasks;

import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.callback.OnSafeUpListener;
import com.privilin.loginplugin.constants.ErrorCodes;

public class BindTask {
    public BindTask(Context context) {
    }

    public void bind(OnSafeUpListener listener, String password, String confirmPassword, String code, String account, String type) {
        listener.onSafeUpFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no account server"));
    }

    public void cancel(OnSafeUpListener listener) {
    }
}
