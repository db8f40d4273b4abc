// Stand-in for the sign-in SDK's verification code request to its account server: there is no
// server, so no code is sent.
package com.privilin.loginplugin.tasks;

import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.callback.OnSendCodeListener;
import com.privilin.loginplugin.constants.ErrorCodes;

public class SendCodeTask {
    public SendCodeTask(Context context) {
    }

    public void sendCode(OnSendCodeListener listener, String userId, int type, String account) {
        listener.onSendCodeFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no account server"));
    }

    public void cancel(OnSendCodeListener listener) {
    }
}
