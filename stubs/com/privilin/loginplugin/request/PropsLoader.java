// Stand-in for the account server's props list request: there is no server, so it fails.
package com.privilin.loginplugin.request;

import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.callback.OnGetPropsListener;
import com.privilin.loginplugin.constants.ErrorCodes;

public class PropsLoader {
    public PropsLoader(Context context) {
    }

    public void getProps(OnGetPropsListener listener, int page, int limit) {
        listener.onGetPropsFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no account server"));
    }
}
