// Stand-in for the sign-in SDK's password reset request to its account server: there is no
// server, so no password is reset.
package com.privilin.loginplugin.tasks;

import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.callback.OnPasswordForgotListener;
import com.privilin.loginplugin.constants.ErrorCodes;

public class ForgotPwdTask {
    public ForgotPwdTask(Context context) {
    }

    public void resetPassword(OnPasswordForgotListener listener, String password, String confirmPassword, String code, String account) {
        listener.onPwdForgotFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no account server"));
    }

    public void cancel(OnPasswordForgotListener listener) {
    }
}
